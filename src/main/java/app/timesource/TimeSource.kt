package app.timesource

/**
 * Source of an Ixlanor record's best time (IxlanorHOSData.bestTimeSource). ENCOMPASS: the app set
 * it from its own clock because the record had none or one too far off.
 */
enum class TimeSource(val value: Short) {
    ENCOMPASS(0)
}
