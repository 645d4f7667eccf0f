/*
 * Rule set that switches between two limit sets on a variant number fixed at construction. Variant
 * 0 sets an 80 h limit over 8 days with a 12 h cycle, 15 h driving and 8 h shift; it handles
 * off-duty through the split-sleeper record and returns the parent's bundles unchanged. Variant 1
 * clears federal defaults, uses the WI7 limits and the parent's off-duty handling, and labels its
 * bundles "WI7". Values other than 0 and 1 follow the variant 1 branch in resetState and
 * onOffDuty, but the variant 0 branch in the bundle methods.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class WI7VariantRuleSet extends BaseHosRules {
    public final int variant;

    public WI7VariantRuleSet(RuleConfig settings, int variant) {
        // super() runs resetState before the variant is known (as 0), so it runs again once it is
        super(settings);
        this.variant = variant;
        // Repeats resetState with the real variant. For variant 1 the variant 0 branch has already
        // run once during construction, so both limit sets are applied in turn and the second one
        // stays.
        resetState(settings);
    }

    @Override
    public final void resetState(RuleConfig settings) {
        switch (variant) {
            case 0:
                super.resetState(settings);
                // limits in milliseconds
                breakLimit = 288000000L;  // 80 h
                cycleDays = 8;
                cycleMillis = 43200000L;  // 12 h
                drivingLimit = 54000000L; // 15 h
                shiftLimit = 28800000L;   // 8 h
                break;
            case 1: // WI7
            default:
                // Mutates the caller's RuleConfig before the parent reset. Variant 0 leaves the
                // flag untouched, and during construction the first pass runs the variant 0
                // branch, so the flag is cleared only on the second pass.
                settings.useFederalDefaults = false;
                super.resetState(settings);
                // limits in milliseconds
                cycleMillis = 43200000L;  // 12 h
                drivingLimit = 57600000L; // 16 h
                shiftLimit = 36000000L;   // 10 h
                breakLimit = 252000000L;  // 70 h
                cycleDays = 7;
                break;
        }
    }

    @Override
    public final void onOffDuty(long millis) {
        switch (variant) {
            case 0:
                // When advanceRecord returns true, hasDrivingOccurredAfterReset is cleared before
                // the reset window start is recorded and the drive and shift checks run; the
                // period length is added to no total here.
                if (current.splitSleeperCombination.advanceRecord(millis, current, false))
                    current.hasDrivingOccurredAfterReset = false;

                if (lastResetDate == null)
                    lastResetDate = current.recentDutyTimestamp;

                checkDriveReset(millis);
                checkShiftReset(millis);
                break;
            case 1: // WI7
            default:
                super.onOffDuty(millis);
                break;
        }
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle bundle;
        switch (variant) {
            case 1: // WI7
                bundle = super.bundleDriveTime(summary);
                bundle.putString("regsection", "WI7");
                break;
            case 0:
            default:
                // Variant 0, and any value other than 1, gets the parent's bundle unchanged.
                return super.bundleDriveTime(summary);
        }
        return bundle;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle bundle;
        switch (variant) {
            case 1: // WI7
                bundle = super.bundleDutyTime(summary);
                bundle.putString("regsection", "WI7");
                break;
            case 0:
            default:
                return super.bundleDutyTime(summary);
        }
        return bundle;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle bundle;
        switch (variant) {
            case 1: // WI7
                bundle = super.bundleShortHaul(summary);
                bundle.putString("regsection", "WI7");
                break;
            case 0:
            default:
                return super.bundleShortHaul(summary);
        }
        return bundle;
    }
}
