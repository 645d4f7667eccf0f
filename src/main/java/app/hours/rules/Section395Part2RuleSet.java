/*
 * Abstract rule set with the same on-duty and off-duty handling as the 395.1(e)(1) set, labelled
 * "395.1(e)(2)", plus a driving limit chosen when a log header listener is attached. setListener
 * walks back one day at a time from the log start day. It loads missing day records from the
 * employee log store and counts days that used the non-CDL short-haul exception. drivingLimit
 * becomes extendedLimit unless the first day is known and not exempt, or two counted days fall
 * within seven days of the walk; in those cases it becomes minBreakMs.
 */
package app.hours.rules;

import android.os.Bundle;

import app.data.compliance.EmployeeLogFacade;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import solretix.DayRecord;
import solretix.HoursOfServiceSummary;
import solretix.LogHeader;
import solretix.RuleConfig;

import java.util.Date;

public abstract class Section395Part2RuleSet extends BaseHosRules
{
    /**
     * ExtendedEightHourRuleSet and ExtendedSevenHourRuleSet set it to 57600000 (16 h); setListener
     * copies it into drivingLimit in the extended case.
     */
    public long extendedLimit;

    public Section395Part2RuleSet(RuleConfig settings)
    {
        super(settings);
    }

    @Override
    public final void onOn(long millis)
    {
        this.current.dutyTimeAccumulated += millis;
        this.current.weeklyDutyTimeAccumulated +=  millis;
        current.dailyResetAmount = shiftLimit;
        current.weeklyResetAmount = maxDrivingMillis;

        lastResetDate = null;

        markDayWorked();
        advanceTime(millis);
    }

    @Override
    public final void onOffDuty(long millis)
    {
        if(DateFormats.toHours(millis) < 10)
        {
            this.current.dutyTimeAccumulated += millis;
        }

        if(lastResetDate == null)
            lastResetDate = current.recentDutyTimestamp;

        checkDriveReset(millis);
        checkShiftReset(millis);
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleShortHaul(summary);
        bundle.putString("regsection", "395.1(e)(2)");
        return bundle;
    }
    @Override
    public final void setListener(LogHeader listener)
    {
        super.setListener(listener);

        Date dayToBranch = DateFormats.startOfDay(current.logStartTimestamp);
        DayRecord branchDayRecord = dayRecords.get(dayToBranch);

        // the extended limit applies unless the first day is a known day that is not a day off
        boolean isFifteenHour = branchDayRecord == null || branchDayRecord.exempt;
        // When the first day is known and not exempt, the loop never runs and drivingLimit becomes
        // minBreakMs.
        boolean done = !isFifteenHour;
        int logDayCount = 0;
        int extendedLogDayCount = 0;

        // walk back day by day until the records run out or the limit is decided
        while (!done) {
            // Counts days visited; the start day is 1, so the seven-day test covers the start day
            // and the six before it.
            logDayCount++;

            // make sure we have a day if we should
            if(!dayRecords.containsKey(dayToBranch))
            {
                // Days missing from dayRecords are looked up through the default
                // EmployeeLogFacade; any exception from the lookup is swallowed and treated as no
                // log.
                EmployeeLogFacade facade = EmployeeLogFacade.getDefaultInstance();
                EmployeeLog employeeLog = null;
                try
                {
                    employeeLog = facade.findLogByDate(dayToBranch);
                }
                catch (Exception ignored) {}

                if(employeeLog != null)
                {
                    branchDayRecord = new DayRecord();
                    branchDayRecord.returnedToLocation = employeeLog.hasReturnedToLocation();
                    branchDayRecord.shortHaulUsed = employeeLog.isShortHaulExceptionUsed();
                    branchDayRecord.drivingOrMalfunction = employeeLog.hasDrivingOrMalfunctionEvent();
                    branchDayRecord.nonCdlShortHaul = employeeLog.isNonCDLShortHaulExceptionUsed();
                    // Loaded days are cached in dayRecords, so later walks and later passes find
                    // them without another lookup.
                    dayRecords.put(dayToBranch, branchDayRecord);
                }
                else
                {
                    boolean hasReachedMinimumUncertified = false;
                    try
                    {
                        // With no log for the day, the walk goes on only if uncertified logs exist
                        // before it or dayRecords already holds an earlier day; otherwise done
                        // ends the loop.
                        hasReachedMinimumUncertified = facade.hasUncertifiedLogsBefore(dayToBranch);
                    }
                    catch (Exception ignored) {}

                    if (!hasReachedMinimumUncertified)
                    {
                        for (Date key : dayRecords.keySet())
                        {
                            // any known day before this one means there is more to check
                            if (key.compareTo(dayToBranch) < 0)
                            {
                                hasReachedMinimumUncertified = true;
                                break;
                            }
                        }
                    }

                    // nothing earlier to look at
                    if (!hasReachedMinimumUncertified)
                        done = true;
                }
            }

            // did we find a day?
            if(branchDayRecord != null)
            {
                if(!done)
                {
                    // Example: if the 3rd and 5th days visited both used the non-CDL exception and
                    // are not exempt, the count reaches 2 at logDayCount 5, which is within 7, so
                    // isFifteenHour becomes false.
                    if(branchDayRecord.nonCdlShortHaul && !branchDayRecord.exempt)
                        extendedLogDayCount++;

                    // two such days within the last 7 drop the extended limit
                    if(logDayCount <= 7 && extendedLogDayCount == 2)
                        isFifteenHour = false;
                }

                if(!done)
                {
                    // a break on this day restarts the count
                    if(nextBreakDate != null && DateFormats.startOfDay(nextBreakDate).equals(dayToBranch))
                        extendedLogDayCount = 0;
                }
            }

            // Step one day back; for days not yet in dayRecords, branchDayRecord becomes null,
            // which triggers the log lookup on the next pass.
            dayToBranch = DateFormats.addDays(dayToBranch, -1);
            branchDayRecord = dayRecords.get(dayToBranch);

            // Once the extended limit is ruled out there is nothing left to decide, so the walk
            // stops.
            if(!done && !isFifteenHour)
                done = true;
        }

        // Example: ExtendedEightHourRuleSet ends here with 57600000 (16 h) in the extended case,
        // otherwise with whatever minBreakMs holds.
        if(isFifteenHour)
            drivingLimit = extendedLimit;
        else
            drivingLimit = minBreakMs;
    }

}
