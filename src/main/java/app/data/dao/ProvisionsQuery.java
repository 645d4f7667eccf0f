package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.EmployeeLogDataProxy;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import com.milafen.kmbapi.proxydata.ProxyBase;
import java.text.DateFormat;

/**
 * DAO of the [EmployeeLogWithProvisions] table: the special driving provisions (personal
 * conveyance, yard move ...) of a log (LogKey) and the ELD event that starts them
 * (EmployeeLogEldEventKey, set once the event is stored).
 */
public final class ProvisionsQuery extends EmployeeLogDataProxy<EmployeeLogWithProvisions> {
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "EmployeeLogWithProvisions") + " from [EmployeeLogWithProvisions]";
    /** No args: every stored provision. */
    public static final String SELECT_ALL_QUERY = SELECT + " order by [Key]";
    /** No args: the provision stored last. */
    public static final String SELECT_PROVISIONS = SELECT + " order by [Key] desc limit 1";
    /** Args: log key, event key: the provision of that event in the log. */
    public static final String selectByLogAndEventQuery = SELECT + " where [LogKey] = ? and [EmployeeLogEldEventKey] = ?";
    /** Args: log key, event key: the provisions of that event in the log. */
    public static final String QUERY = selectByLogAndEventQuery + " order by [Key]";

    /** The log key written with the provisions saved next. */
    public long logKey = -1;

    public ProvisionsQuery() {
        super(EmployeeLogWithProvisions.class);
        this.tableName = "EmployeeLogWithProvisions";
    }

    /** Column names of the [EmployeeLogWithProvisions] table. */
    public enum Column {
        Key, EmployeeCode, LogDate, StartTime, EndTime, TotalDistance, TractorNumber, ProvisionTypeEnum, LogKey, EmployeeLogEldEventKey
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EmployeeLogWithProvisions value = (EmployeeLogWithProvisions) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        ColumnValues.put(values, Column.EmployeeCode, value.getEmployeeCode());
        ColumnValues.putDate(values, Column.LogDate, value.getLogDate(), format);
        ColumnValues.putDate(values, Column.StartTime, value.getStartTime(), format);
        ColumnValues.putDate(values, Column.EndTime, value.getEndTime(), format);
        ColumnValues.putFloat(values, Column.TotalDistance, value.getTotalDistance());
        ColumnValues.put(values, Column.TractorNumber, value.getTractorNumber());
        ColumnValues.putInt(values, Column.ProvisionTypeEnum, value.getProvisionTypeEnum());
        ColumnValues.putLong(values, Column.LogKey, logKey);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EmployeeLogWithProvisions value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setEmployeeCode(ColumnValues.getString(cursor, Column.EmployeeCode, null));
        value.setLogDate(ColumnValues.getDate(cursor, Column.LogDate, format));
        value.setStartTime(ColumnValues.getDate(cursor, Column.StartTime, format));
        value.setEndTime(ColumnValues.getDate(cursor, Column.EndTime, format));
        value.setTotalDistance(ColumnValues.getFloat(cursor, Column.TotalDistance, 0f));
        value.setTractorNumber(ColumnValues.getString(cursor, Column.TractorNumber, null));
        value.setProvisionTypeEnum(ColumnValues.getInt(cursor, Column.ProvisionTypeEnum, 0));
        return value;
    }

}
