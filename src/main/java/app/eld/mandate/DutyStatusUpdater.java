package app.eld.mandate;

import app.logs.CachedProviderFactory;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.Location;

import java.util.Date;

/**
 * Ends the driver's special driving category (personal conveyance or yard move) on a log, as the
 * duty screen does when the personal conveyance limit is reached.
 */
public final class DutyStatusUpdater {

    /** Records the end of the special driving category at time (provision end, code 0). */
    public void endStatus(EmployeeLog log, Location location, Date time, boolean localOnly) {
        if (log == null) {
            return;
        }
        LogEntryController.saveEldMandateDuty(log,
                ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession(),
                null, time, location, null, localOnly);
    }
}
