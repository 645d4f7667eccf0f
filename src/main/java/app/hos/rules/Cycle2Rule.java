/*
 * A Cycle 2 rule built on RuleBase. It keeps a fourteen-day cycle and a cycle 2 off-duty
 * countdown, cycle2OffDutyResetAmount, alongside the base totals. On-duty time lowers the
 * countdown, a restart refills it to resetLimitMs, and a summary without a validity timestamp
 * starts full when the listener is set. Duty-time bundles show whichever is smaller: the parent's
 * remaining duty time or the countdown. A switch from a Canada Cycle 1 type to a Cycle 2 type
 * zeroes the accumulated totals and rolls the daily totals.
 */
package app.hos.rules;

import android.os.Bundle;

import solretix.CycleType;
import solretix.LogHeader;
import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public class Cycle2Rule extends RuleBase {

	public Cycle2Rule(RuleConfig config) {
		super(config);
	}
	
	public long resetLimitMs;

    @Override
	public final void resetState(RuleConfig config) {
		super.resetState(config);
		this.breakLimit = 432000000L;
		this.cycleDays = 14;
		// 288,000,000 ms. It is reported as 80 allowed hours when the countdown is the nearer
		// limit.
		this.resetLimitMs = 288000000L;
		this.maxDrivingMillis = 259200000L;
		
		// Initialize reset amounts
		this.current.weeklyResetAmount = this.maxDrivingMillis;
	}

    @Override
    public void onOn(long ticks) {
        super.onOn(ticks);
        // The countdown drops by each on-duty period after the parent's bookkeeping and can go
        // below zero.
        this.current.cycle2OffDutyResetAmount -= ticks;
    }

    @Override
    public final void onStatusChanged(CycleType oldstatus, CycleType newstatus) {
        // Totals are cleared only on a Cycle 1 to Cycle 2 switch. Every other pair of types leaves
        // the state as it is.
        if((oldstatus == CycleType.Canada_North_Cycle1 || oldstatus == CycleType.Canada_South_Cycle1)
                && (newstatus == CycleType.Canada_North_Cycle2 || newstatus == CycleType.Canada_South_Cycle2)) {
            // Switching from cycle 1 to cycle 2 clears the accumulated totals
            HoursOfServiceSummary nextState = this.current;
            nextState.driveTimeAccumulated = 0L;
            nextState.dutyTimeAccumulated = 0L;
            nextState.workShiftTimeAccumulated = 0L;
            nextState.workShiftResetAmount = 0L;
            nextState.weeklyDutyTimeAccumulated = 0L;
            this.rollDailyTotals();
        }
    }

    @Override
    public final void updateRestartTime(long ticks) {
        super.updateRestartTime(ticks);
        // Each restart refills the countdown to the full 288,000,000 ms.
        this.current.cycle2OffDutyResetAmount = resetLimitMs;
    }

	@Override
	public final Bundle bundleDutyTime(HoursOfServiceSummary state) {
		Bundle b = super.bundleDutyTime(state);
		long cycle2Remaining = state.cycle2OffDutyResetAmount;
		long avail = b.getLong("avail");
		
		// Example: a parent avail of 20,000,000 and a countdown of 5,000,000 give avail 5,000,000,
		// the (52)(b) section and 80 allowed hours.
		if(cycle2Remaining < avail) {
			avail = cycle2Remaining;
			b.putLong("avail", avail);
			b.putInt("allowed", (int)(this.resetLimitMs / 3600000L));
            b.putString("regsection", "(52)(b)");
            b.putString("regdecription", "24 Hours Off Duty in Previous 14 Days");
		}
		
		// This clamps a negative value from either source to 0 in the bundle.
		if(avail < 0L)
			b.putLong("avail", 0L);

        // The Cycle 2 label applies only when no earlier step set a section.
        if(!b.containsKey("regsection") || b.getString("regsection") == null || b.getString("regsection").equals("")) {
            b.putString("regsection", "(52)");
            b.putString("regdecription", "80/120 Hours On Duty in Cycle 2");
        }
		
		return b;
	}
	
	@Override
	public final void setListener(LogHeader logHeader) {
		super.setListener(logHeader);
		
		// A summary with no validity timestamp begins with the full countdown.
		if(this.current.validityTimestamp == null)
			this.current.cycle2OffDutyResetAmount = this.resetLimitMs;
	}
}
