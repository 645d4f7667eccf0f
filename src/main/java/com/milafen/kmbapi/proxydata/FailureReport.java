package com.milafen.kmbapi.proxydata;

import org.joda.time.DateTime;
import rules.FailureCategory;

/**
 * One ELD failure (malfunction) period of a log: category, start and stop time and message.
 */
public class FailureReport extends ProxyBase {
	private FailureCategory category;
	private DateTime startTime;
	private DateTime stopTime;
	private String message;

	public final FailureCategory getCategory() {
		return category;
	}

	public final void setCategory(FailureCategory value) {
		this.category = value;
	}

	public final DateTime getStartTime() {
		return startTime;
	}

	public final void setStartTime(DateTime value) {
		this.startTime = value;
	}

	public final DateTime getStopTime() {
		return stopTime;
	}

	public final void setStopTime(DateTime value) {
		this.stopTime = value;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String value) {
		this.message = value;
	}

	/** Failure reports sort by their start time. */
	public final DateTime getSortKey() {
		return getStartTime();
	}
}
