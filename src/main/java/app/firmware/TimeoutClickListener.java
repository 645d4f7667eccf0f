/*
 * Dialog button listener that restarts the controller's timeout and dismisses its dialog. It
 * removes any pending timeout task, creates the task if none exists yet, posts it again after
 * 180000 ms, and queues the dialog dismissal on the UI thread.
 */
package app.firmware;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.milafen.kmb.DispatchRunnable2;
import com.milafen.kmb.share.BaseActivity;

public final class TimeoutClickListener
        implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final AbstractUpdateController owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AbstractUpdateController abstractUpdateController = owner;
        Handler handler = abstractUpdateController.handler;
        // Removing the task before reposting keeps only one pending copy, so repeated clicks push
        // the deadline back instead of stacking timeouts.
        if (handler != null) {
            DispatchRunnable2 dispatchRunnable2 = abstractUpdateController.timeoutTask;
            if (dispatchRunnable2 != null) {
                handler.removeCallbacks(dispatchRunnable2);
            }
        }
        DispatchRunnable2 dispatchRunnable22 = owner.timeoutTask;
        Activity activity = this.activity;
        // Once created, the same task object is reused on every later click.
        if (dispatchRunnable22 == null) {
            abstractUpdateController.timeoutTask = new DispatchRunnable2(1, abstractUpdateController, activity);
        }
        // Restart the three-minute timeout
        abstractUpdateController.handler.postDelayed(abstractUpdateController.timeoutTask, 180000L);
        // DelayedAction with code 0 dismisses the dialog and clears the field.
        if (abstractUpdateController.dialog != null) {
            activity.runOnUiThread(new DelayedAction(owner, 0));
        }
    }

    public TimeoutClickListener(AbstractUpdateController abstractUpdateController, BaseActivity baseActivity) {
        this.owner = abstractUpdateController;
        this.activity = baseActivity;
    }
}
