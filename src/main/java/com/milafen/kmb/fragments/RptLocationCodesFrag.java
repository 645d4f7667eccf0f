/*
 * Inflates the location codes report layout and keeps its grid in the public locationCodeList
 * field, where other code fills the rows. The field is null until onCreateView runs, then points
 * to the grid of the current view.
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
 * The location codes report: RptLocationCodes lists the company's location codes in locationCodeList.
 */
public class RptLocationCodesFrag extends BaseFragment {
    public GridView locationCodeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rptlocationcodes, container, false);
        this.locationCodeList = view.findViewById(R.id.grdRptLocationCodes);
        return view;
    }
}
