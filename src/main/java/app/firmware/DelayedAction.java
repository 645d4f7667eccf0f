/*
 * A single Runnable that does one of two jobs, chosen by the action code. Code 1 sends the current
 * device time to every listener of a SyncScheduler, and code 0 dismisses an update controller's
 * dialog. Each branch casts payload, so its type must match the code; any other code does nothing.
 */
package app.firmware;

import android.view.View;

import app.sync.SyncListener;
import app.sync.SyncScheduler;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;

public final class DelayedAction
        implements Runnable {
    public final int action;
    public final Object payload;

    @Override
    public final void run() {
        int index = this.action;
        Object obj = this.payload;
        switch (index) {
            case 1: {
                // Pass the current time to every registered listener
                Iterator<SyncListener> it = ((SyncScheduler) obj).listeners.iterator();
                while (it.hasNext()) {
                    SyncListener listener = it.next();
                    // The time is read again for each listener, so each one gets the time at its
                    // own call.
                    DateTime currentTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
                    try {
                        listener.onSync(currentTime);
                        continue;
                    } catch (Exception exception) {
                        // A listener's exception is logged and the loop goes on to the next
                        // listener.
                        ErrorLogger.log(null, exception);
                    }
                }
                return;
            }
            case 0:
                AbstractUpdateController updateController = (AbstractUpdateController) obj;
                // dialog must be non-null here; the callers check it before posting this action.
                updateController.dialog.dismiss();
                // Clearing the field makes later finishUpdate or timeout clicks skip the
                // dismissal.
                updateController.dialog = null;
                return;
        }
    }

    public DelayedAction(Object payload, int action) {
        this.action = action;
        this.payload = payload;
    }
}
