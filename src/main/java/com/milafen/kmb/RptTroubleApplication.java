/*
 * Hosts the RptTroubleApplicationFrag screen and serves as its TroubleApplicationHost, handing it
 * an EobrController through getRodsController. onCreate sets the base layout and starts a
 * LoadDataTask, and initContent then loads the fragment and looks it up again. Menu item 0, action
 * item 0 and the fragment's exit request all relaunch RodsEntry with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import callbacks.TroubleApplicationHost;
import app.eld.mandate.EobrController;
import com.milafen.kmb.fragments.RptTroubleApplicationFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

public class RptTroubleApplication extends BaseActivity implements TroubleApplicationHost
{
   
    @Override
    public final void initController() 
    {
    	// Each instance builds its own EobrController, the type that getRodsController casts to.
    	controller = new EobrController();
    }

    @Override 
    public final void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.baselayout);
    	
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
     }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) 
    {
    	// The shared handler runs for every item, and id 0 then leaves for RodsEntry; true is
    	// returned whatever the id.
    	handleMenuItemSelected(item, getController());
        if (item.getItemId() == 0)
        {
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        super.onOptionsItemSelected(item);
        return true;
    }
    
    @Override
    public final void findContentFragment()
    {
    	super.findContentFragment();
    	RptTroubleApplicationFrag fragment = (RptTroubleApplicationFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }
    
    @Override 
    public final void initContent(Bundle savedInstanceState) 
    {
    	loadControls();
    	
    	// The fragment is created here rather than in onCreate, so it is placed only when content
    	// initialization runs.
    	RptTroubleApplicationFrag fragment = new RptTroubleApplicationFrag();
        loadContentFragment(fragment, false);

        findContentFragment();
    }
    
    @Override
    public final void onActionItemSelected(int itemId) 
    {
 	        switch (itemId) 
 	        {
 		        case 0:
 	                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	                break;
 	        }
    }

	@Override
	public final EobrController getRodsController() {
		
		// The cast holds as long as controller was set by initController.
		return (EobrController)getController();
	}
	
	@Override
    public final String getActionItems() 
    {
        return this.getString(R.string.btndone);
    }

	@Override
	public final void onExitRequested(boolean exitApp) {
		// exitApp is not read; every exit request returns to RodsEntry and clears the activities
		// above it.
		launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
