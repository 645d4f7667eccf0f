/*
 * Keeps the local unit table in line with the web service. downloadUnits replaces every stored
 * unit with the downloaded list when the service is reported available and returns at least one
 * unit. Static helpers create a placeholder unit, test whether any unit is stored, look a unit up
 * by id, and attach a unit's inspections filtered by open work or age. Web-service parse and I/O
 * errors go to HandleExceptionAndThrow. A database error while clearing is only logged, and the
 * save still runs.
 */
package app.eld.mandate;

import android.database.sqlite.SQLiteException;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitInspection;

import app.data.compliance.Repository;
import app.data.dao.UnitDao;
import app.data.dao.UnitInspectionDao;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.logs.BaseController;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

public final class UnitDownloader extends BaseController {
    public final void downloadUnits() {

        // Starts empty, so an unavailable service leads to the size check below skipping all
        // database work.
        ArrayList<Unit> units = new ArrayList<Unit>();

        try {
            if (getIsWebServicesAvailable()){
                RestWebServiceHelper proxy = new RestWebServiceHelper();
                units = proxy.downloadUnits();
            }
        } catch (JsonSyntaxException e) {
            HandleExceptionAndThrow(
                    e,
                    SessionState.getString(R.string.downloadUnits),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        } catch (JsonParseException e) {
            HandleExceptionAndThrow(
                    e,
                    SessionState.getString(R.string.downloadUnits),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        } catch (IOException e) {
            HandleExceptionAndThrow(
                    e,
                    SessionState.getString(R.string.downloadUnits),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        }

        // An empty result keeps the stored units, so a blank or skipped download never wipes the
        // table.
        if (units.size() > 0) {
            // clear all units (assumes the returned list is complete)
            Repository<Unit> dao = new UnitDao();
            try {
                dao.openDatabase();
                // A null where clause deletes every row of the Unit table.
                dao.database.delete("Unit", null, null);
                // restart insert sequence
                dao.database.delete("SQLITE_SEQUENCE", "NAME=?", new String[] { "Unit" });
            } catch (SQLiteException sException) {
                // The failure is logged and printed, and the save below still runs, so rows that
                // could not be deleted remain alongside the new ones.
                ErrorLogger.log(null, sException);
                sException.printStackTrace();
            }

            // save the new ones
            dao = new UnitDao();
            dao.saveAll(units);
        }
    }

    /**
     * Creates a placeholder unit with the given code and default values for all other fields.
     * @param code the unit code
     * @return the new unit
     */
    public static Unit createDefaultUnit(String code) {
        Unit newUnit = new Unit();
        newUnit.setUnitId("00000000-0000-0000-0000-000000000000");
        newUnit.setPoweredUnit(false);
        newUnit.setTypeId("");
        newUnit.setCode(code);
        newUnit.setTypeName("(Not Specified)");
        newUnit.setMakeName("(Not Specified)");
        newUnit.setVehicleTypeItemEnum(0);
        return newUnit;
    }

    /**
     * Existence test: runs the first-row query with no parameters and reports whether it returned
     * an item, without loading the whole table.
     */
    public static boolean hasUnits() {
        UnitDao dao = new UnitDao();

        Unit result = dao.queryItem(UnitDao.selectFirstQuery, new String[0]);

        return result != null;
    }

    /**
     * A null number returns null without opening the database; otherwise the value is bound to
     * selectByUnitIdQuery.
     */
    public static Unit getUnitByNumber(String number)
    {
        if(number == null) {
            return null;
        }

        UnitDao dao = new UnitDao();
        Unit result = dao.queryItem(UnitDao.selectByUnitIdQuery, new String[]{number});

        return result;
    }

    /**
     * A null id returns null without a query; otherwise the single matching unit, or whatever
     * queryItem yields for no match.
     */
    public static Unit getUnitById(String id) {
        if(id == null) {
            return null;
        }

        UnitDao dao = new UnitDao();
        Unit result = dao.queryItem(UnitDao.selectByUnitIdQuery, new String[] { id });

        return result;
    }

    /**
     * Loads the unit's inspections, keeping those with an unfinished review or open defects
     * and those from the last 14 days.
     *
     * @param unit the unit to load inspections for. Will be updated with loaded data here
     */
    public static void loadInspections(Unit unit){
        UnitInspectionSync inspectionSync = new UnitInspectionSync();
        String unitId = unit.getUnitId();

        UnitInspectionDao unitInspectionDao = new UnitInspectionDao();
        String qry = UnitInspectionDao.selectByUnitIdQuery;
        ArrayList<UnitInspection> unitInspections = unitInspectionDao.queryList(qry, new String[] { unitId });

        DeviceTimeKeeper deviceTimeKeeper = (DeviceTimeKeeper)DeviceTimeKeeper.getInstance();
        // Cutoff is midnight 14 days before the device keeper's current time. Example: at 15:30 on
        // the 20th the cutoff is 00:00 on the 6th, so an inspection at 08:00 on the 6th is kept
        // and one on the 5th is dropped unless it is still open.
        DateTime minDate = deviceTimeKeeper.currentTime().withTimeAtStartOfDay().minusDays(14);

        ArrayList<UnitInspection> filteredList = new ArrayList<>();

        for(UnitInspection unitInspection : unitInspections) {
            // Inspections with an unfinished review or with unresolved or pending defects are kept
            // whatever their age.
            if(unitInspection.hasUnfinishedReview() || unitInspection.hasNotResolvedDefects() || unitInspection.hasPendingDefects()) {
                filteredList.add(unitInspection);
            } else {
                // compareTo at or above zero keeps an inspection stamped exactly at the cutoff.
                if (unitInspection.getInspectionTimestamp().compareTo(minDate) >= 0) {
                    filteredList.add(unitInspection);
                }
            }
        }

        // Replaces the unit's inspection list in place with the filtered result; nothing is
        // returned.
        unit.setUnitInspections(filteredList);
    }
}
