/*
 * Abstract rule set for on-duty and off-duty periods, with short-haul bundles labelled
 * "395.1(e)(1)". On-duty time adds to the daily and weekly duty totals, reloads both reset
 * amounts, clears lastResetDate, marks the day worked and advances time. Off-duty periods under 10
 * h also add to daily duty time. The drive and shift reset checks then run.
 */
package app.hours.rules;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public abstract class Section395Part1RuleSet extends BaseHosRules
{
    public Section395Part1RuleSet(RuleConfig settings)
    {
        super(settings);
    }

    @Override
    public final void onOn(long millis)
    {
        this.current.dutyTimeAccumulated += millis;
        this.current.weeklyDutyTimeAccumulated += millis;
        current.dailyResetAmount = shiftLimit;
        current.weeklyResetAmount = maxDrivingMillis;

        lastResetDate = null;

        markDayWorked();
        advanceTime(millis);
    }

    @Override
    public final void onOffDuty(long millis)
    {
        // Example: a 9 h off-duty period counts as daily duty time, while a 10 h one does not;
        // weekly duty time is never increased here.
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
        bundle.putString("regsection", "395.1(e)(1)");
        return bundle;
    }
}
