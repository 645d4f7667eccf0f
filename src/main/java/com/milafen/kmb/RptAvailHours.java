/*
 * Shows the driver's duty clocks or, as a second view, the available-hours report by swapping
 * fragments in content_fragment, and keeps a recap fragment in recap_hours_fragment for the clocks
 * view. Clock values come from a DutyCalcEngine and are cached in the ClockData fields.
 * refreshClockData fills those fields only while driveTimeData is null, so a ruleset change or
 * choosing item 0 clears them to force a recalculation. onSaveInstanceState and onCreate carry the
 * cache across recreation. findContentFragment must bind the fragment fields from currentFrag
 * before refresh runs, because refresh writes into those fragments.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.datastore.EmployeeLogService;
import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.DutyCalcEngine;
import app.logs.CachedProviderFactory;
import app.rules.RulesetType;
import app.state.SessionState;

import callbacks.ClockViewHost;
import callbacks.ViewClocksCallbacks;

import com.milafen.kmb.fragments.DOTClocksFrag;
import com.milafen.kmb.fragments.DutyClocksTabbedFrag;
import com.milafen.kmb.fragments.RecapHoursFrag;
import com.milafen.kmb.fragments.RptAvailHoursFrag;
import com.milafen.kmb.share.ClockData;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbui.R;

public class RptAvailHours extends OffDutyBaseActivity implements ViewClocksCallbacks, ClockViewHost {

	/**
	 * Last navigation item chosen; it is saved and restored with the state and copied into
	 * selectedNavItem on create.
	 */
	public int currentItemIndex;
    /**
     * Item handled by the previous onActionItemSelected call; it is compared there against
     * 999999999 before being overwritten.
     */
    public int previousItemIndex;
    public EmployeeLogService appComponent = null;
    /**
     * Value 0 means no ruleset has been chosen yet; isDutyRulesetActive then replaces it with the
     * current user's ruleset.
     */
    public RulesetType ruleset = new RulesetType(0);
    
    /**
     * 0 selects the clocks view and 1 the available-hours view; findContentFragment and refresh
     * branch on it.
     */
    public int currentFrag;
	public RptAvailHoursFrag availHoursFrag;
	public DOTClocksFrag dotClocksFrag;
	public DutyClocksTabbedFrag dutyClocksFrag;

	public ClockData driveTimeData;
    public ClockData driveTimeRestBreakData;
    public ClockData dailyOnDutyData;
    public ClockData weeklyOnDutyData;
    public DutySummary driveTimeSummary;
    public ClockData weeklyElapsedData;
    public ClockData workshiftElapsedData;
    public ClockData dailyOffDutyData;
    public ClockData pcLimitHourData;
    public ClockData pcLimitDistanceData;
    
    @Override
    public final void initController() {
    	controller = new DutyCalcEngine();
    }
    
    public final void refreshClockData() {
    	// driveTimeData serves as the cache test for all the clock fields, so nulling it alone is
    	// enough to rebuild them all on the next call.
    	if(driveTimeData == null){

            DutyCalcEngine calcEngine = (DutyCalcEngine)getController();
            // The engine must recalculate for the current ruleset before any of the summaries
            // below are read.
            calcEngine.recalculateDuty(this.ruleset);
            
            ClockDataHelper clockDataHelper = new ClockDataHelper();
    		driveTimeData = new ClockData(calcEngine.getCycleSummary());
    		dailyOnDutyData = new ClockData(calcEngine.getExemptSummary());
    		weeklyOnDutyData = new ClockData(calcEngine.getWeeklyDutySummary());
    		driveTimeSummary = calcEngine.getRestBreakSummary();
    		
            weeklyElapsedData = new ClockData(calcEngine.getWeeklyElapsedSummary());
            workshiftElapsedData = new ClockData(calcEngine.getWorkshiftElapsedSummary());
    		dailyOffDutyData = new ClockData(calcEngine.getOffDutySummary());
            pcLimitHourData = new ClockData(clockDataHelper.getPcLimitHours());
            pcLimitDistanceData = new ClockData(ClockDataHelper.getPcLimitDistance());

            //Added record for Drivetime Rest Break Usage
            if (calcEngine.getRestBreakSummary() != null) {
                ClockData drt_rb_Clock = new ClockData(calcEngine.getRestBreakSummary());
                driveTimeRestBreakData = drt_rb_Clock;
            }
    	}

        // The tabbed duty fragment also receives the weekly elapsed, workshift elapsed and daily
        // off-duty clocks, while the other fragment does not. The matching fragment field must
        // already have been set by findContentFragment.
        if (this.isDutyRulesetActive())
            dutyClocksFrag.setClocks(driveTimeData, driveTimeRestBreakData, dailyOnDutyData, weeklyOnDutyData, driveTimeSummary, this.weeklyElapsedData, this.workshiftElapsedData, this.dailyOffDutyData, this.pcLimitHourData, this.pcLimitDistanceData);
        else
        	dotClocksFrag.setClocks(driveTimeData, driveTimeRestBreakData, dailyOnDutyData, weeklyOnDutyData, driveTimeSummary, this.pcLimitHourData, this.pcLimitDistanceData );
    }
    
    /**
     * Returns true only when the trip cache enables the duty ruleset and the ruleset is Canadian.
     * As a side effect, an unset ruleset (value 0) is filled from the current user, so later reads
     * of the ruleset see that value.
     */
    public final boolean isDutyRulesetActive() {
    	boolean isDutyActive = false;
    	
    	if(SessionState.getInstance().getTripCache().dutyRulesetEnabled) {
	    	if(this.ruleset.value == 0)
	    		this.ruleset = SessionState.getInstance().getCurrentUser().getRulesetType();
    		isDutyActive = this.ruleset.isCanadian();
    	}
    	
    	
    	return isDutyActive;
    }
    
	/**
	 * Builds a new clock fragment of the kind isDutyRulesetActive selects and passes the ruleset
	 * name under "ruleset"; both branches load it with the same false flag.
	 */
	public final void showClockFragment() {
		DOTClocksFrag oDOTClocks;
    	DutyClocksTabbedFrag oDutyClocks;
    	Bundle bundleClockFrag = new Bundle();

    	if (this.isDutyRulesetActive()) {
    		oDutyClocks = new DutyClocksTabbedFrag();
    		bundleClockFrag.putString("ruleset", this.ruleset.getName());
    		oDutyClocks.setArguments(bundleClockFrag);
    		this.loadContentFragment(oDutyClocks, false);
    	} else {
    		oDOTClocks = new DOTClocksFrag();
    		bundleClockFrag.putString("ruleset", this.ruleset.getName());
    		oDOTClocks.setArguments(bundleClockFrag);        		
    		this.loadContentFragment(oDOTClocks, false);
    	}
	}
	
	/**
	 * A ruleset with the same value is ignored. Otherwise the new ruleset is adopted, a new engine
	 * is swapped in and every cached clock is cleared, so the next refreshClockData recomputes.
	 */
	@Override
	public final void onRulesetChanged(RulesetType ruleset) {
		
		if (this.ruleset.value != ruleset.value ) {
			
			this.ruleset = ruleset;
			controller = new DutyCalcEngine();
	    	driveTimeRestBreakData = null;
	        driveTimeSummary = null;
	    	driveTimeData = null;
	    	dailyOnDutyData = null;
	    	weeklyOnDutyData = null;
	        weeklyElapsedData = null;
	        workshiftElapsedData = null;
	    	dailyOffDutyData = null;
	        pcLimitHourData = null;
	        pcLimitDistanceData = null;
			
	    	// Relies on a fragment already being in content_fragment.
	    	Fragment fragCurrent = getSupportFragmentManager().findFragmentById(R.id.content_fragment);

	    	boolean refresh = false;
	    	// isAssignableFrom on the current fragment's class is true when the expected class is
	    	// that class or a subclass of it; the shown fragment is then refreshed in place, and
	    	// otherwise the other kind of clock fragment replaces it. For example, switching from
	    	// a non-Canadian to a Canadian ruleset with duty rulesets enabled while DOTClocksFrag
	    	// is shown leads to showClockFragment.
	    	if (isDutyRulesetActive())
	    		refresh = fragCurrent.getClass().isAssignableFrom(DutyClocksTabbedFrag.class);
	    	else
	    		refresh = fragCurrent.getClass().isAssignableFrom(DOTClocksFrag.class);
			
			if ( refresh)
				refreshClockData();
			else
				showClockFragment();
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		// Session log service that getAppComponent returns.
		appComponent = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

		setContentView(R.layout.default_three_section_activity_layout);

		// Restores the view choice, the ruleset and the cached clocks under the same keys
		// onSaveInstanceState writes. A missing driveTimeClockData entry leaves driveTimeData
		// null, so refreshClockData recomputes.
		if(savedInstanceState != null)
		{
			currentFrag = savedInstanceState.getInt("currentFrag");
			currentItemIndex = savedInstanceState.getInt("currentItemIndex");
			
			if (savedInstanceState.containsKey("ClockViewRulesetType")) {
				this.ruleset = new RulesetType(savedInstanceState.getInt("ClockViewRulesetType"));
			}
			
	        driveTimeData = (ClockData) savedInstanceState.getParcelable("driveTimeClockData");
	        driveTimeRestBreakData = (ClockData) savedInstanceState.getParcelable("driveTime_RestBreakClockData");
	        dailyOnDutyData = (ClockData) savedInstanceState.getParcelable("dailyOnDutyClockData");
	        weeklyOnDutyData = (ClockData) savedInstanceState.getParcelable("weeklyOnDutyClockData");
	        weeklyElapsedData = (ClockData) savedInstanceState.getParcelable("weeklyElapsedClockData");
	        workshiftElapsedData = (ClockData) savedInstanceState.getParcelable("workshiftElapsedClockData");
	        dailyOffDutyData = (ClockData) savedInstanceState.getParcelable("dailyOffDutyClockData");
	        driveTimeSummary = (DutySummary) savedInstanceState.getParcelable("driveTimeSummary_RestBreak");
	        pcLimitHourData = (ClockData) savedInstanceState.getParcelable("pcLimitHourClockData");
	        pcLimitDistanceData = (ClockData) savedInstanceState.getParcelable("pcLimitDistanceClockData");
		}
		
		selectedNavItem = currentItemIndex;
		homeEnabled = true;
		
		// A fresh start (currentFrag 0) or a negative restored value builds the clocks view and
		// the recap here; for view 1, this method adds no fragment.
		if(currentFrag <= 0)
		{
			currentFrag = 0;
			this.showClockFragment();

			RecapHoursFrag recapFrag = new RecapHoursFrag();
			replaceFragment(recapFrag, R.id.recap_hours_fragment);
		}

		super.setupOffDutyScreenWithState(savedInstanceState);		
		
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The home button leaves for RodsEntry, but because nothing returns early, its id still
		// goes to onActionItemSelected and to the superclass handler; the method always returns
		// true.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
    	onActionItemSelected(item.getItemId());
        super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones onCreate reads back.
		outState.putInt("currentFrag", currentFrag);
		outState.putInt("currentItemIndex", currentItemIndex);
		outState.putInt("ClockViewRulesetType", this.ruleset.value);	    
        outState.putParcelable("driveTimeClockData", driveTimeData);
        outState.putParcelable("driveTime_RestBreakClockData", driveTimeRestBreakData);
        outState.putParcelable("dailyOnDutyClockData", dailyOnDutyData);
        outState.putParcelable("weeklyOnDutyClockData", weeklyOnDutyData);
        outState.putParcelable("weeklyElapsedClockData", weeklyElapsedData);
        outState.putParcelable("workshiftElapsedClockData", workshiftElapsedData);
        outState.putParcelable("dailyOffDutyClockData", dailyOffDutyData);
        outState.putParcelable("driveTimeSummary_RestBreak", driveTimeSummary);
        outState.putParcelable("pcLimitHourClockData", pcLimitHourData);
        outState.putParcelable("pcLimitDistanceClockData", pcLimitDistanceData);
        super.onSaveInstanceState(outState);
	}

	@Override
	public final void onActionItemSelected(int itemId) {
		switch(itemId)
		{
			// Clears the cache so that returning to the clocks view always recalculates.
			case 0:				
				driveTimeRestBreakData = null;
		        driveTimeSummary = null;
		    	driveTimeData = null;
		    	dailyOnDutyData = null;
		    	weeklyOnDutyData = null;
		        weeklyElapsedData = null;
		        workshiftElapsedData = null;
		    	dailyOffDutyData = null;
		        pcLimitHourData = null;
		        pcLimitDistanceData = null;
				
				this.showClockFragment();

				RecapHoursFrag recapFrag = new RecapHoursFrag();
				replaceFragment(recapFrag, R.id.recap_hours_fragment);
				currentFrag = 0;
				currentItemIndex = itemId;
				break;
			case 1:
				// findContentFragment later removes the recap fragment for this view.
				loadContentFragment(new RptAvailHoursFrag(), false);
				currentFrag = 1;
				currentItemIndex = itemId;
				break;
			// Item 2 leaves for RodsEntry without changing currentFrag.
			case 2:
				finish();
				launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
		}
		
		// While previousItemIndex still holds 999999999, choosing item 0 or 1 refreshes the view
		// at once and makes selectedNavItem follow the choice.
		if (itemId <= 1 && previousItemIndex == 999999999 && itemId != 999999999)
		{
			previousItemIndex = itemId;
			selectedNavItem = itemId;
			this.refresh();
		}
		previousItemIndex = itemId;
		// Runs the queued fragment transactions now, so findFragmentById sees the new fragment.
		getSupportFragmentManager().executePendingTransactions();
	}	
	
	
	@Override
	public final void findContentFragment() {
		super.findContentFragment();

		Fragment oFragRecap;
		Fragment fragContent;
		
		FragmentManager fm = getSupportFragmentManager();
		oFragRecap = fm.findFragmentById(R.id.recap_hours_fragment);
		fragContent = fm.findFragmentById(R.id.content_fragment);
		
		// Binds the fragment field that refresh will use, and each branch installs a new
		// DutyCalcEngine. In case 0 the cast follows isDutyRulesetActive, matching the fragment
		// that showClockFragment added; view 1 also drops the recap fragment.
		switch(currentFrag)
		{
			case 0:
				if (this.isDutyRulesetActive())
					dutyClocksFrag = (DutyClocksTabbedFrag) fragContent;
				else
					dotClocksFrag = (DOTClocksFrag) fragContent;
				controller = new DutyCalcEngine();
				break;
			case 1:
				availHoursFrag = (RptAvailHoursFrag) fragContent;
				controller = new DutyCalcEngine();
				removeFragment(oFragRecap, R.id.recap_hours_fragment);
				break;
		}
		refresh();
	}

	@Override
	public final void refresh() {
		switch(currentFrag)
		{
			case 0:
				refreshClockData();
				break;
			case 1:
				// The engine is handed to the fragment without a recalculateDuty call here.
				availHoursFrag.populateHours((DutyCalcEngine)getController());
				break;
		}
	}

	@Override
	public final EmployeeLogService getAppComponent() {
		return appComponent;
	}

	@Override
	public final String getActionBarTitle() {
		return getString(R.string.rptavailhours_actionitems);
	}
	

	@Override
	public final void setupOffDutyScreenWithState(Bundle savedInstanceState) {
		super.setupOffDutyScreenWithState(savedInstanceState);
	}
	
}
