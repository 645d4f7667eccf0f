package com.milafen.kmbapi.eldCommunication.ixlanor.encompass

import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.milafen.kmbapi.R
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import app.state.SessionState
import app.data.compliance.EmployeeLogDataProxy
import app.data.dao.IxlanorEventRecordDao
import app.data.dao.IxlanorHosDataTable
import app.logs.BaseController
import java.io.IOException

/**
 * Stores error events received from the device and later uploads the unsubmitted ones, marking
 * each as submitted only after its upload call returns.
 */
class ErrorEventManager : BaseController() {
    /*
    - Save consolidated events (event records and HOS data records)
    - For unsubmitted error events, map records to eobr errors
    - submitErrorData
     */

    // Save the consolidated events into database, checking for existing records based on data timestamp first
    fun saveEncompassErrors(encompassErrorList: List<EobrErrorEvent>) {
        val eventRepository = IxlanorEventRecordDao()
        val hosRepository = IxlanorHosDataTable()
        // Each error is looked up by its event record's serial number and UTC timestamp, and by
        // its HOS data key, before deciding whether to save.
        for (error in encompassErrorList) {
            val eventRecordFromDb =
                fetchDatabaseEventRecord(error.errorContainer.ixlanorEventRecord, eventRepository)

            val hosRecordFromDb =
                fetchDatabaseHOSData(error.errorContainer.ixlanorEventRecord, hosRepository)

            if (shouldPersistRecords(
                    error.errorContainer.ixlanorEventRecord,
                    eventRecordFromDb,
                    error.errorContainer.ixlanorHOSData,
                    hosRecordFromDb
                )
            ) {
                persistRecords(
                    error.errorContainer.ixlanorEventRecord,
                    error.errorContainer.ixlanorHOSData,
                    eventRepository,
                    hosRepository
                )
            }
        }
    }

    // Submit data to server
    fun submitErrorData(serialNumber: String) {

        // check for network connection and web services
        if (this.getIsNetworkAvailable() && this.getIsWebServicesAvailable()) {
            // serialNumber.toInt() below throws NumberFormatException for a non-numeric serial,
            // and none of these catch blocks handles it.
            try {
                val webServiceHelper = RestWebServiceHelper()

                // build and submit error events
                val errorEvents = getUnsubmittedErrorEvents(serialNumber.toInt())
                if (errorEvents.isEmpty()) return
                for (event in errorEvents) {
                    // Upload comes before the submitted flag is set, so if an upload throws,
                    // events already sent stay marked and the rest stay unsubmitted for a later
                    // call.
                    webServiceHelper.submitEobrErrorEvent(serialNumber, event)

                    // mark event record as submitted in db
                    if (event != null) {
                        val eventRecord = event.errorContainer.ixlanorEventRecord
                        val pkey = eventRecord.primaryKey
                        val eventRecordDao = IxlanorEventRecordDao()
                        var updateQuery = "update [IxlanorEventRecord] set IsSubmitted = 1 where key = ?"
                        eventRecordDao.queryItem(updateQuery, arrayOf(pkey.toString()))
                    }
                }
            } catch (jsonsyn: JsonSyntaxException) {
                // The three catch blocks pass the same message strings, so syntax, parse and I/O
                // failures look alike to the caller.
                HandleExceptionAndThrow(
                    jsonsyn,
                    SessionState.getString(R.string.submitIxlanorErrorEvents),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable)
                )
            } catch (jsonsyn: JsonParseException) {
                HandleExceptionAndThrow(
                    jsonsyn,
                    SessionState.getString(R.string.submitIxlanorErrorEvents),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable)
                )
            } catch (e: IOException) {
                HandleExceptionAndThrow(
                    e,
                    SessionState.getString(R.string.submitIxlanorErrorEvents),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable)
                )
            }
        }
    }

    private fun fetchDatabaseEventRecord(
        eventRecord: IxlanorEventRecord,
        eventRecordRepository: IxlanorEventRecordDao
    ): IxlanorEventRecord? {
        return eventRecordRepository.fetchByTimestamp(
            eventRecord.serialNumber,
            eventRecord.timestampUtc
        )
    }

    private fun fetchDatabaseHOSData(
        eventRecord: IxlanorEventRecord,
        hosDataRepository: IxlanorHosDataTable
    ): IxlanorHOSData? {
        // Binds the serial number and the event's HOS data key, in that order, as the query's two
        // parameters.
        return hosDataRepository.queryItem(
            IxlanorHosDataTable.SELECT_FROM_TIME_UNPROCESSED_FIRST,
            arrayOf(eventRecord.serialNumber.toString(), eventRecord.ixlanorHosDataKey.toString())
        ) as IxlanorHOSData?
    }

    /**
     * True when neither record is in the database. Otherwise false only when the event record and
     * the HOS record both match the stored ones field by field, or are the same object.
     */
    private fun shouldPersistRecords(
        receivedEventRecord: IxlanorEventRecord?,
        databaseEventRecord: IxlanorEventRecord?,
        receivedHOSRecord: IxlanorHOSData?,
        databaseHOSRecord: IxlanorHOSData?,
    ): Boolean {

        // database has no records
        if (databaseEventRecord == null && databaseHOSRecord == null) {
            return true
        }

        // event record shares same memory or both exist and have equal values
        return !if (receivedEventRecord !== databaseEventRecord && (receivedEventRecord == null ||
                    databaseEventRecord == null ||
                    receivedEventRecord.timestampUtc.millis != databaseEventRecord.timestampUtc.millis ||
                    receivedEventRecord.driverId != databaseEventRecord.driverId ||
                    receivedEventRecord.serialNumber != databaseEventRecord.serialNumber ||
                    receivedEventRecord.eventType != databaseEventRecord.eventType ||
                    receivedEventRecord.eventData != databaseEventRecord.eventData ||
                    receivedEventRecord.isUnidentified != databaseEventRecord.isUnidentified)
        ) {
            // Exactly one side null, or any compared field differing, allows the save. Timestamps
            // are compared through s(), not by DateTime equality.
            false
        } else {
            // HOS record shares same memory or both exists and have equal values
            receivedHOSRecord === databaseHOSRecord || receivedHOSRecord != null &&
                    databaseHOSRecord != null &&
                    receivedHOSRecord.latitude == databaseHOSRecord.latitude &&
                    receivedHOSRecord.longitude == databaseHOSRecord.longitude &&
                    receivedHOSRecord.serialNumber == databaseHOSRecord.serialNumber &&
                    receivedHOSRecord.vbusSpeed == databaseHOSRecord.vbusSpeed &&
                    receivedHOSRecord.bestTime == databaseHOSRecord.bestTime &&
                    receivedHOSRecord.bestTimeSource?.toInt() == databaseHOSRecord.bestTimeSource?.toInt() &&
                    receivedHOSRecord.bestTimeOffset == databaseHOSRecord.bestTimeOffset &&
                    receivedHOSRecord.udrSeqNum == databaseHOSRecord.udrSeqNum &&
                    receivedHOSRecord.serialNumber == databaseHOSRecord.serialNumber
        }
    }

    /**
     * The HOS record is saved first because the event record keeps the HOS primary key as
     * ixlanorHosDataKey; toInt() needs that key to fit in an Int.
     */
    private fun persistRecords(
        receivedEventRecord: IxlanorEventRecord,
        receivedHOSRecord: IxlanorHOSData,
        eventRecordRepository: IxlanorEventRecordDao,
        hosDataRepository: IxlanorHosDataTable
    ) {
        receivedHOSRecord.primaryKey = -1
        receivedHOSRecord.isProcessed = true
        hosDataRepository.save(receivedHOSRecord)
        receivedEventRecord.ixlanorHosDataKey = receivedHOSRecord.primaryKey.toInt()
        // The event record is stored already flagged as processed and submitted.
        receivedEventRecord.primaryKey = -1
        receivedEventRecord.isProcessed = true
        receivedEventRecord.isSubmitted = true
        eventRecordRepository.save(receivedEventRecord)
        receivedEventRecord.primaryKey
    }

    /**
     * Returns null when no HOS row exists for the record's ixlanorHosDataKey.
     */
    private fun toEncompassEobrError(record: IxlanorEventRecord): EobrErrorEvent? {

        val ixlanorHosDataTable: EmployeeLogDataProxy<IxlanorHOSData> = IxlanorHosDataTable()
        val ixlanorHOSData = ixlanorHosDataTable.queryItem(
            IxlanorHosDataTable.SELECT_BY_KEY,
            arrayOf(record.ixlanorHosDataKey.toString())
        )

        if (ixlanorHOSData == null) {
            return null
        }
        return EobrErrorEvent(record, ixlanorHOSData)
    }

    // retrieve unsubmitted error events
    private fun getUnsubmittedErrorEvents(serialNumber: Int): List<EobrErrorEvent> {
        val records = getUnsubmittedIxlanorErrors(serialNumber)
        val errorEvents: MutableList<EobrErrorEvent> = mutableListOf()
        for (record in records) {
            val errorEvent: EobrErrorEvent? = this.toEncompassEobrError(record)
            // Records without a linked HOS row are dropped here, so they are never uploaded or
            // marked submitted.
            if (errorEvent != null) {
                errorEvents.add(errorEvent)
            }
        }

        return errorEvents
    }

    // Get a list of unsubmitted Ixlanor errors
    private fun getUnsubmittedIxlanorErrors(serialNumber: Int): List<IxlanorEventRecord> {
        val eventRecordRepository = IxlanorEventRecordDao()
        val params = arrayOf(serialNumber.toString())
        val list = eventRecordRepository.queryList(
            IxlanorEventRecordDao.SELECT_UNSUBMITTED_QUERY,
            params
        )
        return list
    }
}
