/*
 * Keeps the shared DeviceTimeKeeper's offset in line with reference clocks. verifyClockConsistency
 * pairs a wall-clock reading with SystemClock.elapsedRealtime, which clock changes do not move,
 * and on a later call compares the two to catch jumps. performClockSync gathers the ELD's clock,
 * GPS and last timestamps, the server time and the device time into a ClockSyncResult. It then
 * sets the time keeper to the resolved time, writes that time to the ELD when the source is not
 * the ELD, and records or clears the timing-compliance malfunction. verifyClockConsistency and
 * reportDeviceClockChange do nothing while the trip cache's ignoreServerTime is set.
 */
package app.timesync;

import android.os.SystemClock;
import android.provider.Settings;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;

import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import app.eld.EobrReader;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.rules.ComplianceType;
import app.state.SessionState;
import bluetooth.DeviceService;
import logging.Logger;

public final class TimeSyncManager {
    /**
     * Cast to DeviceTimeKeeper wherever the offset is changed, so it must hold that type.
     */
    public final TimeKeeper timeKeeper;
    public final EobrReader eobrController;
    /**
     * Wall-clock time of the last consistency baseline; null until the first check.
     */
    public Date lastClockCheckTime;
    /**
     * elapsedRealtime at that same moment, or -1 before the first check; the two are always
     * updated together.
     */
    public long lastClockCheckElapsed;
    /**
     * Set by reportDeviceClockChange to run the full check without waiting for the minute to pass;
     * reset whenever a baseline is stored.
     */
    public boolean forceCheck;
    /**
     * Static lock guarding the baseline in verifyClockConsistency across all instances.
     */
    public static final Object lock = new Object();
    public final EmployeeLogEldMandateController malfunctionManager;

    public static TimeSyncManager getInstance() {
        if (instance == null) {
            instance = new TimeSyncManager();
        }
        return instance;
    }

    public TimeSyncManager() {
        EobrReader eobrReader = EobrReader.getInstance();
        TimeKeeper deviceTimeKeeper = DeviceTimeKeeper.getInstance();
        EmployeeLogEldMandateController mandateController = ((AppContext) AppContext.getInstance()).getMandateController();
        lastClockCheckTime = null;
        lastClockCheckElapsed = -1;
        forceCheck = false;
        eobrController = eobrReader;
        timeKeeper = deviceTimeKeeper;
        malfunctionManager = mandateController;
    }

    /**
     * Called on a device clock change: logs whether automatic network time is enabled, then forces
     * an immediate consistency check.
     */
    public void reportDeviceClockChange() {
        if (SessionState.getInstance().getTripCache().ignoreServerTime
        ) {
            return;
        }

        TimeZone TIME_ZONE = DateFormats.timeZone;
        // AUTO_TIME above 0 means the device takes its time from the network; a missing setting
        // reads as 0.
        if (Settings.System.getInt(SessionState.appContext.getContentResolver(), Settings.Global.AUTO_TIME, 0) > 0) {

            Logger.debug("TimeSyncManager", "TimeSyncManager.ReportDeviceClockTimeChange - ClockChange AutoTime is set");
            ErrorLogger.logMessage("Device Clock Time change detected, AutoTime is set.", false);
        } else {
            Logger.debug("TimeSyncManager", "TimeSyncManager.ReportDeviceClockTimeChange - ClockChange, AutoTime NOT is Set");
            ErrorLogger.logMessage("Device Clock Time change detected, AutoTime is NOT set.", false);
        }

        // Forcing skips the one-minute wait, so the jump is measured against the last baseline
        // right away.
        forceCheck = true;
        verifyClockConsistency();
    }

    /**
     * Detects wall-clock jumps by comparing wall time with monotonic elapsed time since the last
     * baseline. It then moves the time keeper's offset so its readings continue from the adjusted
     * baseline time.
     */
    public void verifyClockConsistency() {
        if (SessionState.getInstance().getTripCache().ignoreServerTime
        ) {
            Logger.debug("TimeSyncManager", "TimeSyncManager.VerifyClockConsistency - getIgnoreServerTime, returning...");
            return;
        }

        synchronized (lock) {
            Date clockCheckTimestamp = lastClockCheckTime;
            long clockCheckElapsedTime = lastClockCheckElapsed;

            // Without a baseline there is nothing to compare, so this call only records one.
            boolean clockCheckNotPerformed = (clockCheckTimestamp == null || clockCheckElapsedTime == -1);
            if (clockCheckNotPerformed) {
                Logger.debug("TimeSyncManager", "TimeSyncManager.VerifyClockConsistency - First Set of UpdateClockConsistencyState");
                Logger.debug("TimeSyncManager", "TimeSyncManager.UpdateClockConsistencyState");

                lastClockCheckTime = DateFormats.now();
                lastClockCheckElapsed = SystemClock.elapsedRealtime();
                forceCheck = false;

                return;
            }

            long rightNow = SystemClock.elapsedRealtime();
            // Milliseconds that actually passed since the baseline, measured on the monotonic
            // clock.
            int currentElapsedTimeMilliseconds = (int) (rightNow - clockCheckElapsedTime);
            // Unless forced, checks run at most once per 60000 ms. For example, 45000 ms after the
            // baseline the call only logs and keeps the old baseline.
            if (forceCheck || (currentElapsedTimeMilliseconds >= 60000L)) {
                // It is now time to attempt a complete verification to detect a clock change.
                Date adjustedClockCheckTimestamp = DateFormats.adjustDate(clockCheckTimestamp, currentElapsedTimeMilliseconds);
                Date now = DateFormats.now();
                // Positive when the adjusted baseline is later than the wall clock now, and
                // negative when the wall clock is ahead of it.
                long timeDifference = adjustedClockCheckTimestamp.getTime() - now.getTime();

                Logger.debug("TimeSyncManager", String.format("TimeSyncManager.VerifyClockConsistency clockCheckTimestamp: {%s} clockCheckElapsedTime {%s} now: {%s} currentElapsedTime: {%s} currentElapsedTimeMilliseconds: {%s} adjustedClockCheckTimestamp: {%s} timeDifference: {%s}",
                        clockCheckTimestamp,
                        clockCheckElapsedTime,
                        now,
                        rightNow,
                        currentElapsedTimeMilliseconds,
                        adjustedClockCheckTimestamp,
                        timeDifference));

                // Differences up to a minute are left alone. A difference of -240000 ms, with the
                // wall clock four minutes ahead, exceeds that and resets the offset.
                if (Math.abs(timeDifference) > 60000L) {
                    BaseDateTime newTime = new DateTime(adjustedClockCheckTimestamp);
                    DeviceTimeKeeper deviceTimeKeeper = (DeviceTimeKeeper) timeKeeper;
                    // Same formula as setTime, but the time source is left unchanged. With the
                    // device reading 10:05:30 and newTime 10:01:30, the offset is 240000, and
                    // currentTime at that instant reports 10:01:30.
                    deviceTimeKeeper.offsetMillis = new DateTime().getMillis() - newTime.getMillis();
                    Logger.info("TimeKeeper", "TimeKeeper - Setting timekeeper time:" + newTime);
                    String log = String.format("EOBR Clock inconsistency detected - setting clock to newTime: {%s} timeNow: {%s} clockCheckTimestamp: {%s} clockCheckElapsedTime {%s} currentElapsedTime: {%s} currentElapsedMillis: {%s}",
                            DateFormats.DATE_TIME_FORMAT.format(adjustedClockCheckTimestamp),
                            DateFormats.DATE_TIME_FORMAT.format(now),
                            clockCheckTimestamp,
                            clockCheckElapsedTime,
                            rightNow,
                            currentElapsedTimeMilliseconds);
                    Logger.debug("TimeSyncManager", log);
                    ErrorLogger.logMessage(log, false);
                }

                Logger.debug("TimeSyncManager", "TimeSyncManager.UpdateClockConsistencyState");

                // The baseline is renewed whether or not a jump was found, so the next check
                // measures only from here.
                lastClockCheckTime = DateFormats.now();
                lastClockCheckElapsed = SystemClock.elapsedRealtime();
                forceCheck = false;

                return;
            }

            Logger.debug("TimeSyncManager", "TimeSyncManager.VerifyClockConsistency - ignore this verification check until we've waited long enough to perform this algorithm, returning ...");
        }
    }

    /**
     * Runs only when there is a current user and the ELD is online; otherwise it changes nothing.
     */
    public void performClockSync() {
        if (SessionState.getInstance().getCurrentUser() != null && eobrController.isOnlineState()) {
            Date eobrDeviceTime = EobrReader.getDeviceTime();

            Date eobrDriftTime;
            // When the session asks for it, a fixed drift timestamp replaces the ELD's last
            // timestamp.
            if (SessionState.getInstance().useFixedEobrDriftTime
            ) {
                eobrDriftTime = new Date(1451519940000L);
            } else {
                eobrDriftTime = EobrReader.getLastTimestamp();
            }

            Date eobrGpsTime = EobrReader.getStatusTimecode();
            Date dmoTime = null;
            try {
                dmoTime = new RestWebServiceHelper().getDmoTime();
                if (dmoTime != null) {
                    // With server time ignored, a non-null server reply is swapped for the
                    // device's own time; a null reply stays null.
                    if (SessionState.getInstance().getTripCache().ignoreServerTime) {
                        dmoTime = new DateTime().toDate();
                    }
                }
            } catch (Exception exception) {
                ErrorLogger.logMessage("Time Sync Manager - Exception Retrieving DMO Time: " + exception.getMessage(), false);
                dmoTime = null;
            }
            String dmoTimeMessage = String.format("Time Sync Manager - DMO Time Retrieved: %s", dmoTime != null ? dmoTime.toString() : "null");
            ErrorLogger.logMessage(dmoTimeMessage, false);
            Logger.debug("TimeSyncManager", dmoTimeMessage);

            DeviceTimeKeeper deviceTimeKeeper = (DeviceTimeKeeper) timeKeeper;
            Date androidDeviceTime = new DateTime().toDate();

            // The resolved time and its source come from ClockSyncResult, built from all five
            // readings.
            ClockSyncResult clockSyncResult = new ClockSyncResult(eobrDeviceTime, eobrGpsTime, eobrDriftTime, dmoTime, androidDeviceTime);

            boolean timingMalfunction = false;
            // A resolved time outside tolerance of the ELD GPS time counts as a malfunction only
            // when it came from the server or from ELD GPS.
            if (!ClockSyncResult.isWithinTolerance(clockSyncResult.resolvedTime(), eobrGpsTime)) {
                TimeKeeper.TimeSource timeSource = clockSyncResult.getTimeSource();
                timingMalfunction = timeSource == TimeKeeper.TimeSource.TimeSourceServer || timeSource == TimeKeeper.TimeSource.TimeSourceEobrGps;
            }
            // Failures while recording the malfunction are logged and do not stop the sync.
            try {
                if (timingMalfunction) {
                    malfunctionManager.recordMalfunctionIfAbsent(clockSyncResult.resolvedTime(), ComplianceType.TIMING_COMPLIANCE);
                }
            } catch (Throwable t) {
                ErrorLogger.logException("There was an error creating the timing malfunction", t);
            }

            // The adjustment is the resolved time minus the drift time, in whole seconds, with a
            // missing drift time read as the epoch. For example, 12:00:30 against 12:00:00 logs
            // 30.
            Object[] args = {
                    clockSyncResult.getTimeSource() != TimeKeeper.TimeSource.TimeSourceEobr,
                    clockSyncResult.eobrTime,
                    clockSyncResult.eobrDriftTime,
                    clockSyncResult.dmoTime,
                    clockSyncResult.eobrGpsTime, clockSyncResult.androidDeviceTime,
                    (int) ((clockSyncResult.resolvedTime().getTime() - (clockSyncResult.eobrDriftTime == null ? new Date(0) : clockSyncResult.eobrDriftTime).getTime()) / 1000),
                    clockSyncResult.getTimeSource().toString()
            };
            ErrorLogger.logMessage(String.format("TimeSyncManager.PerformClockSynchronizationWithTimeSources didSyncEobrTime:%s eobrTime:%s eobrDriftTime:%s dmoTime:%s eobrGpsTime:%s androidDeviceTime:%s adjustmentMadeInSeconds:%s sourceOfTruthUsed:%s", args), false);

            deviceTimeKeeper.setTime(new DateTime(clockSyncResult.resolvedTime()), clockSyncResult.getTimeSource());

            // A result sourced from the ELD leaves the ELD clock untouched.
            boolean shouldSyncEobrClock = (clockSyncResult.getTimeSource() != TimeKeeper.TimeSource.TimeSourceEobr);
            if (shouldSyncEobrClock) {
                Date clockTime = clockSyncResult.resolvedTime();
                EobrReader.getInstance();
                DeviceService deviceService = EobrReader.device;
                if (deviceService != null) {
                    int returnCode = deviceService.setClock(clockTime);
                    // A nonzero return code is checked, and the reader is moved offline with a
                    // message naming the code.
                    if (returnCode != 0) {
                        EobrReader.checkReturnCode(returnCode);
                        eobrController.transitionState(EobrReader.ConnectionState.OFFLINE,
                                String.format(SessionState.getString(R.string.errorlog_setclockbadreturncode),
                                        Integer.toString(returnCode)));
                    }
                }
            }

            // Re-read the ELD clock; the timing malfunction is cleared once it agrees with the resolved time.
            Date currentTimeOnEobr = EobrReader.getStatusTimecode();
            // The fresh reading is stored as the reference and then compared with the resolved
            // time.
            clockSyncResult.referenceTime = currentTimeOnEobr;

            boolean setToleranceIndicator = false;
            // The malfunction is cleared only for server or ELD GPS sources, the same ones that
            // can raise it.
            if (ClockSyncResult.isWithinTolerance(clockSyncResult.resolvedTime(), clockSyncResult.referenceTime)) {
                TimeKeeper.TimeSource timeSource = clockSyncResult.getTimeSource();
                setToleranceIndicator = timeSource == TimeKeeper.TimeSource.TimeSourceServer || timeSource == TimeKeeper.TimeSource.TimeSourceEobrGps;
            }

            if (setToleranceIndicator) {
                try {
                    malfunctionManager.updateMalfunctionForLogs(clockSyncResult.resolvedTime(), ComplianceType.TIMING_COMPLIANCE, malfunctionManager.getEobrReader().getDeviceUnitId(), true);
                } catch (Throwable t) {
                    ErrorLogger.logException("There was an error clearing the timing malfunction", t);
                }
            }
        }

    }

    /**
     * Set lazily by getInstance; null until first use.
     */
    public static TimeSyncManager instance;

}
