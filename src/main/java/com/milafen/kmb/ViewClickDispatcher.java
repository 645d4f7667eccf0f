/*
 * Shared click listener for ten kinds of buttons across screens and fragments. kind is fixed at
 * construction, selects the branch and decides what target is cast to. Most branches pass the
 * click on to one method of the target or of its listener. The compose-message branch asks before
 * leaving when the draft holds anything, and the exempt-log branch shows a message instead. Any
 * kind outside 0 to 8 is treated as a diagnostics upload.
 */
package com.milafen.kmb;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.milafen.kmb.fragments.ComposeMessageFrag;
import com.milafen.kmb.fragments.DeviceDiscoverySelraLinFrag;
import com.milafen.kmb.fragments.EditLogFrag;
import com.milafen.kmb.fragments.FuelPurchaseTypeFrag;
import com.milafen.kmb.fragments.NavButtonsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionFrag;
import com.milafen.kmb.fragments.TeamDriverEndDriverFrag;
import com.milafen.kmb.fragments.UploadDiagnosticsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import app.ui.listeners.ComposeMessageDialogListener;
import app.ui.listeners.ComposeMessageNoOpDialogListener;

public final class ViewClickDispatcher implements View.OnClickListener {

    public final int kind;

    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((DVIRDeferredInspectionCertifyActivity) this.target).onTaskFinished(true);
                return;
            case 1:
                Login login = (Login) this.target;
                login.onLoginClicked();
                return;
            case 2:
                ComposeMessageFrag composeMessageFrag = (ComposeMessageFrag) this.target;
                boolean hasContent = true;
                // The draft counts as empty only when there is no selected recipient and the
                // subject and body are both blank. For example, with a recipient typed but not
                // selected and no subject or body, hasContent stays false and no prompt appears.
                boolean noRecipient = composeMessageFrag.recipient.equals("") || !composeMessageFrag.recipientSelected;
                if (noRecipient && composeMessageFrag.subjectEdit.getText().length() == 0 && composeMessageFrag.bodyEdit.getText().length() == 0) {
                    hasContent = false;
                }
                if (hasContent) {
                    // A draft with any content gets a yes/no dialog; yes goes to
                    // ComposeMessageDialogListener with this fragment.
                    AlertDialog.Builder builder = new AlertDialog.Builder(composeMessageFrag.getContext());
                    builder.setTitle("Confirm");
                    builder.setMessage("You have a message in progress.  If you exit now, all data will be lost.  Do you want to exit?");
                    builder.setNegativeButton(R.string.btnno, new ComposeMessageNoOpDialogListener());
                    builder.setPositiveButton(R.string.btnyes, new ComposeMessageDialogListener(composeMessageFrag));
                    builder.show();
                    return;
                }
                // An empty draft goes straight back to the default list with no prompt.
                composeMessageFrag.listener.showDefaultList();
                return;
            case 3:
                ((DeviceDiscoverySelraLinFrag) this.target).listener.onCancel();
                return;
            case 4:
                EditLogFrag.EditLogEntryHolder editLogEntryHolder = (EditLogFrag.EditLogEntryHolder) this.target;
                int messageId = R.string.cannot_edit_exempt_log_message;
                Fragment editLogFrag = editLogEntryHolder.fragment;
                String string = editLogFrag.getString(messageId);
                ((BaseActivity) editLogFrag.getActivity()).showMessageDialog(string);
                return;
            case 5:
                ((FuelPurchaseTypeFrag) this.target).listener.submitFuelType();
                return;
            case 6:
                ((NavButtonsFrag) this.target).navigator.onNoopRefresh();
                return;
            case 7:
                RoadsideInspectionFrag roadsideInspectionFrag = (RoadsideInspectionFrag) this.target;
                // Opens the help screen with null as the extra argument.
                roadsideInspectionFrag.navigateTo(RoadsideInspectionHelp.class, null);
                return;
            case 8:
                ((TeamDriverEndDriverFrag) this.target).listener.updateEndTimeButton();
                return;
            default:
                ((UploadDiagnosticsFrag) this.target).actionsListener.onUploadDiagnostics();
                return;
        }
    }

    /**
     * Arguments come in the order target, then kind.
     */
    public ViewClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
