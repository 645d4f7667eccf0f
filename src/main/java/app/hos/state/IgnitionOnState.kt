/*
 * With the engine running, it emits type 3 and a type 1 start and goes on to PendingState using
 * the same sample. With the engine off, it returns no next state, so the machine stays here.
 */
package app.hos.state

import app.hos.events.IxlanorEvent
import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

class IgnitionOnState(thresholds: Thresholds, sharedState: SharedState) : HosState(
    thresholds, sharedState
) {

    override fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult {
        val result = TransitionResult()
        if (ixlanorHOSDataEnhanced.isEngineRunning) {
            val ignitionOn = IxlanorEvent(3, ixlanorHOSDataEnhanced)
            val start = recordStart(ixlanorHOSDataEnhanced)
            result.events.add(ignitionOn)
            result.events.add(start)
            // PendingState may move on again right away, depending on the same sample's speed.
            return transition(PendingState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else {
            return result
        }
    }
}
