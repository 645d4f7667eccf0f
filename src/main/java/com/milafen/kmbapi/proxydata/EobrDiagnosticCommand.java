/*
 * Carries one diagnostic command and what came back from the unit as plain fields, with a getter
 * and setter for each and no logic. Nothing here links the fields: response and responseTimestamp
 * are set separately from result and completedDate, so callers must fill each pair themselves.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * A diagnostic command the office sends to an EOBR unit, and the unit's response.
 */
public class EobrDiagnosticCommand extends ProxyBase {
	private String dmoCommandId;
	private String command;
	private String eobrSerialNumber;
	private String response;
	private Date responseTimestamp;

	public final String getDmoCommandId() {
		return dmoCommandId;
	}

	public final void setDmoCommandId(String value) {
		this.dmoCommandId = value;
	}

	public final String getCommand() {
		return command;
	}

	public final void setCommand(String value) {
		this.command = value;
	}

	public final String getEobrSerialNumber() {
		return eobrSerialNumber;
	}

	public final void setEobrSerialNumber(String value) {
		this.eobrSerialNumber = value;
	}

	public final String getResponse() {
		return response;
	}

	public final void setResponse(String value) {
		this.response = value;
	}

	public final Date getResponseTimestamp() {
		return responseTimestamp;
	}

	public final void setResponseTimestamp(Date value) {
		this.responseTimestamp = value;
	}

	/**
	 * Kept apart from response; this class never derives one from the other, and completedDate is
	 * not set when result is.
	 */
	private String result;
	private java.util.Date completedDate;

	public final String getResult() {
		return result;
	}

	public final void setResult(String value) {
		this.result = value;
	}

	public final java.util.Date getCompletedDate() {
		return completedDate;
	}

	public final void setCompletedDate(java.util.Date value) {
		this.completedDate = value;
	}
}
