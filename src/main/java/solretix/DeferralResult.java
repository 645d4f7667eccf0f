package solretix;

import app.rules.DeferralStatus;

/** Outcome of a Canadian off-duty deferral check: its status and the deferrable time in minutes. */
public final class DeferralResult {
    /** Canadian rules let a driver defer at most 2 hours of the daily off-duty time. */
    public int maxDeferralMinutes = 120;
    public DeferralStatus status;
    public long time;
    /** Set by the log view once the driver has been told about a change of status. */
    public boolean statusChanged;

    public DeferralResult(DeferralStatus status, long time) {
        this.status = status;
        this.time = time;
    }
}
