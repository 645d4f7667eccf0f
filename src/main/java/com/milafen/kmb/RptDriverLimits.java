/*
 * Shows a driver's remaining duty limits as a two-column list of labels and formatted durations.
 * onCreate either rebuilds the list from a saved "displayArray" or starts a LoadDataTask.
 * initContent fills displayItems from the controller's SummaryBundleConverter through
 * addLimitEntry. It then binds a DriverLimitsAdapter to the fragment's list. findContentFragment
 * binds the same adapter whenever displayItems already exists. Both paths share displayItems and
 * driverLimitsFrag, and onSaveInstanceState writes displayItems back under the same key so a
 * recreated activity can skip reloading.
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

import com.milafen.kmb.fragments.RptDriverLimitsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

import app.eld.mandate.DutyCalcEngine;
import solretix.SummaryBundleConverter;

import java.util.ArrayList;

public class RptDriverLimits extends BaseActivity
{
	/**
	 * Set by findContentFragment; while it is null, initContent builds the rows but binds no
	 * adapter.
	 */
	public RptDriverLimitsFrag driverLimitsFrag;
	public static final class DriverLimitsRowHolder
    {
		public TextView label;
		public TextView value;
    }

	/**
	 * Rows as Bundles with "label" and "value" strings, so the whole list can be put into the
	 * saved state as parcelables.
	 */
	public ArrayList<Bundle> displayItems;

	public final class DriverLimitsAdapter extends ArrayAdapter<Bundle>
	{
		public final ArrayList<Bundle> items;

		public DriverLimitsAdapter(Context context, int textViewResourceId, ArrayList<Bundle> objects)
		{
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		/**
		 * Uses the view-holder pattern: the two TextViews are looked up once per inflated row and
		 * kept in the view's tag for recycled rows.
		 */
		@Override
        public final View getView(int position, View convertView, ViewGroup parent)
		{
            View view;
            DriverLimitsRowHolder holder;

            if (convertView == null)
            {
                view = LayoutInflater.from(getContext()).inflate(R.layout.grddriverlimits, parent, false);

                holder = new DriverLimitsRowHolder();
                holder.label = view.findViewById(R.id.gdu_tvLabel);
                holder.value = view.findViewById(R.id.gdu_tvValue);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (DriverLimitsRowHolder) view.getTag();
            }

            Bundle item = this.items.get(position);
            // A null item leaves the row's texts as they were, which on a recycled view are those
            // of an earlier row.
            if (item != null)
            {
                holder.label.setText(item.getString("label"));
                holder.value.setText(item.getString("value"));
            }

            return view;
		}
	}

	/**
	 * Appends one row to displayItems, which must already be non-null. Integer division truncates:
	 * 9,000,000 ms gives hours 2 and mins 30, shown as "2 hours\n30 mins".
	 */
	public final void addLimitEntry(String label, Long millis)
	{
	    String value;

	    // A null duration from the calculator becomes "N/A" rather than being unboxed.
	    if (millis == null) 
	    {
	        value = "N/A";
	    }
	    else
	    {
	        long hours = millis / (60 * 60 * 1000);
	        long mins = (millis / (60 * 1000)) % 60;

	        // The since-24-off row is shown in whole days: 180,000,000 ms is 50 hours, giving "2
	        // days".
	        if (getString(R.string.lbldriverlimitssince24off).equals(label))
	        {
	            value = String.format("%d days", hours / 24);
	        }
	        else if (mins == 0)
	        {
	        	value = String.format("%d hours", hours);
	        }
	        else
	        {
	        	value = String.format("%d hours\n%d mins", hours, mins);
	        }
	    }

	    Bundle item = new Bundle();
	    item.putString("label", label);
	    item.putString("value", value);

	    displayItems.add(item);	    
	}
	

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baselayout); // use base layout, the content view will be replaced below

		loadContentFragment(new RptDriverLimitsFrag(), false);
		// Saved rows are reused only when the key holds a list; otherwise the data is loaded
		// afresh.
		boolean canBindData = false;
		if (savedInstanceState != null) 
		{
			ArrayList<Bundle> displayItems =savedInstanceState.getParcelableArrayList("displayArray");
			if (displayItems!= null)
			{
				canBindData=true;
			}
		}

		if (!canBindData)
		{
			taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
			taskHolder.loadDataTask.execute();
		}
		else
		{
			initContent(savedInstanceState);
		}
	}

	/**
	 * Item id 0 closes this report and returns to RodsEntry with CLEAR_TOP; every item is reported
	 * as handled.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		handleMenuItemSelected(item, getController());
		if(item.getItemId() == 0){
    		finish();
    		launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	}
    	super.onOptionsItemSelected(item);

    	return true;
	}

	@Override
	public final void onDialogResult(int requestCode)
	{
		// Request code 0 leaves for RodsEntry the same way the menu item 0 does.
		if (requestCode == 0)
		{
			finish();
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelableArrayList("displayArray", displayItems);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void findContentFragment()
	{
		super.findContentFragment();

		// Grab the fragment from the Activity
		driverLimitsFrag = (RptDriverLimitsFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

		if (displayItems != null && driverLimitsFrag != null)
		{
			DriverLimitsAdapter locAdapter;
			locAdapter = new DriverLimitsAdapter(this, R.layout.grddriverlimits, displayItems);

			driverLimitsFrag.driverLimitsList.setAdapter(locAdapter);
		}
	}

	@Override
	public final void initController()
	{
		controller = new DutyCalcEngine();
	}

	@Override
	public final void initContent(Bundle savedInstanceState)
	{
		prepareContentView();

		// A saved list is taken as is, so the calculator is not queried again after a rotation.
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("displayArray") != null)
		{
			displayItems = savedInstanceState.getParcelableArrayList("displayArray");
		}
		else
		{
			displayItems = new ArrayList<>();
			// The controller set up in initController must be a DutyCalcEngine for this cast to
			// hold.
			SummaryBundleConverter summaryBundleConverter = ((DutyCalcEngine) getController()).getCalcEngine();

			// Each label is paired with one calculator getter; the label text decides the
			// formatting in addLimitEntry, so the since-24-off label must stay on the entry whose
			// value is meant in days.
			addLimitEntry(getString(R.string.lbldriverlimitsdailydriving), summaryBundleConverter.getCycleValue());
			addLimitEntry(getString(R.string.lbldriverlimitsdailyduty), summaryBundleConverter.getWeeklyResetValue());
			addLimitEntry(getString(R.string.lbldriverlimitsworkshiftonduty), summaryBundleConverter.getShiftValue());
			addLimitEntry(getString(R.string.lbldriverlimitscycleduty), summaryBundleConverter.getOilfieldValue());
			addLimitEntry(getString(R.string.lbldriverlimitsconsecutiveoffduty), summaryBundleConverter.getCycle2Value());
			addLimitEntry(getString(R.string.lbldriverlimitstotaloffduty), summaryBundleConverter.getRecentDutyValue());
			addLimitEntry(getString(R.string.lbldriverlimitssince24off), summaryBundleConverter.getLogStartValue());
		} 

		// Bound here and also in findContentFragment, so the list is filled whichever of the two
		// runs after the other.
		if (displayItems != null && driverLimitsFrag != null)
		{
			DriverLimitsAdapter locAdapter;
			locAdapter = new DriverLimitsAdapter(this, R.layout.grddriverlimits, displayItems);

			driverLimitsFrag.driverLimitsList.setAdapter(locAdapter);
		}
	}

	@Override
	public final String getActionItems()
	{
		return getString(R.string.rptdailyhours_actionitems);
	}
}
