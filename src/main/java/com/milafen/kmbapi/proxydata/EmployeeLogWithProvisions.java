/*
 * Holds one provision record as plain fields with setters and getters and no checks. The event key
 * and start odometer are declared after the other accessors but work the same way.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * One exempt-status provision (personal conveyance, hyrail, ...) of a driver's log.
 */
public class EmployeeLogWithProvisions extends ProxyBase {
	private String employeeCode;
	private Date logDate;
	private Date startTime;
	private Date endTime;
	/**
	 * Null until set; the start and end locations are independent, and nothing checks that endTime
	 * follows startTime.
	 */
	private Location startLocation;
	private Location endLocation;
	/**
	 * Stored as given; no unit is fixed here, and the value is not computed from the locations or
	 * the odometer.
	 */
	private float totalDistance;
	private String tractorNumber;
	/**
	 * A raw int code, not checked against any set of provision types.
	 */
	private int provisionTypeEnum;

	public final String getEmployeeCode() {
		return employeeCode;
	}

	public final void setEmployeeCode(String value) {
		this.employeeCode = value;
	}

	public final Date getLogDate() {
		return logDate;
	}

	public final void setLogDate(Date value) {
		this.logDate = value;
	}

	public final Date getStartTime() {
		return startTime;
	}

	public final void setStartTime(Date value) {
		this.startTime = value;
	}

	public final Date getEndTime() {
		return endTime;
	}

	public final void setEndTime(Date value) {
		this.endTime = value;
	}

	public final Location getStartLocation() {
		return startLocation;
	}

	public final void setStartLocation(Location value) {
		this.startLocation = value;
	}

	public final Location getEndLocation() {
		return endLocation;
	}

	public final void setEndLocation(Location value) {
		this.endLocation = value;
	}

	public final float getTotalDistance() {
		return totalDistance;
	}

	public final void setTotalDistance(float value) {
		this.totalDistance = value;
	}

	public final String getTractorNumber() {
		return tractorNumber;
	}

	public final void setTractorNumber(String value) {
		this.tractorNumber = value;
	}

	public final int getProvisionTypeEnum() {
		return provisionTypeEnum;
	}

	public final void setProvisionTypeEnum(int value) {
		this.provisionTypeEnum = value;
	}

	// The stored EmployeeLogEldEventKey of the provision's event, and the odometer where it starts.
	private long eventKey;
	private float startOdometer;

	/**
	 * Returns 0 until setEventKey runs, since the field is a primitive long.
	 */
	public final long getEventKey() {
		return eventKey;
	}

	public final void setEventKey(long value) {
		eventKey = value;
	}

	/**
	 * Reads 0.0 when never set; nothing ties it to totalDistance.
	 */
	public final float getStartOdometer() {
		return startOdometer;
	}

	public final void setStartOdometer(float value) {
		startOdometer = value;
	}
}
