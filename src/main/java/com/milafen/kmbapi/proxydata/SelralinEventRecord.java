package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * An event record read from a Selralin ELD and kept locally: the device serial number, the event
 * type, value and category, its time, the driver id the app had, the key of the HOS data record
 * stored with it and the version name (user) the app ran under.
 */
public class SelralinEventRecord extends ProxyBase {
	private String serialNumber;
	private int eventType;
	private int eventValue;
	private int eventCategory;
	private Date eventDateTime;
	private int driverId;
	private Long hosDataKey;
	private String versionName;

	public final String getSerialNumber() { return serialNumber; }
	public final void setSerialNumber(String value) { serialNumber = value; }

	public final int getEventType() { return eventType; }
	public final void setEventType(int value) { eventType = value; }

	public final int getEventValue() { return eventValue; }
	public final void setEventValue(int value) { eventValue = value; }

	public final int getEventCategory() { return eventCategory; }
	public final void setEventCategory(int value) { eventCategory = value; }

	public final Date getEventDateTime() { return eventDateTime; }
	public final void setEventDateTime(Date value) { eventDateTime = value; }

	public final int getDriverId() { return driverId; }
	public final void setDriverId(int value) { driverId = value; }

	public final Long getHosDataKey() { return hosDataKey; }
	public final void setHosDataKey(Long value) { hosDataKey = value; }

	public final String getVersionName() { return versionName; }
	public final void setVersionName(String value) { versionName = value; }
}
