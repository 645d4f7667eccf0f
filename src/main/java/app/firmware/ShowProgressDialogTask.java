/*
 * Runnable that builds and shows a horizontal progress dialog for the owner controller, scaled 0
 * to 100 and starting at 0, and stores the dialog in the owner's progressDialog field.
 */
package app.firmware;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class ShowProgressDialogTask
        implements Runnable {
    public final BaseActivity activity;
    public final FirmwareUpdateController owner;

    public ShowProgressDialogTask(FirmwareUpdateController firmwareUpdateController, BaseActivity baseActivity) {
        this.owner = firmwareUpdateController;
        this.activity = baseActivity;
    }

    @Override
    public final void run() {
        Dialog dialog = owner.progressDialog;
        Context context = activity;
        // A dialog that is already showing is kept, so running this twice doesn't stack dialogs; a
        // dismissed dialog is replaced.
        if (dialog == null || !dialog.isShowing()) {
            owner.progressDialog = new ProgressDialog(context, R.style.Theme_KMBApp_Dialog_Progress);
            owner.progressDialog.setTitle(R.string.firmware_update_progress_dialog_title);
            owner.progressDialog.setMessage(context.getString(R.string.firmware_update_progress_dialog_message_eld));
            // 1 is ProgressDialog.STYLE_HORIZONTAL, a bar whose fill follows setProgress.
            owner.progressDialog.setProgressStyle(1);
            owner.progressDialog.setIcon(null);
            // Not cancelable, so the back key cannot dismiss the dialog during the update.
            owner.progressDialog.setCancelable(false);
            owner.progressDialog.setIndeterminate(false);
            owner.progressDialog.setMax(100);
            owner.progressDialog.setProgress(0);
            owner.progressDialog.show();
        }
    }
}
