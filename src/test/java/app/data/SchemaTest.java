package app.data;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.compliance.DatabaseHelper;
import app.state.SessionState;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every column a DAO's Column enum names exists in its table of the created database. */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {
    /**
     * Each row is {table name, Column enum class}. A DAO left out of this array is not checked.
     */
    private static final Object[][] TABLES = {
            {"EmployeeLogEldEvent", app.data.dao.EventQuery.Column.class},
            {"EmployeeLog", app.data.dao.DatabaseQueryExecutor.Column.class},
            {"User", app.data.dao.CodeLookupLoader.Column.class},
            {"EmployeeLogEldEventAdditionalHours", app.data.dao.AdditionalHoursDao.Column.class},
            {"EmployeeLogEldEventCycleChange", app.data.dao.EldEventCycleChangeDao.Column.class},
            {"EmployeeLogEldEventDeferral", app.data.dao.EldEventDeferralDao.Column.class},
            {"EmployeeLogEldEventOperatingZone", app.data.dao.EventOperatingZoneDao.Column.class},
            {"UnitInspection", app.data.dao.UnitInspectionDao.InspectionColumn.class},
            {"MobileMessage", app.data.dao.MobileMessageTable.MobileMessageColumn.class},
    };

    @Test
    public void everyDaoColumnIsInItsTable() {
        // The application context is set before the helper is reset and opened, in the same order
        // TestDriver uses.
        SessionState.appContext = RuntimeEnvironment.getApplication();
        DatabaseHelper.reset();
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        for (Object[] table : TABLES) {
            Set<String> columns = new HashSet<>();
            Cursor cursor = db.rawQuery("pragma table_info([" + table[0] + "])", null);
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            cursor.close();
            for (Object column : ((Class<?>) table[1]).getEnumConstants()) {
                // Each constant is matched by its toString, so an enum that overrides toString is
                // checked by that text.
                assertTrue(table[0] + "." + column, columns.contains(column.toString()));
            }
        }
    }
}
