/*
 * Builds a type 23 event whose fault flags set bit fault.code, so code 3 gives 8, or 0 when there
 * is no fault.
 */
package app.hos.events

import app.hos.detection.IxlanorHOSDataEnhanced
import app.eventlog.MalfunctionFault

class EngineSyncEvent(
    hosEnhanced: IxlanorHOSDataEnhanced,
    fault: MalfunctionFault?
) : IxlanorEvent(23, hosEnhanced) {
    init {
        faultFlags = if (fault == null) 0 else 1 shl fault.code
    }
}
