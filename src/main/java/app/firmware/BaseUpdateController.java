/*
 * Holds the success and failure callbacks given at construction, along with a progress dialog
 * slot. ShowProgressDialogTask fills that slot and SetProgressTask updates it.
 */
package app.firmware;

import android.app.ProgressDialog;

import app.update.UpdateHandler;

import com.milafen.kmb.ActivityTaskRunnable;
import com.milafen.kmb.DeferredUiRunnable;

public abstract class BaseUpdateController implements UpdateHandler {
    public final Runnable failureAction;
    public final Runnable successAction;
    /**
     * Stays null until ShowProgressDialogTask creates a dialog.
     */
    public ProgressDialog progressDialog;

    public BaseUpdateController(ActivityTaskRunnable successAction, DeferredUiRunnable failureAction) {
        this.successAction = successAction;
        this.failureAction = failureAction;
    }
}
