/*
 * An admin screen that switches individual submission channels on and off and clears their stored
 * records. Each channel's on/off state is a handler class field on the shared AppContext
 * singleton, and each toggle swaps that field between a working handler class and a Disabled
 * class. The submission-test flag is an entry in the static ExemptionRuleResolver.rulesByType map
 * instead. Each reset method lists every stored key with queryList, hands that list to deleteAll
 * on a new DAO instance and shows a Toast. The only exceptions are the log and unidentified-event
 * resets, which re-save records instead of deleting them. The is...AdminTest methods only forward
 * to the matching is...Enabled check.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.widget.Toast;

import contracts.AdminLogSubmissionFailureState;
import contracts.AdminLogSubmissionsActions;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;
import app.eld.mandate.AppContext;
import app.eld.mandate.EventDataRecordService;
import app.datastore.EmployeeLogService;
import app.eld.mandate.FuelPurchaseController;
import app.eld.mandate.LogSubmitter;
import app.eld.mandate.RoutePositionSubmitter;
import app.eld.mandate.TeamDrivingController;
import app.eld.mandate.TripRecordController;
import app.eld.mandate.UnassignedDrivingPeriodController;
import app.eld.mandate.UnitInspectionSync;
import app.logs.ExemptionRuleResolver;
import app.logs.LogSession;
import app.logs.CachedProviderFactory;
import app.data.dao.EobrConfigJsonReader;
import app.data.dao.EventDataRecordDatabase;
import app.data.dao.EventQuery;
import app.data.dao.FuelPurchaseDatabase;
import app.data.dao.ProvisionsQuery;
import app.data.dao.RevisionRepository;
import app.data.dao.RoutePositionDao;
import app.data.dao.TeamDriverDao;
import app.data.dao.TripRecordDatabase;
import app.data.dao.UnassignedDrivingPeriodDatabase;
import app.data.dao.UnitInspectionDao;
import app.data.compliance.EldEventFacade;
import app.data.compliance.Repository;
import disabled.DisabledEmployeeLog;
import disabled.DisabledEmployeeLogProvision;
import disabled.DisabledEmployeeLogRevision;
import disabled.DisabledFuelPurchase;
import disabled.DisabledLogSubmissionMode;
import disabled.DisabledRoutePosition;
import disabled.DisabledTeamDriver;
import disabled.DisabledTripRecord;
import disabled.DisabledUnitInspection;
import disabled.SubmissionTestStub;
import app.logcontroller.EmployeeLogControllerBase;
import client.api.internal.AppSettingsLoader;
import app.state.SessionState;
import app.rules.DutyType;
import app.rules.LogCopyType;
import app.rules.UnidentifiedEventStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Every state method reads global state on each call rather than caching it, so a toggle made here
 * is seen by any later check anywhere in the app.
 */
public class AdminLogSubmission extends BaseActivity implements AdminLogSubmissionsActions, AdminLogSubmissionFailureState
{
    /** The session service read by loadSubmissionState. */
    public EmployeeLogService currentSession;

    @Override
    public boolean isEmployeeLogRevisionEnabled()
    {
        // Returns true exactly when the installed revision handler is the
        // DisabledEmployeeLogRevision class; a null handler, as set by the toggle below, compares
        // unequal and gives false.
        return (((AppContext) AppContext.getInstance()).employeeLogRevisionHandler == DisabledEmployeeLogRevision.class);
    }

    @Override
    public boolean isUnitInspectionEnabled()
    {
        // True only while DisabledUnitInspection is the installed unit inspection handler;
        // UnitInspectionSync or any other class gives false.
        return (((AppContext) AppContext.getInstance()).unitInspectionHandler == DisabledUnitInspection.class);
    }

    @Override
    public boolean isEmployeeLogProvisionEnabled()
    {
        return (((AppContext) AppContext.getInstance()).employeeLogProvisionHandler == DisabledEmployeeLogProvision.class);
    }

    @Override
    public boolean isTripRecordEnabled()
    {
        // Identity comparison on Class objects: true only for DisabledTripRecord itself, not for
        // any subclass of it.
        return (((AppContext) AppContext.getInstance()).tripRecordHandler == DisabledTripRecord.class);
    }

    @Override
    public void resetTripRecordSubmissions()
    {
        if (((AppContext) AppContext.getInstance()).tripRecordHandler == DisabledTripRecord.class)
        {
            new DisabledTripRecord();
        }
        else
        {
            new TripRecordController();
        }

        // Keys are read first and deleted in a second step; an empty table yields an empty key
        // list, which is passed to deleteAll unchanged.
        TripRecordDatabase db = new TripRecordDatabase();
        ArrayList keys = db.queryList("select [Key] from [TripRecord]", null);
        new TripRecordDatabase().deleteAll(keys);

        Toast.makeText(this, "Trip Record Submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetEmployeeLogProvisionSubmissions()
    {
        AppContext.getInstance();
        // Same list-then-delete pattern as the trip records, using the provisions select-all query
        // on two separate ProvisionsQuery instances.
        ArrayList logProvisionList = new ProvisionsQuery().queryList(ProvisionsQuery.SELECT_ALL_QUERY, null);
        new ProvisionsQuery().deleteAll(logProvisionList);

        Toast.makeText(this, "Employee Log Provisions Submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void toggleEmployeeLogEld()
    {
        // When DisabledEmployeeLog is installed, UnassignedDrivingPeriodController replaces it;
        // otherwise DisabledEmployeeLog goes in. Calling this twice restores the starting class
        // only if it was one of those two.
        if (this.isEmployeeLogEldEnabled())
        {
            ((AppContext) AppContext.getInstance()).employeeLogEldHandler = UnassignedDrivingPeriodController.class;
        }
        else
        {
            ((AppContext) AppContext.getInstance()).employeeLogEldHandler = DisabledEmployeeLog.class;
        }
    }

    @Override
    public boolean isLogSubmissionModeEnabled()
    {
        // True only while DisabledLogSubmissionMode is the installed log submission handler.
        return (((AppContext) AppContext.getInstance()).logSubmissionHandler == DisabledLogSubmissionMode.class);
    }

    /**
     * Example: with DisabledLogSubmissionMode installed, a call sets threadLocalMode to false and
     * installs LogSubmitter; a second call sets it back to true with the disabled class. After
     * each call, threadLocalMode is true exactly when the disabled mode is installed.
     */
    @Override
    public void toggleLogSubmissionMode()
    {
        // The session provider flag and the log submission handler are switched together
        if (this.isLogSubmissionModeEnabled())
        {
            ((CachedProviderFactory) AppHelpers.logServiceProvider()).threadLocalMode = false;
            ((AppContext) AppContext.getInstance()).logSubmissionHandler = LogSubmitter.class;
        }
        else
        {
            ((CachedProviderFactory) AppHelpers.logServiceProvider()).threadLocalMode = true;
            ((AppContext) AppContext.getInstance()).logSubmissionHandler = DisabledLogSubmissionMode.class;
        }
    }

    @Override
    public boolean isEmployeeLogEldEnabled()
    {
        return (((AppContext) AppContext.getInstance()).employeeLogEldHandler == DisabledEmployeeLog.class);
    }

    @Override
    public boolean isSubmissionTestEnabled()
    {
        // The flag is presence of any value under DutyType.SUBMISSIONTEST in the static rule map,
        // not the value's type.
        return ExemptionRuleResolver.rulesByType.get(DutyType.SUBMISSIONTEST) != null;
    }

    @Override
    public boolean isRoutePositionEnabled()
    {
        return (((AppContext) AppContext.getInstance()).routePositionHandler == DisabledRoutePosition.class);
    }

    @Override
    public void toggleRoutePositionEnabled()
    {
        // Same two-class flip as the other toggles, here between DisabledRoutePosition and
        // RoutePositionSubmitter.
        if (this.isRoutePositionEnabled())
        {
            ((AppContext) AppContext.getInstance()).routePositionHandler = RoutePositionSubmitter.class;
        }
        else
        {
            ((AppContext) AppContext.getInstance()).routePositionHandler = DisabledRoutePosition.class;
        }
    }

    @Override
    public void toggleTripRecordEnabled()
    {
        // Installs TripRecordController when DisabledTripRecord is current; any other value,
        // including null, becomes DisabledTripRecord.
        if (this.isTripRecordEnabled())
        {
            ((AppContext) AppContext.getInstance()).tripRecordHandler = TripRecordController.class;
        }
        else
        {
            ((AppContext) AppContext.getInstance()).tripRecordHandler = DisabledTripRecord.class;
        }
    }

    @Override
    public void toggleSubmissionTest()
    {
        if (this.isSubmissionTestEnabled())
        {
            // Removing the key makes isSubmissionTestEnabled false on the next call.
            ExemptionRuleResolver.rulesByType.remove(DutyType.SUBMISSIONTEST);
        }
        else
        {
            // Registers a fresh SubmissionTestStub; put replaces whatever was stored under that
            // key.
            ExemptionRuleResolver.rulesByType.put(DutyType.SUBMISSIONTEST, new SubmissionTestStub());
        }
    }

    @Override
    public boolean isFuelPurchaseEnabled()
    {
        return (((AppContext) AppContext.getInstance()).fuelPurchaseHandler == DisabledFuelPurchase.class);
    }

    @Override
    public void toggleFuelPurchaseEnabled()
    {
        // Flips between DisabledFuelPurchase and FuelPurchaseController using the check just
        // above.
        if (this.isFuelPurchaseEnabled())
        {
            ((AppContext) AppContext.getInstance()).fuelPurchaseHandler = FuelPurchaseController.class;
        }
        else
        {
            ((AppContext) AppContext.getInstance()).fuelPurchaseHandler = DisabledFuelPurchase.class;
        }
    }

    @Override
    public void toggleEmployeeLogRevisionEnabled()
    {
        // Unlike the other toggles, the on state here is null rather than a working class, so
        // toggling twice from a non-null, non-disabled class does not restore it.
        if (this.isEmployeeLogRevisionEnabled())
        {
            // Revisions go back to their submission task: null means not disabled.
            ((AppContext) AppContext.getInstance()).employeeLogRevisionHandler = null;
        }
        else
        {
            ((AppContext) AppContext.getInstance()).employeeLogRevisionHandler = DisabledEmployeeLogRevision.class;
        }
    }

    @Override
    public void toggleEmployeeLogProvisionEnabled()
    {
        // Same null-versus-disabled flip as the revision toggle, applied to the provision handler
        // field.
        if (this.isEmployeeLogProvisionEnabled())
        {
            // Provisions go back to their submission task: null means not disabled.
            ((AppContext) AppContext.getInstance()).employeeLogProvisionHandler = null;
        }
        else
        {
            ((AppContext) AppContext.getInstance()).employeeLogProvisionHandler = DisabledEmployeeLogProvision.class;
        }
    }

    @Override
    public void initController()
    {
        // Takes the current session from the shared provider factory; the cast assumes
        // logServiceProvider returns a CachedProviderFactory.
        controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The base activity's onCreate runs before the layout is set.
        super.onCreate(savedInstanceState);

        setContentView(com.milafen.kmbui.R.layout.baselayout);
        // The fragment supplies the visible controls; the false argument is passed through to
        // BaseActivity unchanged.
        loadContentFragment(new AdminLogSubmissionFrag(), false);
    }

    @Override
    public void toggleTeamDriverEnabled()
    {
        // Switches to TeamDrivingController when DisabledTeamDriver is current, otherwise to
        // DisabledTeamDriver.
        if (this.isTeamDriverEnabled())
        {
            ((AppContext) AppContext.getInstance()).teamDriverHandler = TeamDrivingController.class;
        }
        else
        {
            ((AppContext) AppContext.getInstance()).teamDriverHandler = DisabledTeamDriver.class;
        }
    }

    @Override
    public boolean isTeamDriverEnabled()
    {
        // True only while DisabledTeamDriver is the installed team driver handler.
        return (((AppContext) AppContext.getInstance()).teamDriverHandler == DisabledTeamDriver.class);
    }

    @Override
    public void resetTeamDriverSubmissions()
    {
        // The session comes from whichever team-driver handler is installed at the moment of the
        // call. Both TeamDriverDao instances below are built with this same session.
        LogSession currentLogSession = (((AppContext) AppContext.getInstance()).teamDriverHandler == DisabledTeamDriver.class
                ? new DisabledTeamDriver()
                : new TeamDrivingController()).getCurrentUser();
        TeamDriverDao db = new TeamDriverDao(currentLogSession);

        // Lists every team driver record visible through the chosen session.
        ArrayList teamDriverList = db.queryList(TeamDriverDao.SELECT_ALL_QUERY, null);

        // A second DAO built with the same session deletes exactly the keys listed above.
        new TeamDriverDao(currentLogSession).deleteAll(teamDriverList);

        Toast.makeText(this, "Team Driver Submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetEmployeeLogRevisionSubmissions()
    {
        if (((AppContext) AppContext.getInstance()).employeeLogRevisionHandler == DisabledEmployeeLogRevision.class)
        {
            new DisabledEmployeeLogRevision();
        }

        // Unlike the team-driver reset, the session here always comes from SessionState, whichever
        // revision handler is installed.
        LogSession currentLogSession = SessionState.getInstance().getCurrentUser();
        RevisionRepository db = new RevisionRepository(currentLogSession);

        ArrayList revisionList = db.queryList(RevisionRepository.SELECT_ALL_QUERY, null);

        new RevisionRepository(currentLogSession).deleteAll(revisionList);

        Toast.makeText(this, "Employee Log Revisions Submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetLogSubmissions()
    {
        // With no controller there are no logs to walk, so only the Toast runs.
        EmployeeLogControllerBase controller = null;
        // The cast assumes any non-null controller is an EmployeeLogControllerBase.
        if (this.getController() != null) controller = (EmployeeLogControllerBase) this.getController();

        LogSession logSession = SessionState.getInstance().getCurrentUser();
        if (controller != null)
        for (EmployeeLog log : (List<EmployeeLog>) controller.getCurrentUserLogs())
        {
            // Each of the current user's logs is saved again as an ACTIVE_LOCAL_LOG copy under the
            // SessionState user; nothing is deleted.
            EmployeeLogControllerBase.saveLog(logSession, log, LogCopyType.ACTIVE_LOCAL_LOG);
        }

        Toast.makeText(this, "Log submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetRoutePositionSubmissions()
    {
        RoutePositionSubmitter controller = new RoutePositionSubmitter();
        // Route position keys come from the DAO's select-all query and are removed through a
        // second DAO instance.
        ArrayList x = new RoutePositionDao().queryList(RoutePositionDao.SELECT_ALL_QUERY, null);
        new RoutePositionDao().deleteAll(x);
        Toast.makeText(this, "Route Position submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetFuelPurchaseSubmissions()
    {
        new FuelPurchaseController();
        // Lists all stored fuel purchase keys, then deletes them through a fresh
        // FuelPurchaseDatabase.
        ArrayList fpList = new FuelPurchaseDatabase().queryList(FuelPurchaseDatabase.SELECT_ALL_QUERY, null);
        new FuelPurchaseDatabase().deleteAll(fpList);
        Toast.makeText(this, "Fuel Purchase Submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void loadSubmissionState()
    {
        // Fills the public currentSession field from the same provider that initController reads;
        // the field holds whatever session was current at the time of the call.
        currentSession = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override
    public void resetEventDataSubmissions()
    {
        AppContext.getInstance();

        AppSettingsLoader appSettings = null;

        appSettings = SessionState.getInstance().getAppSettings();

        EventDataRecordService controller = new EventDataRecordService(appSettings);
        // Event data records are listed by a raw Key query on the EventDataRecord table, then
        // deleted by a second database instance.
        ArrayList x = new EventDataRecordDatabase().queryList("select [Key] from [EventDataRecord]", null);
        new EventDataRecordDatabase().deleteAll(x);
        Toast.makeText(this, "Event Data Submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetUnassignedDrivingPeriods()
    {
        ((AppContext) AppContext.getInstance()).clearUnassignedDrivingState();
        // AppContext's unassigned-driving state is cleared before the stored periods are listed
        // and deleted.
        Repository<UnassignedDrivingPeriod> repo = new UnassignedDrivingPeriodDatabase();
        ArrayList unassignedDrivingPeriodsList = repo.queryList(UnassignedDrivingPeriodDatabase.SELECT_ALL_QUERY, null);
        // Deletes exactly the periods returned by the select-all query above.
        new UnassignedDrivingPeriodDatabase().deleteAll(unassignedDrivingPeriodsList);
        Toast.makeText(this, "Unassigned Driving Periods have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetEobrSubmissions()
    {
        ((AppContext) AppContext.getInstance()).clearEobrState();
        // The EOBR state on AppContext is cleared first; then every stored config JSON key is
        // listed and deleted.
        EobrConfigJsonReader reader = new EobrConfigJsonReader();
        ArrayList configJsonList = reader.queryList(EobrConfigJsonReader.SELECT_ALL_QUERY, null);
        new EobrConfigJsonReader().deleteAll(configJsonList);
        Toast.makeText(this, "EOBR Submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void resetUnidentifiedDrivingEvents()
    {
        ((AppContext) AppContext.getInstance()).getEventSubmitter();
        // The default facade supplies both the event store queried here and the save path used in
        // the loop.
        EldEventFacade eventFacade = EldEventFacade.getDefault();

        // Selects only unidentified events; an empty result skips the loop.
        ArrayList<EmployeeLogEldEvent> unidentifiedEventList = eventFacade.getEventStore().queryList(EventQuery.UNIDENTIFIED_EVENTS_QUERY, null);

        for (EmployeeLogEldEvent unidentifiedEvent : unidentifiedEventList)
        {
            // Each event is marked LOCAL and saved back one at a time, so events are kept, not
            // deleted.
            unidentifiedEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.LOCAL);
            eventFacade.saveEvent(unidentifiedEvent);
        }

        Toast.makeText(this, "Unidentified Driving Events have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void toggleUnitInspectionEnabled()
    {
        // Flips between DisabledUnitInspection and UnitInspectionSync.
        if (this.isUnitInspectionEnabled())
        {
            ((AppContext) AppContext.getInstance()).unitInspectionHandler = UnitInspectionSync.class;
        }
        else
        {
            ((AppContext) AppContext.getInstance()).unitInspectionHandler = DisabledUnitInspection.class;
        }
    }

    @Override
    public void resetUnitInspectionSubmissions()
    {
        if (((AppContext) AppContext.getInstance()).unitInspectionHandler == DisabledUnitInspection.class)
        {
            new DisabledUnitInspection();
        }
        else
        {
            new UnitInspectionSync();
        }

        // Keys come from a raw Key query on the UnitInspection table.
        UnitInspectionDao db = new UnitInspectionDao();
        ArrayList keys = db.queryList("select [Key] from [UnitInspection]", null);
        UnitInspectionDao remove = new UnitInspectionDao();
        // The second DAO instance deletes exactly the listed keys.
        remove.deleteAll(keys);

        Toast.makeText(this, "Unit Inspection Submissions have been reset.", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isEmployeeLogAdminTest()
    {
        // Employee log admin test mirrors the log submission mode check.
        return isLogSubmissionModeEnabled();
    }

    @Override
    public boolean isUnassignedDrivingPeriodsAdminTest()
    {
        // Unassigned driving period admin test mirrors the employee log ELD handler check.
        return isEmployeeLogEldEnabled();
    }

    @Override
    public boolean isFuelPurchasesAdminTest()
    {
        // Forwards to the fuel purchase handler check.
        return isFuelPurchaseEnabled();
    }

    @Override
    public boolean isRoutePositionsAdminTest()
    {
        // Forwards to the route position handler check.
        return isRoutePositionEnabled();
    }

    @Override
    public boolean isTripInfoAdminTest()
    {
        // Trip info admin test mirrors the trip record handler check.
        return isTripRecordEnabled();
    }

    @Override
    public boolean isEobrConfigAdminTest()
    {
        // EOBR config admin test mirrors the submission-test rule entry, not an EOBR handler
        // field.
        return isSubmissionTestEnabled();
    }

    @Override
    public boolean isUnitInspectionsAdminTest()
    {
        // Forwards to the unit inspection handler check.
        return isUnitInspectionEnabled();
    }

    @Override
    public boolean isTeamDriverReassignmentAdminTest()
    {
        // Forwards to the team driver handler check.
        return isTeamDriverEnabled();
    }

    @Override
    public boolean isEmployeeLogProvisionsAdminTest()
    {
        // Forwards to the provision handler check.
        return isEmployeeLogProvisionEnabled();
    }

    @Override
    public boolean isEmployeeLogRevisionsAdminTest()
    {
        // Forwards to the revision handler check.
        return isEmployeeLogRevisionEnabled();
    }
}
