/*
 * Maps ELD cycle-change records to and from rows of the EmployeeLogEldEventCycleChange table, and
 * holds the SQL used to read them back. A save goes through saveChange, which locks on the record
 * class before handing off to the base save. toContentValues first looks for an existing row by
 * log key, event time and sequence id, which is the getKeyQuery and buildQueryArgs pair. If it
 * finds one, it sets that row's primary key on the record, then fills in a sequence id if none is
 * assigned. fromCursor rebuilds a record from any SELECT_* query, and the unsubmitted queries add
 * employee, log date and company columns through joins.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.EmployeeLogDataProxy;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.peltevia.SequenceIdGenerator;
import app.logs.LogSession;
import app.util.RandomIdSource;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.ProxyBase;

public final class EldEventCycleChangeDao extends EmployeeLogDataProxy {
    /**
     * Every EventDateTime and AnnotationDateTime is written and parsed with this session's
     * date-time format, and so are the key lookup arguments, so stored text and query text compare
     * equal.
     */
    public final LogSession settings;
    /**
     * Each DAO instance has its own generator. It supplies sequence ids for records that reach
     * toContentValues still holding the -2 placeholder.
     */
    public final SequenceIdGenerator idGenerator;

    /**
     * toString returns the bare column name. The static block passes this enum to selectColumns to
     * build the one column list used by every SELECT_* string, so a column added here appears in
     * all of them.
     */
    public enum Column {
        Key("Key"),
        LogKey("LogKey"),
        EmployeeLogEldEventCycleChangeId("EmployeeLogEldEventCycleChangeId"),
        DriverOriginatorUserId("DriverOriginatorUserId"),
        EncompassOriginatorUserId("EncompassOriginatorUserId"),
        EventSequenceIdNumber("EventSequenceIdNumber"),
        EventRecordStatus("EventRecordStatus"),
        EventRecordOrigin("EventRecordOrigin"),
        EventType("EventType"),
        EventCode("EventCode"),
        EventDateTime("EventDateTime"),
        AnnotationDateTime("AnnotationDateTime"),
        EventComment("EventComment"),
        Cycle("Cycle"),
        RuleSet("RuleSet"),
        EobrSerialNumber("EobrSerialNumber"),
        IsSubmitted("IsSubmitted");

        public final String columnName;

        Column(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public final String toString() {
            return columnName;
        }
    }

    /**
     * Passes the record class to the base proxy and sets the table name it works on. fromCursor
     * casts the result of newInstance to this same record type.
     */
    public EldEventCycleChangeDao(LogSession settings) {
        super(EmployeeLogEldEventCycleChange.class);
        this.settings = settings;
        tableName = "EmployeeLogEldEventCycleChange";
        idGenerator = new SequenceIdGenerator(new RandomIdSource());
    }

    /**
     * These are assigned once in the static block below, before any instance exists. Each takes
     * LogKey as its first placeholder, except SELECT_BY_KEY, which takes the row key.
     */
    public static final String SELECT_BY_KEY;
    public static final String SELECT_BY_LOG_KEY_AND_ID;
    public static final String SELECT_BY_LOG_KEY_DATE_SEQ;
    public static final String SELECT_BY_LOG_KEY;
    public static final String SELECT_ACTIVE_BY_LOG_KEY;
    public static final String SELECT_LATEST_BY_LOG_KEY;

    /**
     * The argument order must match the three placeholders of getKeyQuery and
     * SELECT_BY_LOG_KEY_DATE_SEQ: log key, event time, sequence id. The time is formatted with the
     * same formatter toContentValues writes with, so the text comparison in SQL matches.
     */
    public final String[] buildQueryArgs(EmployeeLogEldEventCycleChange change) {
        return new String[]{String.valueOf(change.getLogKey()),
                DateFormats.dateTimeFormat(settings).format(change.getEventDateTime()),
                String.valueOf(change.getEventSequenceIDNumber())};
    }

    @Override
    public final String[] getKeyArgs(ProxyBase item) {
        // Only cycle-change records are accepted; any other ProxyBase fails the cast with
        // ClassCastException.
        return buildQueryArgs((EmployeeLogEldEventCycleChange) item);
    }

    @Override
    public final ContentValues toContentValues(ProxyBase item) {
        EmployeeLogEldEventCycleChange change = (EmployeeLogEldEventCycleChange) item;
        ContentValues cv = new ContentValues();
        // Looks for a stored row with the same log key, event time and sequence id. When one
        // exists, its key is set on the record before the values are built. The lookup uses the
        // sequence id as it stands on entry, before the placeholder check below replaces it.
        Long key = findPrimaryKey(buildQueryArgs(change));
        if (key != null)
            change.setPrimaryKey(key);

        ColumnValues.put(cv, Column.LogKey, change.getLogKey());
        // -2 marks a sequence id that has not been assigned yet
        if (change.getEventSequenceIDNumber() == -2)
            change.setEventSequenceIDNumber(idGenerator.nextSequenceId());
        // Any newly generated id was written back onto the record above, so the caller's object
        // keeps the value that is stored here.
        ColumnValues.putInt(cv, Column.EventSequenceIdNumber, change.getEventSequenceIDNumber());
        ColumnValues.put(cv, Column.EmployeeLogEldEventCycleChangeId, change.getEmployeeLogEldEventCycleChangeId());
        ColumnValues.put(cv, Column.DriverOriginatorUserId, change.getDriverOriginatorUserId());
        ColumnValues.put(cv, Column.EncompassOriginatorUserId, change.getEncompassOriginatorUserId());
        ColumnValues.put(cv, Column.EventRecordStatus, change.getEventRecordStatus());
        ColumnValues.put(cv, Column.EventRecordOrigin, change.getEventRecordOrigin());
        // EventType and RuleSet are stored as their numeric value and turned back by fromValue and
        // setValue in fromCursor. Both must be non-null here, or reading .value throws
        // NullPointerException.
        ColumnValues.putInt(cv, Column.EventType, change.getEventType().value);
        ColumnValues.putInt(cv, Column.EventCode, change.getEventCode());
        // This is the same formatter buildQueryArgs uses, so the stored text equals the key
        // lookup's argument for this event time.
        ColumnValues.putDate(cv, Column.EventDateTime, change.getEventDateTime(), DateFormats.dateTimeFormat(settings));
        ColumnValues.putDate(cv, Column.AnnotationDateTime, change.getAnnotationDateTime(), DateFormats.dateTimeFormat(settings));
        ColumnValues.put(cv, Column.EventComment, change.getEventComment());
        ColumnValues.put(cv, Column.Cycle, change.getCycle());
        ColumnValues.putInt(cv, Column.RuleSet, change.getRuleSet().value);
        ColumnValues.put(cv, Column.EobrSerialNumber, change.getEobrSerialNumber());
        ColumnValues.putBoolean(cv, Column.IsSubmitted, change.isSubmitted());
        return cv;
    }

    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        // Reads by column name, so it works on the result of any SELECT_* query. Empty columns
        // fall back to the defaults given in each call. A missing sequence id comes back as -2, so
        // the next toContentValues on the record assigns a fresh one.
        EmployeeLogEldEventCycleChange change = (EmployeeLogEldEventCycleChange) newInstance();
        change.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        change.setLogKey(ColumnValues.getIntOrNull(cursor, Column.LogKey));
        change.setEmployeeLogEldEventCycleChangeId(ColumnValues.getString(cursor, Column.EmployeeLogEldEventCycleChangeId, "00000000-0000-0000-0000-000000000000"));
        change.setDriverOriginatorUserId(ColumnValues.getString(cursor, Column.DriverOriginatorUserId, null));
        change.setEncompassOriginatorUserId(ColumnValues.getString(cursor, Column.EncompassOriginatorUserId, null));
        change.setEventSequenceIDNumber(ColumnValues.getInt(cursor, Column.EventSequenceIdNumber, -2));
        change.setEventRecordStatus(EventStatus.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordStatus)));
        change.setEventRecordOrigin(EventRecordOrigin.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordOrigin)));
        // With no stored value, EventType falls back to value 1, and EventCode, Cycle and RuleSet
        // fall back to 0.
        change.setEventType(EventType.fromValue(ColumnValues.getInt(cursor, Column.EventType, 1)));
        change.setEventCode(ColumnValues.getInt(cursor, Column.EventCode, 0));
        change.setEventDateTime(ColumnValues.getDate(cursor, Column.EventDateTime, DateFormats.dateTimeFormat(settings)));
        change.setAnnotationDateTime(ColumnValues.getDate(cursor, Column.AnnotationDateTime, DateFormats.dateTimeFormat(settings)));
        change.setEventComment(ColumnValues.getString(cursor, Column.EventComment, null));
        change.setCycle(ColumnValues.getInt(cursor, Column.Cycle, 0));
        // RuleSet is updated in place on the record's existing object rather than replaced through
        // a setter.
        change.getRuleSet().setValue(ColumnValues.getInt(cursor, Column.RuleSet, 0));
        change.setEobrSerialNumber(ColumnValues.getString(cursor, Column.EobrSerialNumber, null));
        change.setSubmitted(ColumnValues.getBoolean(cursor, Column.IsSubmitted, false));
        // Only the two joined unsubmitted queries return EmployeeId, LogDate and CompanyId. The
        // other selects do not include these columns.
        change.setEmployeeId(ColumnValues.getStringOrNull(cursor, "EmployeeId"));
        change.setLogDate(ColumnValues.getLogDate(cursor, DateFormats.logDateFormat));
        change.setCompanyId(ColumnValues.getStringOrNull(cursor, "CompanyId"));
        return change;
    }

    @Override
    public final String getKeyQuery() {
        // The placeholders are filled by getKeyArgs in this same order.
        return "select [Key] from EmployeeLogEldEventCycleChange where LogKey = ? and EventDateTime = ? and EventSequenceIdNumber = ?";
    }

    public static final String SELECT_UNSUBMITTED_BY_USER;
    public static final String SELECT_UNSUBMITTED;

    static {
        // One column list is shared by all queries, so every result carries the columns fromCursor
        // reads.
        String columns = ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventCycleChange");
        SELECT_BY_KEY = Concat.of("select ", columns, " from EmployeeLogEldEventCycleChange where Key = ?");
        SELECT_BY_LOG_KEY_AND_ID = Concat.of("select ", columns,
                " from EmployeeLogEldEventCycleChange where LogKey = ? and EmployeeLogEldEventCycleChangeId = ? ");
        SELECT_BY_LOG_KEY_DATE_SEQ = Concat.of("select ", columns,
                " from EmployeeLogEldEventCycleChange where LogKey = ? and EventDateTime = ? and EventSequenceIdNumber = ?");
        SELECT_BY_LOG_KEY = Concat.of("select ", columns, " from EmployeeLogEldEventCycleChange where LogKey = ?");
        SELECT_ACTIVE_BY_LOG_KEY = Concat.of("select ", columns,
                " from EmployeeLogEldEventCycleChange where LogKey = ? and EventRecordStatus = 1 ");
        // Among the log's rows with EventRecordStatus 1, this returns only the one with the
        // greatest EventDateTime.
        SELECT_LATEST_BY_LOG_KEY = Concat.of("select ", columns,
                " from EmployeeLogEldEventCycleChange where LogKey = ? and EventRecordStatus = 1  order by EventDateTime desc LIMIT 1");
        // Inner joins through EmployeeLog, User and Company attach EmployeeId, LogDate and
        // CompanyId. They also drop any unsubmitted row whose log, user or company row is missing.
        // The single placeholder is the user key.
        SELECT_UNSUBMITTED_BY_USER = Concat.of("select ", columns,
                ", [User].EmployeeId as EmployeeId, EmployeeLog.LogDate as LogDate, Company.CompanyId as CompanyId from EmployeeLogEldEventCycleChange INNER JOIN EmployeeLog on EmployeeLogEldEventCycleChange.LogKey = EmployeeLog.[Key] INNER JOIN [User] on EmployeeLog.UserKey = [User].[Key] INNER JOIN [Company] on [User].CompanyKey = Company.[Key] where EmployeeLogEldEventCycleChange.IsSubmitted = 0 AND [User].[Key] = ? ");
        // Same joins and filter as the query above, covering every user, with no placeholder.
        SELECT_UNSUBMITTED = Concat.of("select ", columns,
                ", [User].EmployeeId as EmployeeId, EmployeeLog.LogDate as LogDate, Company.CompanyId as CompanyId from EmployeeLogEldEventCycleChange INNER JOIN EmployeeLog on EmployeeLogEldEventCycleChange.LogKey = EmployeeLog.[Key] INNER JOIN [User] on EmployeeLog.UserKey = [User].[Key] INNER JOIN [Company] on [User].CompanyKey = Company.[Key] where EmployeeLogEldEventCycleChange.IsSubmitted = 0");
    }

    public final void saveChange(EmployeeLogEldEventCycleChange log) {
        // The lock is the record class, not this instance. Saves of this type that come through
        // here run one at a time across all DAO instances.
        synchronized (EmployeeLogEldEventCycleChange.class) {
            super.save(log);
        }
    }

    @Override
    public final void save(ProxyBase base) {
        // Routes saves made through the base type into saveChange, so they take the same lock;
        // non-cycle-change records fail the cast.
        saveChange((EmployeeLogEldEventCycleChange) base);
    }
}
