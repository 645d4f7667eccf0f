/*
 * Sorts a running engine by speed. With the engine off, it emits type 2 and hands over to
 * IgnitionOnState. Above 1 mph but below speedThreshold, it emits type 22 and goes to
 * SlowSpeedState. At speedThreshold or above, it emits types 22 and 17 and goes to
 * IgnitionOffState. With a threshold of 5, speed 3 goes to SlowSpeedState, while exactly 1.0 stays
 * here.
 */
package app.hos.state

import app.hos.events.IxlanorEvent
import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

class PendingState(thresholds: Thresholds, sharedState: SharedState) : HosState(
    thresholds, sharedState
) {

    override fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult {
        val result = TransitionResult()
        val events = result.events
        if (!ixlanorHOSDataEnhanced.isEngineRunning) {
            events.add(IxlanorEvent(2, ixlanorHOSDataEnhanced))
            val ignitionOn = IgnitionOnState(
                thresholds, sharedState
            )
            // The next state is set directly rather than through transition. The engine is off, so
            // IgnitionOnState adds no events here, and a caller's transition that evaluates it
            // again adds none either.
            result.nextState = ignitionOn
            events.addAll(ignitionOn.evaluate(ixlanorHOSDataEnhanced).events)
        } else if (ixlanorHOSDataEnhanced.speedMph > 1.0f && ixlanorHOSDataEnhanced.speedMph < thresholds.speedThreshold) {
            events.add(IxlanorEvent(22, ixlanorHOSDataEnhanced))
            return transition(SlowSpeedState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else if (ixlanorHOSDataEnhanced.speedMph >= thresholds.speedThreshold) {
            events.add(IxlanorEvent(22, ixlanorHOSDataEnhanced))
            events.add(IxlanorEvent(17, ixlanorHOSDataEnhanced))
            return transition(IgnitionOffState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        }
        return result
    }
}
