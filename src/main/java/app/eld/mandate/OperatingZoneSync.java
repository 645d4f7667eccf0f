/*
 * Sends driver operating zone events to the web service and, once the send succeeds, saves them
 * locally flagged as submitted. submitOperatingZones reports success as a boolean, and
 * saveOperatingZones does the flagging and saving.
 */
package app.eld.mandate;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import app.logs.BaseController;
import app.logs.LogSession;
import splitcompat.EldDevice;
import app.data.dao.EventOperatingZoneDao;

import java.io.IOException;
import java.util.List;

public class OperatingZoneSync extends BaseController {
    
    /**
     * Marks the zones as submitted and saves them.
     */
    public final void saveOperatingZones(LogSession session, List<EmployeeLogEldEventOperatingZone> zones){

        // Every zone is flagged before any is saved through saveSynchronized on a DAO bound to the
        // session.
        for (EmployeeLogEldEventOperatingZone zone : zones) {
            zone.setSubmitted(true);
        }

        EventOperatingZoneDao operatingZoneDao = new EventOperatingZoneDao(session);
        for (EmployeeLogEldEventOperatingZone zone : zones) {
            operatingZoneDao.saveSynchronized(zone);
        }
    }

    /**
     * Returns false on a JSON syntax or I/O failure; if the send itself fails, no zone is flagged
     * or saved here.
     */
    public boolean submitOperatingZones(LogSession session, List<EmployeeLogEldEventOperatingZone> zones) {
        boolean success = false;

        try {

            EldDevice device = new EldDevice(session);
            RestWebServiceHelper wsHelper = new RestWebServiceHelper(device);
            wsHelper.submitOperatingZones(zones.toArray(new EmployeeLogEldEventOperatingZone[]{}));

            saveOperatingZones(session, zones);

            success = true;

        } catch (JsonSyntaxException e) {
            HandleException(e, "submitEmployeeLogEldEventOperatingZones");
        } catch (IOException e) {
            HandleException(e, "submitEmployeeLogEldEventOperatingZones");
        }
        return success;
    }

}
