/*
 * Describes moving a driving event from one driver's employee id to another's: the original event
 * id and ending event, the new duty status and comment, the log date, intermediate events and a
 * reassignment status. A toString lists most of these fields.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Arrays;
import java.util.Date;

public class DrivingEventReassignmentMapping extends ProxyBase {

	/**
	 * Lists the ids, log date, duty status, comment, reassignment status, cluster key and
	 * intermediate events, but not eldEvent or originalEndingEvent; unset strings print as null.
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DrivingEventReassignmentMapping{");
		sb.append("_assignToDriverEmployeeId='").append(assignToDriverEmployeeId).append('\'');
		sb.append(", _originalDriverEmployeeId='").append(originalDriverEmployeeId).append('\'');
		sb.append(", _originalEldEventId='").append(originalEldEventId).append('\'');
		sb.append(", _logDate=").append(logDate);
		sb.append(", _newDutyStatus=").append(newDutyStatus);
		sb.append(", _eventComment='").append(eventComment).append('\'');
		sb.append(", _reassignmentStatus=").append(reassignmentStatus);
		sb.append(", _encompassClusterPK=").append(encompassClusterPK);
		// Arrays.toString prints each element's own toString, and "null" when the array itself is
		// null, so an unset array does not throw here.
		sb.append(", _intermediateEvents=").append(Arrays.toString(intermediateEvents));
		sb.append("'}");
		return sb.toString();
	}

	public final String getAssignToDriverEmployeeId() {
		return assignToDriverEmployeeId;
	}

	public final EmployeeLogEldEvent getEldEvent() {
		return eldEvent;
	}

	/**
	 * This is a boxed Long, so it returns null until a key is set; unboxing that null into a long
	 * would throw NullPointerException.
	 */
	public final Long getEncompassClusterPK() {
		return encompassClusterPK;
	}

	public final String getEventComment() {
		return eventComment;
	}

	/**
	 * Returns the stored array itself, not a copy, so edits to its elements change this object.
	 */
	public final EmployeeLogEldEvent[] getIntermediateEvents() {
		return intermediateEvents;
	}

	public final Date getLogDate() {
		return logDate;
	}

	public final int getNewDutyStatus() {
		return newDutyStatus;
	}

	public final String getOriginalDriverEmployeeId() {
		return originalDriverEmployeeId;
	}

	public final String getOriginalEldEventId() {
		return originalEldEventId;
	}

	public final EmployeeLogEldEvent getOriginalEndingEvent() {
		return originalEndingEvent;
	}

	public final int getReassignmentStatus() {
		return reassignmentStatus;
	}

	public final void setAssignToDriverEmployeeId(String value) {
		this.assignToDriverEmployeeId = value;
	}

	public final void setEldEvent(EmployeeLogEldEvent value) {
		this.eldEvent = value;
	}

	public final void setEncompassClusterPK(Long value) {
		this.encompassClusterPK = value;
	}

	public final void setEventComment(String value) {
		this.eventComment = value;
	}

	/**
	 * Keeps the caller's array reference; getIntermediateEvents later returns that same array and
	 * toString prints it.
	 */
	public final void setIntermediateEvents(EmployeeLogEldEvent[] value) {
		this.intermediateEvents = value;
	}

	public final void setLogDate(Date value) {
		this.logDate = value;
	}

	public final void setNewDutyStatus(int value) {
		this.newDutyStatus = value;
	}

	public final void setOriginalDriverEmployeeId(String value) {
		this.originalDriverEmployeeId = value;
	}

	public final void setOriginalEldEventId(String value) {
		this.originalEldEventId = value;
	}

	public final void setOriginalEndingEvent(EmployeeLogEldEvent value) {
		this.originalEndingEvent = value;
	}

	public final void setReassignmentStatus(int value) {
		this.reassignmentStatus = value;
	}

	private String assignToDriverEmployeeId;
	private String originalDriverEmployeeId;
	private String originalEldEventId;
	private Date logDate;
	/**
	 * Both int statuses stay at 0 until their setters are called.
	 */
	private int newDutyStatus = 0;
	private String eventComment;
	private int reassignmentStatus = 0;
	private Long encompassClusterPK;
	private EmployeeLogEldEvent[] intermediateEvents;
	private EmployeeLogEldEvent eldEvent;
	private EmployeeLogEldEvent originalEndingEvent;
}
