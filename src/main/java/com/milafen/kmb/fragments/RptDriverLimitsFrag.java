package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

/**
 * The driver limits report: RptDriverLimits lists the limits of the driver's rules in driverLimitsList.
 */
public class RptDriverLimitsFrag extends BaseFragment {
    public GridView driverLimitsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rptdriverlimits, container, false);
        this.driverLimitsList = view.findViewById(R.id.grdRptDriverLimits);
        return view;
    }
}
