/*
 * Builds lists of submission tasks from unsubmitted records in the local stores and starts
 * SubmissionService. Each builder reads records through a DAO or facade, pairs them with a
 * submitter or controller obtained from the AppContext singleton, and wraps them in
 * SubmissionTaskBase subclasses. The event and unidentified builders add no task for an empty
 * query, so their lists may be empty but are never null. startSubmissionService passes the
 * caller's flags to the service only as Intent extras; it builds no tasks itself.
 */
package app.submission;

import android.content.Context;
import android.content.Intent;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EldMalfunctionRegistrySubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogEldEventAdditionalHoursSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogEldEventCycleChangeSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogEldEventDeferralSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogEldEventOperatingZoneSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.UnidentifiedDiagnosticEventsSubmissionTask;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.UnidentifiedEldEventsSubmissionTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;

import app.eld.mandate.AdditionalHoursSubmitter;
import app.eld.mandate.CycleChangeSubmitter;
import app.eld.mandate.EldMalfunctionSubmitter;
import app.eld.mandate.EmployeeLogEldEventDeferralController;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.LogSubmitter;
import app.eld.mandate.OperatingZoneSync;
import app.eld.mandate.AppContext;


import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.dao.AdditionalHoursDao;
import app.data.dao.EldEventCycleChangeDao;
import app.data.dao.EldEventDeferralDao;
import app.data.dao.EldMalfunctionRegistryDao;
import app.data.dao.DatabaseQueryExecutor;
import app.data.dao.EventOperatingZoneDao;
import app.data.dao.EventQuery;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.EmployeeLogFacade;

import app.logs.BaseController;
import app.logs.LogSession;

import app.state.SessionState;

import app.timesync.DeviceTimeKeeper;

public final class SubmissionTaskFactory extends BaseController {

  /**
   * Only the code leaves this class, as the integer DataTransferInProcess extra: 1 for a US
   * transfer and 2 for a Canadian one.
   */
  public static enum DataTransferType
  {
    UsDataTransfer(1),
    CanadianDataTransfer(2);

    public final int code;

    DataTransferType(int dataTransferType)
    {
      this.code = dataTransferType;
    }
  }

  /**
   * Returns the tasks that LogSubmitter.createSubmissionTasks makes from the chosen logs. When all
   * logged-on users' logs are to be saved and fewer than two users are logged in, every stored log
   * is read and filtered here. In any other case, the facade's getLogs receives the exclude-today
   * flag instead.
   */
  public static ArrayList createEmployeeLogSubmissionTasks(
      LogSession p_session,
      boolean p_ExcludeTodaysLog,
      boolean p_shouldSaveAllLoggedOnUsersLogs) {
    LogSubmitter logSubmitter;
    AppContext locator = (AppContext) AppContext.getInstance();
    
    // The submitter type on AppContext selects the implementation; the app has the one
    // LogSubmitter.
    if(locator.logSubmitterType == LogSubmitter.class)
    {
      logSubmitter = new LogSubmitter();
    }
    else 
    {
      logSubmitter = new LogSubmitter();
    }
    
    ArrayList tasks;

    // With zero or one logged-in user, the full log table can be submitted without mixing in
    // another driver's logs.
    if (p_shouldSaveAllLoggedOnUsersLogs && logSubmitter.getLoggedInUserList().size() < 2) {
      EmployeeLogFacade elr = EmployeeLogFacade.getInstance(p_session);
      ArrayList employeeLogs = new ArrayList();

      EmployeeLogDataProxy logDataProxy = elr.getLogStore();
      // SELECT_ALL_LOGS gets an empty argument array, so no driver filter applies.
      ArrayList emplLogList = logDataProxy.queryList(DatabaseQueryExecutor.SELECT_ALL_LOGS, new String[0]);

      if (p_ExcludeTodaysLog) {
        ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
        Date m_CurrentDate = DateFormats.getCurrentDateTime();
        // Cuts the current time down to local midnight; a time of 14:30 becomes 00:00 on the same
        // day.
        Date todayDate = new Date(m_CurrentDate.getYear(), m_CurrentDate.getMonth(), m_CurrentDate.getDate());
        for (int i = emplLogList.size() - 1; i >= 0; i--) {
          EmployeeLog emplLog = (EmployeeLog) emplLogList.get(i);
          // compareTo returns 0 only for exactly equal instants, so a log dated today but not at
          // midnight is kept.
          if (todayDate.compareTo(emplLog.getLogDate()) == 0) {
            // Every log dated today is removed. The loop runs backwards by index, so a removal
            // does not shift the entries still to be checked.
            emplLogList.remove(i);
          }
        }
      }
      tasks = logSubmitter.createSubmissionTasks(p_session, emplLogList);
    } else if (p_shouldSaveAllLoggedOnUsersLogs && logSubmitter.getLoggedInUserList().size() <= 1) {
      EmployeeLogFacade elr = EmployeeLogFacade.getInstance(p_session);
      tasks = logSubmitter.createSubmissionTasks(p_session, elr.getLogs(p_ExcludeTodaysLog));
    } else {
      // Here the exclude-today flag goes to the facade's getLogs and is not applied in this
      // method.
      EmployeeLogFacade elr = EmployeeLogFacade.getInstance(p_session);
      tasks = logSubmitter.createSubmissionTasks(p_session, elr.getLogs(p_ExcludeTodaysLog));;
    }
    return tasks;
  }

  /**
   * Collects up to five tasks in a fixed order: deferrals, cycle changes, operating zones,
   * Canadian additional hours, then malfunction registry entries. A kind adds a task only when its
   * query returns at least one record. The all-users flag widens only the first three queries.
   */
  public static ArrayList createEventSubmissionTasks(
      LogSession p_session,
      Boolean p_shouldSaveAllLoggedOnUsersData) {
    ArrayList tasks;
    tasks = new ArrayList();
    SubmissionTaskBase eldEventTask;

    EmployeeLogEldEventDeferralController deferralController =
          ((AppContext) AppContext.getInstance()).getDeferralController();

    EmployeeLogDataProxy<EmployeeLogEldEventDeferral> deferralDataProxy =
        new EldEventDeferralDao(p_session);

    ArrayList deferrals;
    // A null Boolean fails here with a NullPointerException during unboxing, so callers must pass
    // true or false.
    if(!p_shouldSaveAllLoggedOnUsersData)
    {
      // The driver's primary key, converted to a string, is the single query argument that limits
      // results to this session's driver.
      String driverId = String.valueOf(p_session.driver.getPrimaryKey());
      String[] qryArgs = new String[] {driverId};
      deferrals = deferralDataProxy.queryList(EldEventDeferralDao.SELECT_UNSUBMITTED_BY_USER, qryArgs);
    }
    else
    {
      deferrals =  deferralDataProxy.queryList(EldEventDeferralDao.SELECT_UNSUBMITTED, new String[0]);
    }

    // The same eldEventTask variable is reused for every kind. Setting it to null for an empty
    // result stops the previous kind's task from being added a second time.
    if (deferrals.size() > 0) {
      eldEventTask = new EmployeeLogEldEventDeferralSubmissionTask(p_session, deferralController, deferrals);
    } else {
      eldEventTask = null;
    }

    if (eldEventTask != null) {
      tasks.add(eldEventTask);
    }

    CycleChangeSubmitter cycleChangeSubmitter;
    if(((AppContext) AppContext.getInstance()).cycleChangeSubmitterType == CycleChangeSubmitter.class)
     {
      cycleChangeSubmitter = new CycleChangeSubmitter();
     }
     else 
     {
       cycleChangeSubmitter = new CycleChangeSubmitter();
     }
    
    EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> cycleChangeDataProxy =
        new EldEventCycleChangeDao(p_session);

    ArrayList cycleChanges;
    if(!p_shouldSaveAllLoggedOnUsersData)
    {
      String driverId = String.valueOf(p_session.driver.getPrimaryKey());
      String[] qryArgs = new String[] {driverId};
      cycleChanges = cycleChangeDataProxy.queryList(EldEventCycleChangeDao.SELECT_UNSUBMITTED_BY_USER, qryArgs);
    }
    else
    {
      cycleChanges =  cycleChangeDataProxy.queryList(EldEventCycleChangeDao.SELECT_UNSUBMITTED, new String[0]);
    }

    if (cycleChanges.size() > 0) {
      eldEventTask = new EmployeeLogEldEventCycleChangeSubmissionTask(p_session, cycleChangeSubmitter, cycleChanges);
    } else {
      // Reset to null so the deferral task already held in eldEventTask is not added twice.
      eldEventTask = null;
    }

    if (eldEventTask != null) {
      tasks.add(eldEventTask);
    }

    OperatingZoneSync operatingZoneSync;
    
    if(((AppContext) AppContext.getInstance()).operatingZoneSyncType == OperatingZoneSync.class)
    {
      operatingZoneSync = new OperatingZoneSync();
    }
    else 
    {
      operatingZoneSync = new OperatingZoneSync();
    }
    
    EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> operatingZoneProxy =
        new EventOperatingZoneDao(p_session);
    ArrayList operatingZones;
    
    if(!p_shouldSaveAllLoggedOnUsersData)
    {
      String driverId = String.valueOf(p_session.driver.getPrimaryKey());
      String[] qryArgs = new String[] {driverId};
      operatingZones = operatingZoneProxy.queryList(EventOperatingZoneDao.selectUnsubmittedByUserQuery, qryArgs);
    }
    else
    {
      // This all-users query passes null as its arguments, while the other all-users queries pass
      // an empty array.
      operatingZones =  operatingZoneProxy.queryList(EventOperatingZoneDao.selectUnsubmittedQuery, null);
    }
    
    if (operatingZones.size() > 0) {
      eldEventTask = new EmployeeLogEldEventOperatingZoneSubmissionTask(p_session, operatingZoneSync, operatingZones);
    } else {
      // Reset to null so the cycle-change task already held in eldEventTask is not added twice.
      eldEventTask = null;
    }

    if (eldEventTask != null) {
      tasks.add(eldEventTask);
    }
    
    // Additional-hours tasks are built only when the session's trip cache has
    // canadianAdditionalHours enabled.
    if(SessionState.getInstance().getTripCache().canadianAdditionalHours)
    {
      AdditionalHoursSubmitter additionalHoursSubmitter;
      if(((AppContext) AppContext.getInstance()).additionalHoursSubmitterType == AdditionalHoursSubmitter.class)
      {
        additionalHoursSubmitter = new AdditionalHoursSubmitter();        
      }
      else 
      {
        additionalHoursSubmitter = new AdditionalHoursSubmitter();
      }
      
      AdditionalHoursDao dao = new AdditionalHoursDao(p_session);
      // This query takes no driver argument, so the all-users flag does not affect it.
      List<EmployeeLogEldEventAdditionalHours> hours = dao.findUnsubmittedByUser();
      
      if (hours.size() > 0) {
        // The cast needs the DAO to return an ArrayList; any other List type raises a
        // ClassCastException.
        eldEventTask = new EmployeeLogEldEventAdditionalHoursSubmissionTask(p_session, additionalHoursSubmitter, (ArrayList<EmployeeLogEldEventAdditionalHours>)hours);
      } else {
        eldEventTask = null;
      }
      
      if(eldEventTask != null) {
        tasks.add(eldEventTask);
      }
    }
    
    // The malfunction submitter comes from AppContext, unlike the cycle, zone and hours
    // submitters, which are created new on each call.
    EldMalfunctionSubmitter eldMalfunctionSubmitter = ((AppContext) AppContext.getInstance()).getEldMalfunctionSubmitter();
    EldMalfunctionRegistryDao methodDao = new EldMalfunctionRegistryDao(p_session);
    // Unsubmitted malfunction entries are loaded without a driver argument, whatever the all-users
    // flag is.
    List<EldMalfunctionRegistry> methods = methodDao.loadUnsubmitted();
    
    if (methods.size() > 0) {
      eldEventTask = new EldMalfunctionRegistrySubmissionTask(p_session, eldMalfunctionSubmitter, (ArrayList<EldMalfunctionRegistry>) methods);
    } else {
      eldEventTask = null;
    }
    
    if(eldEventTask != null) {
      tasks.add(eldEventTask);
    }
    return tasks;
  }

  /**
   * Splits every unidentified ELD event into batches through the mandate controller's batchData
   * and creates one task per batch. When there are no events, the result is an empty list rather
   * than null.
   */
  public static ArrayList createUnidentifiedEldEventTasks(LogSession session) {
    ArrayList<SubmissionTaskBase> tasks;

    EmployeeLogEldMandateController cntr = ((AppContext) AppContext.getInstance()).getEldMandateController();

    EmployeeLogDataProxy eldEventDataProxy = EldEventFacade.getInstance(session).getEventStore();
    // The query takes no arguments, so it covers unidentified events from every driver.
    ArrayList unidentifiedEvents = eldEventDataProxy.queryList(EventQuery.UNIDENTIFIED_ELD_EVENTS,new String[]{});
    if (unidentifiedEvents.size() > 0) {
      tasks = new ArrayList<>();

      int unidentifiedBatch = 0;
      if( unidentifiedEvents.size() > 0) {

        // events are submitted in batches of 50
        for (Object batchItem : cntr.batchData(unidentifiedEvents, 50)) {
          List batch = (List) batchItem;
          // The counter is incremented before the name is built, so numbering starts at 1. If
          // batchData yields three batches, the tasks are named Unidentified Driving Events1,
          // Unidentified Driving Events2 and Unidentified Driving Events3, and the name has no
          // separating space.
          unidentifiedBatch++;
          UnidentifiedEldEventsSubmissionTask unidentifiedEldEventsSubmissionTask = new UnidentifiedEldEventsSubmissionTask(session, cntr, batch);
          String name = "Unidentified Driving Events" + unidentifiedBatch;
          unidentifiedEldEventsSubmissionTask.name = name;
          tasks.add(unidentifiedEldEventsSubmissionTask);
        }
      }
    } else {
      tasks = new ArrayList<>();
    }

    return tasks;
  }

  /**
   * Does for unidentified diagnostic events what the driving-event builder does: batches of 50,
   * one task per batch, and an empty list when there is nothing to send.
   */
  public static ArrayList createUnidentifiedDiagnosticTasks(LogSession session) {
    ArrayList<SubmissionTaskBase> tasks;
    EmployeeLogEldMandateController cntr = ((AppContext) AppContext.getInstance()).getEldMandateController();
    EmployeeLogDataProxy eldEventDataProxy = EldEventFacade.getInstance(session).getEventStore();

    ArrayList unidentifiedDiagnostics = eldEventDataProxy.queryList(EventQuery.UNIDENTIFIED_DIAGNOSTIC_EVENTS, new String[]{});

    if (unidentifiedDiagnostics.size() > 0) {
      tasks = new ArrayList<>();

      int unidentifiedBatch = 0;
      if (unidentifiedDiagnostics.size() > 0) {

        // events are submitted in batches of 50
        for (Object batchItem : cntr.batchData(unidentifiedDiagnostics, 50))  {
          List batch = (List) batchItem;
          // Numbering starts at 1, giving Unidentified Diagnostic Events1 for the first batch and
          // a higher number for each later batch.
          unidentifiedBatch++;
          UnidentifiedDiagnosticEventsSubmissionTask unidentifiedDiagnosticEventsSubmissionTask = new UnidentifiedDiagnosticEventsSubmissionTask(session, cntr, batch);

          String name = "Unidentified Diagnostic Events" + unidentifiedBatch;
          unidentifiedDiagnosticEventsSubmissionTask.name = name;
          tasks.add(unidentifiedDiagnosticEventsSubmissionTask);
        }
      }
    } else {
      tasks = new ArrayList<>();
    }

    return tasks;
  }

  /**
   * Starts SubmissionService with three settings: the release-device flag, an optional
   * data-transfer type and the save-all-users flag. The call returns once the start request is
   * sent.
   */
  public static void startSubmissionService(
      boolean p_releaseDevice,
      DataTransferType p_DataTransferInProcess,
      boolean p_saveAllLoggedInUsersData) {
    // SessionState.appContext must already be set; otherwise building the Intent or starting the
    // service fails.
    Context appContext = SessionState.appContext;
    Intent submissionJob = new Intent(appContext, SubmissionService.class);
    // The release-device flag travels under the key exclude_todays_log, so releasing the device
    // means today's log is excluded.
    submissionJob.putExtra("exclude_todays_log", p_releaseDevice);
    if(p_DataTransferInProcess != null)
    {
      // Without a transfer type, no DataTransferInProcess extra is written, and the service must
      // treat the key as absent.
      submissionJob.putExtra("DataTransferInProcess", p_DataTransferInProcess.code);
    }
    submissionJob.putExtra("submit_all_logs", p_saveAllLoggedInUsersData);
    // The service is started with the stored application context, not an Activity context.
    appContext.startService(submissionJob);
  }
}
