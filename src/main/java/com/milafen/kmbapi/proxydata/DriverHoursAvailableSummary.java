/*
 * Holds the summary as plain fields filled by setters, with no parsing, limits or checks between
 * them. Several getters have names that differ from their setters, but each reads the field its
 * setter writes; for example, getWeeklyDutyTimeUsed returns what setWeeklyUsed stored. Primitive
 * fields read 0 or false until set, and object fields read null.
 */
package com.milafen.kmbapi.proxydata;

import app.rules.ExemptLogType;
import java.util.Date;

/**
 * A driver's hours-of-service standing (time used and allowed per limit) as it is reported to the web service. Times used are .NET TimeSpan text (d.hh:mm:ss).
 */
public class DriverHoursAvailableSummary extends ProxyBase {
	private String employeeId;
	private String eobrSerialNumber;
	private int weeklyAllowed;
	/**
	 * Stored as given; nothing here parses the text, so a malformed value passes through
	 * unchanged.
	 */
	private String weeklyUsed;
	private int dutyAllowed;
	private String dutyUsed;
	private int drivingAllowed;
	private String drivingUsed;
	private int restBreakAllowed;
	private String restBreakUsed;
	private boolean shortHaulExceptionAvailable;
	/**
	 * Returned by getCalculationTimestamp; setAvailableAsOf stores the caller's Date object
	 * itself, so later changes to that object show here.
	 */
	private Date availableAsOf;
	private String ruleDescription;
	private ExemptLogType exemptLogType;
	private Location lastEventLocation;
	/**
	 * Boxed so that an unknown odometer can be null, unlike latitude and longitude below, which
	 * read 0.0 when never set.
	 */
	private Float lastEventOdometer;
	private String unitNumber;
	private String trailerNumber;
	private String locationDescription;
	/**
	 * Primitive, so an unset position reads as 0.0, 0.0 and cannot be told apart from a reported
	 * position at those coordinates.
	 */
	private double latitude;
	private double longitude;
	private String lastMotionPictureAuthorityId;
	private String lastMotionPictureProductionId;

	public final String getEmployeeId() {
		return employeeId;
	}

	public final void setEmployeeId(String value) {
		this.employeeId = value;
	}

	public final String getEobrSerialNumber() {
		return eobrSerialNumber;
	}

	public final void setEobrSerialNumber(String value) {
		this.eobrSerialNumber = value;
	}

	/**
	 * Reads weeklyAllowed, the value setWeeklyAllowed writes.
	 */
	public final int getWeeklyDutyHoursAllowed() {
		return weeklyAllowed;
	}

	public final void setWeeklyAllowed(int value) {
		this.weeklyAllowed = value;
	}

	public final String getWeeklyDutyTimeUsed() {
		return weeklyUsed;
	}

	public final void setWeeklyUsed(String value) {
		this.weeklyUsed = value;
	}

	/**
	 * Reads dutyAllowed, written by setDutyAllowed; getDailyDutyTimeUsed gives the matching used
	 * value.
	 */
	public final int getDailyDutyHoursAllowed() {
		return dutyAllowed;
	}

	public final void setDutyAllowed(int value) {
		this.dutyAllowed = value;
	}

	public final String getDailyDutyTimeUsed() {
		return dutyUsed;
	}

	public final void setDutyUsed(String value) {
		this.dutyUsed = value;
	}

	public final int getDrivingHoursAllowed() {
		return drivingAllowed;
	}

	public final void setDrivingAllowed(int value) {
		this.drivingAllowed = value;
	}

	public final String getDrivingTimeUsed() {
		return drivingUsed;
	}

	public final void setDrivingUsed(String value) {
		this.drivingUsed = value;
	}

	/**
	 * Reads restBreakAllowed; getDrivingTimeRestBreakUsed gives the used side, written by
	 * setRestBreakUsed.
	 */
	public final int getDrivingHoursRestBreakAllowed() {
		return restBreakAllowed;
	}

	public final void setRestBreakAllowed(int value) {
		this.restBreakAllowed = value;
	}

	public final String getDrivingTimeRestBreakUsed() {
		return restBreakUsed;
	}

	public final void setRestBreakUsed(String value) {
		this.restBreakUsed = value;
	}

	public final boolean isShortHaulExceptionAvailable() {
		return shortHaulExceptionAvailable;
	}

	public final void setShortHaulExceptionAvailable(boolean value) {
		this.shortHaulExceptionAvailable = value;
	}

	/**
	 * Reads availableAsOf, the value setAvailableAsOf writes; null until that setter runs.
	 */
	public final Date getCalculationTimestamp() {
		return availableAsOf;
	}

	public final void setAvailableAsOf(Date value) {
		this.availableAsOf = value;
	}

	public final String getRuleDescription() {
		return ruleDescription;
	}

	public final void setRuleDescription(String value) {
		this.ruleDescription = value;
	}

	public final ExemptLogType getExemptLogType() {
		return exemptLogType;
	}

	public final void setExemptLogType(ExemptLogType value) {
		this.exemptLogType = value;
	}

	public final Location getLastEventLocation() {
		return lastEventLocation;
	}

	public final void setLastEventLocation(Location value) {
		this.lastEventLocation = value;
	}

	public final Float getLastEventOdometer() {
		return lastEventOdometer;
	}

	public final void setLastEventOdometer(Float value) {
		this.lastEventOdometer = value;
	}

	/** The driver's duty status now (DutyStatusEnum). */
	public final app.rules.BusEvent getDutyStatus() {
		// Reads currentDutyStatusEvent, which is declared further down and written only by
		// setCurrentDutyStatus; null until that setter runs.
		return currentDutyStatusEvent;
	}

	public final String getUnitNumber() {
		return unitNumber;
	}

	public final void setUnitNumber(String value) {
		this.unitNumber = value;
	}

	public final String getTrailerNumber() {
		return trailerNumber;
	}

	public final void setTrailerNumber(String value) {
		this.trailerNumber = value;
	}

	public final String getLocationDescription() {
		return locationDescription;
	}

	public final void setLocationDescription(String value) {
		this.locationDescription = value;
	}

	/**
	 * Reads latitude, written by setLatitude; getGpsLongitude pairs with setLongitude in the same
	 * way.
	 */
	public final double getGpsLatitude() {
		return latitude;
	}

	public final void setLatitude(double value) {
		this.latitude = value;
	}

	public final double getGpsLongitude() {
		return longitude;
	}

	public final void setLongitude(double value) {
		this.longitude = value;
	}

	public final String getLastMotionPictureAuthorityId() {
		return lastMotionPictureAuthorityId;
	}

	public final void setLastMotionPictureAuthorityId(String value) {
		this.lastMotionPictureAuthorityId = value;
	}

	public final String getLastMotionPictureProductionId() {
		return lastMotionPictureProductionId;
	}

	public final void setLastMotionPictureProductionId(String value) {
		this.lastMotionPictureProductionId = value;
	}

	/** The driver's current duty status (off duty, sleeper, driving, on duty). */
	private app.rules.BusEvent currentDutyStatusEvent;

	/**
	 * The only writer of currentDutyStatusEvent; its getter is getDutyStatus, not a
	 * getCurrentDutyStatus.
	 */
	public final void setCurrentDutyStatus(app.rules.BusEvent value) {
		this.currentDutyStatusEvent = value;
	}
}
