/*
 * Entry state that emits an IgnitionEvent, then moves on right away using the same sample. It goes
 * to MovingState when stopOnIgnition is set and to IgnitionOnState otherwise. Through transition,
 * the target state can chain further, and its events follow the ignition event.
 */
package app.hos.state

import app.hos.events.IgnitionEvent
import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

class ConditionalStartState(
    thresholds: Thresholds,
    sharedState: SharedState,
    val conditional: Boolean,
    val stopOnIgnition: Boolean
) : HosState(thresholds, sharedState) {

    override fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult {
        val transitionResult = TransitionResult()
        // conditional becomes the ignition flag, so the event's fault flags are 1 when it is true
        // and -1 when it is false.
        transitionResult.events.add(IgnitionEvent(ixlanorHOSDataEnhanced, conditional))
        return if (stopOnIgnition) {
            transition(
                MovingState(
                    thresholds, sharedState
                ), ixlanorHOSDataEnhanced, transitionResult
            )
        } else {
            transition(
                IgnitionOnState(
                    thresholds, sharedState
                ), ixlanorHOSDataEnhanced, transitionResult
            )
        }
    }
}
