package solretix;

import app.data.compliance.EmployeeLogFacade;
import app.rules.EventCode;
import events.EventType;
import app.rules.BusEvent;
import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.EventChronologyComparator;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Abstract scanner/checker base for special-exemption rules.
 *
 * <p>{@link #evaluateLog(EmployeeLog, Date)} prepares the overlaid event buffer (injecting a
 * synthetic duty-status change where needed), then delegates to {@link #checkExemption(EmployeeLog)}
 * to evaluate the rule-specific logic.
 */
public abstract class LogConversionRule {

    /** The application data-store facade used to resolve neighbouring logs. */
    public final EmployeeLogFacade store;

    /** The current log under evaluation. */
    public EmployeeLog currentLog;
    /** The date of the current log; refreshed from [currentLog]. */
    public Date logDate;
    /** Buffer of duty-status events spanning yesterday, the current log, and tomorrow. */
    public EmployeeLogEldEventList events;
    /** First index scanned inside [events]. */
    public int startIndex = -1;
    /** Index of the final event inside [events]. */
    public int endIndex = -1;

    /** Indices of the events that follow a qualifying break, collected during a scan. */
    public final ArrayList eventIndexes = new ArrayList();

    /**
     * The application data-store facade the rule reads neighbouring logs from.
     */
    public LogConversionRule(EmployeeLogFacade store) {
        this.store = store;
    }

    /**
     * Returns the timestamp at which [eventIndex] stops being active - either the
     * start of the following event, or the start of the final event when none follows.
     */
    public static Date getEventEndTime(int eventIndex, List statuses) {
        // The last event has no successor, so it ends at its own start and its duration is zero.
        if (eventIndex >= statuses.size() - 1) {
            return ((EmployeeLogEldEvent) statuses.get(statuses.size() - 1)).getEventDateTime();
        }
        return ((EmployeeLogEldEvent) statuses.get(eventIndex + 1)).getEventDateTime();
    }

    /**
     * The result is in milliseconds, and it is zero for the last event in the list.
     */
    public static long getEventDuration(int eventIndex, List statuses) {
        Date end = getEventEndTime(eventIndex, statuses);
        return end.getTime() - ((EmployeeLogEldEvent) statuses.get(eventIndex)).getEventDateTime().getTime();
    }

    /** Subclasses implement the rule-specific evaluation against the current scope. */
    public abstract boolean checkExemption(EmployeeLog logRecord);

    /**
     * Re-derives the event buffer for [logRecord] and dispatches to the concrete
     * [checkExemption] implementation.
     */
    public final boolean evaluateLog(EmployeeLog logRecord, Date manualRequestTime) {
        // This check runs before any neighbouring log is loaded.
        if (!logRecord.hasReturnedToLocation()) {
            ErrorLogger.log(
                    String.format("Reason for Exempt Log Conversion: User did not return to reporting location on %s",
                            DateFormats.dateFormat.format(logRecord.getLogDate())),
                    false);
            return false;
        }

        Date nextLogDate = DateFormats.addDays(logRecord.getLogDate(), 1);
        EmployeeLogFacade dataStore = this.store;
        EmployeeLog tomorrowLog = dataStore.findLogByDate(nextLogDate);
        EmployeeLog yesterdayLog = dataStore.findLogByDate(DateFormats.addDays(logRecord.getLogDate(), -1));

        // currentLog must be set before addDutyStatusChange, which reads its ruleset.
        this.currentLog = logRecord;
        this.logDate = logRecord.getLogDate();
        this.events = new EmployeeLogEldEventList();

        // Stitch tomorrow's log onto the current log (or synthesise a boundary event).
        if (tomorrowLog != null) {
            EmployeeLogEldEventList tomorrowEvents = tomorrowLog.getEldEventList();
            this.events = EmployeeLogEldUtils.mergeDutyStatusLists(this.events, tomorrowEvents);
        } else {
            addDutyStatusChange(DateFormats.addDays(logRecord.getLogDate(), 1));
        }

        this.events = EmployeeLogEldUtils.mergeDutyStatusLists(this.events, logRecord.getEldEventList());

        // Stitch yesterday's log on as well (or synthesise a boundary event).
        if (yesterdayLog != null) {
            EmployeeLogEldEventList yesterdayEvents = yesterdayLog.getEldEventList();
            this.events = EmployeeLogEldUtils.mergeDutyStatusLists(this.events, yesterdayEvents);
        } else {
            addDutyStatusChange(DateFormats.addDays(logRecord.getLogDate(), -1));
        }

        // A manual request time adds a further synthetic event at that instant.
        if (manualRequestTime != null) {
            int eventCode = EmployeeLogEldEvent.toEventCode(new BusEvent(1));
            EmployeeLogEldEvent synthetic = new EmployeeLogEldEvent(
                    new EventCode(eventCode), EventType.DutyStatusChange, manualRequestTime);
            synthetic.setRuleset(this.currentLog.getEffectiveRuleset());
            this.events = EmployeeLogEldUtils.withAppendedDutyStatusEvent(this.events, synthetic);
        }

        // Only duty-status events are kept, sorted chronologically. An empty list leaves endIndex
        // at -1, so rule scans do nothing.
        ArrayList filtered = this.events.getFilteredEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus);
        Collections.sort(filtered, new EventChronologyComparator());
        this.events.setEvents(filtered);
        this.startIndex = 0;
        this.endIndex = this.events.getEldEvents().size() - 1;

        // Only certain rulesets qualify for the exemption; the session flag widens the set.
        boolean hasCompatibleRuleset = false;
        // Ruleset values 53 and 54 always qualify. With the trip cache flag set, 51, 52, 39 and 40
        // also qualify.
        if (SessionState.getInstance().getTripCache().canadianMandate) {
            hasCompatibleRuleset = logRecord.getEffectiveRuleset().value == 53
                    || logRecord.getEffectiveRuleset().value == 54
                    || logRecord.getEffectiveRuleset().value == 51
                    || logRecord.getEffectiveRuleset().value == 52
                    || logRecord.getEffectiveRuleset().value == 39
                    || logRecord.getEffectiveRuleset().value == 40;
        } else {
            hasCompatibleRuleset = logRecord.getEffectiveRuleset().value == 53
                    || logRecord.getEffectiveRuleset().value == 54;
        }
        if (!hasCompatibleRuleset) {
            ErrorLogger.log(
                    String.format("Reason for Exempt Log Conversion: Log contains events for invalid ruleset types on %s",
                            DateFormats.dateFormat.format(logRecord.getLogDate())),
                    false);
            return false;
        }

        return checkExemption(logRecord);
    }

    /**
     * Chains rest events from [eventIndex] in [direction] and returns {@code true} once their
     * combined duration reaches [targetHours], when the start index already lies on the buffer
     * bound, or when a backward chain reaches the start of the buffer.
     */
    public final boolean isBreakSatisfied(int eventIndex, double targetHours, SearchDirection direction) {
        long activeMillis = 0L;
        int cursor = eventIndex;

        // A single event that already reaches the target needs no chaining.
        if (DateFormats.toHours(getEventDuration(eventIndex, getDutyStatusEvents())) >= targetHours) {
            return true;
        }

        // Bounds-check the search direction before iterating.
        if (direction == SearchDirection.Backward && eventIndex == 0
                || direction == SearchDirection.Forward
                && eventIndex == events.getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus).size() - 1) {
            return true;
        }

        // Seed the walker with the appropriate starting cursor.
        switch (direction) {
            // The start event's own duration is added before moving on. Callers pass only rest
            // events, so its rest status is not rechecked here.
            case Backward:
                activeMillis += getEventDuration(cursor, getDutyStatusEvents());
                cursor--;
                break;
            case Forward:
                activeMillis += getEventDuration(cursor, getDutyStatusEvents());
                cursor++;
                break;
            default:
                // Move the cursor back to the first of the chained rest events, then walk forward.
                for (int size = cursor - 1; size >= 0; size--) {
                    if (!getDutyStatusEvents().get(size).isRestPeriod()) {
                        break;
                    }
                    cursor--;
                }
                direction = SearchDirection.Forward;
                activeMillis = 0L;
                break;
        }

        // Accumulate chained rest durations until we hit the target, run out of
        // rest events, or fall off the buffer.
        while (true) {
            if (direction == SearchDirection.Backward && cursor < 0) {
                break;
            }
            if (direction == SearchDirection.Forward
                    && cursor >= events.getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus).size()) {
                break;
            }
            // The chain stops at the first non-rest event.
            if (!getDutyStatusEvents().get(cursor).isRestPeriod()) {
                break;
            }

            // For example, with a target of 8, rests of 5 and 4 hours chained backward reach 9 and
            // return true.
            activeMillis += getEventDuration(cursor, getDutyStatusEvents());
            if (DateFormats.toHours(activeMillis) >= targetHours) {
                return true;
            }

            if (direction == SearchDirection.Backward) {
                // Reaching the buffer start while chaining backward counts as satisfied even if
                // the total is short.
                if (cursor == 0) {
                    return true;
                }
                cursor--;
            }
            else {
                cursor++;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} when the driving accumulated from [eventIndex] before a qualifying
     * break exceeds [limitHours] on the current log.
     */
    public final boolean exceedsDrivingLimit(int eventIndex, double limitHours, double breakDuration) {
        EmployeeLogEldEvent modePointer = getDutyStatusEvents().get(eventIndex);
        Date eventLogDate = modePointer.getEventDateTime();
        long driveMillis = 0L;

        // The loop stops before endIndex. That is harmless because the last event's duration is
        // always zero.
        for (int size = eventIndex; size < endIndex; size++) {
            modePointer = getDutyStatusEvents().get(size);
            if (modePointer.getDutyStatus().value == 3) {
                driveMillis += getEventDuration(size, getDutyStatusEvents());
                // For example, with a limit of 10, 6 hours on the prior day plus 5 on the log date
                // reaches 11. The overrun happens on a log-date event, so the check fails.
                if (DateFormats.toHours(driveMillis) > limitHours) {
                    // Only fail when the overrun occurred on the current log, or, for an
                    // exempt-eligible log, when the chain started on it.
                    if (!(DateFormats.truncateToDay(modePointer.getEventDateTime()).compareTo(logDate) == 0)
                            && (!currentLog.isExemptLogEligible()
                            || !(DateFormats.truncateToDay(eventLogDate).compareTo(logDate) == 0))) {
                        continue;
                    }
                    ErrorLogger.log("Reason for Exempt Log Conversion: The driving time limit was exceeded.", false);
                    return true;
                }
            } else if (modePointer.isRestPeriod() && isBreakSatisfied(size, breakDuration, SearchDirection.Forward)) {
                return false;
            }
        }
        return false;
    }

    /**
     * All event indexes used by the rules refer to this duty-status view of events.
     */
    public final List<EmployeeLogEldEvent> getDutyStatusEvents() {
        return this.events.getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus);
    }

    /**
     * currentLog must be set first, because the synthetic event takes its effective ruleset.
     */
    public final void addDutyStatusChange(Date eventTimestamp) {
        int modeCode = EmployeeLogEldEvent.toEventCode(new BusEvent(1));
        EmployeeLogEldEvent syntheticEvent = new EmployeeLogEldEvent(
                new EventCode(modeCode), EventType.DutyStatusChange, eventTimestamp);
        syntheticEvent.setRuleset(this.currentLog.getEffectiveRuleset());
        this.events = EmployeeLogEldUtils.withAppendedDutyStatusEvent(this.events, syntheticEvent);
    }
}
