package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.TripRecord;
import java.text.DateFormat;
import java.util.List;

/**
 * DAO of the [TripRecord] table: trip records of the ELD (SerialNumber) for the driver, kept until
 * sent to the server (IsSubmitted). Timestamp is text in DateFormats.dateFormat, the format the purge
 * of old records compares it in.
 */
public final class TripRecordDatabase extends Repository<TripRecord> {
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "TripRecord") + " from [TripRecord]";
    /** Args: record status: the records in that status, oldest first. */
    public static final String WHERE_STATUS = SELECT + " where [RecordStatus] = ? order by [Timestamp]";
    /** Args: record status: the records in that status not sent yet, newest first. */
    public static final String selectRecentTripsQuery = SELECT + " where [RecordStatus] = ? and [IsSubmitted] = 0 order by [Timestamp] desc";

    public TripRecordDatabase() {
        super(TripRecord.class);
        this.tableName = "TripRecord";
    }

    /** Flags the records as sent. */
    public void markSubmitted(List<TripRecord> records) {
        for (TripRecord record : records) {
            record.setSubmitted(true);
            save(record);
        }
    }

    /** Column names of the [TripRecord] table. */
    public enum Column {
        Key, SerialNumber, EmployeeId, TractorNumber, TrailerNumber, Timestamp, RecordStatus, IsSubmitted
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        TripRecord value = (TripRecord) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.dateFormat;
        ColumnValues.put(values, Column.SerialNumber, value.getSerialNumber());
        ColumnValues.put(values, Column.EmployeeId, value.getEmployeeId());
        ColumnValues.put(values, Column.TractorNumber, value.getTractorNumber());
        ColumnValues.put(values, Column.TrailerNumber, value.getTrailerNumber());
        ColumnValues.putDate(values, Column.Timestamp, value.getTimestamp(), format);
        ColumnValues.putInt(values, Column.RecordStatus, value.getRecordStatus());
        ColumnValues.putBoolean(values, Column.IsSubmitted, value.isSubmitted());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        TripRecord value = newInstance();
        DateFormat format = DateFormats.dateFormat;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setSerialNumber(ColumnValues.getString(cursor, Column.SerialNumber, null));
        value.setEmployeeId(ColumnValues.getString(cursor, Column.EmployeeId, null));
        value.setTractorNumber(ColumnValues.getString(cursor, Column.TractorNumber, null));
        value.setTrailerNumber(ColumnValues.getString(cursor, Column.TrailerNumber, null));
        value.setTimestamp(ColumnValues.getDate(cursor, Column.Timestamp, format));
        value.setRecordStatus(ColumnValues.getInt(cursor, Column.RecordStatus, 0));
        value.setSubmitted(ColumnValues.getBoolean(cursor, Column.IsSubmitted, false));
        return value;
    }

}
