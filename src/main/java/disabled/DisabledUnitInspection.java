package disabled;

import app.eld.mandate.UnitInspectionSync;
import com.milafen.kmbapi.proxydata.UnitInspection;

import java.util.List;

/**
 * Handler class the admin log-submission screen installs on AppContext to switch the unit inspection submission
 * off for testing: the submission service, finding this class installed, submits through it
 * instead of UnitInspectionSync, and it submits nothing.
 */
public final class DisabledUnitInspection extends UnitInspectionSync {

    /** Sends nothing: no inspection counts as submitted. */
    @Override
    public boolean submitInspectionList(List<UnitInspection> inspections) {
        return false;
    }
}
