/*
 * Fetches the device's last known location once and hands it to the listener.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

/**
 * One Time Location Provider
 */
public final class OneTimeLocationProvider extends AbstractLocationProvider {

    public OneTimeLocationProvider(LocationSupport.LocationListener listener) {
        super(listener);
    }

    @Override
    public final void start() {

        Task<Location> task = this.client.getLastLocation();
        CommandDispatcher dispatcher = new CommandDispatcher(this, 0);
        // The success handler runs on the main thread, where CommandDispatcher with kind 0 passes
        // the result to this provider's listener; getLastLocation can succeed with a null
        // location, which then reaches the listener.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, dispatcher);
    }
}
