/*
 * Shows the RptTroubleEobrRecordFrag screen when an ELD can be reached, and acts as its
 * TroubleEobrRecordHost by exposing an EobrController. onCreate sets the base layout and starts a
 * LoadDataTask. initContent checks EobrReader.isConnectable and either loads the fragment or shows
 * a no_eld_available toast and exits. Menu item 0, action item 0 and onExitRequested all lead to
 * RodsEntry with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import callbacks.TroubleEobrRecordHost;
import app.eld.EobrReader;
import app.eld.mandate.EobrController;
import com.milafen.kmb.fragments.RptTroubleEobrRecordFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

public class RptTroubleEobrRecord extends BaseActivity implements TroubleEobrRecordHost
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
    	handleMenuItemSelected(item, getController());
        if (item.getItemId() == 0)
        {
            // Item 0 goes through onExitRequested, so it leaves the same way the fragment's exit
            // does; true is returned for every item.
            onExitRequested(true);
        }
        super.onOptionsItemSelected(item);
        return true;
    }
    
    @Override
    public final void findContentFragment()
    {
    	super.findContentFragment();
    	RptTroubleEobrRecordFrag fragment = (RptTroubleEobrRecordFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }
    
    @Override 
    public final void initContent(Bundle savedInstanceState) 
    {
    	loadControls();
    	
    	getRodsController();
    	EobrReader.getInstance();
    	// No fragment is loaded unless the reader reports it can connect, so the screen never
    	// opens without a reachable ELD.
    	if (EobrReader.isConnectable())
    	{
    		RptTroubleEobrRecordFrag fragment = new RptTroubleEobrRecordFrag();
    		loadContentFragment(fragment, false);
    	}
    	else
    	{
    		// The toast is shown first, and onExitRequested then starts RodsEntry with
    		// FLAG_ACTIVITY_CLEAR_TOP in place of an empty screen.
    		Toast.makeText(this, this.getString(R.string.no_eld_available), Toast.LENGTH_SHORT).show();
			this.onExitRequested(true);
    	}  
    }
    
    @Override
    public final void onActionItemSelected(int itemId) 
    {
 	        switch (itemId) 
 	        {
 		        case 0:
 		        	onExitRequested(true);
 	                break;
 	        }
    }

	@Override
	public final void onExitRequested(boolean exitApp) {
		// exitApp is not read, so true and false both lead to RodsEntry.
		launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
	}
	
	@Override
	public final EobrController getRodsController() {
		
		// The cast matches the EobrController set in initController.
		return (EobrController)getController();
	}
	
	@Override
    public final String getActionItems() 
    {
        return this.getString(R.string.btndone);
    }

}
