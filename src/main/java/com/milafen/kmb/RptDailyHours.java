/*
 * Shows the daily-hours report with a recap fragment. The current session's EmployeeLogService
 * serves as controller, recap model and app component. Data loads through a LoadDataTask started
 * in onCreate, and setup ends in setupOffDutyScreenWithState, which adds the report and recap
 * fragments. On tablets the off-duty screen is re-enabled, the view and title come from
 * ActionItemHelper, and action items open other report activities; on phones only item 0, back to
 * RodsEntry, is handled.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import app.datastore.EmployeeLogService;
import app.logs.CachedProviderFactory;
import app.state.SessionState;

import callbacks.RecapNavigationListener;
import callbacks.ViewClocksCallbacks;

import com.milafen.kmb.fragments.RecapHoursFrag;
import com.milafen.kmb.fragments.RptDailyHoursFrag;
import com.milafen.kmb.share.ActionItemHelper;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmbui.R;

public class RptDailyHours extends OffDutyBaseActivity implements RecapNavigationListener, ViewClocksCallbacks {

    /**
     * Holds the ViewMode value on tablets and 1 on phones; it is also copied into selectedNavItem.
     */
    public int currentFrag;
    public ActionItemHelper reportHelper;
    
    @Override
    public final void initController() {
    	controller = ((CachedProviderFactory)AppHelpers.logServiceProvider()).getCurrentSession();
    }
    	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		//Don't set up the default off duty screen  => it will be set manually based on viewmode
		offDutyDisabled = true;
		
		 super.onCreate(savedInstanceState);		

		reportHelper = new ActionItemHelper(this);
		// The mode must be set before currentFrag reads its value below.
		reportHelper.mode = ActionItemHelper.ViewMode.VIEWRECAPINFO;
		setContentView(R.layout.default_three_section_activity_layout);
		
		if(ActionItemHelper.isTabletLayout())
		{
			offDutyDisabled = false;
			currentFrag = reportHelper.mode.value;
		}
		else {
			currentFrag = 1;
		}
		
		selectedNavItem = currentFrag;
		homeEnabled = true;
		
		// onCreate adds no fragments itself; they wait for this task to finish.
		taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
		taskHolder.loadDataTask.execute();
	}	
	
	@Override
	public final void setupOffDutyScreenWithState(Bundle savedInstanceState) {
		// The saved state is ignored, so both fragments are built anew every time.
		super.setupOffDutyScreen();
		loadContentFragment(new RptDailyHoursFrag(), false);


		RecapHoursFrag recapFrag = new RecapHoursFrag();
		replaceFragment(recapFrag, R.id.recap_hours_fragment);		
		
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		handleMenuItemSelected(item, getController());
		
		if (item.getItemId() == 0)
		{
			finish();
			this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		super.onOptionsItemSelected(item);
		return true;
	}
	
	@Override
	public final void onActionItemSelected(int itemId) {
		
		if (ActionItemHelper.isTabletLayout())
		{
			// A null intent, meaning the item has no target, leaves this activity open.
			Intent intent = reportHelper.getIntentForItem(itemId);
			if(intent != null)
			{
				// finish comes before startActivity so the report screen does not remain on the
				// back stack.
				finish();
				startActivity(intent);
			}
		}
		else
		{
			switch(itemId)
			{
				case 0:
					finish();
					this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);			
					break;
			}
		}
	}	
	
	@Override
	public final void findContentFragment() {
		super.findContentFragment();

		FragmentManager fm = getSupportFragmentManager();
		RptDailyHoursFrag rptdailyfrag = (RptDailyHoursFrag) fm.findFragmentById(R.id.content_fragment);

	}
	
	
	
	@Override
	public final String getActionBarTitle() {
		String title;
		
		// Tablets take the title from ActionItemHelper with a null argument; phones use the
		// daily-hours string.
		if (ActionItemHelper.isTabletLayout())
			title = ActionItemHelper.getTitleFor(null);
		else
			title = getString(R.string.rptdailyhours_actionitems);

		return title;
	}
	
	@Override
	public final EmployeeLogService getRecapModel() {
	    // The cast relies on initController having stored an EmployeeLogService as the controller.
	    return (EmployeeLogService)getController();
	}

	@Override
	public final EmployeeLogService getAppComponent() {
		return getRecapModel();
	}

	@Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// While an ELD is connected, the back key is consumed and does nothing; other keys, and
		// back while disconnected, go to the superclass.
		if (SessionState.getInstance().eldConnected && keyCode == KeyEvent.KEYCODE_BACK) {
			// Disable the back key in this screen.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** LoadDataTask ends here when there is no saved state: the screen is set up as with one. */
	@Override
	public final void setupOffDutyScreen() {
		setupOffDutyScreenWithState(null);
	}
}
