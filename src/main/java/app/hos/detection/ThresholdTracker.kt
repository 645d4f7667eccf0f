/*
 * Holds the current HOS detection state and advances it one sample at a time. Each call evaluates
 * the sample, moves to the state the evaluation returns and tracks whether the engine is running
 * from the events produced.
 */
package app.hos.detection

import app.eventlog.DutyEvent
import app.hos.model.Thresholds
import app.hos.state.ConditionalStartState
import app.hos.state.HosState
import app.hos.state.IgnitionOnState
import hosdata.SharedState

class ThresholdTracker(thresholds: Thresholds, currentStart: Boolean, currentStop: Boolean) {
	var engineRunning: Boolean = false

	var thresholds: Thresholds
	var detector: HosState

	init {
		this.thresholds = thresholds
		detector = ConditionalStartState(thresholds, SharedState(), currentStart, currentStop)
		// a different, non-empty driver resets detection to the ignition-on state
		val previousDriver = this.thresholds.driverId
		val currentDriver = thresholds.driverId

		if (previousDriver != currentDriver && previousDriver.length > 0 && currentDriver.length > 0) {
			detector = IgnitionOnState(this.thresholds, SharedState())
		}
		this.thresholds = thresholds
	}

	fun detectEvents(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced) : ArrayList<DutyEvent> {
		val desOut = detector.evaluate(ixlanorHOSDataEnhanced)
		// The pending flag is cleared on the state that just evaluated, before any switch to the
		// next state.
		detector.sharedState.pending = false
		if (desOut.nextState != null) {
			detector = desOut.nextState!!
		}
		val eventList = desOut.events
		// Type 18 is checked after type 17, so a list holding both leaves engineRunning false. A
		// list holding neither leaves it unchanged.
		if (eventList.any { event: DutyEvent -> event.eventType == 17 }) {
			engineRunning = true
		}
		if (eventList.any { event: DutyEvent -> event.eventType == 18 }) {
			engineRunning = false
		}

		return eventList
	}
}
