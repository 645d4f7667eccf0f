/*
 * Parses one binary ELD status record from a ByteBuffer into a mutable bean. FromByteBuffer reads
 * a StatusBuffer first, then fixed-width fields in sequence, scaling raw integers into kilometers,
 * volts and offset temperatures, and reads a 25-byte VIN and a GpsSource along the way. The order
 * of the reads is the record layout, so moving or removing one read shifts every field after it.
 * The getters and setters only hold the parsed values.
 */
package com.milafen.kmbapi.kmbeobr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.eventlog.GpsSource;

public class EldStatus {
	
	/**
	 * The VIN takes exactly this many bytes in the record, whatever the real VIN length; padding
	 * is stripped after reading.
	 */
	private static int VIN_SIZE = 25;
	
	private StatusBuffer statusBuffer;
	private float totalVehicleDistanceKilometers;
	private byte reason;
	private byte ignition;
	private int flags;
	private float batteryVoltageOnVolts;
	private float batteryVoltageOffVolts;
	private int currentTemperature;
	private int minimumTemperature;
	private int maximumTemperature;
	private int eventId;
	private String vin;
	private GpsSource gpsFix;
	private int engineHoursJumpSeconds;
	private float odometerJumpKilometers;
	private int timeJumpSeconds;
	private int gpsLocationJumpMeters;
	private int gpsOnTimeSeconds;
	
	public static EldStatus FromByteBuffer(ByteBuffer bb) {
		
		// Reads start at the buffer's current position and advance it. The byte-order change stays
		// on the caller's buffer after this method returns.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		EldStatus eldStatus = new EldStatus();
		
		// StatusBuffer reads from the same buffer first, so the bytes it consumes decide where the
		// distance field begins.
		eldStatus.setStatusBuffer(StatusBuffer.FromByteBuffer(bb));
		// The raw value is in tenths: 123456 gives 12345.6. Float holds integers exactly only up
		// to 2^24, so very large raw values round.
		eldStatus.setTotalVehicleDistanceKilometers(bb.getInt() / 10.0f);
		eldStatus.setReason(bb.get());
		eldStatus.setIgnition(bb.get());
		eldStatus.setFlags(bb.getInt());
		// The raw value is thousandths of a volt: 12650 gives 12.65. getShort is signed, so raw
		// values above 32767 come out negative.
		eldStatus.setBatteryVoltageOnVolts(bb.getShort() / 1000.0f);
		eldStatus.setBatteryVoltageOffVolts(bb.getShort() / 1000.0f);
		// get() returns a signed byte (-128 to 127), so after the offset the range is -168 to 87;
		// raw 65 gives 25.
		eldStatus.setCurrentTemperature(bb.get() - 40);
		eldStatus.setMinimumTemperature(bb.get() - 40);
		eldStatus.setMaximumTemperature(bb.get() - 40);
		eldStatus.setEventId(bb.getInt());
		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < VIN_SIZE; i++) {
			sb.append((char) bb.get());
		}
		
		// Every NUL is removed, not only trailing ones, before whitespace is trimmed. An all-NUL
		// VIN becomes an empty string.
		eldStatus.setVin(sb.toString().replace(String.valueOf('\0'), "").trim());
		// GpsSource.parse reads from the same buffer, so the bytes it consumes decide where the
		// jump fields start.
		eldStatus.setGpsFix(GpsSource.parse(bb));
		eldStatus.setEngineHoursJumpSeconds(bb.getInt());
		// Same tenths scaling as the total distance: raw 25 gives 2.5.
		eldStatus.setOdometerJumpKilometers(bb.getInt() / 10.0f);
		eldStatus.setTimeJumpSeconds(bb.getInt());
		eldStatus.setGpsLocationJumpMeters(bb.getInt());
		eldStatus.setGpsOnTimeSeconds(bb.getInt());
		
		// If the buffer holds fewer bytes than the layout needs, one of the reads above throws
		// BufferUnderflowException, and no partial object is returned.
		return eldStatus;
	}

	public float getBatteryVoltageOffVolts() {
		return batteryVoltageOffVolts;
	}

	public float getBatteryVoltageOnVolts() {
		return batteryVoltageOnVolts;
	}

	public int getCurrentTemperature() {
		return currentTemperature;
	}

	public int getEngineHoursJumpSeconds() {
		return engineHoursJumpSeconds;
	}

	public int getEventId() {
		return eventId;
	}

	public int getFlags() {
		return flags;
	}

	public GpsSource getGpsFix() {
		return gpsFix;
	}

	public int getGpsLocationJumpMeters() {
		return gpsLocationJumpMeters;
	}

	public int getGpsOnTimeSeconds() {
		return gpsOnTimeSeconds;
	}

	public byte getIgnition() {
		return ignition;
	}

	public int getMaximumTemperature() {
		return maximumTemperature;
	}

	public int getMinimumTemperature() {
		return minimumTemperature;
	}

	public float getOdometerJumpKilometers() {
		return odometerJumpKilometers;
	}

	public byte getReason() {
		return reason;
	}

	public StatusBuffer getStatusBuffer() {
		return statusBuffer;
	}

	public int getTimeJumpSeconds() {
		return timeJumpSeconds;
	}

	public float getTotalVehicleDistanceKilometers() {
		return totalVehicleDistanceKilometers;
	}

	public String getVin() {
		return vin;
	}
	
	public void setBatteryVoltageOffVolts(float batteryVoltageOffVolts) {
		this.batteryVoltageOffVolts = batteryVoltageOffVolts;
	}
	
	public void setBatteryVoltageOnVolts(float batteryVoltageOnVolts) {
		this.batteryVoltageOnVolts = batteryVoltageOnVolts;
	}
	
	public void setCurrentTemperature(int currentTemperature) {
		this.currentTemperature = currentTemperature;
	}

	public void setEngineHoursJumpSeconds(int engineHoursJumpSeconds) {
		this.engineHoursJumpSeconds = engineHoursJumpSeconds;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setGpsFix(GpsSource gpsFix) {
		this.gpsFix = gpsFix;
	}

	public void setGpsLocationJumpMeters(int gpsLocationJumpMeters) {
		this.gpsLocationJumpMeters = gpsLocationJumpMeters;
	}

	public void setGpsOnTimeSeconds(int gpsOnTimeSeconds) {
		this.gpsOnTimeSeconds = gpsOnTimeSeconds;
	}

	public void setIgnition(byte ignition) {
		this.ignition = ignition;
	}

	public void setMaximumTemperature(int maximumTemperature) {
		this.maximumTemperature = maximumTemperature;
	}

	public void setMinimumTemperature(int minimumTemperature) {
		this.minimumTemperature = minimumTemperature;
	}

	public void setOdometerJumpKilometers(float odometerJumpKilometers) {
		this.odometerJumpKilometers = odometerJumpKilometers;
	}

	public void setReason(byte reason) {
		this.reason = reason;
	}

	public void setStatusBuffer(StatusBuffer statusBuffer) {
		this.statusBuffer = statusBuffer;
	}

	public void setTimeJumpSeconds(int timeJumpSeconds) {
		this.timeJumpSeconds = timeJumpSeconds;
	}

	public void setTotalVehicleDistanceKilometers(float totalVehicleDistanceKilometers) {
		this.totalVehicleDistanceKilometers = totalVehicleDistanceKilometers;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}
}
