/*
 * A shared base for several rule sets. resetState sets the time limits and writes section labels
 * into static fields of BaseHosRules, which the bundle methods then read. Each bundle method
 * subtracts an accumulated total from a limit, clamps the remainder at zero, and reports used,
 * avail, allowed hours and a section. The deferral bundle picks its limit and label depending on
 * whether the summary is in a split-sleeper combination.
 */
package app.hos.rules;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.LogHeader;
import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public class RuleBase extends BaseHosRules {
	/**
	 * The work-shift limit used instead of maxDutyWindow while in a split-sleeper combination.
	 */
	public long dutyLimitAfterBreakMs;
	public RuleBase(RuleConfig config) {
		super(config);
	}
	
	@Override
	public void resetState(RuleConfig config) {
		super.resetState(config);
		
		// These labels are static, so every rule instance shares them and the most recent
		// resetState call decides their values.
		BaseHosRules.cycleRegSection = "(50)";
		BaseHosRules.dutyRegSection = "(39)(1)(b)";
		BaseHosRules.dutyRegDescription = "18 Hours On Duty Since Last Break";
		BaseHosRules.consecutiveOffDutyRegSection = "(39)(2)";
        BaseHosRules.consecutiveOffDutyRegDescription = "20 Elapsed Hours On Duty";

		// All of these are milliseconds: 8, 15, 18, 20 and 18 hours, and 14 days for
		// cycleDuration.
		this.shiftLimit = 28800000L;
		this.cycleMillis = 54000000L;
		this.drivingLimit = 64800000L;
		this.maxDutyWindow = 72000000L;
		this.dutyLimitAfterBreakMs = 64800000L;
		this.cycleDuration = 1209600000L;
	}

   @Override
    public final RuleSet createInitialState() {
	   RuleSet initial;

        // Exempt rule sets start with 4.0 in the first two arguments and the others with 2.0. The
        // remaining arguments are the same.
        if (isExempt) {
			initial = new RuleSet(4.0, 4.0, 8.0, 8.0, false, false, false, false);
		} else {
			initial = new RuleSet(2.0, 2.0, 8.0, 8.0, false, false, false, false);
		}

		return initial;
    }

	@Override
	public Bundle bundleDriveTime(HoursOfServiceSummary state) {
		// This is integer division, so 54,000,000 / 3,600,000 gives 15.
		int allowed = (int) (this.cycleMillis / 3600000L);
		long used = state.driveTimeAccumulated;
		long remaining = this.cycleMillis - used;
		if (remaining < 0)
			remaining = 0l;

		Bundle b = BundleFactory.createLongBundle("used", used);
		b.putLong("avail", remaining);
		b.putInt("allowed",allowed);
        b.putString("regsection", "(39)(1)(a)");
		b.putString("regdecription", "15 Hours Driving Since Last Break");
		return b;
	}
	
	@Override
	public Bundle bundleShortHaul(HoursOfServiceSummary state) {
		int allowed = (int) (this.drivingLimit / 3600000L);
		// Duty time, not drive time, is compared with drivingLimit. Used 70,000,000 against
		// 64,800,000 reports avail 0 with 18 allowed hours.
		long used = state.dutyTimeAccumulated;
		long avail = this.drivingLimit - used;
		if (avail < 0)
			avail = 0l;

		Bundle b = BundleFactory.createLongBundle("used", used);
		b.putLong("avail", avail);
		b.putInt("allowed", allowed);
        b.putString("regsection", BaseHosRules.dutyRegSection);
		b.putString("regdecription", BaseHosRules.dutyRegDescription);
		return b;
	}

	@Override
	public final Bundle bundleCanadaDeferral(HoursOfServiceSummary state) {
		boolean split = state.isInSplitSleeperCombination;
		// Example: when not split, a work shift of 60,000,000 gives 72,000,000 - 60,000,000 =
		// 12,000,000 avail and 20 hours. When split, the limit is 64,800,000 and 18 hours.
		long avail = (split ? this.dutyLimitAfterBreakMs : this.maxDutyWindow) - state.workShiftTimeAccumulated;
		int allowed = (int) DateFormats.toHours(split ? this.dutyLimitAfterBreakMs : this.maxDutyWindow);
		String regsection = BaseHosRules.consecutiveOffDutyRegSection;
		String regdecription = BaseHosRules.consecutiveOffDutyRegDescription;
		if(split) {
			// The split section depends on isExempt. Outside a split, the label comes from the
			// static fields set in resetState.
			regsection = isExempt ? "42(1)(e)" : "41(1)(e)";
			regdecription = "18 Elapsed Hours On Duty";
		}
		long used = state.workShiftTimeAccumulated;

		if (avail < 0)
			avail = 0l;

		Bundle b = BundleFactory.createLongBundle("used", used);
		b.putLong("avail", avail);
		b.putInt("allowed", allowed);
        b.putString("regsection", regsection);
        b.putString("regdecription",regdecription);
		return b;
	}

	@Override
	public void setListener(LogHeader logHeader) {
		super.setListener(logHeader);
	}
}
