/*
 * Maps EmployeeLog objects to rows of the EmployeeLog table and back, and offers queries that pick
 * logs by date, date range, copy type or employee. The overridden hooks of EmployeeLogDataProxy
 * supply the key lookup, the row values, the row reader, and the saving and loading of each log's
 * ELD events and team drivers. Every method shares two pieces of state. The session's driver key
 * fills UserKey, and its rule-set time zone picks the date formats. saveMode serves as the copy
 * type in both the key lookup and the written row, so set it before saving.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.EmployeeLogDataProxy;
import app.logs.LogSession;
import app.rules.CddDeferral;
import app.rules.DriverType;
import app.rules.ExemptLogType;
import app.rules.LogCopyType;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.ProxyBase;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * DAO of the EmployeeLog table: one row per log day of a user ([User] row UserKey) and copy
 * (LogSourceStatusEnum = LogCopyType code: 1 active local, 2 submitted, 3 server copy). LogDate is
 * stored in the session's SQL date format. A log's ELD events are saved and loaded with it
 * (EmployeeLogEldEvent rows of its key).
 */
public final class DatabaseQueryExecutor extends EmployeeLogDataProxy<EmployeeLog> {
    /**
     * Passed to selectColumns with Column to build SELECT's column list, and assigned to the
     * inherited tableName in the constructor.
     */
    public static final String TABLE = "EmployeeLog";

    /**
     * Read on every call rather than cached. The driver's primary key fills UserKey in writes, key
     * lookups and most queries, and the ruleSet time zone selects the formats, so changing either
     * changes which rows later calls find.
     */
    public final LogSession session;
    /** The copy type code (LogCopyType) written by save. */
    public int saveMode = LogCopyType.ACTIVE_LOCAL_LOG.code;

    /**
     * Sets the inherited tableName and dateFormat fields. The LogDate and timestamp conversions in
     * this class use the zone-dependent dateFormat() and timestampFormat() instead of that field.
     */
    public DatabaseQueryExecutor(LogSession session) {
        super(EmployeeLog.class);
        this.session = session;
        this.tableName = TABLE;
        this.dateFormat = DateFormats.DB_PATTERN;
    }

    /** Column names of the EmployeeLog table. */
    public enum Column {
        Key, UserKey, LogDate, LogSourceStatusEnum, HasReturnedToLocation, DriverType, Ruleset, Timezone,
        MobileStartTimestamp, MobileEndTimestamp, MobileRecordedDistance, MobileEobrIdentifier,
        IsShortHaulExceptionUsed, WeeklyResetStartTimestamp, CanadaDeferralType, IsHaulingExplosives,
        IsExemptFrom30MinBreakRequirement, IsWeeklyResetUsed, IsWeeklyResetUsedOverridden,
        IsOperatesSpecificVehiclesForOilfield, IsNonCDLShortHaulExceptionUsed, ExemptLogType, IsCertified,
        IsExemptFromELDUse, EldIdentifier
    }

    /**
     * Built once at class load from Column in declaration order, so ALL_COLUMNS[0] is "Key" and
     * ALL_COLUMNS[2] is "LogDate". Each entry is the constant's name, so renaming a constant
     * renames the column it refers to.
     */
    public static final String[] ALL_COLUMNS;

    static {
        Column[] columns = Column.values();
        ALL_COLUMNS = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ALL_COLUMNS[i] = columns[i].name();
        }
    }

    /**
     * The left join still returns a log whose UserKey has no [User] row, with a null EmployeeId
     * that fromCursor reads with getStringOrNull. The trailing space lets each query append its
     * where clause directly.
     */
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, TABLE)
            + ", [User].[EmployeeId] as EmployeeId from [EmployeeLog] left join [User] on [EmployeeLog].[UserKey] = [User].[Key] ";
    /**
     * Sorts by date, then copy type code, then key. On one date an active local copy (1) comes
     * before a server copy (3), and rows equal in both come out lowest key first.
     */
    private static final String ORDER = " order by [EmployeeLog].[LogDate], [EmployeeLog].[LogSourceStatusEnum], [EmployeeLog].[Key]";

    /** Args: user key, log date, copy type code. */
    public static final String SELECT_LOG_BY_USER_DATE_AND_STATUS = SELECT
            + "where [EmployeeLog].[UserKey] = ? and date([EmployeeLog].[LogDate]) = date(?) and [EmployeeLog].[LogSourceStatusEnum] = ?" + ORDER;
    /** Args: key. */
    public static final String SELECT_LOG_BY_KEY = SELECT + "where [EmployeeLog].[Key] = ?";
    /** Args: employee code, log date, copy type code. */
    public static final String SELECT_LOG_BY_CODE_DATE_AND_STATUS = SELECT
            + "where [User].[EmployeeCode] = ? and [EmployeeLog].[LogDate] = ? and [EmployeeLog].[LogSourceStatusEnum] = ?" + ORDER;
    /** Args: user key, first date, last date: the user's local and server logs in that range. */
    public static final String LOGS_BY_DATE_RANGE = SELECT + "where [EmployeeLog].[UserKey] = ?"
            + " and [EmployeeLog].[LogDate] >= ? and [EmployeeLog].[LogDate] <= ? and [EmployeeLog].[LogSourceStatusEnum] in (1,3)" + ORDER;
    /** Args: user key: the user's local and server logs. */
    public static final String SELECT_EVENTS_BY_USER = SELECT
            + "where [EmployeeLog].[UserKey] = ? and [EmployeeLog].[LogSourceStatusEnum] in (1,3)" + ORDER;
    /** Args: user key: the user's logs not submitted yet (active local copies). */
    public static final String SELECT_UNSUBMITTED_LOGS_BY_USER = SELECT
            + "where [EmployeeLog].[UserKey] = ? and [EmployeeLog].[LogSourceStatusEnum] = 1" + ORDER;
    /** Args: user key, log date. */
    public static final String SELECT_LOGS_BY_DATE = SELECT
            + "where [EmployeeLog].[UserKey] = ? and [EmployeeLog].[LogDate] = ? and [EmployeeLog].[LogSourceStatusEnum] in (1,3)" + ORDER;
    /** Args: user key. */
    public static final String SELECT_LOCAL_LOGS_BY_USER = SELECT
            + "where [EmployeeLog].[UserKey] = ? and [EmployeeLog].[LogSourceStatusEnum] = 1" + ORDER;
    /** Args: user key. */
    public static final String SELECT_SERVER_LOGS_BY_USER = SELECT
            + "where [EmployeeLog].[UserKey] = ? and [EmployeeLog].[LogSourceStatusEnum] = 3" + ORDER;
    /**
     * Args: user key, user key, log date, the date two days later, the next day: the user's first
     * local or server log after the log date within two days, from the next day on.
     */
    public static final String SELECT_NEAREST_LOG = SELECT + "where [EmployeeLog].[UserKey] = ? and [EmployeeLog].[LogDate] ="
            + " (select min([LogDate]) from [EmployeeLog] where [UserKey] = ? and [LogDate] > ? and [LogDate] <= ?"
            + " and [LogSourceStatusEnum] in (1,3)) and [EmployeeLog].[LogDate] >= ? and [EmployeeLog].[LogSourceStatusEnum] in (1,3)" + ORDER;
    /** No args: every log. */
    public static final String SELECT_ALL_LOGS = SELECT + ORDER;

    /**
     * Compares LogDate as a plain string, not through date(), so the argument must be formatted
     * exactly as toContentValues wrote it. Because the format takes the session time zone, the
     * same Date can give a different day string after a zone change, and this lookup then misses
     * the existing row.
     */
    private static final String KEY_QUERY =
            "select [Key] from [EmployeeLog] where [UserKey] = ? and [LogDate] = ? and [LogSourceStatusEnum] = ?";

    /**
     * Built anew on each call from the session's current rule-set time zone. LogDate is written,
     * read and matched with it, so the three stay consistent only while that zone is unchanged.
     */
    private DateFormat dateFormat() {
        return DateFormats.getSqlDateFormat(session.ruleSet.getTimeZone());
    }

    /**
     * Used for the three timestamp columns; toContentValues and fromCursor fetch it once and reuse
     * it for all three.
     */
    private DateFormat timestampFormat() {
        return DateFormats.getSqlTimestampFormat(session.ruleSet.getTimeZone());
    }

    @Override
    public String getKeyQuery() {
        return KEY_QUERY;
    }

    /**
     * The argument order matches KEY_QUERY's placeholders: user key, LogDate string, copy type.
     * The user key comes from the session driver rather than the log, and the copy type from
     * saveMode. Saving one log with saveMode 1 and then with 3 therefore looks up two different
     * rows.
     */
    @Override
    public String[] getKeyArgs(ProxyBase item) {
        EmployeeLog log = (EmployeeLog) item;
        return new String[]{String.valueOf(session.driver.getPrimaryKey()), dateFormat().format(log.getLogDate()),
                String.valueOf(saveMode)};
    }

    /**
     * Together with getSelectionArgs, selects the session driver's local and server copies (codes
     * 1 and 3) and leaves submitted copies out.
     */
    @Override
    public String getSelectQuery() {
        return SELECT_EVENTS_BY_USER;
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{String.valueOf(session.driver.getPrimaryKey())};
    }

    /**
     * Key is not written. UserKey and LogSourceStatusEnum come from the session driver and
     * saveMode rather than from the log, so the same object can be stored under another driver or
     * copy type.
     */
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EmployeeLog log = (EmployeeLog) item;
        ContentValues values = new ContentValues();
        DateFormat timestamps = timestampFormat();
        ColumnValues.putLong(values, Column.UserKey, session.driver.getPrimaryKey());
        ColumnValues.putDate(values, Column.LogDate, log.getLogDate(), dateFormat());
        ColumnValues.putInt(values, Column.LogSourceStatusEnum, saveMode);
        ColumnValues.putBoolean(values, Column.HasReturnedToLocation, log.hasReturnedToLocation());
        // This and the other .code reads (ruleset, time zone, Canada deferral, exempt log type)
        // dereference the getters' results directly. Each must be non-null, or this method throws
        // NullPointerException.
        ColumnValues.putInt(values, Column.DriverType, log.getDriverType().code);
        ColumnValues.putInt(values, Column.Ruleset, log.getRuleset().code);
        ColumnValues.putInt(values, Column.Timezone, log.getTimezone().code);
        ColumnValues.putDate(values, Column.MobileStartTimestamp, log.getMobileStartTimestamp(), timestamps);
        ColumnValues.putDate(values, Column.MobileEndTimestamp, log.getMobileEndTimestamp(), timestamps);
        ColumnValues.putFloat(values, Column.MobileRecordedDistance, log.getMobileRecordedDistance());
        ColumnValues.put(values, Column.MobileEobrIdentifier, log.getMobileEobrIdentifier());
        ColumnValues.putBoolean(values, Column.IsShortHaulExceptionUsed, log.isShortHaulExceptionUsed());
        ColumnValues.putDate(values, Column.WeeklyResetStartTimestamp, log.getWeeklyResetStartTimestamp(), timestamps);
        ColumnValues.putInt(values, Column.CanadaDeferralType, log.getCanadaDeferralType().code);
        ColumnValues.putBoolean(values, Column.IsHaulingExplosives, log.isHaulingExplosives());
        ColumnValues.putBoolean(values, Column.IsExemptFrom30MinBreakRequirement, log.isExemptFrom30MinBreakRequirement());
        ColumnValues.putBoolean(values, Column.IsWeeklyResetUsed, log.isWeeklyResetUsed());
        ColumnValues.putBoolean(values, Column.IsWeeklyResetUsedOverridden, log.isWeeklyResetUsedOverridden());
        ColumnValues.putBoolean(values, Column.IsOperatesSpecificVehiclesForOilfield, log.isOperatesSpecificVehiclesForOilfield());
        ColumnValues.putBoolean(values, Column.IsNonCDLShortHaulExceptionUsed, log.isNonCDLShortHaulExceptionUsed());
        ColumnValues.putInt(values, Column.ExemptLogType, log.getExemptLogType().code);
        ColumnValues.putBoolean(values, Column.IsCertified, log.isCertified());
        ColumnValues.putBoolean(values, Column.IsExemptFromELDUse, log.isExemptFromELDUse());
        ColumnValues.put(values, Column.EldIdentifier, log.getEldIdentifier());
        return values;
    }

    /**
     * Fills a new EmployeeLog from the current cursor row. The last argument of each ColumnValues
     * getter is passed as a fallback; the type holders get 2, 53 and 2 for driver type, ruleset
     * and time zone. UserKey and LogSourceStatusEnum are not read back, so a loaded log's copy
     * type is known only from the query that found it.
     */
    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EmployeeLog log = newInstance();
        DateFormat timestamps = timestampFormat();
        log.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        // EmployeeId is the alias SELECT gives the joined [User].[EmployeeId]. It is not a Column
        // constant and toContentValues never writes it.
        log.setEmployeeId(ColumnValues.getStringOrNull(cursor, "EmployeeId"));
        // Parsed with the same zone-dependent format toContentValues wrote it with. A row written
        // under one session time zone and read under another can therefore yield a shifted Date.
        log.setLogDate(ColumnValues.getDate(cursor, Column.LogDate, dateFormat()));
        log.setHasReturnedToLocation(ColumnValues.getBoolean(cursor, Column.HasReturnedToLocation, false));
        log.setDriverType(new DriverType(ColumnValues.getInt(cursor, Column.DriverType, 2)));
        log.setRuleset(new RulesetType(ColumnValues.getInt(cursor, Column.Ruleset, 53)));
        log.setTimezone(new TimeZoneHolder(ColumnValues.getInt(cursor, Column.Timezone, 2)));
        log.setMobileStartTimestamp(ColumnValues.getDate(cursor, Column.MobileStartTimestamp, timestamps));
        log.setMobileEndTimestamp(ColumnValues.getDate(cursor, Column.MobileEndTimestamp, timestamps));
        log.setMobileRecordedDistance(ColumnValues.getFloat(cursor, Column.MobileRecordedDistance, 0f));
        log.setMobileEobrIdentifier(ColumnValues.getString(cursor, Column.MobileEobrIdentifier, null));
        log.setShortHaulExceptionUsed(ColumnValues.getBoolean(cursor, Column.IsShortHaulExceptionUsed, false));
        log.setWeeklyResetStartTimestamp(ColumnValues.getDate(cursor, Column.WeeklyResetStartTimestamp, timestamps));
        log.setCanadaDeferralType(new CddDeferral(ColumnValues.getInt(cursor, Column.CanadaDeferralType, 0)));
        log.setHaulingExplosives(ColumnValues.getBoolean(cursor, Column.IsHaulingExplosives, false));
        log.setExemptFrom30MinBreakRequirement(ColumnValues.getBoolean(cursor, Column.IsExemptFrom30MinBreakRequirement, false));
        log.setWeeklyResetUsed(ColumnValues.getBoolean(cursor, Column.IsWeeklyResetUsed, false));
        log.setWeeklyResetUsedOverridden(ColumnValues.getBoolean(cursor, Column.IsWeeklyResetUsedOverridden, false));
        log.setOperatesSpecificVehiclesForOilfield(ColumnValues.getBoolean(cursor, Column.IsOperatesSpecificVehiclesForOilfield, false));
        log.setNonCDLShortHaulExceptionUsed(ColumnValues.getBoolean(cursor, Column.IsNonCDLShortHaulExceptionUsed, false));
        log.setExemptLogType(new ExemptLogType(ColumnValues.getInt(cursor, Column.ExemptLogType, 0)));
        log.setCertified(ColumnValues.getBoolean(cursor, Column.IsCertified, false));
        log.setExemptFromELDUse(ColumnValues.getBoolean(cursor, Column.IsExemptFromELDUse, false));
        log.setEldIdentifier(ColumnValues.getString(cursor, Column.EldIdentifier, null));
        return log;
    }

    /**
     * The long key is cast to int, so a key above Integer.MAX_VALUE wraps: 2147483648 becomes
     * -2147483648. saveChildren makes the same cast for each event's log key.
     */
    private EventQuery eventStore(long logKey) {
        return new EventQuery(session, (int) logKey, session.ruleSet.getTimeZone());
    }

    /** Saves the log's events and team drivers under its key. */
    @Override
    public void saveChildren(ProxyBase item) {
        // The log's primary key must already be set, since every event and the team driver list
        // are stored under it.
        EmployeeLog log = (EmployeeLog) item;
        EventQuery events = eventStore(log.getPrimaryKey());
        for (EmployeeLogEldEvent event : log.getEventList()) {
            // Each event is stamped with this log's key before it is saved, so an event taken from
            // another log is relinked to this one.
            event.setLogKey((int) log.getPrimaryKey());
            events.save(event);
        }
        new TeamDriverDao(log.getPrimaryKey()).saveAll(log.getTeamDriverList());
    }

    /** Gives the log the events (in time order) and team drivers stored under its key. */
    @Override
    public void loadChildren(ProxyBase item) {
        EmployeeLog log = (EmployeeLog) item;
        EventQuery events = eventStore(log.getPrimaryKey());
        // The log key is the only argument of EventQuery.SELECT_ALL_BY_LOG_KEY, and the rows it
        // finds become the events of getEldEventList.
        log.getEldEventList().setEvents(events.queryList(EventQuery.SELECT_ALL_BY_LOG_KEY,
                new String[]{String.valueOf(log.getPrimaryKey())}));
        log.setTeamDriverList(new TeamDriverDao(log.getPrimaryKey()).getTeamDrivers());
    }

    /** The session user's log of that date and copy type, or null. */
    public EmployeeLog findLogByDateAndCopyType(DateTime logDate, LogCopyType copyType) {
        // The DateTime is converted to a Date and formatted in the session zone. The query wraps
        // both sides in date(), so a stored LogDate with a time part still matches this day,
        // unlike the exact string match of the other lookups.
        return queryItem(SELECT_LOG_BY_USER_DATE_AND_STATUS, new String[]{
                String.valueOf(session.driver.getPrimaryKey()), dateFormat().format(logDate.toDate()),
                String.valueOf(copyType.code)});
    }

    /** The log of the employee (employee code) of that date and copy type code, or null. */
    public EmployeeLog queryLogByCodeAndDate(String employeeCode, Date logDate, int copyType) {
        // Matches through the join on [User].[EmployeeCode], so it can return any user's log, not
        // only the session driver's. LogDate must equal the formatted string exactly.
        return queryItem(SELECT_LOG_BY_CODE_DATE_AND_STATUS,
                new String[]{employeeCode, dateFormat().format(logDate), String.valueOf(copyType)});
    }

    /** The session user's local and server logs, by date. */
    public ArrayList getAllLogs() {
        // The raw ArrayList leaves callers to cast each element to EmployeeLog.
        return loadAll();
    }

    /** The dates of the user's local and server logs from start to end (both included), in order, each once. */
    public ArrayList<Date> getLogDatesInRange(Date start, Date end) {
        // Deduplicates with contains, i.e. Date.equals, keeping query order: rows D1 local, D1
        // server, D2 local give [D1, D2]. contains is a linear scan, so the cost grows with the
        // square of the row count.
        ArrayList<Date> dates = new ArrayList<>();
        // Both bounds are formatted like LogDate and the query compares the strings, so both end
        // days are included as long as the format sorts like the dates it encodes.
        for (Object item : queryList(LOGS_BY_DATE_RANGE, new String[]{String.valueOf(session.driver.getPrimaryKey()),
                dateFormat().format(start), dateFormat().format(end)})) {
            Date logDate = ((EmployeeLog) item).getLogDate();
            if (!dates.contains(logDate)) {
                dates.add(logDate);
            }
        }
        return dates;
    }

    /** Args: employee id, log date, copy type. */
    public static final String SELECT_LOG_BY_EMPLOYEE_DATE_AND_STATUS = SELECT
            + "where [User].[EmployeeId] = ? and [EmployeeLog].[LogDate] = ? and [EmployeeLog].[LogSourceStatusEnum] = ?" + ORDER;

    /**
     * Works like queryLogByCodeAndDate but matches [User].[EmployeeId], the value fromCursor sets
     * on each log, so it also reaches other users' logs.
     */
    public EmployeeLog queryLogByEmployeeAndDate(String employeeId, Date logDate, int copyType) {
        return queryItem(SELECT_LOG_BY_EMPLOYEE_DATE_AND_STATUS,
                new String[]{employeeId, dateFormat().format(logDate), String.valueOf(copyType)});
    }
    /** The session user's local and server logs from start to end (both dates included). */
    public ArrayList getLogsBetween(Date start, Date end) {
        // Uses the same query and arguments as getLogDatesInRange but without deduplication. A day
        // with both a local and a server copy appears twice, local first per ORDER.
        return queryList(LOGS_BY_DATE_RANGE, new String[]{String.valueOf(session.driver.getPrimaryKey()),
                dateFormat().format(start), dateFormat().format(end)});
    }
}
