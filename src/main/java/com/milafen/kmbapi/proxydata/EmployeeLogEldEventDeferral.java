/*
 * Represents an off-duty deferral event: a device serial, an int deferral status and an int amount
 * deferred, on top of EmployeeLogEldEventBase. Its clone gives the copy new keys, a new UUID and
 * an unsubmitted state.
 */
package com.milafen.kmbapi.proxydata;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.util.UUID;

import app.rules.CddDeferral;

public class EmployeeLogEldEventDeferral extends EmployeeLogEldEventBase implements Cloneable {
    private String employeeLogEldEventDeferralId;
    private String eobrSerialNumber;
    private int offDutyTimeDeferralStatus;
    /**
     * Stored and returned as given, with no range check; it defaults to 0.
     */
    private int offDutyTimeDeferred;

    public final CddDeferral getDeferralStatusObject() {
        return new CddDeferral(this.offDutyTimeDeferralStatus);
    }

    @Override
    public final Object clone() {
        EmployeeLogEldEventDeferral cloned = null;
        try {
            cloned = (EmployeeLogEldEventDeferral) super.clone();
            cloned.setPrimaryKey(-1);
            cloned.setEventSequenceIDNumber(-2);
            cloned.employeeLogEldEventDeferralId = UUID.randomUUID().toString();
            cloned.setSubmitted(false);
        } catch (CloneNotSupportedException cnse) {
            ErrorLogger.logError("EmployeeLogEldEventDeferral - clone - An exception occurred while cloning the UEE.", cnse);
        }
        return cloned;
    }

    public final String getEmployeeLogEldEventDeferralId() {
        return this.employeeLogEldEventDeferralId;
    }

    public final String getEobrSerialNumber() {
        return this.eobrSerialNumber;
    }

    public final int getOffDutyTimeDeferralStatus() {
        return this.offDutyTimeDeferralStatus;
    }

    public final int getOffDutyTimeDeferred() {
        return this.offDutyTimeDeferred;
    }

    public final boolean isDeferred() {
        // Only status 2 counts as deferred and only 0 as not deferred, so any other value, such as
        // 1, makes both checks false. A new instance has status 0 and reports not deferred.
        return this.offDutyTimeDeferralStatus == 2;
    }

    public final boolean isNotDeferred() {
        return this.offDutyTimeDeferralStatus == 0;
    }

    public final void setEmployeeLogEldEventDeferralId(String s) {
        this.employeeLogEldEventDeferralId = s;
    }

    public final void setEobrSerialNumber(String s) {
        this.eobrSerialNumber = s;
    }

    public final void setOffDutyTimeDeferralStatus(int i) {
        this.offDutyTimeDeferralStatus = i;
    }

    public final void setOffDutyTimeDeferred(int i) {
        this.offDutyTimeDeferred = i;
    }
}
