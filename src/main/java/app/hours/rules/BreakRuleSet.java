/*
 * Rule set that fixes its limits at each reset and handles on-duty, off-duty and sleeper periods,
 * each given as a length in milliseconds. On-duty time adds to the daily and weekly duty totals,
 * reloads both reset amounts, clears lastResetDate, marks the day worked and advances time.
 * Off-duty time feeds the split-sleeper record and then runs the drive and shift reset checks.
 * Sleeper periods long enough to count as separate rest go through the split-sleeper advance path;
 * shorter ones are handled exactly as off-duty.
 */
package app.hours.rules;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.RuleConfig;
import solretix.RuleSet;

public class BreakRuleSet extends BaseHosRules
{
    public BreakRuleSet(RuleConfig settings)
    {
        super(settings);
    }

    @Override
    public void resetState(RuleConfig settings)
    {
        super.resetState(settings);
        // limits in milliseconds
        cycleMillis = 54000000L;  // 15 h
        drivingLimit = 72000000L; // 20 h
        minBreakMs = 72000000L;   // 20 h
        shiftLimit = 36000000L;   // 10 h
        // The split-sleeper combination is rebuilt on every reset. The two RuleSet setups differ
        // only in the second argument, 7.0 versus 8.0, which match the sleeper hour thresholds
        // used in onSleeper.
        current.splitSleeperCombination = this.settings.splitSleeperAllowed
                ? new RuleSet(2.0, 7.0, 10.0, 10.0, true, true, false, false)
                : new RuleSet(2.0, 8.0, 10.0, 10.0, true, true, false, false);
    }

    @Override
    public final boolean isOnShortHaul()
    {
        return false;
    }

    @Override
    public final void onOn(long millis)
    {
        this.current.dutyTimeAccumulated += millis;
        this.current.weeklyDutyTimeAccumulated += millis;
        current.dailyResetAmount = shiftLimit;
        current.weeklyResetAmount = maxDrivingMillis;

        // Clearing lastResetDate lets the next off-duty or sleeper period record its own timestamp
        // as the start of the reset window.
        lastResetDate = null;

        markDayWorked();
        advanceTime(millis);

        if(!started)
            started = true;
    }

    @Override
    public final void onOffDuty(long millis)
    {
        // When advanceRecord returns true, hasDrivingOccurredAfterReset is cleared before the
        // reset window start is recorded and the reset checks run.
        if(current.splitSleeperCombination.advanceRecord(millis, current, false))
            current.hasDrivingOccurredAfterReset = false;

        if(lastResetDate == null)
            lastResetDate = current.recentDutyTimestamp;

        checkDriveReset(millis);
        checkShiftReset(millis);
    }

    @Override
    public final void onSleeper(long millis)
    {
        // Decide whether we consider last period to be "off-duty" or
        // "sleeper", based on hours.
        boolean asSeperate = ( !settings.splitSleeperAllowed && DateFormats.toHours(millis) >= 8) ||
                (settings.splitSleeperAllowed && DateFormats.toHours(millis) >= 7);

        // Example: with splitSleeperAllowed, a period that toHours reports as 7 takes this branch,
        // while one reported as 6 goes to onOffDuty. Without split sleeper, the cut-off is 8.
        if(asSeperate)
        {
            if(current.splitSleeperCombination.advance(millis, current))
                current.hasDrivingOccurredAfterReset = false;

            if(lastResetDate == null)
                lastResetDate = current.recentDutyTimestamp;

            checkDriveReset(millis);
            checkShiftReset(millis);
        }
        else
            onOffDuty(millis);
    }
}
