/*
 * Answers employee log event queries by passing each one to the default EldEventFacade or its
 * event store, then turning the rows into arrays, event summaries or yes/no answers. Store lookups
 * build a string argument array for an EventQuery constant and call queryList or queryItem. The
 * diagnostic and driving checks fetch active events of one type for the current user up to now,
 * then filter them in memory by code or unassigned flag and by unit serial, ignoring case. The
 * reader field is read only through getEobrReader.
 */
package app.logcontroller;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.dao.EventQuery;
import app.eld.EobrReader;
import app.logs.BaseController;
import app.datastore.EmployeeLogService;
import app.summary.EventSummary;
import app.rules.DataDiagnostic;
import events.EventStatus;
import events.EventType;
import org.joda.time.DateTime;

public abstract class EldEventProvider extends BaseController implements EmployeeLogService {

    /**
     * Public and mutable, so callers can replace it after construction; getEobrReader reads it on
     * every call.
     */
    public EobrReader scheduler = null;
    public EldEventProvider() { scheduler = null; }
    /**
     * Passing null keeps the field null, so getEobrReader still falls back to the shared reader.
     */
    public EldEventProvider(EobrReader resolver) { this(); this.scheduler = resolver;   }

    // Falls back to the shared reader when none was supplied
    public final EobrReader getEobrReader() { return ( scheduler == null ) ? EobrReader.getInstance() : scheduler; }

    @Override
    final public EmployeeLogEldEvent getEventById(Integer eventId) {
        return EldEventFacade.getDefault().getEvent(eventId);
    }

    @Override
    final public EmployeeLogEldEvent[] getEventArray(Integer eventId) {
        EmployeeLogDataProxy facade = EldEventFacade.getDefault().getEventStore();
        String id = Integer.toString(eventId);
        // The same id text fills all three arguments passed to QUERY_BY_ID.
        String[] match = {id, id, id};
        ArrayList<EmployeeLogEldEvent> items = facade.queryList(EventQuery.QUERY_BY_ID, match);
        // An empty query result gives an empty array, not null.
        return items.toArray( new EmployeeLogEldEvent[items.size()] );
    }

    @Override
    final public EmployeeLogEldEvent[] getEventArrayByKey(String  driver) {
        EmployeeLogDataProxy facade = EldEventFacade.getDefault().getEventStore();
        String[] received = {  driver  };
        ArrayList<EmployeeLogEldEvent> items = facade.queryList(EventQuery.QUERY_BY_KEY, received);
        return items.toArray( new EmployeeLogEldEvent[items.size()] );
    }

    @Override
    final public ArrayList getEventsAtTime(Date date, String selectedTimeZone) {
        EmployeeLogDataProxy facade = EldEventFacade.getDefault().getEventStore();
        // Arguments go as time zone, then the date formatted with the store's own dateFormat.
        String[] match = {selectedTimeZone, DateFormats.createFormatter(facade.dateFormat).format(date)};
        ArrayList<EmployeeLogEldEvent> items = facade.queryList(EventQuery.QUERY_BY_TIME, match);

        ArrayList<EventSummary> result = new ArrayList<>();
        for (EmployeeLogEldEvent item : items) {
            // Each summary keeps only the type value and event code, so the returned list holds
            // EventSummary objects rather than events and has no event times.
            result.add(new EventSummary(Integer.valueOf(item.getEventType().value), item.getEventCode()));
        }
        return result;
    }

    @Override
    final public Boolean hasNote(String eventId)
    {
        EmployeeLogDataProxy facade = EldEventFacade.getDefault().getEventStore();
        String[] items = {eventId};
        EmployeeLogEldEvent eldEvent = (EmployeeLogEldEvent) facade.queryItem(EventQuery.QUERY_BY_NOTE, items);
        // Only events of type 3 count
        return eldEvent != null && eldEvent.getEventType().value == 3;
    }

    @Override
    final public Boolean hasEventAt(Date eventDateTime, String driver) {
        // Matching rules live in findEventWithStatus; this method only tests whether it returned
        // an event.
        return EldEventFacade.getDefault().findEventWithStatus( eventDateTime, driver ) != null;
    }

    @Override
    final public ArrayList mergeEvents(int logKey, List eventTypes, List eventStatuses) {
        return EldEventFacade.getDefault().getEventsByTypes(logKey, eventTypes, eventStatuses);
    }

    @Override
    public final boolean hasUnidentifiedDrivingDiagnostic(String serialNumber) {
        // The latest data diagnostic event of this code and unit decides: code 3 logged, code 4 cleared.
        ArrayList events = EldEventFacade.getDefault().getEventsInRange(null, new DateTime(DateFormats.now()), getCurrentUser(),
                Arrays.asList(EventType.Malfunction_DataDiagnosticDetection.code), Arrays.asList(EventStatus.Active.code));
        EmployeeLogEldEvent latest = null;
        for (Object item : events) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) item;
            // Because the time test is "not before", a later list entry with the same time
            // replaces the earlier one: events at 10:00 with codes 3 then 4 leave the code 4 event
            // as latest, so the result is false.
            if (DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS.code.equals(event.getDiagnosticCode())
                    && serialNumber.equalsIgnoreCase(event.getEobrSerialNumber())
                    && (latest == null || !event.getEventDateTime().before(latest.getEventDateTime()))) {
                latest = event;
            }
        }
        // False when no event matches this code and unit, or when the latest one has any code
        // other than 3.
        return latest != null && latest.getEventCode() == 3;
    }

    @Override
    public final List<EventSummary> getDrivingEventSummaries(Date since, String serialNumber) {
        // The fetch starts one day before since, and the exact cutoff is applied to each event
        // below. For since = Tuesday 08:00, events from Monday 08:00 are fetched, and those before
        // Tuesday 08:00 are dropped.
        ArrayList events = EldEventFacade.getDefault().getEventsInRange(new DateTime(since).minusDays(1), new DateTime(DateFormats.now()), getCurrentUser(),
                Arrays.asList(EventType.DutyStatusChange.code), Arrays.asList(EventStatus.Active.code));
        ArrayList<EmployeeLogEldEvent> driving = new ArrayList<>();
        for (Object item : events) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) item;
            if (event.isUnassignedUnidentifiedEvent() && !event.getEventDateTime().before(since)
                    && serialNumber.equalsIgnoreCase(event.getEobrSerialNumber())) {
                driving.add(event);
            }
        }
        // Orders the events oldest first; Collections.sort is stable, so events with equal times
        // keep their fetch order.
        Collections.sort(driving, (a, b) -> a.getEventDateTime().compareTo(b.getEventDateTime()));
        ArrayList<EventSummary> result = new ArrayList<>();
        for (EmployeeLogEldEvent event : driving) {
            EventSummary summary = new EventSummary(Integer.valueOf(event.getEventType().value), event.getEventCode());
            // Unlike getEventsAtTime, these summaries also carry the event time.
            summary.eventTime = event.getEventDateTime();
            result.add(summary);
        }
        return result;
    }
}
