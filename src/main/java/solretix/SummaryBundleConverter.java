/*
 * Declares how an implementation builds an HoursOfServiceSummary from prior-log state and turns
 * groups of its fields into Android Bundle objects. It also declares getters for a next date, a
 * validity span, a schema version and several Long values.
 */
package solretix;

import android.os.Bundle;

import java.util.Date;

public interface SummaryBundleConverter {
    void setListener(LogHeader listener);

    HoursOfServiceSummary createSummary(Date priorLogDate, DutyStatus recentStatus, long recentLength, CycleType cycleRule);

    Date getNextDate(Date priorLogDate);

    long getValidityMillis();

    int getSchemaVersion();

    long getDutyTimeMillis(HoursOfServiceSummary summary);

    /**
     * These getters return boxed Long values, so a caller must allow for null.
     */
    Long getLogStartValue();

    Long getCycle2Value();

    Long getShiftValue();

    Long getWeeklyResetValue();

    Long getRecentDutyValue();

    Long getCycleValue();

    Long getOilfieldValue();

    /**
     * Every bundle method takes a summary except bundleLogDate, which takes a Date.
     */
    Bundle bundleCanadaDeferral(HoursOfServiceSummary summary);

    Bundle bundleAccumulators(HoursOfServiceSummary summary);

    Bundle bundleLogDate(Date logDate);

    Bundle bundleDutyState(HoursOfServiceSummary summary);

    Bundle bundleResetAmounts(HoursOfServiceSummary summary);

    Bundle bundleRecent24Hour(HoursOfServiceSummary summary);

    Bundle bundleSleeper(HoursOfServiceSummary summary);

    Bundle bundleFlags(HoursOfServiceSummary summary);

    Bundle bundleShortHaul(HoursOfServiceSummary summary);

    Bundle bundleSplitSleeper(HoursOfServiceSummary summary);

    Bundle bundleDriveTime(HoursOfServiceSummary summary);

    Bundle bundleDutyTime(HoursOfServiceSummary summary);
}
