package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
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
    public static final String ALL = "select " + c_2.i(Column.class, "LogRemarkItem") + " from [LogRemarkItem] order by [Name]";

    public LogRemarkItemQuery() {
        super(LogRemarkItem.class);
        this.tableName = "LogRemarkItem";
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [LogRemarkItem] where [LkupLogRemarkId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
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
        c_2.p(values, Column.Name, value.getName());
        c_2.p(values, Column.Description, value.getDescription());
        c_2.n(values, Column.ItemEnum, value.getItemEnum());
        c_2.s(values, Column.Active, value.isActive());
        c_2.p(values, Column.LkupLogRemarkId, value.getLkupLogRemarkId());
        c_2.q(values, Column.ChangeDate, value.getChangeDate(), DateFormats.DB_DATE_TIME_FORMAT);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        LogRemarkItem value = newInstance();
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setName(c_2.B(cursor, Column.Name, null));
        value.setDescription(c_2.B(cursor, Column.Description, null));
        value.setItemEnum(c_2.u(cursor, Column.ItemEnum, 0));
        value.setActive(c_2.F(cursor, Column.Active, false));
        value.setLkupLogRemarkId(c_2.B(cursor, Column.LkupLogRemarkId, null));
        value.setChangeDate(c_2.C(cursor, Column.ChangeDate, DateFormats.DB_DATE_TIME_FORMAT));
        return value;
    }

}
