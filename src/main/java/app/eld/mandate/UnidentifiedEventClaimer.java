/*
 * Converts an unidentified segment described by an UnidentifiedEventReview into events owned by
 * the current driver. It finds or creates the logs for the start and end days and clones the
 * start, intermediate and end events into them. When the segment crosses into the end log, it adds
 * a split event at that log's start with distance, odometer and longitude interpolated by elapsed
 * time. Events already in the claimed range are deactivated, changed logs are uncertified and
 * checked for malfunctions, and the source events are updated. The review object carries every
 * intermediate result between these steps.
 */
package app.eld.mandate;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList.ListAccessorModifierEnum;

import app.data.compliance.EldEventFacade;
import app.peltevia.UnidentifiedEventReview;
import app.state.SessionState;
import events.ClaimMode;
import events.EventType;
import events.EventRecordOrigin;
import events.EventStatus;
import app.rules.UnidentifiedEventStatus;
import app.logs.BaseController;
import app.logs.LogSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class UnidentifiedEventClaimer extends BaseController {

	/**
	 * Returns true when the claimed events were placed: with an end log, both the start-log and
	 * end-log lists must be non-empty, and without one the start log needs more than one event.
	 * Otherwise the review is marked reviewed and false is returned.
	 */
	public static boolean claim(UnidentifiedEventReview ier) {
        // Overwrites any session already on the review with the current user; its rule set drives
        // the day boundaries below.
        ier.session = SessionState.getInstance().getCurrentUser();

        // resolve the start and end logs from the events' dates
        EmployeeLogEldEvent sevent = ier.startEvent;
        EmployeeLogEldEvent endEvent = ier.endEvent;

        // Both dates are cut to the start of the log day under the driver's rule set, so two
        // events on the same log day give equal dates and resolve to the same log.
        Date startDate = EmployeeLogEldUtils.toStartOfDayDateTime(new DateTime(sevent.getEventDateTime()), ier.session.ruleSet).toDate();
        Date endDate = EmployeeLogEldUtils.toStartOfDayDateTime(new DateTime(endEvent.getEventDateTime()), ier.session.ruleSet).toDate();

        LogSession session = ier.session;
        EmployeeLog s = ier.logService.getLogAtDate(session, startDate);
        // A missing log is created here, so every later addEvent and lookup has a log to work on.
        ier.startLog = s!=null?s:EmployeeLogEldUtils.createLogForDate(session, startDate);
        EmployeeLog e = ier.logService.getLogAtDate(session, endDate);
        ier.endLog = e!=null?e:EmployeeLogEldUtils.createLogForDate(session, endDate);

        // outside a valid period both ends use the start log
        if (ier.isPeriodValid() == false) {
            ier.endLog = ier.startLog;
        }

        // create the new start event
        sevent.prepareForCopy();
        ier.newStartEvent = (EmployeeLogEldEvent)sevent.cloneEvent(true);
        ier.newStartEvent.assumeFromUnidentifiedDriverProfile();

        DateTime startUtcDateTime = new DateTime(sevent.getEventDateTime(),
                DateTimeZone.forID(ier.startLog.getTimezone().getId()));
        ier.newStartEvent.setEventDateTime(startUtcDateTime.toDate());


        // find the last duty status event before the new start event
        EmployeeLogEldEvent nevent = EmployeeLogEldUtils.findLastEventBeforeDate(ListAccessorModifierEnum.DutyStatus, ier.startLog, ier.newStartEvent.getEventDateTime(), true, true);
        if (nevent != null)
            ier.newStartEvent.setPriorEvent(nevent);

        ier.newStartEvent.setEmployeeId(ier.startLog.getEmployeeId());
        ier.newStartEvent.recalculate();
        // Set after recalculate so the copy ends with the source event's sequence number whatever
        // recalculate assigns.
        ier.newStartEvent.setEventSequenceIDNumber(sevent.getEventSequenceIDNumber());

        // Always a fresh list, so the placement loop further down sees an empty list rather than
        // null when there are no intermediate events.
        ier.copiedIntermediateEvents = new ArrayList<>();
        if(ier.intermediateEvents != null) {
            for (EmployeeLogEldEvent intermediateEvent : ier.intermediateEvents) {
                //create the new intermediate events
                intermediateEvent.prepareForCopy();
                EmployeeLogEldEvent tEvent = (EmployeeLogEldEvent) intermediateEvent.cloneEvent(true);
                tEvent.assumeFromUnidentifiedDriverProfile();
                tEvent.setEventDateTime(new DateTime(intermediateEvent.getEventDateTime(),
                        DateTimeZone.forID(ier.startLog.getTimezone().getId())).toDate());
                // find the last duty status event before the new intermediate event
                EmployeeLogEldEvent lastEvent = EmployeeLogEldUtils.findLastEventBeforeDate(ListAccessorModifierEnum.DutyStatus, ier.startLog, tEvent.getEventDateTime(), true, true);
                if (lastEvent != null)
                    tEvent.setPriorEvent(lastEvent);

                tEvent.setEmployeeId(ier.startLog.getEmployeeId());

                tEvent.recalculate();
                tEvent.setEventSequenceIDNumber(intermediateEvent.getEventSequenceIDNumber());

                ier.copiedIntermediateEvents.add(tEvent);
            }
        }

        // create the new end event
        endEvent.prepareForCopy();
        // Unlike the start and intermediate copies, this clone is not passed through
        // assumeFromUnidentifiedDriverProfile; its origin, owner, status and unidentified status
        // are set explicitly below.
        ier.newEndEvent = (EmployeeLogEldEvent)endEvent.cloneEvent(true);

        DateTime endUtcDateTime = new DateTime(endEvent.getEventDateTime(),
                DateTimeZone.forID(ier.endLog.getTimezone().getId()));
        ier.newEndEvent.setEventDateTime(endUtcDateTime.toDate());

        // find the last duty status event before the new end event
        nevent = EmployeeLogEldUtils.findLastEventBeforeDate(ListAccessorModifierEnum.DutyStatus, ier.endLog, ier.newEndEvent.getEventDateTime(), true, true);
        if (nevent != null) {
            ier.newEndEvent.setPriorEvent(nevent);
            // take over the prior event's type
            ier.newEndEvent.setEventType(nevent.getEventType());
        }

        ier.newEndEvent.setEventRecordOrigin(EventRecordOrigin.AssumedFromUnidentifiedDriverProfile);
        ier.newEndEvent.setEmployeeId(ier.endLog.getEmployeeId());
        ier.newEndEvent.setEventRecordStatus(EventStatus.Active);
        ier.newEndEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.NONE);
        // Sequence number copied from the source end event, as for the other copies.
        ier.newEndEvent.setEventSequenceIDNumber(endEvent.getEventSequenceIDNumber());

        // an end event of type 3 is re-entered by the driver as type 4, one day earlier
        if (ier.newEndEvent.getEventType().value == 3) {
            ier.newEndEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
            ier.newEndEvent.setEventType(EventType.fromValue(4));
            ier.newEndEvent.setEventDateTime(DateFormats.addDays(ier.newEndEvent.getEventDateTime(), -1));
        }

        // Worked example: start 10:00, end 14:00, end log starting at 12:00 gives totalTime 4 h,
        // gapTime 2 h and proportion 0.5. A zero span gives a float NaN or infinity, not an
        // exception.
        if (ier.isPeriodValid() && ier.newStartEvent != null && ier.newEndEvent != null) {
            Date startTime = ier.newStartEvent.getEventDateTime();
            Date endTime = ier.newEndEvent.getEventDateTime();
            // Despite its name, this holds the end log's start, the boundary the split is placed
            // at.
            Date previousLogEndTime = ier.endLog.getLogStartDateTime().toDate();
            float timeProportion = 0;
            if (startTime != null && endTime != null) {
                float totalTime = endTime.getTime() - startTime.getTime();
                float gapTime = previousLogEndTime.getTime() - startTime.getTime();
                timeProportion = gapTime / totalTime;
            }
            // update the distance proportionate to the time portion
            Float distanceDelta = new Float(0);
            // Only when both source distances are positive. Otherwise distanceDelta stays 0, which
            // also feeds the odometer step below. Example: distances 100 and 180 with proportion
            // 0.5 give a delta of 40 and a new start distance of 140.
            if (endEvent.getDistanceKilometers() != null && sevent.getDistanceKilometers() != null && endEvent.getDistanceKilometers() > 0 && sevent.getDistanceKilometers() > 0) {
                distanceDelta = (ier.newEndEvent.getDistanceKilometers() - ier.newStartEvent.getDistanceKilometers()) * timeProportion;
                ier.newStartEvent.setDistanceKilometers(distanceDelta + ier.newStartEvent.getDistanceKilometers());
            }


            DateTime el = new DateTime(ier.newEndEvent.getEventDateTime());
            // A split is built only when the segment starts before the end log's start and ends
            // after it. The split is stamped at that start and chained after the new start event.
            if (el.isAfter(ier.endLog.getLogStartDateTime())
                    && new DateTime(ier.newStartEvent.getEventDateTime()).isBefore(ier.endLog.getLogStartDateTime())) {
                // create a new split event by copying the new start event
                EmployeeLogEldEvent newEvent = (EmployeeLogEldEvent) ier.newStartEvent.cloneEvent(true);
                // Chained after the new start event and stamped at the end log's start, so the
                // split opens the end log with the same status.
                newEvent.setPriorEvent(ier.newStartEvent);
                newEvent.setEventDateTime(ier.endLog.getLogStartDateTime().toDate());
                newEvent.setEmployeeId(ier.endLog.getEmployeeId());
                newEvent.setEventSequenceIDNumber(ier.newStartEvent.getEventSequenceIDNumber());

                // The split carries the end event's distance, not an interpolated one.
                newEvent.setDistanceKilometers(ier.newEndEvent.getDistanceKilometers());

                // update the odometer by the distance delta
                if (endEvent.getOdometerKilometers() != null && sevent.getOdometerKilometers() != null && endEvent.getOdometerKilometers() > -1 && sevent.getOdometerKilometers() > -1) {
                    float newOdometer = ier.newStartEvent.getOdometerKilometers() + distanceDelta;
                    newEvent.setOdometerKilometers(newOdometer);
                }

                // update the longitude proportionate to the time portion
                if (endEvent.getLongitude() != null && sevent.getLongitude() != null && endEvent.getLongitude() > -1 && sevent.getLongitude() > -1) {
                    // Example: longitudes 10.0 and 12.0 with proportion 0.5 give a delta of 1.0
                    // and a split longitude of 11.0.
                    Double longDelta = (ier.newEndEvent.getLongitude() - ier.newStartEvent.getLongitude()) * timeProportion;
                    newEvent.setLongitude(ier.newStartEvent.getLongitude() + longDelta);
                }

                newEvent.setEventSequenceIDNumber(ier.newStartEvent.getEventSequenceIDNumber());

                newEvent.recalculate();

                // Disassociate proxy
                newEvent.setPrimaryKey(-9999);

                // Stays null when the segment does not cross the end log's start, and the split is
                // then never added.
                ier.splitEvent = newEvent;
            }
        }

        boolean startLogChanged = false;
        boolean endLogChanged = false;
        // check for events to mark as inactive
        if (ier.newStartEvent != null && ier.newEndEvent != null) {
            // keep the events deactivated in the claimed range
            ier.inactivatedStartEvents = ier.startLog.inactivateEventsInRange(String.valueOf(ier.newStartEvent.getEventSequenceIDNumber()), ier.newStartEvent.getEventDateTime(), ier.newEndEvent.getEventDateTime());
            if (ier.isPeriodValid()) {
                // Skipped for an invalid period, where endLog is the same object as startLog and
                // was already handled on the line above.
                ier.inactivatedEndEvents = ier.endLog.inactivateEventsInRange(String.valueOf(ier.newStartEvent.getEventSequenceIDNumber()), ier.newStartEvent.getEventDateTime(), ier.newEndEvent.getEventDateTime());
            }
        }

        // update logs with events

        if (ier.newStartEvent != null) {
            // eventsForStartLog and endLogEvents collect exactly what is later checked for
            // malfunctions and counted for the result.
            ier.startLog.addEvent(ier.newStartEvent);
            ier.eventsForStartLog.add(ier.newStartEvent);
            startLogChanged = true;
        }

        if (ier.copiedIntermediateEvents != null) {
            DateTime endLogStart = ier.endLog.getLogStartDateTime();
            for (EmployeeLogEldEvent event : ier.copiedIntermediateEvents) {
                DateTime eventDateTime = new DateTime(event.getEventDateTime());

                // Copies before the end log's start go to the start log and the rest to the end
                // log. For an invalid period both branches add to the same log.
                if (eventDateTime.isBefore(endLogStart)) {
                    ier.startLog.addEvent(event);
                    ier.eventsForStartLog.add(event);
                    startLogChanged = true;
                } else {
                    ier.endLog.addEvent(event);
                    ier.endLogEvents.add(event);
                    endLogChanged = true;
                }
            }
        }

        // The split is added only for a valid period, matching the condition under which it was
        // built.
        if (ier.splitEvent != null && ier.isPeriodValid()) {
            ier.endLog.addEvent(ier.splitEvent);
            ier.endLogEvents.add(ier.splitEvent);
            endLogChanged = true;
        }

        if (ier.newEndEvent != null) {
            ier.endLog.addEvent(ier.newEndEvent);
            ier.endLogEvents.add(ier.newEndEvent);
            endLogChanged = true;
        }

        // set log dirty/uncertified
        if (startLogChanged)
            ier.startLog.setCertified(false);

        if (endLogChanged)
            ier.endLog.setCertified(false);


        // save log data
        ArrayList<EmployeeLogEldEvent> startLogEvents = new ArrayList<>();
        ArrayList<EmployeeLogEldEvent> endLogEvents = new ArrayList<>();
        List<EmployeeLogEldEvent> inactiveStartLogEvents = new ArrayList<>();
        List<EmployeeLogEldEvent> inactiveEndLogEvents = new ArrayList<>();

        // Copies of the review's lists are taken; both the save condition and the result test read
        // these copies.
        startLogEvents = new ArrayList<>(ier.eventsForStartLog);
        inactiveStartLogEvents = new ArrayList<>(ier.inactivatedStartEvents);
        endLogEvents = new ArrayList<>(ier.endLogEvents);
        inactiveEndLogEvents = new ArrayList<>(ier.inactivatedEndEvents);


        LogSession currentUser = SessionState.getInstance().getCurrentUser();
        EmployeeLog currentLog = SessionState.getInstance().currentLog;

        EmployeeLogEldMandateController mandateService = ((AppContext)AppContext.getInstance()).getMandateController();
        EldEventFacade eldEventRepository = EldEventFacade.getInstance(session);
        boolean status = false;
        // Logs are saved and checked only when the events were placed; the same test decides the
        // return value further down.
        if ( ((ier.endLog != null) ? startLogEvents.size() > 0 && endLogEvents.size() > 0 : startLogEvents.size() > 1) ) {
            // Each log is set for the user before its malfunction check, so the check runs against
            // that log.
            mandateService.setLogForUser(session, ier.startLog);
            mandateService.checkEventsForMalfunctions(ier.startLog, startLogEvents, ClaimMode.ClaimUnidentifiedEvent);

            if (ier.endLog != null)
            {
                mandateService.setLogForUser(session, ier.endLog);
                mandateService.checkEventsForMalfunctions(ier.endLog, endLogEvents, ClaimMode.ClaimUnidentifiedEvent);
            }

            // The original unidentified start, intermediate and end events are written back after
            // the claim; the second argument is false for each.
            if (sevent != null)
                eldEventRepository.updateEvent(sevent, false);

            if (ier.intermediateEvents != null) {
                for (EmployeeLogEldEvent event : ier.intermediateEvents)
                    eldEventRepository.updateEvent(event, false);
            }

            if (endEvent != null)
                eldEventRepository.updateEvent(endEvent, false);

            // if either event exists in the current log, update the references
            if(ier.newStartEvent != null) {
                if(ier.newStartEvent.getEventDateTime() != null) {
                    Date date = ier.newStartEvent.getEventDateTime();
                    if(currentLog.isDateInLogPeriod(date))
                        mandateService.refreshLogReferences(currentUser, date);
                }
            }

            if(ier.newEndEvent != null) {
                if(ier.newEndEvent.getEventDateTime() != null) {
                    Date date = ier.newEndEvent.getEventDateTime();
                    if(currentLog.isDateInLogPeriod(date))
                        mandateService.refreshLogReferences(currentUser, date);
                }
            }
        }
        else {
            // Did not save logs, no updates, complete
            ier.markReviewed();
        }


        // Same test as the save branch, on the same local lists, so true is returned exactly when
        // that branch ran.
        if ( ((ier.endLog != null) ? startLogEvents.size() > 0 && endLogEvents.size() > 0 : startLogEvents.size() > 1) ) {
            status = true;
        }

        return status;
	}
}
