package app.eld.mandate;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.play.core.assetpacks.w2_2;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.compare.EmployeeLogEldEventDateComparator;
import app.data.compliance.EldEventFacade;
import app.data.dao.EventQuery;
import app.eventlog.DutyContext;
import app.eld.EobrReader;
import app.rules.EventCode;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.logcontroller.EmployeeLogControllerBase;
import logging.Logger;
import app.peltevia.EventValidator;
import app.peltevia.UnidentifiedEventReview;
import app.logs.LogSession;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;
import app.rules.UnidentifiedEventStatus;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;

public class EmployeeLogEldMandateController extends EmployeeLogControllerBase {
	/// Class Level Variables \\\

	public enum OverlapType {
		NO_OVERLAP,
		OVERLAP_SAME_SERIALNUMBER,
		OVERLAP_DIFFERENT_SERIALNUMBER
	}

	public boolean changed;
	
	public w2_2 packSession;

	public final EventValidator eventTypeResolver = new EventValidator();

	/// Constructor \\\
	
	/**
	 * Creates an EmployeeLogEldMandateController object. 
	 *
	 */
	public EmployeeLogEldMandateController() {
		super(EobrReader.getInstance());
	}
	
	/**
	 * Requires an exact Date match. Returns -1 when nothing matches or the scan throws.
	 */
	public static int findProvisionEventId(EmployeeLog current, Date date) {
		try {
			for(EmployeeLogEldEvent event : current.getEventList()) {
				if(event.getEventDateTime().equals(date) && event.isRecordActive() && event.getEventType() == EventType.DutyStatusChange && event.getStatusValue() == 4)
					return (int) event.getPrimaryKey();
			}
		} catch(Exception ex) {
			Logger.error("EldMandate", ex, "error findLogEventForProvision ");
		}
		return -1;
	}
	
	public static ArrayList queryDriverEvents(final LogSession logSession, EventType eventType, EventCode eventCode, Date beginDate, Date endDate) {
		EventQuery query = EldEventFacade.getInstance(logSession).getEventStore();
		// The argument order must follow the placeholders of the query. Dates are formatted in the
		// store's time zone.
		String[] args = new String[5];
		args[0] = String.valueOf(query.employeeId);
		args[1] = Integer.toString(eventType.code);
		args[2] = Integer.toString(eventCode.code);
		TimeZone timeZone = query.timeZone;
		args[3] = DateFormats.getFormatter(timeZone).format(beginDate);
		args[4] = DateFormats.getFormatter(timeZone).format(endDate);
		return query.queryList(EventQuery.SELECT_BY_TYPE_AND_CODE, args);
	}

	public static ArrayList queryEventsByDriverName(final LogSession logSession, String driverName, EventType eventType, EventCode eventCode, Date beginDate, Date endDate) {
		EventQuery query = EldEventFacade.getInstance(logSession).getEventStore();
		String[] args = new String[5];
		args[0] = driverName;
		args[1] = Integer.toString(eventType.code);
		args[2] = Integer.toString(eventCode.code);
		TimeZone timeZone = query.timeZone;
		args[3] = DateFormats.getFormatter(timeZone).format(beginDate);
		args[4] = DateFormats.getFormatter(timeZone).format(endDate);
		return query.queryList(EventQuery.SELECT_BY_DRIVER_TYPE_AND_CODE, args);
	}

	public static RulesetType resolveProvisionStatus(RulesetType currentStatus, RulesetType rulesetType) {
		if (rulesetType.isActive() && rulesetType.isDailyLimit()) {
			if (currentStatus.isMandated()) {
				return new RulesetType(39);
			}
			else {
				return new RulesetType(51);
			}
		}
		else if (rulesetType.isActive() && rulesetType.isWeeklyLimit()) {
			if (currentStatus.isMandated()) {
				return new RulesetType(40);
			}
			else {
				return new RulesetType(52);
			}
		}

		// An inactive ruleset, or one with neither limit, is returned unchanged.
		return rulesetType;
	}

	public static ArrayList getMalfunctionEvents(DateTime startTime, DateTime endTime, LogSession logSession) {
		ArrayList list =
			EldEventFacade.getDefault().getEventsInRange(startTime,
									   endTime, logSession,
					Arrays.asList(EventType.Malfunction_DataDiagnosticDetection.code),
					Arrays.asList(EventStatus.Active.code));
		// Sorted by date here rather than relying on the range query's order.
		Collections.sort(list, new EmployeeLogEldEventDateComparator());
		return list;
	}

	public static ArrayList queryUnidentifiedEvents(LogSession logSession, String serialNumber,
														  Date start, Date end) {
		EventQuery query = EldEventFacade.getInstance(logSession).getEventStore();
		// Status codes are put into the SQL text. The serial number and dates are bound as
		// arguments.
		String unidentifiedStatusClause =
				"SELECT " + EventQuery.EVENT_COLUMNS +
				"FROM EmployeeLogEldEvent " +
				"WHERE UnidentifiedEventStatus IN ( " + UnidentifiedEventStatus.LOCAL.code + ", " +
						UnidentifiedEventStatus.REVIEWED.code +  ", " +
						UnidentifiedEventStatus.CLAIMED.code + ", " +
						UnidentifiedEventStatus.SUBMITTED.code +
                ") " +
				"AND (EventRecordStatus = 1 OR EventRecordStatus = 2)" +
                "AND " + EventQuery.Column.EobrSerialNumber + " = ? " +
                "AND EventDateTime >= ? AND EventDateTime <= ? ";
		// The sequence id breaks ties between events with the same time.
		String orderBy = unidentifiedStatusClause + " ORDER BY EventDateTime, EventSequenceIdNumber";
		String[] args = new String[3];
		args[0] = serialNumber;
		TimeZone timeZone = query.timeZone;
		args[1] = DateFormats.getFormatter(timeZone).format(start);
		args[2] = DateFormats.getFormatter(timeZone).format(end);
		return query.rawQuery(orderBy, args);
	}

	/**
	 * With no current log, now is used as the end of the range. Serial numbers are compared
	 * ignoring case. When allDrivers is set, the driver name must match as well.
	 */
	public static boolean hasMalfunctionForDriver(EmployeeLog current, ComplianceType compliance, String driverName, LogSession logSession) {
		DateTime endTime = current != null
				? current.getLogEndDateTime()
				: DateFormats.toDateTime(DateFormats.now());
		ArrayList list =
				EldEventFacade.getDefault().getEventsInRange(null,
						endTime, logSession,
						Arrays.asList(EventType.Malfunction_DataDiagnosticDetection.code),
						Arrays.asList(EventStatus.Active.code));
		for (int i = 0; i < list.size(); i++) {
			EmployeeLogEldEvent event = (EmployeeLogEldEvent) list.get(i);
			if (event.getStatusValue() == 1 && event.getSerialNumber().equalsIgnoreCase(compliance.serialNumber)) {
				if (!compliance.allDrivers) {
					return true;
				} else if (event.getDriverName().equalsIgnoreCase(driverName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The list is changed in place and returned. The mileage comes from the last
	 * ChangeInDriversIndication at eventTime, is -1 when that event has none, and is passed
	 * through unchanged when there is no such event.
	 */
	public static Pair updateEventsAtTime(ArrayList events, Date eventTime, Float mileage) {
		for(EmployeeLogEldEvent update : (ArrayList<EmployeeLogEldEvent>)events) {
			if(update.getEventDateTime().compareTo(eventTime) == 0) {
				update.clearDriverEdits();
				update.setCommentText(null);
				if(update.getEventType() == EventType.ChangeInDriversIndication) {
					Float logMileage = update.getMileage();
					mileage = logMileage != null ? logMileage.floatValue() : -1;
				}
			}
		}
		return new Pair<>(events, mileage);
	}
		
	/**
	 * Nothing happens if either list is null or empty. Events are matched by submission key
	 * ignoring case. Matched events take the sequence number from the response and are saved.
	 * Unmatched ones are only logged.
	 */
	public static void markEventsSubmitted(final List eventList, final List submittedEvents, final EldEventFacade eldEvents) {
		EmployeeLogEldEvent submitEvent;
		EmployeeLogEldEvent localEvent;
		if (eventList != null && submittedEvents != null && !eventList.isEmpty() && !submittedEvents.isEmpty()) {
			for (Object obj : eventList) {
				localEvent = (EmployeeLogEldEvent)obj;
				submitEvent = null;
				for (Object submittedObj : submittedEvents) {
					EmployeeLogEldEvent submit = (EmployeeLogEldEvent) submittedObj;
					if (submit.getSubmissionKey().equalsIgnoreCase(localEvent.getSubmissionKey())) {
						submitEvent = submit;
						break;
					}
				}
				if(submitEvent != null) {
					localEvent.setUnidentifiedStatus(UnidentifiedEventStatus.SUBMITTED);
					localEvent.setSequenceNumber(submitEvent.getSequenceNumber());
					eldEvents.saveEvent(localEvent);
				} else
					ErrorLogger.log("A Local Unidentified Event was submitted to encompass but was not found in the response.", false);
			}
		}
	}
	public static void adjustEventForEncompass(EmployeeLogEldEvent event, Date now, Date eventDateTime, List eventList, boolean bself) {
		EmployeeLogEldEvent provisionEvent = null;
		String dayStart = SessionState.getInstance().getCompanyConfig().getDayStartTime();
		// Expects "HH:mm". Any other shape throws from split indexing or parseInt.
		String[] dayStartTimeParts = dayStart.split(":");
		int hour = Integer.parseInt(dayStartTimeParts[0]);
		int min = Integer.parseInt(dayStartTimeParts[1]);
		Calendar tempTime = Calendar.getInstance();
		tempTime.setTime((Date) eventDateTime.clone());
		tempTime.setTimeZone(TimeZone.getDefault());
		tempTime.set(Calendar.HOUR_OF_DAY, hour);
		tempTime.set(Calendar.MINUTE, min);
		tempTime.set(Calendar.SECOND, 0);
		tempTime.add(Calendar.HOUR_OF_DAY, 23);
		tempTime.add(Calendar.MINUTE, 59);
		tempTime.add(Calendar.SECOND, 59);
		Date endOfDay = tempTime.getTime();
		// The millisecond field is carried over from eventDateTime, so this test is effectively to
		// the second. With a day start of "06:00", an event on day D is compared against D+1
		// 05:59:59.
		if ((eventDateTime.compareTo(endOfDay) != 0)) { // not at the end of the log day
			List dutyEventList = new ArrayList();
			for (Object aEventList : eventList) {
				EmployeeLogEldEvent listEvent = (EmployeeLogEldEvent) aEventList;
				if (listEvent.getEventType() == EventType.DutyStatusChange) {
					dutyEventList.add(listEvent);
				}
			}
			List eventStatusesToSearch = Arrays.asList(EventStatus.Active);
			EmployeeLogEldEvent nextEvent = null;
			// The next event is only searched for when the event is already stored or bself is
			// set. Otherwise nextEvent stays null.
			if (event.getPrimaryKey() != -1L || bself)
				nextEvent = EmployeeLogEldUtils.findFirstEventAfter(dutyEventList, now, eventStatusesToSearch);
			if (nextEvent == null || nextEvent.getEventDateTime().compareTo(eventDateTime) != 0) {
				EmployeeLogEldEvent lastEvent = null;
				if (dutyEventList.size() != 0) {
					// date of the closest active event found so far after the one being inspected
					Date laterDate = null;
					// Walks from the end of the list backwards, skipping inactive events and those
					// at or after eventDateTime, and remembers the nearest active later date. With
					// the list in time order, lastEvent is the active duty status in effect just
					// before eventDateTime. If an active event already sits exactly at
					// eventDateTime, no provision event is made.
					for (int i = dutyEventList.size() - 1; i >= 0; i--) {
						EmployeeLogEldEvent providedEvent = (EmployeeLogEldEvent) dutyEventList.get(i);
						if (!providedEvent.getEventDateTime().before(eventDateTime) || !providedEvent.isRecordActive()) {
							if (providedEvent.isRecordActive())
								laterDate = providedEvent.getEventDateTime();
							continue;
						}
						if (laterDate != null && laterDate.compareTo(eventDateTime) == 0)
							break;
						lastEvent = providedEvent;
						break;
					}
				}
				if (lastEvent != null && (!(nextEvent != null) || !lastEvent.getEventDateTime().equals(nextEvent.getEventDateTime()))) {
					// The provision event is turned into a new unsaved record (key -1, fresh GUID,
					// sequence 0) that starts at eventDateTime.
					provisionEvent = EldEventFacade.getDefault().getEvent((int) lastEvent.getPrimaryKey());
					provisionEvent.setEventDateTime(eventDateTime);
					provisionEvent.setEventStatus(EventStatus.InactiveChangeRequested);
					provisionEvent.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
					provisionEvent.setEditedBy(event.getEditedBy());
					provisionEvent.setRemark(null);
					provisionEvent.setPrimaryKey(-1L);
					provisionEvent.setEventGuid(UUID.randomUUID().toString());
					provisionEvent.setSequenceNumber(0L);
					provisionEvent.setEventRecordStatus(-2);
					provisionEvent.setEditFlag(true);
					EmployeeLogEldEvent nextEvent2 = null;
					String dayStart2 = SessionState.getInstance().getCompanyConfig().getDayStartTime();
					TimeZoneHolder timeZone = SessionState.getInstance().getCurrentUser().timeZone;
					Date endOfDay2 = EmployeeLogEldUtils.getEndOfDay(dayStart2, event.getEventDateTime(), timeZone);
					nextEvent2 = EmployeeLogEldUtils.findFirstActiveEventAfter(eventDateTime, dutyEventList);
					if (nextEvent2 != null)
						endOfDay2 = nextEvent2.getEventDateTime();
					// The duration runs to the next active duty event after eventDateTime, or else
					// to the end of the log day. For example, 14:00 to 16:30 gives 150 minutes.
					long durationInMs = Math.abs(endOfDay2.getTime() - eventDateTime.getTime());
					provisionEvent.setDurationMinutes((int) DateFormats.millisToMinutes(durationInMs));
					eventList.add(provisionEvent);
				}
			}
		}
		// The edited event is always marked and appended, even at the end of the log day where no
		// provision event is built.
		event.setEventStatus(EventStatus.InactiveChangeRequested);
		// An existing provision id is kept. Only an empty one takes the provision event's id,
		// which is null when no provision event was made.
		if (TextUtils.isEmpty(event.getProvisionId()))
			event.setProvisionId(provisionEvent != null ? provisionEvent.getProvisionId() : null);
		eventList.add(event);
	}
	
	/**
	 * Names are stored lower-cased. A null or empty name clears the set only for allDrivers. The
	 * key is dropped once its set is empty, so a present key always has at least one name.
	 */
	public static void removeFromDriverSet(HashMap driverMap, ComplianceType comp, String name) {
		if(driverMap.containsKey(comp)) {
			HashSet nameSet = (HashSet)driverMap.get(comp);
			if (comp.allDrivers && GeneralUtilsKt.isNullOrEmpty(name)) {
				nameSet.clear();
			} else if (!GeneralUtilsKt.isNullOrEmpty(name)) {
				if (nameSet.contains(name.toLowerCase()))
					nameSet.remove(name.toLowerCase());
			}
			if (nameSet.isEmpty())
				driverMap.remove(comp);
		}
	}

	/**
	 * A non-empty manual location description keeps the location data even when GPS is invalid. A
	 * null context counts as invalid GPS.
	 */
	public static void purgeInvalidLocation(DutyContext cxt, EmployeeLogEldEvent event) {
		boolean gpsValid = false;
		if(cxt != null)
			gpsValid = cxt.isGpsValid();
		if (event.getLocationDescription() != null && !event.getLocationDescription().equals(""))
		{
			Logger.info("Location Manual", String.format("Drivers Location Description:%s%nGps location is Valid:%h", event.getLocationDescription(), gpsValid));
			gpsValid = true;
		}
		if(!gpsValid) {
			Logger.info("Location", "Gps location invalid and no Drivers Location Description found: PURGING all location data from event");
			event.clearGpsData();
			event.setGpsLocation(null);
			event.setLocationDescription(null);
			event.setLocationId(null);
		}
	}

	public static long computeIntervalSeconds(Date now) {
		EldEventFacade eventFacade = EldEventFacade.getDefault();
		EventQuery query = eventFacade.getEventStore();
		// Start of the next day minus one second, i.e. 23:59:59 of the day containing now.
		Date endOfDay = DateFormats.addSeconds(DateFormats.addDays(DateFormats.startOfDay(now), 1), -1);
		String[] args = new String[2];
		TimeZone timeZone = query.timeZone;
		args[0] = DateFormats.getFormatter(timeZone).format(now);
		args[1] = DateFormats.getFormatter(timeZone).format(endOfDay);
		ArrayList events = query.queryList(EventQuery.SELECT_IN_RANGE, args);
		ArrayList eventWindows = new ArrayList();
		ArrayList eventList = findPairedEvents(events);
		for(int i = 0; i < eventList.size(); i++) {
			EmployeeLogEldEvent start = (EmployeeLogEldEvent)((EmployeeLogEldEvent)eventList.get(i)).clone();
			if(start.getEventType() == EventType.DutyStatusChange && start.getStatusValue() == 4) {
				ArrayList intermediateList = new ArrayList();
				// Only the first status-3 event after a status-4 event closes its window. A
				// status-4 event with no later status-3 event adds no window.
				for(int secondPass = i+1; secondPass < eventList.size(); secondPass++) {
					EmployeeLogEldEvent test = (EmployeeLogEldEvent)((EmployeeLogEldEvent)eventList.get(secondPass)).clone();
					if(test.getEventType() == EventType.DutyStatusChange && test.getStatusValue() == 3) {
						eventWindows.add(new UnidentifiedEventReview(test, intermediateList, start));
						break;
					} else if(test.getEventType() == EventType.IntermediateLog) {
						// Inserting at index 0 leaves the intermediate logs in reverse order of
						// appearance.
						intermediateList.add(0, test);
					}
				}
			}
		}
		long totalSeconds = 0;
		for(UnidentifiedEventReview current : (ArrayList<UnidentifiedEventReview>)eventWindows) {
			// Each window is converted to whole seconds before summing, so a 90,500 ms window adds
			// 90 and the fractions are dropped window by window.
			totalSeconds += ((current.start.getEventDateTime().getTime() - current.end.getEventDateTime().getTime()) / 1000);
		}

		return totalSeconds;
	}

	public static final class EventChangeResult {
		public final EmployeeLogEldEvent event;
		public final EmployeeLogEldEvent endEvent;
		public final Date start;
		public final Date end;

		public EventChangeResult(EmployeeLogEldEvent event, EmployeeLogEldEvent endEvent, Date start, Date endDate) {
			this.event = event;
			this.endEvent = endEvent;
			this.start = start;
			this.end = endDate;
		}
	}
	
	/**
	 * Returns null unless one of three cases applies. (1) The new event is moved earlier and the
	 * end is unchanged or equals the next event: it spans the new start to the old start. (2) The
	 * start is unchanged and the end reaches past the next event: it starts at the next event. (3)
	 * It is moved earlier and also reaches past the next event: it additionally gets an end event
	 * cloned from the old one.
	 */
	public static EventChangeResult splitEventAtDate(EmployeeLogEldEvent oldEvent, EmployeeLogEldEvent newEvent, Date eventDate, List eventList) {
		EmployeeLogEldEvent nextEvent = EmployeeLogEldUtils.findFirstActiveEventAfter(oldEvent.getEventDateTime(), eventList);
		Calendar endTime = Calendar.getInstance();
		Date nextDate;
		// With no later active event, the boundary is the end of the log day of the new event.
		if(nextEvent == null) {
			String dayStart = SessionState.getInstance().getCompanyConfig().getDayStartTime();
			TimeZoneHolder timeZone = SessionState.getInstance().getCurrentUser().timeZone;
			nextDate = EmployeeLogEldUtils.getEndOfDay(dayStart, newEvent.getEventDateTime(), timeZone);
		} else {
			endTime.setTime(nextEvent.getEventDateTime());
			nextDate = endTime.getTime();
		}
		if(newEvent.getEventDateTime().before(oldEvent.getEventDateTime()) && (eventDate == null || eventDate.compareTo(nextDate) == 0)) {
			endTime.setTime(oldEvent.getEventDateTime());
			Date provisionDate = endTime.getTime();
			Date start = newEvent.getEventDateTime();
			newEvent.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
			newEvent.setEngineHoursSource(null);
			newEvent.setOdometer(newEvent.getOdometer());
			return new EventChangeResult(newEvent, null, start, provisionDate);
		} else if(newEvent.getEventDateTime().compareTo(oldEvent.getEventDateTime()) == 0 && eventDate != null && eventDate.after(nextDate)) {
			Date start = nextEvent.getEventDateTime();
			newEvent.setEventDateTime(start);
			newEvent.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
			newEvent.setEngineHoursSource(null);
			newEvent.setOdometer(newEvent.getOdometer());
			return new EventChangeResult(newEvent, null, start, eventDate);
		} else if(newEvent.getEventDateTime().before(oldEvent.getEventDateTime()) && eventDate != null && eventDate.after(nextDate)) {
			EmployeeLogEldEvent endEvent = (EmployeeLogEldEvent)oldEvent.clone();
			endTime.setTime(newEvent.getEventDateTime());
			endEvent.setEventDateTime(endTime.getTime());
			// The cloned end event covers the gap between the new start and the old start.
			long durationInMs = Math.abs(endEvent.getEventDateTime().getTime() - oldEvent.getEventDateTime().getTime());
			endEvent.setDurationMinutes((int)DateFormats.millisToMinutes(durationInMs));
			endEvent.setPrimaryKey(-1L);
			endEvent.setEventGuid(UUID.randomUUID().toString());
			endEvent.setEventRecordStatus(-2);
			endEvent.setEventStatus(EventStatus.InactiveChangeRequested);
			endEvent.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
			endEvent.setLocationDescription(newEvent.getLocationDescription());
			endEvent.setGpsLocationWithFlag(newEvent.getGpsLocation(), false);
			endEvent.setLocationCode(newEvent.getLocationCode());
			endEvent.setRecordedLocation(newEvent.getRecordedLocation());
			endEvent.setRecordingType(newEvent.getRecordingType());
			String name = newEvent.getEditedBy();
			endEvent.setEventTimestamp(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDateTime(), name);
			endEvent.setSequenceNumber(0L);
			endEvent.setEngineHoursSource(null);
			endEvent.setOdometer(newEvent.getOdometer());
			Date start = nextEvent.getEventDateTime();
			newEvent.setEventDateTime(start);
			newEvent.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
			newEvent.setEngineHoursSource(null);
			newEvent.setOdometer(oldEvent.getOdometer());
			return new EventChangeResult(newEvent, endEvent, start, eventDate);
		} else
			return null;
	}
	
	public static boolean isLastEventOfType3(DataDiagnostic incls, Date today) {
		EldEventFacade eldEvents = EldEventFacade.getDefault();
		String serialNumber = incls.serialNumber;
		EventQuery query = eldEvents.getEventStore();
		String[] args = {String.valueOf(query.employeeId), String.valueOf(EventType.Malfunction_DataDiagnosticDetection.code), serialNumber,
				DateFormats.getFormatter(query.timeZone).format(today)};
		ArrayList malfunctionEvents = query.queryList(EventQuery.SELECT_BY_TYPE_AND_SERIAL, args);
		if(!malfunctionEvents.isEmpty()) {
			// Takes the last row in the order the query returns.
			EmployeeLogEldEvent lastEvent = (EmployeeLogEldEvent)malfunctionEvents.get(malfunctionEvents.size()-1);
			if(lastEvent.getStatusValue() == 3)
				return true;
		}
		return false;
	}
	
	/**
	 * Matches when the event's serial number equals either incls or comp, ignoring case, and the
	 * driver name equals versionName.
	 */
	public static boolean hasMatchingMalfunction(Date eventDate, EventCode eventCode, DataDiagnostic incls, ComplianceType comp) {
		boolean resolved = false;
		EldEventFacade eldEvents = EldEventFacade.getDefault();
		EmployeeLogEldEvent testEvent = eldEvents.getEventByTypeAndDate(eventCode, EventType.Malfunction_DataDiagnosticDetection, eventDate);
		String userName = SessionState.getInstance().versionName;
		if(testEvent != null && 
			((incls != null && testEvent.getSerialNumber().equalsIgnoreCase(incls.serialNumber)) || (comp != null && testEvent.getSerialNumber().equalsIgnoreCase(comp.serialNumber))) && 
				testEvent.getDriverName() != null && testEvent.getDriverName().equalsIgnoreCase(userName))
			resolved = true;
		return resolved;
	}

}
