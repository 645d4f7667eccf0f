package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

/** Shows the latest telemetry record read from the Selralin device. */
public class SelralinConfigFrag extends BaseFragment {

    /** The record text; TextOrDialogRunnable replaces it on the UI thread. */
    public EditText outputText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_selralinconfig, container, false);
        outputText = root.findViewById(R.id.txtSelralinOutput);
        return root;
    }
}
