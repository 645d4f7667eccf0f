/*
 * Holds hours-of-service accumulators, reset amounts, flags and timestamps as public mutable
 * fields that other code reads and writes directly. copy() builds a new summary field by field.
 * Numbers, flags and enum values are copied by value, Date and status references are shared, and
 * the split sleeper combination is rebuilt with its entry stack so the copy's stack can change
 * without touching the original. toString renders most fields for logging.
 */
package solretix;

import java.util.Date;

/**
 * Accumulated hours-of-service state, with a copy that also duplicates the split sleeper
 * combination and its entries.
 */
public final class HoursOfServiceSummary implements Cloneable {

    /**
     * The Date fields are shared with any copy, so changing a Date object in place shows through
     * both summaries.
     */
    public Date validityTimestamp = null;
    public Date logStartTimestamp = null;
    public Date recentDutyTimestamp = null;
    /**
     * This field has no initial value, so it stays null until set, and copy() shares the
     * reference.
     */
    public DutyStatus recentDutyStatus;
    public long recentDutyLength = 0L;
    /**
     * Starts at CycleType.Null rather than a Java null, so it can be read before any assignment.
     */
    public CycleType recentDutyRuleset = CycleType.Null;
    public long driveTimeAccumulated = 0L;
    public long dutyTimeAccumulated = 0L;
    public long logDateDriveTimeAccumulated = 0L;
    public long logDateDutyTimeAccumulated = 0L;
    public long recentDriveTimeAccumulated = 0L;
    public long recentDutyTimeAccumulated = 0L;
    public long workShiftTimeAccumulated = 0L;
    public long weeklyDutyTimeAccumulated = 0L;
    public long dailyResetAmount = 0L;
    public long weeklyResetAmount = 0L;
    public boolean isShortHaulExceptionAvailable = false;
    public boolean is34HourResetAllowed = false;
    /**
     * Null until assigned; this is the one field that copy() rebuilds as a new object instead of
     * sharing.
     */
    public RuleSet splitSleeperCombination;
    public Date recent24HourOffDutyPeriod = null;
    public Date recent24HourOffDutyTimestamp = null;
    public long driveTimeAccumulated8HourRule = 0L;
    /**
     * Starts at CanadaDeferralType.None rather than a Java null.
     */
    public CanadaDeferralType canadaDeferralType = CanadaDeferralType.None;
    public long consecutiveOffDutyAccumulated = 0L;
    public long cycle2OffDutyResetAmount = 0L;
    public boolean hasDrivingOccurredAfterReset = false;
    public long workShiftResetAmount = 0L;
    public long oilfieldShortHaulReset = 0L;
    public boolean isInSplitSleeperCombination = false;

    /** Copies the summary; the split sleeper combination and its periods are copied as new objects. */
    public final HoursOfServiceSummary copy() {
        // copy() sets every field declared above, so a field added to the class must also be added
        // here, or the copy will keep that field's default.
        HoursOfServiceSummary copy = new HoursOfServiceSummary();
        copy.dailyResetAmount = dailyResetAmount;
        copy.driveTimeAccumulated = driveTimeAccumulated;
        copy.driveTimeAccumulated8HourRule = driveTimeAccumulated8HourRule;
        copy.consecutiveOffDutyAccumulated = consecutiveOffDutyAccumulated;
        copy.dutyTimeAccumulated = dutyTimeAccumulated;
        copy.isShortHaulExceptionAvailable = isShortHaulExceptionAvailable;
        copy.is34HourResetAllowed = is34HourResetAllowed;
        copy.recentDutyLength = recentDutyLength;
        copy.recentDutyStatus = recentDutyStatus;
        copy.recentDutyTimestamp = recentDutyTimestamp;
        copy.recentDutyRuleset = recentDutyRuleset;
        copy.validityTimestamp = validityTimestamp;
        copy.weeklyDutyTimeAccumulated = weeklyDutyTimeAccumulated;
        copy.weeklyResetAmount = weeklyResetAmount;
        copy.logDateDriveTimeAccumulated = this.logDateDriveTimeAccumulated;
        copy.logDateDutyTimeAccumulated = logDateDutyTimeAccumulated;
        copy.recentDriveTimeAccumulated = recentDriveTimeAccumulated;
        copy.recentDutyTimeAccumulated = recentDutyTimeAccumulated;
        copy.logStartTimestamp = logStartTimestamp;
        copy.workShiftTimeAccumulated = workShiftTimeAccumulated;
        copy.workShiftResetAmount = workShiftResetAmount;
        copy.recent24HourOffDutyPeriod = recent24HourOffDutyPeriod;
        copy.recent24HourOffDutyTimestamp = recent24HourOffDutyTimestamp;
        copy.cycle2OffDutyResetAmount = cycle2OffDutyResetAmount;
        copy.canadaDeferralType = canadaDeferralType;
        copy.hasDrivingOccurredAfterReset = hasDrivingOccurredAfterReset;
        copy.oilfieldShortHaulReset = oilfieldShortHaulReset;
        copy.isInSplitSleeperCombination = isInSplitSleeperCombination;
        RuleSet combination = splitSleeperCombination;
        // A null combination is skipped, which leaves the copy's field at its null default.
        if (combination != null) {
            // The constructor takes only the eight scalar values. The entries stack starts empty
            // and is filled below.
            RuleSet combinationCopy = new RuleSet(combination.breakHours, combination.shortBreakLimit,
                    combination.resetLimit, combination.cycleLimit, combination.splitEligible,
                    combination.allowsExtension, combination.hasSleeper, combination.isFlexible);
            // Entries are pushed bottom first, so the copy keeps the original's top.
            for (RuleEntry entry : combination.entries) {
                // Each entry is recreated, so later changes to the copy's entries do not touch
                // the original's. Their timestamps are still shared Date references.
                RuleEntry entryCopy = new RuleEntry(entry.rule == combination ? combinationCopy : entry.rule);
                // The RuleEntry constructor takes only the rule. An entry whose rule was the
                // original combination gets combinationCopy instead, so the copied stack points
                // back to its own owner, while entries tied to any other RuleSet keep that shared
                // reference.
                entryCopy.startTime = entry.startTime;
                entryCopy.statusTime = entry.statusTime;
                entryCopy.drivingElapsed = entry.drivingElapsed;
                entryCopy.offDutyTime = entry.offDutyTime;
                entryCopy.duration = entry.duration;
                entryCopy.isRestBreak = entry.isRestBreak;
                entryCopy.isPersonal = entry.isPersonal;
                entryCopy.isDriving = entry.isDriving;
                combinationCopy.entries.push(entryCopy);
            }
            copy.splitSleeperCombination = combinationCopy;
        }
        return copy;
    }

    /**
     * The string leaves out recentDriveTimeAccumulated, recentDutyTimeAccumulated,
     * workShiftResetAmount and recent24HourOffDutyTimestamp, and it shows splitSleeperCombination
     * through that object's own toString.
     */
    @Override
    public final String toString() {
        return "HoursOfServiceSummary{" +
                "validityTimestamp=" + validityTimestamp +
                ", logStartTimestamp=" + logStartTimestamp +
                ", recentDutyTimestamp=" + recentDutyTimestamp +
                ", recentDutyStatus=" + recentDutyStatus +
                ", recentDutyLength=" + recentDutyLength +
                ", recentDutyRuleset=" + recentDutyRuleset +
                ", driveTimeAccumulated=" + driveTimeAccumulated +
                ", dutyTimeAccumulated=" + dutyTimeAccumulated +
                ", logDateDriveTimeAccumulated=" + logDateDriveTimeAccumulated +
                ", logDateDutyTimeAccumulated=" + logDateDutyTimeAccumulated +
                ", workShiftTimeAccumulated=" + workShiftTimeAccumulated +
                ", weeklyDutyTimeAccumulated=" + weeklyDutyTimeAccumulated +
                ", dailyResetAmount=" + dailyResetAmount +
                ", weeklyResetAmount=" + weeklyResetAmount +
                ", isShortHaulExceptionAvailable=" + isShortHaulExceptionAvailable +
                ", is34HourResetAllowed=" + is34HourResetAllowed +
                ", splitSleeperCombination=" + splitSleeperCombination +
                ", cycle2OffDutyResetAmount=" + cycle2OffDutyResetAmount +
                ", recent24HourOffDutyPeriod=" + recent24HourOffDutyPeriod +
                ", canadaDeferralType=" + canadaDeferralType +
                ", driveTimeAccumulated8HourRule=" + driveTimeAccumulated8HourRule +
                ", consecutiveOffDutyAccumulated=" + consecutiveOffDutyAccumulated +
                ", hasDrivingOccurredAfterReset=" + hasDrivingOccurredAfterReset +
                ", oilfieldShortHaulReset=" + oilfieldShortHaulReset +
                ", isInSplitSleeperCombination=" + isInSplitSleeperCombination +
                '}';
    }
}
