/*
 * Shows the daily password entry. onAttach binds the host as DailyPasswordCallbacks. onCreateView
 * finds the password field and wires OK and Cancel to click handlers that receive this fragment,
 * so the check can read passwordTextView and reach the host through listener.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import listeners.DailyPasswordCallbacks;
import text.HostErrorText;

/** The admin gate: the password of the day; the host (DailyPasswordCallbacks) checks it. */
public class DailyPasswordFrag extends BaseFragment {

    public DailyPasswordCallbacks listener;
    public TextView passwordTextView;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails at attach time, with the activity named in the
            // exception message.
            listener = (DailyPasswordCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement DailyPasswordCallbacks"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_dailypassword, container, false);
        passwordTextView = root.findViewById(R.id.tvDailyPassword);
        root.findViewById(R.id.btnOK).setOnClickListener(new ViewClickHandler(this, 7));
        root.findViewById(R.id.btnCancel).setOnClickListener(new DispatchClickListener(this, 4));
        return root;
    }
}
