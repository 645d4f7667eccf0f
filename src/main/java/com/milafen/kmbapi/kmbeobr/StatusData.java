package com.milafen.kmbapi.kmbeobr;

/**
 * The status record an ELD attaches to an event: its decoded EldStatus.
 */
public class StatusData {
	private EldStatus eldStatus;

	public EldStatus getEldStatus() {
		return eldStatus;
	}

	public void setEldStatus(EldStatus eldStatus) {
		this.eldStatus = eldStatus;
	}
}
