package com.milafen.kmbapi.eldCommunication.ixlanor.encompass

/**
 * Class: EncompassVehicleData
 *
 * Represents encompass vehicle data object
 *
 * @property speedKph
 * @property odometerKilometers
 * @property totalEngineHours
 * @property currentVehicleState
 */
data class EncompassVehicleData(
    val speedKph: Double,
    val odometerKilometers: Double,
    val totalEngineHours: Double,
    val currentVehicleState: EncompassVehicleState
)
