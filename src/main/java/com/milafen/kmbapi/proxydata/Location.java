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
}
