package com.milafen.kmbapi.proxydata;

/**
 * The app's stored state: the last ELD event sequence number handed out.
 */
public class ApplicationStateSettings extends ProxyBase {
	private int sequenceNumber;

	public final int getSequenceNumber() {
		return sequenceNumber;
	}

	public final void setSequenceNumber(int value) {
		this.sequenceNumber = value;
	}
}
