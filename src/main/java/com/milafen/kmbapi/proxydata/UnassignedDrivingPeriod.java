/*
 * Holds one period as plain fields: times, GpsLocation objects for both ends, distance and
 * odometer readings, and a claimed flag. Nothing here relates these values: distance is stored as
 * given, not computed from the odometers, and the stop time is not checked against the start time.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * A period of driving the ELD recorded with no driver logged in.
 */
public class UnassignedDrivingPeriod extends ProxyBase {
	private String id;
	private String encompassId;
	private String eobrIdentifier;
	private String eobrSerialNumber;
	/**
	 * Accessed as getKMBEobrDeviceId and setKMBEobrDeviceId, not by the field's own spelling.
	 */
	private String kmbEobrDeviceId;
	private Date startTime;
	private Date stopTime;
	/**
	 * The GpsLocation objects are kept by reference, so the caller and this period share them.
	 */
	private GpsLocation startLocation;
	private GpsLocation stopLocation;
	/**
	 * Written by both setDistance and setDrivingDistance, which store into this same field, so
	 * whichever runs last wins; read by getDistance.
	 */
	private float distance;
	/**
	 * Odometer readings are kept apart from distance: with a start of 1200.5 and a stop of 1250.5,
	 * this class still reports whatever distance was set, not 50.
	 */
	private float startOdometer;
	private float stopOdometer;
	/**
	 * Written through setIsClaimed and read through isClaimed; a new period starts unclaimed
	 * (false).
	 */
	private boolean claimed;

	public final String getId() {
		return id;
	}

	public final void setId(String value) {
		this.id = value;
	}

	public final String getEncompassId() {
		return encompassId;
	}

	public final void setEncompassId(String value) {
		this.encompassId = value;
	}

	public final String getEobrIdentifier() {
		return eobrIdentifier;
	}

	public final void setEobrIdentifier(String value) {
		this.eobrIdentifier = value;
	}

	public final String getEobrSerialNumber() {
		return eobrSerialNumber;
	}

	public final void setEobrSerialNumber(String value) {
		this.eobrSerialNumber = value;
	}

	public final String getKMBEobrDeviceId() {
		return kmbEobrDeviceId;
	}

	public final void setKMBEobrDeviceId(String value) {
		this.kmbEobrDeviceId = value;
	}

	public final Date getStartTime() {
		return startTime;
	}

	public final void setStartTime(Date value) {
		this.startTime = value;
	}

	public final Date getStopTime() {
		return stopTime;
	}

	public final void setStopTime(Date value) {
		this.stopTime = value;
	}

	public final GpsLocation getStartLocation() {
		return startLocation;
	}

	public final void setStartLocation(GpsLocation value) {
		this.startLocation = value;
	}

	public final GpsLocation getStopLocation() {
		return stopLocation;
	}

	public final void setStopLocation(GpsLocation value) {
		this.stopLocation = value;
	}

	public final float getDistance() {
		return distance;
	}

	public final void setDistance(float value) {
		this.distance = value;
	}

	public final void setDrivingDistance(float value) {
		this.distance = value;
	}

	public final float getStartOdometer() {
		return startOdometer;
	}

	public final void setStartOdometer(float value) {
		this.startOdometer = value;
	}

	public final float getStopOdometer() {
		return stopOdometer;
	}

	public final void setStopOdometer(float value) {
		this.stopOdometer = value;
	}

	public final boolean isClaimed() {
		return claimed;
	}

	public final void setIsClaimed(boolean value) {
		this.claimed = value;
	}

	/** The unit (vehicle) number the ELD reported for the period. */
	private String unitNumber;

	public final String getUnitNumber() {
		return unitNumber;
	}

	public final void setUnitNumber(String value) {
		this.unitNumber = value;
	}
}
