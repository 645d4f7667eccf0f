/*
 * Maps EventDataRecord objects to rows of the EventDataRecord table and back. toContentValues
 * writes every column except Key, and fromCursor reads them all. Both format EobrTimestamp with
 * getEobrTimestampFormat, so a stored timestamp parses back. The two query constants pick either
 * the last record read or the unsent records of one status.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ThreadLocalDateFormat;
import com.milafen.kmbapi.proxydata.EventDataRecord;
import com.milafen.kmbapi.proxydata.ProxyBase;
import java.text.DateFormat;

/**
 * DAO of the [EventDataRecord] table: event data records read from the ELD (SerialNumber), kept
 * until sent to the server (IsSubmitted). EobrTimestamp is text in getEobrTimestampFormat().
 */
public final class EventDataRecordDatabase extends Repository<EventDataRecord> {
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "EventDataRecord") + " from [EventDataRecord]";
    /** No args: the record read last. */
    public static final String SELECT_EVENT_RECORD = SELECT + " order by [EobrTimestamp] desc limit 1";
    /** Args: record status: the records in that status not sent yet, newest first. */
    public static final String selectRecentQuery = SELECT + " where [RecordStatus] = ? and [IsSubmitted] = 0 order by [EobrTimestamp] desc";

    public EventDataRecordDatabase() {
        super(EventDataRecord.class);
        this.tableName = "EventDataRecord";
    }

    /** The format of the EobrTimestamp text. */
    public static ThreadLocalDateFormat getEobrTimestampFormat() {
        // Both toContentValues and fromCursor take the format from here. Changing it means rows
        // already stored are read with a format they were not written in.
        return DateFormats.DB_DATE_TIME_FORMAT;
    }

    /** Column names of the [EventDataRecord] table. */
    public enum Column {
        Key, SerialNumber, EmployeeId, EobrTimestamp, Value, RecordStatus, IsSubmitted
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EventDataRecord value = (EventDataRecord) item;
        ContentValues values = new ContentValues();
        DateFormat format = getEobrTimestampFormat();
        // Key is not written; it is only read, in fromCursor.
        ColumnValues.put(values, Column.SerialNumber, value.getSerialNumber());
        ColumnValues.put(values, Column.EmployeeId, value.getEmployeeId());
        ColumnValues.putDate(values, Column.EobrTimestamp, value.getEobrTimestamp(), format);
        ColumnValues.put(values, Column.Value, value.getValue());
        ColumnValues.putInt(values, Column.RecordStatus, value.getRecordStatus());
        ColumnValues.putBoolean(values, Column.IsSubmitted, value.isSubmitted());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EventDataRecord value = newInstance();
        DateFormat format = getEobrTimestampFormat();
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setSerialNumber(ColumnValues.getString(cursor, Column.SerialNumber, null));
        value.setEmployeeId(ColumnValues.getString(cursor, Column.EmployeeId, null));
        value.setEobrTimestamp(ColumnValues.getDate(cursor, Column.EobrTimestamp, format));
        value.setValue(ColumnValues.getString(cursor, Column.Value, null));
        // A NULL RecordStatus reads back as 0 and a NULL IsSubmitted as false, so such a row comes
        // back as not submitted.
        value.setRecordStatus(ColumnValues.getInt(cursor, Column.RecordStatus, 0));
        value.setSubmitted(ColumnValues.getBoolean(cursor, Column.IsSubmitted, false));
        return value;
    }

}
