/*
 * Turns queued device HOS records into trip updates, threshold events and GPS and VSS malfunction
 * records, then marks each one processed. processLiveData polls the store until running is false,
 * and calls updateTrip before processEnhancedData for each record. Both fault trackers keep their
 * state across records, so a fault record is written only when a fault starts or ends.
 */
package app.ixvivo

import app.data.compliance.EmployeeLogDataProxy
import app.data.compliance.EventRecordFacade
import app.data.compliance.IxlanorHOSDataFacade
import app.data.dao.IxlanorHosDataTable
import com.milafen.kmbapi.controller.utility.ErrorLogger
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import kotlinx.coroutines.yield
import app.hos.detection.IxlanorHOSDataEnhanced
import logging.Logger
import app.hos.model.Thresholds
import app.eventlog.GpsFault
import app.eventlog.MalfunctionFault

/**
 * Processes live data received from the device
 */
class LiveDataProcessor(
    thresholds: Thresholds,
    serialNumber: Int
) : BaseProcessor(
    thresholds,
    serialNumber,
    IxlanorHOSDataFacade(),
    EventRecordFacade()
) {
    /**
     * Volatile, so a false set from another thread is seen. The loop reads it only before each
     * poll, so a batch already started still runs to its end.
     */
    @Volatile
    var running = true
    suspend fun processLiveData() {
        while (running) {
            try {
                val deviceSerial = serialNumber.toString()
                val rawBuffer = ixlanorHosDataFacade.listHosData(deviceSerial)
                val enhancedBuffer = rawBuffer.map { IxlanorHOSDataEnhanced(it as IxlanorHOSData) }

                if (enhancedBuffer.isEmpty()) {
                    // When nothing is queued, the loop yields and polls again at once, with no
                    // delay.
                    yield()
                    continue
                }

                for (record in enhancedBuffer) {
                    updateTrip(record, true)
                    processEnhancedData(record)
                }
            } catch (ex: Exception) {
                // Any exception in a pass is reported, and the loop goes on with the next poll.
                ErrorLogger.report(null, ex)
                Logger.error("g", "Error in processLiveData: ${ex.message}")
            }
        }
    }

    /**
     * Processes a single enhanced HOS data record on the live path.
     */
    private fun processEnhancedData(enhancedRecord: IxlanorHOSDataEnhanced) {
        // Skipped when the inherited thresholdTracker is null; otherwise detected events, plus any
        // detection event, are saved as non-initialization records.
        thresholdTracker?.run {
            val events = detectEvents(enhancedRecord)
            createDetectionEvent(events, enhancedRecord)?.let { events.add(it) }
            saveEvents(toEventRecords(events, isSessionInit = false))
        }

        // GPS fault: uncertainty of 8046.72 (5 miles in meters) or more, or no position at all
        val data = enhancedRecord.data
        // A null uncertainty counts as 0, so on its own it never raises the fault.
        val isUncertain = (data.uncertainty ?: 0f) >= 8046.7197f
        val isPositionMissing = data.latitude == null || data.longitude == null
        var gpsRecord: IxlanorEventRecord? = null
        // At most one of these two branches fires per record, because the second needs the very
        // conditions the first lacks.
        if (!gpsFaultTracker.faultActive && (isUncertain || isPositionMissing)) {
            gpsFaultTracker.faultActive = true
            gpsRecord = GpsFaultTracker.createRecord(enhancedRecord, GpsFault.GPS_FAULT)
        }
        if (gpsFaultTracker.faultActive && !isUncertain && !isPositionMissing) {
            gpsFaultTracker.faultActive = false
            gpsRecord = GpsFaultTracker.createRecord(enhancedRecord, null)
        }
        if (gpsRecord != null) {
            EventRecordFacade.saveEventRecord(gpsRecord)
        }

        // VSS fault: a missing or out-of-range speed counts up to 10 seconds once a cycle is a minute old
        var vssRecord: IxlanorEventRecord? = null
        run vssCheck@{
            if (enhancedRecord.bestTime != 0L) {
                // A referenceTime of 0 means the tracker is not yet seeded, so the first timed
                // record starts the cycle.
                if (vssFaultTracker.referenceTime == 0L) {
                    vssFaultTracker.lastCycleId = enhancedRecord.cycleId
                    vssFaultTracker.lastTime = enhancedRecord.bestTime
                    vssFaultTracker.referenceTime = enhancedRecord.bestTime
                }
                // A new cycle restarts the 60 second grace period, and an active fault is cleared
                // at once without checking this record's speed.
                if (vssFaultTracker.lastCycleId != enhancedRecord.cycleId) {
                    vssFaultTracker.referenceTime = enhancedRecord.bestTime
                    if (vssFaultTracker.faultActive) {
                        vssFaultTracker.faultActive = false
                        vssFaultTracker.faultSeconds = 0L
                        vssFaultTracker.lastCycleId = enhancedRecord.cycleId
                        vssFaultTracker.lastTime = enhancedRecord.bestTime
                        vssRecord = VssFaultTracker.createRecord(enhancedRecord, null)
                        return@vssCheck
                    }
                }
                val currentTime = enhancedRecord.bestTime
                val previousTime = vssFaultTracker.lastTime
                // Whole seconds since the previous timed record, truncated by integer division, so
                // 4999 ms counts as 4.
                val elapsedSeconds = if (previousTime == 0L) 0L else (currentTime - previousTime) / 1000
                vssFaultTracker.lastCycleId = enhancedRecord.cycleId
                vssFaultTracker.lastTime = enhancedRecord.bestTime
                val isSpeedInvalid = !(data.vbusSpeed != null && enhancedRecord.speed >= 0 && enhancedRecord.speed <= 161)
                if (isSpeedInvalid) {
                    // Invalid speeds within 60 seconds of referenceTime are ignored. lastTime has
                    // already moved, so that time is never counted later either.
                    if ((enhancedRecord.bestTime - vssFaultTracker.referenceTime) / 1000 < 60L) {
                        return@vssCheck
                    }
                    // faultSeconds rises with invalid time up to a cap of 10 and falls with valid
                    // time to 0, and faultDetected keeps its value in between. Example, with the
                    // reference at 0 and records every 5 s: invalid speeds at 60 s and 65 s give
                    // 5, then 10, raising the fault. Valid speeds at 70 s and 75 s give 5, then 0,
                    // clearing it.
                    vssFaultTracker.faultSeconds += elapsedSeconds
                    if (vssFaultTracker.faultSeconds >= 10L) {
                        vssFaultTracker.faultSeconds = 10L
                        vssFaultTracker.faultDetected = true
                    }
                } else {
                    vssFaultTracker.faultSeconds -= elapsedSeconds
                    if (vssFaultTracker.faultSeconds <= 0L) {
                        vssFaultTracker.faultSeconds = 0L
                        vssFaultTracker.faultDetected = false
                    }
                }
                if (vssFaultTracker.faultDetected) {
                    if (!vssFaultTracker.faultActive) {
                        vssFaultTracker.faultActive = true
                        vssRecord = VssFaultTracker.createRecord(enhancedRecord, MalfunctionFault.VSS_FAULT)
                    }
                } else if (vssFaultTracker.faultActive) {
                    vssFaultTracker.faultActive = false
                    // Clearing a fault restarts the 60 second grace period.
                    vssFaultTracker.referenceTime = enhancedRecord.bestTime
                    vssRecord = VssFaultTracker.createRecord(enhancedRecord, null)
                }
            }
        }
        vssRecord?.let { EventRecordFacade.saveEventRecord(it) }

        val primaryKey = enhancedRecord.data.primaryKey
        val ixlanorHosDataTable: EmployeeLogDataProxy<IxlanorHOSData> = IxlanorHosDataTable()
        // The record is marked processed only after every step above has returned without
        // throwing.
        ixlanorHosDataTable.queryItem(
            "UPDATE [IxlanorHOSData] SET IsProcessed = 1 WHERE Key = ?",
            arrayOf(primaryKey.toString())
        )
    }

    @JvmField
    internal val gpsFaultTracker: GpsFaultTracker = GpsFaultTracker()

    @JvmField
    internal val vssFaultTracker: VssFaultTracker = VssFaultTracker()
}
