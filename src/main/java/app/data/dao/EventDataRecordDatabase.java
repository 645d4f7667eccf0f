package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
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
    private static final String SELECT = "select " + c_2.i(Column.class, "EventDataRecord") + " from [EventDataRecord]";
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
        c_2.p(values, Column.SerialNumber, value.getSerialNumber());
        c_2.p(values, Column.EmployeeId, value.getEmployeeId());
        c_2.q(values, Column.EobrTimestamp, value.getEobrTimestamp(), format);
        c_2.p(values, Column.Value, value.getValue());
        c_2.n(values, Column.RecordStatus, value.getRecordStatus());
        c_2.s(values, Column.IsSubmitted, value.isSubmitted());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EventDataRecord value = newInstance();
        DateFormat format = getEobrTimestampFormat();
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setSerialNumber(c_2.B(cursor, Column.SerialNumber, null));
        value.setEmployeeId(c_2.B(cursor, Column.EmployeeId, null));
        value.setEobrTimestamp(c_2.C(cursor, Column.EobrTimestamp, format));
        value.setValue(c_2.B(cursor, Column.Value, null));
        value.setRecordStatus(c_2.u(cursor, Column.RecordStatus, 0));
        value.setSubmitted(c_2.F(cursor, Column.IsSubmitted, false));
        return value;
    }

}
