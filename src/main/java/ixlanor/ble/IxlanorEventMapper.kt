/*
 * Maps duty events to and from stored Ixlanor event records. toEventRecord copies a DutyEvent's
 * fields into a new record, together with the caller's HOS data key and serial number.
 * fillFromRecord copies those fields back into an existing DutyEvent. It also derives the event's
 * status context and location record from the record's attached HOS data, through
 * IxlanorHOSDataEnhanced. fillFromRecord reuses fillStatusRecord for the status part, and
 * fillStatusRecord can also be called on its own.
 */
package ixlanor.ble

import app.rules.IgnitionState
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import app.hos.detection.IxlanorHOSDataEnhanced
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.eventlog.DutyContext
import app.eventlog.DutyEvent
import app.eventlog.HosDataRecord

object IxlanorEventMapper {
    fun toEventRecord(eventRecord: DutyEvent, ixlanorHosDataKey: Int, serialNumber: Int) = IxlanorEventRecord().apply {
        eventType = eventRecord.eventType
        eventData = eventRecord.faultFlags
        driverId = eventRecord.driverId
        timestampUtc = DateTime(eventRecord.timestamp)
        // The parameters share the property names, so this. is needed to reach the record's
        // properties instead of the parameters.
        this.serialNumber = serialNumber
        this.ixlanorHosDataKey = ixlanorHosDataKey
        statusData = eventRecord.statusData
    }

    fun fillFromRecord(eventRecord: DutyEvent, record: IxlanorEventRecord) {
        eventRecord.id = record.primaryKey.toInt()
        // Throws if the stored record has no timestamp.
        eventRecord.timestamp = record.timestampUtc!!.millis
        eventRecord.eventType = record.eventType
        eventRecord.faultFlags = record.eventData
        eventRecord.driverId = record.driverId
        eventRecord.serialNumber = record.serialNumber
        eventRecord.statusData = record.statusData

        // fillStatusRecord returns early when the HOS data is null, which leaves this status
        // record at its defaults.
        val statusRecord = DutyContext()
        fillStatusRecord(statusRecord, record.ixlanorHOSData)
        eventRecord.gpsFix = statusRecord

        // Likewise the HOS record stays at its defaults when ixlanorHOSData is null.
        val hosRecord = HosDataRecord()
        record.ixlanorHOSData?.let { hd ->
            val eh = IxlanorHOSDataEnhanced(hd)
            hosRecord.odometerKm = eh.odometerKm
            // Converts meters to kilometers: 12500 m becomes 12.5F, and a missing value gives 0F.
            hosRecord.tripOdometerKm = eh.data.tripOdometerInMeters?.let { it / 1000F } ?: 0F
            hosRecord.engineHoursSeconds = eh.data.tripEngineHoursInSeconds?.toInt() ?: 0
            hosRecord.latitude = eh.latitude
            hosRecord.longitude = eh.longitude
            hosRecord.driverId = (eh.data.driverID ?: 0L).toInt()
            hosRecord.timestamp = eh.bestTime
        }
        eventRecord.locationRecord = hosRecord
    }

    fun fillStatusRecord(statusRecord: DutyContext, hosData: IxlanorHOSData?) {
        hosData ?: return
        val eh = IxlanorHOSDataEnhanced(hosData)
        statusRecord.apply {
            // Speed is checked before rpm. Speed 0 with rpm 650 gives IGNITIONON, and a null rpm
            // counts as 0, which gives IGNITIONOFF.
            source = when {
                eh.speed > 0 -> IgnitionState.IGNITIONMOVING
                (eh.data.rpm ?: 0) > 100 -> IgnitionState.IGNITIONON
                else -> IgnitionState.IGNITIONOFF
            }
            id = eh.data.primaryKey.toInt()
            fixTime = DateTime(eh.data.bestTime, DateTimeZone.UTC).toDate()
            engineRunning = eh.isEngineRunning
            speedMph = eh.speedMph
            distanceKm = eh.odometerKm
            rpm = eh.data.rpm ?: 0
            lastLocationTime = DateTime(eh.data.bestTime, DateTimeZone.UTC).toDate()
            latitude = eh.latitude
            longitude = eh.longitude
            accuracy = eh.data.uncertainty ?: 0F
            engineHours = eh.engineHours
        }
    }
}
