/*
 * Handles samples while the engine is off. When the engine starts, it emits type 3 and a type 1
 * start, then goes to StopTimerState, which sees 0 elapsed hours for this sample. While the engine
 * is off, it measures the time since stopStart. Reaching stopTimeHours, or an existing pending
 * flag, emits type 18, clears the shared state and goes to IgnitionOnState, which stays while the
 * engine is off.
 */
package app.hos.state

import com.milafen.kmbapi.controller.utility.DateFormats
import app.hos.events.IxlanorEvent
import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

class StoppedState(thresholds: Thresholds, sharedState: SharedState) : HosState(
    thresholds, sharedState
) {

    override fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult {
        val result = TransitionResult()
        val events = result.events
        if (ixlanorHOSDataEnhanced.isEngineRunning) {
            val ignitionOn = IxlanorEvent(3, ixlanorHOSDataEnhanced)
            val start = recordStart(ixlanorHOSDataEnhanced)
            events.add(ignitionOn)
            events.add(start)
            return transition(StopTimerState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
        } else {
            val lastStart = sharedState.stopStart
            val hours = DateFormats.toHours(
                if (lastStart != null) ixlanorHOSDataEnhanced.bestTime - lastStart.bestTime else 0
            )
            // Without a stop start, a difference of 0 is converted, so only the pending flag or a
            // threshold of at most that result can trigger the reset.
            if (sharedState.pending || hours >= thresholds.stopTimeHours) {
                events.add(resetSharedState(ixlanorHOSDataEnhanced))
                return transition(IgnitionOnState(thresholds, sharedState), ixlanorHOSDataEnhanced, result)
            }
            return result
        }
    }
}
