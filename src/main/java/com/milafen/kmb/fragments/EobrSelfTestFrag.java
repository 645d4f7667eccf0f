/*
 * Holds the self-test screen: a start button, a result button and the lblResult label that the
 * host fills. onAttach requires an EobrSelfTestActions host, and the two buttons hand this
 * fragment to FragmentClickListener and ViewClickHandler.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.FragmentClickListener;
import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import callbacks.EobrSelfTestActions;
import text.HostErrorText;

/** Starts the ELD self-test and reads its result; the host (EobrSelfTestActions) talks to the device and fills lblResult. */
public class EobrSelfTestFrag extends BaseFragment {

    public EobrSelfTestActions listener;
    /**
     * Public so the host can write the result into it; null until onCreateView.
     */
    public TextView lblResult;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (EobrSelfTestActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement EobrSelfTestActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_eobrselftest, container, false);
        lblResult = root.findViewById(R.id.lblSelfTestResult);
        root.findViewById(R.id.btnStartSelfTest).setOnClickListener(new FragmentClickListener(this, 6));
        root.findViewById(R.id.btnSelfTestResult).setOnClickListener(new ViewClickHandler(this, 9));
        return root;
    }

    @Override
    public final void loadData() {
        // Nothing to load: the result comes from the device on request.
    }
}
