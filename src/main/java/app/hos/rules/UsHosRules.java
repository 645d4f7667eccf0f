/*
 * Sets the limits, labels and per-log deferral adjustments that BaseHosRules reads, and turns the
 * tracker's accumulators into used, available and allowed figures with regulation labels.
 * resetState loads fixed limits, and setListener adjusts the driving limit and off-duty allowances
 * for each log before handing on to the base class. Driving and on-duty events zero
 * recentDutyTimeAccumulated, while off-duty and sleeper events add to it, so bundleAccumulators
 * sees only off time since the last duty event. The label fields are static, so the latest
 * resetState or setListener call sets them for every instance.
 */
package app.hos.rules;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.CanadaDeferralType;
import solretix.HoursOfServiceSummary;
import solretix.LogHeader;
import solretix.RuleConfig;
import solretix.RuleSet;

import java.util.Date;

public class UsHosRules extends BaseHosRules {

	@Override
	public void resetState(RuleConfig config) {
		// The base call runs first; the limits below are assigned after it returns. In
		// milliseconds, 46,800,000 is 13 h, 50,400,000 is 14 h, 28,800,000 is 8 h, 36,000,000 is
		// 10 h, 57,600,000 is 16 h, 93,600,000 is 26 h and 1,209,600,000 is 14 days.
		super.resetState(config);
		cycleRegSection = "(25)";
		dutyRegSection = "(13)(2)";
		dutyRegDescription = "14 Hours On Duty Since Last Break";
		consecutiveOffDutyRegSection = "(13)(3)";
		consecutiveOffDutyRegDescription = "16 Elapsed Hours On-Duty";
		drivingRegSection = "(12)(1)";
		drivingRegDescription = "13 Hours Driving in a Day";
		offDutyRegSection = "(14)(1)";
		offDutyRegDescription = "10 Hours Off Duty in a Day";
		drivingLimitBase = 46800000L;
		drivingLimit2 = 46800000L;
		dutyWindow = 50400000L;
		consecutiveOffDutyBase = 28800000L;
		consecutiveOffDutyAvailable = 28800000L;
		offDutyBase = 36000000L;
		offDutyRequired = 36000000L;
		shiftLimit = 28800000L;
		cycleMillis = 46800000L;
		drivingLimit = 50400000L;
		maxDutyWindow = 57600000L;
		twoDayDrivingLimit = 93600000L;
		cycleDuration = 1209600000L;
	}

	public UsHosRules(RuleConfig config) {
		super(config);
	}

	@Override
	public final RuleSet createInitialState() {
		// The base class calls this on reset and whenever a daily or consecutive reset clears the
		// split sleeper state, so exemption is read from isExempt each time.
		return this.isExempt ?
				new RuleSet(4.0, 4.0, 8.0, 8.0, false, false, false, false) :
					new RuleSet(2.0, 2.0, 8.0, 10.0, false, false, false, false);
	}
	
	@Override
	public final void onDriving(long millis) {
		super.onDriving(millis);
		// Any driving period restarts the count of off time since the last duty event.
		this.current.recentDutyTimeAccumulated = 0;
	}
	
	@Override
	public void onOffDuty(long millis) {
		super.onOffDuty(millis);
		// Off-duty time adds to the run of off time that bundleAccumulators measures.
		this.current.recentDutyTimeAccumulated += millis;
	}
	
	@Override
	public void onOn(long millis) {
		super.onOn(millis);
		this.current.recentDutyTimeAccumulated = 0;
	}
	
	@Override
	public final void onSleeper(long millis) {
		super.onSleeper(millis);
		this.current.recentDutyTimeAccumulated += millis;
	}

	@Override
	public Bundle bundleDriveTime(HoursOfServiceSummary current) {
		int allowed = (int) (this.cycleMillis / 3600000L);
		long used = current.driveTimeAccumulated;
		// Two budgets compete: time since the last break and the current log day's limit. Example:
		// 5 h driven since the break leaves 8 h, but 12 h on the log date against 13 h leaves 1 h,
		// so the log-date figures and labels are reported.
		long avail = this.cycleMillis - used;
		long logDateAvail = this.drivingLimit2 - current.logDateDriveTimeAccumulated;
		String pegSection = "(13)(1)";
		String pegDescription = "13 Hours Driving Since Last Break";

		// Outside of a deferral day one, the log date driving limit applies when it
		// leaves less time than the limit since the last break.
		if (this.current.canadaDeferralType != CanadaDeferralType.DayOne && logDateAvail < avail) {
			used = current.logDateDriveTimeAccumulated;
			avail = logDateAvail;
			pegSection = drivingRegSection;
			pegDescription = drivingRegDescription;
		}

		// Clamped because used can exceed either limit.
		avail = (avail < 0) ? 0 : avail;

		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed", allowed);
		pegBundle.putString("regsection", pegSection);
		pegBundle.putString("regdecription", pegDescription);
		return pegBundle;
	}
	
	@Override
	public Bundle bundleShortHaul(HoursOfServiceSummary current) {
		int allowed = (int) (this.drivingLimit / 3600000L);
		long used = current.dutyTimeAccumulated;
		long avail = this.drivingLimit - used;
		long logDateAvail = this.dutyWindow - current.logDateDutyTimeAccumulated;
		String pegSection = dutyRegSection;
		String pegDescription = dutyRegDescription;

		// Only with no deferral does the log-date duty window replace the since-break figure, and
		// allowed then comes from dutyWindow.
		if (this.current.canadaDeferralType == CanadaDeferralType.None &&
				logDateAvail < avail) {
			allowed = (int) (DateFormats.toHours(this.dutyWindow));
			used = current.logDateDutyTimeAccumulated;
			avail = logDateAvail;
			pegSection = "(12)(2)";
			pegDescription = "14 Hours On Duty in a Day";
		}
				
		avail = (avail < 0) ? 0 : avail;
				
		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed", allowed);
		pegBundle.putString("regsection", pegSection);
		pegBundle.putString("regdecription", pegDescription);
		return pegBundle;
	}

	@Override
	public final Bundle bundleSplitSleeper(HoursOfServiceSummary current) {
		// Reports only log-date duty time against dutyWindow, with no since-break comparison.
		int allowed = (int) (DateFormats.toHours(this.dutyWindow));
		long used = current.logDateDutyTimeAccumulated;
		long avail = this.dutyWindow - used;
		String pegSection = "(12)(2)";
		String pegDescription = "14 Hours On Duty in a Day";

		avail = (avail < 0) ? 0 : avail;

		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed", allowed);
		pegBundle.putString("regsection", pegSection);
		pegBundle.putString("regdecription", pegDescription);
		return pegBundle;
	}
	
	@Override
	public void setListener(LogHeader log) {
		// Reset the driving limit for every log
		this.drivingLimit2 = this.drivingLimitBase;
		drivingRegSection = "(12)(1)";
		drivingRegDescription = "13 Hours Driving in a Day";

		// Stored so that bundleDriveTime and bundleShortHaul can choose their figures for this
		// log.
		this.current.canadaDeferralType = log.canadaDeferralType;
		
		// Check if it is the second day of a deferral
		if (this.current.canadaDeferralType == CanadaDeferralType.DayTwo) {
			
			// If the previous log date was day one, then the two day driving limit applies
			if (this.current.logStartTimestamp != null) {
			
				Date prevDate = DateFormats.addDays(log.logDate, -1);

				// The two-day limit applies only when the stored log start is exactly one day
				// before this log's date. Example: 11 h driven on day one leaves 15 h of the 26 h,
				// and a negative remainder becomes 0.
				if (this.current.logStartTimestamp.compareTo(prevDate) == 0) {
					long avail = this.twoDayDrivingLimit - this.current.logDateDriveTimeAccumulated;
					this.drivingLimit2 = avail < 0 ? 0 : avail;
					// The next log passed to this method sets these static labels back.
					drivingRegSection = "(16)(d)";
					drivingRegDescription = "26 Hours Driving in Two Days";
				}
			}
			
			// reset the recent duty time on the second day
			this.current.recentDutyTimeAccumulated = 0;
		}
		
		// An Integer is compared with an enum ordinal, so the declaration order of
		// CanadaDeferralType must stay in step with stored deferral types.
		if (log.deferralType.intValue() == CanadaDeferralType.None.ordinal()) {
			offDutyRegSection = "(14)(1)";
			offDutyRegDescription = "10 Hours Off Duty in a Day";

			// reset consecutive values
			this.consecutiveOffDutyAvailable = this.consecutiveOffDutyBase;
			this.offDutyRequired = this.offDutyBase;
		}
		else {
			
			// Adjust the off duty allowances by the deferred minutes of the log
			long logMS = log.deferralMinutes.intValue() * 60 * 1000;

			// Day one lowers the required off-duty time by the deferred amount; any other deferral
			// raises both allowances. With a 10 h base and 2 h deferred, day one needs 8 h, while
			// otherwise 12 h off and 10 h consecutive are needed.
			if (log.deferralType.intValue() == CanadaDeferralType.DayOne.ordinal()) {
				this.consecutiveOffDutyAvailable = this.consecutiveOffDutyBase;
				this.offDutyRequired = this.offDutyBase - logMS;
				offDutyRegSection = "(16)";
			} else {
				this.consecutiveOffDutyAvailable = this.consecutiveOffDutyBase + logMS;
				this.offDutyRequired = this.offDutyBase + logMS;
				offDutyRegSection = "(16)(b)";
				offDutyRegDescription = "20 Hours Off Duty in Two Days";
			}
		}

		// Example: 28,800,000 ms is 480 minutes, which formats as "8:00"; with 90 deferred minutes
		// it is 570 minutes, giving "9:30".
		int offMinutes = (int) (this.consecutiveOffDutyAvailable / 1000 / 60);
		consecutiveOffDutyDescription = String.format("%s:%02d Consecutive Hours Off Duty", Integer.toString(offMinutes / 60), Integer.valueOf(offMinutes % 60));

		// The base method must be invoked after setting these vars above
		super.setListener(log);
	}
	
	@Override
	public final Bundle bundleCanadaDeferral(HoursOfServiceSummary current) {
		int allowed = (int) (DateFormats.toHours(this.maxDutyWindow));
		// The base class adds to workShiftTimeAccumulated on duty, off duty and sleeper periods,
		// so elapsed time counts against the 16 h window.
		long used = current.workShiftTimeAccumulated;
		long avail = this.maxDutyWindow - used;

		avail = (avail < 0) ? 0 : avail;
				
		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed", allowed);
		pegBundle.putString("regsection", consecutiveOffDutyRegSection);
		pegBundle.putString("regdecription", consecutiveOffDutyRegDescription);
		return pegBundle;
	}
	
	@Override
	public final Bundle bundleRecent24Hour(HoursOfServiceSummary current) {
		// Unlike the hourly bundles, this reports allowed in minutes under its own key.
		int allowed = (int) (this.offDutyRequired / 60000L);
		long used = current.recentDriveTimeAccumulated;
		long avail;
		
		// Capping used keeps avail at zero or more once enough off time has built up.
		if (used > this.offDutyRequired) { 
			used = this.offDutyRequired;
		}
		
		avail = this.offDutyRequired - used;
		
		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed_minutes", allowed);
		pegBundle.putString("regsection", offDutyRegSection);
		pegBundle.putString("regdecription", offDutyRegDescription);
		return pegBundle;
	}
	
	@Override
	public final Bundle bundleAccumulators(HoursOfServiceSummary current) {
		// Allowed is in minutes; the cap below keeps avail from going negative.
		int allowed = (int) (this.consecutiveOffDutyAvailable / 60000L);
		long used = current.recentDutyTimeAccumulated;
		long avail;

		if (used > this.consecutiveOffDutyAvailable) {  
			used = this.consecutiveOffDutyAvailable;
		}
		
		avail = this.consecutiveOffDutyAvailable - used;
		
		Bundle pegBundle = BundleFactory.createLongBundle("used", used);
		pegBundle.putLong("avail", avail);
		pegBundle.putInt("allowed_minutes", allowed);
		pegBundle.putString("regsection", "(16)(c)");
		// This static description is assigned in setListener for every log.
		pegBundle.putString("regdecription", consecutiveOffDutyDescription);
		return pegBundle;
	}
	
	public long drivingLimitBase;		// Default driving limit, restored for every log
	public long twoDayDrivingLimit;	// Driving limit over both days of a deferral
	public long drivingLimit2;			// Driving limit of the current log day
	public static String drivingRegSection;
	public static String drivingRegDescription;
	public long dutyWindow;
	/**
	 * Restored into consecutiveOffDutyAvailable for logs with no deferral.
	 */
	public long consecutiveOffDutyBase;
	public long consecutiveOffDutyAvailable;	// The amount of consecutive off duty time available
	public static String consecutiveOffDutyDescription;
	/**
	 * Restored into offDutyRequired for logs with no deferral and adjusted by deferred minutes
	 * otherwise.
	 */
	public long offDutyBase;
	public long offDutyRequired;		// The amount of off duty time required in the day
	public static String offDutyRegSection;
	public static String offDutyRegDescription;
	
	@Override
	public final Long getRecentDutyValue() {
		// Returns the per-log value that setListener sets before it calls the base method.
		return this.offDutyRequired;
	}
	
	@Override
	public final Long getCycle2Value() {
		return this.consecutiveOffDutyAvailable;
	}

}
