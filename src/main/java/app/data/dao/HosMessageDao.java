package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.view.menu.c_2;

import app.data.compliance.Repository;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.HosMessageToSelraLinHosDataAdapter;
import com.milafen.kmbapi.proxydata.ProxyBase;

/** Persists the Selralin HOS data records ([SelralinHOSData]). */
public final class HosMessageDao extends Repository<HosMessageToSelraLinHosDataAdapter> {

    /** Columns of [SelralinHOSData]. */
    public enum Column {
        Key, TimestampUtc, Latitude, Longitude, Speed, Rpm, Odometer, RawOdometer, TripOdometer, EngineHours,
        TripSeconds, GpsLatched, Moving, DriverId, SerialNumber
    }

    /** Takes the key: that record. */
    public static final String QUERY_BY_KEY = "select " + c_2.i(Column.class, "SelralinHOSData") + " from [SelralinHOSData] where [Key] = ?";
    /** Takes the serial number: the box's records, oldest first. */
    public static final String QUERY_BY_SERIAL_NUMBER = "select " + c_2.i(Column.class, "SelralinHOSData")
            + " from [SelralinHOSData] where SerialNumber = ? order by TimestampUtc, [Key]";

    public HosMessageDao() {
        super(HosMessageToSelraLinHosDataAdapter.class);
        tableName = "SelralinHOSData";
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        HosMessageToSelraLinHosDataAdapter data = (HosMessageToSelraLinHosDataAdapter) item;
        ContentValues values = new ContentValues();
        c_2.q(values, Column.TimestampUtc, data.getTimestamp(), DateFormats.utcTimestampFormat);
        c_2.p(values, Column.Latitude, data.getLatitude());
        c_2.p(values, Column.Longitude, data.getLongitude());
        c_2.p(values, Column.Speed, data.getSpeed());
        c_2.p(values, Column.Rpm, data.getRpm());
        c_2.p(values, Column.Odometer, data.getOdometer());
        c_2.p(values, Column.RawOdometer, data.getRawOdometer());
        c_2.p(values, Column.TripOdometer, data.getTripOdometer());
        c_2.p(values, Column.EngineHours, data.getEngineHours());
        c_2.p(values, Column.TripSeconds, data.getTripSeconds());
        c_2.s(values, Column.GpsLatched, data.isGpsLatched());
        c_2.s(values, Column.Moving, data.isMoving());
        c_2.n(values, Column.DriverId, data.getDriverId());
        c_2.p(values, Column.SerialNumber, data.getSerialNumber());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        HosMessageToSelraLinHosDataAdapter data = newInstance();
        data.setPrimaryKey(c_2.v(cursor, Column.Key));
        data.setTimestamp(c_2.C(cursor, Column.TimestampUtc, DateFormats.utcTimestampFormat));
        data.setLatitude(floatOf(c_2.x(cursor, Column.Latitude)));
        data.setLongitude(floatOf(c_2.x(cursor, Column.Longitude)));
        data.setSpeed(floatOf(c_2.x(cursor, Column.Speed)));
        data.setRpm(floatOf(c_2.x(cursor, Column.Rpm)));
        data.setOdometer(floatOf(c_2.x(cursor, Column.Odometer)));
        data.setRawOdometer(floatOf(c_2.x(cursor, Column.RawOdometer)));
        data.setTripOdometer(floatOf(c_2.x(cursor, Column.TripOdometer)));
        data.setEngineHours(floatOf(c_2.x(cursor, Column.EngineHours)));
        data.setTripSeconds(floatOf(c_2.x(cursor, Column.TripSeconds)));
        data.setGpsLatched(c_2.F(cursor, Column.GpsLatched, false));
        data.setMoving(c_2.F(cursor, Column.Moving, false));
        data.setDriverId(c_2.u(cursor, Column.DriverId, 0));
        data.setSerialNumber(c_2.B(cursor, Column.SerialNumber, null));
        return data;
    }

    private static float floatOf(Float value) {
        return value == null ? 0f : value;
    }
}
