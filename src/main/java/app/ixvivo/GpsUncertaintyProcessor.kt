package app.ixvivo

import android.util.Log
import app.data.compliance.IxlanorHOSDataFacade
import app.data.dao.IxlanorHosDataTable
import app.hos.detection.IxlanorHOSDataEnhanced
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData

/**
 * Tracks how far the odometer has moved since the last position with a valid GPS fix.
 */
class GpsUncertaintyProcessor {
    /**
     * The [IxlanorHOSDataEnhanced] data object which was received just before a gap of GPS signal.
     * The last known position and odometer.
     */
    @JvmField
    var lastEnhancedData: IxlanorHOSDataEnhanced? = null

    /**
     * Cumulative odometer uncertainty which is added since the last known position.
     */
    @JvmField
    var uncertainty = 0f

    @JvmField
    val dataStore: IxlanorHOSDataFacade = IxlanorHOSDataFacade()

    /**
     * Updates the current uncertainty status with the new data received from the EOBR.
     */
    fun update(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced) {
        val hasValidFix = hasValidFix(ixlanorHOSDataEnhanced)
        val data = ixlanorHOSDataEnhanced.data

        // With a valid fix the current packet becomes the reference point and no uncertainty is
        // carried.
        if (hasValidFix) {
            // Once the fix is coming back, reset the position and uncertainty.
            lastEnhancedData = IxlanorHOSDataEnhanced(data)
            uncertainty = 0f
        } else {
            // A packet without a fix and without a UDR sequence number takes the last stored
            // record as reference, so its uncertainty is measured from that record.
            if (data.udrSeqNum == null && !hasValidFix(ixlanorHOSDataEnhanced)) {
                // Only if there is no fix, recall the last known position.
                val record = dataStore.persist.queryItem(
                    IxlanorHosDataTable.LAST_RECORD_QUERY,
                    emptyArray<String>()
                ) as IxlanorHOSData?

                if (record != null) {
                    lastEnhancedData = IxlanorHOSDataEnhanced(record)
                } else {
                    // No stored reference record, so the current packet becomes the reference point.
                    lastEnhancedData = IxlanorHOSDataEnhanced(data)
                    Log.d(
                        "GPSUncertaintyProcessor",
                        "update(): fetchLastRecordWithUdrSeqNumNullAndUncertaintyZero() returned null"
                    )
                }
            } else {
                // For packets carrying a UDR sequence number, any existing reference point is
                // kept.
                if (lastEnhancedData == null) {
                    // Without a reference point yet, the first packet is used as the reference point.
                    lastEnhancedData = IxlanorHOSDataEnhanced(data)
                }
            }
            // Odometer change since the reference: 1,000 m at the reference and 1,250 m now gives
            // 250.
            uncertainty = (ixlanorHOSDataEnhanced.odometerMeters - lastEnhancedData!!.odometerMeters).toFloat()
        }

        // Every packet gets a value written, 0 whenever a fix is present.
        data.uncertainty = uncertainty
    }

    companion object {
        @JvmStatic
        fun hasValidFix(enhancedData: IxlanorHOSDataEnhanced): Boolean {
            val data = enhancedData.data
            // Both coordinates must be present and non-zero, and PDOP must be present and at most
            // 50; a position of exactly 0 counts as no fix.
            return (data.latitude != null && enhancedData.latitude != 0f
                    && data.longitude != null && enhancedData.longitude != 0f
                    && data.gpsPdop.let { it != null && it.toShort() <= 50 })
        }
    }
}
