/*
 * Builds an ordered list of submission tasks from the intent's extras and runs them one by one on
 * the IntentService worker thread, posting progress on the default EventBus. The
 * continuous_submission extra takes priority and yields one ELD-events task per session whose log
 * for today still has events. A DataTransferInProcess value of 1 or 2 yields a date-limited set of
 * log tasks plus unidentified events, diagnostics and a log download. Otherwise a full sync queues
 * logs, unidentified data, route positions, fuel purchases, event and trip records, Eobr
 * configurations, inspections, exempt statuses, revisions, event tracking, a log download, team
 * driving data and a purge, in that order. Tasks run in list order, and the purge is replaced by a
 * failed placeholder when any earlier task failed.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionService;

import android.app.IntentService;
import android.content.Intent;

import com.milafen.kmbapi.SubmissionJobManager.ISubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.DownloadLogsSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogEldEventsSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogProvisionsTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogRevisionSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EobrConfigurationsSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EventDataRecordsSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.FuelPurchasesSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.PurgeOldRecordsSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.RoutePositionsRecordsSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.TeamDriverSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.TripRecordsSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.UnitInspectionSubmissionTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogRevision;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.EventDataRecord;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbapi.proxydata.RoutePosition;
import com.milafen.kmbapi.proxydata.TripRecord;
import com.milafen.kmbapi.proxydata.UnitInspection;


import client.api.internal.AppSettingsLoader;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.PersonalConveyanceStatusHandler;
import app.eld.mandate.EobrConfigController;
import app.eld.mandate.EventDataRecordService;
import app.eld.mandate.FuelPurchaseController;
import app.eld.mandate.HyrailStatusHandler;
import app.eld.mandate.LogSubmitter;
import app.eld.mandate.NonRegulatedStatusHandler;
import app.eld.mandate.RoutePositionSubmitter;
import app.eld.mandate.TeamDrivingController;
import app.eld.mandate.TripRecordController;
import app.eld.mandate.UnidentifiedEventSubmitter;
import app.eld.mandate.UnitInspectionSync;

import app.data.dao.DrivingEventReassignmentDao;
import app.data.dao.EventDataRecordDatabase;
import app.data.dao.FuelPurchaseDatabase;
import app.data.dao.RevisionRepository;
import app.data.dao.RoutePositionDao;
import app.data.dao.TripRecordDatabase;
import app.data.dao.UnitInspectionDao;

import app.datastore.LogEventHandler;

import disabled.DisabledEmployeeLogRevision;
import disabled.DisabledFuelPurchase;
import disabled.DisabledRoutePosition;
import disabled.DisabledTeamDriver;
import disabled.DisabledTripRecord;
import disabled.DisabledUnitInspection;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.logcontroller.EmployeeLogControllerBase;

import logging.Logger;

import app.submission2.SubmissionBatch;
import app.submission2.SubmissionTaskState;

import app.rules.DutyType;

import app.logs.ExemptionRuleResolver;
import app.logs.LogSession;

import app.state.SessionState;

import app.submission.SubmissionStatus;
import app.submission.SubmissionTaskFactory;

import app.timesync.DeviceTimeKeeper;

/**
 * Every task list is built and run inside onHandleIntent, so nothing is kept between intents.
 */
public class SubmissionService extends IntentService {
    /**
     * Names the worker thread SubmissionThread; IntentService handles queued intents one at a time
     * on that thread, so two runs of this service do not overlap.
     */
    public SubmissionService() {
        super("SubmissionThread");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.debug("SubmissionService", "onCreate, Thread name :" + Thread.currentThread().getName());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug("SubmissionService", "onDestroy, Thread name :" + Thread.currentThread().getName());
    }

    /**
     * Runs on the worker thread; building the list, the throttle sleeps and every task's execute
     * all block that thread until the run ends.
     */
    @Override
    public final void onHandleIntent(Intent intent) {

        // exclude_todays_log is read by the default branch's log task factory call only.
        boolean excludeTodaysLog = intent.getBooleanExtra("exclude_todays_log", false);
        // DataTransferInProcess maps 1 to a US transfer and 2 to a Canadian one; 0, a missing
        // extra or any other value leaves the type null.
        int firstInt = intent.getIntExtra("DataTransferInProcess", 0);
        SubmissionTaskFactory.DataTransferType eDataTransferType = null;
        if (firstInt != 0) {
            switch (firstInt) {
                case 1:
                    eDataTransferType = SubmissionTaskFactory.DataTransferType.UsDataTransfer;
                    break;
                case 2:
                    eDataTransferType = SubmissionTaskFactory.DataTransferType.CanadianDataTransfer;
                    break;
                default:
                    break;
            }
        }

        boolean submitAllLogs = intent.getBooleanExtra("submit_all_logs", false);
        // continuous_submission is tested before the transfer type, so when both are set the
        // continuous branch is used and the transfer type is ignored.
        boolean continuousLogSubmission = intent.getBooleanExtra("continuous_submission", false);
        Logger.debug("SubmissionService", "onHandleIntent, Thread name :" + Thread.currentThread().getName());

        // Update odometer calibration
        Logger.info("OdometerCalibration", "checking odometer calibration on submission");
        EobrConfigController eobrConfigController = new EobrConfigController();
        // The returned configuration is not kept; the call happens before any task is built in
        // every mode.
        eobrConfigController.getCurrentConfiguration();

        // Each of the three branches below assigns a new list, so submissionTasks is non-null by
        // the time the run loop reads it.
        ArrayList<ISubmissionTask> submissionTasks = null;
        SubmissionTaskFactory taskFactory = new SubmissionTaskFactory();
        if (continuousLogSubmission) {
            submissionTasks = new ArrayList<>();
            // The submitters further below are the disabled ones only when the handler the admin
            // screen stored on AppContext is exactly that disabled class.
            LogSubmitter logSubmitter = ((AppContext) AppContext.getInstance()).logSubmitterClass == LogSubmitter.class ? new LogSubmitter() : new LogSubmitter();

            // Holds today's log per session; sessions without a loaded log are left out, and a
            // null users collection leaves the map empty.
            Map<LogSession, EmployeeLog> logsByUser = new HashMap<LogSession, EmployeeLog>();
            if (SessionState.getInstance().users != null) {
                for (LogSession session : SessionState.getInstance().users) {
                    EmployeeLogControllerBase employeeLogController = ((AppContext) AppContext.getInstance()).getLogController();
                    // The day is the one holding the device time keeper's current time, with its
                    // start computed using that session's own rule set.
                    EmployeeLog log = employeeLogController.loadLog(session, EmployeeLogEldUtils.toStartOfDayDateTime(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime(), session.ruleSet).toDate());
                    if (log != null) {
                        logsByUser.put(session, log);
                    }
                }
            }
            // Only logs that still have events after deleted ones are removed end up here.
            Map<LogSession, EmployeeLog> filteredLogsByUser = new HashMap<LogSession, EmployeeLog>();
            for (Map.Entry<LogSession, EmployeeLog> entry : logsByUser.entrySet()) {
                // Each log is filtered in its own try, so an exception on one user's log is logged
                // and drops only that user.
                try {
                    EmployeeLog updatedLog = entry.getValue();
                    // filter deleted stuff
                    EmployeeLogEldUtils.removeDeletedEvents(updatedLog);
                    boolean hasRecords = updatedLog.getEventList() != null && updatedLog.getEventList().size() > 0;
                    if (hasRecords) {
                        filteredLogsByUser.put(entry.getKey(), updatedLog);
                    }
                } catch (Exception ex) {
                    ErrorLogger.logError("Unable to filter log for continuous log submission.", ex);
                }
            }

            List<EmployeeLogEldEventsSubmissionTask> logSubmissionTasks = new ArrayList<EmployeeLogEldEventsSubmissionTask>();
            // HashMap iteration has no fixed order, so the order of these tasks across users is
            // not defined.
            for (Map.Entry<LogSession, EmployeeLog> entry : filteredLogsByUser.entrySet()) {
                LogSession userToSave = entry.getKey();
                EmployeeLog logToSave = entry.getValue();
                logSubmissionTasks.add(new EmployeeLogEldEventsSubmissionTask(logSubmitter, userToSave, logToSave));
            }

            // In continuous mode the list holds only these ELD-events tasks; no downloads or purge
            // are queued.
            submissionTasks.addAll(logSubmissionTasks);
            Logger.info("SubmissionTaskController", String.format("SubmissionTaskController::getSubmissionTasksForContinuousSubmissionForUser : %d submission tasks created", submissionTasks.size()));
        } else if (eDataTransferType != null) {
            // The transfer branch works for the current user only.
            LogSession eDtsUser = SessionState.getInstance().getCurrentUser();
            submissionTasks = new ArrayList<>();
            // Both flags are passed as false, and the result is narrowed to a date window below.
            List<EmployeeLogSubmissionTask> logSubmissionTasks = taskFactory.createEmployeeLogSubmissionTasks(eDtsUser, false, false);
            Date currentLogDate = SessionState.getInstance().currentLog.getLogDate();

            // The window reaches back 14 days for a Canadian transfer and 7 for a US one, counted
            // from the current log's date.
            Date validDate;
            if (eDataTransferType == SubmissionTaskFactory.DataTransferType.CanadianDataTransfer) {
                validDate = DateFormats.addDays(currentLogDate, -14);
            } else {
                validDate = DateFormats.addDays(currentLogDate, -7);
            }

            List<EmployeeLogSubmissionTask> tasksWithinRange = new ArrayList<>();
            for (ISubmissionTask task : logSubmissionTasks) {
                EmployeeLogSubmissionTask logTask = (EmployeeLogSubmissionTask) task;
                Date logDate = logTask.employeeLog.getLogDate();

                // Both ends are inclusive: for a US transfer with the current log on day 10,
                // validDate is day 3, so logs dated day 3 through day 10 are kept and logs from
                // day 2 or day 11 are dropped.
                if ((logDate.after(validDate) || logDate.equals(validDate)) &&
                        (logDate.before(currentLogDate) || logDate.equals(currentLogDate))) {
                    tasksWithinRange.add(logTask);
                }
            }

            if (!tasksWithinRange.isEmpty()) {
                submissionTasks.addAll(tasksWithinRange);
            }

            // Unidentified events and diagnostics for the same user follow the logs and are not
            // limited by the date window.
            List<ISubmissionTask> eventTasks = taskFactory.createUnidentifiedEldEventTasks(eDtsUser);
            if (!eventTasks.isEmpty()) {
                submissionTasks.addAll(eventTasks);
            }

            List<ISubmissionTask> diagnosticTasks = taskFactory.createUnidentifiedDiagnosticTasks(eDtsUser);
            if (!diagnosticTasks.isEmpty()) {
                submissionTasks.addAll(diagnosticTasks);
            }

            // ELD event submission tasks are needed when the data transfer is Canadian
            if (eDataTransferType == SubmissionTaskFactory.DataTransferType.CanadianDataTransfer) {
                submissionTasks.addAll(taskFactory.createEventSubmissionTasks(eDtsUser, false));
            }

            // The transfer branch ends with a log download for the user and queues no purge.
            EmployeeLogControllerBase employeeLogController = ((AppContext) AppContext.getInstance()).getLogController();
            submissionTasks.add(new DownloadLogsSubmissionTask(employeeLogController, eDtsUser));
        } else {
            // The default branch reads this user's dataProfile and clock below, so it needs a
            // current user.
            LogSession loggedInUser = SessionState.getInstance().getCurrentUser();

            submissionTasks = new ArrayList<>();

            // 0. log data (always highest priority)
            List<EmployeeLogSubmissionTask> logSubmissionTasks = taskFactory.createEmployeeLogSubmissionTasks(loggedInUser, excludeTodaysLog, submitAllLogs);
            if (!logSubmissionTasks.isEmpty()) {
                submissionTasks.addAll(logSubmissionTasks);
            }

            // UnidentifiedEldEventAPI Data
            List<ISubmissionTask> unidentifiedSubmissionTask = taskFactory.createUnidentifiedEldEventTasks(loggedInUser);
            if (!unidentifiedSubmissionTask.isEmpty()) {
                submissionTasks.addAll(unidentifiedSubmissionTask);
            }

            List<ISubmissionTask> unidentifiedDiagnosticTasks = taskFactory.createUnidentifiedDiagnosticTasks(loggedInUser);
            if (!unidentifiedDiagnosticTasks.isEmpty()) {
                submissionTasks.addAll(unidentifiedDiagnosticTasks);
            }

            // 1. Route Position Data
            List<RoutePositionsRecordsSubmissionTask> routePositionSubmissionTasks = null;
            // When AppContext's routePositionHandler is the DisabledRoutePosition class, a
            // DisabledRoutePosition is built and given the batches; any other value gets a regular
            // RoutePositionSubmitter. The fuel, trip, inspection, revision and team driving
            // submitters below use the same check against their own handler fields.
            RoutePositionSubmitter routePositionSubmitter = ((AppContext) AppContext.getInstance()).routePositionHandler == DisabledRoutePosition.class ? new DisabledRoutePosition() : new RoutePositionSubmitter();

            // create tasks and place them in the queue
            AtomicBoolean isSubmittingRoutePositions = routePositionSubmitter.submitting;
            RoutePositionDao routePositionRepository = new RoutePositionDao();
            List<RoutePosition> allPositions = routePositionRepository.loadAll();
            // A null or empty load leaves the task list null, and the check further down then adds
            // nothing.
            if (allPositions != null && allPositions.size() > 0) {
                routePositionSubmissionTasks = new ArrayList<>();

                if (allPositions.size() > 0) {
                    ArrayList<RoutePosition> workingList = new ArrayList<>();
                    // _i numbers the batches, so task names run Route Positions Batch1, Batch2 and
                    // so on.
                    int _i = 0;
                    for (RoutePosition position : allPositions) {
                        workingList.add(position);
                        // Group the records into batches of size:
                        // routePositionSubmitter.batchSize
                        if (workingList.size() < routePositionSubmitter.batchSize)
                            continue;

                        // A batch is emitted as soon as it reaches batchSize, inside the loop.
                        _i++;
                        RoutePositionsRecordsSubmissionTask task = new RoutePositionsRecordsSubmissionTask(loggedInUser, routePositionSubmitter, workingList);
                        task.name = "Route Positions Batch" + _i;
                        routePositionSubmissionTasks.add(task);
                        // A new list is started instead of clearing the old one, so the list
                        // handed to the task is not changed afterwards.
                        workingList = new ArrayList<>();
                    }

                    // Leftovers form a last, smaller batch: with a batchSize of 50 and 120
                    // positions, the loop emits two batches of 50 and this step emits Route
                    // Positions Batch3 with 20.
                    if (workingList.size() > 0) {
                        _i++;
                        RoutePositionsRecordsSubmissionTask task = new RoutePositionsRecordsSubmissionTask(loggedInUser, routePositionSubmitter, workingList);
                        task.name = "Route Positions Batch" + _i;
                        routePositionSubmissionTasks.add(task);
                    }
                }
            }
            if (routePositionSubmissionTasks != null && !routePositionSubmissionTasks.isEmpty()) {
                submissionTasks.addAll(routePositionSubmissionTasks);
            }

            // 2. Fuel Purchase Data
            FuelPurchasesSubmissionTask fuelPurchaseSubmissionTask = null;
            FuelPurchaseController fuelPurchaseSubmitter = ((AppContext) AppContext.getInstance()).fuelPurchaseHandler == DisabledFuelPurchase.class ? new DisabledFuelPurchase() : new FuelPurchaseController();

            // Fuel purchases are not loaded for data profile codes 1 and 5; the list then stays
            // null and no fuel task is queued.
            int iProfile = loggedInUser.dataProfile.code;
            List<FuelPurchase> allFuelPurchases = (iProfile != 1 && iProfile != 5) ? (new FuelPurchaseDatabase()).loadAll() : null;

            if (allFuelPurchases != null && allFuelPurchases.size() > 0)
                fuelPurchaseSubmissionTask = new FuelPurchasesSubmissionTask(fuelPurchaseSubmitter, allFuelPurchases);
            if (fuelPurchaseSubmissionTask != null)
                submissionTasks.add(fuelPurchaseSubmissionTask);

            // 3. Event Records Data
            List<EventDataRecordsSubmissionTask> eventRecordSubmissionTasks = null;

            // create tasks and place them in the queue
            AppContext.getInstance();
            // The event record submitter is built from the session's app settings on each run.
            AppSettingsLoader settings = SessionState.getInstance().getAppSettings();
            EventDataRecordService eventDataRecordSubmitter = new EventDataRecordService(settings);
            int iProfileCode = loggedInUser.dataProfile.code;
            // Event records are not loaded for profile codes 1 and 10; otherwise the
            // recent-records query runs with the string 2000 as its only argument.
            List<EventDataRecord> allEventRecords = (iProfileCode != 1 && iProfileCode != 10) ? ((new EventDataRecordDatabase()).queryList(EventDataRecordDatabase.selectRecentQuery, new String[]{String.valueOf(2000)})) : null;

            if (allEventRecords != null && allEventRecords.size() > 0) {
                eventRecordSubmissionTasks = new ArrayList<>();

                if (allEventRecords.size() > 0) {
                    // Group the records by serial number and employee,
                    // at most 250 records per batch
                    EventDataRecord firstRecord = allEventRecords.get(0);
                    String serialNumber = firstRecord.getSerialNumber();
                    String employeeId = firstRecord.getEmployeeId();

                    ArrayList<EventDataRecord> workingList = new ArrayList<>();
                    int _i = 0;
                    for (EventDataRecord eventRecord : allEventRecords) {

                        // Records are grouped by adjacency only: a batch closes when the employee
                        // or serial number differs from the previous record's, ignoring case, or
                        // when it already holds 250. For example, employees A, A, B, A give three
                        // batches: [A, A], [B], [A].
                        if (eventRecord.getEmployeeId().equalsIgnoreCase(employeeId) && eventRecord.getSerialNumber().equalsIgnoreCase(serialNumber) && workingList.size() < 250) {
                            workingList.add(eventRecord);
                        } else {
                            // The record that closed a batch opens the next one, so every record
                            // lands in exactly one batch.
                            _i++;
                            EventDataRecordsSubmissionTask task = new EventDataRecordsSubmissionTask(loggedInUser, eventDataRecordSubmitter, workingList);

                            task.name = "Event Records Batch" + _i;
                            eventRecordSubmissionTasks.add(task);
                            workingList = new ArrayList<>();
                            workingList.add(eventRecord);
                        }

                        // The keys move to the current record, so each record is compared with the
                        // one just before it rather than with its batch's first record.
                        serialNumber = eventRecord.getSerialNumber();
                        employeeId = eventRecord.getEmployeeId();
                    }

                    // The last open batch is always flushed here, since the loop emits a batch
                    // only when a later record does not fit.
                    if (workingList.size() > 0) {
                        _i++;
                        EventDataRecordsSubmissionTask task = new EventDataRecordsSubmissionTask(loggedInUser, eventDataRecordSubmitter, workingList);
                        task.name = "Event Records Batch" + _i;
                        eventRecordSubmissionTasks.add(task);
                    }
                }
            }
            if (eventRecordSubmissionTasks != null && !eventRecordSubmissionTasks.isEmpty()) {
                submissionTasks.addAll(eventRecordSubmissionTasks);
            }

            // 4. Trip Records Data

            List<TripRecordsSubmissionTask> tripRecordSubmissionTasks = null;
            TripRecordController tripRecordSubmitter = ((AppContext) AppContext.getInstance()).tripRecordHandler == DisabledTripRecord.class ? new DisabledTripRecord() : new TripRecordController();

            // create tasks and place them in the queue
            List<TripRecord> allTripRecords;
            int iDataProfile = loggedInUser.dataProfile.code;
            // Trip records are not loaded for profile codes 1, 5, 10 and 15; in those cases no
            // trip task is queued.
            if (iDataProfile != 1 && iDataProfile != 5 && iDataProfile != 10 && iDataProfile != 15) {
                TripRecordDatabase tripRecordRepository = new TripRecordDatabase();
                allTripRecords = tripRecordRepository.queryList(TripRecordDatabase.selectRecentTripsQuery, new String[]{String.valueOf(2000)});
            } else {
                allTripRecords = null;
            }
            if (allTripRecords != null && allTripRecords.size() > 0) {
                tripRecordSubmissionTasks = new ArrayList<>();

                if (allTripRecords.size() > 0) {
                    // Group the records by serial number and employee,
                    // at most 250 records per batch
                    TripRecord firstTrip = allTripRecords.get(0);
                    String serialNumber = firstTrip.getSerialNumber();
                    String employeeId = firstTrip.getEmployeeId();

                    ArrayList<TripRecord> workingList = new ArrayList<>();
                    int _i = 0;
                    // Trips are batched by the same adjacency and 250-record rules as the event
                    // records above, and named Trip Records Batch1, Batch2 and so on.
                    for (TripRecord tripRecord : allTripRecords) {

                        if (tripRecord.getEmployeeId().equalsIgnoreCase(employeeId) && tripRecord.getSerialNumber().equalsIgnoreCase(serialNumber) && workingList.size() < 250) {
                            workingList.add(tripRecord);
                        } else {
                            _i++;
                            TripRecordsSubmissionTask task = new TripRecordsSubmissionTask(loggedInUser, tripRecordSubmitter, workingList);
                            task.name = "Trip Records Batch" + _i;
                            tripRecordSubmissionTasks.add(task);
                            workingList = new ArrayList<>();
                            workingList.add(tripRecord);
                        }

                        serialNumber = tripRecord.getSerialNumber();
                        employeeId = tripRecord.getEmployeeId();
                    }

                    if (workingList.size() > 0) {
                        _i++;
                        TripRecordsSubmissionTask task = new TripRecordsSubmissionTask(loggedInUser, tripRecordSubmitter, workingList);
                        task.name = "Trip Records Batch" + _i;
                        tripRecordSubmissionTasks.add(task);
                    }
                }
            }
            if (tripRecordSubmissionTasks != null && !tripRecordSubmissionTasks.isEmpty()) {
                submissionTasks.addAll(tripRecordSubmissionTasks);
            }

            // 5. Eobr Config data
            List<EobrConfigurationsSubmissionTask> eobrConfigSubmissionTasks = null;
            // The submitter comes from AppContext, while the configurations come from the static
            // getAllConfigurations call.
            EobrConfigController eobrConfigSubmitter = ((AppContext) AppContext.getInstance()).getEobrConfigController();

            List<EobrConfiguration> eobrConfigList = EobrConfigController.getAllConfigurations();

            if (eobrConfigList != null && eobrConfigList.size() > 0) {
                eobrConfigSubmissionTasks = new ArrayList<>();
                int i = 0;
                // Each configuration becomes its own task rather than sharing a batch.
                for (EobrConfiguration eobrConfiguration : eobrConfigList) {
                    i++;
                    EobrConfigurationsSubmissionTask task = new EobrConfigurationsSubmissionTask(loggedInUser, eobrConfigSubmitter, eobrConfiguration);
                    task.name = "Eobr Configurations Batch" + i;
                    eobrConfigSubmissionTasks.add(task);
                }
            }
            if (eobrConfigSubmissionTasks != null && !eobrConfigSubmissionTasks.isEmpty()) {
                submissionTasks.addAll(eobrConfigSubmissionTasks);
            }

            // 6. Unit Inspection Data
            UnitInspectionSubmissionTask unitInsectionSubmissionTask = null;

            UnitInspectionSync unitInspectionSubmitter = ((AppContext) AppContext.getInstance()).unitInspectionHandler == DisabledUnitInspection.class ? new DisabledUnitInspection() : new UnitInspectionSync();

            UnitInspectionDao unitInspectionRepository = new UnitInspectionDao();
            List<UnitInspection> inspections = unitInspectionRepository.loadAll();
            if (inspections != null && inspections.size() > 0)
                unitInsectionSubmissionTask = new UnitInspectionSubmissionTask(loggedInUser, unitInspectionSubmitter, inspections);
            if (unitInsectionSubmissionTask != null)
                submissionTasks.add(unitInsectionSubmissionTask);

            // 7. Exempt statuses: personal conveyance, hyrail, non-regulated
            List<EmployeeLogProvisionsTask> logProvisionsTasks = new ArrayList<>();
            LinkedHashMap rules = ExemptionRuleResolver.rulesByType;

            // The LinkedHashMap keeps insertion order, so provisions tasks run as personal
            // conveyance, then hyrail, then non-regulated. Each is added only when the user's
            // clock enables it.
            Map<DutyType, LogEventHandler> handlers = new LinkedHashMap<>();
            
            if (loggedInUser.clock.personalConveyanceEnabled)
                handlers.put(DutyType.PERSONALCONVEYANCE, new PersonalConveyanceStatusHandler())
            ;
            if (loggedInUser.clock.hyrailEnabled)
                handlers.put(DutyType.HYRAIL, new HyrailStatusHandler())
            ;
            if (loggedInUser.clock.nonRegulatedEnabled)
                handlers.put(DutyType.NONREGULATED, new NonRegulatedStatusHandler())
            ;

            Collection<LogEventHandler> exemptStatusSubmitters = handlers.values();

            if (exemptStatusSubmitters != null && exemptStatusSubmitters.size() > 0) {
                for (LogEventHandler exemptStatusSubmitter : exemptStatusSubmitters) {
                    logProvisionsTasks.add(new EmployeeLogProvisionsTask(exemptStatusSubmitter));
                }
            }

            // When no exempt status is enabled, the list is empty and nothing is added.
            submissionTasks.addAll(logProvisionsTasks);

            // 8. Log revisions
            UnidentifiedEventSubmitter unidentifiedSubmitter = ((AppContext) AppContext.getInstance()).employeeLogRevisionHandler == DisabledEmployeeLogRevision.class ? new DisabledEmployeeLogRevision() : new UnidentifiedEventSubmitter();

            LogSession currentSession = SessionState.getInstance().getCurrentUser();
            // Revisions are loaded for the current session, read again here, and all of them go
            // into one task.
            RevisionRepository db = new RevisionRepository(currentSession);
            List<EmployeeLogRevision> employeeLogRevisionList = db.loadAll();

            EmployeeLogRevisionSubmissionTask employeeLogRevisionSubmissionTask = null;

            if (employeeLogRevisionList != null && employeeLogRevisionList.size() > 0) {
                employeeLogRevisionSubmissionTask = new EmployeeLogRevisionSubmissionTask(unidentifiedSubmitter, employeeLogRevisionList);
            }
            if (employeeLogRevisionSubmissionTask != null) {
                submissionTasks.add(employeeLogRevisionSubmissionTask);
            }

            // 9. Event tracking data
            if (SessionState.getInstance().getTripCache().eventsEnabled) {
                submissionTasks.addAll(taskFactory.createEventSubmissionTasks(loggedInUser, submitAllLogs));
            }

            // 10. Download Logs
            EmployeeLogControllerBase employeeLogController = ((AppContext) AppContext.getInstance()).getLogController();
            // The log download is added in every full sync, after every upload queued before it.
            submissionTasks.add(new DownloadLogsSubmissionTask(employeeLogController, loggedInUser));

            // 11. Team Driving Record Data
            TeamDrivingController teamDrivingSubmitter = ((AppContext) AppContext.getInstance()).teamDriverHandler == DisabledTeamDriver.class ? new DisabledTeamDriver() : new TeamDrivingController();

            // The team driving controller supplies the session used to look up reassignments,
            // replacing the one read for revisions.
            currentSession = teamDrivingSubmitter.getCurrentUser();
            DrivingEventReassignmentDao drivingEventReassignmentRepository = new DrivingEventReassignmentDao(currentSession);

            // Pending reassignments come from a fixed query with no arguments; they are copied
            // into a new list and sent as one task when there are any.
            List<DrivingEventReassignmentMapping> encodedDrivingEventList = drivingEventReassignmentRepository.queryList(DrivingEventReassignmentDao.SELECT_PENDING_QUERY, new String[0]);
            List<DrivingEventReassignmentMapping> decodedDrivingEventList = new ArrayList<>(encodedDrivingEventList);

            TeamDriverSubmissionTask teamDriverSubmissionTask = null;

            if (decodedDrivingEventList.size() > 0)
                teamDriverSubmissionTask = new TeamDriverSubmissionTask(teamDrivingSubmitter, decodedDrivingEventList);
            if (teamDriverSubmissionTask != null) {
                submissionTasks.add(teamDriverSubmissionTask);
            }

            // 12. Purge old records
            EmployeeLogEldMandateController employeeLogPurgeController = ((AppContext) AppContext.getInstance()).getLogController();
            // The purge is always the last task of a full sync, and the run loop below can replace
            // it with a failed placeholder.
            submissionTasks.add(new PurgeOldRecordsSubmissionTask(employeeLogPurgeController, loggedInUser));

        }

        // With both throttleEnabled and delayEachSubmission on, the run pauses 2 seconds before
        // the first message; an exception such as an interrupt only cuts the pause short.
        if (SessionState.getInstance().throttleEnabled) {
            try {
                if (SessionState.getInstance().delayEachSubmission) {
                    Thread.sleep(2000);
                }
            } catch (Exception ignored) {
            }
        }

        // With no tasks nothing is posted at all, which also keeps the get(0) and get(i - 1) calls
        // below in range.
        if (submissionTasks.size() > 0) {
            int i = 0;
            // Once set, previousFailed is never reset, so one failure anywhere before the purge
            // blocks it even if the tasks in between succeed.
            boolean previousFailed = false;

            // A continuous run whose first task is an ELD-events task announces only that task;
            // any other run announces the whole list with index 0.
            if (continuousLogSubmission && submissionTasks.get(0) != null && submissionTasks.get(0).getClass() == EmployeeLogEldEventsSubmissionTask.class)
                EventBus.getDefault().post(new SubmissionTaskState(submissionTasks.get(0), SubmissionTaskState.SubmissionPhase.LOADING));
            else
                // post pre-loading batch info message
                EventBus.getDefault().post(new SubmissionBatch(submissionTasks, submissionTasks.get(0), 0, SubmissionBatch.BatchPhase.LOADING));

            for (ISubmissionTask task : submissionTasks) {
                // With the same two flags on, each task waits 1 second before it runs.
                if (SessionState.getInstance().throttleEnabled) {
                    try {
                        if (SessionState.getInstance().delayEachSubmission) {
                            Thread.sleep(1000);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Every task other than the purge runs; the purge runs only while no earlier task
                // has reported FAILED.
                if (!(task instanceof PurgeOldRecordsSubmissionTask) || !previousFailed) {
                    task.execute();
                    // Status is read right after execute returns, so a task that ends in any state
                    // other than FAILED does not block the purge. Continuous runs then report the
                    // task on its own, while other runs report the list, the task and its index i.
                    if ((task.getStatus()).equals(SubmissionStatus.FAILED))
                        previousFailed = true;
                    // post updated batch message
                    if (continuousLogSubmission)
                        EventBus.getDefault().post(new SubmissionTaskState(task, SubmissionTaskState.SubmissionPhase.SUBMITTING));
                    else
                        EventBus.getDefault().post(new SubmissionBatch(submissionTasks, task, i, SubmissionBatch.BatchPhase.SUBMITTING));

                } else {
                    // A failed earlier task skips the purge; report it as failed instead
                    submissionTasks.remove(task);
                    // A new PurgeOldRecordsSubmissionTask marked FAILED is placed at the end of
                    // the list in place of the skipped purge, so listeners see a failed purge
                    // rather than none.
                    SubmissionTaskBase nonExecutedTask = new PurgeOldRecordsSubmissionTask();
                    nonExecutedTask.status = SubmissionStatus.FAILED;
                    submissionTasks.remove(task);
                    submissionTasks.add(nonExecutedTask);
                    if (continuousLogSubmission)
                        EventBus.getDefault().post(new SubmissionTaskState(nonExecutedTask, SubmissionTaskState.SubmissionPhase.SUBMITTING));
                    else
                        EventBus.getDefault().post(new SubmissionBatch(submissionTasks, nonExecutedTask, i, SubmissionBatch.BatchPhase.SUBMITTING));
                }
                // i counts every task visited, whether run or skipped, so after the loop i - 1
                // indexes the last task.
                i++;
            }

            // The completion message names the task at index i - 1, the last in the list.
            if (continuousLogSubmission)
                EventBus.getDefault().post(new SubmissionTaskState(submissionTasks.get(i - 1), SubmissionTaskState.SubmissionPhase.COMPLETE));
            else
                // post final info message
                EventBus.getDefault().post(new SubmissionBatch(submissionTasks, submissionTasks.get(i - 1), i - 1, SubmissionBatch.BatchPhase.COMPLETE));
        }
    }
}
