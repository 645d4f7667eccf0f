package solretix;

import java.util.Date;
import java.util.Stack;

/**
 * Accumulated hours-of-service state, with a copy that also duplicates the split sleeper
 * combination and its periods.
 */
public final class HoursOfServiceSummary implements Cloneable {

    public Date _validityTimestamp = null;
    public Date _logStartTimestamp = null;
    public Date _recentDutyTimestamp = null;
    /**
     * This has no default, so it stays null until assigned.
     */
    public DutyStatus _recentDutyStatus;
    public long _recentDutyLength = 0L;
    /**
     * This defaults to CycleType.Null rather than null.
     */
    public CycleType _recentDutyRuleset = CycleType.Null;
    public long _driveTimeAccumulated = 0L;
    public long _dutyTimeAccumulated = 0L;
    public long _logDateDriveTimeAccumulated = 0L;
    public long _logDateDutyTimeAccumulated = 0L;
    public long _recentDriveTimeAccumulated = 0L;
    public long _recentDutyTimeAccumulated = 0L;
    public long _workShiftTimeAccumulated = 0L;
    public long _weeklyDutyTimeAccumulated = 0L;
    public long _dailyResetAmount = 0L;
    public long _weeklyResetAmount = 0L;
    public boolean _isShortHaulExceptionAvailable = false;
    public boolean _is34HourResetAllowed = false;
    /**
     * null means there is no split sleeper combination, and copy() keeps it null.
     */
    public RuleSet _splitSleeperCombination;
    public Date _recent24HourOffDutyPeriod = null;
    public Date _recent24HourOffDutyTimestamp = null;
    public long _driveTimeAccumulated8HourRule = 0L;
    /**
     * This defaults to CanadaDeferralType.None rather than null.
     */
    public CanadaDeferralType _canadaDeferralType = CanadaDeferralType.None;
    public long _consecutiveOffDutyAccumulated = 0L;
    public long _cycle2OffDutyResetAmount = 0L;
    public boolean _hasDrivingOccurredAfterReset = false;
    public long _workShiftResetAmount = 0L;
    public long _oilfieldshorthaulreset = 0L;
    public boolean _isInSplitSleeperCombination = false;

    /** Copies the summary; the split sleeper combination and its periods are copied as new objects. */
    public final HoursOfServiceSummary copy() {
        // Fields are copied one by one, so any new field must also be added here and in toString.
        // Date fields are copied as references, so both summaries share the same Date objects.
        HoursOfServiceSummary copy = new HoursOfServiceSummary();
        copy._dailyResetAmount = _dailyResetAmount;
        copy._driveTimeAccumulated = _driveTimeAccumulated;
        copy._driveTimeAccumulated8HourRule = _driveTimeAccumulated8HourRule;
        copy._consecutiveOffDutyAccumulated = _consecutiveOffDutyAccumulated;
        copy._dutyTimeAccumulated = _dutyTimeAccumulated;
        copy._isShortHaulExceptionAvailable = _isShortHaulExceptionAvailable;
        copy._is34HourResetAllowed = _is34HourResetAllowed;
        copy._recentDutyLength = _recentDutyLength;
        copy._recentDutyStatus = _recentDutyStatus;
        copy._recentDutyTimestamp = _recentDutyTimestamp;
        copy._recentDutyRuleset = _recentDutyRuleset;
        copy._validityTimestamp = _validityTimestamp;
        copy._weeklyDutyTimeAccumulated = _weeklyDutyTimeAccumulated;
        copy._weeklyResetAmount = _weeklyResetAmount;
        copy._logDateDriveTimeAccumulated = this._logDateDriveTimeAccumulated;
        copy._logDateDutyTimeAccumulated = _logDateDutyTimeAccumulated;
        copy._recentDriveTimeAccumulated = _recentDriveTimeAccumulated;
        copy._recentDutyTimeAccumulated = _recentDutyTimeAccumulated;
        copy._logStartTimestamp = _logStartTimestamp;
        copy._workShiftTimeAccumulated = _workShiftTimeAccumulated;
        copy._workShiftResetAmount = _workShiftResetAmount;
        copy._recent24HourOffDutyPeriod = _recent24HourOffDutyPeriod;
        copy._recent24HourOffDutyTimestamp = _recent24HourOffDutyTimestamp;
        copy._cycle2OffDutyResetAmount = _cycle2OffDutyResetAmount;
        copy._canadaDeferralType = _canadaDeferralType;
        copy._hasDrivingOccurredAfterReset = _hasDrivingOccurredAfterReset;
        copy._oilfieldshorthaulreset = _oilfieldshorthaulreset;
        copy._isInSplitSleeperCombination = _isInSplitSleeperCombination;
        RuleSet combination = _splitSleeperCombination;
        // A null combination leaves the copy's combination null.
        if (combination != null) {
            // The constructor takes only the eight scalar values. The periods stack starts empty
            // and is filled below.
            RuleSet combinationCopy = new RuleSet(combination.firstPeriodStart, combination.firstPeriodEnd,
                    combination.secondPeriodStart, combination.secondPeriodEnd, combination.firstPeriodLength,
                    combination.secondPeriodLength, combination.driveTimeAccumulated, combination.dutyTimeAccumulated);
            // Periods are read from the top of the stack down and pushed onto the copy.
            int size = combination.periods.size();
            while (--size >= 0) {
                SleeperPeriod period = combination.periods.elementAt(size);
                Stack<SleeperPeriod> periods = combinationCopy.periods;
                // Each period is recreated, so later changes to the copy's periods do not touch
                // the original's. Their timestamps are still shared Date references.
                SleeperPeriod periodCopy = new SleeperPeriod(period.dutyStatus);
                periodCopy.startTimestamp = period.startTimestamp;
                periodCopy.endTimestamp = period.endTimestamp;
                periodCopy.length = period.length;
                periodCopy.ruleset = period.ruleset;
                periodCopy.driveTime = period.driveTime;
                periodCopy.dutyTime = period.dutyTime;
                periodCopy.isQualifying = period.isQualifying;
                periodCopy.isSleeperBerth = period.isSleeperBerth;
                periods.push(periodCopy);
            }
            copy._splitSleeperCombination = combinationCopy;
        }
        return copy;
    }

    @Override
    public final String toString() {
        // Values are concatenated as they are, so null Dates and a null combination print as
        // "null".
        return "HoursOfServiceSummary{" +
                "_validityTimestamp=" + _validityTimestamp +
                ", _logStartTimestamp=" + _logStartTimestamp +
                ", _recentDutyTimestamp=" + _recentDutyTimestamp +
                ", _recentDutyStatus=" + _recentDutyStatus +
                ", _recentDutyLength=" + _recentDutyLength +
                ", _recentDutyRuleset=" + _recentDutyRuleset +
                ", _driveTimeAccumulated=" + _driveTimeAccumulated +
                ", _dutyTimeAccumulated=" + _dutyTimeAccumulated +
                ", _logDateDriveTimeAccumulated=" + _logDateDriveTimeAccumulated +
                ", _logDateDutyTimeAccumulated=" + _logDateDutyTimeAccumulated +
                ", _workShiftTimeAccumulated=" + _workShiftTimeAccumulated +
                ", _weeklyDutyTimeAccumulated=" + _weeklyDutyTimeAccumulated +
                ", _dailyResetAmount=" + _dailyResetAmount +
                ", _weeklyResetAmount=" + _weeklyResetAmount +
                ", _isShortHaulExceptionAvailable=" + _isShortHaulExceptionAvailable +
                ", _is34HourResetAllowed=" + _is34HourResetAllowed +
                ", _splitSleeperCombination=" + _splitSleeperCombination +
                ", _cycle2OffDutyResetAmount=" + _cycle2OffDutyResetAmount +
                ", _recent24HourOffDutyPeriod=" + _recent24HourOffDutyPeriod +
                ", _canadaDeferralType=" + _canadaDeferralType +
                ", _driveTimeAccumulated8HourRule=" + _driveTimeAccumulated8HourRule +
                ", _consecutiveOffDutyAccumulated=" + _consecutiveOffDutyAccumulated +
                ", _hasDrivingOccurredAfterReset=" + _hasDrivingOccurredAfterReset +
                ", _oilfieldshorthaulreset=" + _oilfieldshorthaulreset +
                ", _isInSplitSleeperCombination=" + _isInSplitSleeperCombination +
                '}';
    }
}
