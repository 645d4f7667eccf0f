package app.eld.mandate;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.dao.EldEventCycleChangeDao;
import app.data.dao.EldMalfunctionRegistryDao;
import app.data.dao.EventOperatingZoneDao;
import app.data.dao.EventQuery;
import app.datastore.EmployeeLogService;
import app.datastore.ValueConsumer;
import app.datetime.DateTimeHelper;
import app.eventlog.DutyContext;
import app.eventlog.DutyEvent;
import solretix.EditMode;
import app.logcontroller.EmployeeLogControllerBase;
import app.rules.EventCode;
import events.EventRecordOrigin;
import events.EventStatus;
import app.events.EventSummary;
import app.events.EventTrigger;
import events.EventType;
import logging.Logger;
import app.notify.MalfunctionNotifier;
import app.records.StatusRecord;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.rules.RulesetType;
import app.rules.UnidentifiedEventStatus;
import app.state.SessionState;
import app.sync.SynchronizerHandle;
import app.sync.SynchronizerRegistry;
import app.system.SystemTimeHelper;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.Synchronization.DataTransferMechanismTestSynchronizer;
import com.milafen.kmbapi.Synchronization.MobileMessageSynchronizer;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.ExemptLogTypeBase;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EmployeeLogUnidentifiedELDEventStatus;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.TripInformation;
import app.eld.EobrReader;
import app.logs.CachedProviderFactory;
import app.logs.DutyStatusEvent;
import session.HomeTerminalClock;
import app.logs.LogSession;
import app.logs.LogSnapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EmployeeLogEldMandateController extends EmployeeLogControllerBase {

    public enum OverlapResult {
        NO_OVERLAP, OVERLAP_SAME_SERIALNUMBER, OVERLAP_DIFFERENT_SERIALNUMBER;
    }

    @Override
    public final void createDutyStatusEvent(DutyStatusEvent statusEvent) {
        DateTimeHelper odt = statusEvent.timestamp;
        DutyContext statusRecord = statusEvent.statusRecord;
        try {
            Date eventTime = odt.toDate();
            final EmployeeLogEldEvent newEventObj = new EmployeeLogEldEvent(
                    new EventCode(EmployeeLogEldEvent.getEventCodeForDutyStatus(statusEvent.dutyStatus)),
                    EventType.DutyStatusChange,
                    eventTime);
            setEventComment(statusRecord, newEventObj);
            newEventObj.setDriverNotes(statusEvent.driverNotes);

            // Any origin other than EditedEnteredByDriver is stored as AutomaticallyRecorded.
            if (statusEvent.recordOrigin == EventRecordOrigin.EditedEnteredByDriver) {
                newEventObj.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
            } else {
                newEventObj.setRecordOrigin(EventRecordOrigin.AutomaticallyRecorded);
            }
            setEventSpeed(statusRecord, newEventObj);
            applyLocation(newEventObj, statusEvent.ruleSet, statusRecord);
            // This runs after applyLocation so that the location it checks is the one just
            // applied.
            purgeInvalidLocation(statusRecord, newEventObj);
            newEventObj.setTripId(statusEvent.tripId);
            newEventObj.setEventUuid(statusEvent.eventUuid);
            newEventObj.setVehicleUnit(statusEvent.vehicleUnit);
            newEventObj.logRemarkDateTime = odt.toDate();

            newEventObj.setLogHeader(statusEvent.logHeader);
            newEventObj.setLocationDetails(statusEvent.toLocation(), statusRecord, statusEvent.session.clock.timeZone);
            EmployeeLogControllerBase.updateEventLocation(getCurrentUser(), newEventObj);

            final SynchronizerHandle syncReceptor = SynchronizerRegistry.getInstance().getSynchronizer(DataTransferMechanismTestSynchronizer.class);
            Runnable syncThingy = new com.androidplot.a_2(syncReceptor, 5);
            new Thread(syncThingy).start();

            final SynchronizerHandle mobiusReceptor = SynchronizerRegistry.getInstance().getSynchronizer(MobileMessageSynchronizer.class);
            Runnable syncMobius = new com.androidplot.a_2(mobiusReceptor, 5);
            new Thread(syncMobius).start();

            statusEvent.toLocation();

            // Only logs not exempt from ELD use get the location description.
            if (!statusEvent.employeeLog.isExemptFromELDUse()) {
                newEventObj.setLocationDescription((statusEvent.toLocation().getDescription()));
            }

            applyPositioningCompliance(statusEvent.employeeLog, newEventObj);

            setRelatedFlags(getCurrentUser(), statusEvent.employeeLog, newEventObj);
            applyTripInformation(newEventObj, SessionState.getInstance().getTripInformation(), statusRecord);

            // -2 means no version was given, so the event keeps its constructor default.
            if (statusEvent.version != -2) {
                newEventObj.setVersion(statusEvent.version);
            }

            // The event is added to the in-memory log before it is saved.
            statusEvent.employeeLog.addEvent(newEventObj);
            saveEvent(statusEvent.employeeLog, newEventObj, statusRecord, "EmployeeLogEldMandateController.CreateDutyStatusChangedEvent DutyStatusChange");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void applyTripInformation(EmployeeLogEldEvent newEventObj, TripInformation tripInfo, DutyContext statusRecord) {
        // When the device is offline or the status record is missing or invalid, the vehicle
        // distance is cleared on the passed TripInformation itself. In that case tripInfo must not
        // be null.
        if (!EobrReader.isDeviceOnline() || statusRecord == null || !statusRecord.hasValidData) {
            tripInfo.setVehicleDistance(null);
        }
        newEventObj.setTripInformation(tripInfo);
    }

    /**
     * Claim any local unidentified events, unless the session is offline.
     */
    public final void claimUnidentifiedEvents() {

        SessionState currentSession = SessionState.getInstance();
        if (currentSession.offlineMode) {
            return;
        }

        EldEventFacade facade = EldEventFacade.getDefault();
        EmployeeLogDataProxy<EmployeeLogEldEvent> eventDao = facade.getEventStore();
        // Returns immediately when the session is offline, with no server call and no diagnostic
        // check.
        ArrayList<EmployeeLogEldEvent> localUnID = eventDao.queryList(EventQuery.SELECT_LOCAL_UNIDENTIFIED, null);
        if (localUnID.size() > 0) {
            // Query the server in batches of 50
            List<List<EmployeeLogEldEvent>> batches = batchData(localUnID, 50);

            for (List<EmployeeLogEldEvent> batch : batches) {

                Long[] clusterPKs = new Long[batch.size()];

                int i = 0;
                for (EmployeeLogEldEvent e : batch) {
                    clusterPKs[i++] = e.getClusterPK();
                }

                // Make the round trip
                EmployeeLogUnidentifiedELDEventStatus[] results = null;
                try {
                    RestWebServiceHelper fetch = new RestWebServiceHelper();
                    results = fetch.getUnidentifiedEldEventStatus(clusterPKs);
                } catch (IOException e) {
                    // If this returns instead of throwing, results stays null and the batch is
                    // skipped.
                    HandleExceptionAndThrow(e, SessionState.getString(R.string.updateunidentifiedevents),
                            SessionState.getString(R.string.exception_webservicecommerror),
                            SessionState.getString(R.string.exception_serviceunavailable));
                }

                // Parse results
                if (results != null && results.length > 0) {
                    for (EmployeeLogUnidentifiedELDEventStatus result : results) {
                        for (EmployeeLogEldEvent e : batch) {
                            // Each returned status claims the first batch event with the same
                            // cluster key. Events with no returned status stay unclaimed.
                            if (result.getClusterPK() == e.getClusterPK()) {
                                e.setUnidentifiedEventStatus(UnidentifiedEventStatus.CLAIMED);
                                facade.saveEvent(e);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // This runs even when there were no local unidentified events.
        clearUnidentifiedDrivingDiagnostic();
    }

    public final boolean hasDifferentSerialOverlap(EmployeeLog log, Long cusomerPrimaryKey, Date startTime, Date endTime, String miscRemark) {
        ArrayList<EmployeeLogEldEvent> eventList = getEventsForLog((int) log.getPrimaryKey(),
                Arrays.asList(
                        EventType.DutyStatusChange.value),
                Arrays.asList(
                        EventStatus.Active.value));
        OverlapResult result = checkOverlap(eventList, cusomerPrimaryKey, startTime, endTime, miscRemark);

        // True only for an overlap with a different serial number. An overlap with the same serial
        // number gives false.
        return (result == OverlapResult.OVERLAP_DIFFERENT_SERIALNUMBER);
    }

    @Override
    public final boolean isChangeAllowed(final DutyEvent event, final EventTrigger eventTrigger) {

        // Only codes 1 and 3 are searched, the same codes applyEventChange uses outside yard move.
        EventCode code;
        if (eventTrigger == EventTrigger.EnginePowerUpEvent) {
            code = new EventCode(1);
        } else {
            code = new EventCode(3);
        }

        // Check the most recent engine power up/down event of the matching kind
        EldEventFacade eventFacade = EldEventFacade.getDefault();
        EmployeeLogEldEvent recentEldEvent = eventFacade.findLatestEvent(code, EventType.EnginePowerUpPowerDown, event.getTimestamp());
        // False when no matching event exists. True only when its version name equals the
        // session's version name, ignoring case.
        boolean sameVersion = (recentEldEvent == null ? false :
                recentEldEvent.getVersionName().equalsIgnoreCase(SessionState.getInstance().versionName));
        return sameVersion;
    }

    @Override
    public final void applyEventChange(EmployeeLog log, final DutyEvent event, final EventTrigger eventTrigger) {
        Date eventTime = event.getTimestamp();

        // A null log or one without a primary key is replaced by a new log, and the event is added
        // to that log instead.
        if (log == null || !log.isPrimaryKeySet()) {
            log = new EmployeeLogFactory().createLog();
        }

        if (eventTrigger == EventTrigger.EnginePowerUpEvent) {
            // System time is synced to a power-up event's time before the event is built.
            SystemTimeHelper.syncSystemTime(event.getTimestamp());
        }

        DutyContext statusRecord = event.statusRecord;
        if (statusRecord == null) {
            statusRecord = getStatusRecordByDate(event.getTimestamp());
        }

        final boolean isYardMove = SessionState.getInstance().isYardMoveEnabled();
        // Power-up gives 1, or 2 in yard move. Any other trigger gives 3, or 4 in yard move.
        final int code = isYardMove
                ? (eventTrigger == EventTrigger.EnginePowerUpEvent ? 2 : 4)
                : (eventTrigger == EventTrigger.EnginePowerUpEvent ? 1 : 3);

        EmployeeLogEldEvent newEventObj = new EmployeeLogEldEvent(eventTime, code, EventType.EnginePowerUpPowerDown);
        newEventObj.setOdometer(EobrReader.getInstance().getOdometer());
        if (EobrReader.isDeviceOnline() && statusRecord != null) {
            // Only a positive fuel level is stored. Zero or less, an offline device, or a missing
            // record store null.
            boolean level = statusRecord.fuelLevel > 0;
            if (level) {
                newEventObj.setFuelLevel(statusRecord.fuelLevel);
            } else {
                newEventObj.setFuelLevel(null);
            }
        } else {
            newEventObj.setFuelLevel(null);
        }

        newEventObj.setEngineHours(this.getEngineRunHours(), false);
        StatusRecord.StatusRecordBuilder statusRecordBuilder = new StatusRecord.StatusRecordBuilder();
        statusRecordBuilder.fromStatusRecord(statusRecord);
        // The copied status record keeps its data but takes yard move from the session.
        statusRecordBuilder.yardMove = isYardMove;
        newEventObj.setStatusRecord(statusRecordBuilder.build());
        applyPositioningCompliance(log, newEventObj);
        setRelatedFlags(getCurrentUser(), log, newEventObj);
        applyTripInformation(newEventObj, SessionState.getInstance().getTripInformation(), statusRecord);

        log.addEvent(newEventObj);

        saveEvent(log, newEventObj, statusRecord, "EmployeeLogEldMandateController.CreateEnginePowerUpOrShutDownEvent");
    }

    public final DrivingEventReassignmentMapping createReassignmentMapping(
            EmployeeLogEldEvent newEvent,
            EmployeeLogEldEvent oldEvent,
            ArrayList<EmployeeLogEldEvent> restEvents,
            String carrierId, Date logDate,
            int dutyStatus, String annotation) {

        DrivingEventReassignmentMapping mapping = new DrivingEventReassignmentMapping();
        mapping.setCarrierId(carrierId);
        mapping.setUserKey(getCurrentUser().user.userKey);
        mapping.setEventSequenceId(newEvent.getEventSequenceId());
        mapping.setLogDate(logDate);
        mapping.setDutyStatus(dutyStatus);
        mapping.setAnnotation(annotation);
        // A new mapping starts with no retries and no error message.
        mapping.setRetryCount(0);
        mapping.setErrorMessage(null);
        mapping.setNewEvent(newEvent);
        mapping.setOriginalEvent(oldEvent);

        // An empty list yields a zero-length array rather than null. restEvents itself must not be
        // null.
        if (restEvents.isEmpty()) {
            mapping.setRemainingEvents(new EmployeeLogEldEvent[0]);
        } else {
            EmployeeLogEldEvent[] restEventsArray = new EmployeeLogEldEvent[restEvents.size()];
            restEvents.toArray(restEventsArray);
            mapping.setRemainingEvents(restEventsArray);
        }

        return mapping;
    }

    @Override
    public final ArrayList<EmployeeLogEldEventCycleChange> getEventsByIndex(int deletedLogKey) {

        EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> changeDao = new EldEventCycleChangeDao(SessionState.getInstance().getCurrentUser());
        ArrayList<EmployeeLogEldEventCycleChange> associatedEvents = changeDao.queryList(
                EldEventCycleChangeDao.SELECT_ACTIVE_BY_LOG_KEY,
                new String[]{String.valueOf((long) deletedLogKey)});

        return associatedEvents;
    }

    @Override
    public final ArrayList<EmployeeLogEldEventOperatingZone> getEventsLimit(int deletedLogKey) {

        EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> zonesDao = new EventOperatingZoneDao(SessionState.getInstance().getCurrentUser());
        ArrayList<EmployeeLogEldEventOperatingZone> zoneEvents = zonesDao.queryList(
                EventOperatingZoneDao.selectActiveByLogKeyQuery,
                new String[]{String.valueOf((long) deletedLogKey)});

        return zoneEvents;
    }

    @Override
    public final void saveOperatingZones(EmployeeLogEldEventOperatingZone[] zones) {
        EventOperatingZoneDao zonesDao = new EventOperatingZoneDao(SessionState.getInstance().getCurrentUser());
        zonesDao.saveAll(zones);
    }

    @Override
    public final ArrayList<EmployeeLogEldEvent> getEventsByOffset(int deletedLogKey, EditMode editMode) {

        EldEventFacade eventFacade = EldEventFacade.getDefault();
        EmployeeLogDataProxy<EmployeeLogEldEvent> eventDao = eventFacade.getEventStore();
        ArrayList<EmployeeLogEldEvent> unclaimedEvents = eventDao.queryList(
                EventQuery.SELECT_BY_LOG_KEY,
                new String[]{String.valueOf((long) deletedLogKey)});

        if (editMode == EditMode.ORIGINAL) {

            unclaimedEvents = EldEventFacade.mergeOriginalEvents(unclaimedEvents);
        } else if (editMode == EditMode.ACCEPT_PREVIEW) {

            // Split events into active and inactive events
            ArrayList<EmployeeLogEldEvent> combinedEvents = new ArrayList<EmployeeLogEldEvent>();
            EldEventFacade.TimedEventList eventList = eventFacade.partitionEvents(unclaimedEvents);

            // Any active event that intersects with an inactive event should be removed
            for (int ii = eventList.activeEvents.size() - 1; ii >= 0; ii--) {
                EldEventFacade.TimedEvent activeEvent = eventList.activeEvents.get(ii);
                for (EldEventFacade.TimedEvent inactiveEvent : eventList.inactiveEvents) {

                    // A change in drivers indication with event code 0 also intersects when it starts
                    // exactly at the end of the inactive event
                    boolean isOverlappingCID = activeEvent.event.getEventType() == EventType.ChangeInDriversIndication
                            && activeEvent.event.getEventCode() == 0;
                    // Ordinary events overlap on the half-open interval [start, end). A
                    // change-in-drivers event with code 0 uses the closed interval [start, end],
                    // so starting exactly at the inactive end also removes it. Example: inactive
                    // 10:00-11:00 and active start 11:00 is removed only for that event.
                    boolean isOverlapping = isOverlappingCID ?
                            (activeEvent.start.compareTo(inactiveEvent.start) >= 0
                                    && activeEvent.start.compareTo(inactiveEvent.end) <= 0) :
                            (activeEvent.start.compareTo(inactiveEvent.start) >= 0
                                    && activeEvent.start.compareTo(inactiveEvent.end) < 0);
                    if (isOverlapping) {
                        // One intersecting inactive event is enough, so stop checking this active
                        // event.
                        eventList.activeEvents.remove(ii);
                        break;
                    }
                }
            }

            // Combine the active and inactive events
            for (EldEventFacade.TimedEvent inactiveEvent : eventList.inactiveEvents) {
                // The returned preview is built from activeEvents after the inactive events are
                // inserted into it.
                EldEventFacade.TimedEventList.insertSorted(inactiveEvent, eventList.activeEvents);
            }

            for (EldEventFacade.TimedEvent timedEvent : eventList.activeEvents) {
                combinedEvents.add(timedEvent.event);
            }

            unclaimedEvents = combinedEvents;
        } else if (editMode == EditMode.ACCEPT_DATABASE) {
            // This mode returns here and skips the shared return below.
            eventFacade.closeOverlappingEvents(null, unclaimedEvents);
            return eventFacade.prepareEvents(unclaimedEvents, true);
        } else if (editMode == EditMode.REJECT_DATABASE) {

            ArrayList<EmployeeLogEldEvent> rejectedEvents = new ArrayList<EmployeeLogEldEvent>();
            //Update each record to Change Rejected
            for (EmployeeLogEldEvent curEvent : unclaimedEvents) {
                boolean isDutyStatusChangeOrCID = curEvent.getEventType() == EventType.DutyStatusChange
                        || curEvent.getEventType() == EventType.ChangeInDriversIndication;
                // Only pending-edit duty status and change-in-drivers events are kept. Every other
                // event is dropped from the returned list.
                if (isDutyStatusChangeOrCID && curEvent.isPendingEdit()) {

                    curEvent.setEventRecordStatus(EventStatus.InactiveChangeRejected);
                    curEvent.setEditRequestId(null);
                    // A version of -2 is replaced with the next version from the converter before
                    // the event is returned.
                    if (curEvent.getVersion() == -2) {
                        curEvent.setVersion(eventFacade.converter.nextVersion());
                    }

                    rejectedEvents.add(curEvent);
                }
            }
            unclaimedEvents = rejectedEvents;
        }

        return unclaimedEvents;
    }

    public final void applyPositioningCompliance(EmployeeLog log, EmployeeLogEldEvent newEvent) {
        // A positioning-compliance overlap takes precedence. Such an event is never also marked as
        // missing its location.
        if (hasOverlap(log, ComplianceType.POSITIONING_COMPLIANCE)) {
            newEvent.markLocationMalfunction();
        } else if (!newEvent.hasLocation()) {
            newEvent.markLocationMissing();
        }
    }

    @Override
    public final ArrayList<EmployeeLogEldEvent> getEventsById(long id) {

        // Only these event types and the active or inactive-change statuses are returned. Other
        // statuses are excluded.
        return getEventsForLog((int) id,
                Arrays.asList(
                        EventType.DutyStatusChange.value,
                        EventType.IntermediateLog.value,
                        EventType.ChangeInDriversIndication.value,
                        EventType.Certification.value,
                        EventType.LoginLogout.value,
                        EventType.EnginePowerUpPowerDown.value,
                        EventType.Malfunction_DataDiagnosticDetection.value),
                Arrays.asList(
                        EventStatus.Active.value,
                        EventStatus.InactiveChanged.value,
                        EventStatus.InactiveChangeRejected.value,
                        EventStatus.InactiveChangeRequested.value));
    }

    public final void updateMalfunctionForLogs(Date ts, final ComplianceType dataDiagnostic, final String diagnosticCode, boolean eventPresent) {

        // Every logged-in user's log for ts is loaded and checked separately.
        for (LogSession logSession : SessionState.getInstance().users) {
            EmployeeLog log = loadLog(logSession, ts);

            if (isChangeActiveForLog(log, dataDiagnostic, diagnosticCode, eventPresent)) {
                saveStatusChangeType2(log, ts, dataDiagnostic);
            }
        }
    }

    public final void clearUnidentifiedDrivingDiagnostic() {

        EmployeeLogService employeeLogService = ((CachedProviderFactory) android.support.v4.media.c_2.c()).getCurrentSession();

        String eobrSerialNumber = new EldDataSender(getEobrReader()).getSerialNumber();
        // Without a device serial number nothing is checked or cleared.
        if (eobrSerialNumber == null || eobrSerialNumber.isEmpty()) {
            return;
        }

        boolean isDiagnosticActive = employeeLogService.hasUnidentifiedDrivingDiagnostic(eobrSerialNumber);
        boolean isUnidedAllowed = true;
        // Unidentified records are searched only when the diagnostic for this serial number is
        // active.
        if (isDiagnosticActive) { // only checking unID records if the diagnostic is there to be cleared
            //create date range of events to search
            EmployeeLog log = SessionState.getInstance().designatedDriverLog;
            LogSession schedule = SessionState.getInstance().getCurrentUser();
            Date todayZeroHour = EmployeeLogEldUtils.parseTimeOfDay(SessionState.getInstance().getClock().getCurrentTime(), log.getTimeZone(), schedule.logStartTime);
            int allowedDays = 7;
            // The window is 7 days, or 14 only when both the trip cache's extendedSearch and the
            // log's extended window are on.
            if (SessionState.getInstance().getTripCache().extendedSearch && log.usesExtendedWindow()) {
                allowedDays = 14;
            }
            List<EventSummary> eventSummaryList = employeeLogService.getDrivingEventSummaries(DateFormats.addDays(todayZeroHour, -allowedDays), eobrSerialNumber);
            // An empty summary list leaves isUnidedAllowed true, so an active diagnostic is
            // cleared when the window holds no driving.
            if (eventSummaryList.size() > 0) {
                EventSummary[] eventSummaries = eventSummaryList.toArray(new EventSummary[eventSummaryList.size()]);
                //total seconds of driving found in the search window
                Long totalSecondsSoberDriving = 0l;
                //start date is the start of the search window
                Date startDate = todayZeroHour;
                Date lastTrueDrivingDate = null;
                //the diagnostic can be cleared only if the window holds no more than 15 minutes of driving
                if (eventSummaries.length != 0) {
                    //move the start date back day by day while it is later than the first event
                    for (int ii = 1; ii <= allowedDays; ii++) {
                        // The first event is earlier than today's zero hour, so step the window
                        // start back one whole day at a time, never more than allowedDays.
                        // Example: a first event 2.5 days back with allowedDays 7 leaves startDate
                        // at todayZeroHour minus 3 days.
                        if (startDate.getTime() > eventSummaries[0].eventTime.getTime()) {
                            startDate = DateFormats.addDays(todayZeroHour, -ii);
                        }
                    }
                    for (EventSummary summary : eventSummaries) {
                        //a driving end as the first event counts from the start date
                        if (isUnidedAllowed && summary.eventCode == 4) {
                            // Millisecond differences are divided by 1000 and truncated, so 1999
                            // ms counts as 1 second.
                            totalSecondsSoberDriving += (summary.eventTime.getTime() - startDate.getTime()) / 1000;
                        } else //start of a driving interval
                            if (summary.eventCode == 3) {
                                lastTrueDrivingDate = summary.eventTime;
                            } else {
                                //end of a driving interval: add its duration to the total
                                totalSecondsSoberDriving += (summary.eventTime.getTime() - lastTrueDrivingDate.getTime()) / 1000;
                                lastTrueDrivingDate = null;
                            }

                        //stop once more than 15 minutes of driving have been found
                        isUnidedAllowed = false;
                        // 900 seconds is 15 minutes. Going past it ends the scan, and
                        // isUnidedAllowed stays false.
                        if (totalSecondsSoberDriving > 900) {
                            break;
                        }
                    }
                    //every event was checked without passing 15 minutes
                    if (totalSecondsSoberDriving <= 900) {
                        isUnidedAllowed = true;
                    }
                }
            }
            //we only clear when no more than 15 minutes of driving were found.
            if (isUnidedAllowed) {
                try {
                    createDataDiagnosticClearedEvent(null, DateFormats.getCurrentDate(), DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS, 0L);
                } catch (Throwable e) {
                    Logger.logError("ELDMandateController", e, "Error while trying to clear unidentified driving data diagnostic event");
                }
            }
        }
    }

    public final GpsLocation createGeoLocation(RulesetType ruleSet, Double latitude, Double longitude, Date localDriverDate) {
        GpsLocation geoLocation = null;
        // A null latitude or longitude throws inside the try, and null is returned. If only the
        // name lookup fails, the location is returned without a name.
        try {
            geoLocation = new GpsLocation(localDriverDate,
                    latitude.floatValue(), longitude.floatValue());

            EmployeeLogControllerBase.resolveLocationName(getCurrentUser().getHomeTerminal(), geoLocation, ruleSet);
        } catch (Exception excp) {
            Logger.logError("EmployeeLogEldMandate", excp, "Error in createGeoLocation");
        }
        return geoLocation;
    }

    public final void recordMalfunctionIfAbsent(Date ts, final ComplianceType dataDiagnostic) {
        for (LogSession logSession : SessionState.getInstance().users) {
            EmployeeLog log = null;

            // The in-memory logs of the designated driver and the current user are used so that
            // the new event lands on the same objects. Other users' logs are loaded for ts.
            if (SessionState.getInstance().designatedDriver == logSession) {
                log = SessionState.getInstance().designatedDriverLog;
            } else if (SessionState.getInstance().getCurrentUser() == logSession) {
                log = SessionState.getInstance().currentLog;
            }

            if (log == null) {
                log = loadLog(logSession, ts);
            }

            // A user whose log already overlaps this diagnostic gets no new event. Each user
            // without one gets an event and a separate notification.
            if (!hasOverlap(log, dataDiagnostic)) {

                createMalfunctionOrDataDiagnosticEvent(log, ts, 1, dataDiagnostic.diagnosticCode, 0L);
                MalfunctionNotifier.getInstance().publish(dataDiagnostic);
            }
        }
    }

    public final void clearPowerComplianceMalfunction(EmployeeLog clearLog) {
        try {
            List<EmployeeLog> logs = getCurrentUserLogs();

            // sort logs in descending order
            ValueConsumer<LogSnapshot> compareDates = EmployeeLogEldUtils.logCache;
            // Sorting in descending order means the newest log holding a power-compliance event
            // decides.
            Collections.sort(logs, new ExemptLogTypeBase("Descending"));

            // find latest POWER_COMPLIANCE malfunction, then mark clear if still active
            for (EmployeeLog log : logs) {
                EmployeeLogEldEvent malfunction = log.findMatchingEvent(ComplianceType.POWER_COMPLIANCE);
                if (malfunction != null) {
                    // Only code 1 leads to a clear, written to clearLog at its start date. Any
                    // other code ends the search with nothing written.
                    if (malfunction.getEventCode() == 1) {
                        saveStatusChangeType2(clearLog, clearLog.getLogStartDate(), ComplianceType.POWER_COMPLIANCE);
                    }
                    // Stops at the first log with a matching event, even when no clear was
                    // written.
                    return;
                }
            }
        } catch (Throwable excp) {
            Logger.logMessage("GetLocalEmployeeLogOrCreateTransition",
                    String.format("Error while creating Malfunction Power Compliance Clear Event: %s",
                            excp.getMessage()));
            ErrorLogger.report(String.format("Error while creating Malfunction Power Compliance Clear Event: %s",
                    excp.getMessage()),
                    false);
        }
    }

    public final void createMalfunctionOrDataDiagnosticEvent(EmployeeLog log, Date ts, int eventCode, String diagnosticCode, long elapsedTime) {
        // Nothing is recorded for a log exempt from ELD use. A null log still records an event.
        if (log == null || !log.isExemptFromELDUse()) {
            DutyContext statusRecord = getEobrReader().getCurrentStatusRecord(false);
            EmployeeLogEldEvent newEventObj = new EmployeeLogEldEvent(ts, eventCode, EventType.Malfunction_DataDiagnosticDetection);
            EldMalfunctionRegistry registry = null;
            // Without a log the event is unassigned. It gets no log key, vehicle, shipment or
            // co-driver data, takes its location from the status record, is marked LOCAL, and is
            // neither given trip data nor added to any log.
            if (log == null) {
                newEventObj.setLogKey(null);
                fillLocationFromStatusRecord(statusRecord, newEventObj);
                newEventObj.setTractorNumbers(null);
                newEventObj.setTrailerNumbers(null);
                newEventObj.setShipmentNumbers(null);
                newEventObj.setCoDriverKey(null);
                newEventObj.setUnidentifiedEventStatus(UnidentifiedEventStatus.LOCAL);
            }

            // Odometer and engine hours are taken only while the device is online and the status
            // record has valid data. Otherwise the odometer is stored as null.
            if (EobrReader.isDeviceOnline() && statusRecord != null && statusRecord.hasValidData) {
                newEventObj.setOdometer(getEobrReader().getOdometer());
            } else {
                newEventObj.setOdometer(null);
            }
            newEventObj.setDiagnosticCode(diagnosticCode);
            // Code 1 marks the malfunction active. Codes 3 and 4 carry the elapsed time. Code 2
            // carries neither.
            if (eventCode == 1) {
                newEventObj.setMalfunctionActive(true);
            } else if (eventCode == 3 || eventCode == 4) {
                newEventObj.setElapsedTime(elapsedTime);
            }
            setEventSpeed(statusRecord, newEventObj);
            if (EobrReader.isDeviceOnline() && statusRecord != null && statusRecord.hasValidData) {
                newEventObj.setEngineHours(getEngineRunHours(), false);
            }
            setRelatedFlags(getCurrentUser(), log, newEventObj);
            if (log != null) {
                applyTripInformation(newEventObj, SessionState.getInstance().getTripInformation(), statusRecord);
                log.addEvent(newEventObj);
            }
            saveEvent(log, newEventObj, statusRecord, "EmployeeLogEldMandateController.createMalfunctionOrDataDiagnosticEvent");

            // A cleared malfunction or diagnostic closes its open registry entry
            if (eventCode == 4 || eventCode == 2) {
                HomeTerminalClock clock = ((ClockProviderFactory) ClockProviderFactory.getInstance()).getClock();
                LogSession logSession = SessionState.getInstance().getCurrentUser();
                if (eventCode == 4) {
                    EmployeeLogDataProxy<EldMalfunctionRegistry> registryDao = new EldMalfunctionRegistryDao(logSession);
                    String userKey = logSession.user.userKey;
                    registry = registryDao.queryItem(EldMalfunctionRegistryDao.SELECT_BY_CODE_AND_USER,
                            new String[]{String.valueOf(diagnosticCode), String.valueOf(userKey)});
                } else if (eventCode == 2) {
                    EmployeeLogDataProxy<EldMalfunctionRegistry> registryDao = new EldMalfunctionRegistryDao(logSession);
                    registry = registryDao.queryItem(EldMalfunctionRegistryDao.SELECT_BY_CODE_WITHOUT_USER,
                            new String[]{String.valueOf(diagnosticCode), "null"});
                }
                // An entry that already has a cleared date is left alone, so a repeated clear
                // keeps the first date. Resetting submitted marks the changed entry as not yet
                // submitted.
                if (registry != null && registry.getClearedDate() == null) {
                    registry.setClearedDate(clock.getCurrentClockHomeTerminalTime());
                    registry.setSubmitted(false);
                    new EldMalfunctionRegistryDao(logSession).save(registry);
                }
            }
        }
    }
}
