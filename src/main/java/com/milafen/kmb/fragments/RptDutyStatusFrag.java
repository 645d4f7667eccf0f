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
 * The duty status report: RptDutyStatus fills the log date spinner, lists the day's duty statuses in dutyStatusList and shows exemptLogView for logs eligible for the exempt log.
 */
public class RptDutyStatusFrag extends BaseFragment {
    public Spinner logDateSpinner;
    public GridView dutyStatusList;
    public View exemptLogView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rptdutystatus, container, false);
        this.logDateSpinner = view.findViewById(R.id.spnRptDutyStatusLogDate);
        this.dutyStatusList = view.findViewById(R.id.grdRptDutyStatus);
        this.exemptLogView = view.findViewById(R.id.layoutRptDutyStatusExemptLog);
        return view;
    }
}
