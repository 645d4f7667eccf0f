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


/**
 * Persists driving periods detected through mobile GPS. Each row is identified by its
 * DisconnectionPeriodID rather than its Key, and records a disconnect side and a reconnect side,
 * each with its own submitted flag.
 */
public final class DrivingPeriodDao extends Repository {

    public DrivingPeriodDao() {
        super(MobileGPSDetectedDrivingPeriod.class);
        tableName = "MobileGPSDetectedDriving";
    }

    /**
     * Rows are matched on DisconnectionPeriodID, so saving two objects with the same period ID
     * resolves to the same row.
     */
    @Override
    public final String getKeyQuery() {
        return "select [Key] from [MobileGPSDetectedDriving] where DisconnectionPeriodID = ?";
    }

    @Override
    public final String[] getKeyArgs(ProxyBase dataObject) {
        MobileGPSDetectedDrivingPeriod object = (MobileGPSDetectedDrivingPeriod) dataObject;
        return new String[]{object.getDisconnectionPeriodId()};
    }

    @Override
    public final ContentValues toContentValues(ProxyBase dataObject) {
        MobileGPSDetectedDrivingPeriod object = (MobileGPSDetectedDrivingPeriod) dataObject;
        ContentValues values = new ContentValues();

        // The existing row's Key is looked up before the values are built. When the lookup finds a
        // key, it is copied onto the caller's object. A null result leaves the object's key
        // untouched.
        Long primaryKey = findPrimaryKey(new String[]{object.getDisconnectionPeriodId()});
        if (primaryKey != null)
            object.setPrimaryKey(primaryKey);

        ThreadLocalDateFormat format = DateFormats.SHORT_DATE_FULL;

        androidx.appcompat.view.menu.c_2.r(values, DrivingPeriodColumn.TimestampUtc,object.getTimestampUtc(), format);
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.EmployeeId,object.getEmployeeId());
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.CompanyId,object.getCompanyId());
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.DisconnectionPeriodID,object.getDisconnectionPeriodId());
        androidx.appcompat.view.menu.c_2.r(values, DrivingPeriodColumn.DisconnectedDateTimeUTC,object.getDisconnectedDateTimeUtc(), format);
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.DisconnectedLatitude,object.getDisconnectedLatitude());
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.DisconnectedLongitude,object.getDisconnectedLongitude());
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.DisconnectedGeolocation,object.getDisconnectedGeolocation());
        androidx.appcompat.view.menu.c_2.s(values, DrivingPeriodColumn.HasSubmittedDisconnectedData,object.hasSubmittedDisconnectedData());
        androidx.appcompat.view.menu.c_2.r(values, DrivingPeriodColumn.ReconnectedDateTimeUTC,object.getReconnectedDateTimeUtc(), format);
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.ReconnectedLatitude,object.getReconnectedLatitude());
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.ReconnectedLongitude,object.getReconnectedLongitude());
        androidx.appcompat.view.menu.c_2.p(values, DrivingPeriodColumn.ReconnectedGeolocation,object.getReconnectedGeolocation());
        androidx.appcompat.view.menu.c_2.s(values, DrivingPeriodColumn.HasSubmittedReconnectedData,object.hasSubmittedReconnectedData());
        androidx.appcompat.view.menu.c_2.s(values, DrivingPeriodColumn.IsActive,object.isActive());
        // The reconnection type must be set, because dereferencing a null enum to read its code
        // throws here.
        androidx.appcompat.view.menu.c_2.n(values, DrivingPeriodColumn.ReconnectionTypeEnum,object.getMobileGpsReconnectionTypeEnum().code);

        return values;
    }

    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        MobileGPSDetectedDrivingPeriod result = (MobileGPSDetectedDrivingPeriod) newInstance();

        // Dates are parsed with DATE_TIME_UTC, while toContentValues writes them with
        // SHORT_DATE_FULL.
        DateTimeFormatter DateTimeFormat = DateFormats.DATE_TIME_UTC;

        result.setPrimaryKey(androidx.appcompat.view.menu.c_2.v(cursor, DrivingPeriodColumn.Key));
        result.setTimestampUtc(androidx.appcompat.view.menu.c_2.E(cursor, DrivingPeriodColumn.TimestampUtc,DateTimeFormat));
        // The all-zero identifier is the fallback passed for these three ID columns. The
        // coordinate and geolocation columns pass null instead, and the flags pass false.
        result.setEmployeeId(androidx.appcompat.view.menu.c_2.B(cursor, DrivingPeriodColumn.EmployeeId,"00000000-0000-0000-0000-000000000000"));
        result.setCompanyId(androidx.appcompat.view.menu.c_2.B(cursor, DrivingPeriodColumn.CompanyId,"00000000-0000-0000-0000-000000000000"));
        result.setDisconnectionPeriodId(androidx.appcompat.view.menu.c_2.B(cursor, DrivingPeriodColumn.DisconnectionPeriodID,"00000000-0000-0000-0000-000000000000"));
        result.setDisconnectedDateTimeUtc(androidx.appcompat.view.menu.c_2.E(cursor, DrivingPeriodColumn.DisconnectedDateTimeUTC,DateTimeFormat));
        result.setDisconnectedLatitude(androidx.appcompat.view.menu.c_2.w(cursor, DrivingPeriodColumn.DisconnectedLatitude,null));
        result.setDisconnectedLongitude(androidx.appcompat.view.menu.c_2.w(cursor, DrivingPeriodColumn.DisconnectedLongitude,null));
        result.setDisconnectedGeolocation(androidx.appcompat.view.menu.c_2.B(cursor, DrivingPeriodColumn.DisconnectedGeolocation,null));
        result.setHasSubmittedDisconnectedData(androidx.appcompat.view.menu.c_2.F(cursor, DrivingPeriodColumn.HasSubmittedDisconnectedData,false));
        result.setReconnectedDateTimeUtc(androidx.appcompat.view.menu.c_2.E(cursor, DrivingPeriodColumn.ReconnectedDateTimeUTC,DateTimeFormat));
        result.setReconnectedLatitude(androidx.appcompat.view.menu.c_2.w(cursor, DrivingPeriodColumn.ReconnectedLatitude,null));
        result.setReconnectedLongitude(androidx.appcompat.view.menu.c_2.w(cursor, DrivingPeriodColumn.ReconnectedLongitude,null));
        result.setReconnectedGeolocation(androidx.appcompat.view.menu.c_2.B(cursor, DrivingPeriodColumn.ReconnectedGeolocation,null));
        result.setHasSubmittedReconnectedData(androidx.appcompat.view.menu.c_2.F(cursor, DrivingPeriodColumn.HasSubmittedReconnectedData,false));
        result.setActive(androidx.appcompat.view.menu.c_2.F(cursor, DrivingPeriodColumn.IsActive,false));

        // ELD's code is passed as the fallback for the reconnection type column.
        int reconnectCode = androidx.appcompat.view.menu.c_2.u(cursor, DrivingPeriodColumn.ReconnectionTypeEnum, SessionEndReason.ELD.code);
        // BY_CODE maps a stored integer back to its SessionEndReason, the inverse of the code
        // written in toContentValues.
        result.setMobileGpsReconnectionTypeEnum(SessionEndReason.BY_CODE.get(reconnectCode));

        return result;
    }

    public static final String activeQuery;

    public static final String disconnectedQuery;

    public static final String reconnectedQuery;

    static {
        String columns = androidx.appcompat.view.menu.c_2.i(DrivingPeriodColumn.class, "MobileGPSDetectedDriving");
        // Takes one parameter, the employee ID. If several rows for that employee are active, only
        // the one with the highest Key is returned.
        activeQuery = android.support.v4.media.j_2.a("select ", columns, " from [MobileGPSDetectedDriving] where EmployeeId = ? AND IsActive = 1 ORDER BY KEY DESC LIMIT 1");
        // Disconnects that have been recorded but not yet sent. A row leaves this set only once
        // HasSubmittedDisconnectedData is stored as 1.
        disconnectedQuery = android.support.v4.media.j_2.a("select ", columns, " from [MobileGPSDetectedDriving] where DisconnectedDateTimeUTC is not null and HasSubmittedDisconnectedData = 0");
        // The reconnect counterpart of disconnectedQuery. It has its own flag, so a row can appear
        // in both result sets at once.
        reconnectedQuery = android.support.v4.media.j_2.a("select ", columns, " from [MobileGPSDetectedDriving] where ReconnectedDateTimeUTC is not null and HasSubmittedReconnectedData = 0");
    }

    /**
     * Each constant's string must equal a column of MobileGPSDetectedDriving. toString returns
     * that string, so a constant can stand wherever a column name is expected.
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
