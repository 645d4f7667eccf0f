package com.milafen.kmbapi.proxydata;

/**
 * A location code of the company and the location it stands for.
 */
public class LocationCode extends ProxyBase {
	private String code;
	private String location;

	public final String getCode() {
		return code;
	}

	public final void setCode(String value) {
		this.code = value;
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(String value) {
		this.location = value;
	}
}
