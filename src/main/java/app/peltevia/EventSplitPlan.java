/*
 * Holds a start event, an end event, the events before them and the events after them, and turns
 * these into two lists. prepareEvents reactivates the start and end pair and the prior events,
 * then gathers them with the detached later events into activeEvents. It also puts Active copies
 * of the inactive later events into splitEvents. getStartTime and getEndTime read the pair's times
 * in the current user's ruleset time zone, so a session user must be set before either is called.
 */
package app.peltevia;

import events.EventStatus;

import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class EventSplitPlan {
    /**
     * activeEvents and splitEvents stay null until prepareEvents runs, and each call replaces them
     * with new lists.
     */
    public ArrayList activeEvents;
    public final EmployeeLogEldEvent firstEvent;
    public final List<EmployeeLogEldEvent> laterEvents;
    public final List<EmployeeLogEldEvent> priorEvents;
    public ArrayList splitEvents;
    public final EmployeeLogEldEvent secondEvent;

    /**
     * Uses secondEvent; getStartTime below does the same with firstEvent. Both read the time zone
     * afresh from the session on every call.
     */
    public final Date getEndTime() {
        return DateFormats.convertToTimezone(this.secondEvent.getEventDateTime(), SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone());
    }

    public final Date getStartTime() {
        return DateFormats.convertToTimezone(this.firstEvent.getEventDateTime(), SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone());
    }

    /**
     * activeEvents ends up ordered as secondEvent, then firstEvent, then the prior events in list
     * order, then every later event. Both lists passed to the constructor must be non-null, since
     * iterating a null list throws NullPointerException.
     */
    public final void prepareEvents() {
        this.activeEvents = new ArrayList();
        this.splitEvents = new ArrayList();
        this.secondEvent.setEventRecordStatus(EventStatus.Active);
        this.secondEvent.recalculate();
        this.activeEvents.add(this.secondEvent);
        this.firstEvent.setEventRecordStatus(EventStatus.Active);
        this.firstEvent.recalculate();
        this.activeEvents.add(this.firstEvent);
        for (EmployeeLogEldEvent priorEvent : this.priorEvents) {
            priorEvent.setEventRecordStatus(EventStatus.Active);
            priorEvent.recalculate();
            this.activeEvents.add(priorEvent);
        }
        for (EmployeeLogEldEvent laterEvent : this.laterEvents) {
            // Active later events are marked inactive changed and detached. Inactive ones stay in
            // activeEvents, detached with sequence id -1 and their status unchanged. An Active
            // copy of each, with no uuid, parent or original, goes to splitEvents.
            if (laterEvent.isActive()) {
                laterEvent.markInactiveChanged();
                laterEvent.setParentEvent(null);
                laterEvent.setEventSequenceIDNumber(-1);
                this.activeEvents.add(laterEvent);
            } else {
                laterEvent.setParentEvent(null);
                laterEvent.setEventSequenceIDNumber(-1);
                this.activeEvents.add(laterEvent);
                EmployeeLogEldEvent newEvent = (EmployeeLogEldEvent) laterEvent.cloneEvent(true);
                newEvent.setParentEvent(null);
                newEvent.setEventRecordStatus(EventStatus.Active);
                newEvent.setEmployeeLogEldEventId(null);
                newEvent.setOriginalEvent(false);
                this.splitEvents.add(newEvent);
            }
        }
    }

    /**
     * Keeps the caller's lists and events by reference, so prepareEvents changes the caller's
     * event objects in place.
     */
    public EventSplitPlan(EmployeeLogEldEvent start, EmployeeLogEldEvent end, ArrayList preEvents, ArrayList postEvents) {
        this.firstEvent = start;
        this.secondEvent = end;
        this.priorEvents = preEvents;
        this.laterEvents = postEvents;
    }
}
