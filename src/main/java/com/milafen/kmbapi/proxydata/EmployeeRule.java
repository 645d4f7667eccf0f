/*
 * Holds a driver's rule settings as plain fields, each with a setter and a getter, and no checks
 * or links between them. Most boolean getters use a getIs prefix. Two extra getters, getExemption
 * and getLogMode, read the same fields as getDriverManagementProfile and getHoursOfServiceSource.
 * Primitive fields read 0 or false until set; object fields, including the two boxed personal
 * conveyance limits, read null.
 */
package com.milafen.kmbapi.proxydata;

import app.rules.DataProfile;
import app.rules.DriverType;
import app.rules.ExemptLogType;
import app.rules.ExemptionRule;
import app.rules.LogMode;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;

/**
 * The hours-of-service rules and exemptions that apply to one driver.
 */
public class EmployeeRule extends ProxyBase {
	/**
	 * Null until setHomeTerminalTimeZone runs; nothing here supplies a default zone.
	 */
	private TimeZoneHolder homeTerminalTimeZone;
	private DriverType driverType;
	private RulesetType rulesetType;
	private boolean isShortHaulException;
	private boolean is34HourResetAllowed;
	/**
	 * Kept apart from driveStartSpeed and the two stop-time fields; no value here is derived from
	 * another.
	 */
	private float drivingStartDistanceMiles;
	/**
	 * A separate field from mandateDrivingStopTimeMinutes; each has its own setter, and neither
	 * updates the other.
	 */
	private int drivingStopTimeMinutes;
	/**
	 * The setter stores the array itself and the getter returns that same array, so changing an
	 * element through either caller changes this rule; null and empty arrays are both accepted.
	 */
	private RulesetType[] additionalRulesets;
	/**
	 * Both international rulesets are set independently of rulesetType and of each other.
	 */
	private RulesetType internationalCDRuleset;
	private RulesetType internationalUSRuleset;
	private DataProfile dataProfile;
	private boolean isHaulingExplosivesAllowed;
	private boolean isHaulingExplosivesDefault;
	private boolean isOperatesSpecificVehiclesForOilField;
	private boolean isPersonalConveyanceAllowed;
	private boolean isHyrailAllowed;
	private boolean isNonRegDrivingAllowed;
	private boolean isMobileExemptLogAllowed;
	private ExemptLogType exemptLogType;
	private boolean isExemptFrom30MinBreakRequirement;
	private ExemptionRule driverManagementProfile;
	private LogMode hoursOfServiceSource;
	/**
	 * Stored apart from the two limits below; nothing here requires a limit when this is true or
	 * clears the limits when it is false.
	 */
	private boolean isPersonalConveyanceLimited;
	/**
	 * Boxed so that an absent limit reads null rather than 0.
	 */
	private Float personalConveyanceDistanceLimit;
	/**
	 * Boxed like the distance limit, so null means no limit was set; the time unit is not stated
	 * here.
	 */
	private Integer personalConveyanceTimeLimit;
	/**
	 * A free String; no set of unit names is checked.
	 */
	private String distanceUnits;
	/**
	 * The comment field below is kept whether or not this flag is true.
	 */
	private boolean exemptFromEldUse;
	private String exemptFromEldUseComment;
	/**
	 * A plain int with no range check; a negative or zero value is stored as given.
	 */
	private int driveStartSpeed;
	private int mandateDrivingStopTimeMinutes;
	private boolean yardMoveAllowed;

	public final TimeZoneHolder getHomeTerminalTimeZone() {
		return homeTerminalTimeZone;
	}

	public final void setHomeTerminalTimeZone(TimeZoneHolder value) {
		this.homeTerminalTimeZone = value;
	}

	public final DriverType getDriverType() {
		return driverType;
	}

	public final void setDriverType(DriverType value) {
		this.driverType = value;
	}

	public final RulesetType getRulesetType() {
		return rulesetType;
	}

	public final void setRulesetType(RulesetType value) {
		this.rulesetType = value;
	}

	public final boolean getIsShortHaulException() {
		return isShortHaulException;
	}

	public final void setIsShortHaulException(boolean value) {
		this.isShortHaulException = value;
	}

	public final boolean getIs34HourResetAllowed() {
		return is34HourResetAllowed;
	}

	public final void setIs34HourResetAllowed(boolean value) {
		this.is34HourResetAllowed = value;
	}

	public final float getDrivingStartDistanceMiles() {
		return drivingStartDistanceMiles;
	}

	public final void setDrivingStartDistanceMiles(float value) {
		this.drivingStartDistanceMiles = value;
	}

	public final int getDrivingStopTimeMinutes() {
		return drivingStopTimeMinutes;
	}

	public final void setDrivingStopTimeMinutes(int value) {
		this.drivingStopTimeMinutes = value;
	}

	public final RulesetType[] getAdditionalRulesets() {
		return additionalRulesets;
	}

	public final void setAdditionalRulesets(RulesetType[] value) {
		this.additionalRulesets = value;
	}

	public final RulesetType getInternationalCDRuleset() {
		return internationalCDRuleset;
	}

	public final void setInternationalCDRuleset(RulesetType value) {
		this.internationalCDRuleset = value;
	}

	public final RulesetType getInternationalUSRuleset() {
		return internationalUSRuleset;
	}

	public final void setInternationalUSRuleset(RulesetType value) {
		this.internationalUSRuleset = value;
	}

	public final DataProfile getDataProfile() {
		return dataProfile;
	}

	public final void setDataProfile(DataProfile value) {
		this.dataProfile = value;
	}

	public final boolean getIsHaulingExplosivesAllowed() {
		return isHaulingExplosivesAllowed;
	}

	public final void setIsHaulingExplosivesAllowed(boolean value) {
		this.isHaulingExplosivesAllowed = value;
	}

	public final boolean getIsHaulingExplosivesDefault() {
		return isHaulingExplosivesDefault;
	}

	public final void setIsHaulingExplosivesDefault(boolean value) {
		this.isHaulingExplosivesDefault = value;
	}

	public final boolean getIsOperatesSpecificVehiclesForOilField() {
		return isOperatesSpecificVehiclesForOilField;
	}

	public final void setIsOperatesSpecificVehiclesForOilField(boolean value) {
		this.isOperatesSpecificVehiclesForOilField = value;
	}

	public final boolean getIsPersonalConveyanceAllowed() {
		return isPersonalConveyanceAllowed;
	}

	public final void setIsPersonalConveyanceAllowed(boolean value) {
		this.isPersonalConveyanceAllowed = value;
	}

	public final boolean getIsHyrailAllowed() {
		return isHyrailAllowed;
	}

	public final void setIsHyrailAllowed(boolean value) {
		this.isHyrailAllowed = value;
	}

	public final boolean getIsNonRegDrivingAllowed() {
		return isNonRegDrivingAllowed;
	}

	public final void setIsNonRegDrivingAllowed(boolean value) {
		this.isNonRegDrivingAllowed = value;
	}

	public final boolean getIsMobileExemptLogAllowed() {
		return isMobileExemptLogAllowed;
	}

	public final void setIsMobileExemptLogAllowed(boolean value) {
		this.isMobileExemptLogAllowed = value;
	}

	public final ExemptLogType getExemptLogType() {
		return exemptLogType;
	}

	public final void setExemptLogType(ExemptLogType value) {
		this.exemptLogType = value;
	}

	public final boolean getIsExemptFrom30MinBreakRequirement() {
		return isExemptFrom30MinBreakRequirement;
	}

	public final void setIsExemptFrom30MinBreakRequirement(boolean value) {
		this.isExemptFrom30MinBreakRequirement = value;
	}

	public final ExemptionRule getDriverManagementProfile() {
		return driverManagementProfile;
	}

	public final void setDriverManagementProfile(ExemptionRule value) {
		this.driverManagementProfile = value;
	}

	/**
	 * Reads driverManagementProfile, the same field as getDriverManagementProfile; there is no
	 * separate exemption field, so setting one changes both getters.
	 */
	public final ExemptionRule getExemption() {
		return driverManagementProfile;
	}

	public final LogMode getHoursOfServiceSource() {
		return hoursOfServiceSource;
	}

	public final void setHoursOfServiceSource(LogMode value) {
		this.hoursOfServiceSource = value;
	}

	/**
	 * Reads hoursOfServiceSource, the same value getHoursOfServiceSource returns.
	 */
	public final LogMode getLogMode() {
		return hoursOfServiceSource;
	}

	public final boolean getIsPersonalConveyanceLimited() {
		return isPersonalConveyanceLimited;
	}

	public final void setIsPersonalConveyanceLimited(boolean value) {
		this.isPersonalConveyanceLimited = value;
	}

	/**
	 * May return null when no distance limit was set, so unboxing the result to float throws a
	 * NullPointerException.
	 */
	public final Float getPersonalConveyanceDistanceLimit() {
		return personalConveyanceDistanceLimit;
	}

	public final void setPersonalConveyanceDistanceLimit(Float value) {
		this.personalConveyanceDistanceLimit = value;
	}

	/**
	 * Likewise may return null, and unboxing that to int throws.
	 */
	public final Integer getPersonalConveyanceTimeLimit() {
		return personalConveyanceTimeLimit;
	}

	public final void setPersonalConveyanceTimeLimit(Integer value) {
		this.personalConveyanceTimeLimit = value;
	}

	public final String getDistanceUnits() {
		return distanceUnits;
	}

	public final void setDistanceUnits(String value) {
		this.distanceUnits = value;
	}

	/**
	 * Lacks the getIs prefix used by most boolean getters here; it reads exemptFromEldUse.
	 */
	public final boolean getExemptFromEldUse() {
		return exemptFromEldUse;
	}

	public final void setExemptFromEldUse(boolean value) {
		this.exemptFromEldUse = value;
	}

	public final String getExemptFromEldUseComment() {
		return exemptFromEldUseComment;
	}

	public final void setExemptFromEldUseComment(String value) {
		this.exemptFromEldUseComment = value;
	}

	public final int getDriveStartSpeed() {
		return driveStartSpeed;
	}

	public final void setDriveStartSpeed(int value) {
		this.driveStartSpeed = value;
	}

	public final int getMandateDrivingStopTimeMinutes() {
		return mandateDrivingStopTimeMinutes;
	}

	public final void setMandateDrivingStopTimeMinutes(int value) {
		this.mandateDrivingStopTimeMinutes = value;
	}

	/**
	 * Reads yardMoveAllowed; like getExemptFromEldUse, it has no getIs prefix.
	 */
	public final boolean getYardMoveAllowed() {
		return yardMoveAllowed;
	}

	public final void setYardMoveAllowed(boolean value) {
		this.yardMoveAllowed = value;
	}
}
