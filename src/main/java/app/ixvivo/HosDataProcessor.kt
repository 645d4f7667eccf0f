/*
 * Turns stored HOS records for one serial number into clock markers, jump events and
 * unidentified-driving processing. processLiveData waits for the sync task's live gate, seeds the
 * clock holder from the newest record, writes its markers to the device and then starts a
 * LiveDataProcessor in sink. processUdrLoop waits for udrQueue and the UDR gate, runs
 * processUdrData with the UDR sender, then runs detectHosJumps over the startTime..endTime range.
 * processUdrData adds synthetic ignition-off and drive-off records where unidentified records have
 * gaps, feeds the time-sorted list to a TripDataProcessor, and marks records that carry a UDR
 * sequence number as processed. detectHosJumps keeps its running totals in ignitionTracker, so
 * they carry over from one call to the next.
 */
package app.ixvivo

import android.util.Log
import app.data.compliance.ClockStateHolder
import app.data.compliance.EventRecordFacade
import app.data.compliance.IxlanorHOSDataFacade
import app.data.dao.IxlanorHosDataTable
import app.eld.EobrReader
import app.rules.EventCode
import app.eventlog.DutyEvent
import app.hos.model.Thresholds
import app.clock.ClockTimestamps
import protocol.ReferenceTimestamps
import app.eventlog.MalfunctionFault
import app.hos.state.IgnitionOnState
import hosdata.SharedState
import app.hos.detection.IxlanorHOSDataEnhanced
import logging.Logger
import app.timesync.DeviceTimeKeeper
import app.records.RecordProcessor
import com.milafen.kmbapi.controller.utility.ErrorLogger
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import com.milafen.kmbapi.kmbeobr.EldStatus
import com.milafen.kmbapi.kmbeobr.StatusBuffer
import com.milafen.kmbapi.kmbeobr.StatusData
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ixlanor.ble.IxlanorEventMapper

/**
 * serialNumber is the filter for the queries made here; startTime and endTime are read only by the
 * range query in detectHosJumps.
 */
class HosDataProcessor(
    val serialNumber: Int,
    val startTime: Long,
    val endTime: Long
) {

    /**
     * Assigned only inside the coroutine that processLiveData launches, and only when a live
     * sender exists, so it may never be set; stopLiveData checks isInitialized before touching it.
     */
    lateinit var sink: LiveDataProcessor

    /** Ends the live data loop, if it was started. */
    fun stopLiveData() {
        if (this::sink.isInitialized) {
            // Clearing running is the only way this class stops the loop; nothing here cancels
            // coroutineScope.
            sink.running = false
        }
    }
    val lastHosData: IxlanorHOSDataEnhanced? = null

    /**
     * Only constructed here; nothing in this class calls it.
     */
    val hosProcessor: RecordProcessor = HosProcessor(serialNumber)
    val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Supplies the liveReady and udrReady gates and the liveSender and udrSender snapshots that
     * the two loops wait on and read.
     */
    val thresholdManager = EventSyncTask()
    val timestampManager = ClockStateHolder()
    val driveDataProcessor = UnassignedPeriodSync()
    val unidentifiedIgnitionEventDataProcessor = UnidentifiedEventProcessor(0)
    /**
     * Nothing in this class completes it, so processUdrLoop stays suspended until some caller
     * completes or cancels it.
     */
    val udrQueue = CompletableDeferred<Unit>()

    val dataStore = IxlanorHOSDataFacade()
    val eventRecordStore = EventRecordFacade()
    /**
     * Holds lastData, tripActive and the four jump totals for detectHosJumps; they are never
     * cleared between calls, so the first record of a later call is compared with the last record
     * of the previous one.
     */
    val ignitionTracker = IgnitionTracker()

    suspend fun processLiveData(scope: CoroutineScope) {
        try {
            // Wait until live data may be read
            thresholdManager.liveReady.await()

            // Newest stored record for this serial number; null when none is stored yet.
            val latestData: IxlanorHOSData? = dataStore.persist.queryItem(
                IxlanorHosDataTable.SELECT_LATEST,
                arrayOf(serialNumber.toString())
            )
            val hosData = latestData?.let { IxlanorHOSDataEnhanced(it) }
            // The record's bestTime is used when there is a record, otherwise the device clock's
            // current time, so the clock is always seeded with some value.
            val timestamp = hosData?.bestTime
                ?: (DeviceTimeKeeper.getInstance() as DeviceTimeKeeper).currentTime().millis
            Logger.d("n", "executeEventRecordProcessors() set timestamp: $timestamp")
            timestampManager.seedClock(timestamp)

            val eobrReader = EobrReader.getInstance()
            // The cast assumes seedClock has left a ClockTimestamps in state; any other type
            // throws and ends up in the catch below.
            val payload = timestampManager.state as ClockTimestamps
            val device = EobrReader.device
            // The seeded markers are written to the device.
            val markers = ReferenceTimestamps()
            markers.eobrTime = payload.baseMillis
            markers.eventTime = payload.startMillis
            markers.tripTime = payload.lastMillis
            markers.malfunctionTime = payload.checkMillis
            markers.diagnosticTime = payload.syncMillis
            // Each marker is copied one to one from the seeded state; the sequence id is fixed at
            // -1.
            markers.sequenceId = -1
            // With no device connected the markers are built but not written, and the method still
            // goes on to start the consumer.
            if (device != null) {
                EobrReader.checkReturnCode(device.writeReferenceTimestamps(markers))
            }

            // Launch the consumer for the live data sender
            val snapshot = thresholdManager.liveSender
            if (snapshot != null) {
                // sink is written from the launched coroutine, so stopLiveData called right after
                // this method returns may still find it uninitialized.
                scope.launch {
                    sink = LiveDataProcessor(snapshot, serialNumber)
                }
            }

        } catch (e: Exception) {
            // Any failure, including a failed device write, is logged and the live consumer is not
            // started.
            ErrorLogger.fatal(null, e)
            Logger.e("n", e, "Error processing live data")
        }
    }

    suspend fun processUdrLoop() {
        try {
            // Cancellation of either wait is only logged; execution falls through and still reads
            // udrSender and runs detectHosJumps.
            try {
                // Suspend until the UDR trigger completes, then until the sync task is ready
                udrQueue.await()
                thresholdManager.udrReady.await()
            } catch (e: CancellationException) {
                Logger.d("n", e.message)
            }
            val udrSnapshot = thresholdManager.udrSender
            if (udrSnapshot != null) {
                processUdrData(udrSnapshot)
            }
            // Runs even when udrSender is null, so jump detection does not depend on UDR
            // processing.
            detectHosJumps()
        } catch (e: Exception) {
            ErrorLogger.fatal(null, e)
            Logger.e("n", e, "Error processing UDR data")
        }
    }

    fun detectHosJumps() {
        val dao = dataStore.persist
        // Loads every record for this serial number within startTime..endTime, each wrapped once
        // so bestTime, odometer and engine values come from the enhanced view.
        val hosDataList: ArrayList<IxlanorHOSData> = dao.queryList(
            IxlanorHosDataTable.SELECT_TIME_RANGE,
            arrayOf(serialNumber.toString(), startTime.toString(), endTime.toString())
        )
        val enhancedHosDataList = ArrayList<IxlanorHOSDataEnhanced>(hosDataList.size).apply {
            hosDataList.forEach { add(IxlanorHOSDataEnhanced(it)) }
        }

        // Coordinates are stored as millionths of a degree and divided by 1e6 before use; if any
        // of the four is null the distance is 0. Example: a latitude difference of 1000 units is
        // 0.001 degrees, giving about 111 m.
        fun distanceMeters(a: IxlanorHOSDataEnhanced, b: IxlanorHOSDataEnhanced): Int {
            val lat1 = a.data.latitude ?: return 0
            val lon1 = a.data.longitude ?: return 0
            val lat2 = b.data.latitude ?: return 0
            val lon2 = b.data.longitude ?: return 0

            // Haversine formula
            val R = 6371000.0 // Earth radius in meters
            val dLat = Math.toRadians(lat2 / 1e6 - lat1 / 1e6)
            val dLon = Math.toRadians(lon2 / 1e6 - lon1 / 1e6)
            val aHarv = sin(dLat / 2).pow(2) +
                    cos(Math.toRadians(lat1 / 1e6)) * cos(Math.toRadians(lat2 / 1e6)) *
                    sin(dLon / 2).pow(2)
            val c = 2 * atan2(sqrt(aHarv), sqrt(1 - aHarv))
            return (R * c).toInt() // meters
        }

        for (hData in enhancedHosDataList) {
            val previousHosData: IxlanorHOSDataEnhanced? = ignitionTracker.lastData
            var record: IxlanorEventRecord? = null

            // The first record ever seen only seeds lastData and cannot raise an event.
            if (previousHosData == null) {
                ignitionTracker.lastData = hData // seed the first record
            } else if (hData.data.rpm != null) {
                // Any change in engine running state clears all totals and the trip flag, so
                // accumulation starts again from this record.
                if (previousHosData.isEngineRunning != hData.isEngineRunning) {
                    // Engine state changed: reset the accumulated jumps
                    ignitionTracker.tripActive = false
                    ignitionTracker.engineRunningTransitionTime = 0L
                    ignitionTracker.rpmOnBootMs = 0L
                    ignitionTracker.ignitionGapSeconds = 0L
                    ignitionTracker.gpsDistance = 0L
                    ignitionTracker.lastData = hData
                } else if (!ignitionTracker.tripActive) {
                    // Skip processing if a trip is already detected
                    val timeDelta: Long = hData.bestTime - previousHosData.bestTime
                    // Gaps up to 60 seconds are normal. On larger gaps lastData is also advanced,
                    // so each gap is accumulated only once.
                    if (timeDelta <= 60000L) {
                        ignitionTracker.lastData = hData
                    } else {
                        ignitionTracker.lastData = hData
                        // Accumulate time jump
                        ignitionTracker.rpmOnBootMs += timeDelta

                        // Odometer diff (handle suspicious jumps)
                        var odometerDiff = hData.odometerMeters - previousHosData.odometerMeters
                        // A single odometer step over 10000 is treated as zero instead of being
                        // added; negative steps are ignored by the check that follows.
                        if (odometerDiff > 10000L) {
                            odometerDiff = 0L
                        }
                        if (odometerDiff > 0) {
                            ignitionTracker.engineRunningTransitionTime += odometerDiff
                        }

                        // Engine hours diff, at most 30 days
                        val engineHoursDiff: Long = hData.engineHours - previousHosData.engineHours
                        // Only positive engine-hour steps up to 2592000 seconds are added; zero,
                        // negative and larger steps are dropped.
                        if (engineHoursDiff in 1L..2592000L) {
                            ignitionTracker.ignitionGapSeconds += engineHoursDiff
                        }

                        // GPS distance (haversine formula in meters)
                        ignitionTracker.gpsDistance += abs(distanceMeters(previousHosData, hData)).toLong()

                        // Trip detection logic
                        if (ignitionTracker.engineRunningTransitionTime > 2000L ||
                            ignitionTracker.rpmOnBootMs > 120000L ||
                            ignitionTracker.ignitionGapSeconds > 60000L ||
                            ignitionTracker.gpsDistance > 2000L
                        ) {
                            ignitionTracker.tripActive = true

                            val eventTime = hData.bestTime
                            // The totals are converted for the event: odometer and GPS totals
                            // divide by 1000 to kilometres, the time total divides by 1000 to
                            // seconds. Example: a GPS total of 2500 gives 2.5, and the GPS jump is
                            // later set back to 2500 meters.
                            val odometerEngineHoursMin = ignitionTracker.ignitionGapSeconds.toInt()
                            val odometerGroundSpeedMin = ignitionTracker.engineRunningTransitionTime / 1000f
                            val odometerGpsMin = ignitionTracker.gpsDistance / 1000f
                            val odometerTimeMin = (ignitionTracker.rpmOnBootMs / 1000).toInt()
                            val endEngineHours: Long = hData.engineHours
                            val endOdometerKm: Double = hData.odometerKm.toDouble()

                            val dutyEvent = DutyEvent().apply {
                                eventType = 23
                                faultFlags = 1 shl MalfunctionFault.POWER_FAULT.code
                                timestamp = eventTime
                                statusData = StatusData().apply {
                                    val buffer = StatusBuffer()
                                    val status = EldStatus().apply {
                                        setStatusBuffer(buffer)
                                    }

                                    // Engine hours and odometer jumps are written only when the
                                    // record's current engine hours or odometer are positive; the
                                    // time jump only when it is at least one second.
                                    if (endEngineHours > 0) {
                                        buffer.engineOnTimeSeconds = endEngineHours.toInt()
                                        status.setEngineHoursJumpSeconds(odometerEngineHoursMin)
                                    }
                                    if (endOdometerKm > 0) {
                                        status.setTotalVehicleDistanceKilometers(endOdometerKm.toFloat())
                                        status.setOdometerJumpKilometers(odometerGroundSpeedMin)
                                    }
                                    if (odometerTimeMin > 0) status.setTimeJumpSeconds(odometerTimeMin)
                                    status.setGpsLocationJumpMeters((odometerGpsMin * 1000).toInt())

                                    setEldStatus(status)
                                }
                            }
                            Logger.d("DEBUG", "StatusData at creation: ${dutyEvent.statusData}")

                            // The mapper ties the event to this record's primary key and serial
                            // number; only a record built here is saved below.
                            record = IxlanorEventMapper.toEventRecord(
                                dutyEvent,
                                hData.data.getPrimaryKey().toInt(),
                                hData.data.serialNumber
                            )
                        }
                    }
                }
            }

            if (record != null) {
                EventRecordFacade.saveEventRecord(record)
            }
        }
    }

    fun processUdrData(sender: Thresholds) {
        val processor = TripDataProcessor(sender, serialNumber)
        val serial = processor.serialNumber
        val dao = processor.ixlanorHosDataFacade.persist
        val referenceData: IxlanorHOSData? = dao.queryItem(
            IxlanorHosDataTable.SELECT_UDR_UNPROCESSED_FIRST,
            arrayOf(serial.toString())
        )
        // With no unprocessed UDR record for this serial, nothing is loaded, processed or marked.
        val reference = referenceData?.let { IxlanorHOSDataEnhanced(it) } ?: return

        // Loads every record from the reference record's bestTime onward, not just unprocessed
        // ones.
        val hosDataList: ArrayList<IxlanorHOSData> = dao.queryList(
            IxlanorHosDataTable.SELECT_FROM_TIME_ALL,
            arrayOf(serial.toString(), reference.bestTime.toString())
        )
        Log.d("t", "processUDRData() - hosDataList.count: " + hosDataList.size + " ")

        val tracker = HosJumpTracker(ArrayList(hosDataList))
        val trackedHosDataList = tracker.hosDataList
        // Iterate over a copy, synthetic records are appended to the tracked list
        for (item in trackedHosDataList.toMutableList()) {
            val lastHosData = tracker.lastHosData
            // The first record, or the first after a non-unidentified one, only becomes the new
            // reference and sets the driving flag from its own motion.
            if (lastHosData == null) {
                Log.d(
                    "q",
                    "processData() lastHOSData is null. Now mapping hosData.key: " + item.primaryKey +
                            " to lastHosData."
                )
                tracker.lastHosData = item
                tracker.isDriving = item.isVehicleInMotion
                continue
            }

            var nextLastHosData: IxlanorHOSData? = item
            if (lastHosData.isUnidentified) {
                val lastBestTime = lastHosData.bestTime!!
                // Example: last unidentified at 0 and item at 100000 gives a 100000 ms gap, so an
                // ignition-off record is made at 30000 with rpm and speed set to zero and key -1.
                if (item.bestTime!! - lastBestTime > 32000L) {
                    Log.d("q", "processData() Jump is greater than 32 seconds.")
                    val ignitionOffHosData = IxlanorHOSData(lastHosData)
                    ignitionOffHosData.primaryKey = -1L
                    ignitionOffHosData.isSynthetic = true
                    ignitionOffHosData.bestTime = lastHosData.bestTime!! + 30000L
                    ignitionOffHosData.rpm = 0
                    ignitionOffHosData.vbusSpeed = 0
                    val store = tracker.store
                    store.save(ignitionOffHosData)
                    trackedHosDataList.add(ignitionOffHosData)
                    Log.d(
                        "q",
                        "createIgnitionOffHosData() ignitionOffHosData created - primaryKey: " +
                                ignitionOffHosData.primaryKey + " bestTime: " + ignitionOffHosData.bestTime +
                                " rpm: " + ignitionOffHosData.rpm + " vbusSpeed: \$" + ignitionOffHosData.vbusSpeed
                    )
                    // Only the first ignition-off record since the last drive-off becomes
                    // stopHosData, so the six-minute window counts from the earliest stop.
                    if (tracker.stopHosData == null) {
                        Log.d("q", "processJumpsThatExceed32Sec() stopHosData is null")
                        tracker.stopHosData = ignitionOffHosData
                        Log.d(
                            "q",
                            "processJumpsThatExceed32Sec() ignOffHosData mapped to stopHosData. ignOffHosData.key: " +
                                    ignitionOffHosData.primaryKey + " ignOffHosData.udrSeqNum: " +
                                    ignitionOffHosData.udrSeqNum + ". "
                        )
                    }
                    // Continuing the example: with stopHosData at 30000, an item at 400000 is
                    // 370000 ms later, past 360000, so a drive-off record is made at 390000 and
                    // driving ends.
                    if (tracker.isDriving && HosJumpTracker.isDriveOffWindowExceeded(tracker.stopHosData, item)) {
                        Log.d(
                            "q",
                            "processJumpsThatExceed32Sec() checkDriveOffWindow is greater than 6 minutes. stopHosData: " +
                                    tracker.stopHosData?.bestTime + " minus hosData" + item.bestTime
                        )
                        val stopHosData = tracker.stopHosData!!
                        val driveOffHosData = IxlanorHOSData(stopHosData)
                        driveOffHosData.primaryKey = -1L
                        driveOffHosData.isSynthetic = true
                        driveOffHosData.bestTime = stopHosData.bestTime!! + 360000L
                        driveOffHosData.rpm = 0
                        driveOffHosData.vbusSpeed = 0
                        store.save(driveOffHosData)
                        trackedHosDataList.add(driveOffHosData)
                        Log.d(
                            "q",
                            "createDriveOffHOSData() driveOffHosData created - primaryKey: " +
                                    driveOffHosData.primaryKey + " bestTime: " + driveOffHosData.bestTime +
                                    " udrSeqNum: " + driveOffHosData.udrSeqNum
                        )
                        tracker.isDriving = false
                        tracker.stopHosData = null
                    }
                } else {
                    // Gaps of 32 seconds or less only update the driving state: motion starts it,
                    // the first stationary record becomes stopHosData, motion again clears it, and
                    // six minutes stationary ends driving without any synthetic record.
                    if (!tracker.isDriving && item.isVehicleInMotion) {
                        tracker.isDriving = true
                    }
                    if (tracker.isDriving) {
                        if (tracker.stopHosData == null && !item.isVehicleInMotion) {
                            tracker.stopHosData = item
                            Log.d(
                                "q",
                                "processPeriodic30SecUDRs() We detected that the vehicle is no longer driving. Updated stopHosData"
                            )
                        }
                        if (tracker.stopHosData != null && item.isVehicleInMotion) {
                            tracker.stopHosData = null
                            Log.d(
                                "q",
                                "processPeriodic30SecUDRs() We detected that the vehicle is no longer driving. stopHosData set to null"
                            )
                        }
                        val stopHosData = tracker.stopHosData
                        if (stopHosData != null && HosJumpTracker.isDriveOffWindowExceeded(stopHosData, item)) {
                            tracker.isDriving = false
                            tracker.stopHosData = null
                        }
                    }
                }
            } else {
                // When the previous record is not unidentified, the tracker is reset and the next
                // record seeds it again.
                nextLastHosData = null
                tracker.isDriving = false
                tracker.stopHosData = null
            }
            tracker.lastHosData = nextLastHosData
        }

        // Sorting by bestTime places the synthetic records between the real ones before they reach
        // the trip processor.
        val processedHosDataList = trackedHosDataList.sortedBy { it.bestTime }
        Log.d(
            "t",
            "processUDRData() - SyntheticIgnitionOffDriveOffProcessor processedHosDataList.count: " +
                    processedHosDataList.size + " "
        )

        for (hosData in processedHosDataList) {
            val enhancedData = IxlanorHOSDataEnhanced(hosData)
            val data = enhancedData.data
            // Records that carry a UDR sequence number and whose bestTime is already past on the
            // device clock go straight to the processor.
            if (data.udrSeqNum != null &&
                (DeviceTimeKeeper.getInstance() as DeviceTimeKeeper).currentTime().millis > enhancedData.bestTime
            ) {
                processor.process(enhancedData)
            } else {
                var previous = processor.previousHosData
                if (previous != null) {
                    // For any other record, the previous record counts as an active session only
                    // if it had a UDR sequence number and the tracker reports the engine running.
                    val sessionActive = previous.data.udrSeqNum != null &&
                            (processor.thresholdTracker?.engineRunning ?: false)
                    if (!sessionActive) {
                        previous = null
                    }
                    if (previous != null && data.udrSeqNum == null) {
                        // A record without a sequence number that closes an active session is
                        // marked pending and processed 100 ms earlier than its own bestTime.
                        processor.thresholdTracker?.let { it.detector.sharedState.pending = true }
                        val bestTime = data.bestTime
                        data.bestTime = bestTime?.minus(100)
                        processor.process(IxlanorHOSDataEnhanced(data))
                    }
                }
                // The detector is then replaced with a fresh IgnitionOnState, so detection state
                // does not carry across this record.
                processor.thresholdTracker?.let {
                    val sessionSender = it.thresholds
                    it.detector = IgnitionOnState(sessionSender, SharedState())
                }
            }
            // Every record becomes the previous one for the next step, whichever branch it took.
            processor.previousHosData = enhancedData
        }
        // Events still held by the processor are written out once all records have been fed in.
        processor.flush(processor.pendingEvents)

        // Only records with a UDR sequence number are marked processed; the others stay out of
        // SELECT_UDR_UNPROCESSED_FIRST only if some other code marks them.
        val processedKeys = processedHosDataList
            .filter { it.udrSeqNum != null }
            .map { it.primaryKey }
        for (key in processedKeys) {
            dao.queryItem(
                "UPDATE [IxlanorHOSData] SET IsProcessed = 1 WHERE Key = ?",
                arrayOf(key.toString())
            )
        }
    }
}
