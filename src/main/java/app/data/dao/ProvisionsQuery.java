package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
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
    private static final String SELECT = "select " + c_2.i(Column.class, "EmployeeLogWithProvisions") + " from [EmployeeLogWithProvisions]";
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
        c_2.p(values, Column.EmployeeCode, value.getEmployeeCode());
        c_2.q(values, Column.LogDate, value.getLogDate(), format);
        c_2.q(values, Column.StartTime, value.getStartTime(), format);
        c_2.q(values, Column.EndTime, value.getEndTime(), format);
        c_2.m(values, Column.TotalDistance, value.getTotalDistance());
        c_2.p(values, Column.TractorNumber, value.getTractorNumber());
        c_2.n(values, Column.ProvisionTypeEnum, value.getProvisionTypeEnum());
        c_2.o(values, Column.LogKey, logKey);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EmployeeLogWithProvisions value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setEmployeeCode(c_2.B(cursor, Column.EmployeeCode, null));
        value.setLogDate(c_2.C(cursor, Column.LogDate, format));
        value.setStartTime(c_2.C(cursor, Column.StartTime, format));
        value.setEndTime(c_2.C(cursor, Column.EndTime, format));
        value.setTotalDistance(c_2.t(cursor, Column.TotalDistance, 0f));
        value.setTractorNumber(c_2.B(cursor, Column.TractorNumber, null));
        value.setProvisionTypeEnum(c_2.u(cursor, Column.ProvisionTypeEnum, 0));
        return value;
    }

}
