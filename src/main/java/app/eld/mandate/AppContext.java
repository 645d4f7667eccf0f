package app.eld.mandate;

import app.state.SessionState;
import app.util.RandomIdSource;

/**
 * The app's session state: SessionState plus the controllers the screens and jobs share.
 * SessionState.getInstance() builds this class, so callers cast its result to AppContext.
 * The controllers are built together on first use (init); the clear methods drop one so that
 * the next use builds it afresh. The handler/class fields name the implementation a job uses;
 * the admin screen swaps them for the disabled ones.
 */
public class AppContext extends SessionState {

    /** The one mandate controller: log, mandate, compliance and event work all go through it. */
    private EmployeeLogEldMandateController mandateController;

    private EmployeeLogEldEventDeferralController deferralController;

    private EobrConfigController eobrConfigController;

    private UnassignedDrivingPeriodController unassignedDrivingPeriodController;

    private EldMalfunctionSubmitter malfunctionSubmitter;

    private UnidentifiedEventSubmitter eventSubmitter;

    public LogEntryController logEntryController;

    public DutyCalcEngine dutyCalcEngine;

    public LoginController loginController;

    /** True while init builds the controllers, so a constructor reaching back here builds nothing twice. */
    private boolean building;

    public Class<?> logSubmissionHandler = LogSubmitter.class;

    public Class<?> employeeLogEldHandler = UnassignedDrivingPeriodController.class;

    public Class<?> routePositionHandler = RoutePositionSubmitter.class;

    public Class<?> tripRecordHandler = TripRecordController.class;

    public Class<?> fuelPurchaseHandler = FuelPurchaseController.class;

    public Class<?> teamDriverHandler = TeamDrivingController.class;

    public Class<?> unitInspectionHandler = UnitInspectionSync.class;

    /** Revisions and provisions are submitted by their submission tasks; null means not disabled. */
    public Class<?> employeeLogRevisionHandler = null;

    public Class<?> employeeLogProvisionHandler = null;

    public Class<?> logSubmitterClass = LogSubmitter.class;

    public Class<?> logSubmitterType = LogSubmitter.class;

    public Class<?> cycleChangeSubmitterType = CycleChangeSubmitter.class;

    public Class<?> additionalHoursSubmitterType = AdditionalHoursSubmitter.class;

    public Class<?> operatingZoneSyncType = OperatingZoneSync.class;

    /** Builds the controllers not built yet. */
    public synchronized void init() {
        if (building) {
            return;
        }
        building = true;
        try {
            if (mandateController == null) mandateController = new EmployeeLogEldMandateController();
            if (logEntryController == null) logEntryController = new LogEntryController();
            if (deferralController == null) deferralController = new EmployeeLogEldEventDeferralController();
            if (eobrConfigController == null) eobrConfigController = new EobrConfigController();
            if (unassignedDrivingPeriodController == null) unassignedDrivingPeriodController = new UnassignedDrivingPeriodController(new RandomIdSource());
            if (malfunctionSubmitter == null) malfunctionSubmitter = new EldMalfunctionSubmitter();
            if (eventSubmitter == null) eventSubmitter = new UnidentifiedEventSubmitter();
            if (loginController == null) loginController = new LoginController();
            if (dutyCalcEngine == null) dutyCalcEngine = new DutyCalcEngine();
        } finally {
            building = false;
        }
    }

    public EmployeeLogEldMandateController getMandateController() {
        init();
        return mandateController;
    }

    public EmployeeLogEldMandateController getLogController() {
        return getMandateController();
    }

    public EmployeeLogEldMandateController getEldMandateController() {
        return getMandateController();
    }

    public EmployeeLogEldMandateController getEmployeeLogEldMandateController() {
        return getMandateController();
    }

    public EmployeeLogEldMandateController getController() {
        return getMandateController();
    }

    public EmployeeLogEldMandateController getMandate() {
        return getMandateController();
    }

    @Override
    public EmployeeLogEldMandateController getComplianceService() {
        return getMandateController();
    }

    public EmployeeLogEldEventDeferralController getDeferralController() {
        init();
        return deferralController;
    }

    public synchronized EobrConfigController getEobrConfigController() {
        init();
        return eobrConfigController;
    }

    public synchronized UnassignedDrivingPeriodController getUnassignedDrivingPeriodController() {
        init();
        return unassignedDrivingPeriodController;
    }

    public EldMalfunctionSubmitter getMalfunctionSubmitter() {
        init();
        return malfunctionSubmitter;
    }

    public EldMalfunctionSubmitter getEldMalfunctionSubmitter() {
        return getMalfunctionSubmitter();
    }

    public UnidentifiedEventSubmitter getEventSubmitter() {
        init();
        return eventSubmitter;
    }

    /** Drops the unassigned-driving controller; the next use builds a fresh one. */
    public synchronized void clearUnassignedDrivingState() {
        unassignedDrivingPeriodController = null;
    }

    /** Drops the EOBR configuration controller; the next use builds a fresh one. */
    public synchronized void clearEobrState() {
        eobrConfigController = null;
    }
}
