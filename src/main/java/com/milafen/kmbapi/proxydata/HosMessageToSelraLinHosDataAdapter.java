/*
 * Holds one telemetry sample as plain float, boolean and id fields, filled either through setters
 * or from a SelralinMotionState by the second constructor. That constructor copies the motion
 * state's fields one to one into differently named slots here, then adds the driver id and serial
 * number it is given. Apart from getElapsedHours, which divides tripSeconds by 3600 so that 5400
 * seconds gives 1.5 hours, every accessor just reads or writes its field.
 */
package com.milafen.kmbapi.proxydata;

import app.selralin.SelralinMotionState;

import java.util.Date;

/**
 * The HOS data (telemetry) record a Selralin ELD sends with a batch of events, kept locally: time,
 * position, speed, rpm, odometers, engine hours and trip engine time, and the status flags, with
 * the driver id and the device serial number.
 */
public class HosMessageToSelraLinHosDataAdapter extends ProxyBase {
	private Date timestamp;
	private float latitude;
	private float longitude;
	private float speed;
	private float rpm;
	private float odometer;
	private float rawOdometer;
	private float tripOdometer;
	private float engineHours;
	private float tripSeconds;
	private boolean gpsLatched;
	private boolean moving;
	private int driverId;
	private String serialNumber;

	/**
	 * Leaves every number at zero, both flags false, and timestamp and serialNumber null until
	 * setters fill them.
	 */
	public HosMessageToSelraLinHosDataAdapter() {
	}

	/** The fields of the record, as ExtendedTelemetryRecord.toDetailedRecord placed them in the motion state. */
	public HosMessageToSelraLinHosDataAdapter(SelralinMotionState motion, int driverId, String serialNumber) {
		// A null Joda timestamp stays null instead of throwing; otherwise it is converted to a
		// java.util.Date.
		this.timestamp = motion.timestamp == null ? null : motion.timestamp.toDate();
		// The motion state's fields serve as positional slots: latitude comes from speed,
		// longitude from distance, speed from maxSpeed, and so on down to tripSeconds from
		// averageReading, so swapping a source here moves a value into a different reading.
		this.latitude = motion.speed;
		this.longitude = motion.distance;
		this.speed = motion.maxSpeed;
		this.rpm = motion.minSpeed;
		this.odometer = motion.startSpeed;
		this.rawOdometer = motion.endSpeed;
		this.tripOdometer = motion.lowestReading;
		this.engineHours = motion.highestReading;
		this.tripSeconds = motion.averageReading;
		// gpsLatched is taken from recordedFlag and moving from movingFlag.
		this.gpsLatched = motion.recordedFlag;
		this.moving = motion.movingFlag;
		this.driverId = driverId;
		this.serialNumber = serialNumber;
	}

	/** The trip's engine time in hours. */
	public final float getElapsedHours() { return tripSeconds / 3600.0f; }

	public final Date getTimestamp() { return timestamp; }
	public final void setTimestamp(Date value) { timestamp = value; }
	public final float getLatitude() { return latitude; }
	public final void setLatitude(float value) { latitude = value; }
	public final float getLongitude() { return longitude; }
	public final void setLongitude(float value) { longitude = value; }
	public final float getSpeed() { return speed; }
	public final void setSpeed(float value) { speed = value; }
	public final float getRpm() { return rpm; }
	public final void setRpm(float value) { rpm = value; }
	public final float getOdometer() { return odometer; }
	public final void setOdometer(float value) { odometer = value; }
	public final float getRawOdometer() { return rawOdometer; }
	public final void setRawOdometer(float value) { rawOdometer = value; }
	public final float getTripOdometer() { return tripOdometer; }
	public final void setTripOdometer(float value) { tripOdometer = value; }
	public final float getEngineHours() { return engineHours; }
	public final void setEngineHours(float value) { engineHours = value; }
	public final float getTripSeconds() { return tripSeconds; }
	public final void setTripSeconds(float value) { tripSeconds = value; }
	public final boolean isGpsLatched() { return gpsLatched; }
	public final void setGpsLatched(boolean value) { gpsLatched = value; }
	public final boolean isMoving() { return moving; }
	public final void setMoving(boolean value) { moving = value; }
	public final int getDriverId() { return driverId; }
	public final void setDriverId(int value) { driverId = value; }
	public final String getSerialNumber() { return serialNumber; }
	public final void setSerialNumber(String value) { serialNumber = value; }
}
