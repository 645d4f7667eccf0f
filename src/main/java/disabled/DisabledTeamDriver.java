package disabled;

import app.eld.mandate.TeamDrivingController;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;

import java.util.List;

/**
 * Handler class the admin log-submission screen installs on AppContext to switch the team
 * driver submission off for testing. It is a TeamDrivingController (the admin screen reads the
 * current user through it) whose submission sends nothing.
 */
public final class DisabledTeamDriver extends TeamDrivingController {

    /** Sends nothing: no reassignment counts as submitted. */
    @Override
    public boolean submitLocalReassignments(List<DrivingEventReassignmentMapping> reassignments) {
        return false;
    }
}
