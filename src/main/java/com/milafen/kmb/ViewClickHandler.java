/*
 * One click listener shared by many screens and fragments, with kind choosing the target type and
 * action. The actions include saving an EDVIR certification, requesting a location, closing or
 * saving a status screen, forwarding taps to fragment listeners, and sending a typed command over
 * USB. Each case casts target to the type it expects, so the kind passed to the constructor must
 * match the object passed with it.
 */
package com.milafen.kmb;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.listeners.EdvirCreateDialogClickListener;
import app.rules.RulesetType;
import com.milafen.kmb.fragments.AdminDataTransferStatusFrag;
import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.DailyPasswordFrag;
import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmb.fragments.EobrSelfTestFrag;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferFrag;
import com.milafen.kmb.fragments.SubmitLogsViewOnlyFrag;
import com.milafen.kmb.fragments.USBTetheredConfigFrag;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

public final class ViewClickHandler implements View.OnClickListener {
    // selects which target type and action onClick() handles
    public final int kind;
    public final Object target;
    public ViewClickHandler(Object host, int kind) {
        this.kind = kind;
        this.target = host;
    }

    @Override
    public void onClick(View v) {
        switch (kind)
        {
            // A new SaveTask is stored on the task holder before it runs, replacing any earlier
            // one, so the holder refers to the latest save.
            case 0:
                ((EDVIRInspectionCertifyActivity)target).taskHolder.saveTask = new SaveTask((EDVIRInspectionCertifyActivity)target, ((EDVIRInspectionCertifyActivity)target).getString(R.string.edvir_save_local_data_spinner_submitting));
                ((EDVIRInspectionCertifyActivity)target).taskHolder.saveTask.execute();
                break;
            // The location result is handled by a LogoutLocationCallback built with the same
            // Logout screen.
            case 1:
                ((Logout)target).messageHelper.requestLocation(new LogoutLocationCallback(((Logout)target)));
                break;
            case 2:
                ((RodsBorder)target).actualLocationHelper.requestLocation(new GpsStatusCallbacks(((RodsBorder)target)));
                break;
            // The inspection selection flag is cleared first. The screen then saves only when it
            // was opened from continue-in-driving; otherwise it closes without saving.
            case 3:
                ((RodsNewStatus)target).selectingOnDutyForInspection = false;
                if(((RodsNewStatus)target).continueInDrivingDialog)
                    ((RodsNewStatus)target).checkAndSave();
                else
                    ((RodsNewStatus)target).finish();
                break;
            case 4:
                ((AdminDataTransferStatusFrag)target).listener.disableTransfer();
                break;
            case 5:
                ((AdminFrag)target).listener.onAdminAction();
                break;
            case 6:
                ((AdminLogSubmissionFrag)target).adminLogActions.onLogSubmissionAction();
                break;
            case 7:
                ((DailyPasswordFrag)target).listener.checkPassword();
                break;
            case 8:
                // With no activity there is no context for a dialog, so the click is ignored.
                if (((EDVIRInspectionListFrag)target).getActivity() == null)
                    break;
                // With no unit selected, an alert asks for one, and its OK button is handled by
                // FragmentDialogClickListener kind 2. Otherwise a list dialog offers the options
                // for adding an inspection.
                if (((EDVIRInspectionListFrag)target).viewModel.selectedUnit == null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(((EDVIRInspectionListFrag)target).getActivity());
                    builder.setTitle(R.string.title_unit_required);
                    builder.setMessage(R.string.body_unit_selection_prompt);
                    builder.setPositiveButton(R.string.btnok, new FragmentDialogClickListener((EDVIRInspectionListFrag)target, 2));
                    // A null listener means the cancel button just dismisses the dialog.
                    builder.setNegativeButton(R.string.btncancel, null);
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(((EDVIRInspectionListFrag)target).getActivity());
                    builder.setTitle(R.string.edvir_add_inspection_dialog_title);
                    EdvirCreateDialogClickListener listener = new EdvirCreateDialogClickListener((EDVIRInspectionListFrag)target);
                    // The options come from a resource array, and the index the user picks goes to
                    // EdvirCreateDialogClickListener.
                    builder.setItems(builder.getContext().getResources().getTextArray(R.array.edvir_add_inspection_dialog_options), listener);
                    builder.setNegativeButton(R.string.btncancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case 9:
                ((EobrSelfTestFrag)target).listener.showSelfTestResult();
                break;
            case 10:
                MessageDetailsFrag.Host host = ((MessageDetailsFrag)target).host;
                // host may be unset, in which case the back tap does nothing.
                if (host != null) {
                    host.onBackRequested();
                }
                break;
            case 11:
                ((RoadsideInspectionDataTransferFrag)target).actions3.confirmTransfer();
                break;
            case 12:
                ((SubmitLogsViewOnlyFrag)target).listener.submitLogs();
                break;
            default:
                // The default case serves USBTetheredConfigFrag and treats its activity as
                // USBTetheredConfig.
                USBTetheredConfig configActivity = (USBTetheredConfig)((USBTetheredConfigFrag)target).getActivity();
                // Only an exactly empty field is skipped; text made only of spaces is still sent.
                if(!((USBTetheredConfigFrag)target).commandInput.getText().toString().equals("")){
                    String cmd = ((USBTetheredConfigFrag)target).commandInput.getText().toString();
                    if(configActivity.usbService != null){
                        // The command bytes use the platform default charset (UTF-8 on Android)
                        // and are framed before sending. One read then follows the write directly
                        // on this click.
                        byte[] encoded = StringHelpers.frameCommand(cmd.getBytes());
                        configActivity.usbService.writeBytes(encoded);
                        byte[] response = configActivity.usbService.readBytes();
                        // A null read appends nothing; any other response is shown as hex pairs.
                        if(response != null){
                            ((USBTetheredConfigFrag)target).appendResponse(StringHelpers.toHexPairs(response));
                        }
                    }
                }
                break;
        }
    }
}
