/*
 * Shows each feature toggle as a check box and hands save, reset and cancel to click handlers.
 * onAttach requires a FeatureToggleActions host. onCreateView finds the fifteen boxes and wires
 * the three buttons, and onActivityCreated copies the current values from the session's
 * FeatureToggles into the boxes. saveToggles only asks the host, through
 * FeatureToggleControllerMethods, to show its dialog; it writes no toggle itself.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.milafen.kmb.ClickDispatcher;
import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.MultiActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.featuretoggle.FeatureToggles;
import app.state.SessionState;
import callbacks.FeatureToggleActions;
import callbacks.FeatureToggleControllerMethods;
import text.HostErrorText;

/**
 * One check box per feature toggle, filled from the session's feature toggle settings. Saving
 * asks the host to confirm; the confirmation (ApplyToggleListener) writes the boxes back.
 */
public class FeatureToggleFrag extends BaseFragment {

    /**
     * Host activity, cast in onAttach; saveToggles also needs the activity to implement
     * FeatureToggleControllerMethods, which onAttach does not check, so a host without it gets a
     * ClassCastException on save.
     */
    public FeatureToggleActions listener;
    public CheckBox chkSelectiveFeatureToggle;
    public CheckBox chkIgnoreServerTime;
    public CheckBox chkCheckForUpdates;
    public CheckBox chkShowDebugFunctions;
    public CheckBox chkIgnoreFirmwareUpdate;
    public CheckBox chkForceComplianceTabletMode;
    public CheckBox chkSetMobileStartTimestampToNull;
    public CheckBox chkSelralinInjectDataStalls;
    public CheckBox chkForceCrashes;
    public CheckBox chkCanadianMandate;
    public CheckBox chkCanadianAdditionalHours;
    public CheckBox chkIxlanorEld;
    public CheckBox chkDeferredDvir;
    public CheckBox chkContinuousLogSubmission;
    public CheckBox chkContinuousLogSubmissionIntervalOverride;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FeatureToggleActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement FeatureToggleActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_featuretoggle, container, false);
        chkSelectiveFeatureToggle = root.findViewById(R.id.chkSelectiveFeatureToggle);
        chkIgnoreServerTime = root.findViewById(R.id.chkIgnoreServerTime);
        chkCheckForUpdates = root.findViewById(R.id.chkCheckForUpdates);
        chkShowDebugFunctions = root.findViewById(R.id.chkShowDebugFunctions);
        chkIgnoreFirmwareUpdate = root.findViewById(R.id.chkIgnoreFirmwareUpdate);
        chkForceComplianceTabletMode = root.findViewById(R.id.chkForceComplianceTabletMode);
        chkSetMobileStartTimestampToNull = root.findViewById(R.id.chkSetMobileStartTimestampToNull);
        chkSelralinInjectDataStalls = root.findViewById(R.id.chkSelralinInjectDataStalls);
        chkForceCrashes = root.findViewById(R.id.chkForceCrashes);
        chkCanadianMandate = root.findViewById(R.id.chkCanadianMandate);
        chkCanadianAdditionalHours = root.findViewById(R.id.chkCanadianAdditionalHours);
        chkIxlanorEld = root.findViewById(R.id.chkIxlanorEld);
        chkDeferredDvir = root.findViewById(R.id.chkDeferredDvir);
        chkContinuousLogSubmission = root.findViewById(R.id.chkContinuousLogSubmission);
        chkContinuousLogSubmissionIntervalOverride = root.findViewById(R.id.chkContinuousLogSubmissionIntervalOverride);
        // Save, reset and cancel each go to a separate listener class together with this fragment;
        // none of them is handled inside this class.
        root.findViewById(R.id.btnSave).setOnClickListener(new ClickDispatcher(this, 9));
        root.findViewById(R.id.btnReset).setOnClickListener(new MultiActionClickListener(this, 7));
        root.findViewById(R.id.btnCancel).setOnClickListener(new DispatchClickListener(this, 5));
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The boxes take their session values only once the activity exists, and resetToggles
        // needs the views from onCreateView.
        resetToggles();
    }

    /** Puts every box back to the toggle's current setting. */
    public final void resetToggles() {
        // Reads the FeatureToggles object that the session returns from getTripCache; each box
        // mirrors one field, so a new toggle needs a field here, a box in the layout and a lookup
        // in onCreateView.
        FeatureToggles toggles = SessionState.getInstance().getTripCache();
        chkSelectiveFeatureToggle.setChecked(toggles.selectiveFeatureToggles);
        chkIgnoreServerTime.setChecked(toggles.ignoreServerTime);
        chkCheckForUpdates.setChecked(toggles.checkForUpdates);
        chkShowDebugFunctions.setChecked(toggles.showDebugFunctions);
        chkIgnoreFirmwareUpdate.setChecked(toggles.ignoreFirmwareUpdate);
        chkForceComplianceTabletMode.setChecked(toggles.forceComplianceTabletMode);
        chkSetMobileStartTimestampToNull.setChecked(toggles.setMobileStartTimestampToNull);
        chkSelralinInjectDataStalls.setChecked(toggles.selralinInjectDataStallsEnabled);
        chkForceCrashes.setChecked(toggles.forceCrashesEnabled);
        chkCanadianMandate.setChecked(toggles.canadianMandate);
        chkCanadianAdditionalHours.setChecked(toggles.canadianAdditionalHours);
        chkIxlanorEld.setChecked(toggles.ixlanorEld);
        chkDeferredDvir.setChecked(toggles.deferredDvir);
        chkContinuousLogSubmission.setChecked(toggles.continuousLogSubmission);
        chkContinuousLogSubmissionIntervalOverride.setChecked(toggles.continuousLogSubmissionIntervalOverride);
    }

    /** Asks the host to confirm; its confirmation applies the boxes. */
    public final void saveToggles() {
        ((FeatureToggleControllerMethods) getActivity()).showSuccessDialog();
    }
}
