/*
 * Applies the feature-toggle screen's checkbox states when the success dialog's button is clicked.
 * The listener holds the FeatureToggle activity and reads each checkbox from that activity's
 * toggleFragment. It writes each value twice: to a field on the session's trip cache and to the
 * matching toggle wrapper built over the app settings. It then finishes the activity. The activity
 * must already have found its fragment before the click, because every read goes through that
 * fragment.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import app.state.SessionState;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.featuretoggle.CanadianAdditionalHours;
import com.milafen.kmbapi.featuretoggle.CanadianMandate;
import com.milafen.kmbapi.featuretoggle.CheckForUpdates;
import com.milafen.kmbapi.featuretoggle.ContinuousLogSubmission;
import com.milafen.kmbapi.featuretoggle.ContinuousLogSubmissionIntervalOverride;
import com.milafen.kmbapi.featuretoggle.DeferredDVIR;
import com.milafen.kmbapi.featuretoggle.ForceComplianceTabletMode;
import com.milafen.kmbapi.featuretoggle.ForceCrashesEnabled;
import com.milafen.kmbapi.featuretoggle.SelralinInjectDataStallsEnabled;
import com.milafen.kmbapi.featuretoggle.IgnoreFirmwareUpdate;
import com.milafen.kmbapi.featuretoggle.IgnoreServerTime;
import com.milafen.kmbapi.featuretoggle.SelectiveFeatureToggle;
import com.milafen.kmbapi.featuretoggle.SetMobileStartTimestampToNull;
import com.milafen.kmbapi.featuretoggle.ShowDebugFunctions;
import com.milafen.kmbapi.featuretoggle.IxlanorELD;

/**
 * This class provides the listener for the button click from the success
 * dialog; it applies the selected feature toggles.
 */
public final class ApplyToggleListener extends
		BaseActivity.BaseDialogClickListener {

	/**
	 * The activity that owns the dialog. Its toggleFragment supplies every checkbox read in
	 * onClick, and it is finished once all fifteen toggles have been written.
	 */
	public final FeatureToggle toggle;

	public ApplyToggleListener(FeatureToggle toggle) {
		// BaseDialogClickListener is an inner class of BaseActivity, so its constructor needs an
		// enclosing instance. The qualified super call binds the listener to the given activity.
		toggle.super();
		this.toggle = toggle;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milafen.kmb.share.BaseActivity.BaseDialogClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// The base listener handles the click first. whichButton is not checked here, so the
		// toggle writes below run for any button that reaches this listener.
		super.onClick(dialog, whichButton);
		boolean checked;

        // Each block repeats three steps: read one checkbox, copy it into the trip cache field
        // held by the session, then persist it through a toggle wrapper over the app settings. The
        // two writes must stay paired, so a new toggle needs both a cache field and a wrapper
        // call.
        checked = this.toggle.toggleFragment.chkSelectiveFeatureToggle.isChecked();
        SessionState.getInstance().getTripCache().selectiveFeatureToggles = checked;
        // A new wrapper is built for each toggle and then dropped. Only the effect of setEnabled
        // on the app settings is kept.
        new SelectiveFeatureToggle(SessionState.getInstance().getAppSettings()).setEnabled(checked);

        checked = this.toggle.toggleFragment.chkIgnoreServerTime.isChecked();
        SessionState.getInstance().getTripCache().ignoreServerTime = checked;
        new IgnoreServerTime(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkCheckForUpdates.isChecked();
		SessionState.getInstance().getTripCache().checkForUpdates = checked;
		new CheckForUpdates(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkShowDebugFunctions.isChecked();
		SessionState.getInstance().getTripCache().showDebugFunctions = checked;
		new ShowDebugFunctions(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkIgnoreFirmwareUpdate.isChecked();
		SessionState.getInstance().getTripCache().ignoreFirmwareUpdate = checked;
		new IgnoreFirmwareUpdate(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkForceComplianceTabletMode.isChecked();
		SessionState.getInstance().getTripCache().forceComplianceTabletMode = checked;
		new ForceComplianceTabletMode(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkSetMobileStartTimestampToNull.isChecked();
		SessionState.getInstance().getTripCache().setMobileStartTimestampToNull = checked;
		new SetMobileStartTimestampToNull(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkSelralinInjectDataStalls.isChecked();
		SessionState.getInstance().getTripCache().selralinInjectDataStallsEnabled = checked;
		new SelralinInjectDataStallsEnabled(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkForceCrashes.isChecked();
		SessionState.getInstance().getTripCache().forceCrashesEnabled = checked;
		new ForceCrashesEnabled(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkCanadianMandate.isChecked();
		SessionState.getInstance().getTripCache().canadianMandate = checked;
		new CanadianMandate(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkCanadianAdditionalHours.isChecked();
		SessionState.getInstance().getTripCache().canadianAdditionalHours = checked;
		new CanadianAdditionalHours(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkIxlanorEld.isChecked();
		SessionState.getInstance().getTripCache().ixlanorEld = checked;
		new IxlanorELD(SessionState.getInstance().getAppSettings()).setEnabled(checked);

        checked = this.toggle.toggleFragment.chkDeferredDvir.isChecked();
        SessionState.getInstance().getTripCache().deferredDvir = checked;
        new DeferredDVIR(SessionState.getInstance().getAppSettings()).setEnabled(checked);

        checked = this.toggle.toggleFragment.chkContinuousLogSubmission.isChecked();
        SessionState.getInstance().getTripCache().continuousLogSubmission = checked;
		new ContinuousLogSubmission(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		checked = this.toggle.toggleFragment.chkContinuousLogSubmissionIntervalOverride.isChecked();
		SessionState.getInstance().getTripCache().continuousLogSubmissionIntervalOverride = checked;
		new ContinuousLogSubmissionIntervalOverride(SessionState.getInstance().getAppSettings()).setEnabled(checked);

		// Closes the toggle screen only after all fifteen values have been written to both the
		// trip cache and the app settings.
		this.toggle.finish();
	}
}
