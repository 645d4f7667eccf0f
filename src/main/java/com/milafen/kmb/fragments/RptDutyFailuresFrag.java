package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

/**
 * The duty failures report: RptDutyFailures fills the log date spinner and lists the failures of the chosen day in failuresList.
 */
public class RptDutyFailuresFrag extends BaseFragment {
    public Spinner logDateSpinner;
    public GridView failuresList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rptdutyfailures, container, false);
        this.logDateSpinner = view.findViewById(R.id.spnRptDutyFailuresLogDate);
        this.failuresList = view.findViewById(R.id.grdRptDutyFailures);
        return view;
    }
}
