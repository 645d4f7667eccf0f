/*
 * Builds, edits, splits and saves the ELD mandate event records of drivers' daily logs, and
 * derives the active diagnostic and compliance sets from stored malfunction events. Most creators
 * share one path: fill speed, engine hours, location and trip data from the ELD status record, set
 * the diagnostic flags, add the event to its log and pass it to saveEvent, which stores it and
 * runs the data diagnostic check. Edits go through saveEldEvent, which deactivates and copies the
 * affected events as pending change requests. Ruleset and cycle changes walk the saved logs
 * forward day by day. State is shared through SessionState, the event and log facades and the ELD
 * reader.
 */
package app.eld.mandate;

import android.text.TextUtils;
import android.util.Pair;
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
import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.EmployeeLogFacade;
import app.rules.BusEvent;
import app.rules.LogCopyType;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldEventComparator;
import com.milafen.kmbapi.proxydata.Location;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.joda.time.DateTimeZone;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import java.util.Iterator;
import app.data.compliance.AdditionalHoursComparator;
import app.data.compliance.OperatingZoneComparator;
import app.data.compliance.Repository;
import app.data.dao.AdditionalHoursDao;
import app.data.dao.EventOperatingZoneDao;
import app.data.dao.ProvisionsQuery;
import events.DriverProvision;
import events.EventTrigger;
import app.eventlog.DutyEvent;
import app.eventlog.RequestType;
import app.eventlog.GpsSource;
import app.util.RandomIdSource;
import splitcompat.EldDevice;
import gps.GpsLocationInfo;
import app.peltevia.SequenceIdGenerator;
import app.rules.DutyType;
import app.time.SystemTimeHelper;
import solretix.EditMode;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.TeamDriver;
import app.logs.CachedProviderFactory;
import app.logs.DutyStatusEvent;
import app.data.compliance.CycleChangeComparator;
import app.data.dao.DrivingEventReassignmentDao;
import app.data.dao.EldEventCycleChangeDao;
import app.datastore.EmployeeLogService;
import app.eventlog.EngineHoursReading;
import app.eventlog.HosDataRecord;
import app.eventlog.PurchaseList;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import events.ClaimMode;
import com.milafen.kmbapi.kmbeobr.StatusBuffer;
import com.milafen.kmbapi.proxydata.TripInformation;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.ProxyBase;
import app.eventlog.HistoricalRecord;
import app.data.dao.EobrConfigJsonReader;
import app.peltevia.EventSplitPlan;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import app.data.dao.EldMalfunctionRegistryDao;
import app.datastore.ValueConsumer;
import app.summary.EventSummary;
import app.sync.SyncScheduler;
import app.sync.Synchronizer;
import com.milafen.kmbapi.Synchronization.DataTransferMechanismTestSynchronizer;
import com.milafen.kmbapi.Synchronization.MobileMessageSynchronizer;
import com.milafen.kmbapi.controller.utility.ExemptLogTypeBase;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLogUnidentifiedELDEventStatus;
import app.logs.LogSnapshot;
import com.google.gson.JsonParseException;
import com.milafen.kmbapi.controller.utility.EldEventUtility;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import app.data.dao.EldEventDeferralDao;
import app.logs.BaseController;

/**
 * Holds little state of its own: the changed flag, packSession and the validator. Logs, events and
 * session data come from SessionState and the facades, so separate instances of this controller
 * see the same records.
 */
public class EmployeeLogEldMandateController extends EmployeeLogControllerBase implements ComplianceService {

	/**
	 * Set by applySpecialDrivingCategory after a provision record is saved; saveEldEvent reads it
	 * after its events are saved, re-links the provision record to the matching duty status event,
	 * and then clears it again.
	 */
	public boolean changed;
	
	/**
	 * Assigned a new ProvisionsQuery on demand by the provision helpers (applyExemption,
	 * applySpecialDrivingCategory, cloneEventAsChange); the reads, saves and deletes of provision
	 * records themselves go through separate ProvisionsQuery instances.
	 */
	public ProvisionsQuery packSession;

	/**
	 * Validator that createEventIfNeeded asks for the data diagnostic an event triggers; this one
	 * instance serves every call made on the controller.
	 */
	public final EventValidator eventTypeResolver = new EventValidator();

	/// Constructor \\\
	
	/**
	 * Creates an EmployeeLogEldMandateController object. 
	 *
	 */
	public EmployeeLogEldMandateController() {
		// The base controller receives the ELD reader singleton, so getEobrReader() and the static
		// EobrReader calls in this class address the same device connection.
		super(EobrReader.getInstance());
	}
	
	/**
	 * Finds the active DutyStatusChange with event code 4 whose time equals the given date to the
	 * millisecond and returns its primary key cast to int. Returns -1 when none matches, and also
	 * when anything throws while scanning (for example a null date or a null event list), after
	 * logging it. Used to link a provision record to its event.
	 */
	public static int findProvisionEventId(EmployeeLog current, Date date) {
		try {
			for(EmployeeLogEldEvent event : current.getEventList()) {
				if(event.getEventDateTime().equals(date) && event.isActive() && event.getEventType() == EventType.DutyStatusChange && event.getEventCode() == 4)
					return (int) event.getPrimaryKey();
			}
		} catch(Exception ex) {
			Logger.error("EldMandate", ex, "error findLogEventForProvision ");
		}
		return -1;
	}
	
	public static ArrayList queryDriverEvents(final LogSession logSession, EventType eventType, EventCode eventCode, Date beginDate, Date endDate) {
		EventQuery query = EldEventFacade.getInstance(logSession).getEventStore();
		String[] args = new String[5];
		args[0] = String.valueOf(query.employeeId);
		args[1] = Integer.toString(eventType.code);
		args[2] = Integer.toString(eventCode.code);
		TimeZone timeZone = query.timeZone;
		// Both bounds are formatted with the store's time zone formatter, as every range query in
		// this class does, and the five values fill the placeholders of SELECT_BY_TYPE_AND_CODE in
		// this order: employee id, type code, event code, begin, end.
		args[3] = DateFormats.getFormatter(timeZone).format(beginDate);
		args[4] = DateFormats.getFormatter(timeZone).format(endDate);
		return query.queryList(EventQuery.SELECT_BY_TYPE_AND_CODE, args);
	}

	/**
	 * Same five-value query as queryDriverEvents, except that the first placeholder holds the
	 * driver name and SELECT_BY_DRIVER_TYPE_AND_CODE is run.
	 */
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

	/**
	 * Maps a target ruleset onto a numbered ruleset depending on the event's current one. An
	 * active daily-limit target becomes 39 when the current ruleset is mandated and 51 otherwise;
	 * an active weekly-limit target becomes 40 or 52 the same way; any other target, an inactive
	 * one included, is returned unchanged. Example: current mandated, target active with a daily
	 * limit, result RulesetType(39).
	 */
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

		return rulesetType;
	}

	/**
	 * Active Malfunction_DataDiagnosticDetection events between the two times (several callers
	 * pass a null start for an open start), sorted oldest first. The replays in
	 * getActiveDutyStatuses and getComplianceStatusKeys and the backward scan in
	 * isChangeActiveForLog rely on that order.
	 */
	public static ArrayList getMalfunctionEvents(DateTime startTime, DateTime endTime, LogSession logSession) {
		ArrayList list =
			EldEventFacade.getDefault().getEventsInRange(startTime,
									   endTime, logSession,
					Arrays.asList(EventType.Malfunction_DataDiagnosticDetection.code),
					Arrays.asList(EventStatus.Active.code));
		Collections.sort(list, new EmployeeLogEldEventDateComparator());
		return list;
	}

	/**
	 * Unidentified-driver events of one ELD serial in a date range. The four
	 * UnidentifiedEventStatus codes and the record statuses 1 and 2 are written into the SQL text
	 * itself; only the serial and the two bounds are bound as parameters.
	 */
	public static ArrayList queryUnidentifiedEvents(LogSession logSession, String serialNumber,
														  Date start, Date end) {
		EventQuery query = EldEventFacade.getInstance(logSession).getEventStore();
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
		// Rows come back by event time, then by sequence id, so events sharing a time keep their
		// recorded order.
		String orderBy = unidentifiedStatusClause + " ORDER BY EventDateTime, EventSequenceIdNumber";
		String[] args = new String[3];
		args[0] = serialNumber;
		TimeZone timeZone = query.timeZone;
		args[1] = DateFormats.getFormatter(timeZone).format(start);
		args[2] = DateFormats.getFormatter(timeZone).format(end);
		return query.queryList(orderBy, args);
	}

	/**
	 * Looks at the active malfunction/diagnostic events up to the log's end (or now without a
	 * log), in any order, and returns true on the first one with event code 1 recorded by the
	 * connected device's serial. For a compliance type that is not ELD dependent any such event
	 * counts; otherwise its employee id must equal driverName, ignoring case.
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
			if (event.getEventCode() == 1 && event.getEobrSerialNumber().equalsIgnoreCase(EobrReader.getDeviceSerial())) {
				if (!compliance.eobrDependent) {
					return true;
				} else if (event.getEmployeeId() != null && event.getEmployeeId().equalsIgnoreCase(driverName)) { // as hasMatchingMalfunction: an event without an employee id is no driver's
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Clears the location description and comment of every event stamped exactly at eventTime and
	 * returns the same list with a mileage value. A ChangeInDriversIndication at that time
	 * replaces the mileage with its accumulated vehicle miles, or -1 when it has none; with
	 * several, the last in the list wins, and with none the passed value comes back unchanged.
	 * saveEldEvent feeds this value to applyExemption as the distance.
	 */
	public static Pair updateEventsAtTime(ArrayList events, Date eventTime, Float mileage) {
		for(EmployeeLogEldEvent update : (ArrayList<EmployeeLogEldEvent>)events) {
			if(update.getEventDateTime().compareTo(eventTime) == 0) {
				update.setDriversLocationDescription(null);
				update.setEventComment(null);
				if(update.getEventType() == EventType.ChangeInDriversIndication) {
					Float logMileage = update.getAccumulatedVehicleMiles();
					mileage = logMileage != null ? logMileage.floatValue() : -1;
				}
			}
		}
		return new Pair<>(events, mileage);
	}
		
	/**
	 * Pairs each local event with its copy in the server reply by event id, ignoring case, through
	 * a nested linear search. A matched event becomes SUBMITTED, takes the server's sequence id
	 * and is saved on its own; an unmatched one is only logged and stays as it was. Nothing
	 * happens when either list is null or empty.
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
					if (submit.getEmployeeLogEldEventId().equalsIgnoreCase(localEvent.getEmployeeLogEldEventId())) {
						submitEvent = submit;
						break;
					}
				}
				if(submitEvent != null) {
					localEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.SUBMITTED);
					localEvent.setEventSequenceIDNumber(submitEvent.getEventSequenceIDNumber());
					eldEvents.saveEvent(localEvent);
				} else
					ErrorLogger.log("A Local Unidentified Event was submitted to encompass but was not found in the response.", false);
			}
		}
	}
	/**
	 * Stages an edit of one status period for saving: callers pass the edited event's start as now
	 * and the period's end as eventDateTime. Unless the end falls exactly on the end of the log
	 * day, the last active duty status before the end is copied to start at the end, so the status
	 * in effect before the edited period resumes after it. The copy and the event are appended to
	 * eventList as InactiveChangeRequested records; nothing is saved here.
	 */
	public static void adjustEventForEncompass(EmployeeLogEldEvent event, Date now, Date eventDateTime, List eventList, boolean bself) {
		EmployeeLogEldEvent provisionEvent = null;
		String dayStart = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
		// The company day start must be colon-separated hour and minute text such as "04:00"; a
		// value without a colon or with non-numeric parts throws here.
		String[] dayStartTimeParts = dayStart.split(":");
		int hour = Integer.parseInt(dayStartTimeParts[0]);
		int min = Integer.parseInt(dayStartTimeParts[1]);
		Calendar tempTime = Calendar.getInstance();
		tempTime.setTime((Date) eventDateTime.clone());
		tempTime.setTimeZone(TimeZone.getDefault());
		// End of the log day: the day start on the end time's calendar date, in the default time
		// zone, plus 23:59:59. Example: a day start of "04:00" and an end time of 15:30 give
		// 03:59:59 on the next day.
		tempTime.set(Calendar.HOUR_OF_DAY, hour);
		tempTime.set(Calendar.MINUTE, min);
		tempTime.set(Calendar.SECOND, 0);
		tempTime.add(Calendar.HOUR_OF_DAY, 23);
		tempTime.add(Calendar.MINUTE, 59);
		tempTime.add(Calendar.SECOND, 59);
		Date endOfDay = tempTime.getTime();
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
			// The next duty status after now is only looked up for events already saved (key not
			// -1) or for a split edit (bself); an unsaved new event leaves nextEvent null.
			if (event.getPrimaryKey() != -1L || bself)
				nextEvent = EmployeeLogEldUtils.findFirstEventAfter(dutyEventList, now, eventStatusesToSearch);
			// When an active status already starts exactly at the end time, nothing needs to
			// resume there and no copy is made.
			if (nextEvent == null || nextEvent.getEventDateTime().compareTo(eventDateTime) != 0) {
				EmployeeLogEldEvent lastEvent = null;
				if (dutyEventList.size() != 0) {
					// date of the closest active event found so far after the one being inspected
					Date laterDate = null;
					// Walks the duty status list backwards, treating it as ascending by time.
					// Events at or after the end time, and inactive ones, are skipped while
					// laterDate keeps the time of the closest active one seen so far; if that one
					// sits exactly at the end time the walk stops with no copy, otherwise the
					// first active event before the end becomes lastEvent.
					for (int i = dutyEventList.size() - 1; i >= 0; i--) {
						EmployeeLogEldEvent providedEvent = (EmployeeLogEldEvent) dutyEventList.get(i);
						if (!providedEvent.getEventDateTime().before(eventDateTime) || !providedEvent.isActive()) {
							if (providedEvent.isActive())
								laterDate = providedEvent.getEventDateTime();
							continue;
						}
						if (laterDate != null && laterDate.compareTo(eventDateTime) == 0)
							break;
						lastEvent = providedEvent;
						break;
					}
				}
				// No copy either when the status to resume starts at the same time as the next
				// event found after now.
				if (lastEvent != null && (!(nextEvent != null) || !lastEvent.getEventDateTime().equals(nextEvent.getEventDateTime()))) {
					// The copy is reloaded from the store by key, so the list's own instance of
					// that status is left untouched and the copy carries its saved values.
					provisionEvent = EldEventFacade.getDefault().getEvent((int) lastEvent.getPrimaryKey());
					provisionEvent.setEventDateTime(eventDateTime);
					provisionEvent.setEventRecordStatus(EventStatus.InactiveChangeRequested);
					provisionEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
					provisionEvent.setDriverOriginatorUserId(event.getDriverOriginatorUserId());
					provisionEvent.setLogRemark(null);
					// A key of -1 and a new random id make the save insert a new row instead of
					// updating the copied one.
					provisionEvent.setPrimaryKey(-1L);
					provisionEvent.setEmployeeLogEldEventId(UUID.randomUUID().toString());
					// The sequence id ends at -2, the value that the accept paths in this class
					// replace with a generated sequence id.
					provisionEvent.setEventSequenceIDNumber(0);
					provisionEvent.setEventSequenceIDNumber(-2);
					provisionEvent.setDirty(true);
					EmployeeLogEldEvent nextEvent2 = null;
					String dayStart2 = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
					TimeZoneHolder timeZone = SessionState.getInstance().getCurrentUser().ruleSet;
					// The copy lasts from the end time to the next active status after it, or to
					// the end of the event's log day in the user's ruleset time zone. Example: end
					// 15:00 and next active status 17:30 give 150 minutes, an edit duration of
					// 9,000 seconds.
					Date endOfDay2 = EmployeeLogEldUtils.getEndOfDay(dayStart2, event.getEventDateTime(), timeZone);
					nextEvent2 = EmployeeLogEldUtils.findFirstActiveEventAfter(eventDateTime, dutyEventList);
					if (nextEvent2 != null)
						endOfDay2 = nextEvent2.getEventDateTime();
					long durationInMs = Math.abs(endOfDay2.getTime() - eventDateTime.getTime());
					provisionEvent.setEditDurationSeconds(60 * (int) DateFormats.millisToMinutes(durationInMs));
					eventList.add(provisionEvent);
				}
			}
		}
		// The edited event itself is always marked as a pending change request and appended,
		// whether or not a copy was made.
		event.setEventRecordStatus(EventStatus.InactiveChangeRequested);
		// An event without a provision id takes the copy's; with no copy it is set to null.
		if (TextUtils.isEmpty(event.getProvisionId()))
			event.setProvisionId(provisionEvent != null ? provisionEvent.getProvisionId() : null);
		eventList.add(event);
	}
	
	/**
	 * Reverses addLowerCaseValue for one compliance type. An ELD-dependent type with an empty name
	 * drops all names; otherwise the lower-cased name is removed. When the set ends up empty the
	 * type's key is removed, which is what makes the type inactive in getComplianceStatusKeys.
	 */
	public static void removeFromDriverSet(HashMap driverMap, ComplianceType comp, String name) {
		if(driverMap.containsKey(comp)) {
			HashSet nameSet = (HashSet)driverMap.get(comp);
			if (comp.eobrDependent && GeneralUtilsKt.isNullOrEmpty(name)) {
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
	 * A manual location description always keeps the location; without one, the context's
	 * isLocationValid decides and a null context counts as invalid. An invalid location clears the
	 * GPS, geolocation, description and latitude status code of the event.
	 */
	public static void purgeInvalidLocation(DutyContext cxt, EmployeeLogEldEvent event) {
		boolean gpsValid = false;
		if(cxt != null)
			gpsValid = cxt.isLocationValid();
		if (event.getDriversLocationDescription() != null && !event.getDriversLocationDescription().equals(""))
		{
			Logger.info("Location Manual", String.format("Drivers Location Description:%s%nGps location is Valid:%h", event.getDriversLocationDescription(), gpsValid));
			gpsValid = true;
		}
		if(!gpsValid) {
			Logger.info("Location", "Gps location invalid and no Drivers Location Description found: PURGING all location data from event");
			event.setMandateGpsLocation(null);
			event.setGeolocation(null);
			event.setDriversLocationDescription(null);
			event.setLatitudeStatusCode(null);
		}
	}

	/**
	 * Seconds covered by duty-status pairs from now to the end of now's day: the day's events are
	 * filtered by findPairedEvents, each event with code 4 is paired with the next code-3 event
	 * after it, and the difference between each pair's stored startEvent and endEvent times is
	 * summed in whole seconds. checkExcessivePowerTime treats any positive total as grounds for
	 * the power diagnostic.
	 */
	public static long computeIntervalSeconds(Date now) {
		EldEventFacade eventFacade = EldEventFacade.getDefault();
		EventQuery query = eventFacade.getEventStore();
		// Example: now 14:20 gives an end of 23:59:59 on the same date, one second before the next
		// day's start as DateFormats computes it.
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
			// Only duty status events with code 4 open a window; the inner loop stops at the first
			// duty status with code 3 after it, and a code 4 without a later code 3 adds nothing.
			if(start.getEventType() == EventType.DutyStatusChange && start.getEventCode() == 4) {
				ArrayList intermediateList = new ArrayList();
				for(int secondPass = i+1; secondPass < eventList.size(); secondPass++) {
					EmployeeLogEldEvent test = (EmployeeLogEldEvent)((EmployeeLogEldEvent)eventList.get(secondPass)).clone();
					if(test.getEventType() == EventType.DutyStatusChange && test.getEventCode() == 3) {
						eventWindows.add(new UnidentifiedEventReview(test, intermediateList, start));
						break;
					} else if(test.getEventType() == EventType.IntermediateLog) {
						// Inserting at the front keeps the intermediate events newest first.
						intermediateList.add(0, test);
					}
				}
			}
		}
		long totalSeconds = 0;
		for(UnidentifiedEventReview current : (ArrayList<UnidentifiedEventReview>)eventWindows) {
			totalSeconds += ((current.startEvent.getEventDateTime().getTime() - current.endEvent.getEventDateTime().getTime()) / 1000);
		}

		return totalSeconds;
	}

	/**
	 * Outcome of splitEventAtDate: the edited event, an optional closing copy of the existing
	 * event, and the start and end of the edited period, which saveEldEvent uses for the duration
	 * and for the resume copy.
	 */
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
	 * Decides how an edit of an automatically recorded duty status is split. nextDate is the first
	 * active event after the existing one, or the end of the new event's log day. Moved earlier
	 * with no end or an end at nextDate: the new event keeps its time. Same time with an end after
	 * nextDate: the new event moves to nextDate. Earlier with an end after nextDate: it moves to
	 * nextDate and a copy of the existing event is placed at the new time. Anything else returns
	 * null and saveEldEvent does not split.
	 */
	public static EventChangeResult splitEventAtDate(EmployeeLogEldEvent oldEvent, EmployeeLogEldEvent newEvent, Date eventDate, List eventList) {
		EmployeeLogEldEvent nextEvent = EmployeeLogEldUtils.findFirstActiveEventAfter(oldEvent.getEventDateTime(), eventList);
		Calendar endTime = Calendar.getInstance();
		Date nextDate;
		if(nextEvent == null) {
			String dayStart = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
			TimeZoneHolder timeZone = SessionState.getInstance().getCurrentUser().ruleSet;
			nextDate = EmployeeLogEldUtils.getEndOfDay(dayStart, newEvent.getEventDateTime(), timeZone);
		} else {
			endTime.setTime(nextEvent.getEventDateTime());
			nextDate = endTime.getTime();
		}
		// Example: existing event 10:00, new event 09:00, no end given: the new event stays at
		// 09:00 and the period runs from 09:00 to 10:00.
		if(newEvent.getEventDateTime().before(oldEvent.getEventDateTime()) && (eventDate == null || eventDate.compareTo(nextDate) == 0)) {
			endTime.setTime(oldEvent.getEventDateTime());
			Date provisionDate = endTime.getTime();
			Date start = newEvent.getEventDateTime();
			newEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
			newEvent.setEngineHoursSource(null);
			newEvent.setOdometerKilometers(newEvent.getOdometerKilometers());
			return new EventChangeResult(newEvent, null, start, provisionDate);
		} else if(newEvent.getEventDateTime().compareTo(oldEvent.getEventDateTime()) == 0 && eventDate != null && eventDate.after(nextDate)) {
			Date start = nextDate;
			newEvent.setEventDateTime(start);
			newEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
			newEvent.setEngineHoursSource(null);
			newEvent.setOdometerKilometers(newEvent.getOdometerKilometers());
			return new EventChangeResult(newEvent, null, start, eventDate);
		} else if(newEvent.getEventDateTime().before(oldEvent.getEventDateTime()) && eventDate != null && eventDate.after(nextDate)) {
			EmployeeLogEldEvent endEvent = (EmployeeLogEldEvent)oldEvent.clone();
			endTime.setTime(newEvent.getEventDateTime());
			endEvent.setEventDateTime(endTime.getTime());
			long durationInMs = Math.abs(endEvent.getEventDateTime().getTime() - oldEvent.getEventDateTime().getTime());
			endEvent.setEditDurationSeconds(60 * (int)DateFormats.millisToMinutes(durationInMs));
			// The closing copy is inserted as a new pending record with a fresh id, takes the new
			// event's location fields, odometer and a fresh annotation time, and gets sequence id
			// 0.
			endEvent.setPrimaryKey(-1L);
			endEvent.setEmployeeLogEldEventId(UUID.randomUUID().toString());
			endEvent.setEventRecordStatus(EventStatus.fromCode(-2));
			endEvent.setEventRecordStatus(EventStatus.InactiveChangeRequested);
			endEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
			endEvent.setDriversLocationDescription(newEvent.getDriversLocationDescription());
			endEvent.setMandateGpsLocation(newEvent.getMandateGpsLocation());
			endEvent.setGeolocation(newEvent.getGeolocation());
			endEvent.setLatitudeStatusCode(newEvent.getLatitudeStatusCode());
			endEvent.setLongitudeStatusCode(newEvent.getLongitudeStatusCode());
			String name = newEvent.getDriverOriginatorUserId();
			endEvent.setAnnotationDateTime(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate());
			endEvent.setEventSequenceIDNumber(0);
			endEvent.setEngineHoursSource(null);
			endEvent.setOdometerKilometers(newEvent.getOdometerKilometers());
			Date start = nextDate;
			newEvent.setEventDateTime(start);
			newEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
			newEvent.setEngineHoursSource(null);
			// The moved new event takes the existing event's odometer, while the closing copy took
			// the new event's.
			newEvent.setOdometerKilometers(oldEvent.getOdometerKilometers());
			return new EventChangeResult(newEvent, endEvent, start, eventDate);
		} else
			return null;
	}
	
	/**
	 * Looks up this employee's malfunction/diagnostic events from the connected device's serial up
	 * to today and reports whether the last row returned has event code 3; an empty result gives
	 * false. Which row is last depends on the ordering of SELECT_BY_TYPE_AND_SERIAL.
	 */
	public static boolean isLastEventOfType3(DataDiagnostic incls, Date today) {
		EldEventFacade eldEvents = EldEventFacade.getDefault();
		String serialNumber = EobrReader.getDeviceSerial();
		EventQuery query = eldEvents.getEventStore();
		String[] args = {String.valueOf(query.employeeId), String.valueOf(EventType.Malfunction_DataDiagnosticDetection.code), serialNumber,
				DateFormats.getFormatter(query.timeZone).format(today)};
		ArrayList malfunctionEvents = query.queryList(EventQuery.SELECT_BY_TYPE_AND_SERIAL, args);
		if(!malfunctionEvents.isEmpty()) {
			EmployeeLogEldEvent lastEvent = (EmployeeLogEldEvent)malfunctionEvents.get(malfunctionEvents.size()-1);
			if(lastEvent.getEventCode() == 3)
				return true;
		}
		return false;
	}
	
	/**
	 * True only when an event of the given code exists at eventDate, its serial equals the
	 * connected device's (with incls or comp non-null), and its employee id equals
	 * SessionState.versionName, ignoring case; an event without an employee id never matches.
	 */
	public static boolean hasMatchingMalfunction(Date eventDate, EventCode eventCode, DataDiagnostic incls, ComplianceType comp) {
		boolean resolved = false;
		EldEventFacade eldEvents = EldEventFacade.getDefault();
		EmployeeLogEldEvent testEvent = eldEvents.getEventByTypeAndDate(eventCode, EventType.Malfunction_DataDiagnosticDetection, eventDate);
		String userName = SessionState.getInstance().versionName;
		if(testEvent != null && 
			((incls != null && testEvent.getEobrSerialNumber().equalsIgnoreCase(EobrReader.getDeviceSerial())) || (comp != null && testEvent.getEobrSerialNumber().equalsIgnoreCase(EobrReader.getDeviceSerial()))) && 
				testEvent.getEmployeeId() != null && testEvent.getEmployeeId().equalsIgnoreCase(userName))
			resolved = true;
		return resolved;
	}

    /**
     * 24 hours in milliseconds (86,400,000); findPairedEvents keeps only pairs, and open starts,
     * shorter than this.
     */
    private static final long SERVER_DATE_TIME_RANGE = 86400000L;

    @Override
    public final void flushLogs() {
        clearAllEvents(); // the ELD login event: a login's first status (SelectDutyStatus) or login while moving (RodsEntryBase) flushes once, holding the day's log
        for (app.recovery.RealtimeProcess process : realtime.RealtimeManager.getInstance().realtimeProcesses) {
            if (process instanceof app.recovery.EobrConnectionAwareRealtimeProcess) {
                ((app.recovery.EobrConnectionAwareRealtimeProcess) process).onLogin(); // the login is complete, its log set
            }
        }
        // Without a last event recorded for the session there is nothing more to process after the
        // login event.
        LogSession session = SessionState.getInstance().getCurrentUser();
        if (session.lastEvent == null) {
            return;
        }

        // Each call builds its own single-thread executor and returns at once; the task runs on
        // that thread with this controller, the last event and the session.
        ExecutorService threadPool = Executors.newSingleThreadExecutor();

        Runnable processEventsTask = new EventProcessingTask(this, session.lastEvent, session);

        threadPool.execute(processEventsTask);
    }

    /**
     * Method to find paired duty status event pairs by duty start, duty end date range within 24 hours
     *
     * @param unboundEvents a list of unbound events that have yet to be grouped
     * @return the events that fall within a paired duty period
     */
    public static ArrayList<EmployeeLogEldEvent> findPairedEvents(ArrayList<EmployeeLogEldEvent> unboundEvents) {
        EldEventFacade.getDefault();

        // Works on a copy so sorting and filtering leave the caller's list as it was.
        ArrayList<EmployeeLogEldEvent> events = new ArrayList<>(unboundEvents);

        // group events by duty start / duty end
        HashMap<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>> eventPairs = new HashMap<>();

        // aggregate events by duty status change events
        ArrayList<EventType> filterEventTypes = new ArrayList<>();
        filterEventTypes.add(EventType.DutyStatusChange);
        List<EventStatus> filterStatuses = Collections.singletonList(EventStatus.Active);
        // Only active DutyStatusChange events take part in the pairing.
        ArrayList<EmployeeLogEldEvent> dutyStatusEvents = EmployeeLogEldUtils.filterEvents(events, filterEventTypes, filterStatuses, null);

        // sort the entries
        Collections.sort(dutyStatusEvents, new EmployeeLogEldEventComparator());

        // group into duty start / duty end event pairs
        EmployeeLogEldEvent lastDutyStartEvent = null;
        for (EmployeeLogEldEvent evt : dutyStatusEvents) {
            switch (evt.getEventCode()) {
                case 3: // duty start
                    // A second start before any end discards the earlier start's entry, so of
                    // several starts in a row only the latest can be paired.
                    if (lastDutyStartEvent != null) {
                        if (eventPairs.containsKey(lastDutyStartEvent)) {
                            eventPairs.remove(lastDutyStartEvent);
                        }
                    }
                    eventPairs.put(evt, new Pair<>(evt, null));
                    lastDutyStartEvent = evt;
                    break;
                case 4: // duty end
                    Pair<EmployeeLogEldEvent, EmployeeLogEldEvent> pair = eventPairs.get(lastDutyStartEvent);
                    // An end pairs only with an open start that has no end yet; an end without an
                    // open start is ignored.
                    if (lastDutyStartEvent != null && eventPairs.containsKey(lastDutyStartEvent) && pair.second == null) {
                        eventPairs.put(lastDutyStartEvent, new Pair<>(lastDutyStartEvent, evt));
                    }
                    // a duty end always closes the current duty start
                    lastDutyStartEvent = null;
                    break;
                default:
                    break;
            }
        }

        // filter out duty start / end pairs that are out of range within 24 hours of each other
        // also complete the eventPair entry for any get sent in with only a start date / time
        Set<HashMap.Entry<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>>> entrySet = eventPairs.entrySet();
        HashMap<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>> filteredEvents = new HashMap<>();
        for (HashMap.Entry<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>> e : entrySet) {
            Pair<EmployeeLogEldEvent, EmployeeLogEldEvent> pair = e.getValue();
            EmployeeLogEldEvent start = pair.first;
            EmployeeLogEldEvent end = pair.second;

            // A complete pair is kept when neither time is later than the current UTC time and the
            // end is 0 to just under 24 hours after the start. Example: start 08:00 and end 07:59
            // is dropped; start 08:00 and end 08:00 is kept with the end moved to 08:01.
            if (start != null && end != null) {
                if (start.getEventDateTime() != null && end.getEventDateTime() != null) {
                    long startTime = new DateTime(start.getEventDateTime()).getMillis();
                    long endTime = new DateTime(end.getEventDateTime()).getMillis();

                    long serverDateTime = new DateTime(DateTimeZone.UTC).getMillis();
                    if (startTime <= serverDateTime && endTime <= serverDateTime) {
                        long timeDifference = (endTime - startTime);

                        // if the timeDifference is less than 0 than we should NOT pair these events.
                        if (timeDifference < 0 || timeDifference >= SERVER_DATE_TIME_RANGE) {
                            continue;
                        }

                        // The one-minute shift is written into the caller's end event object, not
                        // into a copy.
                        if (timeDifference == 0) {
                            // the end date/time is the same as the start time, so move the end time
                            end.setEventDateTime(new DateTime(endTime).plusMinutes(1).toDate());
                        }
                        filteredEvents.put(start, new Pair<>(start, end));
                    }
                }
            } else if (start != null && start.getEventDateTime() != null) {
                long startTime = new DateTime(start.getEventDateTime()).getMillis();
                long endTime = new DateTime(DateTimeZone.UTC).getMillis();
                long timeDifference = endTime - startTime;

                // if the timeDifference is negative, then we should NOT pair these events.
                if (timeDifference < 0 || timeDifference >= SERVER_DATE_TIME_RANGE) {
                    continue;
                }

                filteredEvents.put(start, new Pair<>(start, end));
            }
        }

        // collect the paired events and any other event that falls within a paired duty period
        ArrayList<EmployeeLogEldEvent> reassignedEvents = new ArrayList<>();
        for (EmployeeLogEldEvent event : events) {
            int code = event.getEventCode();
            // Code 3 and 4 events enter only through a kept pair keyed by their start; an end is
            // never a key, so it is added along with its start, while an event of any other code
            // is added once if its time lies inside any kept pair.
            if (code == 3 || code == 4) {
                // paired events are taken from the filtered pairs
                if (filteredEvents.containsKey(event)) {
                    Pair<EmployeeLogEldEvent, EmployeeLogEldEvent> eventPair = filteredEvents.get(event);
                    if (eventPair != null) {
                        if (eventPair.first != null) {
                            reassignedEvents.add(eventPair.first);
                        }
                        if (eventPair.second != null) {
                            reassignedEvents.add(eventPair.second);
                        }
                    }
                }
            } else if (event.getEventDateTime() == null) {
                // skip
            } else {
                Set<HashMap.Entry<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>>> pairs = filteredEvents.entrySet();
                for (HashMap.Entry<EmployeeLogEldEvent, Pair<EmployeeLogEldEvent, EmployeeLogEldEvent>> p : pairs) {
                    if (p != null) {
                        Pair<EmployeeLogEldEvent, EmployeeLogEldEvent> pValue = p.getValue();
                        if (pValue != null) {
                            EmployeeLogEldEvent startEvent = pValue.first;
                            EmployeeLogEldEvent endEvent = pValue.second;
                            Date rangeStart = null;
                            Date rangeEnd = null;
                            if (startEvent != null && endEvent != null) {
                                rangeStart = startEvent.getEventDateTime();
                                rangeEnd = endEvent.getEventDateTime();
                            } else if (startEvent != null) {
                                rangeStart = startEvent.getEventDateTime();
                                rangeEnd = new DateTime(DateTimeZone.UTC).toDate();
                            }

                            if (event.getEventDateTime() != null && rangeStart != null && rangeEnd != null) {
                                // Both range ends are inclusive, an open pair runs until now, and
                                // the break stops an event from being added twice when pairs
                                // overlap.
                                boolean isEventTimeWithInRange = (!event.getEventDateTime().before(rangeStart) && !event.getEventDateTime().after(rangeEnd));
                                if (isEventTimeWithInRange) {
                                    reassignedEvents.add(event);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // collect the original events that match the reassigned events
        ArrayList<EmployeeLogEldEvent> removedEvents = new ArrayList<>();
        // Maps the collected events back onto the input list by event id, ignoring case, so the
        // result follows the input order rather than the pairing order.
        for (EmployeeLogEldEvent event : events) {
            for (EmployeeLogEldEvent asgnEvent : reassignedEvents) {
                if (event.getEmployeeLogEldEventId().equalsIgnoreCase(asgnEvent.getEmployeeLogEldEventId())) {
                    removedEvents.add(event);
                    break;
                }
            }
        }

        return removedEvents;
    }

    /**
     * Helper to deduce the event time overlapping constraints
     *
     * @param events              - the eventProxy collection to inspect
     * @param currentPrimaryKey   - primary key to exclude from the check
     * @param manualStartDateTime - manual start date time, or duty status start date time, which cannot overlap with an existing eventProxy
     * @param originalEvent       - end date time of the range to check, or null
     * @param serialNumber        - the serial number of the eob associated to the manual time
     * @return OverlapResult - NoOverlap, OverlapSameSn, or OverlapDiffSn
     */
    public static OverlapResult checkOverlap(ArrayList<EmployeeLogEldEvent> events, Long currentPrimaryKey,
                                              Date manualStartDateTime, Date originalEvent, String serialNumber) {
        // evts is a copy used only for the next-event lookups.
        ArrayList<EmployeeLogEldEvent> evts = new ArrayList<>(events);

        for (EmployeeLogEldEvent evt : events) {
            // get next available event following eventProxy in collection

            EmployeeLogEldEvent nextEvent = EmployeeLogEldUtils.findFirstActiveEventAfter(evt.getEventDateTime(), evts);

            // exclude self; only active, automatically recorded duty status events with code 3 are considered
            if ((evt.getEventType().code == EventType.DutyStatusChange.code)
                    && evt.isActiveStatusChange()
                    && (evt.getEventRecordOrigin() == EventRecordOrigin.AutomaticallyRecorded
                    || evt.getEventRecordOrigin() == EventRecordOrigin.AssumedFromUnidentifiedDriverProfile)
                    && (evt.getEventCode() == 3)
                    && currentPrimaryKey != evt.getPrimaryKey()) {

                // find bounding dateTimes where we may encounter an overlap
                // default to the end of the current day
                String timeZoneName = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
                TimeZoneHolder ruleset = SessionState.getInstance().getCurrentUser().ruleSet;
                // The window of an automatic start event runs to the next active event after it,
                // or to the end of its log day. With an end given, an overlap needs the manual
                // start before the window's end and the given end after the event's start; without
                // one, the manual start is tested against the event's start and the window's end.
                // Example: event 10:00, next 12:00, manual 11:00 to 13:00: 11:00 is before 12:00
                // and 13:00 after 10:00, so they overlap.
                Date nextDateTimeGroupBoundary = EmployeeLogEldUtils.getEndOfDay(timeZoneName, evt.getEventDateTime(), ruleset);

                // will have to update the default for the current eventProxy existence
                if (nextEvent instanceof EmployeeLogEldEvent && nextEvent.getEventDateTime() != null) {
                    nextDateTimeGroupBoundary = nextEvent.getEventDateTime();
                }

                // overlap found

                if (manualStartDateTime != null && originalEvent != null && evt.getEventDateTime() != null &&
                        manualStartDateTime.getTime() < nextDateTimeGroupBoundary.getTime() &&
                        originalEvent.getTime() > evt.getEventDateTime().getTime()) {
                    // yes, we had an overlap on the endtime
                    if (serialNumber != null && !serialNumber.equalsIgnoreCase(evt.getEobrSerialNumber())) {
                        // yes, this evt reflects an overlap with a different serial number
                        return OverlapResult.OVERLAP_DIFFERENT_SERIALNUMBER;
                    }
                    // yes, this evt reflects an overlap with same serial number
                    return OverlapResult.OVERLAP_SAME_SERIALNUMBER;
                } else if (manualStartDateTime != null && originalEvent == null && evt.getEventDateTime() != null &&
                        (manualStartDateTime.getTime() < evt.getEventDateTime().getTime() ||
                                (manualStartDateTime.getTime() < nextDateTimeGroupBoundary.getTime()))) {
                    // there's an overlap on the start or en time, just a single auto-generated eventProxy scenario
                    if (serialNumber != null && !serialNumber.equalsIgnoreCase(evt.getEobrSerialNumber())) {
                        // A null serial always gives the same-serial result; the first overlapping
                        // event in list order decides, in both branches.
                        return OverlapResult.OVERLAP_DIFFERENT_SERIALNUMBER;
                    }
                    return OverlapResult.OVERLAP_SAME_SERIALNUMBER;
                }
            }
        }

        // no overlaps found
        return OverlapResult.NO_OVERLAP;
    }

    /**
     * Ensures the compliance type has a set in the map, creating it even when the value is null or
     * empty, then adds the lower-cased value once. An entry with an empty set still counts:
     * getComplianceStatusKeys returns the map's keys, so the type reads as active.
     */
    public static void addLowerCaseValue(HashMap<ComplianceType, HashSet<String>> map, ComplianceType code, String value) {
        HashSet<String> items = new HashSet<>();
        if (map.containsKey(code)) {
            items = map.get(code);
        } else {
            map.put(code, items);
        }

        if (!GeneralUtilsKt.isNullOrEmpty(value) && !items.contains(value.toLowerCase())) {
            items.add(value.toLowerCase());
        }
    }

    /**
     * Deactivates and clones the active duty status events, and updates the pending ones,
     * whose ruleset differs from the given ruleset.
     *
     * @param events       - the events
     * @param eventRuleset - the ruleset of the user
     * @return modified list of events
     */
    public static List<EmployeeLogEldEvent> cloneEventsForRuleset(List<EmployeeLogEldEvent> events, RulesetType eventRuleset) {
        // With the Canadian mandate on and a Canadian target ruleset, the list is returned
        // untouched.
        if (SessionState.getInstance().getTripCache().canadianMandate && eventRuleset.isCanadianRuleset()) {
            return events;
        }

        ArrayList<EmployeeLogEldEvent> clonedEvents = new ArrayList<>();
        for (EmployeeLogEldEvent event : events) {
            if (event.getEventType() != EventType.DutyStatusChange) {
                continue;
            }

            // Only active and pending duty status events are considered; other types and statuses
            // pass through unchanged.
            if (!event.isActiveStatusChange() && !event.isInactiveChangeRequested()) {
                continue;
            }

            RulesetType newRuleSet = eventRuleset;
            RulesetType existingRuleset = event.getRuleSet();
            // A change is made only within one family: both rulesets Canadian or both not.
            // Differences across the families are left as they are.
            if (
                    (existingRuleset.isCanadianRuleset() && newRuleSet.isCanadianRuleset()) ||
                            (!existingRuleset.isCanadianRuleset() && !newRuleSet.isCanadianRuleset())) {
                if (newRuleSet.code != existingRuleset.code) {
                    // An active event is deactivated and copied with the resolved ruleset; a
                    // pending one is relabelled in place. Example: an active event on a mandated
                    // ruleset moved to an active daily-limit target gets a copy on
                    // RulesetType(39).
                    if (event.isActiveStatusChange()) {
                        clonedEvents.addAll(deactivateAndCloneEvent(event, resolveProvisionStatus(event.getRuleSet(), newRuleSet)));
                    } else if (event.isInactiveChangeRequested()) {
                        event.setRuleSet(resolveProvisionStatus(event.getRuleSet(), newRuleSet));
                    }
                }
            }
        }

        // The input list itself is extended and returned: the deactivated events are already in
        // it, so only the new copies are appended, with contains skipping any already present.
        for (EmployeeLogEldEvent event : clonedEvents) {
            if (!events.contains(event)) {
                events.add(event);
            }
        }

        return events;
    }

    /**
     * Deactivates the specified event and clones that event with the specified ruleset
     *
     * @param event           - the original event that is going to be deactivated
     * @param newEventRuleset - the new event ruleset you want to clone and update to
     * @return - return the list of two events, the original deactivate event and the cloned event
     */
    public static ArrayList<EmployeeLogEldEvent> deactivateAndCloneEvent(EmployeeLogEldEvent event, RulesetType newEventRuleset) {
        ArrayList<EmployeeLogEldEvent> clonedEvents = new ArrayList<>();
        Logger.debug("deactivateAndCloneEvent", String.format("Event time: [%s] eventType: [%s] event ruleset: [%s] new ruleset: [%s]",
                event.getEventDateTime().toString(), event.getEventType().toString(), event.getRuleSet().getDisplayName(), newEventRuleset.getDisplayName()));
        // mark existing key as inactive
        event.markInactiveChanged();
        event.setPriorEvent(null);
        clonedEvents.add(event);
        // setup copy
        EldEventFacade eldEvents = EldEventFacade.getDefault();
        // The copy is reloaded from the store by the event's key, so the event must already be
        // saved and the copy carries its stored values, not unsaved changes on the instance.
        EmployeeLogEldEvent eventCopy = eldEvents.getEvent((int) event.getPrimaryKey());

        eventCopy.setPrimaryKey(-1L); // force insert of new eventProxy
        eventCopy.setEmployeeLogEldEventId(UUID.randomUUID().toString());
        // reset the sequence number
        eventCopy.setEventSequenceIDNumber(-2);
        // The copy becomes a pending change request with sequence -2 and the dirty flag set, so it
        // is stored as a new record; its related key is reset to 0.
        eventCopy.setEventRecordStatus(EventStatus.InactiveChangeRequested);
        eventCopy.setDirty(true);

        // update copy with the new ruleset
        eventCopy.setRuleSet(newEventRuleset);
        eventCopy.setRelatedKmbPK(0L);
        clonedEvents.add(eventCopy);

        return clonedEvents;
    }

    /**
     * Creates a ChangeInDriversIndication event from a manual entry. storeEvent and
     * storeLogLocation start personal conveyance and yard move with codes 1 and 2, and storeLog
     * ends them with code 0. The event is filled from the newest status record, flagged and added
     * to the log before saveEvent stores the whole log.
     */
    @Override
    public final void addEvent(EmployeeLog employeeLog, Date eventDateTime, Location location, String authorName,
                            int eventCode, String note, Float odo, boolean truckMoving, boolean localOnly) {
        // Allocate eventProxy and assign standard properties: code, type, time
        EmployeeLogEldEvent localEvent = new EmployeeLogEldEvent(
                eventDateTime, eventCode, EventType.ChangeInDriversIndication);
        DutyContext eventsController = getEventsController();
        setEventComment(eventsController, localEvent);

        // Code 0 carries no remark or author; other codes keep authorName as the log remark.
        if (eventCode == 0) {
            localEvent.setLogRemark(null);
            localEvent.setRemarkAuthor(null);
        } else {
            localEvent.setLogRemark(authorName);
        }

        // driver manual entry
        localEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
        // The given odometer stays unless ELD data is enabled and a connected device has valid
        // data, in which case the session's odometerScale replaces it and no speed is set.
        localEvent.setOdometerKilometers(odo);
        // The note replaces the unit id that setEventComment wrote just before.
        localEvent.setEventComment(note);
        if (SessionState.getInstance().eobrDataEnabled) {
            if (getEobrReader().isConnectable() && eventsController != null && eventsController.hasValidData()) {
                localEvent.setOdometerKilometers(SessionState.getInstance().odometerScale);
            } else {
                setEventSpeed(eventsController, localEvent);
            }
        } else {
            setEventSpeed(eventsController, localEvent);
        }

        applyLocation(localEvent, getEngineHoursAndDistance(null, localEvent.getEventDateTime()), eventsController);

        // Codes 1 and 2 force the moving flag to true and false; other codes keep the caller's
        // value.
        switch (eventCode) {
            case 1:
                truckMoving = true;
                break;
            case 2:
                truckMoving = false;
                break;
        }

        localEvent.setGpsFromLocationAndContext(location, eventsController, truckMoving);
        updateGpsLocation(getCurrentUser(), employeeLog.getEffectiveRuleset(), localEvent);

        // The location name becomes the description only for logs not exempt from ELD use.
        if (location != null && !employeeLog.isExemptFromELDUse()) {
            localEvent.setDriversLocationDescription(location.getName());
        }

        applyPositioningCompliance(employeeLog, localEvent);

        setRelatedFlags(getCurrentUser(), employeeLog, localEvent);
        applyTripInformation(localEvent, SessionState.getInstance().getTripInformation(), eventsController);

        // A local-only event gets sequence id -9999; that value is only assigned here.
        if (localOnly) {
            localEvent.setEventSequenceIDNumber(-9999);
        }

        // The event is added to the log first because saveEvent saves the log's events, not the
        // single event, whenever a log is given.
        employeeLog.addEvent(localEvent);
        saveEvent(employeeLog, localEvent, eventsController,
                "EmployeeLogEldMandateController.CreateChangeInDriversIndicationEvent");
    }

    @Override
    public final List<EmployeeLogEldEvent> dedupeEvents(List<EmployeeLogEldEvent> events) {
        EldEventFacade eldEvents = EldEventFacade.getDefault();
        for (EmployeeLogEldEvent event : events) {
            EmployeeLog log = SessionState.getInstance().currentLog;
            EmployeeLogEldUtils.saveRelatedPriorLogEvents(
                    this, eldEvents, SessionState.getInstance().getCurrentUser(), log, event);
        }
        return events;
    }

    /**
     * Replays the active diagnostic events up to the log's end in time order: event code 3 turns a
     * diagnostic on and code 4 off, so what remains is active. UNIDENTIFIED_DRIVING_RECORDS is
     * never taken from this replay; it is added only when the connected ELD has an unidentified
     * event with status inside the look-back window.
     */
    public final HashSet<DataDiagnostic> getActiveDutyStatuses(DateTime logBeginDate, EmployeeLog log, LogSession session) {

        HashSet<DataDiagnostic> activeStatuses = new HashSet<>();
        HashSet<DataDiagnostic> driverDataDiagnostics = new HashSet<>();

        EldEventFacade eventFacade = EldEventFacade.getDefault();

        DateTime endDate = log != null ? log.getLogEndDateTime() : DateFormats.toDateTime(DateFormats.now());
        // Get diagnostic events for the given date range
        ArrayList<EmployeeLogEldEvent> diagnosticEvents = getMalfunctionEvents(logBeginDate, endDate, session);
        if (diagnosticEvents.size() > 0) {
            // sort the list based on the event date
            Collections.sort(diagnosticEvents, new EmployeeLogEldEventDateComparator());

            for (int i = 0; i < diagnosticEvents.size(); i++) {
                // Only events that isDataDiagnosticEventCode34 accepts take part in the replay.
                if (diagnosticEvents.get(i).isDataDiagnosticEventCode34()) {
                    DataDiagnostic evt = DataDiagnostic.fromCode(diagnosticEvents.get(i).getDiagnosticCode());
                    // DataDiagnostic is an enum, so relatedEvent is stored on the shared constant
                    // and every holder of that constant sees the latest assignment.
                    evt.relatedEvent = diagnosticEvents.get(i);
                    if (3 == diagnosticEvents.get(i).getEventCode() &&
                            evt != DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS) {
                        driverDataDiagnostics.add(evt);
                    } else if (4 == diagnosticEvents.get(i).getEventCode()) {
                        driverDataDiagnostics.remove(evt);
                    }
                }
            }
        }
        activeStatuses.addAll(driverDataDiagnostics);

        // check for logged into eob with unidentified profile (unassigned driving)
        if ((getEobrReader() != null) && getEobrReader().isConnectable() && getEobrReader().getDeviceUnitId() != null && log != null) {
            String timeZone = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
            Date day = EmployeeLogEldUtils.parseTimeOfDay(timeZone, log.getLogDate(), session.ruleSet);
            // The look-back window starts 7 days, or 14 under the Canadian mandate for a log with
            // a special driving event, before the log date's day start. Example: log day 10 with a
            // 04:00 start and 7 days: from day 3 at 04:00.
            int days = 7;
            if (SessionState.getInstance().getTripCache().canadianMandate && log.hasSpecialDrivingEvent()) {
                days = 14;
            }
            Date dueDateWindow = DateFormats.addDays(day, -days);
            String eobDeviceUnitId = getEobrReader().getDeviceUnitId();
            EmployeeLogEldEvent unassignedDrivingEvent = eventFacade.findEventWithStatus(dueDateWindow, eobDeviceUnitId);
            if (unassignedDrivingEvent != null) {
                DataDiagnostic evt = DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS;
                evt.relatedEvent = unassignedDrivingEvent;
                activeStatuses.add(evt);
            }
        }
        return activeStatuses;
    }

    /**
     * Replays active compliance events in time order into a map from type to a set of lower-cased
     * serials (or "[none]"): event code 1 adds, code 2 removes, and a type whose set empties is
     * dropped. The returned keys are the active compliance types. Example: code 1 then code 2 for
     * the connected serial leaves the type out.
     */
    public final Set<ComplianceType> getComplianceStatusKeys(EmployeeLog log, LogSession session) {
        HashMap<ComplianceType, HashSet<String>> statuses = new HashMap<>();

        // Without a connected device with a unit id the id is "", which no non-empty serial
        // equals, so serial-bound events are then skipped.
        String deviceUnitId = getEobrReader().isConnectable() && !GeneralUtilsKt.isNullOrEmpty(getEobrReader().getDeviceUnitId()) ? getEobrReader().getDeviceUnitId() : "";

        // first, get the malfunction events
        DateTime endDate = log != null ? log.getLogEndDateTime() : DateFormats.toDateTime(DateFormats.now());
        ArrayList<EmployeeLogEldEvent> compliances = getMalfunctionEvents(null, endDate, session);

        // then add up the compliance events
        ComplianceType evt = ComplianceType.NONE;

        ArrayList<String> eventTypes = new ArrayList<>();
        // Only diagnostic codes that belong to some ComplianceType are replayed.
        for (ComplianceType type : ComplianceType.values()) {
            eventTypes.add(type.code);
        }
        for (int x = 0; x < compliances.size(); x++) {
            EmployeeLogEldEvent event = compliances.get(x);
            if (eventTypes.contains(event.getDiagnosticCode())) {
                evt = ComplianceType.fromCode(event.getDiagnosticCode());
                evt.relatedEvent = event;

                if (evt.requiresComment) {
                    if (!GeneralUtilsKt.isNullOrEmpty(event.getEobrSerialNumber())) {
                        // Comment-requiring types count only events from the connected device.
                        if (event.getEobrSerialNumber().compareToIgnoreCase(deviceUnitId) == 0) {
                            // only add status if for the current device unit id
                            if (1 == event.getEventCode()) {
                                addLowerCaseValue(statuses, evt, event.getEobrSerialNumber());
                            } else if (2 == event.getEventCode()) {
                                // for the current deviceUnitId - remove the value
                                removeFromDriverSet(statuses, evt, event.getEobrSerialNumber());
                            }
                        }
                    } else {
                        // Without a serial, code 2 clears the type's set when the type is
                        // ELD-dependent (removeFromDriverSet with a null name); any other code
                        // activates only TIMING_COMPLIANCE, with an empty set.
                        if (2 == event.getEventCode()) {
                            removeFromDriverSet(statuses, evt, null);
                        } else if (ComplianceType.TIMING_COMPLIANCE.code.equalsIgnoreCase(evt.code)) {
                            addLowerCaseValue(statuses, evt, null);
                        }
                    }
                } else {
                    // Types that need no comment are tracked under the single placeholder
                    // "[none]".
                    if (1 == event.getEventCode()) {
                        addLowerCaseValue(statuses, evt, "[none]");
                    } else if (2 == event.getEventCode()) {
                        removeFromDriverSet(statuses, evt, "[none]");
                    }
                }
            }
        }

        return statuses.keySet();
    }

    @Override
    public final ArrayList<UnidentifiedEventReview> getUnreviewedEvents() {
        EldEventFacade eldEvents = EldEventFacade.getDefault();
        EmployeeLogDataProxy eventStore = eldEvents.getEventStore();
        String[] selectionArgs = {};
        ArrayList<EmployeeLogEldEvent> events = eventStore.queryList(EventQuery.UNREVIEWED_EVENTS, selectionArgs);
        return getTeamDrivingReassignments(events);
    }

    /**
     * Rule is met if either session mode is enabled and the rule code is 3
     *
     * @param busRule - the rule
     */
    @Override
    public final boolean isRuleSatisfied(BusEvent busRule) {
        // True only for rule code 3 while personal conveyance or yard move is enabled in the
        // session.
        return ((SessionState.getInstance().isPersonalConveyanceEnabled() && busRule.code == 3)
                || (SessionState.getInstance().isYardMoveEnabled() && busRule.code == 3));
    }

    /**
     * Return value of findOrCreateLogForEvent: the log holding the event and the event, whose log
     * key and primary key may have been changed.
     */
    public final class LogEventPair {
        public final EmployeeLog log;
        public final EmployeeLogEldEvent event;

        public LogEventPair(EmployeeLog _log, EmployeeLogEldEvent _event) {
            log = _log;
            event = _event;
        }
    }

    /**
     * Returns the log for the date, creating or loading one when the facade has none. A loaded log
     * is marked uncertified, saved and read back; the event takes its key, and a saved event is
     * re-keyed to the active duty status in that log at its stored copy's time. Without a stored
     * log, a date exactly at the day's start gets a new empty log, saved and passed to deferral
     * processing; any other date gets createLogForDate.
     */
    public final LogEventPair findOrCreateLogForEvent(LogSession session, Date date, EmployeeLogEldEvent localEvent) {

        EmployeeLog log = EmployeeLogFacade.getInstance(session).getLogByDate(date);
        if (log == null) {
            log = loadLog(session, date);
            if (log != null) {
                log.setCertified(false);
                saveLogEvents(log);
                // reassign eventProxy to log and save key to eventProxy
                EmployeeLogEldEvent savedEvent = EldEventFacade.getDefault().getEvent((int) localEvent.getPrimaryKey());
                // The log is read again by its own date after saving so its key and event list
                // reflect the stored rows.
                date = log.getLogDate();
                log = EmployeeLogFacade.getInstance(session).getLogByDate(date);
                localEvent.setLogKey((int) log.getPrimaryKey());
                if (localEvent.getPrimaryKey() != -1) {
                    for (EmployeeLogEldEvent evt : log.getEventList()) {
                        // Event times should match, but logIds may not
                        if (evt.getEventDateTime().equals(savedEvent.getEventDateTime()) && evt.isActiveStatusChange()) {
                            localEvent.setPrimaryKey(evt.getPrimaryKey());
                            break;
                        }
                    }
                }
            } else {
                // Only a date exactly at the start of the user's log day creates the empty log
                // here; the deferral controller then processes it for the current user.
                if (EmployeeLogEldUtils.getStartOfDay(date, getCurrentUser().ruleSet).compareTo(date) == 0) {
                    log = EmployeeLogEldUtils.createEmptyLog(session, new NoteGenerator().generateNote(), date);
                    EmployeeLogFacade logFacade = EmployeeLogFacade.getInstance(session);
                    logFacade.saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
                    logFacade.saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
                    EmployeeLogEldEventDeferralController eventDeferralController = new EmployeeLogEldEventDeferralController();
                    eventDeferralController.processLogForDeferral(SessionState.getInstance().getCurrentUser(), log);
                } else {
                    log = EmployeeLogEldUtils.createLogForDate(session, date);
                }
            }
        }

        return new LogEventPair(log, localEvent);
    }

    /**
     * Returns the serial number of the first event found for the given key
     *
     * @param logKey - the key to look up
     * @return the serial number, or null if no event was found
     */
    @Override
    public final String getLogNote(String logKey) {
        EldEventFacade eldEvents = EldEventFacade.getDefault();
        EmployeeLogDataProxy eventStore = eldEvents.getEventStore();
        String[] selectionArgs = {logKey};
        ArrayList<EmployeeLogEldEvent> events = eventStore.queryList(EventQuery.BY_SERIAL_NUMBER, selectionArgs);
        return events.size() > 0 ? events.get(0).getEobrSerialNumber() : null;
    }

    /**
     * @param startEvent    eventProxy initiating ruleset change
     * @param oldRuleset    the previous ruleset before this startEvent
     * @param startNewEvent the new ruleset after this startEvent
     */
    @Override
    public final void linkEvents(EmployeeLogEldEvent startEvent, RulesetType oldRuleset, RulesetType startNewEvent) {
        // Walks the saved logs from the event's day forward. On each log, in time order, the
        // active duty status at exactly the event time and every later one on oldRuleset are
        // deactivated and copied with the new ruleset; the first later one on another ruleset ends
        // that log. Changes are saved per log. Example: change at 10:00 from A to B with events
        // 10:00 A, 14:00 A and 18:00 C: the first two get copies on B.
        Logger.debug("OperatingZoneChange", String.format("Event time: [%s] from ruleset: [%s] to new ruleset: [%s]",
                startEvent.getEventDateTime().toString(), oldRuleset.getDisplayName(), startNewEvent.getDisplayName()));
        // find and create log to receive time change
        EmployeeLog log = null;
        LogSession user = SessionState.getInstance().getCurrentUser();
        // The event is placed in its log first, possibly being re-keyed, and the walk uses that
        // event's time.
        LogEventPair pair = findOrCreateLogForEvent(user, startEvent.getEventDateTime(), startEvent);

        // Cycle through impacted user logs updating the eventProxy rule set association
        boolean doneProcessingLogs = false;
        Date processingDate = pair.event.getEventDateTime();
        EmployeeLogFacade logController = EmployeeLogFacade.getDefaultInstance();

        // processingDate moves one day per pass; log stays as the last log with changes and
        // decides which date is refreshed at the end.
        while (!doneProcessingLogs) {
            EmployeeLog dailyLog = logController.findLogByDate(processingDate);
            if (dailyLog != null) {
                // The log's duty status events are sorted by time before the walk.
                ArrayList<EmployeeLogEldEvent> events = dailyLog.getDutyStatusEvents();
                Date targetRegionEventTime = pair.event.getEventDateTime();
                ArrayList<EmployeeLogEldEvent> deactivatedEvents = null;
                if (0 != events.size()) {
                    Collections.sort(events, new EmployeeLogEldEventDateComparator());

                    boolean doneSplittingRegions = false;
                    deactivatedEvents = new ArrayList<>();
                    int max = events.size();
                    int i = 0;
                    while (!doneSplittingRegions) {
                        EmployeeLogEldEvent evt = events.get(i);
                        // Only active duty status events are compared; those before the target
                        // time are passed over.
                        if (evt.getEventType() == EventType.DutyStatusChange &&
                                evt.isActiveStatusChange()) {
                            if (evt.getEventDateTime().compareTo(targetRegionEventTime) == 0) {
                                if (evt.getRuleSet().code != startNewEvent.code) {
                                    deactivatedEvents.addAll(deactivateAndCloneEvent(evt, startNewEvent));
                                }
                            } else if (evt.getEventDateTime().compareTo(targetRegionEventTime) > 0) {
                                // only split events associated to impacted (oldRuleset) and process all following similarly associated events
                                if (evt.getRuleSet().code == oldRuleset.code) {
                                    deactivatedEvents.addAll(deactivateAndCloneEvent(evt, startNewEvent));
                                } else {
                                    // done processing
                                    doneSplittingRegions = true;
                                }
                            }
                        }
                        // The index check ends the pass after the last event, so a log with no
                        // later event on another ruleset is processed to its end.
                        if (++i == max) {
                            doneSplittingRegions = true;
                        }
                    }
                }
                // A log with changes has them saved at once and becomes the log refreshed at the
                // end.
                if (deactivatedEvents != null && deactivatedEvents.size() > 0) {
                    // save associated events
                    saveEventChanges((int) dailyLog.getPrimaryKey(), deactivatedEvents);
                    log = dailyLog;
                } else {
                    // we're not touching the events on this date, so we're done processing logs
                    // unless the last event of this log is the start event itself
                    Date lastEventTime = events.isEmpty() ? null : events.get(events.size() - 1).getEventDateTime();
                    // The walk continues past an unchanged log only when its last event has the
                    // start event's time; a missing log ends it as well.
                    if (lastEventTime == null || lastEventTime.compareTo(pair.event.getEventDateTime()) != 0) {
                        doneProcessingLogs = true;
                    }
                }
            } else {
                doneProcessingLogs = true;
            }
            // increase date one day
            processingDate = DateFormats.addDays(processingDate, 1);
        }

        if (log != null) {
            refreshLogReferences(SessionState.getInstance().getCurrentUser(), log.getLogDate());
        }
    }


    /**
     * Results of checkOverlap; hasDifferentSerialOverlap only tests for the different-serial case.
     */
    public enum OverlapResult {
        NO_OVERLAP,
        OVERLAP_SAME_SERIALNUMBER,
        OVERLAP_DIFFERENT_SERIALNUMBER
    }

    /**
     * This method is used to load the Canadian operating zone events of a log for the current driver.
     *
     * @param logKey key of the log that the events are filtered by
     * @param driver2Name annotation text written on rejected change requests
     * @param editMode Used to decide which events are returned, taking into account their status
     * @return The filtered event list
     */
    @Override
    public final ArrayList queryEvents(int logKey, String driver2Name, EditMode editMode) {
        // Read the current user's session
        LogSession userSession = SessionState.getInstance().getCurrentUser();
        // A fresh generator per call supplies sequence ids for records still at -2.
        SequenceIdGenerator sequenceIdGenerator = new SequenceIdGenerator(new RandomIdSource());
        // Create our filter query that gets all our potential operating zone events
        EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> filterEvents = new EventOperatingZoneDao(userSession);

        // Run the query, taking the filter query and parameters and returning the list of records. filter the OP Zone by LogKey
        ArrayList<EmployeeLogEldEventOperatingZone> eldEventList = filterEvents.queryList(
        		EventOperatingZoneDao.selectByLogKeyQuery,
                new String[]{ String.valueOf(logKey) });

        EventQuery eventDao = null;
        ArrayList<EmployeeLogEldEventOperatingZone> filteredEEList = new ArrayList<EmployeeLogEldEventOperatingZone>();

        // Without an edit mode the unfiltered list is returned
        if (editMode == null) {
            return eldEventList;
        }

        // Check the EditMode to determine the correct list to return
        switch(editMode) {
            // ORIGINAL: Canadian operating zone events get their related duty status attached
            // whether or not they are active, but only active ones are returned.
            case ORIGINAL:
                eventDao = new EventQuery(userSession, logKey, userSession.ruleSet.getTimeZone());
                for (EmployeeLogEldEventOperatingZone eldEvent : eldEventList) {
                    if (eldEvent.getEventType() == EventType.CanadianOperatingZone) {
                        EmployeeLogEldEvent relatedEvent = eventDao.findRelatedEvent(
                                eldEvent.getRelatedEventKey(), logKey, EventType.DutyStatusChange.value);
                        if (relatedEvent != null) {
                            eldEvent.setRelatedEvent(relatedEvent);
                        }
                        if (eldEvent.isActive()) {
                            filteredEEList.add(eldEvent);
                        }
                    }
                }
                break;
            // ACCEPT_PREVIEW: only pending change requests, with their related duty status
            // attached.
            case ACCEPT_PREVIEW:
                eventDao = new EventQuery(userSession, logKey, userSession.ruleSet.getTimeZone());
                for (EmployeeLogEldEventOperatingZone eldEvent : eldEventList) {
                    // Only the pending change requests are previewed
                    if (eldEvent.getEventType() == EventType.CanadianOperatingZone) {
                        if (eldEvent.isInactiveChangeRequested()) {
                            EmployeeLogEldEvent relatedEvent = eventDao.findRelatedEvent(
                                    eldEvent.getRelatedEventKey(), logKey, EventType.DutyStatusChange.value);
                            if (relatedEvent != null) {
                                eldEvent.setRelatedEvent(relatedEvent);
                            }
                            filteredEEList.add(eldEvent);
                        }
                    }
                }
                break;
            // ACCEPT_DATABASE: active records are left out of the returned list; pending ones
            // become active, get a related event and a sequence id, and are marked for upload.
            // Other inactive records are returned unchanged. This branch does not check the event
            // type.
            case ACCEPT_DATABASE:
                ArrayList<EmployeeLogEldEventOperatingZone> elList = new ArrayList<EmployeeLogEldEventOperatingZone>();
                for (EmployeeLogEldEventOperatingZone eldEvent : eldEventList) {
                    if (eldEvent.isActive()) {
                        continue;
                    }
                    if (eldEvent.isInactiveChangeRequested()) {
                        eldEvent.setEventRecordStatus(EventStatus.Active);

                        EventQuery eventDB = new EventQuery(userSession, logKey, userSession.ruleSet.getTimeZone());

                        EmployeeLogEldEvent relatedEvent = eventDB.findRelatedEvent(
                                eldEvent.getRelatedEventKey(), logKey, EventType.DutyStatusChange.value);
                        if (relatedEvent != null) {
                            eldEvent.setRelatedEvent(relatedEvent);
                        }

                        // Ensure the event has a Sequence ID if needed
                        if (eldEvent.getEventSequenceIDNumber() == -2) {
                            eldEvent.setEventSequenceIDNumber(sequenceIdGenerator.nextSequenceId());
                        }
                        // Force the event to re-upload
                        eldEvent.setSubmitted(false);
                    }
                    // Keep every event that is not active
                    elList.add(eldEvent);
                }
                // Sorted with OperatingZoneComparator only when there are at least two records.
                if (elList.size() > 1) {
                    Collections.sort(elList, new OperatingZoneComparator());
                }
                return elList;
            case REJECT_DATABASE:
                ArrayList<EmployeeLogEldEventOperatingZone> operatingZoneList = new ArrayList<EmployeeLogEldEventOperatingZone>();
                for (EmployeeLogEldEventOperatingZone eldEvent : eldEventList) {
                    if (eldEvent.getEventType() == EventType.CanadianOperatingZone) {

                        // Only records for which isInactiveChangeRejected() holds are stamped
                        // rejected, annotated when text is given, given a sequence id, marked for
                        // upload and returned.
                        if (eldEvent.isInactiveChangeRejected()) {
                            // Mark the change request as rejected
                            eldEvent.setEventRecordStatus(EventStatus.InactiveChangeRejected);

                            // Annotate the rejection when a text was given
                            if (! TextUtils.isEmpty(driver2Name)) {
                                eldEvent.setAnnotation(DateFormats.currentDate(), driver2Name);
                            }

                            // Ensure the inactive change event has a sequence ID
                            if (eldEvent.getEventSequenceIDNumber() == -2) {
                                eldEvent.setEventSequenceIDNumber(sequenceIdGenerator.nextSequenceId());
                            }

                            // Force the event to re-upload
                            eldEvent.setSubmitted(false);
                            // Add the event to a temporary list, ultimately to be the only one saved
                            operatingZoneList.add(eldEvent);
                        }
                    }
                }
                // Return only the rejected changes
                return operatingZoneList;
            // Any other mode returns the unfiltered list, as a null mode does.
            default:
                return eldEventList;
        }

        return filteredEEList;
    }


        /**
         * The recommended way in the eLog implementation to get the status record.
         *
         * @param date Date to lookup by
         * @return the status record for the date, else the last status record
         */
        public final DutyContext getStatusRecordByDate(Date date)
        {
            // The status record at the requested time is tried first; on failure the newest record
            // is used instead, and each failure is logged. The result can still be null.
            DutyContext eventLogStatusRecord = getEntryForDate(date);

            if ( eventLogStatusRecord == null)
            {
                final String fallbackLogMessage =
                        "GetStatusRecordByDateWithLastStatusRecordBackup - "
                                + "Failed to read the StatusRecord "
                                + "from the ELD using TripData timecode, "
                                + "attempting to get the last StatusRecord";

                ErrorLogger.logError(fallbackLogMessage, false);

                eventLogStatusRecord = getEventsController();

                if (eventLogStatusRecord == null) {
                    ErrorLogger.logError(
                            "GetStatusRecordByDateWithLastStatusRecordBackup - "
                                    + "Failed to read the Last StatusRecord "
                                    + "from the ELD", false);
                }
            }

            return eventLogStatusRecord;
        }

    /**
     * Creates and saves an engine power-up or shut-down event.
     */
    @Override
    public final void applyChange(DutyEvent dutyEvent, EventTrigger eventTrigger, int eobrDistance)
    {
        // Power-up uses code 1 and records the power-up time; any other trigger is treated as
        // shut-down with code 3.
        final boolean isPowerUp = (eventTrigger == EventTrigger.EnginePowerUpEvent);
        // Engine shut-down
        int eventCode = 3;

        if (isPowerUp)
        {
            // Engine power-up
            eventCode = 1;
            // Track the time of the most recent engine power-up
            SystemTimeHelper.setPowerUpTime(dutyEvent.getTimestamp());
        }

        // Create the basic event for this engine change
        EmployeeLogEldEvent changeEvent = new EmployeeLogEldEvent(
                dutyEvent.getTimestamp(), eventCode, EventType.EnginePowerUpPowerDown);


        // The location record, when present, supplies the ELD record id and the engine hours:
        // eobrDistance is added to its engine seconds and the sum divided by 360 and then by 10.0.
        // Example: 7,200 seconds and 0 give 20, then 2.0 hours. Without a location record the
        // engine hours are null.
        if (dutyEvent.locationRecord != null) {
            changeEvent.setEobrRecordId(
                    dutyEvent.locationRecord.id);
        }
        // Engine hours, computed from the engine seconds
        changeEvent.setEngineHours(dutyEvent.locationRecord != null
                ? Double.valueOf((eobrDistance + dutyEvent.locationRecord.engineHoursSeconds) / 360 / 10.0) : null, false);

        // The GPS comes from the duty event's status record when there is one, otherwise from the
        // location record's coordinates and time; without either the info is built empty. Both
        // paths mark it as not entered manually.
        if (dutyEvent.gpsFix != null)
        {
            // Take the location from the status record
            GpsLocationInfo.StatusRecordBuilder gpsLocationInfoBuilder = new GpsLocationInfo.StatusRecordBuilder();
            fromStatusRecord(gpsLocationInfoBuilder, dutyEvent.gpsFix);
            gpsLocationInfoBuilder.manualEntry = false;
            changeEvent.setGpsLocationInfo(gpsLocationInfoBuilder.build());
        } else
        {
            GpsLocationInfo.StatusRecordBuilder gpsLocationInfoBuilder = new GpsLocationInfo.StatusRecordBuilder();

            if (dutyEvent.locationRecord != null)
            {
                // Consume the EOBR coordinates and time-stamp for this status record
                gpsLocationInfoBuilder.latitude = (double) dutyEvent.locationRecord.latitude;
                gpsLocationInfoBuilder.longitude = (double) dutyEvent.locationRecord.longitude;
                gpsLocationInfoBuilder.timestamp = new Date(dutyEvent.locationRecord.timestamp);
            }

            gpsLocationInfoBuilder.manualEntry = false;
            changeEvent.setGpsLocationInfo(gpsLocationInfoBuilder.build());
        }

        applyPositioningCompliance(null, changeEvent);

        // The unit number comes from the device; assigned unit, edit reason, shipment, co-driver
        // and trailer are cleared.
        changeEvent.setUnitNumber(EobrReader.getInstance().getDeviceUnitId());
        changeEvent.setAssignedUnit(null);
        changeEvent.setTripInformation(SessionState.getInstance().getTripInformation());
        changeEvent.setEditReason(null);
        changeEvent.setShipmentInfo(null);
        changeEvent.setCoDriverName(null);
        changeEvent.setTrailerNumber(null);
        // Recorded as REVIEWED with sequence id -3; getEvent and createEventAt also use -3 for
        // events they build without a log.
        changeEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.REVIEWED);
        changeEvent.setEventSequenceIDNumber(-3);
        LogSession session = getCurrentUser();



        // Flags are computed without a log, and saveEvent with a null log stores the event on its
        // own.
        setRelatedFlags(session,null, changeEvent);

        // Save the event without a log
        this.saveEvent(null, changeEvent, dutyEvent.gpsFix,
                "EmployeeLogEldMandateController.CreateEnginePowerUpShutdownEvent");
    }

    /**
     * This method is used to load the log of the logged-in user that has the same driver as the given session.
     * @param user session whose driver's log is loaded
     * @return The matching EmployeeLog, or null when no logged-in user matches
     */
    public final EmployeeLog getLogForUser2(LogSession user) {
        // Scans every logged-in session with the same employee id; the last match wins. The
        // previous user's cached log is taken first, then the current user's, otherwise the log is
        // loaded at the device's current time.
        EmployeeLog currentLog = null;
        for (LogSession otherSession :  SessionState.getInstance().users)
        {
            if (otherSession.driver.employeeId.equals(user.driver.employeeId)) {
                if (SessionState.getInstance().previousUser == otherSession)
                {
                    currentLog = SessionState.getInstance().previousLog;
                }
                // If this is the current user then get the current log
                else if (SessionState.getInstance().getCurrentUser() == otherSession)
                {
                    currentLog = SessionState.getInstance().currentLog;
                }
                // Otherwise, load the log of that user for the current time
                else
                {
                    currentLog = loadLog(otherSession,((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate());
                }
            }
        }
        return currentLog;
    }

    /**
     * Loads the duty status change events that have a pending change request.
     * @param logKey key of the log whose events are loaded
     * @return events details
     */
    @Override
    public final ArrayList getRecentEvents(int logKey) {
        // Pending change requests (InactiveChangeRequested) of duty status type in the log.
        Integer[] eventTypes = { EventType.DutyStatusChange.value };
        Integer[] eventStatuses = { EventStatus.InactiveChangeRequested.value };
        return EldEventFacade.getDefault().getEventsByTypes(logKey, Arrays.asList(eventTypes),Arrays.asList(eventStatuses));
    }


    /**
     * This method is used to load the EmployeeLogEldEventAdditionalHours records of a log.
     *
     * @param logKey key of the log that the events are filtered by
     * @param driverName annotation text written on rejected change requests
     * @param editMode Used to decide which events are returned, taking into account their status
     * @return The filtered event list
     */
    @Override
    public final ArrayList queryEventsByType(int logKey, String driverName, EditMode editMode) {
        // Read the current user's session
        LogSession userSession = SessionState.getInstance().getCurrentUser();
        // Sequence ids for records still at -2 come from a generator built per call.
        SequenceIdGenerator sequenceIdGenerator = new SequenceIdGenerator(new RandomIdSource());
        // Create our filter query that gets all our potential EmployeeLogEldEventAdditionalHours
        EmployeeLogDataProxy<EmployeeLogEldEventAdditionalHours> filterEvents = new AdditionalHoursDao(userSession);

        // Run the query, taking the filter query and parameters and returning the list of records. filter the additional hours by LogKey
        ArrayList<EmployeeLogEldEventAdditionalHours> eldEventList = filterEvents.queryList(
        		AdditionalHoursDao.selectByLogKey,
                new String[]{ String.valueOf((long)logKey) });

        // The list for ORIGINAL and ACCEPT_PREVIEW; the database modes return their own lists.
        ArrayList<EmployeeLogEldEventBase> filteredEEList = new ArrayList<EmployeeLogEldEventBase>();

        // Without an edit mode the unfiltered list is returned
        if (editMode == null) {
            return eldEventList;
        }

        // Check the EditMode to determine the correct list to return
        switch(editMode) {
            // ORIGINAL returns the active records, ACCEPT_PREVIEW the pending ones.
            case ORIGINAL:
                for (EmployeeLogEldEventAdditionalHours eldEvent : eldEventList) {
                    if (eldEvent.isActive()) {
                        filteredEEList.add(eldEvent);
                    }
                }
                break;
            case ACCEPT_PREVIEW:
                for (EmployeeLogEldEventAdditionalHours eldEvent : eldEventList) {
                    // Only the pending change requests are previewed
                    if (eldEvent.isInactiveChangeRequested()) {
                        filteredEEList.add(eldEvent);
                    }
                }
                break;
            // ACCEPT_DATABASE swaps the records: active ones become InactiveChanged, pending ones
            // become active with a sequence id, both are marked for upload, and every record is
            // returned, sorted when there are two or more.
            case ACCEPT_DATABASE:
                ArrayList<EmployeeLogEldEventAdditionalHours> elList = new ArrayList<EmployeeLogEldEventAdditionalHours>();
                for (EmployeeLogEldEventAdditionalHours eldEvent : eldEventList) {
                    // The active record is replaced by the accepted change
                    if (eldEvent.isActive()) {
                        eldEvent.setEventRecordStatus(EventStatus.InactiveChanged);

                        // Force the event to re-upload
                        eldEvent.setSubmitted(false);
                    }
                    else if (eldEvent.isInactiveChangeRequested()) {
                        eldEvent.setEventRecordStatus(EventStatus.Active);

                        // Ensure the event has a Sequence ID if needed
                        if (eldEvent.getEventSequenceIDNumber() == -2) {
                            eldEvent.setEventSequenceIDNumber(sequenceIdGenerator.nextSequenceId());
                        }
                        // Force the event to re-upload
                        eldEvent.setSubmitted(false);
                    }
                    // Always add every event
                    elList.add(eldEvent);
                }
                if (elList.size() > 1) {
                    Collections.sort(elList, new AdditionalHoursComparator());
                }
                return elList;
            case REJECT_DATABASE:
                ArrayList<EmployeeLogEldEventBase> TargetEmployeeLogEntries = new ArrayList<EmployeeLogEldEventBase>();
                for (EmployeeLogEldEventAdditionalHours eldEvent : eldEventList) {
                    // REJECT_DATABASE: pending records become rejected, are annotated with the
                    // device time and the text when given, get a sequence id, and are the only
                    // ones returned.
                    if (eldEvent.isInactiveChangeRequested()) {
                        // Mark the change request as rejected
                        eldEvent.setEventRecordStatus(EventStatus.InactiveChangeRejected);

                        // Annotate the rejection when a text was given
                        if (! TextUtils.isEmpty(driverName)) {
                            eldEvent.setAnnotation(
                                    ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate(), driverName);
                        }

                        // Ensure the inactive change event has a sequence ID
                        if (eldEvent.getEventSequenceIDNumber() == -2) {
                            eldEvent.setEventSequenceIDNumber(sequenceIdGenerator.nextSequenceId());
                        }

                        // Force the event to re-upload
                        eldEvent.setSubmitted(false);
                        // Add the event to a temporary list, ultimately to be the only one saved
                        TargetEmployeeLogEntries.add(eldEvent);
                    }
                }
                // Return only the rejected changes
                return TargetEmployeeLogEntries;
            default:
                return eldEventList;
        }

        return filteredEEList;
    }

    /**
     * Saves the given additional hours events for the current user.
     * @param additionalEvents events to save
     */
    @Override
    public final void saveAdditionalHours(EmployeeLogEldEventAdditionalHours[] additionalEvents) {
        // All records are saved through one DAO of the current user.
        LogSession userSession = SessionState.getInstance().getCurrentUser();
        new AdditionalHoursDao(userSession).saveAll(Arrays.asList(additionalEvents));
    }

    /**
     * Saves the provision record of a special driving category and annotates the matching status event.
     * @param employeeProvision existing provision record, or null to create one
     * @param status the driver's status events
     * @param item the event that starts the special driving category
     * @param locationChangeEvent the status event updated from the item when a provision exists
     * @param eventDetails the special driving category
     * @param employeeLog the log the provision belongs to
     */
    public final void applySpecialDrivingCategory(EmployeeLogWithProvisions employeeProvision,
            List<EmployeeLogEldEvent> status, EmployeeLogEldEvent item, EmployeeLogEldEvent locationChangeEvent,
            DutyType eventDetails, EmployeeLog employeeLog) {
        // With a stored provision, item is dropped from the status list, the provision takes the
        // category and item's tractor and employee code and is saved, and the status event keyed
        // like locationChangeEvent is rewritten from item as a pending driver edit. applyExemption
        // passes saveEldEvent's edited event as item and the stored event as locationChangeEvent.
        if (employeeProvision != null) {
            status.remove(item);
            employeeProvision.setProvisionTypeEnum(eventDetails.value);
            employeeProvision.setTractorNumber(item.getTractorNumber());
            employeeProvision.setEmployeeCode(item.getEmployeeId());
            ProvisionsQuery eldQuery = new ProvisionsQuery();
            eldQuery.logKey = employeeLog.getPrimaryKey();
            eldQuery.save(employeeProvision);
            Iterator<EmployeeLogEldEvent> it = status.iterator();
            while (it.hasNext()) {
                EmployeeLogEldEvent currentStatus = it.next();
                if (currentStatus.getPrimaryKey() == locationChangeEvent.getPrimaryKey()) {
                    // The annotation is a string resource filled with the category's display name
                    // and the status event's time.
                    String annotation = SessionState.getResources().getString(
                            R.string.special_driving_category_started,
                            eventDetails.displayName, DateFormats.displayTimeFormat.format(currentStatus.getEventDateTime()));
                    currentStatus.setEventComment(annotation);
                    currentStatus.setEventRecordStatus(EventStatus.InactiveChangeRequested);
                    currentStatus.setEobrRecordId(item.getEobrRecordId());
                    currentStatus.setDistanceKilometers(item.getDistanceKilometers());
                    // A GPS position on item is copied with its timestamp; without one only the
                    // location description is copied.
                    if (item.getMandateGpsLocation() != null) {
                        currentStatus.setMandateGpsLocation(item.getMandateGpsLocation());
                        currentStatus.setGpsTimestamp(item.getGpsTimestamp());
                    } else {
                        currentStatus.setDriversLocationDescription(item.getDriversLocationDescription());
                    }
                    currentStatus.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
                    currentStatus.setTripInformation(item.getTripInformation());
                    currentStatus.setShipmentInfo(item.getShipmentInfo());
                    currentStatus.setTrailerNumber(item.getTrailerNumber());
                    currentStatus.setTractorNumberChecked(item.getTractorNumber(), false);
                    currentStatus.logRemarkDateTime = item.logRemarkDateTime;
                    currentStatus.setAccumulatedVehicleFromMiles(item.getAccumulatedVehicleMiles(), false);
                    break;
                }
            }
        } else {
            // Without a stored provision a new record is started at item's time, linked to item's
            // key, with item's distance and odometer (0 when item has none), and saved for the
            // log; only the matching status event's comment is changed.
            employeeProvision = new EmployeeLogWithProvisions();
            employeeProvision.setProvisionTypeEnum(eventDetails.value);
            employeeProvision.setStartTime(item.getEventDateTime());
            employeeProvision.setEmployeeCode(item.getEmployeeId());
            employeeProvision.setEventKey((int) item.getPrimaryKey());
            employeeProvision.setEmployeeCode(item.getEmployeeId());
            employeeProvision.setTractorNumber(item.getTractorNumber());
            employeeProvision.setEmployeeCode(item.getEmployeeId());
            employeeProvision.setTotalDistance(item.getDistanceKilometers());
            if (item.getOdometerKilometers() != null) {
                employeeProvision.setStartOdometer(item.getOdometerKilometers().floatValue());
            } else {
                employeeProvision.setStartOdometer(0.0f);
            }
            if (this.packSession == null) {
                this.packSession = new ProvisionsQuery();
            }
            // Create a provision record
            ProvisionsQuery eldQuery = new ProvisionsQuery();
            eldQuery.logKey = employeeLog.getPrimaryKey();
            eldQuery.save(employeeProvision);

            for (EmployeeLogEldEvent currentStatus : status) {
                // Annotate the status event that starts the special driving category
                if (currentStatus.getPrimaryKey() == item.getPrimaryKey()) {
                    String annotation = SessionState.getResources().getString(
                            R.string.special_driving_category_started,
                            eventDetails.displayName, DateFormats.displayTimeFormat.format(currentStatus.getEventDateTime()));
                    currentStatus.setEventComment(annotation);
                    break;
                }
            }
        }
        // Signals saveEldEvent to re-link the provision record once the events are saved and their
        // keys are known.
        this.changed = true;
    }

    /**
     * Checks the event for a data diagnostic and creates the diagnostic event when one is found.
     *
     * @param statusRecord status record used by the check
     * @return true when a diagnostic event was created
     */
    public final boolean createEventIfNeeded
    (
            final EmployeeLog log,
            boolean isDrivingOverride,
            EmployeeLogEldEvent manualEvent ,
            DutyContext statusRecord
    )
    {
        // The validator returns the data diagnostic the event triggers; null or NONE means nothing
        // to record and false is returned.
        DataDiagnostic errorCode =
                this.eventTypeResolver.validate(manualEvent, isDrivingOverride, statusRecord);

        if (errorCode == null || errorCode == DataDiagnostic.NONE)
        {
            return false;
        }

        Logger.debug("EldMandateController",
                String
                        .format(
                                "Creating %s event for EventType %d EventCode %d at %s",
                                        errorCode.name(),
                                Integer.valueOf(manualEvent.getEventType().value),
                                Integer.valueOf(manualEvent.getEventCode()),
                                manualEvent.getEventDateTime()));

        // The indicator is set on the in-memory event only; it is stored when the caller saves the
        // event again, as checkEventsForMalfunctions does after a true result.
        manualEvent.setDriverDataDiagnosticEventIndicatorStatus(true);

        // Only a missing-data diagnostic carries the checked event's key; it reaches
        // createMalfunctionOrDataDiagnosticEvent as the elapsedTime argument, which stores it for
        // event codes 3 and 4.
        long parentEventKey = 0;

        // A missing data elements diagnostic refers to the checked event
        if (errorCode == DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS)
        {
            parentEventKey = manualEvent.getPrimaryKey();
        }

        // The diagnostic event uses event code 3 and is stamped with the current time, not the
        // checked event's time.
        this.createDataDiagnosticEvent(log,
                DateFormats.currentTimestamp(), errorCode,
                parentEventKey);
        return true;
    }

    /**
     * Applies the driver's special provision to the status events, or removes a stored provision
     * when none is requested.
     */
    public final void applyExemption(DriverProvision exemption, List status,
            EmployeeLogEldEvent item, EmployeeLogEldEvent locationChangeEvent,
            EmployeeLog employeelog, float distance) {
        // A stored provision is looked up only when item is a duty status with code 4, by log key
        // and item's key.
        EmployeeLogWithProvisions employeeProvision = null;

        if (item.getEventType() == EventType.DutyStatusChange
                && item.getEventCode() == 4) {
            if (packSession == null) {
                this.packSession = new ProvisionsQuery();
            }
            long eventKey = item.getPrimaryKey();
            // Look up the provision stored for this log and event
            Repository<EmployeeLogWithProvisions> provisionsQuery = new ProvisionsQuery();
            employeeProvision = provisionsQuery.queryItem(ProvisionsQuery.selectByLogAndEventQuery,
                    new String[]{ Long.toString(employeelog.getPrimaryKey()), Long.toString(eventKey) });
        }

        // PC and YM add a ChangeInDriversIndication copy of locationChangeEvent (codes 1 and 2) to
        // the list, deleting any stored provision; Hyrail and NonRegulated store a provision
        // through applySpecialDrivingCategory; None or null deletes a stored provision.
        if (exemption != null && exemption != DriverProvision.None) {
            switch (exemption) {
                // "Driving Personal" provision specified
                case PersonalConveyance: {
                    String annotation = SessionState.getString(R.string.personalconveyance);
                    // The copy is appended to status, which saveEldEvent then prepares and saves
                    // with the other events.
                    status.add(cloneEventAsChange(employeeProvision,
                            locationChangeEvent,
                            1, annotation, distance));
                    break;
                }
                // "Driving Yard" provision specified
                case YardMove: {
                    String annotation = SessionState.getString(R.string.type3code2);
                    EmployeeLogEldEvent e = cloneEventAsChange(employeeProvision,
                            locationChangeEvent,
                            2, annotation, distance);
                    status.add(e);
                    break;
                }
                // "Driving Hyrail" provision specified
                case Hyrail: {
                    applySpecialDrivingCategory(employeeProvision, status,
                            locationChangeEvent, item, DutyType.HYRAIL,
                            employeelog);
                    break;
                }

                case NonRegulated: {
                    applySpecialDrivingCategory(employeeProvision, status,
                            locationChangeEvent, item,
                            DutyType.NONREGULATED, employeelog);
                    break;
                }

                default:
                break;
            }
        } else {
            // If no provision was requested, but one was stored, remove it
            if (employeeProvision != null) {
                if (packSession == null) {
                    this.packSession = new ProvisionsQuery();
                }
                new ProvisionsQuery().delete(employeeProvision);
            }
        }
    }

    /**
     * Creates a power data diagnostic and its cleared event when the engine records of the unit
     * since the check date add up to more than a minute, or when the interval check reports one.
     */
    public final void checkExcessivePowerTime(EobrReader eobrReader,
            EmployeeLog currentLog, DateTime eobrTime, boolean isDriverOnDuty) {

        // Runs only while the reader reports connected and ONLINE; creating the diagnostic clears
        // the connected flag, so the check runs once per connection.
        if (eobrReader.getConnected()
                && eobrReader.connectionState == EobrReader.ConnectionState.ONLINE) {

            String unitNumber = eobrReader.getDeviceUnitId();
            Date onlineSince = eobrReader.onlineSince;
            // checkDate is the device's shut-down time; without it, the last duty status before
            // the latest login (event code 1) in the log, or the log date when there is no login
            // or no status before it.
            Date checkDate = eobrReader.shutdownSince;

            // Without a shut-down time, fall back to the duty status before the last login
            if (checkDate == null) {
                EmployeeLogEldEvent myEvent = EmployeeLogEldUtils
                        .findLastMatchingEvent(currentLog,
                                EventType.LoginLogout, new EventCode(1));

                if (myEvent != null){
                    // Store the date for this login event
                    Date loginDate = myEvent.getEventDateTime();
                    // ...and lookup the most recent duty status preceding this
                    // event
                    EmployeeLogEldEvent previousStatus = EmployeeLogEldUtils
                            .findLastEventBeforeDate(
                                    EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus,
                                    currentLog, loginDate, false, false);
                    // If there was a prior duty status event just before login,
                    // use that time
                    checkDate = previousStatus != null ? previousStatus.getEventDateTime()
                            : currentLog.getLogDate();
                }
                else{
                    checkDate = currentLog.getLogDate();
                }
            }

            long totalPowerOutageSeconds = 0;

            EventQuery eventQueryDB = EldEventFacade.getDefault()
                    .getEventStore();

            // Lookup records for this unit since the check date
            String[] queryArgs = { unitNumber,
                    DateFormats.getDateTimeFormat(eventQueryDB.timeZone).format(checkDate) };
            // Engine records of this unit since checkDate, formatted with the store's date-time
            // format.
            ArrayList<EmployeeLogEldEvent> EmployeeLogEntries = eventQueryDB
                    .queryList(EventQuery.selectByUnitSinceDateQuery, queryArgs);

            // Power-up records (codes 1 or 2) pair with the next shut-down record (3 or 4) and add
            // the gap; an unpaired power-up counts up to onlineSince. After a pair the index jumps
            // to the shut-down so it is not counted again, while a shut-down reached on its own
            // adds the time since checkDate. Example: power-up 10:00:00 and shut-down 10:02:30 add
            // 150 seconds.
            for (int eventIndex = 0; eventIndex < EmployeeLogEntries.size(); eventIndex++) {
                // A power-up record: add the time until the next shut-down record
                if ((EmployeeLogEntries.get(eventIndex).getEventType() == EventType.EnginePowerUpPowerDown)
                        && (EmployeeLogEntries.get(eventIndex).getEventCode() == 1
                                || EmployeeLogEntries.get(eventIndex).getEventCode() == 2)) {

                    EmployeeLogEldEvent oldPowerDownRecord = EmployeeLogEntries
                            .get(eventIndex);

                    EmployeeLogEldEvent newPowerUpRecord = null;
                    int matchIndex = eventIndex;

                    for (int oldEventIndex = eventIndex + 1; oldEventIndex < EmployeeLogEntries
                            .size(); oldEventIndex++) {
                        if ((EmployeeLogEntries.get(oldEventIndex).getEventType() == EventType.EnginePowerUpPowerDown)
                                && (EmployeeLogEntries.get(oldEventIndex).getEventCode() == 3 || EmployeeLogEntries
                                        .get(oldEventIndex).getEventCode() == 4)) {

                            matchIndex = oldEventIndex;

                            newPowerUpRecord = EmployeeLogEntries
                                    .get(oldEventIndex);
                            break;
                        }
                    }

                    if (newPowerUpRecord != null) {
                        totalPowerOutageSeconds += (newPowerUpRecord.getEventDateTime()
                                .getTime() - oldPowerDownRecord.getEventDateTime().getTime()) / 1000;
                    } else {
                        // Without a shut-down record, count up to the online time
                        totalPowerOutageSeconds += (onlineSince.getTime() - oldPowerDownRecord
                                .getEventDateTime().getTime()) / 1000;
                    }

                    // Continue after the matched shut-down record
                    eventIndex = matchIndex;
                // A shut-down record: add the time since the check date
                } else if ((EmployeeLogEntries.get(eventIndex).getEventType() == EventType.EnginePowerUpPowerDown)
                        && (EmployeeLogEntries.get(eventIndex).getEventCode() == 3 || EmployeeLogEntries
                                .get(eventIndex).getEventCode() == 4)) {
                    totalPowerOutageSeconds += (EmployeeLogEntries.get(eventIndex)
                            .getEventDateTime().getTime() - checkDate.getTime()) / 1000;
                }
            }

            // Without engine records and with the driver on duty, count the time
            // from the check date to the online time
            if (EmployeeLogEntries.size() == 0 && isDriverOnDuty){
                // With no engine records at all, an on-duty driver's whole span from checkDate to
                // onlineSince counts.
                totalPowerOutageSeconds += (onlineSince.getTime() - checkDate
                        .getTime()) / 1000;
            }

            // Any positive interval from computeIntervalSeconds also triggers the diagnostic.
            long intervalSeconds = computeIntervalSeconds(checkDate);

            // More than 60 seconds in total is enough: 150 seconds from one pair creates the POWER
            // diagnostic and its cleared event.
            if (totalPowerOutageSeconds > 60 || intervalSeconds > 0) {
                // The diagnostic and its cleared event are always created as a pair with parent
                // key 0. The cleared one is stamped from eobrTime.plusSeconds(1) instead of eobrTime.
                createDataDiagnosticEvent(
                        currentLog, eobrTime.toDate(),
                        DataDiagnostic.POWER, 0);
                //create data diagnostic cleared event
                createDataDiagnosticClearedEvent(currentLog,
                        eobrTime.plusSeconds(1).toDate(),
                        DataDiagnostic.POWER, 0);

                // Reset the connection flag so that this check is not repeated
                eobrReader.setConnected(false);
            }
        }
    }

    /**
     * Used to make duplicate status changes to handle special driving category events.
     *
     * @param provision stored provision that is removed, or null
     * @param events the status event to copy
     * @param subCode event code of the copy
     * @param Message comment of the copy
     * @param distance distance of the copy
     * @return the new change event
     */
    public final EmployeeLogEldEvent cloneEventAsChange(
            EmployeeLogWithProvisions provision, EmployeeLogEldEvent events,
            int subCode, String Message, float distance ) {
        // A stored provision is deleted before the copy is made.
        if (provision != null) {
            if (packSession == null) {
                this.packSession = new ProvisionsQuery();
            }
            new ProvisionsQuery().delete(provision);
        }
        // Create a new change event from a copy of the status event
        EmployeeLogEldEvent changedEvent = (EmployeeLogEldEvent) events.clone();
        // The copy becomes a new ChangeInDriversIndication row: key -1, new id, driver-edited
        // origin, sequence -2, no ELD record id, and the given code, distance and comment. Nothing
        // is saved here; callers append it to their list.
        changedEvent.setPrimaryKey(-1L);
        changedEvent.setEmployeeLogEldEventId(UUID.randomUUID().toString());
        changedEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
        changedEvent.setEventSequenceIDNumber(-2);
        changedEvent.setEventType(EventType.ChangeInDriversIndication);
        changedEvent.setEventCode(subCode);
        changedEvent.setEobrRecordId(null);
        changedEvent.setDistanceKilometers(distance);
        changedEvent.setEventComment(Message);
        return changedEvent;
    }


	@Override
	public final ArrayList<EmployeeLogEldEventCycleChange> getCycleChanges(int logKey, String text, EditMode editMode) {
		LogSession session = SessionState.getInstance().getCurrentUser();
		// Sequence ids for records still at -2 come from a generator built per call.
		SequenceIdGenerator sIDg = new SequenceIdGenerator(new RandomIdSource());
		EldEventCycleChangeDao cycleChangeDao = new EldEventCycleChangeDao(session);
		ArrayList<EmployeeLogEldEventCycleChange> cycleChanges;
		ArrayList<EmployeeLogEldEventCycleChange> filteredCycleChanges;
		EventQuery q;
		int type;
		EmployeeLogEldEvent dutyEvent;
		String[] params = {String.valueOf(logKey)};
		// The DAO returns an untyped list, so it is cast through ArrayList<?>.
		cycleChanges = (ArrayList<EmployeeLogEldEventCycleChange>)
				(ArrayList<?>) cycleChangeDao.queryList(EldEventCycleChangeDao.SELECT_BY_LOG_KEY, params);
		// ORIGINAL: active Canadian cycle changes are returned; the duty status at each one's time
		// is attached to every Canadian record, active or not.
		if (editMode == EditMode.ORIGINAL) {
			q = new EventQuery(session, logKey, session.ruleSet.getTimeZone());
			filteredCycleChanges = new ArrayList<>();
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
			q = new EventQuery(session, logKey, session.ruleSet.getTimeZone());
			filteredCycleChanges = new ArrayList<>();
			for (EmployeeLogEldEventCycleChange c : cycleChanges) {
				if (c.getEventType() != EventType.CanadianCycleChange)
					continue;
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
		// ACCEPT_DATABASE: all non-active records of any type are returned, sorted when two or
		// more; pending ones become active, get the related duty status and a sequence id, and are
		// marked for upload.
		if (editMode == EditMode.ACCEPT_DATABASE) {
			filteredCycleChanges  = new ArrayList<>();
			for (EmployeeLogEldEventCycleChange c : cycleChanges) {
				if(c.isActive()){
					continue;
				}
				if (c.isInactiveChangeRequested()) {
					c.setEventRecordStatus(EventStatus.Active);
					q = new EventQuery(session, logKey, session.ruleSet.getTimeZone());
					type = EventType.DutyStatusChange.getValue();
					dutyEvent = q.findEvent(c.getEventDateTime(), logKey, type);
					if (dutyEvent != null) {
						c.setRelatedEvent(dutyEvent);
					}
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
		// REJECT_DATABASE: pending Canadian records become rejected, are annotated when text is
		// given, get a sequence id, are marked for upload and are the only ones returned.
		if (editMode == EditMode.REJECT_DATABASE) {
			filteredCycleChanges  = new ArrayList<>();
			for (EmployeeLogEldEventCycleChange c : cycleChanges) {
				if (c.getEventType() != EventType.CanadianCycleChange)
					continue;
				if(c.isInactiveChangeRequested()){
					c.setEventRecordStatus(EventStatus.InactiveChangeRejected);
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
		// A null or other mode returns the unfiltered records.
		return cycleChanges;
	}


	public final void createTeamDrivingIntermediateEvents(EmployeeLog emp, EmployeeLogEldEvent sourceEvent, DutyContext statusRecord) {

		// Runs only with the trip cache enabled on a shared device and an active team driver in
		// the log at the event's time.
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
			// Team logs come from the application's cached log service session.
			EmployeeLogService eSvc = ((CachedProviderFactory)com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
			// For each team member at the event time, the last logged-in session with that
			// employee id is used; members without a session are skipped.
			ArrayList<TeamDriver> members = emp.getTeamDriversAt(sourceEvent.getEventDateTime());
			for (int x = 0; x < members.size(); x++) {
				TeamDriver m = members.get(x);
				LogSession lsMember = null;
				for (LogSession l : SessionState.getInstance().users) {
					if (l.driver.employeeId.compareTo(m.getEmployeeId()) == 0) {
						lsMember = l;
					}
				}
				if (lsMember != null) {
					// The member's log is the one at the current time, not at the event's time;
					// the event is cloned, flagged for positioning compliance, given the session's
					// trip information, added and saved to that log.
					EmployeeLog elTeamEmp = eSvc.getLogAtDate(lsMember, DateFormats.now());
					if (elTeamEmp != null) {
						EmployeeLogEldEvent teamEvent = (EmployeeLogEldEvent) sourceEvent.clone();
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
		// Runs once per set flagH0: the flag is cleared before any work, so later calls do nothing
		// until it is set again.
		if(SessionState.getInstance().flagH0){
			SessionState.getInstance().flagH0 = false;
			List logEvents =  log.getNonDutyStatusEvents();
			EmployeeLogEldEvent lastEvent = null;
			Float remainingValue = null;
			String annotation = "failed";

			// Scans the non-duty-status events from the newest; the first pair-start event
			// decides, and it is ended only when still open-ended.
			for(int x = logEvents.size() - 1 ; x >=0 ; x--){//searching for the last yard move or personal use
				EmployeeLogEldEvent e = (EmployeeLogEldEvent)logEvents.get(x);
				if(e.isPairStart()){
					if(e.isOpenEnded()){ // found the event to use
						lastEvent = e;
						Float odomReading= e.getOdometerKilometers();
						Float odometer = null;
						// The current odometer is the session's odometerScale when flagS is set,
						// else the newest status record's distance, else the session's
						// odometerOffset.
						boolean atSpecificFlagH0Time = SessionState.getInstance().flagS;
						if(atSpecificFlagH0Time){
							odometer= SessionState.getInstance().odometerScale;
						}else{
							DutyContext sr =getEventsController();
							if(sr != null){
								odometer = sr.distanceKm;
							}else{
								odometer = SessionState.getInstance().odometerOffset;
							}
						}

						// The distance is current minus start only when both are positive;
						// otherwise null is passed. Example: start 1,200.0 and current 1,235.5
						// give 35.5.
						if(odomReading != null && odomReading > 0){
							if(odometer != null && odometer > 0){
								remainingValue = odometer - odomReading;
							}
						}

						// Code 2 ends a yard move and code 1 personal conveyance; any other code
						// keeps the text "failed".
						switch(e.getEventCode()){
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
				// The end event takes code 0, so addEvent drops the author text; whether the start
				// was automatically recorded becomes the moving flag, and storeYMorPC becomes
				// localOnly.
				boolean isAutomaticEvent = lastEvent.isAutomaticallyRecorded();
				// this is for ympc
				addEvent(log, arrivalTime, loc, String.valueOf(lastEvent.getEventCode()), 0, annotation, remainingValue,isAutomaticEvent,storeYMorPC); /* Adds a YardMoves or PersonalUse Event */

				// Unless stored as local only, the matching session flag is turned off, so
				// storeEvent and storeLogLocation stop adding events.
				if(!storeYMorPC){
					// stop tracking the ended yard move or personal conveyance
					int eventType = lastEvent.getEventCode();
					switch(eventType){
						case  2:
							SessionState.getInstance().setYardMoveEnabled(false);
							break;
						case  1:
							SessionState.getInstance().setPersonalConveyanceEnabled(false);
							break;

					}
				}
			}
		}
	}

	public final void createDataDiagnosticClearedEvent(EmployeeLog log, Date date, DataDiagnostic dataDiagnostic, long csAlertNo) {
		// Records a code-4 event for the diagnostic, logs whether it was for the unidentified
		// profile (null log) or a driver's log, and posts the diagnostic on the default EventBus.
		this.createMalfunctionOrDataDiagnosticEvent(log, date, 4, dataDiagnostic.code, csAlertNo);

		String alertName = dataDiagnostic.name();

		if(log == null){
			ErrorLogger.log(String.format(" EmployeeLogEldMandateController CreateDataDiagnosticClearedEvent() - %s was cleared for the unidentified driver profile at time: %s", alertName, date), false);
			Logger.debug("ELDMandateController", String.format("CreateDataDiagnosticClearedEvent() - %s was cleared for the unidentified driver profile at time: %s", alertName, date));
		}else{
			ErrorLogger.log(String.format(" EmployeeLogEldMandateController CreateDataDiagnosticClearedEvent() - %s was cleared for the employee log at time: %s", alertName, date), false);
			Logger.debug("ELDMandateController", String.format("CreateDataDiagnosticClearedEvent() - %s was cleared for the employee log at time: %s", alertName, date));
		}
		EventBus.getDefault().post(dataDiagnostic);
	}


	/**
	 * Returns whether the latest matching event is a start (subtype 1) rather than an end (subtype 2).
	 */
	public final boolean isChangeActiveForLog(EmployeeLog log, ComplianceType compType, String annotation, boolean isTypeChange) {
		// For types that need a comment, a check that is not a type change needs a connectable
		// device and a non-empty annotation, else false.
		if (compType.requiresComment) {
			if ((!getEobrReader().isConnectable() || GeneralUtilsKt.isNullOrEmpty(annotation)) && !isTypeChange) {
				return false;
			}
		}

		// A null log falls back to the session's current log, and the range ends at that log's end
		// or today.
		if (log == null) {
			log = SessionState.getInstance().currentLog;
		}

		ArrayList<EmployeeLogEldEvent> events = getMalfunctionEvents(null,
				(log != null) ? log.getLogEndDateTime() : DateFormats.toDateTime(DateFormats.getToday()),
				SessionState.getInstance().getCurrentUser());

		// Scans newest first; the first matching event with code 1 or 2 decides, events with other
		// codes are passed over, and no decision gives false. For comment types the event comment
		// must equal the annotation, ignoring case. Example: newest code 2 commented "xyz", older
		// code 1 commented "abc", annotation "abc": true.
		for (int i = events.size() - 1; i >= 0; i--) {
			EmployeeLogEldEvent event = events.get(i);
			String REOC = event.getDiagnosticCode();
			if (compType.diagnosticCode.equals(REOC)) {
				if (compType.requiresComment && !isTypeChange) {
					if(event.getEventComment() != null && event.getEventComment().compareToIgnoreCase(annotation) == 0) {
						if (event.getEventCode() == 1)
							return true;
						if (event.getEventCode() == 2)
							return false;
					}
				} else {
					if (event.getEventCode() == 1)
						return true;
					if (event.getEventCode() == 2)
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
		// shortStop starts false and is set only for records with elapsed time whose timestamp
		// lies within two seconds of the hour.
		boolean shortStop = false;
		PurchaseList clock = SessionState.getInstance().clockHolder;
		EmployeeLog log = getCurrentLog();

		boolean atSpecificFlagH0Time = SessionState.getInstance().isPersonalConveyanceEnabled();
		if(record.elapsed > 0){
			Calendar cal = Calendar.getInstance();
			cal.setTime(record.getDate());
			int min = cal.get(Calendar.MINUTE);
			int sec = cal.get(Calendar.SECOND);
			if((min == 59 && sec >= 58) || (min == 0 && sec <= 2)){// within two seconds of the top of the hour
				shortStop = true;
			}
		}

		if(shortStop){
			List<EventCode> filters = Arrays.asList(
					new EventCode(18),
					new EventCode(1),
					new EventCode(5),
					new EventCode(22)
			);
			// Near the hour an intermediate is wanted when the latest of the filtered clock events
			// has type 22 or the clock has a pending event; otherwise not.
			DutyEvent event = clock.findLatestEvent(filters);
			if (event != null && event.getEventType() == 22) {
				shortStop = true;
			}else if(clock.hasPendingEvent)
			{
				shortStop = true;
			}else{
				shortStop = false;
			}

		}

		if(shortStop) { // need to check for a previous intermediate marker in the log for the current hour
			// Engine seconds in milliseconds, rounded below to the nearest hour.
			long engine = record.engineHoursSeconds * 1000L;
			// filter on intermediate marker and active status
			List<EventType> intermediateCheck = Arrays.asList(
					EventType.IntermediateLog
			);
			List<EventStatus> statusCheck = Arrays.asList(
					EventStatus.Active
			);

			// Active intermediate events already in the current log.
			ArrayList<EmployeeLogEldEvent> filteredEvents = EmployeeLogEldUtils.filterEvents(log.getEventList(),intermediateCheck,statusCheck,null);
			TimeZone tz = DateFormats.timeZone;
			long eldEventHour = 0L;
			long datasetHour = 0L;
			// Example: 7,250 engine seconds give 7,250,000 ms, 2.01 hours, rounded to 2, so
			// datasetHour is 7,200,000. Each intermediate's time is rounded the same way, and an
			// equal value means one is already present.
			if (engine > 0) {
				long rounded = Math.round(engine / 3600000.0);
				datasetHour = rounded * 3600000L;
			}
			boolean foundMatch = false;
			for(EmployeeLogEldEvent e : filteredEvents){
				Long t = e.getEventDateTime().getTime();
				eldEventHour = 0L;
				if (t > 0) {
					long rounded = Math.round(t / 3600000.0);
					eldEventHour = rounded * 3600000L;
				}
				if( eldEventHour == datasetHour) {
					foundMatch = true;
					break;

				}
			}
			if (!foundMatch) {// no intermediate marker for this hour, add one to the log
				// Status record at the record's timestamp, with the newest record as fallback.
				DutyContext sr = getStatusRecordByDate(new Date(record.timestamp));
				// This value goes into the constructor's event-code slot: 1, or 2 while personal
				// conveyance is enabled.
				int eventRecordOrigin = 1;
				if (atSpecificFlagH0Time) {
					eventRecordOrigin = 2;
				}
				EngineHoursReading ehr = getEngineHoursAndDistance(sr, record.getDate());
				EmployeeLogEldEvent intermediate = new EmployeeLogEldEvent(record.getDate(), eventRecordOrigin, EventType.IntermediateLog);

				applyLocation(intermediate, ehr, sr);
				setEventSpeed(sr, intermediate);
				intermediate.setGpsFromDutyContext(sr, atSpecificFlagH0Time);
				setEventComment(sr, intermediate);
				GpsLocation gpsLoc = record.getGpsLocation();
				// The record's own GPS location is stored and written as the event's geolocation
				// text.
				if (intermediate.isIntermediateLog()) {
					recordGpsFix(gpsLoc, log.getEffectiveRuleset());
					intermediate.setGeolocation(gpsLoc.toRecordString());
				}

				applyPositioningCompliance(log, intermediate);
				setRelatedFlags(getCurrentUser(), log, intermediate);
				applyTripInformation(intermediate, SessionState.getInstance().getTripInformation(), sr);

				log.addEvent(intermediate);
				saveEvent(log, intermediate, sr, "EmployeeLogEldMandateController.CreateIntermediateEvent");
				// Team members on a shared device get a copy of the new intermediate as well.
				createTeamDrivingIntermediateEvents(log, intermediate, sr);

			}
		}
	}

	public final void createDataDiagnosticEvent(EmployeeLog log, Date date, DataDiagnostic dataDiagnostic, long csAlertNo) {
		// Counterpart of createDataDiagnosticClearedEvent: records a code-3 event, logs it, and
		// posts the diagnostic on the EventBus.
		this.createMalfunctionOrDataDiagnosticEvent(log, date, 3, dataDiagnostic.code, csAlertNo);

		String alertName = dataDiagnostic.name();
		if(log == null){
			ErrorLogger.log(String.format(" EmployeeLogEldMandateController CreateDataDiagnosticEvent() - %s was created for the unidentified driver profile at time: %s", alertName, date), false);
			Logger.debug("ELDMandateController", String.format("CreateDataDiagnosticEvent() - %s was created for the unidentified driver profile at time: %s", alertName, date));
		}else{
			Logger.debug("ELDMandateController", String.format("CreateDataDiagnosticEvent() - %s was created for the employee log at time: %s", alertName, date));
			ErrorLogger.log(String.format(" EmployeeLogEldMandateController CreateDataDiagnosticEvent() - %s was created for the employee log at time: %s", alertName, date), false);
		}
		EventBus.getDefault().post(dataDiagnostic);
	}

	/**
	 * Generates an event from the given DutyStatusEvent.
	 * @return Reference to the created duty status change event.
	 */
	public final EmployeeLogEldEvent createDutyStatusEvent(DutyStatusEvent dutyEvent) {
		Date eventDate = dutyEvent.logDate.toDate();

		// The event code is derived from the bus event's duty status.
		int eventCode = EmployeeLogEldEvent.getEventCodeFromBusEvent(dutyEvent.dutyStatus);

		EmployeeLogEldEvent event = new EmployeeLogEldEvent(new EventCode(eventCode), EventType.DutyStatusChange, eventDate);
		DutyContext dc = dutyEvent.statusRecord;
		setEventComment(dc,event);
		event.setEventComment(dutyEvent.notes);

		event.setEmployeeLogEldEventId(dutyEvent.eventId);
		// Any origin other than driver-edited is stored as automatically recorded.
		event.setEventRecordOrigin(dutyEvent.origin == EventRecordOrigin.EditedEnteredByDriver ? EventRecordOrigin.EditedEnteredByDriver : EventRecordOrigin.AutomaticallyRecorded);
		// An automatically recorded status is the connected ELD's: it carries the ELD's id.
		if (event.getEventRecordOrigin() == EventRecordOrigin.AutomaticallyRecorded) {
			event.setEobrSerialNumber(EobrReader.getInstance().getDeviceUnitId());
		}
		setEventSpeed(dc,event);
		applyLocation(event, dutyEvent.ruleSet, dc);

		// The purge runs before the GPS is set from the location and context further down.
		purgeInvalidLocation(dc, event);

		event.setTripId(dutyEvent.tripId);
		// The id taken from eventId above is replaced by eventUuid here; the second value is the
		// one saved.
		event.setEmployeeLogEldEventId(dutyEvent.eventUuid);
		event.setUnitNumber(dutyEvent.vehicleUnit);
		event.logRemarkDateTime = dutyEvent.logDate.toDate();
		event.setRuleSet(dutyEvent.logHeader);
		event.setGpsFromLocationAndContext(dutyEvent.toLocation(), dc, SessionState.getInstance().isPersonalConveyanceEnabled());
		EmployeeLogControllerBase.updateEventLocation(dutyEvent.session,event);

		// Each registered synchronizer is started on its own new thread with the device's current
		// time; this method does not wait for them.
		final Synchronizer syncReceptor = SyncScheduler.getInstance().getSynchronizer(DataTransferMechanismTestSynchronizer.class);
		if (syncReceptor != null) new Thread(() -> syncReceptor.runSync(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime())).start();
		final Synchronizer mobiusReceptor = SyncScheduler.getInstance().getSynchronizer(MobileMessageSynchronizer.class);
		if (mobiusReceptor != null) new Thread(() -> mobiusReceptor.runSync(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime())).start();

		dutyEvent.toLocation();
		if (!dutyEvent.employeeLog.isExemptFromELDUse()) {
			event.setDriversLocationDescription(dutyEvent.toLocation().getName());
		}

		applyPositioningCompliance(dutyEvent.employeeLog,event);
		setRelatedFlags(getCurrentUser(), dutyEvent.employeeLog,event);
		applyTripInformation(event, dutyEvent.tripInfo, dc);

		// A version of -2 leaves the event's own version in place.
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
		// Works on the events kept by findPairedEvents, in the order of the passed list; each
		// code-4 duty status is paired with the next code-3 duty status after it, and
		// intermediates between them are collected newest first.
		ArrayList<EmployeeLogEldEvent> offdutyReassignments = findPairedEvents(events);


		for (int i = 0; i < offdutyReassignments.size(); i++) {
			EmployeeLogEldEvent firstEvent = offdutyReassignments.get(i);
			if (firstEvent.getEventType() != EventType.DutyStatusChange || firstEvent.getEventCode() != 4)
				continue;

			ArrayList<EmployeeLogEldEvent> locEvents = new ArrayList<>();

			for (int j = i + 1; j < offdutyReassignments.size(); j++) {
				EmployeeLogEldEvent possibleReassignmentEvent = offdutyReassignments.get(j);
				if (possibleReassignmentEvent.getEventType() == EventType.DutyStatusChange
						&& possibleReassignmentEvent.getEventCode() == 3) {
					// Found the duty status for the driver who was team driving.
					LogSession session = SessionState.getInstance().getCurrentUser();
					// The log at the code-3 event's time is loaded; without one no overlap check
					// is made and an entry is added.
					EmployeeLog team = loadLog(session, possibleReassignmentEvent.getEventDateTime());

					boolean createReassignment = false;
					if (team != null) {
						// logDate is the start of the next log day and excessivePurge one second
						// before it.
						Date logDate = DateFormats.addDays(team.getLogDate(), 1);
						Date excessivePurge = DateFormats.addSeconds(logDate, -1);

						try {
							boolean parseBlankLogPastEndOfCriteria = false;
							// When the code-4 event lies after the next day's start, the check on
							// this log stops one second before it, and the next day's log is
							// checked from its start to the code-4 event.
							if (firstEvent.getEventDateTime() != null) {
								if (firstEvent.getEventDateTime().after(logDate))
									parseBlankLogPastEndOfCriteria = true;
							}

							// The code-3 event's comment is passed as the serial; setEventComment
							// fills comments with the ELD unit id.
							if (hasDifferentSerialOverlap(team, possibleReassignmentEvent.getPrimaryKey(), possibleReassignmentEvent.getEventDateTime(), parseBlankLogPastEndOfCriteria ? excessivePurge : firstEvent.getEventDateTime(), possibleReassignmentEvent.getEventComment())) {
								createReassignment = true;
							} else if (parseBlankLogPastEndOfCriteria) {
								EmployeeLog cmdPostLog = this.loadLog(session, logDate);
								if (cmdPostLog != null) {// also check the following day's log
									if (hasDifferentSerialOverlap(cmdPostLog, possibleReassignmentEvent.getPrimaryKey(), logDate, firstEvent.getEventDateTime(), possibleReassignmentEvent.getEventComment())) {
										createReassignment = true;
									}
								}
							}
						} catch (Throwable t) {
							// Any failure is logged and rethrown wrapped in a RuntimeException,
							// ending the whole scan.
							ErrorLogger.logException(null,t);
							throw new RuntimeException(t);
						}
					}

					if (createReassignment) {
						// An overlap with another device's events marks the code-3 event, its
						// intermediates and the code-4 event as pending change requests and saves
						// them, unless the code-3 event is already pending; no entry is returned
						// for it.
						if(!(possibleReassignmentEvent.isInactiveChangeRequested())){
							ArrayList<EmployeeLogEldEvent> changedEvents = new ArrayList<EmployeeLogEldEvent>();

							possibleReassignmentEvent.setEventRecordStatus(EventStatus.InactiveChangeRequested);
							changedEvents.add(possibleReassignmentEvent);
							for(EmployeeLogEldEvent m : locEvents){
								m.setEventRecordStatus(EventStatus.InactiveChangeRequested);
								changedEvents.add(m);
							}
							firstEvent.setEventRecordStatus(EventStatus.InactiveChangeRequested);
							changedEvents.add(firstEvent);
							EldEventFacade.getDefault().saveEvents(changedEvents);
						}
					} else {
						// Add the information required to perform a reassignment.
						UnidentifiedEventReview mapping = new UnidentifiedEventReview(possibleReassignmentEvent, locEvents, firstEvent);
						// Without an overlap the pair becomes an UnidentifiedEventReview entry.
						reviewEvents.add(mapping);
					}
					break;
				} else if (possibleReassignmentEvent.getEventType() == EventType.IntermediateLog) {
					locEvents.add(0, possibleReassignmentEvent);
				}
			}
		}

		return reviewEvents;
	}

	/**
	 * Creates an intermediate event at the given time without the hour checks of setStatusValue,
	 * saves it with the current log and copies it to team members.
	 */
	public final void createIntermediateEventAt(Date effectiveDate) {
		EmployeeLog log = getCurrentLog();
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
		intermediate.setGpsFromDutyContext(dc,atSpecificFlagH0Time);
		setEventComment(dc,intermediate);

		// The GPS location is updated for the designated driver, while setRelatedFlags below uses
		// the current user.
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


			// The event must exist; the reassignment duration runs from it to the next active duty
			// status in its log, or to the log's next day start.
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

			if (firstEventAfterDroppedEvent == null) {
				// use end of logs duty day
				secondEndDateTime = effectiveEmployeeLog.getNextDayStart();
			} else {
				secondEndDateTime = firstEventAfterDroppedEvent.getEventDateTime();
			}
			// Example: event 08:00, next status 10:45: 165 minutes, stored as 9,900 seconds.
			firstEventDropped.setDuration(60 *  (int)DateFormats.toMinutes(Math.abs(secondEndDateTime.getTime() - firstEventDropped.getEventDateTime().getTime() )) );

			ArrayList<EmployeeLogEldEvent> eventsInRange = new ArrayList<EmployeeLogEldEvent>();
			// Events in the range are included only when the team driver check allows
			// reassignment; otherwise the mapping carries no intermediates.
			if(TeamDrivingController.checkTeamDriverReassignable(
					effectiveEmployeeLog.getPrimaryKey(),
					effectiveEmployeeLog.getLogDate(),
					firstEventDropped.getEventDateTime(),
					secondEndDateTime
					)
			){
				eventsInRange =
						TeamDrivingController.getEventsInRange(firstEventDropped.getEventDateTime(), secondEndDateTime, firstEventDropped.getLogKey());
			}
			DrivingEventReassignmentMapping mapping = createReassignmentMapping(firstEventDropped, firstEventAfterDroppedEvent, eventsInRange, driverIDOfDriverToReassignTo, effectiveEmployeeLog.getLogDate(), newSubtype, eventComment);

			// Send the mapping when web services are available
			if (teamDrivingController.getIsWebServicesAvailable()) {
				// A web service failure is swallowed and leaves the key null; the mapping is still
				// saved locally with status 0.
				try {
					RestWebServiceHelper webService = new RestWebServiceHelper();
					encompassClusterPK = webService.createReassignedEvent(mapping);
				} catch (Exception ex) {
					encompassClusterPK = null;
				}
			}

			// Save the mapping to the local database
			LogSession session = getCurrentUser();

			// A key from the service marks the mapping as sent (status 1) with that cluster key.
			if (encompassClusterPK != null) {
				mapping.setReassignmentStatus(1);
				mapping.setEncompassClusterPK(encompassClusterPK);
			}

			DrivingEventReassignmentDao eventReassignmentDao = new DrivingEventReassignmentDao(session);
			eventReassignmentDao.save(mapping);

			return encompassClusterPK;
		} catch (Exception e) {
			// Every other failure, the event not being found included, is logged and rethrown.
			String msg = String.format("%s failure to reassign Team Driving event: {%s}", "EmployeeLogEldMandateController::reassignEldEventTeamDriving", e.getMessage());
			Logger.debug("MandateCtl.reassignEldE", msg);
			ErrorLogger.log(msg, false);

			throw e;
		}
	}

	public final void saveLoginLogoutEvent(EventCode eventCode) {
		// The current log comes from a new LogEntryController, not from the session field used
		// elsewhere.
		LogEntryController controller = new LogEntryController();
		EmployeeLog currentLog = controller.getCurrentLog();

		Date userDateTime = DateFormats.now();
		Date eventDateTime = userDateTime;

		// Only code 2 (logout) is stamped one second after the user's current time. All other codes use that
		// time as is.
		if ( eventCode.code == 2 ) {
			eventDateTime = DateFormats.addSeconds(eventDateTime, 1);
		}

		EmployeeLogEldEvent e = new EmployeeLogEldEvent(eventCode, EventType.LoginLogout, eventDateTime);

		// Apply speed to the event
		DutyContext eventsController = getEventsController();
		setEventSpeed( eventsController, e);

		// Apply engine hours to the event
		if (EobrReader.isConnectable() && eventsController != null && eventsController.hasValidData()) {
			// Engine hours are set only with a connected device and valid status data.
			e.setEngineHours(getEngineRunHours(), false);
		}

		// Apply Comment/Annotation to the event
		setEventComment(eventsController, e);

		// Apply the trip information to the event
		applyTripInformation(e, SessionState.getInstance().getTripInformation(), eventsController);

		setRelatedFlags(getCurrentUser(), currentLog, e);

		// Add this event to the employee log
		currentLog.addEvent(e);

		// Only a duty status change becomes the session's lastEvent, which flushLogs processes
		// after login.
		if (e.isDutyStatusChange()) {
			SessionState.getInstance().getCurrentUser().lastEvent = e;
		}

		saveEvent(currentLog, e, eventsController, "EmployeeLogEldMandateController.CreateLoginLogoutEvent");
	}

	public final void saveStatusChangeType2(EmployeeLog log, Date eventDateTime, ComplianceType complianceType) {
		// Stores complianceType.description as the event's diagnostic code with event code 2,
		// which also closes an open registry entry, and posts the type on the EventBus.
		createMalfunctionOrDataDiagnosticEvent(log, eventDateTime, 2, complianceType.description, 0L);
		EventBus.getDefault().post(complianceType);
	}

	public final void saveStatusChangeType1(EmployeeLog log, Date eventDateTime, ComplianceType complianceType) {
		// Code-1 counterpart of saveStatusChangeType2; code 1 sets the malfunction indicator on
		// the event.
		createMalfunctionOrDataDiagnosticEvent(log, eventDateTime, 1, complianceType.description, 0L);
		EventBus.getDefault().post(complianceType);
	}

	/**
	 * Saves the given cycle change events for the current user.
	 * @param sequenceIds cycle change events to save.
	 */
	@Override
	public final void saveCycleChanges(EmployeeLogEldEventCycleChange[] sequenceIds) {
		// Cycle changes are saved through one DAO of the current user.
		LogSession session = SessionState.getInstance().getCurrentUser();
		EldEventCycleChangeDao dao = new EldEventCycleChangeDao(session);
		dao.saveAll(Arrays.asList(sequenceIds));
	}

	public final Double getEngineRunHours() {
		Double runHours = null;

		if (EobrReader.isConnectable()) {
			StatusBuffer buffer = getEobrReader().getStatusBuffer();
			if (buffer != null) {
				// Engine-on seconds are used when positive, else run-time seconds. Example: 9,359
				// seconds give 9,359/360 = 25 in integer division, then 2.5 hours.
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
			// Mileage found by updateEventsAtTime; stays -1 when no driver indication sits at the
			// stored event's time, and is passed to applyExemption as the distance.
			Float priorEngineHours = -1f;

			EmployeeLog currentLog = null;
			// The log may be created or loaded here, and the event may be re-keyed to the log's
			// active status at its time.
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
			// A key of -1 is a new event; any other key edits a stored one.
			if ( currentEvent.getPrimaryKey() == -1 ) {

				// Compute the event's duration in minutes.
				if ( lastEventDateTime != null ) {
					// Example: event 09:00, previous event time 11:30: 150 minutes, 9,000 seconds.
					int duration = (int) DateFormats.millisToMinutes(Math.abs(currentEvent.getEventDateTime().getTime() - lastEventDateTime.getTime()));
					currentEvent.setEditDurationSeconds(60 * duration);
				}

				currentEvent.setLogKey((int)currentLog.getPrimaryKey());
				currentEvent.setDirty(true);
				TripInformation tripInfo = currentLog.getCurrentTripInformation();

				// Blank plates on the event are filled from the log's current trip information.
				if ( TextUtils.isEmpty(currentEvent.getVehiclePlate()) && tripInfo != null) {
					currentEvent.setVehiclePlate(tripInfo.getVehiclePlate());
				}

				if ( TextUtils.isEmpty(currentEvent.getTrailerPlate()) && tripInfo != null ) {
					currentEvent.setTrailerPlate(tripInfo.getTrailerPlate());
				}

				currentEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);

				// With a previous time and an unsubmitted event, the static adjusting helper adds
				// the event and possibly a resume copy to the list; otherwise the event is added
				// with status NONE as pending, or as inactive-changed for an exempt log.
				if (lastEventDateTime != null && !currentEvent.isSubmitted()) {
					adjustEventForEncompass(currentEvent, currentEvent.getEventDateTime(), lastEventDateTime, allEvents, false);
				} else {
					currentEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.NONE);

					// Exempt drivers don't go into inactive change requested.
					if ( currentLog.isExemptFromELDUse() ) {
						currentEvent.markInactiveChanged();
					} else {
						currentEvent.setEventRecordStatus( EventStatus.InactiveChangeRequested );
					}
					allEvents.add(currentEvent);
				}

				// With a previous time, closeOverlappingEvents runs without a cut time.
				if ( lastEventDateTime != null ) {
					eventsService.closeOverlappingEvents(null, allEvents);
				} else {
					// The prior event ends when the new event occurs.
					eventsService.closeOverlappingEvents(currentEvent.getEventDateTime(), allEvents);
				}

				// Events are copied for the new event's ruleset before preparation, and
				// prepareEvents is called with its pending flag set.
				currentEvents = eventsService.prepareEvents(cloneEventsForRuleset(allEvents, currentEvent.getRuleSet()), true);
			} else {

				// The stored event is reloaded by key; it, not the passed event, decides how the
				// edit is handled.
				existingEvent = eventsService.getEvent( (int)currentEvent.getPrimaryKey() );

				// Non-automatic or submitted events, and automatic duty status or driver
				// indication events with a code other than 3, clear the description and comment of
				// every event at the stored event's time. Automatic code-3 events skip this and
				// may be split below.
				if ( EventRecordOrigin.AutomaticallyRecorded != existingEvent.getEventRecordOrigin() ||
						existingEvent.isSubmitted() ) {

					// Unless the event was assumed from the unidentified driver profile,
					// mark it as edited by the driver
					if (EventRecordOrigin.AssumedFromUnidentifiedDriverProfile != existingEvent.getEventRecordOrigin() ) {
						currentEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
					}

					Pair r = updateEventsAtTime((ArrayList) allEvents, existingEvent.getEventDateTime(), priorEngineHours);
					allEvents = (List<EmployeeLogEldEvent>)r.first;
					priorEngineHours = (Float)r.second;

				}
				else if ( ( existingEvent.getEventType() == EventType.DutyStatusChange ||
						existingEvent.getEventType() == EventType.ChangeInDriversIndication ) &&
						existingEvent.getEventCode() != 3 ) {
					currentEvent.setEventRecordOrigin( EventRecordOrigin.EditedEnteredByDriver);

					Pair r = updateEventsAtTime((ArrayList) allEvents, existingEvent.getEventDateTime(), priorEngineHours);
					allEvents = (List<EmployeeLogEldEvent>)r.first;
					priorEngineHours = (Float)r.second;
				}

				Date startTime = existingEvent.getEventDateTime();
				Date endTime = lastEventDateTime;

				// An automatically recorded duty status event with code 3 may be split at the edited time.
				boolean needToSplit = EventRecordOrigin.AutomaticallyRecorded == existingEvent.getEventRecordOrigin()
						&& EventType.DutyStatusChange == existingEvent.getEventType()
						&& existingEvent.getEventCode() == 3
						&& claimMode != ClaimMode.ClaimUnidentifiedEvent
						&& (driverProvision == null || driverProvision == DriverProvision.None);
				boolean eventSplit = false;
				EventChangeResult changeResult = null;

				// The split result replaces the edited event and the period; a closing copy, if
				// any, joins the list.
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
				currentEvent.setEmployeeLogEldEventId( UUID.randomUUID().toString() );
				currentEvent.setEventSequenceIDNumber(-2);
				currentEvent.setEventRecordStatus(EventStatus.InactiveChangeRequested);
				currentEvent.setRelatedEventId(null);
				currentEvent.setParentEvent(null);

				// Editing a submitted event turns the edit into an event assumed from the
				// unidentified driver profile.
				if ( existingEvent.isSubmitted() ) {
					currentEvent.setEventRecordOrigin(EventRecordOrigin.AssumedFromUnidentifiedDriverProfile);
					currentEvent.assumeFromUnidentifiedDriverProfile();
					existingEvent.markInactiveChanged();
					allEvents.add(existingEvent);
				} else if ( EventType.DutyStatusChange != existingEvent.getEventType() ) {
					existingEvent.markInactiveChanged();
					allEvents.add(existingEvent);
				}

				currentEvent.setDirty(true);
				currentEvent.setEmployeeId(currentLog.getEmployeeId());

				// For an exempt log, an edit of a submitted event is stored as inactive-changed
				// rather than pending.
				if ( currentLog.isExemptFromELDUse() && existingEvent.isSubmitted() ) {
					currentEvent.markInactiveChanged();
				}

				// A period end with an unsubmitted event goes through the adjusting helper,
				// passing whether a split happened so it looks for the next status; otherwise the
				// event is just appended. Example: event 12:00, end 13:00 gives 3,600 seconds.
				if ( endTime != null && !existingEvent.isSubmitted()) {
					int duration = (int) DateFormats.millisToMinutes(Math.abs(currentEvent.getEventDateTime().getTime() - endTime.getTime()));
					currentEvent.setEditDurationSeconds(60 * duration);
					adjustEventForEncompass(currentEvent, startTime, endTime, allEvents, eventSplit);
				} else {
					allEvents.add(currentEvent);
				}

				if ( endTime != null ) {
					eventsService.closeOverlappingEvents(null, allEvents);
				} else if (currentEvent.getEventType() == EventType.DutyStatusChange) {
					// The prior event ends when the new event occurs.
					eventsService.closeOverlappingEvents(currentEvent.getEventDateTime(), allEvents);
				}

				// applyExemption receives the stored event as item and the edited one as
				// locationChangeEvent, with the mileage from updateEventsAtTime as distance.
				applyExemption(driverProvision, allEvents, existingEvent, currentEvent, currentLog, priorEngineHours);

				// Regenerate when not the same ruleset
				if ( existingEvent.getRuleSet().code != currentEvent.getRuleSet().code ) {
					allEvents = cloneEventsForRuleset( allEvents, currentEvent.getRuleSet());
				}

				// Everything is prepared as pending, except that claiming a submitted unassigned
				// unidentified event marks it CLAIMED and prepares without the pending flag.
				boolean pending = true;
				// When claiming a submitted, claimable event, mark that event as claimed.
				if ( claimMode == ClaimMode.ClaimUnidentifiedEvent &&
						existingEvent.isUnassignedUnidentifiedEvent() &&
						existingEvent.isSubmitted()) {

					existingEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.CLAIMED);
					pending = false;
				}

				currentEvents = eventsService.prepareEvents(allEvents, pending);
			}
			// All prepared events are saved in one call before any check or log update.
			eventsService.saveEvents(currentEvents);

			// The diagnostic check runs on the log reloaded for the event's date; when it creates
			// a diagnostic the events are saved again.
			checkEventsForMalfunctions( EmployeeLogFacade.getInstance(SessionState.getInstance().getCurrentUser()).getLogByDate(currentEvent.getEventDateTime()), currentEvents, claimMode );

			// The log is reloaded after the save so its ruleset and oilfield flag follow the saved
			// event.
			currentLog = EmployeeLogFacade.getInstance(SessionState.getInstance().getCurrentUser()).getLogByDate(currentEvent.getEventDateTime());
			updateLogForEvent(currentLog, currentEvent);

			((CachedProviderFactory)CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession().saveLogEvents(currentLog);

			EmployeeLog sessionLog = SessionState.getInstance().currentLog;

			EmployeeLogEldUtils.saveRelatedPriorLogEvents(this, eventsService, SessionState.getInstance().getCurrentUser(), sessionLog, currentEvent);

			// Update the event key of the provisions record
			if ( changed ) {
				// SELECT_PROVISIONS runs without arguments, and the record is re-linked to the
				// active code-4 duty status at its start time; -1 (none found) leaves it
				// unchanged.
				EmployeeLogWithProvisions provisions = new ProvisionsQuery().queryItem(ProvisionsQuery.SELECT_PROVISIONS, null);
				long eventId = findProvisionEventId(currentLog, provisions.getStartTime());
				if ( eventId > 0 ) {
					int provisionKey = (int)provisions.getPrimaryKey();
					new ProvisionsQuery().execute("UPDATE EmployeeLogWithProvisions SET EmployeeLogEldEventKey = ? WHERE [Key] = ?",
							new String[]{Integer.toString((int)eventId), Integer.toString(provisionKey)});
				}

				changed = false;
			}

			// The log's total distance is adjusted only when either event is still marked dirty.
			if ( currentEvent.isDirty() || (existingEvent != null && existingEvent.isDirty()) ) {
				updateLogDistance(existingEvent, currentEvent);
			}

			// The session's current or previous log is replaced with the reloaded log for the
			// event's day.
			refreshLogReferences(SessionState.getInstance().getCurrentUser(), currentEvent.getEventDateTime());

			return currentEvent;

		} catch ( Exception ex ) {

			// Append the exception to the log file as well
			String message = String.format("%s failure to save event: {%s}  EmployeeLogEldEvent: {%s}", "EmployeeLogEldMandateController.saveEldEvent", ex.getMessage(), currentEvent.toString());
			// The failure is logged with the event's text and rethrown.
			Logger.debug("MandateCtl.saveEldEvent", message);
			ErrorLogger.logError(message, false);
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
		if (!SessionState.getInstance().isPersonalConveyanceEnabled())
			return;

		// Personal conveyance uses code 1 and is always flagged as moving; isLoggedIn goes to
		// addEvent's localOnly.
		addEvent(log, lastEvent, location, null, 1, "Personal Conveyance", null, true, isLoggedIn);
	}

	public final EngineHoursReading getEngineHoursAndDistance(DutyContext currentTripTotals, Date timestampAsOf) {
		EngineHoursReading reading = null;

		// With ELD data enabled for the user and a connectable device, the reading comes from the
		// status record alone: distanceKm rounded to a whole number times 1.609344, and trip
		// seconds over 3600. Example: 100.4 gives 100, then 160.9344; 5,400 seconds give 1.5. No
		// status record gives null.
		if (SessionState.getInstance().getCurrentUser().isEldEnabled && EobrReader.isConnectable()) {

			if (currentTripTotals != null) {
				reading = new EngineHoursReading();
				// Miles to kilometers
				reading.amount = Math.round(currentTripTotals.distanceKm) * 1.609344f;
				reading.precise = currentTripTotals.tripSeconds / 3600.0f;
			}
		} else {
			// Otherwise the ELD is asked for a bundle at the requested time, then at the status
			// record's time, logging each failure.
			reading = getEngineHoursFromEld(timestampAsOf);

			// Check the reading and make a second attempt if necessary
			if (reading == null && currentTripTotals != null) {
				ErrorLogger.logError("GetElapsedEngineHoursAndAccumulatedVehicleKilometersByDateWithStatusRecordBackup - Failed to read the EngineHours from the ELD using TripData timecode, attempting to get EngineHours using StatusRecord timecode", false);
				reading = getEngineHoursFromEld(currentTripTotals.fixTime);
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
			// Changes are prepared as pending and saved before the log's ruleset is checked.
			eventsService.saveEvents( eventsService.prepareEvents(eventsChanged, true) );

			// Update the log's ruleset from the last duty status event of the log.
			EmployeeLogFacade logService = EmployeeLogFacade.getDefaultInstance();

			EmployeeLog log = logService.getLogByKey(employeeLogKey);
			List<EmployeeLogEldEvent> mainEvents = log.getDutyStatusEvents();
			// The log must have at least one duty status event; the last one's ruleset becomes the
			// log's when it differs, and the log is then saved with copy type 1.
			EmployeeLogEldEvent lastEvent = mainEvents.get(mainEvents.size()-1);
			RulesetType ruleset = lastEvent.getRuleSet();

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
			// The bundle keys are string resources; a result code of 0 means the values can be
			// read.
			Bundle rawBundle = getEobrReader().getEventBundleAt(timestampAsOf.getTime());

			// Check the reading result code (non zero means error)
			if (rawBundle.getInt(SessionState.getString(R.string.rc)) == 0) {
				// Result code 0, so the reading was successful
				EngineHoursReading reading = new EngineHoursReading();
				reading.amount = rawBundle.getFloat(SessionState.getString(R.string.tripdistance));
				// Runtime seconds become hours rounded to two decimals. Example: 5,430 seconds
				// give 1.5083, times 100 rounds to 151, so 1.51.
				reading.precise = Math.round((rawBundle.getInt(SessionState.getString(R.string.runtime)) / 3600.0)  * 100.0) / 100.0 ;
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

			// Only reportable events are checked; a failure on one event is logged and the others
			// still run.
			if ( e.isReportableEvent()) {
				try {
					boolean checkWorkedHours = true;

					// Assumed events are not checked for worked hours when claiming.
					if ( e.getEventRecordOrigin() == EventRecordOrigin.AssumedFromUnidentifiedDriverProfile ) {
						// For events assumed from the unidentified profile the value passed as
						// isDrivingOverride is false during a claim; all other events pass true.
						checkWorkedHours = claimMode != ClaimMode.ClaimUnidentifiedEvent;
					}

					checkMalfunctionEvents |= createEventIfNeeded(log, checkWorkedHours, e, null);
				} catch (Throwable th) {

					// Append the exception to the log file when the event cannot be checked.
					ErrorLogger.logError(String.format("Failed to Check the Event for Malfunctions : {%s}  EmployeeLogEldEvent: {%s}", th.getMessage(), e.toString()), false);
				}
			}

		}

		// Save the events again when any malfunction check returned true
		if (checkMalfunctionEvents) {
			// A created diagnostic changed the indicator flag on an event in memory, so all events
			// are saved again.
			EldEventFacade eventsService = EldEventFacade.getDefault();
			eventsService.saveEvents(events);
		}

	}

    @Override
    public void updateEvent(EmployeeLogEldEvent event, RulesetType oldRuleSet, RulesetType rs) {
        Logger.log("CanadianCycleChange", String.format("Starting cycle change processing eventTime: [%s] from ruleset: [%s] to new ruleset: [%s]", event.getEventDateTime().toString(), oldRuleSet.getName(), rs.getName()));

        // Start from the log of the event and walk forward day by day accumulating
        // off-duty minutes until the new cycle's reset threshold is reached or no
        // saved log is left.
        LogEventPair driverLogEvent = findOrCreateLogForEvent(SessionState.getInstance().getCurrentUser(), event.getEventDateTime(), event);
        EmployeeLogFacade employeeLogFacade = EmployeeLogFacade.getDefaultInstance();
        // The reset threshold in minutes. Example: 36 restart hours give 2,160 minutes.
        int newCycleResetMinutes = rs.getLimits().restartHours * 60;
        int currentOffDutyMinutes = 0;
        boolean hasReachedCycleReset = false;
        // The walk starts at the log holding the event and moves one day per pass until the
        // threshold is reached or no log exists for the date.
        Date offDutyAccumulationDate = driverLogEvent.log.getLogDate();
        while (!hasReachedCycleReset) {
            EmployeeLog currentLog = employeeLogFacade.findLogByDate(offDutyAccumulationDate);
            // stop at the end of the saved logs
            if (currentLog == null) {
                break;
            }

            // The event's time bounds the conversion on every log of the walk, not only on the
            // first.
            Date cycleChangeDate = event.getEventDateTime();

            Logger.log("CycleChangeOnSingleLog", String.format("Processing log: [%s] cycleResetMinutes: [%s] currentOffDutyMinutes [%s] newRuleSetTypeEnum {%s} cycleChangeStart {%s}", currentLog.getLogDate().toString(), newCycleResetMinutes, currentOffDutyMinutes, rs.toString(), cycleChangeDate.toString()));
            List<EmployeeLogEldEvent> activesToSave = new ArrayList<>();
            // The log's off-duty minutes from getRemainingMinutes, taken at the current time, are
            // added to the running total.
            int offDutyMinutesSinceLastLog = EmployeeLogEldUtils.getRemainingMinutes(currentLog, DateFormats.getTimeKeeper().toDate());
            int accumulatedOffDutyMinutes = currentOffDutyMinutes + offDutyMinutesSinceLastLog;
            Logger.log("CycleChangeOnSingleLog", String.format("offDutyMinutesAtStart [%s] currentAccumulatedOffDutyMinutes [%s]", offDutyMinutesSinceLastLog, accumulatedOffDutyMinutes));
            // Reaching the threshold converts the log's leading duty status events recorded with
            // origin codes 1 or 2; the first event with another origin ends the conversion.
            if (accumulatedOffDutyMinutes >= newCycleResetMinutes) {
                Logger.log("CycleChangeOnSingleLog", String.format("found a cycle reset"));

                // Only the leading events with record origin 1 or 2 are converted.
                for (EmployeeLogEldEvent dsEvent : (List<EmployeeLogEldEvent>) currentLog.getDutyStatusEvents()) {
                    if (dsEvent.getEventRecordOrigin().code == 1 || dsEvent.getEventRecordOrigin().code == 2) {
                        RulesetType eventRuleSetType = dsEvent.getRuleSet();
                        if (eventRuleSetType.isCanadian()) {
                            RulesetType compatibleRuleSetType = resolveProvisionStatus(eventRuleSetType, rs);
                            if (dsEvent.getRuleSet().code != compatibleRuleSetType.code) {
                                List<EmployeeLogEldEvent> events = deactivateAndCloneEvent(dsEvent, compatibleRuleSetType);
                                activesToSave.addAll(events);
                            }
                        }
                    } else {
                        break;
                    }
                }
                // The total is now at least the threshold, so the loop ends after this log is
                // saved.
                currentOffDutyMinutes = accumulatedOffDutyMinutes;
            } else {
                // A full day off duty keeps accumulating; otherwise the count
                // restarts from the off-duty time at the end of this log.
                int offDutyMinutesAtEnd = EmployeeLogEldUtils.getElapsedMinutes(currentLog);
                // A full day (1,440 minutes or more) off duty at the end adds to the total; a
                // shorter stretch restarts it. Example: 600 minutes at the end set the total to
                // 600.
                if (offDutyMinutesAtEnd >= 1440)
                    currentOffDutyMinutes = currentOffDutyMinutes + offDutyMinutesAtEnd;
                else
                    currentOffDutyMinutes = offDutyMinutesAtEnd;
                Logger.log("CycleChangeOnSingleLog", String.format("no cycle reset found, offDutyMinutesAtEnd [%s] currentAccumulatedOffDutyMinutes [%s]", offDutyMinutesAtEnd, currentOffDutyMinutes));

                // Convert the Canadian events from the cycle change onwards.
                for (EmployeeLogEldEvent dsEvent : (List<EmployeeLogEldEvent>) currentLog.getDutyStatusEvents()) {
                    RulesetType eventRuleSetType = dsEvent.getRuleSet();
                    // Without a reset, every Canadian event at or after the cycle change time
                    // moves to the resolved ruleset.
                    if (eventRuleSetType.isCanadian() && dsEvent.getEventDateTime().compareTo(cycleChangeDate) >= 0) {
                        RulesetType compatibleRuleSetType = resolveProvisionStatus(eventRuleSetType, rs);
                        if (dsEvent.getRuleSet().code != compatibleRuleSetType.code) {
                            List<EmployeeLogEldEvent> events = deactivateAndCloneEvent(dsEvent, compatibleRuleSetType);
                            activesToSave.addAll(events);
                        }
                    }
                }
            }
            // Changes are saved per log; an empty list saves nothing.
            saveEventChanges((int) currentLog.getPrimaryKey(), new ArrayList<>(activesToSave));
            if (currentOffDutyMinutes >= newCycleResetMinutes) {
                hasReachedCycleReset = true;
            }
            offDutyAccumulationDate = DateFormats.addDays(offDutyAccumulationDate, 1);
        }
    }

    @Override
    public void storeLogLocation(EmployeeLog log, Date now, Location loc, boolean force) {
        SessionState sessionState = SessionState.getInstance();
        // Adds a yard move start event (code 2) only while yard moves are enabled; force goes to
        // addEvent's localOnly.
        if (sessionState.isYardMoveEnabled())
            this.addEvent(log, now, loc, null, 2, "Yard Move", null, false, force);
    }

    @Override
    public EmployeeLogEldEvent getEvent(Date optionalCutoff) {
        // Builds and saves an intermediate event at the cutoff for the unidentified profile: no
        // log, status LOCAL, sequence -3, no odometer.
        EmployeeLogEldEvent activeEvent = new EmployeeLogEldEvent(optionalCutoff, 1, EventType.IntermediateLog);
        // A null cutoff gives no status record, so the event carries no ELD data.
        DutyContext ctxt = getEntryForDate(optionalCutoff);

        EngineHoursReading ehr = getEngineHoursAndDistance(ctxt, optionalCutoff);

        this.applyLocation(activeEvent, ehr, ctxt);
        this.setEventSpeed(ctxt, activeEvent);

        activeEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.LOCAL);

        activeEvent.setOdometerKilometers(null);
        this.setEventComment(ctxt, activeEvent);
        this.setEventLocation(ctxt, activeEvent);

        if (ctxt != null) {
            activeEvent.setGpsFromDutyContext(ctxt, false);

            GpsLocation gpsLoc = new GpsLocation(ctxt.fixTime, ctxt.latitude, ctxt.longitude);

            // Without a mandate GPS position on the event, the status record's position is
            // recorded and the distance set from its miles.
            if (!activeEvent.hasMandateGpsLocation()) {
                this.recordGpsFix(gpsLoc, activeEvent.getRuleSet());

                activeEvent.setDistanceFromMiles(ctxt.getDistanceMiles());
            }
        }

        applyPositioningCompliance(null, activeEvent);

        activeEvent.setEventSequenceIDNumber(-3);
        this.setRelatedFlags(this.getCurrentUser(), null, activeEvent);

        // Saved on its own since there is no log; the data diagnostic check follows inside
        // saveEvent.
        this.saveEvent(null, activeEvent, ctxt, "EmployeeLogEldMandateController.CreateIntermediateEventForUnassignedDrivingPeriod");

        return activeEvent;
    }

    @Override
    public void removeEvent(EmployeeLogEldEvent eldEvent) {
        // The event is saved without a log after the positioning flags are applied; nothing is
        // deleted here.
        this.applyPositioningCompliance(null, eldEvent);
        this.saveEvent(null, eldEvent, null, "EmployeeLogEldMandateController.SaveDriveOnOffUnassignedEvent");
    }

    public void updateLogForEvent(EmployeeLog log, EmployeeLogEldEvent event) {
        boolean shouldSave = false;
        // Only when log and event are in the same family (both Canadian or both not): the oilfield
        // flag follows the event's ruleset and the log takes the event's ruleset; the log is saved
        // only after a change.
        if (log.getEffectiveRuleset().isCanadian() && event.getRuleSet().isCanadian() || (!log.getEffectiveRuleset().isCanadian() && !event.getRuleSet().isCanadian())) {
            if (log.getEffectiveRuleset().isOilfield() && !event.getRuleSet().isOilfield()) {
                log.setOperatesSpecificVehiclesForOilfield(false);
                shouldSave = true;
            } else if (!log.getEffectiveRuleset().isOilfield() && event.getRuleSet().isOilfield()) {
                log.setOperatesSpecificVehiclesForOilfield(true);
                shouldSave = true;
            }
            if (log.getEffectiveRuleset() == null || log.getEffectiveRuleset().code != event.getRuleSet().code) {
                log.setRuleset(event.getRuleSet());
                shouldSave = true;
            }
            if (shouldSave)
                saveLogEvents(log);
        }
    }

    @Override
    public ArrayList getAllEvents() {
        LogSession user = SessionState.getInstance().getCurrentUser();
        // The serial comes from the device, else from the driver's stored ELD configuration; it
        // may still be empty.
        String eobrId = getEobrReader().getDeviceSerialNumber();
        if (TextUtils.isEmpty(eobrId)) {
            EobrConfigJsonReader eobrConfigJsonReader = new EobrConfigJsonReader();
            EobrConfiguration eobrConfig = eobrConfigJsonReader.queryItem(EobrConfigJsonReader.SELECT_FOR_DRIVER, new String[] { String.valueOf(user.driver.getPrimaryKey()) });
            if (eobrConfig != null && !TextUtils.isEmpty(eobrConfig.getSerialNumber()))
                eobrId = eobrConfig.getSerialNumber();
        }

        // Canadian rulesets look back 14 days, all others 7
        EmployeeLog log = SessionState.getInstance().currentLog;
        // Look-back: 14 days before the current log's start for Canadian rulesets, 7 otherwise, up
        // to the user's current log date.
        Date startDate = null;
        if (log.getEffectiveRuleset().isCanadian()) {
            startDate = DateFormats.addDays(log.getLogStartDate(), -14);
        } else {
            startDate = DateFormats.addDays(log.getLogStartDate(), -7);
        }

        Date endDate = DateFormats.getCurrentLogDate(user);

        ArrayList<EmployeeLogEldEvent> events = queryUnidentifiedEvents(user, eobrId, startDate, endDate);

        // sort so that latest dates are first
        Set<Date> dates = new LinkedHashSet<Date>();
        // Returns dates, not events: each event's date without time, de-duplicated and newest
        // first. Example: events on day 3 at 09:00, day 3 at 14:00 and day 5 give day 5, then day
        // 3.
        for (EmployeeLogEldEvent event : events) {
            dates.add(DateFormats.truncateTime(event.getEventDateTime()));
        }
        ArrayList<Date> dateArray = new ArrayList<Date>(dates);
        Collections.sort(dateArray, Date::compareTo);
        Collections.reverse(dateArray);

        return dateArray;
    }

    public void saveEventAndUnclaim(EventSplitPlan splitPlan) {
        try {
            EldEventFacade eldEventFacade = EldEventFacade.getDefault();
            // The plan prepares its events first; active events are then saved before split
            // events, one by one.
            splitPlan.prepareEvents();
            for (EmployeeLogEldEvent saved : (List<EmployeeLogEldEvent>) splitPlan.activeEvents)
                eldEventFacade.saveEvent(saved);
            for (EmployeeLogEldEvent split : (List<EmployeeLogEldEvent>) splitPlan.splitEvents)
                eldEventFacade.saveEvent(split);
            LogSession user = this.getCurrentUser();
            Date startTime = splitPlan.getStartTime();
            // The log at the plan's start is loaded or created, marked uncertified and set as the
            // user's log, and the session references are refreshed when the start falls in its
            // period.
            EmployeeLog startDateLog = this.loadLog(user, startTime);
            if (startDateLog == null)
                startDateLog = EmployeeLogEldUtils.createLogForDate(user, startTime);

            // the changed log has to be certified again
            startDateLog.setCertified(false);

            this.setLogForUser(this.getCurrentUser(), startDateLog);
            if (startDateLog.isDateInLogPeriod(splitPlan.getStartTime())) {
                this.refreshLogReferences(this.getCurrentUser(), splitPlan.getStartTime());
            }
            // A plan ending on another day does the same for the end day's log.
            Boolean crossesDays = !DateFormats.isSameDay(splitPlan.getStartTime(), splitPlan.getEndTime());
            if (crossesDays) {
                user = this.getCurrentUser();
                Date endTime = splitPlan.getEndTime();
                EmployeeLog endDateLog = this.loadLog(user, endTime);
                if (endDateLog == null)
                    endDateLog = EmployeeLogEldUtils.createLogForDate(user, endTime);

                // the changed log has to be certified again
                endDateLog.setCertified(false);

                this.setLogForUser(this.getCurrentUser(), endDateLog);
                if (endDateLog.isDateInLogPeriod(splitPlan.getEndTime())) {
                    this.refreshLogReferences(this.getCurrentUser(), splitPlan.getEndTime());
                }
            }
        } catch (Exception ex) {
            String message = String.format(
                    "%s failure to save event: {%s}",
                    "EmployeeLogEldMandateController.saveEventAndUnclaimUnidentifiedDriving", ex.getMessage());
            Logger.log("EmployeeLogEldMandateController.saveEventAndUnclaimUnidentifiedDriving", message);
            ErrorLogger.log(message, false);

            // throw on...
            throw ex;
        }
    }

    @Override
    public EmployeeLogEldEvent createEventAt(Date cutoff, HistoricalRecord data, EventTrigger action) {
        // Driving triggers code 3, anything else code 4; the event time is then replaced by the
        // record's timestamp.
        int status = ((action == EventTrigger.DrivingEvent) ? 3 : 4);

        EmployeeLogEldEvent activeEvent = new EmployeeLogEldEvent(cutoff, status, EventType.DutyStatusChange);

        activeEvent.setEventDateTime(new Date(data.timestamp));

        EngineHoursReading ehr = getEngineHoursAndDistance(null, activeEvent.getEventDateTime());

        DutyContext ctxt = getEventsController();

        // Engine data comes from the ELD reading at the event time; the next step sets the
        // distance from the record's odometer divided by 1.609344, so 160.9344 gives 100, and the
        // odometer field is cleared.
        this.applyLocation(activeEvent, ehr, ctxt);

        // kilometres to miles
        activeEvent.setDistanceFromMiles(data.odometer / 1.609344F);

        activeEvent.setOdometerKilometers(null);
        this.setEventLocation(ctxt, activeEvent);

        // Geolocation is left null.
        activeEvent.setGeolocation(null);

        activeEvent.setGeolocation(null);
        activeEvent.setGeolocation(null);
        activeEvent.setGeolocation(null);

        this.setEventComment(ctxt, activeEvent);


        // Returned as a LOCAL event with sequence -3; this method does not save it.
        activeEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.LOCAL);
        activeEvent.setEventSequenceIDNumber(-3);
        this.setRelatedFlags(this.getCurrentUser(), null, activeEvent);

        return activeEvent;
    }

    @Override
    public void resetSession() {
        SessionState sessionState = SessionState.getInstance();

        // Only the current log's duty status event is refreshed with trip information and updated;
        // with none, nothing happens.
        EmployeeLogEldEvent current = sessionState.currentLog.getDutyStatusChangeEvent();
        if (current == null)
            return;

        applyTripInformation(current, sessionState.getTripInformation(), this.getEventsController());
        EldEventFacade.getDefault().updateEvent(current, false);
    }

    /***
     * Marks the events related to the given event key as submitted.
     */
    public void markRelatedEventsAsSubmitted(long eventPrimaryKey, List splitPlans) {
        // Sibling events of the key (RELATED_EVENTS) are matched by id with the submitted list; a
        // failure is passed to HandleException.
        if (splitPlans == null || splitPlans.isEmpty())
            return;

        EldEventFacade eldEventFacade = EldEventFacade.getDefault();

        EmployeeLogDataProxy store = EldEventFacade.getDefault().getEventStore();
        String[] eventQuery = new String[] { String.valueOf(eventPrimaryKey) };
        ArrayList<EmployeeLogEldEvent> siblings = store.queryList(EventQuery.RELATED_EVENTS, eventQuery);
        try {
            markEventsSubmitted(siblings, splitPlans, eldEventFacade);
        } catch (Exception ex) {
            this.HandleException(ex, "MarkRelatedEventsAsSubmitted");
        }
    }

    /***
     * Get the location and set it on the event
     */
    public void setEventLocation(DutyContext ctxt, EmployeeLogEldEvent event) {
        // Without a connectable device or valid status data the GPS info is cleared; otherwise it
        // comes from the session's last GPS with the record's distance.
        if (!getEobrReader().isConnectable() || ctxt == null || ! ctxt.hasValidData()) {
            event.setGpsLocationInfo(null);
        } else {
            event.setGpsLocationFromLocation(SessionState.getInstance().lastGps, ctxt.distanceKm, false);
        }
    }

    /***
     * Saves the event, or the given log, then creates any follow-up event needed.
     */
    public void saveEvent(EmployeeLog log, EmployeeLogEldEvent evnt, DutyContext ctxt, String context) {
        try {
            // Without a log only the event is saved; with one, the whole log's events are saved,
            // so the event must already be in the log.
            if (log == null)
                EldEventFacade.getDefault().saveEvent(evnt);
            else
                this.saveLogEvents(log);

            // The data diagnostic check runs after every save and may create and save a diagnostic
            // event.
            this.createEventIfNeeded(log, false, evnt, ctxt);
        } catch (Exception ex) {
            // The failure is logged under the caller's context text and rethrown.
            String message = String.format( "%s failure to save event: {%s}  EmployeeLogEldEvent: {%s}",
                    context, ex.getMessage(), evnt.toString());
            Logger.log(context, message);
            ErrorLogger.log(message, false);

            // throw on...
            throw ex;
        }
    }

    public boolean submitUnidentifiedEldEvents(LogSession session, List<EmployeeLogEldEvent> eldEvents) {
        boolean successful = true;
        try {
            EldEventFacade eldEventFacade = EldEventFacade.getInstance(session);
            // Submitted events returned by the server are marked SUBMITTED with its sequence ids;
            // JSON syntax and I/O errors give false after HandleException, while other exceptions
            // propagate.
            List transmitResults = new RestWebServiceHelper().submitUnidentifiedEldEvents(eldEvents);
            markEventsSubmitted(eldEvents, transmitResults, eldEventFacade);
        } catch (JsonSyntaxException e) {
            successful = false;
            this.HandleException(e, "SubmitUnidentifiedEldEvents");
        } catch (IOException e) {
            successful = false;
            this.HandleException(e, "SubmitUnidentifiedEldEvents");
        }

        return successful;
    }

    public void createCertificationEvent(EmployeeLog viewingLog) {
        EldEventFacade facade = EldEventFacade.getDefault();
        int viewingLogKey = (int) viewingLog.getPrimaryKey();
        EmployeeLogDataProxy store = facade.getEventStore();
        // The SQL counts the log's events whose EventType column is 4.
        String sql = "select count(1) from EmployeeLogEldEvent where EventType = 4 AND LogKey = ?";
        int certificationCount = store.countItems(sql, new String[] { Integer.toString(viewingLogKey) });
        // the certification count is capped at 9
        if (certificationCount < 9)
            certificationCount++;
        else
            certificationCount = 9;

        // Example: 3 counted events make this certification's code 4; with 9 or more the code
        // stays 9.
        EmployeeLogEldEvent historyItem = new EmployeeLogEldEvent(getCurrentClockHomeTerminalTime(), certificationCount, EventType.Certification);

        historyItem.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);

        // The comment is the last of the log's distinct event numbers, or null when there are
        // none.
        ArrayList<String> comments = viewingLog.getDistinctEventNumbers();
        String lastValue = (comments.size() > 0) ? comments.get(comments.size() - 1) : null;
        historyItem.setEventComment(lastValue);
        this.setRelatedFlags(this.getCurrentUser(), viewingLog, historyItem);
        historyItem.setTripInformation(viewingLog.getCurrentTripInformation());

        // add certification
        viewingLog.addEvent(historyItem);
        // The event is saved through the log first; the log is then marked certified and saved
        // again.
        this.saveEvent(viewingLog, historyItem, null, "EmployeeLogEldMandateController.CreateCertificationEvent");

        // certify
        viewingLog.setCertified(true);
        saveLogEvents(viewingLog);
    }

    public void setRelatedFlags(LogSession user, EmployeeLog currentView, EmployeeLogEldEvent item) {
        // Each call reads the stored malfunction events once per lookup; most event creators in
        // this class call it before saving.
        HashSet<DataDiagnostic> activeStatuses = getActiveDutyStatuses(null, currentView, user);

        Set<ComplianceType> complianceStati = getComplianceStatusKeys(currentView, user);

        boolean hasActiveStatuses = !activeStatuses.isEmpty();
        boolean hasComplianceKeys = !complianceStati.isEmpty();
        item.setHasActiveStatuses(hasActiveStatuses);
        item.setHasComplianceKeys(hasComplianceKeys);

    }

    /***
     * Reloads the log for the given date and puts it in place of the session's
     * cached current or previous log with the same key.
     *
     * @param user account
     * @param logDate the log date
     */
    public void refreshLogReferences(LogSession user, Date logDate) {
        // callers pass an event's time as well as a log date: the log is stored under its day's start
        EmployeeLog reference = this.loadLog(user, EmployeeLogEldUtils.getStartOfDay(logDate, user.ruleSet));
        // No stored log for that day leaves the session untouched; logs are matched by primary
        // key.
        if (reference == null)
            return;

        ProxyBase currentLog = SessionState.getInstance().currentLog;
        // Replacing the current log also brings the user's current ruleset in line with the log's.
        if (currentLog != null && currentLog.getPrimaryKey() == reference.getPrimaryKey()) {
            SessionState.getInstance().currentLog = reference;

            // keep the user's current ruleset in step with the reloaded log
            if (SessionState.getInstance().getCurrentUser() != null && SessionState.getInstance().getCurrentUser().getCurrentStatus() != null) {
                if (reference.getEffectiveRuleset().code != SessionState.getInstance().getCurrentUser().getCurrentStatus().code) {
                    SessionState.getInstance().getCurrentUser().setCurrentStatus(reference.getEffectiveRuleset());
                }
            }
        }
        ProxyBase previousLog = SessionState.getInstance().previousLog;
        if (previousLog != null && previousLog.getPrimaryKey() == reference.getPrimaryKey())
            SessionState.getInstance().previousLog = reference;
    }

    public void setEventComment(DutyContext ctxt, EmployeeLogEldEvent activeEvent) {
        // The unit id goes into the event comment only with a connectable device and valid status
        // data; hasDifferentSerialOverlap later reads such comments as serials.
        if (!getEobrReader().isConnectable() || ctxt == null || ! ctxt.hasValidData()) {
            activeEvent.setEventComment(null);
        } else {
            activeEvent.setEventComment(getEobrReader().getDeviceUnitId());
        }
    }

    /***
     * If the event no longer lacks required data elements while the log still has an
     * active missing-data diagnostic, the latest such diagnostic is cleared when it
     * belongs to this event.
     * @param user
     * @param log
     * @param existingStatus
     */
    public void resolveDataDiagnosticMalfunction(LogSession user, EmployeeLog log, EmployeeLogEldEvent existingStatus) {
        // The rule table is rebuilt on each call; event types not in it are not checked and count
        // as complete.
        Map<EventType, EventValidator.EventRule> rules = new HashMap<>();
        rules.put(EventType.DutyStatusChange, new EventValidator.DutyStatusRule());
        rules.put(EventType.IntermediateLog, new EventValidator.IntermediateLogRule());
        rules.put(EventType.ChangeInDriversIndication, new EventValidator.ChangeInDriversRule());
        rules.put(EventType.LoginLogout, new EventValidator.LoginLogoutRule());
        rules.put(EventType.EnginePowerUpPowerDown, new EventValidator.EnginePowerRule());
        rules.put(EventType.Malfunction_DataDiagnosticDetection, new EventValidator.MalfunctionRule());
        boolean isDriving = existingStatus.isDrivingStatus();
        DataDiagnostic dataDiagnostic = null;
        EventValidator.EventRule rule = rules.get(existingStatus.getEventType());
        if (rule != null) {
            // validate runs only when the rule's isIncomplete says false; validate returning true
            // means the event still lacks required data and nothing is cleared.
            if (!rule.isIncomplete(null, existingStatus)) {
                boolean incomplete = rule.validate(existingStatus, isDriving, null);
                dataDiagnostic = incomplete ? DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS : null;
            }
        }
        boolean problemChecked = !(dataDiagnostic == DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS);
        if (!problemChecked)
            return;

        // The missing-data diagnostic must be active in the log's range before the log's
        // diagnostic events are searched.
        HashSet<DataDiagnostic> complianceStati = this.getActiveDutyStatuses(log.getLogStartDateTime(), log, user);
        boolean activeDdMalExists = complianceStati.contains(DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS);

        if (!activeDdMalExists)
            return;

        int currentLogKey = (int) log.getPrimaryKey();
        EldEventFacade eldEventFacade = EldEventFacade.getDefault();
        List<Integer> eventTypes = Arrays.asList(EventType.Malfunction_DataDiagnosticDetection.code);
        List<Integer> statTypes = Arrays.asList(EventStatus.Active.code);
        ArrayList<EmployeeLogEldEvent> eldEvents = eldEventFacade.getEventsByTypes(currentLogKey, eventTypes, statTypes );
        if (eldEvents.size() > 0) {
            for (int i = eldEvents.size() - 1; i >= 0; i --) {
                EmployeeLogEldEvent dDiagEvent = eldEvents.get(i);
                // Events are scanned from newest to oldest. The first active missing-data
                // diagnostic with event code 3 decides the outcome, and the method returns
                // whether or not that diagnostic belongs to this event.
                if (eldEvents.get(i).isActive() && eldEvents.get(i).getEventCode() == 3 && DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS.code.equals(eldEvents.get(i).getDiagnosticCode())) {
                    // latest active missing-data diagnostic; clear it only if it belongs to this event
                    if (dDiagEvent.getRelatedKmbPK() == existingStatus.getPrimaryKey()) {
                        DataDiagnostic datDiagnostic = DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS;
                        Date eventDateTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();
                        this.createDataDiagnosticClearedEvent(log, eventDateTime, datDiagnostic, existingStatus.getPrimaryKey());
                    }
                    return;
                }
            }
        }
    }

    @Override
    public ArrayList getEventsByFlag(boolean queryFlaggedEvents) {
        ArrayList<EmployeeLogEldEvent> events = null;
        // FLAGGED_EVENTS or UNFLAGGED_EVENTS, both without arguments, then turned into
        // reassignment entries.
        if (queryFlaggedEvents) {
            EmployeeLogDataProxy store = EldEventFacade.getDefault().getEventStore();
            events = store.queryList(EventQuery.FLAGGED_EVENTS, new String[0]);
        } else {
            EmployeeLogDataProxy store = EldEventFacade.getDefault().getEventStore();
            events = store.queryList(EventQuery.UNFLAGGED_EVENTS, new String[0]);
        }
        return getTeamDrivingReassignments(events);
    }


    @Override
    public EmployeeLogEldEvent createEventFromCycle(HistoricalRecord rec, EventTrigger action) {
        // The record's timestamp serves as cutoff; createEventAt sets the same time again from the
        // record.
        return createEventAt(new Date(rec.timestamp), rec, action);
    }

    public void applyLocation(EmployeeLogEldEvent activeEvent, EngineHoursReading ehr, DutyContext ctxt) {
        // Engine hours and kilometers are written only with a reading, a connectable device and
        // valid status data; otherwise the event keeps what it had.
        if (ehr != null && getEobrReader().isConnectable() &&
                ctxt != null && ctxt.hasValidData()) {
            activeEvent.setEngineHours(ehr.precise, false);

            activeEvent.setAccumulatedVehicleKilometers(ehr.amount);
        }
    }

    public void updateLogDistance(EmployeeLogEldEvent currentStatus, EmployeeLogEldEvent drivingStart) {
        // Adjust the log's total distance by the change in driving distance.
        Float delta = null;
        // The delta is in kilometers: a new driving event adds its distance; leaving driving
        // subtracts the stored event's; starting to drive adds the edited event's; driving to
        // driving adds edited minus stored. Other combinations change nothing.
        if (currentStatus == null) {
            if (drivingStart.isDrivingStatus())
                delta = drivingStart.getDistanceKilometers();
        } else {
            if (currentStatus.isDrivingStatus() && !drivingStart.isDrivingStatus()) {
                // leaving driving - subtract the current status
                if (currentStatus.getDistanceKilometers() != null)
                    delta = currentStatus.getDistanceKilometers() * -1;
            } else if (!currentStatus.isDrivingStatus() && drivingStart.isDrivingStatus()) {
                // starting to drive
                delta = drivingStart.getDistanceKilometers();
            } else if (currentStatus.isDrivingStatus() && drivingStart.isDrivingStatus()) {
                // still driving
                float currentDistance = (drivingStart.getDistanceKilometers() == null ? 0f : drivingStart.getDistanceKilometers());
                float newDistance = (currentStatus.getDistanceKilometers() == null ? 0f : currentStatus.getDistanceKilometers());
                delta = currentDistance - newDistance;
            }
        }

        if (delta != null && delta != 0) {
            EmployeeLogFacade facade = EmployeeLogFacade.getDefaultInstance();
            Date now = drivingStart.getEventDateTime();
            EmployeeLog formalLog = loadLog(SessionState.getInstance().getCurrentUser(), now);
            if (formalLog == null)
                return;

            // The log total is in miles: the delta is divided by 1.609344 and the total is kept at
            // or above 0. Example: stored driving 50 km, edited 66.09344 km: a delta of 16.09344
            // km adds 10 miles.
            float accumulated = formalLog.getTotalDistanceMiles();
            accumulated += delta / 1.609344f;
            if (accumulated < 0)
                accumulated = 0;
            formalLog.setTotalLogDistanceInMiles(accumulated);
            facade.saveLog(formalLog, 1);
        }
    }

    /***
     * Sets the speed from the context when it is positive and enabled; otherwise clears it.
     * @param context
     * @param event
     */
    public void setEventSpeed(DutyContext context, EmployeeLogEldEvent event) {
        if (!getEobrReader().isConnectable() || context == null || ! (context.speedMph > 0) || ! context.hasValidData())
            event.setSpeed(null);
        else
            event.setSpeed(context.speedMph);
    }

    public void markPositioningEventsDone(Date presentationEndTime) {
        String eobrSerialNumber = getEobrReader().getDeviceSerialNumber();
        EmployeeLog currentLog = SessionState.getInstance().currentLog;
        DateTime endDateTime = currentLog.getLogEndDateTime();
        LogSession user = SessionState.getInstance().getCurrentUser();
        ArrayList<EmployeeLogEldEvent> complianceEvents = getMalfunctionEvents(null, endDateTime, user);
        EmployeeLogEldEvent compliantEvent = null;
        // The list is oldest first, so the first positioning compliance event with record status
        // code 1 is the oldest such one.
        for (EmployeeLogEldEvent dDiagComp : complianceEvents) {
            if (dDiagComp.getDiagnosticCode().equalsIgnoreCase(ComplianceType.POSITIONING_COMPLIANCE.code)) {
                if (dDiagComp.getEventRecordStatus().code == 1) {
                    compliantEvent = dDiagComp;
                    break;
                }
            }
        }
        if (compliantEvent == null) {
            return;
        }
        Date compStartDate = compliantEvent.getEventDateTime();
        user = SessionState.getInstance().getCurrentUser();
        EventQuery sessionedEventStore = EldEventFacade.getInstance(user).getEventStore();
        // The range bounds are formatted with the store's date format, not the date-time formatter
        // used elsewhere.
        String[] args = new String[3];
        args[0] = eobrSerialNumber;
        args[1] = DateFormats.getDateFormat(sessionedEventStore.timeZone).format(compStartDate);
        args[2] = DateFormats.getDateFormat(sessionedEventStore.timeZone).format(presentationEndTime);
        ArrayList<EmployeeLogEldEvent> events = sessionedEventStore.queryList(EventQuery.EVENTS_WITHIN_RANGE, args);
        if (events.isEmpty()) {
            return;
        }

        // get the event stores for saving
        EldEventFacade eldEventFacade = EldEventFacade.getDefault();
        // Events with a date from getReviewDate are skipped; the rest are marked with markReviewed
        // and saved one by one.
        for (EmployeeLogEldEvent event : events) {
            if (event.getReviewDate() != null) {
                continue;
            }
            // mark the event as reviewed
            event.markReviewed();
            eldEventFacade.saveEvent(event);
        }
    }

    public final void applyTripInformation(EmployeeLogEldEvent newEventObj, TripInformation tripInfo, DutyContext statusRecord) {
        // The vehicle distance is cleared on the passed trip object itself, usually the session's,
        // when the device is not online or the status data is invalid; tripInfo must then be
        // non-null.
        if (!getEobrReader().isOnlineState() || statusRecord == null || !statusRecord.hasValidData()) {
            tripInfo.setVehicleDistance(null);
        }
        newEventObj.setTripInformation(tripInfo);
    }

    /**
     * Claim any local unidentified events, unless the session is offline.
     */
    public final void claimUnidentifiedEvents() {

        SessionState currentSession = SessionState.getInstance();
        // Offline mode skips everything, including the diagnostic clearing at the end.
        if (currentSession.offlineMode) {
            return;
        }

        EldEventFacade facade = EldEventFacade.getDefault();
        EmployeeLogDataProxy<EmployeeLogEldEvent> eventDao = facade.getEventStore();
        // Local unidentified events are sent in batches of 50 cluster keys. Example: 120 events
        // make batches of 50, 50 and 20.
        ArrayList<EmployeeLogEldEvent> localUnID = eventDao.queryList(EventQuery.SELECT_LOCAL_UNIDENTIFIED, null);
        if (localUnID.size() > 0) {
            // Query the server in batches of 50
            List<List<EmployeeLogEldEvent>> batches = batchData(localUnID, 50);

            for (List<EmployeeLogEldEvent> batch : batches) {

                Long[] clusterPKs = new Long[batch.size()];

                int i = 0;
                for (EmployeeLogEldEvent e : batch) {
                    clusterPKs[i++] = e.getEncompassClusterPK();
                }

                // Make the round trip
                EmployeeLogUnidentifiedELDEventStatus[] results = null;
                try {
                    RestWebServiceHelper fetch = new RestWebServiceHelper();
                    // An I/O failure goes to HandleExceptionAndThrow.
                    results = fetch.getUnidentifiedEldEventStatus(clusterPKs);
                } catch (IOException e) {
                    HandleExceptionAndThrow(e, SessionState.getString(R.string.updateunidentifiedevents),
                            SessionState.getString(R.string.exception_webservicecommerror),
                            SessionState.getString(R.string.exception_serviceunavailable));
                }

                // Parse results
                if (results != null && results.length > 0) {
                    for (EmployeeLogUnidentifiedELDEventStatus result : results) {
                        for (EmployeeLogEldEvent e : batch) {
                            if (result.getClusterPK() == e.getEncompassClusterPK()) {
                                e.setUnidentifiedEventStatus(UnidentifiedEventStatus.CLAIMED);
                                facade.saveEvent(e);
                                break;
                            }
                        }
                    }
                }
            }
        }
        clearUnidentifiedDrivingDiagnostic();
    }

    /** Splits the items, in order, into consecutive batches of at most batchSize (the last may be shorter). */
    public final <T> List<List<T>> batchData(List<T> items, int batchSize) {
        List<List<T>> batches = new ArrayList<>();
        for (int i = 0; i < items.size(); i += batchSize) {
            batches.add(new ArrayList<>(items.subList(i, Math.min(i + batchSize, items.size()))));
        }
        return batches;
    }

    public final boolean hasDifferentSerialOverlap(EmployeeLog log, Long cusomerPrimaryKey, Date startTime, Date endTime, String miscRemark) {
        ArrayList<EmployeeLogEldEvent> eventList = mergeEvents((int) log.getPrimaryKey(),
                Arrays.asList(
                        EventType.DutyStatusChange.value),
                Arrays.asList(
                        EventStatus.Active.value));
        OverlapResult result = checkOverlap(eventList, cusomerPrimaryKey, startTime, endTime, miscRemark);

        return (result == OverlapResult.OVERLAP_DIFFERENT_SERIALNUMBER);
    }

    @Override
    public final boolean isChangeAllowed(final DutyEvent event, final EventTrigger eventTrigger) {

        EventCode code;
        if (eventTrigger == EventTrigger.EnginePowerUpEvent) {
            code = new EventCode(1);
        } else {
            code = new EventCode(3);
        }

        // Check the most recent engine power up/down event of the matching kind
        EldEventFacade eventFacade = EldEventFacade.getDefault();
        EmployeeLogEldEvent recentEldEvent = eventFacade.getEventByTypeAndDate(code, EventType.EnginePowerUpPowerDown, event.getTimestamp());
        boolean sameVersion = (recentEldEvent == null ? false :
                recentEldEvent.getVersionName().equalsIgnoreCase(SessionState.getInstance().versionName));
        return sameVersion;
    }

    @Override
    public final void applyEventChange(EmployeeLog log, final DutyEvent event, final EventTrigger eventTrigger) {
        Date eventTime = event.getTimestamp();

        if (log == null || !log.isPrimaryKeySet()) {
            log = EmployeeLogEldUtils.createLogForDate(getCurrentUser(), eventTime);
        }

        if (eventTrigger == EventTrigger.EnginePowerUpEvent) {
            SystemTimeHelper.syncSystemTime(event.getTimestamp());
        }

        DutyContext statusRecord = event.gpsFix;
        if (statusRecord == null) {
            statusRecord = getStatusRecordByDate(event.getTimestamp());
        }

        final boolean isYardMove = SessionState.getInstance().isYardMoveEnabled();
        final int code = isYardMove
                ? (eventTrigger == EventTrigger.EnginePowerUpEvent ? 2 : 4)
                : (eventTrigger == EventTrigger.EnginePowerUpEvent ? 1 : 3);

        EmployeeLogEldEvent newEventObj = new EmployeeLogEldEvent(eventTime, code, EventType.EnginePowerUpPowerDown);
        newEventObj.setOdometer(EobrReader.getInstance().getOdometer());
        if (getEobrReader().isOnlineState() && statusRecord != null) {
            boolean level = statusRecord.fuelLevel > 0;
            if (level) {
                newEventObj.setFuelLevel(statusRecord.fuelLevel);
            } else {
                newEventObj.setFuelLevel(null);
            }
        } else {
            newEventObj.setFuelLevel(null);
        }

        newEventObj.setEngineHours(this.getEngineRunHours(), false);
        GpsLocationInfo.StatusRecordBuilder statusRecordBuilder = new GpsLocationInfo.StatusRecordBuilder();
        fromStatusRecord(statusRecordBuilder, statusRecord);
        newEventObj.setGpsLocationInfo(statusRecordBuilder.build());
        applyPositioningCompliance(log, newEventObj);
        setRelatedFlags(getCurrentUser(), log, newEventObj);
        applyTripInformation(newEventObj, SessionState.getInstance().getTripInformation(), statusRecord);

        log.addEvent(newEventObj);

        saveEvent(log, newEventObj, statusRecord, "EmployeeLogEldMandateController.CreateEnginePowerUpOrShutDownEvent");
    }

    public final DrivingEventReassignmentMapping createReassignmentMapping(
            EmployeeLogEldEvent newEvent,
            EmployeeLogEldEvent oldEvent,
            ArrayList<EmployeeLogEldEvent> restEvents,
            String carrierId, Date logDate,
            int dutyStatus, String annotation) {

        DrivingEventReassignmentMapping mapping = new DrivingEventReassignmentMapping();
        mapping.setAssignToDriverEmployeeId(carrierId);
        mapping.setOriginalDriverEmployeeId(getCurrentUser().driver.employeeId);
        mapping.setOriginalEldEventId(newEvent.getEmployeeLogEldEventId());
        mapping.setLogDate(logDate);
        mapping.setNewDutyStatus(dutyStatus);
        mapping.setEventComment(annotation);
        mapping.setReassignmentStatus(0);
        mapping.setEncompassClusterPK(null);
        mapping.setEldEvent(newEvent);
        mapping.setOriginalEndingEvent(oldEvent);

        if (restEvents.isEmpty()) {
            mapping.setIntermediateEvents(new EmployeeLogEldEvent[0]);
        } else {
            EmployeeLogEldEvent[] restEventsArray = new EmployeeLogEldEvent[restEvents.size()];
            restEvents.toArray(restEventsArray);
            mapping.setIntermediateEvents(restEventsArray);
        }

        return mapping;
    }

    @Override
    public final ArrayList<EmployeeLogEldEventCycleChange> getEventsByIndex(int deletedLogKey) {

        EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> changeDao = new EldEventCycleChangeDao(SessionState.getInstance().getCurrentUser());
        ArrayList<EmployeeLogEldEventCycleChange> associatedEvents = changeDao.queryList(
                EldEventCycleChangeDao.SELECT_ACTIVE_BY_LOG_KEY,
                new String[]{String.valueOf((long) deletedLogKey)});

        return associatedEvents;
    }

    @Override
    public final ArrayList<EmployeeLogEldEventOperatingZone> getEventsLimit(int deletedLogKey) {

        EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> zonesDao = new EventOperatingZoneDao(SessionState.getInstance().getCurrentUser());
        ArrayList<EmployeeLogEldEventOperatingZone> zoneEvents = zonesDao.queryList(
                EventOperatingZoneDao.selectActiveByLogKeyQuery,
                new String[]{String.valueOf((long) deletedLogKey)});

        return zoneEvents;
    }

    @Override
    public final void saveOperatingZones(EmployeeLogEldEventOperatingZone[] zones) {
        EventOperatingZoneDao zonesDao = new EventOperatingZoneDao(SessionState.getInstance().getCurrentUser());
        zonesDao.saveAll(Arrays.asList(zones));
    }

    @Override
    public final ArrayList<EmployeeLogEldEvent> getEventsByOffset(int deletedLogKey, EditMode editMode) {

        EldEventFacade eventFacade = EldEventFacade.getDefault();
        EmployeeLogDataProxy<EmployeeLogEldEvent> eventDao = eventFacade.getEventStore();
        ArrayList<EmployeeLogEldEvent> unclaimedEvents = eventDao.queryList(
                EventQuery.SELECT_ALL_BY_LOG_KEY,
                new String[]{String.valueOf((long) deletedLogKey)});

        if (editMode == EditMode.ORIGINAL) {

            unclaimedEvents = EldEventFacade.mergeOriginalEvents(unclaimedEvents);
        } else if (editMode == EditMode.ACCEPT_PREVIEW) {

            // Split events into active and inactive events
            ArrayList<EmployeeLogEldEvent> combinedEvents = new ArrayList<EmployeeLogEldEvent>();
            EldEventFacade.TimedEventList eventList = eventFacade.partitionEvents(unclaimedEvents);

            // Any active event that intersects with an inactive event should be removed
            for (int ii = eventList.activeEvents.size() - 1; ii >= 0; ii--) {
                EldEventFacade.TimedEvent activeEvent = (EldEventFacade.TimedEvent) eventList.activeEvents.get(ii);
                for (EldEventFacade.TimedEvent inactiveEvent : (List<EldEventFacade.TimedEvent>) eventList.inactiveEvents) {

                    // A change in drivers indication with event code 0 also intersects when it starts
                    // exactly at the end of the inactive event
                    boolean isOverlappingCID = activeEvent.event.getEventType() == EventType.ChangeInDriversIndication
                            && activeEvent.event.getEventCode() == 0;
                    boolean isOverlapping = isOverlappingCID ?
                            (activeEvent.startTime.compareTo(inactiveEvent.startTime) >= 0
                                    && activeEvent.startTime.compareTo(inactiveEvent.endTime) <= 0) :
                            (activeEvent.startTime.compareTo(inactiveEvent.startTime) >= 0
                                    && activeEvent.startTime.compareTo(inactiveEvent.endTime) < 0);
                    if (isOverlapping) {
                        eventList.activeEvents.remove(ii);
                        break;
                    }
                }
            }

            // Combine the active and inactive events
            for (EldEventFacade.TimedEvent inactiveEvent : (List<EldEventFacade.TimedEvent>) eventList.inactiveEvents) {
                EldEventFacade.TimedEventList.insertSorted(inactiveEvent, eventList.activeEvents);
            }

            for (EldEventFacade.TimedEvent timedEvent : (List<EldEventFacade.TimedEvent>) eventList.activeEvents) {
                combinedEvents.add(timedEvent.event);
            }

            unclaimedEvents = combinedEvents;
        } else if (editMode == EditMode.ACCEPT_DATABASE) {
            eventFacade.closeOverlappingEvents(null, unclaimedEvents);
            return eventFacade.prepareEvents(unclaimedEvents, true);
        } else if (editMode == EditMode.REJECT_DATABASE) {

            ArrayList<EmployeeLogEldEvent> rejectedEvents = new ArrayList<EmployeeLogEldEvent>();
            //Update each record to Change Rejected
            for (EmployeeLogEldEvent curEvent : unclaimedEvents) {
                boolean isDutyStatusChangeOrCID = curEvent.getEventType() == EventType.DutyStatusChange
                        || curEvent.getEventType() == EventType.ChangeInDriversIndication;
                if (isDutyStatusChangeOrCID && curEvent.isInactiveChangeRequested()) {

                    curEvent.setEventRecordStatus(EventStatus.InactiveChangeRejected);
                    curEvent.setEditRequestId(null);
                    if (curEvent.getVersion() == -2) {
                        curEvent.setVersion(eventFacade.converter.nextSequenceId());
                    }

                    rejectedEvents.add(curEvent);
                }
            }
            unclaimedEvents = rejectedEvents;
        }

        return unclaimedEvents;
    }

    public final void applyPositioningCompliance(EmployeeLog log, EmployeeLogEldEvent newEvent) {
        if (hasOverlap(log, ComplianceType.POSITIONING_COMPLIANCE)) {
            newEvent.setStatusCodeX();
        } else if (!newEvent.hasMandateGpsLocation()) {
            newEvent.setStatusCodeE();
        }
    }

    @Override
    public final ArrayList<EmployeeLogEldEvent> getEventsById(long id) {

        return mergeEvents((int) id,
                Arrays.asList(
                        EventType.DutyStatusChange.value,
                        EventType.IntermediateLog.value,
                        EventType.ChangeInDriversIndication.value,
                        EventType.Certification.value,
                        EventType.LoginLogout.value,
                        EventType.EnginePowerUpPowerDown.value,
                        EventType.Malfunction_DataDiagnosticDetection.value),
                Arrays.asList(
                        EventStatus.Active.value,
                        EventStatus.InactiveChanged.value,
                        EventStatus.InactiveChangeRejected.value,
                        EventStatus.InactiveChangeRequested.value));
    }

    public final void updateMalfunctionForLogs(Date ts, final ComplianceType dataDiagnostic, final String diagnosticCode, boolean eventPresent) {

        for (LogSession logSession : SessionState.getInstance().users) {
            EmployeeLog log = loadLog(logSession, ts);

            if (isChangeActiveForLog(log, dataDiagnostic, diagnosticCode, eventPresent)) {
                saveStatusChangeType2(log, ts, dataDiagnostic);
            }
        }
    }

    public final void clearUnidentifiedDrivingDiagnostic() {

        EmployeeLogService employeeLogService = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();

        String eobrSerialNumber = getEobrReader().getDeviceSerialNumber();
        if (eobrSerialNumber == null || eobrSerialNumber.isEmpty()) {
            return;
        }

        boolean isDiagnosticActive = employeeLogService.hasUnidentifiedDrivingDiagnostic(eobrSerialNumber);
        boolean isUnidedAllowed = true;
        if (isDiagnosticActive) { // only checking unID records if the diagnostic is there to be cleared
            //create date range of events to search
            EmployeeLog log = SessionState.getInstance().designatedDriverLog;
            LogSession schedule = SessionState.getInstance().getCurrentUser();
            Date todayZeroHour = EmployeeLogEldUtils.parseTimeOfDay(SessionState.getInstance().getCompanyConfig().getDailyLogStartTime(), SessionState.getInstance().getClockDate(), schedule.ruleSet);
            int allowedDays = 7;
            if (SessionState.getInstance().getTripCache().canadianMandate && log.hasSpecialDrivingEvent()) {
                allowedDays = 14;
            }
            List<EventSummary> eventSummaryList = employeeLogService.getDrivingEventSummaries(DateFormats.addDays(todayZeroHour, -allowedDays), eobrSerialNumber);
            if (eventSummaryList.size() > 0) {
                EventSummary[] eventSummaries = eventSummaryList.toArray(new EventSummary[eventSummaryList.size()]);
                //total seconds of driving found in the search window
                Long totalSecondsSoberDriving = 0l;
                //start date is the start of the search window
                Date startDate = todayZeroHour;
                Date lastTrueDrivingDate = null;
                //the diagnostic can be cleared only if the window holds no more than 15 minutes of driving
                if (eventSummaries.length != 0) {
                    //move the start date back day by day while it is later than the first event
                    for (int ii = 1; ii <= allowedDays; ii++) {
                        if (startDate.getTime() > eventSummaries[0].eventTime.getTime()) {
                            startDate = DateFormats.addDays(todayZeroHour, -ii);
                        }
                    }
                    for (EventSummary summary : eventSummaries) {
                        //a driving end as the first event counts from the start date
                        if (isUnidedAllowed && summary.eventCode == 4) {
                            totalSecondsSoberDriving += (summary.eventTime.getTime() - startDate.getTime()) / 1000;
                        } else //start of a driving interval
                            if (summary.eventCode == 3) {
                                lastTrueDrivingDate = summary.eventTime;
                            } else {
                                //end of a driving interval: add its duration to the total
                                totalSecondsSoberDriving += (summary.eventTime.getTime() - lastTrueDrivingDate.getTime()) / 1000;
                                lastTrueDrivingDate = null;
                            }

                        //stop once more than 15 minutes of driving have been found
                        isUnidedAllowed = false;
                        if (totalSecondsSoberDriving > 900) {
                            break;
                        }
                    }
                    //every event was checked without passing 15 minutes
                    if (totalSecondsSoberDriving <= 900) {
                        isUnidedAllowed = true;
                    }
                }
            }
            //we only clear when no more than 15 minutes of driving were found.
            if (isUnidedAllowed) {
                try {
                    createDataDiagnosticClearedEvent(null, DateFormats.getCurrentDate(), DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS, 0L);
                } catch (Throwable e) {
                    Logger.logError("ELDMandateController", e, "Error while trying to clear unidentified driving data diagnostic event");
                }
            }
        }
    }

    public final GpsLocation createGeoLocation(RulesetType ruleSet, Double latitude, Double longitude, Date localDriverDate) {
        GpsLocation geoLocation = null;
        try {
            geoLocation = new GpsLocation(localDriverDate,
                    latitude.floatValue(), longitude.floatValue());

            EmployeeLogControllerBase.resolveLocationName(getCurrentUser().usesKilometers(), geoLocation, ruleSet);
        } catch (Exception excp) {
            Logger.logError("EmployeeLogEldMandate", excp, "Error in createGeoLocation");
        }
        return geoLocation;
    }

    public final void recordMalfunctionIfAbsent(Date ts, final ComplianceType dataDiagnostic) {
        for (LogSession logSession : SessionState.getInstance().users) {
            EmployeeLog log = null;

            if (SessionState.getInstance().designatedDriver == logSession) {
                log = SessionState.getInstance().designatedDriverLog;
            } else if (SessionState.getInstance().getCurrentUser() == logSession) {
                log = SessionState.getInstance().currentLog;
            }

            if (log == null) {
                log = loadLog(logSession, ts);
            }

            if (!hasOverlap(log, dataDiagnostic)) {

                createMalfunctionOrDataDiagnosticEvent(log, ts, 1, dataDiagnostic.diagnosticCode, 0L);
                EventBus.getDefault().post(dataDiagnostic);
            }
        }
    }

    public final void clearPowerComplianceMalfunction(EmployeeLog clearLog) {
        try {
            List<EmployeeLog> logs = getCurrentUserLogs();

            // sort logs in descending order
            // Sorting in descending order means the newest log holding a power-compliance event
            // decides.
            Collections.sort(logs, new ExemptLogTypeBase("Descending"));

            // find latest POWER_COMPLIANCE malfunction, then mark clear if still active
            for (EmployeeLog log : logs) {
                EmployeeLogEldEvent malfunction = log.findMatchingEvent(ComplianceType.POWER_COMPLIANCE);
                if (malfunction != null) {
                    if (malfunction.getEventCode() == 1) {
                        saveStatusChangeType2(clearLog, clearLog.getLogStartDate(), ComplianceType.POWER_COMPLIANCE);
                    }
                    return;
                }
            }
        } catch (Throwable excp) {
            Logger.logMessage("GetLocalEmployeeLogOrCreateTransition",
                    String.format("Error while creating Malfunction Power Compliance Clear Event: %s",
                            excp.getMessage()));
            ErrorLogger.logMessage(String.format("Error while creating Malfunction Power Compliance Clear Event: %s",
                    excp.getMessage()),
                    false);
        }
    }

    public final void createMalfunctionOrDataDiagnosticEvent(EmployeeLog log, Date ts, int eventCode, String diagnosticCode, long elapsedTime) {
        if (log == null || !log.isExemptFromELDUse()) {
            DutyContext statusRecord = getEventsController();
            EmployeeLogEldEvent newEventObj = new EmployeeLogEldEvent(ts, eventCode, EventType.Malfunction_DataDiagnosticDetection);
            EldMalfunctionRegistry registry = null;
            if (log == null) {
                newEventObj.setLogKey(null);
                newEventObj.setGpsFromDutyContext(statusRecord, false);
                newEventObj.setTractorNumberChecked(null, false);
                newEventObj.setTrailerNumber(null);
                newEventObj.setShipmentInfo(null);
                newEventObj.setCoDriverKey(null);
                newEventObj.setUnidentifiedEventStatus(UnidentifiedEventStatus.LOCAL);
            }

            if (getEobrReader().isOnlineState() && statusRecord != null && statusRecord.hasValidData()) {
                newEventObj.setOdometer(getEobrReader().getOdometer());
            } else {
                newEventObj.setOdometerKilometers(null);
            }
            newEventObj.setDiagnosticCode(diagnosticCode);
            newEventObj.setEobrSerialNumber(EobrReader.getInstance().getDeviceUnitId());
            if (eventCode == 1) {
                newEventObj.setEldMalfunctionIndicatorStatus(true);
            } else if (eventCode == 3 || eventCode == 4) {
                newEventObj.setElapsedTime(elapsedTime);
            }
            setEventSpeed(statusRecord, newEventObj);
            if (getEobrReader().isOnlineState() && statusRecord != null && statusRecord.hasValidData()) {
                newEventObj.setEngineHours(getEngineRunHours(), false);
            }
            setRelatedFlags(getCurrentUser(), log, newEventObj);
            if (log != null) {
                applyTripInformation(newEventObj, SessionState.getInstance().getTripInformation(), statusRecord);
                log.addEvent(newEventObj);
            }
            saveEvent(log, newEventObj, statusRecord, "EmployeeLogEldMandateController.createMalfunctionOrDataDiagnosticEvent");

            // A cleared malfunction or diagnostic closes its open registry entry
            if (eventCode == 4 || eventCode == 2) {
                LogSession logSession = SessionState.getInstance().getCurrentUser();
                if (eventCode == 4) {
                    EmployeeLogDataProxy<EldMalfunctionRegistry> registryDao = new EldMalfunctionRegistryDao(logSession);
                    String userKey = logSession.driver.employeeId;
                    registry = registryDao.queryItem(EldMalfunctionRegistryDao.codeUserQuery,
                            new String[]{String.valueOf(diagnosticCode), String.valueOf(userKey)});
                } else if (eventCode == 2) {
                    EmployeeLogDataProxy<EldMalfunctionRegistry> registryDao = new EldMalfunctionRegistryDao(logSession);
                    registry = registryDao.queryItem(EldMalfunctionRegistryDao.codeEobrQuery,
                            new String[]{String.valueOf(diagnosticCode), "null"});
                }
                if (registry != null && registry.getRepairReplaceDate() == null) {
                    registry.setRepairReplaceDate(getCurrentClockHomeTerminalTime());
                    registry.setSubmitted(false);
                    new EldMalfunctionRegistryDao(logSession).save(registry);
                }
            }
        }
    }

    @Override
    public final ArrayList downloadAndFilterLogs(LogSession session, Date newestlogDate, Date oldestlogDate) {
        ArrayList result = super.downloadAndFilterLogs(session, newestlogDate, oldestlogDate);

        try {
            EmployeeLogWithProvisions provisions[] = new RestWebServiceHelper(new EldDevice(session)).getProvisionsByDateRange(session.driver.employeeId, newestlogDate, oldestlogDate);

            Map<Date, EmployeeLog> logMap = new HashMap<>();
            EmployeeLogFacade logFacade = EmployeeLogFacade.getDefaultInstance();
            for(EmployeeLogWithProvisions provision : provisions)
            {
                if(logMap.get(provision.getLogDate()) == null)
                {
                    logMap.put(provision.getLogDate(), logFacade.getLogByDate(provision.getLogDate()));
                }
                EmployeeLog log = logMap.get(provision.getLogDate());
                if (log != null)
                {
                    provision.setEventKey(findProvisionEventId(log, provision.getStartTime()));
                    ProvisionsQuery provisionQuery = new ProvisionsQuery();
                    provisionQuery.logKey = log.getPrimaryKey();
                    provisionQuery.save(provision);
                }
            }
        } catch (IOException e) {
            HandleExceptionAndThrow(e, "downloadEmployeeLogWithProvisions", "error downloading EmployeeLog with Provisions", "Error Downloading EmployeeLog with Provisions");
        }

        if (SessionState.getInstance().getTripCache().canadianMandate)
        {
            if (SessionState.getInstance().getTripCache().canadianAdditionalHours) {
                BaseController additionalHoursController = new AdditionalHoursSubmitter();
                List<EmployeeLogEldEventAdditionalHours> additionalHours;
                try {
                    additionalHours = new RestWebServiceHelper(new EldDevice(session)).getAdditionalHoursByLogDates(logDatesOf(result));
                } catch (JsonParseException | IOException e) {
                    additionalHoursController.HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadEmployeeLogEldEventAdditionalHours),
                            SessionState.getString(R.string.exception_webservicecommerror),
                            SessionState.getString(R.string.exception_serviceunavailable));
                    additionalHours = null;
                }
                Map<java.util.Date, EmployeeLog> logMap = new HashMap<>();
                for (EmployeeLogEldEventAdditionalHours hours : additionalHours) {
                    if (logMap.get(hours.getLogDate()) == null) {
                        logMap.put(hours.getLogDate(), this.loadLog(session, hours.getLogDate()));
                    }
                    EmployeeLog log = logMap.get(hours.getLogDate());
                    EmployeeLogEldEventAdditionalHours update = null;
                    if (log != null) {
                        int logKey = (int) log.getPrimaryKey();
                        if (hours.getEventSequenceIDNumber() == -2) {
                            boolean isMal = false;
                            for(EmployeeLogEldEvent event : (List<EmployeeLogEldEvent>) log.getDutyStatusEvents()) {
                                if(event.getEventRecordStatus().code != 1) {
                                    isMal = true;
                                    break;
                                }
                            }
                            // a log holding a non-active event rejects the change; it is still stored below
                            if(isMal) {
                                hours.setEventRecordStatus(EventStatus.InactiveChangeRejected);
                                hours.setSubmitted(false);
                            } else {
                                String id = hours.getEmployeeLogEldEventAdditionalHoursId();
                                EmployeeLogDataProxy<EmployeeLogEldEventAdditionalHours> additionalHoursDao = new AdditionalHoursDao(session);
                                update = additionalHoursDao.queryItem(AdditionalHoursDao.selectByLogKeyAndId, new String[]{String.valueOf(logKey), (id)});
                            }
                        } else {
                            Integer sequenceNumber = hours.getEventSequenceIDNumber();
                            EmployeeLogDataProxy<EmployeeLogEldEventAdditionalHours> dao = new AdditionalHoursDao(session);
                            update = dao.queryItem(AdditionalHoursDao.selectByLogKeyAndSequence, new String[]{String.valueOf(logKey), String.valueOf(sequenceNumber)});

                            if (update != null) {
                                if (update.isActive()) {
                                    hours.setPrimaryKey(update.getPrimaryKey());
                                    hours.setLogKey(update.getLogKey());
                                    new AdditionalHoursDao(session).save(hours);
                                }
                            }
                        }
                        if (update == null) {
                            hours.setLogKey(logKey);
                            new AdditionalHoursDao(session).save(hours);
                        }
                    }
                }
            }
            BaseController cycleChangeController = new CycleChangeSubmitter();
            List<EmployeeLogEldEventCycleChange> cycleChanges;
            try {
                cycleChanges = new RestWebServiceHelper(new EldDevice(session)).getCycleChangesByLogDates(logDatesOf(result));
            } catch (JsonParseException | IOException e) {
                cycleChangeController.HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadEmployeeLogEldEventCycleChanges),
                        SessionState.getString(R.string.exception_webservicecommerror),
                        SessionState.getString(R.string.exception_serviceunavailable));
                cycleChanges = null;
            }
            Map<java.util.Date, EmployeeLog> logMap = new HashMap<>();
            for (EmployeeLogEldEventCycleChange cycleChange : cycleChanges) {
                if (logMap.get(cycleChange.getLogDate()) == null){
                    logMap.put(cycleChange.getLogDate(), this.loadLog(session, cycleChange.getLogDate()));
                }
                EmployeeLog log = logMap.get(cycleChange.getLogDate());
                EmployeeLogEldEventCycleChange update = null;
                if (log != null) {
                    int logKey = (int)log.getPrimaryKey();
                    if (cycleChange.getEventSequenceIDNumber() == -2)
                    {
                        String cycleChangeId = cycleChange.getEmployeeLogEldEventCycleChangeId();
                        EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> eldEventCycleChange = new EldEventCycleChangeDao(session);
                        update = eldEventCycleChange.queryItem(EldEventCycleChangeDao.SELECT_BY_LOG_KEY_AND_ID, new String[]{String.valueOf(logKey), String.valueOf((cycleChangeId))});
                    } else {
                        Date eventDateTime = cycleChange.getEventDateTime();
                        Integer eventSequenceNumber = cycleChange.getEventSequenceIDNumber();
                        EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> eldEventCycleChange = new EldEventCycleChangeDao(session);
                        update = eldEventCycleChange.queryItem(EldEventCycleChangeDao.SELECT_BY_LOG_KEY_DATE_SEQ, new String[]{String.valueOf(logKey), DateFormats.getFormatter(session.ruleSet.getTimeZone()).format(eventDateTime), String.valueOf(eventSequenceNumber)});
                    }
                    if(update == null) {
                        cycleChange.setLogKey(logKey);
                        new EldEventCycleChangeDao(session).save(cycleChange);
                    }
                }
            }

            // deferrals
            BaseController deferralController = new EmployeeLogEldEventDeferralController();
            List<EmployeeLogEldEventDeferral> deferrals;
            try {
                deferrals = new RestWebServiceHelper(new EldDevice(session)).getDeferralsByLogDates(logDatesOf(result));
            } catch (JsonParseException | IOException e) {
                deferralController.HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadEmployeeLogEldEventDeferrals),
                        SessionState.getString(R.string.exception_webservicecommerror),
                        SessionState.getString(R.string.exception_serviceunavailable));
                deferrals = null;
            }
            Map<Date, EmployeeLog> logMapD = new HashMap<>();
            for (EmployeeLogEldEventDeferral deferral : deferrals)
            {
                if (logMapD.get(deferral.getLogDate()) == null)
                    logMapD.put(deferral.getLogDate(), this.loadLog(session, deferral.getLogDate()));
                EmployeeLog log = logMapD.get(deferral.getLogDate());
                if (log != null)
                {
                    long logKey = log.getPrimaryKey();
                    Date eventDate = deferral.getEventDateTime();

                    EmployeeLogDataProxy<EmployeeLogEldEventDeferral> eldEventDeferral= new EldEventDeferralDao(session);
                    EmployeeLogEldEventDeferral filter = eldEventDeferral.queryItem(EldEventDeferralDao.SELECT_BY_LOG_KEY_AND_DATE, new String[]{String.valueOf((logKey)), DateFormats.getFormatter(session.ruleSet.getTimeZone()).format(eventDate)});

                    if (filter == null)
                    {
                        deferral.setLogKey((int)log.getPrimaryKey());
                        new EldEventDeferralDao(session).save(deferral);
                    }
                }
            }

            BaseController operatingZoneController = new OperatingZoneSync();
            List<EmployeeLogEldEventOperatingZone> operatingZones;
            try {
                operatingZones = new RestWebServiceHelper(new EldDevice(session)).getOperatingZonesByLogDates(logDatesOf(result));
            } catch (JsonParseException | IOException e) {
                operatingZoneController.HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadEmployeeLogEldEventOperatingZones),
                        SessionState.getString(R.string.exception_webservicecommerror),
                        SessionState.getString(R.string.exception_serviceunavailable));
                operatingZones = null;
            }
            Map<Date, EmployeeLog> logMapOZ = new HashMap<>();
            for (EmployeeLogEldEventOperatingZone operatingZone : operatingZones)
            {
                if (logMapOZ.get(operatingZone.getLogDate()) == null)
                    logMapOZ.put(operatingZone.getLogDate(), this.loadLog(session, operatingZone.getLogDate()));
                EmployeeLog log = logMapOZ.get(operatingZone.getLogDate());
                EmployeeLogEldEventOperatingZone filter = null;
                if (log != null)
                {
                    int logKey = (int) log.getPrimaryKey();

                    if (operatingZone.getEventSequenceIDNumber() == -2)
                    {
                        String id = operatingZone.getEmployeeLogEldEventOperatingZoneId();
                        EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> dao = new EventOperatingZoneDao(session);
                        filter = dao.queryItem(EventOperatingZoneDao.selectByLogKeyAndIdQuery, new String[]{String.valueOf(logKey), String.valueOf((id))});
                    } else {
                        Date eventDate = operatingZone.getEventDateTime();
                        Integer sequenceNumber = operatingZone.getEventSequenceIDNumber();
                        EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> dao = new EventOperatingZoneDao(session);
                        filter = dao.queryItem(EventOperatingZoneDao.selectByNaturalKeyQuery, new String[]{String.valueOf(logKey), DateFormats.getFormatter(session.ruleSet.getTimeZone()).format(eventDate), String.valueOf(sequenceNumber)});
                    }

                    if(filter == null)
                    {
                        operatingZone.setLogKey(logKey);
                        new EventOperatingZoneDao(session).save(operatingZone);
                    }
                }
            }
        }
        return result;
    }

    public final Date getActiveStatusChangeTime(LogSession session, EmployeeLogEldEvent event) {
        LogEventPair logEventPair = findOrCreateLogForEvent(session, event.getEventDateTime(), event);
        Date oldestEvent = logEventPair.log.getLogDate();

        EmployeeLogEldEvent targetEvent = logEventPair.event;
        ArrayList<EmployeeLogEldEvent> events = this.mergeEvents(targetEvent.getLogKey(), Arrays.asList(new Integer[]{EventType.DutyStatusChange.value}), Arrays.asList(new Integer[]{EventStatus.Active.value}));
        EmployeeLogEldEvent nextEvent = EldEventUtility.findFirstActiveEventAfter(targetEvent.getEventDateTime(), events);
        if (nextEvent != null) {
            oldestEvent = nextEvent.getEventDateTime();
        }

        return oldestEvent;
    }

    @Override
    public final void updateLocation(EmployeeLog log, Location location, Date latestGpsLogDate)
    {
        storeLog(log, location, latestGpsLogDate, false);
    }

    /**
     * The ELD's status record at the given time (request type 2 reads from a time), or null when
     * the device has none or cannot be read.
     */
    public final DutyContext getEntryForDate(Date date) {
        DutyEvent record = new DutyEvent();
        if (date != null && EobrReader.requestRecord(record, new RequestType(2), new EventCode(0), date.getTime(), false) == 0) {
            return record.gpsFix;
        }
        return null;
    }

    private static void fromStatusRecord(GpsLocationInfo.StatusRecordBuilder builder, DutyContext record) {
        if (record != null) {
            builder.latitude = record.latitude;
            builder.longitude = record.longitude;
            builder.timestamp = record.fixTime;
            builder.speed = record.speedMph;
        }
    }

    /** The log dates (downloadAndFilterLogs returns the downloaded logs' dates), as the mandate service's *ByLogDates requests take them. */
    private static ArrayList logDatesOf(ArrayList logs) {
        ArrayList<Date> dates = new ArrayList<>();
        for (Object log : logs) {
            dates.add((Date) log);
        }
        return dates;
    }

    @Override
    public final ArrayList getStoredEvents() {
        return getAllEvents();
    }

    @Override
    public final DutyContext getDutyContextAt(Date date) {
        return getEntryForDate(date);
    }

    /** Records a duty status change: the event is built, added to its log and saved. */
    @Override
    public final void registerListener(DutyStatusEvent dutyEvent) {
        EmployeeLogEldEvent event = createDutyStatusEvent(dutyEvent);
        if (dutyEvent.employeeLog != null) {
            dutyEvent.employeeLog.addEvent(event);
        }
        saveEvent(dutyEvent.employeeLog, event, dutyEvent.statusRecord, "EmployeeLogEldMandateController.registerListener");
    }

    @Override
    public final void saveEvents(app.timesync.TimeKeeper clock, LogSession user, List events) {
        EldEventFacade.getInstance(user).saveEvents(events);
    }

    /** Saves a log created outside this controller together with its events. */
    public final void saveLogToMandate(EmployeeLog log) {
        saveLogEvents(log);
    }

    @Override
    public final void saveLog(EmployeeLog log) {
        saveLogEvents(log);
    }

    public final DutyContext getEventsController()
    {
        // The newest status record of the ELD (record id -1), or null when it cannot be read.
        DutyEvent record = new DutyEvent();
        record.id = -1;
        return EobrReader.requestRecord(record, new RequestType(1), new EventCode(0), 0L, false) == 0 ? record.gpsFix : null;
    }

    public final boolean hasOverlap(EmployeeLog log, ComplianceType complianceType)
    {
        return isChangeActiveForLog(log, complianceType, getCurrentUser().driver.employeeId, false);
    }

    @Override
    public final void saveEventList(List<EmployeeLogEldEvent> eventList) {
        EldEventFacade.getDefault().saveEvents(eventList);
    }

    @Override
    public final void clearAll()
    {
        saveLoginLogoutEvent(new EventCode(2));
    }

    public final void refreshEvents(Date date, ComplianceType complianceType)
    {
        updateMalfunctionForLogs(date, complianceType, getCurrentUser().driver.employeeId, false);
    }

    @Override
    public final void clearAllEvents()
    {
        saveLoginLogoutEvent(new EventCode(1));
    }

    /** The ELD's unidentified-driver event sequence. */
    public final class SequenceSettings {
        public int getUnidentifiedSequenceId() {
            return getEobrReader().getUnidentifiedSeqId();
        }

        public boolean isUnidentifiedSequenceEnabled() {
            return getEobrReader().supportsUnidentifiedSequence();
        }
    }

    public final SequenceSettings getSequenceSettings() {
        return new SequenceSettings();
    }

    /** An event's ruleset is locked when changing it would conflict with the log's cycle. */
    public final boolean isRulesetLocked(List<EmployeeLogEldEvent> events) {
        for (EmployeeLogEldEvent event : events) {
            if (isLocked(event.getRuleSet())) {
                return true;
            }
        }
        return false;
    }

    /** Every event may change from its ruleset to the target one. */
    public final boolean isRulesetCombinationAllowed(List<EmployeeLogEldEvent> events, RulesetType target) {
        for (EmployeeLogEldEvent event : events) {
            boolean allowed = false;
            for (RulesetType ruleset : getAllowedRulesetChanges(event.getRuleSet())) {
                if (ruleset.code == target.code) {
                    allowed = true;
                    break;
                }
            }
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    public final boolean canChangeCycles(RulesetType ruleset, Date date) {
        return !isLocked(ruleset);
    }

    /** The events as they are after moving them to the ruleset (deactivated originals plus copies). */
    public final List<EmployeeLogEldEvent> partitionEvents(List<EmployeeLogEldEvent> events, RulesetType ruleset) {
        return cloneEventsForRuleset(events, ruleset);
    }

    /** Saves an event of the user's log with the latest status record. */
    public final void saveEvent(LogSession user, EmployeeLog log, EmployeeLogEldEvent event) {
        saveEvent(log, event, getEventsController(), "EmployeeLogEldMandateController.saveEvent");
    }

    public final HashSet<DataDiagnostic> getActiveDiagnostics(DateTime logBeginDate, EmployeeLog log, LogSession session) {
        return getActiveDutyStatuses(logBeginDate, log, session);
    }

    public final Set<ComplianceType> getActiveMalfunctions(EmployeeLog log, LogSession session) {
        return getComplianceStatusKeys(log, session);
    }

    /** After a log is submitted, its related unidentified events are marked submitted as well. */
    public final void saveRelatedUnidentifiedEvents(long logKey, List<EmployeeLogEldEvent> events) {
        markRelatedEventsAsSubmitted(logKey, events);
    }

    /** The session's current and previous log references are refreshed for the date. */
    public final void updateLogForDate(LogSession user, Date logDate) {
        refreshLogReferences(user, logDate);
    }

    public EmployeeLog getLogForDate(LogSession user, Date date) {
        // no time: no log covers it (RodsNewStatus saves the status all the same)
        return date == null ? null : getLogAtDate(user, date);
    }
    /**
     * Replays the latest device events (HistoryReadThread: the clockHolder events after a history
     * read) through a power-compliance monitor, which records a power-compliance malfunction when
     * the accumulated engine/odometer jumps reach the limit.
     */
    public final void checkPowerComplianceDiagnostic(EobrReader reader, EmployeeLog log, DateTime now, List<DutyEvent> events) {
        app.eld.PowerComplianceMonitor monitor = new app.eld.PowerComplianceMonitor();
        for (DutyEvent event : events) {
            monitor.processEvent(event);
        }
        // the "Ignition Power Compliance Data Diagnostic" its caller reports on: the power data diagnostic pair
        EmployeeLogEldEvent status = log == null ? null : log.getDutyStatusChangeEvent();
        checkExcessivePowerTime(reader, log, now, status != null && (status.isOnDutyStatus() || status.isDrivingStatus()));
    }
}
