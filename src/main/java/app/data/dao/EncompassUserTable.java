/*
 * Maps KMBEncompassUser objects to rows of the KMBEncompassUser table and back, for the
 * EmployeeLogDataProxy base. toContentValues writes the four data columns, and fromCursor rebuilds
 * an object from a row that also carries Key. getKeyQuery and getKeyArgs locate a stored row by
 * its KMBEncompassUserId, and SELECT_QUERY reads one user by that same id.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.milafen.kmbapi.proxydata.KMBEncompassUser;
import com.milafen.kmbapi.proxydata.ProxyBase;

import app.data.compliance.EmployeeLogDataProxy;

public final class EncompassUserTable extends EmployeeLogDataProxy {
	/**
	 * One argument, the KMBEncompassUserId. The column list is built from the Column constants, so
	 * any constant added there is selected too and must exist in the table.
	 */
	public static final String SELECT_QUERY = Concat.of("select ", ColumnValues.selectColumns(Column.class, "KMBEncompassUser"),
			" from KMBEncompassUser where KMBEncompassUserId=?");

	public enum Column {
		Key("Key"),
		KMBEncompassUserId("KMBEncompassUserId"),
		LastName("LastName"),
		FirstName("FirstName"),
		UserName("UserName");

		public final String columnName;

		/**
		 * Each constant's columnName is the same text as its own name, and toString returns it, so
		 * a constant can stand wherever its column name is needed.
		 */
		Column(String name) {
			this.columnName = name;
		}

		@Override
		public final String toString() {
			return columnName;
		}

	}

	public EncompassUserTable() {
		super(KMBEncompassUser.class);
		// Must match the table named in SELECT_QUERY and getKeyQuery.
		this.tableName = "KMBEncompassUser";
	}

	@Override
	public final ContentValues toContentValues(ProxyBase dataObject) {
		KMBEncompassUser obj = (KMBEncompassUser) dataObject;
		ContentValues values = new ContentValues();
		// Key is never written here; only fromCursor reads it, as the primary key.
		ColumnValues.put(values, Column.KMBEncompassUserId, obj.getId());
		ColumnValues.put(values, Column.LastName, obj.getLastName());
		ColumnValues.put(values, Column.FirstName, obj.getFirstName());
		ColumnValues.put(values, Column.UserName, obj.getUserName());
		return values;
	}

	@Override
	public final ProxyBase fromCursor(Cursor cursor) {
		KMBEncompassUser obj = (KMBEncompassUser) newInstance();

		obj.setPrimaryKey(ColumnValues.getKey(cursor, EncompassUserTable.Column.Key));
		// A NULL column leaves the field null, because the third argument is the default; the name
		// columns below work the same way.
		obj.setId(ColumnValues.getString(cursor, EncompassUserTable.Column.KMBEncompassUserId, null));
		obj.setLastName(ColumnValues.getString(cursor, EncompassUserTable.Column.LastName, null));
		obj.setFirstName(ColumnValues.getString(cursor, EncompassUserTable.Column.FirstName, null));
		obj.setUserName(ColumnValues.getString(cursor, EncompassUserTable.Column.UserName, null));

		return obj;
	}

	@Override
	public final String[] getKeyArgs(ProxyBase dataObject) {
		// The single element binds the one "?" in getKeyQuery, so rows are matched by
		// KMBEncompassUserId rather than by Key.
		return new String[] { ((KMBEncompassUser) dataObject).getId() };
	}

	@Override
	public final String getKeyQuery() {
		return "select Key from KMBEncompassUser where KMBEncompassUserId=?";
	}
}
