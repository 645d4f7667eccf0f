/*
 * Handles samples once the vehicle is moving at speed. With the engine off, it emits type 2,
 * records a stop start and hands over to StoppedState. With the engine running below 1 mph, it
 * records a stop start and hands over to StopTimerState. Otherwise it stays, and any pending flag
 * is cleared.
 */
package app.hos.state

import app.hos.events.IxlanorEvent
import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

class IgnitionOffState(thresholds: Thresholds, sharedState: SharedState) : HosState(
    thresholds, sharedState
) {

    override fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult {
        val result = TransitionResult()
        val events = result.events
        if (!ixlanorHOSDataEnhanced.isEngineRunning) {
            events.add(IxlanorEvent(2, ixlanorHOSDataEnhanced))
            events.add(recordStart(ixlanorHOSDataEnhanced))
            // StoppedState then sees the stop start just recorded, so the elapsed hours are
            // measured from this same sample.
            return transition(StoppedState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else if (ixlanorHOSDataEnhanced.speedMph < 1.0f) {
            events.add(recordStart(ixlanorHOSDataEnhanced))
            return transition(StopTimerState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else {
            // Moving at 1 mph or more ends a pending stop with a type 18 event; the state does not
            // change.
            if (sharedState.pending) {
                events.add(resetSharedState(ixlanorHOSDataEnhanced))
            }
            return result
        }
    }
}
