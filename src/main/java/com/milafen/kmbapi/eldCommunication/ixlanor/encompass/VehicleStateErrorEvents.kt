/*
 * Holds nullable vehicle data with error events that default to empty.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor.encompass

data class VehicleStateErrorEvents(
    val vehicleData: EncompassVehicleData?,
    val errorEvents: List<EobrErrorEvent> = emptyList()
)
