/*
 * Replays unidentified event records for the device's serial number into the current log session.
 * Each record gets its HOS row attached and is mapped to a DutyEvent. If the log service refuses
 * the change, it is applied as an engine power-up or shut-down, and each record is then flagged as
 * processed.
 */
package app.ixvivo

import com.milafen.kmb.AppHelpers
import app.data.dao.IxlanorEventRecordDao
import app.data.dao.IxlanorHosDataTable
import app.datastore.EmployeeLogService
import app.logs.CachedProviderFactory
import app.eld.EobrReader
import app.eventlog.DutyEvent
import events.EventTrigger
import com.milafen.kmbapi.proxydata.IxlanorEventRecord
import ixlanor.ble.IxlanorEventMapper

/*
 * Replays unprocessed unidentified event records into the employee log
 */
class UnidentifiedEventProcessor(primaryKey: Int) {

  /**
   * This is read once, at construction. The cast throws if the provider is not a
   * CachedProviderFactory, and a null session makes the loop throw on its first record.
   */
  val ruleEngine: EmployeeLogService? =
    (AppHelpers.logServiceProvider() as CachedProviderFactory).currentSession

  fun processUnidentifiedEvents() {
    // Replay unprocessed events from the database
    val rules = ArrayList<Any>()
    EobrReader.getInstance()
    val serialNumber = if (EobrReader.getConfig() == null) {
      null
    } else {
      EobrReader.getInstance()
      EobrReader.getConfig()!!.serialNumber
    }
    // This throws when no config is present, because serialNumber is then null.
    val serial = serialNumber!!.toInt()
    val eventRepo = IxlanorEventRecordDao()
    val events = eventRepo.queryList(
      IxlanorEventRecordDao.SELECT_UNIDENTIFIED_LOGIN_QUERY,
      arrayOf(serial.toLong().toString())
    ) as ArrayList<IxlanorEventRecord>
    val hosRepo = IxlanorHosDataTable()

    for (eventItem in events) {
      val dutyEvent = DutyEvent()
      val hosData = hosRepo.queryItem(
        IxlanorHosDataTable.SELECT_BY_KEY,
        arrayOf(eventItem.ixlanorHosDataKey.toString())
      )
      eventItem.ixlanorHOSData = hosData

      IxlanorEventMapper.fillFromRecord(dutyEvent, eventItem)

      if (!ruleEngine!!.isChangeAllowed(
          dutyEvent,
          EventTrigger.EnginePowerUpEvent
        )
      ) {
        // The power-up branch tests the type of the mapped DutyEvent, while the shut-down branch
        // tests the record's own type.
        if (dutyEvent.eventType == 3) {
          ruleEngine!!.applyChange(
            dutyEvent,
            EventTrigger.EnginePowerUpEvent, 0
          )
        } else if (eventItem.eventType == 2) {
          ruleEngine!!.applyChange(
            dutyEvent,
            EventTrigger.EngineShutDownEvent, 0
          )
        }
      }
      val eventKey = eventItem.primaryKey
      IxlanorEventRecordDao().queryItem(
        "update [IxlanorEventRecord] set IsProcessed = 1 where key = ?",
        arrayOf(eventKey.toString())
      )
    }
  }
}
