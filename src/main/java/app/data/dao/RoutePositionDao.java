package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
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
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "RoutePosition") + " from [RoutePosition]";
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
        ColumnValues.put(values, Column.DriverId, value.getDriverId());
        ColumnValues.put(values, Column.EobrSerialNumber, value.getEobrSerialNumber());
        ColumnValues.put(values, Column.UnitNumber, value.getUnitNumber());
        ColumnValues.putDate(values, Column.GpsTimestamp, value.getGpsTimestamp(), format);
        ColumnValues.putFloat(values, Column.Latitude, value.getLatitude());
        ColumnValues.putFloat(values, Column.Longitude, value.getLongitude());
        ColumnValues.putFloat(values, Column.Odometer, value.getOdometer());
        ColumnValues.putBoolean(values, Column.IsSubmitted, value.isSubmitted());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        RoutePosition value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setDriverId(ColumnValues.getString(cursor, Column.DriverId, null));
        value.setEobrSerialNumber(ColumnValues.getString(cursor, Column.EobrSerialNumber, null));
        value.setUnitNumber(ColumnValues.getString(cursor, Column.UnitNumber, null));
        value.setGpsTimestamp(ColumnValues.getDate(cursor, Column.GpsTimestamp, format));
        value.setLatitude(ColumnValues.getFloat(cursor, Column.Latitude, 0f));
        value.setLongitude(ColumnValues.getFloat(cursor, Column.Longitude, 0f));
        value.setOdometer(ColumnValues.getFloat(cursor, Column.Odometer, 0f));
        value.setSubmitted(ColumnValues.getBoolean(cursor, Column.IsSubmitted, false));
        return value;
    }

}
