/*
 * Tracks hours-of-service totals from a stream of duty-status periods and decides when daily and
 * weekly resets happen and when the short-haul exception applies. Each onDriving, onOn, onOffDuty
 * or onSleeper call receives a period length in milliseconds and updates the shared current
 * summary. On-duty calls refill two countdowns, dailyResetAmount and weeklyResetAmount, and rest
 * periods then drain them through checkDriveReset and checkShiftReset. Per-day facts live in
 * dayRecords. They come from log headers via setListener, from stored logs when isOnShortHaul
 * walks back through days, and from the duty handlers themselves. When a weekly reset is accepted,
 * scheduleNextBreak records the next reset point in nextBreakDate and splitStartDate, which later
 * isResetWindow and isOnShortHaul checks consult.
 */
package app.hours.rules;

import android.os.Bundle;

import app.eld.mandate.LogCheckerComplianceDatesSync;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import app.data.compliance.EmployeeLogFacade;

import solretix.DayRecord;
import solretix.HoursOfServiceSummary;
import solretix.LogHeader;
import solretix.RuleConfig;
import solretix.RuleSet;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class BaseHosRules extends AvailabilityReportBase {

    /**
     * Set true by the first onOn call and left as is by resetState; scheduleNextBreak moves
     * splitStartDate only once it is true.
     */
    public boolean started = false;

    /**
     * Eight-hour limit (28,800,000 ms) that bundleFlags reports as allowed and measures
     * driveTimeAccumulated8HourRule against.
     */
    public long maxDrivingMs;

    /**
     * Driving limit used while the short-haul exception is available: 14 h plus 2 h, i.e.
     * 57,600,000 ms.
     */
    public long shortHaulLimitMs;

    /**
     * Keeps the regular 14-hour drivingLimit so markDayWorked and setListener can restore it when
     * the short-haul exception is dropped.
     */
    public long minBreakMs;

    /**
     * Seven days (604,800,000 ms); isResetWindow adds it to splitStartDate when deciding whether a
     * rest is late enough to be a new weekly reset.
     */
    public long cycleLengthMs;

    /**
     * Per-day flags, mostly keyed by the day produced by DateFormats.truncateToDate; entries are
     * created on demand by the accessors, and resetState replaces the whole table.
     */
    public Hashtable<Date, DayRecord> dayRecords;

    /**
     * Time the next weekly reset is expected, set by scheduleNextBreak and setListener;
     * isOnShortHaul stops its recent short-haul check at this day, and scheduleNextBreak reuses
     * its time of day.
     */
    public Date nextBreakDate;

    /**
     * Start of the current weekly period; isResetWindow accepts a new reset only if the rest ends
     * at least 7 days plus 34 h (202 h) after it, unless today's record already has
     * weeklyResetUsed.
     */
    public Date splitStartDate;

    /**
     * Start of the current unbroken rest stretch: onOn clears it and the first rest period after
     * that sets it, so checkShiftReset measures the whole stretch across several rest records.
     */
    public Date lastResetDate;

    public BaseHosRules(RuleConfig config) {
        super(config);
    }

    /**
     * Loads the default limits in milliseconds: 11 h cycleMillis, 8 h maxDrivingMs, 14 h
     * drivingLimit and minBreakMs, 10 h shiftLimit and 34 h maxDrivingMillis.
     */
    @Override
    public void resetState(RuleConfig config) {
        super.resetState(config);
        initDutyStatus();
        cycleMillis = 39600000L;
        maxDrivingMs = 28800000L;
        cycleLengthMs = 604800000L;
        drivingLimit = 50400000L;
        minBreakMs = drivingLimit;
        shiftLimit = 36000000L;
        maxDrivingMillis = 122400000L;
        nextBreakDate = null;
        dayRecords = new Hashtable<>();
        current.isShortHaulExceptionAvailable = false;
        // Computed before the short-haul override below, so it is always 14 h + 2 h = 16 h here
        // and never built from an already raised limit.
        shortHaulLimitMs = drivingLimit + 2 * 3600L * 1000L;  // 2 hours in milliseconds
        // With short haul allowed, the day starts with the extended 16-hour limit; markDayWorked
        // and setListener may later drop it back to minBreakMs.
        if (config.shortHaulAllowed) {
            current.isShortHaulExceptionAvailable = true;
            drivingLimit = shortHaulLimitMs;
        }
    }

    /**
     * Driving is also on-duty time, so onOn runs first and updates the duty totals, the reset
     * countdowns and the day's worked flag before drive time is added.
     */
    @Override
    public final void onDriving(long millis) {
        onOn(millis);
        current.hasDrivingOccurredAfterReset = true;
        current.driveTimeAccumulated += millis;
        if (isOnShortHaul()) {
            // The day is marked as using short haul only when weekly duty is within breakLimit and
            // the day's duty is past 14 h but not past 16 h; e.g. 15 h of duty qualifies, while 13
            // h or 17 h does not.
            boolean shortHaulEligible = current.weeklyDutyTimeAccumulated <= breakLimit && current.dutyTimeAccumulated > minBreakMs && current.dutyTimeAccumulated <= shortHaulLimitMs;
            if (shortHaulEligible) {
                // The flag goes on the day the current status record ends, not the day it began,
                // so a drive that crosses midnight marks the later day.
                Date recordDate = DateFormats.truncateToDate(new Date(current.recentDutyTimestamp.getTime() + current.recentDutyLength));
                if (!dayRecords.containsKey(recordDate)) {
                    dayRecords.put(recordDate, new DayRecord());
                }
                dayRecords.get(recordDate).shortHaulUsed = true;
            }
        }
        current.splitSleeperCombination.addOffDutyTime(millis);
    }

    @Override
    public void onOffDuty(long millis) {
        // Off-duty time adds to rest, may complete a split-sleeper pairing, and then drains both
        // reset countdowns.
        boolean sleeperCountsForBreak = settings.splitSleeperAllowed;

        if (current.splitSleeperCombination.advanceRecord(millis, current, sleeperCountsForBreak)) {
            current.hasDrivingOccurredAfterReset = false;
        }

        // Without split sleeper, an off-duty break shorter than 10 h still counts toward the day's
        // duty total; e.g. a 2 h break after 6 h on duty leaves dutyTimeAccumulated at 8 h.
        if (!sleeperCountsForBreak && DateFormats.millisToHours(millis) < 10.0) {
            current.dutyTimeAccumulated += millis;
        }

        addRestTime(millis);
        // Only the first rest period after on-duty time sets the stretch start; later consecutive
        // rest periods keep it.
        if (lastResetDate == null) {
            lastResetDate = current.recentDutyTimestamp;
        }

        // The daily check runs before the weekly one, so a long enough rest clears the daily
        // totals first, and checkShiftReset may then clear the weekly ones too.
        checkDriveReset(millis);
        checkShiftReset(millis);
    }

    @Override
    public void onOn(long millis) {
        current.dutyTimeAccumulated += millis;
        current.weeklyDutyTimeAccumulated += millis;
        // Any on-duty time refills both countdowns to full (10 h daily and 34 h weekly under the
        // defaults), so rest must be unbroken to reach a reset.
        current.dailyResetAmount = shiftLimit;
        current.weeklyResetAmount = maxDrivingMillis;
        // Ends the current rest stretch so the next rest period starts a new one.
        lastResetDate = null;
        advanceTime(millis);
        // markDayWorked may withdraw the short-haul exception once the updated dutyTimeAccumulated
        // exceeds drivingLimit.
        markDayWorked();
        if (!started) {
            started = true;
        }
    }

    @Override
    public void onSleeper(long millis) {
        boolean sleeperCountsForBreak = settings.splitSleeperAllowed;

        // Sleeper time counts as rest here only with split sleeper on, or for a period of at least
        // 8 h.
        boolean b = sleeperCountsForBreak || DateFormats.millisToHours(millis) >= 8.0;

        if (b) {
            addRestTime(millis);
            if (current.splitSleeperCombination.update(millis, current, false, sleeperCountsForBreak)) {
                current.hasDrivingOccurredAfterReset = false;
            }

            if (lastResetDate == null) {
                lastResetDate = current.recentDutyTimestamp;
            }

            checkDriveReset(millis);
            checkShiftReset(millis);
        } else {
            // A shorter sleeper period without split sleeper is handled as off-duty time; being
            // under 10 h, it is then added to dutyTimeAccumulated there.
            onOffDuty(millis);
        }
    }

    /**
     * Drains the daily countdown that onOn refills to shiftLimit; once it reaches zero, the day's
     * drive and duty totals start over. E.g. with a 10 h shiftLimit, rest of 6 h and then 4 h with
     * no on-duty time between gives 10 - 6 - 4 = 0 and resets.
     */
    public final void checkDriveReset(long millis) {
        current.dailyResetAmount -= millis;
        double a = DateFormats.millisToHoursSigned(current.dailyResetAmount);
        if (a <= 0.0) {
            current.driveTimeAccumulated = 0L;
            current.dutyTimeAccumulated = 0L;
            // initDutyStatus keeps an existing split-sleeper combination when split sleeper is
            // allowed and replaces it otherwise.
            initDutyStatus();
            if (settings.breakRuleEnabled) {
                current.driveTimeAccumulated8HourRule = 0L;
            }
            current.consecutiveOffDutyAccumulated = 0L;
            current.hasDrivingOccurredAfterReset = false;
        }
    }

    /**
     * Drains the weekly countdown and asks isResetWindow about the rest stretch. The stretch runs
     * from lastResetDate, or from the current record's start when none is set, to the current
     * record's end. If it is accepted, drive, duty and weekly totals are cleared and the next
     * reset is scheduled. A weeklyResetPending flag on today's record blocks this.
     */
    public void checkShiftReset(long millis) {
        current.weeklyResetAmount -= millis;
        long resetTimestamp;

        if (lastResetDate != null) {
            resetTimestamp = lastResetDate.getTime();
        } else {
            resetTimestamp = current.recentDutyTimestamp.getTime();
        }

        long offDutyEnd = current.recentDutyTimestamp.getTime() + current.recentDutyLength;
        boolean window = isResetWindow(resetTimestamp, offDutyEnd);

        if (window && !getTodayRecord().weeklyResetPending) {
            current.driveTimeAccumulated = 0L;
            current.dutyTimeAccumulated = 0L;
            current.weeklyDutyTimeAccumulated = 0L;
            initDutyStatus();
            if (settings.breakRuleEnabled) {
                current.driveTimeAccumulated8HourRule = 0L;
            }
            dailyTotals = new Hashtable<>();
            // The reset is anchored at the start of the rest stretch, which scheduleNextBreak
            // receives as its argument.
            scheduleNextBreak(new Date(resetTimestamp));
            current.consecutiveOffDutyAccumulated = 0L;
        }
    }

    /**
     * Walks backwards one day at a time from the log's start day, loading missing days from stored
     * logs. It returns true only if short haul is allowed, at least 5 driving days (days with
     * drivingOrMalfunction set) were counted, and no rule below ruled the exception out.
     */
    public boolean isOnShortHaul() {
        boolean shortHaulEnabled = settings.shortHaulAllowed;
        boolean result = false;

        if (shortHaulEnabled) {
            Date dayToCheck = DateFormats.truncateToDate(current.logStartTimestamp);
            // eligibleDay marks that the walk is finished and eligible holds the verdict; the loop
            // runs until eligibleDay is true.
            boolean eligible;
            boolean eligibleDay;

            // A recorded start day that is not exempt rules the exception out right away
            if (dayRecords.containsKey(dayToCheck) && !dayRecords.get(dayToCheck).exempt) {
                eligible = false;
                eligibleDay = true;
            } else {
                eligible = true;
                eligibleDay = false;
            }

            int drivingDays = 0;
            int daysChecked = 0;
            boolean consecutiveCheck = true;
            boolean checkDrivingDays = true;

            // Walk back day by day until a decision is reached
            while (!eligibleDay) {
                daysChecked++;

                if (!dayRecords.containsKey(dayToCheck)) {
                    EmployeeLogFacade facade = EmployeeLogFacade.getDefaultInstance();
                    EmployeeLog log = null;

                    try {
                        // Lookup failures are swallowed and treated as no log for that day.
                        log = facade.findLogByDate(dayToCheck);
                    } catch (Exception e) {
                    }

                    if (log != null) {
                        DayRecord dayRecord = new DayRecord();
                        dayRecord.returnedToLocation = log.hasReturnedToLocation();
                        dayRecord.shortHaulUsed = log.isShortHaulExceptionUsed();
                        dayRecord.drivingOrMalfunction = log.hasDrivingOrMalfunctionEvent();
                        dayRecord.nonCdlShortHaul = log.isNonCDLShortHaulExceptionUsed();
                        // Found logs are cached so later walks do not query storage again for that
                        // day.
                        dayRecords.put(dayToCheck, dayRecord);
                    } else {
                        boolean hasEventsBeforeDay = false;

                        try {
                            hasEventsBeforeDay = facade.hasUncertifiedLogsBefore(dayToCheck);
                        } catch (Exception e) {
                        }

                        boolean hasKnownDays = false;

                        if (!hasEventsBeforeDay) {
                            Enumeration<Date> dayKeys = dayRecords.keys();

                            while (dayKeys.hasMoreElements()) {
                                Date knownDay = dayKeys.nextElement();

                                if (knownDay.compareTo(dayToCheck) < 0) {
                                    hasKnownDays = true;
                                    break;
                                }
                            }
                        }

                        // With no stored log, no uncertified logs before this day and no earlier
                        // known record, there is nothing older to examine, so the walk stops and
                        // keeps the verdict reached so far.
                        eligibleDay = !(hasEventsBeforeDay || hasKnownDays);
                    }
                }

                if (dayRecords.containsKey(dayToCheck)) {
                    DayRecord dayRecord = dayRecords.get(dayToCheck);
                    boolean isOnDuty = dayRecord.drivingOrMalfunction;

                    if (isOnDuty) {
                        drivingDays++;
                    }

                    // Within the first 7 days examined, and up to the day of nextBreakDate, a
                    // non-exempt day that used short haul rules the exception out.
                    if (!eligibleDay && consecutiveCheck && (daysChecked <= 7) && dayRecord.shortHaulUsed && !dayRecord.exempt) {
                        eligible = false;
                        eligibleDay = true;
                    }

                    // An exempt day on which the driver did not return to the location rules the
                    // exception out.
                    if (!eligibleDay && dayRecord.exempt && !dayRecord.returnedToLocation) {
                        eligible = false;
                        eligibleDay = true;
                    }

                    // Each of the first five driving days found must have returnedToLocation set;
                    // the sixth passes either way, and the walk then ends.
                    if (!eligibleDay && checkDrivingDays && isOnDuty) {
                        if (dayRecord.returnedToLocation || drivingDays >= 6) {
                            checkDrivingDays = drivingDays < 6;
                        } else {
                            eligible = false;
                            eligibleDay = true;
                        }
                    }

                    // Short-haul use on days older than the scheduled reset day no longer counts,
                    // so the check above is turned off for the days after this one in the walk.
                    if (!eligibleDay && consecutiveCheck && (nextBreakDate != null) && DateFormats.truncateToDate(nextBreakDate).compareTo(dayToCheck) == 0) {
                        consecutiveCheck = false;
                    }
                }

                dayToCheck = DateFormats.addDays(dayToCheck, -1);
                // The walk ends after 6 driving days or as soon as any rule fails.
                eligibleDay = eligibleDay || drivingDays >= 6;
                eligibleDay = eligibleDay || !eligible;
            }

            // E.g. a walk that finds only 4 driving days before running out of history returns
            // false, even if every rule passed.
            if (drivingDays >= 5) {
                result = eligible;
            }
        }

        return result;
    }

    /**
     * Returns the record for log.logDate and creates an empty one on first access, so callers can
     * read or set its flags directly.
     */
    public final DayRecord getTodayRecord() {
        Date today = log.logDate;
        if (!dayRecords.containsKey(today)) {
            dayRecords.put(today, new DayRecord());
        }
        return dayRecords.get(today);
    }

    /**
     * Decides whether the rest from offDutyStart to offDutyEnd counts as a weekly reset. It needs
     * resetsCycleOnExpiry and a drained weeklyResetAmount; when the log-checker date check is
     * inactive for offDutyEnd, those alone are enough. Otherwise the rest must also be late enough
     * relative to splitStartDate, or, with no period start, must not overlap a pending unused
     * reset day. It then must either contain two 1 AM and two 5 AM marks or fall on a day already
     * flagged weeklyResetUsed.
     */
    public final boolean isResetWindow(long offDutyStart, long offDutyEnd) {
        boolean result = false;

        boolean eligible = true;
        if (settings.resetsCycleOnExpiry && DateFormats.millisToHoursSigned(current.weeklyResetAmount) <= 0.0) {
            if (LogCheckerComplianceDatesSync.isLogCheckerActive(5, new Date(offDutyEnd))) {
                DayRecord todayRecord = getTodayRecord();
                int one5WindowClosesCount = 0;
                int twoAM3WindowClosesCount = 0;
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTimeInMillis(offDutyStart);
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(offDutyEnd);
                Calendar window15Calendar = Calendar.getInstance();
                window15Calendar.setTimeInMillis(offDutyStart);
                // Calendar.HOUR together with AM_PM set to AM gives 1:00 on the day the rest
                // starts; the 5 AM mark below is built the same way.
                window15Calendar.set(Calendar.HOUR, 1);
                window15Calendar.set(Calendar.MINUTE, 0);
                window15Calendar.set(Calendar.SECOND, 0);
                window15Calendar.set(Calendar.AM_PM, Calendar.AM);
                Calendar window2Calendar = Calendar.getInstance();
                window2Calendar.setTimeInMillis(offDutyStart);
                window2Calendar.set(Calendar.HOUR, 5);
                window2Calendar.set(Calendar.MINUTE, 0);
                window2Calendar.set(Calendar.SECOND, 0);
                window2Calendar.set(Calendar.AM_PM, Calendar.AM);

                // Count how many 1 AM and 5 AM marks fall inside the off-duty period
                while (window15Calendar.compareTo(endCalendar) < 0) {
                    if (window15Calendar.compareTo(dateCalendar) >= 0 && window15Calendar.compareTo(endCalendar) <= 0) {
                        one5WindowClosesCount++;
                    }
                    if (window2Calendar.compareTo(dateCalendar) >= 0 && window2Calendar.compareTo(endCalendar) <= 0) {
                        twoAM3WindowClosesCount++;
                    }
                    window15Calendar.add(Calendar.DAY_OF_MONTH, 1);
                    window2Calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                // E.g. rest from Monday 22:00 to Wednesday 08:00 contains 1 AM and 5 AM on both
                // Tuesday and Wednesday, giving counts of 2 and 2; rest from Monday 22:00 to
                // Tuesday 20:00 gives 1 and 1 and fails.
                boolean isWindowClosesToEndAddition = one5WindowClosesCount >= 2 && twoAM3WindowClosesCount >= 2;
                Date startDutyDate = new Date(offDutyStart);

                if (isWindowClosesToEndAddition) {
                    // The stretch start is remembered on today's record whenever the marks
                    // qualify, even if the checks below reject the reset.
                    todayRecord.weeklyResetStart = startDutyDate;
                }

                if (splitStartDate != null) {
                    long nextReset = splitStartDate.getTime() + cycleLengthMs;
                    long nextBreak = nextReset + maxDrivingMillis;
                    // True when the rest ends at or after splitStartDate + 7 days + 34 h; e.g. a
                    // period starting Monday 00:00 needs the rest to end no earlier than the
                    // following week's Tuesday 10:00.
                    eligible = (offDutyStart <= nextReset && offDutyEnd >= nextBreak) || offDutyEnd >= nextBreak;
                    eligible = eligible || todayRecord.weeklyResetUsed;
                } else {
                    boolean arePreviousResetsPending = false;

                    if (dayRecords != null) {
                        Enumeration<Date> keys = dayRecords.keys();

                        while (keys.hasMoreElements()) {
                            Date key = keys.nextElement();
                            long time = key.getTime();

                            // Without a period start, any known day inside the rest that still
                            // awaits an unused reset blocks this one.
                            if ((offDutyStart <= time) && (time <= offDutyEnd)) {
                                DayRecord record = dayRecords.get(key);

                                if (record.weeklyResetPending && !record.weeklyResetUsed) {
                                    arePreviousResetsPending = true;
                                    break;
                                }
                            }
                        }
                    }

                    eligible = !arePreviousResetsPending;
                }

                if (eligible) {
                    eligible = todayRecord.weeklyResetUsed || isWindowClosesToEndAddition;
                }
            }

            result = eligible;
        }

        return result;
    }

    /**
     * Flags the current record's start day as worked; onOn calls this for all on-duty time,
     * including driving. It withdraws the short-haul exception once duty passes drivingLimit; e.g.
     * at 16.5 h of duty under the 16 h limit, drivingLimit drops back to 14 h.
     */
    public final void markDayWorked() {
        Date today = DateFormats.truncateToDate(current.recentDutyTimestamp);
        if (!dayRecords.containsKey(today)) {
            dayRecords.put(today, new DayRecord());
        }
        dayRecords.get(today).drivingOrMalfunction = true;
        if (settings.shortHaulAllowed && current.isShortHaulExceptionAvailable && current.dutyTimeAccumulated > drivingLimit) {
            current.isShortHaulExceptionAvailable = false;
            drivingLimit = minBreakMs;
        }
    }

    /**
     * With split sleeper allowed, an existing combination survives resets and is created only when
     * missing; without split sleeper, each call replaces it with a fresh one.
     */
    public final void initDutyStatus() {
        if (settings.splitSleeperAllowed) {
            if (current.splitSleeperCombination == null) {
                current.splitSleeperCombination = RuleSet.createFor(true);
            }
        } else {
            current.splitSleeperCombination = RuleSet.createFor(false);
        }
    }

    /**
     * Works out when the next weekly reset may start, counting from the given rest start. When the
     * log-checker date check is active, it first tries that start plus 34 h. If that fails, it
     * steps forward a day at a time until isResetWindow accepts, keeping nextBreakDate's time of
     * day when one is known. It then caps the result at the current record's end and searches
     * hourly from 5:00 that day for an earlier accepted time. When the check is inactive, the
     * current record's end is used as is.
     */
    public final void scheduleNextBreak(Date offDutyEnd) {
        Date minBreak = new Date(current.recentDutyTimestamp.getTime() + current.recentDutyLength);
        boolean active = LogCheckerComplianceDatesSync.isLogCheckerActive(5, minBreak);

        if (active) {
            long fromTime = offDutyEnd.getTime();
            long toTime = minBreak.getTime();
            long newBreak = fromTime + maxDrivingMillis;

            // E.g. a rest starting Monday 20:00 first tries Wednesday 06:00, 34 h later; if that
            // already qualifies, it is used directly.
            if (!isResetWindow(fromTime, newBreak)) {
                Calendar breakCalendar = Calendar.getInstance();
                breakCalendar.setTimeInMillis(newBreak);

                if (nextBreakDate != null) {
                    breakCalendar.set(Calendar.HOUR, nextBreakDate.getHours() % 12);
                    breakCalendar.set(Calendar.MINUTE, nextBreakDate.getMinutes());
                    breakCalendar.set(Calendar.SECOND, 0);
                    breakCalendar.set(Calendar.AM_PM, nextBreakDate.getHours() >= 12 ? 1 : 0);
                }

                // Its one caller here, checkShiftReset, calls this only after isResetWindow
                // returned true, so resetsCycleOnExpiry holds and the weekly countdown is drained.
                while (!isResetWindow(fromTime, breakCalendar.getTimeInMillis())) {
                    final int HOURS_OF_SERVICE_DAY = 24;
                    breakCalendar.add(Calendar.HOUR, HOURS_OF_SERVICE_DAY);
                }

                newBreak = (breakCalendar.getTimeInMillis() < toTime ? breakCalendar.getTimeInMillis() : toTime);
                breakCalendar.setTimeInMillis(newBreak);
                breakCalendar.set(Calendar.HOUR_OF_DAY, 5);
                breakCalendar.set(Calendar.MINUTE, 0);

                // Steps one hour at a time and keeps the first accepted time; if none is found
                // before the record end, the capped value stands.
                while (breakCalendar.getTimeInMillis() < toTime) {
                    if (isResetWindow(fromTime, breakCalendar.getTimeInMillis())) {
                        newBreak = breakCalendar.getTimeInMillis();
                        break;
                    }
                    breakCalendar.add(Calendar.HOUR_OF_DAY, 1);
                }
            }

            minBreak = new Date(newBreak);
        }

        nextBreakDate = minBreak;
        if (started && active) {
            // The new period start is the reset point minus 34 h. It is also stored as
            // weeklyResetStart on the day the current record ends, for bundleLogDate to report.
            splitStartDate = new Date(nextBreakDate.getTime() - maxDrivingMillis);
            Date today = DateFormats.truncateToDate(
                    new Date(current.recentDutyTimestamp.getTime() + current.recentDutyLength));
            if (!dayRecords.containsKey(today)) {
                dayRecords.put(today, new DayRecord());
            }
            dayRecords.get(today).weeklyResetStart = splitStartDate;
        }
        Date breakDay = DateFormats.truncateToDate(nextBreakDate);

        if (!dayRecords.containsKey(breakDay)) {
            dayRecords.put(breakDay, new DayRecord());
        }

        DayRecord record = dayRecords.get(breakDay);
        // Every scheduled reset re-evaluates short haul and restores the 16 h limit when it
        // applies; it does not lower the limit otherwise.
        if (isOnShortHaul()) {
            current.isShortHaulExceptionAvailable = true;
            drivingLimit = shortHaulLimitMs;
        }
        if (active) {
            // The reset day is marked used and no longer pending, which isResetWindow reads on
            // later checks.
            record.weeklyResetUsed = true;
            record.weeklyResetPending = false;
        }
    }

    /**
     * Fills in a default regsection only when the parent left it missing, null or empty; the
     * duty-time and short-haul bundles below follow the same pattern.
     */
    @Override
    public Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle b;
        b = super.bundleDriveTime(summary);
        if (!b.containsKey("regsection")
                || b.getString("regsection") == null
                || b.getString("regsection").equals("")) {
            b.putString("regsection", "395.3(a)(3)(i)");
        }
        return b;
    }

    @Override
    public Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDutyTime(summary);
        if (!b.containsKey("regsection")
                || b.getString("regsection") == null
                || b.getString("regsection").equals("")) {
            b.putString("regsection", "395.3(b)");
        }
        return b;
    }

    @Override
    public Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle b = super.bundleShortHaul(summary);
        if (!b.containsKey("regsection")
                || b.getString("regsection") == null
                || b.getString("regsection").equals("")) {
            b.putString("regsection", "395.3(a)(2)");
        }
        return b;
    }

    /**
     * Reports the stored per-day flags for date without creating a record.
     * weeklyResetStartTimestamp is 0 when no start is known, and isweeklyresetused is absent when
     * the day has no record.
     */
    @Override
    public final Bundle bundleLogDate(Date date) {
        Bundle bundle = new Bundle();
        Date day = DateFormats.truncateToDate(date);
        boolean shortHaulUsed = dayRecords.containsKey(day) && dayRecords.get(day).shortHaulUsed;
        bundle.putBoolean("shorthaulused", shortHaulUsed);
        bundle.putLong("weeklyResetStartTimestamp", 0L);
        if (dayRecords.containsKey(day)) {
            DayRecord record = dayRecords.get(day);
            if (record.weeklyResetStart != null) {
                bundle.putLong("weeklyResetStartTimestamp", record.weeklyResetStart.getTime());
            }
            bundle.putBoolean("isweeklyresetused", record.weeklyResetUsed);
        }

        return bundle;
    }

    /**
     * Copies a log header's per-day facts into dayRecords, then recomputes short-haul availability
     * and, when the log-checker date check is active, the weekly reset anchors.
     */
    @Override
    public void setListener(LogHeader header) {
        super.setListener(header);
        Date truncatedDate = DateFormats.truncateToDate(header.logDate);
        if (!dayRecords.containsKey(truncatedDate)) {
            dayRecords.put(truncatedDate, new DayRecord());
        }
        DayRecord dayRecord = dayRecords.get(truncatedDate);
        dayRecord.returnedToLocation = header.returnedToLocation;
        dayRecord.exempt = header.exempt;
        // Exempt days keep whatever short-haul flags they already had; otherwise shortHaulUsed
        // counts only for exemptLogType value 0, and nonCdlShortHaul only for value 2.
        if (!dayRecord.exempt) {
            boolean isCDL = header.exemptLogType.value == 0;
            dayRecord.shortHaulUsed = header.shortHaulUsed && isCDL;
            dayRecord.nonCdlShortHaul = header.nonCdlShortHaulUsed && header.exemptLogType.value == 2;
        }
        if (settings.shortHaulAllowed) {
            // This runs before the reset anchors below are updated, so isOnShortHaul still sees
            // the previous nextBreakDate.
            if (isOnShortHaul()) {
                current.isShortHaulExceptionAvailable = true;
                drivingLimit = shortHaulLimitMs;
            } else {
                current.isShortHaulExceptionAvailable = false;
                drivingLimit = minBreakMs;
            }
        }
        if (LogCheckerComplianceDatesSync.isLogCheckerActive(5, header.logDate)) {
            if (!header.exempt) {
                dayRecord.weeklyResetUsed = header.weeklyResetUsed;
            }
            dayRecord.weeklyResetPending = header.weeklyResetPending;
            // The first log of a period takes its anchor from the previous weekly reset; otherwise
            // a used reset recorded on this header becomes the anchor. Either way, nextBreakDate
            // is 34 h after splitStartDate.
            if (header.firstLogOfPeriod && header.previousWeeklyResetDate != null) {
                splitStartDate = header.previousWeeklyResetDate;
                nextBreakDate = new Date(splitStartDate.getTime() + maxDrivingMillis);
            } else if (header.weeklyResetStart != null && dayRecord.weeklyResetUsed) {
                splitStartDate = header.weeklyResetStart;
                nextBreakDate = new Date(header.weeklyResetStart.getTime() + maxDrivingMillis);
            }
        }
    }

    /**
     * Time in this status changes no totals.
     */
    @Override
    public final void onOffWaitList(long millis) {}

    /**
     * Returns null unless breakRuleEnabled is set. Otherwise it reports the 8-hour driving limit:
     * allowed is maxDrivingMs in whole hours (8). used and avail are replaced only when the time
     * left under that limit is below the drive-time avail. E.g. with avail 5 h and 6 h used, 2 h
     * is left, so avail becomes 2 h; with only 1 h used, both keys are removed.
     */
    @Override
    public final Bundle bundleFlags(HoursOfServiceSummary summary) {
        Bundle bundle = null;
        if (settings.breakRuleEnabled) {
            bundle = bundleDriveTime(summary);
            bundle.putInt("allowed", (int) (maxDrivingMs / 3600000L));
            bundle.putString("regsection", "395.3(a)(3)(ii)");
            long avail = bundle.getLong("avail");
            long used = summary.driveTimeAccumulated8HourRule;
            long remaining = this.maxDrivingMs > used ? this.maxDrivingMs - used : 0L;
            if (remaining < 0L) {
                remaining = 0L;
            }

            if (remaining < avail) {
                bundle.putLong("used", used);
                bundle.putLong("avail", remaining);
            } else {
                bundle.remove("used");
                bundle.remove("avail");
            }
        }

        return bundle;
    }
}
