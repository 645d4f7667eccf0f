/*
 * Times a stop while the engine idles. With the engine off, it emits type 2 and hands over to
 * StoppedState, which measures from the same stop start. Otherwise it measures the time since
 * stopStart, and reaching stopTimeHours or an existing pending flag resets the shared state and
 * goes to PendingState. Moving at 1 mph or more emits type 22 and goes to IgnitionOffState.
 */
package app.hos.state

import com.milafen.kmbapi.controller.utility.DateFormats
import app.hos.events.IxlanorEvent
import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

class StopTimerState(thresholds: Thresholds, sharedState: SharedState) : HosState(
    thresholds, sharedState
) {

    override fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult {
        val result = TransitionResult()
        val events = result.events
        if (!ixlanorHOSDataEnhanced.isEngineRunning) {
            events.add(IxlanorEvent(2, ixlanorHOSDataEnhanced))
            return transition(
                StoppedState(
                    thresholds, sharedState
                ), ixlanorHOSDataEnhanced, result
            )
        }
        val lastStart = sharedState.stopStart
        // Without a stop start, a difference of 0 is converted. Just after recordStart on the same
        // sample the difference is also 0.
        val hours = DateFormats.toHours(
            if (lastStart != null) ixlanorHOSDataEnhanced.bestTime - lastStart.bestTime else 0
        )
        // With stopTimeHours 2 and 2.5 elapsed hours, this branch resets and goes to PendingState.
        // Pending is checked before speed, so it wins even while moving.
        if (sharedState.pending || hours >= thresholds.stopTimeHours) {
            events.add(resetSharedState(ixlanorHOSDataEnhanced))
            return transition(
                PendingState(
                    thresholds, sharedState
                ), ixlanorHOSDataEnhanced, result
            )
        } else if (ixlanorHOSDataEnhanced.speedMph >= 1.0f) {
            events.add(IxlanorEvent(22, ixlanorHOSDataEnhanced))
            return transition(
                IgnitionOffState(
                    thresholds, sharedState
                ), ixlanorHOSDataEnhanced, result
            )
        }
        return result
    }
}
