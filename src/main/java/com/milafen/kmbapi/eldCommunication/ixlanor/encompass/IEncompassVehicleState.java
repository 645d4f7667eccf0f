package com.milafen.kmbapi.eldCommunication.ixlanor.encompass;

import app.hos.detection.IxlanorHOSDataEnhanced;

/**
 * Vehicle state data reported by the Encompass device or the ELD. Only
 * getters are exposed.
 */
public interface IEncompassVehicleState {
    /**
     * Distance the vehicle has built up. Primitive, so an implementation has no way to report
     * "unknown" here.
     */
    double getAccumulatedVehicleKilometers();

    /**
     * Engine hours elapsed. Primitive, so it is never null.
     */
    double getElapsedEngineHours();

    /**
     * Get the number of ignition seconds reported from the Encompass or eLD
     * 
     * @return Number of seconds reported by the Encompass device or eLD
     */
    Long getIgnitionEngineHoursInSeconds();

    /**
     * Get the ignition odometer in meters reported from the Encompass device or
     * eLD
     * 
     * @return Ignition odometer reported by the Encompass device or eLD
     */
    Long getIgnitionOdometerInMeters();

    /**
     * Get the ignition state from the eLD.
     * 
     * @return Gets the last ignition state value sent from the Encompass or eLD
     */
    IgnitionState getIgnitionState();

    /**
     * Get the ignition timestamp
     * 
     * @return Timestamp of ignition event
     */
    Long getIgnitionTimecode();

    /**
     * Distance covered since the last valid coordinates. Primitive, so it is never null.
     */
    double getKilometersSinceLastValidCoordinates();

    /**
     * Get the motion state from the eLD.
     * 
     * @return Gets the last moving values sent by the Encompass or eLD
     */
    MotionState getMotionState();

    /**
     * Boxed, so the value may be null when there is no odometer reading.
     */
    Double getOdometerKilometers();

    /**
     * Boxed, so the value may be null when there are no engine hours.
     */
    Double getTotalEngineHours();

    /**
     * Converts this state into the IxlanorHOSData based data object.
     * 
     * @return The converted data object, or null if required values are missing
     */
    IxlanorHOSDataEnhanced toIxlanorHOSDataEnhanced();
}
