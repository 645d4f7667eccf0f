/*
 * Maps log revisions to [EmployeeLogRevision] rows and back. The select query is SELECT_ALL_QUERY,
 * which returns every row ordered by Key with no filter on employee or date. The log date is
 * written and read in DateFormats.DB_DATE_TIME_FORMAT. The LogSession given to the constructor is
 * kept in a public field.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.Repository;
import app.logs.LogSession;
import app.rules.RevisionType;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogRevision;
import com.milafen.kmbapi.proxydata.ProxyBase;
import java.text.DateFormat;

/**
 * DAO of the [EmployeeLogRevision] table: revisions of the session driver's logs waiting to be
 * submitted.
 */
public final class RevisionRepository extends Repository<EmployeeLogRevision> {
    /** No args: every stored revision. */
    public static final String SELECT_ALL_QUERY = "select " + ColumnValues.selectColumns(Column.class, "EmployeeLogRevision")
            + " from [EmployeeLogRevision] order by [Key]";

    public final LogSession session;

    public RevisionRepository(LogSession session) {
        super(EmployeeLogRevision.class);
        this.session = session;
        this.tableName = "EmployeeLogRevision";
    }

    @Override
    public String getSelectQuery() {
        return SELECT_ALL_QUERY;
    }

    /** Column names of the [EmployeeLogRevision] table. */
    public enum Column {
        Key, EmployeeCode, EmployeeLogDate, RevisionType
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EmployeeLogRevision value = (EmployeeLogRevision) item;
        ContentValues values = new ContentValues();
        // One format serves both writing and reading the log date, so fromCursor must use the same
        // one.
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        ColumnValues.put(values, Column.EmployeeCode, value.getEmployeeCode());
        ColumnValues.putDate(values, Column.EmployeeLogDate, value.getEmployeeLogDate(), format);
        // The revision type is stored by its code, or as null when it is absent.
        ColumnValues.put(values, Column.RevisionType, value.getRevisionType() == null ? null : value.getRevisionType().code);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EmployeeLogRevision value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setEmployeeCode(ColumnValues.getString(cursor, Column.EmployeeCode, null));
        value.setEmployeeLogDate(ColumnValues.getDate(cursor, Column.EmployeeLogDate, format));
        // The type is always rebuilt as a RevisionType, with 1 as the fallback passed to getInt
        // rather than the 0 used for the other codes in these DAOs.
        value.setRevisionType(new RevisionType(ColumnValues.getInt(cursor, Column.RevisionType, 1)));
        return value;
    }

}
