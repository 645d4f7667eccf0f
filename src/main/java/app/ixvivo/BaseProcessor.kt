package app.ixvivo

import app.data.compliance.DatabaseHelper
import app.data.compliance.EventRecordFacade
import app.data.compliance.IxlanorHOSDataFacade
import app.eventlog.DutyEvent
import app.eventlog.MalfunctionFault
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.detection.ThresholdTracker
import app.hos.events.EngineSyncEvent
import app.hos.model.Thresholds
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import ixlanor.ble.IxlanorEventMapper

/**
 * Common part of the live and the unidentified-driving (UDR) processors of one device: the
 * detection over its samples, the trip values of each sample and the saving of the events found.
 */
abstract class BaseProcessor(
    val thresholds: Thresholds,
    val serialNumber: Int,
    val ixlanorHosDataFacade: IxlanorHOSDataFacade,
    val eventRecordFacade: EventRecordFacade
) {
    /** Starts from a conditional start: nothing is known yet about ignition or motion. */
    var thresholdTracker: ThresholdTracker? = ThresholdTracker(thresholds, false, false)
    var previousHosData: IxlanorHOSDataEnhanced? = null

    /** Trip engine hours and distance of each sample, counted from the last engine-on. */
    val tripTracker = TripDataTracker(null)
    private var odometerFaultActive = false

    fun updateTrip(data: IxlanorHOSDataEnhanced, save: Boolean) {
        tripTracker.update(data)
        if (save) {
            ixlanorHosDataFacade.saveHosData(data.data)
        }
    }

    /**
     * An odometer malfunction event when a running engine reports no odometer, and its clearing
     * event when the odometer comes back; edge-triggered, null otherwise.
     */
    fun createDetectionEvent(events: ArrayList<DutyEvent>, data: IxlanorHOSDataEnhanced): DutyEvent? {
        val missing = data.isEngineRunning && data.odometerMeters == 0L
        if (missing && !odometerFaultActive) {
            odometerFaultActive = true
            return EngineSyncEvent(data, MalfunctionFault.ODO_FAULT)
        }
        if (!missing && odometerFaultActive) {
            odometerFaultActive = false
            return EngineSyncEvent(data, null)
        }
        return null
    }

    fun collectEvents(events: ArrayList<DutyEvent>, isSessionInit: Boolean): ArrayList<DutyEvent> = events

    /** Records of the events; isSessionInit marks them as unidentified driving (UDR) events. */
    fun toEventRecords(events: List<DutyEvent>, isSessionInit: Boolean): List<IxlanorEventRecord> =
        events.map {
            IxlanorEventMapper.toEventRecord(it, it.id, serialNumber).apply { isUnidentified = isSessionInit }
        }

    /**
     * Saves the records in one transaction: the events of one sample share its second and so its
     * stored row (the key is serial and time), and a reader must not take the row before the last one is in.
     */
    fun saveEvents(records: List<IxlanorEventRecord>) {
        val database = DatabaseHelper.getInstance().writableDatabase
        database.beginTransaction()
        try {
            for (record in records) {
                EventRecordFacade.saveEventRecord(record)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /** Saves the queued UDR events and empties the queue. */
    fun flush(events: ArrayList<DutyEvent>) {
        saveEvents(toEventRecords(events, true))
        events.clear()
    }
}
