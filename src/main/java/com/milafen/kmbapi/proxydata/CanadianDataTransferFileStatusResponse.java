/*
 * Pairs a record status with its error line items. Both are stored and returned as the same
 * references, so the array can be null and changes made to it show through.
 */
package com.milafen.kmbapi.proxydata;

import app.rules.RecordStatus;

/**
 * The state of a Canadian roadside data-transfer file.
 */
public class CanadianDataTransferFileStatusResponse extends ProxyBase {
	private RecordStatus status;
	private String[] errorMessageLineItems;

	public final RecordStatus getStatus() {
		return status;
	}

	public final void setStatus(RecordStatus value) {
		this.status = value;
	}

	public final String[] getErrorMessageLineItems() {
		return errorMessageLineItems;
	}

	public final void setErrorMessageLineItems(String[] value) {
		this.errorMessageLineItems = value;
	}
}
