package app.vehicle

/**
 * The vehicle data bus an Ixlanor ELD reports in IxlanorHOSData.busType
 * (IxlanorHOSDataEnhanced picks its odometer source by it).
 */
enum class BusType(val value: Int) {
    NONE_UNKNOWN(0),
    J1939(1),
    J1708(2);

    companion object {
        /** The bus type of a reported code, null for a code not listed here. */
        fun fromValue(value: Int): BusType? = values().firstOrNull { it.value == value }
    }
}
