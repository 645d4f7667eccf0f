/*
 * Converts rows of the DrivingEventReassignmentMapping table to DrivingEventReassignmentMapping
 * objects and back, on top of EmployeeLogDataProxy. fromCursor reads each column through
 * ColumnValues with a default or null, toContentValues writes every column except Key, and
 * getKeyQuery with getKeyArgs addresses one row by its primary key. The log date in both
 * directions uses the format DateFormats gives for the session passed to the constructor. The
 * static queries reuse one column list and filter on driver, event id, cluster key or numeric
 * ReassignmentStatus values.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.EmployeeLogDataProxy;
import app.logs.LogSession;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.ProxyBase;

public final class DrivingEventReassignmentDao extends EmployeeLogDataProxy {
    /**
     * In the code shown, this is used only to pick the log date format in fromCursor and
     * toContentValues.
     */
    public final LogSession session;

    public DrivingEventReassignmentDao(LogSession session) {
        super(DrivingEventReassignmentMapping.class);
        this.session = session;
        // This is the same table that every static query reads from.
        tableName = "DrivingEventReassignmentMapping";
    }

    /**
     * Each constant's name equals its column string, and toString returns that string, so
     * concatenating a constant into SQL inserts the bare column name.
     */
    public enum ReassignmentColumn {
        Key("Key"),
        AssignToDriverEmployeeId("AssignToDriverEmployeeId"),
        OriginalDriverEmployeeId("OriginalDriverEmployeeId"),
        OriginalEldEventId("OriginalEldEventId"),
        LogDate("LogDate"),
        NewDutyStatus("NewDutyStatus"),
        EventComment("EventComment"),
        ReassignmentStatus("ReassignmentStatus"),
        EncompassClusterPK("EncompassClusterPK");

        public final String columnName;

        ReassignmentColumn(String n) {
            columnName = n;
        }

        @Override
        public final String toString() {
            return columnName;
        }
    }

    /**
     * Every query below appends a WHERE clause to this string, so all of them return the same
     * columns in the same order for fromCursor.
     */
    public static final String SELECT_ALL_QUERY = "SELECT "
            + ColumnValues.selectColumns(ReassignmentColumn.class, "DrivingEventReassignmentMapping")
            + " FROM DrivingEventReassignmentMapping";

    public static final String SELECT_BY_KEY_QUERY = SELECT_ALL_QUERY + " WHERE " + ReassignmentColumn.Key + "=?";

    public static final String SELECT_BY_ENCOMPASS_PK_QUERY = SELECT_ALL_QUERY + " WHERE " +
            ReassignmentColumn.EncompassClusterPK + "=?";
    /**
     * Rows whose ReassignmentStatus is 4 are left out; the status values in these queries are bare
     * numeric literals.
     */
    public static final String SELECT_BY_ORIGINAL_EVENT_ID_QUERY = SELECT_ALL_QUERY + " WHERE " +
            ReassignmentColumn.OriginalEldEventId + "=? AND ReassignmentStatus != 4";
    public static final String SELECT_PENDING_QUERY = SELECT_ALL_QUERY + " WHERE " +
            ReassignmentColumn.ReassignmentStatus + "=0";
    /**
     * Filters on the original driver and status 1, while SELECT_PENDING_QUERY matches status 0 for
     * every driver.
     */
    public static final String SELECT_BY_DRIVER_PENDING_QUERY = SELECT_ALL_QUERY + " WHERE " +
            ReassignmentColumn.OriginalDriverEmployeeId + "=? AND " +
            ReassignmentColumn.ReassignmentStatus + "=1";
    /**
     * For example, rows with status 2 or 3 for the given driver match, and rows with status 1 do
     * not.
     */
    public static final String SELECT_BY_DRIVER_IN_PROGRESS_QUERY = SELECT_ALL_QUERY + " WHERE " +
            ReassignmentColumn.OriginalDriverEmployeeId + "=? AND " +
            ReassignmentColumn.ReassignmentStatus + " IN (2,3)";

    @Override
    public final String getKeyQuery() {
        return SELECT_BY_KEY_QUERY;
    }

    @Override
    public final ProxyBase fromCursor(Cursor curr) {
        // The cast relies on the class passed to super in the constructor.
        DrivingEventReassignmentMapping ret = (DrivingEventReassignmentMapping) newInstance();

        ret.setPrimaryKey(ColumnValues.getKey(curr, ReassignmentColumn.Key));
        ret.setAssignToDriverEmployeeId(ColumnValues.getString(curr, ReassignmentColumn.AssignToDriverEmployeeId, null));
        ret.setOriginalDriverEmployeeId(ColumnValues.getString(curr, ReassignmentColumn.OriginalDriverEmployeeId, null));
        ret.setOriginalEldEventId(ColumnValues.getString(curr, ReassignmentColumn.OriginalEldEventId, null));
        // The format must match the one putDate uses in toContentValues, or a stored date would
        // not parse back to the same value.
        ret.setLogDate(ColumnValues.getDate(curr, ReassignmentColumn.LogDate, DateFormats.getLogDateFormat(session)));
        ret.setNewDutyStatus(ColumnValues.getInt(curr, ReassignmentColumn.NewDutyStatus, 0));
        ret.setEventComment(ColumnValues.getString(curr, ReassignmentColumn.EventComment, null));
        ret.setReassignmentStatus(ColumnValues.getInt(curr, ReassignmentColumn.ReassignmentStatus, 0));
        // getLongOrNull keeps an absent cluster key as null instead of substituting a number,
        // unlike the int columns, which fall back to 0.
        ret.setEncompassClusterPK(ColumnValues.getLongOrNull(curr, ReassignmentColumn.EncompassClusterPK));

        return ret;
    }

    /**
     * Key is left out of the values. Rows are addressed through getKeyArgs instead, so an update
     * never changes the primary key.
     */
    @Override
    public final ContentValues toContentValues(ProxyBase value) {
        DrivingEventReassignmentMapping obj = (DrivingEventReassignmentMapping) value;

        ContentValues ret = new ContentValues();

        ColumnValues.put(ret, ReassignmentColumn.AssignToDriverEmployeeId, obj.getAssignToDriverEmployeeId());
        ColumnValues.put(ret, ReassignmentColumn.OriginalDriverEmployeeId, obj.getOriginalDriverEmployeeId());
        ColumnValues.put(ret, ReassignmentColumn.OriginalEldEventId, obj.getOriginalEldEventId());
        ColumnValues.putDate(ret, ReassignmentColumn.LogDate, obj.getLogDate(), DateFormats.getLogDateFormat(session));
        ColumnValues.putInt(ret, ReassignmentColumn.NewDutyStatus, obj.getNewDutyStatus());
        ColumnValues.put(ret, ReassignmentColumn.EventComment, obj.getEventComment());
        ColumnValues.putInt(ret, ReassignmentColumn.ReassignmentStatus, obj.getReassignmentStatus());
        ColumnValues.put(ret, ReassignmentColumn.EncompassClusterPK, obj.getEncompassClusterPK());

        return ret;
    }

    /**
     * Supplies the single argument for the Key=? placeholder in getKeyQuery.
     */
    @Override
    public final String[] getKeyArgs(ProxyBase value) {
        // For example, a primary key of 42 becomes the single argument "42".
        return new String[]{Long.toString(((DrivingEventReassignmentMapping) value).getPrimaryKey())};
    }
}
