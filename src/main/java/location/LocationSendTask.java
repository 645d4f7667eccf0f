/*
 * Closes the active GPS-detected driving period for the session's driver. It first waits briefly
 * for the tracker to obtain a location. If a location arrives, the period is saved with its
 * latitude and longitude; otherwise it is saved with null coordinates. In both cases the end time
 * is the current UTC time and eventSource is passed as the end reason.
 */
package location;

import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;

import android.location.Location;
import android.util.Log;

import app.data.dao.DrivingPeriodDao;
import app.rules.SessionEndReason;
import app.logs.LogSession;
import logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class LocationSendTask implements Runnable {

    public final LocationTracker tracker;
    public final LogSession session;
    public final SessionEndReason eventSource;

    public LocationSendTask(LocationTracker tracker, LogSession session, SessionEndReason eventSource) {
        this.tracker = tracker;
        this.session = session;
        this.eventSource = eventSource;
    }

    @Override
    public final void run() {
        // Each completed one-second sleep uses up one of three tries, and the loop also ends as
        // soon as lastLocation becomes set.
        int i = 3;
        while (tracker.lastLocation == null && i > 0) {
            try {
                Thread.sleep(1000);
                i--;
            } catch (InterruptedException e) {
                Logger.error("UnhandledCatch", e.getMessage() + ": " + Log.getStackTraceString(e));
            }
        }

        if (tracker.lastLocation == null) {
            // The active period is looked up by the driver's employee id, so session.driver must
            // be non-null when the task runs.
            tracker.eventRecorder.savePeriod(
                    (MobileGPSDetectedDrivingPeriod) new DrivingPeriodDao().queryItem(DrivingPeriodDao.activeQuery, new String[]{session.driver.employeeId}),
                    new DateTime(DateTimeZone.UTC), null, null, eventSource);
        } else {
            tracker.eventRecorder.savePeriod(
                    (MobileGPSDetectedDrivingPeriod) new DrivingPeriodDao().queryItem(DrivingPeriodDao.activeQuery, new String[]{session.driver.employeeId}),
                    new DateTime(DateTimeZone.UTC),
                    tracker.lastLocation.getLatitude(),
                    tracker.lastLocation.getLongitude(),
                    eventSource);
        }
    }
}
