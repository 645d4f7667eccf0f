/*
 * Shows a list of location codes, one row per entry giving its code and its location. onCreate
 * puts an empty RptLocationCodesFrag in place and starts a LoadDataTask. loadData fills
 * locationCodes from the controller. findContentFragment and initContent each attach a
 * LocationCodeAdapter to the fragment's list, but only once both the list and the fragment are
 * set. Menu item 0 and action item 0 both return to RodsEntry with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.milafen.kmb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.datastore.EmployeeLogService;
import app.logs.CachedProviderFactory;
import com.milafen.kmb.fragments.RptLocationCodesFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.proxydata.LocationCode;
import com.milafen.kmbui.R;

import java.util.List;

public class RptLocationCodes extends BaseActivity
{

	/**
	 * Null until loadData assigns it; while it is null, both binding methods skip the adapter and
	 * the list stays empty.
	 */
	public List<LocationCode> locationCodes;

    public RptLocationCodesFrag locationFragment;
    
    @Override
    public final void initController() 
    {
        // The provider is cast to CachedProviderFactory, so any other provider type makes this
        // throw ClassCastException.
        controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override 
    public final void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.baselayout);

		// The fragment is placed before the load task starts, so findContentFragment can later
		// find it under R.id.content_fragment.
		RptLocationCodesFrag entryFragment = new RptLocationCodesFrag();
        loadContentFragment(entryFragment, false);

       // Loading starts only after the layout and the content fragment are in place.
       taskHolder.loadDataTask = new LoadDataTask(this);
       taskHolder.loadDataTask.execute();
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) 
    {
    	// The shared handler sees every item first, and id 0 then also leaves for RodsEntry; true
    	// is returned whatever the id, so every item counts as handled.
    	handleMenuItemSelected(item, getController());
        // Handle item selection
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
    	// The fragment is looked up again on each call, and the cast throws if the view under
    	// R.id.content_fragment holds another fragment type.
    	this.locationFragment = (RptLocationCodesFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

    	if(this.locationCodes != null && this.locationFragment != null){
    		LocationCodeAdapter locationCodeAdapter = new LocationCodeAdapter(this, R.layout.grdlocationcodes, locationCodes);
        	this.locationFragment.locationCodeList.setAdapter(locationCodeAdapter);
    	}
    }
    
    @Override
    public final void initContent(Bundle savedInstanceState)
    {
    	// Controls are loaded before binding; the null check repeats findContentFragment's, so
    	// whichever path runs once data and fragment exist attaches the adapter.
    	loadControls();
		
        if(this.locationCodes != null && this.locationFragment != null){
    		LocationCodeAdapter locationCodeAdapter = new LocationCodeAdapter(this, R.layout.grdlocationcodes, locationCodes);
    		this.locationFragment.locationCodeList.setAdapter(locationCodeAdapter);
    	}
    }

    /**
     * Keeps its own reference to the list it was built with, and getView reads rows from that
     * reference by position.
     */
    public final class LocationCodeAdapter extends ArrayAdapter<LocationCode> {        
        public final List<LocationCode> locationCodes;

        public LocationCodeAdapter(Context context, int textViewResourceId, List<LocationCode> locationCodes) {
                super(context, textViewResourceId, locationCodes);
                this.locationCodes = locationCodes;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused as it is; only a missing one is inflated from
                // grdlocationcodes, with no parent.
                if (v == null) {
                		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.grdlocationcodes, null);
                }
                LocationCode locationCode = locationCodes.get(position);
                // A null entry leaves the row's two text views as they were.
                if (locationCode != null) {
                    TextView tvLocationCode = (TextView) v.findViewById(R.id.tvLocationCode);
                    tvLocationCode.setText(locationCode.getCode());
                    
                    TextView tvLocation = (TextView) v.findViewById(R.id.tvLocation);
                    tvLocation.setText(locationCode.getLocation());
                }
                return v;
        }
    }

    @Override
    public final void loadData() 
    {
    	// The cast throws unless the session from initController is an EmployeeLogService; if the
    	// call returns null, no adapter is ever attached.
    	this.locationCodes = ((EmployeeLogService) getController()).getEventHistory();
    }
    
    @Override
    public final void onActionItemSelected(int itemId) 
    {
    	 // Handle item selection
        switch (itemId) 
        {
	    // Only id 0 is handled; any other id does nothing.
	    case 0:
	        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        break;
        }
    }

    @Override
    public final String getActionItems() 
    {
        return this.getString(R.string.rptdailyhours_actionitems);
    }
    
}
