/*
 * Builds a fixed vehicle state from three constructor values: an ignition timecode, an odometer
 * reading in meters and an engine-hour count in seconds. Ignition is always On and motion always
 * Moving, each stamped with the time the object is built. toIxlanorHOSDataEnhanced copies the
 * three values into an IxlanorHOSData and wraps it, or returns null if any of them is null.
 * Nothing assigns the distance and engine-hour fields, so their getters return 0.0 for the double
 * fields and null for the Double fields.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor.encompass;

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums.IgnitionStatus;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums.MotionStatus;

import app.hos.detection.IxlanorHOSDataEnhanced;

import org.joda.time.DateTime;

/**
 * Test class that is used to return mock data
 * 
 */
public final class TestVehicleState implements IEncompassVehicleState {

    private final IgnitionState ignitionState;
    private final Long ignitionOdometerInMeters;
    private final Long ignitionEngineHoursInSeconds;
    private final MotionState motionState;
    private final Long ignitionTimecode;

    private double accumulatedVehicleKilometers;
    private double elapsedEngineHours;
    private double kilometersSinceLastValidCoordinates;
    private Double odometerKilometers;
    private Double totalEngineHours;

    /**
     * Any argument may be null. toIxlanorHOSDataEnhanced then returns null instead of throwing.
     */
    public TestVehicleState(Long ignitionTimecode, Long ignitionOdometerInMeters, Long ignitionEngineHoursInSeconds) {
        this.ignitionTimecode = ignitionTimecode;
        this.ignitionOdometerInMeters = ignitionOdometerInMeters;
        this.ignitionEngineHoursInSeconds = ignitionEngineHoursInSeconds;
        // Each instance gets its own current-time stamp, so two instances built moments apart
        // carry different ignition and motion timestamps.
        this.ignitionState = new IgnitionState(IgnitionStatus.On, new DateTime());
        this.motionState = new MotionState(MotionStatus.Moving, new DateTime());
    }

    public IxlanorHOSDataEnhanced toIxlanorHOSDataEnhanced() {
        IxlanorHOSData xhd = new IxlanorHOSData();

        // The values are checked in a fixed order: timecode, then engine hours, then odometer. A
        // null stops the method before the later setters run, and the partly filled object is
        // discarded. For example, new TestVehicleState(1000L, null, 5L) sets best time and engine
        // hours, then returns null at the odometer check.
        Long l = getIgnitionTimecode();
        if (l == null) { return null; }
        xhd.setBestTime(l);

        l = getIgnitionEngineHoursInSeconds();
        if (l == null) { return null; }
        // Seconds are passed through unchanged; no unit conversion happens here.
        xhd.setJbusEngineHours(l);

        l = getIgnitionOdometerInMeters();
        if (l == null) { return null; }
        // Meters are passed through unchanged to the odometer setter.
        xhd.setJbusPbmiOdo(l);

        return new IxlanorHOSDataEnhanced(xhd);
    }

    public double getAccumulatedVehicleKilometers() {
        return this.accumulatedVehicleKilometers;
    }

    public double getElapsedEngineHours() {
        return this.elapsedEngineHours;
    }

    public Long getIgnitionEngineHoursInSeconds() {
        return this.ignitionEngineHoursInSeconds;
    }

    public Long getIgnitionOdometerInMeters() {
        return this.ignitionOdometerInMeters;
    }

    public IgnitionState getIgnitionState() {
        return this.ignitionState;
    }

    public Long getIgnitionTimecode() {
        return this.ignitionTimecode;
    }

    public double getKilometersSinceLastValidCoordinates() {
        return this.kilometersSinceLastValidCoordinates;
    }

    public MotionState getMotionState() {
        return this.motionState;
    }

    public Double getOdometerKilometers() {
        return this.odometerKilometers;
    }

    public Double getTotalEngineHours() {
        return this.totalEngineHours;
    }
}
