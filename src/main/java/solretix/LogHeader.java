package solretix;

import app.rules.ExemptLogType;

import java.util.Date;

/**
 * Per-log rule flags and identifiers. The constructor takes its parameters in a different order
 * than the fields are declared, so match arguments by name, not by position.
 */
public final class LogHeader {
    public Date startDate;
    public Date endDate;
    public boolean isMultiDay;
    public boolean isCanadian;
    public boolean isOilfield;
    public boolean isFlexible;
    public boolean isExtended;
    public boolean isDeferred;
    public boolean isAdverse;
    public boolean isShortHaul;
    public CanadaDeferralType canadaDeferralType;
    public Date lastModified;
    public ExemptLogType exemptLogType;
    public boolean isSleeperAllowed;
    public Integer cycleId;
    public Integer shiftId;

    public LogHeader(Date startDate, boolean multiDay, boolean shortHaul, boolean oilfield,
                     CanadaDeferralType deferralType, Date endDate, boolean canadian, boolean flexible,
                     boolean adverse, boolean extended, ExemptLogType exemptLogType,
                     boolean sleeperAllowed, Integer cycleId, Integer shiftId) {
        this.startDate = startDate;
        isMultiDay = multiDay;
        isShortHaul = shortHaul;
        isOilfield = oilfield;
        canadaDeferralType = deferralType;
        this.endDate = endDate;
        isCanadian = canadian;
        isFlexible = flexible;
        isAdverse = adverse;
        isExtended = extended;
        // No parameter feeds these two fields, so every new header starts not deferred and with no
        // modification time.
        isDeferred = false;
        lastModified = null;
        this.exemptLogType = exemptLogType;
        isSleeperAllowed = sleeperAllowed;
        this.cycleId = cycleId;
        this.shiftId = shiftId;
    }
}
