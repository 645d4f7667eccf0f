package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.view.menu.c_2;

import app.data.compliance.Repository;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.SelralinEventRecord;

/** Persists the Selralin event records ([SelralinEventRecord]). */
public final class SelralinEventRecordDatabase extends Repository<SelralinEventRecord> {

    /** Columns of [SelralinEventRecord]. */
    public enum Column {
        Key, SerialNumber, EventType, EventValue, EventCategory, EventDateTime, TimestampUtc, DriverId, HosDataKey, VersionName
    }

    /**
     * Takes four arguments: serial number, event type, and the two ends of the EventDateTime range
     * (DateFormats.DATABASE_FORMAT), in either order.
     */
    public static final String QUERY_BY_EVENT_TYPE_AND_RANGE = "select " + c_2.i(Column.class, "SelralinEventRecord")
            + " from [SelralinEventRecord] where SerialNumber = ?1 and EventType = ?2"
            + " and EventDateTime between min(?3, ?4) and max(?3, ?4)";

    /** Takes the serial number: the box's events, oldest first. */
    public static final String QUERY_BY_SERIAL_NUMBER = "select " + c_2.i(Column.class, "SelralinEventRecord")
            + " from [SelralinEventRecord] where SerialNumber = ? order by EventDateTime, [Key]";

    public SelralinEventRecordDatabase() {
        super(SelralinEventRecord.class);
        tableName = "SelralinEventRecord";
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        SelralinEventRecord record = (SelralinEventRecord) item;
        ContentValues values = new ContentValues();
        c_2.p(values, Column.SerialNumber, record.getSerialNumber());
        c_2.n(values, Column.EventType, record.getEventType());
        c_2.n(values, Column.EventValue, record.getEventValue());
        c_2.n(values, Column.EventCategory, record.getEventCategory());
        c_2.q(values, Column.EventDateTime, record.getEventDateTime(), DateFormats.DATABASE_FORMAT);
        c_2.q(values, Column.TimestampUtc, record.getEventDateTime(), DateFormats.utcTimestampFormat);
        c_2.n(values, Column.DriverId, record.getDriverId());
        c_2.p(values, Column.HosDataKey, record.getHosDataKey());
        c_2.p(values, Column.VersionName, record.getVersionName());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        SelralinEventRecord record = newInstance();
        record.setPrimaryKey(c_2.v(cursor, Column.Key));
        record.setSerialNumber(c_2.B(cursor, Column.SerialNumber, null));
        record.setEventType(c_2.u(cursor, Column.EventType, 0));
        record.setEventValue(c_2.u(cursor, Column.EventValue, 0));
        record.setEventCategory(c_2.u(cursor, Column.EventCategory, 0));
        record.setEventDateTime(c_2.C(cursor, Column.EventDateTime, DateFormats.DATABASE_FORMAT));
        record.setDriverId(c_2.u(cursor, Column.DriverId, 0));
        record.setHosDataKey(c_2.z(cursor, Column.HosDataKey));
        record.setVersionName(c_2.B(cursor, Column.VersionName, null));
        return record;
    }
}
