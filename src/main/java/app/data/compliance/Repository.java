package app.data.compliance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milafen.kmbapi.proxydata.ProxyBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DAOs: one table of the local "kmb" database, rows mapped to proxy objects through
 * the hooks toContentValues / fromCursor. save() decides between insert and update with the key
 * look-up (getKeyQuery bound to getKeyArgs): a row found there is updated, else a row is inserted.
 * Failures do not throw: each call stores its exception in lastError (null on success), which
 * EmployeeLogDataProxy reports to the data-recording compliance check. The primitive calls are
 * save, fetchList, fetchOne, insertValues, updateValues, execute and deleteWhere; the other
 * query methods run through them.
 */
public abstract class Repository<T extends ProxyBase> {
    private static final String TAG = "Repository";

    public final Class<T> type;
    public String tableName;
    public SQLiteDatabase database;
    public Exception lastError;
    /** Pattern of the date-time text the DAO stores (set by DAOs whose callers format dates for it). */
    public String dateFormat;

    public Repository(Class<T> type) {
        this.type = type;
    }

    /** Throws the error a call left in lastError. */
    public static void checkLastError(Exception error) {
        if (error != null) {
            throw new RuntimeException(error);
        }
    }

    // ---- template hooks

    /** Column values of the item, without [Key]. */
    public abstract ContentValues toContentValues(ProxyBase item);

    /** The item of the cursor's current row. */
    public abstract ProxyBase fromCursor(Cursor cursor);

    /** "select [Key] from ... where ..." finding the stored row of an item; null: by [Key] only. */
    public String getKeyQuery() {
        return null;
    }

    /** One value per "?" of getKeyQuery. */
    public String[] getKeyArgs(ProxyBase item) {
        return null;
    }

    /** The query of loadAll. */
    public String getSelectQuery() {
        return "select * from [" + tableName + "]";
    }

    public String[] getSelectionArgs() {
        return null;
    }

    /** Runs after an item is saved (child rows). */
    public void saveChildren(ProxyBase item) {
    }

    /** Runs after an item is read (child rows). */
    public void loadChildren(ProxyBase item) {
    }

    // ---- database

    public SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            database = DatabaseHelper.getInstance().getWritableDatabase();
        }
        return database;
    }

    @SuppressWarnings("unchecked")
    public T newInstance() {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fail(Exception e) {
        fail(e, tableName);
    }

    /** Logs the failure under the caller's message and keeps it in lastError. */
    private void fail(Exception e, String message) {
        Log.e(TAG, message + ": " + e, e);
        lastError = e;
    }

    /**
     * The [Key] of the stored row that matches the key query bound to args, or null when there is
     * no key query or no such row.
     */
    public Long findPrimaryKey(String[] args) {
        String keyQuery = getKeyQuery();
        if (keyQuery == null || args == null) {
            return null;
        }
        Cursor cursor = openDatabase().rawQuery(keyQuery, args);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Inserts the item when no stored row matches its key, else updates that row. */
    public void save(T item) {
        lastError = null;
        try {
            openDatabase();
            ContentValues values = toContentValues(item);
            if (!item.isPrimaryKeySet()) {
                Long key = findPrimaryKey(getKeyArgs(item));
                if (key != null) {
                    item.setPrimaryKey(key);
                }
            }
            if (item.isPrimaryKeySet() && DatabaseUtils.queryNumEntries(openDatabase(), tableName, "[Key] = ?",
                    new String[]{String.valueOf(item.getPrimaryKey())}) > 0) {
                updateValues(item, values, "Can't update " + tableName + ".");
            } else {
                insertValues(item, values, "Can't insert into " + tableName + ".");
            }
            if (lastError == null) {
                saveChildren(item);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    public void saveAll(List<? extends T> items) {
        for (T item : items) {
            save(item);
        }
    }

    /** Inserts the values as a new row and gives the item its [Key]; failureMessage is logged on failure. */
    public void insertValues(T item, ContentValues values, String failureMessage) {
        lastError = null;
        try {
            long key = openDatabase().insertOrThrow(tableName, null, values);
            item.setPrimaryKey(key);
        } catch (Exception e) {
            fail(e, failureMessage);
        }
    }

    /**
     * Writes the values into the item's row ([Key]); failureMessage is logged on failure, and an
     * item without a key fails with it.
     */
    public void updateValues(T item, ContentValues values, String failureMessage) {
        lastError = null;
        try {
            if (!item.isPrimaryKeySet()) {
                throw new IllegalStateException(failureMessage);
            }
            openDatabase().update(tableName, values, "[Key] = ?", new String[]{String.valueOf(item.getPrimaryKey())});
        } catch (Exception e) {
            fail(e, failureMessage);
        }
    }

    /** Deletes the item's row ([Key]). */
    public void delete(T item) {
        deleteWhere("[Key] = ?", new String[]{String.valueOf(item.getPrimaryKey())});
    }

    public void deleteAll(List<? extends T> items) {
        for (T item : items) {
            delete(item);
        }
    }

    public int deleteWhere(String whereClause, String[] whereArgs) {
        lastError = null;
        try {
            return openDatabase().delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            fail(e);
            return 0;
        }
    }

    /** Runs a statement that returns no rows. */
    public void execute(String sql, String[] args) {
        lastError = null;
        try {
            if (args == null) {
                openDatabase().execSQL(sql);
            } else {
                openDatabase().execSQL(sql, args);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    /** The items of every row the query returns. */
    public ArrayList<T> fetchList(String sql, String[] args) {
        lastError = null;
        Cursor cursor = null;
        ArrayList<T> result;
        try {
            cursor = openDatabase().rawQuery(sql, args);
            result = readAll(cursor);
        } catch (Exception e) {
            fail(e);
            result = new ArrayList<>();
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /** The item of the first row the query returns, or null. */
    public T fetchOne(String sql, String[] args) {
        ArrayList<T> items = fetchList(sql, args);
        return items.isEmpty() ? null : items.get(0);
    }

    /** Reads every row of the cursor (null: none); the cursor stays open. */
    @SuppressWarnings("unchecked")
    public ArrayList<T> readAll(Cursor cursor) {
        ArrayList<T> result = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                T item = (T) fromCursor(cursor);
                loadChildren(item);
                result.add(item);
            } while (cursor.moveToNext());
        }
        return result;
    }

    // ---- query methods that callers use

    public ArrayList<T> queryList(String sql, String[] args) {
        return fetchList(sql, args);
    }

    public T queryItem(String sql, String[] args) {
        return fetchOne(sql, args);
    }

    public ArrayList<T> loadAll() {
        return fetchList(getSelectQuery(), getSelectionArgs());
    }

    public void execSql(String sql, String[] args) {
        execute(sql, args);
    }

    /** A cursor over the query's rows, or null when the query fails; the caller closes it. */
    public Cursor rawQuery(String sql, String[] args) {
        lastError = null;
        try {
            return openDatabase().rawQuery(sql, args);
        } catch (Exception e) {
            fail(e);
            return null;
        }
    }

    /** The integer in the first column of the first row (a "select count(...)"), 0 when none. */
    public int countItems(String sql, String[] args) {
        Cursor cursor = rawQuery(sql, args);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
