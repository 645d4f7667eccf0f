/*
 * Abstract rule set whose final shift-reset check clears all drive and duty totals when the span
 * is a reset window. The span runs from lastResetDate, or from the current period start, to the
 * end of the current period. No clearing happens if today's record has a weekly reset pending.
 */
package app.hours.rules;

import solretix.RuleConfig;

import java.util.Date;
import java.util.Hashtable;

public abstract class CycleResetRule extends BaseHosRules {

    public CycleResetRule(RuleConfig settings) {
        super(settings);
    }

    @Override
    public final void checkShiftReset(long millis)
    {
        // weeklyResetAmount counts down by each off period, even when no reset follows.
        current.weeklyResetAmount -= millis;
        long startTime = lastResetDate != null 
                ? lastResetDate.getTime() : current.recentDutyTimestamp.getTime();
        long endTime = current.recentDutyTimestamp.getTime()+current.recentDutyLength;
        boolean offLongEnough = isResetWindow(startTime, endTime);
        if(offLongEnough && !getTodayRecord().weeklyResetPending)
        {
            // reset the clocks
            current.driveTimeAccumulated = 0;
            current.dutyTimeAccumulated = 0;
            current.weeklyDutyTimeAccumulated = 0;
            initDutyStatus();
            if (settings.breakRuleEnabled) {
                current.driveTimeAccumulated8HourRule = 0;
            }
            // set daily logs to new
            dailyTotals = new Hashtable<>();
            // The next break is scheduled from the start of the reset window, not from the current
            // time.
            scheduleNextBreak(new Date(startTime));
            // reset interruption
            current.consecutiveOffDutyAccumulated = 0;
        }
    }
}
