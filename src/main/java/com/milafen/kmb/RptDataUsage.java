/*
 * Lists, for this device, the bytes sent and received per day from the DataUsage table in a grid.
 * loadData runs the grouped query through a LoadDataTask, and setupOffDutyScreenWithState then
 * turns each summary into a Bundle of display strings for DataUsageAdapter. The bundles are saved
 * as "displayArray"; when they are present on recreation, the query is skipped and the saved rows
 * are shown again. The adapter is attached wherever both displayBundles and the dataUsageFrag
 * field are non-null, so it works whichever of findContentFragment and the setup runs last.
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

import androidx.fragment.app.FragmentManager;

import app.data.dao.UsageSummaryQuery;
import app.eld.mandate.DefaultController;

import com.milafen.kmb.fragments.RptDataUsageFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.DeviceIdHelper;
import com.milafen.kmbapi.proxydata.DataUsageSummary;
import com.milafen.kmbui.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Activity that acts as a fragment manager for displaying the data usage report.
 */
public class RptDataUsage extends BaseActivity {

	/**
	 * Filled by findContentFragment; the local of the same name in onCreate does not set it.
	 */
	public RptDataUsageFrag dataUsageFrag;
	/**
	 * Display rows holding "date", "sent" and "received" strings; null until setup runs.
	 */
	public ArrayList<Bundle> displayBundles;
	/**
	 * Set by loadData and read only when no saved rows exist.
	 */
	public ArrayList<DataUsageSummary> usageSummaries;
	
	/**
	 * Scales a byte count to one unit from B to TB, with at most one decimal and thousands
	 * grouping; zero or a negative count gives "0" with no unit. For example, 1536 gives a log
	 * ratio of about 1.06, so magnitude 1, and 1536/1024 = 1.5 yields "1.5 KB"; 5,000,000 gives
	 * magnitude 2 and 4.77, shown as "4.8 MB"; 500 gives "500 B".
	 */
	public static String formatBytes(long bytes) {
		
		if (bytes <= 0) 
			return "0";
		
		String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
		// The whole part of the base-1024 logarithm picks the unit index.
		int magnitude = (int) (Math.log10(bytes) / Math.log10(1024));

		return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, magnitude)) + " " + units[magnitude];
	}
	
    @Override
    public final void onActionItemSelected(int itemId) {
    	
    	switch(itemId)
    	{
    		case 0:
    			finish();
    			this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			break;
    	}
    	
    }
	
    @Override
    public final void initController() {
    	controller = new DefaultController();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);
    	
		setContentView(R.layout.baselayout);		
		RptDataUsageFrag dataUsageFrag = new RptDataUsageFrag();
		loadContentFragment(dataUsageFrag, false);

    	// Saved rows mean the query does not need to run again.
    	boolean showDisplay = false;
    	if (savedInstanceState != null && 
    			savedInstanceState.getParcelableArrayList("displayArray") != null) {
    		showDisplay = true;
    	}
    	
    	if (!showDisplay) {
    		// Without saved rows, data comes through LoadDataTask, and setup runs once it
    		// finishes.
    		taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
    		taskHolder.loadDataTask.execute();
    	} else {
    		setupOffDutyScreenWithState(savedInstanceState);
    	}
    	
    }
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		handleMenuItemSelected(item, getController());
		onActionItemSelected(item.getItemId());
		super.onOptionsItemSelected(item);
		
		return true;
	}
	
	@Override
    public final void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// A null list is stored when setup never ran, so the next creation queries again.
    	outState.putParcelableArrayList("displayArray", displayBundles);
	}
    
	@Override
	public final void findContentFragment() {
		super.findContentFragment();

		FragmentManager fm = getSupportFragmentManager();
		dataUsageFrag = (RptDataUsageFrag) fm.findFragmentById(R.id.content_fragment);

		// Covers the case where the rows were built before the fragment was found.
		if (displayBundles != null && dataUsageFrag != null) {
			DataUsageAdapter objAdapter = new DataUsageAdapter((Context) this, R.layout.grddatausage, displayBundles);
			dataUsageFrag.gridView.setAdapter(objAdapter);
		}
	}
	
	@Override
	public final void setupOffDutyScreenWithState(Bundle savedInstanceState) {
		super.setupOffDutyScreenWithState(savedInstanceState);

    	if (savedInstanceState != null && 
    			savedInstanceState.getParcelableArrayList("displayArray") != null) {
    		displayBundles = savedInstanceState.getParcelableArrayList("displayArray");
    	} else {
    		// Requires loadData to have set usageSummaries; each summary becomes one row, with its
    		// date formatted by DateFormats.dateFormat.
    		ArrayList<DataUsageSummary> summaries = usageSummaries;

    		displayBundles = new ArrayList<Bundle>();
        	for (int i=0; i<summaries.size(); ++i) {
        		DataUsageSummary dus = summaries.get(i);
        		Bundle bundle = new Bundle();
        		bundle.putString("date", DateFormats.dateFormat.format(dus.getUsageDate()));
                bundle.putString("sent", formatBytes(dus.getSentBytes()));
                bundle.putString("received", formatBytes(dus.getReceivedBytes()));
        		displayBundles.add(bundle);
                
        	}
    	}
    	
    	
		if (displayBundles != null && dataUsageFrag != null) {
			DataUsageAdapter objAdapter = new DataUsageAdapter((Context) this, R.layout.grddatausage, displayBundles);
			dataUsageFrag.gridView.setAdapter(objAdapter);
		}
	}
	
    @Override
    public final String getActionBarTitle() {
    	return getString(R.string.rptdailyhours_actionitems);
    }
    
	public final class DataUsageAdapter extends ArrayAdapter<Bundle> {

		/**
		 * The same list is passed to the ArrayAdapter; getView reads rows from it by position.
		 */
		public final ArrayList<Bundle> items;
		
		public DataUsageAdapter(Context context, int textViewResourceId, ArrayList<Bundle> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row view and inflates grddatausage only when none is supplied.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.grddatausage, null);
			}
			Bundle o = items.get(position);

			TextView dateValue = (TextView) v.findViewById(R.id.gdu_tvDateValue);
			TextView sentValue = (TextView) v.findViewById(R.id.gdu_tvSentValue);
			TextView receivedValue = (TextView) v.findViewById(R.id.gdu_tvReceivedValue);

			dateValue.setText(o.getString("date"));
			sentValue.setText(o.getString("sent"));
			receivedValue.setText(o.getString("received"));

			return v;
		}
	}
	
	@Override
	public final void loadData() {
		// Sums transmitted and received bytes per UsageDate for one device; the device id is bound
		// to the placeholder rather than written into the SQL text.
		String dynamicSqlQuery = "SELECT DeviceId, UsageDate, SUM(TransmittedBytes) as SumTransmittedBytes, SUM(ReceivedBytes) as SumReceivedBytes FROM DataUsage WHERE DeviceId=? GROUP BY UsageDate";
		String[] dynamicSqlArgs = new String[] {DeviceIdHelper.getDeviceId()};
		UsageSummaryQuery usageSqlQuery = new UsageSummaryQuery();
		this.usageSummaries = usageSqlQuery.queryList(dynamicSqlQuery, dynamicSqlArgs);
	}

	/** LoadDataTask ends here when there is no saved state: the screen is set up as with one. */
	@Override
	public final void setupOffDutyScreen() {
		setupOffDutyScreenWithState(null);
	}
}
