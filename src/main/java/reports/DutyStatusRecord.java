package reports;

import java.util.Date;

import app.rules.RulesetType;

/**
 * One duty status of a log as the duty status report lists it.
 */
public final class DutyStatusRecord {
    public Date startTime;
    public String status;
    /** Milliseconds the status lasted. */
    public long duration;
    public String location;
    public RulesetType ruleset;
    public String authorityId;
    public String productionId;
    public boolean isExemptLogEligible;
    public String remarks;
    public Float truckOdometer;
    public String annotation;
}
