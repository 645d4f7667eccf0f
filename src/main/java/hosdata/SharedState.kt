package hosdata

import app.hos.detection.IxlanorHOSDataEnhanced

/**
 * State the HOS detection states hand to each other: the sample where the current stop (or
 * start) began, and the pending flag that makes the next evaluation end a stop at once (set when
 * a gap in the data is found, cleared after each evaluation and on a reset).
 */
class SharedState {
    var pending: Boolean = false
    var stopStart: IxlanorHOSDataEnhanced? = null
}
