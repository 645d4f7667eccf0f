/*
 * Pairs an EventCode status with error message lines through plain getters and setters.
 */
package com.milafen.kmbapi.proxydata;

import app.rules.EventCode;

public class DataTransferFileStatusResponse extends ProxyBase {

	public final EventCode getStatus() {
		return status;
	}

	public final void setErrorMessageLineItems(String[] value) {
		this.errorMessageLineItems = value;
	}

	public final void setStatus(EventCode value) {
		this.status = value;
	}

	/**
	 * The setter stores the caller's array reference, so later changes to that array show through
	 * the getter.
	 */
	private String[] errorMessageLineItems;
	private EventCode status;

	public final String[] getErrorMessageLineItems() {
		return errorMessageLineItems;
	}
}
