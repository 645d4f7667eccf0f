package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * A GPS fix: UTC time, latitude and longitude in degrees, and the decoded address.
 */
public class GpsLocation extends ProxyBase {
	private Date timestampUtc;
	private float latitudeDegrees;
	private float longitudeDegrees;
	// none decoded yet: empty, never null (callers ask getDecodedLocation().isEmpty())
	private DecodedLocation decodedLocation = new DecodedLocation();

	public final Date getTimestampUtc() {
		return timestampUtc;
	}

	public final void setTimestampUtc(Date value) {
		this.timestampUtc = value;
	}

	public final float getLatitudeDegrees() {
		return latitudeDegrees;
	}

	public final void setLatitudeDegrees(float value) {
		this.latitudeDegrees = value;
	}

	public final float getLongitudeDegrees() {
		return longitudeDegrees;
	}

	public final void setLongitudeDegrees(float value) {
		this.longitudeDegrees = value;
	}

	public final DecodedLocation getDecodedLocation() {
		return decodedLocation;
	}

	public final void setDecodedInfo(DecodedLocation value) {
		this.decodedLocation = value;
	}

	public final void setDecodedLocation(DecodedLocation value) {
		this.decodedLocation = value;
	}

	public GpsLocation() {
	}

	public GpsLocation(Date timestampUtc, float latitudeDegrees, float longitudeDegrees) {
		this.timestampUtc = timestampUtc;
		this.latitudeDegrees = latitudeDegrees;
		this.longitudeDegrees = longitudeDegrees;
	}

	public final float getLatitude() {
		return latitudeDegrees;
	}

	public final void setLatitude(float latitude) {
		this.latitudeDegrees = latitude;
	}

	public final float getLongitude() {
		return longitudeDegrees;
	}

	public final void setLongitude(float longitude) {
		this.longitudeDegrees = longitude;
	}

	public final Date getTimestamp() {
		return timestampUtc;
	}

	public final void setTimestamp(Date timestamp) {
		this.timestampUtc = timestamp;
	}

	/**
	 * True when no position was recorded (both coordinates zero).
	 */
	public final boolean isEmpty() {
		return latitudeDegrees == 0f && longitudeDegrees == 0f;
	}

	/**
	 * The place of this fix as stored in an event's location description: the decoded location's
	 * display name, '' when it is not known.
	 */
	public final String toRecordString() {
		return decodedLocation == null || decodedLocation.isEmpty() ? "" : decodedLocation.getDisplayName();
	}

	/** The place as shown to the driver and the inspector, such as "Dayton, OH". */
	public final String getDisplayText() {
		return toRecordString();
	}

	/** The decoded place of the position (its display name), or "" when it has none. */
	public final String getLocationDescription() {
		DecodedLocation decoded = getDecodedLocation();
		return decoded == null || decoded.getDisplayName() == null ? "" : decoded.getDisplayName();
	}
}
