/*
 * Stores SelralinEventRecord objects as rows of the [SelralinEventRecord] table. The Repository
 * base does the storage work, given the record class and the table name. This class turns a record
 * into column values and a cursor row back into a record. Callers bind the two query strings
 * themselves: the range query takes serial number, event type and two EventDateTime ends, and the
 * serial query lists a box's rows by EventDateTime, then Key.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.SelralinEventRecord;

/** Persists the Selralin event records ([SelralinEventRecord]). */
public final class SelralinEventRecordDatabase extends Repository<SelralinEventRecord> {

    /** Columns of [SelralinEventRecord]. */
    public enum Column {
        /**
         * Each constant serves as a column name in the converters below and in the select lists
         * built from this enum, so renaming one renames the column everywhere.
         */
        Key, SerialNumber, EventType, EventValue, EventCategory, EventDateTime, TimestampUtc, DriverId, HosDataKey, VersionName
    }

    /**
     * Takes four arguments: serial number, event type, and the two ends of the EventDateTime range
     * (DateFormats.DATABASE_FORMAT), in either order.
     */
    public static final String QUERY_BY_EVENT_TYPE_AND_RANGE = "select " + ColumnValues.selectColumns(Column.class, "SelralinEventRecord")
            + " from [SelralinEventRecord] where SerialNumber = ?1 and EventType = ?2"
            + " and EventDateTime between min(?3, ?4) and max(?3, ?4)";

    /** Takes the serial number: the box's events, oldest first. */
    public static final String QUERY_BY_SERIAL_NUMBER = "select " + ColumnValues.selectColumns(Column.class, "SelralinEventRecord")
            + " from [SelralinEventRecord] where SerialNumber = ? order by EventDateTime, [Key]";

    public SelralinEventRecordDatabase() {
        super(SelralinEventRecord.class);
        // Set after super so the base class works on this table; it must match the table name
        // written in the query strings above.
        tableName = "SelralinEventRecord";
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        // Any ProxyBase that is not a SelralinEventRecord fails here with a ClassCastException.
        SelralinEventRecord record = (SelralinEventRecord) item;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, Column.SerialNumber, record.getSerialNumber());
        ColumnValues.putInt(values, Column.EventType, record.getEventType());
        ColumnValues.putInt(values, Column.EventValue, record.getEventValue());
        ColumnValues.putInt(values, Column.EventCategory, record.getEventCategory());
        ColumnValues.putDate(values, Column.EventDateTime, record.getEventDateTime(), DateFormats.DATABASE_FORMAT);
        // TimestampUtc is filled from the same getEventDateTime value as EventDateTime, only in
        // utcTimestampFormat, so the two columns hold one instant in two text forms.
        ColumnValues.putDate(values, Column.TimestampUtc, record.getEventDateTime(), DateFormats.utcTimestampFormat);
        ColumnValues.putInt(values, Column.DriverId, record.getDriverId());
        ColumnValues.put(values, Column.HosDataKey, record.getHosDataKey());
        ColumnValues.put(values, Column.VersionName, record.getVersionName());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        SelralinEventRecord record = newInstance();
        // Key is set only on reading; toContentValues writes no Key column.
        record.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        record.setSerialNumber(ColumnValues.getString(cursor, Column.SerialNumber, null));
        // A missing int column reads as 0 here, and the same holds for EventValue, EventCategory
        // and DriverId below.
        record.setEventType(ColumnValues.getInt(cursor, Column.EventType, 0));
        record.setEventValue(ColumnValues.getInt(cursor, Column.EventValue, 0));
        record.setEventCategory(ColumnValues.getInt(cursor, Column.EventCategory, 0));
        record.setEventDateTime(ColumnValues.getDate(cursor, Column.EventDateTime, DateFormats.DATABASE_FORMAT));
        record.setDriverId(ColumnValues.getInt(cursor, Column.DriverId, 0));
        // HosDataKey stays null when the column is empty rather than becoming 0.
        record.setHosDataKey(ColumnValues.getLongOrNull(cursor, Column.HosDataKey));
        record.setVersionName(ColumnValues.getString(cursor, Column.VersionName, null));
        return record;
    }
}
