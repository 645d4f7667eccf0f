package ralveto;

import android.os.Bundle;

import app.hos.rules.BundleFactory;
import com.milafen.kmbapi.controller.utility.DateFormats;
import solretix.DayRecord;
import solretix.HoursOfServiceSummary;
import solretix.HoursTracker;
import solretix.LogHeader;
import solretix.RuleConfig;

import java.util.Date;
import java.util.Hashtable;

/**
 * Base implementation for all regulations that track time on duty
 */
public abstract class BaseHosRule extends HoursTracker {

	/**
	 * Returns null when the 8 hour drive rule is off. Otherwise it starts from the drive time
	 * bundle and replaces "allowed" with the 8 hour limit. It reports the 8 hour figures only when
	 * they are the tighter bound. For example, with 6h used under the 8 hour rule and 5h of drive
	 * time left, the bundle shows used 6h and avail 2h.
	 */
	@Override
	public final Bundle bundleFlags(HoursOfServiceSummary current) {
        Bundle flagsBundle = null;
        if (this.settings.breakRuleEnabled) {
            flagsBundle = this.bundleDriveTime(current);
            flagsBundle.putInt("allowed", (int)(this.allowedLimit / 3600000L));
            long val = flagsBundle.getLong("avail");
            long used = current.driveTimeAccumulated8HourRule;
            // Clamps at zero once the 8 hour rule time meets or exceeds the limit.
            long left = this.allowedLimit > used ? this.allowedLimit - used : 0L;
            if (left < 0) {
                left = 0L;
            }
            if (left < val) {
                flagsBundle.putLong("used", used);
                flagsBundle.putLong("avail", left);
            } else {
                // When the 8 hour rule is not the tighter bound, used and avail are dropped, so
                // only allowed and regsection remain.
                flagsBundle.remove("used");
                flagsBundle.remove("avail");
            }
        }
        return flagsBundle;
    }
	
	/**
	 * Duty time above which the driving limit of a shift may be extended.
	 */
	public long cycleResetStart;
	
	/**
	 * Extended driving limit, 2 hours past cycleResetStart.
	 */
	public long cycleResetEnd;
	
	/**
	 * Limit of the 8 hour drive rule.
	 */
	public long allowedLimit;
	
	/**
	 * Off duty time after which the oil field short haul reset counts as taken.
	 */
	public long restartDuration;
	
	/**
	 * Day records keyed by log date.
	 */
	public Hashtable<Date, DayRecord> dayRecords;

	/**
	 * Used to initialize all default values used, safe to be called from an
	 * overriding sub class.
	 */
	@Override
	public void resetState(RuleConfig config) {
		// Super runs first and the defaults below overwrite what it sets. Subclasses call this
		// method and then overwrite their own limits in turn.
		super.resetState(config);
		
		// initialize defaults
		this.breakLimit = 10 * 25200000L;  // 70 hours
		this.maxDrivingMillis = 86400000L; // 24 hours
		this.cycleDays = 8;

		this.allowedLimit = 28800000L; // 8 hours
		this.cycleResetStart = 14 * 3600000L;
		// 14h + 2h gives an extended window ending at 16h of duty.
		this.cycleResetEnd = this.cycleResetStart + 2 * 3600000L;
		// Each reset starts with an empty table, so earlier day records are discarded.
		this.dayRecords = new Hashtable<Date, DayRecord>();
	}
	
	@Override
	public Bundle bundleDriveTime(HoursOfServiceSummary current) {
	    
        // Integer division truncates to whole hours, so 11.5h would be reported as 11.
        int allowed = (int)(this.cycleMillis / 3600000L);
        
        long used = current.driveTimeAccumulated;
        long avail = (this.cycleMillis > used) ? this.cycleMillis - used : 0L;
        if (avail < 0) {
            avail = 0L;
        }
        Bundle bundle = BundleFactory.createLongBundle("used", used);
        bundle.putLong("avail", avail);
        bundle.putInt("allowed", allowed);
        // Left null so each subclass can fill in its own label.
        bundle.putString("regsection", null);
        return bundle;
    }
    
    @Override
    public Bundle bundleDutyTime(HoursOfServiceSummary current) {
        
        int allowed = (int)(this.breakLimit / 3600000L);
        long total = current.weeklyDutyTimeAccumulated;
        long avail = this.breakLimit > total ? this.breakLimit - total : 0L;
        if (avail < 0) {
            avail = 0L;
        }
        Bundle bundle = BundleFactory.createLongBundle("used", total);
        bundle.putLong("avail", avail);
        bundle.putInt("allowed", allowed);
        bundle.putString("regsection", null);
        return bundle;
    }
    
    @Override
    public Bundle bundleShortHaul(HoursOfServiceSummary current) {
        
        // drivingLimit is compared to shift duty time. When the cycle rule is enabled, setListener
        // switches it between cycleResetStart and cycleResetEnd.
        int allowed = (int)(this.drivingLimit / 3600000L);
        long total = current.dutyTimeAccumulated;
        long avail = this.drivingLimit > total ? this.drivingLimit - total : 0L;
        if (avail < 0) {
            avail = 0L;
        }
        Bundle bundle = BundleFactory.createLongBundle("used", total);
        bundle.putLong("avail", avail);
        bundle.putInt("allowed", allowed);
        bundle.putString("regsection", null);
        return bundle;
    }
    
	
	/*
	 * Resets the shift totals once the daily reset amount has run out.
	 */
	public final void resetShiftIfExpired(long interval) {
		// Every rest interval draws this down, and onOn refills it to shiftLimit, so only
		// consecutive rest reaches zero. With a 10h shiftLimit, 6h then 4h of off duty triggers
		// the reset.
		this.current.dailyResetAmount -= interval;
        if (DateFormats.toHours(this.current.dailyResetAmount) <= 0.0) {
	        // this is the reset, so we need to reset any "rule" state variables
	        // to indicate the status appropriately
			this.current.driveTimeAccumulated = 0L;
	        this.current.dutyTimeAccumulated = 0L;
	        if (this.settings.breakRuleEnabled) 
	        {
	        	this.current.driveTimeAccumulated8HourRule = 0L;
	        }
	        this.current.consecutiveOffDutyAccumulated = 0L;
	        this.current.hasDrivingOccurredAfterReset = false;
			// Called after the totals are cleared, so subclasses can restore their split sleeper
			// default.
			resetRuleState();
		}
	}
	
	public void resetCycleIfExpired(long interval) {
        // onOn refills this to maxDrivingMillis (24h). The amount is drawn down even when
        // resetsCycleOnExpiry is false, but the totals are only cleared when it is true.
        this.current.weeklyResetAmount -= interval;
        if (this.settings.resetsCycleOnExpiry && DateFormats.toHours(this.current.weeklyResetAmount) <= 0.0) {
            // this is the reset, so we need to reset any "rule" state variables
            // to indicate the status appropriately
            this.current.driveTimeAccumulated = 0L;
            this.current.dutyTimeAccumulated = 0L;
            
            this.current.weeklyDutyTimeAccumulated = 0L;
            
            
            if (this.settings.breakRuleEnabled) 
            {
            	this.current.driveTimeAccumulated8HourRule = 0L;
            }
            
            dailyTotals = new Hashtable<>();
            this.current.consecutiveOffDutyAccumulated = 0L;
        }
        
    }
	
	/**
	 * Checks the day records of the last cycle days, starting at the current log date.
	 * @return whether the extended driving limit is available
	 */
	public final boolean canTakeReset() {
		// Returns false when the cycle rule is disabled. If today's record exists and is not
		// waived, or has a sleeper berth, the result is false without walking back. Otherwise the
		// loop walks back one log date at a time, up to cycleDays days including today.
		boolean canTakeReset = false;
		Date today;
		if(settings.shortHaulAllowed){
			today = DateFormats.toLogDate(this.current.logStartTimestamp);
			int x;
			if(this.dayRecords.containsKey(today) && (!this.dayRecords.get(today).exempt || this.dayRecords.get(today).nonCdlShortHaul)){
				canTakeReset = false;
				x = 1;
			}else{
				canTakeReset = true;
				x = 0;
			}
			int dayCount = 0;
			int sleeperDays = 0;
			boolean isFirstDay = true;
			boolean countSleeperDays = true;
			while(x == 0){
				dayCount++;
				// Days without a record still count toward cycleDays but skip all checks.
				if(this.dayRecords.containsKey(today)){
					DayRecord today2 = this.dayRecords.get(today);
					boolean isSleeperDay = today2.drivingOrMalfunction;
					if(isSleeperDay) sleeperDays++;
										
					// A rest day within the first 7 days blocks the reset, but only until a reset
					// day is passed.
					if(x == 0 && isFirstDay && dayCount <= 7 && today2.shortHaulUsed && !today2.exempt){
						canTakeReset = false;
						x = 1;
					}
					if(x == 0 && today2.exempt && !today2.returnedToLocation){
						canTakeReset = false;
						x = 1;
					}
					// A sleeper day without off duty blocks the reset while no more than 5 sleeper
					// days are counted. Once 5 are reached and the day has off duty, sleeper days
					// are no longer checked.
					if(x == 0 && countSleeperDays && isSleeperDay){
						if(!today2.returnedToLocation && sleeperDays <= 5){
							canTakeReset = false;
							x = 1;
						}else if(sleeperDays >= 5){
							countSleeperDays = false;
						}
					}

					if(x == 0 && isFirstDay && dayRecords.containsKey(today) && dayRecords.get(today).isReset){
						isFirstDay = false;
					}
				}
				today = DateFormats.addDays(today, -1);
				// Stops after cycleDays days: 8 by default, 7 for Texas.
				if(dayCount >= cycleDays){
					x = 1;
				}
			}
		}
		return canTakeReset;
	}

	/*
	 * resets rule state attributes on shift reset.
	 */
	public abstract void resetRuleState();

	@Override
	public void onOffDuty(long interval) {
			// under 10 hours means it counts against the current drivers time (excluding the sleeper berth/off duty split restart rule)
	        if (DateFormats.toDurationHours(interval) < 10.0) {
	            // Off duty under 10h still counts into shift duty time. A true result from
	            // advanceRecord clears the driving-after-reset flag.
	            if (this.current.splitSleeperCombination.advanceRecord(interval, this.current, false)) {
	                this.current.hasDrivingOccurredAfterReset = false;
	            }
                this.current.dutyTimeAccumulated += interval;
	        }
	        // Rest is recorded first, then the shift reset, then the cycle reset. A shift reset
	        // zeroes the duty time just added above.
	        addRestTime(interval);
	        resetShiftIfExpired(interval);
	    	resetCycleIfExpired(interval);
	}

	
	/*
	 * Sometimes off duty will not accumulate under other conditions, regulations that care can override this
	 */	
	@Override
	public void onOffWaitList(long interval) {
    	// Only periods of 2h or more and under 10h update the split sleeper combination.
    	if (DateFormats.toDurationHours(interval) >= 2.0 && DateFormats.toDurationHours(interval) < 10.0) {
            this.current.splitSleeperCombination.update(interval, this.current, true, false);
        }
    	addRestTime(interval);
        resetShiftIfExpired(interval);
    	resetCycleIfExpired(interval);
	}
	
	/*
	 * Indicates driving has occurred.
	 */
	@Override
	public final void onDriving(long interval) {
        // onOn adds the duty time first, so the extended window check below sees this interval.
        onOn(interval);
        this.current.hasDrivingOccurredAfterReset = true;
        current.driveTimeAccumulated += interval;
        // marks the day of the recent duty period as having a rest when the duty time lies within the extended window
        if(this.canTakeReset() && this.current.weeklyDutyTimeAccumulated <= this.breakLimit && (this.current.dutyTimeAccumulated > this.cycleResetStart) && (this.current.dutyTimeAccumulated <= (this.cycleResetEnd) )){
            Date date = DateFormats.toLogDate(new Date(this.current.recentDutyTimestamp.getTime() + this.current.recentDutyLength));
            if (!this.dayRecords.containsKey(date)) {
                this.dayRecords.put(date, new DayRecord());
            }
            this.dayRecords.get(date).shortHaulUsed = true;
        }
        this.current.splitSleeperCombination.addOffDutyTime(interval);
    	
    }
	
	/*
	 * Indicates On duty not driving has occurred.
	 */
	@Override
	public final void onOn(long interval) {
        // Any on-duty time refills the shift, cycle and oil field reset counters, so the rest
        // before a reset must be unbroken.
        this.current.dutyTimeAccumulated += interval;
        this.current.weeklyDutyTimeAccumulated += interval;
        this.current.dailyResetAmount = this.shiftLimit;
        this.current.weeklyResetAmount = this.maxDrivingMillis;
        this.current.oilfieldShortHaulReset = this.restartDuration;
        advanceTime(interval);
    }
	
	@Override
	public void onSleeper(long interval) {
		// under 2 hours counts as off duty
        if (DateFormats.toDurationHours(interval) < 2.0) {
        	// Goes through onOffDuty, so a subclass override of it applies here too.
        	onOffDuty(interval);
        }else{
        	addRestTime(interval);
	        if (this.current.splitSleeperCombination.advance(interval, this.current)) {
	            this.current.hasDrivingOccurredAfterReset = false;
	        } else {
                // Sleeper time that does not complete a split combination counts into shift duty
                // time.
                this.current.dutyTimeAccumulated += interval;
	        }
	        
	        resetShiftIfExpired(interval);
	    	resetCycleIfExpired(interval);
        }
    }
	

	/*
	 * Allows for instances to handle properly managing DayRecords.
	 */
	@Override
	public final void setListener(LogHeader header) {
		super.setListener(header);
		// Creates the record for the header's log date if it is absent, then copies the header
		// flags into it.
		Date today = DateFormats.toLogDate(header.logDate);
		if (!this.dayRecords.containsKey(today)) {
            this.dayRecords.put(today, new DayRecord());
		}
		DayRecord record = this.dayRecords.get(today);
		record.returnedToLocation = header.returnedToLocation;
		record.exempt = header.exempt;
		record.nonCdlShortHaul = header.nonCdlShortHaulUsed;
		record.shortHaulUsed = header.shortHaulUsed;
		// With the cycle rule disabled, drivingLimit keeps the subclass value. With it enabled,
		// the limit becomes 16h or 14h under the defaults.
		if (this.settings.shortHaulAllowed) {
			if (this.canTakeReset()) {
				this.current.isShortHaulExceptionAvailable = true;
				this.drivingLimit = this.cycleResetEnd;
			} else {
				this.current.isShortHaulExceptionAvailable = false;
				this.drivingLimit = this.cycleResetStart;
			}
		}
	}
	
	/**
	 * Returns the short haul bundle.
	 */
	@Override
	public final Bundle bundleDutyState(HoursOfServiceSummary current) {
		
	    return bundleShortHaul(current);
		
	}

	public BaseHosRule(RuleConfig config) {
		super(config);
	}
}
