/*
 * Lets the driver enter trip details (tractor and trailer numbers, plates, shipment, motion
 * picture production and several rule switches) and saves them through the session's
 * EmployeeLogService. onCreate reads the login flags from the intent, starts a LoadDataTask
 * without a spinner and initializes the controller. validateTripInfo checks the form and starts a
 * SaveTask. saveData reads the fragment's view holder into a TripInformation and calls saveTrip.
 * After that, onTaskFinished and navigateAfterLogin choose the next screen from the team-login
 * flag, the number of session users and the device mode. State is shared through the SessionState
 * singleton, tripInfoFrag and the app's SharedPreferences defaults.
 */
package com.milafen.kmb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import callbacks.ActivityCallback;
import callbacks.TripInfoActions;
import callbacks.TripInfoNavigation;
import com.milafen.kmb.fragments.LeftNavImgFrag;
import com.milafen.kmb.fragments.TripInfoFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.OffDutyMarker;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.MotionPictureProduction;
import com.milafen.kmbapi.proxydata.TripInformation;
import com.milafen.kmbui.R;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.MotionPictureLookup;
import app.eld.mandate.TeamDrivingController;
import app.datastore.EmployeeLogService;
import app.datastore.ValueConsumer;
import app.logs.CachedProviderFactory;
import app.logs.LogSnapshot;
import app.rules.CddDeferral;
import app.state.SessionState;
import viewholders.TripInfoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TripInfo extends BaseActivity implements TripInfoActions,
        TripInfoNavigation, ActivityCallback, LeftNavImgFrag.LeftNavListener, OffDutyMarker {

	/**
	 * Assigned in findContentFragment; the validation, save, production and default-saving methods
	 * all reach the form through its viewHolder.
	 */
	public TripInfoFrag tripInfoFrag;
    /**
     * Read from the launching intent in onCreate; while true the options menu is hidden, saving
     * resets the session, and the flag is forwarded to the next screen.
     */
    public boolean isLoginProcess = false;
    public boolean isTeamDriverLogin = false;
    /**
     * Created in initController; used only in navigateAfterLogin to update the designated driver.
     */
    public TeamDrivingController helper;
	
    /**
     * Evaluated once when the instance is constructed, not re-read later, so the action-item
     * getters also query deviceMode directly to treat NONE like a shared device.
     */
    public final boolean isSharedDevice = SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE;
	
	@Override
	public final EmployeeLogService getTripController(){
		// The cast relies on initController having stored the current session from
		// CachedProviderFactory; any other controller type would throw ClassCastException here.
		return (EmployeeLogService) getController();
	}

	@Override
	public final void initController() {
		CachedProviderFactory cpf = (CachedProviderFactory)AppHelpers.logServiceProvider();
		controller = cpf.getCurrentSession();
        helper = new TeamDrivingController();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.trip_info_activity);
        taskHolder.loadDataTask = new LoadDataTask(TripInfo.this);
        // The flag is set before execute so it applies to this run of the load task.
        taskHolder.loadDataTask.showSpinner = false;
        taskHolder.loadDataTask.execute();
        // Get our intent and check the values in it and initialize accordingly
        Intent intent = getIntent();
        this.isLoginProcess = intent.getBooleanExtra(getString(R.string.extra_isloginprocess), false);
        isTeamDriverLogin = getIntent().getBooleanExtra(getString(R.string.extra_teamdriverlogin), false);

		getTripController().initialize();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

        // During the login process the menu stays empty even when the session allows it; in both
        // cases true is returned.
        if (SessionState.getInstance().showOptionsMenu && this.isLoginProcess == false) {
			populateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            // Home acts as a successful task completion, and so navigates, only when a controller,
            // a current user and the menu flag are all present.
            if (getController() != null && SessionState.getInstance().getCurrentUser() != null && SessionState.getInstance().showOptionsMenu) {
                this.onTaskFinished(true);
            }
            break;
		}
		// The base handler runs for every item, including Home, and its result is ignored because
		// this method always returns true.
		super.onOptionsItemSelected(item);

		return true;
	}

	
	@Override
	public final void onTaskFinished(boolean success) {
		if (success) {
            TeamDrivingController teamDrivingController = new TeamDrivingController();
            // Leaves for TeamDriverFirstDriver only for a team login with more than one user where
            // both drivers are inactive; for example, two inactive users go there, while one user
            // falls through to the other branch.
            if(isTeamDriverLogin && SessionState.getInstance().users.size() > 1 && TeamDrivingController.areBothDriversInactive()) {
                launchActivity(TeamDriverFirstDriver.class);
                finish();
            }
            else {
                // Without the trip-info message extra it clears back to RodsEntry and finishes;
                // with it, it stays and starts a RetrieveDataTask. A failed task (success false)
                // does nothing.
                if (!this.getIntent().hasExtra(getResources().getString(R.string.extra_tripinfomsg))) {
                    launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, new Bundle());

                    finish();
                }
                else {
                    new RetrieveDataTask(TripInfo.this, getTripController()).execute(new Void[0]);
                }
            }
        }
    }

	@Override
	public final void validateTripInfo() {
		boolean isValid = true;
		
        // The oilfield switch may not be switched off while an open log exists; it is checked only
        // when the switch is shown.
        if (tripInfoFrag.viewHolder.chkOilfieldOperation.getVisibility() == View.VISIBLE
                && !tripInfoFrag.viewHolder.chkOilfieldOperation.isChecked()
                && getTripController().hasOpenLog()) {
            showMessageDialog(this, getResources().getString(R.string.msg_oilfieldsetting_cannotbeunselected));
            isValid = false;
        }

		boolean isConnectedToVehicle = EldConnection.isConnected();
		// Counts as empty when the tractor-number text has length zero.
		boolean isUnitNumberEmpty = tripInfoFrag.viewHolder.txtTractorNumber.getText().toString().isEmpty() || tripInfoFrag.viewHolder.txtTractorNumber.getText() == null;

        // Both checks run independently, so a single attempt can show two dialogs, and either one
        // blocks the save.
        if(isConnectedToVehicle && isUnitNumberEmpty){
            showMessageDialog(this, getResources().getString(R.string.msg_unitnumbersetting_isrequired_when_connected));
            isValid = false;
        }

		// The SaveTask is created and started only when every check passed; otherwise the form
		// stays as entered.
		if (isValid) {
			this.taskHolder.saveTask = new SaveTask(this);
			this.taskHolder.saveTask.execute();
		}
	}

	@Override
	public final boolean saveData() {
        // Deferral 0 is kept when the spinner has no selection, which shows as position -1.
        CddDeferral returnToWorkDeferralType = new CddDeferral(0);
		
		// When the trip cache says to use the log deferral, the current log's Canada deferral wins
		// and the spinner is ignored.
		if (SessionState.getInstance().getTripCache().useLogDeferral) {
			returnToWorkDeferralType = new LogEntryController().getCurrentLog().getCanadaDeferralType();
		}
		else {
            // Get deferred days
            if (tripInfoFrag.viewHolder.spnDeferredDays.getSelectedItemPosition() >= 0) {
                // The adapter item's label text is turned back into a CddDeferral through
                // fromLabel.
                returnToWorkDeferralType = CddDeferral.fromLabel(tripInfoFrag.deferredDaysAdapter.getItem(tripInfoFrag.viewHolder.spnDeferredDays.getSelectedItemPosition()).toString());
            }
        }

        // if motion picture is enabled and a production is selected, get its ids from the selection
        String productionId = null;
        String authorityId = null;
        // Both ids stay null unless motion picture support is on and a production is selected.
        if (SessionState.getInstance().getCompanyConfig().getIsMotionPictureEnabled()
                && tripInfoFrag.viewHolder.spnProductions.getSelectedItem() != null) {

            MotionPictureProduction production = (MotionPictureProduction) tripInfoFrag.viewHolder.spnProductions.getSelectedItem();
            productionId = production.getMotionPictureProductionId();
            authorityId = production.getMotionPictureAuthorityId();
        }

        String trailerNumberText = tripInfoFrag.viewHolder.txtTrailer.getText().toString();
        String trailerPlateText = tripInfoFrag.viewHolder.txtTrailerPlate.getText().toString();
        String vehiclePlateText = tripInfoFrag.viewHolder.txtVehiclePlate.getText().toString();
        String shipmentInfoText = tripInfoFrag.viewHolder.txtShipmentInfo.getText().toString();
        String tractorNumberText = tripInfoFrag.viewHolder.txtTractorNumber.getText().toString();

        // Blank fields become null in TripInformation; for example, an empty trailer box stores a
        // null trailer number. TextUtils.isEmpty also treats null as empty, so the null production
        // ids stay null.
        String trailerNumber = TextUtils.isEmpty(trailerNumberText) == true ? null : trailerNumberText;
        String trailerPlate = TextUtils.isEmpty(trailerPlateText) == true ? null : trailerPlateText;
        String vehiclePlate = TextUtils.isEmpty(vehiclePlateText) == true ? null : vehiclePlateText;
        String shipmentInfo = TextUtils.isEmpty(shipmentInfoText) == true ? null : shipmentInfoText;
        String tractorNumber = TextUtils.isEmpty(tractorNumberText) == true ? null : tractorNumberText;
        String motionPictureProductionId = TextUtils.isEmpty(productionId) == true ? null : productionId;
        String motionPictureAuthorityId = TextUtils.isEmpty(authorityId) == true ? null : authorityId;

        TripInformation tripInformation = new TripInformation();
        tripInformation.setTractorNumber(tractorNumber);
        tripInformation.setTrailerNumber(trailerNumber);
        tripInformation.setShipmentInfo(shipmentInfo);
        tripInformation.setVehiclePlate(vehiclePlate);
        tripInformation.setTrailerPlate(trailerPlate);
        tripInformation.setMotionPictureProductionId(motionPictureProductionId);
        tripInformation.setMotionPictureAuthorityId(motionPictureAuthorityId);

        // The four rule switches go to saveTrip as their current checked states, together with the
        // deferral chosen above.
        getTripController().saveTrip(
            tripInformation,
            tripInfoFrag.viewHolder.chkReturnToWorkLocation.isChecked(),
            returnToWorkDeferralType,
            tripInfoFrag.viewHolder.chkIsHaulingExplosives.isChecked(),
            tripInfoFrag.viewHolder.chkOilfieldOperation.isChecked(),
            tripInfoFrag.viewHolder.chkIs30MinRestBreakExempt.isChecked());

        if (isLoginProcess) {
            // During login the session is reset only after the trip has been saved.
            getTripController().resetSession();
        }
        
        // Save auto-save setting
        if (tripInfoFrag.viewHolder.chkAutoSavePrevious24Hr.getVisibility() == View.VISIBLE){
	        if (tripInfoFrag.viewHolder.chkAutoSavePrevious24Hr.isChecked()) {
	        	// With no logs it returns false before setEnabled is called, although saveTrip
	        	// above has already run.
	        	if(getTripController().hasLogs() == false) {
	        		// There are no logs to save
	        		return false;
	        	}
	        	getTripController().setEnabled(true);
	        }
	        else {
	        	getTripController().setEnabled(false);
	        }
        }

		return true;
	}

	@Override
	public final void updateVehiclePlate() {
        // Fills the authority text, not a plate, from the selected production's authority, and
        // uses an empty string when the lookup finds none.
        MotionPictureProduction production = (MotionPictureProduction)tripInfoFrag.viewHolder.spnProductions.getSelectedItem();
        MotionPictureAuthority authority = new MotionPictureLookup().getAuthority(production.getMotionPictureAuthorityId());
        String authText = authority != null ? authority.getName() : "";
        tripInfoFrag.viewHolder.txtAuthority.setText(authText);
	}
	
	@Override
	public final void loadProductionList() {

		// if motion picture is enabled, load productions and highlight the current value
        // if not return
        if (!SessionState.getInstance().getCompanyConfig().getIsMotionPictureEnabled()) {
            return;
        }

        // get productions list
        ArrayList<MotionPictureProduction> currentProductionList = new MotionPictureLookup().getProductions();

        LogEntryController logEntryController = new LogEntryController();
        // The spinner is filled only when more than one production exists; with one or none it
        // keeps its earlier contents.
        if (currentProductionList.size() > 1) {

            // create an adapter to populate the spinner
            ArrayAdapter<MotionPictureProduction> spinnerArrayAdapter = new ArrayAdapter<MotionPictureProduction>(this, R.layout.kmb_spinner_item, currentProductionList);

            // The session's trip information is preferred; only when it holds no production id
            // does the designated driver's log supply one.
            String productionId = SessionState.getInstance().getTripInformation().getMotionPictureProductionId();

            if (productionId == null) {

                // look at the latest event of the designated driver's log that has a production
                EmployeeLog currentLog = logEntryController.getDesignatedDriverLog();
                ValueConsumer<LogSnapshot> snapshotConsumer = EmployeeLogEldUtils.snapshotConsumer;
                List<EmployeeLogEldEvent> eventList = currentLog.getEldEventList().getEldEvents();
                EmployeeLogEldEvent logEvent = null;
                if (eventList != null) {
                    // The scan runs from the last element backwards, so the highest-index event
                    // with a production id wins; for events with ids [p1, null, p2], p2 is used.
                    for (int i = eventList.size() - 1; i > -1; i--) {
                        if (eventList.get(i).getMotionPictureProductionId() != null) {
                            logEvent = eventList.get(i);
                            break;
                        }
                    }
                }
                if (logEvent != null) {
                    productionId = logEvent.getMotionPictureProductionId();
                }
            }

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tripInfoFrag.viewHolder.spnProductions.setAdapter(spinnerArrayAdapter);

            // set selection to match
            if (productionId != null && productionId.length() > 0) {
                for (int i = 0; i < spinnerArrayAdapter.getCount(); i++) {
                    MotionPictureProduction derivedProduction = spinnerArrayAdapter.getItem(i);
                    if (productionId.equals(derivedProduction.getMotionPictureProductionId())) {
                        tripInfoFrag.viewHolder.spnProductions.setSelection(i);
                        MotionPictureAuthority authority = new MotionPictureLookup().getAuthority(derivedProduction.getMotionPictureAuthorityId());
                        String authText = authority != null ? authority.getName() : "";
                        tripInfoFrag.viewHolder.txtAuthority.setText(authText);
                        break;
                    }
                }
            }

        }
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState){
		// The form values are written only when no load task is held; otherwise only the base
		// state is saved. Each key is taken from a string resource.
		if (this.taskHolder.loadDataTask == null){
			TextView txtTrailer = (TextView) TripInfo.this.findViewById(R.id.txtTrailer);
			outState.putCharSequence(getResources().getString(R.string.state_trailer),
					txtTrailer.getText());
			TextView txtTrailerPlate = (TextView) TripInfo.this.findViewById(R.id.txtTrailerPlate);
			outState.putCharSequence(getResources().getString(R.string.state_trailerplate),
					txtTrailerPlate.getText());
			TextView txtTractorNumber = (TextView) TripInfo.this.findViewById(R.id.txtTractorNumber);
			outState.putCharSequence(getResources().getString(R.string.state_tractornumber),
					txtTractorNumber.getText());
			TextView txtShipmentInfo = (TextView) TripInfo.this.findViewById(R.id.txtShipmentInfo);
			outState.putCharSequence(getResources().getString(R.string.state_shipment),
					txtShipmentInfo.getText());
            // The vehicle plate field is saved under the vehicleplate key.
            TextView txtVehicleWeight = (TextView) TripInfo.this.findViewById(R.id.txtVehiclePlate);
            outState.putCharSequence(getResources().getString(R.string.state_vehicleplate),
                    txtVehicleWeight.getText());
			Switch chkReturnToWorkLocation = (Switch) TripInfo.this
					.findViewById(R.id.chkReturnToWorkLocation);
			outState.putBoolean(getResources().getString(R.string.state_returntoworklocation),
					chkReturnToWorkLocation.isChecked());
            Switch chkIsHaulingExplosives = (Switch) TripInfo.this
                    .findViewById(R.id.chkIsHaulingExplosives);
            outState.putBoolean(getResources().getString(R.string.state_ishaulingexplosives),
                    chkIsHaulingExplosives.isChecked());
            Switch chkIs30MinRestBreakExempt = (Switch) TripInfo.this
                    .findViewById(R.id.chkIs30MinRestBreakExempt);
            outState.putBoolean(getResources().getString(R.string.state_isExemptFrom30MinBreakRequirement),
                    chkIs30MinRestBreakExempt.isChecked());
            Switch chkIsOperatesSpecificVehicleForOilField = (Switch) TripInfo.this
                    .findViewById(R.id.chkIsOperatesSpecificVehicleForOilField);
            outState.putBoolean(getResources().getString(R.string.state_isoperatesspecificvehiclesforoilfield),
                    chkIsOperatesSpecificVehicleForOilField.isChecked());
		}

		// The field values are put into outState before the base class saves it.
		super.onSaveInstanceState(outState);
	}



    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        // Sets tripInfoFrag from the content container, after the base lookup has run.
        this.tripInfoFrag = (TripInfoFrag)getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = this.getIntent();
        // Back is swallowed only when the trip-info message extra is present; otherwise the
        // default behavior applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && intent.hasExtra(getResources().getString(R.string.extra_tripinfomsg))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void saveDefaultShipment() {
        SharedPreferences appPrefs = getSharedPreferences(getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = appPrefs.edit();

        // Unchecked clears the stored default to an empty string, marks it unset and unlocks the
        // field; checked stores the current text, marks it set and locks the field. commit writes
        // the changes at once.
        if(!tripInfoFrag.viewHolder.chkSaveShipment.isChecked()){
            prefsEditor.putString(getString(R.string.defaultshipmentnumber), "");
            prefsEditor.putBoolean(getString(R.string.setdefaultshipmentnumber), false);
            ViewUtils.setEditable(tripInfoFrag.viewHolder.txtShipmentInfo, true);
        }
        else{
            EditText txtShipmentInfo = tripInfoFrag.viewHolder.txtShipmentInfo;
            prefsEditor.putString(getString(R.string.defaultshipmentnumber), txtShipmentInfo.getText().toString());
            prefsEditor.putBoolean(getString(R.string.setdefaultshipmentnumber), true);
            ViewUtils.setEditable(tripInfoFrag.viewHolder.txtShipmentInfo, false);
        }
        prefsEditor.commit();
    }

    @Override
    public final void saveDefaultTrailer() {
        SharedPreferences appPrefs = getSharedPreferences(getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = appPrefs.edit();

        // Trailer number and trailer plate are stored, cleared, locked and unlocked together under
        // one set flag.
        if(!tripInfoFrag.viewHolder.chkSaveTrailer.isChecked()){
            prefsEditor.putString(getString(R.string.defaulttrailernumber), "");
            prefsEditor.putString(getString(R.string.defaulttrailerplate), "");
            prefsEditor.putBoolean(getString(R.string.setdefaulttrailernumber), false);
            ViewUtils.setEditable(tripInfoFrag.viewHolder.txtTrailer, true);
            ViewUtils.setEditable(tripInfoFrag.viewHolder.txtTrailerPlate, true);
        }
        else{
            TripInfoViewHolder viewHolder = tripInfoFrag.viewHolder;
            EditText txtTrailer = viewHolder.txtTrailer;
            EditText txtTrailerPlate = viewHolder.txtTrailerPlate;
            prefsEditor.putString(getString(R.string.defaulttrailernumber), txtTrailer.getText().toString());
            prefsEditor.putString(getString(R.string.defaulttrailerplate), txtTrailerPlate.getText().toString());
            prefsEditor.putBoolean(getString(R.string.setdefaulttrailernumber), true);
            ViewUtils.setEditable(tripInfoFrag.viewHolder.txtTrailer, false);
            ViewUtils.setEditable(tripInfoFrag.viewHolder.txtTrailerPlate, false);
        }
        prefsEditor.commit();
    }

    @Override
    public final void navigateAfterLogin(boolean promptShown) {
        // Go to different activity based on flow
        if (promptShown && SessionState.getInstance().users.size() <= 1) {
            Bundle extras = new Bundle();
            extras.putBoolean(this.getString(R.string.extra_displayoffdutylogs), true);
            if(isLoginProcess) {
                extras.putBoolean(getString(R.string.extra_isloginprocess),true);
            }
            if(isTeamDriverLogin) {
                extras.putBoolean(getString(R.string.extra_teamdriverlogin),true);
            }
            launchActivity(OdometerCalibration.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, extras);
        } else if (isLoginProcess && isTeamDriverLogin && SessionState.getInstance().users.size() <= 1 ) {
            // we are in the middle of a team driver login
            Bundle extras = new Bundle();
            if(isTeamDriverLogin == true) {
                extras.putBoolean(getString(R.string.extra_teamdriverlogin), true);
            }
            if(SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE) {
                launchActivity(TeamDriverNextStep.class, extras);
            }
            else if (SessionState.getInstance().deviceMode == SessionState.DeviceMode.SEPARATEDEVICE)
            {
                launchActivity(TeamDriverAddDriver.class);
            }
            else
            {
                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP, extras);
            }
        } else {
            // The designated driver is updated only for a team login where at least one driver is
            // active; then RodsEntry opens with empty extras.
            if (isTeamDriverLogin && !TeamDrivingController.areBothDriversInactive()) {
                this.helper.updateDesignatedDriver();
            }
            Class cls = RodsEntry.class;
            Bundle extras = new Bundle();
            int flag1 = Intent.FLAG_ACTIVITY_SINGLE_TOP;

            launchActivity(cls, flag1, extras);
        }
        // finish() runs after every branch, so this screen never stays on the back stack.
        this.finish();
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();

        loadContentFragment(new TripInfoFrag(), false);
        // Lets the user's rotation setting decide the screen orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        // The left navigation panel is added only for a team driver login.
        if (isTeamDriverLogin) {
            addLeftNavFragment();
        }
    }

    @Override
    public final String getActionItems() {
        if(isTeamDriverLogin) {
            // A device mode of NONE is treated like a shared device; only SEPARATEDEVICE yields
            // the separate-device string.
            return this.isSharedDevice || SessionState.getInstance().deviceMode == SessionState.DeviceMode.NONE
                   ? getString(R.string.tripinfo_actionitems_shareddevice)
                   : getString(R.string.tripinfo_actionitems_separatedevice);
        }
        else return null;
    }

    @Override
    public final String getActionItemsIconText() {
        if(isTeamDriverLogin) {
            return this.isSharedDevice || SessionState.getInstance().deviceMode == SessionState.DeviceMode.NONE
                    ? getString(R.string.tripinfo_actionitemsicons_shareddevice)
                    : getString(R.string.tripinfo_actionitemsicons_separatedevice);
        } else return null;
    }

    @Override
    public final void addLeftNavFragment() {
        // Nothing is added while the activity is finishing or when the layout has no
        // leftnav_fragment host; otherwise a new LeftNavImgFrag replaces the host's contents and
        // is stored in leftNavFrag.
        if (!isFinishing()) {
            int leftnavResId = R.id.leftnav_fragment;
            View leftnavHost = findViewById(leftnavResId);
            if (leftnavHost != null) {
                FragmentManager fm = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                leftNavFrag = new LeftNavImgFrag(R.layout.leftnav_item_imageandtext);
                ft.replace(leftnavResId, leftNavFrag, null);
                ft.commit();
                updateLeftNav();

                // set LeftNav background color
                leftnavHost.setBackgroundColor(getResources().getColor(R.color.menugray));
            }
        }
    }
}
