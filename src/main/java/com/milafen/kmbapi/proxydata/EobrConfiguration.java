/*
 * Holds one unit's settings and readings as plain fields behind getters and setters, with no
 * checks or conversions on any value. A second set of accessors further down reads and writes the
 * same fields under other names, so, for example, setUnitId and setTractorNumber overwrite one
 * another, and a caller can see a value it never set through the name it uses. Date getters hand
 * out the stored object itself, so a caller that mutates a returned Date changes this
 * configuration too.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;
import org.joda.time.DateTime;
import rules.DatabusType;

/**
 * The configuration of one EOBR (ELD) unit, as it is exchanged with the web service.
 */
public class EobrConfiguration extends ProxyBase {
	private String serialNumber;
	private String tractorNumber;
	private String vin;
	private float dashboardOdometer;
	private float eobrOdometer;
	private DatabusType databusType;
	private int dataCollectionRate;
	private String firmwareVersion;
	private float hardBrakeThreshold;
	private int generation;
	private Date odometerCalibrationDate;
	private int sleepModeMinutes;
	private float speedometerThreshold;
	private int tachometerThreshold;
	/**
	 * A long with no unit attached in this class; clockSyncDateUtc beside it is a Joda DateTime
	 * while the other times here are java.util.Date, so comparing them needs a conversion.
	 */
	private long clockSyncOffset;
	private DateTime clockSyncDateUtc;
	private Date lastEobrTimeReferenceUtc;
	/**
	 * An Integer rather than an int, so null can mean that no sequence id has been recorded;
	 * setUnidentifiedSequenceId boxes an int into this same field.
	 */
	private Integer lastUnidentifiedEventSequenceIdNumber;

	public final String getSerialNumber() {
		return serialNumber;
	}

	public final void setSerialNumber(String value) {
		this.serialNumber = value;
	}

	public final String getTractorNumber() {
		return tractorNumber;
	}

	public final void setTractorNumber(String value) {
		this.tractorNumber = value;
	}

	public final String getVin() {
		return vin;
	}

	public final void setVin(String value) {
		this.vin = value;
	}

	public final float getDashboardOdometer() {
		return dashboardOdometer;
	}

	public final void setDashboardOdometer(float value) {
		this.dashboardOdometer = value;
	}

	public final float getEobrOdometer() {
		return eobrOdometer;
	}

	public final void setEobrOdometer(float value) {
		this.eobrOdometer = value;
	}

	public final DatabusType getDatabusType() {
		return databusType;
	}

	public final void setDatabusType(DatabusType value) {
		this.databusType = value;
	}

	public final int getDataCollectionRate() {
		return dataCollectionRate;
	}

	public final void setDataCollectionRate(int value) {
		this.dataCollectionRate = value;
	}

	public final String getFirmwareVersion() {
		return firmwareVersion;
	}

	public final void setFirmwareVersion(String value) {
		this.firmwareVersion = value;
	}

	public final float getHardBrakeThreshold() {
		return hardBrakeThreshold;
	}

	public final void setHardBrakeThreshold(float value) {
		this.hardBrakeThreshold = value;
	}

	public final int getGeneration() {
		return generation;
	}

	public final void setGeneration(int value) {
		this.generation = value;
	}

	public final Date getOdometerCalibrationDate() {
		return odometerCalibrationDate;
	}

	public final void setOdometerCalibrationDate(Date value) {
		this.odometerCalibrationDate = value;
	}

	public final int getSleepModeMinutes() {
		return sleepModeMinutes;
	}

	public final void setSleepModeMinutes(int value) {
		this.sleepModeMinutes = value;
	}

	public final float getSpeedometerThreshold() {
		return speedometerThreshold;
	}

	public final void setSpeedometerThreshold(float value) {
		this.speedometerThreshold = value;
	}

	public final int getTachometerThreshold() {
		return tachometerThreshold;
	}

	public final void setTachometerThreshold(int value) {
		this.tachometerThreshold = value;
	}

	public final long getClockSyncOffset() {
		return clockSyncOffset;
	}

	public final void setClockSyncOffset(long value) {
		this.clockSyncOffset = value;
	}

	public final DateTime getClockSyncDateUtc() {
		return clockSyncDateUtc;
	}

	public final void setClockSyncDateUtc(DateTime value) {
		this.clockSyncDateUtc = value;
	}

	public final Date getLastEobrTimeReferenceUtc() {
		return lastEobrTimeReferenceUtc;
	}

	public final void setLastEobrTimeReferenceUtc(Date value) {
		this.lastEobrTimeReferenceUtc = value;
	}

	public final Integer getLastUnidentifiedEventSequenceIdNumber() {
		return lastUnidentifiedEventSequenceIdNumber;
	}

	public final void setLastUnidentifiedEventSequenceIdNumber(Integer value) {
		this.lastUnidentifiedEventSequenceIdNumber = value;
	}

	/**
	 * True when the unit reported a vehicle identification number.
	 */
	public final boolean hasVin() {
		// Null and the empty string both count as no VIN; a string of only spaces counts as
		// present because only isEmpty is checked.
		return vin != null && !vin.isEmpty();
	}

	// Names other callers use for the fields above.

	public final String getVehicleNumber() {
		// The aliases below share storage with the primary fields: getVehicleNumber and getUnitId
		// both return tractorNumber, so a change made through either name shows up in the other.
		return tractorNumber;
	}

	public final int getVersionNumber() {
		// Returns generation unchanged; no mapping between a generation and a version is applied.
		return generation;
	}

	public final DatabusType getEngineDataBus() {
		return databusType;
	}

	/** The unit id set on the ELD: the number of the tractor it is installed in. */
	public final String getUnitId() {
		return tractorNumber;
	}

	public final void setUnitId(String value) {
		tractorNumber = value;
	}

	public final String getIdentifier() {
		return serialNumber;
	}

	public final Date getCalibrationDate() {
		return odometerCalibrationDate;
	}

	public final void setCalibrationDate(Date value) {
		odometerCalibrationDate = value;
	}

	/** The dashboard odometer the driver entered when the unit was calibrated. */
	public final float getCalibrationOdometer() {
		return dashboardOdometer;
	}

	public final void setCalibrationOdometer(float value) {
		dashboardOdometer = value;
	}

	/**
	 * setCalibrationOdometer and setCalibratedOdometer both overwrite dashboardOdometer, the field
	 * getDashboardOdometer reads; nothing keeps eobrOdometer in step with it.
	 */
	public final void setCalibratedOdometer(float value) {
		dashboardOdometer = value;
	}

	/** The time of the last record read from the unit. */
	public final Date getLastDataReadDate() {
		return lastEobrTimeReferenceUtc;
	}

	public final void setLastDataReadDate(Date value) {
		lastEobrTimeReferenceUtc = value;
	}

	public final boolean hasFirmwareVersion() {
		// Same rule as hasVin: null or empty means no firmware version, while blank text counts as
		// one.
		return firmwareVersion != null && !firmwareVersion.isEmpty();
	}

	public final void setMainFirmwareRevision(String value) {
		firmwareVersion = value;
	}

	public final void setUnidentifiedSequenceId(int value) {
		// The int is boxed into the Integer field, so this setter can never clear it back to null;
		// setLastUnidentifiedEventSequenceIdNumber can.
		lastUnidentifiedEventSequenceIdNumber = value;
	}

	public final void setSpeedThreshold(Float value) {
		// The Float is unboxed on assignment, so passing null throws NullPointerException and
		// leaves the field unchanged.
		speedometerThreshold = value;
	}

	/** Seconds the unit waits before it reports a diagnostic problem (the company setting). */
	private int diagnosticDelay;

	public final int getDiagnosticDelay() {
		return diagnosticDelay;
	}

	public final void setDiagnosticDelay(int value) {
		diagnosticDelay = value;
	}

	/** The engine-off communication timeout is the unit's sleep mode time, in minutes. */
	public final void setEngineOffCommsTimeout(int minutes) {
		// Writes the same field as setSleepModeMinutes; the value is stored as minutes with no
		// conversion.
		sleepModeMinutes = minutes;
	}

	/** The mode the unit reported running in (DeviceService.getDeviceMode). */
	private int deviceMode;

	public final int getDeviceMode() {
		return deviceMode;
	}

	public final void setDeviceMode(int value) {
		// Stored as given, with no range check against any set of known modes.
		deviceMode = value;
	}
	private Integer lastReadValue;

	/** The last value read from the unit (kept across merges, see EobrConfigController.mergeConfiguration). */
	public final Integer getLastReadValue() {
		return lastReadValue;
	}

	public final void setLastReadValue(Integer value) {
		this.lastReadValue = value;
	}
}
