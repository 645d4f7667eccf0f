/*
 * Maps MobileGPSDetectedDrivingPeriod objects to and from rows of the MobileGPSDetectedDriving
 * table, and identifies a row by its DisconnectionPeriodID. toContentValues first looks up an
 * existing row by that id and copies its key onto the object. It then flattens every field except
 * the key into ContentValues. fromCursor rebuilds a whole object, key included, from one row. The
 * three static queries select the DrivingPeriodColumn columns and are built once, when the class
 * is loaded.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;
import app.rules.SessionEndReason;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ThreadLocalDateFormat;
import org.joda.time.format.DateTimeFormatter;
import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;
import com.milafen.kmbapi.proxydata.ProxyBase;


public final class DrivingPeriodDao extends Repository {

    public DrivingPeriodDao() {
        super(MobileGPSDetectedDrivingPeriod.class);
        tableName = "MobileGPSDetectedDriving";
    }

    /**
     * The one placeholder is bound to the DisconnectionPeriodID from getKeyArgs, so that id, not
     * the numeric Key, identifies a period.
     */
    @Override
    public final String getKeyQuery() {
        return "select [Key] from [MobileGPSDetectedDriving] where DisconnectionPeriodID = ?";
    }

    /**
     * Returns a one-element array to match the single placeholder in getKeyQuery; toContentValues
     * builds the same array for its own lookup.
     */
    @Override
    public final String[] getKeyArgs(ProxyBase dataObject) {
        MobileGPSDetectedDrivingPeriod object = (MobileGPSDetectedDrivingPeriod) dataObject;
        return new String[]{object.getDisconnectionPeriodId()};
    }

    @Override
    public final ContentValues toContentValues(ProxyBase dataObject) {
        MobileGPSDetectedDrivingPeriod object = (MobileGPSDetectedDrivingPeriod) dataObject;
        ContentValues values = new ContentValues();

        // This lookup makes toContentValues change its argument: when a row with this id exists,
        // its Key is copied onto the object, and a null result leaves the object's key as it was.
        // The Key column itself is never put into values.
        Long primaryKey = findPrimaryKey(new String[]{object.getDisconnectionPeriodId()});
        if (primaryKey != null)
            object.setPrimaryKey(primaryKey);

        // All three date-time columns below are written with this one format.
        ThreadLocalDateFormat format = DateFormats.SHORT_DATE_FULL;

        ColumnValues.putDateTime(values, DrivingPeriodColumn.TimestampUtc,object.getTimestampUtc(), format);
        ColumnValues.put(values, DrivingPeriodColumn.EmployeeId,object.getEmployeeId());
        ColumnValues.put(values, DrivingPeriodColumn.CompanyId,object.getCompanyId());
        ColumnValues.put(values, DrivingPeriodColumn.DisconnectionPeriodID,object.getDisconnectionPeriodId());
        ColumnValues.putDateTime(values, DrivingPeriodColumn.DisconnectedDateTimeUTC,object.getDisconnectedDateTimeUtc(), format);
        ColumnValues.put(values, DrivingPeriodColumn.DisconnectedLatitude,object.getDisconnectedLatitude());
        ColumnValues.put(values, DrivingPeriodColumn.DisconnectedLongitude,object.getDisconnectedLongitude());
        ColumnValues.put(values, DrivingPeriodColumn.DisconnectedGeolocation,object.getDisconnectedGeolocation());
        // The query filters compare these flags with 0 and 1 (IsActive = 1, HasSubmitted... = 0),
        // so the stored booleans must come out as those numbers for any of the queries to match.
        ColumnValues.putBoolean(values, DrivingPeriodColumn.HasSubmittedDisconnectedData,object.hasSubmittedDisconnectedData());
        ColumnValues.putDateTime(values, DrivingPeriodColumn.ReconnectedDateTimeUTC,object.getReconnectedDateTimeUtc(), format);
        ColumnValues.put(values, DrivingPeriodColumn.ReconnectedLatitude,object.getReconnectedLatitude());
        ColumnValues.put(values, DrivingPeriodColumn.ReconnectedLongitude,object.getReconnectedLongitude());
        ColumnValues.put(values, DrivingPeriodColumn.ReconnectedGeolocation,object.getReconnectedGeolocation());
        ColumnValues.putBoolean(values, DrivingPeriodColumn.HasSubmittedReconnectedData,object.hasSubmittedReconnectedData());
        ColumnValues.putBoolean(values, DrivingPeriodColumn.IsActive,object.isActive());
        // Only the enum's numeric code is stored; fromCursor maps it back through
        // SessionEndReason.BY_CODE.
        ColumnValues.putInt(values, DrivingPeriodColumn.ReconnectionTypeEnum,object.getMobileGpsReconnectionTypeEnum().code);

        return values;
    }

    /**
     * Fills a fresh instance from newInstance with every field of the current cursor row; the
     * cursor is only read here, never moved or closed.
     */
    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        MobileGPSDetectedDrivingPeriod result = (MobileGPSDetectedDrivingPeriod) newInstance();

        DateTimeFormatter DateTimeFormat = DateFormats.DATE_TIME_UTC;

        result.setPrimaryKey(ColumnValues.getKey(cursor, DrivingPeriodColumn.Key));
        result.setTimestampUtc(ColumnValues.getDateTimeByFormatter(cursor, DrivingPeriodColumn.TimestampUtc,DateTimeFormat));
        // The three id columns pass a fixed default string, the coordinates and geolocation text
        // pass null, and the flags pass false.
        result.setEmployeeId(ColumnValues.getString(cursor, DrivingPeriodColumn.EmployeeId,"00000000-0000-0000-0000-000000000000"));
        result.setCompanyId(ColumnValues.getString(cursor, DrivingPeriodColumn.CompanyId,"00000000-0000-0000-0000-000000000000"));
        result.setDisconnectionPeriodId(ColumnValues.getString(cursor, DrivingPeriodColumn.DisconnectionPeriodID,"00000000-0000-0000-0000-000000000000"));
        result.setDisconnectedDateTimeUtc(ColumnValues.getDateTimeByFormatter(cursor, DrivingPeriodColumn.DisconnectedDateTimeUTC,DateTimeFormat));
        result.setDisconnectedLatitude(ColumnValues.getDouble(cursor, DrivingPeriodColumn.DisconnectedLatitude,null));
        result.setDisconnectedLongitude(ColumnValues.getDouble(cursor, DrivingPeriodColumn.DisconnectedLongitude,null));
        result.setDisconnectedGeolocation(ColumnValues.getString(cursor, DrivingPeriodColumn.DisconnectedGeolocation,null));
        result.setHasSubmittedDisconnectedData(ColumnValues.getBoolean(cursor, DrivingPeriodColumn.HasSubmittedDisconnectedData,false));
        result.setReconnectedDateTimeUtc(ColumnValues.getDateTimeByFormatter(cursor, DrivingPeriodColumn.ReconnectedDateTimeUTC,DateTimeFormat));
        result.setReconnectedLatitude(ColumnValues.getDouble(cursor, DrivingPeriodColumn.ReconnectedLatitude,null));
        result.setReconnectedLongitude(ColumnValues.getDouble(cursor, DrivingPeriodColumn.ReconnectedLongitude,null));
        result.setReconnectedGeolocation(ColumnValues.getString(cursor, DrivingPeriodColumn.ReconnectedGeolocation,null));
        result.setHasSubmittedReconnectedData(ColumnValues.getBoolean(cursor, DrivingPeriodColumn.HasSubmittedReconnectedData,false));
        result.setActive(ColumnValues.getBoolean(cursor, DrivingPeriodColumn.IsActive,false));

        // SessionEndReason.ELD.code is the default handed to getInt, and the resulting code is
        // then looked up in BY_CODE.
        int reconnectCode = ColumnValues.getInt(cursor, DrivingPeriodColumn.ReconnectionTypeEnum, SessionEndReason.ELD.code);
        result.setMobileGpsReconnectionTypeEnum(SessionEndReason.BY_CODE.get(reconnectCode));

        return result;
    }

    /**
     * Gives the newest active period of one employee: if that employee's rows keyed 3 and 7 both
     * have IsActive = 1, ORDER BY KEY DESC LIMIT 1 returns only the row keyed 7.
     */
    public static final String activeQuery;

    /**
     * Lists periods of every employee that have a disconnection time and whose disconnection data
     * is still flagged 0, in no set order.
     */
    public static final String disconnectedQuery;

    /**
     * Works like disconnectedQuery, but on the reconnection time and its own flag, so the same
     * period can appear in both results.
     */
    public static final String reconnectedQuery;

    static {
        // The column list is built from DrivingPeriodColumn, so a new column has to be added to
        // the enum, toContentValues and fromCursor together.
        String columns = ColumnValues.selectColumns(DrivingPeriodColumn.class, "MobileGPSDetectedDriving");
        activeQuery = Concat.of("select ", columns, " from [MobileGPSDetectedDriving] where EmployeeId = ? AND IsActive = 1 ORDER BY KEY DESC LIMIT 1");
        disconnectedQuery = Concat.of("select ", columns, " from [MobileGPSDetectedDriving] where DisconnectedDateTimeUTC is not null and HasSubmittedDisconnectedData = 0");
        reconnectedQuery = Concat.of("select ", columns, " from [MobileGPSDetectedDriving] where ReconnectedDateTimeUTC is not null and HasSubmittedReconnectedData = 0");
    }

    /**
     * Each constant's columnName equals its own name, and toString returns it, so a constant
     * concatenated into SQL yields the column name.
     */
    public enum DrivingPeriodColumn {
        Key("Key"),
        TimestampUtc("TimestampUtc"),
        EmployeeId("EmployeeId"),
        CompanyId("CompanyId"),
        DisconnectionPeriodID("DisconnectionPeriodID"),
        DisconnectedDateTimeUTC("DisconnectedDateTimeUTC"),
        DisconnectedLatitude("DisconnectedLatitude"),
        DisconnectedLongitude("DisconnectedLongitude"),
        DisconnectedGeolocation("DisconnectedGeolocation"),
        HasSubmittedDisconnectedData("HasSubmittedDisconnectedData"),
        ReconnectedDateTimeUTC("ReconnectedDateTimeUTC"),
        ReconnectedLatitude("ReconnectedLatitude"),
        ReconnectedLongitude("ReconnectedLongitude"),
        ReconnectedGeolocation("ReconnectedGeolocation"),
        HasSubmittedReconnectedData("HasSubmittedReconnectedData"),
        IsActive("IsActive"),
        ReconnectionTypeEnum("ReconnectionTypeEnum");

        public final String columnName;

        DrivingPeriodColumn(String columnName) {

            this.columnName = columnName;
        }

        @Override
        public final String toString() {

            return columnName;
        }
    }
}
