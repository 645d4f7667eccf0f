/*
 * Maps additional-hours events between the EmployeeLogEldEventAdditionalHours proxy type and the
 * table of the same name, on top of EmployeeLogDataProxy. toContentValues turns a proxy into a
 * row, first looking up an existing primary key by log key and additional-hours ID, and handing
 * out a sequence ID when the proxy still holds the -2 placeholder. fromCursor builds a proxy from
 * a row, using defaults for null columns, plus the EmployeeId, LogDate and CompanyId aliases that,
 * among the queries here, only selectWithUserByUserKey selects. Dates are written and read with
 * the session's date-time format. Saves go through saveHours, which locks on the proxy class.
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
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.ProxyBase;

import java.util.List;

/**
 * DAO implementation for additional hours.
 *
 */
public final class AdditionalHoursDao extends EmployeeLogDataProxy
{
    /**
     * Supplies the date-time format for every date column and the driver whose key
     * findUnsubmittedByUser queries by.
     */
    public final LogSession session;
    /**
     * Fills in sequence IDs for proxies that reach toContentValues with the -2 placeholder; each
     * DAO instance builds its own generator.
     */
    public final SequenceIdGenerator idGenerator;

    /**
     * Constructor accepting a LogSession argument
     *
     * @param session the session for the user for whom these data should be returned
     */
    public AdditionalHoursDao(LogSession session)
    {
        // fromCursor casts the result of newInstance() to EmployeeLogEldEventAdditionalHours, so
        // the class passed here must be that type.
        super(EmployeeLogEldEventAdditionalHours.class);
        this.session = session;
        // Must match the table named in getKeyQuery and the select strings.
        this.tableName = "EmployeeLogEldEventAdditionalHours";
        this.idGenerator = new SequenceIdGenerator(new RandomIdSource());
    }

    /**
     * Column list shared by all SQL queries of this class
     */
    private static final String selectColumns = ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventAdditionalHours");

    /**
     * Query for selecting rows by log-key
     */
    public static final String selectByLogKey = Concat.of("select ", selectColumns,
            " from EmployeeLogEldEventAdditionalHours where LogKey = ?");

    /**
     * Query for selecting rows by primary key
     */
    public static final String selectByKey = Concat.of("select ", selectColumns,
            " from EmployeeLogEldEventAdditionalHours where Key = ?");

    /**
     * Query for selecting rows by log-key and sequence ID
     */
    public static final String selectByLogKeyAndSequence = Concat.of("select ", selectColumns,
            " from EmployeeLogEldEventAdditionalHours where LogKey = ? and EventSequenceIdNumber = ? ");

    /**
     * Query for selecting rows by log-key and additional-hours ID
     */
    public static final String selectByLogKeyAndId = Concat.of("select ", selectColumns,
            " from EmployeeLogEldEventAdditionalHours where LogKey = ? and EmployeeLogEldEventAdditionalHoursId = ? ");

    /**
     * Query for selecting the latest active row by log-key
     */
    public static final String selectActiveByLogKey = Concat.of("select ", selectColumns,
            " from EmployeeLogEldEventAdditionalHours where LogKey = ? and EventRecordStatus = 1  order by EventDateTime desc LIMIT 1");

    /**
     * Query for the unsubmitted rows of a user, with employee ID, log date and company ID
     */
    public static final String selectWithUserByUserKey = Concat.of("select ", selectColumns,
            ", [User].EmployeeId as EmployeeId, EmployeeLog.LogDate as LogDate, Company.CompanyId as CompanyId from EmployeeLogEldEventAdditionalHours inner join EmployeeLog on EmployeeLogEldEventAdditionalHours.LogKey = EmployeeLog.[Key] inner join [User] on EmployeeLog.UserKey = [User].[Key] inner join [Company] on [User].CompanyKey = Company.[Key] where EmployeeLogEldEventAdditionalHours.IsSubmitted = 0 AND [User].[Key] = ? ");

    /** Column names for the EmployeeLogEldEventAdditionalHours table */
    public enum Column
    {
        Key("Key"),
        EmployeeLogEldEventAdditionalHoursId("EmployeeLogEldEventAdditionalHoursId"),
        LogKey("LogKey"),
        DriverOriginatorUserId("DriverOriginatorUserId"),
        EncompassOriginatorUserId("EncompassOriginatorUserId"),
        EventSequenceIdNumber("EventSequenceIdNumber"),
        EventRecordStatus("EventRecordStatus"),
        EventRecordOrigin("EventRecordOrigin"),
        EventType("EventType"),
        EventCode("EventCode"),
        EventDateTime("EventDateTime"),
        RuleSet("RuleSet"),
        BeginningWorkShiftDateTime("BeginningWorkShiftDateTime"),
        EndingWorkShiftDateTime("EndingWorkShiftDateTime"),
        OffDutyHours("OffDutyHours"),
        SleeperHours("SleeperHours"),
        DrivingHours("DrivingHours"),
        OnDutyHours("OnDutyHours"),
        AdditionalHoursType("AdditionalHoursType"),
        EventComment("EventComment"),
        AnnotationDateTime("AnnotationDateTime"),
        IsSubmitted("IsSubmitted");

        /**
         * The literal SQL column name; toString returns it, so a constant can stand wherever a
         * column-name string is expected.
         */
        public final String columnName;

        private Column(final String columnName)
        {
            this.columnName = columnName;
        }

        /**
         * @return name of the column
         */
        @Override
        public final String toString()
        {
            return this.columnName;
        }
    }


    @Override
    public final String getKeyQuery() {
        // The two placeholders are filled in this order: log key, then additional-hours ID, as
        // both getKeyArgs and toContentValues supply them.
        return "select [Key] from EmployeeLogEldEventAdditionalHours where LogKey = ? and EmployeeLogEldEventAdditionalHoursId = ?";
    }

    /**
     * Mutates its argument as well as building the row: the proxy may gain the stored primary key
     * and a new sequence ID.
     */
    @Override
    public final ContentValues toContentValues(final ProxyBase rudeProxy)
    {
        final EmployeeLogEldEventAdditionalHours proxy = (EmployeeLogEldEventAdditionalHours) rudeProxy;
        final ContentValues values = new ContentValues();
        // Throws NullPointerException if the log key is null, because toString() is called on it.
        final Long existingKey = findPrimaryKey(new String[]{proxy.getLogKey().toString(), proxy.getEmployeeLogEldEventAdditionalHoursId()});
        if (existingKey != null)
        {
            // When no stored row matches, the proxy keeps whatever primary key it already had.
            proxy.setPrimaryKey(existingKey);
        }
        ColumnValues.put(values, EventQuery.Column.LogKey, proxy.getLogKey());
        if (proxy.getEventSequenceIDNumber() == -2) {
            proxy.setEventSequenceIDNumber(idGenerator.nextSequenceId());
        }
        // Runs after the placeholder check, so the stored value is never -2 unless the generator
        // returns it.
        ColumnValues.putInt(values, EventQuery.Column.EventSequenceIdNumber, proxy.getEventSequenceIDNumber());
        ColumnValues.put(values, Column.EmployeeLogEldEventAdditionalHoursId, proxy.getEmployeeLogEldEventAdditionalHoursId());
        ColumnValues.put(values, Column.DriverOriginatorUserId, proxy.getDriverOriginatorUserId());
        ColumnValues.put(values, Column.EncompassOriginatorUserId, proxy.getEncompassOriginatorUserId());
        ColumnValues.put(values, Column.EventRecordStatus, proxy.getEventRecordStatusCode());
        ColumnValues.put(values, Column.EventRecordOrigin, proxy.getEventRecordOriginCode());
        // Throws NullPointerException if the event type is null, since its value field is read
        // directly.
        ColumnValues.putInt(values, Column.EventType, proxy.getEventType().value);
        ColumnValues.putInt(values, Column.EventCode, proxy.getEventCode());
        // Each date column is formatted with the session's format; fromCursor must parse it with
        // the same format to get the value back.
        ColumnValues.putDate(values, Column.EventDateTime, proxy.getEventDateTime(), DateFormats.getDateTimeFormat(this.session));
        ColumnValues.put(values, Column.RuleSet, proxy.getRuleSet());
        ColumnValues.putDate(values, Column.BeginningWorkShiftDateTime, proxy.getBeginningWorkShiftDateTime(), DateFormats.getDateTimeFormat(this.session));
        ColumnValues.putDate(values, Column.EndingWorkShiftDateTime, proxy.getEndingWorkShiftDateTime(), DateFormats.getDateTimeFormat(this.session));
        ColumnValues.put(values, Column.OffDutyHours, proxy.getOffDutyHours());
        ColumnValues.put(values, Column.SleeperHours, proxy.getSleeperHours());
        ColumnValues.put(values, Column.DrivingHours, proxy.getDrivingHours());
        ColumnValues.put(values, Column.OnDutyHours, proxy.getOnDutyHours());
        ColumnValues.put(values, Column.AdditionalHoursType, proxy.getAdditionalHoursType());
        ColumnValues.put(values, Column.EventComment, proxy.getEventComment());
        ColumnValues.putDate(values, Column.AnnotationDateTime, proxy.getAnnotationDateTime(), DateFormats.getDateTimeFormat(this.session));
        ColumnValues.putBoolean(values, Column.IsSubmitted, proxy.isSubmitted());
        return values;
    }

    @Override
    public final ProxyBase fromCursor(final Cursor cursor)
    {
        // The shared Column list has no EmployeeId, LogDate or CompanyId, so those three fields
        // are filled only when the cursor comes from the join query.
        final EmployeeLogEldEventAdditionalHours proxy = (EmployeeLogEldEventAdditionalHours) this.newInstance();
        proxy.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        proxy.setEmployeeLogEldEventAdditionalHoursId(ColumnValues.getString(cursor, Column.EmployeeLogEldEventAdditionalHoursId, "00000000-0000-0000-0000-000000000000"));
        proxy.setLogKey(ColumnValues.getIntOrNull(cursor, Column.LogKey));
        proxy.setDriverOriginatorUserId(ColumnValues.getString(cursor, Column.DriverOriginatorUserId, null));
        proxy.setEncompassOriginatorUserId(ColumnValues.getString(cursor, Column.EncompassOriginatorUserId, null));
        // A null column yields -2, which toContentValues treats as "assign a new sequence ID".
        proxy.setEventSequenceIDNumber(ColumnValues.getInt(cursor, Column.EventSequenceIdNumber, -2));
        // The nullable int is passed straight to fromValue, so the result for an empty column
        // depends on how EventStatus handles null.
        proxy.setEventRecordStatus(EventStatus.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordStatus)));
        proxy.setEventRecordOrigin(EventRecordOrigin.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordOrigin)));
        // Defaults to type 1 and code 0 when these columns are null.
        proxy.setEventType(EventType.fromValue(ColumnValues.getInt(cursor, Column.EventType, 1)));
        proxy.setEventCode(ColumnValues.getInt(cursor, Column.EventCode, 0));
        proxy.setEventDateTime(ColumnValues.getDate(cursor, Column.EventDateTime, DateFormats.getDateTimeFormat(this.session)));
        proxy.setRuleSet(ColumnValues.getIntOrNull(cursor, Column.RuleSet));
        proxy.setBeginningWorkShiftDateTime(ColumnValues.getDate(cursor, Column.BeginningWorkShiftDateTime, DateFormats.getDateTimeFormat(this.session)));
        proxy.setEndingWorkShiftDateTime(ColumnValues.getDate(cursor, Column.EndingWorkShiftDateTime, DateFormats.getDateTimeFormat(this.session)));
        proxy.setOffDutyHours(ColumnValues.getDouble(cursor, Column.OffDutyHours, null), false);
        proxy.setSleeperHours(ColumnValues.getDouble(cursor, Column.SleeperHours, null), false);
        proxy.setDrivingHours(ColumnValues.getDouble(cursor, Column.DrivingHours, null), false);
        proxy.setOnDutyHours(ColumnValues.getDouble(cursor, Column.OnDutyHours, null), false);
        proxy.setAdditionalHoursType(ColumnValues.getInt(cursor, Column.AdditionalHoursType, 0));
        proxy.setEventComment(ColumnValues.getString(cursor, Column.EventComment, null));
        proxy.setAnnotationDateTime(ColumnValues.getDate(cursor, Column.AnnotationDateTime, DateFormats.getDateTimeFormat(this.session)));
        proxy.setSubmitted(ColumnValues.getBoolean(cursor, Column.IsSubmitted, false));
        // These names are aliases from selectWithUserByUserKey, not Column constants.
        proxy.setEmployeeId(ColumnValues.getStringOrNull(cursor, "EmployeeId"));
        // Uses the fixed LOG_DATE_FORMAT rather than the session format used for the event date
        // columns.
        proxy.setLogDate(ColumnValues.getLogDate(cursor, DateFormats.LOG_DATE_FORMAT));
        proxy.setCompanyId(ColumnValues.getStringOrNull(cursor, "CompanyId"));
        return proxy;
    }

    @Override
    public final void save(final ProxyBase proxy)
    {
        // Throws ClassCastException for any proxy that is not an
        // EmployeeLogEldEventAdditionalHours.
        saveHours((EmployeeLogEldEventAdditionalHours) proxy);
    }

    public final void saveHours(final EmployeeLogEldEventAdditionalHours event)
    {
        // saves of this proxy type are serialized across all instances
        synchronized (EmployeeLogEldEventAdditionalHours.class)
        {
            // The lock is the Class object itself, so any other code that synchronizes on
            // EmployeeLogEldEventAdditionalHours.class also waits for, or blocks, these saves.
            super.save(event);
        }
    }

        /**
         * Returns the current driver's rows with IsSubmitted = 0 whose log, user and company rows
         * all exist; the inner joins drop any row missing one of them.
         */
        public final List<EmployeeLogEldEventAdditionalHours> findUnsubmittedByUser() {
        // The bound value is the driver's primary key, matched against [User].[Key];
        // session.driver must be non-null.
        String[] args = new String[] { String.valueOf(this.session.driver.getPrimaryKey()) };
        return queryList(selectWithUserByUserKey, args);
    }

    /**
     * @param proxy the proxy data object for which key values should be returned
     * @return a string array of values, one for each "?" in getKeyQuery: the log key
     * and the additional-hours ID
     */
    @Override
    public final String[] getKeyArgs(final ProxyBase proxy)
    {
        final EmployeeLogEldEventAdditionalHours specializedProxy = (EmployeeLogEldEventAdditionalHours) proxy;
        final java.lang.String[] result = new java.lang.String[2];
        // Throws NullPointerException when the log key is null, the same as the lookup in
        // toContentValues.
        result[0] = specializedProxy.getLogKey().toString();
        result[1] = specializedProxy.getEmployeeLogEldEventAdditionalHoursId();
        return result;
    }
}
