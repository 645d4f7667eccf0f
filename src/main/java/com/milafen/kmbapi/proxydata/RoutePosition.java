/*
 * Every field is a plain value with a matching getter and setter and no checks, so coordinates and
 * odometer are not range-tested and null ids or times are accepted.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * A GPS position of the vehicle recorded along the route, kept until it is submitted.
 */
public class RoutePosition extends ProxyBase {
	private String driverId;
	private String eobrSerialNumber;
	private String unitNumber;
	/**
	 * The setter keeps the caller's Date object itself, so later changes to that object show up
	 * here.
	 */
	private Date gpsTimestamp;
	/**
	 * Stored as float, which keeps about seven significant digits, so a value like 45.1234567
	 * cannot be held exactly.
	 */
	private float latitude;
	private float longitude;
	private float odometer;
	/**
	 * Starts false for a new position and turns true only when setSubmitted(true) is called.
	 */
	private boolean submitted;

	public final String getDriverId() {
		return driverId;
	}

	public final void setDriverId(String value) {
		this.driverId = value;
	}

	public final String getEobrSerialNumber() {
		return eobrSerialNumber;
	}

	public final void setEobrSerialNumber(String value) {
		this.eobrSerialNumber = value;
	}

	public final String getUnitNumber() {
		return unitNumber;
	}

	public final void setUnitNumber(String value) {
		this.unitNumber = value;
	}

	public final Date getGpsTimestamp() {
		return gpsTimestamp;
	}

	public final void setGpsTimestamp(Date value) {
		this.gpsTimestamp = value;
	}

	public final float getLatitude() {
		return latitude;
	}

	public final void setLatitude(float value) {
		this.latitude = value;
	}

	public final float getLongitude() {
		return longitude;
	}

	public final void setLongitude(float value) {
		this.longitude = value;
	}

	public final float getOdometer() {
		return odometer;
	}

	public final void setOdometer(float value) {
		this.odometer = value;
	}

	public final boolean isSubmitted() {
		return submitted;
	}

	public final void setSubmitted(boolean value) {
		this.submitted = value;
	}
}
