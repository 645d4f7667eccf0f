/*
 * Maps ELD off-duty deferral records to and from rows of the EmployeeLogEldEventDeferral table,
 * and holds the SQL used to read them. Here a stored row is found by log key plus deferral id.
 * getKeyQuery and getKeyArgs form that lookup, and toContentValues repeats it to set the existing
 * primary key before building values. It also assigns a sequence id while the record still holds
 * -2. Single and batched saves go through saveDeferral under a lock on the record class, and
 * fromCursor rebuilds records from any SELECT_* query, including the joined unsubmitted ones.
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
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.ProxyBase;

public final class EldEventDeferralDao extends EmployeeLogDataProxy {
    /**
     * Both date-time columns are written in toContentValues and parsed in fromCursor with this
     * session's format. The two must agree for a value to round-trip.
     */
    public final LogSession settings;
    /**
     * Each DAO instance has its own generator. It replaces the -2 placeholder sequence id when a
     * record is turned into column values.
     */
    public final SequenceIdGenerator idGenerator;

    /**
     * toString returns the bare column name. The static block passes this enum to selectColumns,
     * so a column added here appears in every SELECT_* string.
     */
    public enum Column {
        Key("Key"),
        LogKey("LogKey"),
        EmployeeLogEldEventDeferralId("EmployeeLogEldEventDeferralId"),
        DriverOriginatorUserId("DriverOriginatorUserId"),
        EventSequenceIdNumber("EventSequenceIdNumber"),
        EventRecordStatus("EventRecordStatus"),
        EventRecordOrigin("EventRecordOrigin"),
        EventType("EventType"),
        EventCode("EventCode"),
        EventDateTime("EventDateTime"),
        AnnotationDateTime("AnnotationDateTime"),
        EventComment("EventComment"),
        OffDutyTimeDeferralStatus("OffDutyTimeDeferralStatus"),
        OffDutyTimeDeferred("OffDutyTimeDeferred"),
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
     * casts newInstance's result to this record type.
     */
    public EldEventDeferralDao(LogSession settings) {
        super(EmployeeLogEldEventDeferral.class);
        this.settings = settings;
        tableName = "EmployeeLogEldEventDeferral";
        idGenerator = new SequenceIdGenerator(new RandomIdSource());
    }

    /**
     * These are assigned once in the static block, before any instance exists. All except
     * SELECT_BY_KEY take LogKey as their first placeholder.
     */
    public static final String SELECT_BY_LOG_KEY;
    public static final String SELECT_BY_KEY;
    public static final String SELECT_BY_LOG_KEY_AND_DATE;
    public static final String SELECT_LATEST_BY_LOG_KEY;

    /**
     * The argument order must match getKeyQuery: log key, then deferral id.
     */
    @Override
    public final String[] getKeyArgs(ProxyBase item) {
        // Only deferral records are accepted; any other ProxyBase fails the cast with
        // ClassCastException.
        EmployeeLogEldEventDeferral deferral = (EmployeeLogEldEventDeferral) item;
        return new String[]{String.valueOf(deferral.getLogKey()),
                deferral.getEmployeeLogEldEventDeferralId()};
    }

    @Override
    public final ContentValues toContentValues(ProxyBase item) {
        EmployeeLogEldEventDeferral deferral = (EmployeeLogEldEventDeferral) item;
        ContentValues cv = new ContentValues();
        // These arguments repeat getKeyArgs inline, so both must change together. The lookup
        // attaches the stored row's primary key to the record before the values are built.
        Long key = findPrimaryKey(new String[]{String.valueOf(deferral.getLogKey()), deferral.getEmployeeLogEldEventDeferralId()});
        if (key != null)
            deferral.setPrimaryKey(key);

        ColumnValues.put(cv, Column.LogKey, deferral.getLogKey());
        // -2 marks a sequence id that has not been assigned yet
        if (deferral.getEventSequenceIDNumber() == -2)
            deferral.setEventSequenceIDNumber(idGenerator.nextSequenceId());
        // Any id generated just above was written back onto the record, so the caller's object
        // holds the stored value.
        ColumnValues.putInt(cv, Column.EventSequenceIdNumber, deferral.getEventSequenceIDNumber());
        ColumnValues.put(cv, Column.EmployeeLogEldEventDeferralId, deferral.getEmployeeLogEldEventDeferralId());
        ColumnValues.put(cv, Column.DriverOriginatorUserId, deferral.getDriverOriginatorUserId());
        // Status and origin are written through the record's code getters and read back through
        // fromValue in fromCursor.
        ColumnValues.put(cv, Column.EventRecordStatus, deferral.getEventRecordStatusCode());
        ColumnValues.put(cv, Column.EventRecordOrigin, deferral.getEventRecordOriginCode());
        // EventType must be non-null, or reading .value throws NullPointerException.
        ColumnValues.putInt(cv, Column.EventType, deferral.getEventType().value);
        ColumnValues.putInt(cv, Column.EventCode, deferral.getEventCode());
        // EventDateTime is not part of this table's key lookup. It still has to use the same
        // formatter fromCursor parses with and that SELECT_BY_LOG_KEY_AND_DATE arguments are built
        // with.
        ColumnValues.putDate(cv, Column.EventDateTime, deferral.getEventDateTime(), DateFormats.dateTimeFormat(settings));
        ColumnValues.putDate(cv, Column.AnnotationDateTime, deferral.getAnnotationDateTime(), DateFormats.dateTimeFormat(settings));
        ColumnValues.put(cv, Column.EventComment, deferral.getEventComment());
        // The two off-duty deferral fields are stored as integers and read back with 0 as the
        // fallback.
        ColumnValues.putInt(cv, Column.OffDutyTimeDeferralStatus, deferral.getOffDutyTimeDeferralStatus());
        ColumnValues.putInt(cv, Column.OffDutyTimeDeferred, deferral.getOffDutyTimeDeferred());
        ColumnValues.put(cv, Column.EobrSerialNumber, deferral.getEobrSerialNumber());
        ColumnValues.putBoolean(cv, Column.IsSubmitted, deferral.isSubmitted());
        return cv;
    }

    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        // Reads by column name, so it works on the result of any SELECT_* query. Empty columns
        // take the fallback given in each call.
        EmployeeLogEldEventDeferral deferral = (EmployeeLogEldEventDeferral) newInstance();
        deferral.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        deferral.setLogKey(ColumnValues.getIntOrNull(cursor, Column.LogKey));
        deferral.setEmployeeLogEldEventDeferralId(ColumnValues.getString(cursor, Column.EmployeeLogEldEventDeferralId, "00000000-0000-0000-0000-000000000000"));
        deferral.setDriverOriginatorUserId(ColumnValues.getString(cursor, Column.DriverOriginatorUserId, null));
        // A missing sequence id comes back as -2, so the next toContentValues on this record
        // assigns a fresh one.
        deferral.setEventSequenceIDNumber(ColumnValues.getInt(cursor, Column.EventSequenceIdNumber, -2));
        deferral.setEventRecordStatus(EventStatus.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordStatus)));
        deferral.setEventRecordOrigin(EventRecordOrigin.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordOrigin)));
        deferral.setEventType(EventType.fromValue(ColumnValues.getInt(cursor, Column.EventType, 1)));
        deferral.setEventCode(ColumnValues.getInt(cursor, Column.EventCode, 0));
        deferral.setEventDateTime(ColumnValues.getDate(cursor, Column.EventDateTime, DateFormats.dateTimeFormat(settings)));
        deferral.setAnnotationDateTime(ColumnValues.getDate(cursor, Column.AnnotationDateTime, DateFormats.dateTimeFormat(settings)));
        deferral.setEventComment(ColumnValues.getString(cursor, Column.EventComment, null));
        deferral.setOffDutyTimeDeferralStatus(ColumnValues.getInt(cursor, Column.OffDutyTimeDeferralStatus, 0));
        deferral.setOffDutyTimeDeferred(ColumnValues.getInt(cursor, Column.OffDutyTimeDeferred, 0));
        /*
         * EobrSerialNumber There may be no EobrSerialNumber recorded,
         * in this case value of EobrSerialNumber is null.
         */
        deferral.setEobrSerialNumber(ColumnValues.getString(cursor, Column.EobrSerialNumber, null));
        deferral.setSubmitted(ColumnValues.getBoolean(cursor, Column.IsSubmitted, false));
        // Only the two joined unsubmitted queries return EmployeeId, LogDate and CompanyId. The
        // other selects do not include these columns.
        deferral.setEmployeeId(ColumnValues.getStringOrNull(cursor, "EmployeeId"));
        deferral.setLogDate(ColumnValues.getLogDate(cursor, DateFormats.logDateFormat));
        deferral.setCompanyId(ColumnValues.getStringOrNull(cursor, "CompanyId"));
        return deferral;
    }

    @Override
    public final String getKeyQuery() {
        // Placeholders are filled by getKeyArgs in this order.
        return "select [Key] from EmployeeLogEldEventDeferral where LogKey = ? and EmployeeLogEldEventDeferralId = ?";
    }

    public static final String SELECT_UNSUBMITTED_BY_USER;
    public static final String SELECT_UNSUBMITTED;

    static {
        // One column list is shared by all queries, so every result carries the columns fromCursor
        // reads.
        String columns = ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventDeferral");
        SELECT_BY_LOG_KEY = Concat.of("select ", columns, " from EmployeeLogEldEventDeferral where LogKey = ?");
        SELECT_BY_KEY = Concat.of("select ", columns, " from EmployeeLogEldEventDeferral where Key = ?");
        // EventDateTime is matched as exact text. The argument must be formatted with
        // dateTimeFormat(settings), the way toContentValues stores it.
        SELECT_BY_LOG_KEY_AND_DATE = Concat.of("select ", columns,
                " from EmployeeLogEldEventDeferral where LogKey = ? and EventDateTime = ? ");
        // Among the log's rows with EventRecordStatus 1, this returns only the one with the
        // greatest EventDateTime.
        SELECT_LATEST_BY_LOG_KEY = Concat.of("select ", columns,
                " from EmployeeLogEldEventDeferral where LogKey = ? and EventRecordStatus = 1  order by EventDateTime desc LIMIT 1");
        // Inner joins through EmployeeLog, User and Company attach EmployeeId, LogDate and
        // CompanyId. They also drop any unsubmitted row whose log, user or company row is missing.
        // The single placeholder is the user key.
        SELECT_UNSUBMITTED_BY_USER = Concat.of("select ", columns,
                ", [User].EmployeeId as EmployeeId, EmployeeLog.LogDate as LogDate, Company.CompanyId as CompanyId from EmployeeLogEldEventDeferral INNER JOIN EmployeeLog on EmployeeLogEldEventDeferral.LogKey = EmployeeLog.[Key] INNER JOIN [User] on EmployeeLog.UserKey = [User].[Key] INNER JOIN [Company] on [User].CompanyKey = Company.[Key] where EmployeeLogEldEventDeferral.IsSubmitted = 0 AND [User].[Key] = ? ");
        // Same joins and filter as the query above, covering every user, with no placeholder.
        SELECT_UNSUBMITTED = Concat.of("select ", columns,
                ", [User].EmployeeId as EmployeeId, EmployeeLog.LogDate as LogDate, Company.CompanyId as CompanyId from EmployeeLogEldEventDeferral INNER JOIN EmployeeLog on EmployeeLogEldEventDeferral.LogKey = EmployeeLog.[Key] INNER JOIN [User] on EmployeeLog.UserKey = [User].[Key] INNER JOIN [Company] on [User].CompanyKey = Company.[Key] where EmployeeLogEldEventDeferral.IsSubmitted = 0");
    }

    public final void saveDeferral(EmployeeLogEldEventDeferral deferral) {
        // The lock is the record class, not this instance. Deferral saves that come through here
        // run one at a time across all DAO instances.
        synchronized (EmployeeLogEldEventDeferral.class) {
            super.save(deferral);
        }
    }

    @Override
    public final void save(ProxyBase base) {
        // Routes saves made through the base type into saveDeferral, so they take the same lock.
        saveDeferral((EmployeeLogEldEventDeferral) base);
    }

    /**
     * Each record takes and releases the lock on its own, so other saves can run between two
     * records of one batch. An exception stops the loop, leaving earlier records saved and later
     * ones unsaved. An empty array does nothing, and a null array throws NullPointerException.
     */
    public final void saveDeferrals(EmployeeLogEldEventDeferral[] deferrals) {
        for (EmployeeLogEldEventDeferral deferral : deferrals) {
            saveDeferral(deferral);
        }
    }
}
