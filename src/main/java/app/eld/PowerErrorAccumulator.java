/*
 * Sums the jumps reported in ELD status events over one day, from startTime to limitTime one day
 * later, and judges against fixed thresholds whether they amount to a power malfunction.
 * processEvent refreshes which sources the latest event reports and adds its jumps to the totals.
 * It records jumpStart the first time isMalfunctioning holds. PowerComplianceMonitor decides which
 * window an event belongs to.
 */
package app.eld;

import com.milafen.kmbapi.kmbeobr.EldStatus;

import app.eventlog.DutyEvent;

import logging.Logger;

import org.joda.time.DateTime;

/**
 * counts events of DutyEvents given to it and signals whether or not the specified criteria have
 * been met.
 */
final public class PowerErrorAccumulator {

    final public DateTime startTime;
    final public DateTime limitTime;

    public boolean engineOnAvailable;
    public int engineOnTimeJumpSeconds; // EngineOnTime is available if the reported value is not 0

    public boolean odometerAvailable;
    public float odometerJumpKm; // Odometer is available if the reported distance is not 0

    public int gpsJumpMeters; // checked when EngineOnTime and Odometer are not available

    public boolean timeJumpAvailable;
    public int timeJumpSeconds; // checked when EngineOnTime and Odometer are not available

    public DutyEvent lastEvent = null;
    public DateTime jumpStart = null;


    public PowerErrorAccumulator(DateTime startTime) {
        engineOnAvailable = true;
        engineOnTimeJumpSeconds = 0;
        odometerAvailable = true;
        odometerJumpKm = 0.0f;
        gpsJumpMeters = 0;
        timeJumpAvailable = true;
        timeJumpSeconds = 0;
        this.startTime = startTime;
        limitTime = startTime.toDateTime().plusDays(1);
    }

    /**
     * compares the state of this accumulator against fixed thresholds
     * and returns whether or not to report a malfunction.
     *
     * @return true if conditions are met to record a malfunction
     */
    public boolean isMalfunctioning() {
        float totalOdometerJumpInMiles = 0.0f;

        // Odometer totals are in kilometres and are divided by 1.609344 to get miles. With 2,000
        // engine seconds and 4 km (about 2.49 miles) this rule fires, while 3 km (about 1.86
        // miles) does not.
        if (engineOnAvailable && odometerAvailable && engineOnTimeJumpSeconds > 1800 && odometerJumpKm / 1.609344f > 2.0f) {
            Logger.debug("PowerErrorAccumulator", "isMalfuctioning: EngineOnTimeJump is Available AND OdometerJump is Available,  totalEngineOnTimeJumpInSeconds execeeds 30 minutes AND totalOdometerJumpInMiles exceeds 2 miles");
            return true;
        }

        // The availability flags come from the latest event only, so the rule that applies can
        // change between calls while the totals keep accumulating.
        if (!odometerAvailable && engineOnAvailable && engineOnTimeJumpSeconds > 1800) {
            Logger.debug("PowerErrorAccumulator", "isMalfuctioning: EngineOnTimeJump is Available AND OdometerJump is NOT Available,  totalEngineOnTimeJumpInSeconds execeeds 30 minutes");
            return true;
        }

        totalOdometerJumpInMiles = 0.0f;
        if (odometerAvailable) {
            totalOdometerJumpInMiles = odometerJumpKm / 1.609344f;
        }

        // Without engine time, the odometer alone must exceed 20 miles, that is more than about
        // 32.19 km.
        if (!engineOnAvailable && odometerAvailable && totalOdometerJumpInMiles > 20.0f) {
            Logger.debug("PowerErrorAccumulator", "isMalfuctioning: EngineOnTimeJump is NOT Available AND OdometerJump is Available,  totalOdometerJumpInMiles exceeds 20 miles");
            return true;
        }

        float totalTimeJumpInSeconds = 0.0f;
        if (timeJumpAvailable) {
            totalTimeJumpInSeconds = (float) timeJumpSeconds;
        }

        // Unlike the other limits this one is inclusive, so exactly 1,800 seconds of time jump
        // already counts.
        if (!engineOnAvailable && !odometerAvailable && totalTimeJumpInSeconds >= 1800.0f) {
            Logger.debug("PowerErrorAccumulator", "isMalfuctioning: EngineOnTimeJump is NOT Available AND OdometerJump is NOT Available (likely OBD2 BUS),  totalTimeJumpInSeconds exceeds 30 minutes");
            return true;
        }

        // Converts metres to kilometres to miles. Since 20 miles is 32,186.88 m, only a larger GPS
        // total fires the last rule, and GPS jumps are summed whatever the availability flags say.
        float totalGpsLocationJumpInMiles = ((float) gpsJumpMeters) / 1000.0f / 1.609344f;

        if (!engineOnAvailable && !odometerAvailable && totalGpsLocationJumpInMiles > 20.0f) {
            Logger.debug("PowerErrorAccumulator", "isMalfuctioning: EngineOnTimeJump is NOT Available AND OdometerJump is NOT Available ('flags killSW' is on),  totalGpsLocationJumpInMiles exceeds 20 miles");
            return true;
        }

        return false;
    }

    /**
     * processes the data in the DutyEvent given.
     *
     * @param current DutyEvent to include in the tally
     */
    public void processEvent(DutyEvent current) {

        if (current.hasStatus()) {
            EldStatus ES = current.statusData.getEldStatus();
            // Each status event overwrites all three flags before the window check below. So even
            // events that are not accumulated change which totals grow and which rules apply.
            engineOnAvailable = ES.getStatusBuffer().getEngineOnTimeSeconds() != 0;

            odometerAvailable = ES.getTotalVehicleDistanceKilometers() != 0.0f;

            timeJumpAvailable = current.statusData.getEldStatus().getTimeJumpSeconds() != 0;

            this.lastEvent = current;

            // Subtracting the time jump gives the moment before the jump: an event at 10:00:00
            // with a 600 s jump yields 09:50:00. Only such times after startTime are added.
            DateTime eventTime = new DateTime(current.hasStatus() ? current.getEventTime() - current.statusData.getEldStatus().getTimeJumpSeconds() * 1000 : 0L);
            if (eventTime.isAfter(startTime)) {
                /* accept the jump and add to accumulation */
                Logger.debug("PowerErrorAccumulator",
                        String.format("processEvent EventTime: %s, EngineHoursJumpSeconds: %s, OdometerJumpKilometers: %s, TimeJumpSeconds: %s, GpsLocationJumpMeters: %s",
                                eventTime,
                                ES.getEngineHoursJumpSeconds(),
                                ES.getOdometerJumpKilometers(),
                                ES.getTimeJumpSeconds(),
                                ES.getGpsLocationJumpMeters()));
                if (engineOnAvailable)
                    engineOnTimeJumpSeconds += current.statusData.getEldStatus().getEngineHoursJumpSeconds();
                if (odometerAvailable)
                    odometerJumpKm += current.statusData.getEldStatus().getOdometerJumpKilometers();
                if (timeJumpAvailable)
                    timeJumpSeconds += current.statusData.getEldStatus().getTimeJumpSeconds();
                gpsJumpMeters += current.statusData.getEldStatus().getGpsLocationJumpMeters();
                // jumpStart is set once, at the first event after which a rule holds, and this
                // class never clears it.
                if (jumpStart == null && isMalfunctioning()) {
                    if (engineOnAvailable) {
                        // Places jumpStart where the running engine total crossed 1,800 s. With
                        // 1,500 s before and a 600 s jump the total is 2,100, subtract is 600 -
                        // 300 = 300, and jumpStart lands 300 s after the pre-jump time.
                        int subtract = current.statusData.getEldStatus().getEngineHoursJumpSeconds() - ((engineOnAvailable ? engineOnTimeJumpSeconds : 0) - 1800);
                        jumpStart = eventTime.plusSeconds(subtract);
                    } else {
                        jumpStart = eventTime;
                    }
                }
            }
        }
    }
}
