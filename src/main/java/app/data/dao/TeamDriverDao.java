/*
 * Stores the team drivers of one employee log in [LogTeamDriver], with each DAO bound to a log key
 * when it is built. That key filters getTeamDrivers and is the first argument of the key lookup.
 * It is also written into EmployeeLogKey on every save, so a row's log comes from the DAO and not
 * from the TeamDriver. A stored row is found again by its log key and EmployeeId.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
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
    /**
     * Shared select-list prefix for both public queries; the where and order clauses are appended
     * to it.
     */
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "LogTeamDriver") + " from [LogTeamDriver]";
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

    /**
     * Builds the DAO with log key -1, so its reads and writes use EmployeeLogKey -1.
     */
    public TeamDriverDao(LogSession session) {
        this(-1);
    }

    /** The team drivers of the log. */
    public ArrayList<TeamDriver> getTeamDrivers() {
        // The key is bound as text, and rows come back ordered by StartTime. With logKey -1 this
        // returns only rows saved under -1.
        return queryList(SELECT_BY_LOG_KEY, new String[]{String.valueOf(logKey)});
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [LogTeamDriver] where [EmployeeLogKey] = ? and [EmployeeId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        // Arguments follow the ? order of getKeyQuery: with logKey 42 and EmployeeId "E7" the
        // lookup gets ["42", "E7"].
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
        // fromCursor parses with this same format, so changing it on one side alone would break
        // reading the stored times.
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        ColumnValues.put(values, Column.EmployeeId, value.getEmployeeId());
        ColumnValues.put(values, Column.EmployeeCode, value.getEmployeeCode());
        ColumnValues.put(values, Column.DisplayName, value.getDisplayName());
        ColumnValues.put(values, Column.KmbUsername, value.getKmbUsername());
        ColumnValues.putDate(values, Column.StartTime, value.getStartTime(), format);
        ColumnValues.putDate(values, Column.EndTime, value.getEndTime(), format);
        // The log key comes from this DAO, so a driver saved through a DAO built for log 42 is
        // filed under 42.
        ColumnValues.putLong(values, Column.EmployeeLogKey, logKey);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        TeamDriver value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setEmployeeId(ColumnValues.getString(cursor, Column.EmployeeId, null));
        value.setEmployeeCode(ColumnValues.getString(cursor, Column.EmployeeCode, null));
        value.setDisplayName(ColumnValues.getString(cursor, Column.DisplayName, null));
        value.setKmbUsername(ColumnValues.getString(cursor, Column.KmbUsername, null));
        value.setStartTime(ColumnValues.getDate(cursor, Column.StartTime, format));
        value.setEndTime(ColumnValues.getDate(cursor, Column.EndTime, format));
        return value;
    }

}
