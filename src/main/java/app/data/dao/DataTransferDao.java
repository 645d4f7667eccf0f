/*
 * Maps DataTransferMechanismStatus objects to and from rows of the [DataTransferMechanismStatus]
 * table, with every date stored as text in one database format. A row's CompletedDate decides its
 * group: SELECT_PENDING returns the newest row with a NULL CompletedDate, and SELECT_COMPLETED
 * returns every other row, latest completion first. getKeyQuery with getKeyArgs finds an existing
 * row by Id.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.DataTransferMechanismStatus;
import com.milafen.kmbapi.proxydata.ProxyBase;

import java.text.DateFormat;

/**
 * DAO of the [DataTransferMechanismStatus] table: the periodic data-transfer mechanism tests. A
 * test is pending until it has a CompletedDate; completed tests keep whether they succeeded.
 */
public final class DataTransferDao extends Repository<DataTransferMechanismStatus> {
    /**
     * No trailing space here, because each query suffix starts with its own space. The order by
     * clauses sort on the stored date text.
     */
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "DataTransferMechanismStatus")
            + " from [DataTransferMechanismStatus]";
    /** No args: the latest test not completed yet. */
    public static final String SELECT_PENDING = SELECT + " where [CompletedDate] is null order by [CreatedDate] desc limit 1";
    /** No args: the completed tests, latest first. */
    public static final String SELECT_COMPLETED = SELECT + " where [CompletedDate] is not null order by [CompletedDate] desc";

    public DataTransferDao() {
        super(DataTransferMechanismStatus.class);
        this.tableName = "DataTransferMechanismStatus";
    }

    /** Column names of the [DataTransferMechanismStatus] table. */
    public enum Column {
        Key, Id, CreatedDate, DueDate, CompletedDate, IsSuccessful
    }

    /**
     * Shared by putDate and getDate so that written text parses back; text that does not parse
     * reads as null.
     */
    private static DateFormat format() {
        return DateFormats.DATABASE_FORMAT;
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [DataTransferMechanismStatus] where [Id] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{((DataTransferMechanismStatus) item).getId()};
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        DataTransferMechanismStatus status = (DataTransferMechanismStatus) item;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, Column.Id, status.getId());
        ColumnValues.putDate(values, Column.CreatedDate, status.getCreatedDate(), format());
        ColumnValues.putDate(values, Column.DueDate, status.getDueDate(), format());
        // A null completed date is written as NULL, which keeps the row matched by SELECT_PENDING;
        // once a date is set, the row matches SELECT_COMPLETED instead.
        ColumnValues.putDate(values, Column.CompletedDate, status.getCompletedDate(), format());
        // Written as 1 or 0 even while the test is pending, so a pending row reads back as false
        // unless the flag was set.
        ColumnValues.putBoolean(values, Column.IsSuccessful, status.isSuccessful());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        DataTransferMechanismStatus status = newInstance();
        status.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        status.setId(ColumnValues.getString(cursor, Column.Id, null));
        status.setCreatedDate(ColumnValues.getDate(cursor, Column.CreatedDate, format()));
        status.setDueDate(ColumnValues.getDate(cursor, Column.DueDate, format()));
        // Null if the stored text does not parse, even for a row that SELECT_COMPLETED matched
        // because the column is not NULL.
        status.setCompletedDate(ColumnValues.getDate(cursor, Column.CompletedDate, format()));
        status.setSuccessful(ColumnValues.getBoolean(cursor, Column.IsSuccessful, false));
        return status;
    }
}
