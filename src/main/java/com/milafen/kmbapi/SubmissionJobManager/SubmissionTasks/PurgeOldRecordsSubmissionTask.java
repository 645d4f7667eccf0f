/*
 * Deletes old local records once a retention cutoff has been worked out, after first stamping the
 * session driver's last sync date and saving the driver. The number of days to keep comes from
 * company config. It is raised to 14 when every status is flagged, and when the session is dirty
 * it is widened to cover the walk back to five logs that have driving or malfunction events.
 * Employee logs chosen by one SQL query lose their child rows before the log row itself. Many
 * other tables are then purged, each with its own date format and its own submitted or claimed
 * condition. Status goes from SUBMITTING to SUCCESSFUL only if every step returns without
 * throwing.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import android.database.Cursor;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.compliance.Repository;

import app.data.dao.DrivingPeriodDao;
import app.data.dao.CodeLookupLoader;
import app.data.dao.DatabaseQueryExecutor;
import app.data.dao.EventDataRecordDatabase;
import app.data.dao.EventQuery;
import app.data.dao.FuelPurchaseDatabase;
import app.data.dao.SelralinEventRecordDatabase;
import app.data.dao.HosMessageDao;
import app.data.dao.RoutePositionDao;
import app.data.dao.TripRecordDatabase;
import app.data.dao.UnassignedDrivingPeriodDatabase;
import app.data.dao.UnitInspectionDao;
import app.data.dao.IxlanorEventRecordDao;
import app.data.dao.IxlanorHosDataTable;

import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.SelralinEventSync;

import app.logcontroller.EmployeeLogControllerBase;

import app.logs.LogSession;

import app.rules.UnidentifiedEventStatus;

import app.state.Employee;
import app.state.SessionState;

import app.submission.SubmissionStatus;


import app.timesync.DeviceTimeKeeper;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.SelralinEventRecord;
import com.milafen.kmbapi.proxydata.RoutePosition;
import com.milafen.kmbapi.proxydata.UnitInspection;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PurgeOldRecordsSubmissionTask extends SubmissionTaskBase
{

    /**
     * Both public fields must be set before execute runs, because execute dereferences them at
     * once. The no-argument constructor leaves them null, so callers using it have to assign them
     * afterwards.
     */
    public LogSession context;
    /**
     * Holds the mandate controller passed to the second constructor; execute uses only its
     * loadLog, to walk the log history one day at a time.
     */
    public EmployeeLogControllerBase employeeLogDao;

    public PurgeOldRecordsSubmissionTask()
    {
        name = "Updating Records";
    }

    public PurgeOldRecordsSubmissionTask(EmployeeLogEldMandateController eld, LogSession logSession)
    {
        employeeLogDao = eld;
        context = logSession;
        name = "Updating Records";
    }

    @Override
    public final void execute()
    {
        this.status = SubmissionStatus.SUBMITTING;

        // stamp the current employee and save it
        Employee employee = this.context.driver;
        employee.lastSyncDate = DateFormats.now();
        new CodeLookupLoader(this.context).save(employee);

        // get number of days to keep log history based on company configuration setting.
        int daysToKeep = SessionState.getInstance().getCompanyConfig().getDaysToKeep();
        // The 14-day floor applies only when every status is flagged. For example, a configured 7
        // becomes 14, while a configured 30 stays 30.
        if (context.allStatusesFlagged() && daysToKeep < 14)
        {
            daysToKeep = 14;
        }

        Date currentLogDate = DateFormats.getCurrentLogDate(context.ruleSet.getTimeZone());
        // Rebuilds the date from its year, month and day alone, which drops the time of day, so
        // the cutoff below falls at midnight of the current log day.
        Date currentLogEarliestDate = new Date(currentLogDate.getYear(), currentLogDate.getMonth(), currentLogDate.getDate());   
        // The walk below can only raise daysToKeep, never lower it, and it runs only when the
        // session is dirty.
        if (context.isDirty)
        {
            // walk back one log per day until five matching logs were seen, and keep at least that many days
            EmployeeLog employeeLog = this.employeeLogDao.loadLog(this.context, currentLogEarliestDate);
            int numCertLogs = 0;
            int numLogs = 0;
            // The walk stops at the first day with no log, so a gap ends it early, or once five
            // qualifying logs are seen. numLogs counts every log visited. Example: qualifying logs
            // 0, 2, 4, 9 and 12 days back give numLogs 13, so a daysToKeep of 7 becomes 13.
            while (employeeLog != null && numCertLogs < 5)
            {
                if (employeeLog.hasDrivingOrMalfunctionEvent())
                {
                    numCertLogs++;
                }

                employeeLog = this.employeeLogDao.loadLog(this.context, DateFormats.addDays(employeeLog.getLogDate(), -1));
                numLogs++;
            }
            if (numLogs > daysToKeep)
            {
                daysToKeep = numLogs;
            }
        }
        // With a daysToKeep of 14, the cutoff is midnight 14 days before the current log day.
        // Later queries use a strict less-than, so records dated on the cutoff day itself are
        // kept.
        Date cutoffDate = DateFormats.addDays(currentLogEarliestDate, -1 * daysToKeep);

        DatabaseQueryExecutor employeeLogStore = EmployeeLogFacade.getInstance(this.context).getLogStore();
        // The inner subquery counts, for each log, the joined events whose EventRecordStatus is 3
        // as totalPendingEdits. A log qualifies by being certified with no such events, by one of
        // the listed logsourcestatusenum and EventSequenceIdNumber combinations, or by
        // logsourcestatusenum 2. It is excluded if it falls on or after three days before that
        // user's earliest log holding a status-3 cycle change. It is also excluded if it has any
        // status-3 additional-hours, deferral or operating-zone row.
        String queryString = "select distinct log.key from " +
                                    "  (select lg.key, lg.isCertified " +
                                            ", lg.logDate, logsourcestatusenum" +
                                            ", sum(case when eve.EventRecordStatus = 3" +
                                                       " then 1 else 0 end) as totalPendingEdits, " +
                                            "eve.EventSequenceIdNumber, " +
                                            "lg.UserKey " +
                                    "  from employeelog lg" +
                                    "  left join employeelogeldevent eve" +
                                    "    on eve.LogKey = lg.key " +
                                    "  group by lg.key, lg.iscertified, logsourcestatusenum, lg.logDate" +
                                    "  ) log " +
                                    " left outer join (select el.UserKey, DATE(MIN(el.LogDate), '-3 day') as MinCycleChangeDate " +
                                       "               from EmployeeLog el " +
                                       "                inner join EmployeeLogEldEventCycleChange elcc on el.Key = elcc.LogKey " +
                                       "               where elcc.EventRecordStatus = 3 " +
                                       "               group by el.UserKey) CycleChange on log.UserKey = CycleChange.UserKey " +
                                    " left outer join (select eah.Key, eah.LogKey from EmployeeLogEldEventAdditionalHours eah where eah.EventRecordStatus = 3) additionalHours on additionalHours.LogKey = log.Key " +
                                    " left outer join (select edf.Key, edf.LogKey from EmployeeLogEldEventDeferral edf where edf.EventRecordStatus = 3) deferrals on deferrals.LogKey = log.Key " +
                                    " left outer join (select eoz.Key, eoz.LogKey from EmployeeLogEldEventOperatingZone eoz where eoz.EventRecordStatus = 3) operatingZone on operatingZone.LogKey = log.Key " +
                                    " where ((log.isCertified = 1 and log.totalPendingEdits = 0) " +
                                          "   or logsourcestatusenum = 2" +
                                          " or (logsourcestatusenum = 3" +
                                          " and log.EventSequenceIdNumber = -1)" +
                                          " or (logsourcestatusenum = 3" +
                                          " and log.EventSequenceIdNumber <> -1" +
                                          " and isCertified = 1 and log.totalPendingEdits = 0)" +
                                          ") " +
                                     "     and logdate < ? " +
                                     "     and (logdate < CycleChange.MinCycleChangeDate or CycleChange.MinCycleChangeDate is null) " +
                                     "     and additionalHours.Key is null " +
                                     "     and deferrals.Key is null " +
                                     "     and operatingZone.Key is null ";

        // query for log keys based on selection criteria
        String dateString = DateFormats.getDateFormat(employeeLogStore.dateFormat).format(cutoffDate);
        // The cutoff is formatted with the store's own dateFormat so the text comparison against
        // logdate matches how dates are stored there.
        String[] params = new String[] { dateString };

        employeeLogStore.openDatabase();

        Cursor cursor = employeeLogStore.rawQuery(queryString, params);
        // The finally block closes the cursor even if one of the per-log deletes throws partway
        // through.
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                // For each log key, delete related records first, and then delete the selected log.
                while (!cursor.isAfterLast())
                {
                    // delete EmployeeLogEldEvent records with LogKey.
                    params = new String[] { cursor.getString(0) }; // LogKey
                    // Every child table keyed by this log is cleared before the EmployeeLog row is
                    // deleted. A log whose delete is interrupted therefore keeps its parent row
                    // rather than leaving orphaned children.
                    employeeLogStore.execSql("delete from EmployeeLogEldEvent where LogKey = ? ", params);

                    // delete LogFailureReport table records for the selected log.
                    employeeLogStore.execSql("delete from LogFailureReport where EmployeeLogKey = ? ", params);

                    // delete LogTeamDriver table records for the selected log.
                    employeeLogStore.execSql("delete from LogTeamDriver where EmployeeLogKey = ? ", params);

                    // delete records for the selected log.
                    employeeLogStore.execSql("delete from EmployeeLogEldEventAdditionalHours where LogKey = ?", params);

                    // delete records for the selected log.
                    employeeLogStore.execSql("delete from EmployeeLogEldEventCycleChange where LogKey = ?", params);

                    // delete records for the selected log.
                    employeeLogStore.execSql("delete from EmployeeLogEldEventDeferral where LogKey = ?", params);

                    // delete records for the selected log.
                    employeeLogStore.execSql("delete from EmployeeLogEldEventOperatingZone where LogKey = ?", params);

                    // delete EmployeeLog table records with LogKey.
                    employeeLogStore.execSql("delete from EmployeeLog where Key = ?", params);

                    // move forward to next row based on query results
                    cursor.moveToNext();
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // This pass is separate from the log purge. It removes events dated before the cutoff
        // whose unidentified status is SUBMITTED or CLAIMED, whether or not their log was deleted
        // above.
        EventQuery eventStore = EldEventFacade.getInstance(this.context).getEventStore();

        params = new String[] { DateFormats.getDateFormat(eventStore.dateFormat).format(cutoffDate),
                                Integer.toString(UnidentifiedEventStatus.SUBMITTED.code),
                                Integer.toString(UnidentifiedEventStatus.CLAIMED.code) };

        eventStore.openDatabase();

        cursor = eventStore.rawQuery("select Key from EmployeeLogEldEvent where EventDateTime < ? and (UnidentifiedEventStatus = ? or UnidentifiedEventStatus = ?)", params);
        if (cursor != null && cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                params = new String[] { cursor.getString(0) }; // Key

                // Rows are deleted one key at a time while the result cursor is still open.
                eventStore.execSql("delete from EmployeeLogEldEvent where Key = ?", params);

                cursor.moveToNext();
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }

        // Each table below is compared against the cutoff formatted in the date format used for
        // its own timestamp column, and only rows already marked submitted are removed.
        Repository<RoutePosition> routePositionDb = new RoutePositionDao();
        params = new String[] { DateFormats.DB_DATE_TIME_FORMAT.format(cutoffDate) };
        routePositionDb.execSql("delete from [RoutePosition] where GpsTimestamp < ? AND IsSubmitted=1", params);

        FuelPurchaseDatabase fuelPurchaseDb = new FuelPurchaseDatabase();
        params = new String[] { DateFormats.dateTimeFormat.format(cutoffDate) };
        fuelPurchaseDb.execSql("delete from FuelPurchase where PurchaseDate < ? AND IsSubmitted=1", params);

        EventDataRecordDatabase eobrDb = new EventDataRecordDatabase();
        params = new String[] { EventDataRecordDatabase.getEobrTimestampFormat().format(cutoffDate) };
        eobrDb.execSql("delete from EventDataRecord where EobrTimestamp < ? AND IsSubmitted=1", params);

        UnassignedDrivingPeriodDatabase drivingPeriodDb = new UnassignedDrivingPeriodDatabase();
        params = new String[] { DateFormats.dateTimeFormat.format(cutoffDate) };
        // Unassigned driving periods are removed when they are either submitted or claimed.
        drivingPeriodDb.execSql("delete from UnassignedDrivingPeriod where startTime < ? and (isSubmitted=1 or isClaimed=1)", params);

        UnassignedDrivingPeriodDatabase unassignedDrivingPeriodDb = new UnassignedDrivingPeriodDatabase();
        params = new String[] { DateFormats.dateTimeFormat.format(cutoffDate) };
        unassignedDrivingPeriodDb.execSql("delete from UnassignedDrivingPeriod where startTime < ? and (isSubmitted=1 or isClaimed=1)", params);

        TripRecordDatabase tripRecordDb = new TripRecordDatabase();
        params = new String[] { DateFormats.dateFormat.format(cutoffDate) };
        tripRecordDb.execSql("delete from TripRecord where Timestamp < ? AND IsSubmitted=1", params);
        
        // Inspections use a fixed 14-day window instead of daysToKeep. The window starts at the
        // start of the day 14 days before the time-keeper's current time, and is printed in the
        // rule set's time zone.
        final DateTime inspectionCutoff = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().minusDays(14).withTimeAtStartOfDay();
        final TimeZone timeZone = this.context.ruleSet.getTimeZone();
        dateString = DateFormats.jodaTimestampFormat.withZone(DateTimeZone.forTimeZone(timeZone)).print(inspectionCutoff);
        UnitInspectionDao unitInspectionDb = new UnitInspectionDao();
        unitInspectionDb.openDatabase();
        String inspectionQuery = "select * from [UnitInspection] where inspectiontimestamp < ? AND IsSubmitted=1";
        cursor = unitInspectionDb.rawQuery(inspectionQuery, new String[]{dateString});
        if (cursor != null && cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                // Defects are attached before the checks so that hasNotResolvedDefects can see
                // them. Inspections with an open review or unresolved defects are skipped and keep
                // their rows.
                UnitInspection inspection = unitInspectionDb.fromCursor(cursor);
                UnitInspectionDao.attachDefects(inspection);

                // keep inspections that still have open review or unresolved defects
                if (inspection.hasUnfinishedReview())
                {
                    cursor.moveToNext();
                    continue;
                }

                if (inspection.hasNotResolvedDefects())
                {
                    cursor.moveToNext();
                    continue;
                }

                // Column 0 of the select-star row is used as the inspection key. Defect rows are
                // deleted before the inspection row that owns them.
                params = new String[] { cursor.getString(0) };  // UnitInspectionKey
                unitInspectionDb.execSql("delete from [UnitInspectionDefect] where UnitInspectionKey = ?", params);
                unitInspectionDb.execSql("delete from [UnitInspection] where key = ?", params);

                cursor.moveToNext();
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }

        dateString = DateFormats.dateFormat.format(cutoffDate);
        params = new String[] { dateString };
        DrivingPeriodDao drivingPeriodDao = new DrivingPeriodDao();
        // Detected-driving rows go only once they are inactive and older than the shared cutoff.
        drivingPeriodDao.execSql("delete from [MobileGPSDetectedDriving] where TimestampUtc < ? AND IsActive = 0", params);

        if (SessionState.getInstance().getCompanyConfig().isSelralinEnabled()) {
            new SelralinEventSync();
            // Selralin tables use the configured daysToKeep as read here, without the 14-day floor
            // or the extension from the log walk above.
            int daysToKeep1 = SessionState.getInstance().getCompanyConfig().getDaysToKeep();
            // This cutoff is counted back from the present moment rather than from the start of a
            // day. Both Selralin tables are compared against the same instant, formatted as UTC.
            DateTime selralinCutoff = new DateTime().minusDays(daysToKeep1);
            Date selralinEventRecordCutoffDate = selralinCutoff.toDate();
            Repository<SelralinEventRecord> selralinEventRecordDb = new SelralinEventRecordDatabase();
            DateFormat utcFormat = DateFormats.utcTimestampFormat;
            selralinEventRecordDb.execSql("delete from [SelralinEventRecord] where TimestampUtc < ? ", new String[]{utcFormat.format(selralinEventRecordCutoffDate)});

            Date selralinHosDataCutoffDate = selralinCutoff.toDate();
            new HosMessageDao().execSql("delete from [SelralinHOSData] where TimestampUtc < ? ", new String[]{utcFormat.format(selralinHosDataCutoffDate)});
        }

        // Purge Ixlanor HOS data/events older than the days to keep
        DateTime daysAgoInServerTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().minusDays(daysToKeep).withTimeAtStartOfDay();
        // Ixlanor cutoffs use the adjusted daysToKeep, taken from DeviceTimeKeeper's current time
        // rather than from cutoffDate.
        IxlanorHosDataTable ixlanorHosDataTable = new IxlanorHosDataTable() ;
        // BestTime is compared with the cutoff written as epoch milliseconds. The event record
        // table instead compares TimestampUtc with the joda timestamp text.
        ixlanorHosDataTable.execSql("delete from [IxlanorHOSData] where BestTime < ?", new String[]{String.valueOf(daysAgoInServerTime.getMillis())});
        IxlanorEventRecordDao  ixlanorEventRecordDao = new IxlanorEventRecordDao();
        String ixlanorEventRecordCutOff = daysAgoInServerTime.toString(DateFormats.jodaTimestampFormat);
        ixlanorEventRecordDao.execSql("delete from [IxlanorEventRecord] where TimestampUtc < ?", new String[]{ixlanorEventRecordCutOff});
        // No failure status is set anywhere in this method, so an exception from any step leaves
        // the status at SUBMITTING.
        this.status = SubmissionStatus.SUCCESSFUL;
    }
}
