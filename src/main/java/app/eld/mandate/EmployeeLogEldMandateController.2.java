package app.eld.mandate;

import android.util.Pair;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.EventQuery;
import app.eventlog.DutyContext;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.logcontroller.EmployeeLogControllerBase;
import logging.Logger;
import app.logs.LogSession;
import app.rules.BusEvent;
import app.rules.ComplianceType;
import app.rules.LogCopyType;
import app.rules.RulesetType;
import app.rules.DataDiagnostic;
import app.rules.TimeZoneHolder;
import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldEventComparator;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.compare.EmployeeLogEldEventDateComparator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Center for controller logic for handling modifications to employee logs.
 */
public class EmployeeLogEldMandateController extends EmployeeLogControllerBase {

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86400000. A duty pair lasting this long or longer is
     * dropped.
     */
    private static final long SERVER_DATE_TIME_RANGE = 86400000L;

    @Override
    public final void flushLogs() {
        // Nothing is queued when the session has no last event.
        LogSession session = SessionState.getInstance().getCurrentUser();
        if (session.lastEvent == null) {
            return;
        }

        ExecutorService threadPool = Executors.newSingleThreadExecutor();

        Runnable processEventsTask = new EventProcessingTask(this, session.lastEvent, session);

        // Processing runs on a background thread, so this returns before it finishes.
        threadPool.execute(processEventsTask);
    }

    /**
     * Method to find paired duty status event pairs by duty start, duty end date range within 24 hours
     *
     * @param unboundEvents a list of unbound events that have yet to be grouped
     * @return the events that fall within a paired duty period
     */
    public static ArrayList<EmployeeLogEldEvent> findPairedEvents(ArrayList<EmployeeLogEldEvent> unboundEvents) {
        EldEventFacade.getDefault();

        // This is a working copy, so the caller's list is never reordered or shortened here.
        ArrayList<EmployeeLogEldEvent> events = new ArrayList<>(unboundEvents);

        // group events by duty start / duty end
        HashMap<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>> eventPairs = new HashMap<>();

        // aggregate events by duty status change events
        ArrayList<EventType> filterEventTypes = new ArrayList<>();
        filterEventTypes.add(EventType.DutyStatusChange);
        List<EventStatus> filterStatuses = Collections.singletonList(EventStatus.Active);
        ArrayList<EmployeeLogEldEvent> dutyStatusEvents = EmployeeLogEldUtils.filterEvents(events, filterEventTypes, filterStatuses, null);

        // sort the entries
        Collections.sort(dutyStatusEvents, new EmployeeLogEldEventComparator());

        // group into duty start / duty end event pairs
        EmployeeLogEldEvent lastDutyStartEvent = null;
        for (EmployeeLogEldEvent evt : dutyStatusEvents) {
            // Codes 3 and 4 are taken as duty start and duty end. A second start before any end
            // drops the earlier open start, so only the latest start in a run is paired. An end
            // with no open start is ignored.
            switch (evt.getEventCode()) {
                case 3: // duty start
                    if (lastDutyStartEvent != null) {
                        if (eventPairs.containsKey(lastDutyStartEvent)) {
                            eventPairs.remove(lastDutyStartEvent);
                        }
                    }
                    eventPairs.put(evt, new Pair<>(evt, null));
                    lastDutyStartEvent = evt;
                    break;
                case 4: // duty end
                    Pair<EmployeeLogEldEvent, EmployeeLogEldEvent> pair = eventPairs.get(lastDutyStartEvent);
                    if (lastDutyStartEvent != null && eventPairs.containsKey(lastDutyStartEvent) && pair.second == null) {
                        eventPairs.put(lastDutyStartEvent, new Pair<>(lastDutyStartEvent, evt));
                    }
                    // a duty end always closes the current duty start
                    lastDutyStartEvent = null;
                    break;
                default:
                    break;
            }
        }

        // filter out duty start / end pairs that are out of range within 24 hours of each other
        // also complete the eventPair entry for any get sent in with only a start date / time
        Set<HashMap.Entry<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>>> entrySet = eventPairs.entrySet();
        HashMap<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>> filteredEvents = new HashMap<>();
        for (HashMap.Entry<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>> e : entrySet) {
            Pair<EmployeeLogEldEvent, EmployeeLogEldEvent> pair = e.getValue();
            EmployeeLogEldEvent start = pair.first;
            EmployeeLogEldEvent end = pair.second;

            if (start != null && end != null) {
                if (start.getEventTime() != null && end.getEventTime() != null) {
                    long startTime = new DateTime(start.getEventTime()).getMillis();
                    long endTime = new DateTime(end.getEventTime()).getMillis();

                    // Pairs where either time is after the current UTC instant are dropped without
                    // notice.
                    long serverDateTime = new DateTime(DateTimeZone.UTC).getMillis();
                    if (startTime <= serverDateTime && endTime <= serverDateTime) {
                        long timeDifference = (endTime - startTime);

                        // if the timeDifference is less than 0 than we should NOT pair these events.
                        if (timeDifference < 0 || timeDifference >= SERVER_DATE_TIME_RANGE) {
                            continue;
                        }

                        // Equal start and end times are still paired. Only the end event's end
                        // time is moved.
                        if (timeDifference == 0) {
                            // the end date/time is the same as the start time, so move the end time
                            end.setEventEndTime(new DateTime(endTime).plusMinutes(1).toDate());
                        }
                        filteredEvents.put(start, new Pair<>(start, end));
                    }
                }
            } else if (start != null && start.getEventTime() != null) {
                long startTime = new DateTime(start.getEventTime()).getMillis();
                long endTime = new DateTime(DateTimeZone.UTC).getMillis();
                long timeDifference = endTime - startTime;

                // if the timeDifference is negative, then we should NOT pair these events.
                if (timeDifference < 0 || timeDifference >= SERVER_DATE_TIME_RANGE) {
                    continue;
                }

                filteredEvents.put(start, new Pair<>(start, end));
            }
        }

        // collect the paired events and any other event that falls within a paired duty period
        ArrayList<EmployeeLogEldEvent> reassignedEvents = new ArrayList<>();
        // This walks the input order, not the sorted order. Duty end events are never keys in
        // filteredEvents, so an end is added only through its start's pair, when the start is
        // visited. Any other event with a time is added at most once, on the first kept range that
        // contains it.
        for (EmployeeLogEldEvent event : events) {
            int code = event.getEventCode();
            if (code == 3 || code == 4) {
                // paired events are taken from the filtered pairs
                if (filteredEvents.containsKey(event)) {
                    Pair<EmployeeLogEldEvent, EmployeeLogEldEvent> eventPair = filteredEvents.get(event);
                    if (eventPair != null) {
                        if (eventPair.first != null) {
                            reassignedEvents.add(eventPair.first);
                        }
                        if (eventPair.second != null) {
                            reassignedEvents.add(eventPair.second);
                        }
                    }
                }
            } else if (event.getEventTime() == null) {
                // skip
            } else {
                Set<HashMap.Entry<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>>> pairs = filteredEvents.entrySet();
                for (HashMap.Entry<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>> p : pairs) {
                    if (p != null) {
                        Pair<EmployeeLogEldEvent, EmployeeLogEldEvent> pValue = p.getValue();
                        if (pValue != null) {
                            EmployeeLogEldEvent startEvent = pValue.first;
                            EmployeeLogEldEvent endEvent = pValue.second;
                            Date rangeStart = null;
                            Date rangeEnd = null;
                            if (startEvent != null && endEvent != null) {
                                rangeStart = startEvent.getEventTime();
                                rangeEnd = endEvent.getEventTime();
                            } else if (startEvent != null) {
                                rangeStart = startEvent.getEventTime();
                                rangeEnd = new DateTime(DateTimeZone.UTC).toDate();
                            }

                            if (event.getEventTime() != null && rangeStart != null && rangeEnd != null) {
                                // Both bounds are inclusive, so an event exactly at the duty start
                                // or duty end counts. An open pair's range runs up to the current
                                // UTC instant.
                                boolean isEventTimeWithInRange = (!event.getEventTime().before(rangeStart) && !event.getEventTime().after(rangeEnd));
                                if (isEventTimeWithInRange) {
                                    reassignedEvents.add(event);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // collect the original events that match the reassigned events
        ArrayList<EmployeeLogEldEvent> removedEvents = new ArrayList<>();
        // The result holds the caller's own instances in input order, matched by GUID ignoring
        // case. Every event must have a non-null GUID here. An event listed twice in
        // reassignedEvents is still returned once, because of the break.
        for (EmployeeLogEldEvent event : events) {
            for (EmployeeLogEldEvent asgnEvent : reassignedEvents) {
                if (event.getEventGuid().equalsIgnoreCase(asgnEvent.getEventGuid())) {
                    removedEvents.add(event);
                    break;
                }
            }
        }

        return removedEvents;
    }

    /**
     * Helper to deduce the event time overlapping constraints
     *
     * @param events              - the eventProxy collection to inspect
     * @param currentPrimaryKey   - primary key to exclude from the check
     * @param manualStartDateTime - manual start date time, or duty status start date time, which cannot overlap with an existing eventProxy
     * @param originalEvent       - end date time of the range to check, or null
     * @param serialNumber        - the serial number of the eob associated to the manual time
     * @return OverlapResult - NoOverlap, OverlapSameSn, or OverlapDiffSn
     */
    public static OverlapResult checkOverlap(ArrayList<EmployeeLogEldEvent> events, Long currentPrimaryKey,
                                              Date manualStartDateTime, Date originalEvent, String serialNumber) {
        ArrayList<EmployeeLogEldEvent> evts = new ArrayList<>(events);

        for (EmployeeLogEldEvent evt : events) {
            // get next available event following eventProxy in collection

            EmployeeLogEldEvent nextEvent = EmployeeLogEldUtils.findFirstActiveEventAfter(evt.getEventTime(), evts);

            // exclude self; only active, automatically recorded duty status events with code 3 are considered
            if ((evt.getEventType().code == EventType.DutyStatusChange.code)
                    && evt.isActiveStatusChange()
                    && (evt.getRecordOrigin() == EventRecordOrigin.AutomaticallyRecorded
                    || evt.getRecordOrigin() == EventRecordOrigin.AssumedFromUnidentifiedDriverProfile)
                    && (evt.getEventCode() == 3)
                    && currentPrimaryKey != evt.getPrimaryKey()) {

                // find bounding dateTimes where we may encounter an overlap
                // default to the end of the current day
                String timeZoneName = SessionState.getInstance().getCompanyConfig().getTimezoneName();
                TimeZoneHolder ruleset = SessionState.getInstance().getCurrentUser().ruleSet;
                // The boundary defaults to the end of that event's day in the company time zone.
                // The next active event's time replaces it when one exists.
                Date nextDateTimeGroupBoundary = EmployeeLogEldUtils.getEndOfDay(timeZoneName, evt.getEventTime(), ruleset);

                // will have to update the default for the current eventProxy existence
                if (nextEvent instanceof EmployeeLogEldEvent && nextEvent.getEventTime() != null) {
                    nextDateTimeGroupBoundary = nextEvent.getEventTime();
                }

                // overlap found

                if (manualStartDateTime != null && originalEvent != null && evt.getEventTime() != null &&
                        manualStartDateTime.getTime() < nextDateTimeGroupBoundary.getTime() &&
                        originalEvent.getTime() > evt.getEventTime().getTime()) {
                    // yes, we had an overlap on the endtime
                    if (serialNumber != null && !serialNumber.equalsIgnoreCase(evt.getSerialNumber())) {
                        // yes, this evt reflects an overlap with a different serial number
                        return OverlapResult.OVERLAP_DIFFERENT_SERIALNUMBER;
                    }
                    // yes, this evt reflects an overlap with same serial number
                    return OverlapResult.OVERLAP_SAME_SERIALNUMBER;
                } else if (manualStartDateTime != null && originalEvent == null && evt.getEventTime() != null &&
                        (manualStartDateTime.getTime() < evt.getEventTime().getTime() ||
                                (manualStartDateTime.getTime() < nextDateTimeGroupBoundary.getTime()))) {
                    // there's an overlap on the start or en time, just a single auto-generated eventProxy scenario
                    if (serialNumber != null && !serialNumber.equalsIgnoreCase(evt.getSerialNumber())) {
                        return OverlapResult.OVERLAP_DIFFERENT_SERIALNUMBER;
                    }
                    return OverlapResult.OVERLAP_SAME_SERIALNUMBER;
                }
            }
        }

        // no overlaps found
        return OverlapResult.NO_OVERLAP;
    }

    /**
     * The key is put in the map even when the value is null or empty, so the type still shows up
     * in the map's key set. Values are stored lower-cased, so serials that differ only in case
     * collapse into one entry.
     */
    public static void addLowerCaseValue(HashMap<ComplianceType, HashSet<String>> map, ComplianceType code, String value) {
        HashSet<String> items = new HashSet<>();
        if (map.containsKey(code)) {
            items = map.get(code);
        } else {
            map.put(code, items);
        }

        if (!GeneralUtilsKt.isNullOrEmpty(value) && !items.contains(value.toLowerCase())) {
            items.add(value.toLowerCase());
        }
    }

    /**
     * Deactivates and clones the active duty status events, and updates the pending ones,
     * whose ruleset differs from the given ruleset.
     *
     * @param events       - the events
     * @param eventRuleset - the ruleset of the user
     * @return modified list of events
     */
    public static List<EmployeeLogEldEvent> cloneEventsForRuleset(List<EmployeeLogEldEvent> events, RulesetType eventRuleset) {
        // When provisioning is enabled and the target ruleset is Canadian, the list is returned
        // unchanged.
        if (SessionState.getInstance().getTripCache().isProvisionEnabled && eventRuleset.isCanadianRuleset()) {
            return events;
        }

        ArrayList<EmployeeLogEldEvent> clonedEvents = new ArrayList<>();
        for (EmployeeLogEldEvent event : events) {
            if (event.getEventType() != EventType.DutyStatusChange) {
                continue;
            }

            if (!event.isActiveStatusChange() && !event.isPendingChange()) {
                continue;
            }

            RulesetType newRuleSet = eventRuleset;
            RulesetType existingRuleset = event.getRuleset();
            // An event changes only if both rulesets are Canadian or both are not, and their ids
            // differ. A change between Canadian and non-Canadian rulesets leaves the event
            // untouched. Active events become a deactivated original plus a clone; pending events
            // are updated in place.
            if (
                    (existingRuleset.isCanadianRuleset() && newRuleSet.isCanadianRuleset()) ||
                            (!existingRuleset.isCanadianRuleset() && !newRuleSet.isCanadianRuleset())) {
                if (newRuleSet.id != existingRuleset.id) {
                    if (event.isActiveStatusChange()) {
                        clonedEvents.addAll(deactivateAndCloneEvent(event, resolveProvisionStatus(event.getRuleset(), newRuleSet)));
                    } else if (event.isPendingChange()) {
                        event.setRuleset(resolveProvisionStatus(event.getRuleset(), newRuleSet));
                    }
                }
            }
        }

        // Additions wait until the loop has ended, because adding to the list while iterating it
        // would throw. The deactivated original is already in the list, so the contains check
        // keeps it from being added twice. The input list is modified and must allow adds.
        for (EmployeeLogEldEvent event : clonedEvents) {
            if (!events.contains(event)) {
                events.add(event);
            }
        }

        return events;
    }

    /**
     * Deactivates the specified event and clones that event with the specified ruleset
     *
     * @param event           - the original event that is going to be deactivated
     * @param newEventRuleset - the new event ruleset you want to clone and update to
     * @return - return the list of two events, the original deactivate event and the cloned event
     */
    public static ArrayList<EmployeeLogEldEvent> deactivateAndCloneEvent(EmployeeLogEldEvent event, RulesetType newEventRuleset) {
        ArrayList<EmployeeLogEldEvent> clonedEvents = new ArrayList<>();
        // The event time, type and ruleset must be non-null, or this throws before anything is
        // changed.
        Logger.debug("deactivateAndCloneEvent", String.format("Event time: [%s] eventType: [%s] event ruleset: [%s] new ruleset: [%s]",
                event.getEventTime().toString(), event.getEventType().toString(), event.getRuleset().getDisplayName(), newEventRuleset.getDisplayName()));
        // mark existing key as inactive
        event.markInactive();
        event.setPreviousEvent(null);
        clonedEvents.add(event);
        // setup copy
        EldEventFacade eldEvents = EldEventFacade.getDefault();
        // The copy is read back by the original's primary key, so the original must already be
        // stored. The key is narrowed to int.
        EmployeeLogEldEvent eventCopy = eldEvents.getEvent((int) event.getPrimaryKey());

        eventCopy.setPrimaryKey(-1L); // force insert of new eventProxy
        eventCopy.setEventGuid(UUID.randomUUID().toString());
        // reset the sequence number
        eventCopy.setSequenceNumber(-2);
        eventCopy.setEventStatus(EventStatus.InactiveChangeRequested);
        eventCopy.setRequiresSync(true);

        // update copy with the new ruleset
        eventCopy.setRuleset(newEventRuleset);
        eventCopy.setOriginalKey(0L);
        clonedEvents.add(eventCopy);

        // The deactivated original comes first, then the copy.
        return clonedEvents;
    }

    @Override
    public final void addEvent(EmployeeLog employeeLog, Date eventDateTime, Location location, String authorName,
                            int eventCode, String note, Float odo, boolean truckMoving, boolean localOnly) {
        // Allocate eventProxy and assign standard properties: code, type, time
        EmployeeLogEldEvent localEvent = new EmployeeLogEldEvent(
                eventDateTime, eventCode, EventType.ChangeInDriversIndication);
        DutyContext eventsController = getEventsController();
        setEventComment(eventsController, localEvent);

        // Code 0 clears the remark and its author. Any other code stores the author name as the
        // remark.
        if (eventCode == 0) {
            localEvent.setRemark(null);
            localEvent.setRemarkAuthor(null);
        } else {
            localEvent.setRemark(authorName);
        }

        // driver manual entry
        localEvent.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
        localEvent.setOdometer(odo);
        localEvent.setNote(note);
        // The odometer scale is set only when EOBR data is enabled, the reader is connectable and
        // the controller is available. In every other case the speed is set instead.
        if (SessionState.getInstance().eobrDataEnabled) {
            if (getEobrReader().isConnectable() && eventsController != null && eventsController.isAvailable) {
                localEvent.setOdometerScale(SessionState.getInstance().odometerScale);
            } else {
                setEventSpeed(eventsController, localEvent);
            }
        } else {
            setEventSpeed(eventsController, localEvent);
        }

        applyLocation(localEvent, getEngineHoursAndDistance(null, localEvent.getEventTime()), eventsController);

        // Codes 1 and 2 override the caller's truckMoving flag, and other codes keep it. This must
        // come before setLocationData, which reads the flag.
        switch (eventCode) {
            case 1:
                truckMoving = true;
                break;
            case 2:
                truckMoving = false;
                break;
        }

        localEvent.setLocationData(location, eventsController, truckMoving);
        updateGpsLocation(getCurrentUser(), employeeLog.getEffectiveRuleset(), localEvent);

        // The description is copied only when a location is given and the log is not exempt from
        // ELD use.
        if (location != null && !employeeLog.isExemptFromELDUse()) {
            localEvent.setLocationDescription(location.getDescription());
        }

        applyPositioningCompliance(employeeLog, localEvent);

        setRelatedFlags(getCurrentUser(), employeeLog, localEvent);
        applyTripInformation(localEvent, SessionState.getInstance().getTripInformation(), eventsController);

        // -9999 marks a local-only event. It is set before the save so that it is stored.
        if (localOnly) {
            localEvent.setSequenceNumber(-9999);
        }

        employeeLog.addEvent(localEvent);
        saveEvent(employeeLog, localEvent, eventsController,
                "EmployeeLogEldMandateController.CreateChangeInDriversIndicationEvent");
    }

    @Override
    public final List<EmployeeLogEldEvent> dedupeEvents(List<EmployeeLogEldEvent> events) {
        EldEventFacade eldEvents = EldEventFacade.getDefault();
        // The current log is read again for each event. The list is returned as given.
        for (EmployeeLogEldEvent event : events) {
            EmployeeLog log = SessionState.getInstance().currentLog;
            EmployeeLogEldUtils.saveRelatedPriorLogEvents(
                    this, eldEvents, SessionState.getInstance().getCurrentUser(), log, event);
        }
        return events;
    }

    public final HashSet<DataDiagnostic> getActiveDutyStatuses(DateTime logBeginDate, EmployeeLog log, LogSession session) {

        HashSet<DataDiagnostic> activeStatuses = new HashSet<>();
        HashSet<DataDiagnostic> driverDataDiagnostics = new HashSet<>();

        EldEventFacade eventFacade = EldEventFacade.getDefault();

        DateTime endDate = log != null ? log.getLogEndDateTime() : DateFormats.toDateTime(DateFormats.now());
        // Get diagnostic events for the given date range
        ArrayList<EmployeeLogEldEvent> diagnosticEvents = getMalfunctionEvents(logBeginDate, endDate, session);
        if (diagnosticEvents.size() > 0) {
            // sort the list based on the event date
            Collections.sort(diagnosticEvents, new EmployeeLogEldEventDateComparator());

            // The list is sorted by date, so a later code 4 clears an earlier code 3 for the same
            // diagnostic. UNIDENTIFIED_DRIVING_RECORDS is never added here; it comes only from the
            // device check below.
            for (int i = 0; i < diagnosticEvents.size(); i++) {
                if (diagnosticEvents.get(i).isDiagnosticEvent()) {
                    DataDiagnostic evt = DataDiagnostic.fromCode(diagnosticEvents.get(i).getTypeCode());
                    // relatedEvent is set on the shared enum constant, so it ends up holding the
                    // last event processed for that diagnostic.
                    evt.relatedEvent = diagnosticEvents.get(i);
                    if (3 == diagnosticEvents.get(i).getEventCode() &&
                            evt != DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS) {
                        driverDataDiagnostics.add(evt);
                    } else if (4 == diagnosticEvents.get(i).getEventCode()) {
                        driverDataDiagnostics.remove(evt);
                    }
                }
            }
        }
        activeStatuses.addAll(driverDataDiagnostics);

        // check for logged into eob with unidentified profile (unassigned driving)
        if ((getEobrReader() != null) && getEobrReader().isConnectable() && getEobrReader().getDeviceUnitId() != null && log != null) {
            String timeZone = SessionState.getInstance().getCompanyConfig().getTimezoneName();
            Date day = EmployeeLogEldUtils.parseTimeOfDay(timeZone, log.getLogDate(), session.ruleSet);
            // The look-back window is 7 days, or 14 when provisioning is enabled and the log has a
            // special driving event. Example: for a log day starting on the 20th, the search
            // begins on the 13th, or on the 6th.
            int days = 7;
            if (SessionState.getInstance().getTripCache().isProvisionEnabled && log.hasSpecialDrivingEvent()) {
                days = 14;
            }
            Date dueDateWindow = DateFormats.addDays(day, -days);
            String eobDeviceUnitId = getEobrReader().getDeviceUnitId();
            EmployeeLogEldEvent unassignedDrivingEvent = eventFacade.findEventWithStatus(dueDateWindow, eobDeviceUnitId);
            if (unassignedDrivingEvent != null) {
                DataDiagnostic evt = DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS;
                evt.relatedEvent = unassignedDrivingEvent;
                activeStatuses.add(evt);
            }
        }
        return activeStatuses;
    }

    public final Set<ComplianceType> getComplianceStatusKeys(EmployeeLog log, LogSession session) {
        HashMap<ComplianceType, HashSet<String>> statuses = new HashMap<>();

        // The empty-string fallback means no serial-numbered event matches when there is no
        // connected device id.
        String deviceUnitId = getEobrReader().isConnectable() && !GeneralUtilsKt.isNullOrEmpty(getEobrReader().getDeviceUnitId()) ? getEobrReader().getDeviceUnitId() : "";

        // first, get the malfunction events
        DateTime endDate = log != null ? log.getLogEndDateTime() : DateFormats.toDateTime(DateFormats.now());
        ArrayList<EmployeeLogEldEvent> compliances = getMalfunctionEvents(null, endDate, session);

        // then add up the compliance events
        ComplianceType evt = ComplianceType.NONE;

        ArrayList<String> eventTypes = new ArrayList<>();
        for (ComplianceType type : ComplianceType.values()) {
            eventTypes.add(type.code);
        }
        // Events are applied in the order returned, without sorting. A code 2 cancels only a code
        // 1 that came before it.
        for (int x = 0; x < compliances.size(); x++) {
            EmployeeLogEldEvent event = compliances.get(x);
            // Events whose type code matches no ComplianceType are skipped.
            if (eventTypes.contains(event.getTypeCode())) {
                evt = ComplianceType.fromCode(event.getTypeCode());
                evt.relatedEvent = event;

                if (evt.requiresComment) {
                    if (!GeneralUtilsKt.isNullOrEmpty(event.getSerialNumber())) {
                        if (event.getSerialNumber().compareToIgnoreCase(deviceUnitId) == 0) {
                            // only add status if for the current device unit id
                            if (1 == event.getEventCode()) {
                                addLowerCaseValue(statuses, evt, event.getSerialNumber());
                            } else if (2 == event.getEventCode()) {
                                // for the current deviceUnitId - remove the value
                                removeFromDriverSet(statuses, evt, event.getSerialNumber());
                            }
                        }
                    } else {
                        // Without a serial number, only timing compliance is added. Its value is
                        // null, so the key is recorded with an empty set.
                        if (2 == event.getEventCode()) {
                            removeFromDriverSet(statuses, evt, null);
                        } else if (ComplianceType.TIMING_COMPLIANCE.code.equalsIgnoreCase(evt.code)) {
                            addLowerCaseValue(statuses, evt, null);
                        }
                    }
                } else {
                    if (1 == event.getEventCode()) {
                        // "[none]" stands in for a serial on types that need no comment, so adds
                        // and removes use the same value.
                        addLowerCaseValue(statuses, evt, "[none]");
                    } else if (2 == event.getEventCode()) {
                        removeFromDriverSet(statuses, evt, "[none]");
                    }
                }
            }
        }

        return statuses.keySet();
    }

    @Override
    public final ArrayList<EmployeeLogEldEvent> getUnreviewedEvents() {
        EldEventFacade eldEvents = EldEventFacade.getDefault();
        EmployeeLogDataProxy eventStore = eldEvents.getEventStore();
        // This query takes no arguments.
        String[] selectionArgs = {};
        ArrayList<EmployeeLogEldEvent> events = eventStore.queryList(EventQuery.UNREVIEWED_EVENTS, selectionArgs);
        return getTeamDrivingReassignments(events);
    }

    /**
     * Rule is met if either session mode is enabled and the rule code is 3
     *
     * @param busRule - the rule
     */
    @Override
    public final boolean isRuleSatisfied(BusEvent busRule) {
        // Both branches need code 3. The result is true only for code 3 with at least one of the
        // two modes enabled.
        return ((SessionState.getInstance().isPrimaryRuleEnabled() && busRule.code == 3)
                || (SessionState.getInstance().isSecondaryRuleEnabled() && busRule.code == 3));
    }

    /**
     * This is an inner class, so creating one needs a controller instance.
     */
    public final class LogEventPair {
        public final EmployeeLog log;
        public final EmployeeLogEldEvent event;

        public LogEventPair(EmployeeLog _log, EmployeeLogEldEvent _event) {
            log = _log;
            event = _event;
        }
    }

    public final LogEventPair findOrCreateLogForEvent(LogSession session, Date date, EmployeeLogEldEvent localEvent) {

        // An existing log is returned as is. A loadable log is saved as uncertified and read
        // again. Otherwise a new log is created.
        EmployeeLog log = EmployeeLogFacade.getInstance(session).getLogByDate(date);
        if (log == null) {
            log = loadLog(session, date);
            if (log != null) {
                log.setCertified(false);
                saveLogEvents(log);
                // reassign eventProxy to log and save key to eventProxy
                EmployeeLogEldEvent savedEvent = EldEventFacade.getDefault().getEvent((int) localEvent.getPrimaryKey());
                date = log.getLogDate();
                log = EmployeeLogFacade.getInstance(session).getLogByDate(date);
                localEvent.setLogId((int) log.getPrimaryKey());
                if (localEvent.getPrimaryKey() != -1) {
                    for (EmployeeLogEldEvent evt : log.getEventList()) {
                        // Event times should match, but logIds may not
                        if (evt.getEventTime().equals(savedEvent.getEventTime()) && evt.isActiveStatusChange()) {
                            localEvent.setPrimaryKey(evt.getPrimaryKey());
                            break;
                        }
                    }
                }
            } else {
                // When the date is exactly the start of a day under the user's ruleset, an empty
                // log is created, saved and passed through deferral. Any other time uses
                // createLogForDate.
                if (EmployeeLogEldUtils.getStartOfDay(date, getCurrentUser().ruleSet).compareTo(date) == 0) {
                    log = EmployeeLogEldUtils.createEmptyLog(session, new NoteGenerator().generateNote(), date);
                    EmployeeLogFacade logFacade = EmployeeLogFacade.getInstance(session);
                    logFacade.saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
                    logFacade.saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
                    EmployeeLogEldEventDeferralController eventDeferralController = new EmployeeLogEldEventDeferralController();
                    eventDeferralController.processLogForDeferral(SessionState.getInstance().getCurrentUser(), log);
                } else {
                    log = EmployeeLogEldUtils.createLogForDate(session, date);
                }
            }
        }

        LogEventPair logEventPair = new LogEventPair(log, localEvent);
        return logEventPair;
    }

    /**
     * Returns the serial number of the first event found for the given key
     *
     * @param logKey - the key to look up
     * @return the serial number, or null if no event was found
     */
    @Override
    public final String getLogNote(String logKey) {
        EldEventFacade eldEvents = EldEventFacade.getDefault();
        EmployeeLogDataProxy eventStore = eldEvents.getEventStore();
        String[] selectionArgs = {logKey};
        ArrayList<EmployeeLogEldEvent> events = eventStore.queryList(EventQuery.BY_SERIAL_NUMBER, selectionArgs);
        return events.size() > 0 ? events.get(0).getSerialNumber() : null;
    }

    /**
     * @param startEvent    eventProxy initiating ruleset change
     * @param oldRuleset    the previous ruleset before this startEvent
     * @param startNewEvent the new ruleset after this startEvent
     */
    @Override
    public final void linkEvents(EmployeeLogEldEvent startEvent, RulesetType oldRuleset, RulesetType startNewEvent) {
        Logger.debug("OperatingZoneChange", String.format("Event time: [%s] from ruleset: [%s] to new ruleset: [%s]",
                startEvent.getEventTime().toString(), oldRuleset.getDisplayName(), startNewEvent.getDisplayName()));
        // find and create log to receive time change
        EmployeeLog log = null;
        LogSession user = SessionState.getInstance().getCurrentUser();
        // pair.event is startEvent, so processing begins on the start event's day.
        LogEventPair pair = findOrCreateLogForEvent(user, startEvent.getEventTime(), startEvent);

        // Cycle through impacted user logs updating the eventProxy rule set association
        boolean doneProcessingLogs = false;
        Date processingDate = pair.event.getEventTime();
        EmployeeLogFacade logController = EmployeeLogFacade.getDefaultInstance();

        // Walks forward one day at a time. It stops at a day with no log, or at a day where
        // nothing changed and whose last event is not the start event.
        while (!doneProcessingLogs) {
            EmployeeLog dailyLog = logController.findLogByDate(processingDate);
            if (dailyLog != null) {
                ArrayList<EmployeeLogEldEvent> events = dailyLog.getDutyStatusEvents();
                Date targetRegionEventTime = pair.event.getEventTime();
                ArrayList<EmployeeLogEldEvent> deactivatedEvents = null;
                if (0 != events.size()) {
                    Collections.sort(events, new EmployeeLogEldEventDateComparator());

                    boolean doneSplittingRegions = false;
                    deactivatedEvents = new ArrayList<>();
                    int max = events.size();
                    int i = 0;
                    while (!doneSplittingRegions) {
                        EmployeeLogEldEvent evt = events.get(i);
                        if (evt.getEventType() == EventType.DutyStatusChange &&
                                evt.isActiveStatusChange()) {
                            // An event exactly at the start time moves to the new ruleset if it is
                            // not already there. Later events switch only while they carry
                            // oldRuleset, and the first later active duty event on another ruleset
                            // ends the scan of that day. Events before the start time are left
                            // alone.
                            if (evt.getEventTime().compareTo(targetRegionEventTime) == 0) {
                                if (evt.getRuleset().id != startNewEvent.id) {
                                    deactivatedEvents.addAll(deactivateAndCloneEvent(evt, startNewEvent));
                                }
                            } else if (evt.getEventTime().compareTo(targetRegionEventTime) > 0) {
                                // only split events associated to impacted (oldRuleset) and process all following similarly associated events
                                if (evt.getRuleset().id == oldRuleset.id) {
                                    deactivatedEvents.addAll(deactivateAndCloneEvent(evt, startNewEvent));
                                } else {
                                    // done processing
                                    doneSplittingRegions = true;
                                }
                            }
                        }
                        // i advances on every pass, so the scan also ends at the day's last event.
                        if (++i == max) {
                            doneSplittingRegions = true;
                        }
                    }
                }
                if (deactivatedEvents != null && deactivatedEvents.size() > 0) {
                    // save associated events
                    saveEventChanges((int) dailyLog.getPrimaryKey(), deactivatedEvents);
                    log = dailyLog;
                } else {
                    // we're not touching the events on this date, so we're done processing logs
                    // unless the last event of this log is the start event itself
                    Date lastEventTime = events.get(events.size() - 1).getEventTime();
                    if (lastEventTime.compareTo(pair.event.getEventTime()) != 0) {
                        doneProcessingLogs = true;
                    }
                }
            } else {
                doneProcessingLogs = true;
            }
            // increase date one day
            processingDate = DateFormats.addDays(processingDate, 1);
        }

        // References are refreshed once, from the date of the last log that was changed.
        if (log != null) {
            refreshLogReferences(SessionState.getInstance().getCurrentUser(), log.getLogDate());
        }
    }


    public enum OverlapResult {
        NO_OVERLAP,
        OVERLAP_SAME_SERIALNUMBER,
        OVERLAP_DIFFERENT_SERIALNUMBER
    }

}
