package com.milafen.kmbapi.eldCommunication.ixlanor.encompass

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import com.milafen.kmbapi.proxydata.ProxyBase
import app.hos.detection.IxlanorHOSDataEnhanced

/**
 * Class: EncompassVehicleState
 *
 * Represents the current vehicle hos state
 *
 * @property odometerKilometers
 * @property accumulatedVehicleKilometers
 * @property elapsedEngineHours
 * @property ignitionState
 * @property motionState
 * @property kilometersSinceLastValidCoordinates
 * @property totalEngineHours
 */
data class EncompassVehicleState(
    @JvmField val odometerKilometers: Double?,
    @JvmField val accumulatedVehicleKilometers: Double,
    @JvmField val elapsedEngineHours: Double,
    @JvmField val ignitionState: IgnitionState?,
    @JvmField val motionState: MotionState?,
    @JvmField val kilometersSinceLastValidCoordinates: Double,
    @JvmField val totalEngineHours: Double?
) : ProxyBase(), IEncompassVehicleState {
    override fun getOdometerKilometers(): Double? = odometerKilometers
    override fun getAccumulatedVehicleKilometers(): Double = accumulatedVehicleKilometers
    override fun getElapsedEngineHours(): Double = elapsedEngineHours
    override fun getIgnitionState(): IgnitionState? = ignitionState
    override fun getMotionState(): MotionState? = motionState
    override fun getKilometersSinceLastValidCoordinates(): Double = kilometersSinceLastValidCoordinates
    override fun getTotalEngineHours(): Double? = totalEngineHours

    /**
     * Timestamp of the ignition state in milliseconds
     *
     * @return Long?
     */
    override fun getIgnitionTimecode(): Long? = ignitionState?.timestampUtc?.millis

    /**
     * Calculate ignition engine hours
     *
     * @return Long?
     */
    override fun getIgnitionEngineHoursInSeconds(): Long? =
        totalEngineHours?.let {
            val hours = it - elapsedEngineHours
            // Clamped so a total below the elapsed baseline gives 0 rather than negative seconds;
            // e.g. 1250.5 - 1250.0 = 0.5 h gives 1800 s, with fractions truncated.
            if (hours < 0) 0L else (hours * 3600).toLong()
        }

    /**
     * Calculate ignition odo in meters
     *
     * @return Long?
     */
    override fun getIgnitionOdometerInMeters(): Long? =
        odometerKilometers?.let {
            val odo = it - accumulatedVehicleKilometers
            // Same clamp in meters: 10.25 km past the accumulated value gives 10250 m.
            if (odo < 0) 0L else (odo * 1000).toLong()
        }

    /**
     * To ixlanor HOS data enhanced
     *
     * @return IxlanorHOSDataEnhanced?
     */
    override fun toIxlanorHOSDataEnhanced(): IxlanorHOSDataEnhanced? {
        val ixlanorHOSData = IxlanorHOSData()

        // Each field is required; a missing one returns null rather than building partial data.
        ixlanorHOSData.bestTime = getIgnitionTimecode() ?: return null
        ixlanorHOSData.engineHours = getIgnitionEngineHoursInSeconds() ?: return null
        ixlanorHOSData.vbusOdoTotal = getIgnitionOdometerInMeters() ?: return null

        return IxlanorHOSDataEnhanced(ixlanorHOSData)
    }
}
