package app.tracking;

import com.milafen.kmb.StartupRunnable;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import app.datastore.EventCallback;
import app.eld.EventState;
import org.greenrobot.eventbus.Subscribe;
import app.eventlog.DutyEvent;
import logging.Logger;
import app.eld.mandate.EmployeeLogEldMandateController;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Seconds;

/*
 * Runs a task every hour while tracking is started by a driving duty status or a drive start
 * event, and stops it on other duty statuses or a drive end event.
 */
public final class IntermediateEventTracker implements EventTracker {

    public static IntermediateEventTracker instance;

    // Debugging tag.
    public final String tag = IntermediateEventTracker.class.getSimpleName();

    // Time at which tracking started.  This value is always null when tracking is not running.
    public Date trackingStart = null;

    // Runs the repeating task; null when tracking is not running.
    public ScheduledExecutorService scheduler = null;

    public EmployeeLogEldMandateController statusSource;

    public DriveEventListener listener;

    // Starts a task that repeats every hour.  The first run comes one hour after the given time,
    // or after a full hour if that moment has already passed.
    public final void startTracking(final Date timestamp) {

        // A start while already running is ignored, so the first start time and schedule are kept.
        if (this.scheduler != null) {
            return;
        }

        // A single thread, so runs of the periodic task never overlap.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.trackingStart = timestamp;

        int DRIVE_UPDATE_INTERVAL_SECONDS = 60 * 60;

        Runnable periodicTask = new StartupRunnable(this, 3);

        // Seconds elapsed since the given time.
        int seconds = Seconds.secondsBetween(new DateTime(timestamp), new DateTime()).getSeconds();

        // Example: a start 600 s ago gives a first run in 3000 s, one hour after the start. At
        // 3600 s or more the full hour is used. A future timestamp makes seconds negative and the
        // delay longer than an hour.
        int initialDelay = DRIVE_UPDATE_INTERVAL_SECONDS > seconds ?
                DRIVE_UPDATE_INTERVAL_SECONDS - seconds : DRIVE_UPDATE_INTERVAL_SECONDS;

        scheduler.scheduleAtFixedRate(
                periodicTask, initialDelay, DRIVE_UPDATE_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * A driving status starts tracking; any other status stops it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmployeeLogEldEvent event) {

        if(event == null) return;

        Logger.log(tag, "Intermediate Event Duty status: ".concat(event.getDutyStatus().getDisplayName()));

        if (event.isDriving()) {
            Logger.log(tag, "DUTY STATUS CHANGE: Start Tracking Intermediate Event @ " + event.getEventDateTime());
            startTracking(event.getEventDateTime());
        } else {
            Logger.log(tag, "DUTY STATUS CHANGE: Stop Tracking Intermediate Event @ " + event.getEventDateTime());
            // Stopping when not running does nothing. shutdown cancels later periodic runs by
            // default.
            if (scheduler != null) {
                Logger.log(tag, "stopIntermediateEventTracking()");
                scheduler.shutdown();
                // Clearing these lets the next driving event start a fresh schedule.
                scheduler = null;
                this.trackingStart = null;
            }
        }
    }

    // Event callback when drive starts or ends.
    public static final class DriveEventListener implements EventCallback {

        /**
         * Must be an IntermediateEventTracker, because onDataReceived casts it without a check.
         */
        public final EventTracker tracker;

        public DriveEventListener(EventTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public final void onDataReceived(EventState state) {

            DutyEvent event = state.event;

            // Type 17 starts tracking and 18 stops it; other types are ignored.
            if (event.getEventType() == 17) {
                IntermediateEventTracker owner = (IntermediateEventTracker) tracker;
                Logger.log(owner.tag, "DRIVE START EVENT: Start Tracking Intermediate Event @ " + event.getTimestamp());
                owner.startTracking(event.getTimestamp());
            }

            if (event.getEventType() == 18) {
                IntermediateEventTracker owner = (IntermediateEventTracker) tracker;
                Logger.log(owner.tag, "DRIVE END EVENT: Stop Tracking Intermediate Event @ " + event.getTimestamp());
                // Same stop steps as onMessageEvent, so either path leaves the tracker in the same
                // state.
                if (owner.scheduler != null) {
                    Logger.log(owner.tag, "stopIntermediateEventTracking()");
                    owner.scheduler.shutdown();
                    owner.scheduler = null;
                    owner.trackingStart = null;
                }
            }
        }
    }
}
