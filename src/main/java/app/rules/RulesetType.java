package app.rules;

import solretix.HoursLimits;

/**
 * The hours-of-service ruleset of a driver or a log. Codes: 22 Texas, 24 Texas oil field,
 * 39/40 Canada south of 60 cycle 1/2, 41/42 Florida 7/8 day, 43/44 Wisconsin 7/8 day,
 * 47 California 80 hour, 48/49 motion picture 7/8 day, 50 California, 51/52 Canada north of 60
 * cycle 1/2, 53/54 US 60 hour/7 day and 70 hour/8 day, 55/56 Alaska 7/8 day, 57/58 US 60/70 hour
 * variants, 59 US oil field; 0 none.
 */
public final class RulesetType extends CodedValue {
    private static final int[] CODES = {0, 22, 24, 39, 40, 41, 42, 43, 44, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59};
    private static final String[] NAMES = {"Null", "Texas", "TexasOilField", "Canadian_Cycle1", "Canadian_Cycle2",
            "Florida_7Day", "Florida_8Day", "Wisconsin_7Day", "Wisconsin_8Day", "California_80Hour",
            "MotionPicture_7Day", "MotionPicture_8Day", "California", "CanadianNorth_Cycle1", "CanadianNorth_Cycle2",
            "US60Hour", "US70Hour", "Alaska_7Day", "Alaska_8Day", "US60HourVariant", "US70HourVariant", "USOilField"};
    private static final String[] DISPLAY_NAMES = {"", "Texas", "Texas Oil Field", "Canadian Cycle 1 (70/7)",
            "Canadian Cycle 2 (120/14)", "Florida 7 Day", "Florida 8 Day", "Wisconsin 7 Day", "Wisconsin 8 Day",
            "California 80 Hour", "Motion Picture 7 Day", "Motion Picture 8 Day", "California",
            "Canadian North of 60 Cycle 1 (80/7)", "Canadian North of 60 Cycle 2 (120/14)", "US 60 Hour / 7 Day",
            "US 70 Hour / 8 Day", "Alaska 7 Day", "Alaska 8 Day", "US 60 Hour / 7 Day Variant",
            "US 70 Hour / 8 Day Variant", "US Oil Field"};

    public RulesetType(int code) {
        super(code);
    }

    private int index() {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public String getName() {
        int i = index();
        return i < 0 ? String.valueOf(value) : NAMES[i];
    }

    public String getDisplayName() {
        int i = index();
        return i < 0 ? String.valueOf(value) : DISPLAY_NAMES[i];
    }

    public String getDisplayText() {
        return getDisplayName();
    }

    public String getDescription() {
        return getDisplayName();
    }

    public boolean isCanadian() {
        return value == 39 || value == 40 || value == 51 || value == 52;
    }

    public boolean isCanada() {
        return isCanadian();
    }

    public boolean isCanadianRuleset() {
        return isCanadian();
    }

    /** The Canadian rulesets, the ones under the ELD mandate's Canadian rules (deferral, cycles). */
    public boolean isMandateRuleset() {
        return isCanadian();
    }

    public boolean isCycleBased() {
        return isCanadian();
    }

    public boolean isUS() {
        return value != 0 && !isCanadian();
    }

    public boolean isCycle1() {
        return value == 39 || value == 51;
    }

    public boolean isCycle2() {
        return value == 40 || value == 52;
    }

    /** South of 60: the rulesets a change to or from north of 60 crosses from. */
    public boolean isExtendedCycle() {
        return value == 39 || value == 40;
    }

    public boolean isOilfield() {
        return value == 24 || value == 59;
    }

    /** Canadian: the rulesets with cycles, operating zones and deferral. */
    public boolean isActive() {
        return isCanadian();
    }

    public boolean isDrivingType() {
        return isCanadian();
    }

    public boolean usesOperatingZone() {
        return isCanadian();
    }

    public boolean requiresConfirmation() {
        return isCanadian();
    }

    /** Cycle 1 (7 days) and cycle 2 (14 days) of the Canadian rules. */
    public boolean isDailyLimit() {
        return isCycle1();
    }

    public boolean isWeeklyLimit() {
        return isCycle2();
    }

    public boolean usesExtendedPeriod() {
        return isCycle2();
    }

    /** South of 60. */
    public boolean isSouth() {
        return isExtendedCycle();
    }

    public boolean isMandated() {
        return isExtendedCycle();
    }

    public boolean isMandate() {
        return isExtendedCycle();
    }

    public boolean isSpecialType() {
        return isUS();
    }

    public boolean isSpecialDriving() {
        return isOilfield();
    }

    public boolean supportsWellSite() {
        return isOilfield();
    }

    public boolean supportsOilfieldExemption() {
        return isOilfield();
    }

    /** Any ruleset but none. */
    public boolean isReportable() {
        return value != 0;
    }

    public boolean isUnrestricted() {
        return value == 0;
    }

    public Jurisdiction getJurisdiction() {
        if (value == 0) {
            return Jurisdiction.NONE;
        }
        if (isCanadian()) {
            return Jurisdiction.CANADIANFEDERAL;
        }
        return value == 53 || value == 54 || value == 57 || value == 58 || value == 59 ? Jurisdiction.USFEDERAL : Jurisdiction.STATE;
    }

    /**
     * Driving, on-duty, elapsed, cycle hours, cycle days, off-duty and restart hours of the US
     * federal and Canadian rulesets; null for the others.
     */
    public HoursLimits getLimits() {
        switch (value) {
            case 53:
                return new HoursLimits(11, 14, 0, 60, 7, 10, 34);
            case 54:
                return new HoursLimits(11, 14, 0, 70, 8, 10, 34);
            case 39:
                return new HoursLimits(13, 14, 16, 70, 7, 10, 36);
            case 40:
                return new HoursLimits(13, 14, 16, 120, 14, 10, 72);
            case 51:
                return new HoursLimits(15, 18, 20, 80, 7, 8, 36);
            case 52:
                return new HoursLimits(15, 18, 20, 120, 14, 8, 72);
            default:
                return null;
        }
    }

    public HoursLimits getHoursLimits() {
        return getLimits();
    }

    /** By name (as stored) or display name (as shown); null when neither matches. */
    public static RulesetType fromName(String name) {
        for (int i = 0; i < CODES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name) || DISPLAY_NAMES[i].equals(name)) {
                return new RulesetType(CODES[i]);
            }
        }
        return null;
    }

    public static RulesetType fromDisplayName(String name) {
        return fromName(name);
    }

    public static RulesetType fromString(String name) {
        return fromName(name);
    }

    /** The US federal rulesets (60/70 hour and their variants), whose drivers may run an exempt log. */
    public boolean isExemptRuleset() {
        return value == 53 || value == 54 || value == 57 || value == 58;
    }

    /** The other US rulesets (state and oil field), exempt-eligible only where the company allows it. */
    public boolean isLongHaulExemptRuleset() {
        return isUS() && !isExemptRuleset();
    }

    /** A Canadian ruleset: its clocks count a cycle (70 h / 7 days or 120 h / 14 days). */
    public boolean isCycleRule() {
        return isCycleBased();
    }

    /** The Canadian rulesets list the events of a special driving period (provision) as one group. */
    public boolean groupsProvisionEvents() {
        return isCanadian();
    }

    /** The cycle the ruleset keeps hours under: cycle 2 for the cycle 2 rulesets, else cycle 1. */
    public Cycle getCycle() {
        return new Cycle(isCycle2() ? 2 : 1);
    }

    public static final class Cycle {
        public final long cycleId;

        public Cycle(long cycleId) {
            this.cycleId = cycleId;
        }
    }
}
