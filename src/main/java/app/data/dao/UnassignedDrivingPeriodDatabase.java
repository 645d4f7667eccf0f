package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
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
    public static final String SELECT_ALL_QUERY = "select " + c_2.i(Column.class, "UnassignedDrivingPeriod")
            + " from [UnassignedDrivingPeriod] order by [StartTime]";

    public UnassignedDrivingPeriodDatabase() {
        super(UnassignedDrivingPeriod.class);
        this.tableName = "UnassignedDrivingPeriod";
    }

    @Override
    public String getSelectQuery() {
        return SELECT_ALL_QUERY;
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [UnassignedDrivingPeriod] where [Id] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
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
        DateFormat format = DateFormats.dateTimeFormat;
        c_2.p(values, Column.Id, value.getId());
        c_2.p(values, Column.EncompassId, value.getEncompassId());
        c_2.p(values, Column.EobrIdentifier, value.getEobrIdentifier());
        c_2.p(values, Column.EobrSerialNumber, value.getEobrSerialNumber());
        c_2.q(values, Column.StartTime, value.getStartTime(), format);
        c_2.q(values, Column.StopTime, value.getStopTime(), format);
        c_2.m(values, Column.Distance, value.getDistance());
        c_2.m(values, Column.StartOdometer, value.getStartOdometer());
        c_2.m(values, Column.StopOdometer, value.getStopOdometer());
        c_2.s(values, Column.IsClaimed, value.isClaimed());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        UnassignedDrivingPeriod value = newInstance();
        DateFormat format = DateFormats.dateTimeFormat;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setId(c_2.B(cursor, Column.Id, null));
        value.setEncompassId(c_2.B(cursor, Column.EncompassId, null));
        value.setEobrIdentifier(c_2.B(cursor, Column.EobrIdentifier, null));
        value.setEobrSerialNumber(c_2.B(cursor, Column.EobrSerialNumber, null));
        value.setStartTime(c_2.C(cursor, Column.StartTime, format));
        value.setStopTime(c_2.C(cursor, Column.StopTime, format));
        value.setDistance(c_2.t(cursor, Column.Distance, 0f));
        value.setStartOdometer(c_2.t(cursor, Column.StartOdometer, 0f));
        value.setStopOdometer(c_2.t(cursor, Column.StopOdometer, 0f));
        value.setIsClaimed(c_2.F(cursor, Column.IsClaimed, false));
        return value;
    }

}
