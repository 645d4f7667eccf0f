package app.ixvivo

import app.hos.detection.IxlanorHOSDataEnhanced

/**
 * Jumps accumulated between HOS records while the engine state stays the same (HOS jump
 * detection): time (ms), odometer (m), engine hours (s) and GPS distance (m).
 */
class IgnitionTracker {
    var lastData: IxlanorHOSDataEnhanced? = null
    var tripActive = false
    var engineRunningTransitionTime = 0L
    var rpmOnBootMs = 0L
    var ignitionGapSeconds = 0L
    var gpsDistance = 0L
}
