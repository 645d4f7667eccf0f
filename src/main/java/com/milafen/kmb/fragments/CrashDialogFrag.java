/*
 * Shows a crash dialog with message, reason, error-time and crash-id text views and a close
 * button. onAttach requires the host activity to implement CrashFragActions and keeps it in two
 * fields. onCreateView then inflates the layout, stores the text views in public fields without
 * writing text into them, wires the close button and notifies the host.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.FragmentClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import text.HostErrorText;

import callbacks.CrashFragActions;

public class CrashDialogFrag extends BaseFragment {

    public TextView errorTimeText;

    public TextView crashIdText;

    public CrashFragActions crashFragActions;

    /** The same host, as the close button's listener reads it. */
    public CrashFragActions crashActions;

    public TextView messageText;

    public TextView reasonText;


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.crashFragActions = (CrashFragActions) activity;
            this.crashActions = this.crashFragActions;
        } catch (ClassCastException unused) {
            // Rethrows with a message naming the activity, so a host lacking the interface fails
            // as soon as it attaches.
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(), " must implement CrashFragActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.f_crashdialog, viewGroup, false);
        this.messageText = (TextView) viewInflate.findViewById(R.id.txtCrashMessage);
        this.reasonText = (TextView) viewInflate.findViewById(R.id.txtCrashReason);
        this.errorTimeText = (TextView) viewInflate.findViewById(R.id.txtCrashErrorTime);
        this.crashIdText = (TextView) viewInflate.findViewById(R.id.txtCrashId);
        View viewFindViewById = viewInflate.findViewById(R.id.btnClose);
        // Without a close button in the layout, no listener is set.
        if (viewFindViewById != null) {
            viewFindViewById.setOnClickListener(new FragmentClickListener(this, 4));
        }
        // Runs after the views are stored, so the host can reach them; it relies on onAttach
        // having set the field first.
        this.crashFragActions.onCrashDialogCreated();
        return viewInflate;
    }
}
