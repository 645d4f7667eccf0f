/*
 * Adds hour totals, shift boundaries and a rule-set number to the shared event fields of
 * EmployeeLogEldEventBase. The four hour setters take a suppressDirty flag and record real changes
 * in isEventDataCheckDirty. copy either duplicates the event exactly or makes a new, unsubmitted
 * event with reset keys, and clone always takes the exact form.
 */
package com.milafen.kmbapi.proxydata;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public class EmployeeLogEldEventAdditionalHours extends EmployeeLogEldEventBase implements Cloneable {
    private Integer additionalHoursType;
    private Date beginningWorkShiftDateTime;
    private Double drivingHours;
    private String employeeLogEldEventAdditionalHoursId;
    private String encompassOriginatorUserId;
    private Date endingWorkShiftDateTime;
    /**
     * Becomes true once any of the four hour setters stores a different value without
     * suppressDirty. None of the shown setters sets it back to false.
     */
    private boolean isEventDataCheckDirty;
    private Double offDutyHours;
    private Double onDutyHours;
    private Integer ruleSet;
    private Double sleeperHours;

    // Clones this event; with reSetPrimaryKeys the copy gets a new identity and is marked unsubmitted.
    public final Object copy(boolean reSetPrimaryKeys) {
        // Stays null if cloning fails, so copy logs the exception and returns null instead of
        // throwing.
        EmployeeLogEldEventAdditionalHours cloned = null;
        try {
            // Object.clone is shallow, so the Date fields are shared between the original and the
            // copy.
            cloned = (EmployeeLogEldEventAdditionalHours) super.clone();
            if (reSetPrimaryKeys) {
                // The copy gets primary key -1 and sequence -2, the same sequence default that
                // EmployeeLogEldEventBase uses. A new UUID keeps it from sharing the original's
                // id.
                cloned.setPrimaryKey(-1);
                cloned.setEventSequenceIDNumber(-2);
                cloned.employeeLogEldEventAdditionalHoursId = UUID.randomUUID().toString();
                cloned.setSubmitted(false);
            }
        } catch (CloneNotSupportedException cnse) {
            ErrorLogger.logError("EmployeeLogEldEventAdditionalHours - clone - An exception occurred while cloning the UEE.", cnse);
        }
        return cloned;
    }

    /**
     * Pass suppressDirty as true to store a value without marking the event changed.
     */
    public final void setDrivingHours(Double drivingHours, boolean suppressDirty) {
        // The flag is raised only when suppressDirty is false and Objects.equals finds the values
        // different, and two nulls count as equal. For example, 8.0 to 8.0 leaves it as it is, 8.0
        // to 9.5 sets it, and null to 0.0 sets it.
        if (!(suppressDirty || Objects.equals(this.drivingHours, drivingHours))) {
            this.isEventDataCheckDirty = true;
        }
        this.drivingHours = drivingHours;
    }

    public final void setOffDutyHours(Double offDutyHours, boolean suppressDirty) {
        if (!(suppressDirty || Objects.equals(this.offDutyHours, offDutyHours))) {
            this.isEventDataCheckDirty = true;
        }
        this.offDutyHours = offDutyHours;
    }

    public final void setOnDutyHours(Double onDutyHours, boolean suppressDirty) {
        if (!(suppressDirty || Objects.equals(this.onDutyHours, onDutyHours))) {
            this.isEventDataCheckDirty = true;
        }
        this.onDutyHours = onDutyHours;
    }

    public final void setSleeperHours(Double sleeperHours, boolean suppressDirty) {
        if (!(suppressDirty || Objects.equals(this.sleeperHours, sleeperHours))) {
            this.isEventDataCheckDirty = true;
        }
        this.sleeperHours = sleeperHours;
    }

    public final Integer getAdditionalHoursType() {
        return this.additionalHoursType;
    }

    public final Date getBeginningWorkShiftDateTime() {
        return this.beginningWorkShiftDateTime;
    }

    public final Double getDrivingHours() {
        return this.drivingHours;
    }

    public final String getEmployeeLogEldEventAdditionalHoursId() {
        return this.employeeLogEldEventAdditionalHoursId;
    }

    public final String getEncompassOriginatorUserId() {
        return this.encompassOriginatorUserId;
    }

    public final Date getEndingWorkShiftDateTime() {
        return this.endingWorkShiftDateTime;
    }

    public final Double getOffDutyHours() {
        return this.offDutyHours;
    }

    public final Double getOnDutyHours() {
        return this.onDutyHours;
    }

    public final Integer getRuleSet() {
        return this.ruleSet;
    }

    public final Double getSleeperHours() {
        return this.sleeperHours;
    }

    /**
     * These plain setters do no dirty tracking, unlike the hour setters above.
     */
    public final void setAdditionalHoursType(Integer i) {
        this.additionalHoursType = i;
    }

    public final void setBeginningWorkShiftDateTime(Date d) {
        this.beginningWorkShiftDateTime = d;
    }

    public final void setEmployeeLogEldEventAdditionalHoursId(String s) {
        this.employeeLogEldEventAdditionalHoursId = s;
    }

    public final void setEncompassOriginatorUserId(String s) {
        this.encompassOriginatorUserId = s;
    }

    @Override
    public final Object clone() {
        return copy(false);
    }

    public final void setEndingWorkShiftDateTime(Date d) {
        this.endingWorkShiftDateTime = d;
    }

    public final void setRuleSet(Integer i) {
        this.ruleSet = i;
    }
}
