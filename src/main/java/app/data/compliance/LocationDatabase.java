package app.data.compliance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The reverse-geocoding database "locations": table [GPSLocations] of named places (City, State,
 * Latitude, Longitude) per data source (US or Canada). The app creates it empty; rows are whatever
 * is stored in it. The preference "location_db_ver" records the version it was built for.
 */
public final class LocationDatabase {
    public static final String DATABASE_NAME = "locations";
    public static final int VERSION = 7902;

    private LocationDatabase() {
    }

    /** The DataSource column: which country's places a row belongs to. */
    public enum Source {
        US(1),
        Canada(2);

        public final int code;

        Source(int code) {
            this.code = code;
        }
    }

    /** One place of the table. */
    public static final class Row {
        public String city;
        public String state;
        public double latitude;
        public double longitude;
    }

    /** The places of the cursor's rows; the cursor is closed. */
    public static List<Row> readRows(Cursor cursor) {
        List<Row> rows = new ArrayList<>();
        try {
            int city = cursor.getColumnIndexOrThrow("City");
            int state = cursor.getColumnIndexOrThrow("State");
            int latitude = cursor.getColumnIndexOrThrow("Latitude");
            int longitude = cursor.getColumnIndexOrThrow("Longitude");
            while (cursor.moveToNext()) {
                Row row = new Row();
                row.city = cursor.getString(city);
                row.state = cursor.getString(state);
                row.latitude = cursor.getDouble(latitude);
                row.longitude = cursor.getDouble(longitude);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public static final class OpenHelper extends SQLiteOpenHelper {
        private final Context context;

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS [GPSLocations] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " [City] TEXT, [State] TEXT, [Latitude] REAL, [Longitude] REAL, [DataSource] INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Creates the database file with its table and records its version. */
        public void createDatabase() {
            getWritableDatabase().close();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("location_db_ver", VERSION).apply();
        }
    }
}
