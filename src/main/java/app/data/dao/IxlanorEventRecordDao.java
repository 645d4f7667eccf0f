package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.ThreadLocalDateFormat;
import org.joda.time.format.DateTimeFormatter;
import logging.Logger;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.kmbeobr.EldStatus;
import com.milafen.kmbapi.kmbeobr.StatusBuffer;
import com.milafen.kmbapi.kmbeobr.StatusData;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.IxlanorEventRecord;

import org.joda.time.DateTime;

/**
 * Maps IxlanorEventRecord objects to the IxlanorEventRecord table. A single row is identified by
 * serial number and timestamp, not by Key.
 */
public final class IxlanorEventRecordDao extends Repository<IxlanorEventRecord> {

    public IxlanorEventRecordDao() {
        super(IxlanorEventRecord.class);
        tableName = "IxlanorEventRecord";
    }
    /**
     * Column names for this table
     */
    public enum IxlanorColumn {
        Key("Key"),
        DriverId("DriverId"),
        SerialNumber("SerialNumber"),
        TimestampUtc("TimestampUtc"),
        EventType("EventType"),
        EventData("EventData"),
        IxlanorHOSDataKey("IxlanorHOSDataKey"),
        IsProcessed("IsProcessed"),
        IsUnidentified("IsUnidentified"),
        /**
         * Constants prefixed StatusBuffer or StatusData name the nested object a value comes from.
         * The table column uses the shorter name in parentheses, and toString returns that name
         * for SQL.
         */
        StatusBufferEngineOnTimeSeconds("EngineOnTimeSeconds"),
        StatusDataEldStatusEngineHoursJumpSeconds("EngineHoursJumpSeconds"),
        StatusDataEldStatusOdometerJumpKilometers("OdometerJumpKilometers"),
        StatusDataEldStatusTimeJumpSeconds("TimeJumpSeconds"),
        StatusDataEldStatusGpsLocationJumpMeters("GpsLocationJumpMeters"),
        StatusDataEldStatusTotalVehicleDistanceKilometers("TotalVehicleDistanceKilometers"),
        IsSubmitted("IsSubmitted");

        public final String columnName;

        /**
         * Enum values should not be instantiated publicly
         *
         * @param n String to set as the column name
         */
        IxlanorColumn(String n) {
            columnName = n;
        }

        /**
         * The column name for this enum value
         *
         * @return The name of the column
         */
        @Override
        public final String toString() {
            return columnName;
        }
    }

    /**
     * TimestampUtc is compared and ordered as text, so stored values and bound parameters must use
     * the same UTC timestamp format. With limit 1, this returns the earliest record at or after
     * the given time.
     */
    public static final String FETCH_BY_TIMESTAMP_QUERY = "select "
            + ColumnValues.selectColumns(IxlanorColumn.class, "IxlanorEventRecord")
            + " from [IxlanorEventRecord] where SerialNumber=? and TimestampUtc>=? order by TimestampUtc asc limit 1";

    /**
     * Returns the most recent record for the serial number.
     */
    public static final String SELECT_LATEST_QUERY = "select "
            + ColumnValues.selectColumns(IxlanorColumn.class, "IxlanorEventRecord")
            + " from [IxlanorEventRecord] where SerialNumber=? order by TimestampUtc desc limit 1";

    /**
     * "IN (?)" binds a single parameter, so one call matches one event type value.
     */
    public static final String SELECT_BY_EVENT_TYPE_QUERY = "select "
            + ColumnValues.selectColumns(IxlanorColumn.class, "IxlanorEventRecord")
            + " from [IxlanorEventRecord] where SerialNumber=? and TimestampUtc>=? and EventType IN (?) order by TimestampUtc asc limit 1";

    public static final String SELECT_UNIDENTIFIED_DRIVE_QUERY = "select "
            + ColumnValues.selectColumns(IxlanorColumn.class, "IxlanorEventRecord")
            + "from IxlanorEventRecord where IsUnidentified = 1 and IsProcessed = 0 and SerialNumber = ? and EventType in (17, 18, 91) order by TimestampUtc";

    public static final String SELECT_UNIDENTIFIED_LOGIN_QUERY = "select "
            + ColumnValues.selectColumns(IxlanorColumn.class, "IxlanorEventRecord")
            + "from IxlanorEventRecord where IsUnidentified = 1 and IsProcessed = 0 and SerialNumber = ? and EventType in (2, 3) order by TimestampUtc";

    /**
     * The stored TimestampUtc is compared with text produced by SQLite datetime(). The two-day
     * cutoff therefore depends on the stored format comparing consistently with that text.
     */
    public static final String SELECT_UNSUBMITTED_QUERY = "select "
            + ColumnValues.selectColumns(IxlanorColumn.class, "IxlanorEventRecord")
            + "from IxlanorEventRecord where IsSubmitted = 0 and SerialNumber = ? and EventType in (23, 24) "
            + " and TimestampUtc >= datetime('now', 'utc', '-2 days')";

    /**
     * Returns SQL code to select a single row from this table. The WHERE
     * clause should contain parameterized references for each value in {@link
     * #getKeyArgs(ProxyBase)}.
     *
     * @return SQL statement to select a single row
     */
    @Override
    public final String getKeyQuery() {
        // Placeholder order, SerialNumber then TimestampUtc, must match the array built in
        // getKeyArgs.
        return "select [Key] from [IxlanorEventRecord] where SerialNumber=? and TimestampUtc=?";
    }
    /**
     * Reads a record from the cursor and converts it to the corresponding
     * ProxyBase-derived value.
     *
     * @param curr The cursor whose current row holds the values to read
     * @return A ProxyBase-derived object representing the data held in the
     * Cursor's current row
     */
    @Override
    public final ProxyBase fromCursor(Cursor curr) {
        IxlanorEventRecord ret = newInstance();
        // This parser must accept what UTC_TIMESTAMP_FORMAT writes in toContentValues, or
        // timestamps will not survive a write and read back.
        DateTimeFormatter dtfmt = DateFormats.UTC_TIMESTAMP_PARSER;
        ret.setPrimaryKey(ColumnValues.getKey(curr, IxlanorColumn.Key));
        ret.setDriverId(ColumnValues.getInt(curr, IxlanorColumn.DriverId, 0));
        ret.setTimestampUtc(ColumnValues.getDateTimeByFormatter(curr, IxlanorColumn.TimestampUtc, dtfmt));
        ret.setSerialNumber(ColumnValues.getInt(curr, IxlanorColumn.SerialNumber, 0));
        // The default of -1 keeps a null EventType distinct from a stored 0.
        ret.setEventType(ColumnValues.getInt(curr, IxlanorColumn.EventType, -1));
        ret.setEventData(ColumnValues.getInt(curr, IxlanorColumn.EventData, 0));
        ret.setIxlanorHosDataKey(ColumnValues.getInt(curr, IxlanorColumn.IxlanorHOSDataKey, 0));
        ret.setProcessed(ColumnValues.getBoolean(curr, IxlanorColumn.IsProcessed, false));
        ret.setUnidentified(ColumnValues.getBoolean(curr, IxlanorColumn.IsUnidentified, false));
        // The nested status objects are always created here. A record read by this method
        // therefore always has StatusData, EldStatus and StatusBuffer, with numeric fields falling
        // back to 0 when their columns are null.
        StatusData statusData = new StatusData();
        EldStatus eldStatus = new EldStatus();
        StatusBuffer statusBuffer = new StatusBuffer();
        statusBuffer.setEngineOnTimeSeconds(ColumnValues.getInt(curr, IxlanorColumn.StatusBufferEngineOnTimeSeconds, 0));
        eldStatus.setEngineHoursJumpSeconds(ColumnValues.getInt(curr, IxlanorColumn.StatusDataEldStatusEngineHoursJumpSeconds, 0));
        eldStatus.setOdometerJumpKilometers(ColumnValues.getFloat(curr, IxlanorColumn.StatusDataEldStatusOdometerJumpKilometers, 0.00f));
        eldStatus.setTimeJumpSeconds(ColumnValues.getInt(curr, IxlanorColumn.StatusDataEldStatusTimeJumpSeconds, 0));
        eldStatus.setGpsLocationJumpMeters(ColumnValues.getInt(curr, IxlanorColumn.StatusDataEldStatusGpsLocationJumpMeters, 0));
        eldStatus.setTotalVehicleDistanceKilometers(ColumnValues.getFloat(curr, IxlanorColumn.StatusDataEldStatusTotalVehicleDistanceKilometers, 0.00f));
        statusData.setEldStatus(eldStatus);
        eldStatus.setStatusBuffer(statusBuffer);
        ret.setStatusData(statusData);
        return ret;
    }
    /**
     * Converts a ProxyBase-derived object to a ContentValues object which
     * holds all the values which should be written to the database
     *
     * @param value A ProxyBase-derived object
     * @return The ContentValues object which holds all the data to write to
     * the database
     */
    @Override
    public final ContentValues toContentValues(ProxyBase value) {
        IxlanorEventRecord obj = (IxlanorEventRecord) value;
        ContentValues ret = new ContentValues();
        ThreadLocalDateFormat dtfmt = DateFormats.UTC_TIMESTAMP_FORMAT;
        ColumnValues.putInt(ret, IxlanorColumn.DriverId, obj.getDriverId());
        ColumnValues.putDateTime(ret, IxlanorColumn.TimestampUtc, obj.getTimestampUtc(), dtfmt);
        ColumnValues.putInt(ret, IxlanorColumn.SerialNumber, obj.getSerialNumber());
        ColumnValues.putInt(ret, IxlanorColumn.EventType, obj.getEventType());
        ColumnValues.putInt(ret, IxlanorColumn.EventData, obj.getEventData());
        ColumnValues.putInt(ret, IxlanorColumn.IxlanorHOSDataKey, obj.getIxlanorHosDataKey());
        ColumnValues.putBoolean(ret, IxlanorColumn.IsProcessed, obj.isProcessed());
        ColumnValues.putBoolean(ret, IxlanorColumn.IsUnidentified, obj.isUnidentified());
        // Status columns are written only when StatusData is present and are otherwise left out of
        // the values. Inside this block, EldStatus and StatusBuffer are dereferenced without
        // checks, so they must be non-null whenever StatusData is.
        StatusData statusData = obj.getStatusData();
        if(statusData != null) {
            statusData.getEldStatus().getStatusBuffer();
            ColumnValues.putInt(ret, IxlanorColumn.StatusBufferEngineOnTimeSeconds, statusData.getEldStatus().getStatusBuffer().getEngineOnTimeSeconds());
            ColumnValues.putInt(ret, IxlanorColumn.StatusDataEldStatusEngineHoursJumpSeconds, statusData.getEldStatus().getEngineHoursJumpSeconds());
            ColumnValues.putFloat(ret, IxlanorColumn.StatusDataEldStatusOdometerJumpKilometers, statusData.getEldStatus().getOdometerJumpKilometers());
            ColumnValues.putInt(ret, IxlanorColumn.StatusDataEldStatusTimeJumpSeconds, statusData.getEldStatus().getTimeJumpSeconds());
            ColumnValues.putInt(ret, IxlanorColumn.StatusDataEldStatusGpsLocationJumpMeters, statusData.getEldStatus().getGpsLocationJumpMeters());
            ColumnValues.putFloat(ret, IxlanorColumn.StatusDataEldStatusTotalVehicleDistanceKilometers, statusData.getEldStatus().getTotalVehicleDistanceKilometers());
        }
        return ret;
    }
    /**
     * Returns an array of the values to use for query parameters when selecting
     * or updating
     *
     * @param value A ProxyBase-Derived object
     * @return An array of strings, each of which contains a value to use for a
     * parameter placeholder
     */
    @Override
    public final String[] getKeyArgs(ProxyBase value) {
        final IxlanorEventRecord ixlanorEventRecord = (IxlanorEventRecord) value;

        // A null timestamp is passed as an empty string. The order must match the placeholders in
        // getKeyQuery.
        return new String[]{String.valueOf(ixlanorEventRecord.getSerialNumber()),
                (ixlanorEventRecord.getTimestampUtc() == null ? "" : DateFormats.UTC_TIMESTAMP_FORMAT.format(ixlanorEventRecord.getTimestampUtc().toDate()))};
    }
    /**
     * Returns the first record at or after utcTime for the serial number. utcTime must not be
     * null. The formatted timestamp is logged because it is the exact text compared in the query.
     */
    public final IxlanorEventRecord fetchByTimestamp(int serialNumber, DateTime utcTime) {
        final String timestamp = DateFormats.UTC_TIMESTAMP_FORMAT.format(utcTime.toDate());
        Logger.log("IxlanorPersist", String.format("FetchByTimestamp() SerialNumber: %s, DateTime string formatted: %s", serialNumber, timestamp));
        final String[] params = new String[] {Integer.toString(serialNumber), timestamp};
        return queryItem(FETCH_BY_TIMESTAMP_QUERY, params);
    }
}
