package results;

import java.util.ArrayList;

/**
 * The outcome of submitting logs: whether the submit could run, and which logs the server took
 * or refused.
 */
public final class SubmitResult {
    public boolean success = true;
    public final ArrayList submittedLogs = new ArrayList();
    public final ArrayList failedLogs = new ArrayList();

    /**
     * Per kind of data sent with the logs, whether it went through. A kind this submission does not
     * send stays true; only a failure sets its flag false.
     */
    public boolean downloadingEmployeeLogs = true;
    public boolean includeEobrConfigurations = true;
    public boolean includeEventRecords = true;
    public boolean includeFuelPurchases = true;
    public boolean includeLogRevisions = true;
    public boolean includeLogWithProvisions = true;
    public boolean includeRequestedTeamDriverReassignments = true;
    public boolean includeRoutePositions = true;
    public boolean includeTripRecords = true;
    public boolean includeUnassignedDrivingPeriods = true;
    public boolean includeUnidentifiedDrivingEvents = true;
    public boolean includeUnitInspections = true;
    public boolean includeVehicleInspections = true;
}
