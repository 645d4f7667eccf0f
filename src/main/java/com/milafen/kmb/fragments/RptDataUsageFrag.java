/*
 * Inflates the data usage report layout and keeps its grid in the public gridView field, where
 * other code fills the rows. The field is null until onCreateView runs, then points to the grid of
 * the current view.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

/**
 * The data usage report: RptDataUsage fills gridView with one row per usage summary.
 */
public class RptDataUsageFrag extends BaseFragment {
    public GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rptdatausage, container, false);
        this.gridView = view.findViewById(R.id.grdRptDataUsage);
        return view;
    }
}
