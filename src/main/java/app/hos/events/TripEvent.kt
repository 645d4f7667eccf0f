/*
 * Builds a type 24 event whose fault flags set bit gps.code, or 0 when there is no GPS fault.
 */
package app.hos.events

import app.hos.detection.IxlanorHOSDataEnhanced
import app.eventlog.GpsFault

class TripEvent(
    ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced,
    gps: GpsFault?
) : IxlanorEvent(24, ixlanorHOSDataEnhanced) {
    init {
        faultFlags = if (gps == null) 0 else 1 shl gps.code
    }
}
