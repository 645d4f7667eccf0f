/*
 * Shows the EDVIR inspection list, but only when the current log's most recent duty-status event
 * is on duty. Otherwise, including when there is no current log or no events, it shows an access
 * alert with its two listeners instead. The selected unit id comes from the launching intent and
 * is saved with the instance state. The home item (id 0) finishes this screen and relaunches
 * RodsEntry with FLAG_ACTIVITY_CLEAR_TOP, from both the action bar and the options menu.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.eld.mandate.UnitDownloader;
import app.state.SessionState;
import app.viewmodel.UnitListViewModel;
import java.util.List;

public class EDVIRInspectionListActivity extends BaseActivity{
    public static final int HOME_MENU_ID = 0;

    public UnitListViewModel viewModel;
    public EDVIRInspectionListFrag listFrag;

    @Override
    public final void initController() {
        controller = new UnitDownloader();
    }

    @Override
    public final void onActionItemSelected(int menuItemId) {
        if(menuItemId == HOME_MENU_ID){
            finish();
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.baselayout);
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(UnitListViewModel.class);

        if (SessionState.getInstance().currentLog != null) {
            EmployeeLog employeeLog = SessionState.getInstance().currentLog;
            List<EmployeeLogEldEvent> statuses = employeeLog.getDutyStatusEventList();
            // The last element of the duty-status list is taken as the current status. An empty
            // list gives null, which falls through to the alert.
            EmployeeLogEldEvent log = statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);

            if(log != null && log.isOnDutyStatus()){
                // On a fresh start, or when no unit has been selected yet, the id is read from the
                // intent extra.
                if (savedInstanceState == null || viewModel.selectedUnit == null) {
                    Intent intent = this.getIntent();
                    viewModel.selectedUnitId = intent.getStringExtra(getString(R.string.edvir_extra_currentlySelectedUnitId));
                }

                showListFragment();
                return;
            }
        }

        showConfirmDialog(this, getString(R.string.dvir_on_duty_status_access_alert_message),
                new DvirAccessAlertPositiveListener(this),
                new DvirAccessAlertNegativeListener(this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        handleMenuItemSelected(item, getController());
        if (item.getItemId() == HOME_MENU_ID) {
            finish();
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The unit id is saved under the same key the intent extra uses, and only when a unit is
        // selected.
        if (this.viewModel.selectedUnit != null) {
            outState.putString(getString(R.string.edvir_extra_currentlySelectedUnitId), this.viewModel.selectedUnit.getUnitId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();

        updateContentLayout();

        // Recover existing fragments by ID
        this.listFrag = (EDVIRInspectionListFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Lays the content container out again for the fragment found in it. */
    public final void updateContentLayout() {
        android.view.View content = findViewById(R.id.content_fragment);
        if (content != null) {
            content.requestLayout();
        }
    }

    public final void showListFragment(){
        loadControls();
        // When no list fragment has been recorded, a new one is loaded. Otherwise the existing one
        // only refreshes its inspections instead of being replaced.
        if (this.listFrag == null) {
            this.loadContentFragment(new EDVIRInspectionListFrag(), false);
        } else {
            this.listFrag.refreshInspections();
        }
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.edvir_inspection_list_action_items);
    }
}
