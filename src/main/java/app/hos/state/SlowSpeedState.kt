/*
 * With the engine off, it emits type 2, records a stop start and goes to IgnitionOnState, which
 * stays while the engine is off. Below 1 mph, it records a stop start and goes to PendingState,
 * which stays at that speed. At speedThreshold or above, it emits type 17 and goes to
 * IgnitionOffState. Any other speed stays here.
 */
package app.hos.state

import app.hos.events.IxlanorEvent
import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

class SlowSpeedState(thresholds: Thresholds, sharedState: SharedState) : HosState(
    thresholds, sharedState
) {

    override fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult {
        val result = TransitionResult()
        val events = result.events
        if (!ixlanorHOSDataEnhanced.isEngineRunning) {
            events.add(IxlanorEvent(2, ixlanorHOSDataEnhanced))
            events.add(recordStart(ixlanorHOSDataEnhanced))
            return HosState.transition(IgnitionOnState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else if (ixlanorHOSDataEnhanced.speedMph < 1.0f) {
            events.add(recordStart(ixlanorHOSDataEnhanced))
            return HosState.transition(PendingState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else if (ixlanorHOSDataEnhanced.speedMph >= thresholds.speedThreshold) {
            events.add(IxlanorEvent(17, ixlanorHOSDataEnhanced))
            return HosState.transition(IgnitionOffState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else {
            return result
        }
    }
}
