/*
 * Storage and query contract for employee logs and their ELD events. It covers adding, merging,
 * saving and removing events; finding logs by session, date or id; recording GPS fixes; saving
 * trip data, additional hours, cycle changes and operating zones; and reporting enabled, syncing
 * and unsent state. Many queries return a raw ArrayList, so element types are unchecked and
 * callers must cast. Several methods take two or more parameters of the same type, where swapped
 * arguments still compile.
 */
package app.datastore;

import android.os.Bundle;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.TripInformation;

import app.eld.mandate.Counters;

import app.logs.DutyStatusEvent;
import app.logs.LogSession;
import app.logs.ProcessingException;

import app.rules.BusEvent;
import app.rules.CddDeferral;
import rules.RodsType;
import app.rules.RulesetType;

import app.eventlog.DutyContext;
import app.eventlog.DutyEvent;
import app.eventlog.HistoricalRecord;
import app.eventlog.HosDataRecord;

import events.EventTrigger;

import app.timesync.TimeKeeper;

import solretix.EditMode;
import solretix.RulesetScope;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface EmployeeLogService {
    boolean isEnabled();

    /**
     * Nine positional arguments, including two booleans and two Strings. Swapping truckMoving with
     * localOnly, or authorName with note, still compiles, so keep the argument order exactly.
     */
    void addEvent(EmployeeLog employeeLog, Date date, Location location, String authorName, int eventCode, String note, Float odo, boolean truckMoving, boolean localOnly);

    /**
     * Takes and returns a typed list, unlike collectEvents below, whose raw List and ArrayList
     * leave element types to the caller.
     */
    List<EmployeeLogEldEvent> dedupeEvents(List<EmployeeLogEldEvent> list);

    ArrayList collectEvents(List list);

    ArrayList<RulesetType> getAllowedRulesetChanges(RulesetType rulesetType);

    ArrayList getAllEvents();

    boolean isEventOnDate(RulesetType rulesetType, Date date);

    void setEnabled(boolean checked);

    void recordGpsFix(GpsLocation gpsLocation, RulesetType rulesetType);

    ArrayList getAllEventsList();

    void updateLocation(EmployeeLog employeeLog, Location location, Date date);

    void clearAll();

    ArrayList getSortedTeamDrivers(EmployeeLog employeeLog);

    String getLogNote(String logKey);

    boolean isRuleSatisfied(BusEvent busEvent);

    Date adjustDate(Date date);

    /**
     * Returns a boxed Boolean, so assigning the result to a boolean throws NullPointerException if
     * an implementation returns null.
     */
    Boolean hasEventAt(Date date, String driver);

    /**
     * Both ruleset arguments have the same type, so a swap compiles unnoticed; updateEvent below
     * has the same shape.
     */
    void linkEvents(EmployeeLogEldEvent employeeLogEldEvent, RulesetType rulesetType, RulesetType rulesetType2);

    /**
     * queryEvents, getCycleChanges and queryEventsByType share the parameter list (int, String,
     * EditMode), so a call to the wrong one still compiles.
     */
    ArrayList queryEvents(int logKey, String annotation, EditMode editMode);

    /**
     * getLogAt, getLogAtDate and loadLog all map a session and a date to one EmployeeLog, and
     * updateLog adds a log to the same pair.
     */
    EmployeeLog getLogAt(LogSession logSession, Date date);

    EmployeeLog getLogById(Integer logId);

    boolean hasOpenLog();

    void applyChange(DutyEvent dutyEvent, EventTrigger eventTrigger, int eobrDistance);

    ArrayList getEventsLimit(int logKey);

    ArrayList getCycleChanges(int logKey, String annotation, EditMode editMode);

    boolean isEventClosed(RulesetType rulesetType);

    boolean hasLogs();

    void saveAdditionalHours(EmployeeLogEldEventAdditionalHours[] employeeLogEldEventAdditionalHoursArr);

    ArrayList getSessionEvents(LogSession logSession);

    EmployeeLogEldEvent[] getEventArray(Integer eventId);

    Bundle buildBundle(EmployeeLog employeeLog);

    ArrayList queryEventsByType(int logKey, String annotation, EditMode editMode);

    void clearCache();

    /**
     * The final boolean is named storeYMorPC; storeLogLocation and storeEvent also end in a single
     * boolean, so check which variant a call needs.
     */
    void storeLog(EmployeeLog employeeLog, Location location, Date date, boolean storeYMorPC);

    void saveEvents(TimeKeeper timeKeeper, LogSession logSession, List list);

    void setStatusValue(HosDataRecord hosDataRecord);

    EmployeeLog findLogByDate(Date date);

    boolean hasUnsentEvents();

    /**
     * Three booleans follow the CddDeferral in a row, so their order must match the declaration
     * exactly.
     */
    void saveTrip(TripInformation tripInformation, boolean isReturnToWork, CddDeferral cddDeferral, boolean isHaulingExplosives, boolean isOperatesOilfield, boolean isExempt30MinBreak);

    /**
     * The one method here that declares a checked exception, so every caller must catch or rethrow
     * ProcessingException.
     */
    ArrayList getCheckedEvents(LogSession logSession, boolean isForced) throws ProcessingException;

    void saveEventList(List<EmployeeLogEldEvent> list);

    EmployeeLog getLogOnDate(Date date);

    ArrayList getEventsFor(LogSession logSession);

    EmployeeLog getLogForUser(LogSession logSession);

    long getLastSyncTime();

    ArrayList getEventsOf(EmployeeLog employeeLog);

    void saveCycleChanges(EmployeeLogEldEventCycleChange[] employeeLogEldEventCycleChangeArr);

    void storeEvent(EmployeeLog employeeLog, Date date, Location location, boolean isLoggedIn);

    /**
     * Both lists are raw, so passing eventStatuses in place of eventTypes compiles without a
     * warning.
     */
    ArrayList mergeEvents(int logKey, List eventTypes, List eventStatuses);

    ArrayList getLogsByUserAndDate(LogSession logSession, Date date);

    ArrayList getEventHistory();

    /**
     * A boxed Boolean like hasEventAt, with the same unboxing risk on null.
     */
    Boolean isValidUser(LogSession logSession);

    void updateEvent(EmployeeLogEldEvent employeeLogEldEvent, RulesetType rulesetType, RulesetType rulesetType2);

    EmployeeLog getCurrentLog();

    void storeLogLocation(EmployeeLog employeeLog, Date date, Location location, boolean force);

    EmployeeLogEldEvent getEvent(Date date);

    ArrayList getEventsForUser(LogSession logSession);

    void removeEvent(EmployeeLogEldEvent employeeLogEldEvent);

    ArrayList getEventList();

    void setLogForUser(LogSession logSession, EmployeeLog employeeLog);

    /**
     * Same arguments as recordGpsFix plus an isMetric flag.
     */
    void recordGpsFixFlag(GpsLocation gpsLocation, RulesetType rulesetType, boolean isMetric);

    EmployeeLogEldEvent createEventAt(Date date, HistoricalRecord historicalRecord, EventTrigger eventTrigger);

    void flushLogs();

    Boolean hasNote(String eventId);

    ArrayList getEventsList(LogSession logSession);

    boolean isLocked(RulesetType rulesetType);

    ArrayList getUserEvents(LogSession logSession);

    void saveLog(EmployeeLog employeeLog);

    EmployeeLog updateLog(LogSession logSession, EmployeeLog employeeLog, Date date);

    boolean isSameEvent(EmployeeLogEldEvent employeeLogEldEvent, RulesetType rulesetType);

    Counters getLogView(EmployeeLog employeeLog);

    ArrayList getEventsByFlag(boolean queryFlaggedEvents);

    EmployeeLogEldEvent createEventFromCycle(HistoricalRecord historicalRecord, EventTrigger eventTrigger);

    Boolean isFlagged();

    ArrayList getPendingEvents();

    boolean isLogComplete(LogSession logSession, Date date);

    void registerListener(DutyStatusEvent dutyStatusEvent);

    DutyContext getDutyContextAt(Date date);

    void resetSession();

    /**
     * startDate and endDate share a type, so keep them in that order.
     */
    boolean isInRange(RodsType rodsType, String userName, Date startDate, Date endDate);

    EmployeeLog getLogAtDate(LogSession logSession, Date date);

    ArrayList getUnreviewedEvents();

    List<EmployeeLog> getLogsForDate(Date date);

    boolean isChangeAllowed(DutyEvent dutyEvent, EventTrigger eventTrigger);

    void setGpsForLog(EmployeeLog employeeLog, GpsLocation gpsLocation);

    ArrayList getEventsByDriver(LogSession logSession);

    ArrayList getRecentEvents(int logKey);

    ArrayList getEventsByOffset(int logKey, EditMode editMode);

    void notifyListeners(RulesetScope rulesetScope, RulesetType rulesetType);

    EmployeeLogEldEvent[] getEventArrayByKey(String driver);

    List<EmployeeLog> getLogsFrom(Date date);

    ArrayList getEventsById(long id);

    void saveOperatingZones(EmployeeLogEldEventOperatingZone[] employeeLogEldEventOperatingZoneArr);

    void saveLogEvents(EmployeeLog employeeLog);

    /**
     * Takes the time zone as a String rather than a TimeZone.
     */
    ArrayList getEventsAtTime(Date date, String selectedTimeZone);

    EmployeeLog loadLog(LogSession logSession, Date date);

    void applyEventChange(EmployeeLog employeeLog, DutyEvent dutyEvent, EventTrigger eventTrigger);

    boolean isSyncing();

    Bundle getBundle();

    ArrayList getLogEvents(EmployeeLog employeeLog);

    EmployeeLogEldEvent getEventById(Integer eventId);

    void setCurrentLog(EmployeeLog employeeLog);

    void createCertificationEvent(EmployeeLog employeeLog);

    ArrayList getEventsByIndex(int logKey);

    ArrayList getStoredEvents();

    String getLogText(EmployeeLog employeeLog, boolean isMetric);

    void clearAllEvents();

    /** Whether an unidentified-driving-records diagnostic is active for the ELD with this serial number. */
    boolean hasUnidentifiedDrivingDiagnostic(String serialNumber);

    /** Unidentified driving status events of the ELD with this serial number since the date, oldest first. */
    java.util.List<app.summary.EventSummary> getDrivingEventSummaries(Date since, String serialNumber);

    /** Prepares the service for a screen that loads its data afresh (TripInfo.onCreate): drops cached data. */
    default void initialize() {
        // The default body makes this single call, so initialize does whatever the
        // implementation's clearCache does; an implementation that overrides initialize skips it
        // unless it calls clearCache itself.
        clearCache();
    }
}
