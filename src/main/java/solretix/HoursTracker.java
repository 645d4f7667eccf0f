/*
 * Base for hours-of-service trackers that replay duty-status records into a running
 * HoursOfServiceSummary and expose limits and availability as bundles. createSummary copies
 * current and previous, runs applyStatus, then puts both copies back and puts back that day's
 * prior on-duty total, so each call works out a summary without keeping it. applyStatus fills
 * skipped days with 24-hour OFF records, merges a repeated off-duty status into one run,
 * recomputes the rolling on-duty total on a new day, and then calls the abstract per-status
 * handler. setListener must run before advanceTime when the break rule is on, because advanceTime
 * reads log.isCanadian.
 */
package solretix;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import logging.Logger;

public abstract class HoursTracker implements SummaryBundleConverter {
    /**
     * Set by setListener; advanceTime dereferences it whenever the break rule is enabled.
     */
    public LogHeader log;

    /**
     * These limits are returned through the getters below: drivingLimit as getWeeklyResetValue,
     * breakLimit as getOilfieldValue, cycleMillis as getCycleValue, shiftLimit as getCycle2Value.
     */
    public long drivingLimit;
    public long breakLimit;
    public long maxDrivingMillis;
    public long cycleMillis;
    public long shiftLimit;
    /**
     * Length of the cycle window in days: applyStatus sums the cycleDays - 1 days before a new
     * day, and getNextDate steps back cycleDays - 1 days.
     */
    public int cycleDays;

    public final RuleConfig settings;
    /**
     * current is the working summary that applyStatus changes in place; previous is the snapshot a
     * repeated off-duty status is rebuilt from.
     */
    public HoursOfServiceSummary current;
    public HoursOfServiceSummary previous;
    /**
     * On-duty plus driving millis, keyed by the start-of-day Date of each record.
     */
    public Hashtable<Date, DayTotal> dailyTotals;

    public HoursTracker(RuleConfig settings) {
        this.settings = settings;
        // resetState is not final, so an override runs here before the subclass's own field
        // initializers.
        resetState(settings);
    }

    /**
     * Gives a fresh summary with zero weekly duty and an empty day table; previous is left as it
     * is.
     */
    public void resetState(RuleConfig settings) {
        current = new HoursOfServiceSummary();
        current.weeklyDutyTimeAccumulated = 0;
        dailyTotals = new Hashtable<>();
    }

    /**
     * Adds rest to the consecutive off-duty run; once the run reaches 30 minutes, both it and the
     * break-rule drive counter drop to zero, so 20 min then 15 min resets on the second call.
     * Below 30 minutes the rest is also added to the drive counter unless flexible rest breaks are
     * allowed.
     */
    public final void addRestTime(long inc) {
        if (settings.breakRuleEnabled) {
            // Consecutive rest will clear the accumulated driving time
            current.consecutiveOffDutyAccumulated += inc;
            double dH = DateFormats.millisToMinutes(current.consecutiveOffDutyAccumulated);
            if (dH < 30.0) { // 30 min. consecutive off duty
                if (!settings.flexibleRestBreakAllowed)
                    current.driveTimeAccumulated8HourRule += inc;
            } else {
                current.driveTimeAccumulated8HourRule = 0;
                current.consecutiveOffDutyAccumulated = 0;
            }
        }
    }

    /**
     * Keeps only the entry for the day of the most recent duty record, carried over as the same
     * object; if that day has no entry the table ends up empty.
     */
    public final void rollDailyTotals() {
        Date firstDate = DateFormats.startOfDay(current.recentDutyTimestamp);

        DayTotal firstDay = dailyTotals.containsKey(firstDate) ? dailyTotals.get(firstDate) : null;

        dailyTotals = new Hashtable<>();

        if (firstDay != null) {
            dailyTotals.put(firstDate, firstDay);
        }
    }

    /**
     * For Canadian logs or flexible rest breaks an ON status counts as rest through addRestTime;
     * otherwise the time goes to the break-rule drive counter and the consecutive off-duty run is
     * cleared, which also happens when the break rule is off. The split-sleeper tracker gets the
     * time on every call.
     */
    public final void advanceTime(long inc) {
        // Track the accumulated drive time; on-duty time counts as rest where the rules allow it
        boolean tonightCheck = true;
        if (this.settings.breakRuleEnabled) {
            boolean applyNineHourRule = true;
            if (log.isCanadian || settings.flexibleRestBreakAllowed) {
                applyNineHourRule = (current.recentDutyStatus != DutyStatus.ON);
            }
            if (!applyNineHourRule) {
                addRestTime(inc);
                tonightCheck = false;
            } else {
                current.driveTimeAccumulated8HourRule += inc;
            }
        }

        if (tonightCheck) {
            current.consecutiveOffDutyAccumulated = 0;
        }

        // Track the sleeper combination rule time
        current.splitSleeperCombination.addDrivingTime(inc);
    }

    /**
     * Per-status handlers that applyStatus calls after updating current; for a merged off-duty run
     * the length passed is the whole run.
     */
    public abstract void onDriving(long recentDutyLength);

    public abstract void onOn(long recentDutyLength);

    /**
     * Called by applyStatus only when a ruleset other than Null was already recorded and the new
     * one differs, before the new one is stored.
     */
    public void onStatusChanged(@SuppressWarnings("unused") CycleType oldRuleset, @SuppressWarnings("unused") CycleType newRuleset) {
    }

    public abstract void onSleeper(long recentDutyLength);

    public abstract void onOffDuty(long recentDutyLength);

    public abstract void onOffWaitList(long recentDutyLength);

    // Returns the bundle with the least available time
    @Override
    public Bundle bundleSleeper(HoursOfServiceSummary sum) {
        Bundle driving1 = this.bundleDriveTime(sum);
        Bundle shortHaul = this.bundleShortHaul(sum);
        Bundle duty = this.bundleDutyTime(sum);

        long a1 = driving1.getLong("avail");
        long a2 = shortHaul.getLong("avail");
        long a3 = duty.getLong("avail");

        // Ties go to short haul first, then duty: with avail 5, 3, 3 for drive, short haul and
        // duty, the short-haul bundle is returned.
        if (a2 <= a1 && a2 <= a3) {
            return shortHaul;
        } else if (a3 <= a1 && a3 <= a2) {
            return duty;
        }
        return driving1;
    }

    @Override
    public abstract Bundle bundleDriveTime(HoursOfServiceSummary sum);

    @Override
    public abstract Bundle bundleShortHaul(HoursOfServiceSummary sum);

    @Override
    public abstract Bundle bundleDutyTime(HoursOfServiceSummary sum);

    @Override
    public Bundle bundleFlags(HoursOfServiceSummary sum) {
        return null;
    }

    @Override
    public Bundle bundleAccumulators(HoursOfServiceSummary sum) {
        return null;
    }

    @Override
    public Bundle bundleResetAmounts(HoursOfServiceSummary sum) {
        return null;
    }

    @Override
    public Bundle bundleRecent24Hour(HoursOfServiceSummary sum) {
        return null;
    }

    @Override
    public Bundle bundleCanadaDeferral(HoursOfServiceSummary sum) {
        return null;
    }

    @Override
    public Bundle bundleDutyState(HoursOfServiceSummary sum) {
        return null;
    }

    @Override
    public Bundle bundleSplitSleeper(HoursOfServiceSummary sum) {
        return null;
    }

    @Override
    public Bundle bundleLogDate(Date date) {
        return new Bundle();
    }

    @Override
    public final int getSchemaVersion() {
        return this.cycleDays;
    }

    // In hours
    @Override
    public final long getValidityMillis() {
        // Divides by 3600000 ms per hour, so 39600000 gives 11.
        return this.maxDrivingMillis / 3600000;
    }

    @Override
    public final long getDutyTimeMillis(HoursOfServiceSummary sum) {
        // Depends on a subclass overriding bundleFlags, since the base version returns null.
        return this.bundleFlags(sum).getLong("avail");
    }

    @Override
    public final Long getWeeklyResetValue() {
        return this.drivingLimit;
    }

    @Override
    public Long getRecentDutyValue() {
        return null;
    }

    @Override
    public final Long getCycleValue() {
        return this.cycleMillis;
    }

    @Override
    public Long getCycle2Value() {
        return this.shiftLimit;
    }

    @Override
    public Long getShiftValue() {
        return null;
    }

    @Override
    public Long getLogStartValue() {
        return null;
    }

    @Override
    public final Long getOilfieldValue() {
        return this.breakLimit;
    }

    // First day of the cycle that ends on the given date
    @Override
    public Date getNextDate(Date date) {
        // With cycleDays 8, day 15 gives day 8, seven days back.
        return DateFormats.addDays(date, (this.cycleDays - 1) * -1);
    }

    @Override
    public void setListener(LogHeader log) {
        this.log = log;
        // The log start is always moved to the log date; the 24-hour off-duty period is seeded one
        // day earlier only when none is recorded yet.
        this.current.logStartTimestamp = log.logDate;
        if (this.current.recent24HourOffDutyPeriod == null) {
            this.current.recent24HourOffDutyPeriod = DateFormats.addDays(log.logDate, -1);
        }
    }

    @Override
    public final HoursOfServiceSummary createSummary(Date date, DutyStatus dutyStatus, long length, CycleType dutyRules) {

        HoursOfServiceSummary lastSum = this.current.copy();
        HoursOfServiceSummary prevSum = this.previous == null ? null : this.previous.copy();

        // The day's on-duty total before this status, or 0 if the day has no entry.
        long records = dailyTotals.containsKey(DateFormats.startOfDay(date)) ? dailyTotals.get(DateFormats.startOfDay(date)).total : 0;

        HoursOfServiceSummary sum = this.applyStatus(date, dutyStatus, length, dutyRules);
        Logger.debug("Current Duty", String.format(Locale.getDefault(), "DutyStatus: %s Min: %s", dutyStatus.toString(), sum.dutyTimeAccumulated / 60000));
        Logger.trace("CheckDutyStatusDuration", sum.toString());

        this.current = lastSum; //restore

        this.previous = prevSum;
        Date today = DateFormats.startOfDay(date);

        // Swaps in a new DayTotal with the earlier total, dropping whatever applyStatus added for
        // this day; a day with no entry before now gets one with 0.
        this.dailyTotals.put(today, new DayTotal(records));

        return sum;
    }

    /**
     * Returns current itself, not a copy. On the first call validityTimestamp is null, so gap
     * filling, merging and day rollover are skipped.
     */
    public final HoursOfServiceSummary applyStatus(Date date, DutyStatus dutyStatus, long length, CycleType dutyRules) {
        Date statusDate = date;
        long statusLength = length;

        if (current.validityTimestamp != null) {
            boolean firstStatusOfTheDay = false;
            current.validityTimestamp.compareTo(date);
            int daysGap = DateFormats.daysBetween(current.validityTimestamp, date);

            // Log days between previous event and new event
            if (daysGap > 1) {
                firstStatusOfTheDay = true;

                // With a gap of 3, two whole days get a 24-hour OFF record each, starting the day
                // after the last record.
                daysGap--; // Determine days to add

                // The recursive calls overwrite these, so they are saved and restored;
                // workShiftResetAmount is set to its saved value plus 24 hours per filled day, not
                // to what the recursion left.
                Date save1 = current.logStartTimestamp;
                Date save2 = current.recent24HourOffDutyPeriod;
                Date save3 = current.recent24HourOffDutyTimestamp;

                long accum2 = current.workShiftResetAmount;

                Date lastDate = DateFormats.startOfDay(current.validityTimestamp);

                for (int x = 1; x <= daysGap; x++) {
                    Date newStartDate = DateFormats.addDays(lastDate, x);
                    current.logStartTimestamp = newStartDate;

                    // Add 24 hours of OFF time
                    this.applyStatus(newStartDate, DutyStatus.OFF, 86400000L, dutyRules);
                }

                // Restore Items
                current.logStartTimestamp = save1;
                current.recent24HourOffDutyPeriod = save2;
                current.recent24HourOffDutyTimestamp = save3;
                accum2 += daysGap * 86400000L; // Make equal to midnight
                current.workShiftResetAmount = accum2;
            }

            // Merge with the previous record when the same off-duty status continues
            boolean notBackDated = true;
            // A repeat of the same OFF, SLP or OFFWLLST status, unless days were just filled, is
            // merged: current is rebuilt from previous and the record is replayed from the earlier
            // start with the combined length, so 2 h OFF then 3 h OFF replays as one 5 h OFF.
            if (!firstStatusOfTheDay && (dutyStatus == DutyStatus.OFF || dutyStatus == DutyStatus.SLP || dutyStatus == DutyStatus.OFFWLLST)) {
                // Always consecutive with an off-duty record
                if (current.recentDutyStatus == dutyStatus && this.previous != null && this.previous.recentDutyTimestamp != null) {
                    // Extend the length of the previous off-duty entry
                    statusLength = current.recentDutyLength + length;

                    // Save the start date of the last record
                    statusDate = current.recentDutyTimestamp;

                    // Restore the accumulated summary to the latest snapshot
                    boolean isShortHaulAvail = current.isShortHaulExceptionAvailable;
                    // These three fields are kept from the latest state rather than taken from the
                    // snapshot.
                    Date startDate = current.logStartTimestamp;
                    CanadaDeferralType canadaDefType = current.canadaDeferralType;

                    this.current = this.previous.copy();
                    this.current.isShortHaulExceptionAvailable = isShortHaulAvail;
                    this.current.logStartTimestamp = startDate;
                    this.current.canadaDeferralType = canadaDefType;
                    notBackDated = false;
                }
            } // end dutyStatus.isRecess

            // Capture and propagate movement across days
            boolean movingAcrossDays = this.previous != null && current.logStartTimestamp.compareTo(this.previous.logStartTimestamp) > 0;

            // movingAcrossDays is read before this snapshot replaces previous; after a merge
            // previous is kept, so further repeats rebuild from the same starting point.
            if (notBackDated) {
                this.previous = current.copy();
            }

            // On the first record of a later day, weekly duty becomes the sum of the prior
            // cycleDays - 1 days, today excluded; with cycleDays 8 that is the seven days before.
            if (DateFormats.startOfDay(date).compareTo(DateFormats.startOfDay(current.recentDutyTimestamp)) > 0) { // Day advancement
                Date today = DateFormats.startOfDay(date);

                long sum = 0;
                for (int d = 1; d < this.cycleDays; d++) {
                    today = DateFormats.addDays(today, -1);
                    if (this.dailyTotals.containsKey(today)) {
                        sum += this.dailyTotals.get(today).total;
                    }
                }
                current.weeklyDutyTimeAccumulated = sum;

                // The recent drive total is cleared only when the record starts exactly at the log
                // start timestamp.
                if (date.compareTo(current.logStartTimestamp) == 0) {
                    current.recentDriveTimeAccumulated = 0;
                }
            }

            if (movingAcrossDays) {
                current.logDateDriveTimeAccumulated = 0;
                current.logDateDutyTimeAccumulated = 0;
            }
        }

        // Accumulate on-duty time for the day
        if (dutyStatus == DutyStatus.ON || dutyStatus == DutyStatus.DRV) {
            // ON and DRV are never merged, so statusDate is the record's own date and its own
            // length is added.
            Date today = DateFormats.startOfDay(statusDate);
            if (!this.dailyTotals.containsKey(today))
                this.dailyTotals.put(today, new DayTotal());

            this.dailyTotals.get(today).total += length;
        }

        // Most recent status set for later reference (and duration for calculating the elapsed time for comparisons)
        if (this.previous == null) {
            // The first record seeds previous with the record's start time.
            this.previous = current.copy();
            this.previous.recentDutyTimestamp = statusDate;
        }
        // validityTimestamp keeps the record's own date, while recentDutyTimestamp and
        // recentDutyLength keep the merged start and length.
        current.validityTimestamp = date;
        current.recentDutyTimestamp = statusDate;
        current.recentDutyStatus = dutyStatus;
        current.recentDutyLength = statusLength;

        // Notify when the ruleset changes
        if (current.recentDutyRuleset != CycleType.Null && current.recentDutyRuleset != dutyRules) {
            onStatusChanged(current.recentDutyRuleset, dutyRules);
        }
        current.recentDutyRuleset = dutyRules;

        // Apply the ruleset for the status
        switch (dutyStatus) {
            case ON:
                onOn(statusLength);
                break;
            case DRV:
                onDriving(statusLength);
                break;
            case OFF:
                onOffDuty(statusLength);
                break;
            case SLP:
                onSleeper(statusLength);
                break;
            case OFFWLLST:
                onOffWaitList(statusLength);
                break;
            // Other statuses update the fields above but run no handler.
            default:
                break;
        }

        // createSummary replaces current after this returns, so its caller keeps this object as
        // the result.
        return current;
    }

    /**
     * Mutable holder so applyStatus can add to a day's total in place; as an inner class it
     * belongs to a tracker instance.
     */
    public final class DayTotal {
        public long total;

        public DayTotal() {
            this.total = 0;
        }

        public DayTotal(long total) {
            this.total = total;
        }
    }
}
