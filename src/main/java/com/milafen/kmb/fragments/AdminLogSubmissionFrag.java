/*
 * Builds an admin screen for resetting log-submission records and toggling per-record-type
 * admin-test flags. onAttach casts the host activity to two contracts and keeps the references,
 * and onCreateView then inflates the layout and wires each button and switch to a listener object
 * that receives this fragment. Android calls onAttach before onCreateView, which matters because
 * switch states are read from failureState during view creation. Each switch takes its starting
 * value from the host, except the delay switch, which reads the SessionState singleton.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import app.state.SessionState;
import app.ui.listeners.AdminCheckedChangeListener;
import app.ui.listeners.AdminLogCheckListener;
import app.ui.listeners.AdminLogCheckListenerC;
import app.ui.listeners.AdminLogCheckListenerD;
import app.ui.listeners.AdminLogCheckListenerE;
import app.ui.listeners.AdminLogCheckedListener;
import app.ui.listeners.AdminLogSubmitListener;
import app.ui.listeners.AdminSettingCheckListener;
import app.ui.listeners.AdminSwitchListener;
import app.ui.listeners.AdminToggleListener;
import app.ui.listeners.FragmentClickListener;
import contracts.AdminLogSubmissionFailureState;
import contracts.AdminLogSubmissionsActions;

import com.milafen.kmb.ActionClickListener;
import com.milafen.kmb.ButtonClickListener;
import com.milafen.kmb.CheckedChangeDispatcher;
import com.milafen.kmb.ClickDispatcher;
import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.MultiActionClickListener;
import com.milafen.kmb.MultiActionViewClickListener;
import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.ViewClickHandler2;
import com.milafen.kmb.ViewClickHandler3;
import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

/**
 * The host activity must implement both AdminLogSubmissionsActions and
 * AdminLogSubmissionFailureState, or attaching this fragment throws.
 */
public class AdminLogSubmissionFrag extends BaseFragment {
    /**
     * Switch fields are public and are filled in onCreateView, so the listener objects given this
     * fragment can reach them; they stay null until the view is created.
     */
    public Switch employeeLogAdminTest;
    public Switch unassignedDrivingPeriodsSwitch;
    public Switch fuelPurchasesAdminTest;
    public Switch routePositionsAdminTest;
    public Switch tripInfoAdminTest;
    public Switch eobrConfigAdminTest;
    public Switch unitInspectionsAdminTest;
    public Switch teamDriverReassignmentAdminTest;
    public Switch employeeLogProvisionsAdminTest;
    public Switch employeeLogRevisionsAdminTest;
    public Switch delayEachSubmission;

    public static final int DEFAULT_MODE = 0;
    /**
     * Set in onAttach to the host activity cast to the actions contract; shared by reference with
     * the listener field below.
     */
    public AdminLogSubmissionsActions adminLogActions;
    /** The same host, as the employee-log switch's listener reads it. */
    public AdminLogSubmissionsActions listener;
    /**
     * Set in onAttach to the same host activity cast to the failure-state contract; onCreateView
     * reads each switch's initial checked state from it.
     */
    public AdminLogSubmissionFailureState failureState;

    @Override
    public final void onAttach(Activity activity) {
        // The superclass call runs before the casts so base attach handling is done even if a cast
        // then fails.
        super.onAttach(activity);

        // A failed cast is rethrown with a message naming the activity and the missing interface,
        // which points straight at the misconfigured host.
        try {
            adminLogActions = (AdminLogSubmissionsActions)activity;
            listener = adminLogActions;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    + " must implement AdminLogSubmissionsActions");
        }

        // This cast runs after adminLogActions and listener are already set, so if only this one
        // fails those two fields still hold the activity.
        try {
            failureState = (AdminLogSubmissionFailureState)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    + " must implement AdminLogSubmissionFailureState");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container because the fragment framework adds the returned
        // view itself; every id looked up below must exist in this layout or the chained call
        // throws a NullPointerException.
        View result = inflater.inflate(R.layout.f_adminlogsubmission, container, false);

        // The int argument selects which action the shared listener class performs.
        Button btnResetLogSubmission = (Button) result.findViewById(R.id.btnResetLogSubmission);
        btnResetLogSubmission.setOnClickListener(new DispatchClickListener(this, 2));

        Button btnResetUnidentifiedEldEvents = (Button) result.findViewById(R.id.btnResetUnidentifiedEldEvents);
        btnResetUnidentifiedEldEvents.setOnClickListener(new ActionClickListener(this, 3));

        Button btnResetUnassignedDrivingPeriods = (Button) result.findViewById(R.id.btnResetUnassignedDrivingPeriods);
        btnResetUnassignedDrivingPeriods.setOnClickListener(new MultiActionViewClickListener(this, 4));

        Button btnResetRoutePositions = (Button) result.findViewById(R.id.btnResetRoutePositions);
        btnResetRoutePositions.setOnClickListener(new ViewClickHandler4(this, 5));

        Button btnResetFuelPurchases = (Button) result.findViewById(R.id.btnResetFuelPurchases);
        btnResetFuelPurchases.setOnClickListener(new ViewClickHandler2(this, 5));

        Button btnResetTripRecords = (Button) result.findViewById(R.id.btnResetTripRecords);
        btnResetTripRecords.setOnClickListener(new ViewClickHandler3(this, 5));

        Button btnResetEventData = (Button) result.findViewById(R.id.btnResetEventData);
        btnResetEventData.setOnClickListener(new ButtonClickListener(this, 6));

        Button btnResetEobrConfig = (Button) result.findViewById(R.id.btnResetEobrConfig);
        btnResetEobrConfig.setOnClickListener(new FragmentClickListener(this, 2));

        Button btnResetUnitInspections = (Button) result.findViewById(R.id.btnResetUnitInspections);
        // This uses the fully qualified com.milafen.kmb.FragmentClickListener, a different class
        // from the imported app.ui.listeners.FragmentClickListener used on the line above; the two
        // names collide, so one must be written out in full.
        btnResetUnitInspections.setOnClickListener(new com.milafen.kmb.FragmentClickListener(this, 3));

        Button btnResetTeamDriverReassignment = (Button) result.findViewById(R.id.btnResetTeamDriverReassignment);
        btnResetTeamDriverReassignment.setOnClickListener(new ViewClickHandler(this, 6));

        Button btnResetEmployeeLogProvisions = (Button) result.findViewById(R.id.btnResetEmployeeLogProvisions);
        btnResetEmployeeLogProvisions.setOnClickListener(new MultiActionClickListener(this, 5));

        Button btnResetEmployeeLogRevisions = (Button) result.findViewById(R.id.btnResetEmployeeLogRevisions);
        btnResetEmployeeLogRevisions.setOnClickListener(new ClickDispatcher(this, 7));

        // Each switch follows the same order: find it, set its checked state from the host, then
        // attach its listener.
        employeeLogAdminTest = (Switch) result.findViewById(R.id.swEmployeeLogAdminTest);
        // setChecked is called before a listener is attached, so restoring the saved state does
        // not fire a change callback back into the host.
        employeeLogAdminTest.setChecked(failureState.isEmployeeLogAdminTest());
        employeeLogAdminTest.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 1));

        unassignedDrivingPeriodsSwitch = (Switch) result.findViewById(R.id.swUnassignedDrivingPeriods);
        unassignedDrivingPeriodsSwitch.setChecked(failureState.isUnassignedDrivingPeriodsAdminTest());
        // Some switch listeners take only the fragment while others also take an int, so the
        // constructor argument lists are not interchangeable across these classes.
        unassignedDrivingPeriodsSwitch.setOnCheckedChangeListener(new AdminLogSubmitListener(this));

        fuelPurchasesAdminTest = (Switch) result.findViewById(R.id.swFuelPurchasesAdminTest);
        fuelPurchasesAdminTest.setChecked(failureState.isFuelPurchasesAdminTest());
        fuelPurchasesAdminTest.setOnCheckedChangeListener(new AdminLogCheckListener(this));

        routePositionsAdminTest = (Switch) result.findViewById(R.id.swRoutePositionsAdminTest);
        routePositionsAdminTest.setChecked(failureState.isRoutePositionsAdminTest());
        routePositionsAdminTest.setOnCheckedChangeListener(new AdminLogCheckListenerC(this));

        tripInfoAdminTest = (Switch) result.findViewById(R.id.swTripInfoAdminTest);
        tripInfoAdminTest.setChecked(failureState.isTripInfoAdminTest());
        tripInfoAdminTest.setOnCheckedChangeListener(new AdminLogCheckListenerD(this));

        eobrConfigAdminTest = (Switch) result.findViewById(R.id.swEobrConfigAdminTest);
        eobrConfigAdminTest.setChecked(failureState.isEobrConfigAdminTest());
        eobrConfigAdminTest.setOnCheckedChangeListener(new AdminCheckedChangeListener(this, 1));

        unitInspectionsAdminTest = (Switch) result.findViewById(R.id.swUnitInspectionsAdminTest);
        unitInspectionsAdminTest.setChecked(failureState.isUnitInspectionsAdminTest());
        unitInspectionsAdminTest.setOnCheckedChangeListener(new AdminToggleListener(this, 1));

        teamDriverReassignmentAdminTest = (Switch) result.findViewById(R.id.swTeamDriverReassignmentAdminTest);
        teamDriverReassignmentAdminTest.setChecked(failureState.isTeamDriverReassignmentAdminTest());
        teamDriverReassignmentAdminTest.setOnCheckedChangeListener(new AdminSwitchListener(this, 1));

        employeeLogProvisionsAdminTest = (Switch) result.findViewById(R.id.swEmployeeLogProvisionsAdminTest);
        employeeLogProvisionsAdminTest.setChecked(failureState.isEmployeeLogProvisionsAdminTest());
        employeeLogProvisionsAdminTest.setOnCheckedChangeListener(new AdminLogCheckListenerE(this));

        employeeLogRevisionsAdminTest = (Switch) result.findViewById(R.id.swEmployeeLogRevisionsAdminTest);
        employeeLogRevisionsAdminTest.setChecked(failureState.isEmployeeLogRevisionsAdminTest());
        employeeLogRevisionsAdminTest.setOnCheckedChangeListener(new AdminLogCheckedListener(this, 1));

        delayEachSubmission = (Switch) result.findViewById(R.id.swDelayEachSubmission);
        // Unlike the other switches, this one reads its state from the SessionState singleton
        // rather than from failureState.
        delayEachSubmission.setChecked(SessionState.getInstance().delayEachSubmission);
        // Its listener is built without a reference to this fragment, so it cannot reach the host
        // contracts through the fragment.
        delayEachSubmission.setOnCheckedChangeListener(new AdminSettingCheckListener());

        // The returned view holds all wired listeners; the switch fields keep references into it
        // for as long as the fragment lives.
        return result;
    }
}
