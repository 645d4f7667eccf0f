/*
 * Reads, writes and reconciles a driver's ELD events through an EventQuery that getEventStore
 * caches per facade and rebuilds when the session's driver changes. Query helpers turn event
 * types, codes, statuses and dates into SQL arguments, formatting dates in the store's time zone.
 * Edits are reconciled in steps: partitionEvents splits duty-status events into sorted active and
 * pending-change lists and fills in their end times. closeOverlappingEvents then marks active
 * events covered by a pending edit, or starting at or after a cutoff, as InactiveChanged.
 * prepareEvents turns the non-active events into records ready to save, sorted by
 * EventTimeComparator.
 */
package app.data.compliance;

import com.milafen.kmb.StringHelper;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

import app.data.dao.EventQuery;
import app.rules.EventCode;
import events.EventStatus;
import events.EventType;
import app.util.RandomIdSource;
import app.peltevia.SequenceIdGenerator;
import app.logs.LogSession;
import app.rules.TimeZoneHolder;
import app.state.SessionState;

public final class EldEventFacade {
    /**
     * Session whose driver and rule set drive the queries; getEventStore replaces it with the
     * current user when isSameDriver() reports false.
     */
    public LogSession context;
    /**
     * Cached store, built lazily by getEventStore and null until first use.
     */
    public EventQuery eventStore;
    /**
     * Gives new sequence ids to pending edits whose id is -2 in prepareEvents.
     */
    public final SequenceIdGenerator converter;

    /** One facade per thread. */
    public static ThreadLocal instance;

    public EldEventFacade(LogSession session) {
        this.context = session;
        this.converter = new SequenceIdGenerator(new RandomIdSource());
    }

    public static EldEventFacade getDefault() {
        return EldEventFacade.getInstance(SessionState.getInstance().getCurrentUser());
    }

    public static synchronized EldEventFacade getInstance(final LogSession session) {

        // The ThreadLocal is made only once, and its initialValue captures the session of this
        // first call, so each thread's facade is built on its first get() from that session,
        // whatever session later calls pass.
        if (EldEventFacade.instance == null) {
            EldEventFacade.instance = new ThreadLocal() {
                protected EldEventFacade initialValue() {
                    return new EldEventFacade(session);
                }
            };
        }

        return (EldEventFacade) EldEventFacade.instance.get();
    }

    /**
     * Looks up one event by type code, event code and exact date-time, formatted in the store's
     * time zone; the argument order must match the placeholders of SELECT_BY_TYPE_CODE_AND_DATE.
     */
    public EmployeeLogEldEvent getEventByTypeAndDate(EventCode eventCode, EventType eventType, Date date) {
        EventQuery store = getEventStore();
        int eventTypeCode = eventType.code;
        int eventCodeValue = eventCode.code;
        String[] args = {Integer.toString(eventTypeCode), Integer.toString(eventCodeValue),
                DateFormats.getSqlDateTimeFormat(store.timeZone).format(date)};
        return store.queryItem(EventQuery.SELECT_BY_TYPE_CODE_AND_DATE, args);
    }

    /**
     * Unboxes the key, so a null keyValue throws a NullPointerException.
     */
    public EmployeeLogEldEvent getEvent(Integer keyValue) {
        EmployeeLogDataProxy store = getEventStore();
        int key = keyValue;
        String[] args = {Integer.toString(key)};
        return (EmployeeLogEldEvent) store.queryItem(EventQuery.SELECT_BY_KEY, args);
    }

    /**
     * eventCode is passed through unchanged as the second query argument.
     */
    public EmployeeLogEldEvent getEventByTypeAndCode(int eventType, String eventCode) {
        EmployeeLogDataProxy store = getEventStore();
        String[] args = {Integer.toString(eventType), eventCode};
        return (EmployeeLogEldEvent) store.queryItem(EventQuery.SELECT_BY_TYPE_AND_CODE, args);
    }

    /**
     * Walks the events with the given status at the given date-time in the order the query returns
     * them; returns null for an empty result or when neither code appears before the list ends.
     */
    public EmployeeLogEldEvent findEventWithStatus(Date forDate, String status) {
        EventQuery store = getEventStore();
        Boolean found = Boolean.FALSE;
        String[] args = {status, DateFormats.getSqlDateTimeFormat(store.timeZone).format(forDate)};
        Iterator iterator = store.queryList(EventQuery.SELECT_BY_STATUS_AND_DATE, args).iterator();
        EmployeeLogEldEvent match = null;
        while (iterator.hasNext()) {
            EmployeeLogEldEvent candidate = (EmployeeLogEldEvent) iterator.next();
            // an event with code 3 is the match; an event with code 4 ends the search without one
            if (candidate.getEventCode() == 3) {
                found = Boolean.TRUE;
                match = candidate;
                break;
            }
            if (candidate.getEventCode() == 4) {
                found = Boolean.FALSE;
                break;
            }
        }
        return found.booleanValue() ? match : null;
    }

    /**
     * Inlines the type and status filters as comma-separated integers into the IN clauses of
     * SELECT_IN_RANGE; only the range bounds and the employee id are bound as arguments.
     */
    public ArrayList getEventsInRange(DateTime logDateTime, DateTime time, LogSession session, List<Integer> types, List<Integer> statuses) {
        EventQuery store = getEventStore();
        // Starts 1 ms before logDateTime, or, when logDateTime is null, 180 days before time; e.g.
        // a time of 12:00:00.000 gives a start of 11:59:59.999 on the day 180 days earlier.
        DateTime rangeStart = (logDateTime == null ? time.minusDays(180) : logDateTime).minusMillis(1);
        String statusList = "";
        String typeList = "";
        // Joins the values with commas: types [1, 3] become "1,3"; an empty list leaves an empty
        // string, and the clause becomes "in ()".
        for (Integer type : types) {
            int typeValue = type;
            if (typeList.length() > 0) {
                typeList = typeList.concat(",");
            }
            typeList = StringHelper.builderOf(typeList).append(Integer.toString(typeValue)).toString();
        }
        for (Integer status : statuses) {
            int statusValue = status;
            if (statusList.length() > 0) {
                statusList = statusList.concat(",");
            }
            statusList = StringHelper.builderOf(statusList).append(Integer.toString(statusValue)).toString();
        }
        String[] args = new String[3];
        TimeZone timeZone = store.timeZone;
        args[0] = DateFormats.getSqlDateTimeFormat(timeZone).format(rangeStart.toDate());
        args[1] = DateFormats.getSqlDateTimeFormat(timeZone).format(time.toDate());
        // Bound in this order: range start, range end, driver employee id.
        args[2] = session.driver.employeeId;
        String typeClause = app.data.dao.Concat.of("[EventType] in (", typeList, ")");
        // The replace targets must match the text in SELECT_IN_RANGE exactly, or String.replace
        // leaves that filter as its placeholder.
        return store.queryList(EventQuery.SELECT_IN_RANGE.replace("[EventType] in (?)", typeClause)
                .replace("[EventRecordStatus] in (?)", "[EventRecordStatus] in (" + statusList + ")"), args);
    }

    /**
     * Same inlined type and status filters as getEventsInRange, applied to the events of one log
     * key.
     */
    public ArrayList getEventsByTypes(int logKey, List<Integer> eventTypes, List<Integer> eventStatuses) {
        EmployeeLogDataProxy store = getEventStore();
        String statusList = "";
        String typeList = "";
        for (Integer type : eventTypes) {
            int typeValue = type;
            if (typeList.length() > 0) {
                typeList = typeList.concat(",");
            }
            typeList = StringHelper.builderOf(typeList).append(Integer.toString(typeValue)).toString();
        }
        for (Integer status : eventStatuses) {
            int statusValue = status;
            if (statusList.length() > 0) {
                statusList = statusList.concat(",");
            }
            statusList = StringHelper.builderOf(statusList).append(Integer.toString(statusValue)).toString();
        }
        String[] args = {Integer.toString(logKey)};
        String typeClause = app.data.dao.Concat.of("[EventType] in (", typeList, ")");
        return store.queryList(EventQuery.SELECT_BY_LOG_KEY.replace("[EventType] in (?)", typeClause)
                .replace("[EventRecordStatus] in (?)", "[EventRecordStatus] in (" + statusList + ")"), args);
    }

    /**
     * Keeps, in input order, the active events whose type is DutyStatusChange or
     * ChangeInDriversIndication.
     */
    public static ArrayList filterStatusChanges(List<EmployeeLogEldEvent> eventList) {
        ArrayList filteredList = new ArrayList();
        for (EmployeeLogEldEvent event : eventList) {
            EventType eventType = event.getEventType();
            boolean isDriverDutyStatusEvent = eventType == EventType.DutyStatusChange || eventType == EventType.ChangeInDriversIndication;
            if (isDriverDutyStatusEvent && event.isActive()) {
                filteredList.add(event);
            }
        }
        return filteredList;
    }

    public void saveEvent(EmployeeLogEldEvent event) {
        getEventStore().save(event);
    }

    public void saveEvents(List<EmployeeLogEldEvent> eventList) {
        getEventStore().saveEvents(eventList);
    }

    public void updateEvent(EmployeeLogEldEvent event, boolean isInEventFacade) {
        getEventStore().updateEvent(event, isInEventFacade);
    }

    public void deleteEvent(Integer keyValue) {
        EmployeeLogDataProxy store = getEventStore();
        store.execSql("delete from EmployeeLogEldEvent where Key = ?", new String[]{keyValue.toString()});
    }

    /**
     * Prepares the events that are not active for persistence. Pending changes
     * become active and get a new sequence id when theirs is -2. The result is
     * sorted by event time and sequence id.
     */
    public ArrayList prepareEvents(List<EmployeeLogEldEvent> newEvents, boolean areEventsDirty) {

        ArrayList preparedEvents = new ArrayList();

        for (final EmployeeLogEldEvent employeeLogEldEvent : newEvents) {
            if (employeeLogEldEvent.isActive()) {
                continue;
            }
            // Events that are neither active nor pending change are still added, with only their
            // pairing cleared and their dirty flag set.
            if (employeeLogEldEvent.isInactiveChangeRequested()) {
                employeeLogEldEvent.setEventRecordStatus(EventStatus.Active);
                // -2 marks an event awaiting a sequence id; any other id is kept.
                if (employeeLogEldEvent.getEventSequenceIDNumber() == -2) {
                    SequenceIdGenerator gen = converter;
                    employeeLogEldEvent.setEventSequenceIDNumber(gen.nextSequenceId());
                }
            }
            // Every prepared event loses its paired event and takes the given dirty flag.
            employeeLogEldEvent.setPairedEvent(null);
            employeeLogEldEvent.setDirty(areEventsDirty);
            preparedEvents.add(employeeLogEldEvent);
        }

        if (preparedEvents.size() > 1) {
            // EventTimeComparator orders by event time and, for equal times, puts the higher
            // sequence id first.
            Collections.sort(preparedEvents, new EventTimeComparator());
        }
        return preparedEvents;
    }

    /**
     * Works on the lists from partitionEvents, so only duty-status events take part. With no
     * cutoff date, an active event is superseded when its start falls in a pending edit's [start,
     * end) window; e.g. an edit at 08:00 with a 7200-second duration covers 09:00 but not 10:00.
     * With a cutoff date, every active event starting at or after it is superseded instead.
     */
    public void closeOverlappingEvents(Date activeEventsDate, List<EmployeeLogEldEvent> newEvents) {
        TimedEventList timedEvents = partitionEvents(newEvents);

        for (TimedEvent current : (ArrayList<TimedEvent>) timedEvents.activeEvents) {
            if (activeEventsDate == null) {
                for (TimedEvent overlap : (ArrayList<TimedEvent>) timedEvents.inactiveEvents) {
                    // Only the first containing window counts; an edit with no duration has its
                    // end equal to its start, so its window is empty and matches nothing.
                    if (current.startTime.compareTo(overlap.startTime) >= 0 && current.startTime.compareTo(overlap.endTime) < 0) {
                        EventStatus eventStatus = EventStatus.InactiveChanged;
                        current.event.setEventRecordStatus(eventStatus);
                        // An open-ended superseded event loses its ending event; otherwise it
                        // takes over the ending event of an open-ended edit.
                        if (current.event.isOpenEnded()) {
                            current.event.setEndingEvent(null);
                            break;
                        } else if (overlap.event.isOpenEnded()) {
                            current.event.setEndingEvent(overlap.event.getEndingEvent());
                        }
                        break;
                    }
                }
            } else if (current.startTime.compareTo(activeEventsDate) >= 0) {
                EventStatus eventStatus = EventStatus.InactiveChanged;
                current.event.setEventRecordStatus(eventStatus);
            }
        }
    }

    /**
     * Builds both lists sorted by start time, then fills in end times: active events from their
     * neighbours and the end of the log day, pending edits from their edit duration.
     */
    public TimedEventList partitionEvents(List<EmployeeLogEldEvent> newEvents) {
        TimedEventList timedEvents = new TimedEventList();

        for (EmployeeLogEldEvent employeeLogEldEvent : newEvents) {
            EventType eventType = employeeLogEldEvent.getEventType();
            boolean isDutyStatusEvent = eventType == EventType.DutyStatusChange || eventType == EventType.ChangeInDriversIndication;
            boolean isActiveOrPendingChange = employeeLogEldEvent.isActive() || employeeLogEldEvent.isInactiveChangeRequested();

            // Active events and pending changes go to separate lists; events of other types or
            // other statuses are dropped.
            if (isDutyStatusEvent && isActiveOrPendingChange) {
                TimedEvent timedEvent = new TimedEvent(employeeLogEldEvent);
                if (employeeLogEldEvent.isActive()) {
                    TimedEventList.insertSorted(timedEvent, timedEvents.activeEvents);
                } else {
                    TimedEventList.insertSorted(timedEvent, timedEvents.inactiveEvents);
                }
            }
        }

        // Holds the company's daily log start time setting, which is passed as the first argument
        // to getEndOfDay and parseTimeOfDay.
        String companyTimeZone = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
        TimeZoneHolder ruleSet = SessionState.getInstance().getCurrentUser().ruleSet;
        int activeEventsLength = timedEvents.activeEvents.size();
        int i;

        // each active event ends where the next one starts
        for (i = 0; i < activeEventsLength; ++i) {
            if (i < activeEventsLength - 1) {
                ((TimedEvent) timedEvents.activeEvents.get(i)).endTime = ((TimedEvent) timedEvents.activeEvents.get(i + 1)).startTime;
            }
        }

        // The last active event runs to the end of its log day, as getEndOfDay computes it from
        // the daily log start time and the rule set.
        if (activeEventsLength > 0) {
            TimedEvent lastActiveEvent = (TimedEvent) timedEvents.activeEvents.get(activeEventsLength - 1);
            lastActiveEvent.endTime = EmployeeLogEldUtils.getEndOfDay(companyTimeZone, lastActiveEvent.startTime, ruleSet);
        }

        int inactiveEventsLength = timedEvents.inactiveEvents.size();

        for (i = 0; i < inactiveEventsLength; ++i) {
            TimedEvent currentInactiveEvent = (TimedEvent) timedEvents.inactiveEvents.get(i);
            Date startTime = currentInactiveEvent.startTime;
            EmployeeLogEldEvent event = currentInactiveEvent.event;
            Integer offsetSeconds = currentInactiveEvent.event.getEditDurationSeconds();
            // Only a positive edit duration gives a window; null or zero leaves the end equal to
            // the start.
            if (offsetSeconds != null && currentInactiveEvent.event.getEditDurationSeconds() > 0) {
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeZone(ruleSet.getTimeZone());
                endCal.setTime(EmployeeLogEldUtils.getEndOfDay(companyTimeZone, startTime, ruleSet));
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeZone(ruleSet.getTimeZone());
                startCal.setTime(startTime);
                // Adds the duration in milliseconds; the 1000L keeps the product in long
                // arithmetic.
                long newDateMS = startCal.getTimeInMillis() + event.getEditDurationSeconds() * 1000L;
                startCal.setTimeInMillis(newDateMS);
                // same hour and minute as the end of day: take its seconds too
                if (startCal.get(11) == endCal.get(11) && startCal.get(12) == endCal.get(12)) {
                    startCal.set(13, endCal.get(13));
                }

                DateTime logTimeOfDay = new DateTime(EmployeeLogEldUtils.parseTimeOfDay(companyTimeZone, startTime, ruleSet));
                DateTime newEndTime = new DateTime(startCal.getTime());
                // Caps the end at midnight after the start of day of the log time of day, so an
                // edit never runs past the next day's start.
                if (newEndTime.isAfter(logTimeOfDay.withTimeAtStartOfDay().plusDays(1))) {
                    currentInactiveEvent.endTime = logTimeOfDay.withTimeAtStartOfDay().plusDays(1).toDate();
                } else {
                    currentInactiveEvent.endTime = startCal.getTime();
                }
            } else {
                currentInactiveEvent.endTime = currentInactiveEvent.startTime;
            }
        }
        return timedEvents;
    }

    /**
     * Rebuilds the store when none exists or the session reports a different driver; in that case
     * the context is first replaced by the current user, so the new store uses that user's
     * rule-set time zone.
     */
    public EventQuery getEventStore() {
        if (eventStore == null || !context.isSameDriver()) {
            if (!context.isSameDriver()) {
                context = SessionState.getInstance().getCurrentUser();
            }

            eventStore = new EventQuery(context, context.ruleSet.getTimeZone());
        }

        return eventStore;
    }

    /**
     * Holds the duty-status events split by partitionEvents; both lists keep TimedEvent entries
     * ordered by start time.
     */
    public static final class TimedEventList {

        public final ArrayList activeEvents;
        public final ArrayList inactiveEvents;

        public TimedEventList() {
            this.activeEvents = new ArrayList();
            this.inactiveEvents = new ArrayList();
        }

        /** Inserts the event before the first one that does not start earlier. */
        public static void insertSorted(TimedEvent event, ArrayList inactiveEvents) {
            for (int i = 0; i < inactiveEvents.size(); ++i) {
                // Used for both lists by partitionEvents, comparing each entry's event time with
                // the new start time. An equal time inserts ahead of the existing entry: inserting
                // 09:00 into [08:00, 09:00] gives [08:00, new 09:00, 09:00].
                if (!((TimedEvent) inactiveEvents.get(i)).event.getEventDateTime().before(event.startTime)) {
                    inactiveEvents.add(i, event);
                    return;
                }
            }

            // Reached when the list is empty or every entry starts earlier.
            inactiveEvents.add(event);
        }
    }

    /**
     * An event with its start time fixed at construction and an end time that partitionEvents
     * fills in; endTime stays null until then.
     */
    public final class TimedEvent {

        public final EmployeeLogEldEvent event;
        public final Date startTime;
        public Date endTime;

        public TimedEvent(EmployeeLogEldEvent event) {
            this.event = event;
            this.startTime = event.getEventDateTime();
        }
    }

    /**
     * The events as they stood before the driver's pending edits: edit requests waiting for review
     * (InactiveChangeRequested) are left out, everything else keeps its order.
     */
    public static ArrayList<EmployeeLogEldEvent> mergeOriginalEvents(ArrayList<EmployeeLogEldEvent> events) {
        ArrayList<EmployeeLogEldEvent> original = new ArrayList<>();
        for (EmployeeLogEldEvent event : events) {
            if (!event.isInactiveChangeRequested()) {
                original.add(event);
            }
        }
        return original;
    }

    /** The events with the sequence id whose type and record status are among the given codes. */
    public java.util.List<EmployeeLogEldEvent> getEvents(int sequenceId, java.util.List<Integer> eventTypes, java.util.List<Integer> recordStatuses) {
        // Unlike the inlined filters above, each type and status gets its own ? placeholder; e.g.
        // types [1, 2] and statuses [1] give "in (?,?)" and "in (?)" with args [sequenceId, "1",
        // "2", "1"].
        StringBuilder sql = new StringBuilder("select " + EventQuery.EVENT_COLUMNS + " from [EmployeeLogEldEvent] where [EventSequenceIdNumber] = ?");
        java.util.ArrayList<String> args = new java.util.ArrayList<>();
        args.add(Integer.toString(sequenceId));
        sql.append(" and [EventType] in (");
        for (int i = 0; i < eventTypes.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
            args.add(Integer.toString(eventTypes.get(i)));
        }
        sql.append(") and [EventRecordStatus] in (");
        for (int i = 0; i < recordStatuses.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
            args.add(Integer.toString(recordStatuses.get(i)));
        }
        sql.append(") order by [EventDateTime]");
        return getEventStore().queryList(sql.toString(), args.toArray(new String[0]));
    }

    /** The event with the given event id on the log with the given key. */
    public EmployeeLogEldEvent getEvent(int logKey, String eventId) {
        String sql = "select " + EventQuery.EVENT_COLUMNS + " from [EmployeeLogEldEvent] where [EmployeeLogEldEventId] = ? and [LogKey] = ?";
        // Arguments follow the placeholder order: event id first, then log key.
        return getEventStore().queryItem(sql, new String[]{eventId, Integer.toString(logKey)});
    }
}
