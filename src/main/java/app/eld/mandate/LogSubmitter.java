/*
 * Sends employee logs to the web service and records the results locally. submitLocalLog sends a
 * whole log through saveLog. If that fails, it deletes duplicate event rows, copies cluster keys
 * from the downloaded server logs onto local rows, reloads the log and retries once. On success it
 * stores the related unidentified events, marks the log as submitted and flags its events.
 * submitContinuousLog instead appends a log's events and merges the server's cluster keys back
 * through mergeClusterPrimaryKeys; both paths end in markEventsSubmitted.
 */
package app.eld.mandate;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EmployeeLogSubmissionTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.DatabaseQueryExecutor;
import app.data.dao.EventQuery;
import app.logs.BaseController;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.state.SessionState;
import splitcompat.EldDevice;

public class LogSubmitter
        extends BaseController
{
    /**
     * Flags each event in memory and then saves it through the default EldEventFacade, one update
     * per event; an empty list does nothing.
     */
    public static void markEventsSubmitted(List<EmployeeLogEldEvent> events)
    {
        EldEventFacade facade = EldEventFacade.getDefault();
        for (EmployeeLogEldEvent event : events) {
            event.setSubmitted(true);
            facade.updateEvent(event, true);
        }
    }

    /**
     * Copies the server-assigned EncompassClusterPK of each remote event with a positive key onto
     * the client event with the same id, compared without case, and writes it to the local
     * EmployeeLogEldEvent row by id. mergeFrom must be non-null; nothing happens when either log
     * has no events.
     */
    public static void mergeClusterPrimaryKeys(EmployeeLog clientLog, EmployeeLog mergeFrom, LogSession session)
    {
        if (clientLog != null && clientLog.getEventList() != null && clientLog.getEventList().size() > 0)
        {
            if (mergeFrom.getEventList() != null && mergeFrom.getEventList().size() > 0)
            {
                // A null session falls back to the current user, whose ruleset time zone is used
                // to build the store.
                if (session == null) {
                    session = SessionState.getInstance().getCurrentUser();
                }
                EmployeeLogDataProxy<EmployeeLogEldEvent> store = new EventQuery(session, session.ruleSet.getTimeZone());
                if (clientLog.getEldEventList() != null && clientLog.getEventList() != null && mergeFrom.getEldEventList() != null && mergeFrom.getEventList() != null)
                {
                    for (EmployeeLogEldEvent remoteEvent : mergeFrom.getEventList()) {
                        // Events without a positive cluster key are skipped; the rest are searched
                        // linearly in the client list, so the cost grows with the product of the
                        // two list sizes.
                        if (remoteEvent.getEncompassClusterPK() > 0L)
                        {
                            String remoteEventId = remoteEvent.getEmployeeLogEldEventId();
                            EmployeeLogEldEvent matchingClientEvent = null;
                            for (Iterator<EmployeeLogEldEvent> clientEventIterator = clientLog.getEventList().iterator(); clientEventIterator.hasNext();)
                            {
                                EmployeeLogEldEvent clientEvent = clientEventIterator.next();
                                if (clientEvent.getEmployeeLogEldEventId().compareToIgnoreCase(remoteEventId) == 0) {
                                    matchingClientEvent = clientEvent;
                                    break;
                                }
                            }
                            if (matchingClientEvent != null) {
                                matchingClientEvent.setEncompassClusterPK(remoteEvent.getEncompassClusterPK());
                            }
                            // The row update runs by id even when no in-memory match was found, so
                            // the database can hold the key while clientLog does not.
                            store.execSql("UPDATE EmployeeLogEldEvent SET EncompassClusterPK = ? WHERE EmployeeLogEldEventId = ?", new String[] { Long.toString(remoteEvent.getEncompassClusterPK()), remoteEvent.getEmployeeLogEldEventId() });
                        }
                    }
                    if ((mergeFrom.getRelatedUnidentifiedEventList() != null) && (mergeFrom.getRelatedUnidentifiedEventList().getEldEvents().size() > 0))
                    {
                        for (EmployeeLogEldEvent remoteEvent : mergeFrom.getRelatedUnidentifiedEventList().getEldEvents())
                        {
                            if (remoteEvent.getEncompassClusterPK() > 0L)
                            {
                                // Related unidentified events are looked up with findRelatedEvent
                                // instead of a scan, then updated the same way.
                                EmployeeLogEldEvent matchingClientEvent = clientLog.findRelatedEvent(remoteEvent.getEmployeeLogEldEventId());
                                if (matchingClientEvent != null) {
                                    matchingClientEvent.setEncompassClusterPK(remoteEvent.getEncompassClusterPK());
                                }
                                store.execSql("UPDATE EmployeeLogEldEvent SET EncompassClusterPK = ? WHERE EmployeeLogEldEventId = ?", new String[] { Long.toString(remoteEvent.getEncompassClusterPK()), remoteEvent.getEmployeeLogEldEventId() });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the log was sent, either on the first attempt or after the duplicate
     * and cluster key repair; a failed download or a log that cannot be reloaded leaves it false
     * and the log unmarked.
     */
    public boolean submitLocalLog(LogSession session, EmployeeLog log)
    {
        // For the duration of the call, the shared co-driver id and the DateFormats time zone are
        // switched to the log's owner and zone; both are set back to the session driver's at the
        // end.
        SessionState.getInstance().copilotStore.third = log.getEmployeeId();
        DateFormats.setTimeZone(log.getTimezone().getTimeZone());

        log.updateTeamDriverEnds(session);
        log.updateEventDistances();
        // This is the first attempt; false means saveLog caught an exception and has already
        // reported it.
        boolean shouldMarkSubmitted = saveLog(log);
        if (!shouldMarkSubmitted) {
            EventQuery em = new EventQuery(SessionState.getInstance().getCurrentUser(), SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone());

            List<String> duplicateIds = new ArrayList<>();

            // Event ids that occur more than once within the same log
            em.openDatabase();
            Cursor cDuplicateIds = em.rawQuery(
                    "SELECT COUNT([EmployeeLogEldEventId]) AS 'cnt', [EmployeeLogEldEventId] FROM [EmployeeLogEldEvent] " +
                            "WHERE [EventRecordStatus] = 1 " +
                            "GROUP BY [EmployeeLogEldEventId], [LogKey] " +
                            "HAVING [cnt] > 1", new String[] {});

            // Column 1 is the event id. An id duplicated in two different logs is listed twice,
            // and the second pass finds only rows already reduced to RowNum 0, so it deletes
            // nothing.
            if (cDuplicateIds != null && cDuplicateIds.moveToFirst()) {
                while (!cDuplicateIds.isAfterLast()) {
                    duplicateIds.add(cDuplicateIds.getString(1));
                    cDuplicateIds.moveToNext();
                }
            }
            if (cDuplicateIds != null) {
                cDuplicateIds.close();
            }

            // Keep the first row of each duplicate and delete the others
            for (String curDupeId: duplicateIds) {
                em.openDatabase();
                // RowNum counts the rows with the same id and LogKey but a smaller Key, so the
                // lowest Key in each log gets 0 and is kept. Keys 7, 12 and 15 give 0, 1 and 2, so
                // 12 and 15 are deleted. Only rows with EventRecordStatus 1 are counted or deleted.
                Cursor cKeysToDelete = em.rawQuery(
                        "SELECT e.[Key], (SELECT COUNT(*) FROM [EmployeeLogEldEvent] e2 WHERE e.[EmployeeLogEldEventId] = e2.[EmployeeLogEldEventId] AND e.[LogKey] = e2.[LogKey] AND e2.[Key] < e.[Key] AND e2.[EventRecordStatus] = 1 ) AS 'RowNum' " +
                                "FROM [EmployeeLogEldEvent] e WHERE [EmployeeLogEldEventId] = ? AND e.[EventRecordStatus] = 1", new String[]{curDupeId});
                if (cKeysToDelete != null && cKeysToDelete.moveToFirst()) {
                    while (!cKeysToDelete.isAfterLast()) {
                        if (cKeysToDelete.getInt(1) > 0) {
                            // The delete matches on Key alone, so it removes just that one row.
                            em.execSql("delete from EmployeeLogEldEvent where Key = ?", new String[]{cKeysToDelete.getString(0)});
                        }
                        cKeysToDelete.moveToNext();
                    }
                }
                if (cKeysToDelete != null) {
                    cKeysToDelete.close();
                }
            }

            ErrorLogger.logInfo("Resolving duplicate cluster PK's and retrying.", false);

            List<EmployeeLog> remoteLogs = null;
            // downloaded turns false when downloadLogs throws; the exception is reported and the
            // retry is skipped, so the method returns false.
            boolean downloaded = true;
            try {
                remoteLogs = ((AppContext) AppContext.getInstance()).getMandateController().downloadLogs(session, log.getLogStartDate(), log.getLogEndDate(), true);
            } catch (Exception e) {
                HandleException(e, SessionState.getString(R.string.submitlocallogstodmo));
                downloaded = false;
            }

            if (downloaded) {
                for (EmployeeLog remoteLog: remoteLogs) {
                    EventQuery localStore = new EventQuery(SessionState.getInstance().getCurrentUser(), SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone());
                    if (remoteLog.getEldEventList() != null && remoteLog.getEventList() != null) {
                        for (EmployeeLogEldEvent event: remoteLog.getEventList()) {
                            // Local rows are matched on type, code, origin, sequence number and
                            // date-time rather than on event id, and each match gets the
                            // downloaded cluster key; the date-time is formatted with the local
                            // store's time zone.
                            localStore.execSql("UPDATE EmployeeLogEldEvent SET EncompassClusterPK = ? WHERE EventType  = ? AND EventCode = ? AND EventRecordOrigin = ? AND EventSequenceIdNumber = ? AND EventDateTime = ?",
                                            new String[] { Long.toString(event.getEncompassClusterPK()), Integer.toString(event.getEventType().value), Integer.toString(event.getEventCode()), Integer.toString(event.getEventRecordOrigin().value), Integer.toString(event.getEventSequenceIdNumber()), DateFormats.getDateTimeFormat(localStore.timeZone).format(event.getEventDateTime()) });
                        }
                    }
                }

                EmployeeLogFacade facade = EmployeeLogFacade.getInstance(session);
                // The log is reloaded by date from the local store so the retry sends the repaired
                // rows; it replaces the log object that was passed in.
                log = facade.getLogByDate(log.getLogDate());

                if (log == null) {
                    ErrorLogger.logInfo("Could not reload log after resolving cluster PK's. Retry manually.", false);
                } else {
                    log.updateTeamDriverEnds(session);
                    log.updateEventDistances();
                    shouldMarkSubmitted = saveLog(log);
                }
            }
        }

        if (shouldMarkSubmitted) {
            EmployeeLogEldMandateController complianceService = ((AppContext) AppContext.getInstance()).getMandateController();
            // A missing related unidentified event list is replaced with an empty one, as
            // submitContinuousLog does.
            if (log.getRelatedUnidentifiedEventList() == null) {
                log.setRelatedUnidentifiedEventList(new EmployeeLogEldEventList());
            }
            List<EmployeeLogEldEvent> unidentified = log.getRelatedUnidentifiedEventList().getEldEvents();
            // Related unidentified events are saved under the log's primary key before the log row
            // is updated.
            complianceService.saveRelatedUnidentifiedEvents(log.getPrimaryKey(), unidentified);

            EmployeeLogDataProxy logStore = EmployeeLogFacade.getInstance(session).getLogStore();
            ContentValues values = new ContentValues();
            // Only LogSourceStatusEnum on the stored log row is set, to SUBMITTED_LOG;
            // updateValues is also given a message to use for a log without a primary key.
            app.data.dao.ColumnValues.putInt(values, DatabaseQueryExecutor.Column.LogSourceStatusEnum, LogCopyType.SUBMITTED_LOG.code);
            logStore.updateValues(log, values, "Can't set log status without PK.");

            // Both the log's events and its related unidentified events are flagged and saved one
            // by one.
            markEventsSubmitted(log.getEventList());
            markEventsSubmitted(unidentified);
        }

        SessionState.getInstance().copilotStore.third = session.driver.employeeId;
        DateFormats.setTimeZone(session.ruleSet.getTimeZone());

        return shouldMarkSubmitted;
    }

    /**
     * Builds one EmployeeLogSubmissionTask per log, in list order, each holding this submitter and
     * the session; nothing is sent here.
     */
    public final ArrayList<EmployeeLogSubmissionTask> createSubmissionTasks(LogSession session, ArrayList<EmployeeLog> eldLogsToSubmit)
    {
        ArrayList<EmployeeLogSubmissionTask> submissionTasks = new ArrayList<>();
        for (EmployeeLog log : eldLogsToSubmit) {
            submissionTasks.add(new EmployeeLogSubmissionTask(this, session, log));
        }
        return submissionTasks;
    }

    /**
     * Returns true when submitLog completes, and false after reporting any exception through
     * HandleException, with the same message for I/O and other errors.
     */
    public final boolean saveLog(EmployeeLog log)
    {
        try
        {
            RestWebServiceHelper helper = new RestWebServiceHelper();
            helper.submitLog(log);
            return true;
        }
        catch (IOException e)
        {
            HandleException(e, SessionState.getString(R.string.submitlocallogstodmo));
        }
        catch (Exception e)
        {
            HandleException(e, SessionState.getString(R.string.submitlocallogstodmo));
        }
        return false;
    }

    /**
     * Appends a log's events to the server copy. It returns true when this is done, and also when
     * session, log or its events are missing and nothing is sent. It returns false with no network
     * or after a JSON or I/O error; other exceptions pass to the caller.
     */
    public final boolean submitContinuousLog(LogSession session, EmployeeLog log)
    {
        if (!getIsNetworkAvailable()) {
            return false;
        }
        boolean success = false;
        try
        {
            if ((session != null) && (log != null) && (log.getEventList() != null) && (log.getEventList().size() > 0))
            {
                // A missing unidentified list is replaced by an empty one, so the later reads of
                // its events need no null check.
                if (log.getRelatedUnidentifiedEventList() == null) {
                    log.setRelatedUnidentifiedEventList(new EmployeeLogEldEventList());
                }
                // The team driver and EOBR failure lists are replaced with empty lists on the log
                // object before it is sent.
                log.setTeamDriverList(new ArrayList<>());
                log.setEobrFailureList(new ArrayList<>());

                RestWebServiceHelper helper = new RestWebServiceHelper(new EldDevice(session));
                EmployeeLog savedLog = helper.appendEventsToLog(log);
                // A null reply leaves the local cluster keys unchanged, but the events are still
                // saved and flagged as submitted.
                if (savedLog != null) {
                    mergeClusterPrimaryKeys(log, savedLog, session);
                }
                EmployeeLogEldMandateController complianceService = ((AppContext) AppContext.getInstance()).getMandateController();
                List<EmployeeLogEldEvent> unidentified = log.getRelatedUnidentifiedEventList().getEldEvents();
                complianceService.saveRelatedUnidentifiedEvents(log.getPrimaryKey(), unidentified);

                markEventsSubmitted(log.getEventList());
                markEventsSubmitted(log.getRelatedUnidentifiedEventList().getEldEvents());

                if (session.isCompleteLog())
                {
                    // The server log's date is preferred; without a reply, the local log's date is
                    // used.
                    complianceService.updateLogForDate(session, savedLog != null ? savedLog.getLogDate() : log.getLogDate());
                }
            }
            success = true;
        }
        catch (JsonSyntaxException e)
        {
            HandleException(e, "submitEmployeeLogForContinuousSubmission");
        }
        catch (IOException e)
        {
            HandleException(e, "submitEmployeeLogForContinuousSubmission");
        }
        return success;
    }
}
