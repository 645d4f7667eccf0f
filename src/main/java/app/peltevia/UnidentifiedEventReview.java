/*
 * Holds an unidentified driving period under review: a start event, an end event and the events
 * between them. It also holds the current session, the mandate controller and an event facade
 * bound to that session. markReviewed recalculates each event and saves it through the facade,
 * then refreshes log references when a start or end event falls within the current log's period.
 * isPeriodValid compares the dates of the start and end logs.
 */
package app.peltevia;

import app.data.compliance.EldEventFacade;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;

import app.logs.LogSession;

import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class UnidentifiedEventReview {
    public final ArrayList<EmployeeLogEldEvent> eventsForStartLog;
    public EmployeeLog endLog;
    public final EmployeeLogEldEvent endEvent;
    public EmployeeLogEldEvent newStartEvent;
    public final EldEventFacade eventLogger;
    public ArrayList inactivatedEndEvents;
    public final List<EmployeeLogEldEvent> intermediateEvents;
    public final EmployeeLogEldMandateController logService;
    public EmployeeLogEldEvent splitEvent;
    public ArrayList inactivatedStartEvents;
    public ArrayList<EmployeeLogEldEvent> copiedIntermediateEvents;
    public final ArrayList<EmployeeLogEldEvent> endLogEvents;
    public EmployeeLogEldEvent newEndEvent;
    public LogSession session;
    public EmployeeLog startLog;
    public final EmployeeLogEldEvent startEvent;

    /**
     * True when the two log dates are different instants, so two logs with equal timestamps give
     * false. startLog and endLog must be assigned first, because the constructor leaves them null.
     */
    public final boolean isPeriodValid() {
        return !new DateTime(this.startLog.getLogDate()).isEqual(new DateTime(this.endLog.getLogDate()));
    }

    /**
     * Start and end events are saved before their dates are checked against the current log, while
     * intermediate events are only recalculated and saved. Any exception stops the remaining steps
     * and is logged, and events saved before it stay saved.
     */
    public final void markReviewed() {
        try {
            LogSession currentUser = SessionState.getInstance().getCurrentUser();
            EmployeeLog oldLog = SessionState.getInstance().currentLog;
            if (this.startEvent != null) {
                this.startEvent.recalculate();
                this.eventLogger.updateEvent(this.startEvent, false);
                Date dateTime = this.startEvent.getEventDateTime();
                if (oldLog.isDateInLogPeriod(dateTime)) {
                    this.logService.refreshLogReferences(currentUser, dateTime);
                }
            }
            if (this.endEvent != null) {
                this.endEvent.recalculate();
                this.eventLogger.updateEvent(this.endEvent, false);
                Date dateTime2 = this.endEvent.getEventDateTime();
                if (oldLog.isDateInLogPeriod(dateTime2)) {
                    this.logService.refreshLogReferences(currentUser, dateTime2);
                }
            }
            if (this.intermediateEvents != null) {
                for (EmployeeLogEldEvent currentEvent : this.intermediateEvents) {
                    currentEvent.recalculate();
                    this.eventLogger.updateEvent(currentEvent, false);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("Unidentified Driving Events - An exception occurred while trying to mark the Unidentified ELD Event Period as reviewed.", e);
        }
    }

    /**
     * The session is read once here for the facade, while markReviewed reads the current user
     * again. startLog, endLog, newStartEvent, newEndEvent, splitEvent and copiedIntermediateEvents
     * stay null until assigned.
     */
    public UnidentifiedEventReview(EmployeeLogEldEvent firstEvt, ArrayList events, EmployeeLogEldEvent lastEvt) {
        this.session = SessionState.getInstance().getCurrentUser();
        this.logService = ((AppContext) AppContext.getInstance()).getMandateController();
        this.eventLogger = EldEventFacade.getInstance(this.session);
        this.inactivatedStartEvents = new ArrayList();
        this.inactivatedEndEvents = new ArrayList();
        this.eventsForStartLog = new ArrayList();
        this.endLogEvents = new ArrayList();
        this.startEvent = firstEvt;
        this.intermediateEvents = events;
        this.endEvent = lastEvt;
    }
}
