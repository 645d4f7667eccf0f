/*
 * Feeds each HOS sample first through the trip update and then through the threshold tracker.
 * Detection is reset to IgnitionOnState when the reported VIN changes, and the resulting events
 * are collected into pendingEvents.
 */
package app.ixvivo

import app.data.compliance.EventRecordFacade
import app.data.compliance.IxlanorHOSDataFacade
import hosdata.SharedState
import app.hos.detection.IxlanorHOSDataEnhanced
import app.eventlog.DutyEvent
import app.hos.model.Thresholds
import app.hos.state.IgnitionOnState

class TripDataProcessor(
  thresholds: Thresholds,
  timeSyncMode: Int,
) :
  BaseProcessor(thresholds, timeSyncMode,
    IxlanorHOSDataFacade(),
  EventRecordFacade()
  ) {

  var lastVin: String? = null
  var vin: String? = null
  var pendingDetection: IxlanorHOSDataEnhanced? = null

  val pendingEvents: ArrayList<DutyEvent> = ArrayList()

  fun process(data: IxlanorHOSDataEnhanced) {
    updateTrip(data, false)
    vin = data.data.vin

    val previousVin = lastVin
    // A reset needs both VINs to be non-null. A null VIN is still stored in lastVin, so a change
    // across a sample without a VIN is not seen.
    if (previousVin != null && vin != null && previousVin != vin) {
      // VIN changed: switch back to IgnitionOnState
      thresholdTracker?.apply {
        // Here thresholds is the tracker's own property, because apply makes the tracker the
        // receiver.
        detector = IgnitionOnState(thresholds, SharedState())
      }
      lastVin = vin
    } else {
      lastVin = vin
    }

    thresholdTracker?.apply {
      // Detect events from this sample
      val events = detectEvents(data)
      // Add the detection event, if any
      createDetectionEvent(events, data)?.let {
        events.add(it)
      }

      pendingEvents.addAll(collectEvents(events, true))
    }
  }
}
