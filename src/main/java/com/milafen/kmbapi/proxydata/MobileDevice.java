/*
 * Carries the device description as plain fields; setters store values unchecked and getters
 * return them as stored, so unset strings read as null and both flags read false.
 */
package com.milafen.kmbapi.proxydata;

/**
 * The mobile device the app runs on, as it is reported to the web service.
 */
public class MobileDevice extends ProxyBase {
	private String serialNumber;
	private String modelNumber;
	private String osName;
	private String osVersion;
	/**
	 * getKmbVersion and getKMBVersion both read this field, and setKMBVersion is the only method
	 * that writes it, so either getter sees a value set through it.
	 */
	private String kmbVersion;
	/**
	 * Both flags default to false until set, so a device built without them reports neither.
	 */
	private boolean complianceTablet;
	private boolean coPilotInstalled;
	private String employeeId;
	/**
	 * Like kmbVersion, this field has two getters, getKmbEobrSerialNumber and
	 * getKMBEobrSerialNumber, that return the same value, and one setter, setKMBEobrSerialNumber.
	 */
	private String kmbEobrSerialNumber;

	public final String getSerialNumber() {
		return serialNumber;
	}

	public final void setSerialNumber(String value) {
		this.serialNumber = value;
	}

	public final String getModelNumber() {
		return modelNumber;
	}

	public final void setModelNumber(String value) {
		this.modelNumber = value;
	}

	public final String getOsName() {
		return osName;
	}

	public final void setOsName(String value) {
		this.osName = value;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final void setOsVersion(String value) {
		this.osVersion = value;
	}

	public final String getKmbVersion() {
		return kmbVersion;
	}

	public final String getKMBVersion() {
		return kmbVersion;
	}

	public final void setKMBVersion(String value) {
		this.kmbVersion = value;
	}

	public final boolean isComplianceTablet() {
		return complianceTablet;
	}

	public final void setComplianceTablet(boolean value) {
		this.complianceTablet = value;
	}

	public final boolean isCoPilotInstalled() {
		return coPilotInstalled;
	}

	public final void setCoPilotInstalled(boolean value) {
		this.coPilotInstalled = value;
	}

	public final String getEmployeeId() {
		return employeeId;
	}

	public final void setEmployeeId(String value) {
		this.employeeId = value;
	}

	public final String getKmbEobrSerialNumber() {
		return kmbEobrSerialNumber;
	}

	public final String getKMBEobrSerialNumber() {
		return kmbEobrSerialNumber;
	}

	public final void setKMBEobrSerialNumber(String value) {
		this.kmbEobrSerialNumber = value;
	}
}
