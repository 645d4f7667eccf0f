package solretix;

import java.util.Date;

/** The driver's current stretch of duty: whether the latest status is on duty and when the stretch began. */
public final class OnDutyPeriod {
    public boolean onDuty;
    public Date startTime;
}
