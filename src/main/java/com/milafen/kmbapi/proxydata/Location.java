package com.milafen.kmbapi.proxydata;

/**
 * A named location of a log event: its GPS fix and odometer readings.
 */
public class Location extends ProxyBase {
	private String name;
	private float odometerReading;
	private float endOdometerReading;
	private GpsLocation gpsInfo;

	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		this.name = value;
	}

	public final float getOdometerReading() {
		return odometerReading;
	}

	public final void setOdometerReading(float value) {
		this.odometerReading = value;
	}

	public final float getEndOdometerReading() {
		return endOdometerReading;
	}

	public final void setEndOdometerReading(float value) {
		this.endOdometerReading = value;
	}

	public final GpsLocation getGpsInfo() {
		return gpsInfo;
	}

	public final void setGpsInfo(GpsLocation value) {
		this.gpsInfo = value;
	}

	public Location() {
		this.gpsInfo = new GpsLocation();
	}

	public Location(GpsLocation gpsInfo, float odometerReading) {
		this.gpsInfo = gpsInfo;
		this.odometerReading = odometerReading;
	}

	public final GpsLocation getGps() {
		return gpsInfo;
	}

	public final void setOdometer(Float miles) {
		this.odometerReading = miles;
	}

	public final void setEndOdometer(Float miles) {
		this.endOdometerReading = miles;
	}

	/**
	 * The place name is the location's description.
	 */
	public final void setDescription(String description) {
		this.name = description;
	}

	/**
	 * True when the location has a GPS fix.
	 */
	public final boolean isValid() {
		return gpsInfo != null && !gpsInfo.isEmpty();
	}

	/**
	 * True when the location has no content: no name, or a blank one (a fresh location's name is a
	 * single space). A location with no name may still carry a GPS fix.
	 */
	public final boolean isEmpty() {
		return name == null || name.trim().isEmpty();
	}

	private float speed;
	private float accuracy;
	private String notes;

	/** The speed at the fix, as the duty-status event that made this location carried it. */
	public final float getSpeed() {
		return speed;
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}

	public final float getAccuracy() {
		return accuracy;
	}

	public final void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public final String getNotes() {
		return notes;
	}

	public final void setNotes(String notes) {
		this.notes = notes;
	}
}
