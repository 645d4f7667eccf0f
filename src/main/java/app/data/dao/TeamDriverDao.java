package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
import app.data.compliance.Repository;
import app.logs.LogSession;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.TeamDriver;
import java.text.DateFormat;
import java.util.ArrayList;

/**
 * DAO of the [LogTeamDriver] table: the co-drivers of a log (EmployeeLogKey), one row per log and EmployeeId.
 */
public final class TeamDriverDao extends Repository<TeamDriver> {
    private static final String SELECT = "select " + c_2.i(Column.class, "LogTeamDriver") + " from [LogTeamDriver]";
    /** No args: every stored team driver. */
    public static final String SELECT_ALL_QUERY = SELECT + " order by [Key]";
    /** Args: log key. */
    public static final String SELECT_BY_LOG_KEY = SELECT + " where [EmployeeLogKey] = ? order by [StartTime]";

    /** The log the team drivers belong to (-1: none). */
    public final long logKey;

    public TeamDriverDao(long logKey) {
        super(TeamDriver.class);
        this.logKey = logKey;
        this.tableName = "LogTeamDriver";
    }

    public TeamDriverDao(LogSession session) {
        this(-1);
    }

    /** The team drivers of the log. */
    public ArrayList<TeamDriver> getTeamDrivers() {
        return queryList(SELECT_BY_LOG_KEY, new String[]{String.valueOf(logKey)});
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [LogTeamDriver] where [EmployeeLogKey] = ? and [EmployeeId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{String.valueOf(logKey), ((TeamDriver) item).getEmployeeId()};
    }

    /** Column names of the [LogTeamDriver] table. */
    public enum Column {
        Key, EmployeeId, EmployeeCode, DisplayName, KmbUsername, StartTime, EndTime, EmployeeLogKey
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        TeamDriver value = (TeamDriver) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        c_2.p(values, Column.EmployeeId, value.getEmployeeId());
        c_2.p(values, Column.EmployeeCode, value.getEmployeeCode());
        c_2.p(values, Column.DisplayName, value.getDisplayName());
        c_2.p(values, Column.KmbUsername, value.getKmbUsername());
        c_2.q(values, Column.StartTime, value.getStartTime(), format);
        c_2.q(values, Column.EndTime, value.getEndTime(), format);
        c_2.o(values, Column.EmployeeLogKey, logKey);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        TeamDriver value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setEmployeeId(c_2.B(cursor, Column.EmployeeId, null));
        value.setEmployeeCode(c_2.B(cursor, Column.EmployeeCode, null));
        value.setDisplayName(c_2.B(cursor, Column.DisplayName, null));
        value.setKmbUsername(c_2.B(cursor, Column.KmbUsername, null));
        value.setStartTime(c_2.C(cursor, Column.StartTime, format));
        value.setEndTime(c_2.C(cursor, Column.EndTime, format));
        return value;
    }

}
