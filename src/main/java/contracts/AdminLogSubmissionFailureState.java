package contracts;

/**
 * Which submission kinds the admin screen has switched to their disabled (test) handler; the
 * admin log-submission screen shows one switch per kind with this state.
 */
public interface AdminLogSubmissionFailureState {
    boolean isEmployeeLogAdminTest();
    boolean isUnassignedDrivingPeriodsAdminTest();
    boolean isFuelPurchasesAdminTest();
    boolean isRoutePositionsAdminTest();
    boolean isTripInfoAdminTest();
    boolean isEobrConfigAdminTest();
    boolean isUnitInspectionsAdminTest();
    boolean isTeamDriverReassignmentAdminTest();
    boolean isEmployeeLogProvisionsAdminTest();
    boolean isEmployeeLogRevisionsAdminTest();
}
