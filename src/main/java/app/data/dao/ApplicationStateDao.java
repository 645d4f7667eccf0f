package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;

import com.milafen.kmbapi.proxydata.ApplicationStateSettings;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * DAO of the [ApplicationState] table: one row of app-wide counters (the last ELD event sequence
 * number handed out).
 */
public final class ApplicationStateDao extends Repository<ApplicationStateSettings> {
    /** No args: the state row. */
    public static final String KEY = "select " + ColumnValues.selectColumns(Column.class, "ApplicationState")
            + " from [ApplicationState] order by [Key] limit 1";

    public ApplicationStateDao() {
        super(ApplicationStateSettings.class);
        this.tableName = "ApplicationState";
    }

    /** Column names of the [ApplicationState] table. */
    public enum Column {
        Key, SequenceNumber
    }

    /** There is one row: a state saved without a key updates it. */
    @Override
    public String getKeyQuery() {
        return "select [Key] from [ApplicationState] order by [Key] limit 1";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[0];
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        ContentValues values = new ContentValues();
        ColumnValues.putInt(values, Column.SequenceNumber, ((ApplicationStateSettings) item).getSequenceNumber());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        ApplicationStateSettings state = newInstance();
        state.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        state.setSequenceNumber(ColumnValues.getInt(cursor, Column.SequenceNumber, 0));
        return state;
    }
}
