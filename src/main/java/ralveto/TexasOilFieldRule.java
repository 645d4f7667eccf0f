/*
 * Texas oil field rules on top of the shared duty tracking: resetState sets 12 hour drive, 15 hour
 * duty and 8 hour shift-reset limits with a 7 day look-back, and installs a 2/8 hour split sleeper
 * set that resetRuleState rebuilds after each shift reset. Off duty, wait list and sleeper
 * intervals here only count down the reset amounts and feed the split sleeper set; unlike the base
 * class they add no duty or rest time. The bundle methods reuse the base figures and add a section
 * label.
 */
package ralveto;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;
import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

/**
 * HoS rule for Texas Oil Field
 */
public final class TexasOilFieldRule extends BaseHosRule {

	@Override
	public final void resetState(RuleConfig config) {
		super.resetState(config);
		
		// initialize defaults
		this.current.splitSleeperCombination = new RuleSet(2.0, 2.0, 8.0, 8.0, false, false, false, false); // Texas state
        // Read by bundleDriveTime as the drive time allowance; bundleFlags can lower the shown
        // remainder to the 8 hour rule.
        this.cycleMillis = 43200000L; // 12 hours
        // setListener may replace this with cycleResetStart or cycleResetEnd when short haul is
        // allowed.
        this.drivingLimit = 54000000L; // 15 hours
        // onOn copies this into dailyResetAmount, so 8 hours off in a row reset the shift.
        this.shiftLimit = 28800000L; // 8 hours
        this.cycleDays = 7;
	}

	@Override
	public final void onOffDuty(long interval) {
		resetShiftIfExpired(interval);
    	resetCycleIfExpired(interval);
	}

	@Override
	public final void onOffWaitList(long interval) {
		// Only breaks from 2 up to under 8 hours qualify, narrower than the base window of under
		// 10.
		if (DateFormats.toDurationHours(interval) >= 2.0 && DateFormats.toDurationHours(interval) < 8.0) {
            this.current.splitSleeperCombination.update(interval, this.current, true, false);
        }
		resetShiftIfExpired(interval);
    	resetCycleIfExpired(interval);

	}

	@Override
	public final void onSleeper(long interval) {
		// Short sleeper periods go through this class's onOffDuty, so they only count down the
		// resets.
		if (DateFormats.toDurationHours(interval) < 2.0) {
	        	onOffDuty(interval);
	        }else{
	        // Unlike the base class, a sleeper period that does not complete a split adds no duty
	        // time.
	        if (this.current.splitSleeperCombination.advance(interval, this.current)) {
	            this.current.hasDrivingOccurredAfterReset = false;
	        }
	        resetShiftIfExpired(interval);
	    	resetCycleIfExpired(interval);
        }
	}

	@Override
	public final void resetRuleState() {
		this.current.splitSleeperCombination = new RuleSet(2.0, 2.0, 8.0, 8.0, false, false, false, false); // Texas state
	}

	public TexasOilFieldRule(RuleConfig config) {
		super(config);
	}
	
	@Override
	public final Bundle bundleDriveTime(HoursOfServiceSummary current) {
       
        Bundle bundle = super.bundleDriveTime(current);
        
        // The base bundles always store a null section, so the label is filled in every time.
        if (!bundle.containsKey("regsection") || bundle.getString("regsection") == null  || bundle.getString("regsection").equals("")) {
            bundle.putString("regsection", "Texas Oil Field");
        }
        
        return bundle;
    }
    
    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary current) {

        Bundle bundle = super.bundleDutyTime(current);
        
        if (!bundle.containsKey("regsection") || bundle.getString("regsection") == null || bundle.getString("regsection").equals("")) {
            bundle.putString("regsection", "Texas Oil Field");
        }

        return bundle;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary current) {

        Bundle bundle = super.bundleShortHaul(current);
        
        if (!bundle.containsKey("regsection") || bundle.getString("regsection") == null  || bundle.getString("regsection").equals("")) {
            bundle.putString("regsection", "Texas Oil Field");
        }

        return bundle;
    }

}
