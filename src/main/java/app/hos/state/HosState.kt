/*
 * Base of the hours-of-service state machine. Each state evaluates one enhanced sample and returns
 * a TransitionResult holding events and an optional next state. Every state created in a chain
 * gets the same SharedState, whose pending flag and stopStart sample carry the stop timing between
 * states.
 */
package app.hos.state

import app.hos.events.IxlanorEvent
import hosdata.SharedState
import hosdata.TransitionResult
import app.hos.detection.IxlanorHOSDataEnhanced
import app.hos.model.Thresholds

abstract class HosState(
    val thresholds: Thresholds,
    val sharedState: SharedState
) {

    companion object {
        // Evaluates the new state on the same data and follows any further transitions it requests.
        fun transition(
            newState: HosState,
            ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced,
            result: TransitionResult
        ): TransitionResult {
            val transitionResult = newState.evaluate(ixlanorHOSDataEnhanced)
            result.events.addAll(transitionResult.events)
            // The chain ends only at a state that sets no nextState. That state becomes
            // result.nextState, and the events of every state along the way are in result in
            // order.
            if (transitionResult.nextState != null) return transition(transitionResult.nextState!!, ixlanorHOSDataEnhanced, result)
            result.nextState = newState
            return result
        }
    }

    abstract fun evaluate(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): TransitionResult

    /**
     * Clears the pending flag and the stop start, so later hour checks measure from 0 until
     * recordStart runs again. Emits a type 18 event.
     */
    fun resetSharedState(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): IxlanorEvent {
        sharedState.pending = false
        sharedState.stopStart = null
        return IxlanorEvent(
            18,
            ixlanorHOSDataEnhanced
        )
    }

    /**
     * Stores this sample as the reference that StopTimerState and StoppedState measure elapsed
     * hours from. Emits a type 1 event.
     */
    fun recordStart(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): IxlanorEvent {
        sharedState.stopStart = ixlanorHOSDataEnhanced
        return IxlanorEvent(1, ixlanorHOSDataEnhanced)
    }
}
