/*
 * Stores one trip record as plain fields with matching getters and setters; nothing is validated,
 * so null numbers or times pass through.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * One trip record the ELD reported (tractor, trailer, driver and time), kept until it is submitted.
 */
public class TripRecord extends ProxyBase {
	private String serialNumber;
	private String employeeId;
	private String tractorNumber;
	private String trailerNumber;
	/**
	 * The setter keeps the given Date object, not a copy.
	 */
	private Date timestamp;
	/**
	 * An int status with no meaning assigned here; it starts at 0 until setRecordStatus is called.
	 */
	private int recordStatus;
	/**
	 * False until setSubmitted(true) is called, independent of recordStatus.
	 */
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

	public final String getTractorNumber() {
		return tractorNumber;
	}

	public final void setTractorNumber(String value) {
		this.tractorNumber = value;
	}

	public final String getTrailerNumber() {
		return trailerNumber;
	}

	public final void setTrailerNumber(String value) {
		this.trailerNumber = value;
	}

	public final Date getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(Date value) {
		this.timestamp = value;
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
