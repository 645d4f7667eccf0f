/*
 * Keeps the team driver lists in logged-in drivers' employee logs in step, and handles reassigning
 * driving events between team drivers. Logs are read and saved through the current
 * EmployeeLogService session. SessionState holds the logged-in users, current user, designated
 * driver, currentLog and previousLog, which several methods refresh after saving.
 * addTeamDriverToLogs records each driver in the other's log through addOrUpdateTeamDriver, and
 * endTeamDriving and endTeamDrivingForLog close those entries through setTeamDriverEndDate.
 * submitLocalReassignments checks each mapping with checkTeamDriverReassignable and
 * getEventsInRange before sending it, and updateOutstandingReassignmentStatuses later saves the
 * accepted or rejected state the service reports.
 */
package app.eld.mandate;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.Synchronization.MobileMessageSynchronizer;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.datatransferfilestatus.DataTransferFileStatusService;
import com.milafen.kmbapi.proxydata.ClusterPKEventStatusRecordResult;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.TeamDriver;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.compliance.EventReassignmentFacade;
import app.datastore.EmployeeLogService;
import app.data.dao.DrivingEventReassignmentDao;
import app.data.dao.TeamDriverDao;
import events.EventStatus;
import events.EventType;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.logs.ProcessingException;
import app.rules.ExemptLogType;
import app.state.Employee;
import app.state.SessionState;
import app.sync.SyncScheduler;
import app.sync.Synchronizer;
import app.timesync.DeviceTimeKeeper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class TeamDrivingController extends BaseController {

    /**
     * Finds the entry for driverId whose period still reaches the new start and moves its start
     * there, or else appends a new entry; a reused entry keeps its existing end time.
     */
    public final void addOrUpdateTeamDriver(EmployeeLog log, String driverId, String driverFirstName, Date eventDate, String driverGuid, TimeZone logTimeZone) {
        Date startOfDay;
        if (eventDate == null)
        {
            // Without an event time, the entry starts at the log day's start as defined by the
            // current user's rule set.
            startOfDay = EmployeeLogEldUtils.getStartOfDay(log.getLogDate(), getCurrentUser().ruleSet);
        }
        else
        {
            // Combine the event's time of day with the log date
            Date eventDateTime = DateFormats.toTimeOfDay(eventDate);

            Date logDateStartOfDay = DateFormats.toDateOnly(log.getLogDate());
            // Example: an event at 14:30 on any date gives the log date at 14:30, so only the
            // event's time of day is used.
            startOfDay = DateFormats.combineDateAndTime(logDateStartOfDay, eventDateTime);
        }

        TeamDriver teamDriver = null;
        if (log.getTeamDriverList() != null) {
            for (TeamDriver currentTeamDriver : log.getTeamDriverList()) {

                if (currentTeamDriver.getDriverId().compareTo(driverId) == 0) {
                    Date prevTeamDriverFromDate = currentTeamDriver.getStartTime();
                    DateFormats.combineDateAndTime(log.getLogDate(), prevTeamDriverFromDate);
                    // With no end time, the period is taken to end at the log date itself, which
                    // the next step widens to a full day.
                    Date prevTeamDriverToDate = log.getLogDate();

                    if (currentTeamDriver.getEndTime() != null) {
                        prevTeamDriverToDate = DateFormats.combineDateAndTime(log.getLogDate(), currentTeamDriver.getEndTime());
                    }

                    // An end equal to the log date is moved to the next day so the whole log day is covered
                    if (prevTeamDriverToDate.compareTo(log.getLogDate()) == 0) {
                        prevTeamDriverToDate = DateFormats.addDays(prevTeamDriverToDate, 1);
                    }
                    // An entry is reused when the new start is at or before its period end; the
                    // break means the first matching entry wins and later entries for the same
                    // driver are not checked.
                    if (startOfDay.compareTo(prevTeamDriverToDate) <= 0) {
                        teamDriver = currentTeamDriver;
                        break;
                    }
                }
            }
        }

        // No entry for this driver reaches the new start, so a new one is created, creating the
        // list first when the log has none.
        if (teamDriver == null) {
            teamDriver = new TeamDriver();
            teamDriver.setDriverId(driverId);
            teamDriver.setDriverName(driverFirstName);
            teamDriver.setDriverGuid(driverGuid);
            if (log.getTeamDriverList() == null) {
                log.setTeamDriverList(new ArrayList<TeamDriver>());
            }
            log.getTeamDriverList().add(teamDriver);
        }

        // Both reused and new entries get the computed start and the given time zone; the log is
        // not saved here, so callers persist it.
        teamDriver.setStartTime(startOfDay);
        teamDriver.setTimeZone(logTimeZone);
    }

    /**
     * Looks up both sessions by employee ID, makes the designated driver's session the user
     * context, hands the team driver's session to LogEntryController, then starts message
     * synchronization and the file status service.
     */
    public final void switchToDriver(String designatedDriverEmployeeId, String teamDriverEmployeeId) {
        List<LogSession> userList = getLoggedInUserList();

        if (userList != null && userList.size() > 0){
            LogSession designatedDriver = null;
            LogSession teamDriver = null;

            // There is no break, so with duplicate employee IDs the last matching session fills
            // each role; one session fills both roles when the two IDs are equal.
            for (LogSession user : userList) {
                if (user.driver.employeeId.equals(designatedDriverEmployeeId)) {
                    designatedDriver = user;
                }
                if (user.driver.employeeId.equals(teamDriverEmployeeId)) {
                    teamDriver = user;
                }
            }
            SwitchUserContext(designatedDriver);

            if (teamDriver != null) {
                new LogEntryController().changeDesignatedDriver(teamDriver);
            }

            // run the message synchronizer on a background thread
            Synchronizer synchronizer = SyncScheduler.getInstance().getSynchronizer(MobileMessageSynchronizer.class);
            Runnable syncRunnable = () -> synchronizer.runSync(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime());
            Thread syncThreadWebservice = new Thread(syncRunnable);
            if (synchronizer != null) syncThreadWebservice.start(); // registered once the main screen has opened (not yet at a team login)

            // The file status service is started with the session activity as context on every
            // switch, whether or not the synchronizer was found.
            Context context = SessionState.getInstance().getActivity();
            Intent exportSynchronizerServiceIntent = new Intent(context, DataTransferFileStatusService.class);
            exportSynchronizerServiceIntent.putExtra("startImmediately", true);
            context.startService(exportSynchronizerServiceIntent);
        }
    }

    /**
     * Closes open entries only, so an entry that already has an end time keeps it. With a null
     * driver ID every open entry gets endDate; with an ID, only the first open entry for that
     * driver is closed and the method returns at once. A null list leaves the log unchanged.
     */
    public static void setTeamDriverEndDate(EmployeeLog log, String endDateDriverId, Date endDate) {
        if (log.getTeamDriverList() != null) {
            for (TeamDriver teamDriver : log.getTeamDriverList()) {
                if (teamDriver.getEndTime() == null) {
                    if (endDateDriverId == null) {
                        teamDriver.setEndTime(endDate);
                    } else if (teamDriver.getDriverId().compareTo(endDateDriverId) == 0) {
                        teamDriver.setEndTime(endDate);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Authenticates the employee through LoginController. Gson syntax and parse failures go to
     * HandleExceptionAndThrow with localized messages, and null is returned only if that handler
     * returns normally.
     */
    public final Employee downloadEmployee(String employeeID)
    {
        LoginController loginController = new LoginController();

        try {
            return loginController.authenticateUserWithFallback(employeeID);
        } catch (JsonSyntaxException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloademployeename), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (JsonParseException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloademployeename), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        }
        return null;
    }

    /**
     * Returns the active team drivers of the current log who have no logged-in session; inactive
     * entries are never returned.
     */
    public final ArrayList<TeamDriver> getLoggedOutTeamDrivers() {

        EmployeeLog currentLog = new LogEntryController().getCurrentLog();
        ArrayList<TeamDriver> teamDrivers = new ArrayList<TeamDriver>();

        if (currentLog.getTeamDriverList() != null)
        {
            for (TeamDriver driver : currentLog.getTeamDriverList())
            {
                boolean loggedIn = false;
                if (driver.isActive()){
                    // With one or no logged-in session, every active team driver counts as logged
                    // out without comparing IDs; with more, a driver is left out when any
                    // session's employee ID matches.
                    if (getLoggedInUserList().size() > 1)
                    {
                        for (LogSession user : getLoggedInUserList()) {

                            if (user.driver.employeeId.compareTo(driver.getDriverId()) == 0)
                            {
                                loggedIn = true;
                                break;
                            }
                        }

                        if (!loggedIn)
                        {
                            teamDrivers.add(driver);
                        }
                    } else {
                        teamDrivers.add(driver);
                    }
                }
            }
        }
        return teamDrivers;
    }

    /**
     * Seeds newLog with the active team drivers from the logged-out driver's log of the previous
     * day; nothing changes when that log or its list is missing.
     */
    public final void copyTeamDriversFromPreviousLog(LogSession loggedOutTeamDriver, EmployeeLog newLog) {

        Date previousLogDate = DateFormats.addDays(newLog.getLogDate(), -1);
        EmployeeLogService logService = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
        EmployeeLog previousLog = logService.loadLog(loggedOutTeamDriver, previousLogDate);

        if (previousLog != null)
        {
            if (previousLog.getTeamDriverList() != null)
            {
                ArrayList<TeamDriver> teamDriverList = new ArrayList<TeamDriver>();
                // Each active entry is copied into a fresh TeamDriver with the same IDs, name and
                // GUID; end time and time zone are not carried over, so each copy is open-ended.
                for(TeamDriver teamDriver : previousLog.getTeamDriverList()){
                    if (teamDriver.isActive()){
                        TeamDriver newTeamDriver = new TeamDriver();
                        newTeamDriver.setDriverId(teamDriver.getDriverId());
                        newTeamDriver.setEmployeeId(teamDriver.getEmployeeId());
                        newTeamDriver.setDriverName(teamDriver.getDriverName());
                        // Every copy starts at the new log day's start, computed with the current
                        // user's rule set rather than the logged-out driver's.
                        newTeamDriver.setStartTime(EmployeeLogEldUtils.getStartOfDay(newLog.getLogDate(), getCurrentUser().ruleSet));
                        newTeamDriver.setDriverGuid(teamDriver.getDriverGuid());

                        teamDriverList.add(newTeamDriver);
                    }
                }

                // The copied list replaces newLog's existing team driver list instead of being
                // added to it.
                newLog.setTeamDriverList(teamDriverList);
            }
        }
    }

    /**
     * Asks the web service for the current status of every locally mapped reassignment and saves
     * the outcome on the matching local mapping.
     */
    public final void updateOutstandingReassignmentStatuses(){
        try {
            LogSession currUser = getCurrentUser();
            EventReassignmentFacade eventReassignmentFacade = new EventReassignmentFacade(currUser);
            ArrayList outstandingReassignments = eventReassignmentFacade.getMappedEvents();
            if(outstandingReassignments.isEmpty()) {
                return;
            }

            ArrayList<ClusterPKEventStatusRecordResult> reassignedEventStatusesResults = new ArrayList<ClusterPKEventStatusRecordResult>();

            // If the service is unavailable or the call throws, the result list stays empty and no
            // mapping is touched.
            if (getIsWebServicesAvailable()) {
                try {

                    RestWebServiceHelper jsonServiceHelper = new RestWebServiceHelper();
                    reassignedEventStatusesResults = jsonServiceHelper.getClusterPkEventStatus(outstandingReassignments);

                } catch (Exception e) {
                    // proceed with empty list
                }
            }
            for (ClusterPKEventStatusRecordResult res : reassignedEventStatusesResults) {
                // Status codes: an Active server status becomes 2 and InactiveChangeRejected
                // becomes 3; any other status leaves 1, and the result is skipped, so pending
                // mappings are not rewritten.
                int statusID = 1;

                if (res.getEventRecordStatus() == EventStatus.Active.value) {
                    statusID = 2;
                }
                else if (res.getEventRecordStatus() == EventStatus.InactiveChangeRejected.value) {
                    statusID = 3;
                }

                if (statusID == 2 || statusID == 3) {
                    DrivingEventReassignmentMapping eventReassignmentToUpdate = null;

                    // Only the first local mapping with the result's cluster PK is updated; with
                    // none found, the result is ignored.
                    List<DrivingEventReassignmentMapping> eventReassignmentMappings = new ArrayList<DrivingEventReassignmentMapping>(eventReassignmentFacade.queryReassignments(null, res.getClusterPk(), null, false));
                    if (eventReassignmentMappings.size() > 0) {
                        eventReassignmentToUpdate = eventReassignmentMappings.get(0);
                    }
                    if (eventReassignmentToUpdate != null) {
                        eventReassignmentToUpdate.setReassignmentStatus(statusID);
                        DrivingEventReassignmentDao reassignmentDao = new DrivingEventReassignmentDao(eventReassignmentFacade.context);
                        reassignmentDao.save(eventReassignmentToUpdate);
                    }
                }
            }
        }catch (Exception e){
            // Any failure from the local lookups or saves ends the loop and is reported; mappings
            // saved earlier in the loop stay saved.
            HandleException(e, SessionState.getString(R.string.getoutstandingreassignmentstatusupdates));
        }
    }

    /**
     * Decides whether an event on the given log can be reassigned to the team driver whose period
     * covers it. When the company config does not allow multiple users, the answer is always true.
     */
    public static boolean checkTeamDriverReassignable(long logPk, Date logDate, Date createdTeamDriverOnDate, Date endedTeamDriverOnDate) throws Exception {

        // Team driving is not enabled
        if (!SessionState.getInstance().getCompanyConfig().isMultipleUsersAllowed()) {
            return true;
        }

        boolean isTeamDriverIdFound = false;

        TeamDriverDao teamDriverDao = new TeamDriverDao(logPk);

        TeamDriver teamDriver = null;

        // determine the team driver whose period covers the given dates
        ArrayList<TeamDriver> teamDriverList = teamDriverDao.getTeamDrivers();

        for (TeamDriver td : teamDriverList) {
            Date startTime = td.getStartTime();
            Date endTime =	td.getEndTime();

            // Example: an entry starting at 06:00 with no end covers an event from 08:00 to 10:00,
            // but one ending at 09:00 does not, since the end must be at or after the ended date.
            // Entries with no start time never match.
            if (startTime != null && startTime.compareTo(createdTeamDriverOnDate) <= 0 && ((endTime == null) || (endTime != null && endTime.compareTo(endedTeamDriverOnDate) >= 0))) {
                teamDriver = td;
                isTeamDriverIdFound = true;
                break;
            }
        }

        // no team driver covers the given period
        if (!isTeamDriverIdFound) {
            // The exception propagates; submitLocalReassignments catches it and stops processing
            // all remaining mappings.
            throw new Exception("Team Driving Reassignment: Team Driver not found");
        }

        EmployeeLogFacade logFacade = EmployeeLogFacade.getInstance(null);
        EmployeeLog teamDriverLog = logFacade.findLogByDateAndCode(logDate, teamDriver.getEmployeeCode());

        // reassignable only when the team driver has no log for that date
        if (teamDriverLog == null) {
            return true;
        }

        return false;
    }

    /**
     * Returns the active intermediate-log events for the given sequence ID whose time lies
     * strictly between startDate and endDate.
     */
    public static ArrayList<EmployeeLogEldEvent> getEventsInRange(Date startDate, Date endDate, int originalSeqID) {
        EldEventFacade eldEventFacade = EldEventFacade.getDefault();
        List<EmployeeLogEldEvent> allIntermEvents = eldEventFacade.getEvents(originalSeqID, Arrays.asList(EventType.IntermediateLog.value), Arrays.asList(EventStatus.Active.value));
        ArrayList<EmployeeLogEldEvent> filteredIntermEvents = new ArrayList<EmployeeLogEldEvent>();
        for (EmployeeLogEldEvent event : allIntermEvents) {
            // Both bounds are exclusive, so an intermediate event stamped exactly at startDate or
            // endDate is left out.
            if ((event.getEventDateTime().getTime() > startDate.getTime()) && (event.getEventDateTime().getTime() < endDate.getTime())) {
                filteredIntermEvents.add(event);
            }
        }
        return filteredIntermEvents;
    }

    /**
     * Looks only at the first two session users; returns false when fewer than two are logged in,
     * or when either has no log for the current day.
     */
    public static boolean areBothDriversInactive() {
        int QTY_REQUIRED = 2;
        SessionState sessionState = SessionState.getInstance();
        if (sessionState.users.size() >= QTY_REQUIRED) {
            EmployeeLogService logSession = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
            ArrayList<LogSession> users = sessionState.users;
            LogSession user1 = users.get(0);
            DateTime currentTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
            // Each driver's day start comes from their own rule set, so two drivers with different
            // rule sets can load logs for different start times.
            DateTime startTime1 = EmployeeLogEldUtils.toStartOfDayDateTime(currentTime, user1.ruleSet);
            EmployeeLog log1 = logSession.loadLog(user1, startTime1.toDate());
            if (log1 == null) {
                return false;
            }
            EmployeeLogEldEvent eldEvent1 = log1.getDutyStatusChangeEvent();
            LogSession user2 = users.get(1);
            DateTime startTime2 = EmployeeLogEldUtils.toStartOfDayDateTime(currentTime, user2.ruleSet);
            EmployeeLog log2 = logSession.loadLog(user2, startTime2.toDate());
            if (log2 == null) {
                return false;
            }
            EmployeeLogEldEvent eldEvent2 = log2.getDutyStatusChangeEvent();
            // True only when both latest duty status change events carry duty status value 4.
            return (eldEvent1.getDutyStatus().value == 4) && (eldEvent2.getDutyStatus().value == 4);
        }
        return false;
    }

    /**
     * Picks the designated driver from the first two session users' current duty statuses and
     * applies it through switchToDriver; it does nothing with one or no users.
     */
    public final void updateDesignatedDriver() {
        SessionState sessionState = SessionState.getInstance();
        String designatedDriver;

        if (sessionState.users.size() > 1) {
            EmployeeLogService logSession = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
            ArrayList<LogSession> users = sessionState.users;

            // Retrieve instance of both drivers current log
            LogSession user1 = users.get(0);
            Date startTime1 = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), user1.ruleSet);
            EmployeeLog log1 = logSession.loadLog(user1, startTime1);

            LogSession user2 = users.get(1);
            Date startTime2 = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), user2.ruleSet);
            EmployeeLog log2 = logSession.loadLog(user2, startTime2);

            // Default designated driver to the first logged-in user
            designatedDriver = user1.driver.employeeId;

            // If either log is missing, the first user stays designated.
            if (log1 != null && log2 != null) {
                // Retrieve instance of both drivers current ELD event
                EmployeeLogEldEvent eldEvent1 = log1.getDutyStatusChangeEvent();
                EmployeeLogEldEvent eldEvent2 = log2.getDutyStatusChangeEvent();

                // Case: only the first driver, or neither driver, is in duty status 4
                if ((eldEvent1.getDutyStatus().value == 4) && !(eldEvent2.getDutyStatus().value == 4) ||
                        !(eldEvent1.getDutyStatus().value == 4) && !(eldEvent2.getDutyStatus().value == 4)  )  {
                    if ( !getCurrentDesignatedDriver().driver.employeeId.equals(user1.driver.employeeId) || !getCurrentUser().driver.employeeId.equals(user1.driver.employeeId))
                    {
                        designatedDriver = user1.driver.employeeId;
                    }
                } else {
                    // The second user can become designated only when their status value is 4 and
                    // the first user's is not.
                    if ( (eldEvent1.getDutyStatus().value != 4) && (eldEvent2.getDutyStatus().value == 4) )  {
                        if ( !getCurrentDesignatedDriver().driver.employeeId.equals(user2.driver.employeeId) || !getCurrentUser().driver.employeeId.equals(user2.driver.employeeId) )
                        {
                            designatedDriver = user2.driver.employeeId;
                        }
                    }
                }
            }
            // The same ID is passed for both roles, so the chosen session becomes the user context
            // and is also handed to changeDesignatedDriver.
            switchToDriver(designatedDriver, designatedDriver);
        }
    }

    /**
     * Prepares each mapping from the original driver's log, sends it to the web service, and saves
     * it locally with status 1 and the returned cluster PK. Returns true only when every mapping
     * got a cluster PK; an empty list returns true, and any thrown exception stops the loop and
     * returns false.
     */
    public boolean submitLocalReassignments(List<DrivingEventReassignmentMapping> reassignments) {
        boolean isSuccessful = false;
        LogSession logSession = getCurrentUser();
        EmployeeLogFacade employeeLogFacade = EmployeeLogFacade.getInstance(null);
        EldEventFacade eldEventFacade = EldEventFacade.getDefault();

        try {
            boolean allSubmitted = true;
            for (DrivingEventReassignmentMapping reassignment : reassignments) {

                /////////////////////////////////////////////////////////////////////////////////////
                //Prerequisite Updating Event Objects
                /////////////////////////////////////////////////////////////////////////////////////

                String employeeId = reassignment.getOriginalDriverEmployeeId();
                EmployeeLog teamDriverLog = employeeLogFacade.findLog(reassignment.getLogDate(), employeeId);
                if (teamDriverLog == null){
                    // A missing log or event throws, which abandons this mapping and all that
                    // follow; mappings saved earlier stay saved.
                    throw new Exception("Team Driving Reassignment: Log not found");
                }

                EmployeeLogEldEvent eventToReassign = eldEventFacade.getEvent((int) teamDriverLog.getPrimaryKey(), reassignment.getOriginalEldEventId());
                if (eventToReassign == null){
                    throw new Exception("Team Driving Reassignment: Eld Event not found");
                }
                ////////////////////////////////////////////////////
                // Get the ending event by simply grabbing the next event

                Date endingEventTimeStamp;

                ArrayList<EmployeeLogEldEvent> allEldEvents = EldEventFacade.filterStatusChanges(teamDriverLog.getEventList());
                // The reassigned period ends at the first active status change after the event, or
                // at the log end date when there is none.
                EmployeeLogEldEvent nextEvent = EmployeeLogEldUtils.findFirstActiveEventAfter(eventToReassign.getEventDateTime(), allEldEvents);

                if (nextEvent == null) {
                    endingEventTimeStamp = teamDriverLog.getLogEndDate();
                } else {
                    endingEventTimeStamp = nextEvent.getEventDateTime();
                }
                // Example: an event at 08:00 followed by one at 10:30 stores the 2.5-hour gap
                // converted to seconds; Math.abs keeps the value non-negative if the end comes
                // before the event.
                eventToReassign.setDuration((int) DateFormats.toSeconds(Math.abs(endingEventTimeStamp.getTime() - eventToReassign.getEventDateTime().getTime())));
                reassignment.setEldEvent(eventToReassign);
                reassignment.setOriginalEndingEvent(nextEvent);

                EmployeeLogEldEvent emplyEldEvent[] = new EmployeeLogEldEvent[0];
                // The intermediate events start as an empty array, so a mapping that is not
                // reassignable, or has no events in range, is sent with none.
                reassignment.setIntermediateEvents(emplyEldEvent);
                // If no team driver covers the period this call throws, which ends the whole
                // submission.
                boolean isValidReassignment = checkTeamDriverReassignable(teamDriverLog.getPrimaryKey(), teamDriverLog.getLogDate(), eventToReassign.getEventDateTime(), endingEventTimeStamp);
                if (isValidReassignment) {
                    // Intermediate events are collected only for reassignable mappings, and only
                    // those strictly between the event and its ending time.
                    ArrayList<EmployeeLogEldEvent> filteredIntermEvents = getEventsInRange(eventToReassign.getEventDateTime(), endingEventTimeStamp, eventToReassign.getSequenceId());
                    if (!filteredIntermEvents.isEmpty()) {
                        EmployeeLogEldEvent[] intermEvents = new EmployeeLogEldEvent[filteredIntermEvents.size()];
                        filteredIntermEvents.toArray(intermEvents);
                        reassignment.setIntermediateEvents(intermEvents);
                    }
                }

                /////////////////////////////////////////////////////////////////////////////////////
                // Save Assignment to webserver
                /////////////////////////////////////////////////////////////////////////////////////

                Long encompassClusterPK = null;
                if (getIsWebServicesAvailable()) {
                    try {
                        RestWebServiceHelper jsonServiceHelper = new RestWebServiceHelper();
                        encompassClusterPK = jsonServiceHelper.createReassignedEvent(reassignment);

                    } catch (Exception e) {
                        // proceed with null encompassClusterPK
                    }
                }

                // A mapping the service did not accept is neither saved nor counted as sent, but
                // the loop goes on to the next one.
                if (encompassClusterPK == null) {
                    allSubmitted = false;
                    continue;
                }

                // Status 1: accepted by the web service
                reassignment.setReassignmentStatus(1);
                reassignment.setEncompassClusterPK(encompassClusterPK);
                DrivingEventReassignmentDao reassignmentDao = new DrivingEventReassignmentDao(logSession);
                reassignmentDao.save(reassignment);
            }
            isSuccessful = allSubmitted;
        } catch (Exception ex){
            HandleException(ex, SessionState.getString(R.string.submitlocalreassignmentstodmo));
        }
        return isSuccessful;
    }

    /**
     * Closes every open team entry in the user's log at the day after its log date and saves the
     * log, then does the same to the log of each team driver who is currently logged in.
     */
    public final void endTeamDrivingForLog(LogSession user, EmployeeLog log) {
        EmployeeLogService logService = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
        Date yesterdayLogDate = DateFormats.addDays(log.getLogDate(), 1);

        setTeamDriverEndDate(log, null, yesterdayLogDate);

        logService.setLogForUser(user, log);

        // see if we can find loaded user, for each team driver in the log...
        if (log.getTeamDriverList() != null) {
            for (TeamDriver teamDriver : log.getTeamDriverList()) {
                LogSession foundUser = null;
                // Team drivers are matched to sessions by employee ID; drivers with no session are
                // skipped.
                for (LogSession loggedUser : getLoggedInUserList()) {
                    if (teamDriver.getDriverId().compareTo(loggedUser.driver.employeeId) == 0) {
                        foundUser = loggedUser;
                        break;
                    }
                }

                if (foundUser != null) {
                    EmployeeLog teamDriverCurrentLog = logService.loadLog(foundUser, log.getLogDate());
                    if (teamDriverCurrentLog != null) {
                        setTeamDriverEndDate(teamDriverCurrentLog, null, yesterdayLogDate);
                        logService.setLogForUser(foundUser, teamDriverCurrentLog);
                    }
                }
            }
        }
    }


    /**
     * Makes the main driver and every other logged-in driver each other's team drivers from
     * addDate. The other drivers' logs are saved as the loop goes, and the main driver's log is
     * saved last.
     */
    public final void addTeamDriverToLogs(LogSession mainDriver, Date addDate, ExemptLogType exemptLogType) throws ProcessingException {
        EmployeeLogService logService = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();

        Date currentClockHomeTerminalTime = getCurrentClockHomeTerminalTime();
        DateTime currentTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();

        EmployeeLog currentLogMainDriver = logService.getLogAt(mainDriver, currentClockHomeTerminalTime);

        for (LogSession user : getLoggedInUserList()) {
            if (!mainDriver.driver.employeeId.equalsIgnoreCase(user.driver.employeeId))
            {
                // The other driver's log is loaded at their own rule set's start of the current
                // day, falling back to the day before.
                DateTime startofDay = EmployeeLogEldUtils.toStartOfDayDateTime(currentTime, user.ruleSet);
                EmployeeLog log = logService.loadLog(user, startofDay.toDate());

                if (log == null) {
                    log = logService.loadLog(user, startofDay.minusDays(1).toDate());
                }

                if (log == null) {
                    // Throwing here leaves logs of drivers handled earlier already saved, while
                    // the main driver's log changes are not saved.
                    throw new ProcessingException(String.format("Could not find other driver '%s' log to add team driver.", user.driver.name));
                }

                Employee mainEmployee = mainDriver.driver;
                addOrUpdateTeamDriver(log, mainEmployee.employeeId /*id*/, mainEmployee.name /*name*/, addDate, mainEmployee.employeeCode /*GUID*/, mainDriver.ruleSet.getTimeZone() /*time zone*/);
                logService.setLogForUser(user, log);
                // Keeps SessionState.previousLog in step when the updated log belongs to the
                // designated driver.
                if (user.driver.employeeId.equals(getCurrentDesignatedDriver().driver.employeeId))
                {
                    SessionState.getInstance().previousLog = log;
                }

                Employee otherEmployee = user.driver;
                // The other driver is added to the main driver's log only in memory here; that log
                // is saved after the loop.
                addOrUpdateTeamDriver(currentLogMainDriver, otherEmployee.employeeId /*id*/, otherEmployee.name /*name*/, addDate, otherEmployee.employeeCode /*GUID*/, user.ruleSet.getTimeZone());

            }

        }
        currentLogMainDriver.setExemptLogType(exemptLogType);
        currentLogMainDriver.setCertified(false);

        // The returned-to-location flag is set only when the log is exempt-eligible once the
        // exempt type has been applied.
        if (currentLogMainDriver.isExemptLogEligible())
        {
            currentLogMainDriver.setHasReturnedToLocation(true);
        }
        logService.setLogForUser(mainDriver, currentLogMainDriver);

        // The main driver's updated log becomes the session's current log.
        SessionState.getInstance().currentLog = currentLogMainDriver;

    }

    /**
     * Ends team driving for every logged-in driver at one time, and refreshes the session's
     * current and previous logs when they belong to an updated driver.
     */
    public final void endTeamDriving(Date endTime, String endDateDriverId) {
        LogSession previousUser = SessionState.getInstance().getCurrentUser();

        Date previousDate = DateFormats.now();
        Date previousDateStartOfDay = EmployeeLogEldUtils.getStartOfDay(previousDate, previousUser.ruleSet);

        EmployeeLogService logService = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();

        Date teamDriverEndDate;
        // With no end time the period ends at the start of the next day; otherwise today's start
        // is combined with the given time, so 15:00 gives today at 15:00.
        if (endTime == null) {
            teamDriverEndDate = DateFormats.addDays(previousDateStartOfDay, 1);
        } else {
            // Combine the start of day with the end time
            teamDriverEndDate  = DateFormats.combineDateAndTime(previousDateStartOfDay, endTime);
        }

        for (LogSession user : getLoggedInUserList()) {
            EmployeeLog log = logService.getLogAtDate(user, previousDate);

            // The driver whose period ends closes all of their own open entries; every other
            // driver closes only their entry for that driver.
            if (user.driver.employeeId.compareTo(endDateDriverId) == 0) {
                setTeamDriverEndDate(log, null, teamDriverEndDate);
            } else {
                setTeamDriverEndDate(log, endDateDriverId, teamDriverEndDate);
            }
            logService.setLogForUser(user, log);

            // see if we need to reload any of our current logs...
            if (user.driver.employeeId.compareTo(getCurrentUser().driver.employeeId) == 0) {
                SessionState.getInstance().currentLog = log;
            }

            // previousLog follows the designated driver's log, as it does in addTeamDriverToLogs.
            if (user.driver.employeeId.compareTo(getCurrentDesignatedDriver().driver.employeeId) == 0) {
                SessionState.getInstance().previousLog = log;

            }
        }

    }

}
