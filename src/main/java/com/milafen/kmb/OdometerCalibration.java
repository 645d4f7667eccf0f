/*
 * Lets the user enter an odometer reading, runs a calibration through EobrConfigController, then
 * moves on to the next screen of the login or logging flow. onCreate binds the layout, restores
 * any typed value and starts a LoadDataTask. loadData reads the device odometer only when nothing
 * was restored, and initContent fills in the title, buttons and input. SaveCalibrationTask
 * calibrates off the main thread, with the orientation locked and a progress dialog shown. It then
 * either shows an error or calls finishActivity, which picks the next activity from intent extras
 * and session state.
 */
package com.milafen.kmb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.OffDutyMarker;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;

import app.eld.mandate.EobrConfigController;
import app.eld.mandate.TeamDrivingController;
import viewholders.FormViews;
import viewholders.OkCancelViews;
import app.state.SessionState;

public class OdometerCalibration extends BaseActivity implements OffDutyMarker {

	public static final int DEFAULT_INT;
	static
	{
		DEFAULT_INT = 0;
	}

	public FormViews binding;

	/**
	 * Odometer value to show. 0 means none yet, so loadData fills it from the controller and
	 * initContent shows an empty field.
	 */
	public float odometerValue = 0f;
	public float previousOdometer = 0f;
	public float calibrationValue = 0f;

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.odometercalibration, null, false);

		int i = R.id.button_row;
		View button_row;
		// Required views are looked up one at a time and i holds the id of the latest lookup. A
		// missing view therefore ends in the NullPointerException naming that id.
		if((button_row = ViewUtils.findChildViewById(i, view)) != null) {
			OkCancelViews buttonrowViews = OkCancelViews.bind(button_row);
			i = R.id.lblEnterOdometer;
			TextView lblEnterOdometer;
			if((lblEnterOdometer = (TextView) ViewUtils.findChildViewById(i, view)) != null) {
				i = R.id.lblOdometerCalibration;
				// lblOdometerCalibration is only checked for presence and is not kept in the
				// binding.
				if(ViewUtils.findChildViewById(i, view) != null) {
					i = R.id.tvMessage;
					TextView tvMessage;
					if((tvMessage = (TextView) ViewUtils.findChildViewById(i, view)) != null) {
						i = R.id.txtEditOdometer;
						EditText txtEditOdometer;
						if((txtEditOdometer = (EditText) ViewUtils.findChildViewById(i, view)) != null) {
							ConstraintLayout constraintLayout;
							constraintLayout = (ConstraintLayout) view;
							binding = new FormViews(constraintLayout,  buttonrowViews,  lblEnterOdometer, tvMessage, txtEditOdometer);

							setContentView(constraintLayout);

							if(savedInstanceState != null)
							{
								// A restored non-zero value stops loadData from replacing what was
								// typed before recreation.
								odometerValue = savedInstanceState.getFloat("odometer");
							}

							taskHolder.loadDataTask = new LoadDataTask(this);
							taskHolder.loadDataTask.execute(new Void[0]);
							return;
						}
					}
				}
			}
		}

		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// Up only leaves the screen when a controller with a current user exists and the options
		// menu is enabled. The base handler runs either way, and true is returned.
		if (i == android.R.id.home
				&& getController() != null
				&& ((EobrConfigController) getController()).getCurrentUser() != null
				&& SessionState.getInstance().optionsMenuEnabled) {
			finishActivity(true);
		}
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		if (SessionState.getInstance().optionsMenuEnabled) {
			populateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty or non-numeric field saves 0. After recreation that counts as no value and
		// leads to a fresh odometer read.
		float f = 0f;
	    try
	    {
	      f = Float.parseFloat(binding.input.getText().toString());
	    }
	    catch (Exception e)
	    {
	    	//eat it
	    }
	    
	    outState.putFloat("odometer", f);
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is taken over only when the screen was opened with the off-duty logs extra. It then
		// goes through the same routing as Up.
		if(keyCode == KeyEvent.KEYCODE_BACK && getIntent().hasExtra(getResources().getString(R.string.extra_displayoffdutylogs))) {
			finishActivity(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public final void setMessageText(String aMessage)
	{
		// An empty message hides the subtitle row, and any other text shows it.
		if(aMessage.length() == 0)
			binding.subtitle.setVisibility(View.GONE);
		else
			binding.subtitle.setVisibility(View.VISIBLE);
		binding.subtitle.setText(aMessage);
	}

	@Override
	public final void initContent(Bundle savedInstanceState) {
		prepareContentView();
		String cleared = ((EobrConfigController) getController()).getCurrentUser().distanceUnit;
		// For example, a distanceUnit of "km" gives the title "Odometer in km", and a null or
		// empty unit gives just "Odometer".
		binding.title.setText(!GeneralUtilsKt.isNullOrEmpty(cleared) ? "Odometer in " + cleared : "Odometer");
		binding.okCancel.okButton.setOnClickListener(new MultiActionClickListener2(this,2));
		binding.okCancel.cancelButton.setOnClickListener(new ClickDispatcher2(this,1));

		// Formats with one decimal in the default locale, so 12345.67 becomes "12345.7". A
		// negative value leaves the field unchanged.
		if(odometerValue > 0f)
			 binding.input.setText(String.format("%.1f", odometerValue));
		else if(odometerValue == 0f)
			 binding.input.setText("");
		
	    // Without an available device, OK is disabled. Otherwise a stale configuration only adds
	    // the calibration-required note.
	    if(!((EobrConfigController)getController()).isEobrAvailable())
	    	binding.okCancel.okButton.setEnabled(false);
	    else if(((EobrConfigController)getController()).isConfigurationStale())
	    	binding.subtitle.setText(getString(R.string.msg_calibrationisrequired));
	}

	@Override
	public final void initController() 
	{
		controller = new EobrConfigController();
	}

	@Override
	public final void loadData() 
	{
		// Only an unset value is read from the controller.
		if(odometerValue == 0f)
			odometerValue = ((EobrConfigController)getController()).getOdometer();
	}
	
	public final void finishActivity(boolean returnToRodsEntry) {

        Intent intent = getIntent();

		boolean isLoginFlow = intent.getBooleanExtra(getString(R.string.extra_isloginprocess), false);
		boolean isTeamDriverLogin =
				intent.getBooleanExtra(getString(R.string.extra_teamdriverlogin), false);
		boolean displayOffDutyLogs =
				intent.getBooleanExtra(getString(R.string.extra_displayoffdutylogs), false);

		// Every
		// route except a team driver login goes to RodsEntry, passing on the off-duty logs flag.
		if (! isLoginFlow || ! isTeamDriverLogin || !SessionState.getInstance().getCompanyConfig().getMultipleUsersAllowed()) {
			Bundle extras = new Bundle();
			if (displayOffDutyLogs) {
				extras.putBoolean(
						getResources().getString(R.string.extra_displayoffdutylogs), true);
			}
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, extras);
		} else if (SessionState.getInstance().users.size() > 1) {
			TeamDrivingController tdController = new TeamDrivingController();

			if (TeamDrivingController.areBothDriversInactive()) {
				launchActivity(TeamDriverFirstDriver.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else {
				tdController.updateDesignatedDriver();
				launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}

		} else if (SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE) {
			Bundle extras = new Bundle();
			extras.putBoolean(getString(R.string.extra_teamdriverlogin), true);
			launchActivity(TeamDriverNextStep.class, Intent.FLAG_ACTIVITY_SINGLE_TOP, extras);

		} else {
			launchActivity(TeamDriverAddDriver.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
		// The current screen finishes after whichever launch was made.
		finish();
	}

	/**
	 * An inner class, so it can read binding and the controller. The orientation is locked in
	 * onPreExecute and released in onPostExecute, holding it fixed while the save runs.
	 */
	public class SaveCalibrationTask extends AsyncTask<Void, Integer, Integer> {

		public ProgressDialog progressDialog;

		public final void showMessage(String message) {
			int sub_height;
			if(message.length() == 0)
				sub_height = View.GONE;
			else
				sub_height = View.VISIBLE;

			binding.subtitle.setVisibility(sub_height);
			binding.subtitle.setText(message);
		  }
	    
		@Override
		public final Integer doInBackground(Void... nothing) {
			Integer validCalibration = 0;
			// An empty field skips the calibration and returns 0, the same result as a failure.
			if(binding.input.getText().length() > 0)
			{
				try
				{
					validCalibration = ((EobrConfigController)getController()).performCalibration(calibrationValue);
				}
				catch(Exception ex)
				{
					validCalibration = 0;
				}
			}
			return validCalibration;
		}
		
		@Override
	    public final void onPostExecute(Integer result) 
	    { 	
			dismissProgressDialog(OdometerCalibration.this, SaveCalibrationTask.class, progressDialog);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			// 0, from failure or an exception, shows the calibration error, and -1 shows the
			// engine-not-on message. Any other value leaves the screen.
			if(result == 0)
				showMessage(getString(R.string.msg_erroroccuredduringcalibration));
			else if(result == -1)
				showMessage(getString(R.string.msg_odomCalibration_EngineNotOn));
			else
				finishActivity(true);
	    }

		@Override
	    public final void onPreExecute() 
	    { 
			lockScreenOrientation();
			progressDialog = showProgressDialog(getString(R.string.msgsaving));
	    }
	}

	/** The calibration save started once the driver confirms an odometer that looked wrong. */
	public final class CalibrationTask extends SaveCalibrationTask {
	}

	public final void finishCalibration(boolean returnToRodsEntry) {
		finishActivity(returnToRodsEntry);
	}

	public final AlertDialog showYesNoDialog(Context context, String message,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		return showConfirmDialog(context, message, yesListener, noListener);
	}
}
