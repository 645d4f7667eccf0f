/*
 * Carries a log-in result as plain stored fields, plus several alias getters that return a field
 * under another name and a few derived getters. The home terminal address is built from its two
 * lines on each call. The driver permission getters read through the attached employee rule, so
 * they reflect whichever rule was set last and fall back to false or null while none is set. No
 * getter changes state, and no setter checks its value.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * The web service's answer to a driver's log-in: whether the password was accepted, the driver's profile and employee rule.
 */
public class AuthenticationInfo extends ProxyBase {
	/**
	 * Three getters read this one flag: getIsAuthenticated, isAuthenticated and isActive. Setting
	 * it through setIsAuthenticated changes all three.
	 */
	private boolean isAuthenticated;
	private String employeeId;
	private String employeeFullName;
	private String employeeCode;
	private boolean requiredToChangePassword;
	private boolean isClientAppVersionCurrent;
	private String homeTerminalDOTNumber;
	private String homeTerminalAddressLine1;
	private String homeTerminalAddressLine2;
	private String homeTerminalCity;
	private String homeTerminalStateAbbrev;
	private String homeTerminalZipCode;
	private String driverLicenseNumber;
	private String driverLicenseState;
	private String firstName;
	private String lastName;
	private String principalAddressLine1;
	private String principalAddressLine2;
	private String principalCity;
	private String principalStateAbbrev;
	private String principalZipCode;
	/**
	 * Also returned, as the same Date, by getServerTime.
	 */
	private Date clockSyncTimestamp;
	private EmployeeRule employeeRule;

	public final boolean getIsAuthenticated() {
		return isAuthenticated;
	}

	public final void setIsAuthenticated(boolean value) {
		this.isAuthenticated = value;
	}

	public final boolean isAuthenticated() {
		return isAuthenticated;
	}

	public final String getEmployeeId() {
		return employeeId;
	}

	public final void setEmployeeId(String value) {
		this.employeeId = value;
	}

	public final String getEmployeeFullName() {
		return employeeFullName;
	}

	public final void setEmployeeFullName(String value) {
		this.employeeFullName = value;
	}

	/**
	 * Alias of getEmployeeFullName. Both read employeeFullName, which has only the one setter.
	 */
	public final String getEmployeeName() {
		return employeeFullName;
	}

	public final String getEmployeeCode() {
		return employeeCode;
	}

	public final void setEmployeeCode(String value) {
		this.employeeCode = value;
	}

	public final boolean getRequiredToChangePassword() {
		return requiredToChangePassword;
	}

	public final void setRequiredToChangePassword(boolean value) {
		this.requiredToChangePassword = value;
	}

	public final boolean getIsClientAppVersionCurrent() {
		return isClientAppVersionCurrent;
	}

	public final void setIsClientAppVersionCurrent(boolean value) {
		this.isClientAppVersionCurrent = value;
	}

	public final String getHomeTerminalDOTNumber() {
		return homeTerminalDOTNumber;
	}

	public final void setHomeTerminalDOTNumber(String value) {
		this.homeTerminalDOTNumber = value;
	}

	/**
	 * Returns the home terminal's DOT number under a carrier name. There is no separate carrier
	 * field behind it, so setHomeTerminalDOTNumber changes both getters.
	 */
	public final String getCarrierDotNumber() {
		return homeTerminalDOTNumber;
	}

	public final String getHomeTerminalAddressLine1() {
		return homeTerminalAddressLine1;
	}

	public final void setHomeTerminalAddressLine1(String value) {
		this.homeTerminalAddressLine1 = value;
	}

	public final String getHomeTerminalAddressLine2() {
		return homeTerminalAddressLine2;
	}

	public final void setHomeTerminalAddressLine2(String value) {
		this.homeTerminalAddressLine2 = value;
	}

	public final String getHomeTerminalCity() {
		return homeTerminalCity;
	}

	public final void setHomeTerminalCity(String value) {
		this.homeTerminalCity = value;
	}

	public final String getHomeTerminalStateAbbrev() {
		return homeTerminalStateAbbrev;
	}

	public final void setHomeTerminalStateAbbrev(String value) {
		this.homeTerminalStateAbbrev = value;
	}

	/**
	 * Returns the abbreviation as stored, not a full state name, the same value as
	 * getHomeTerminalStateAbbrev.
	 */
	public final String getHomeTerminalState() {
		return homeTerminalStateAbbrev;
	}

	public final String getHomeTerminalZipCode() {
		return homeTerminalZipCode;
	}

	public final void setHomeTerminalZipCode(String value) {
		this.homeTerminalZipCode = value;
	}

	/**
	 * Alias of getHomeTerminalZipCode over the same field.
	 */
	public final String getHomeTerminalZip() {
		return homeTerminalZipCode;
	}

	public final String getDriverLicenseNumber() {
		return driverLicenseNumber;
	}

	public final void setDriverLicenseNumber(String value) {
		this.driverLicenseNumber = value;
	}

	public final String getDriverLicenseState() {
		return driverLicenseState;
	}

	public final void setDriverLicenseState(String value) {
		this.driverLicenseState = value;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final void setFirstName(String value) {
		this.firstName = value;
	}

	public final String getLastName() {
		return lastName;
	}

	public final void setLastName(String value) {
		this.lastName = value;
	}

	public final String getPrincipalAddressLine1() {
		return principalAddressLine1;
	}

	public final void setPrincipalAddressLine1(String value) {
		this.principalAddressLine1 = value;
	}

	public final String getPrincipalAddressLine2() {
		return principalAddressLine2;
	}

	public final void setPrincipalAddressLine2(String value) {
		this.principalAddressLine2 = value;
	}

	public final String getPrincipalCity() {
		return principalCity;
	}

	public final void setPrincipalCity(String value) {
		this.principalCity = value;
	}

	public final String getPrincipalStateAbbrev() {
		return principalStateAbbrev;
	}

	public final void setPrincipalStateAbbrev(String value) {
		this.principalStateAbbrev = value;
	}

	public final String getPrincipalZipCode() {
		return principalZipCode;
	}

	public final void setPrincipalZipCode(String value) {
		this.principalZipCode = value;
	}

	public final Date getClockSyncTimestamp() {
		return clockSyncTimestamp;
	}

	public final void setClockSyncTimestamp(Date value) {
		this.clockSyncTimestamp = value;
	}

	/**
	 * Server time is the clock-sync timestamp itself: the Date passed to setClockSyncTimestamp,
	 * null until set.
	 */
	public final Date getServerTime() {
		return clockSyncTimestamp;
	}

	public final EmployeeRule getEmployeeRule() {
		return employeeRule;
	}

	public final void setEmployeeRule(EmployeeRule value) {
		this.employeeRule = value;
	}

	/**
	 * The home terminal's street address: both address lines, the second only when it is given.
	 */
	public final String getHomeTerminalAddress() {
		// A null or empty second line is dropped. Example: lines "A" and "B" give "A B", and lines
		// "A" and "" give "A". The first line is returned as it is, so the result can be null.
		if (homeTerminalAddressLine2 == null || homeTerminalAddressLine2.isEmpty()) {
			return homeTerminalAddressLine1;
		}
		return homeTerminalAddressLine1 + " " + homeTerminalAddressLine2;
	}

	// The driver's permissions below come from the employee rule the log-in returned.

	public final app.rules.TimeZoneHolder getHomeTerminalTimeZone() {
		// Null while no employee rule is set; otherwise the rule's own time zone value is passed
		// through.
		return employeeRule == null ? null : employeeRule.getHomeTerminalTimeZone();
	}

	public final boolean getPersonalConveyanceAllowed() {
		// Each permission getter short-circuits on a null rule. A log-in answer without a rule
		// therefore reads as every permission denied rather than throwing.
		return employeeRule != null && employeeRule.getIsPersonalConveyanceAllowed();
	}

	public final boolean getYardMoveAllowed() {
		return employeeRule != null && employeeRule.getYardMoveAllowed();
	}

	public final boolean getHaulingExplosives() {
		return employeeRule != null && employeeRule.getIsHaulingExplosivesAllowed();
	}

	public final boolean getMobileExemptLogAllowed() {
		return employeeRule != null && employeeRule.getIsMobileExemptLogAllowed();
	}

	/**
	 * Because of the same null check, a missing rule reports the driver as not exempt.
	 */
	public final boolean getEldExempt() {
		return employeeRule != null && employeeRule.getExemptFromEldUse();
	}

	/**
	 * Read by getHomeTerminalName and getCarrierName. Unlike the fields above, these two have only
	 * getters in this class.
	 */
	private String homeTerminalName;
	private String carrierName;

	public final String getHomeTerminalName() {
		return homeTerminalName;
	}

	public final String getCarrierName() {
		return carrierName;
	}

	/** The log-in was accepted. */
	public final boolean isActive() {
		// Returns the same flag as isAuthenticated, so an accepted log-in counts as active.
		// Neither requiredToChangePassword nor the app-version flag affects the result.
		return isAuthenticated;
	}
}
