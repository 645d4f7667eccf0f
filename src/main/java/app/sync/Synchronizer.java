package app.sync;

import org.joda.time.DateTime;

/**
 * A job the SyncScheduler runs again and again: it is due once its next sync time is reached,
 * or at once when it never ran.
 */
public interface Synchronizer {

    DateTime getNextSyncTime();

    DateTime getLastSyncTime();

    void setLastSyncTime(DateTime newSyncTime);

    void runSync(DateTime currentTime);
}
