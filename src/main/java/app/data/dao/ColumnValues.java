package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import events.EventRecordOrigin;
import events.EventStatus;

/**
 * Column read/write helper of the DAOs. A column is named by any object whose toString() is the
 * column name (the DAOs' Column enums). Writers put a value into ContentValues; readers take the
 * value of the cursor's current row, and give the default (or null) for a NULL or absent column.
 * Booleans are stored as 0/1, an event record status or origin as its code and dates as text in
 * the format the caller passes.
 */
public final class ColumnValues {

    private ColumnValues() {
    }

    /** Column list of a select: "[table].[Col] as [Col], ..." for every constant of the enum. */
    public static String selectColumns(Class<? extends Enum<?>> columns, String table) {
        StringBuilder sb = new StringBuilder();
        for (Enum<?> column : columns.getEnumConstants()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append('[').append(table).append("].[").append(column).append("] as [").append(column).append(']');
        }
        return sb.toString();
    }

    // ---- writers

    public static void put(ContentValues values, Object column, Object value) {
        String name = column.toString();
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else if (value instanceof Float) {
            values.put(name, (Float) value);
        } else if (value instanceof Short) {
            values.put(name, (Short) value);
        } else if (value instanceof Byte) {
            values.put(name, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        } else if (value instanceof EventStatus) {
            values.put(name, ((EventStatus) value).code);
        } else if (value instanceof EventRecordOrigin) {
            values.put(name, ((EventRecordOrigin) value).code);
        } else {
            values.put(name, value.toString());
        }
    }

    public static void putInt(ContentValues values, Object column, int value) {
        values.put(column.toString(), value);
    }

    public static void putLong(ContentValues values, Object column, long value) {
        values.put(column.toString(), value);
    }

    public static void putFloat(ContentValues values, Object column, float value) {
        values.put(column.toString(), value);
    }

    public static void putBoolean(ContentValues values, Object column, boolean value) {
        values.put(column.toString(), value ? 1 : 0);
    }

    /** Date as text in the given format; a null date is stored as NULL. */
    public static void putDate(ContentValues values, Object column, Date value, DateFormat format) {
        if (value == null) {
            values.putNull(column.toString());
        } else {
            values.put(column.toString(), format.format(value));
        }
    }

    /** Joda date-time as text in the given format; null is stored as NULL. */
    public static void putDateTime(ContentValues values, Object column, DateTime value, DateFormat format) {
        putDate(values, column, value == null ? null : value.toDate(), format);
    }

    // ---- readers

    /** Index of the column in the cursor, or -1 when the query did not select it. */
    private static int index(Cursor cursor, Object column) {
        return cursor.getColumnIndex(column.toString());
    }

    private static boolean isNull(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index);
    }

    /** The primary key ([Key]); -1 when absent. */
    public static long getKey(Cursor cursor, Object column) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? -1L : cursor.getLong(index);
    }

    public static Integer getIntOrNull(Cursor cursor, Object column) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? null : cursor.getInt(index);
    }

    public static Long getLongOrNull(Cursor cursor, Object column) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? null : cursor.getLong(index);
    }

    public static Short getShortOrNull(Cursor cursor, Object column) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? null : cursor.getShort(index);
    }

    public static Float getFloatOrNull(Cursor cursor, Object column) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? null : cursor.getFloat(index);
    }

    public static int getInt(Cursor cursor, Object column, int defaultValue) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? defaultValue : cursor.getInt(index);
    }

    public static float getFloat(Cursor cursor, Object column, float defaultValue) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? defaultValue : cursor.getFloat(index);
    }

    public static Double getDouble(Cursor cursor, Object column, Double defaultValue) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? defaultValue : Double.valueOf(cursor.getDouble(index));
    }

    public static String getString(Cursor cursor, Object column, String defaultValue) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? defaultValue : cursor.getString(index);
    }

    public static boolean getBoolean(Cursor cursor, Object column, boolean defaultValue) {
        int index = index(cursor, column);
        return isNull(cursor, index) ? defaultValue : cursor.getInt(index) != 0;
    }

    /** Date stored as text in the given format; null when NULL, absent or unparseable. */
    public static Date getDate(Cursor cursor, Object column, DateFormat format) {
        int index = index(cursor, column);
        if (isNull(cursor, index)) {
            return null;
        }
        try {
            return format.parse(cursor.getString(index));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Joda date-time of a text column in the given format; null when NULL, absent or unparseable. */
    public static DateTime getDateTime(Cursor cursor, Object column, DateFormat format) {
        Date date = getDate(cursor, column, format);
        return date == null ? null : new DateTime(date);
    }

    /** Joda date-time of a text column parsed by the formatter; null when NULL, absent or unparseable. */
    public static DateTime getDateTimeByFormatter(Cursor cursor, Object column, DateTimeFormatter formatter) {
        int index = index(cursor, column);
        if (isNull(cursor, index)) {
            return null;
        }
        try {
            return formatter.parseDateTime(cursor.getString(index));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Text of a column selected by name (e.g. a joined "EmployeeId"); null when absent. */
    public static String getStringOrNull(Cursor cursor, String columnName) {
        return getString(cursor, columnName, null);
    }

    /** The joined "LogDate" column; null when the query did not select it. */
    public static Date getLogDate(Cursor cursor, DateFormat format) {
        return getDate(cursor, "LogDate", format);
    }
}
