/*
 * Runnable that performs one of several deferred actions on a target object, chosen by the
 * actionId given at construction. Ids 0–3 cast the target to a specific screen class, and any
 * other id treats it as a BaseUpdateController, so callers must pair each id with the matching
 * target type or run() throws ClassCastException. Case 0 reads the device firmware revision,
 * stores the results on the AdminResetEld screen, and then hands off to ActivityTaskRunnable on
 * the UI thread to show them.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.text.TextUtils;

import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbui.R;

import app.eld.EobrReader;
import app.firmware.BaseUpdateController;
import app.timesync.VersionComparator;

public final class DeferredActionRunnable implements Runnable {

    public final int actionId;
    public final Object target;

    public DeferredActionRunnable(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                AdminResetEld activity = (AdminResetEld) target;

                String firmwareRevResult = EobrReader.getInstance()
                        .getDeviceStatus().getString("MainFirmwareRevision");

                // When a revision is present, only the text before the first space is kept; for
                // example, "6.90.1 build" becomes "6.90.1".
                if (!GeneralUtilsKt.isNullOrEmpty(firmwareRevResult)) {
                    String[] firmwareChk = firmwareRevResult.split(" ");
                    firmwareRevResult = firmwareChk[0];
                }
                activity.resetStatus = firmwareRevResult;

                if (!TextUtils.isEmpty(firmwareRevResult)) {
                    // resetInProgress is true only when VersionComparator ranks the revision at or
                    // above 6.88.168; with no revision, the flag is false and the reset-initiated
                    // message is used instead.
                    activity.resetInProgress = VersionComparator.compare(activity.resetStatus, "6.88.168") >= 0;
                    activity.resetErrorMessage = activity.getString(
                            R.string.currently_installed_firmware_version, activity.resetStatus);
                } else {
                    activity.resetInProgress = false;
                    activity.resetErrorMessage = activity
                            .getString(R.string.factory_reset_initiated);
                }
                // The activity fields are written before this post, so the UI-thread task runs
                // with their final values.
                activity.runOnUiThread(new ActivityTaskRunnable(activity, 0));
                break;
            }
            case 1: {
                DeviceDiscovery activity = (DeviceDiscovery) target;
                Intent intent = new Intent(activity.getApplicationContext(),
                        EncompassVideoCommunicationActivity.class);
                intent.setAction("signalkmbactivateeld");
                activity.startActivity(intent);
                break;
            }
            case 2: {
                EldEventTeamDriverReassign activity = (EldEventTeamDriverReassign) target;
                activity.showMessage(activity, activity.getResources().getString(R.string.msg_reassignmentpending));
                break;
            }
            case 3: {
                RodsEntryBase activity = (RodsEntryBase) target;
                // Nothing is posted when driving is not blocked.
                if (RodsEntryBase.isRodsDrivingBlocked()) {
                    activity.mainHandler.post(new MultiActionRunnable(activity, 0));
                }
                break;
            }
            default: {
                BaseUpdateController controller = (BaseUpdateController) target;
                // The null check makes a second run do nothing, and clearing the field drops the
                // dismissed dialog.
                if (controller.progressDialog != null) {
                    controller.progressDialog.dismiss();
                    controller.progressDialog = null;
                }
                break;
            }
        }
    }
}
