/*
 * Maps log checker compliance dates to [LogCheckerComplianceDates] rows and back. ItemEnum
 * identifies a row: getKeyQuery and getKeyArgs look a row up by it, and SELECT_BY_CODE reads one
 * by it. SELECT_LATEST takes the row with the highest Key. Both dates use
 * DateFormats.DB_DATE_TIME_FORMAT when written and when read.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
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
    /**
     * Shared prefix of both static queries, with the column list built from Column.
     */
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "LogCheckerComplianceDates") + " from [LogCheckerComplianceDates]";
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
        // The int item code is bound as text, so 3 becomes "3", filling the single placeholder of
        // getKeyQuery.
        return new String[]{String.valueOf(((LogCheckerComplianceDates) item).getItemEnum())};
    }

    /** Column names of the [LogCheckerComplianceDates] table. */
    public enum Column {
        Key, ItemEnum, Description, ComplianceDate, ComplianceEndDate
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        // Key is not written, and the cast accepts only LogCheckerComplianceDates.
        LogCheckerComplianceDates value = (LogCheckerComplianceDates) item;
        ContentValues values = new ContentValues();
        // Must match the format fromCursor parses with, or stored dates will not read back as they
        // were written.
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        ColumnValues.putInt(values, Column.ItemEnum, value.getItemEnum());
        ColumnValues.put(values, Column.Description, value.getDescription());
        ColumnValues.putDate(values, Column.ComplianceDate, value.getComplianceDate(), format);
        ColumnValues.putDate(values, Column.ComplianceEndDate, value.getComplianceEndDate(), format);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        LogCheckerComplianceDates value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        // ItemEnum falls back to 0 and Description to null, as passed in; the dates come from
        // getDate with the same format used for writing.
        value.setItemEnum(ColumnValues.getInt(cursor, Column.ItemEnum, 0));
        value.setDescription(ColumnValues.getString(cursor, Column.Description, null));
        value.setComplianceDate(ColumnValues.getDate(cursor, Column.ComplianceDate, format));
        value.setComplianceEndDate(ColumnValues.getDate(cursor, Column.ComplianceEndDate, format));
        return value;
    }

}
