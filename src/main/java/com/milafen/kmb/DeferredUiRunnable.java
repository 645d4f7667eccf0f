/*
 * UI-side follow-ups run on a target chosen by actionId: re-marking the selected device row,
 * showing failure messages, or shutting down a Selralin connection whose watchdog expired. Case 3
 * logs the expiry to both Logger and ErrorLogger, moves EobrReader to OFFLINE, and only then
 * closes the connection.
 */
package com.milafen.kmb;

import android.view.View;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinConnection;
import com.milafen.kmbui.R;

import app.eld.EobrReader;
import logging.Logger;

/**
 * UI work chosen by actionId. The target must match the type cast in its case. Any actionId
 * outside 0–3 does nothing.
 */
public final class DeferredUiRunnable implements Runnable {

    public final int actionId;
    public final Object target;

    public DeferredUiRunnable(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                DeviceDiscovery activity = (DeviceDiscovery) target;
                // ListView children exist only for visible rows, so the child index is the stored
                // adapter position minus the first visible position; for example, position 7 with
                // first visible 5 is child 2, and a row scrolled out of view gives null and is
                // skipped.
                View childAt = activity.viewBinding.itemList.getChildAt(activity.viewModel.position - activity.viewBinding.itemList.getFirstVisiblePosition());
                if (childAt != null) {
                    childAt.findViewById(R.id.chkVehicleSelected).setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                EldEventTeamDriverReassign activity = (EldEventTeamDriverReassign) target;
                activity.showMessage(activity, activity.getResources().getString(R.string.msg_reassignmentfailed));
                break;
            }
            case 2: {
                EobrConfig activity = (EobrConfig) target;
                activity.showMessage(activity, activity.getString(R.string.busTypeFirmwareFailure));
                break;
            }
            case 3: {
                SelralinConnection connection = (SelralinConnection) target;
                String errorMessage = "Selralin watchdog timer expired (stopped receiving messages), closing connection.";
                Logger.log("SelralinEngine", errorMessage);
                ErrorLogger.logError(errorMessage, false);

                EobrReader.getInstance().transitionState(EobrReader.ConnectionState.OFFLINE, "Selralin device state is set to Offline");

                connection.closeConnection();
                break;
            }
        }
    }
}
