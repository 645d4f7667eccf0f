/*
 * Click listener class shared by many screens: kind picks how target is cast and which action
 * runs. The actions range from saving a deferred DVIR certification, submitting login and toggling
 * personal conveyance to starting device discovery, showing time pickers, navigating and uploading
 * diagnostics. Any kind of 9 or more falls to the default, which treats target as an
 * UploadDiagnosticsFrag. Each instance keeps one kind and target, and a target of the wrong type
 * fails its cast only when clicked.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.milafen.kmb.fragments.DeviceDiscoverySelraLinFrag;
import com.milafen.kmb.fragments.EditLogFrag;
import com.milafen.kmb.fragments.FuelPurchaseTypeFrag;
import com.milafen.kmb.fragments.NavButtonsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionMandateFrag;
import com.milafen.kmb.fragments.TeamDriverEndDriverFrag;
import com.milafen.kmb.fragments.UploadDiagnosticsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import app.logs.LogSession;
import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.ComplianceResult;
import app.state.SessionState;

public final class ViewClickDispatcher2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 8 have their own cases.
     */
    public final int kind;
    public final Object target;

    public ViewClickDispatcher2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                DVIRDeferredInspectionCertifyActivity tgt = (DVIRDeferredInspectionCertifyActivity) target;
                // Each click stores a new SaveTask in the holder in place of any earlier one, with
                // the submitting text for its spinner.
                tgt.taskHolder.saveTask = new SaveTask(tgt, tgt.getString(R.string.edvir_save_local_data_spinner_submitting));
                tgt.taskHolder.saveTask.execute(new Void[0]);
                return;
            }
            case 1: {
                Login tgt = (Login) target;
                tgt.submitLogin();
                return;
            }
            case 2: {
                SelectDutyStatus tgt = (SelectDutyStatus) target;
                int defaultValue = SelectDutyStatus.defaultValue;
                tgt.hideRequiredDriversAnnotation();
                // When the duty status cannot change, the switch is forced off so it does not stay
                // checked after the refusal.
                if (!tgt.canChangeDutyStatus()) {
                    tgt.showMessageDialog(tgt, 0, tgt.getString(R.string.personalconveyanceyardmovenotallowed), (BaseActivity.BaseDialogClickListener) null);
                    tgt.binding.switchAuthorizePersonalConveyance.setChecked(false);
                    return;
                }
                boolean limitExceeded = false;
                boolean isPCTrip = SessionState.getInstance().getCurrentUser().isPersonalConveyanceAllowed();
                // The limit check runs only when personal conveyance is both allowed for the user
                // and active on the current log; otherwise limitExceeded stays false.
                if (isPCTrip) {
                    EmployeeLog currentLog = SessionState.getInstance().currentLog;
                    LogSession currentUser = SessionState.getInstance().getCurrentUser();
                    if (ClockDataHelper.isPersonalConveyanceActive(currentUser, currentLog)) {
                        EmployeeLog log = tgt.getDataManager().getCurrentEmployeeLog();
                        LogSession currentUser2 = SessionState.getInstance().getCurrentUser();
                        Float eobrOdoOffset = SessionState.getInstance().eobrOdoOffset;
                        new ClockDataHelper();
                        // The check uses the data manager's current log, the session odometer
                        // offset and the current time. Reaching the limit blocks just as passing
                        // it does, so a result with limitReached true and limitExceeded false
                        // still unchecks the switch.
                        ComplianceResult clockStatus = ClockDataHelper.checkPersonalConveyance(log, currentUser2, eobrOdoOffset, DateFormats.getInstance().getCurrentTime());
                        if (clockStatus.limitReached || clockStatus.limitExceeded) {
                            limitExceeded = true;
                        }
                    }
                }
                if (limitExceeded) {
                    tgt.binding.switchAuthorizePersonalConveyance.setChecked(false);
                    tgt.showMessageDialog(tgt, 0, tgt.getString(R.string.personalconveyancelimitexceeded), (BaseActivity.BaseDialogClickListener) null);
                    return;
                }
                // The PC options follow the checkbox state
                // once both earlier checks have passed.
                if (tgt.binding.switchAuthorizePersonalConveyance.isChecked()) {
                    tgt.binding.annotationOffDutyLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    tgt.binding.annotationOffDutyLayout.setVisibility(View.GONE);
                    return;
                }
            }
            case 3: {
                DeviceDiscoverySelraLinFrag tgt = (DeviceDiscoverySelraLinFrag) target;
                tgt.controller.startDiscovery();
                return;
            }
            case 4: {
                EditLogFrag.EditLogFragHolder h = (EditLogFrag.EditLogFragHolder) target;
                // This click never edits; it only shows the message that an active PC event cannot
                // be edited, through the host activity, which must be a BaseActivity.
                Fragment fragment = h.outer;
                String string = fragment.getString(R.string.cannot_edit_active_pc_event_message);
                ((BaseActivity) fragment.getActivity()).showMessageDialog(string);
                return;
            }
            case 5: {
                FuelPurchaseTypeFrag tgt = (FuelPurchaseTypeFrag) target;
                // The fragment's own time button is passed to its picker; kind 8 does the same
                // with the end-driver fragment's exact-time button.
                tgt.showTimePicker(tgt.timeButton);
                return;
            }
            case 6: {
                NavButtonsFrag tgt = (NavButtonsFrag) target;
                tgt.navigator.onNavButtonClicked();
                return;
            }
            case 7: {
                BaseFragment tgt = (RoadsideInspectionMandateFrag) target;
                // Goes to RoadsideInspectionHelp with a null bundle, so no extras are passed.
                tgt.navigateTo(RoadsideInspectionHelp.class, (Bundle) null);
                return;
            }
            case 8: {
                TeamDriverEndDriverFrag wp = (TeamDriverEndDriverFrag) target;
                wp.showTimePicker(wp.exactTimeButton);
                return;
            }
            default: {
                UploadDiagnosticsFrag frag = (UploadDiagnosticsFrag) target;
                // The fragment's callback must be set, since it is called without a null check.
                frag.callback.onUploadDiagnostics();
                return;
            }
        }
    }
}
