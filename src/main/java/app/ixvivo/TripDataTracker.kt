/*
 * Stamps each sample with trip engine hours and trip odometer measured from a reference sample.
 * The reference moves to any sample where the engine goes from off to on, so each engine-on run
 * starts a new trip.
 */
package app.ixvivo

import app.hos.detection.IxlanorHOSDataEnhanced
import app.records.RecordStore

class TripDataTracker(
  start: IxlanorHOSDataEnhanced?,
) : RecordStore {

  var referenceData: IxlanorHOSDataEnhanced? = start
  var lastData: IxlanorHOSDataEnhanced? = null

  override fun setReference(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced) {
    referenceData = ixlanorHOSDataEnhanced
  }

  override fun getReference(): IxlanorHOSDataEnhanced? = referenceData
  override fun getLast(): IxlanorHOSDataEnhanced? = lastData

  override fun update(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): IxlanorHOSDataEnhanced {
    // Detect engine ON edge
    val prev = lastData
    // The first sample never moves the reference, because there is no previous sample to compare
    // it with.
    if (prev != null && !prev.isEngineRunning && ixlanorHOSDataEnhanced.isEngineRunning) {
      referenceData = ixlanorHOSDataEnhanced
    }
    lastData = ixlanorHOSDataEnhanced

    applyTripDelta(ixlanorHOSDataEnhanced)
    return ixlanorHOSDataEnhanced
  }

  /**
   * Sets the trip engine hours and trip odometer of the sample relative to the
   * reference sample, or clears them when there is no reference.
   */
  fun applyTripDelta(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced) {
    val ref = referenceData ?: run {
      ixlanorHOSDataEnhanced.data.tripEngineHoursInSeconds = null
      ixlanorHOSDataEnhanced.data.tripOdometerInMeters = null
      return
    }

    // Missing J-bus engine hours count as 0, so 1360 against a reference of 1000 gives 360. On the
    // engine-on sample itself, both deltas are 0.
    ixlanorHOSDataEnhanced.data.tripEngineHoursInSeconds =
      (ixlanorHOSDataEnhanced.data.jbusEngineHours ?: 0L) - (ref.data.jbusEngineHours ?: 0L)
    ixlanorHOSDataEnhanced.data.tripOdometerInMeters =
      ixlanorHOSDataEnhanced.odometerMeters - ref.odometerMeters
  }

}
