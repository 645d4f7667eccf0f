/*
 * Shared click handler where actionId picks a screen-specific action and target is cast to that
 * case's class. Ids 0–9 name a class, and any other id is treated as a WifiSettingsFrag. Most
 * cases forward to a listener, controller or actions object of the fragment. Case 0 is the save
 * flow for a new duty status on RodsNewStatus: it checks a chain of conditions in order and shows
 * the first error or warning that applies. Otherwise it either executes the prepared save task, or
 * ends special statuses and starts the save, possibly through the omitted-data dialog.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milafen.kmb.fragments.AdminDataTransferStatusFrag;
import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.CrashDialogFrag;
import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmb.fragments.EobrSelfTestFrag;
import com.milafen.kmb.fragments.RoadsideInspectionCanadianMandateFrag;
import com.milafen.kmb.fragments.ShowOffDutyFrag;
import com.milafen.kmb.fragments.TripInfoFrag;
import com.milafen.kmb.fragments.WifiSettingsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.ShowOmittedDataDialogRunnable;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.logs.CachedProviderFactory;
import app.logs.CurrentEvent;
import app.state.SessionState;

public final class FragmentClickListener implements View.OnClickListener {

    public final int actionId;
    public final Object target;

    public FragmentClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch(actionId) {
            case 0: {
                RodsNewStatus activity = (RodsNewStatus) target;
                // Without a selected duty status, nothing else is checked and only the
                // not-selected message is shown.
                if (activity.views.rnsSpndutystatus.getSelectedItem() != null) {
                    CurrentEvent event = activity.getDutyController().getCurrentEvent();
                    // The current event is packed into a Bundle keyed by resource strings, and its
                    // duty status is read back below with the same key.
                    Bundle bndPrevious = event.toBundle(
                            activity.getResources().getString(R.string.eventvalues_logdate),
                            activity.getResources().getString(R.string.eventvalues_starttime),
                            activity.getResources().getString(R.string.eventvalues_dutystatus),
                            activity.getResources().getString(R.string.eventvalues_isautomaticdrivingevent));

                    // A new status is refused while the previous event is Driving and driving is
                    // still in progress; onTaskFinished(true) is called after the message.
                    if (bndPrevious.getString(activity.getResources().getString(R.string.eventvalues_dutystatus)).equals(activity.getResources().getString(R.string.driving)) && activity.getDutyController().isDrivingInProgress()) {
                        activity.showMessage(activity, activity.getString(R.string.cantaddnewstatus));
                        activity.onTaskFinished(true);
                    } else if (activity.views.rnsChkauthorizepersonalconveyance.isChecked() && SessionState.getInstance().isPersonalConveyanceEnabled()) {
                        // Checking personal conveyance while it is already enabled only shows the
                        // re-entering warning in txtError and does not save.
                        String warningMessage = activity.getResources().getString(R.string.reentering_offduty_pc);
                        activity.views.txtError.setText(warningMessage);
                        activity.views.txtError.setVisibility(View.VISIBLE);
                    } else if (activity.views.rnsChkauthorizepersonalconveyance.isChecked() && !activity.isAnnotationValid() && (activity.views.rnsChkauthorizepersonalconveyance.isChecked() || activity.views.rnsChkauthorizeyardmove.isChecked())) {
                        //If Off Duty or On Duty is checked, a valid annotation must be present.
                        activity.showRequiredDriversAnnotation();
                    } else if (activity.views.rnsChkauthorizeyardmove.isChecked() && SessionState.getInstance().isYardMoveEnabled()) {
                        // Yard move mirrors the personal conveyance pair: a warning when it is
                        // already enabled, and the required-annotation prompt when it is checked
                        // with an invalid annotation.
                        String warningMessage = activity.getResources().getString(R.string.reentering_onduty_ym);
                        activity.views.txtError.setText(warningMessage);
                        activity.views.txtError.setVisibility(View.VISIBLE);
                    } else if (activity.views.rnsChkauthorizeyardmove.isChecked() && !activity.isAnnotationValid() && (activity.views.rnsChkauthorizepersonalconveyance.isChecked() || activity.views.rnsChkauthorizeyardmove.isChecked())) {
                        //If Off Duty or On Duty is checked, a valid annotation must be present.
                        activity.showRequiredDriversAnnotation();
                    } else if (activity.views.rnsTxtannotation.getText().toString().trim().length() > 0 && !activity.isAnnotationValid()) {
                        // Typed but invalid annotation text also blocks the save, while an empty
                        // field passes this check.
                        activity.showRequiredDriversAnnotation();
                    } else if (activity.views.tvActualLocation.getVisibility() == View.VISIBLE && !activity.isLocationValid()) {
                        // A visible location field with an invalid value blocks the save with the
                        // minimum-location error.
                        activity.showMinLocationError();
                    } else {
                        // Every check has passed, and previousUser is marked inactive before
                        // either save path runs.
                        SessionState.getInstance().previousUser.active = false;
                        boolean onDutyDrivingInProgress = false;
                        // With a manually entered location after an automatic on-duty event, the
                        // current ELD event gets that location text, and the log is saved to the
                        // cached session and passed to the duty controller before the new status
                        // is saved.
                        if (activity.manualLocationAfterAutoOnDuty && activity.views.tvActualLocation.getText().toString().length() > 0) {

                            // update the current event's location
                            EmployeeLog curLog = activity.getDutyController().getCurrentLog();
                            EmployeeLogEldEvent currentEvent = activity.getDutyController().getCurrentEldEvent();
                            // With no current ELD event, the location update is skipped, but the
                            // On Duty check below still runs.
                            if (currentEvent != null) {
                                currentEvent.setDriversLocationDescription(activity.views.tvActualLocation.getText().toString());

                                // save the eld event with the updated location value
                                ((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession().saveLog(curLog);
                                activity.getDutyController().updateLog(curLog);
                            }

                            // On Duty Driving In Progress is True
                            if (activity.views.rnsSpndutystatus.getSelectedItem().toString().
                                    equals(activity.getResources().getString(R.string.onduty))) {

                                // Only an On Duty selection in this manual-location case uses the
                                // activity's existing saveTask; every other path goes through
                                // startSave or the omitted-data dialog.
                                onDutyDrivingInProgress = true;

                            }
                        }
                        // This flag is true only when the manual-location branch ran and On Duty
                        // is the selected status.
                        if (onDutyDrivingInProgress) {
                            activity.saveTask.execute();
                        } else {
                            SessionState.getInstance().getCurrentUser();
                            // A special status that is enabled but whose checkbox is now cleared
                            // is ended. Only the first match in the order personal conveyance,
                            // non-regulated, yard move is handled, and non-regulated clears the
                            // clock flag instead of setting specialStatusEnded.
                            if (SessionState.isSpecialStatusEnabled()) {
                                if (SessionState.getInstance().isPersonalConveyanceEnabled() && !activity.views.rnsChkauthorizepersonalconveyance.isChecked()) {
                                    SessionState.getInstance().specialStatusEnded = true;
                                } else if (SessionState.getInstance().isNonRegulatedEnabled() && !activity.views.rnsChkUtilizeNonRegDriving.isChecked()) {
                                    SessionState.getInstance().getCurrentUser().clock.nonRegulatedEnabled = false;
                                } else if (SessionState.getInstance().isYardMoveEnabled() && !activity.views.rnsChkauthorizeyardmove.isChecked()) {
                                    SessionState.getInstance().specialStatusEnded = true;
                                }
                            }
                            // With tracking on and omitted data in the previous log, the save goes
                            // through the omitted-data dialog unless EldConnection.isConnected() returns true.
                            if (SessionState.getInstance().getTripCache().canadianMandate
                                    && SessionState.getInstance().previousLog.getRuleset().isCanadianRuleset()
                                    && !EldConnection.isConnected()) {
                                // In this branch, startSave is not called here; the save is left
                                // to the dialog and its RodsNewStatusDialogListener.
                                RodsNewStatusDialogListener saveListener = new RodsNewStatusDialogListener(activity);
                                ShowOmittedDataDialogRunnable omittedDataRunnable = new ShowOmittedDataDialogRunnable(activity, saveListener);
                                // runOnUiThread runs the runnable at once when already on the UI
                                // thread, and otherwise posts it.
                                activity.runOnUiThread(omittedDataRunnable);
                            } else {
                                activity.startSave();
                            }
                        }
                    }
                } else {
                    activity.showMessage(activity, activity.getString(R.string.timeorstatusnotselected));
                }
                break;
            }
            case 1: {
                AdminDataTransferStatusFrag fragment = (AdminDataTransferStatusFrag) target;
                fragment.listener.enableTransfer();
                break;
            }
            case 2: {
                AdminFrag fragment = (AdminFrag) target;
                fragment.actions.onSubmitClick();
                break;
            }
            case 3: {
                AdminLogSubmissionFrag fragment = (AdminLogSubmissionFrag) target;
                fragment.adminLogActions.onSubmitClick();
                break;
            }
            case 4: {
                CrashDialogFrag fragment = (CrashDialogFrag) target;
                fragment.crashActions.onDismissClick();
                break;
            }
            case 5: {
                EDVIRInspectionListFrag fragment = (EDVIRInspectionListFrag) target;
                Intent intent = new Intent(fragment.getActivity(), EDVIRInspectionSelectUnitActivity.class);
                // The result comes back to this fragment with request code 3.
                fragment.startActivityForResult(intent, 3);
                break;
            }
            case 6: {
                EobrSelfTestFrag fragment = (EobrSelfTestFrag) target;
                fragment.listener.startSelfTest();
                break;
            }
            case 7: {
                RoadsideInspectionCanadianMandateFrag fragment = (RoadsideInspectionCanadianMandateFrag) target;
                fragment.navigateTo(RoadsideInspectionHelp.class, null);
                break;
            }
            case 8: {
                ShowOffDutyFrag fragment = (ShowOffDutyFrag) target;
                fragment.dutyListener.hideOffDutyFragment();
                break;
            }
            case 9: {
                TripInfoFrag fragment = (TripInfoFrag) target;
                fragment.controller.validateTripInfo();
                break;
            }
            default: {
                WifiSettingsFrag fragment = (WifiSettingsFrag) target;
                fragment.wifiSettingsActions.handleConnectClick();
                break;
            }
        }
    }
}
