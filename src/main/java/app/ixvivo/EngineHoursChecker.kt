/*
 * Fills in trip data for one device's queued HOS records, after first checking that engine hours
 * line up. checkEngineHours picks a reference record and copies it to the secondary store. The
 * reference comes from the primary store, or is rebuilt from the time of the last stored record.
 * If the first queued record's engine hours differ from the last stored record's by 60 or more, it
 * stops. Otherwise a TripDataTracker seeded with the reference fills in trip values and saves each
 * record.
 */
package app.ixvivo

import app.data.compliance.EventRecordFacade
import app.data.compliance.IxlanorHOSDataFacade
import app.datastore.IxlanorEventFactory
import app.datastore.IxlanorHosStore
import app.records.RecordProcessor
import app.hos.detection.IxlanorHOSDataEnhanced
import org.joda.time.DateTime
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import logging.Logger
import kotlin.math.abs

/**
 * Class to handle verifying the engine hours data and updating trip data
 */
class EngineHoursChecker(private val deviceSerialNumber: String, private val hosProcessor: RecordProcessor) {
    private val ixlanorHosStore: IxlanorHosStore = IxlanorHOSDataFacade()
    private val ixlanorEventFactory: IxlanorEventFactory = EventRecordFacade()
    private val tag: String = EngineHoursChecker::class.java.simpleName

    /**
     * Check the engine hours data in all queued records and update their trip data
     */
    fun checkEngineHours() {
        val currentData = hosProcessor.primaryStore?.getLast()
        var lastQueuedData = hosProcessor.primaryStore?.getReference()
        if (lastQueuedData == null) {
            // Fallback: rebuilds the reference from the last stored record's bestTime. If the
            // store, record, time, event or lookup is missing, lastQueuedData stays null.
            hosProcessor.primaryStore?.let { recordStore ->
                lastQueuedData = recordStore.getLast()?.bestTime?.let { bestTimeMillis ->
                    val eventCodes = arrayListOf(3)
                    // toInt throws NumberFormatException when the serial number is not numeric.
                    val eventRecord = ixlanorEventFactory.create(
                        deviceSerialNumber.toInt(),
                        DateTime(bestTimeMillis),
                        eventCodes
                    )
                    eventRecord?.let { record ->
                        ixlanorHosStore.readHosData(
                            record.ixlanorHosDataKey,
                            deviceSerialNumber
                        )?.let { retrievedData ->
                            IxlanorHOSDataEnhanced(retrievedData)
                        }
                    }
                }
            }
        }
        lastQueuedData?.let { data ->
            hosProcessor.secondaryStore?.setReference(data)
        }

        val queuedDataList = ixlanorHosStore.listHosData(deviceSerialNumber)

        // The check runs only when all four values are present; otherwise trip updates go ahead
        // unchecked. Example: 1000 against 1075 gives 75, so the method warns and returns without
        // touching any record.
        if (queuedDataList != null && queuedDataList.isNotEmpty() && lastQueuedData != null && currentData != null) {
            val firstQueuedData = IxlanorHOSDataEnhanced(queuedDataList.first() as IxlanorHOSData)
            val dataTimeDiff = abs(firstQueuedData.engineHours - currentData.engineHours)
            // Check if engine hours data matches up
            if (dataTimeDiff >= 60L) {
                Logger.warn(tag,"Warning: Engine hours are off by $dataTimeDiff seconds")
                return
            }
        }

        val tripDataTracker = TripDataTracker(lastQueuedData)
        queuedDataList?.forEach { item ->
            val hosData = item as IxlanorHOSData
            // Only records with neither trip field set are updated and saved, in list order.
            if (hosData.tripOdometerInMeters == null && hosData.tripEngineHoursInSeconds == null) {
                val enhancedHosData = IxlanorHOSDataEnhanced(hosData)
                tripDataTracker.applyTripDelta(enhancedHosData)
                ixlanorHosStore.saveHosData(enhancedHosData.data)
            }
        }
    }
}
