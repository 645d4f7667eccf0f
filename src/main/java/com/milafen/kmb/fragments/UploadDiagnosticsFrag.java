/*
 * Shows the diagnostics screen, with five buttons wired to listeners that each receive this
 * fragment and a fixed integer. onAttach requires the host activity to implement
 * UploadDiagnosticsCallbacks and stores it in both actionsListener and callback. onCreateView
 * assigns the clear-EOBR and console-dump buttons to fields. onActivityCreated, which runs after
 * onCreateView, then always hides the clear-EOBR button and hides the console dump under device
 * conditions.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milafen.kmb.ActionClickListener;
import com.milafen.kmb.ViewClickDispatcher;
import com.milafen.kmb.ViewClickDispatcher2;
import com.milafen.kmb.ViewClickListener;
import com.milafen.kmb.ActionClickListener3;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.eld.mandate.SelralinEventSync;
import app.eld.EobrReader;
import app.state.SessionState;
import text.HostErrorText;
import callbacks.UploadDiagnosticsCallbacks;

public class UploadDiagnosticsFrag extends BaseFragment {

    public UploadDiagnosticsCallbacks actionsListener;

    /** The same host, as the clear button's listener reads it. */
    public UploadDiagnosticsCallbacks callback;

    public Button clearEobrButton;

    public Button consoleDumpButton;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The clear-EOBR button is hidden on every creation, and nothing in this file makes it
        // visible again.
        this.clearEobrButton.setVisibility(View.GONE);

        // Console dump is also hidden whenever the reader reports the device shut down, whether or
        // not Selralin applies.
        SelralinEventSync ges = new SelralinEventSync();
        // If this is a selralin device, scrap the console dump
        if((SessionState.getInstance().getCompanyConfig().getIsSelralinEnabled() && ges.isSelralinDeviceConnected()) || EobrReader.getInstance().isDeviceShutdown()) {
            // Because && binds tighter than ||, Selralin being enabled in the company config does
            // not hide the button by itself; a Selralin device must also be connected.
            this.consoleDumpButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            actionsListener = (UploadDiagnosticsCallbacks) activity;
            // callback refers to the same host object as actionsListener.
            callback = actionsListener;
        } catch (ClassCastException e) {
            // The message is built by HostErrorText from the activity followed by the given
            // suffix.
            throw new ClassCastException(
                    HostErrorText.appendActivityLine(
                            activity, new StringBuilder(), 
                            " must implement UploadDiagnosticsFragActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_uploaddiagnostics, container, false);

        // The upload and KMB buttons stay local because nothing else in this fragment reads them
        // after they are wired.
        Button btnUpload = (Button) rootView.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new ActionClickListener3(this, 8));

        this.clearEobrButton = (Button) rootView.findViewById(R.id.btnClearEobrDiagnostics);
        clearEobrButton.setOnClickListener(new ViewClickDispatcher(this, 9));

        Button btnClearKmbDiags = (Button) rootView.findViewById(R.id.btnClearKmbDiagnostics);
        btnClearKmbDiags.setOnClickListener(new ViewClickDispatcher2(this, 9));

        Button btnDeleteKmbLogs = (Button) rootView.findViewById(R.id.btnMoveFilesToSDCard);
        btnDeleteKmbLogs.setOnClickListener(new ActionClickListener(this, 9));

        this.consoleDumpButton = (Button) rootView.findViewById(R.id.btnConsoleDump);
        this.consoleDumpButton.setOnClickListener(new ViewClickListener(this, 10));
        return rootView;
    }
}
