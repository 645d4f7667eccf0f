package app.hos.model

/**
 * Settings of the HOS detection on Ixlanor data: the speed (mph) at or above which the vehicle
 * counts as driving, how long (hours) a stop lasts before it ends the drive, and the driver the
 * detection runs for.
 */
class Thresholds(
    var speedThreshold: Float = 5.0f,
    var stopTimeHours: Double = 0.1,
    var driverId: String = ""
)
