package disabled;

import app.eld.mandate.TripRecordController;

import java.util.List;

/**
 * Handler class the admin log-submission screen installs on AppContext to switch the trip record submission
 * off for testing: the submission service, finding this class installed, submits through it
 * instead of TripRecordController, and it submits nothing.
 */
public final class DisabledTripRecord extends TripRecordController {

    /** Sends nothing: no record counts as submitted. */
    @Override
    public boolean submitTripRecordList(List trList) {
        return false;
    }
}
