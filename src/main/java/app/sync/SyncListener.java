package app.sync;

import org.joda.time.DateTime;

/** Told the time after each round of the SyncScheduler. */
public interface SyncListener {

    void onSync(DateTime currentTime);
}
