/*
 * Base for update controllers that own a UI Handler, an optional alert dialog and a pending
 * timeout task. finishUpdate tears these down and then runs either the success or the failure
 * action on the activity's UI thread.
 */
package app.firmware;

import android.content.pm.ActivityInfo;
import android.os.Handler;

import com.milafen.kmb.ActivityTaskRunnable;
import com.milafen.kmb.DeferredActionRunnable;
import com.milafen.kmb.DeferredUiRunnable;
import com.milafen.kmb.DispatchRunnable2;
import com.milafen.kmb.share.BaseActivity;

public abstract class AbstractUpdateController extends BaseUpdateController {
    public final Handler handler;
    public androidx.appcompat.app.AlertDialog dialog;
    public DispatchRunnable2 timeoutTask;

    public AbstractUpdateController(ActivityTaskRunnable successAction, DeferredUiRunnable failureAction) {
        super(successAction, failureAction);
        // The no-argument Handler binds to the constructing thread's Looper, so the controller
        // must be built on a thread that has one.
        handler = new Handler();
    }

    public final void finishUpdate(BaseActivity activity, boolean success) {
        Handler handler = this.handler;
        // Cancelling the timeout stops it from firing after the update has already ended.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (dialog != null) {
            // DelayedAction with code 0 dismisses the dialog and clears the field on the UI
            // thread.
            activity.runOnUiThread(new DelayedAction(this, 0));
        }
        activity.runOnUiThread(new DeferredActionRunnable(this, 4));
        // Hands screen orientation back to the user's setting.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // Exactly one of the two actions is chosen; a null one is skipped.
        if (success) {
            if (successAction != null) {
                activity.runOnUiThread(successAction);
            }
        } else {
            if (failureAction != null) {
                activity.runOnUiThread(failureAction);
            }
        }
    }
}
