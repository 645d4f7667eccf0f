/*
 * When a team driver is chosen, onDriverSelected calls switchToDriver with that user code,
 * launches RodsEntry and finishes. If video integration is active, it also hands RodsEntry an
 * intent aimed at the video activity. onCreate records whether the session is in shared-device
 * mode. That flag, plus a live check for no device mode, picks the action-item texts.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.TeamDriverFirstDriverActions;
import callbacks.TeamDriverFirstDriverMethods;
import app.eld.mandate.TeamDrivingController;
import app.state.SessionState;
import app.state.SessionState.DeviceMode;

import com.milafen.kmb.fragments.LeftNavImgFrag;
import com.milafen.kmb.fragments.TeamDriverFirstDriverFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

/**
 * Selects the first team driver and switches to that driver.
 */
public class TeamDriverFirstDriver extends BaseActivity implements TeamDriverFirstDriverActions, TeamDriverFirstDriverMethods, LeftNavImgFrag.LeftNavHost
{
    /**
     * Snapshot taken in onCreate. Later changes to the session's device mode do not update it.
     */
    public boolean isSharedDevice = false;
    
	/**
	 * Looks up the content fragment hosted by this activity.
	 */
	@Override
	public final void findContentFragment()
	{
		super.findContentFragment();

        FragmentManager fm = getSupportFragmentManager();
        TeamDriverFirstDriverFrag as = (TeamDriverFirstDriverFrag) fm.findFragmentById(R.id.content_fragment);

	}
	
    /**
     * Initializes the controller object.
     */
    @Override
    public final void initController() {
        controller = new TeamDrivingController();
    }
    
    @Override
    public final void initContent(Bundle savedInstanceState)
    {
    	prepareContentView();

    	TeamDriverFirstDriverFrag newFragment = new TeamDriverFirstDriverFrag();
    	
    	loadContentFragment(newFragment, false);
    	
    	setupLeftNav();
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
	public final boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so unlike the other team-driver screens, menuEnabled has no effect
		// here.
		return true;
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        
        SessionState s = SessionState.getInstance();
        
        isSharedDevice = s.deviceMode == DeviceMode.SHAREDDEVICE;
        
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
        
    }


    @Override
    public final void onTaskFinished(boolean isSaveOk) 
    {
    	finish();
    }

	@Override
	public final void onDriverSelected(String driverUserCode) 
    {
		// A new TeamDrivingController is created here instead of using the activity's controller.
		// The same user code is passed as both arguments.
		TeamDrivingController teamDrivingC = new TeamDrivingController();
		teamDrivingC.switchToDriver(driverUserCode, driverUserCode);
		
		Intent intentEncompassVideo = null;
        // The video intent is built only when integration is active. Otherwise the bundle sent to
        // RodsEntry is empty.
        if (EncompassVideoCommunicationActivity.isVideoIntegrationActive())
        {
            intentEncompassVideo = new Intent(getApplicationContext(), EncompassVideoCommunicationActivity.class);
            intentEncompassVideo.setAction("signalkmbteamdriverswitch");
        
        }
        Bundle b = new Bundle();
	    if (intentEncompassVideo != null)
	        b.putParcelable(this.getString(R.string.extra_intent_to_notify_encompass_video_of_new_driver), intentEncompassVideo);
	    
		// CLEAR_TOP brings an existing RodsEntry in this task to the top and closes the activities
		// above it. finish() then closes this screen.
		launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, b);
	    
        finish();
    }
    
	@Override
	public final String getActionItems() {
		// Shared-device text is chosen when onCreate saw SHAREDDEVICE or the session now has no
		// device mode; any other mode gets the separate-device text. Example: SEPARATEDEVICE both
		// at onCreate and now gives the separate-device text.
		return isSharedDevice || SessionState.getInstance().deviceMode == DeviceMode.NONE ? 
				getString(R.string.tripinfo_actionitems_shareddevice) : getString(R.string.tripinfo_actionitems_separatedevice);
	}
	
	@Override
	public final String getActionItemsIconText() {
		// Makes the same choice as getActionItems, so labels and icons stay matched.
		return isSharedDevice || SessionState.getInstance().deviceMode == DeviceMode.NONE ? 
				getString(R.string.tripinfo_actionitemsicons_shareddevice) : getString(R.string.tripinfo_actionitemsicons_separatedevice);
	}
}
