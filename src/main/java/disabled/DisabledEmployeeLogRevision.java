package disabled;

import app.eld.mandate.UnidentifiedEventSubmitter;
import com.milafen.kmbapi.proxydata.EmployeeLogRevision;

import java.util.List;

/**
 * Handler class the admin log-submission screen installs on AppContext to switch the employee log revision submission
 * off for testing: the submission service, finding this class installed, submits through it
 * instead of UnidentifiedEventSubmitter, and it submits nothing.
 */
public final class DisabledEmployeeLogRevision extends UnidentifiedEventSubmitter {

    /** Sends nothing: no revision counts as submitted. */
    @Override
    public boolean submitUnidentifiedEvents(List<EmployeeLogRevision> eldEvents) {
        return false;
    }
}
