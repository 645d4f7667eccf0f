package solretix;

/** Hour limits of a ruleset as shown to the driver when the ruleset or operating zone changes. */
public final class HoursLimits {
    public final int drivingHours;
    public final int onDutyHours;
    /** Elapsed work-shift hours; Canadian rulesets only. */
    public final int elapsedHours;
    public final int cycleHours;
    public final int cycleDays;
    public final int offDutyHours;
    /** Consecutive off-duty hours that restart the cycle. */
    public final int restartHours;

    public HoursLimits(int drivingHours, int onDutyHours, int elapsedHours, int cycleHours, int cycleDays,
            int offDutyHours, int restartHours) {
        this.drivingHours = drivingHours;
        this.onDutyHours = onDutyHours;
        this.elapsedHours = elapsedHours;
        this.cycleHours = cycleHours;
        this.cycleDays = cycleDays;
        this.offDutyHours = offDutyHours;
        this.restartHours = restartHours;
    }
}
