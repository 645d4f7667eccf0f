/*
 * An extended Cycle 1 rule on RuleBase with a seven-day cycle, a weekly driving cap of 129,600,000
 * ms and a breakLimit of 288,000,000. Duty bundles get the 80-hour cycle label when the parent
 * sets no section.
 */
package app.hos.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public class ExtendedCycle1Rule extends RuleBase {

    public ExtendedCycle1Rule(RuleConfig config) {
        super(config);
    }

    /**
     * This is final, so subclasses such as DrivingLimitRule keep these limits and can only change
     * the duty handlers and bundles.
     */
    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);
        this.breakLimit = 288000000L;
        this.cycleDays = 7;
        this.maxDrivingMillis = 129600000L;

        // Initialize reset amounts
        HoursOfServiceSummary initialState = this.current;
        // The weekly reset amount starts at the driving cap, which is the same value the
        // subclasses' on-duty handlers restore.
        initialState.weeklyResetAmount = this.maxDrivingMillis;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary state) {
        Bundle b = super.bundleDutyTime(state);
        // A section already set by the parent is kept. Only a missing, null or empty one is
        // replaced.
        if(!b.containsKey("regsection") || b.getString("regsection") == null || b.getString("regsection").equals("")) {
            b.putString("regsection", "(51)");
            b.putString("regdecription", "80 Hours On Duty in Cycle 1");
        }
        return b;
    }
}
