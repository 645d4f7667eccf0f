/*
 * Rule set whose limits and duty-status handling switch on a variant number fixed at construction.
 * Variant 0 sets C3 limits, keeps the parent's period handling and labels its bundles "C3".
 * Variant 1 sets MP limits, reports no short haul, uses its own on-duty, off-duty and sleeper
 * handling, and returns the parent's bundles unlabelled. The bundle methods and resetState are not
 * final, so subclasses can add a label and adjust limits.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

/**
* Rule set whose limits and behaviour depend on the variant:
* 0 for C3, 1 for MP.
*/
public class VariantRuleSet extends BaseHosRules {

    /**
     * Only 0 and 1 are named. Any other value follows the MP branch in resetState and the bundle
     * methods, but the C3 branch in isOnShortHaul and in the duty-status handlers.
     */
    public final int variant;

    public VariantRuleSet(RuleConfig settings, int variant) {
        // super() runs resetState before the variant is known (as 0), so it runs again once it is
        super(settings);
        this.variant = variant;
        // Runs resetState again with the real variant, so the selected branch's limits are the
        // ones left in place; subclass overrides of resetState also run twice.
        resetState(settings);
    }

    @Override
    public void resetState(RuleConfig settings) {
        switch (variant) {
            case 0: // C3
                // super.resetState runs first in each branch, so the assignments after it replace
                // the parent's defaults.
                super.resetState(settings);
                // limits in milliseconds
                cycleMillis = 43200000L;  // 12 h
                drivingLimit = 57600000L; // 16 h
                shiftLimit = 36000000L;   // 10 h
                breakLimit = 288000000L;  // 80 h
                cycleDays = 8;
                break;
            case 1: // MP
            default: 
                super.resetState(settings);
                // limits in milliseconds
                cycleMillis = 36000000L;  // 10 h
                drivingLimit = 54000000L; // 15 h
                // The MP branch leaves breakLimit and cycleDays as super.resetState set them;
                // MP60SevenHourRuleSet and MP70VariantRuleSet assign them after calling this.
                minBreakMs = 54000000L;   // 15 h
                shiftLimit = 28800000L;   // 8 h
                break;
        }
    }

    @Override
    public final boolean isOnShortHaul() {
        switch (variant) {
            case 1: // MP
                // MP never reports short haul, whatever the parent would say.
                return false;
            case 0: // C3
            default:
                return super.isOnShortHaul();
        }
    }
  
    @Override
    public final void onOn(long millis) {
        switch (variant) {
            case 1: // MP
                // MP on-duty updates the duty totals and reset amounts, clears lastResetDate,
                // marks the day worked and sets started; this branch does not call advanceTime.
                current.dutyTimeAccumulated += millis;
                current.weeklyDutyTimeAccumulated += millis;
                current.dailyResetAmount = shiftLimit;
                current.weeklyResetAmount = maxDrivingMillis;

                lastResetDate = null;

                markDayWorked();

                if (!started) {
                    started = true;
                }
                break;
            case 0: // C3
            default:
                super.onOn(millis);
                break;
        }
    }

    @Override
    public final void onOffDuty(long millis) {
        switch (variant) {
            case 1: // MP
                // MP off-duty only records the reset window start if none is set, then runs the
                // drive and shift checks; the period length is added to no total here.
                if (lastResetDate == null) {
                    lastResetDate = current.recentDutyTimestamp;
                }
                checkDriveReset(millis);
                checkShiftReset(millis);
                break;
            case 0: // C3
            default:
                super.onOffDuty(millis);
                break;
        }
    }

    @Override
    public final void onSleeper(long millis) {
        switch (variant) {
            case 1: // MP
                // MP handles sleeper time exactly like off-duty time, with no split-sleeper step.
                if (lastResetDate == null) {
                    lastResetDate = current.recentDutyTimestamp;
                }
                checkDriveReset(millis);
                checkShiftReset(millis);
                break;
            case 0: // C3
            default:
                super.onSleeper(millis);
                break;
        }
    }

    @Override
    public Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle bundle;
        switch (variant) {
            case 0: // C3
                bundle = super.bundleDriveTime(summary);
                bundle.putString("regsection", "C3");
                break;
            case 1: // MP
            default:
                // For MP the parent's bundle is returned as it is, so subclasses such as
                // MP60SevenHourRuleSet set regsection themselves.
                return super.bundleDriveTime(summary);
        }
        return bundle;
    }

    @Override
    public Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle bundle;
        switch (variant) {
            case 0: // C3
                bundle = super.bundleDutyTime(summary);
                bundle.putString("regsection", "C3");
                break;
            case 1: // MP
            default:
                return super.bundleDutyTime(summary);
        }
        return bundle;
    }

    @Override
    public Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle bundle;
        switch (variant) {
            case 0: // C3
                bundle = super.bundleShortHaul(summary);
                bundle.putString("regsection", "C3");
                break;
            case 1: // MP
            default:
                return super.bundleShortHaul(summary);
        }
        return bundle;
    }
}
