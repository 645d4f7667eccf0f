/*
 * Reads every unidentified driving period from the EOBR history and merges overlapping stored
 * periods for each EOBR serial number. It may then auto-claim a single new period for the previous
 * user, and finally reports the summary and brings the reader back online. readAllDriveData runs
 * as one long pass. Each successful history result is folded into the shared periodSummary and
 * appended to periods. The method then rewrites the stored period table and issues move and stop
 * event requests to the EOBR. Only when both requests succeed does it try the claim, which can
 * trim the current log, split it at the next day boundary and recalculate duty.
 */
package app.ixvivo

import app.data.compliance.Repository
import app.data.dao.UnassignedDrivingPeriodDatabase
import app.data.dao.IxlanorEventRecordDao
import app.rules.BusEvent
import eld.HistoryReadEvent
import app.eld.EobrReader
import app.eld.mandate.AppContext
import app.eld.mandate.DutyCalcEngine
import app.eld.mandate.ExemptLogConverter
import app.eld.mandate.LogEntryController
import app.history.ErrorHistoryTask
import app.eld.mandate.TeamDrivingController
import app.eld.mandate.UnassignedDrivingPeriodComparator
import app.eld.mandate.UnassignedDrivingPeriodController
import app.eventlog.DutyEvent
import app.rules.EventCode
import app.eventlog.QueryResult
import com.milafen.kmbapi.proxydata.GpsLocation
import events.EventType
import app.eventlog.EventRecord
import app.logs.CachedProviderFactory
import app.logs.UnassignedPeriodState
import events.EventRecordOrigin
import app.state.SessionState
import logging.Logger
import com.milafen.kmbapi.controller.utility.DateFormats
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils
import com.milafen.kmbapi.controller.utility.ErrorLogger
import com.milafen.kmbapi.controller.utility.EventChronologyComparator
import com.milafen.kmbapi.proxydata.EmployeeLog
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList
import com.milafen.kmbapi.proxydata.Location
import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.UUID

class UnassignedPeriodSync(
) {
    /**
     * Taken from the AppContext singleton and may be null. The first loop tolerates a null
     * controller, but readAllDriveData dereferences it with !! after that loop, so a null
     * controller throws there.
     */
    @JvmField
    val dataController: UnassignedDrivingPeriodController? =
        (AppContext.getInstance() as AppContext).unassignedDrivingPeriodController
    /**
     * Periods found during readAllDriveData, in the order the history results arrive. The last
     * entry drives the move/stop requests, and a claimed entry is removed again.
     */
    @JvmField
    val periods: MutableList<UnassignedDrivingPeriod> = ArrayList()
    /**
     * Running summary handed to the history result consumer at the end of readAllDriveData.
     */
    @JvmField
    val periodSummary: UnassignedPeriodState? = UnassignedPeriodState()

    @JvmField
    val eobrReader: EobrReader = EobrReader.getInstance()

    /**
     * Control passes through history reading, marking records processed, merging stored periods,
     * the optional auto-claim and the final notification, in that order. The method ends by
     * forcing the reader ONLINE on every path that returns normally.
     */
    fun readAllDriveData() {
        Logger.debug("EobrReader", "Retrieving all unidentified driving periods")

        for (item in EobrReader.getAllUnidentifiedDrivingPeriods()) {
            val query = item as QueryResult<EventRecord>
            // Only results with code 0 are used; any other code is skipped without a log entry.
            if (query.code == 0) {
                val record = query.payload as EventRecord
                if (!record.samples.isNullOrEmpty()) {
                    // The controller turns a result with samples into a summary. When it returns
                    // null, the result neither updates periodSummary nor adds a period.
                    val summary: UnassignedPeriodState? = dataController?.processHistoricalDriveData(record)
                    if (summary != null && periodSummary != null) {
                        // confirmed is sticky across results: once any summary is confirmed it
                        // stays true. The remaining fields are overwritten, so after the loop they
                        // describe the last processed result. For example, summaries with
                        // confirmed true, false end as confirmed true, with the speeds of the
                        // second.
                        periodSummary.confirmed = periodSummary.confirmed || summary.confirmed
                        periodSummary.drivingPeriod = summary.drivingPeriod
                        periodSummary.startTime = summary.startTime
                        periodSummary.minSpeed = summary.minSpeed
                        periodSummary.maxSpeed = summary.maxSpeed
                        periodSummary.avgSpeed = summary.avgSpeed
                    }
                    if (summary != null) {
                        periods.add(summary.drivingPeriod)
                    }
                }

                // Runs once for every code-0 result, even one with no samples, whenever alerts are
                // enabled in the company configuration.
                if (SessionState.getInstance().getCompanyConfig().alertsEnabled) {
                    val periodTask = ErrorHistoryTask()
                    periodTask.run()
                }
            }
        }
        val eventRepository: IxlanorEventRecordDao = IxlanorEventRecordDao()
        // The raw update marks every unidentified, unprocessed event record as processed, except
        // event types 23 and 24, through the DAO's queryItem.
        eventRepository.queryItem("update [IxlanorEventRecord] set IsProcessed = 1 where IsUnidentified = 1 and IsProcessed = 0 and EventType not in (23, 24)", emptyArray<String>())
        val controller: UnassignedDrivingPeriodController = dataController!!
        val entryController: LogEntryController = LogEntryController()
        val log: EmployeeLog? = entryController.getCurrentLog()
        // Formats the periods read in this call for the diagnostic log line below; the count comes
        // from periods.size.
        val formattedPeriods: String? = UnassignedDrivingPeriodController.formatDrivingPeriods(periods).toString()
        ErrorLogger.log(
            String.format(
                "Reading history detected %d unassigned driving periods\r", periods.size
            ) + formattedPeriods, false
        )
        // Groups all stored periods by EOBR serial number. HashMap accepts a null key, so periods
        // without a serial form their own group.
        val allUdp: List<UnassignedDrivingPeriod> = UnassignedDrivingPeriodDatabase().loadAll()
        val udpListPerEobr: MutableMap<String?, MutableList<UnassignedDrivingPeriod>> =
            HashMap<String?, MutableList<UnassignedDrivingPeriod>>()
        for (udp in allUdp) {
            var udpListForEobr: MutableList<UnassignedDrivingPeriod>? = udpListPerEobr.get(udp.getEobrSerialNumber())
            if (udpListForEobr == null) {
                udpListForEobr = ArrayList<UnassignedDrivingPeriod>()
                udpListPerEobr.put(udp.getEobrSerialNumber(), udpListForEobr)
            }
            udpListForEobr.add(udp)
        }
        for (udpListForEobr in udpListPerEobr.values) {
            val sortedList: MutableList<UnassignedDrivingPeriod> = ArrayList<UnassignedDrivingPeriod>()
            val removedList: MutableList<UnassignedDrivingPeriod> =
                ArrayList<UnassignedDrivingPeriod>()
            if (udpListForEobr != null && udpListForEobr.size > 0) {
                // Sorting with UnassignedDrivingPeriodComparator puts candidates for merging next
                // to each other before the pairwise scan.
                Collections.sort(udpListForEobr, UnassignedDrivingPeriodComparator())
                var i = 0
                // i only advances when no merge happens. The merged period replaces position i and
                // is compared again with the following one, so a chain of overlapping periods
                // collapses step by step into one.
                while (i < udpListForEobr.size) {
                    val firstPeriod: UnassignedDrivingPeriod = udpListForEobr.get(i)
                    if (i < udpListForEobr.size - 1) {
                        val nextPeriod: UnassignedDrivingPeriod = udpListForEobr.get(i + 1)
                        // Overlapping or touching periods are merged into a single period
                        if (firstPeriod.getStopTime()
                                .compareTo(nextPeriod.getStartTime()) >= 0
                        ) {
                            val udp = UnassignedDrivingPeriod()
                            // Each merge gets a fresh random id, so the merged row is saved as a
                            // new record and does not reuse either source id.
                            udp.setId(UUID.randomUUID().toString())
                            udp.setEobrSerialNumber(firstPeriod.getEobrSerialNumber())
                            udp.setEobrIdentifier(firstPeriod.getEobrIdentifier())
                            udp.setStartTime(firstPeriod.getStartTime())
                            udp.setStartLocation(firstPeriod.getStartLocation())
                            udp.setStartOdometer(firstPeriod.getStartOdometer())
                            val lastPeriod: UnassignedDrivingPeriod =
                                if (nextPeriod.getStopTime().compareTo(firstPeriod.getStopTime()) >= 0) nextPeriod else firstPeriod
                            udp.setStopTime(lastPeriod.getStopTime())
                            udp.setStopLocation(lastPeriod.getStopLocation())
                            udp.setStopOdometer(lastPeriod.getStopOdometer())
                            // Distance is recomputed from the odometers. With start 1200 and stop
                            // 1260 it becomes 60, whatever the sources' own distances were.
                            udp.setDistance(udp.getStopOdometer() - udp.getStartOdometer())
                            sortedList.add(udp)
                            removedList.add(firstPeriod)
                            removedList.add(nextPeriod)
                            sortedList.remove(firstPeriod)
                            udpListForEobr.removeAt(i)
                            udpListForEobr.add(i, udp)
                            udpListForEobr.removeAt(i + 1)
                        } else {
                            i++
                        }
                    } else {
                        break
                    }
                }
            }
            // The database is only touched for groups where a merge happened. Merged periods are
            // saved and their sources deleted, and the log names the serial of the first removed
            // period.
            if (sortedList.size > 0) {
                val repos: Repository<UnassignedDrivingPeriod> = UnassignedDrivingPeriodDatabase()
                for (localUdp in sortedList) {
                    repos.save(localUdp)
                }
                for (localUdp in removedList) {
                    UnassignedDrivingPeriodDatabase().delete(localUdp)
                }
                ErrorLogger.log(
                    String.format(
                        "The following %d unassigned driving periods were merged for EOBR %s\r",
                        removedList.size,
                        removedList.get(0).getEobrSerialNumber()
                    ) + UnassignedDrivingPeriodController.formatDrivingPeriods(removedList) + String.format(
                        "\rResulting in the following %d merged periods:\r", sortedList.size
                    ) + UnassignedDrivingPeriodController.formatDrivingPeriods(sortedList), false
                )
            }
        }
        var mostRecentUDP: UnassignedDrivingPeriod? = null
        if (periods.size > 0) {
            // The most recent period here is the last one appended from the history results; it is
            // not sorted by time. A null stop time skips the whole request and claim block.
            mostRecentUDP = periods.get(periods.size - 1)
            if (mostRecentUDP != null && mostRecentUDP.getStopTime() != null) {
                EobrReader.getInstance()
                val newMoveEvent: DutyEvent = DutyEvent()
                val newStopEvent: DutyEvent = DutyEvent()
                val moveEventCode: EventCode = EventCode(22)
                // A move request with code 22 is sent first, and only if it returns 0 is the stop
                // request with code 1 sent. A non-zero result is logged in the matching else
                // branch.
                var result: Int = EobrReader.addEventRequest(newMoveEvent, moveEventCode)
                if (result == 0) {
                    result = EobrReader.addEventRequest(newStopEvent, EventCode(1))
                    if (result == 0) {
                        val eobrEventList: MutableList<DutyEvent> = ArrayList<DutyEvent>()
                        eobrEventList.add(newMoveEvent)
                        // The stop event is included only when its id is greater than the move
                        // event's id.
                        if (newStopEvent.id > newMoveEvent.id) {
                            eobrEventList.add(newStopEvent)
                        }
                        var claimedPeriod: UnassignedDrivingPeriod? = null
                        if (SessionState.getInstance().previousUser != null) {
                            var lastEobrDriveEventFound = false
                            // The scan runs from the newest event backwards. Code 18 or 1 ends the
                            // search with the flag unset, while code 22 or 17 sets it. With [move
                            // 22, stop 1], the stop is seen first, so the flag stays false.
                            for (i in eobrEventList.size - 1 downTo 0) {
                                val eventCode: Int = eobrEventList.get(i).eventType
                                if (eventCode == 18 || eventCode == 1) {
                                    break
                                }
                                if (eventCode == 22 || eventCode == 17) {
                                    lastEobrDriveEventFound = true
                                    break
                                }
                            }
                            val previousUser = SessionState.getInstance().previousUser
                            val logStore = (com.milafen.kmb.AppHelpers.logServiceProvider() as CachedProviderFactory).currentSession
                            var claimed = false
                            // Auto-claim needs exactly one period read in this call, the flag
                            // found above, a previous user with a driver and a current log.
                            if (periods.size == 1 && lastEobrDriveEventFound && previousUser != null
                                && previousUser.driver != null && log != null
                            ) {
                                val udp: UnassignedDrivingPeriod = periods.get(0)
                                val udpStart = udp.getStartTime()
                                val onDutyEvent: EmployeeLogEldEvent =
                                    EmployeeLogEldUtils.findLastMatchingEvent(log, EventType.DutyStatusChange, null)
                                // The last duty status change in the log must have status value 4;
                                // any other value ends the claim attempt.
                                if (onDutyEvent.getDutyStatus().value == 4) {
                                    val laterTime: Long
                                    val earlierTime: Long
                                    // Orders the two timestamps so the difference below is never
                                    // negative, whichever event comes first.
                                    if (onDutyEvent.getEventDateTime().compareTo(udpStart) <= 0) {
                                        laterTime = udpStart.time
                                        earlierTime = onDutyEvent.getEventDateTime().time
                                    } else {
                                        laterTime = onDutyEvent.getEventDateTime().time
                                        earlierTime = udpStart.time
                                    }
                                    // Claim only when the on-duty event is close enough to the start of the period
                                    if (((laterTime - earlierTime) / 60000L).toInt() <= previousUser.autoClaimMinutes) {
                                        val onDutyTime = onDutyEvent.getEventDateTime()
                                        val driveEvent: EmployeeLogEldEvent = EmployeeLogEldUtils.findLastEventBeforeDate(
                                            EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus,
                                            log, onDutyTime, false, false
                                        )
                                        // The duty status just before the on-duty event must have
                                        // value 3 for the claim to proceed.
                                        if (driveEvent.getDutyStatus().value == 3) {
                                            (log.getEventList().get(log.getEventList().size - 1) as EmployeeLogEldEvent).setEndingEvent(null)
                                            val driveStart = driveEvent.getEventDateTime()
                                            val allEvents: List<EmployeeLogEldEvent> = log.getEldEventList()
                                                .getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.ALL)
                                            if (allEvents.size > 0) {
                                                val keptEvents: MutableList<EmployeeLogEldEvent> =
                                                    ArrayList<EmployeeLogEldEvent>(allEvents.size)
                                                // Events are kept when they have a timestamp at or
                                                // before the drive start, or when they are inactive.
                                                // The backward walk collects them in reverse, so
                                                // they are sorted chronologically before replacing
                                                // the list. The list is left untouched when nothing
                                                // was dropped.
                                                for (j in allEvents.size - 1 downTo 0) {
                                                    val event: EmployeeLogEldEvent = allEvents.get(j)
                                                    var keep = event.getEventDateTime() != null &&
                                                            event.getEventDateTime().compareTo(driveStart) <= 0
                                                    if (!event.isActive()) {
                                                        keep = true
                                                    }
                                                    if (keep) {
                                                        keptEvents.add(event)
                                                    }
                                                }
                                                if (keptEvents.size != allEvents.size) {
                                                    Collections.sort(keptEvents, EventChronologyComparator())
                                                    log.getEldEventList().setEvents(keptEvents)
                                                }
                                            }
                                            // Start of the day after the log date, computed under
                                            // the previous user's rule set. It is compared against
                                            // the period's stop time to decide whether to split.
                                            val nextLogStart = EmployeeLogEldUtils.getStartOfDay(
                                                DateFormats.addDays(log.getLogDate(), 1),
                                                previousUser.ruleSet
                                            )
                                            // A period reaching into the next log day is split at the day boundary
                                            if (udp.getStopTime().after(nextLogStart)) {
                                                // Fraction of the period that falls before the day
                                                // boundary. Start 23:00, stop 01:00 and boundary
                                                // 00:00 give 0.5, so with a distance of 100 the
                                                // drive event's odometer becomes the on-duty
                                                // odometer plus 50.
                                                val ratio: Double = (nextLogStart.time - udp.getStartTime().time).toDouble() /
                                                        (udp.getStopTime().time - udp.getStartTime().time)
                                                val partialDistance: Float = (udp.getDistance() * ratio).toFloat()
                                                if (onDutyEvent.hasOdometer()) {
                                                    driveEvent.setOdometer(onDutyEvent.getOdometer()!! + partialDistance)
                                                }
                                                logStore.saveLog(log)
                                                val location = Location()
                                                // The new log's location carries the drive event's
                                                // GPS position when one exists; otherwise it is an
                                                // empty Location.
                                                if (driveEvent.hasMandateGpsLocation()) {
                                                    val gps = driveEvent.getMandateGpsLocation()
                                                    location.setGpsInfo(GpsLocation(gps.timestamp, gps.latitude.toFloat(), gps.longitude.toFloat()))
                                                }
                                                val nextLog: EmployeeLog = EmployeeLogEldUtils.createAndSaveLog(
                                                    previousUser, nextLogStart, BusEvent(3), location,
                                                    EventRecordOrigin.AutomaticallyRecorded, true, true
                                                )
                                                nextLog.setMobileStartTimestamp(nextLogStart)
                                                // Team driving is ended on the old log before the
                                                // team drivers are copied to the new log, which then
                                                // becomes the session's current log.
                                                val teamController = TeamDrivingController()
                                                teamController.endTeamDrivingForLog(previousUser, log)
                                                teamController.copyTeamDriversFromPreviousLog(previousUser, nextLog)
                                                logStore.saveLog(nextLog)
                                                SessionState.getInstance().currentLog = nextLog
                                                SessionState.getInstance().currentLog = nextLog
                                            } else {
                                                logStore.saveLog(log)
                                            }
                                            // The diagnostic message records the drive and on-duty
                                            // times, the period start and its odometer values,
                                            // plus the log's total distance. It goes both to the
                                            // debug logger and to the error log.
                                            val message = String.format(
                                                "UnassignedPeriodController.PerformAutoClaimDrivingPeriod found a udp to claim DRV '%s' ON '%s' UDP '%s' udp.startOdom (km) '%f' udp.stopOdom (km) '%f' udp.distance (km) '%f' mobileDerivedDist (km) '%f'",
                                                driveEvent.getEventDateTime().toString(),
                                                onDutyEvent.getEventDateTime().toString(),
                                                udpStart.toString(),
                                                udp.getStartOdometer(),
                                                udp.getStopOdometer(),
                                                udp.getDistance(),
                                                log.getTotalDistanceKilometers()
                                            )
                                            Logger.debug("UnassignedPeriodController.PerformAutoClaimDrivingPeriod", message)
                                            ErrorLogger.log(message, false)
                                            // Duty totals are recalculated from the previous
                                            // user's current status after the log changes, and
                                            // summaries are submitted if they are due.
                                            val dutyCalcEngine = DutyCalcEngine()
                                            dutyCalcEngine.recalculateDuty(previousUser.currentStatus)
                                            dutyCalcEngine.submitSummariesIfDue()
                                            claimed = true
                                        }
                                    }
                                }
                            }
                            if (claimed) {
                                // Only a successful claim converts the log and marks the single
                                // period as claimed.
                                ExemptLogConverter().convertToExemptLog(log)
                                claimedPeriod = periods.get(0)
                            }
                            // The pending drive event is cleared whenever the backward scan found
                            // code 22 or 17, even when no claim was made.
                            if (lastEobrDriveEventFound) {
                                SessionState.getInstance().pendingDriveEvent = null
                            }
                        }
                        // The claimed period is saved to the period table and removed from the
                        // in-memory list.
                        if (claimedPeriod != null) {
                            UnassignedDrivingPeriodDatabase().save(claimedPeriod)
                            periods.remove(claimedPeriod)
                        }
                    } else {
                        // The non-zero result from the stop request is logged with the default
                        // locale.
                        ErrorLogger.log(
                            String.format(Locale.getDefault(), "Unable to read latest stop event with code %d.", result),
                            false
                        )
                    }
                } else {
                    ErrorLogger.log(
                        String.format(Locale.getDefault(), "Unable to read latest move event with code %d.", result),
                        false
                    )
                }
            }
        }
        val currentLog: EmployeeLog = LogEntryController().getCurrentLog()
        val logEndTime = currentLog.getLogEndDate()
        if (logEndTime != null) {
            // Scan the periods up to the first one outside the current log
            for (udp in periods) {
                if (!(udp.getStartTime().compareTo(logEndTime) < 0 ||
                            LogEntryController.hasLogEntryAt(controller.getCurrentUser(), currentLog, udp.getStopTime()))
                ) {
                    break
                }
            }
        }
        val latestLog: EmployeeLog = LogEntryController().getCurrentLog()
        val latestLogEnd = latestLog.getLogEndDate()
        val latestLogStart = EmployeeLogEldUtils.getStartOfDay(
            latestLog.getLogDate(), controller.getCurrentUser().ruleSet
        )
        if (latestLogEnd != null && latestLogStart != null) {
            for (udp in periods) {
                if (!(udp.getStartTime().compareTo(latestLogStart) < 0 ||
                            udp.getStartTime().compareTo(latestLogEnd) > 0 ||
                            LogEntryController.hasLogEntryAt(controller.getCurrentUser(), latestLog, udp.getStopTime()))
                ) {
                    break
                }
            }
        }
        // The consumer may be absent, in which case no HistoryReadEvent is sent. When present, it
        // receives periodSummary as accumulated in the first loop.
        val observer = eobrReader.historyResultConsumer
        if (observer != null) {
            observer.accept(HistoryReadEvent(periodSummary))
        }
        // Reached on every path that does not throw, so the reader returns to ONLINE even when the
        // requests or the claim failed.
        eobrReader.transitionState(EobrReader.ConnectionState.ONLINE, "ReadAllDriveData: back online")
    }
}
