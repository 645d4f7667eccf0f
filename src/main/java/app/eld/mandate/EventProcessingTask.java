/*
 * Finishes one ELD event through the compliance service: it fills in speed, engine hours, comment
 * and trip data, persists the event, and lets the service create a follow-up event. It then
 * reconciles compliance events by session size. With one user, active timing-compliance events are
 * moved onto the current log. With two users, an event is created on the current user's log for
 * each compliance type the service reports for the other user. The session's lastEvent is cleared
 * at the end.
 */
package app.eld.mandate;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import app.data.compliance.EldEventFacade;
import app.eld.EobrReader;
import app.eventlog.DutyContext;
import app.logs.LogSession;
import app.rules.ComplianceType;
import app.rules.UnidentifiedEventStatus;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import events.EventStatus;
import events.EventType;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class EventProcessingTask implements Runnable
{

	public final ComplianceService	controller;

	public final EmployeeLogEldEvent event;
	public final LogSession session;

	@Override
	public final void run()
	{
		final ComplianceService complianceService = controller;
		final EmployeeLog currentLog = new LogEntryController().getCurrentLog();
        final DutyContext dutyContext = complianceService.getEventsController();
        final EmployeeLogEldEvent eldEvent = event;
        
        complianceService.setEventSpeed(dutyContext, eldEvent);
        complianceService.getClass();
        // Engine hours are written only when the reader can connect and the duty context exists
        // and reports valid data; otherwise the event keeps whatever value it had.
        if(EobrReader.isConnectable()) {
            if(dutyContext != null && dutyContext.hasValidData()) {
                eldEvent.setEngineHours(complianceService.getEngineRunHours(), false);
            }
        }

        complianceService.setEventComment(dutyContext, eldEvent);
        complianceService.applyTripInformation(eldEvent, SessionState.getInstance().getTripInformation(), dutyContext);
        if(currentLog.isExemptFromELDUse()) {
            eldEvent.resetEdits();
        }

        // The enriched event is saved before createEventIfNeeded, whose failures are logged and
        // swallowed so the reconciliation below still runs.
        EldEventFacade.getDefault().updateEvent(eldEvent, false);
        try {
			complianceService.createEventIfNeeded(currentLog, false, eldEvent, dutyContext);
		} catch (Throwable error) {
			ErrorLogger.logError((String) null, error);
		}

		// Only session sizes of exactly one or two users take a branch; any other count goes
		// straight to clearing lastEvent.
		if(SessionState.getInstance().users.size() == 1) {
			final EldEventFacade facade = EldEventFacade.getDefault();
			final List events = facade.getEventsByTypes(-(1), Arrays.asList(new Integer[] { EventType.Malfunction_DataDiagnosticDetection.value }), Arrays.asList(new Integer[] { EventStatus.Active.value }));
			for(Iterator iterator = events.iterator(); iterator.hasNext();) {
				final EmployeeLogEldEvent existingEvent = (EmployeeLogEldEvent) iterator.next();
				// An event moves only if its record status code is 1 and its compliance type
				// matches timing compliance ignoring case; a null compliance type is skipped.
				if((existingEvent.getEventRecordStatusCode() == (1)) && (existingEvent.getComplianceType() != null) && (existingEvent.getComplianceType().equalsIgnoreCase(ComplianceType.TIMING_COMPLIANCE.code)))
				{
					// Move the active timing compliance event onto the current log
					final EmployeeLogEldEvent copiedEvent = (EmployeeLogEldEvent) existingEvent.copy(true);
					// The copy gets the current log's key, no unidentified status and the log's
					// current trip; the original is then deleted and the log saved, so the event
					// is not left in two places.
					copiedEvent.setLogId((int) currentLog.getPrimaryKey());
					copiedEvent.setUnidentifiedStatus(UnidentifiedEventStatus.NONE);
					copiedEvent.setTripInformation(currentLog.getCurrentTripInformation());
					currentLog.addEvent(copiedEvent);
					facade.deleteEvent((int) existingEvent.getPrimaryKey());
					complianceService.saveLogEvents(currentLog);
				}
			}
		}
		else
		{
			if(SessionState.getInstance().users.size() == 2) {
				EmployeeLog otherLog = null;
				LogSession otherSession = null;
				EmployeeLog currentUserLog = null;
				// Sessions are split by employee id: the one matching the current log's employee
				// gives currentUserLog and any other gives otherLog; if none matches,
				// currentUserLog stays null and is still passed on.
				for(LogSession userSession : SessionState.getInstance().users) {
					if(userSession.driver.employeeId.equals(currentLog.getEmployeeId())) {
						currentUserLog = complianceService.getLogForUser2(userSession);
					}
					else {
						otherLog = complianceService.getLogForUser2(userSession);
						otherSession = userSession;
					}
				}

				for (ComplianceType complianceType : complianceService.getComplianceStatusKeys(otherLog, otherSession)) {
					try {
						// Unlike the earlier call, a failure here is logged and rethrown as
						// RuntimeException, which ends run before lastEvent is cleared.
						complianceService.createMalfunctionOrDataDiagnosticEvent(currentUserLog, ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate(), 1, complianceType.code, 0L);
					} catch (Throwable error) {
						ErrorLogger.logError((String) null, error);
						throw new RuntimeException(error);
					}
				}
			}
		}
		
		session.lastEvent = null;
	}

	
	public EventProcessingTask(final ComplianceService controller, final EmployeeLogEldEvent event, final LogSession session)
	{
		this.controller = controller;
		this.event = event;
		this.session = session;
	}

}
