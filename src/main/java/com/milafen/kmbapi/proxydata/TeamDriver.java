package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * A team driver on a log, with the time the team driving started and ended.
 */
public class TeamDriver extends ProxyBase {
	private String employeeId;
	private String employeeCode;
	private String displayName;
	private String kmbUsername;
	private Date startTime;
	private Date endTime;

	public final String getEmployeeId() {
		return employeeId;
	}

	public final void setEmployeeId(String value) {
		this.employeeId = value;
	}

	public final String getEmployeeCode() {
		return employeeCode;
	}

	public final void setEmployeeCode(String value) {
		this.employeeCode = value;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String value) {
		this.displayName = value;
	}

	public final String getKmbUsername() {
		return kmbUsername;
	}

	public final void setKmbUsername(String value) {
		this.kmbUsername = value;
	}

	public final Date getStartTime() {
		return startTime;
	}

	public final void setStartTime(Date value) {
		this.startTime = value;
	}

	public final Date getEndTime() {
		return endTime;
	}

	public final void setEndTime(Date value) {
		this.endTime = value;
	}

	/**
	 * The controller's names of the same data: driver id = EmployeeId, name = DisplayName, guid =
	 * EmployeeCode (what the log's team list stores and sends); and the zone of the log.
	 */
	private java.util.TimeZone timeZone;

	public final String getDriverId() {
		return employeeId;
	}

	public final void setDriverId(String value) {
		this.employeeId = value;
	}

	public final String getDriverName() {
		return displayName;
	}

	public final void setDriverName(String value) {
		this.displayName = value;
	}

	public final String getDriverGuid() {
		return employeeCode;
	}

	public final void setDriverGuid(String value) {
		this.employeeCode = value;
	}

	public final java.util.TimeZone getTimeZone() {
		return timeZone;
	}

	public final void setTimeZone(java.util.TimeZone value) {
		this.timeZone = value;
	}

	/** The team driving has not ended. */
	public final boolean isActive() {
		return endTime == null;
	}

	/** Team drivers sort by the time their team driving started. */
	public final Date getSortKey() {
		return getStartTime();
	}
}
