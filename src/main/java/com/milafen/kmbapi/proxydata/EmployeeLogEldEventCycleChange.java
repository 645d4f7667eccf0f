/*
 * Represents a cycle change event: a cycle number, a rule set, a device serial and an optional
 * related event, on top of EmployeeLogEldEventBase. Its clone always produces a new, unsubmitted
 * event with reset keys and a fresh UUID.
 */
package com.milafen.kmbapi.proxydata;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.util.UUID;

import app.rules.CddCycleRule;
import app.rules.RulesetType;

public class EmployeeLogEldEventCycleChange extends EmployeeLogEldEventBase implements Cloneable {
    private Integer cycle;
    private String employeeLogEldEventCycleChangeId;
    private String encompassOriginatorUserId;
    private String eobrSerialNumber;
    private EmployeeLogEldEvent relatedEvent;
    /**
     * Starts as RulesetType(0), so getRuleSet returns an object until setRuleSet replaces it.
     */
    private RulesetType ruleSet = new RulesetType(0);

    @Override
    public final Object clone() {
        EmployeeLogEldEventCycleChange cloned = null;
        try {
            cloned = (EmployeeLogEldEventCycleChange) super.clone();
            cloned.setPrimaryKey(-1);
            cloned.setEventSequenceIDNumber(-2);
            cloned.employeeLogEldEventCycleChangeId = UUID.randomUUID().toString();
            cloned.setSubmitted(false);
        } catch (CloneNotSupportedException cnse) {
            ErrorLogger.logError("EmployeeLogEldEventCycleChange - clone - An exception occurred while cloning the UEE.", cnse);
        }
        return cloned;
    }

    public final CddCycleRule getCycleObject() {
        // Builds a new CddCycleRule from the stored cycle on each call.
        return new CddCycleRule(this.cycle);
    }

    public final Integer getCycle() {
        return this.cycle;
    }

    public final String getEmployeeLogEldEventCycleChangeId() {
        return this.employeeLogEldEventCycleChangeId;
    }

    public final String getEncompassOriginatorUserId() {
        return this.encompassOriginatorUserId;
    }

    public final String getEobrSerialNumber() {
        return this.eobrSerialNumber;
    }

    public final EmployeeLogEldEvent getRelatedEvent() {
        return this.relatedEvent;
    }

    public final RulesetType getRuleSet() {
        return this.ruleSet;
    }

    public final void setCycle(Integer i) {
        this.cycle = i;
    }

    public final void setEmployeeLogEldEventCycleChangeId(String s) {
        this.employeeLogEldEventCycleChangeId = s;
    }

    public final void setEncompassOriginatorUserId(String s) {
        this.encompassOriginatorUserId = s;
    }

    public final void setEobrSerialNumber(String s) {
        this.eobrSerialNumber = s;
    }

    public final void setRelatedEvent(EmployeeLogEldEvent employeeLogEldEvent) {
        this.relatedEvent = employeeLogEldEvent;
    }

    public final void setRuleSet(RulesetType rulesetType) {
        this.ruleSet = rulesetType;
    }
}
