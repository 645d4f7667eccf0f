package app.eld.mandate;

import android.text.TextUtils;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.TeamDriver;
import app.state.SessionState;
import app.logs.CachedProviderFactory;
import app.logs.DutyStatusEvent;
import app.logs.LogSession;
import app.logcontroller.EmployeeLogControllerBase;
import app.data.compliance.CycleChangeComparator;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.DrivingEventReassignmentDao;
import app.data.dao.EldEventCycleChangeDao;
import app.data.dao.EventQuery;
import app.datastore.EmployeeLogService;
import solretix.EditMode;
import app.rules.EventCode;
import events.EventStatus;
import events.EventType;
import app.eventlog.DutyContext;
import app.eventlog.DutyEvent;
import app.eld.model.DutyEventCode;
import app.eld.model.EngineHoursReading;
import app.eld.model.HosDataRecord;
import app.eventlog.PurchaseList;
import app.events.EventBus;
import logging.Logger;
import app.peltevia.SequenceIdGenerator;
import app.peltevia.UnidentifiedEventReview;
import app.random.RandomIdSource;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

// This file is part of one long class and holds some of its members. It deals with building,
// storing, reassigning and checking ELD mandate events: duty status events, intermediate and
// team driving events, and data diagnostic events. Members declared in the other parts that
// this part uses:
//   public static ArrayList getMalfunctionEvents(DateTime start, DateTime end, LogSession session)
//   public static void purgeInvalidLocation(DutyContext context, EmployeeLogEldEvent event)
//   public static ArrayList findPairedEvents(ArrayList events)
//   public final void addEvent(EmployeeLog log, Date date, Location location, String eventCode, int recordStatus, String reason, Float remaining, boolean z, boolean z1)
//   public final DutyContext getStatusRecordByDate(Date date)
//   public final EngineHoursReading getEngineHoursAndDistance(DutyContext context, Date date)
//   public final void saveEvent(EmployeeLog log, EmployeeLogEldEvent event, DutyContext context, String reason)
//   public final void setRelatedFlags(LogSession session, EmployeeLog log, EmployeeLogEldEvent event)
//   public final void setEventComment(DutyContext context, EmployeeLogEldEvent event)
//   public final void applyLocation(EmployeeLogEldEvent event, EngineHoursReading reading, DutyContext context)
//   public final void setEventSpeed(DutyContext context, EmployeeLogEldEvent event)
//   public final void applyTripInformation(EmployeeLogEldEvent event, TripInformation information, DutyContext context)
//   public final boolean hasDifferentSerialOverlap(EmployeeLog log, Long primaryKey, Date start, Date end, String serial)
//   public final void applyPositioningCompliance(EmployeeLog log, EmployeeLogEldEvent event)
//   public final DrivingEventReassignmentMapping createReassignmentMapping(EmployeeLogEldEvent event, EmployeeLogEldEvent event1, ArrayList events, String assignToEmployeeId, Date date, int newDutyStatus, String eventComment)
//   public final void createMalfunctionOrDataDiagnosticEvent(EmployeeLog log, Date date, int code, String eventCode, long key)
//   public final DutyContext getEventsController()
public class EmployeeLogEldMandateController extends EmployeeLogControllerBase {


	/**
	 * Loads the log's cycle changes and filters or updates them for the given edit mode. Records
	 * changed here are returned, not saved.
	 */
	@Override
	public final ArrayList<EmployeeLogEldEventCycleChange> getCycleChanges(int logKey, String text, EditMode editMode) {
		LogSession session = SessionState.getInstance().getCurrentUser();
		SequenceIdGenerator sIDg = new SequenceIdGenerator(new RandomIdSource());
		EldEventCycleChangeDao cycleChangeDao = new EldEventCycleChangeDao(session);
		ArrayList<EmployeeLogEldEventCycleChange> cycleChanges;
		ArrayList<EmployeeLogEldEventCycleChange> filteredCycleChanges;
		EventQuery q;
		int type;
		EmployeeLogEldEvent dutyEvent;
		String[] params = {String.valueOf(logKey)};
		cycleChanges = (ArrayList<EmployeeLogEldEventCycleChange>)
				(ArrayList<?>) cycleChangeDao.queryList(EldEventCycleChangeDao.SELECT_BY_LOG_KEY, params);
		if (editMode == EditMode.ORIGINAL) {
			q = new EventQuery(session, logKey, session.ruleSet.getRuleSet());
			filteredCycleChanges = new ArrayList<>();
			// Related duty status events are attached to every Canadian cycle change, but only the
			// active ones are returned.
			for (EmployeeLogEldEventCycleChange c : cycleChanges) {
				if (c.getEventType() != EventType.CanadianCycleChange)
					continue;
				if (c.isActive()) {
					filteredCycleChanges.add(c);
				}
				type = EventType.DutyStatusChange.getValue();
				dutyEvent = q.findEvent(c.getEventDateTime(), logKey, type);
				if (dutyEvent != null) {
					c.setRelatedEvent(dutyEvent);
				}
			}
			return filteredCycleChanges;
		} else if (editMode == EditMode.ACCEPT_PREVIEW) {
			q = new EventQuery(session, logKey, session.ruleSet.getRuleSet());
			filteredCycleChanges = new ArrayList<>();
			for (EmployeeLogEldEventCycleChange c : cycleChanges) {
				if (c.getEventType() != EventType.CanadianCycleChange)
					continue;
				// The preview changes no record status. It only returns the changes that await a
				// decision.
				if (c.isInactiveChangeRequested()) {
					type = EventType.DutyStatusChange.getValue();
					dutyEvent = q.findEvent(c.getEventDateTime(), logKey, type);
					if (dutyEvent != null) {
						c.setRelatedEvent(dutyEvent);
					}
					filteredCycleChanges.add(c);
				}
			}
			return filteredCycleChanges;
		}
		if (editMode == EditMode.ACCEPT_DATABASE) {
			filteredCycleChanges  = new ArrayList<>();
			// Unlike the other modes, this one does not filter by event type. It returns every
			// inactive change, and those with no change requested are added unmodified.
			for (EmployeeLogEldEventCycleChange c : cycleChanges) {
				if(c.isActive()){
					continue;
				}
				if (c.isInactiveChangeRequested()) {
					// Accepting a requested change makes the record active again and clears its
					// submitted flag.
					c.setEventRecordStatus(EventStatus.Active);
					q = new EventQuery(session, logKey, session.ruleSet.getRuleSet());
					type = EventType.DutyStatusChange.getValue();
					dutyEvent = q.findEvent(c.getEventDateTime(), logKey, type);
					if (dutyEvent != null) {
						c.setRelatedEvent(dutyEvent);
					}
					// Only a sequence ID of -2 is replaced; any other stored ID is kept.
					if (c.getEventSequenceIDNumber() == -2) {
						c.setEventSequenceIDNumber(sIDg.nextSequenceId());
					}
					c.setSubmitted(false);
				}
				filteredCycleChanges.add(c);
			}
			if(filteredCycleChanges.size() > 1)
				Collections.sort(filteredCycleChanges,new CycleChangeComparator());
			return filteredCycleChanges;
		}
		if (editMode == EditMode.REJECT_DATABASE) {
			filteredCycleChanges  = new ArrayList<>();
			for (EmployeeLogEldEventCycleChange c : cycleChanges) {
				if (c.getEventType() != EventType.CanadianCycleChange)
					continue;
				if(c.isInactiveChangeRequested()){
					c.setEventRecordStatus(EventStatus.InactiveChangeRejected);
					// A rejected change gets a rejected status, and the annotation is added only
					// when the text is not empty.
					if (!TextUtils.isEmpty(text))
						c.setAnnotation(DateFormats.getCurrentDate(), text);
					if (c.getEventSequenceIDNumber() == -2) {
						c.setEventSequenceIDNumber(sIDg.nextSequenceId());
					}
					c.setSubmitted(false);
					filteredCycleChanges.add(c);
				}
			}
			return filteredCycleChanges;
		}
		// Any other edit mode returns the stored list unfiltered.
		return cycleChanges;
	}


	/**
	 * Copies an event to the logs of the team drivers who are active at the event's time.
	 */
	public final void createTeamDrivingIntermediateEvents(EmployeeLog emp, EmployeeLogEldEvent sourceEvent, DutyContext statusRecord) {

		// Team copies are made only when the trip cache is enabled on a shared device.
		if(!SessionState.getInstance().getTripCache().enabled){
			return;
		}
		if(SessionState.getInstance().deviceMode != SessionState.DeviceMode.SHAREDDEVICE){
			return;
		}
		boolean activeMember = false;
		if(emp.getTeamDriverList() != null)
		{
			if (emp.hasActiveTeamDriver(sourceEvent.getEventDateTime())) {
				activeMember = true;
			}
		}
		if(activeMember) { // present team driving members, get their employeelogs and put this event on theirs as well
			EmployeeLogService eSvc = ((CachedProviderFactory)android.support.v4.media.c_2.c()).getCurrentSession();
			ArrayList<TeamDriver> members = emp.getTeamDriversAt(sourceEvent.getEventDateTime());
			for (int x = 0; x < members.size(); x++) {
				TeamDriver m = members.get(x);
				LogSession lsMember = null;
				// A member counts only if their session is among the signed-in users. With several
				// matches, the last one wins.
				for (LogSession l : SessionState.getInstance().users) {
					if (l.driver.employeeId.compareTo(m.getEmployeeId()) == 0) {
						lsMember = l;
					}
				}
				if (lsMember != null) {
					// The copy goes on the member's log for their own session date. Members
					// without such a log are skipped.
					EmployeeLog elTeamEmp = eSvc.getLogAtDate(lsMember, DateFormats.getSessionDate(lsMember));
					if (elTeamEmp != null) {
						// Each member gets a separate copy, and positioning compliance is applied
						// against that member's log.
						EmployeeLogEldEvent teamEvent = (EmployeeLogEldEvent) sourceEvent.copy(true);
						applyPositioningCompliance(elTeamEmp, teamEvent);
						teamEvent.setTripInformation(SessionState.getInstance().getTripInformation());
						elTeamEmp.addEvent(teamEvent);
						saveEvent(elTeamEmp, teamEvent, statusRecord, "EmployeeLogEldMandateController.CheckForTeamDrivingAndCreateIntermediateEvent");
					}
				}
			}
		}
	}


	/**
	 * Closes the last pending yard move or personal conveyance event by adding its end event to the log.
	 */
	@Override
	public final void storeLog(EmployeeLog log, Location loc, Date arrivalTime, boolean storeYMorPC) {
		if(SessionState.getInstance().flagH0){
			// The flag is cleared before the search, so this runs once each time the flag is set,
			// even when no event is added.
			SessionState.getInstance().flagH0 = false;
			List logEvents =  log.getNonDutyStatusEvents();
			EmployeeLogEldEvent lastEvent = null;
			Float remainingValue = null;
			String annotation = "failed";

			for(int x = logEvents.size() - 1 ; x >=0 ; x--){//searching for the last yard move or personal use
				EmployeeLogEldEvent e = (EmployeeLogEldEvent)logEvents.get(x);
				// Only the last candidate counts. If it was already handled, the loop still stops
				// and nothing is added.
				if(e.isCandidate()){
					if(!e.isAlreadyHandled()){ // found the event to use
						lastEvent = e;
						Float odomReading= e.getRecordedValue();
						Float odometer = null;
						boolean atSpecificFlagH0Time = SessionState.getInstance().flagS;
						if(atSpecificFlagH0Time){
							odometer= SessionState.getInstance().odometerScale;
						}else{
							DutyContext sr =getEventsController();
							if(sr != null){
								odometer = sr.remainingHours;
							}else{
								odometer = SessionState.getInstance().odometerOffset;
							}
						}

						// The remaining value is set only when both readings are positive, for
						// example 1250.5 - 1200.0 = 50.5. Otherwise it stays null.
						if(odomReading != null && odomReading > 0){
							if(odometer != null && odometer > 0){
								remainingValue = odometer - odomReading;
							}
						}

						// Subtypes other than 1 and 2 keep the annotation "failed".
						switch(e.getSubtype()){
							case  2:
								annotation = "End of YM";
								break;
							case  1:
								annotation = "End of PC";
								break;
							default:
								break;
						}
					}
					// only the last candidate event is considered
					break;
				}
			}

			if(lastEvent != null){ // adding it into the log
				boolean isAutomaticEvent = lastEvent.isAutomatic();
				// this is for ympc
				addEvent(log, arrivalTime, loc, lastEvent.getEventCode(), 0, annotation, remainingValue,isAutomaticEvent,storeYMorPC); /* Adds a YardMoves or PersonalUse Event */

				// Tracking flags are cleared only when storeYMorPC is false: flag A for subtype 2
				// and flag B for subtype 1.
				if(!storeYMorPC){
					// stop tracking the ended yard move or personal conveyance
					int eventType = lastEvent.getSubtype();
					switch(eventType){
						case  2:
							SessionState.getInstance().setPersonalConveyanceEnabled(false);
							break;
						case  1:
							SessionState.getInstance().setYardMoveEnabled(false);
							break;

					}
				}
			}
		}
	}

	public final void createDataDiagnosticClearedEvent(EmployeeLog log, Date date, DataDiagnostic dataDiagnostic, long csAlertNo) {
		// Code 4 marks the clearing, where createDataDiagnosticEvent uses 3. The event is created
		// before logging, and a null log means the unidentified driver profile.
		this.createMalfunctionOrDataDiagnosticEvent(log, date, 4, dataDiagnostic.eventCode, csAlertNo);

		String alertName = SessionState.getString(dataDiagnostic.messageId);

		if(log == null){
			ErrorLogger.log(String.format(" EmployeeLogEldMandateController CreateDataDiagnosticClearedEvent() - %s was cleared for the unidentified driver profile at time: %s", alertName, date), false);
			Logger.debug("ELDMandateController", String.format("CreateDataDiagnosticClearedEvent() - %s was cleared for the unidentified driver profile at time: %s", alertName, date));
		}else{
			ErrorLogger.log(String.format(" EmployeeLogEldMandateController CreateDataDiagnosticClearedEvent() - %s was cleared for the employee log at time: %s", alertName, date), false);
			Logger.debug("ELDMandateController", String.format("CreateDataDiagnosticClearedEvent() - %s was cleared for the employee log at time: %s", alertName, date));
		}
		// Subscribers are notified only after the event has been created.
		EventBus.getInstance().post(dataDiagnostic);
	}


	/**
	 * Returns whether the latest matching event is a start (subtype 1) rather than an end (subtype 2).
	 */
	public final boolean isChangeActiveForLog(EmployeeLog log, ComplianceType compType, String annotation, boolean isTypeChange) {
		if (compType.checkNotes) {
			// With note checking on and no type change, the change counts as inactive without
			// looking at events if the reader cannot connect or the annotation is empty.
			if ((!getEobrReader().isConnectable() || GeneralUtilsKt.isNullOrEmpty(annotation)) && !isTypeChange) {
				return false;
			}
		}

		if (log == null) {
			log = SessionState.getInstance().currentLog;
		}

		// With no log at all, events up to today are searched.
		ArrayList<EmployeeLogEldEvent> events = getMalfunctionEvents(null,
				(log != null) ? log.getLogEndDateTime() : DateFormats.toDateTime(DateFormats.getToday()),
				SessionState.getInstance().getCurrentUser());

		// The scan runs from the end of the list and stops at the first start or end. Matching
		// events with other subtypes are passed over, and if nothing decides, the result is false.
		for (int i = events.size() - 1; i >= 0; i--) {
			EmployeeLogEldEvent event = events.get(i);
			String REOC = event.getEventRecordOriginCode();
			if (compType.eventCode.equals(REOC)) {
				if (compType.checkNotes && !isTypeChange) {
					// When notes are checked, only events whose notes equal the annotation,
					// ignoring case, decide the result.
					if(event.getNotes() != null && event.getNotes().compareToIgnoreCase(annotation) == 0) {
						if (event.getSubtype() == 1)
							return true;
						if (event.getSubtype() == 2)
							return false;
					}
				} else {
					if (event.getSubtype() == 1)
						return true;
					if (event.getSubtype() == 2)
						return false;
				}
			}
		}

		return false;
	}

	/**
	 * Adds an intermediate log event near the top of the hour when the current log has none for that hour yet.
	 */
	@Override
	public final void setStatusValue(HosDataRecord record) {
		boolean shortStop = false;
		PurchaseList clock = SessionState.getInstance().clockHolder;
		EmployeeLogFactory elFactory = new EmployeeLogFactory();
		EmployeeLog log = elFactory.getCurrentLog();

		boolean atSpecificFlagH0Time = SessionState.getInstance().isPersonalConveyanceEnabled();
		if(record.elapsed > 0){
			Calendar cal = Calendar.getInstance();
			cal.setTime(record.getDate());
			int min = cal.get(Calendar.MINUTE);
			int sec = cal.get(Calendar.SECOND);
			// Only times from 59:58 through 00:02 qualify, which is a five-second window around
			// the hour. Records with no elapsed value never qualify.
			if((min == 59 && sec >= 58) || (min == 0 && sec <= 2)){// within two seconds of the top of the hour
				shortStop = true;
			}
		}

		if(shortStop){
			List<DutyEventCode> filters = Arrays.asList(
					new DutyEventCode(18),
					new DutyEventCode(1),
					new DutyEventCode(5),
					new DutyEventCode(22)
			);
			// The short stop holds only if the first matching clock event has code 22 or the clock
			// is pending. Otherwise no marker is added.
			DutyEvent event = clock.findFirstEvent(filters);
			if (event != null && event.code == 22) {
				shortStop = true;
			}else if(clock.pending)
			{
				shortStop = true;
			}else{
				shortStop = false;
			}

		}

		if(shortStop) { // need to check for a previous intermediate marker in the log for the current hour
			long engine = record.engineMillis;
			// filter on intermediate marker and active status
			List<EventType> intermediateCheck = Arrays.asList(
					EventType.IntermediateLog
			);
			List<EventStatus> statusCheck = Arrays.asList(
					EventStatus.Active
			);

			ArrayList<EmployeeLogEldEvent> filteredEvents = EmployeeLogEldUtils.filterEvents(log.getEventList(),intermediateCheck,statusCheck,null);
			TimeZone tz = DateFormats.timeZone;
			long eldEventHour = 0L;
			long datasetHour = 0L;
			if (engine > 0) {
				// The engine time is rounded to the nearest whole hour, half up, so 7,199,000 ms
				// (59 min 59 s) becomes 7,200,000. An engine time of zero or less leaves
				// datasetHour at 0.
				long rounded = Math.round(engine / 3600000.0);
				datasetHour = rounded * 3600000L;
			}
			boolean foundMatch = false;
			for(EmployeeLogEldEvent e : filteredEvents){
				Long t = e.getEventDateTime().getTime();
				eldEventHour = 0L;
				if (t > 0) {
					// Each marker's time is rounded the same way and must land on the same hour as
					// the engine time. For example, 7,201,000 ms also rounds to 7,200,000 and
					// counts as a match.
					long rounded = Math.round(t / 3600000.0);
					eldEventHour = rounded * 3600000L;
				}
				if( eldEventHour == datasetHour) {
					foundMatch = true;
					break;

				}
			}
			if (!foundMatch) {// no intermediate marker for this hour, add one to the log
				DutyContext sr = getStatusRecordByDate(new Date(record.timeMillis));
				// Origin 2 is used while flag A is set, and 1 otherwise.
				int eventRecordOrigin = 1;
				if (atSpecificFlagH0Time) {
					eventRecordOrigin = 2;
				}
				EngineHoursReading ehr = getEngineHoursAndDistance(sr, record.getDate());
				EmployeeLogEldEvent intermediate = new EmployeeLogEldEvent(record.getDate(), eventRecordOrigin, EventType.IntermediateLog);

				applyLocation(intermediate, ehr, sr);
				setEventSpeed(sr, intermediate);
				intermediate.applyContext(sr, atSpecificFlagH0Time);
				setEventComment(sr, intermediate);
				GpsLocation gpsLoc = record.getGpsLocation();
				if (intermediate.isGpsRequired()) {
					recordGpsFix(gpsLoc, log.getEffectiveRuleset());
					intermediate.setGpsLocationId(gpsLoc.getId());
				}

				applyPositioningCompliance(log, intermediate);
				setRelatedFlags(getCurrentUser(), log, intermediate);
				applyTripInformation(intermediate, SessionState.getInstance().getTripInformation(), sr);

				// The event is added to the log and saved before team copies are made, so the
				// copies carry the fully populated event.
				log.addEvent(intermediate);
				saveEvent(log, intermediate, sr, "EmployeeLogEldMandateController.CreateIntermediateEvent");
				createTeamDrivingIntermediateEvents(log, intermediate, sr);

			}
		}
	}

	public final void createDataDiagnosticEvent(EmployeeLog log, Date date, DataDiagnostic dataDiagnostic, long csAlertNo) {
		this.createMalfunctionOrDataDiagnosticEvent(log, date, 3, dataDiagnostic.eventCode, csAlertNo);

		String alertName = SessionState.getString(dataDiagnostic.messageId);
		if(log == null){
			ErrorLogger.log(String.format(" EmployeeLogEldMandateController CreateDataDiagnosticEvent() - %s was created for the unidentified driver profile at time: %s", alertName, date), false);
			Logger.debug("ELDMandateController", String.format("CreateDataDiagnosticEvent() - %s was created for the unidentified driver profile at time: %s", alertName, date));
		}else{
			Logger.debug("ELDMandateController", String.format("CreateDataDiagnosticEvent() - %s was created for the employee log at time: %s", alertName, date));
			ErrorLogger.log(String.format(" EmployeeLogEldMandateController CreateDataDiagnosticEvent() - %s was created for the employee log at time: %s", alertName, date), false);
		}
		EventBus.getInstance().post(dataDiagnostic);
	}

	/**
	 * Generates an event from the given DutyStatusEvent.
	 * @return Reference to the created duty status change event.
	 */
	public final EmployeeLogEldEvent createDutyStatusEvent(DutyStatusEvent dutyEvent) {
		Date eventDate = dutyEvent.logDate.toDate();

		int eventCode = EmployeeLogEldEvent.toEventCode(dutyEvent.dutyStatus);

		EmployeeLogEldEvent event = new EmployeeLogEldEvent(new EventCode(eventCode), EventType.DutyStatusChange, eventDate);
		DutyContext dc = dutyEvent.statusRecord;
		setEventComment(dc,event);

		event.setEventId(dutyEvent.eventId);
		event.setOrigin(dutyEvent.origin);
		setEventSpeed(dc,event);
		applyLocation(event, dutyEvent.ruleSet, dc);

		// Invalid location data from applyLocation is purged before the duty status event's own
		// location is set below.
		purgeInvalidLocation(dc, event);

		event.setTripId(dutyEvent.tripId);
		event.setEventUuid(dutyEvent.eventUuid);
		event.setVehicleUnit(dutyEvent.vehicleUnit);
		event.logRemarkDateTime = dutyEvent.logDate.toDate();
		event.setLogHeader(dutyEvent.logHeader);
		event.setLocation(dutyEvent.toLocation(), dc, SessionState.getInstance().isPersonalConveyanceEnabled());
		EmployeeLogControllerBase.updateEventLocation(dutyEvent.session,event);

		dutyEvent.toLocation();
		// Logs exempt from ELD use get no location description.
		if (!dutyEvent.employeeLog.isExemptFromELDUse()) {
			event.setLocationDescription(dutyEvent.toLocation().getDescription());
		}

		applyPositioningCompliance(dutyEvent.employeeLog,event);
		setRelatedFlags(getCurrentUser(), dutyEvent.employeeLog,event);
		applyTripInformation(event, dutyEvent.tripInfo, dc);

		// A version of -2 leaves the new event's version unchanged.
		if(dutyEvent.version != -2)
			event.setVersion(dutyEvent.version);

		return event;
	}

	/**
	 * Pairs each duty status event of subtype 4 with the next duty status event of subtype 3 and returns
	 * the pairs, with the intermediate events between them, for review. Pairs that overlap events with
	 * a different serial are marked pending and saved instead.
	 */
	public final ArrayList<UnidentifiedEventReview> getTeamDrivingReassignments(ArrayList<EmployeeLogEldEvent> events) {
		ArrayList<UnidentifiedEventReview> reviewEvents = new ArrayList<>();
		ArrayList<EmployeeLogEldEvent> offdutyReassignments = findPairedEvents(events);


		for (int i = 0; i < offdutyReassignments.size(); i++) {
			EmployeeLogEldEvent firstEvent = offdutyReassignments.get(i);
			if (firstEvent.getEventType() != EventType.DutyStatusChange || firstEvent.getSubtype() != 4)
				continue;

			ArrayList<EmployeeLogEldEvent> locEvents = new ArrayList<>();

			// Only the first subtype 3 duty status change after the subtype 4 event is paired. A
			// subtype 4 event with none after it yields nothing.
			for (int j = i + 1; j < offdutyReassignments.size(); j++) {
				EmployeeLogEldEvent possibleReassignmentEvent = offdutyReassignments.get(j);
				if (possibleReassignmentEvent.getEventType() == EventType.DutyStatusChange
						&& possibleReassignmentEvent.getSubtype() == 3) {
					// Found the duty status for the driver who was team driving.
					LogSession session = SessionState.getInstance().getCurrentUser();
					EmployeeLog team = loadLog(session, possibleReassignmentEvent.getEventDateTime());

					boolean createReassignment = false;
					// With no log at the subtype 3 event's date, no overlap check runs and the
					// pair goes to review.
					if (team != null) {
						Date logDate = DateFormats.addDays(team.getLogDate(), 1);
						Date excessivePurge = DateFormats.addSeconds(logDate, -1);

						try {
							boolean parseBlankLogPastEndOfCriteria = false;
							if (firstEvent.getEventDateTime() != null) {
								if (firstEvent.getEventDateTime().after(logDate))
									parseBlankLogPastEndOfCriteria = true;
							}

							// The overlap window runs from the subtype 3 event to the subtype 4
							// event. When the subtype 4 event falls after the start of the day
							// following the team log's date, the window on this log ends one
							// second before that day starts.
							if (hasDifferentSerialOverlap(team, possibleReassignmentEvent.getPrimaryKey(), possibleReassignmentEvent.getEventDateTime(), parseBlankLogPastEndOfCriteria ? excessivePurge : firstEvent.getEventDateTime(), possibleReassignmentEvent.getNotes())) {
								createReassignment = true;
							} else if (parseBlankLogPastEndOfCriteria) {
								// The rest of the window, from the start of the following day to
								// the subtype 4 event, is checked on that day's log if one exists.
								EmployeeLog cmdPostLog = this.loadLog(session, logDate);
								if (cmdPostLog != null) {// also check the following day's log
									if (hasDifferentSerialOverlap(cmdPostLog, possibleReassignmentEvent.getPrimaryKey(), logDate, firstEvent.getEventDateTime(), possibleReassignmentEvent.getNotes())) {
										createReassignment = true;
									}
								}
							}
						} catch (Throwable t) {
							ErrorLogger.logException(null,t);
							throw new RuntimeException(t);
						}
					}

					if (createReassignment) {
						// An overlap marks the pair and its intermediate events pending and saves
						// them, and the pair is not offered for review. A pair whose subtype 3
						// event is already pending is neither saved again nor reviewed.
						if(!(possibleReassignmentEvent.isPending())){
							ArrayList<EmployeeLogEldEvent> changedEvents = new ArrayList<EmployeeLogEldEvent>();

							possibleReassignmentEvent.markPending();
							changedEvents.add(possibleReassignmentEvent);
							for(EmployeeLogEldEvent m : locEvents){
								m.markPending();
								changedEvents.add(m);
							}
							firstEvent.markPending();
							changedEvents.add(firstEvent);
							EldEventFacade.getDefault().saveEvents(changedEvents);
						}
					} else {
						// Add the information required to perform a reassignment.
						UnidentifiedEventReview mapping = new UnidentifiedEventReview(possibleReassignmentEvent, locEvents, firstEvent);
						reviewEvents.add(mapping);
					}
					break;
				} else if (possibleReassignmentEvent.getEventType() == EventType.IntermediateLog) {
					// Inserting at the front keeps the intermediate events in the reverse of their
					// list order.
					locEvents.add(0, possibleReassignmentEvent);
				}
			}
		}

		return reviewEvents;
	}

	/**
	 * Adds an intermediate event at the given time to the current log with no hour check, using
	 * the same steps as setStatusValue, and copies it to active team members.
	 */
	public final void createIntermediateEventAt(Date effectiveDate) {
		EmployeeLogFactory elFactory = new EmployeeLogFactory();
		EmployeeLog log = elFactory.getCurrentLog();
		boolean atSpecificFlagH0Time = SessionState.getInstance().isPersonalConveyanceEnabled();

		DutyContext dc = getStatusRecordByDate(effectiveDate);

		int eventRecordOrigin = 1;
		if (atSpecificFlagH0Time) {
			eventRecordOrigin = 2;
		}

		// Create the new event and save it to the database
		EngineHoursReading ehr = getEngineHoursAndDistance(dc, effectiveDate);
		EmployeeLogEldEvent intermediate = new EmployeeLogEldEvent(effectiveDate,eventRecordOrigin, EventType.IntermediateLog);
		applyLocation(intermediate, ehr, dc);
		setEventSpeed(dc,intermediate);
		intermediate.applyContext(dc,atSpecificFlagH0Time);
		setEventComment(dc,intermediate);

		// Unlike setStatusValue, which records the HOS record's GPS fix, this uses GPS data for
		// the current designated driver.
		EmployeeLogControllerBase.updateGpsLocation(getCurrentDesignatedDriver(), log.getEffectiveRuleset(), intermediate);

		applyPositioningCompliance(log,intermediate);
		setRelatedFlags(getCurrentUser(), log, intermediate);

		applyTripInformation(intermediate, SessionState.getInstance().getTripInformation(), dc);

		log.addEvent(intermediate);
		saveEvent(log, intermediate, dc, "EmployeeLogEldMandateController.CreateIntermediateEvent");
		createTeamDrivingIntermediateEvents(log,intermediate,dc);

	}


	/**
	 * Reassigns a team driving event, given its ID, to another driver with a new duty status and comment.
	 * Returns the key received from the web service, or null when the reassignment was only stored locally.
	 */
	public final Long reassignTeamDrivingEvent(int effectiveEventId, int newSubtype, String driverIDOfDriverToReassignTo, String eventComment) throws Exception {
		try {

			EmployeeLogFacade employeeLogFacade = EmployeeLogFacade.getDefaultInstance();
			EldEventFacade eventFacade = EldEventFacade.getDefault();
			TeamDrivingController teamDrivingController = new TeamDrivingController();

			Long encompassClusterPK = null;


			EmployeeLogEldEvent firstEventDropped = eventFacade.getEvent(effectiveEventId);
			if (firstEventDropped == null) {
				throw new Exception("Team Driving Eld Event not found");
			}

			// Get an instance of the EmployeeLog that contains all of the events to be adjusted
			EmployeeLog effectiveEmployeeLog = employeeLogFacade.getLogByKey(firstEventDropped.getLogKey());

			ArrayList<EmployeeLogEldEvent> dutyStatusEvents = EldEventFacade.filterStatusChanges(effectiveEmployeeLog.getEventList());
			EmployeeLogEldEvent firstEventAfterDroppedEvent = EmployeeLogEldUtils.findFirstActiveEventAfter(firstEventDropped.getEventDateTime(), dutyStatusEvents);
			// Time of the next duty status change after firstEventDropped.
			Date secondEndDateTime;

			// Without a later active duty status change, the span ends at the start of the log's
			// next day.
			if (firstEventAfterDroppedEvent == null) {
				// use end of logs duty day
				secondEndDateTime = effectiveEmployeeLog.getNextDayStart();
			} else {
				secondEndDateTime = firstEventAfterDroppedEvent.getEventDateTime();
			}
			// Elapsed minutes cover the span to the next change. For example, 08:00 to 10:30 gives
			// 150.
			firstEventDropped.setElapsedMinutes( (int)DateFormats.toMinutes(Math.abs(secondEndDateTime.getTime() - firstEventDropped.getEventDateTime().getTime() )) );

			ArrayList<EmployeeLogEldEvent> eventsInRange = new ArrayList<EmployeeLogEldEvent>();
			if(TeamDrivingController.checkTeamDriverReassignable(
					effectiveEmployeeLog.getPrimaryKey(),
					effectiveEmployeeLog.getLogDate(),
					firstEventDropped.getEventDateTime(),
					secondEndDateTime
					)
			){
				// Without a reassignable team driver, the mapping is built with an empty range of
				// events.
				eventsInRange =
						TeamDrivingController.getEventsInRange(firstEventDropped.getEventDateTime(), secondEndDateTime, firstEventDropped.getLogKey());
			}
			DrivingEventReassignmentMapping mapping = createReassignmentMapping(firstEventDropped, firstEventAfterDroppedEvent, eventsInRange, driverIDOfDriverToReassignTo, effectiveEmployeeLog.getLogDate(), newSubtype, eventComment);

			// Send the mapping when web services are available
			if (teamDrivingController.getIsWebServicesAvailable()) {
				try {
					RestWebServiceHelper webService = new RestWebServiceHelper();
					encompassClusterPK = webService.createReassignedEvent(mapping);
				} catch (Exception ex) {
					// A web service failure is swallowed. The mapping is still saved locally and
					// null is returned.
					encompassClusterPK = null;
				}
			}

			// Save the mapping to the local database
			LogSession session = getCurrentUser();

			// Status 1 and the cluster key are set only when the service returned a key.
			if (encompassClusterPK != null) {
				mapping.setReassignmentStatus(1);
				mapping.setEncompassClusterPK(encompassClusterPK);
			}

			DrivingEventReassignmentDao eventReassignmentDao = new DrivingEventReassignmentDao(session);
			eventReassignmentDao.saveReassignment(mapping);

			return encompassClusterPK;
		} catch (Exception e) {
			String msg = String.format("%s failure to reassign Team Driving event: {%s}", "EmployeeLogEldMandateController::reassignEldEventTeamDriving", e.getMessage());
			Logger.debug("MandateCtl.reassignEldE", msg);
			ErrorLogger.log(msg, false);

			// The same exception is rethrown after logging.
			throw e;
		}
	}

}
