/*
 * Abstract rule set that keeps a map of per-day records and a lastCycleDate marker alongside the
 * parent's state. On-duty time updates the duty totals and reset amounts, clears lastCycleDate,
 * flags the day as having driving or a malfunction, then advances time. Off-duty time under 10 h
 * still adds to duty time. The first off-duty period after on-duty sets lastCycleDate before
 * expireCycle runs.
 */
package app.hours.rules;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.DayRecord;
import solretix.RuleConfig;

import java.util.Date;
import java.util.Hashtable;

public abstract class CycleDateRuleSet extends DrivingTimeRule {
    public Date lastCycleDate;
    public Hashtable<Date, DayRecord> dailyLogs;

    public CycleDateRuleSet(RuleConfig settings) {
        super(settings);
    }

    @Override
    public void resetState(RuleConfig settings) {
        super.resetState(settings);
        // The map is recreated on every reset, so no day record survives a reset.
        dailyLogs = new Hashtable<>();
    }

    @Override
    public final void onOn(long millis) {
        current.dutyTimeAccumulated += millis;
        current.weeklyDutyTimeAccumulated += millis;
        current.dailyResetAmount = shiftLimit;
        current.weeklyResetAmount = maxDrivingMillis;

        lastCycleDate = null;
        
        // Keys are cut to the start of the day, so several on-duty periods on one day share a
        // single DayRecord.
        Date currentDate = DateFormats.startOfDay(current.recentDutyTimestamp);
        if (!dailyLogs.containsKey(currentDate)) {
            dailyLogs.put(currentDate, new DayRecord());
        }
        dailyLogs.get(currentDate).drivingOrMalfunction = true;

        advanceTime(millis);
    }

    @Override
    public final void onOffDuty(long millis) {
        // off-duty periods under 10 hours still count toward duty time
        if (DateFormats.toHours(millis) < 10) {
            current.dutyTimeAccumulated += millis;
        }
        
        if(lastCycleDate == null) {
            lastCycleDate = current.recentDutyTimestamp;
        }
        
        expireCycle(millis);
        
    }
}
