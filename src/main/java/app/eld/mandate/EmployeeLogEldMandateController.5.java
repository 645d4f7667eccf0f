package app.eld.mandate;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.EldEventCycleChangeDao;
import app.data.dao.ProvisionsQuery;
import app.eld.EobrReader;
import app.events.ClaimMode;
import events.DriverProvision;
import app.rules.EventCode;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.logcontroller.EmployeeLogControllerBase;
import logging.Logger;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.notify.EventNotifier;
import app.rules.ComplianceType;
import app.rules.RulesetType;
import app.rules.UnidentifiedEventStatus;
import app.state.SessionState;
import app.eventlog.DutyContext;
import app.trip.EngineHoursReading;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.kmbeobr.StatusBuffer;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.TripInformation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EmployeeLogEldMandateController extends EmployeeLogControllerBase {

	/**
	 * When true, the next saveEldEvent updates the event key of the provisions record and then
	 * clears this flag.
	 */
	public boolean changed = false;

	/**
	 * Holds the log and the event that the save process works on.
	 */
	public final class LogEventPair {

		public final EmployeeLog log;
		public final EmployeeLogEldEvent event;

		public LogEventPair(EmployeeLog log, EmployeeLogEldEvent event) {
			this.log = log;
			this.event = event;
		}

	}

	/**
	 * Result of splitting an event: the updated event, an optional end event, and the start and end times.
	 */
	public final class EventChangeResult {

		public final EmployeeLogEldEvent event;
		public final EmployeeLogEldEvent endEvent;
		public final Date start;
		public final Date end;

		public EventChangeResult(EmployeeLogEldEvent event, EmployeeLogEldEvent endEvent, Date start, Date end) {
			this.event = event;
			this.endEvent = endEvent;
			this.start = start;
			this.end = end;
		}
	}

	public final void saveLoginLogoutEvent(EventCode eventCode) {
		LogEntryController controller = new LogEntryController();
		EmployeeLog currentLog = controller.getCurrentLog();

		Date userDateTime = DateFormats.getCurrentDateTime(getCurrentUser());
		Date eventDateTime = userDateTime;

		// Only code 2 is stamped one day after the user's current time. All other codes use that
		// time as is.
		if ( eventCode.code == 2 ) {
			eventDateTime = DateFormats.addDays(eventDateTime, 1);
		}

		EmployeeLogEldEvent e = new EmployeeLogEldEvent(eventCode, EventType.LoginLogout, eventDateTime);

		// Apply speed to the event
		DutyContext eventsController = getEventsController();
		setEventSpeed( eventsController, e);

		// Apply engine hours to the event
		if (EobrReader.isConnectable() && eventsController != null && eventsController.isEldActive) {
			e.setEngineHours(getEngineRunHours(), false);
		}

		// Apply Comment/Annotation to the event
		setEventComment(eventsController, e);

		// Apply the trip information to the event
		applyTripInformation(e, SessionState.getInstance().getTripInformation(), eventsController);

		setRelatedFlags(getCurrentUser(), currentLog, e);

		// Add this event to the employee log
		currentLog.addEvent(e);

		// The session's last event changes only for duty status changes.
		if (e.isDutyStatusChange()) {
			SessionState.getInstance().getCurrentUser().lastEvent = e;
		}

		saveEvent(currentLog, e, eventsController, "EmployeeLogEldMandateController.CreateLoginLogoutEvent");
	}

	public final void saveStatusChangeType2(EmployeeLog log, Date eventDateTime, ComplianceType complianceType) {
		// The event is created before the notification is posted.
		createMalfunctionOrDataDiagnosticEvent(log, eventDateTime, 2, complianceType.description, 0L);
		EventNotifier.getInstance().post(complianceType);
	}

	public final void saveStatusChangeType1(EmployeeLog log, Date eventDateTime, ComplianceType complianceType) {
		createMalfunctionOrDataDiagnosticEvent(log, eventDateTime, 1, complianceType.description, 0L);
		EventNotifier.getInstance().post(complianceType);
	}

	/**
	 * Saves the given cycle change events for the current user.
	 * @param sequenceIds cycle change events to save.
	 */
	@Override
	public final void saveCycleChanges(EmployeeLogEldEventCycleChange[] sequenceIds) {
		LogSession session = SessionState.getInstance().getCurrentUser();
		EldEventCycleChangeDao dao = new EldEventCycleChangeDao(session);
		dao.save(sequenceIds);
	}

	public final Double getEngineRunHours() {
		Double runHours = null;

		// The result is null when the device is not connectable or has no status buffer.
		if (EobrReader.isConnectable()) {
			StatusBuffer buffer = getEobrReader().getStatusBuffer();
			if (buffer != null) {
				// Hours are cut to whole tenths by integer division before the 10.0 divide. For
				// example, 5400 s gives 15, which is 1.5 h, and 5399 s gives 14, which is 1.4 h.
				// Run time is used only when engine-on time is zero or negative.
				int engineSeconds = buffer.getEngineOnTimeSeconds();
				int runTimeSeconds = buffer.getRunTimeSeconds();
				// Hours truncated to whole tenths
				runHours = (engineSeconds <= 0 ? runTimeSeconds : engineSeconds) / 360 / 10.0;
			}
		}

		return runHours;
	}

	/**
	 * Saves an ELD event, either as a new event or as an edit of an existing one.
	 *
	 * @param eldEvent the event to save
	 * @param driverProvision provision that applies to the edit, may be null
	 * @param lastEventDateTime time of the prior event, may be null
	 * @param claimMode how the event is being saved
	 * @return the saved event
	 */
	public final EmployeeLogEldEvent saveEldEvent(final EmployeeLogEldEvent eldEvent,
											DriverProvision driverProvision,
											Date lastEventDateTime,
											ClaimMode claimMode) {
		EmployeeLogEldEvent currentEvent = eldEvent;
		try {
			// This stays -1 unless updateEventsAtTime supplies a reading. The value is passed on
			// to applyExemption.
			Float priorEngineHours = -1f;

			EmployeeLog currentLog = null;
			// The returned event may be a different instance, so every later step works on
			// keys.event and not on the argument.
			LogEventPair keys = findOrCreateLogForEvent(SessionState.getInstance().getCurrentUser(), eldEvent.getEventDateTime(), eldEvent);
			currentLog = keys.log;
			currentEvent = keys.event;

			// Active duty status and driver indication events of the event's log.
			List<EmployeeLogEldEvent> allEvents = mergeEvents(
					currentEvent.getLogKey(),
					Arrays.asList( EventType.DutyStatusChange.code, EventType.ChangeInDriversIndication.code ),
					Arrays.asList( EventStatus.Active.code )
			);

			EldEventFacade eventsService = EldEventFacade.getDefault();
			EmployeeLogEldEvent existingEvent = null;
			ArrayList<EmployeeLogEldEvent> currentEvents;
			// A primary key of -1 marks an event that has never been saved, so it takes the
			// new-event path.
			if ( currentEvent.getPrimaryKey() == -1 ) {

				// Compute the event's duration in minutes.
				if ( lastEventDateTime != null ) {
					// The absolute difference makes the order of the two times irrelevant. For
					// example, times 90 minutes apart give 90 either way.
					int duration = (int) DateFormats.millisToMinutes(Math.abs(currentEvent.getEventDateTime().getTime() - lastEventDateTime.getTime()));
					currentEvent.setElapsedMinutes(duration);
				}

				currentEvent.setLogKey((int)currentLog.getPrimaryKey());
				currentEvent.setModified(true);
				TripInformation tripInfo = currentLog.getCurrentTripInformation();

				if ( TextUtils.isEmpty(currentEvent.getVehiclePlate()) && tripInfo != null) {
					currentEvent.setVehiclePlate(tripInfo.getVehiclePlate());
				}

				if ( TextUtils.isEmpty(currentEvent.getTrailerPlate()) && tripInfo != null ) {
					currentEvent.setTrailerPlate(tripInfo.getTrailerPlate());
				}

				currentEvent.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);

				// Without a prior time, or for a submitted event, the event goes into the batch
				// directly with no unidentified status. It is not adjusted for encompassing
				// events.
				if (lastEventDateTime != null && !currentEvent.isSubmitted()) {
					adjustEventForEncompass(currentEvent, currentEvent.getEventDateTime(), lastEventDateTime, allEvents, false);
				} else {
					currentEvent.setUnidentifiedStatus(UnidentifiedEventStatus.NONE);

					// Exempt drivers don't go into inactive change requested.
					if ( currentLog.isExemptFromELDUse() ) {
						currentEvent.markInactive();
					} else {
						currentEvent.setEventStatus( EventStatus.InactiveChangeRequested );
					}
					allEvents.add(currentEvent);
				}

				// A null end time lets the service close overlaps from the events alone. Otherwise
				// the prior event is cut off at the new event's time.
				if ( lastEventDateTime != null ) {
					eventsService.closeOverlappingEvents(null, allEvents);
				} else {
					// The prior event ends when the new event occurs.
					eventsService.closeOverlappingEvents(currentEvent.getEventDateTime(), allEvents);
				}

				currentEvents = eventsService.prepareEvents(cloneEventsForRuleset(allEvents, currentEvent.getRuleset()), true);
			} else {

				// If no stored event has this key, the failure reaches the catch below, where it
				// is logged and rethrown.
				existingEvent = eventsService.getEvent( (int)currentEvent.getPrimaryKey() );

				if ( EventRecordOrigin.AutomaticallyRecorded != existingEvent.getRecordOrigin() ||
						existingEvent.isSubmitted() ) {

					// Unless the event was assumed from the unidentified driver profile,
					// mark it as edited by the driver
					if (EventRecordOrigin.AssumedFromUnidentifiedDriverProfile != existingEvent.getRecordOrigin() ) {
						currentEvent.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
					}

					// r.first is the updated event list and r.second is the engine hours reading.
					// The raw casts depend on that order.
					Pair r = updateEventsAtTime((ArrayList) allEvents, existingEvent.getEventDateTime(), priorEngineHours);
					allEvents = (List<EmployeeLogEldEvent>)r.first;
					priorEngineHours = (Float)r.second;

				}
				else if ( ( existingEvent.getEventType() == EventType.DutyStatusChange ||
						existingEvent.getEventType() == EventType.ChangeInDriversIndication ) &&
						existingEvent.getEventCode() != 3 ) {
					currentEvent.setRecordOrigin( EventRecordOrigin.EditedEnteredByDriver);

					Pair r = updateEventsAtTime((ArrayList) allEvents, existingEvent.getEventDateTime(), priorEngineHours);
					allEvents = (List<EmployeeLogEldEvent>)r.first;
					priorEngineHours = (Float)r.second;
				}

				Date startTime = existingEvent.getEventDateTime();
				Date endTime = lastEventDateTime;

				// An automatically recorded duty status event with code 3 may be split at the edited time.
				boolean needToSplit = EventRecordOrigin.AutomaticallyRecorded == existingEvent.getRecordOrigin()
						&& EventType.DutyStatusChange == existingEvent.getEventType()
						&& existingEvent.getEventCode() == 3
						&& claimMode != ClaimMode.ClaimUnidentifiedEvent
						&& (driverProvision == null || driverProvision == DriverProvision.None);
				boolean eventSplit = false;
				EventChangeResult changeResult = null;

				// Split only when the checks above hold and splitEventAtDate returns a result. A
				// null result leaves start at the existing event's time and end at
				// lastEventDateTime. The assignment is skipped entirely when needToSplit is false,
				// so changeResult stays null.
				if ( needToSplit &&
						( changeResult = splitEventAtDate(existingEvent, currentEvent, lastEventDateTime, allEvents) ) != null ) {
					currentEvent = changeResult.event;
					startTime = changeResult.start;
					endTime = changeResult.end;
					if ( changeResult.endEvent != null ) allEvents.add(changeResult.endEvent);
					eventSplit = true;
				}

				// Detach the new event from the existing event so it is saved as a new record.
				currentEvent.setPrimaryKey(-1L);
				currentEvent.setEventUuid( UUID.randomUUID().toString() );
				currentEvent.setEventSequenceIdNumber(-2);
				currentEvent.setEventStatus(EventStatus.InactiveChangeRequested);
				currentEvent.setRelatedEventId(0L);
				currentEvent.setParentEvent(null);

				// Editing a submitted event turns the edit into an event assumed from the
				// unidentified driver profile.
				if ( existingEvent.isSubmitted() ) {
					currentEvent.setRecordOrigin(EventRecordOrigin.AssumedFromUnidentifiedDriverProfile);
					currentEvent.markAssumed();
					// The replaced event is added to the batch so its inactive state is saved with
					// the edit. A non-submitted duty status event is neither deactivated nor
					// added.
					existingEvent.markInactive();
					allEvents.add(existingEvent);
				} else if ( EventType.DutyStatusChange != existingEvent.getEventType() ) {
					existingEvent.markInactive();
					allEvents.add(existingEvent);
				}

				currentEvent.setModified(true);
				currentEvent.setEmployeeId(currentLog.getEmployeeId());

				// This overrides the InactiveChangeRequested status set above, for exempt logs
				// only.
				if ( currentLog.isExemptFromELDUse() && existingEvent.isSubmitted() ) {
					currentEvent.markInactive();
				}

				// A submitted event skips the encompass adjustment and is added to the batch as
				// is.
				if ( endTime != null && !existingEvent.isSubmitted()) {
					int duration = (int) DateFormats.millisToMinutes(Math.abs(currentEvent.getEventDateTime().getTime() - endTime.getTime()));
					currentEvent.setElapsedMinutes(duration);
					adjustEventForEncompass(currentEvent, startTime, endTime, allEvents, eventSplit);
				} else {
					allEvents.add(currentEvent);
				}

				// When there is no end time and the event is not a duty status change, no
				// overlapping events are closed.
				if ( endTime != null ) {
					eventsService.closeOverlappingEvents(null, allEvents);
				} else if (currentEvent.getEventType() == EventType.DutyStatusChange) {
					// The prior event ends when the new event occurs.
					eventsService.closeOverlappingEvents(currentEvent.getEventDateTime(), allEvents);
				}

				applyExemption(driverProvision, allEvents, existingEvent, currentEvent, currentLog, priorEngineHours);

				// Regenerate when not the same ruleset
				if ( existingEvent.getRuleset().code != currentEvent.getRuleset().code ) {
					allEvents = cloneEventsForRuleset( allEvents, currentEvent.getRuleset());
				}

				// Saved events are pending unless this save claims a submitted, claimable
				// unidentified event.
				boolean pending = true;
				// When claiming a submitted, claimable event, mark that event as claimed.
				if ( claimMode == ClaimMode.ClaimUnidentifiedEvent &&
						existingEvent.isClaimable() &&
						existingEvent.isSubmitted()) {

					existingEvent.setUnidentifiedStatus(UnidentifiedEventStatus.CLAIMED);
					pending = false;
				}

				currentEvents = eventsService.prepareEvents(allEvents, pending);
			}
			// The save runs before the malfunction check, which may save the same list again.
			eventsService.saveEvents(currentEvents);

			checkEventsForMalfunctions( EmployeeLogFacade.getInstance(SessionState.getInstance().getCurrentUser()).getLogByDate(currentEvent.getEventDateTime()), currentEvents, claimMode );

			// The log is read again after saving so it reflects the stored events.
			currentLog = EmployeeLogFacade.getInstance(SessionState.getInstance().getCurrentUser()).getLogByDate(currentEvent.getEventDateTime());
			updateLogForEvent(currentLog, currentEvent);

			((CachedProviderFactory)CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession().saveLogEvents(currentLog);

			EmployeeLog sessionLog = SessionState.getInstance().currentLog;

			EmployeeLogEldUtils.saveRelatedPriorLogEvents(this, eventsService, SessionState.getInstance().getCurrentUser(), sessionLog, currentEvent);

			// Update the event key of the provisions record
			if ( changed ) {
				EmployeeLogWithProvisions provisions = (EmployeeLogWithProvisions)new ProvisionsQuery().queryItem(ProvisionsQuery.SELECT_PROVISIONS, null);
				long eventId = findProvisionEventId(currentLog, provisions.getProvisionDate());
				if ( eventId > 0 ) {
					int provisionKey = (int)provisions.getPrimaryKey();
					new ProvisionsQuery().execute("UPDATE EmployeeLogWithProvisions SET EmployeeLogEldEventKey = ? WHERE [Key] = ?",
							new String[]{Integer.toString((int)eventId), Integer.toString(provisionKey)});
				}

				changed = false;
			}

			// existingEvent is null on the new-event path, so only the current event is checked
			// there.
			if ( currentEvent.needsSync() || (existingEvent != null && existingEvent.needsSync()) ) {
				updateLogDistance(existingEvent, currentEvent);
			}

			refreshLogReferences(SessionState.getInstance().getCurrentUser(), currentEvent.getEventDateTime());

			return currentEvent;

		} catch ( Exception ex ) {

			// Append the exception to the log file as well
			String message = String.format("%s failure to save event: {%s}  EmployeeLogEldEvent: {%s}", "EmployeeLogEldMandateController.saveEldEvent", ex.getMessage(), currentEvent.describe());
			Logger.debug("MandateCtl.saveEldEvent", message);
			ErrorLogger.logError(message, false);
			// The exception is rethrown unchanged, so callers still see the failure after it is
			// logged.
			throw ex;
		}
	}

	/**
	 * Adds a personal conveyance event when the session allows it.
	 *
	 * @param log the log the event is added to
	 * @param lastEvent the time of the event
	 * @param location the location of the event
	 * @param isLoggedIn flag passed on to the added event
	 */
	@Override
	public final void storeEvent(EmployeeLog log, Date lastEvent, Location location, boolean isLoggedIn)
	{
		// Nothing is added unless this session flag is set.
		if (!SessionState.getInstance().isPersonalConveyanceEnabled())
			return;

		addEvent(log, lastEvent, location, null, 1, "Personal Conveyance", null, true, isLoggedIn);
	}

	/**
	 * The result is null when trip totals are missing in the connected branch, or when both device
	 * reads fail.
	 */
	public final EngineHoursReading getEngineHoursAndDistance(DutyContext currentTripTotals, Date timestampAsOf) {
		EngineHoursReading reading = null;

		if (SessionState.getInstance().getCompanyConfig().isEldEnabled() && VehicleCapabilities.isConnected()) {

			if (currentTripTotals != null) {
				// The trip distance is rounded to whole miles before conversion. For example, 10.6
				// becomes 11, which is about 17.70 km. A tripSeconds value of 5400 gives 1.5 h.
				reading = new EngineHoursReading();
				// Miles to kilometers
				reading.distanceKm = Math.round(currentTripTotals.tripDistance) * 1.609344f;
				reading.engineHours = currentTripTotals.tripSeconds / 3600.0f;
			}
		} else {
			reading = getEngineHoursFromEld(timestampAsOf);

			// Check the reading and make a second attempt if necessary
			if (reading == null && currentTripTotals != null) {
				ErrorLogger.logError("GetElapsedEngineHoursAndAccumulatedVehicleKilometersByDateWithStatusRecordBackup - Failed to read the EngineHours from the ELD using TripData timecode, attempting to get EngineHours using StatusRecord timecode", false);
				reading = getEngineHoursFromEld(currentTripTotals.statusTime);
				if(reading == null) {
					ErrorLogger.logError("GetElapsedEngineHoursAndAccumulatedVehicleKilometersByDateWithStatusRecordBackup - Failed to read the EngineHours from the ELD", false);
				}

			}
		}

		return reading;

	}

	public final void saveEventChanges(int employeeLogKey, ArrayList<EmployeeLogEldEvent> eventsChanged) {

		// Make sure we have changes before we proceed.
		if ( eventsChanged.size() > 0 ) {

			Logger.debug("saveEldEventChanges", String.format("Found [%d] changes to save", eventsChanged.size()));

			EldEventFacade eventsService = EldEventFacade.getDefault();
			eventsService.saveEvents( eventsService.prepareEvents(eventsChanged, true) );

			// Update the log's ruleset from the last duty status event of the log.
			EmployeeLogFacade logService = EmployeeLogFacade.getDefaultInstance();

			EmployeeLog log = logService.getLogByKey(employeeLogKey);
			List<EmployeeLogEldEvent> mainEvents = log.getDutyStatusEvents();
			// The log must have at least one duty status event, or this get throws.
			EmployeeLogEldEvent lastEvent = mainEvents.get(mainEvents.size()-1);
			RulesetType ruleset = lastEvent.getRuleset();

			if ( log.getEffectiveRuleset().code != ruleset.code ) {
				log.setRuleset( ruleset );

				// Also need to save the log with this ruleset.
				logService.saveLog(log, 1);
			}

			refreshLogReferences(SessionState.getInstance().getCurrentUser(), log.getLogDate());
		}

	}

	public final EngineHoursReading getEngineHoursFromEld(Date timestampAsOf) {

		if (EobrReader.isConnectable()) {
			Bundle rawBundle = getEobrReader().getEventBundleAt(timestampAsOf.getTime());

			// Check the reading result code (non zero means error)
			if (rawBundle.getInt(SessionState.getString(R.string.rc)) == 0) {
				// Result code 0, so the reading was successful
				EngineHoursReading reading = new EngineHoursReading();
				reading.distanceKm = rawBundle.getFloat(SessionState.getString(R.string.tripdistance));
				// Run seconds are rounded to hundredths of an hour. For example, 5430 s is 1.5083
				// h, which becomes 1.51.
				reading.engineHours = Math.round((rawBundle.getInt(SessionState.getString(R.string.runtime)) / 3600.0)  * 100.0) / 100.0 ;
				return reading;
			} else {
				// Result code was non zero, so the reading was unsuccessful
				ErrorLogger.logError("Failed to read the Accumulated Vehicle Miles / Engine hours from the ELD", false);
			}
		} else {
			ErrorLogger.logError("Failed to read the Accumulated Vehicle Miles / Engine hours from the ELD, Device is not connected", false);
		}

		return null;
	}

	public final void checkEventsForMalfunctions(EmployeeLog log, ArrayList<EmployeeLogEldEvent> events, ClaimMode claimMode) {

		boolean checkMalfunctionEvents = false;

		// Only checkable events are checked.
		for ( EmployeeLogEldEvent e : events ) {

			// A check that throws is logged and does not stop the other events. The flag keeps its
			// previous value in that case.
			if ( e.isMalfunctionCheckable()) {
				try {
					boolean checkWorkedHours = true;

					// Assumed events are not checked for worked hours when claiming.
					if ( e.isAssumed() ) {
						checkWorkedHours = claimMode != ClaimMode.ClaimUnidentifiedEvent;
					}

					checkMalfunctionEvents = createEventIfNeeded(log, checkWorkedHours, e, null);
				} catch (Throwable th) {

					// Append the exception to the log file when the event cannot be checked.
					ErrorLogger.logError(String.format("Failed to Check the Event for Malfunctions : {%s}  EmployeeLogEldEvent: {%s}", th.getMessage(), e.describe()), false);
				}
			}

		}

		// Save the events again when the last malfunction check returned true
		if (checkMalfunctionEvents) {
			EldEventFacade eventsService = EldEventFacade.getDefault();
			eventsService.saveEvents(events);
		}

	}
}
