package app.ixvivo

import app.hos.model.Thresholds
import kotlinx.coroutines.CompletableDeferred

/**
 * Gates the processing of one device's data: live and UDR processing wait until their ready
 * signal completes, then run with the thresholds given for them.
 */
class EventSyncTask {
    val liveReady = CompletableDeferred<Unit>()
    val udrReady = CompletableDeferred<Unit>()
    var liveSender: Thresholds? = null
    var udrSender: Thresholds? = null
}
