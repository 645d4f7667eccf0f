/*
 * Wraps IxlanorEventRecordDao, creating a new DAO for each call, to query event records by type,
 * fetch the latest record for a serial number and save a record.
 */
package app.data.compliance

import app.data.dao.IxlanorEventRecordDao
import app.datastore.IxlanorEventFactory
import com.milafen.kmbapi.controller.utility.DateFormats
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import org.joda.time.DateTime
import java.util.ArrayList

class EventRecordFacade : IxlanorEventFactory {
  /**
   * The event types are written into the SQL text in place of "(?)", so types 17 and 18 give
   * "(17,18)". The key and the timestamp, formatted with DB_DATE_FORMAT, are then bound in that
   * order.
   */
  override fun create(
    ixlanorHOSDataKey: Int,
    timeStamp: DateTime,
    eventTypes: ArrayList<*>
  ) = IxlanorEventRecordDao()
    .queryItem(
      IxlanorEventRecordDao.SELECT_BY_EVENT_TYPE_QUERY
        .replace(
          "(?)",
          "(${eventTypes.joinToString(",")})"
        ),
      arrayOf(
        ixlanorHOSDataKey.toString(),
        DateFormats.DB_DATE_FORMAT.format(timeStamp.toDate())
      )
    )

  companion object {
    @JvmStatic
    fun fetchLatestBySerialNumber(serialNumber: Int): IxlanorEventRecord =
      IxlanorEventRecordDao().queryItem(
        IxlanorEventRecordDao.SELECT_LATEST_QUERY,
        arrayOf(serialNumber.toString())
      )

    @JvmStatic
    fun saveEventRecord(ixlanorEventRecord: IxlanorEventRecord) {
      IxlanorEventRecordDao().save(ixlanorEventRecord)
    }
  }
}
