/*
 * Builds an error event from a raw event record and its HOS data: the companion helpers derive the
 * type and the active flag from the record, the timestamp comes from the record, expiry is set one
 * day later, and both inputs are kept in an ErrorContainer.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor.encompass

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums.ErrorEventType
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import org.joda.time.DateTime

/**
 * Class: EobrErrorEvent
 *
 * Represents eobr error event
 *
 * @property eventType
 * @property timestampUtc
 * @property expirationDateUtc
 * @property active
 * @property errorContainer
 * @constructor
 *
 * @param record
 * @param hosData
 */
data class EobrErrorEvent(
    val eventType: ErrorEventType,
    val timestampUtc: DateTime,
    val expirationDateUtc: DateTime,
    val active: Boolean,
    val errorContainer: ErrorContainer
){
    /**
     * Expiration is always the record timestamp plus one day.
     */
    constructor(record: IxlanorEventRecord, hosData: IxlanorHOSData):
            this(setErrorEventType(record),
                record.timestampUtc,
                record.timestampUtc.plusDays(1),
                setActive(record),
                ErrorContainer(record, hosData))

    companion object {
        // Inactive only when event type is 24 and event data is 0; every other combination is
        // active.
        private fun setActive(record: IxlanorEventRecord) = record.eventType != 24 || record.eventData != 0
        private fun setErrorEventType(record: IxlanorEventRecord): ErrorEventType {
            // The VSS check runs first, so a type 23 record passing both checks becomes
            // EngineSynchronization; any non-23 record falls through to Position.
            return if (record.eventType == 23 && record.isVssError())
            {
                ErrorEventType.EngineSynchronization
            } else if (record.eventType == 23 && record.isPowerError())
            {
                ErrorEventType.Power
            } else {
                ErrorEventType.Position
            }
        }
    }
}
