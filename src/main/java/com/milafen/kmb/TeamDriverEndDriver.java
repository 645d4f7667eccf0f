/*
 * Ends team driving for a driver chosen from a spinner on the current employee log. validateAndEnd
 * reads the selection and an optional exact end time, and rejects an end at or before the start of
 * that driver's active entry. It then starts a SaveTask, and saveData passes the stored
 * teamDriverName and endTime to the controller. Views are reached through endDriverFrag, set by
 * findContentFragment, and are looked up lazily when the fragment's cached fields are null.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.TeamDriverEndDriverActions;
import callbacks.TeamDriverEndDriverMethods;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.TeamDrivingController;
import app.state.SessionState;

import com.milafen.kmb.adapters.SpinnerOption;
import com.milafen.kmb.adapters.SpinnerItemAdapter;
import com.milafen.kmb.fragments.LeftNavImgFrag;
import com.milafen.kmb.fragments.TeamDriverEndDriverFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.TeamDriver;
import com.milafen.kmbui.R;

import logging.Logger;

import java.text.ParseException;
import java.util.Date;

public class TeamDriverEndDriver extends BaseActivity implements TeamDriverEndDriverMethods, TeamDriverEndDriverActions, LeftNavImgFrag.LeftNavHost
{
	/**
	 * Set by findContentFragment. validateAndEnd and updateEndTimeButton read every input through
	 * it.
	 */
	public TeamDriverEndDriverFrag endDriverFrag;
	
	/**
	 * Holds the id of the selected spinner option. The overlap check compares it with employee
	 * ids, and saveData passes it to endTeamDriving.
	 */
	public String teamDriverName;
	/**
	 * Null means end now. Otherwise it holds the exact time parsed from the home-terminal date and
	 * the button text.
	 */
	public Date endTime;
	
    @Override
    public final void findContentFragment()
    {
        super.findContentFragment();

        FragmentManager fm = getSupportFragmentManager();
        endDriverFrag = (TeamDriverEndDriverFrag)fm.findFragmentById(R.id.content_fragment);
    }
    
    /**
     * Initializes the controller object.
     */
    @Override
    public final void initController()
    {
    	// getController casts to TeamDrivingController, so this type must not change.
    	controller = new TeamDrivingController();
    }
    
    /**
     * Initialize the Left Navigation container
     */
    @Override
    public final void setupLeftNav() 
	{
        // Setup is skipped while finishing, and also when the layout has no left-nav container.
        if (isFinishing()) return;

		View freq = findViewById(R.id.leftnav_fragment);
		if(freq!=null)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			leftNavFrag = new LeftNavImgFrag(R.layout.leftnav_item_imageandtext);
			ft.replace(R.id.leftnav_fragment, leftNavFrag, null);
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

    	TeamDriverEndDriverFrag newFragment = new TeamDriverEndDriverFrag();
    	loadContentFragment(newFragment, false);
    	
    	setupLeftNav();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        
        // Unlike the add screen, the saved instance state is passed to the load task.
        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);

        taskHolder.loadDataTask.execute();
    }

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Items are added only when the session enables the menu. True is returned either way.
		if(SessionState.getInstance().menuEnabled)
		{
			populateOptionsMenu(menu);
		}
		
		return true;
	}
    
    /**
     *	Validate inputs and end team driving for the selected driver.
     */
    @Override
    public final void validateAndEnd()
    {
    	// Each failed check clears bPassed, so the save at the end runs only when every check
    	// passes.
    	Boolean bPassed = true;
    	String message = null;

    	TeamDriverEndDriverFrag frag = endDriverFrag;
    	if (frag.teamDriverSpinner == null)
    	{
    		frag.teamDriverSpinner = (Spinner) frag.getView().findViewById(R.id.cboTeamDriver);
    	}
    	// A negative position means nothing is selected; AdapterView reports -1 in that case.
    	if(frag.teamDriverSpinner.getSelectedItemPosition() < 0)
    	{
    		bPassed = false;
    		showMessageDialog(getString(R.string.msg_teamdriver_required));
    	}
    	else
    	{
			// Update user input values 
    		AbsSpinner spinner = endDriverFrag.teamDriverSpinner;
    		// The option's id, not its label, is stored. The cast requires the spinner's adapter
    		// to be a SpinnerItemAdapter.
    		this.teamDriverName = (spinner != null
    				? (SpinnerOption) ((SpinnerItemAdapter) spinner.getAdapter())
    						.getItem(endDriverFrag.teamDriverSpinner.getSelectedItemPosition())
    				: null).id;
    		// Reset on each call so an earlier exact time is not reused when end now is chosen.
    		this.endTime = null;

			// When the end is not "now", combine today's date with the entered exact time.
			//---------------------------------------------------------------------------------
			TeamDriverEndDriverFrag switchFrag = endDriverFrag;
			if (switchFrag.endNowSwitch == null)
			{
				switchFrag.endNowSwitch = (Switch) switchFrag.getView().findViewById(R.id.chkEnd);
			}
			if(!switchFrag.endNowSwitch.isChecked())
			{
		    	// The date comes from the controller's home-terminal clock, and the time from the
		    	// button text.
		    	String exactDate = DateFormats.DATE_FORMAT.format(((TeamDrivingController) getBaseController()).getCurrentClockHomeTerminalTime());
		    	// User entered exact time is plugged into date below.
				TeamDriverEndDriverFrag buttonFrag = endDriverFrag;
				if (buttonFrag.exactTimeButton == null)
				{
					buttonFrag.exactTimeButton = (Button) buttonFrag.getView().findViewById(R.id.btnExactTime);
				}
				String exactTime = buttonFrag.exactTimeButton.getText().toString();
				
				try
				{
					// If parsing fails, the error is logged and shown, and nothing is saved.
					endTime = DateFormats.DATE_TIME_FORMAT.parse(exactDate + " " + exactTime);
				} 
				catch (ParseException pe)
				{
					Logger.logError("UnhandledCatch", pe.getMessage() + ": " + Log.getStackTraceString(pe)); 
					// Unlike the add screen, a parse error does not return. Clearing bPassed skips
					// both the start-time check and the save below.
					bPassed = false;
					showMessageDialog(this, "The end time is not valid, and must be changed.");
				}
			}

			// Validate data
			if(bPassed)
			{
				// Check that the end time is not before the start time of the active team driver
				EmployeeLog log = new LogEntryController().getCurrentEmployeeLog();
				// An end now is tested against the log date moved by shiftDate(..., 1). An exact
				// end is built from the log date and the parsed time.
				Date logEndTime = this.endTime == null
						? DateFormats.shiftDate(log.getLogDate(), 1)
						: DateFormats.combineDateTime(log.getLogDate(), this.endTime);
				if (log.getTeamDriverList() != null)
				{
					for (TeamDriver driver : log.getTeamDriverList())
					{
						// Only active entries for the selected id are checked. An end equal to the
						// start also fails, since the test is <= 0.
						if (driver.getEmployeeId().compareTo(this.teamDriverName) == 0 && driver.isActive()
								&& logEndTime.compareTo(driver.getStartTime()) <= 0)
						{
							message = String.format("The end time is before the start time of %s, and must be changed.",
									DateFormats.TIME_FORMAT.format(driver.getStartTime()));
							// Only the first conflicting entry is reported.
							break;
						}
					}
				}
				
				if(message != null && message.length() > 0)
				{
		    		bPassed = false;
		    		showMessageDialog(this, message);
				}
			}

			if(bPassed)
			{
				// Save the collected data
		    	taskHolder.saveTask = new SaveTask(this);
		    	taskHolder.saveTask.execute();
			}
    	}
    }

    @Override
    public final TeamDrivingController getController()
	{
		return (TeamDrivingController) getBaseController();
	}
    
    /**
     * Ends team driving for the selected driver.
     */
    @Override
    public final boolean saveData()
	{
    	TeamDrivingController c = this.getController();
		// A null endTime is passed on for an end-now request. Unlike the add screen, the log is
		// not saved here.
		c.endTeamDriving(this.endTime, this.teamDriverName); 
		
		return true;
	}
    
    /**
     * Returns to the RODS entry screen after a successful save.
     */
    @Override
    public final void onTaskFinished(boolean isSaveOk)
    {
        // Only a successful save moves on to RodsEntry. finish() is not called here, unlike on the
        // add screen.
        if(isSaveOk)
        {
    		launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
        // Goes to RodsEntry without saving.
        onTaskFinished(true);
    }
	
    @Override
    public final void updateEndTimeButton()
    {
    	TeamDriverEndDriverFrag frag = endDriverFrag;
    	if (frag.exactTimeButton == null)
    	{
    		frag.exactTimeButton = (Button) frag.getView().findViewById(R.id.btnExactTime);
    	}
    	Button btnExactTime = frag.exactTimeButton;
    	TeamDriverEndDriverFrag switchFrag = endDriverFrag;
    	if (switchFrag.endNowSwitch == null)
    	{
    		switchFrag.endNowSwitch = (Switch) switchFrag.getView().findViewById(R.id.chkEnd);
    	}
    	// The button is enabled only while end-now is off, the one case in which validateAndEnd
    	// reads it.
    	btnExactTime.setEnabled(!switchFrag.endNowSwitch.isChecked());
    }


}
