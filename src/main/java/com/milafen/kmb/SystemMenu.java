/*
 * Builds one screen of a menu from a SystemMenuFrag and sends the user on to other screens.
 * Submenus reuse this same activity: a top-level choice relaunches SystemMenu with a title and a
 * menu id in its extras. onActionItemSelected maps the chosen string resource id to the next
 * activity, checking session state such as company config, admin access and the current log.
 * onCreate starts a LoadDataTask and, on the vehicle inspection menu, may ask about duty status
 * first. The two inner listeners carry out the choices from that dialog.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.eld.mandate.LogEntryController;
import app.eld.mandate.UnitDownloader;
import app.state.SessionState;
import com.milafen.kmb.fragments.SystemMenuFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;
import app.controller.SystemMenuController;

public class SystemMenu extends BaseActivity implements SystemMenuController {
	/**
	 * When a result comes back with this request code, onActivityResult closes this menu screen.
	 */
	public static final int REQUEST_CODE_MENU = 0;

    /**
     * Stays null until findContentFragment runs, which is why onResume checks it before use.
     */
    public SystemMenuFrag menuFragment;
    @Override
	public void onDialogResult(int whichButton) {
		// Button 0 closes this menu and returns to RodsEntry; with FLAG_ACTIVITY_CLEAR_TOP,
		// screens stacked above that entry are cleared rather than a new one being added.
		if (whichButton == 0) {
			this.finish();
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}
	
	/**
	 * Creates and initializes the model for this page
	 */
	@Override
	public void initController() {
		// getSystemModel casts this controller to LogEntryController, so replacing it with another
		// type would make that cast fail.
		controller = new LogEntryController();
    }
	
	/**
	 * Event handler for when menu item is selected
	 */
	@Override
    public void onActionItemSelected(int menuItem) {
		Bundle extras;
		EmployeeLog currentLog = SessionState.getInstance().currentLog;
		boolean isDtcOrAobrdLog;
		// A missing current log counts as not DTC/AOBRD, so later checks never touch a null log.
		if (currentLog != null && currentLog.isDtcOrAobrdLog()) {
			isDtcOrAobrdLog = true;
		}else{
			isDtcOrAobrdLog = false;
		}
		
		// Submenu items relaunch SystemMenu with a title and the chosen id under the R.string.menu
		// key. For example, choosing records opens a new SystemMenu whose extras hold
		// mnu_sysmenu_records, and onResume reads that id back.
		if (menuItem == R.string.mnu_sysmenu_records) {
			extras = new Bundle();
			extras.putString(getString(R.string.title), getString(R.string.records));
			extras.putInt(getString(R.string.menu), menuItem); 
			launchActivity(SystemMenu.class, extras);
		}
		else if (menuItem == R.string.mnu_sysmenu_reports) {
			extras = new Bundle();
			extras.putString(getString(R.string.title), getString(R.string.reports));
			extras.putInt(getString(R.string.menu), menuItem); 
			launchActivity(SystemMenu.class, extras);
		}
		else if (menuItem == R.string.mnu_sysmenu_teamdriver) {
			extras = new Bundle();
			extras.putString(getString(R.string.title), getString(R.string.teamdrivers));
			extras.putInt(getString(R.string.menu), menuItem); 
			launchActivity(SystemMenu.class, extras);
		}
		else if (menuItem == R.string.mnu_sysmenu_teamdrivershare) {
			extras = new Bundle();
			extras.putString(getString(R.string.title), getString(R.string.teamdriversshare));
			extras.putInt(getString(R.string.menu), menuItem); 
			launchActivity(SystemMenu.class, extras);
		}
		else if (menuItem == R.string.mnu_sysmenu_vehicleinspection) {            		
			// With DVIR disabled in the company config, only a message is shown. Otherwise the
			// inspection list opens only when units are available.
			if (!SessionState.getInstance().getCompanyConfig().isDvirEnabled()) {
				showMessageDialog(this,
						getString(R.string.dvir_disabled_alert_title),
						getString(R.string.dvir_disabled_alert_message),
						null);
			}
			else {
				// A new UnitDownloader is made on each selection, and its hasUnits result picks
				// between the inspection list and the no-units message.
				UnitDownloader unitDownloader = new UnitDownloader();
				
				if (unitDownloader.hasUnits()) {
					launchActivity(EDVIRInspectionListActivity.class);
				} else {
					showMessageDialog(this,
							getString(R.string.edvir_rods_no_units_alert_title),
							getString(R.string.edvir_rods_no_units_alert_message),
							null);
				}
			}
			
		}
		else if (menuItem == R.string.mnu_sysmenu_diag) {
			extras = new Bundle();
			extras.putString(getString(R.string.title), getString(R.string.diagnostics));
			extras.putInt(getString(R.string.menu), menuItem);
			launchActivity(SystemMenu.class, extras);
		}
		else if (menuItem == R.string.mnu_sysmenu_file) {
			extras = new Bundle();
			extras.putString(getString(R.string.title), getString(R.string.file));
			extras.putInt(getString(R.string.menu), menuItem);
			launchActivity(SystemMenu.class, extras);
		}
		else if (menuItem == R.string.mnu_recordmenu_tripinfo) {
			launchActivity(TripInfo.class);
		}
		else if (menuItem == R.string.mnu_recordmenu_emprules) {
			launchActivity(EmployeeRules.class); 
		}
		else if (menuItem == R.string.mnu_recordmenu_download) {
			launchActivity(DownloadLogs.class);
		}
		else if (menuItem == R.string.lblsubmitlogstitle &&
				SessionState.getInstance().getCurrentUser() != null &&
				(SessionState.getInstance().getCurrentUser().submitLogsEnabled
						|| isDtcOrAobrdLog)
		) {							
			// This branch runs only when a user is logged in and either that user may submit logs
			// or the current log is DTC/AOBRD. Otherwise the id falls through to branches that
			// test other ids, so the selection does nothing.
			submitLogs(false);
		}
		else if (menuItem == R.string.mnu_recordmenu_certifysubmit) {			
			launchActivity(CertifyLogs.class);
		}
		else if (menuItem == R.string.mnu_recordmenu_unidentifiedeldevents) {
			extras = new Bundle();
			extras.putBoolean(getString(R.string.parm_unidentifiedeldeventsshowallunsubmitted), true);
			// Opens the unidentified events screen with the flag set to show every unsubmitted
			// event.
			launchActivity(UnidentifiedELDEvents.class, extras);
		}
		else if(menuItem == R.string.mnu_recordmenu_editfuelpurchases) {
			launchActivity(EditFuelPurchaseList.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_dutystatus) {
			launchActivity(RptGridImage.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_eldevents) {
			launchActivity(RptEldEvents.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_availhours) {
			launchActivity(RptAvailHours.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_dailyhours) {
			launchActivity(RptDailyHours.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_failurereport) {
			launchActivity(RptDutyFailures.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_locationcodes) {
			launchActivity(RptLocationCodes.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_datausage) {
			launchActivity(RptDataUsage.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_dotauthority) {
			launchActivity(RptDOTAuthority.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_malfunctionanddatadiagnostic) {
			launchActivity(RptMalfunctionAndDataDiagnostic.class);
		}
		else if (menuItem == R.string.mnu_reportsmenu_driverlimits) {
			launchActivity(RptDriverLimits.class);
		}
		else if (menuItem == R.string.mnu_teamdrivermenu_start) {
			launchActivity(TeamDriverAddDriver.class);
		}
		else if (menuItem == R.string.mnu_teamdrivermenu_end) {
			launchActivity(TeamDriverEndDriver.class);
		}
		else if (menuItem == R.string.mnu_teamdriversharemenu_login) {
			launchActivity(Login.class);
		}
		else if (menuItem == R.string.mnu_teamdriversharemenu_logout) {
			launchActivity(Logout.class);
		}
		else if (menuItem == R.string.mnu_teamdriversharemenu_switch) {
			launchActivity(SwitchUser.class);
		}
		else if (menuItem == R.string.mnu_diagmenu_appsettings) {
			launchActivity(RptTroubleApplication.class);
		}
		else if (menuItem == R.string.mnu_diagmenu_eldconfig || menuItem == R.string.mnu_diagmenu_eobrconfig) {
			// The ELD and EOBR labels of each diagnostics item lead to the same screen. The same
			// holds for the later paired branches.
			launchActivity(EldConfig.class);
		}
		else if (menuItem == R.string.mnu_diagmenu_elddata || menuItem == R.string.mnu_diagmenu_eobrdata) {
			launchActivity(RptTroubleEobrRecord.class);
		}
		else if (menuItem == R.string.mnu_diagmenu_elddiscovery || menuItem == R.string.mnu_diagmenu_eobrdiscovery) {
			// The ELD and EOBR labels share one branch. The company Selralin setting picks which
			// discovery screen opens.
			if(SessionState.getInstance().getCompanyConfig().isSelralinEnabled())
			{
				launchActivity(DeviceDiscoverySelraLin.class);
			}
			else
			{
				launchActivity(DeviceDiscovery.class);
			}
		}
		else if (menuItem == R.string.mnu_diagmenu_seteldconfig || menuItem == R.string.mnu_diagmenu_seteobrconfig) {
			launchActivity(EobrConfig.class);
		}
		else if (menuItem == R.string.mnu_diagmenu_eldselftest || menuItem == R.string.mnu_diagmenu_eobrselftest) {
			launchActivity(EobrSelfTest.class);
		}
		else if (menuItem == R.string.mnu_diagmenu_tetheredusbconfig && SessionState.getInstance().getAppSettings().adminAccess) {
			// Without admin access in the app settings this item is ignored, because no later
			// branch matches its id.
			launchActivity(USBTetheredConfig.class);
		}
		else if (menuItem == R.string.mnu_diagmenu_geotabconfig)
		{
			// When Selralin is disabled, selecting this item does nothing.
			if(SessionState.getInstance().getCompanyConfig().isSelralinEnabled()) {
				launchActivity(SelralinConfig.class);
			}
		}
		else if (menuItem == R.string.mnu_diagmenu_uploaddiag) {
			launchActivity(UploadDiagnostics.class);
		}
		else if (menuItem == R.string.mnu_diagmenu_odometercalibration) {
            launchActivity(OdometerCalibration.class);
        }
		else if (menuItem == R.string.mnu_filemenu_changepassword) {
			launchActivity(ChangePassword.class);
		}
		else if (menuItem == R.string.mnu_filemenu_roadsideinspection || menuItem == R.string.mnu_filemenu_roadsideinspectionenabled) {
			launchActivity(RoadsideInspection.class);
		}
		else if (menuItem == R.string.mnu_filemenu_checkforupdates) {
			// Clearing updateCheckDone before opening Updater marks the update check as not yet
			// done.
			SessionState.getInstance().updateCheckDone = false;
			launchActivity(Updater.class);
		}
		else if (menuItem == R.string.mnu_filemenu_admin) {
			if(SessionState.getInstance().getAppSettings().adminAccess) {
				// Users without admin access get DailyPassword instead of Admin.
				launchActivity(Admin.class); 
			} else {
				launchActivity(DailyPassword.class);
			}
		}
		else if (menuItem == R.string.mnu_filemenu_requestlogs) {
			launchActivity(RequestLogs.class);
		}
		else if (menuItem == R.string.mnu_filemenu_logoff) {
			launchActivity(Logout.class);
		}
		else if (menuItem == R.string.mnu_filemenu_legal) {
			launchActivity(Eula.class);
		}
		else if (menuItem == R.string.mnu_filemenu_software_licenses) {
			launchActivity(SoftwareLicenses.class);
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.baselayout);

        // The task is kept in taskHolder and started on every create, including re-creation after
        // a configuration change.
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();

        // Warn when entering vehicle inspection while the current duty status is not the expected one.
        Bundle extras = this.getIntent().getExtras();
        // This uses the menu id this activity was launched with, so only the vehicle inspection
        // screen runs the duty status check.
        if (extras.getInt(this.getString(R.string.menu)) == R.string.mnu_sysmenu_vehicleinspection) {
            EmployeeLogEldEvent dutyStatus = SessionState.getInstance().currentLog.getLastEvent();
            // No dialog appears when the log has no last event or its bus event value is 4.
            if (dutyStatus != null && dutyStatus.getBusEvent().value != 4) {
                // One listener opens RodsNewStatus to pick a duty status for the inspection. The
                // other sends the user back to RodsEntry.
                showConfirmDialog(this,
                        getString(R.string.dvir_on_duty_status_access_alert_message),
                        new OnDutyStatusConfirmListener(this),
                        new RodsEntryRedirectListener(this));
            }
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // The base handler sees every item first. Item 0 then closes this screen and returns to
        // RodsEntry, and the method reports every item as handled.
        super.handleMenuItemSelected(item, this.getController());

		// Handle item selection
		switch (item.getItemId()) {
		case 0:
			this.finish();
			this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		}
		
		super.onOptionsItemSelected(item);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the support library to rebuild the options menu so it reflects any state changed
		// while this screen was paused.
		supportInvalidateOptionsMenu();

        // menuFragment stays null until findContentFragment has run. Only the records submenu is
        // repopulated on resume.
        if (menuFragment != null) {
            Bundle extras = this.getIntent().getExtras();
            if (extras.getInt(getString(R.string.menu)) == R.string.mnu_sysmenu_records) {
                // Only the records submenu is rebuilt here. Its entries can depend on session
                // state that other screens change, such as the current user's submit permission.
                menuFragment.populateMenu();
            }
        }
	}

    @Override
    public void findContentFragment() {
        super.findContentFragment();
        // The cast relies on initContent having placed a SystemMenuFrag in content_fragment.
        menuFragment = (SystemMenuFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        // This is the fragment that findContentFragment later looks up in content_fragment and
        // casts to SystemMenuFrag.
        loadContentFragment(new SystemMenuFrag(), false);
    }

    @Override
    public LogEntryController getSystemModel() {
        // Works only while initController has set a LogEntryController.
        return (LogEntryController) getController();
    }

    @Override
    public String getDoneButtonText() {
        return getString(R.string.btndone);
    }

    /**
     * Handles the dialog choice that leaves the inspection flow. It runs the base click handling,
     * then returns to RodsEntry with CLEAR_TOP.
     */
    public final class RodsEntryRedirectListener extends BaseDialogClickListener {
        public final SystemMenu systemMenu;

        public RodsEntryRedirectListener(SystemMenu systemMenu) {
            super();
            this.systemMenu = systemMenu;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);
            systemMenu.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * Handles the dialog choice that continues to the inspection. It runs the base click handling,
     * then opens RodsNewStatus so a duty status can be chosen.
     */
    public final class OnDutyStatusConfirmListener extends BaseDialogClickListener {
        public final SystemMenu systemMenu;

        public OnDutyStatusConfirmListener(SystemMenu systemMenu) {
            super();
            this.systemMenu = systemMenu;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);

            Bundle extras = new Bundle();
            // This extra tells RodsNewStatus the status is being picked for a vehicle inspection.
            extras.putBoolean(systemMenu.getString(R.string.extra_isSelectingOnDutyStatusForVehicleInspection), true);
            systemMenu.launchActivity(RodsNewStatus.class, extras);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MENU) {
            // Any result for REQUEST_CODE_MENU closes this screen, whatever the result code or
            // data.
            finish();
        }
    }

	/** Opens the log submission list; exit logs the driver off after the submission. */
	public final void submitLogs(boolean exit) {
		android.os.Bundle bundle = new android.os.Bundle();
		// The flag is stored under the R.string.exit key. onActionItemSelected always passes
		// false, so a submit from the menu does not log the driver off.
		bundle.putBoolean(getString(R.string.exit), exit);
		launchActivity(SubmissionListActivity.class, android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
	}
}
