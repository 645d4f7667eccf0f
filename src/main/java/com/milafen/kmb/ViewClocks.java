/*
 * Shows the driver's remaining duty time as a set of ClockData values, choosing one of two clock
 * fragments by ruleset. isDutyRuleset picks DutyClocksTabbedFrag when feature settings are enabled
 * and the ruleset is Canadian, and DOTClocksFrag otherwise. showClockFragment loads that fragment,
 * and findContentFragment captures it and calls refreshClocks. refreshClocks computes every clock
 * from a DutyCalcEngine only when driveTimeClock is null, so clocks restored in onCreate are shown
 * without recalculation. onRulesetChanged clears the clocks, then either refreshes the current
 * fragment or swaps it.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import callbacks.ClockViewHost;
import callbacks.ViewClocksCallbacks;
import com.milafen.kmb.fragments.DOTClocksFrag;
import com.milafen.kmb.fragments.DutyClocksTabbedFrag;
import com.milafen.kmb.fragments.RecapHoursFrag;
import com.milafen.kmb.share.ActionItemHelper;
import com.milafen.kmb.share.ClockData;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbui.R;
import app.datastore.EmployeeLogService;
import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.DutyCalcEngine;
import app.logs.CachedProviderFactory;
import app.rules.RulesetType;
import app.state.SessionState;

/**
 * Activity displays the clocks used to show DutyTime remaining information
 * (remaining drive time and on-duty time).
 */
public class ViewClocks extends OffDutyBaseActivity implements ViewClocksCallbacks, ClockViewHost{
	
	/**
	 * These clocks are filled together by refreshClocks and saved in onSaveInstanceState; a null
	 * driveTimeClock marks the whole set for recalculation.
	 */
	public ClockData driveTimeClock;
	public ClockData driveTimeRestBreakClock;
	public ClockData dailyOnDutyClock;
	public ClockData weeklyOnDutyClock;
	public ClockData weeklyElapsedClock;
	public ClockData workshiftElapsedClock;
	public ClockData dailyOffDutyClock;
	/**
	 * findContentFragment sets only one of these two fields, the one matching isDutyRuleset at
	 * that moment; refreshClocks uses the same test to pick one.
	 */
	public DutyClocksTabbedFrag dutyClocksFrag;
	public DOTClocksFrag dotClocksFrag;
	public DutySummary driveTimeSummary;
	
	public ClockData pcLimitHourClock;
	public ClockData pcLimitDistanceClock;
	
	/**
	 * The current session from the cached log service provider, set in initController and returned
	 * by getAppComponent.
	 */
	public EmployeeLogService dataSource = null;
	
	public int viewMode;
	/**
	 * A value of 0 means the ruleset is not yet known; isDutyRuleset then replaces it with the
	 * current user's status.
	 */
	public RulesetType rulesetType = new RulesetType(0);
	public ActionItemHelper navigator;
	
	@Override
	public void initController() {
		controller = new DutyCalcEngine();

		CachedProviderFactory providerFactory = (CachedProviderFactory) AppHelpers.logServiceProvider();
		dataSource = providerFactory.getCurrentSession();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		navigator = new ActionItemHelper(this);
		navigator.mode = ActionItemHelper.ViewMode.VIEWCLOCKS;
		// The mode value is kept so that onResume can restore currentMode each time the screen
		// comes back.
		viewMode = navigator.mode.value;
		currentMode = viewMode;
		
		sectionsVisible = true;
		
		// Restored clocks are non-null, so the first refreshClocks reuses them instead of
		// recalculating.
		if(savedInstanceState != null){
			// we need to get the ruleset type before we draw the content because it's used
			// to determine what fragment to display
			if(savedInstanceState.containsKey("ClockViewRulesetType")){
				rulesetType = new RulesetType(savedInstanceState.getInt("ClockViewRulesetType"));
			}
			driveTimeClock = savedInstanceState.getParcelable("driveTimeClockData");
			driveTimeRestBreakClock = savedInstanceState.getParcelable("driveTime_RestBreakClockData");
			dailyOnDutyClock = savedInstanceState.getParcelable("dailyOnDutyClockData");
			weeklyOnDutyClock = savedInstanceState.getParcelable("weeklyOnDutyClockData");
			weeklyElapsedClock = savedInstanceState.getParcelable("weeklyElapsedClockData");
			workshiftElapsedClock = savedInstanceState.getParcelable("workshiftElapsedClockData");
			dailyOffDutyClock = savedInstanceState.getParcelable("dailyOffDutyClockData");
			driveTimeSummary = savedInstanceState.getParcelable("driveTimeSummary_RestBreak");
			
			pcLimitHourClock = savedInstanceState.getParcelable("pcLimitHourClockData");
			pcLimitDistanceClock = savedInstanceState.getParcelable("pcLimitDistanceClockData");
		}

		// The clock fragment goes into content_fragment first; initContent then adds the recap
		// hours fragment to its own container.
		setContentView(R.layout.default_three_section_activity_layout);	
		showClockFragment();	
		
		initContent(savedInstanceState);
	}
	
	@Override
	public void findContentFragment(){
		super.findContentFragment();
		
		Fragment clockFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		
		if (isDutyRuleset())
			dutyClocksFrag = (DutyClocksTabbedFrag)clockFragment;
		else
			dotClocksFrag = (DOTClocksFrag)clockFragment;
		
		// A fresh engine is set before refreshClocks so that any recalculation starts from a new
		// DutyCalcEngine.
		controller = new DutyCalcEngine();
		refreshClocks();
	}
	
	public boolean isDutyRuleset(){
		// With feature settings disabled, the result is false and rulesetType is left untouched.
		if (!SessionState.getInstance().getFeatureSettings().enabled)
			return false;
		
		// This replaces rulesetType itself, so later calls and onSaveInstanceState use the
		// resolved status; for example, value 0 with a Canadian user status resolves to that
		// status and returns true.
		if( rulesetType.value == 0 )
			rulesetType = SessionState.getInstance().getCurrentUser().getCurrentStatus();

		return rulesetType.isCanadian();
	}
	
	public void showClockFragment(){
		Bundle b = new Bundle();
		
		// Both branches pass the ruleset name under "ruleset"; only the fragment class differs.
		if(isDutyRuleset()){
			DutyClocksTabbedFrag clocksFrag = new DutyClocksTabbedFrag();
			b.putString("ruleset", rulesetType.getName());
			clocksFrag.setArguments(b);
			loadContentFragment(clocksFrag, false);
		} else {
			DOTClocksFrag clocksFrag = new DOTClocksFrag();
			b.putString("ruleset", rulesetType.getName());
			clocksFrag.setArguments(b);
			loadContentFragment(clocksFrag, false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved as an int so that onCreate can rebuild the RulesetType before choosing a fragment.
		savedInstanceState.putInt("ClockViewRulesetType", rulesetType.value);
		
		savedInstanceState.putParcelable("driveTimeClockData", driveTimeClock);
		savedInstanceState.putParcelable("driveTime_RestBreakClockData", driveTimeRestBreakClock);
		savedInstanceState.putParcelable("dailyOnDutyClockData", dailyOnDutyClock);
		savedInstanceState.putParcelable("weeklyOnDutyClockData", weeklyOnDutyClock);
		savedInstanceState.putParcelable("weeklyElapsedClockData", weeklyElapsedClock);
		savedInstanceState.putParcelable("workshiftElapsedClockData", workshiftElapsedClock);
		savedInstanceState.putParcelable("dailyOffDutyClockData", dailyOffDutyClock);

		savedInstanceState.putParcelable("driveTimeSummary_RestBreak", driveTimeSummary);
		
		savedInstanceState.putParcelable("pcLimitHourClockData", pcLimitHourClock);
		savedInstanceState.putParcelable("pcLimitDistanceClockData", pcLimitDistanceClock);
	}
	
	@Override
	public void onRulesetChanged(RulesetType newRuleset) {
		boolean isShowDutyView = false;
		
		// When the ruleset value is the same, nothing changes and the current clocks stay.
		if(rulesetType.value != newRuleset.value){
			rulesetType = newRuleset;
			controller = new DutyCalcEngine();
			
			driveTimeRestBreakClock = null;
			driveTimeSummary = null;
			// Clearing driveTimeClock is what makes refreshClocks recalculate; the pc limit clocks
			// are rebuilt in that same pass.
			driveTimeClock = null;
			dailyOnDutyClock = null;
			weeklyOnDutyClock = null;
			weeklyElapsedClock = null;
			workshiftElapsedClock = null;
			dailyOffDutyClock = null;
			
			Fragment clockFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			// isAssignableFrom is true when the fragment's class equals the wanted class or is a
			// superclass of it; on a match the fragment is refreshed in place, otherwise
			// showClockFragment loads the other type.
			if(isDutyRuleset())
				isShowDutyView = clockFragment.getClass().isAssignableFrom(DutyClocksTabbedFrag.class);
			else 
				isShowDutyView = clockFragment.getClass().isAssignableFrom(DOTClocksFrag.class);
			
			if(isShowDutyView)
				refreshClocks();
			else
				showClockFragment();
		}
	}
	
	public void refreshClocks(){
		if (this.driveTimeClock == null) {
			DutyCalcEngine dutyEngine = (DutyCalcEngine)getController();
			// Each summary below is read from the engine after this recalculation for the current
			// rulesetType.
			dutyEngine.recalculateDuty(rulesetType);
			ClockDataHelper clockDataHelper = new ClockDataHelper();
			driveTimeClock = new ClockData(dutyEngine.getCycleSummary());
			dailyOnDutyClock = new ClockData(dutyEngine.getExemptSummary());
			weeklyOnDutyClock = new ClockData(dutyEngine.getWeeklyDutySummary());
			driveTimeSummary = dutyEngine.getRestBreakSummary();
			weeklyElapsedClock = new ClockData(dutyEngine.getWeeklyElapsedSummary());
			workshiftElapsedClock = new ClockData(dutyEngine.getWorkshiftElapsedSummary());
			dailyOffDutyClock = new ClockData(dutyEngine.getOffDutySummary());
			pcLimitHourClock = new ClockData(clockDataHelper.getPcHourData());
			pcLimitDistanceClock = new ClockData(ClockDataHelper.getPcDistanceData());
			// The rest-break clock is built only when a rest-break summary exists; otherwise it
			// keeps its previous value, which is null after a ruleset change.
			if(dutyEngine.getRestBreakSummary() != null)
				driveTimeRestBreakClock = new ClockData(dutyEngine.getRestBreakSummary());
		}
		
		// The duty fragment receives ten values, including the elapsed and off-duty clocks; the
		// DOT fragment receives seven.
		if (isDutyRuleset())
			dutyClocksFrag.setClocks(driveTimeClock, driveTimeRestBreakClock, dailyOnDutyClock, weeklyOnDutyClock, driveTimeSummary, weeklyElapsedClock, workshiftElapsedClock, dailyOffDutyClock, pcLimitHourClock, pcLimitDistanceClock);
		else
			dotClocksFrag.setClocks(driveTimeClock, driveTimeRestBreakClock, dailyOnDutyClock, weeklyOnDutyClock, driveTimeSummary, pcLimitHourClock, pcLimitDistanceClock);
	}
			
	/** Respond to context menu selection */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		onActionItemSelected(item.getItemId());
		super.onOptionsItemSelected(item);
		return true;
	}
	
	@Override
	public String getActionBarTitle() {
		return ActionItemHelper.getTitleFor(null);
	}

	@Override
	public void onActionItemSelected(int itemId) {
		// When navigation is allowed and the item maps to an intent, this screen finishes before
		// the target starts, so it does not stay behind.
		if(ActionItemHelper.canNavigate()){
			Intent intent = navigator.getIntentForItem(itemId);
			if(intent != null){
				finish();
				startActivity(intent);
			}
		}

		// Pending fragment transactions run immediately, whether or not navigation happened.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// While the session locks the back key, Back is consumed and does nothing here.
		if(SessionState.getInstance().backKeyLocked && keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume(){
		currentMode = viewMode;
		
		scheduleRefresh();
		super.onResume();
	}

	@Override
	public EmployeeLogService getAppComponent() {
		return dataSource;
	}

	@Override
	public void refresh() {
		this.refreshClocks();
		
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		
		Fragment recapHoursFrag = new RecapHoursFrag();
		replaceFragment(recapHoursFrag, R.id.recap_hours_fragment);
	}
}
