/*
 * Records the bytes received and sent on one usage date for a device, with setters for each field
 * and getters for all but the device id.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

public class DataUsageSummary extends ProxyBase {

	/**
	 * Byte counts are longs, so totals past the int range still fit; nothing here rejects negative
	 * values.
	 */
	private long receivedBytes;
	private long sentBytes;
	private Date usageDate;

	public final long getReceivedBytes() {
		return receivedBytes;
	}

	public final long getSentBytes() {
		return sentBytes;
	}

	public final Date getUsageDate() {
		return usageDate;
	}

	public final void setDeviceId(String value) {
		this.deviceId = value;
	}

	public final void setReceivedBytes(long value) {
		this.receivedBytes = value;
	}

	public final void setSentBytes(long value) {
		this.sentBytes = value;
	}

	public final void setUsageDate(Date value) {
		this.usageDate = value;
	}

	private String deviceId;
}
