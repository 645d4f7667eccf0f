/*
 * US oil field rules on top of the shared duty tracking, with 11 hour drive, 14 hour duty and 10
 * hour shift-reset limits and a short haul split sleeper set. Its cycle check adds a 34 hour off
 * duty countdown: once it runs out, the day record of the rest is marked as a reset, and an exempt
 * day that passes canTakeReset gets the extended driving limit. The bundle methods reuse the base
 * figures and add a section label.
 */
package ralveto;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;
import solretix.DayRecord;
import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

import java.util.Date;

/**
 * HoS rule for US Oil Field
 */
public final class UsOilFieldRule extends BaseHosRule {

	@Override
	public final void resetState(RuleConfig config) {
		super.resetState(config);
		
		this.current.splitSleeperCombination = RuleSet.createShortHaul(); // short haul default
		this.cycleMillis = 39600000L; // 11 hours
        this.drivingLimit = 50400000L; // 14 hours
        this.shiftLimit = 36000000L; // 10 hours
        // onOn restores the countdown to this value after every on duty or driving interval.
        this.restartDuration = 34 * 3600000L;
        // Starts the countdown here so it runs before any onOn has set it.
        this.current.oilfieldShortHaulReset = 34 * 3600000L;
	}

	@Override
	public final void resetRuleState() {
		this.current.splitSleeperCombination = RuleSet.createShortHaul(); // short haul default combination
	}
	@Override
	public final void resetCycleIfExpired(long interval) {
		super.resetCycleIfExpired(interval);
		// The super call has already lowered weeklyResetAmount, so this test matches the one that
		// just cleared the totals.
		if (this.settings.resetsCycleOnExpiry && DateFormats.toHours(this.current.weeklyResetAmount) <= 0.0) {
            this.current.splitSleeperCombination = RuleSet.createShortHaul(); // short haul default combination
        }
		
		// The base onOffDuty, onOffWaitList and onSleeper all end here, so every off duty kind of
		// interval counts down the 34 hours.
		if (this.settings.shortHaulAllowed){
			this.current.oilfieldShortHaulReset -= interval;
			// Stays at or below zero until the next onOn, so each later off interval marks the day
			// again.
			if(DateFormats.toHours(this.current.oilfieldShortHaulReset) <= 0.0){
				// The interval is cut to whole hours: 90 minutes moves the timestamp by 1 hour
				// before taking its log date.
				Date today = DateFormats.toLogDate(DateFormats.addHours(this.current.recentDutyTimestamp, (int) DateFormats.toHours(interval)));
				DayRecord record1 = this.dayRecords.get(today);
				if(record1 != null){
					// canTakeReset stops checking shortHaulUsed on the first day after it meets a
					// day marked this way.
					record1.isReset = true;
					if(this.dayRecords.get(today).exempt){
						if(this.canTakeReset()){
							this.current.isShortHaulExceptionAvailable = true;
							// With the defaults this is 16 hours; a failed check leaves
							// drivingLimit as it was.
							this.drivingLimit = this.cycleResetEnd;
						}
					}
				}
			}
			
		}
		
		
	}
	
	public UsOilFieldRule(RuleConfig config) {
		super(config);
	}
	
	@Override
	public final Bundle bundleDriveTime(HoursOfServiceSummary current) {
       
        Bundle bundle = super.bundleDriveTime(current);
        
        // The base bundles always store a null section, so the label is filled in every time.
        if (!bundle.containsKey("regsection") || bundle.getString("regsection") == null || bundle.getString("regsection").equals("")) {
            bundle.putString("regsection", "US Oil Field");
        }

        return bundle;
    }
    
    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary current) {

        Bundle bundle = super.bundleDutyTime(current);
        
        if (!bundle.containsKey("regsection") || bundle.getString("regsection") == null  || bundle.getString("regsection").equals("")) {
            bundle.putString("regsection", "US Oil Field");
        }

        return bundle;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary current) {

        Bundle bundle = super.bundleShortHaul(current);
        
        if (!bundle.containsKey("regsection") || bundle.getString("regsection") == null  || bundle.getString("regsection").equals("")) {
            bundle.putString("regsection", "US Oil Field");
        }

        return bundle;
    }

}
