package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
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
    private static final String SELECT = "select " + c_2.i(Column.class, "TripRecord") + " from [TripRecord]";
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
        c_2.p(values, Column.SerialNumber, value.getSerialNumber());
        c_2.p(values, Column.EmployeeId, value.getEmployeeId());
        c_2.p(values, Column.TractorNumber, value.getTractorNumber());
        c_2.p(values, Column.TrailerNumber, value.getTrailerNumber());
        c_2.q(values, Column.Timestamp, value.getTimestamp(), format);
        c_2.n(values, Column.RecordStatus, value.getRecordStatus());
        c_2.s(values, Column.IsSubmitted, value.isSubmitted());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        TripRecord value = newInstance();
        DateFormat format = DateFormats.dateFormat;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setSerialNumber(c_2.B(cursor, Column.SerialNumber, null));
        value.setEmployeeId(c_2.B(cursor, Column.EmployeeId, null));
        value.setTractorNumber(c_2.B(cursor, Column.TractorNumber, null));
        value.setTrailerNumber(c_2.B(cursor, Column.TrailerNumber, null));
        value.setTimestamp(c_2.C(cursor, Column.Timestamp, format));
        value.setRecordStatus(c_2.u(cursor, Column.RecordStatus, 0));
        value.setSubmitted(c_2.F(cursor, Column.IsSubmitted, false));
        return value;
    }

}
