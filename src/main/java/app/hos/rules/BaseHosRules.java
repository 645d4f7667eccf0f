package app.hos.rules;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.HoursOfServiceSummary;
import solretix.HoursTracker;
import solretix.RuleConfig;
import solretix.RuleSet;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import app.timesync.DeviceTimeKeeper;

/**
 * Turns duty status events into totals on current, and exposes them as Bundles holding used,
 * avail, allowed and a section label.
 */
public abstract class BaseHosRules extends HoursTracker {
	/**
	 * Subclasses fill these in from resetState. Being static, they are shared across instances.
	 */
	public static String cycleRegSection;
	public static String dutyRegSection;
	public static String dutyRegDescription;
	public static String consecutiveOffDutyRegSection;
	public static String consecutiveOffDutyRegDescription;
	public long cycleDuration;
	public long maxDutyWindow;
	public boolean isExempt;

	@Override
	public void resetState(RuleConfig config) {
		super.resetState(config);
		this.isExempt = config.isExempt;
		// isExempt is assigned before this call because createInitialState reads it.
		this.current.splitSleeperCombination = createInitialState();
	}
	
	public abstract RuleSet createInitialState();
	
	@Override
	public final Date getNextDate(Date currentDate) {
		// Steps back 14 days.
		return DateFormats.addDays(currentDate, -1 * 14);
	}
	
	@Override
	public final Long getLogStartValue() {
		return this.cycleDuration;
	}
	
	@Override
	public final Long getShiftValue() {
		return this.maxDutyWindow;
	}
	
	@Override
	public void onDriving(long millis) {
		// Dynamic dispatch runs the subclass onOn as well, so driving also counts as duty time.
		onOn(millis);
		
		// all on-duty conditions accumulate drive time
		this.current.driveTimeAccumulated += millis;
		this.current.splitSleeperCombination.addOffDutyTime(millis);
		
		long actualDriveTime = millis;

		// if logDateStartTime is after the recentDutyTimestamp,
		// then subtract the delta time since the last entry (while the
		// app was turned off).
		if (this.current.logStartTimestamp.compareTo(this.current.recentDutyTimestamp) > 0) {
			actualDriveTime -= (this.current.logStartTimestamp.getTime() - this.current.recentDutyTimestamp.getTime());
		}

		this.current.logDateDriveTimeAccumulated += actualDriveTime;
	}
	
	@Override
	public void onOn(long millis) {
		// all on-duty conditions accumulate duty time
		this.current.dutyTimeAccumulated += millis;
		this.current.weeklyDutyTimeAccumulated += millis;	
		this.current.workShiftTimeAccumulated += millis;
		this.current.workShiftResetAmount += millis;
		// Every on-duty period refills both countdowns. Only off-duty time drains them, in the two
		// check methods.
		this.current.dailyResetAmount = this.shiftLimit;
		this.current.weeklyResetAmount = this.maxDrivingMillis;
		this.current.splitSleeperCombination.addDrivingTime(millis);
		
		long actualDutyTime = millis;
		// if logDateStartTime is after the recentDutyTimestamp,
		// then subtract the delta time since the last entry (while the
		// app was turned off).
		if (this.current.logStartTimestamp.compareTo(this.current.recentDutyTimestamp) > 0) {
			actualDutyTime -= (this.current.logStartTimestamp.getTime() - this.current.recentDutyTimestamp.getTime());
		}
		
		this.current.logDateDutyTimeAccumulated += actualDutyTime;
	}

	@Override
	public void onOffDuty(long millis) {
		this.current.workShiftTimeAccumulated += millis;
		this.current.workShiftResetAmount += millis;
		
		// The split sleeper update runs before checkDailyReset, which may replace
		// splitSleeperCombination with a fresh state.
		this.current.splitSleeperCombination.advanceRecord(millis, this.current, false);
		
		accumulateOffDuty(millis);
		checkDailyReset(millis);
		checkConsecutiveReset(millis);
	}
		
	@Override
	public final void onOffWaitList(long millis) {}
	
	@Override
	public void onSleeper(long millis) {		
		// A sleeper period at or above resetLimit hours counts as rest. A shorter one also counts
		// as work shift time.
		if (DateFormats.toHours(millis) >= this.current.splitSleeperCombination.resetLimit) {
			// sleeper time counts toward the work shift only when the recent
			// duty timestamp differs from the log start.
			if (this.current.recentDutyTimestamp.compareTo(this.current.logStartTimestamp) != 0) {	
				this.current.workShiftTimeAccumulated += millis;
				this.current.workShiftResetAmount += millis;
			}
			
			accumulateOffDuty(millis);
			checkDailyReset(millis);
			checkConsecutiveReset(millis);
			
			// sleeper time below the cycle limit may still advance the split
			// sleeper combination.
			if (DateFormats.toHours(millis) < this.current.splitSleeperCombination.cycleLimit
					&& this.current.splitSleeperCombination.advance(millis, this.current)) {
				this.current.isInSplitSleeperCombination = true;
			}

		} else {
			// if the sleeper break is less than the limit, then the time
			// is treated as on duty time.
			this.current.workShiftTimeAccumulated += millis;
			this.current.workShiftResetAmount += millis;
			if (this.current.splitSleeperCombination.advance(millis, this.current)) {
				this.current.isInSplitSleeperCombination = true;
			}

			accumulateOffDuty(millis);
			checkDailyReset(millis);
			checkConsecutiveReset(millis);
		}

	}

	public final void checkDailyReset(long millis) {
		// The remaining amount is decremented in place, then compared after rounding to hours.
		// Example: 8 h left and 8 h off reaches 0 and triggers the reset.
		double overage = DateFormats.toRoundedHours(this.current.dailyResetAmount -= millis);

		// if the daily reset rule has been met, reset all
		// daily accumulators
		if (overage <= 0) {
			this.current.driveTimeAccumulated = 0;
			this.current.dutyTimeAccumulated = 0;
			this.current.workShiftTimeAccumulated = 0;
			this.current.splitSleeperCombination = createInitialState();
			this.current.isInSplitSleeperCombination = false;
		}

		// an off-duty period of 24 hours or more records a restart
		if (DateFormats.toHours(millis) >= 24.0) {
			updateRestartTime(millis);
		}		
	}
	
	public final void checkConsecutiveReset(long millis) {
		// Like checkDailyReset, this drains weeklyResetAmount in place and compares it after
		// rounding.
		double overage = DateFormats.toRoundedHours(this.current.weeklyResetAmount -= millis);
		
		// if the consecutive reset rule has been met, reset all
		// consecutive accumulators
		if (overage <= 0) {
			this.current.driveTimeAccumulated = 0;
			this.current.dutyTimeAccumulated = 0;
			this.current.workShiftTimeAccumulated = 0;
			this.current.workShiftResetAmount = 0;
			this.current.weeklyDutyTimeAccumulated = 0;
			this.current.splitSleeperCombination = createInitialState();
			
			// reset the day limits as well.
			this.dailyTotals = new Hashtable<>();
		}	
	}
	
	public void updateRestartTime(long millis) {
		// The restart begins at the log start and ends millis after the recent duty timestamp.
		this.current.recent24HourOffDutyPeriod = this.current.logStartTimestamp;

		// The restart ends at the recent duty timestamp plus the elapsed amount.
		Date recentDutyTimestamp = this.current.recentDutyTimestamp;
		TimeZone timeZone = DateFormats.timeZone;
		Calendar timebase = Calendar.getInstance();
		timebase.setTimeInMillis(recentDutyTimestamp.getTime() + millis);

		this.current.recent24HourOffDutyTimestamp = timebase.getTime();
		this.current.workShiftResetAmount = 0;
	}
	
	public final void accumulateOffDuty(long millis) {
		long actualMS = millis;

		// if logDateStartTime is after the recentDutyTimestamp,
		// then subtract the delta time since the last entry (while the
		// app was turned off).
		if (this.current.logStartTimestamp.compareTo(this.current.recentDutyTimestamp) > 0) {
			// The log-start adjustment is applied before the 30-minute test. Example: 40 min off
			// with a 15 min adjustment gives 25 min, which counts as nothing.
			actualMS -= (this.current.logStartTimestamp.getTime() - this.current.recentDutyTimestamp.getTime());
		}

		// off duty time is only counted if the 
		// amount of actual time is at least 30 minutes.
		if (actualMS < 1800000L) {
			actualMS = 0;
		}

		// UsHosRules.bundleRecent24Hour reads this total.
		this.current.recentDriveTimeAccumulated += actualMS;
	}

	@Override
	public final Bundle bundleDutyState(HoursOfServiceSummary current) {
		int allowed = (int) (this.drivingLimit / 3600000L);
		long used = current.dutyTimeAccumulated;
		long avail = this.drivingLimit - used;
		
		avail = (avail < 0) ? 0 : avail;
				
		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed", allowed);
		pegBundle.putString("regsection", dutyRegSection);
		pegBundle.putString("regdecription", dutyRegDescription);
		return pegBundle;
	}
	
	@Override
	public Bundle bundleDutyTime(HoursOfServiceSummary current) {
		int allowed = (int) (this.breakLimit / 3600000L);
		long used = current.weeklyDutyTimeAccumulated;
		long avail = (this.breakLimit > used)
				? (this.breakLimit - used)
				: 0;
		String reason = null;		
		// Once the reset amount reaches cycleDuration, nothing is available and the cycle section
		// becomes the reason. Otherwise the reason stays null.
		if (current.workShiftResetAmount >= this.cycleDuration) {
			avail = 0;
			reason = cycleRegSection;
		}

		avail = (avail < 0) ? 0 : avail;
		
		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed", allowed);
		pegBundle.putString("regsection", reason);
		pegBundle.putString("regdecription", null);
		return pegBundle;
	}
	
	@Override
	public final Bundle bundleResetAmounts(HoursOfServiceSummary current) {
		// 1209600000 / 3600000 = 336 hours.
		int allowed = (int) (this.cycleDuration / 3600000L);
		long avail = this.cycleDuration - current.workShiftResetAmount;
		
		if (current.recent24HourOffDutyTimestamp != null) {
			// Projects the restart onto the day recorded in recent24HourOffDutyPeriod.
			int offset = DateFormats.daysBetween(current.recent24HourOffDutyPeriod, current.recent24HourOffDutyTimestamp);

			Date recent24HourOffDutyPeriod = DateFormats.addDays(current.recent24HourOffDutyPeriod, offset);
			Date logDateMinus14 = DateFormats.addDays(current.logStartTimestamp, -14);
			// When the log date minus 14 days is the day before that projected restart, avail
			// becomes the device-clock time left until the next log date.
			if (logDateMinus14.compareTo(DateFormats.addDays(recent24HourOffDutyPeriod, -1)) == 0) {
				Date nextLogDate = DateFormats.addDays(current.logStartTimestamp, 1);
				avail = nextLogDate.getTime() - ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().getMillis();
			}
		}
			
		long used = current.workShiftResetAmount;
		
		avail = (avail < 0) ? 0 : avail;
				
		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed", allowed);
		pegBundle.putString("regsection", cycleRegSection);
		return pegBundle;
	}
	
	@Override
	public final Bundle bundleSleeper(HoursOfServiceSummary current) {
		// Return the Bundle with the least available time from the drive time,
		// short haul, Canada deferral and duty time bundles
		Bundle driveTime = bundleDriveTime(current);
		Bundle driveBundle = bundleShortHaul(current);
		Bundle canadaBundle = bundleCanadaDeferral(current);
		Bundle dutyBundle = bundleDutyTime(current);
		
		long driveAvail = driveTime.getLong("avail");
		// dutyAvail comes from short haul, sixtyHourAvail from duty time, and
		// oneHundredSixtyHourAvail from the Canada deferral bundle.
		long dutyAvail = driveBundle.getLong("avail");
		long oneHundredSixtyHourAvail = canadaBundle.getLong("avail");
		long sixtyHourAvail = dutyBundle.getLong("avail");
		
		// Each test means "no greater than all the others". Ties go to short haul, then duty time,
		// then the Canada deferral, and drive time comes last.
		if (!(dutyAvail > driveAvail || dutyAvail > sixtyHourAvail || dutyAvail > oneHundredSixtyHourAvail)) {
			return driveBundle;
		}
		else if (!(sixtyHourAvail > driveAvail || sixtyHourAvail > dutyAvail || sixtyHourAvail > oneHundredSixtyHourAvail)){
			return dutyBundle;
		}
		else if (!(oneHundredSixtyHourAvail > dutyAvail || oneHundredSixtyHourAvail > driveAvail || oneHundredSixtyHourAvail > sixtyHourAvail)) {
			return canadaBundle;
		}
		else {
			return driveTime;
		}
	}
	
	public BaseHosRules(RuleConfig config) {
		super(config);
	}

}
