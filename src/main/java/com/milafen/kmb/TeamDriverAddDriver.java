/*
 * Adds a team driver to the current employee log. The user types a username, and a background
 * lookup fills the fragment's confirmation field and driver id. validateAndStart then reads those
 * values and an optional exact start time. It checks that this driver has no entry reaching the
 * new start, and then starts a SaveTask. saveData reads the fields that validateAndStart filled,
 * so validation must come before each save. Every input is read through addDriverFrag, which
 * findContentFragment sets.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.ProcessingException;
import callbacks.TeamDriverAddDriverActions;
import callbacks.TeamDriverAddDriverMethods;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.TeamDrivingController;
import app.state.Employee;
import app.state.SessionState;
import app.state.SessionState.DeviceMode;

import com.milafen.kmb.fragments.LeftNavImgFrag;
import com.milafen.kmb.fragments.TeamDriverAddDriverFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.TeamDriver;
import com.milafen.kmbui.R;

import logging.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TeamDriverAddDriver extends BaseActivity implements TeamDriverAddDriverActions, TeamDriverAddDriverMethods, LeftNavImgFrag.LeftNavHost
{
	/**
	 * Set by findContentFragment from the content container. Validation, lookup and button updates
	 * all read their inputs through it, so it must be set before any of them runs.
	 */
	public TeamDriverAddDriverFrag addDriverFrag;
	/**
	 * Holds the overlap prompt built in validateAndStart. It stays null until that prompt is first
	 * shown.
	 */
	public AlertDialog confirmDialog = null;
	
	/**
	 * Input snapshot taken by validateAndStart and read by saveData. username is the typed text;
	 * driverId and confirmUsername reflect the last lookup written into the fragment.
	 */
	public String username;
	public String driverId;
	public String confirmUsername;
	/**
	 * Null means the driver starts now. Otherwise it holds the exact time parsed from the
	 * home-terminal date and the exact-time button text.
	 */
	public Date startTime;
	
    public static final int DEFAULT_FLAG = 0;
    
    /**
     * Looks up the content fragment hosted by this activity.
     */
    @Override
    public final void findContentFragment()
    {
        super.findContentFragment();

        FragmentManager fm = getSupportFragmentManager();
        // The cast throws ClassCastException if the container holds another fragment type, and
        // leaves the field null if it holds none.
        addDriverFrag = (TeamDriverAddDriverFrag)fm.findFragmentById(R.id.content_fragment);
    }
    
    /**
     * Initializes the controller object.
     */
    @Override
    public final void initController()
    {
    	// getController casts the base controller to TeamDrivingController, so this must stay a
    	// TeamDrivingController.
    	controller = new TeamDrivingController();
    }
    
    /**
     * Initialize the Left Navigation container
     */
    @Override
    public final void setupLeftNav() 
	{    
        // Skips the fragment transaction while the activity is finishing.
        if (isFinishing()) return;

		// Layouts without a left-nav container skip the whole setup.
		View freq = findViewById(R.id.leftnav_fragment);
		if(freq!=null)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			leftNavFrag = new LeftNavImgFrag(R.layout.leftnav_item_imageandtext);
			ft.replace(R.id.leftnav_fragment, leftNavFrag, null);
			// commit() only schedules the transaction, so the new fragment may not be attached yet
			// when updateLeftNav runs.
			ft.commit();

			updateLeftNav();

            // Set background color
			freq.setBackgroundColor(getResources().getColor(R.color.menugray));
		}
	}
    
    @Override
    public final void initContent(Bundle savedInstanceState)
    {
    	prepareContentView();

    	TeamDriverAddDriverFrag newFragment = new TeamDriverAddDriverFrag();
    	
    	loadContentFragment(newFragment, false);
    	
    	setupLeftNav();
    }
    
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Items are added only when the session enables the menu. Returning true still lets the
		// possibly empty menu be shown.
		if(SessionState.getInstance().menuEnabled)
		{
			populateOptionsMenu(menu);
		}
		
		return true;
	}
    
    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }


    /**
     *	Validate inputs and start either automatic or manual driving.
     */
    @Override
    public final void validateAndStart()
    {
    	// bPassed gates the save at the end, and message collects an overlap warning.
    	Boolean bPassed = true;
    	String message = null;

    	// Update user input values 
		username = addDriverFrag.getUsernameField().getText().toString();
		// Holds whatever the last lookup stored: the employee id on success, or an empty string
		// after a failed lookup.
		driverId = addDriverFrag.driverId;
		confirmUsername = addDriverFrag.getConfirmUsernameField().getText().toString();
		startTime = null;
		
		// When the start is not "now", combine today's date with the entered exact time.
		//---------------------------------------------------------------------------------
		TeamDriverAddDriverFrag frag = addDriverFrag;
		// Views are looked up lazily and cached on the fragment, because its fields may still be
		// null here.
		if (frag.startNowSwitch == null)
		{
			frag.startNowSwitch = (Switch) frag.getView().findViewById(R.id.chkStart);
		}
		if(!frag.startNowSwitch.isChecked())
		{
	    	// The date part comes from the controller's home-terminal clock, not from the device
	    	// date.
	    	String exactDate = DateFormats.DATE_FORMAT.format(((TeamDrivingController) getBaseController()).getCurrentClockHomeTerminalTime());
	    	// User entered exact time is plugged into date below.
			if (addDriverFrag.exactTimeButton == null)
			{
				addDriverFrag.exactTimeButton = (Button) addDriverFrag.getView().findViewById(R.id.btnExactTime);
			}
			String exactTime = addDriverFrag.exactTimeButton.getText().toString();
			
			try
			{
				// DATE_TIME_FORMAT must accept the DATE_FORMAT text, a space, then the button's
				// text. If parsing fails, the error is logged and shown, and nothing is saved.
				startTime = DateFormats.DATE_TIME_FORMAT.parse(exactDate + " " + exactTime);
			} 
			catch (ParseException pe)
			{
				Logger.logError("UnhandledCatch", pe.getMessage() + ": " + Log.getStackTraceString(pe)); 
				showMessageDialog("The entered start time could not be read.");
				// Returning here skips all validation below, so no save is started.
				return;
			}
		}

		// Validate data
		if(username.length() == 0)
		{
    		// An empty username is reported first. The confirm field is checked only when a
    		// username was typed, and the overlap check runs only when both fields are filled.
    		bPassed = false;
	    	showMessageDialog(getString(R.string.msg_driverusername_required));
		}
		else if(confirmUsername.length() == 0)
		{
    		// LookupDriverTask clears this field when no driver is found, so a failed lookup stops
    		// here.
    		bPassed = false;
    		showMessageDialog(getString(R.string.msg_checkusername_teamdriver));
		}
		else
		{
			// Validate no overlap
			BaseController c = getController();
			// The overlap check uses the log from getCurrentEmployeeLog, the same call that
			// saveData makes.
			EmployeeLog log = new LogEntryController().getCurrentEmployeeLog();
			// With an exact time, the new start is built from the log date and the parsed time.
			// For a start now, it is the current time for the log date under the current user's
			// rule set.
			Date newStartTime = startTime != null
					? DateFormats.combineDateTime(log.getLogDate(), startTime)
					: EmployeeLogEldUtils.getCurrentTimeForLog(log.getLogDate(), c.getCurrentUser().ruleSet);
			
			// Check whether this driver is already started.  If so, we need to prompt for changing the start time
			ArrayList<TeamDriver> teamDrivers = log.getTeamDriverList();
			// A log with no team-driver list has nothing to overlap, so the save goes ahead.
			if (teamDrivers != null)
			{
				for (TeamDriver driver : log.getTeamDriverList())
				{
					// Only entries whose employee id equals driverId exactly are checked.
					if (driver.getEmployeeId().compareTo(driverId) == 0)
					{
						Date driverEndTime;
						if (driver.getEndTime() != null)
						{
							driverEndTime = DateFormats.combineDateTime(log.getLogDate(), driver.getEndTime());
						}
						else
						{
							// An entry with no end time is treated as open, starting from the log
							// date itself.
							driverEndTime = log.getLogDate();
						}
						// An end equal to the log date, which includes every open entry, is moved
						// by shiftDate(..., 1). This keeps such entries from counting as ending at
						// the very start of the log.
						if (driverEndTime.compareTo(log.getLogDate()) == 0)
						{
							driverEndTime = DateFormats.shiftDate(driverEndTime, 1);
						}
						// A new start at or before the existing end is a conflict, since equal
						// times count (<= 0). Example: an entry ending 10:00 on the log date flags
						// a new start of 09:30 or 10:00, but not 10:15.
						if (newStartTime.compareTo(driverEndTime) <= 0)
						{
							Date driverStartTime = DateFormats.combineDateTime(log.getLogDate(), driver.getStartTime());
							message = String.format("This team driver is already started at time %s.",
									DateFormats.TIME_FORMAT.format(driverStartTime));
							// Only the first conflicting entry is reported.
							break;
						}
					}
				}
			}
			
			// A conflict becomes a yes/no prompt. bPassed is cleared so this call starts no save,
			// and the dialog buttons decide what happens next.
			if(message != null && message.length() > 0)
			{
	    		bPassed = false;

				StringBuilder sb = new StringBuilder(message);
				sb.append(getString(R.string.newline));
				sb.append(getString(R.string.newline));
				sb.append(getString(R.string.msg_ok_change_startime));
			    message = sb.toString();
			    
				AlertDialog.Builder i = new AlertDialog.Builder(this);
				i.setMessage(message);
				// The prompt cannot be closed with back or an outside touch, so one of the two
				// buttons must be chosen.
				i.setCancelable(false);
				
				i.setPositiveButton(getString(R.string.btnyes), new TeamDriverDialogClickHandler(this, 0));
				i.setNegativeButton(getString(R.string.btnno), new DialogClickDispatcher(this, 0));
				
				confirmDialog = i.create();
				confirmDialog.show();
			}
		}

		// bPassed is still true only when no message or prompt was shown above.
		if(bPassed)
		{
			// Save the collected data
	    	taskHolder.saveTask = new SaveTask(this);
	    	taskHolder.saveTask.execute();
		}
    }
    
    /**
     * Adds the team driver to the current log and saves it.
     */
    @Override
    public final boolean saveData()
	{
		// Uses the fields stored by the last validateAndStart. A null startTime is passed on as
		// is.
		TeamDrivingController c = this.getController();
		EmployeeLog log = new LogEntryController().getCurrentEmployeeLog();
		c.addOrUpdateTeamDriver(log, this.driverId, this.confirmUsername, this.startTime, this.username, TimeZone.getDefault()); 
		
		// Save the data
		((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().saveLog(log);  // Save log changes
		
		// Update session if device Mode not set yet
		SessionState s = SessionState.getInstance();
		// After any add, the session is left in SEPARATEDEVICE mode.
		if (s.deviceMode != DeviceMode.SEPARATEDEVICE)
		{
			SessionState.getInstance().deviceMode = DeviceMode.SEPARATEDEVICE;
		}
		
		return true;
	}
    
    /**
     * Returns to the RODS entry screen after a successful save and closes this activity.
     */
    @Override
    public final void onTaskFinished(boolean isSaveOk)
    {
        // On success, RodsEntry is launched with FLAG_ACTIVITY_CLEAR_TOP. This screen finishes
        // whether or not the save worked.
        if(isSaveOk)
        {
    		launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } 
        finish();
   }
    
	/**
	 * Looks up an employee by username on a worker thread and copies the result into the fragment
	 * on the UI thread. Screen orientation is locked while the task runs and released in
	 * onPostExecute.
	 */
	public final class LookupDriverTask extends AsyncTask<Void, Void, Void>
	{
		public final String username;
		/**
		 * driverInfo and exception are written in doInBackground and read in onPostExecute, which
		 * AsyncTask runs afterwards on the UI thread.
		 */
		public Employee driverInfo;
		public ProcessingException exception;
		public ProgressDialog progressDialog;
		
		public LookupDriverTask(String username)
		{
			this.username = username;
		}

		@Override
		public final void onPreExecute() 
		{
	        lockScreenOrientation();
	        
	        // No dialog is shown if the activity is already finishing, so onPostExecute checks
	        // progressDialog for null.
	        if (!isFinishing())
	        	progressDialog = ProgressDialog.show(TeamDriverAddDriver.this, "", getString(R.string.msgcontacting));
	    }

		@Override
		public final Void doInBackground(Void... params)
		{
			try
			{
				// A ProcessingException is stored rather than thrown, so it can be handled on the
				// UI thread.
				driverInfo = getController().downloadEmployee(username);
			}
			catch (ProcessingException e)
			{
				exception = e;
			}

			return null;
		}

    	@Override
        public final void onProgressUpdate(Void... values) {
		}

    	@Override
    	public final void onPostExecute(Void result) 
    	{
			// Dismiss the progress dialog
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

            if (exception!=null)
            {
                // On error, the fragment's fields are left unchanged.
                handleException(exception);
            }
            else
            {
            	// If driver not found.
            	if(driverInfo == null)
            	{
            		// A null result shows a short toast with the username, then falls through to
            		// clear the fields.
            		Toast.makeText(TeamDriverAddDriver.this, String.format(getString(R.string.msg_driverforusername_notfound), username), Toast.LENGTH_SHORT).show();
            	}
            	
            	// Display found driver
            	TeamDriverAddDriverFrag frag = addDriverFrag;
            	// A result whose username is null is treated like not found, but without the
            	// toast.
            	if (driverInfo != null && driverInfo.username != null)
            	{
            		frag.getConfirmUsernameField().setText(driverInfo.username);
            		frag.driverId = driverInfo.employeeId;
            	}
            	else
            	{
            		frag.getConfirmUsernameField().setText("");
            		// Clearing both the confirm field and driverId makes validateAndStart stop at
            		// the empty-confirm check.
            		frag.driverId = "";
            	}
            }

            // Releases the orientation lock from onPreExecute on every path, including errors.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    	}
	}
	
	/**
	 * Lookup the driver username directly on the server.
	 */
	@Override
	public final void searchDriver()
	{
		// An empty username shows a message instead of a lookup. Each call with text starts a new
		// task.
		if(addDriverFrag.getUsernameField().getText().length() > 0)
		{
			String username = addDriverFrag.getUsernameField().getText().toString();
			
			new  LookupDriverTask(username).execute();
	    }
	    else
	    {
	    	// Verify username
    		showMessageDialog(getString(R.string.msg_driverusername_missing));
	    }
	}

	@Override
	public final String getActionItems() {
		return getString(R.string.tripinfo_actionitems_separatedevice);
	}
	
	@Override
	public final String getActionItemsIconText() {
		return getString(R.string.tripinfo_actionitemsicons_separatedevice);
	}
	
    @Override
    public final void onFinishClicked()
    {
        // Skips saving entirely: it goes straight to RodsEntry and finishes as if a save had
        // succeeded.
        onTaskFinished(true);
    }
    
    @Override
    public final TeamDrivingController getController()
	{
		// Relies on initController having set a TeamDrivingController.
		return (TeamDrivingController) getBaseController();
	}
    
    @Override
    public final void updateExactTimeButton()
    {
    	TeamDriverAddDriverFrag frag = addDriverFrag;
    	if (frag.exactTimeButton == null)
    	{
    		frag.exactTimeButton = (Button) frag.getView().findViewById(R.id.btnExactTime);
    	}
    	Button btnExactTime = frag.exactTimeButton;
    	TeamDriverAddDriverFrag switchFrag = addDriverFrag;
    	if (switchFrag.startNowSwitch == null)
    	{
    		switchFrag.startNowSwitch = (Switch) switchFrag.getView().findViewById(R.id.chkStart);
    	}
    	// The exact-time button is enabled only while start-now is off, the one case in which
    	// validateAndStart reads it.
    	btnExactTime.setEnabled(!switchFrag.startNowSwitch.isChecked());
    }
}
