/*
 * Shows telemetry records from the Selralin USB service while the screen is in the foreground.
 * onResume adds this fragment to the service's motionListeners and onPause removes it, each while
 * holding a lock on that collection. onMotionData then posts each record to the UI thread through
 * TextOrDialogRunnable, which updates outputText.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.selralin.ExtendedTelemetryRecord;
import app.selralin.MotionListener;
import app.ui.listeners.TextOrDialogRunnable;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;
import com.milafen.kmbui.R;

/**
 * Shows the latest telemetry record read from the Selralin device: while shown, it listens to the
 * USB service's records.
 */
public class SelralinConfigFrag extends BaseFragment implements MotionListener {

    /** The record text; TextOrDialogRunnable replaces it on the UI thread. */
    public EditText outputText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_selralinconfig, container, false);
        outputText = root.findViewById(R.id.txtSelralinOutput);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        SelralinUsbService service = SelralinUsbService.getInstance();
        // With no service instance the fragment does not register, so no records arrive until a
        // later onResume finds a service.
        if (service != null) {
            synchronized (service.motionListeners) {
                service.motionListeners.add(this);
            }
        }
    }

    @Override
    public void onPause() {
        SelralinUsbService service = SelralinUsbService.getInstance();
        if (service != null) {
            synchronized (service.motionListeners) {
                service.motionListeners.remove(this);
            }
        }
        super.onPause();
    }

    @Override
    public void onMotionData(ExtendedTelemetryRecord motionData) {
        // Records that arrive after the fragment is detached are dropped, since there is no
        // activity to post them to.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new TextOrDialogRunnable(0, this, motionData));
        }
    }
}
