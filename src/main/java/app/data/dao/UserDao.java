/*
 * Maps MobileMessageEncompassUser objects, which hold a user id and a first and last name, to and
 * from the MobileMessageEncompassUser table, and identifies rows by UserId. Two static queries
 * built from UserColumn either list every user or select one by UserId.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;

import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;
import com.milafen.kmbapi.proxydata.ProxyBase;

public final class UserDao extends Repository {
    public UserDao() {
        super(MobileMessageEncompassUser.class);
        tableName = "MobileMessageEncompassUser";
    }

    /**
     * The one placeholder is bound to the UserId that getKeyArgs returns for the object.
     */
    @Override
    public final String getKeyQuery() {
        return "select Key from MobileMessageEncompassUser where UserId=?";
    }

    @Override
    public final String[] getKeyArgs(ProxyBase dataObject) {
        MobileMessageEncompassUser object = (MobileMessageEncompassUser) dataObject;
        return new String[]{object.getUserId()};
    }

    /**
     * Writes only UserId and the two names; the Key column is left out, and no existing key is
     * looked up first.
     */
    @Override
    public final ContentValues toContentValues(ProxyBase dataObject) {
        MobileMessageEncompassUser object = (MobileMessageEncompassUser) dataObject;

        ContentValues values = new ContentValues();

        ColumnValues.put(values, UserColumn.UserId,object.getUserId());
        ColumnValues.put(values, UserColumn.LastName,object.getLastName());
        ColumnValues.put(values, UserColumn.FirstName,object.getFirstName());

        return values;
    }

    /**
     * Reads the Key as well, and passes null as the default for each text column.
     */
    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        MobileMessageEncompassUser result = (MobileMessageEncompassUser) newInstance();
        result.setPrimaryKey(ColumnValues.getKey(cursor, UserColumn.Key));
        result.setUserId(ColumnValues.getString(cursor, UserColumn.UserId,null));
        result.setLastName(ColumnValues.getString(cursor, UserColumn.LastName,null));
        result.setFirstName(ColumnValues.getString(cursor, UserColumn.FirstName,null));
        return result;
    }

    public static final String userQuery;

    public static final String userByIdQuery;

    static {
        String columns = ColumnValues.selectColumns(UserColumn.class, "MobileMessageEncompassUser");
        userQuery = Concat.of("select ", columns, " from MobileMessageEncompassUser");
        userByIdQuery = Concat.of("select ", columns, " from MobileMessageEncompassUser where UserId = ?");
    }

    /**
     * Constant names match their column names and toString returns them, so a constant
     * concatenated into SQL gives the column name.
     */
    public enum UserColumn {
        Key("Key"),
        UserId("UserId"),
        LastName("LastName"),
        FirstName("FirstName");

        public final String columnName;

        UserColumn(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public final String toString() {
            return columnName;
        }
    }
}
