/*
 * Binds the wired discovery screen's message label and its discover and cancel buttons. onAttach
 * casts the host to Host once and stores it in three fields. The buttons' click handlers receive
 * this fragment, so whichever of those fields they read, they reach the same host.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.milafen.kmb.ActionClickListener3;
import com.milafen.kmb.ViewClickDispatcher;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import text.HostErrorText;

/** Connect and cancel controls of the wired (Selralin) ELD discovery screen. */
public class DeviceDiscoverySelraLinFrag extends BaseFragment {

    /** The discovery screen as the buttons reach it. */
    public interface Host {
        void onDiscoverClick();

        void onCancel();

        void startDiscovery();
    }

    /** The host, under the names the shared click listeners read. */
    public Host discoveryListener;
    public Host listener;
    public Host controller;

    public TextView messageLabel;
    public Button discoverButton;
    public Button cancelButton;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a Host fails here with the activity named in the message, and the
            // two copies below are then never set.
            discoveryListener = (Host) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement DeviceDiscoverySelraLinFrag.Host"));
        }
        // All three fields name the same object and are set together at attach time.
        listener = discoveryListener;
        controller = discoveryListener;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_devicediscoveryselralin, container, false);
        messageLabel = root.findViewById(R.id.lblMessage);
        discoverButton = root.findViewById(R.id.btnDiscover);
        discoverButton.setOnClickListener(new ActionClickListener3(this, 4));
        cancelButton = root.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new ViewClickDispatcher(this, 3));
        return root;
    }
}
