package disabled;

import app.eld.mandate.RoutePositionSubmitter;
import com.milafen.kmbapi.proxydata.RoutePosition;

import java.util.List;

/**
 * Handler class the admin log-submission screen installs on AppContext to switch the route position submission
 * off for testing: the submission service, finding this class installed, submits through it
 * instead of RoutePositionSubmitter, and it submits nothing.
 */
public final class DisabledRoutePosition extends RoutePositionSubmitter {

    /** Sends nothing: no position is removed as submitted. */
    @Override
    public boolean submitTripRecords(List<RoutePosition> routePositions) {
        return false;
    }
}
