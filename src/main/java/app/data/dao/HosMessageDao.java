/*
 * Stores HosMessageToSelraLinHosDataAdapter records as rows of [SelralinHOSData] and reads them
 * back. toContentValues and fromCursor are the two halves of the mapping, and the timestamp is
 * kept as text in DateFormats.utcTimestampFormat both ways. The static queries select the same
 * Column list, either by key or by serial number. Numeric columns that read as null come back as 0
 * through floatOf, so after a reload a missing value and a real zero look alike.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.HosMessageToSelraLinHosDataAdapter;
import com.milafen.kmbapi.proxydata.ProxyBase;

/** Persists the Selralin HOS data records ([SelralinHOSData]). */
public final class HosMessageDao extends Repository<HosMessageToSelraLinHosDataAdapter> {

    /** Columns of [SelralinHOSData]. */
    public enum Column {
        /**
         * These constants feed selectColumns for both static queries.
         */
        Key, TimestampUtc, Latitude, Longitude, Speed, Rpm, Odometer, RawOdometer, TripOdometer, EngineHours,
        TripSeconds, GpsLatched, Moving, DriverId, SerialNumber
    }

    /** Takes the key: that record. */
    public static final String QUERY_BY_KEY = "select " + ColumnValues.selectColumns(Column.class, "SelralinHOSData") + " from [SelralinHOSData] where [Key] = ?";
    /** Takes the serial number: the box's records, oldest first. */
    public static final String QUERY_BY_SERIAL_NUMBER = "select " + ColumnValues.selectColumns(Column.class, "SelralinHOSData")
            + " from [SelralinHOSData] where SerialNumber = ? order by TimestampUtc, [Key]";

    public HosMessageDao() {
        super(HosMessageToSelraLinHosDataAdapter.class);
        tableName = "SelralinHOSData";
    }

    /**
     * The cast accepts only the adapter type, and Key is not among the values written.
     */
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        HosMessageToSelraLinHosDataAdapter data = (HosMessageToSelraLinHosDataAdapter) item;
        ContentValues values = new ContentValues();
        // Written with utcTimestampFormat, the same format fromCursor parses with; changing one
        // without the other breaks the round trip.
        ColumnValues.putDate(values, Column.TimestampUtc, data.getTimestamp(), DateFormats.utcTimestampFormat);
        ColumnValues.put(values, Column.Latitude, data.getLatitude());
        ColumnValues.put(values, Column.Longitude, data.getLongitude());
        ColumnValues.put(values, Column.Speed, data.getSpeed());
        ColumnValues.put(values, Column.Rpm, data.getRpm());
        ColumnValues.put(values, Column.Odometer, data.getOdometer());
        ColumnValues.put(values, Column.RawOdometer, data.getRawOdometer());
        ColumnValues.put(values, Column.TripOdometer, data.getTripOdometer());
        ColumnValues.put(values, Column.EngineHours, data.getEngineHours());
        ColumnValues.put(values, Column.TripSeconds, data.getTripSeconds());
        ColumnValues.putBoolean(values, Column.GpsLatched, data.isGpsLatched());
        ColumnValues.putBoolean(values, Column.Moving, data.isMoving());
        ColumnValues.putInt(values, Column.DriverId, data.getDriverId());
        ColumnValues.put(values, Column.SerialNumber, data.getSerialNumber());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        HosMessageToSelraLinHosDataAdapter data = newInstance();
        data.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        data.setTimestamp(ColumnValues.getDate(cursor, Column.TimestampUtc, DateFormats.utcTimestampFormat));
        // Each float column is read as a nullable Float and then collapsed by floatOf, so a null
        // Latitude becomes 0.0.
        data.setLatitude(floatOf(ColumnValues.getFloatOrNull(cursor, Column.Latitude)));
        data.setLongitude(floatOf(ColumnValues.getFloatOrNull(cursor, Column.Longitude)));
        data.setSpeed(floatOf(ColumnValues.getFloatOrNull(cursor, Column.Speed)));
        data.setRpm(floatOf(ColumnValues.getFloatOrNull(cursor, Column.Rpm)));
        data.setOdometer(floatOf(ColumnValues.getFloatOrNull(cursor, Column.Odometer)));
        data.setRawOdometer(floatOf(ColumnValues.getFloatOrNull(cursor, Column.RawOdometer)));
        data.setTripOdometer(floatOf(ColumnValues.getFloatOrNull(cursor, Column.TripOdometer)));
        data.setEngineHours(floatOf(ColumnValues.getFloatOrNull(cursor, Column.EngineHours)));
        data.setTripSeconds(floatOf(ColumnValues.getFloatOrNull(cursor, Column.TripSeconds)));
        // The flags fall back to false and DriverId falls back to 0, as passed in.
        data.setGpsLatched(ColumnValues.getBoolean(cursor, Column.GpsLatched, false));
        data.setMoving(ColumnValues.getBoolean(cursor, Column.Moving, false));
        data.setDriverId(ColumnValues.getInt(cursor, Column.DriverId, 0));
        data.setSerialNumber(ColumnValues.getString(cursor, Column.SerialNumber, null));
        return data;
    }

    /**
     * Unboxes a column value and maps null to 0f; for example, null becomes 0f and 12.5f stays
     * 12.5f.
     */
    private static float floatOf(Float value) {
        return value == null ? 0f : value;
    }
}
