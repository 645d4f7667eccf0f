package app.ixvivo

import app.eventlog.GpsFault
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.events.TripEvent
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import ixlanor.ble.IxlanorEventMapper

/** Whether a positioning (GPS) malfunction is active on the live data. */
class GpsFaultTracker {
    var faultActive = false

    companion object {
        /** The position event (24) that sets (fault) or clears (null) the malfunction. */
        @JvmStatic
        fun createRecord(data: IxlanorHOSDataEnhanced, fault: GpsFault?): IxlanorEventRecord =
            IxlanorEventMapper.toEventRecord(TripEvent(data, fault), data.data.primaryKey.toInt(), data.data.serialNumber)
    }
}
