/*
 * Inflates the ELD trouble report and, when the host activity provides an EobrController through
 * TroubleEobrRecordHost, formats six of the controller's device values into one string resource
 * shown in recordText.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.eld.mandate.EobrController;
import callbacks.TroubleEobrRecordHost;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

/**
 * The ELD trouble report: what the connected ELD reports about itself through the screen's
 * EobrController (serial number, version, status code, record count, calibration).
 */
public class RptTroubleEobrRecordFrag extends BaseFragment {
    public TextView recordText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rpttroubleeobrrecord, container, false);
        this.recordText = view.findViewById(R.id.txtRptTroubleEobrRecord);
        Activity activity = getActivity();
        // Other hosts get no device lookup, so the text view keeps whatever the layout sets.
        if (activity instanceof TroubleEobrRecordHost) {
            EobrController controller = ((TroubleEobrRecordHost) activity).getRodsController();
            // The six values fill the string's format arguments in this order, so reordering them
            // changes which value lands in which placeholder.
            this.recordText.setText(getString(R.string.rpttroubleeobrrecord_text,
                    controller.getDeviceIdentifier(), controller.getDeviceVersion(), controller.getDeviceCode(),
                    controller.getDeviceMode(), controller.getOffsetMiles(), controller.getMultiplier()));
        }
        return view;
    }
}
