package app.ixvivo

import app.eventlog.MalfunctionFault
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.events.EngineSyncEvent
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import ixlanor.ble.IxlanorEventMapper

/**
 * Vehicle speed sensor (VSS) check on the live data: the power cycle and time of the last sample,
 * the start of the grace period, and the seconds of bad speed counted (0..10).
 */
class VssFaultTracker {
    var referenceTime = 0L
    var lastCycleId = 0
    var lastTime = 0L
    var faultActive = false
    var faultSeconds = 0L
    var faultDetected = false

    companion object {
        /** The malfunction event (23) that sets (fault) or clears (null) the VSS malfunction. */
        @JvmStatic
        fun createRecord(data: IxlanorHOSDataEnhanced, fault: MalfunctionFault?): IxlanorEventRecord =
            IxlanorEventMapper.toEventRecord(EngineSyncEvent(data, fault), data.data.primaryKey.toInt(), data.data.serialNumber)
    }
}
