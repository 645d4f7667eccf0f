/*
 * Adapts IxlanorHosDataTable to the HOS store interface. It reads one row by key and serial, lists
 * the unprocessed rows for a serial, and saves only the trip engine hours and trip odometer of a
 * sample.
 */
package app.data.compliance

import android.content.ContentValues
import app.data.dao.IxlanorHosDataTable
import app.datastore.IxlanorHosStore
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData

class IxlanorHOSDataFacade : IxlanorHosStore {
  val persist = IxlanorHosDataTable()

  override fun readHosData(key: Int, serialNumber: String) =
    persist.queryItem(
      IxlanorHosDataTable.SELECT_BY_KEY_AND_SERIAL,
      arrayOf(serialNumber, key.toString())
    )

  override fun listHosData(serialNumber: String) =
    persist.queryList(
      IxlanorHosDataTable.SELECT_UNPROCESSED_ALL,
      arrayOf(serialNumber)
    )

  /**
   * Only these two trip columns are written, so other changed fields of the sample are not stored
   * by this call.
   */
  override fun saveHosData(ixlanorHOSData: IxlanorHOSData) {
    val values = ContentValues()
    values.put(
      "TripEngineHoursInSeconds",
      ixlanorHOSData.tripEngineHoursInSeconds
    )
    values.put(
      "TripOdometerInMeters",
      ixlanorHOSData.tripOdometerInMeters
    )
    persist.updateValues(ixlanorHOSData, values, "Can't update Trip Data for IxlanorHOSData.")
  }
}
