/*
 * Builds a type 21 event whose fault flags are 1 when ignitionOn is true and -1 otherwise.
 */
package app.hos.events

import app.hos.detection.IxlanorHOSDataEnhanced

class IgnitionEvent(
    ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced,
    ignitionOn: Boolean
) : IxlanorEvent(21, ixlanorHOSDataEnhanced) {
    init {
        faultFlags = if (ignitionOn) 1 else -1
    }
}
