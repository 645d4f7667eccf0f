/*
 * Runnable that sets the owner's progress dialog to a fixed value, on the 0 to 100 scale that
 * ShowProgressDialogTask sets up. If no dialog exists yet, it does nothing.
 */
package app.firmware;

import android.app.ProgressDialog;

public final class SetProgressTask
        implements Runnable {
    public final int progress;
    public final FirmwareUpdateController owner;

    @Override
    public final void run() {
        ProgressDialog progressDialog = owner.progressDialog;
        int i = progress;
        if (progressDialog != null) {
            progressDialog.setProgress(i);
        }
    }

    public SetProgressTask(FirmwareUpdateController firmwareUpdateController, int i) {
        this.owner = firmwareUpdateController;
        this.progress = i;
    }
}
