/*
 * A Cycle 1 rule that sets a seven-day cycle and a 129,600,000 ms (36-hour) driving cap. Duty-time
 * bundles get the Cycle 1 section label when the parent leaves none.
 */
package app.hos.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public class Cycle1Rule extends UsHosRules {
	public Cycle1Rule(RuleConfig config) {
		super(config);
	}

	@Override
	public void resetState(RuleConfig config) {
        super.resetState(config);
		this.breakLimit = 252000000L;
		this.cycleDays = 7;
		this.maxDrivingMillis = 129600000L;
		
		// Initialize reset amounts
		this.current.weeklyResetAmount = this.maxDrivingMillis;
	}
	
	@Override
	public final Bundle bundleDutyTime(HoursOfServiceSummary state) {
        Bundle b = super.bundleDutyTime(state);
        // The fallback applies only when the key is missing, null or empty, so a section set by
        // the parent is kept.
        if(!b.containsKey("regsection") || b.getString("regsection") == null || b.getString("regsection").equals("")) {
            b.putString("regsection", "(26)");
            b.putString("regdecription", "70 Hours On Duty in Cycle 1");
        }
        return b;
	}
}
