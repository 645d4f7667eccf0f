/*
 * With the engine running, it records a stop start and goes to PendingState. Otherwise it emits
 * nothing and stays.
 */
package app.hos.state

import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

class MovingState(thresholds: Thresholds, sharedState: SharedState) : HosState(
    thresholds, sharedState
) {

    override fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult {
        val result = TransitionResult()
        if (ixlanorHOSDataEnhanced.isEngineRunning) {
            result.events.add(recordStart(ixlanorHOSDataEnhanced))
            return transition(PendingState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else {
            return result
        }
    }
}
