/*
 * Plain holder for one reported device event, with a getter and setter for each field and no
 * validation.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * One event data record the ELD reported (device serial, driver, time and value), kept until it is submitted.
 */
public class EventDataRecord extends ProxyBase {
	private String serialNumber;
	private String employeeId;
	private Date eobrTimestamp;
	private String value;
	/**
	 * recordStatus is a bare int whose values are not defined in this class, and submitted is a
	 * separate flag; setting one never changes the other, so code that marks a record as sent must
	 * update whichever it relies on.
	 */
	private int recordStatus;
	private boolean submitted;

	public final String getSerialNumber() {
		return serialNumber;
	}

	public final void setSerialNumber(String value) {
		this.serialNumber = value;
	}

	public final String getEmployeeId() {
		return employeeId;
	}

	public final void setEmployeeId(String value) {
		this.employeeId = value;
	}

	public final Date getEobrTimestamp() {
		return eobrTimestamp;
	}

	public final void setEobrTimestamp(Date value) {
		this.eobrTimestamp = value;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final int getRecordStatus() {
		return recordStatus;
	}

	public final void setRecordStatus(int value) {
		this.recordStatus = value;
	}

	public final boolean isSubmitted() {
		return submitted;
	}

	public final void setSubmitted(boolean value) {
		this.submitted = value;
	}
}
