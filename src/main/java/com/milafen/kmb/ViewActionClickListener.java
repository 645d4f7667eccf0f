/*
 * Shared click handler where actionId selects the action and target is cast to the class that case
 * expects. Ids 0–7 name a class, and any other id treats the target as a TeamDriverAddDriverFrag.
 * Most cases forward the click to the screen's listener or actions object; case 0 also sets the
 * device mode, and case 2 steps a spinner forward.
 */
package com.milafen.kmb;

import android.view.View;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.ChangePasswordFrag;
import com.milafen.kmb.fragments.DeferralEditFrag;
import com.milafen.kmb.fragments.FuelPurchaseEditFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferMethodFrag;
import com.milafen.kmb.fragments.TeamDriverAddDriverFrag;

import app.state.SessionState;

public final class ViewActionClickListener implements View.OnClickListener {

    public final int actionId;
    public final Object target;

    public ViewActionClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch(actionId) {
            case 0: {
                // Apply the settings to a separate device
                Login activity = (Login) target;
                // The device mode is set before the dialog closes and the login settings are
                // saved, so the save happens with SEPARATEDEVICE already in place.
                SessionState.getInstance().deviceMode = SessionState.DeviceMode.SEPARATEDEVICE;
                activity.deviceChoiceDialog.dismiss();
                activity.saveLoginSettings();
                break;
            }
            case 1: {
                MissingLogs activity = (MissingLogs) target;
                activity.onContinue();
                break;
            }
            case 2: {
                /*
                  The Next button was clicked, but we need to prevent clicking forward too far therefore we
                  need to see if the selected spinner index can increase
                 */
                RptGridImage activity = (RptGridImage) target;
                int currentIndex = activity.gridSelector.getSelectedItemPosition();
                // With 4 entries the last index is 3, so Next from index 3 does nothing and from
                // index 2 selects 3; updateNavigationButtons runs only when the selection moved.
                if (currentIndex < activity.gridSelector.getCount() - 1) {
                    activity.gridSelector.setSelection(currentIndex + 1);
                    activity.updateNavigationButtons();
                }
                break;
            }
            case 3: {
                AdminFrag activity = (AdminFrag) target;
                activity.actions.onSelectFilesClick();
                break;
            }
            case 4: {
                ChangePasswordFrag activity = (ChangePasswordFrag) target;
                activity.listener.onCancelRequested();
                break;
            }
            case 5: {
                DeferralEditFrag activity = (DeferralEditFrag) target;
                activity.saveActions.onSaveClick();
                break;
            }
            case 6: {
                FuelPurchaseEditFrag activity = (FuelPurchaseEditFrag) target;
                activity.listener.onCancel();
                break;
            }
            case 7: {
                RoadsideInspectionDataTransferMethodFrag activity = (RoadsideInspectionDataTransferMethodFrag) target;
                // Passes the transfer helper along with the investigation code and email text
                // exactly as typed, without trimming.
                activity.actions4.onEmailEntered(activity.transferHelper, activity.investigationCodeText.getText().toString(), activity.emailAddressText.getText().toString());
                break;
            }
            default: {
                TeamDriverAddDriverFrag activity = (TeamDriverAddDriverFrag) target;
                // Opens the time picker for exactTimeButton; this is the branch every unmatched
                // actionId takes.
                activity.showTimePicker(activity.exactTimeButton);
                break;
            }
        }
    }
}
