package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;

import com.milafen.kmb.fragments.RoadsideInspectionMandateFrag;
import com.milafen.kmb.fragments.RoadsideInspectionMandateLogDetailFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.TripInformation;
import com.milafen.kmbui.R;

import org.joda.time.LocalTime;

import java.util.Date;

import app.data.compliance.EmployeeLogFacade;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.LogEntryController;
import app.logs.LogSession;
import app.rules.DataDiagnostic;
import app.rules.TimeZoneHolder;
import app.state.Employee;
import app.state.SessionState;
import callbacks.RoadsideInspectionMandateFragControllerMethods;

/**
 * US roadside inspection screen: the summary of the driver's current log (RoadsideInspectionMandateFrag)
 * above the table of its events (RoadsideInspectionMandateLogDetailFrag). The data is gathered in
 * loadData, off the UI thread, and shown in loadControls.
 */
public class RoadsideInspectionMandate extends BaseActivity implements RoadsideInspectionMandateFragControllerMethods {

    public InspectionData inspectionData;

    public SelectedLog selectedLog;

    /** The shown log is today's log, so its working day is still running. */
    public boolean isCurrentLog = true;

    public RoadsideInspectionMandateFrag mandateFrag;

    public RoadsideInspectionMandateLogDetailFrag logDetailFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roadsideinspectionmandate);

        if (savedInstanceState == null) {
            replaceFragment(new RoadsideInspectionMandateFrag(), R.id.content_fragment);
            replaceFragment(new RoadsideInspectionMandateLogDetailFrag(), R.id.rsi_log_detail_fragment);
            getSupportFragmentManager().executePendingTransactions();
        }
        findContentFragment();

        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void findContentFragment() {
        super.findContentFragment();
        mandateFrag = (RoadsideInspectionMandateFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        logDetailFrag = (RoadsideInspectionMandateLogDetailFrag) getSupportFragmentManager().findFragmentById(R.id.rsi_log_detail_fragment);
    }

    @Override
    public void onActionItemSelected(int itemId) {
        if (itemId == 0) {
            finish();
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public String getActionItems() {
        return getString(R.string.btndone);
    }

    @Override
    public InspectionData getInspectionData() {
        return inspectionData;
    }

    @Override
    public SelectedLog getSelectedLog() {
        return selectedLog;
    }

    /** Gathers the current log, the day before and the summary shown to the inspector. */
    @Override
    public void loadData() {
        SessionState session = SessionState.getInstance();
        LogSession user = session.getCurrentUser();
        EmployeeLog log = session.currentLog;
        if (user == null || log == null) {
            return;
        }
        isCurrentLog = log.isLogDateToday();

        SelectedLog selected = new SelectedLog();
        selected.employeeLog = log;
        selected.previousDayLog = EmployeeLogFacade.getDefaultInstance().findLogByDate(DateFormats.addDays(log.getLogDate(), -1));
        selectedLog = selected;

        InspectionData data = new InspectionData();
        data.log = log;
        data.driver = new DriverInfo(user.driver, user.ruleSet);
        for (LogSession other : session.users) {
            if (other != user && other.driver != null && log.hasActiveTeamDriver(DateFormats.now())) {
                data.coDriver = new DriverInfo(other.driver, other.ruleSet);
                break;
            }
        }
        data.carrier = new Carrier(user.driver.carrierName, user.driver.dotNumber);

        TripInformation trip = log.getCurrentTripInformation();
        if (trip != null) {
            data.shippingId = trip.getShipmentInfo();
            data.trailerNumber = trip.getTrailerNumber();
            data.truckVehicleId = trip.getTractorNumber();
        }

        EmployeeLogEldEvent lastEvent = log.getLastEvent();
        data.odometer = -1;
        if (lastEvent != null) {
            data.engineHours = lastEvent.getEngineHours();
            if (lastEvent.getOdometerMiles() != null) {
                data.odometer = lastEvent.getOdometerMiles();
            }
            data.hasMalfunction = lastEvent.isEldMalfunction();
            data.hasDataDiagnostic = lastEvent.isDriverDataDiagnosticEventIndicatorStatus();
        }
        data.location = LogEntryController.getLastGpsLocation();

        EobrConfiguration eobrConfig = ((AppContext) AppContext.getInstance()).getEobrConfigController().getStoredConfiguration();
        data.vin = eobrConfig != null ? eobrConfig.getVin() : "";

        data.milesToday = log.getTotalDistanceMiles();
        data.hasUnidentifiedDrivingRecords = EmployeeLogEldMandateController.isLastEventOfType3(
                DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS, DateFormats.addDays(log.getLogDate(), 1));

        Date dayStart = EmployeeLogEldUtils.parseTimeOfDay(session.getCompanyConfig().getDailyLogStartTime(), log.getLogDate(), user.ruleSet);
        data.logStartTime = dayStart != null ? LocalTime.fromDateFields(dayStart) : LocalTime.MIDNIGHT;

        inspectionData = data;
    }

    @Override
    public void loadControls() {
        super.loadControls();
        findContentFragment();
        if (mandateFrag != null && mandateFrag.getView() != null) {
            mandateFrag.populateFields();
        }
        if (logDetailFrag != null && logDetailFrag.getView() != null) {
            logDetailFrag.populateLogDetail();
        }
    }

    /** The log shown, with the log of the day before (its last events lead into this day). */
    public static final class SelectedLog {
        public EmployeeLog employeeLog;

        public EmployeeLog previousDayLog;
    }

    /** A driver of the inspected log and the home terminal zone their log is kept in. */
    public static final class DriverInfo {
        public final Employee user;

        public final TimeZoneHolder homeTimeZone;

        public DriverInfo(Employee user, TimeZoneHolder homeTimeZone) {
            this.user = user;
            this.homeTimeZone = homeTimeZone;
        }
    }

    /** The motor carrier the driver works for. */
    public static final class Carrier {
        public final String name;

        public final String dotNumber;

        public Carrier(String name, String dotNumber) {
            this.name = name;
            this.dotNumber = dotNumber;
        }

        public String getDotNumber() {
            return dotNumber;
        }
    }

    /** What the inspection summary shows; odometer is -1 when no reading is known. */
    public static final class InspectionData {
        public EmployeeLog log;

        public DriverInfo driver;

        public DriverInfo coDriver;

        public Carrier carrier;

        public GpsLocation location;

        public boolean hasUnidentifiedDrivingRecords;

        public boolean hasMalfunction;

        public boolean hasDataDiagnostic;

        public String shippingId;

        public String trailerNumber;

        public String truckVehicleId;

        public String vin;

        public Double engineHours;

        public float odometer;

        public float milesToday;

        public LocalTime logStartTime;
    }
}
