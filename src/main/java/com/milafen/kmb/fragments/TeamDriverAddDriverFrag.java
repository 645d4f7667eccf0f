/*
 * Collects a team driver to add: a username, its confirmation, and a start that is either now or
 * an exact time. onAttach binds the host as TeamDriverAddDriverActions. onCreateView finds the
 * fields and wires the search, exact time, start switch, OK and Cancel controls to click handlers.
 * onActivityCreated asks the host to update the exact time button once the views exist, and the
 * host reads the username fields through the two getters.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.milafen.kmb.ActionClickListener2;
import com.milafen.kmb.ActionClickListener3;
import com.milafen.kmb.FragmentButtonClickHandler;
import com.milafen.kmb.NavigationClickListener2;
import com.milafen.kmb.ViewActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import callbacks.TeamDriverAddDriverActions;
import text.HostErrorText;

/**
 * Adds a team driver: the username is looked up on the server (the host fills the confirm field
 * and driverId), and the start is "now" or an exact time of today.
 */
public class TeamDriverAddDriverFrag extends BaseFragment {

    public TeamDriverAddDriverActions listener;
    public EditText usernameField;
    public EditText confirmUsernameField;
    /** The employee id the look-up found; "" when none. */
    public String driverId = "";
    /**
     * Chooses between starting now and starting at an exact time.
     */
    public Switch startNowSwitch;
    public Button exactTimeButton;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a ClassCastException naming the activity when the host does not implement
            // the interface.
            listener = (TeamDriverAddDriverActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement TeamDriverAddDriverActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_teamdriver_adddriver, container, false);
        usernameField = root.findViewById(R.id.txtDriverUsername);
        confirmUsernameField = root.findViewById(R.id.txtConfirmUsername);
        startNowSwitch = root.findViewById(R.id.chkStart);
        exactTimeButton = root.findViewById(R.id.btnExactTime);
        root.findViewById(R.id.btnSearchDriver).setOnClickListener(new ActionClickListener3(this, 7));
        exactTimeButton.setOnClickListener(new ViewActionClickListener(this, 8));
        startNowSwitch.setOnClickListener(new FragmentButtonClickHandler(this, 6));
        root.findViewById(R.id.btnOK).setOnClickListener(new ActionClickListener2(this, 9));
        root.findViewById(R.id.btnCancel).setOnClickListener(new NavigationClickListener2(this, 8));
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so when the host updates the button, it is already bound.
        listener.updateExactTimeButton();
    }

    public final EditText getUsernameField() {
        return usernameField;
    }

    public final EditText getConfirmUsernameField() {
        return confirmUsernameField;
    }
}
