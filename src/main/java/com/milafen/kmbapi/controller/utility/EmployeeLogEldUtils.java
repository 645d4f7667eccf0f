/*
 * Static helpers over ELD log events and logs: they select events by type, record status and code,
 * pair events with driver provisions, measure time spent in duty statuses, compute log-day
 * boundaries in a rule set's time zone, build and save new logs, and merge event or log lists.
 * Most selectors go through filterEvents, which applies up to three separate whitelists, and
 * several callers then take the first or last match by list position. Session-wide state comes
 * from the SessionState and AppContext singletons, so the current user, company configuration and
 * log controller must be set up before any method that reads them is called. Some methods sort the
 * list they are given in place, so callers see the reordered list afterwards.
 */
package com.milafen.kmbapi.controller.utility;

import android.text.TextUtils;
import android.util.Pair;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.compare.EmployeeLogEldEventDateComparator;

import events.DriverProvision;
import app.rules.EventCode;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.compliance.Repository;
import app.data.dao.ProvisionsQuery;
import app.datastore.EmployeeLogService;
import app.datastore.ValueConsumer;
import logging.Logger;
import app.logcontroller.EmployeeLogControllerBase;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldEventDeferralController;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.LogControllerStub;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.NoteGenerator;
import app.rules.BusEvent;
import app.rules.DutyType;
import app.rules.LogCopyType;
import app.rules.TimeZoneHolder;
import app.logs.CachedProviderFactory;
import app.logs.DutyStatusEvent;
import app.logs.LogSession;
import app.logs.LogSnapshot;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Declared final, so it cannot be subclassed; every member is static.
 */
public final class EmployeeLogEldUtils {

    public static ValueConsumer<LogSnapshot> snapshotConsumer;

    static {
        new AtomicInteger();
    }

    /**
     * Keeps malfunction/data-diagnostic events with event code 2 in any of the four listed record
     * statuses. The log's event list must be non-null because getEldEvents is called on it.
     */
    public static ArrayList getMalfunctionEvents(EmployeeLog employeeLog) {
        EmployeeLogEldEventList eldEventList = employeeLog.getEldEventList();
        List<EventType> eventTypes = Arrays.asList(EventType.Malfunction_DataDiagnosticDetection);
        List<EventCode> eventCodes = Arrays.asList(new EventCode(2));
        List<EventStatus> eventStatuses =
                Arrays.asList(
                        EventStatus.Active, EventStatus.InactiveChanged, EventStatus.InactiveChangeRequested,
                        EventStatus.InactiveChangeRejected);
        return filterEvents(eldEventList.getEldEvents(), eventTypes, eventStatuses, eventCodes);
    }

    /**
     * Only events whose record status is Active qualify; see findFirstEventAfter for the ordering
     * and the strict-after rule.
     */
    public static EmployeeLogEldEvent findFirstActiveEventAfter(Date date, List<EmployeeLogEldEvent> eldEvents) {
        List<EventStatus> eventStatuses = Arrays.asList(EventStatus.Active);
        return findFirstEventAfter(eldEvents, date, eventStatuses);
    }

    public static EmployeeLogEldEvent findFirstEventAfter(List<EmployeeLogEldEvent> events, Date date,
                                                          List<EventStatus> eventStatuses) {
        // A null or empty list gives null without sorting. Otherwise the caller's list is sorted
        // in place by EmployeeLogEldEventDateComparator, so the first qualifying index is the
        // earliest qualifying event in that comparator's order.
        if (events != null && events.size() != 0) {
            // sort events by date
            Collections.sort(events, new EmployeeLogEldEventDateComparator());
            for (int i = 0; i < events.size(); i++) {
                EmployeeLogEldEvent event = events.get(i);

                // The comparison is strictly after, so an event stamped exactly at date is
                // skipped, and events with a null record status are passed over. Example: with
                // statuses [Active], events at 08:00 and 09:00 (both Active) and date 08:00, the
                // 09:00 event is returned.
                if (event.getEventDateTime().after(date) && event.getEventRecordStatus() != null) {
                    for (EventStatus eventStatus : eventStatuses) {
                        if (event.getEventRecordStatus().equals(eventStatus)) {
                            return event;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the active driver indication events with event code 1, each followed by its end event
     * if one is found.
     */
    public static ArrayList getDriverIndicationEvents(List<EmployeeLogEldEvent> EldEvents) {
        // Only active change-in-driver-indication events with event code 1 start an entry. Each
        // start is followed by the first no-driver-indication event found from its own position
        // onward in EldEvents. When two starts come before a single end, that end appears twice in
        // the result, and a start with no later end is added alone.
        List<EventCode> eventCodes = Collections.singletonList(new EventCode(1));
        ArrayList driverIndicationEvents = new ArrayList();

        ArrayList<EmployeeLogEldEvent> allIndicationEvents = filterEvents(EldEvents, Collections.singletonList(EventType.ChangeInDriversIndication),
                Collections.singletonList(EventStatus.Active), eventCodes);

        if (allIndicationEvents.size() > 0) {
            for (EmployeeLogEldEvent event : allIndicationEvents) {
                driverIndicationEvents.add(event);
                EmployeeLogEldEvent nextEvent = EmployeeLogEldUtils.findNextMatchingEvent(event, EldEvents);
                if (nextEvent != null) {
                    driverIndicationEvents.add(nextEvent);
                }
            }
        }
        return driverIndicationEvents;
    }

    /**
     * All engine power-up/power-down events in the four listed statuses, with no event-code
     * filter, so power-up and power-down records both come back in the order of the log's list.
     */
    public static ArrayList getEnginePowerUpEvents(EmployeeLog employeeLog) {
        EmployeeLogEldEventList eldEventList = employeeLog.getEldEventList();
        List<EventType> eventTypes = Arrays.asList(EventType.EnginePowerUpPowerDown);
        List<EventStatus> eventStatuses =
                Arrays.asList(
                        EventStatus.Active, EventStatus.InactiveChanged, EventStatus.InactiveChangeRequested,
                        EventStatus.InactiveChangeRejected);
        return filterEvents(eldEventList.getEldEvents(), eventTypes, eventStatuses, null);
    }

    /**
     * Returns the first end event found from the given event's position onwards in the list.
     */
    public static EmployeeLogEldEvent findNextMatchingEvent(EmployeeLogEldEvent sourceEvent, List<EmployeeLogEldEvent>
            containerList) {
        // The search starts at the source's own index, not after it, so a source that is itself a
        // no-driver-indication event is returned. indexOf uses equals; when the source is not in
        // the list it yields -1 and the first get throws IndexOutOfBoundsException. Either
        // argument being null gives null.
        if (containerList != null && sourceEvent != null) {
            int sourceEventIndex = containerList.indexOf(sourceEvent);
            for (int i = sourceEventIndex; i < containerList.size(); i++) {
                EmployeeLogEldEvent nextEvent = containerList.get(i);
                if (nextEvent.isNoDriverIndication()) {
                    return containerList.get(i);
                }
            }
        }

        return null;
    }

    public static boolean isInDstTransition(Date today) {
        // The zone comes from the current user's rule set, so a current user must be set. The
        // result is true when today is in daylight time but the instant one day later is not, so
        // it marks a day across which daylight time ends; getRemainingMinutes counts 1500 instead
        // of 1440 minutes for such a day.
        TimeZone timeZone = SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone();
        Date tomorrow = DateFormats.addDays(today, 1);

        return timeZone.inDaylightTime(today) && !timeZone.inDaylightTime(tomorrow);
    }

    /**
     * Joins the elements' toString values with a comma and a space, so a list of a and b becomes
     * "a, b". A null list throws on isEmpty.
     */
    public static String joinWithComma(ArrayList arrayList) {
        String arrayListAsString = "";

        if (!arrayList.isEmpty()) {
            arrayListAsString = TextUtils.join(", ", arrayList);
        }

        return arrayListAsString;
    }

    // pair each event with its provision (see getEventProvisionPairs) and keep only
    // the pairs of duty status change events
    public static ArrayList getDutyStatusChangePairs(EmployeeLog log, List<EmployeeLogEldEvent> logEvents) {

        // The pairs come in the order getEventProvisionPairs builds them, and that call sorts
        // logEvents in place. Only the event side is tested, so a duty status change paired with
        // PersonalConveyance or YardMove through a preceding driver indication is kept, while the
        // indication itself is dropped.
        ArrayList<Pair<EmployeeLogEldEvent, DriverProvision>> eventProvisionPairs =
                getEventProvisionPairs(log, logEvents);

        ArrayList<Pair<EmployeeLogEldEvent, DriverProvision>> filteredPairs =
                new ArrayList<>();

        for (Pair<EmployeeLogEldEvent, DriverProvision> pair : eventProvisionPairs) {
            if (pair.first.getEventType() == EventType.DutyStatusChange) {
                filteredPairs.add(pair);
            }
        }

        return filteredPairs;
    }

    /**
     * Returns the events of logEvents in chronological order, each paired with a provision that is
     * read from its stored provision row or inferred from a preceding driver indication. A duty
     * status change claimed by an indication is listed right after that indication.
     */
    public static ArrayList getEventProvisionPairs(EmployeeLog log, List<EmployeeLogEldEvent> logEvents) {

        ArrayList<Pair<EmployeeLogEldEvent, DriverProvision>> eventProvisionPairs =
                new ArrayList<>();

        new LogControllerStub();

        // Sorting first makes nextEldEvent the chronological successor of event. The caller's list
        // is reordered by this call.
        Collections.sort(logEvents, new EventChronologyComparator());

        List<EmployeeLogEldEvent> duplicatEvents = new ArrayList<>();

        //provisions in the case of PC/YM appear on the DSC, not the CoDI; this logic accounts for that
        for (int ii = 0; ii <= logEvents.size() - 1; ++ii) {
            EmployeeLogEldEvent event = logEvents.get(ii);
            EmployeeLogEldEvent nextEldEvent = null;
            long eventId = event.getPrimaryKey();
            // A provisions row is looked up for every event by the log's primary key and the
            // event's primary key, so there is one query per event.
            Repository<EmployeeLogWithProvisions> provisionsRepository = new ProvisionsQuery();
            String[] args = new String[]{
                    Long.toString(log.getPrimaryKey()), Long.toString(eventId)
            };

            EmployeeLogWithProvisions provisions =
                    provisionsRepository.queryItem(ProvisionsQuery.QUERY, args);

            // Only the last index leaves nextEldEvent null, which rules out the look-ahead branch
            // for the final event.
            if(ii<logEvents.size() - 1){
               nextEldEvent = logEvents.get(ii + 1);
            }

            // A stored provision takes precedence over the look-ahead. If its type code is none of
            // hyrail, non-regulated or personal conveyance, no pair is added for this event at
            // all, so the event is absent from the result. The duplicate check further down is not
            // consulted on this path.
            if (provisions != null) {

                if (provisions.getProvisionTypeEnum() == DutyType.HYRAIL.code) {
                    eventProvisionPairs.add(new Pair(event, DriverProvision.Hyrail));
                } else if (provisions.getProvisionTypeEnum() == DutyType.NONREGULATED.code) {
                    eventProvisionPairs.add(new Pair(event, DriverProvision.NonRegulated));
                } else if (provisions.getProvisionTypeEnum() == DutyType.PERSONALCONVEYANCE.code) {
                    eventProvisionPairs.add(new Pair(event, DriverProvision.PersonalConveyance));
                }

            } else if ((nextEldEvent != null) &&
                    (nextEldEvent.getEventType() == EventType.DutyStatusChange) &&
                    (nextEldEvent.getEventCode() == 1 ||
                            nextEldEvent.getEventCode() == 4) &&
                    (event.getEventType() == EventType.ChangeInDriversIndication)) {
                // The look-ahead applies only to a driver indication that is immediately followed
                // by a duty status change with event code 1 or 4. An indication code other than 1
                // or 2 still gets its None pair but adds nothing for the following event, which is
                // then paired on its own turn.
                eventProvisionPairs.add(new Pair(event, DriverProvision.None));
                // indication code 1 marks personal conveyance, code 2 yard move
                if (event.getEventCode() == 1) {
                    eventProvisionPairs.add(new Pair(nextEldEvent, DriverProvision.PersonalConveyance));
                    duplicatEvents.add(nextEldEvent);
                } else if (event.getEventCode() == 2){
                    eventProvisionPairs.add(new Pair(nextEldEvent, DriverProvision.YardMove));
                    duplicatEvents.add(nextEldEvent);
                }
            }else if(event.getEventType() == EventType.DutyStatusChange) {
                // A duty status change already paired through the preceding indication is skipped,
                // so it does not also appear with None.
                if(duplicatEvents.contains(event) == false) {
                    eventProvisionPairs.add(new Pair(event, DriverProvision.None));
                }
            }else{
                // Every other event without a stored provision is paired with None.
                eventProvisionPairs.add(new Pair(event, DriverProvision.None));
            }
        }
        return eventProvisionPairs;
    }

    /**
     * Builds the list of events to save, optionally prefixed with the last qualifying event and
     * its pair from the nearest earlier log within the company's look-back window.
     */
    public static ArrayList addPreviousDayEvents(
            List<EmployeeLogEldEvent> eventsToSave,
            EmployeeLog employeeLog,
            LogSession session) {

        // The controller comes from the AppContext singleton. Its getEventList supplies dates, and
        // the last date in that list anchors the look-back.
        final EmployeeLogControllerBase controller =
                ((AppContext) AppContext.getInstance()).getController();

        Date previousDay;
        ArrayList<EmployeeLogEldEvent> previousDayEvents = new ArrayList<EmployeeLogEldEvent>();

        // allEvents stays null when eventsToSave is null and is created later only if previous-day
        // events are found, so the method can return null.
        ArrayList<EmployeeLogEldEvent> allEvents =
                eventsToSave == null ? null : new ArrayList<EmployeeLogEldEvent>();

        if (eventsToSave != null) {
            for (int i = 0; i < eventsToSave.size(); ++i) {
                EmployeeLogEldEvent evt = eventsToSave.get(i);
                // Null entries and events whose sequence id is -9999 are left out of the returned
                // list.
                if (evt != null && evt.getEventSequenceIDNumber() != -9999)
                    allEvents.add(evt);
            }
        }
        EmployeeLogEldEvent pairedEvent = null;

        List<Date> dates = controller.getEventList();
        // The controller's date list must be non-empty; an empty list makes get(-1) throw.
        previousDay = dates.get(dates.size() - 1);
        int lookbackDays = SessionState.getInstance().getCompanyConfig().getLookbackDays();
        // look back from the last log date for the nearest log with a recorded, pairable event
        if (employeeLog.getLogDate().compareTo(previousDay) == 0) {
            // The look-back runs only when the log's date equals the last listed date to the
            // millisecond. For any other log, previousDayEvents stays empty and only the filtered
            // eventsToSave are returned. Starting one day back, each earlier day is tried while
            // daysBetween that day and the last date stays below the company's lookbackDays.
            previousDay = DateFormats.addDays(previousDay, -1);
            while ((DateFormats.daysBetween(previousDay,
                    dates.get(dates.size() - 1))) < lookbackDays) {
                // A day without a stored log is skipped. The search stops at the first day whose
                // log has a qualifying event.
                EmployeeLog previousDayLog = controller.loadLog(session, previousDay);
                if (previousDayLog != null) {

                    //Find the last recorded, pairable event
                    EmployeeLogEldEvent lastOnDutyOrDrivingEvent = null;
                    ArrayList<EmployeeLogEldEvent> onDutyAndDrivingEvents = new ArrayList<EmployeeLogEldEvent>();
                    if (previousDayLog.getEventList() != null) {
                        for (EmployeeLogEldEvent event : previousDayLog.getEventList()) {
                            // Qualifying events are active, pairable and not at sequence id -9999.
                            // The last of them in the log's list order is taken.
                            if (event.isActive()
										&& event.isPairable() && event.getEventSequenceIDNumber() != -9999
                                    ) {
                                onDutyAndDrivingEvents.add(event);
                            }
                        }
                    }

                    if (onDutyAndDrivingEvents.size() > 0) {
                      lastOnDutyOrDrivingEvent = onDutyAndDrivingEvents.get(onDutyAndDrivingEvents.size() - 1);
                    }

                    if (lastOnDutyOrDrivingEvent != null) {
                        previousDayEvents.add(lastOnDutyOrDrivingEvent);
                        if (previousDayEvents.size() > 0
                                && previousDayEvents.get(0).getEventSequenceIDNumber() != -9999){
                            // The paired event is looked for among all events of that day's log by
                            // exact timestamp (see findPairedEvent).
                            pairedEvent = findPairedEvent(previousDayEvents.get(0),previousDayLog.getAllEvents());
                            if(pairedEvent != null ){
                                previousDayEvents.add(pairedEvent);
                            }
                        }
                        // Stopping here keeps at most two previous-day events: the last qualifying
                        // event and its pair.
                        break;
                    }
                }

                previousDay = DateFormats.addDays(previousDay, -1);
            }
        }

        if (previousDayEvents.size() > 0) {
            if (allEvents == null) {
                allEvents = new ArrayList<EmployeeLogEldEvent>();
            }
            // Previous-day events are inserted at the front, ahead of the filtered eventsToSave,
            // in the order event then pair.
            allEvents.addAll(0, previousDayEvents);
        }

        return allEvents;
    }

    /**
     * When startingEvent is the duty status change event of its own log, this finds the next
     * stored log up to employeeLog's date. If that log opens with a -9999 sequence event whose
     * code differs from startingEvent's, that event and its pair are reset and saved through
     * eventFacade. Nothing is returned.
     */
    public static void saveRelatedPriorLogEvents(
            EmployeeLogEldMandateController controller,
            EldEventFacade eventFacade,
            LogSession session,
            EmployeeLog employeeLog,
            EmployeeLogEldEvent startingEvent) {

        ArrayList relatedEventsToSave = new ArrayList();

        // Nothing happens without a session and a starting event.
        if (session != null && startingEvent != null) {

            // The prior log is the one that owns startingEvent, found by the event's log key.
            EmployeeLog priorLog = controller.getLogById(
                    startingEvent.getLogKey());
            EmployeeLog nextLog = null;
            if (priorLog != null) {
                EmployeeLogEldEvent priorLogLastEvent = priorLog.getDutyStatusChangeEvent();
                // The forward scan runs only when startingEvent is the prior log's duty status
                // change event, matched by event id. Otherwise nextLog stays null and nothing is
                // saved.
                if (priorLogLastEvent != null && startingEvent.getEmployeeLogEldEventId().equals(priorLogLastEvent.getEmployeeLogEldEventId())) {
                    // find the first existing log after the prior log, up to the current log's date
                    Date dayAfterStart = priorLog.getLogDate();
                    Date dayAfterEnd = employeeLog.getLogDate();
                    // Dates run from the day after the prior log's date through employeeLog's date
                    // inclusive, and the first day with a stored log becomes nextLog. Example: a
                    // prior log on the 3rd and a current log on the 6th tries the 4th, 5th and 6th
                    // in that order.
                    for (Date checkDate = DateFormats.addDays(dayAfterStart,1);
                            checkDate.compareTo(dayAfterEnd)<0 || checkDate.compareTo(dayAfterEnd)==0;
                            checkDate = DateFormats.addDays(checkDate,1)){
                        nextLog = controller.loadLog(session,checkDate);
                        if (nextLog != null){
                            break;
                        }
                    }
                }
            }

            //Retro-pair where that log's first duty status event has a -9999 sequence id
            //and a different event code than the starting event
            if (nextLog != null) {
                EmployeeLogEldEvent priorDayLastDayStart = nextLog.getFirstDutyStatusEvent();

                boolean retroPairNeeded = priorDayLastDayStart != null
                        && priorDayLastDayStart.getEventSequenceIDNumber() == -9999
                        && priorDayLastDayStart.getEventCode() != startingEvent.getEventCode();

                if (retroPairNeeded) {

                    // reset and save the event and its paired event, then refresh the log
                    ArrayList<EmployeeLogEldEvent> eventsToSave = new ArrayList<>();

                    // Each event's sequence number is reset before it is saved. The paired event
                    // is located in the next log only after the first save, and the log references
                    // for that log's date are refreshed last.
                    if (priorDayLastDayStart != null && eventFacade != null) {
                        priorDayLastDayStart.resetSequenceNumberIfPlaceholder();
                        eventFacade.saveEvent(priorDayLastDayStart);
                        eventsToSave.add(priorDayLastDayStart);

                        // The pair is searched for among all events of the next log by matching
                        // timestamp.
                        EmployeeLogEldEvent pairedEvent = EmployeeLogEldUtils.findPairedEvent(priorDayLastDayStart, nextLog.getAllEvents());
                        if (pairedEvent != null){
                            pairedEvent.resetSequenceNumberIfPlaceholder();
                            eventFacade.saveEvent(pairedEvent);
                            eventsToSave.add(pairedEvent);
                        }
                        controller.refreshLogReferences(session, nextLog.getLogDate());
                    }

                    relatedEventsToSave.addAll(eventsToSave);
                }
            }
        }
    }

    // When the log holds a single duty status event and the previous day's log exists, updates the
    // previous log, sets the event's code and origin, saves the log and, if given, saves the provision.
    // Returns the previous day's log in that case, otherwise the given log.
    public static EmployeeLog clearPersonalConveyanceAndSave(
            EmployeeLog log,
            BusEvent eventCode,
            EventRecordOrigin origin,
            DriverProvision provision) {

        // Defaults to the given log, so any path that skips the update returns it unchanged.
        EmployeeLog logToRemoveEventsFrom = log;

        ArrayList<EmployeeLogEldEvent> statusEvents = log.getDutyStatusEvents();
        // Only a log with exactly one duty status event is handled, and that event is the one
        // rewritten.
        if (statusEvents.size() == 1) {
            EmployeeLogEldEvent onEvent = statusEvents.get(0);
            // The service comes from the shared provider, which must be a CachedProviderFactory or
            // the cast throws ClassCastException.
            EmployeeLogService svc =
                    ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
            Date previousDay = DateFormats.addDays(log.getLogDate(), -1);
            // The session is looked up by the log's employee id, not taken from the current user.
            LogSession session = SessionState.getInstance().findUser(log.getEmployeeId());
            EmployeeLog previousRecord = svc.loadLog(session, previousDay);
            // The update needs both a stored previous-day log and a session clock date earlier
            // than this log's date.
            if (previousRecord != null && SessionState.getInstance().getClockDate().before(log.getLogDate())) {
                // The previous day's location update is attempted first. Any Throwable it raises
                // is logged and swallowed, so the event rewrite and the save below still run when
                // it fails.
                try {
                    SessionState.getInstance().savingEldMandateDuty = true;
                    svc.updateLocation(previousRecord, null,
                            DateFormats.addDaysExact(log.getLogDate(), -1));
                }catch(Throwable ex){
                    Logger.error("ELD Mandate Duty Error",
                            ex, "Did not save eld mandate PCYM clear due to exception.");
                }
                // The single event takes the given duty status and origin before the log is stored
                // for the session.
                onEvent.setDutyStatus(eventCode);
                onEvent.setEventRecordOrigin(origin);
                svc.setLogForUser(session, log);
                // With a provision, the mandate duty is saved at the event's own time, location
                // and comment.
                if (provision != null) {
                    new LogEntryController();
                    LogEntryController.saveEldMandateDuty(log, svc, provision,
                            onEvent.getEventDateTime(), onEvent.toLocation(),
                            onEvent.getEventComment(), true);
                }
                logToRemoveEventsFrom = previousRecord;
            }
        }
        return logToRemoveEventsFrom;
    }

    /**
     * Minutes from the start of the trailing run of duty status events with code 1 or 2 to one day
     * after the log's first duty status event. Example: events at 00:00 (code 3), 18:00 (code 1)
     * and 20:00 (code 2) walk back from 20:00 to 18:00 and stop at the code-3 event, giving 24:00
     * minus 18:00, which is 360 minutes. If the last event has any other code the result is 0. A
     * log without duty status events falls back to its additional hours, if it has any.
     */
    public static int getElapsedMinutes(EmployeeLog log) {

        ArrayList<EmployeeLogEldEvent> dutyStatusEvents = log.getDutyStatusEvents();

        int minutesElapsed = 0;
        if (dutyStatusEvents.size() > 0) {
            int currentIndex = dutyStatusEvents.size() - 1;
            EmployeeLogEldEvent previousEvent =
                    dutyStatusEvents.get(dutyStatusEvents.size() - 1);
            // only when the last event has code 1 or 2; walk back to the start of that run,
            // stopping at an event with code 3 or 4
            if (previousEvent.getEventCode() == 1 ||
                    previousEvent.getEventCode() == 2) {
                // If every event has code 1 or 2, the walk runs past index 0 and previousEvent
                // ends as the first event, which gives a full day.
                while (currentIndex >= 0) {
                    EmployeeLogEldEvent currentEvent = dutyStatusEvents.get(currentIndex);
                    if (currentEvent.getEventCode() == 3
                            || currentEvent.getEventCode() == 4) {
                        break;
                    }
                    currentIndex--;
                    previousEvent = currentEvent;
                }

                // The end point is the first event's time plus one day, not a configured end of
                // day.
                long elapsedMillis =
                        DateFormats.addDays(dutyStatusEvents.get(0).getEventDateTime(),1).getTime()
                                - previousEvent.getEventDateTime().getTime();

                minutesElapsed = (int) DateFormats.millisToMinutes(elapsedMillis);
            }
        }
        else if(log.getAdditionalHours()!=null){
            // With no duty status events, the additional hours record gives the span from its
            // ending work-shift time to the log's next-day start; both dates must be set.
            EmployeeLogEldEventAdditionalHours additionalHours = log.getAdditionalHours();
            Date dayAfterStart = log.getNextDayStart();
            Date onDutyReturnTime = additionalHours.getEndingWorkShiftDateTime();
            long elapsedMillis = dayAfterStart.getTime() - onDutyReturnTime.getTime();
            minutesElapsed = (int) DateFormats.millisToMinutes(elapsedMillis);
        }

        return minutesElapsed;
    }

    /**
     * Minutes from the log's first duty status event, when it has code 1 or 2, to the first later
     * event with code 3 or 4; events with other codes in between are passed over. Example: 00:00
     * (code 1), 01:00 (code 2) and 06:30 (code 4) give 390. A first event with any other code
     * gives 0, and a log without duty status events falls back to its additional hours.
     */
    public static int getRemainingMinutes(EmployeeLog log, Date calcTime){

        ArrayList<EmployeeLogEldEvent> dutyStatusEvents = log.getDutyStatusEvents();
        int minutesRemaining = 0;
        if (dutyStatusEvents.size() > 0){
            int currentIndex = 0;
            EmployeeLogEldEvent currentDutyStatus = dutyStatusEvents.get(currentIndex);

            // only when the first event has code 1 or 2; measure up to the next event with code 3 or 4
            if (currentDutyStatus.getEventCode() == 1 ||
                    currentDutyStatus.getEventCode() == 2){
                currentIndex++;
                EmployeeLogEldEvent nextDutyStatus = null;
                while (currentIndex < dutyStatusEvents.size()){
                    EmployeeLogEldEvent checkDutyStatus = dutyStatusEvents.get(currentIndex);
                    if (checkDutyStatus.getEventCode() == 3
                            || checkDutyStatus.getEventCode() == 4){
                        nextDutyStatus = checkDutyStatus;
                        break;
                    }
                    currentIndex++;
                }
                if (nextDutyStatus != null){
                    long elapsedMillis =
                            nextDutyStatus.getEventDateTime().getTime() -
                                    currentDutyStatus.getEventDateTime().getTime();
                    minutesRemaining = (int) DateFormats.millisToMinutes(elapsedMillis);
                }
                else{
                    //the current duty has no comparison to a subsequent duty
                    //so that comparison is made using a supplied time or day end
                    if (calcTime == null){
                        //no calc time provided so day end is used (taking DST into account)
                        if (EmployeeLogEldUtils.isInDstTransition(currentDutyStatus.getEventDateTime())){
                            minutesRemaining = 1500; //day is 60 minutes longer
                        }
                        else{
                            minutesRemaining = 1440; //regular 24 hour day
                        }
                    }
                    else{
                        Date startTime = log.getLogDate();
                        //the calc time is only used when it falls on the log's date
                        if (new LocalDate(startTime).equals(new LocalDate(calcTime))){
                            // Joda's LocalDate built from a Date uses the JVM default zone, so the
                            // log date and calcTime are compared as calendar days there. Example:
                            // a calcTime of 13:15 on the log's day with the first event at 00:00
                            // gives 795 minutes.
                            long elapsedMillis = calcTime.getTime() -
                                    currentDutyStatus.getEventDateTime().getTime();
                            minutesRemaining = (int) DateFormats.millisToMinutes(elapsedMillis);
                        }
                        else{
                            // A calcTime on another day is ignored, and the full-day counts apply
                            // as when no calcTime is given.
                            if (EmployeeLogEldUtils.isInDstTransition(currentDutyStatus.getEventDateTime())){
                                minutesRemaining = 1500; //day is 60 minutes longer
                            }
                            else{
                                minutesRemaining = 1440; //regular 24 hour day
                            }
                        }
                    }
                }
            }
        }
        else if(log.getAdditionalHours()!=null){
            // Without duty status events, the span runs from the log's start date to the
            // additional hours' beginning work-shift time.
            EmployeeLogEldEventAdditionalHours additionalHours = log.getAdditionalHours();
            Date dayStart = log.getLogStartDate();
            Date onDutyReturnTime = additionalHours.getBeginningWorkShiftDateTime();
            long elapsedMillis = onDutyReturnTime.getTime() - dayStart.getTime();
            minutesRemaining = (int) DateFormats.millisToMinutes(elapsedMillis);
        }
        return minutesRemaining;
    }

    /**
     * Time spent in the given duty status on the log, taken from the log's additional hours when it
     * has them.
     *
     * @param employeeLog the log to check events in
     * @param dutyStatus  the type of event to measure
     * @param endDate     the most recent date to measure hours to (use getEndOfDay if you want to
     *                    bound this to a specific day)
     * @param unit        the unit of time to be returned (see TimeUnit class)
     * @return the duration in the given unit
     */
    public static long getRuleHoursDuration(EmployeeLog employeeLog,
                                            BusEvent dutyStatus,
                                            Date endDate,
                                            TimeUnit unit) {

        // Without additional hours, the duration is measured from the duty status events instead,
        // and endDate is honored there.
        if (employeeLog.getAdditionalHours() == null) {
            return getDurationForStatus(employeeLog, dutyStatus, endDate, unit);
        }
        // use the log's additional hours

        EmployeeLogEldEventAdditionalHours hours =
                employeeLog.getAdditionalHours();
        // Stored hour values are multiplied by 60 and truncated to whole minutes before
        // conversion, and the conversion truncates again. Example: 2.51 driving hours become
        // 150.6, then 150 minutes, then 2 when unit is HOURS. Status values other than 1 to 4 give
        // 0, and endDate is not used on this path.
        switch (dutyStatus.value) {
            case 1:
                return unit.convert((long) (hours.getOffDutyHours().doubleValue() * 60.0), TimeUnit.MINUTES);
            case 2:
                return unit.convert((long) (hours.getSleeperHours().doubleValue() * 60.0), TimeUnit.MINUTES);
            case 3:
                return unit.convert((long) (hours.getDrivingHours().doubleValue() * 60.0), TimeUnit.MINUTES);
            case 4:
                return unit.convert((long) (hours.getOnDutyHours().doubleValue() * 60.0), TimeUnit.MINUTES);
            default:
                return 0L;
        }
    }

    /**
     * Returns the instant one second before the next log day starts. The log date is moved one
     * calendar day forward in the zone, the day-start time is applied to that day, and one second
     * is subtracted. Example: day start "06:00" and a log date of the 5th give 05:59:59 on the
     * 6th, with zero milliseconds from parseTimeOfDay.
     */
    public static Date getEndOfDay(String dayStartTime, Date logDate, TimeZoneHolder timeZone) {
        TimeZone tz = timeZone.getTimeZone();
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeZone(tz);
        calendar.setTime(logDate);

        calendar.add(Calendar.DATE, 1);
        calendar.setTime(EmployeeLogEldUtils.parseTimeOfDay(dayStartTime, calendar.getTime(), timeZone));
        calendar.add(Calendar.SECOND, -1);

        return calendar.getTime();
    }

    /**
     * Sums the time spent in the given duty status across active duty status change events,
     * treating each event as lasting until the next qualifying one. The log's duty status list is
     * sorted in place first.
     */
    public static long getDurationForStatus(EmployeeLog employeeLog,
                                            BusEvent value,
                                            Date logEndDate,
                                            TimeUnit unit) {

        List<EmployeeLogEldEvent> events = employeeLog.getDutyStatusEventList();
        Collections.sort(events, new EventChronologyComparator());
        if (events.size() > 0) {
            long logHours = 0;

            EmployeeLogEldEvent previousEvent = null;
            for (int index = 0; index < events.size(); index++) {
                EmployeeLogEldEvent event = events.get(index);
                // Events that lack a type, record status or timestamp, inactive events, and types
                // other than duty status change are skipped and do not end the interval before
                // them.
                if (event.getEventType() != null &&
                        event.getEventType() == EventType.DutyStatusChange &&
                        event.getEventRecordStatus() != null &&
                        event.isActive() &&
                        event.getEventDateTime() != null) {
                    event.getEventCode();

                    // Each interval is converted to the unit on its own, so fractions are lost per
                    // interval. Example: two 30-minute stretches measured in HOURS add 0 + 0 = 0,
                    // while in MINUTES they add 60. The test compares the code of the previous
                    // event's bus event with the requested value's code.
                    if (previousEvent != null && previousEvent.getBusEvent().code == value.code) {

                        long result =
                                unit.convert((event.getEventDateTime().getTime() - previousEvent.getEventDateTime().getTime()),
                                        TimeUnit.MILLISECONDS);

                        logHours += (int)result;
                    }

                    previousEvent = event;
                }
            }

            // count the last matching event up to the end date, or to one day after the first event
            if (previousEvent != null && previousEvent.getBusEvent().code == value.code) {
                Date endDate;
                if (logEndDate == null) {

                    // Without an end date, the last interval ends one day after the first event in
                    // sorted order, and that first event may be one the filter above skipped.
                    endDate = DateFormats.addDays(events.get(0).getEventDateTime(), 1);
                } else {
                    endDate = logEndDate;
                }
                long result =
                        unit.convert((endDate.getTime() - previousEvent.getEventDateTime().getTime()),
                                TimeUnit.MILLISECONDS);
                logHours += (int)result;
            }
            return logHours;
        } else {
            return 0L;
        }
    }

    /**
     * Sets the time of day on day in the given zone from an "H", "H:M" or "H:M:S" string, zeroing
     * any missing fields and the milliseconds, and keeps the date part of day in that zone.
     * Example: "6:30" on the 5th gives 06:30:00.000 on the 5th. Non-numeric fields throw
     * NumberFormatException, and fields beyond the third are ignored.
     */
    @Deprecated
    public static Date parseTimeOfDay(String time, Date day, TimeZoneHolder timeZone) {
        TimeZone logOriginalTimeZone = timeZone.getTimeZone();
        Calendar vehicleSeenCal = Calendar.getInstance();
        vehicleSeenCal.setTimeZone(logOriginalTimeZone);
        vehicleSeenCal.setTime(day);


        String[] fields = time.split(":");
        if (fields.length > 2)
        {
            vehicleSeenCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fields[0]));
            vehicleSeenCal.set(Calendar.MINUTE, Integer.parseInt(fields[1]));
            vehicleSeenCal.set(Calendar.SECOND, Integer.parseInt(fields[2]));
        }
        else if (fields.length > 1) {
            vehicleSeenCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fields[0]));
            vehicleSeenCal.set(Calendar.MINUTE, Integer.parseInt(fields[1]));
            vehicleSeenCal.set(Calendar.SECOND, 0);
        }
        else if (fields.length > 0){
            vehicleSeenCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fields[0]));
            vehicleSeenCal.set(Calendar.MINUTE, 0);
            vehicleSeenCal.set(Calendar.SECOND, 0);
        }
        else{
            // String.split returns an empty array for a string made only of separators, and that
            // case gives midnight.
            vehicleSeenCal.set(Calendar.HOUR_OF_DAY, 0);
            vehicleSeenCal.set(Calendar.MINUTE, 0);
            vehicleSeenCal.set(Calendar.SECOND, 0);
        }
        vehicleSeenCal.set(Calendar.MILLISECOND, 0);

        return vehicleSeenCal.getTime();
    }

    /**
     * Return the Date representing the start of day set in the company configuration, applied to the
     * given log date. Milliseconds are set to 0.
     *
     * @param logDate  The date of the log.
     * @param timeZone The time zone the start of day is computed in.
     * @return The configured start of day on the log date in the given time zone
     */
    @Deprecated
    public static Date getStartOfDay(Date logDate, TimeZoneHolder timeZone) {
        // The company's configured daily log start time is read from the session state on every
        // call.
        String dayStartTime = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
        return parseTimeOfDay(dayStartTime, logDate, timeZone);
    }

    /**
     * Joda-Time counterpart of getStartOfDay. The log instant is moved into the zone, keeping its
     * calendar day there, and the configured start time is applied with the same
     * one-to-three-field rule as parseTimeOfDay.
     */
    public static DateTime toStartOfDayDateTime(DateTime logDate, TimeZoneHolder timeZone) {
        String dayStartTime = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();

        // Joda's DateTimeZone is derived from the holder's java.util.TimeZone, so the day is read
        // in the same zone as the Calendar-based methods.
        DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(timeZone.getTimeZone());
        DateTime withZone = new DateTime(logDate, dateTimeZone);
        String[] fields = dayStartTime.split(":");
        DateTime modifiedDateTime;

        if (fields.length > 2) {
            modifiedDateTime = withZone.hourOfDay().setCopy(Integer.parseInt(fields[0])).minuteOfHour()
                    .setCopy(Integer.parseInt(fields[1])).secondOfMinute().setCopy(Integer.parseInt(fields[2]));
        } else if (fields.length > 1) {
            modifiedDateTime = withZone.hourOfDay().setCopy(Integer.parseInt(fields[0])).minuteOfHour()
                    .setCopy(Integer.parseInt(fields[1])).secondOfMinute().setCopy(0);
        } else if (fields.length > 0) {
            modifiedDateTime = withZone.hourOfDay().setCopy(Integer.parseInt(fields[0])).minuteOfHour().setCopy(0)
                    .secondOfMinute().setCopy(0);
        } else {
            modifiedDateTime = withZone.hourOfDay().setCopy(0).minuteOfHour().setCopy(0).secondOfMinute().setCopy(0);
        }

        // Zeroing the milliseconds last yields an exact second boundary. Each setCopy returns a
        // new DateTime, so logDate is left unchanged.
        DateTime.Property property = modifiedDateTime.millisOfSecond();
        return property.setCopy(0);
    }

    /**
     * Builds a new list holding the duty status events of eventList followed by event. A null
     * eventList counts as empty and a null event is not appended.
     */
    public static EmployeeLogEldEventList withAppendedDutyStatusEvent(
            EmployeeLogEldEventList eventList, EmployeeLogEldEvent event) {

        EmployeeLogEldEventList.ListAccessorModifierEnum modifier =
                EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus;

        ArrayList<EmployeeLogEldEvent> events = new ArrayList<EmployeeLogEldEvent>();
        if (eventList != null && eventList.getEvents(modifier) != null &&
                eventList.getEvents(modifier).size() > 0) {
            events.addAll(eventList.getEvents(modifier));
        }
        if (event != null) {
            events.add(event);
        }

        EmployeeLogEldEventList ell = new EmployeeLogEldEventList();
        ell.setEvents(events);

        return ell;
    }

    /**
     * Returns a new list of dutyStatusEvents' duty status events followed by those from
     * prePostDutyStatus whose timestamp matches none of them. Example: duty status events at 08:00
     * and 12:00 with pre/post events at 12:00 and 17:00 give 08:00, 12:00 and 17:00, where the
     * 12:00 entry is the duty status one. Matching is only against dutyStatusEvents, so two
     * pre/post events at the same new time are both added, and the result is not re-sorted.
     */
    public static EmployeeLogEldEventList mergeDutyStatusLists(
            EmployeeLogEldEventList dutyStatusEvents,
            EmployeeLogEldEventList prePostDutyStatus
    ) {

        EmployeeLogEldEventList.ListAccessorModifierEnum modifier =
                EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus;

        ArrayList<EmployeeLogEldEvent> events = new ArrayList<EmployeeLogEldEvent>();
        if (dutyStatusEvents != null && dutyStatusEvents.getEvents(modifier) != null &&
                dutyStatusEvents.getEvents(modifier).size() > 0) {
            events.addAll(dutyStatusEvents.getEvents(modifier));
        }

        if (prePostDutyStatus != null && prePostDutyStatus.getEvents(modifier) != null &&
                prePostDutyStatus.getEvents(modifier).size() > 0) {
            ArrayList<EmployeeLogEldEvent> toAdd = new ArrayList<EmployeeLogEldEvent>();
            for (EmployeeLogEldEvent event : prePostDutyStatus.getEvents(modifier)) {
                boolean foundAtCurrentTime = false;
                if (dutyStatusEvents != null && dutyStatusEvents.getEvents(modifier) != null) {
                    for (EmployeeLogEldEvent dutyStatusEvent : dutyStatusEvents.getEvents(modifier)) {
                        if (dutyStatusEvent.getEventDateTime() != null &&
                                dutyStatusEvent.getEventDateTime().equals(event.getEventDateTime())) {
                            foundAtCurrentTime = true;
                            break;
                        }
                    }
                }
                if (!foundAtCurrentTime) {
                    toAdd.add(event);
                }
            }
            events.addAll(toAdd);
        }
        EmployeeLogEldEventList ell = new EmployeeLogEldEventList();
        ell.setEvents(events);

        return ell;
    }

    /**
     * Adds the other logs that are not found in the main list and returns the result sorted
     * ascending.
     *
     * @param mainLogs  The list of logs (main) that the other logs will be added to.
     * @param otherLogs The logs being considered to be added to the main list.
     */
    public static ArrayList mergeSortedLogs(ArrayList mainLogs, ArrayList otherLogs) {

        // Binary search needs mergedList sorted by the comparator, so mainLogs is expected in
        // ascending order. A log that compares equal to one already present is not added;
        // otherwise it goes in at the insertion point -match - 1. Example: a search result of -3
        // inserts at index 2.
        ArrayList mergedList = new ArrayList(mainLogs);
        ExemptLogTypeBase comparator = new ExemptLogTypeBase("Ascending");
        for (Object unmatched : otherLogs) {
            int match = Collections.binarySearch((List<EmployeeLog>) mergedList, (EmployeeLog) unmatched, comparator);
            if (match < 0) {
                mergedList.add(-match - 1, unmatched);
            }
        }
        // The final sort puts the merged list in the comparator's ascending order before it is
        // returned.
        Collections.sort(mergedList, comparator);
        return mergedList;
    }

    public static EmployeeLog createEmptyLog(
            LogSession session,
            String uid,
            Date date) {

        // The log date is midnight of date in the session rule set's time zone, with all time
        // fields zeroed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(session.ruleSet.getTimeZone());
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date dayEndTime = calendar.getTime();

        EmployeeLog employeeLog = new EmployeeLog();
        employeeLog.setEmployeeId(session.driver.employeeId);
        employeeLog.setLogDate(dayEndTime);
        employeeLog.setDriverType(session.settings);
        employeeLog.setRuleset(session.getCurrentStatus());
        employeeLog.setExemptFromELDUse(session.isSubmitted);

        // use the active log's exempt log type if it has one
        EmployeeLog activeLog = session.findActiveLog();
        employeeLog.setExemptLogType(activeLog != null && activeLog.getExemptLogType() != null ?
                                            activeLog.getExemptLogType() :
                                            session.cycleRule);

        TimeZoneHolder ruleSetTimezone = session.ruleSet;
        // The timezone is set only when the rule set's code is nonzero; otherwise the log keeps
        // the value the EmployeeLog constructor gave it.
        if (ruleSetTimezone.code != 0) {
            employeeLog.setTimezone(ruleSetTimezone);
        }

        employeeLog.getCanadaDeferralType().setCode(0);

        // if the ruleset at the time of log creation is a minimal use profile, set some default values
        if (session.isMinimalProfile()) {
            employeeLog.setHasReturnedToLocation(false);
            employeeLog.setHaulingExplosives(false);
            employeeLog.setOperatesSpecificVehiclesForOilfield(false);
        } else if (!session.isFullProfile()){
            // Profiles that are neither minimal nor full take GPS use for the oilfield flag and
            // false for the other two flags.
            employeeLog.setHasReturnedToLocation(false);
            employeeLog.setHaulingExplosives(false);
            employeeLog.setOperatesSpecificVehiclesForOilfield(session.usesGps);
        } else {
            // A full profile takes its values from session flags, and the explosives flag comes
            // from personal use only when off duty is allowed.
            employeeLog.setHasReturnedToLocation(session.isDirty);
            if (session.isOffDutyAllowed){
                employeeLog.setHaulingExplosives(session.isPersonalUse);
            }
            else{
                employeeLog.setHaulingExplosives(false);
            }
        }

        employeeLog.setEldIdentifier(uid);
        employeeLog.setExemptFrom30MinBreakRequirement(false);
        employeeLog.setCertified(false);
        return employeeLog;

    }

    /**
     * Creates and saves a log for the date whose start-of-day event has bus event value 1, no
     * location, the default origin and interruptPaired false.
     */
    public static EmployeeLog createLogForDate(LogSession session, Date date) {
        BusEvent eventCode = new BusEvent(1);
        return createAndSaveLog(session, date, eventCode, null, null, false, true);
    }

    public static EmployeeLog createAndSaveLog(
            LogSession session,
            Date date,
            BusEvent dutyStatus,
            Location location,
            EventRecordOrigin recordOrigin,
            boolean interruptPaired,
            boolean save
    ) {
        // A freshly generated value becomes the new log's ELD identifier through createEmptyLog.
        final NoteGenerator noteGenerator = new NoteGenerator();

        EmployeeLog employeeLog = EmployeeLogEldUtils.createEmptyLog(
                session,
                noteGenerator.generate(),
                date);

        // A null origin defaults to EditedEnteredByDriver.
        EventRecordOrigin eventRecordOrigin = recordOrigin == null ?
                EventRecordOrigin.EditedEnteredByDriver : recordOrigin;

        // The first event is placed at the company's configured day start on date in the rule
        // set's zone, not at midnight.
        Date startDate = EmployeeLogEldUtils.getStartOfDay(date, session.ruleSet);

        // add a duty status event at the start of the day to the new log
        EmployeeLogEldMandateController controller =
                ((AppContext) AppContext.getInstance()).getController();

        DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
        builder.employeeLog = employeeLog;
        builder.setTimestamp(startDate);
        builder.dutyStatus = dutyStatus;
        builder.origin = eventRecordOrigin;
        builder.setLocation(location);
        builder.interruptPaired = interruptPaired;
        // The builder's version is set to -9999 before the mandate controller builds the event and
        // it is added to the log.
        builder.version = -9999;
        EmployeeLogEldEvent offDuty = controller.createDutyStatusEvent(builder.build());
        employeeLog.addEvent(offDuty);

        // Without save the log exists only in memory. With save, it is stored as the active local
        // copy and then passed to deferral processing for the current user.
        if (save) {
            EmployeeLogFacade employeeLogFacade = EmployeeLogFacade.getInstance(session);
            employeeLogFacade.saveLog(employeeLog, LogCopyType.ACTIVE_LOCAL_LOG.code);
            EmployeeLogEldEventDeferralController defController = new EmployeeLogEldEventDeferralController();
            defController.processLogForDeferral(
                    SessionState.getInstance().getCurrentUser(),
                    employeeLog);
        }

        return employeeLog;
    }

    /**
     * Returns null when there is no current log, no active engine event, the last engine event is
     * not a power-up, or it carries no engine hours. Otherwise the result is the power-up's engine
     * hours plus the hours elapsed since it, rounded to a tenth.
     */
    public static Double getHoursSinceEngineStart() {

        if (SessionState.getInstance().currentLog == null) {
            return null;
        }
        final EmployeeLogEldEvent engineEvent =
                findLastMatchingEvent(
                        SessionState.getInstance().currentLog,
                        EventType.EnginePowerUpPowerDown,
                        null);

        if (engineEvent == null || !engineEvent.isEnginePowerUp()) {
            return null;
        }
        Double lastEngineHours = engineEvent.getEngineHours();

        if (lastEngineHours == null) {
            return null;
        }

        long currentTime =
                ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().getMillis();
        long diff = currentTime - engineEvent.getEventDateTime().getTime();
        // rounded to one decimal
        double hoursSinceStart = Math.round((diff / 60000L) / 60.0 * 10.0) / 10.0;
        // The elapsed time is first truncated to whole minutes by integer division, then converted
        // to hours and rounded to a tenth. Example: 100 minutes give 1.666..., which rounds to
        // 1.7, so 1234.5 engine hours become about 1236.2.
        return lastEngineHours + hoursSinceStart;
    }

    /**
     * Walks the chosen list, filtered or raw, in its stored order and returns the last event
     * before date, or at date when endDateInclusive is set. The walk stops at the first event that
     * fails the test, so the list must be in ascending time order for the result to be the latest
     * such event; an event with a null time also ends the walk. Example: events at 08:00, 10:00
     * and 12:00 with date 10:00 give 08:00, or 10:00 when inclusive.
     */
    public static EmployeeLogEldEvent findLastEventBeforeDate(
            EmployeeLogEldEventList.ListAccessorModifierEnum listModifier,
            EmployeeLog employeeLog, Date date,
            boolean filtered,
            boolean endDateInclusive) {

        List<EmployeeLogEldEvent> eldEvents;

        if (filtered) {
            eldEvents = employeeLog.getEldEventList().getFilteredEvents(listModifier);
        } else {
            eldEvents = employeeLog.getEldEventList().getEvents(listModifier);
        }

        EmployeeLogEldEvent finalEvent = null;

        if (eldEvents.size() > 0 && date != null) {
            for (EmployeeLogEldEvent event : eldEvents) {
                // Date.compareTo returns a negative, zero or positive value, so a bound of 1 also
                // accepts equal times while 0 accepts only earlier ones.
                boolean beforeDate = event.getEventDateTime() != null && event.getEventDateTime().compareTo(date) < (endDateInclusive ? 1 : 0);

                if (beforeDate) {
                    finalEvent = event;
                    continue;
                }
                break;
            }
        }

        return finalEvent;
    }

    /**
     * A null type or code leaves that filter open, and only Active events count. The last match in
     * the log's event list order is returned, or null.
     */
    public static EmployeeLogEldEvent findLastMatchingEvent(EmployeeLog employeeLog,
                                                            EventType type,
                                                            EventCode code) {

        ArrayList<EventType> eventTypes = null;
        if (type != null) {
            eventTypes = new ArrayList<EventType>();
            eventTypes.add(type);
        }
        ArrayList<EventCode> eventCodes = null;
        if (code != null) {
            eventCodes = new ArrayList<EventCode>();
            eventCodes.add(code);
        }
        List<EventStatus> activeStatuses =
                Collections.singletonList(EventStatus.Active);

        EmployeeLogEldEvent existingOdometer = null;
        List<EmployeeLogEldEvent> logEvents = employeeLog.getEventList();

        ArrayList<EmployeeLogEldEvent> eventsToUpdate =
                filterEvents(logEvents, eventTypes, activeStatuses, eventCodes);
        if (eventsToUpdate.size() > 0) {
            existingOdometer = eventsToUpdate.get(eventsToUpdate.size() - 1);
        }

        return existingOdometer;
    }

    public static Double roundHours(Double totalHours, boolean isExemptFromELDUse) {
        if (totalHours == null) {
            return null;
        }
        // ELD-exempt logs keep one decimal place and others keep two.
        int decimalPrecision = isExemptFromELDUse ? 1 : 2;

        // Double.toString gives the shortest decimal text of the double, so 2.675 rounds HALF_UP
        // to 2.68. A BigDecimal built from the double itself would hold 2.67499... and give 2.67.
        String hoursString = Double.toString(totalHours);
        BigDecimal value = new BigDecimal(hoursString).setScale(
                decimalPrecision,
                RoundingMode.HALF_UP);
        return value.doubleValue();
    }

    /**
     * Uses the same string-based rounding for floats: 1.15f becomes 1.2, whereas its exact binary
     * value, 1.1499999..., would round to 1.1.
     */
    public static float roundToOneDecimal(float value) {
        String hoursString = Float.toString(value);
        BigDecimal bigDecimal = new BigDecimal(hoursString)
                .setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * Keeps, in input order, the events that pass all three whitelists; a null or empty whitelist
     * places no limit on that field. Type is compared by identity, code by its int value against
     * EventCode.value, and status with equals. Example: types [EnginePowerUpPowerDown], statuses
     * [Active] and null codes keep every active engine event whatever its code.
     */
    public static ArrayList filterEvents(List<EmployeeLogEldEvent> eldEvents,
                                         List<EventType> allowedEventTypes,
                                         List<EventStatus> allowedEventStatuses,
                                         List<EventCode> allowedEventCodes) {

        // eldEvents is copied first, so a null list throws NullPointerException and the caller's
        // list is only read.
        ArrayList<EmployeeLogEldEvent> eldEventList = new ArrayList<EmployeeLogEldEvent>(eldEvents);

        ArrayList<EmployeeLogEldEvent> filteredList = new ArrayList<EmployeeLogEldEvent>();
        for (EmployeeLogEldEvent eldEvent : eldEventList) {
            boolean contains = false;

            //Filter by eventtype
            if (allowedEventTypes != null && allowedEventTypes.size() > 0) {
                for (EventType eventType : allowedEventTypes) {
                    if (eldEvent.getEventType() == eventType) {
                        contains = true;
                        break;
                    }
                }
            } else {
                contains = true;
            }

            //Filter by eventcode
            boolean containsCode = false;
            if (allowedEventCodes != null && allowedEventCodes.size() > 0) {
                for (EventCode eventCode : allowedEventCodes) {
                    if (eldEvent.getEventCode() == eventCode.value) {
                        containsCode = true;
                        break;
                    }
                }
            } else {
                containsCode = true;
            }

            boolean containsStatus = false;
            if (allowedEventStatuses != null && allowedEventStatuses.size() > 0) {
                for (EventStatus eventStatus : allowedEventStatuses) {
                    // When a status whitelist is given, each event needs a non-null record status,
                    // because equals is called on it.
                    if (eldEvent.getEventRecordStatus().equals(eventStatus)) {
                        containsStatus = true;
                        break;
                    }
                }
            } else {
                containsStatus = true;
            }

            if (contains && containsCode && containsStatus) {
                filteredList.add(eldEvent);
            }
        }
        return filteredList;
    }

    /**
     * Matches events whose diagnostic code string equals stringCode exactly. Events without a
     * diagnostic code are skipped, and a null stringCode matches nothing.
     */
    public static ArrayList<EmployeeLogEldEvent> filterEventsByCode(
            List<EmployeeLogEldEvent> eldEvents,
            String stringCode) {
        ArrayList<EmployeeLogEldEvent> filteredList = new ArrayList<EmployeeLogEldEvent>();
        for (EmployeeLogEldEvent eldEvent : eldEvents) {
            if (eldEvent.getDiagnosticCode() == null || !eldEvent.getDiagnosticCode().equals(stringCode)) {
                continue;
            }
            filteredList.add(eldEvent);
        }
        return filteredList;
    }

    /**
     * Drops every event in InactiveChanged status from the log's event list and from its related
     * unidentified event list, and keeps the rest in order. A null log is left alone. The related
     * unidentified list is replaced with a new list, so a log that had none ends up with an empty
     * one.
     */
    public static void removeDeletedEvents(EmployeeLog log) {
        ArrayList<EmployeeLogEldEvent> eldEvents = new ArrayList<EmployeeLogEldEvent>();
        ArrayList<EmployeeLogEldEvent> unidentifiedEvents = new ArrayList<EmployeeLogEldEvent>();
        if (log != null) {
            if (log.getEventList() != null && log.getEventList().size() > 0) {
                for (EmployeeLogEldEvent event : log.getEventList()) {
                    if (!event.isInactiveChanged()) {
                        eldEvents.add(event);
                    }
                }
            }

            if ((log.getRelatedUnidentifiedEventList() != null) &&
                    (log.getRelatedUnidentifiedEventList().getEldEvents().size() > 0)) {
                for (EmployeeLogEldEvent event : log.getRelatedUnidentifiedEventList().getEldEvents()) {
                    if (!event.isInactiveChanged()) {
                        unidentifiedEvents.add(event);
                    }
                }
            }
        }
        if (log != null) {
            log.replaceEvents(eldEvents);
            EmployeeLogEldEventList unidList = new EmployeeLogEldEventList();
            unidList.setEvents(unidentifiedEvents);
            log.setRelatedUnidentifiedEventList(unidList);
        }
    }

    /**
     * Returns the open, non-end event of the list that has the same time as the given pairable
     * event, or null.
     *
     * @return the EmployeeLogEldEvent corresponding to eventToPair
     */
    public static EmployeeLogEldEvent findPairedEvent(EmployeeLogEldEvent eventToPair, List<EmployeeLogEldEvent> totalList) {

        // eventToPair must be non-null, and only pairable events are matched. The result is the
        // first open-ended event in totalList that is not a no-driver-indication event and has
        // exactly the same timestamp. Events that reach the time check need a non-null timestamp,
        // because equals is called on it.
        EmployeeLogEldEvent matchedEvent = null;
        if (eventToPair.isPairable()) {
            for (EmployeeLogEldEvent event : totalList) {
                if (event.isOpenEnded() &&
                        !event.isNoDriverIndication() &&
                        event.getEventDateTime().equals(eventToPair.getEventDateTime())) {
                    matchedEvent = event;
                    break;
                }
            }
        }
        return matchedEvent;
    }

    /**
     * Data diagnostic events use code 4 of the same malfunction/diagnostic type, where
     * getMalfunctionEvents uses code 2.
     */
    public static ArrayList getDataDiagnosticEvents(EmployeeLog employeeLog) {
        EmployeeLogEldEventList eldEventList = employeeLog.getEldEventList();
        List<EventType> eventTypes = Arrays.asList(EventType.Malfunction_DataDiagnosticDetection);
        List<EventCode> eventCodes = Arrays.asList(new EventCode(4));
        List<EventStatus> eventStatuses =
                Arrays.asList(
                        EventStatus.Active, EventStatus.InactiveChanged, EventStatus.InactiveChangeRequested,
                        EventStatus.InactiveChangeRejected);
        return filterEvents(eldEventList.getEldEvents(), eventTypes, eventStatuses, eventCodes);
    }

    /**
     * Returns duty status changes, intermediate logs and driver-indication changes in the four
     * listed statuses, with no code filter, in the order of the log's list.
     */
    public static ArrayList getDutyStatusEvents(EmployeeLog employeeLog) {
        EmployeeLogEldEventList eldEventList = employeeLog.getEldEventList();

        List<EventType> eventTypes = Arrays.asList(EventType.DutyStatusChange, EventType.IntermediateLog, EventType.ChangeInDriversIndication);
        List<EventStatus> eventStatuses =
                Arrays.asList(
                        EventStatus.Active, EventStatus.InactiveChanged, EventStatus.InactiveChangeRequested,
                        EventStatus.InactiveChangeRejected);
        return filterEvents(eldEventList.getEldEvents(), eventTypes, eventStatuses, null);
    }

    /**
     * Returns the unassigned events that do not fall within a driver indication period of the log.
     * Unassigned drive events paired with a driver indication event, pair start, end and user
     * edited events are always kept.
     */
    public static List filterUnassignedEvents(EmployeeLog employeeLog, List unassignedDriving) {
        // With nothing to filter or no log, the input list itself is returned, not a copy.
        if ((unassignedDriving == null) ||
                (unassignedDriving.size() <= 0) ||
                (employeeLog == null)) {
            return unassignedDriving;
        }

        ArrayList allEvents = new ArrayList();
        new ArrayList();
        // start/end times of the driver indication periods
        ArrayList<Pair<DateTime, DateTime>> pairRanges = new ArrayList<>();
        // The indication list alternates starts and their ends (see getDriverIndicationEvents),
        // which is why the end lookup below searches this list.
        ArrayList<EmployeeLogEldEvent> driverIndications =
                EmployeeLogEldUtils.getDriverIndicationEvents(employeeLog.getEventList());
        for (EmployeeLogEldEvent driverIndication : driverIndications) {
            if (driverIndication != null && driverIndication.isPairStart()) {
                DateTime startTime = new DateTime(driverIndication.getEventDateTime());
                EmployeeLogEldEvent endEvent =
                        EmployeeLogEldUtils.findNextMatchingEvent(driverIndication, driverIndications);
                // A start with no end found leaves the range open, so it covers every later time.
                DateTime endTime = endEvent != null && endEvent.isNoDriverIndication() ?
                        new DateTime(endEvent.getEventDateTime()) :
                        null;
                pairRanges.add(new Pair(startTime, endTime));
            }
        }


        for (Object unassignedObject : unassignedDriving) {
            if (unassignedObject == null) {
                continue;
            }
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) unassignedObject;
            if (event.getEventDateTime() == null) {
                continue;
            }

            // These events are kept whatever the ranges: unassigned drive events whose paired
            // event in the unassigned list is one of the log's indication events, pair starts,
            // no-driver-indication events, and events edited or entered by the driver.
            if ((event.isUnassignedDrive() &&
                        driverIndications.contains(EmployeeLogEldUtils.findPairedEvent(event, unassignedDriving))) ||
                    event.isPairStart() ||
                    event.isNoDriverIndication() || 
                    event.isEditedEnteredByDriver()) {
                allEvents.add(unassignedObject);
                continue;
            }

            boolean inRange = false;
            DateTime eventDate = new DateTime(event.getEventDateTime());

            // Ranges are inclusive at both ends. Example: a range from 09:00 to 11:00 drops
            // unassigned events at 09:00, 10:30 and 11:00 and keeps one at 11:01.
            for (Pair<DateTime, DateTime> range : pairRanges) {
                DateTime start = range.first;
                DateTime end = range.second;

                // at or after the start
                boolean inRangeStart = start != null
                        && (eventDate.isAfter(start)
                        || eventDate.isEqual(start));

                // at or before the end, or no end
                boolean inRangeEnd = end == null
                        || eventDate.isBefore(end)
                        || eventDate.isEqual(end);

                inRange = inRangeStart && inRangeEnd;

                if (inRange) {
                    break;
                }
            }

            if (!inRange) {
                allEvents.add(event);
            }
        }

        // Null entries and events without a time are dropped, and kept events stay in input order.
        return allEvents;
    }

    /** The start of the log day that holds date, in the given home-terminal time zone. */
    public static Date getLogDate(Date date, TimeZoneHolder timeZone) {
        // The calendar day of date in that zone is kept, so an instant earlier than the configured
        // start time maps to that same day's start, which is later than the instant, not to the
        // previous day's start.
        return toStartOfDayDateTime(new DateTime(date), timeZone).toDate();
    }

    /** The end of the log day that holds dateTime (the start of the next log day), in the given time zone. */
    public static DateTime getLogEndTime(DateTime dateTime, TimeZoneHolder timeZone) {
        // Example: with a day start of 00:00 in the zone, 15:20 on the 5th gives 00:00 on the 6th.
        return toStartOfDayDateTime(dateTime, timeZone).plusDays(1);
    }

    // Listener slots other classes read and replace (each holds a consumer of log snapshots).
    public static ValueConsumer<LogSnapshot> logCache;
    public static ValueConsumer<LogSnapshot> logSnapshotStore;
    public static ValueConsumer<LogSnapshot> eventCache;

    /** Coordinates recorded at reduced precision keep one decimal. */
    public static float roundCoordinate(float value) {
        return roundToOneDecimal(value);
    }

    /** The same instant moved by the time zone's offset at that time. */
    public static Date toTimeZone(Date date, TimeZoneHolder timeZone) {
        // Example: for a zone at UTC-5 at that instant, getOffset returns -18000000 ms, so the
        // result's millisecond value is five hours earlier. Daylight time is included because the
        // offset is taken at that instant.
        return new Date(date.getTime() + timeZone.getTimeZone().getOffset(date.getTime()));
    }

    /** The start of the log day (the company's day start) on the log date. */
    public static Date getLogStartDate(Date logDate, TimeZoneHolder timeZone) {
        return getStartOfDay(logDate, timeZone);
    }

    /** A null type or code means no filter on it. */
    public static EmployeeLogEldEvent findLastEvent(EmployeeLog log, EventType type, EventCode code) {
        return findLastMatchingEvent(log, type, code);
    }

    /**
     * The event of the list in effect at the time: the last one (in time order) that starts at or
     * before it (strictly before unless inclusive). activeOnly skips inactive events. Null when none.
     */
    public static EmployeeLogEldEvent findEventAtTime(EmployeeLogEldEventList.ListAccessorModifierEnum list, EmployeeLog log, Date time,
            boolean activeOnly, boolean inclusive) {
        // Ties on start time go to the later event in list order, because an equal start also
        // replaces found. The whole list is scanned, so apart from ties its order does not matter.
        // Example: events at 08:00 and 10:00 with time 10:00 give 08:00, or 10:00 when inclusive.
        EmployeeLogEldEvent found = null;
        for (EmployeeLogEldEvent event : log.getEldEventList().getEvents(list)) {
            Date start = event.getEventDateTime();
            if (start == null || (activeOnly && !event.isActive())) {
                continue;
            }
            boolean starts = inclusive ? !start.after(time) : start.before(time);
            if (starts && (found == null || !start.before(found.getEventDateTime()))) {
                found = event;
            }
        }
        return found;
    }

    /** Another name of clearPersonalConveyanceAndSave. */
    public static EmployeeLog reconcileEvents(EmployeeLog log, BusEvent eventCode, EventRecordOrigin origin, DriverProvision provision) {
        return clearPersonalConveyanceAndSave(log, eventCode, origin, provision);
    }

    /** The current time of day, in the time zone, placed on the log date. */
    public static Date getCurrentTimeForLog(Date logDate, TimeZoneHolder timeZone) {
        // Setting year, month and day keeps the current hour, minute, second and millisecond.
        // Example: at 14:05 now and a log date of the 3rd, the result is 14:05 on the 3rd in that
        // zone.
        Calendar now = Calendar.getInstance(timeZone.getTimeZone());
        now.setTime(DateFormats.now());
        Calendar day = Calendar.getInstance(timeZone.getTimeZone());
        day.setTime(logDate);
        now.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return now.getTime();
    }
}
