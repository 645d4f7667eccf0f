/*
 * Maps log remark items to [LogRemarkItem] rows and back. A row is found by LkupLogRemarkId
 * through getKeyQuery and getKeyArgs, and ALL reads every row sorted by Name. ChangeDate is
 * written and read in DateFormats.DB_DATE_TIME_FORMAT.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * DAO of the [LogRemarkItem] table: the log remark items downloaded from the server, one row per
 * LkupLogRemarkId; ChangeDate is the server's last change of the item.
 */
public final class LogRemarkItemQuery extends Repository<LogRemarkItem> {
    /** No args: every stored remark item. */
    public static final String ALL = "select " + ColumnValues.selectColumns(Column.class, "LogRemarkItem") + " from [LogRemarkItem] order by [Name]";

    public LogRemarkItemQuery() {
        super(LogRemarkItem.class);
        this.tableName = "LogRemarkItem";
    }

    @Override
    public String getKeyQuery() {
        // Rows are matched on LkupLogRemarkId rather than on Key, so this id decides which row the
        // key lookup finds for an item.
        return "select [Key] from [LogRemarkItem] where [LkupLogRemarkId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        // The id is passed as is, since it is already a String.
        return new String[]{((LogRemarkItem) item).getLkupLogRemarkId()};
    }

    /** Column names of the [LogRemarkItem] table. */
    public enum Column {
        Key, Name, Description, ItemEnum, Active, LkupLogRemarkId, ChangeDate
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        LogRemarkItem value = (LogRemarkItem) item;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, Column.Name, value.getName());
        ColumnValues.put(values, Column.Description, value.getDescription());
        ColumnValues.putInt(values, Column.ItemEnum, value.getItemEnum());
        // Active is written through putBoolean and read back by getBoolean, with false as the
        // fallback.
        ColumnValues.putBoolean(values, Column.Active, value.isActive());
        ColumnValues.put(values, Column.LkupLogRemarkId, value.getLkupLogRemarkId());
        // Uses the same format as the read in fromCursor, so the two must change together.
        ColumnValues.putDate(values, Column.ChangeDate, value.getChangeDate(), DateFormats.DB_DATE_TIME_FORMAT);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        // Text columns fall back to null, ItemEnum to 0 and Active to false.
        LogRemarkItem value = newInstance();
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setName(ColumnValues.getString(cursor, Column.Name, null));
        value.setDescription(ColumnValues.getString(cursor, Column.Description, null));
        value.setItemEnum(ColumnValues.getInt(cursor, Column.ItemEnum, 0));
        value.setActive(ColumnValues.getBoolean(cursor, Column.Active, false));
        value.setLkupLogRemarkId(ColumnValues.getString(cursor, Column.LkupLogRemarkId, null));
        value.setChangeDate(ColumnValues.getDate(cursor, Column.ChangeDate, DateFormats.DB_DATE_TIME_FORMAT));
        return value;
    }

}
