/*
 * Shows the change-password form: three text fields for the old password, the new password and its
 * confirmation, plus an OK button and a Cancel button. onAttach keeps the host activity as
 * listener. Both click handlers receive this fragment, so the host's checks can read the three
 * fields it exposes.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.milafen.kmb.FragmentButtonClickHandler;
import com.milafen.kmb.ViewActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import actions.ChangePasswordFragActions;
import text.HostErrorText;

/** The old password, the new one and its confirmation; the host (ChangePasswordFragActions) checks and saves. */
public class ChangePasswordFrag extends BaseFragment {

    public ChangePasswordFragActions listener;
    public EditText tvOldPassword;
    public EditText tvNewPassword;
    public EditText tvConfirmPassword;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity, instead of failing later at the first click.
            listener = (ChangePasswordFragActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement ChangePasswordFragActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View root = inflater.inflate(R.layout.f_changepassword, container, false);
        tvOldPassword = root.findViewById(R.id.tvOldPassword);
        tvNewPassword = root.findViewById(R.id.tvNewPassword);
        tvConfirmPassword = root.findViewById(R.id.tvConfirmPassword);
        root.findViewById(R.id.btnOK).setOnClickListener(new FragmentButtonClickHandler(this, 2));
        root.findViewById(R.id.btnCancel).setOnClickListener(new ViewActionClickListener(this, 4));
        return root;
    }
}
