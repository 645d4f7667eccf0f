package solretix;

/** Duty status of one record as the hours-of-service trackers see it. */
public enum DutyStatus {
    OFF,
    SLP,
    DRV,
    ON,
    OFFWLLST
}
