package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.data.compliance.EmployeeLogDataProxy;
import app.data.dao.EldMalfunctionRegistryDao;
import app.logs.LogSession;
import app.state.SessionState;

import callbacks.MalfunctionActions;
import callbacks.MalfunctionRegistryProvider;

import com.milafen.kmb.fragments.RptMalfunctionAndDataDiagnosticFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

/**
 * Report of the malfunction and data diagnostic events. Hosts RptMalfunctionAndDataDiagnosticFrag:
 * looks up whether an event was already reported to the fleet admin by this driver, and opens the
 * report screen for the event the driver picks.
 */
public class RptMalfunctionAndDataDiagnostic extends BaseActivity implements MalfunctionActions, MalfunctionRegistryProvider {

    @Override
    public final void onActionItemSelected(int itemId) {
        if (itemId == 0 || itemId == android.R.id.home) {
            finish();
            this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public final void initController() {
        //no model needed for this activity.
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rptdotauthority);

        if (savedInstanceState == null) {
            replaceFragment(new RptMalfunctionAndDataDiagnosticFrag(), R.id.content_fragment);
        }

        selectedNavItem = 0;
        homeEnabled = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        handleMenuItemSelected(item, getController());
        onActionItemSelected(item.getItemId());
        return true;
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.mnu_reportsmenu_malfunctionanddatadiagnostic);
    }

    /** The latest registry entry this driver filed for the event, or null when none was filed. */
    @Override
    public final EldMalfunctionRegistry getMalfunctionRegistry(EmployeeLogEldEvent event) {
        LogSession logSession = SessionState.getInstance().getCurrentUser();
        EmployeeLogDataProxy<EldMalfunctionRegistry> registryDao = new EldMalfunctionRegistryDao(logSession);
        return registryDao.queryItem(EldMalfunctionRegistryDao.eventQuery,
                new String[]{event.getEmployeeLogEldEventId(), logSession.driver.employeeId});
    }

    /** Opens the report to the fleet admin for the chosen event. */
    @Override
    public final void onEventSelected(EmployeeLogEldEvent event) {
        Intent intent = new Intent(this, MalfunctionReportToFleetAdmin.class);
        intent.putExtra("eventId", event.getEmployeeLogEldEventId());
        startActivity(intent);
    }

    /**
     * The fragment's load (BaseFragment.loadData): the malfunctions and data diagnostics active on
     * the current log, each with its report to the fleet admin (this screen opens it).
     */
    @Override
    public final void refresh() {
        RptMalfunctionAndDataDiagnosticFrag frag = (RptMalfunctionAndDataDiagnosticFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        app.eld.mandate.EmployeeLogEldMandateController controller = ((app.eld.mandate.AppContext) app.eld.mandate.AppContext.getInstance()).getEmployeeLogEldMandateController();
        LogSession session = SessionState.getInstance().getCurrentUser();
        com.milafen.kmbapi.proxydata.EmployeeLog log = SessionState.getInstance().currentLog;
        frag.reportToAdminEnabled = true;
        frag.showMalfunctions(new java.util.LinkedList<>(controller.getActiveMalfunctions(log, session)));
        frag.showDiagnostics(new java.util.LinkedList<>(controller.getActiveDiagnostics(null, log, session)));
    }
}
