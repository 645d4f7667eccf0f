package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.LogCheckerComplianceDates;
import com.milafen.kmbapi.proxydata.ProxyBase;
import java.text.DateFormat;

/**
 * DAO of the [LogCheckerComplianceDates] table: the compliance (start/end) dates of the log
 * checker items (ItemEnum, e.g. ruleset codes), one row per item.
 */
public final class LogCheckerComplianceDatesDao extends Repository<LogCheckerComplianceDates> {
    private static final String SELECT = "select " + c_2.i(Column.class, "LogCheckerComplianceDates") + " from [LogCheckerComplianceDates]";
    /** Args: item code. */
    public static final String SELECT_BY_CODE = SELECT + " where [ItemEnum] = ?";
    /** No args: the item stored last. */
    public static final String SELECT_LATEST = SELECT + " order by [Key] desc limit 1";

    public LogCheckerComplianceDatesDao() {
        super(LogCheckerComplianceDates.class);
        this.tableName = "LogCheckerComplianceDates";
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [LogCheckerComplianceDates] where [ItemEnum] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{String.valueOf(((LogCheckerComplianceDates) item).getItemEnum())};
    }

    /** Column names of the [LogCheckerComplianceDates] table. */
    public enum Column {
        Key, ItemEnum, Description, ComplianceDate, ComplianceEndDate
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        LogCheckerComplianceDates value = (LogCheckerComplianceDates) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        c_2.n(values, Column.ItemEnum, value.getItemEnum());
        c_2.p(values, Column.Description, value.getDescription());
        c_2.q(values, Column.ComplianceDate, value.getComplianceDate(), format);
        c_2.q(values, Column.ComplianceEndDate, value.getComplianceEndDate(), format);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        LogCheckerComplianceDates value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setItemEnum(c_2.u(cursor, Column.ItemEnum, 0));
        value.setDescription(c_2.B(cursor, Column.Description, null));
        value.setComplianceDate(c_2.C(cursor, Column.ComplianceDate, format));
        value.setComplianceEndDate(c_2.C(cursor, Column.ComplianceEndDate, format));
        return value;
    }

}
