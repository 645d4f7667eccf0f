/*
 * Holds company settings as stored fields and exposes many of them again through alias getters, so
 * one field is often read under two to four names. Changing a value through its setter changes
 * every alias at once. Most numeric settings are boxed and can be null when unset, while the
 * booleans and primitive ints default to false or 0. Only two values start with defaults of their
 * own: lookbackDays at 7 and alertsEnabled at true.
 */
package com.milafen.kmbapi.proxydata;

import rules.EobrCommunicationMode;

/**
 * The company's configuration, as the activation service returns it for an activation code.
 */
public class CompanyConfigSettings extends ProxyBase {
	private String dmoCompanyName;
	private String dmoCompanyId;
	private String dmoUsername;
	/**
	 * Held exactly as received. Neither its getter nor the getDmoPassword alias transforms it.
	 */
	private String dmoPasswordEncrypt;
	private String dailyLogStartTime;
	/**
	 * Boxed settings such as this one stay null when never given. Unboxing one without a null
	 * check throws NullPointerException; getDaysToKeep returns this same boxed value.
	 */
	private Integer logPurgeDayCount;
	private EobrCommunicationMode eobrCommunicationMode;
	/**
	 * Boxed minutes, null when unset. getEngineOffCommsTimeout returns this same value.
	 */
	private Integer eobrSleepModeMinutes;
	private Integer eobrDataCollectionRateSeconds;
	/**
	 * Also read through isDvirEnabled.
	 */
	private boolean allowDriversCompleteDVIR;
	private boolean generatePreTripDVIRWithDefectAlert;
	private String activationCode;
	private Float driverStartDistance;
	private Integer driverStopMinutes;
	private Float maxAcceptableSpeed;
	private Integer maxAcceptableTach;
	private Float hardBrakeDecelerationSpeed;
	/**
	 * Read under four names: this getter, isMultipleUsersAllowed, isAdditionalUsersEnabled and
	 * isAdditionalUserMode.
	 */
	private boolean multipleUsersAllowed;
	/**
	 * A primitive int, so unlike the boxed settings it reads 0 when not set. getDrivingStartSpeed
	 * returns the same value.
	 */
	private int driveStartSpeed;
	/**
	 * Also a primitive defaulting to 0, and also read as getDrivingStopTimeMinutes.
	 */
	private int mandateDrivingStopTimeMinutes;
	/**
	 * Read by getIsSelralinEnabled, isSelralinEnabled and usesSelralin, all returning this field.
	 */
	private boolean isSelralinEnabled;
	private boolean isMotionPictureEnabled;
	private boolean isAutoAssignUnIdentifiedEvents;
	/**
	 * Read by both getIsVideoIntegrationEnabled and isVideoIntegrationEnabled.
	 */
	private boolean isVideoIntegrationEnabled;
	private String lmFleetId;

	public final String getDmoCompanyName() {
		return dmoCompanyName;
	}

	public final void setDmoCompanyName(String value) {
		this.dmoCompanyName = value;
	}

	/**
	 * Company name and carrier name are the same stored value. One setter, setDmoCompanyName,
	 * serves all three getters.
	 */
	public final String getCompanyName() {
		return dmoCompanyName;
	}

	public final String getCarrierName() {
		return dmoCompanyName;
	}

	public final String getDmoCompanyId() {
		return dmoCompanyId;
	}

	public final void setDmoCompanyId(String value) {
		this.dmoCompanyId = value;
	}

	public final String getCompanyId() {
		return dmoCompanyId;
	}

	public final String getDmoUsername() {
		return dmoUsername;
	}

	public final void setDmoUsername(String value) {
		this.dmoUsername = value;
	}

	public final String getDmoPasswordEncrypt() {
		return dmoPasswordEncrypt;
	}

	public final void setDmoPasswordEncrypt(String value) {
		this.dmoPasswordEncrypt = value;
	}

	/**
	 * Returns dmoPasswordEncrypt unchanged, the same value as getDmoPasswordEncrypt. Nothing in
	 * this class decrypts it.
	 */
	public final String getDmoPassword() {
		return dmoPasswordEncrypt;
	}

	/**
	 * Kept as a string in whatever format it arrived in. This class does not parse it, and
	 * getDayStartTime returns the same string.
	 */
	public final String getDailyLogStartTime() {
		return dailyLogStartTime;
	}

	public final void setDailyLogStartTime(String value) {
		this.dailyLogStartTime = value;
	}

	public final Integer getLogPurgeDayCount() {
		return logPurgeDayCount;
	}

	public final void setLogPurgeDayCount(Integer value) {
		this.logPurgeDayCount = value;
	}

	public final EobrCommunicationMode getEobrCommunicationMode() {
		return eobrCommunicationMode;
	}

	public final void setEobrCommunicationMode(EobrCommunicationMode value) {
		this.eobrCommunicationMode = value;
	}

	public final Integer getEobrSleepModeMinutes() {
		return eobrSleepModeMinutes;
	}

	public final void setEobrSleepModeMinutes(Integer value) {
		this.eobrSleepModeMinutes = value;
	}

	public final Integer getEobrDataCollectionRateSeconds() {
		return eobrDataCollectionRateSeconds;
	}

	public final void setEobrDataCollectionRateSeconds(Integer value) {
		this.eobrDataCollectionRateSeconds = value;
	}

	public final boolean getAllowDriversCompleteDVIR() {
		return allowDriversCompleteDVIR;
	}

	public final void setAllowDriversCompleteDVIR(boolean value) {
		this.allowDriversCompleteDVIR = value;
	}

	public final boolean getGeneratePreTripDVIRWithDefectAlert() {
		return generatePreTripDVIRWithDefectAlert;
	}

	public final void setGeneratePreTripDVIRWithDefectAlert(boolean value) {
		this.generatePreTripDVIRWithDefectAlert = value;
	}

	public final String getActivationCode() {
		return activationCode;
	}

	public final void setActivationCode(String value) {
		this.activationCode = value;
	}

	/**
	 * Also returned by getOdometerTolerance.
	 */
	public final Float getDriverStartDistance() {
		return driverStartDistance;
	}

	public final void setDriverStartDistance(Float value) {
		this.driverStartDistance = value;
	}

	public final Integer getDriverStopMinutes() {
		return driverStopMinutes;
	}

	public final void setDriverStopMinutes(Integer value) {
		this.driverStopMinutes = value;
	}

	public final Float getMaxAcceptableSpeed() {
		return maxAcceptableSpeed;
	}

	public final void setMaxAcceptableSpeed(Float value) {
		this.maxAcceptableSpeed = value;
	}

	public final Integer getMaxAcceptableTach() {
		return maxAcceptableTach;
	}

	public final void setMaxAcceptableTach(Integer value) {
		this.maxAcceptableTach = value;
	}

	public final Float getHardBrakeDecelerationSpeed() {
		return hardBrakeDecelerationSpeed;
	}

	public final void setHardBrakeDecelerationSpeed(Float value) {
		this.hardBrakeDecelerationSpeed = value;
	}

	public final boolean getMultipleUsersAllowed() {
		return multipleUsersAllowed;
	}

	public final void setMultipleUsersAllowed(boolean value) {
		this.multipleUsersAllowed = value;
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

	public final boolean getIsSelralinEnabled() {
		return isSelralinEnabled;
	}

	public final void setIsSelralinEnabled(boolean value) {
		this.isSelralinEnabled = value;
	}

	public final boolean getIsMotionPictureEnabled() {
		return isMotionPictureEnabled;
	}

	public final void setIsMotionPictureEnabled(boolean value) {
		this.isMotionPictureEnabled = value;
	}

	public final boolean getIsAutoAssignUnIdentifiedEvents() {
		return isAutoAssignUnIdentifiedEvents;
	}

	public final void setIsAutoAssignUnIdentifiedEvents(boolean value) {
		this.isAutoAssignUnIdentifiedEvents = value;
	}

	public final boolean getIsVideoIntegrationEnabled() {
		return isVideoIntegrationEnabled;
	}

	public final void setIsVideoIntegrationEnabled(boolean value) {
		this.isVideoIntegrationEnabled = value;
	}

	public final boolean isVideoIntegrationEnabled() {
		return isVideoIntegrationEnabled;
	}

	public final String getLMFleetId() {
		return lmFleetId;
	}

	public final void setLMFleetId(String value) {
		this.lmFleetId = value;
	}

	/**
	 * Alias over lmFleetId, the same value as getLMFleetId.
	 */
	public final String getFleetId() {
		return lmFleetId;
	}

	// The company's address and time zone, kept with the settings on the device.
	private String companyCity;
	/**
	 * These address and zone fields are plain stored strings with no check against one another.
	 * timeZoneId is not turned into a time zone object here.
	 */
	private String companyState;
	private String timeZoneId;

	public final String getCompanyCity() {
		return companyCity;
	}

	public final void setCompanyCity(String value) {
		this.companyCity = value;
	}

	public final String getCompanyState() {
		return companyState;
	}

	public final void setCompanyState(String value) {
		this.companyState = value;
	}

	public final String getTimeZoneId() {
		return timeZoneId;
	}

	public final void setTimeZoneId(String value) {
		this.timeZoneId = value;
	}

	/** Days before the reference date searched for the previous log's open event. */
	private int lookbackDays = 7;

	/**
	 * lookbackDays starts at 7 on each new instance and changes only through setLookbackDays. A
	 * value of 0 or less is stored as given.
	 */
	public final int getLookbackDays() {
		return lookbackDays;
	}

	public final void setLookbackDays(int value) {
		lookbackDays = value;
	}

	/** Duty-limit alerts are on unless the company's settings turn them off. */
	public boolean alertsEnabled = true;

	// Other names of the settings above, as the controllers and screens read them.

	public final boolean isSelralinEnabled() {
		return isSelralinEnabled;
	}

	public final boolean usesSelralin() {
		return isSelralinEnabled;
	}

	public final boolean isMotionPictureEnabled() {
		return isMotionPictureEnabled;
	}

	public final boolean isMultipleUsersAllowed() {
		return multipleUsersAllowed;
	}

	/** More than one user (a co-driver) may log in on the device. */
	public final boolean isAdditionalUsersEnabled() {
		return multipleUsersAllowed;
	}

	public final boolean isAdditionalUserMode() {
		return multipleUsersAllowed;
	}

	public final boolean isDvirEnabled() {
		return allowDriversCompleteDVIR;
	}

	/**
	 * Returns the boxed seconds value, null when unset, with no unit conversion.
	 */
	public final Integer getDataCollectionRate() {
		return eobrDataCollectionRateSeconds;
	}

	/**
	 * Both hard-brake getters return hardBrakeDecelerationSpeed, so threshold and deceleration are
	 * one value.
	 */
	public final Float getHardBrakeThreshold() {
		return hardBrakeDecelerationSpeed;
	}

	public final Float getHardBrakeDeceleration() {
		return hardBrakeDecelerationSpeed;
	}

	/**
	 * The speed and rpm thresholds are the max-acceptable settings, returned as boxed values that
	 * can be null.
	 */
	public final Float getSpeedThreshold() {
		return maxAcceptableSpeed;
	}

	public final Integer getRpmThreshold() {
		return maxAcceptableTach;
	}

	/**
	 * Days to keep is the log purge day count itself.
	 */
	public final Integer getDaysToKeep() {
		return logPurgeDayCount;
	}

	public final String getDayStartTime() {
		return dailyLogStartTime;
	}

	public final int getDrivingStopTimeMinutes() {
		return mandateDrivingStopTimeMinutes;
	}

	public final int getDrivingStartSpeed() {
		return driveStartSpeed;
	}

	/** The ELD stops talking this many minutes after the engine is turned off (its sleep mode). */
	public final Integer getEngineOffCommsTimeout() {
		return eobrSleepModeMinutes;
	}

	// ELD thresholds the company sets besides the speed, tach and hard-brake ones above.
	private int diagnosticDelay;
	/**
	 * Like diagnosticDelay and nearCycleThreshold, this is a primitive that reads 0 until
	 * assigned.
	 */
	private float harshAccelThreshold;
	private int nearCycleThreshold;

	public final int getDiagnosticDelay() {
		return diagnosticDelay;
	}

	public final float getHarshAccelThreshold() {
		return harshAccelThreshold;
	}

	public final int getNearCycleThreshold() {
		return nearCycleThreshold;
	}

	/** A team login goes past the first-driver screen (the designated driver is chosen later). */
	private boolean skipFirstDriverSelection;

	/**
	 * Returns skipFirstDriverSelection, which defaults to false.
	 */
	public final boolean skipsFirstDriverSelection() {
		return skipFirstDriverSelection;
	}
	/** The distance the vehicle may move before driving starts (the driver start distance). */
	public final Float getOdometerTolerance() {
		// Returns the same boxed driverStartDistance as getDriverStartDistance, so it is null when
		// that setting is unset.
		return driverStartDistance;
	}
}
