/*
 * Decides whether a log qualifies for the air-mile-150 exemption in two stages over the buffer
 * prepared by the LogConversionRule base. For each event with status value 3, checkExemption walks
 * back to the nearest rest chain long enough for the driver type and records the event after it in
 * eventIndexes. It rejects spans over 16 hours that touch the log date, sets exemptionApplied for
 * spans over 14 hours, and then runs exceedsDrivingLimit from each recorded index. Only when
 * exemptionApplied is set does it load the previous six days of logs and limit short-haul
 * exception dates per seven-day window.
 */
package solretix;

import app.data.compliance.EmployeeLogFacade;
import app.data.dao.DatabaseQueryExecutor;
import app.eld.mandate.LogEntryController;
import app.rules.TimeZoneHolder;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Air-mile-150 driver exemption.
 *
 * Each driving event must follow a qualifying break that ended no more than 16 hours before it,
 * and driving after each break must stay within the limit. When a span of more than 14 hours
 * was used on the log date, no more than one other short-haul exception date may fall within
 * a seven-day range.
 */
public final class AirMile150Rule extends LogConversionRule implements ExemptionDateProvider {

    /**
     * checkExemption sets this to true when a span of more than 14 but at most 16 hours after a
     * full break touches the log date. checkExemption never sets it back to false.
     */
    public boolean exemptionApplied = false;

    /**
     * Returns false on the first rejected span, on a driving overrun, or when the seven-day check
     * fails. It expects evaluateLog to have built the buffer and set its bounds.
     */
    @Override
    public final boolean checkExemption(EmployeeLog logRecord) {
        int driverTypeValue = logRecord.getDriverType().value;
        // Driver type value 2 gets an 11-hour driving limit and a 10-hour break; every other value
        // gets 10 and 8.
        double driveLimit = driverTypeValue == 2 ? 11.0 : 10.0;
        double breakDuration = driverTypeValue == 2 ? 10.0 : 8.0;

        // Walk the event buffer back from each driving event to the preceding qualifying break.
        for (int cursor = startIndex; cursor <= endIndex; cursor++) {
            if (getDutyStatusEvents().get(cursor).getDutyStatus().value != 3) {
                continue;
            }
            int scanIndex = cursor - 1;
            // sleeperBoundary is the end of the current event and stays fixed while scanIndex
            // moves; every span below is measured from it back to the end of a rest event.
            Date sleeperBoundary = getEventEndTime(cursor, getDutyStatusEvents());
            Date latestSleeperEnd = sleeperBoundary;
            boolean startingSleeper = false;

            // Each pass either steps scanIndex back and continues, or it falls to the check after
            // the outer if. That check ends the walk for this event by breaking (accept) or
            // returning false, so it runs once per event with status value 3.
            while (true) {
                boolean locateBreak = false;
                if (scanIndex >= startIndex) {
                    Date candidateEnd = new Date(0L);
                    EmployeeLogEldEvent scanEvent = getDutyStatusEvents().get(scanIndex);

                    if (!getDutyStatusEvents().get(scanIndex).isRestPeriod()) {
                        // Track the latest driving end time while walking backwards past
                        // events that are not rest periods.
                        if (scanEvent.getDutyStatus().value == 3) {
                            candidateEnd = getEventEndTime(scanIndex, getDutyStatusEvents());
                            if (latestSleeperEnd == null || latestSleeperEnd.compareTo(candidateEnd) < 0) {
                                latestSleeperEnd = candidateEnd;
                            }
                        }
                        scanIndex--;
                        continue;
                    }

                    // A rest chain shorter than breakDuration does not end the walk unless it
                    // ended more than 16 hours before sleeperBoundary. In that case the log is
                    // rejected whichever day either event falls on.
                    if (!isBreakSatisfied(scanIndex, breakDuration, SearchDirection.Backward)) {
                        Date driveStartBoundary = getEventEndTime(scanIndex, getDutyStatusEvents());
                        if (DateFormats.toHours(sleeperBoundary.getTime() - driveStartBoundary.getTime()) > 16.0) {
                            ErrorLogger.log("Reason for Exempt 150 Air Mile Log Conversion: End of current event is more than 16 hours after end of full break", false);
                            locateBreak = true;
                        } else {
                            scanIndex--;
                            continue;
                        }
                    } else {
                        Date driveStartBoundary = getEventEndTime(scanIndex, getDutyStatusEvents());
                        // scanIndex is the latest rest event of the chain, so breakIndex is the
                        // first event after the break; exceedsDrivingLimit starts counting there.
                        int breakIndex = scanIndex + 1;
                        eventIndexes.add(Integer.valueOf(breakIndex));
                        // With a full break the span is graded. A break ending at 05:00 and an
                        // event ending at 20:30 gives 15.5 hours, which is over 14 but not over
                        // 16, so exemptionApplied is set if either event starts on the log date. A
                        // span of 17 hours with either event on the log date rejects the log, and
                        // when neither event is on the log date any span is accepted.
                        if (DateFormats.toHours(sleeperBoundary.getTime() - driveStartBoundary.getTime()) > 16.0) {
                            if (DateFormats.truncateToDay(getDutyStatusEvents().get(breakIndex).getEventDateTime()).compareTo(logDate) == 0
                                    || DateFormats.truncateToDay(getDutyStatusEvents().get(cursor).getEventDateTime()).compareTo(logDate) == 0) {
                                ErrorLogger.log("Reason for Exempt 150 Air Mile Log Conversion: End of current event is more than 16 hours after end of full break", false);
                                locateBreak = true;
                            }
                        } else if (DateFormats.toHours(sleeperBoundary.getTime() - driveStartBoundary.getTime()) > 14.0
                                && (DateFormats.truncateToDay(getDutyStatusEvents().get(breakIndex).getEventDateTime()).compareTo(logDate) == 0
                                || DateFormats.truncateToDay(getDutyStatusEvents().get(cursor).getEventDateTime()).compareTo(logDate) == 0)) {
                            exemptionApplied = true;
                        }
                        // Marks that a full break was found, which turns off the fallback check
                        // below.
                        startingSleeper = true;
                    }
                }

                // Without a qualifying break, a driving event ending on the log date rejects the log.
                if (!startingSleeper && latestSleeperEnd != null
                        && DateFormats.truncateToDay(latestSleeperEnd).compareTo(logDate) == 0) {
                    // latestSleeperEnd starts at sleeperBoundary, so when the walk runs below
                    // startIndex without a full break, an event ending on the log date rejects the
                    // log.
                    locateBreak = true;
                }
                if (!locateBreak) {
                    break;
                }
                return false;
            }
        }

        // Driving after each qualifying break must stay within the limit.
        for (Integer eventIdx : (ArrayList<Integer>) eventIndexes) {
            if (exceedsDrivingLimit(eventIdx, driveLimit, breakDuration)) {
                return false;
            }
        }

        // Without such a 14-hour span no history is loaded, and the log passes once the driving
        // checks above have passed.
        if (!exemptionApplied) {
            return true;
        }

        // Exemption present: validate the seven-day window has no more than one other exempt day.
        EmployeeLog submittedLog = currentLog;
        Map<Date, EmployeeLog> exemptionLookup = new HashMap<>();
        EmployeeLogEldEventList mergedEvents = new EmployeeLogEldEventList();
        // The range covers the six days before logDate, which together with the log date makes the
        // seven days checked below.
        Date lookupStart = DateFormats.addDays(logDate, -6);
        Date lookupEnd = DateFormats.addDays(logDate, -1);
        DatabaseQueryExecutor logStore = store.getLogStore();

        // The arguments are the driver's primary key and the two bounds formatted as SQL dates in
        // the ruleset's time zone, passed by position to LOGS_BY_DATE_RANGE.
        String[] queryArgs = new String[3];
        queryArgs[0] = String.valueOf(logStore.session.driver.getPrimaryKey());
        queryArgs[1] = DateFormats.getSqlDateFormat(logStore.session.ruleSet.getTimeZone()).format(lookupStart);
        queryArgs[2] = DateFormats.getSqlDateFormat(logStore.session.ruleSet.getTimeZone()).format(lookupEnd);
        ArrayList<EmployeeLog> priorLogs =
                logStore.queryList(DatabaseQueryExecutor.LOGS_BY_DATE_RANGE, queryArgs);

        if (priorLogs.size() > 0) {
            for (EmployeeLog prior : priorLogs) {
                // Logs are keyed by log date, so a second log with the same date replaces the
                // first in the map.
                exemptionLookup.put(prior.getLogDate(), prior);
            }
            ArrayList<EmployeeLogEldEvent> priorEventList = new ArrayList<>();
            for (EmployeeLog prior : priorLogs) {
                priorEventList.addAll(prior.getDutyStatusEvents());
            }
            EmployeeLogEldEventList priorEventWrapper = new EmployeeLogEldEventList();
            priorEventWrapper.setEvents(priorEventList);
            mergedEvents = EmployeeLogEldUtils.mergeDutyStatusLists(mergedEvents, priorEventWrapper);
        }

        // This count is taken before the current log is merged in, so it is the number of events
        // that came from prior logs; the reset scan below compares positions against it.
        int priorEventCount = mergedEvents.getEldEvents() == null ? 0 : mergedEvents.getEldEvents().size();
        // The current log is added after the prior logs, so it wins the map entry for its own
        // date.
        exemptionLookup.put(submittedLog.getLogDate(), submittedLog);
        EmployeeLogEldEventList currentEventWrapper = new EmployeeLogEldEventList();
        currentEventWrapper.setEvents(submittedLog.getDutyStatusEvents());
        EmployeeLogEldEventList allEvents =
                EmployeeLogEldUtils.mergeDutyStatusLists(mergedEvents, currentEventWrapper);
        List<EmployeeLogEldEvent> sortedEvents = allEvents.getEldEvents();
        Collections.sort(sortedEvents, new EventChronologyComparator());
        allEvents.setEvents(sortedEvents);
        // This replaces the buffer built by evaluateLog, and isBreakSatisfied and
        // getDutyStatusEvents read this merged history from here on.
        events = allEvents;

        new LogEntryController();
        ArrayList<EmployeeLogEldEvent> dutyEvents =
                events.getFilteredEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus);
        ArrayList<Date> highlightedLogDates = new ArrayList<>();

        // A rest chain of 34 hours clears the dates collected so far when it sits at or before
        // position priorEventCount. When it sits beyond that position, it stops the scan.
        for (int eventCursor = 0; eventCursor < dutyEvents.size(); eventCursor++) {
            if (dutyEvents.get(eventCursor).isRestPeriod()
                    && isBreakSatisfied(eventCursor, 34.0, SearchDirection.Backward)) {
                if (eventCursor > priorEventCount) {
                    break;
                }
                highlightedLogDates.clear();
            }
            EmployeeLogEldEvent dutyEvent = dutyEvents.get(eventCursor);
            TimeZoneHolder tz = SessionState.getInstance().getCurrentUser().ruleSet;
            // Each event is mapped to a calendar day through the start of its day in the current
            // user's ruleset time zone, using the previous day if the event lies before that
            // start.
            Date eventLocalStart = EmployeeLogEldUtils.getStartOfDay(dutyEvent.getEventDateTime(), tz);
            Date normalizedDate;
            if (dutyEvent.getEventDateTime().compareTo(eventLocalStart) >= 0) {
                normalizedDate = DateFormats.truncateToDay(eventLocalStart);
            } else {
                normalizedDate = DateFormats.truncateToDay(DateFormats.addDays(eventLocalStart, -1));
            }

            EmployeeLog associatedLog = exemptionLookup.get(normalizedDate);
            // Only days whose log used the non-CDL short-haul exception are counted, and each day
            // is counted once.
            if (associatedLog != null
                    && associatedLog.isNonCDLShortHaulExceptionUsed()
                    && !highlightedLogDates.contains(normalizedDate)) {
                highlightedLogDates.add(normalizedDate);
            }
        }

        // The log date is added if it is not already there, since this log uses the exemption.
        if (!highlightedLogDates.contains(this.logDate)) {
            highlightedLogDates.add(this.logDate);
        }
        // With two or fewer dates, no window can hold more than one other date, so the log passes.
        if (highlightedLogDates.size() > 2) {
            Collections.sort(highlightedLogDates);
            boolean acceptable = true;
            for (int dateCursor = 0; dateCursor < highlightedLogDates.size(); dateCursor++) {
                // (int) 7.0 - 1 is 6, so each window runs from the date to six days after it.
                // Dates on the 1st, 3rd and 6th give the 1st two later dates within the 1st to
                // 7th, which rejects the log.
                Date sevenDaysEnd = DateFormats.addDays(highlightedLogDates.get(dateCursor), (int) 7.0 - 1);
                int datesWithinSevenDays = 0;
                for (Date candidate : highlightedLogDates) {
                    if (highlightedLogDates.get(dateCursor).compareTo(candidate) < 0
                            && candidate.compareTo(sevenDaysEnd) <= 0) {
                        datesWithinSevenDays++;
                    }
                }
                if (datesWithinSevenDays > 1) {
                    ErrorLogger.log("Reason for Exempt 150 Air Mile Log Conversion: More than 1 short haul exception date withn the 7 day range exists.", false);
                    acceptable = false;
                    break;
                }
            }
            return acceptable;
        }
        return true;
    }

    @Override
    public final Date getExemptionDate(EmployeeLog logRecord) {
        // As in the air-kilometer rule, the exemption date is one day before the log date.
        return DateFormats.addDays(logRecord.getLogDate(), -1);
    }

    public AirMile150Rule() {
        // Reads neighbouring logs through the default facade instance.
        super(EmployeeLogFacade.getDefaultInstance());
    }
}
