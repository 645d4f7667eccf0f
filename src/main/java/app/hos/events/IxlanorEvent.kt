/*
 * Base duty event built from one enhanced HOS sample. It copies the timestamp, id, driver and
 * serial into the DutyEvent fields, and fills a DutyContext GPS fix and a HosDataRecord location
 * record from the same sample. The state classes and subclasses supply the numeric event type, and
 * subclasses may then set faultFlags.
 */
package app.hos.events

import app.hos.detection.IxlanorHOSDataEnhanced
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.eventlog.DutyContext
import app.eventlog.DutyEvent
import app.eventlog.HosDataRecord
import kotlin.math.roundToInt

open class IxlanorEvent(
    eventType: Int,
    ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced
) : DutyEvent() {

    init {
        this.eventType = eventType
        timestamp = ixlanorHOSDataEnhanced.bestTime
        // The primary key is narrowed to Int, so values beyond the Int range wrap.
        id = ixlanorHOSDataEnhanced.data.primaryKey.toInt()
        ixlanorHOSDataEnhanced.data.isVehicleInMotion
        // A missing driver ID is recorded as 0.
        driverId = (ixlanorHOSDataEnhanced.data.driverID ?: 0L).toInt()
        serialNumber = ixlanorHOSDataEnhanced.data.serialNumber

        gpsFix = DutyContext().apply {
            // The fix time comes from data.bestTime read as UTC, while the event timestamp uses
            // the enhanced sample's bestTime.
            fixTime = DateTime(ixlanorHOSDataEnhanced.data.bestTime, DateTimeZone.UTC).toDate()
            status = 0
            latitude = ixlanorHOSDataEnhanced.latitude
            longitude = ixlanorHOSDataEnhanced.longitude
            // A missing uncertainty becomes accuracy 0.
            accuracy = ixlanorHOSDataEnhanced.data.uncertainty?.toFloat() ?: 0f
            distanceKm = ixlanorHOSDataEnhanced.odometerKm
            engineRunning = ixlanorHOSDataEnhanced.isEngineRunning
        }

        locationRecord = HosDataRecord().apply {
            this.driverId = (ixlanorHOSDataEnhanced.data.driverID ?: 0L).toInt()
            this.latitude = ixlanorHOSDataEnhanced.latitude
            this.longitude = ixlanorHOSDataEnhanced.longitude
            this.odometerKm = ixlanorHOSDataEnhanced.odometerKm
            engineHoursSeconds = (ixlanorHOSDataEnhanced.data.tripEngineHoursInSeconds ?: 0L).toInt()
            // Metres become kilometres, so 2500 gives 2.5; a missing value gives 0.
            tripOdometerKm = (ixlanorHOSDataEnhanced.data.tripOdometerInMeters ?: 0L) / 1000f
            timestamp = ixlanorHOSDataEnhanced.bestTime
            // The uncertainty is rounded to the nearest whole number, so 3.6 gives 4; a missing
            // value gives 0.
            accuracyRounded = ixlanorHOSDataEnhanced.data.uncertainty?.let { it.toFloat().roundToInt().toShort() } ?: 0
        }
    }
}
