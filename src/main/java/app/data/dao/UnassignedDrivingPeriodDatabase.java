/*
 * Stores UnassignedDrivingPeriod objects in the [UnassignedDrivingPeriod] table, one row per
 * period Id. The Repository base does the storage work with the select query, key query and key
 * arguments given here. The two converters map a period to column values and a cursor row back to
 * a period. Times are text in DateFormats.dateTimeFormat, and the distance and odometer figures
 * are floats.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;
import java.text.DateFormat;

/**
 * DAO of the [UnassignedDrivingPeriod] table: driving periods the ELD recorded with no driver
 * logged in, one row per period Id.
 */
public final class UnassignedDrivingPeriodDatabase extends Repository<UnassignedDrivingPeriod> {
    /** No args: every stored period. */
    public static final String SELECT_ALL_QUERY = "select " + ColumnValues.selectColumns(Column.class, "UnassignedDrivingPeriod")
            + " from [UnassignedDrivingPeriod] order by [StartTime]";

    public UnassignedDrivingPeriodDatabase() {
        super(UnassignedDrivingPeriod.class);
        // Must match the table named in SELECT_ALL_QUERY and getKeyQuery.
        this.tableName = "UnassignedDrivingPeriod";
    }

    @Override
    public String getSelectQuery() {
        // Lists every stored period, earliest StartTime first.
        return SELECT_ALL_QUERY;
    }

    @Override
    public String getKeyQuery() {
        // Finds a stored row by the period's own Id rather than by its Key.
        return "select [Key] from [UnassignedDrivingPeriod] where [Id] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        // For a period with Id "P1" the lookup gets ["P1"]; a null Id is passed on as a null
        // argument.
        return new String[]{((UnassignedDrivingPeriod) item).getId()};
    }

    /** Column names of the [UnassignedDrivingPeriod] table. */
    public enum Column {
        Key, Id, EncompassId, EobrIdentifier, EobrSerialNumber, StartTime, StopTime, Distance, StartOdometer, StopOdometer, IsClaimed, IsSubmitted
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        UnassignedDrivingPeriod value = (UnassignedDrivingPeriod) item;
        ContentValues values = new ContentValues();
        // fromCursor parses StartTime and StopTime with the same format, so both sides must change
        // together.
        DateFormat format = DateFormats.dateTimeFormat;
        ColumnValues.put(values, Column.Id, value.getId());
        ColumnValues.put(values, Column.EncompassId, value.getEncompassId());
        ColumnValues.put(values, Column.EobrIdentifier, value.getEobrIdentifier());
        ColumnValues.put(values, Column.EobrSerialNumber, value.getEobrSerialNumber());
        ColumnValues.putDate(values, Column.StartTime, value.getStartTime(), format);
        ColumnValues.putDate(values, Column.StopTime, value.getStopTime(), format);
        // Distance and the two odometer readings are stored as floats and read back as 0f when
        // missing.
        ColumnValues.putFloat(values, Column.Distance, value.getDistance());
        ColumnValues.putFloat(values, Column.StartOdometer, value.getStartOdometer());
        ColumnValues.putFloat(values, Column.StopOdometer, value.getStopOdometer());
        // IsClaimed is stored as a boolean column and reads back as false when missing.
        ColumnValues.putBoolean(values, Column.IsClaimed, value.isClaimed());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        UnassignedDrivingPeriod value = newInstance();
        DateFormat format = DateFormats.dateTimeFormat;
        // Key is taken only from the row; toContentValues writes no Key column.
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setId(ColumnValues.getString(cursor, Column.Id, null));
        value.setEncompassId(ColumnValues.getString(cursor, Column.EncompassId, null));
        value.setEobrIdentifier(ColumnValues.getString(cursor, Column.EobrIdentifier, null));
        value.setEobrSerialNumber(ColumnValues.getString(cursor, Column.EobrSerialNumber, null));
        value.setStartTime(ColumnValues.getDate(cursor, Column.StartTime, format));
        value.setStopTime(ColumnValues.getDate(cursor, Column.StopTime, format));
        value.setDistance(ColumnValues.getFloat(cursor, Column.Distance, 0f));
        value.setStartOdometer(ColumnValues.getFloat(cursor, Column.StartOdometer, 0f));
        value.setStopOdometer(ColumnValues.getFloat(cursor, Column.StopOdometer, 0f));
        value.setIsClaimed(ColumnValues.getBoolean(cursor, Column.IsClaimed, false));
        return value;
    }

}
