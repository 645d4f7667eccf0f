package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.RoutePosition;
import java.text.DateFormat;
import java.util.List;

/**
 * DAO of the [RoutePosition] table: GPS positions of the vehicle recorded for the driver, kept until
 * they are sent to the server (IsSubmitted). GpsTimestamp is text in DateFormats.DB_DATE_TIME_FORMAT
 * (the fix's time, not its day), the format the purge of old positions compares it in.
 */
public final class RoutePositionDao extends Repository<RoutePosition> {
    private static final String SELECT = "select " + c_2.i(Column.class, "RoutePosition") + " from [RoutePosition]";
    /** No args: every stored position. */
    public static final String SELECT_ALL_QUERY = SELECT + " order by [GpsTimestamp]";
    /** No args: the positions not sent yet. */
    public static final String SELECT_UNSUBMITTED = SELECT + " where [IsSubmitted] = 0 order by [GpsTimestamp]";

    public RoutePositionDao() {
        super(RoutePosition.class);
        this.tableName = "RoutePosition";
    }

    @Override
    public String getSelectQuery() {
        return SELECT_ALL_QUERY;
    }

    /** The positions not sent yet, oldest first. */
    public List<RoutePosition> fetchUnsubmitted() {
        return queryList(SELECT_UNSUBMITTED, null);
    }

    /** Flags the positions as sent. */
    public void markSubmitted(List<RoutePosition> positions) {
        for (RoutePosition position : positions) {
            position.setSubmitted(true);
            save(position);
        }
    }

    /** Column names of the [RoutePosition] table. */
    public enum Column {
        Key, DriverId, EobrSerialNumber, UnitNumber, GpsTimestamp, Latitude, Longitude, Odometer, IsSubmitted
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        RoutePosition value = (RoutePosition) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        c_2.p(values, Column.DriverId, value.getDriverId());
        c_2.p(values, Column.EobrSerialNumber, value.getEobrSerialNumber());
        c_2.p(values, Column.UnitNumber, value.getUnitNumber());
        c_2.q(values, Column.GpsTimestamp, value.getGpsTimestamp(), format);
        c_2.m(values, Column.Latitude, value.getLatitude());
        c_2.m(values, Column.Longitude, value.getLongitude());
        c_2.m(values, Column.Odometer, value.getOdometer());
        c_2.s(values, Column.IsSubmitted, value.isSubmitted());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        RoutePosition value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setDriverId(c_2.B(cursor, Column.DriverId, null));
        value.setEobrSerialNumber(c_2.B(cursor, Column.EobrSerialNumber, null));
        value.setUnitNumber(c_2.B(cursor, Column.UnitNumber, null));
        value.setGpsTimestamp(c_2.C(cursor, Column.GpsTimestamp, format));
        value.setLatitude(c_2.t(cursor, Column.Latitude, 0f));
        value.setLongitude(c_2.t(cursor, Column.Longitude, 0f));
        value.setOdometer(c_2.t(cursor, Column.Odometer, 0f));
        value.setSubmitted(c_2.F(cursor, Column.IsSubmitted, false));
        return value;
    }

}
