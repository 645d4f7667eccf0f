/*
 * Lets the active user hand over to another logged-in user. onAttach binds the host as
 * DriverSwitchListener. onActivityCreated reads SessionState, fills employees and a matching list
 * of display names for the spinner, and preselects the current user. Selections go to
 * SwitchUserSpinnerListener, and the host can read the team driver check box through
 * getTeamDriverCheckBox.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.logs.LogSession;
import app.state.Employee;
import app.state.SessionState;
import app.ui.listeners.SwitchUserSpinnerListener;
import callbacks.DriverSwitchListener;
import text.HostErrorText;

import java.util.ArrayList;

/**
 * Switches the active user to another logged-in user (spinner of display names), optionally
 * making them the team (designated) driver.
 */
public class SwitchUserFrag extends BaseFragment {

    public DriverSwitchListener listener;
    public Spinner switchUserSpinner;
    public CheckBox teamDriverCheckBox;
    /**
     * Kept in the same order as the spinner's entries, so a spinner position indexes this list.
     */
    public final ArrayList<Employee> employees = new ArrayList<>();
    /** The employee id of the user active when the screen opened. */
    public String currentEmployeeId;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a ClassCastException naming the activity when the host does not implement
            // the interface.
            listener = (DriverSwitchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement DriverSwitchListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_switchuser, container, false);
        switchUserSpinner = root.findViewById(R.id.spnswitchuser);
        teamDriverCheckBox = root.findViewById(R.id.chkTeamDriver);
        root.findViewById(R.id.btnSwitchUser).setOnClickListener(new DispatchClickListener(this, 8));
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SessionState session = SessionState.getInstance();
        currentEmployeeId = session.getCurrentUser().driver.employeeId;
        // Cleared first so a repeated onActivityCreated does not add the users twice.
        employees.clear();
        ArrayList<String> names = new ArrayList<>();
        // Stays 0 when no user matches, so the first user is preselected; if several users match,
        // the last one is preselected.
        int current = 0;
        for (LogSession user : session.users) {
            if (user.driver.employeeId.equals(currentEmployeeId)) {
                // Read before the add, so it equals the index this driver is about to get.
                current = employees.size();
            }
            employees.add(user.driver);
            names.add(user.driver.displayName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        switchUserSpinner.setAdapter(adapter);
        // Preselects the user who was active when the screen opened.
        switchUserSpinner.setSelection(current);
        switchUserSpinner.setOnItemSelectedListener(new SwitchUserSpinnerListener(this));
    }

    public final CheckBox getTeamDriverCheckBox() {
        return teamDriverCheckBox;
    }
}
