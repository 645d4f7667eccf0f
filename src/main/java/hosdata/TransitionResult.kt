package hosdata

import app.eventlog.DutyEvent
import app.hos.state.HosState

/**
 * What one evaluation of a detection state gives: the events it emitted, in order, and the state
 * to continue with (null keeps the current one).
 */
class TransitionResult {
    val events: ArrayList<DutyEvent> = ArrayList()
    var nextState: HosState? = null
}
