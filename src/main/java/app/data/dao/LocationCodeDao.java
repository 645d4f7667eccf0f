/*
 * Maps location codes to [LocationCode] rows scoped to one user. The userId given to the
 * constructor is written into every saved row and is the first argument of the key lookup, so one
 * instance serves one user.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.Repository;
import com.milafen.kmbapi.proxydata.LocationCode;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * DAO of the [LocationCode] table: the location codes downloaded for a user (UserId), one row per
 * user and code.
 */
public final class LocationCodeDao extends Repository<LocationCode> {
    /** Args: user id. */
    public static final String selectByUserIdQuery = "select " + ColumnValues.selectColumns(Column.class, "LocationCode")
            + " from [LocationCode] where [UserId] = ? order by [Code]";

    /** The user the codes belong to. */
    public final long userId;

    public LocationCodeDao(long userId) {
        super(LocationCode.class);
        this.userId = userId;
        this.tableName = "LocationCode";
    }

    @Override
    public String getKeyQuery() {
        // A row is identified by user and code together; getKeyArgs fills the two placeholders in
        // that order.
        return "select [Key] from [LocationCode] where [UserId] = ? and [Code] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        // For userId 42 and code "A1" the args are {"42", "A1"}.
        return new String[]{String.valueOf(userId), ((LocationCode) item).getCode()};
    }

    /** Column names of the [LocationCode] table. */
    public enum Column {
        Key, Code, Location, UserId
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        LocationCode value = (LocationCode) item;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, Column.Code, value.getCode());
        ColumnValues.put(values, Column.Location, value.getLocation());
        // UserId comes from this DAO, not from the item.
        ColumnValues.putLong(values, Column.UserId, userId);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        // UserId is not read back, so the item carries no user.
        LocationCode value = newInstance();
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setCode(ColumnValues.getString(cursor, Column.Code, null));
        value.setLocation(ColumnValues.getString(cursor, Column.Location, null));
        return value;
    }

}
