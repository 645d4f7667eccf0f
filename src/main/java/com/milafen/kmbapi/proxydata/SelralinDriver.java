package com.milafen.kmbapi.proxydata;

import com.google.gson.annotations.SerializedName;

/**
 * A Selralin driver-number mapping sent to the web service; the answer carries an error message, empty on success.
 */
public class SelralinDriver extends ProxyBase {
	@SerializedName("DriverCode")
	private String driverCode;
	@SerializedName("DriverName")
	private String driverName;
	@SerializedName("ErrorMessage")
	private String errorMessage;

	public final String getDriverCode() {
		return driverCode;
	}

	public final void setDriverCode(String value) {
		this.driverCode = value;
	}

	public final String getDriverName() {
		return driverName;
	}

	public final void setDriverName(String value) {
		this.driverName = value;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final void setErrorMessage(String value) {
		this.errorMessage = value;
	}
}
