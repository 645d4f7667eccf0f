/*
 * Picks a team driver to end and whether the end is now or at an exact time. onAttach binds the
 * host as TeamDriverEndDriverActions, and onCreateView finds the spinner, switch and button and
 * wires them, along with OK and Cancel, to click handlers. onActivityCreated loads the current
 * employee log, lists its active team drivers in the spinner as id-and-name options, then asks the
 * host to update the end time button.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import com.milafen.kmb.ActionClickListener;
import com.milafen.kmb.ViewClickDispatcher;
import com.milafen.kmb.ViewClickDispatcher2;
import com.milafen.kmb.adapters.SpinnerItemAdapter;
import com.milafen.kmb.adapters.SpinnerOption;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.TeamDriver;
import com.milafen.kmbui.R;

import app.eld.mandate.LogEntryController;
import callbacks.TeamDriverEndDriverActions;
import text.HostErrorText;

import java.util.ArrayList;

/**
 * Ends team driving: the active team drivers of the current log in a spinner, and the end "now" or
 * at an exact time of today.
 */
public class TeamDriverEndDriverFrag extends BaseFragment {

    public TeamDriverEndDriverActions listener;
    public Spinner teamDriverSpinner;
    public Switch endNowSwitch;
    public Button exactTimeButton;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a ClassCastException naming the activity when the host does not implement
            // the interface.
            listener = (TeamDriverEndDriverActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement TeamDriverEndDriverActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_teamdriver_enddriver, container, false);
        teamDriverSpinner = root.findViewById(R.id.cboTeamDriver);
        endNowSwitch = root.findViewById(R.id.chkEnd);
        exactTimeButton = root.findViewById(R.id.btnExactTime);
        exactTimeButton.setOnClickListener(new ViewClickDispatcher2(this, 8));
        endNowSwitch.setOnClickListener(new ViewClickDispatcher(this, 8));
        root.findViewById(R.id.btnOK).setOnClickListener(new ActionClickListener(this, 8));
        root.findViewById(R.id.btnCancel).setOnClickListener(new com.milafen.kmb.ViewClickListener(this, 9));
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<SpinnerOption> options = new ArrayList<>();
        // A new controller is created on each call; a null log or a null team driver list leaves
        // the spinner empty instead of failing.
        EmployeeLog log = new LogEntryController().getCurrentEmployeeLog();
        if (log != null && log.getTeamDriverList() != null) {
            for (TeamDriver driver : log.getTeamDriverList()) {
                // Inactive drivers are skipped, so only drivers still on the team can be ended.
                if (driver.isActive()) {
                    // Each option pairs the employee id with the display name shown in the
                    // spinner.
                    options.add(new SpinnerOption(driver.getEmployeeId(), driver.getDisplayName()));
                }
            }
        }
        teamDriverSpinner.setAdapter(new SpinnerItemAdapter(getActivity(), options));
        // Called last, after the spinner has its options.
        listener.updateEndTimeButton();
    }
}
