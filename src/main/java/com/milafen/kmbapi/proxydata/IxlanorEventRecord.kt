/*
 * Holds one device event with its timestamp, driver, serial number and raw type and data codes.
 * eventData is read as a bit field, and each error check needs event type 23 plus one fault bit.
 */
package com.milafen.kmbapi.proxydata

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import com.milafen.kmbapi.kmbeobr.StatusData
import org.joda.time.DateTime
import app.eventlog.FaultType
import app.eventlog.MalfunctionFault

class IxlanorEventRecord(
    var timestampUtc: DateTime = DateTime(),
    var driverId: Int = 0,
    var serialNumber: Int = 0,
    var eventType: Int = -1,
    var eventData: Int = 0,
    var ixlanorHosDataKey: Int = 0,
    var isProcessed: Boolean = false,
    var isUnidentified: Boolean = false,
    var ixlanorHOSData: IxlanorHOSData? = null,
    var statusData: StatusData? = null,
    var isSubmitted: Boolean = true
) : ProxyBase() {

    private fun hasDataFlag(flag: FaultType): Boolean {
        return this.hasDataFlag(flag.index);
    }

    private fun hasDataFlag(index: Int): Boolean {
        // Index 2 gives mask 4, so eventData 6 (binary 110) has the flag and 5 (binary 101) does
        // not.
        val flagMask = 1 shl index
        return (this.eventData and flagMask) == flagMask
    }

    /**
     * False whenever eventType differs from 23, whatever bits are set.
     */
    fun isPowerError(): Boolean {

        return this.eventType == 23 &&
                this.hasDataFlag(MalfunctionFault.POWER_FAULT)
    }

    fun isVssError(): Boolean {
        return this.eventType == 23 &&
                this.hasDataFlag(MalfunctionFault.VSS_FAULT)
    }
}
