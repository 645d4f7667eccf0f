/*
 * Maps UserState objects to and from rows of the UserState table for a Repository base class.
 * toContentValues writes the employee id and sync time as column values, and fromCursor rebuilds
 * an object from a row. getKeyQuery and getKeyArgs together find a row by its employee id. Column
 * names come from the Column enum.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ThreadLocalDateFormat;
import org.joda.time.format.DateTimeFormatter;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.UserState;

import app.data.compliance.Repository;

public final class EmployeeLogUpdater extends Repository {

    /**
     * Lists the enum's columns for the UserState table and filters on EmployeeId, the same field
     * the key query uses.
     */
    public static final String selectQuery = "select " + ColumnValues.selectColumns(Column.class, "UserState") + " from UserState where EmployeeId = ?";

    public EmployeeLogUpdater() {
        super(UserState.class);
        tableName = "UserState";
    }

    @Override
    public final ContentValues toContentValues(ProxyBase object) {
        UserState userState = (UserState) object;
        ContentValues contentValues = new ContentValues();
        ThreadLocalDateFormat threadLocalDateFormat = DateFormats.DB_DATE_TIME_FORMAT;
        ColumnValues.put(contentValues, Column.EmployeeId, userState.getEmployeeId());
        // The sync time is stored as text in DB_DATE_TIME_FORMAT and parsed back in fromCursor
        // with DB_DATE_TIME_PARSER, so the two must agree for values to round-trip.
        ColumnValues.putDateTime(contentValues, Column.MobileMessageSyncDateUtc, userState.getMobileMessageSyncDateUtc(), threadLocalDateFormat);
        return contentValues;
    }

    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        UserState userState = (UserState) newInstance();
        DateTimeFormatter dateTimeFormat = DateFormats.DB_DATE_TIME_PARSER;
        // Key is never written by toContentValues; it is only read back here as the object's
        // primary key.
        userState.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        userState.setEmployeeId(ColumnValues.getString(cursor, Column.EmployeeId, "00000000-0000-0000-0000-000000000000"));
        userState.setMobileMessageSyncDateUtc(ColumnValues.getDateTimeByFormatter(cursor, Column.MobileMessageSyncDateUtc, dateTimeFormat));
        return userState;
    }

    @Override
    public final String getKeyQuery() {
        // The single placeholder is bound to the one-element array from getKeyArgs, so rows are
        // located by EmployeeId; keep the two in step.
        return "select [Key] from UserState where EmployeeId = ?";
    }

    @Override
    public final String[] getKeyArgs(ProxyBase object) {
        UserState userState = (UserState) object;
        // One element for the single placeholder in getKeyQuery.
        return new String[]{userState.getEmployeeId()};
    }

    /**
     * Each constant's toString returns its stored column name, so the constants can stand in
     * wherever a column name string is built.
     */
    public enum Column {
        Key("Key"),
        EmployeeId("EmployeeId"),
        MobileMessageSyncDateUtc("MobileMessageSyncDateUtc");

        public final String columnName;

        Column(String pColumnName) {
            columnName = pColumnName;
        }

        @Override
        public final String toString() {
            return columnName;
        }
    }
}
