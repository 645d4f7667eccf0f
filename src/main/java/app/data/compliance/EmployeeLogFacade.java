/*
 * Finds, lists and saves a driver's daily logs through a DatabaseQueryExecutor, with one facade
 * per thread. getLogStore caches that executor per facade and rebuilds it when the session's
 * driver changes. Date lookups try the active local copy first, then the server copy, then the
 * submitted copy, and return the first one found or null. Listing uncertified dates runs a raw
 * query and then rechecks each date through findLogByDate. getDutyChangeEvent and
 * getDiagnosticEvent instead build their own EventQuery and pass a fixed list of rule-set type
 * codes with the device date plus one day.
 */
package app.data.compliance;

import android.database.Cursor;

import com.milafen.kmb.StringHelper;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.joda.time.DateTime;

import app.data.dao.DatabaseQueryExecutor;
import app.data.dao.EventQuery;
import datastore.DataStore;
import logging.Logger;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.rules.RulesetType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

public final class EmployeeLogFacade implements DataStore {
    /**
     * Session for the store; getLogStore swaps it for the current user when isSameDriver() reports
     * false.
     */
    public LogSession context;
    /**
     * Cached executor, built lazily by getLogStore.
     */
    public DatabaseQueryExecutor logStore;

    /** One facade per thread. */
    public static ThreadLocal instance;

    public EmployeeLogFacade(LogSession context) {
        this.context = context;
    }

    public static EmployeeLogFacade getDefaultInstance() {
        return getInstance(SessionState.getInstance().getCurrentUser());
    }

    public static synchronized EmployeeLogFacade getInstance(final LogSession session) {

        // The ThreadLocal is made once, and each thread's facade is built with the session passed
        // on this first call.
        if (EmployeeLogFacade.instance == null) {
            EmployeeLogFacade.instance = new ThreadLocal() {
                protected EmployeeLogFacade initialValue() {
                    return new EmployeeLogFacade(session);
                }
            };
        }

        return (EmployeeLogFacade) EmployeeLogFacade.instance.get();
    }

    public EmployeeLog findLogByDate(Date logDate) {
        DateTime dateTime = new DateTime(logDate);
        DatabaseQueryExecutor logStore = getLogStore();

        // Passes the date unchanged as a joda DateTime; unlike getLogByDate, no start-of-day
        // normalisation happens here.
        EmployeeLog myLog = logStore.findLogByDateAndCopyType(dateTime, LogCopyType.ACTIVE_LOCAL_LOG);

        if (myLog == null) {
            myLog = logStore.findLogByDateAndCopyType(dateTime, LogCopyType.SERVER_COPY);
        }

        if (myLog == null) {
            myLog = logStore.findLogByDateAndCopyType(dateTime, LogCopyType.SUBMITTED_LOG);
        }

        return myLog;
    }

    public EmployeeLog findLogByDateAndCode(Date logDate, String empCode) {
        DatabaseQueryExecutor logStore = getLogStore();
        // Same copy-type order as findLogByDate, matched by employee code and passing each copy
        // type's numeric code.
        EmployeeLog myLog = logStore.queryLogByCodeAndDate(empCode, logDate, LogCopyType.ACTIVE_LOCAL_LOG.code);

        if (myLog == null) {
            myLog = logStore.queryLogByCodeAndDate(empCode, logDate, LogCopyType.SERVER_COPY.code);
        }

        if (myLog == null) {
            myLog = logStore.queryLogByCodeAndDate(empCode, logDate, LogCopyType.SUBMITTED_LOG.code);
        }

        return myLog;
    }

    @Deprecated
    public EmployeeLog getLogByDate(Date logDate) {
        // Normalises the date to the start of the day under the current user's rule set and reads
        // only the active local copy.
        Date normalizedLogDate = EmployeeLogEldUtils.getStartOfDay(logDate, SessionState.getInstance().getCurrentUser().ruleSet);
        DatabaseQueryExecutor logStore = getLogStore();
        int copyType = LogCopyType.ACTIVE_LOCAL_LOG.code;
        LogSession session = logStore.session;
        EmployeeLog myLog;
        // Without a session on the store there is no driver key to query by, so the result is
        // null.
        if (session == null) {
            myLog = null;
        } else {
            // Bound in order: driver primary key, date formatted with the session's SQL date
            // format, copy type code.
            String[] args = {String.valueOf(session.driver.getPrimaryKey()),
                    DateFormats.getSqlDateFormat(session).format(normalizedLogDate), String.valueOf(copyType)};
            myLog = logStore.queryItem(DatabaseQueryExecutor.SELECT_LOG_BY_USER_DATE_AND_STATUS, args);
        }
        return myLog;
    }

    public EmployeeLog getLogByKey(Integer key) {
        EmployeeLogDataProxy logStore = getLogStore();
        // Unboxes the key, so a null key throws a NullPointerException.
        int keyValue = key;
        String[] args = {Integer.toString(keyValue)};
        return (EmployeeLog) logStore.queryItem(DatabaseQueryExecutor.SELECT_LOG_BY_KEY, args);
    }

    public ArrayList<Date> getUncertifiedLogDates() {
        DatabaseQueryExecutor logStore = getLogStore();
        ArrayList logDates = new ArrayList();
        String[] args = new String[1];
        LogSession session = logStore.session;
        args[0] = String.valueOf(session.driver.getPrimaryKey());
        logStore.openDatabase();
        // The inner query keeps the driver's logs with source status 1 or 3 and groups them to one
        // row per LogDate; the outer query keeps dates not certified and not exempt, newest first.
        Cursor cursor = logStore.rawQuery("select * from (select * from (select L.LogDate, L.IsCertified, L.IsExemptFromELDUse from EmployeeLog L where UserKey=? and L.LogsourceStatusEnum in (1,3) order by L.LogDate, L.LogSourceStatusEnum, L.Key) group by LogDate) where IsCertified=0 and isExemptFromELDUse=0 order by LogDate DESC",
                args);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // A date that fails to parse is logged and skipped, and the loop goes on with
                    // the next row.
                    logDates.add(DateFormats.getSqlDateFormat(session).parse(cursor.getString(0)));
                } catch (ParseException e) {
                    StringHelper.logException(e, new StringBuilder(), ": ", e, "UnhandledCatch");
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        ArrayList<Date> uncertifiedDates = new ArrayList<Date>();
        for (Date logDate : (ArrayList<Date>) logDates) {
            // Each date is rechecked against the log that findLogByDate picks and kept only when
            // that log is uncertified and needs ELD; the newest-first order is kept.
            EmployeeLog log = findLogByDate(logDate);
            if (log == null) {
                Logger.info("EmployeeLogFacade.FetchUncertifiedLogDates()",
                        "GetLogByDate(logDateItem) returned null.  No uncertified log for date: " + logDate.toString());
                continue;
            }
            if (log.isUncertified() && log.isEldRequired()) {
                uncertifiedDates.add(logDate);
            }
        }
        return uncertifiedDates;
    }

    public ArrayList getUserLogs() {
        DatabaseQueryExecutor logStore = getLogStore();
        // Selects logs with LogSourceStatusEnum 3 for the session's driver.
        String[] args = {"3", String.valueOf(logStore.session.driver.getPrimaryKey())};
        String[] columns = DatabaseQueryExecutor.ALL_COLUMNS;
        logStore.openDatabase();
        Cursor cursor = null;
        try {
            // Clears any earlier error, so checkLastError below reports only this query's failure.
            logStore.lastError = null;
            cursor = logStore.database.query(logStore.tableName, columns, "LogSourceStatusEnum = ? AND UserKey = ?", args, null, null, null);
        } catch (Exception e) {
            ErrorLogger.report(null, e);
            e.printStackTrace();
            logStore.lastError = e;
        }
        // readAll receives the cursor even when the query failed and left it null.
        ArrayList logs = logStore.readAll(cursor);
        if (cursor != null) {
            cursor.close();
        }
        // Runs after the cursor is closed, so a recorded query error surfaces only after cleanup.
        EmployeeLogDataProxy.checkLastError(logStore.lastError);
        return logs;
    }

    public ArrayList getLogs(boolean excludeLogForCurrentDate) {
        DatabaseQueryExecutor logStore = getLogStore();
        ArrayList loadedLogs = logStore.getAllLogs();

        if (excludeLogForCurrentDate) {
            Date deviceDate = DateFormats.getCurrentLogDate(context);
            // Truncates the current log date to local midnight with the deprecated Date
            // constructor; a log is dropped only when its date equals that instant exactly.
            Date currentLogDate = new Date(deviceDate.getYear(), deviceDate.getMonth(), deviceDate.getDate());
            Iterator it = loadedLogs.iterator();

            while (it.hasNext()) {
                EmployeeLog log = (EmployeeLog) it.next();
                if (currentLogDate.compareTo(log.getLogDate()) == 0) {
                    it.remove();
                }
            }
        }

        return loadedLogs;
    }

    public boolean hasUncertifiedLogsBefore(Date date) {
        DatabaseQueryExecutor logStore = getLogStore();
        // True when at least one uncertified log with source status 1 or 3 exists strictly before
        // the date, which is formatted with the session's log date format.
        return logStore.countItems("select count(1) from EmployeeLog where UserKey = ? AND IsCertified = 0 AND LogSourceStatusEnum in (1,3) AND LogDate < ? ",
                new String[]{String.valueOf(logStore.session.driver.getPrimaryKey()),
                        DateFormats.getSqlLogDateFormat(logStore.session).format(date)}) > 0;
    }

    public EmployeeLogEldEvent getDutyChangeEvent() {
        // Uses the device's current date plus one day as the date argument.
        Date yuloDate = DateFormats.addDays(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate(), 1);
        // Builds a fresh EventQuery from this.context on each call instead of using a cached
        // store, so the driver swap done in getLogStore does not happen here.
        EventQuery eventstore = new EventQuery(this.context, this.context.ruleSet.getTimeZone());
        ArrayList<RulesetType> values = new ArrayList<RulesetType>();
        values.add(new RulesetType(39));
        values.add(new RulesetType(40));
        values.add(new RulesetType(51));
        values.add(new RulesetType(52));
        return eventstore.findFirstEventOfTypes(this.context.driver.employeeId, yuloDate, values);
    }

    public EmployeeLogEldEvent getDiagnosticEvent() {
        Date yuloDate = DateFormats.addDays(((DeviceTimeKeeper)DeviceTimeKeeper.getInstance()).currentDate(), 1);
        EventQuery eventstore = new EventQuery(this.context, this.context.ruleSet.getTimeZone());
        ArrayList<RulesetType> values = new ArrayList<RulesetType>();
        values.add(new RulesetType(55));
        values.add(new RulesetType(56));
        values.add(new RulesetType(53));
        values.add(new RulesetType(54));
        values.add(new RulesetType(48));
        values.add(new RulesetType(49));
        return eventstore.findFirstEventOfTypes(this.context.driver.employeeId, yuloDate, values);
    }

    public void saveLog(EmployeeLog logToBeSaved, int saveMode) {
        DatabaseQueryExecutor logStore = getLogStore();

        Logger.info("EmpLog", String.format("EmpLogFacade.Save empCode: %s logDate: %s empHomeTerm: %s Tz.default: %s",
                context.driver.employeeCode, logToBeSaved.getLogDate(),
                context.ruleSet.getHomeTerminal(), TimeZone.getDefault().getDisplayName()));

        // saveMode is set on the shared store before save and stays set for later saves through
        // it.
        logStore.saveMode = saveMode;
        logStore.save(logToBeSaved);
    }

    public DatabaseQueryExecutor getLogStore() {
        // A new executor is built when none exists or the driver changed, after the context is
        // replaced by the current user.
        if (logStore == null || !context.isSameDriver()) {
            if (!context.isSameDriver()) {
                context = SessionState.getInstance().getCurrentUser();
            }

            logStore = new DatabaseQueryExecutor(context);
        }

        return logStore;
    }

    /**
     * Same priority order as findLogByDate, matched by employee id.
     */
    public EmployeeLog findLog(Date logDate, String employeeId) {
        DatabaseQueryExecutor logStore = getLogStore();
        EmployeeLog myLog = logStore.queryLogByEmployeeAndDate(employeeId, logDate, LogCopyType.ACTIVE_LOCAL_LOG.code);
        if (myLog == null) {
            myLog = logStore.queryLogByEmployeeAndDate(employeeId, logDate, LogCopyType.SERVER_COPY.code);
        }
        if (myLog == null) {
            myLog = logStore.queryLogByEmployeeAndDate(employeeId, logDate, LogCopyType.SUBMITTED_LOG.code);
        }
        return myLog;
    }
}
