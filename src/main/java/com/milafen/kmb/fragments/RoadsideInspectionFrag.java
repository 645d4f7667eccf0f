/*
 * Shows a password field with OK, Cancel and help buttons for an activity that must implement
 * RoadsideInspectionPasswordListener. onAttach keeps the host, and onCreateView finds passwordText
 * and wires the three buttons. loadData is left empty on purpose.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.ActionClickListener3;
import com.milafen.kmb.NavigationClickListener2;
import com.milafen.kmb.ViewClickDispatcher;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import listeners.RoadsideInspectionPasswordListener;
import text.HostErrorText;

/**
 * The driver's password to switch between driving and roadside inspection mode, with help and
 * back; the host checks the password and switches.
 */
public class RoadsideInspectionFrag extends BaseFragment {

    public static final int DEFAULT_STATE = 0;

    public RoadsideInspectionPasswordListener listener;
    public TextView passwordText;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host lacking RoadsideInspectionPasswordListener fails here at attach time, before
            // any view exists.
            listener = (RoadsideInspectionPasswordListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement RoadsideInspectionPasswordListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_roadsideinspection, container, false);
        // Held as a TextView, so any TextView subclass the layout puts there, such as an EditText,
        // fits this field.
        passwordText = root.findViewById(R.id.txtpassword);
        root.findViewById(R.id.btnOK).setOnClickListener(new ActionClickListener3(this, 6));
        root.findViewById(R.id.btnCancel).setOnClickListener(new NavigationClickListener2(this, 7));
        root.findViewById(R.id.helpBtn).setOnClickListener(new ViewClickDispatcher(this, 7));
        return root;
    }

    @Override
    public final void loadData() {
        // Nothing to load: the form holds only the password.
    }
}
