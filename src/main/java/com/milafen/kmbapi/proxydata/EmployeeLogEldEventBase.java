/*
 * Holds the fields shared by every employee log event type: owner ids, event time, origin, status,
 * type, code, sequence number, log references and an optional comment with its annotation time.
 * The comment and annotation time are linked. Setting an empty comment clears both, and a
 * non-empty comment with no annotation time takes the event time, either in the setter or later in
 * the getter. The status helpers compare the stored EventStatus and return false when it is null.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

import app.rules.EventCode;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

public abstract class EmployeeLogEldEventBase extends ProxyBase {
    private Date annotationDateTime;
    private String companyId;
    private String driverOriginatorUserId;
    private String employeeId;
    private String eventComment;
    private Date eventDateTime;
    private EventRecordOrigin eventRecordOrigin;
    private EventStatus eventRecordStatus;
    private EventType eventType;
    private boolean isSubmitted;
    private Date logDate;
    private Integer logKey;
    /**
     * -2 is also the value the subclasses' clone and copy methods give to a new, unsubmitted
     * event.
     */
    private int eventSequenceIDNumber = -2;
    private int eventCode = 0;

    /**
     * Example: with the event time at 10:00, setEventComment("a") sets the annotation time to
     * 10:00. A later setEventComment("b") keeps 10:00, because the annotation time is copied only
     * while it is still null.
     */
    public final void setEventComment(String eventComment) {
        // Null or empty input clears the annotation time as well. A string of only spaces counts
        // as a comment.
        if (null == eventComment || eventComment.length() <= 0) {
            this.eventComment = null;
            this.annotationDateTime = null;
            return;
        }
        this.eventComment = eventComment;
        // If the event time is still null at this point, the annotation time stays null until
        // getAnnotationDateTime fills it.
        if (null == this.annotationDateTime && null != this.eventDateTime) {
            this.annotationDateTime = this.eventDateTime;
        }
    }

    /**
     * Unlike setEventComment, this stores the given date even when it is null, as long as the
     * comment is non-empty.
     */
    public final void setAnnotation(Date annotationDateTime, String eventComment) {
        if (null == eventComment || eventComment.length() <= 0) {
            this.eventComment = null;
            this.annotationDateTime = null;
            return;
        }
        this.eventComment = eventComment;
        this.annotationDateTime = annotationDateTime;
    }

    public final Date getAnnotationDateTime() {
        // This getter changes state: it fills a missing annotation time from the event time, but
        // only when a comment exists.
        if (null == this.annotationDateTime && null != this.eventDateTime && null != this.eventComment) {
            this.annotationDateTime = this.eventDateTime;
        }
        return this.annotationDateTime;
    }

    /**
     * Returns the enum's value field boxed, or null when no origin is set;
     * getEventRecordStatusCode works the same way.
     */
    public final Integer getEventRecordOriginCode() {
        if (null != this.eventRecordOrigin) {
            return Integer.valueOf(this.eventRecordOrigin.value);
        }
        return null;
    }

    public final Integer getEventRecordStatusCode() {
        if (null != this.eventRecordStatus) {
            return Integer.valueOf(this.eventRecordStatus.value);
        }
        return null;
    }

    public final boolean isActive() {
        EventStatus eventStatus = this.eventRecordStatus;
        // equals is called on the non-null stored status, so an unset status makes all four status
        // checks false.
        return null != eventStatus && eventStatus.equals(EventStatus.Active);
    }

    public final boolean isInactiveChangeRejected() {
        EventStatus eventStatus = this.eventRecordStatus;
        return null != eventStatus && eventStatus.equals(EventStatus.InactiveChangeRejected);
    }

    public final boolean isInactiveChangeRequested() {
        EventStatus eventStatus = this.eventRecordStatus;
        return null != eventStatus && eventStatus.equals(EventStatus.InactiveChangeRequested);
    }

    public final boolean isInactiveChanged() {
        EventStatus eventStatus = this.eventRecordStatus;
        return null != eventStatus && eventStatus.equals(EventStatus.InactiveChanged);
    }

    /**
     * Overwrites whatever status was stored before.
     */
    public final void markInactiveChanged() {
        this.eventRecordStatus = EventStatus.InactiveChanged;
    }

    public final void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public final void setDriverOriginatorUserId(String driverOriginatorUserId) {
        this.driverOriginatorUserId = driverOriginatorUserId;
    }

    public final void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public final void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public final void setEventDateTime(Date d) {
        this.eventDateTime = d;
    }

    public final void setEventRecordOrigin(EventRecordOrigin event) {
        this.eventRecordOrigin = event;
    }

    public final void setEventRecordStatus(EventStatus eventStatus) {
        this.eventRecordStatus = eventStatus;
    }

    public final void setEventSequenceIDNumber(int id) {
        this.eventSequenceIDNumber = id;
    }

    public final void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public final void setLogDate(Date d) {
        this.logDate = d;
    }

    public final void setLogKey(Integer i) {
        this.logKey = i;
    }

    public final String getCompanyId() {
        return this.companyId;
    }

    public final String getDriverOriginatorUserId() {
        return this.driverOriginatorUserId;
    }

    public final String getEmployeeId() {
        return this.employeeId;
    }

    public final int getEventCode() {
        return this.eventCode;
    }

    public final EventCode getEventCodeObject() {
        // Builds a new EventCode from the stored int on each call, so changes to the returned
        // object do not reach this event.
        return new EventCode(this.eventCode);
    }

    public final String getEventComment() {
        return this.eventComment;
    }

    public final Date getEventDateTime() {
        return this.eventDateTime;
    }

    public final EventRecordOrigin getEventRecordOrigin() {
        return this.eventRecordOrigin;
    }

    public final EventStatus getEventRecordStatus() {
        return this.eventRecordStatus;
    }

    public final int getEventSequenceIDNumber() {
        return this.eventSequenceIDNumber;
    }

    public final EventType getEventType() {
        return this.eventType;
    }

    public final Date getLogDate() {
        return this.logDate;
    }

    public final Integer getLogKey() {
        return this.logKey;
    }

    public final boolean isSubmitted() {
        return this.isSubmitted;
    }

    /**
     * Sets the date directly, with no check against the comment, unlike setAnnotation.
     */
    public final void setAnnotationDateTime(Date annotationDateTime) {
        this.annotationDateTime = annotationDateTime;
    }

    public final void setSubmitted(boolean isSubmitted) {
        this.isSubmitted = isSubmitted;
    }
}
