/*
 * Builds the header and event data for the roadside inspection screen and hands it to two
 * fragments. onCreate starts a LoadDataTask, and loadData reads the signed-in users, the current
 * log, the mandate controller and the stored ELD configuration into an InspectionData and a
 * SelectedLog. initContent places the header fragment and the log detail fragment,
 * findContentFragment looks them up again, and loadControls asks each one it finds to fill itself.
 * The two getters of the callbacks interface return whatever loadData last stored, so they return
 * null until it has run.
 */
package com.milafen.kmb;

import android.os.Bundle;

import com.milafen.kmb.fragments.RoadsideInspectionMandateFrag;
import com.milafen.kmb.fragments.RoadsideInspectionMandateLogDetailFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbui.R;

import org.joda.time.LocalTime;

import java.util.List;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.EobrConfigController;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.MotionPictureLookup;
import app.logs.LogSession;
import app.rules.DataDiagnostic;
import app.rules.TimeZoneHolder;
import app.state.Employee;
import app.state.SessionState;
import callbacks.RoadsideInspectionMandateFragControllerMethods;

/**
 * The US roadside inspection view of the current log (RoadsideInspection opens it for a US
 * ruleset): the header the inspector reads (driver, co-driver, vehicle, ELD, carrier, location,
 * malfunction and data diagnostic indicators) and the log's events.
 */
public class RoadsideInspectionMandate extends BaseActivity implements RoadsideInspectionMandateFragControllerMethods {

    /** A driver of the inspected log with the time zone of the driver's home terminal. */
    public static final class Driver {
        public final Employee user;
        public final TimeZoneHolder homeTimeZone;

        public Driver(LogSession session) {
            this.user = session.driver;
            // The session's rule set is the object kept as the home time zone holder.
            this.homeTimeZone = session.ruleSet;
        }
    }

    public static final class InspectionData {
        public Driver driver;
        public Driver coDriver;
        public GpsLocation location;
        public boolean hasUnidentifiedDrivingRecords;
        public EmployeeLog log;
        public String shippingId;
        public String trailerNumber;
        public Double engineHours;
        public String truckVehicleId;
        /** -1 when no odometer could be read. */
        public float odometer = -1f;
        public String vin;
        public boolean hasMalfunction;
        public boolean hasDataDiagnostic;
        public LocalTime logStartTime;
        public MotionPictureAuthority carrier;
        public float milesToday;
    }

    public static final class SelectedLog {
        public final EmployeeLog employeeLog;
        /** The driver whose previous day's log gives the events that run into this log. */
        public final LogSession previousDayLog;

        public SelectedLog(EmployeeLog employeeLog, LogSession previousDayLog) {
            this.employeeLog = employeeLog;
            this.previousDayLog = previousDayLog;
        }
    }

    /** The screen shows the log being recorded now. */
    public boolean isCurrentLog = true;

    public InspectionData inspectionData;
    public SelectedLog selectedLog;
    public RoadsideInspectionMandateFrag mandateFrag;
    public RoadsideInspectionMandateLogDetailFrag logDetailFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roadsideinspectionmandate);
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void loadData() {
        AppContext context = (AppContext) AppContext.getInstance();
        EmployeeLogEldMandateController logService = context.getMandateController();
        EobrConfigController settingsService = context.getEobrConfigController();
        LogSession session = SessionState.getInstance().getCurrentUser();
        EmployeeLog log = SessionState.getInstance().currentLog;

        InspectionData data = new InspectionData();
        data.driver = new Driver(session);
        // The first signed-in user that is not the current session object, compared by identity,
        // becomes the co-driver; with one signed-in user coDriver stays null.
        for (LogSession user : SessionState.getInstance().users) {
            if (user != session) {
                data.coDriver = new Driver(user);
                break;
            }
        }
        data.log = log;
        data.location = LogEntryController.getLastGpsLocation();
        data.hasUnidentifiedDrivingRecords = EmployeeLogEldMandateController.isLastEventOfType3(
                DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS, log.getLogDate());
        data.shippingId = log.getShipmentInformationSummary();
        data.trailerNumber = log.getTrailerNumberSummary();
        data.engineHours = logService.getEngineRunHours();
        data.odometer = LogEntryController.getLastOdometer();
        EobrConfiguration eobrConfig = settingsService.getStoredConfiguration();
        // Without a stored ELD configuration, the vehicle id falls back to the log's tractor
        // number summary and the VIN is an empty string.
        data.truckVehicleId = eobrConfig != null ? eobrConfig.getTractorNumber() : log.getTractorNumberSummary();
        data.vin = eobrConfig != null ? eobrConfig.getVin() : "";
        // The malfunction indicator is on when the controller returns any compliance status key
        // for this log and driver.
        data.hasMalfunction = !logService.getComplianceStatusKeys(log, session).isEmpty();
        // The data diagnostic indicator is on when the controller returns any active duty status
        // for this log and driver.
        data.hasDataDiagnostic = !logService.getActiveDutyStatuses(null, log, session).isEmpty();
        // Only the time of day is kept from the start of the log day computed under the driver's
        // rule set.
        data.logStartTime = LocalTime.fromDateFields(EmployeeLogEldUtils.getStartOfDay(log.getLogDate(), session.ruleSet));
        data.carrier = findCarrier(log, session);
        data.milesToday = log.getTotalDistanceMiles();

        this.inspectionData = data;
        // The current user's session is stored as the previous-day driver of the selected log.
        this.selectedLog = new SelectedLog(log, session);
    }

    /**
     * The DOT authority of the log's latest event that names one; else the driver's own DOT
     * number.
     */
    public static MotionPictureAuthority findCarrier(EmployeeLog log, LogSession session) {
        List<EmployeeLogEldEvent> events = log.getEventList();
        MotionPictureLookup lookup = new MotionPictureLookup();
        // Walking from the last event back means the latest event that names a known authority
        // wins; with events A (authority 5), B (none), C (none), the loop skips C and B and
        // returns authority 5.
        for (int i = events.size() - 1; i >= 0; i--) {
            MotionPictureAuthority authority = lookup.getAuthority(events.get(i).getMotionPictureAuthorityId());
            if (authority != null) {
                return authority;
            }
        }
        // The fallback is a new authority that carries only the driver's DOT number; it is also
        // returned when the log has no events.
        MotionPictureAuthority own = new MotionPictureAuthority();
        own.setDOTNumber(session.driver.dotNumber);
        return own;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Each fragment goes into its own container, so the header and the event list are replaced
        // separately.
        replaceFragment(new RoadsideInspectionMandateFrag(), R.id.content_fragment);
        replaceFragment(new RoadsideInspectionMandateLogDetailFrag(), R.id.log_detail_fragment);
    }

    @Override
    public void findContentFragment() {
        mandateFrag = (RoadsideInspectionMandateFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        logDetailFrag = (RoadsideInspectionMandateLogDetailFrag) getSupportFragmentManager().findFragmentById(R.id.log_detail_fragment);
    }

    @Override
    public void loadControls() {
        // Either fragment lookup can come back null, and then only that part of the screen is left
        // unfilled.
        if (mandateFrag != null) {
            mandateFrag.populateFields();
        }
        if (logDetailFrag != null) {
            logDetailFrag.populateLogDetail();
        }
    }

    @Override
    public InspectionData getInspectionData() {
        return inspectionData;
    }

    @Override
    public SelectedLog getSelectedLog() {
        return selectedLog;
    }
}
