package contracts;

/**
 * The admin log-submission screen's actions, implemented by its host activity: one toggle per
 * submission kind (installs or removes the disabled handler) and one reset per kind (clears the
 * stored submission state). The click listeners shared with other screens call some of them
 * under older names, kept here as defaults.
 */
public interface AdminLogSubmissionsActions {
    boolean isEmployeeLogRevisionEnabled();
    boolean isUnitInspectionEnabled();
    boolean isEmployeeLogProvisionEnabled();
    boolean isTripRecordEnabled();
    boolean isLogSubmissionModeEnabled();
    boolean isEmployeeLogEldEnabled();
    boolean isSubmissionTestEnabled();
    boolean isRoutePositionEnabled();
    boolean isFuelPurchaseEnabled();
    boolean isTeamDriverEnabled();

    void toggleEmployeeLogEld();
    void toggleLogSubmissionMode();
    void toggleRoutePositionEnabled();
    void toggleTripRecordEnabled();
    void toggleSubmissionTest();
    void toggleFuelPurchaseEnabled();
    void toggleEmployeeLogRevisionEnabled();
    void toggleEmployeeLogProvisionEnabled();
    void toggleTeamDriverEnabled();
    void toggleUnitInspectionEnabled();

    void resetTripRecordSubmissions();
    void resetEmployeeLogProvisionSubmissions();
    void resetTeamDriverSubmissions();
    void resetEmployeeLogRevisionSubmissions();
    void resetLogSubmissions();
    void resetRoutePositionSubmissions();
    void resetFuelPurchaseSubmissions();
    void resetEventDataSubmissions();
    void resetUnassignedDrivingPeriods();
    void resetEobrSubmissions();
    void resetUnidentifiedDrivingEvents();
    void resetUnitInspectionSubmissions();

    void loadSubmissionState();

    /** Reset-log-submissions button. */
    default void onRefreshClick() {
        resetLogSubmissions();
    }

    /** Reset-unidentified-events button. */
    default void handleCloseClick() {
        resetUnidentifiedDrivingEvents();
    }

    /** Reset-unassigned-driving-periods button. */
    default void onSubmitLogs() {
        resetUnassignedDrivingPeriods();
    }

    /** Reset-fuel-purchases button. */
    default void handleCancelClick() {
        resetFuelPurchaseSubmissions();
    }

    /** Reset-ELD-configuration button. */
    default void submitLog() {
        resetEobrSubmissions();
    }

    /** Reset-unit-inspections button. */
    default void onSubmitClick() {
        resetUnitInspectionSubmissions();
    }

    /** Reset-team-driver-reassignment button. */
    default void onLogSubmissionAction() {
        resetTeamDriverSubmissions();
    }

    /** Employee-log test switch. */
    default void onCheckboxChanged() {
        toggleLogSubmissionMode();
    }
}
