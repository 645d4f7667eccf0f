/*
 * Shows a single RptDOTAuthorityFrag report with no controller model; item 0 and the home button
 * both close the screen and return to RodsEntry with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.milafen.kmb.fragments.RptDOTAuthorityFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public class RptDOTAuthority extends BaseActivity {

    @Override
    public final void onActionItemSelected(int itemId) {
    	
    	switch(itemId)
    	{
    		case 0:
    			finish();
    			this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			break;
    		case android.R.id.home:
    			finish();
    			this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			break;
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

		// The fragment is added only on first creation; after recreation, the fragment manager
		// restores the one already there.
		if(savedInstanceState == null)
		{
			RptDOTAuthorityFrag rptdotauthfrg = new RptDOTAuthorityFrag();
			replaceFragment(rptdotauthfrg, R.id.content_fragment);
		}
		
		selectedNavItem = 0;
		homeEnabled = true;
	}	
	
	@Override
	public final void onResume() {
		super.onResume();
		// Navigation is reset to item 0 on each resume, and then the screen is refreshed.
		selectedNavItem = 0;
		this.refresh();
	}
	
	@Override
	public final void findContentFragment() {
		super.findContentFragment();

		FragmentManager fm = getSupportFragmentManager();
		RptDOTAuthorityFrag rptdotauthfrg = (RptDOTAuthorityFrag) fm.findFragmentById(R.id.content_fragment);

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Superclass handling runs first, then the shared menu handler with the controller, and
		// last the item id is passed through onActionItemSelected.
		super.onOptionsItemSelected(item);
		
		handleMenuItemSelected(item, getController());
		onActionItemSelected(item.getItemId());
		
		return true;
	}

	@Override
	public final String getActionBarTitle() {
		return getString(R.string.rptdailyhours_actionitems);
	}
	
}
