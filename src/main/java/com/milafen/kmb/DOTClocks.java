/*
 * Runs a screen that shows hours-of-service clocks computed by a DutyCalcEngine controller. During
 * content setup it builds ClockData values from the engine's summaries and from a ClockDataHelper.
 * It passes them to either a tabbed or a single clocks fragment, chosen by usesTabbedClocks, and
 * starts a one-second Timer that runs ClockUpdateTask; onPause cancels that timer.
 * checkHosViolations turns any of four clocks reaching zero into one forced audit upload per clock
 * kind. The menu toggles day and night display, which also sets screen brightness, or leaves for
 * the user switch or dashboard screens, and the back key is ignored.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import callbacks.ViewClocksCallbacks;
import com.milafen.kmb.fragments.DOTClocksFrag;
import com.milafen.kmb.fragments.DutyClocksTabbedFrag;
import com.milafen.kmb.fragments.RecapHoursFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.ClockData;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbui.R;
import app.datastore.EmployeeLogService;
import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.DutyCalcEngine;
import app.logs.CachedProviderFactory;
import app.state.SessionState;
import app.timesync.TimeSyncManager;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class DOTClocks extends BaseActivity implements ViewClocksCallbacks {

	/**
	 * Clocks at or below this many remaining milliseconds count as a likely violation in
	 * checkHosViolations.
	 */
	public static final int ZERO_VALUE = 0;

	// Handles time updates.
	public Timer refreshTimer;

	// Flags so that each kind of violation is logged and uploaded only once.
	public boolean driveViolationUploaded = false;
	/**
	 * Nothing in this class clears these flags, so a second violation of the same kind in the same
	 * activity instance is neither logged nor uploaded again.
	 */
	public boolean restBreakViolationUploaded = false;
	public boolean dailyDutyViolationUploaded = false;
	public boolean weeklyDutyViolationUploaded = false;

	// Fragment held onto with a weak reference.
	public WeakReference<DOTClocksFrag> dotClocksFragRef = null;
	/**
	 * findContentFragment sets only one of these two references, depending on usesTabbedClocks.
	 * get() can return null once the fragment is gone, so every use checks it.
	 */
	public WeakReference<DutyClocksTabbedFrag> dutyClocksTabbedFragRef = null;
	
	// Clock data shown by the fragments.
	public ClockData dutySummaryClock = null;
	/**
	 * Stays null when the engine has no rest break summary, and is then passed to the fragments as
	 * null.
	 */
	public ClockData driveClock = null;
	public ClockData shiftClock = null;
	public ClockData breakClock = null;
	public ClockData dailyDutyClock = null;
	public ClockData weeklyDutyClock = null;
	public ClockData cycleClock = null;
	/**
	 * These two come from ClockDataHelper rather than from the engine.
	 */
	public ClockData restartClock = null;
	public ClockData restartStaticClock = null;

	// Rest break summary and the data provider handed out to other classes.
	public DutySummary dutySummary = null;
	public EmployeeLogService dataProvider = null;
	
	
	/**
	 * Logs likely HOS violations and uploads the HOS audit data once per violation type.
	 * 
	 * @param driveClock
	 * @param restBreakClock
	 * @param onDutyCycleClock
	 * @param onDutyDayClock
	 */
	public final void checkHosViolations(ClockData driveClock, ClockData restBreakClock, ClockData onDutyCycleClock,
			ClockData onDutyDayClock) {
		// Collects whether any clock newly hit zero, so several violations found in one call lead
		// to only one upload. For example, drive and rest break both at 0 on a first call set two
		// flags, log two messages and upload once; a later call with the same values does nothing.
		boolean sendHosAudit = false;
		// Nothing is checked unless all clocks are present.
		if (null == driveClock || null == restBreakClock || null == onDutyCycleClock || null == onDutyDayClock)
			return;
		if (driveClock.getShiftMillis() <= ZERO_VALUE && !driveViolationUploaded) {
			sendHosAudit = true;
			driveViolationUploaded = true;
			com.milafen.kmbapi.controller.utility.ErrorLogger.logMessage("HOS Data requires upload due to likely drive time violation.", false);
		}
		if (restBreakClock.getShiftMillis() <= ZERO_VALUE && !restBreakViolationUploaded) {
			sendHosAudit = true;
			restBreakViolationUploaded = true;
			com.milafen.kmbapi.controller.utility.ErrorLogger.logMessage("HOS Data requires upload due to likely rest break violation.", false);
		}
		if (onDutyCycleClock.getShiftMillis() <= ZERO_VALUE && !dailyDutyViolationUploaded) {
			sendHosAudit = true;
			dailyDutyViolationUploaded = true;
			com.milafen.kmbapi.controller.utility.ErrorLogger.logMessage("HOS Data requires upload due to likely daily on duty time violation.", false);
		}
		if (onDutyDayClock.getShiftMillis() <= ZERO_VALUE && !weeklyDutyViolationUploaded) {
			sendHosAudit = true;
			weeklyDutyViolationUploaded = true;
			com.milafen.kmbapi.controller.utility.ErrorLogger.logMessage("HOS Data requires upload due to likely weekly on duty time violation.", false);
		}
		// Upload the HOS audit data if any violation was found.
		if (sendHosAudit) {
			DutyCalcEngine hosController = this.getHosController();
			// A static field, so it is shared by every DutyCalcEngine instance; it is raised
			// before forceFinalHosUpload is called.
			DutyCalcEngine.forceUploadRequested = true;
			hosController.forceFinalHosUpload();
			com.milafen.kmbapi.controller.utility.ErrorLogger.logMessage("Uploading HOS Audit Data.", false);
		}

	}
	
	@Override
	public final void initController() {
		// getHosController casts the controller back to DutyCalcEngine, so it must stay this type.
		controller = new DutyCalcEngine();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		keepScreenOn = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dotclocks);
		// The provider is looked up once per creation and then returned by getAppComponent.
		this.dataProvider = ((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession();
		// In night mode the screen starts dimmed: brightness 0 is recorded with brightnessChanged
		// set, the same pair handleMenuAction writes.
		if (nightMode) {
			screenBrightness = 0;
			brightnessChanged = true;

		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Menu item ids are handled as the same codes as action items; true is returned whatever
		// the super call reports.
		handleMenuAction(item.getItemId());
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Only initContent recreates the timer; a cancelled java.util.Timer cannot take new tasks,
		// so a fresh one is built there each time.
		if (null != refreshTimer) {
			// Stop refresh loop
			refreshTimer.cancel();
		}
	}

	@Override
	public final void onBackPressed() {
		//Blank, don't allow to escape 
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A pending unread message sends the user to RodsEntry with CLEAR_TOP. The flag is cleared
		// afterward either way, so the redirect happens once.
		if (RodsEntryBase.hasUnreadMessage) {
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		RodsEntryBase.hasUnreadMessage = false;

		// When a time check is forced, the clock sync runs 20 seconds later on this thread's
		// looper, and the background data load is skipped for this resume.
		if (TimeSyncManager.getInstance().forceCheck) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					TimeSyncManager.getInstance().performClockSync();
				}

			}, 20000L);
		} else {
			// Load the data in the background
			taskHolder.loadDataTask = new LoadDataTask(this);
			// Set before executeOnExecutor so the task sees it from the start;
			// THREAD_POOL_EXECUTOR runs it in parallel with other AsyncTasks instead of on the
			// serial default.
			taskHolder.loadDataTask.silentLoad = true;
			taskHolder.loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
	}
	
	@Override
	public final void findContentFragment() {
		super.findContentFragment();
		// The fragment is cast according to the current mode. If the setting changed after the
		// fragment was added, the cast throws ClassCastException.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		if (usesTabbedClocks()) {
			this.dutyClocksTabbedFragRef = new WeakReference<DutyClocksTabbedFrag>((DutyClocksTabbedFrag) f);
		} else {
			this.dotClocksFragRef = new WeakReference<DOTClocksFrag>((DOTClocksFrag) f);
		}
		loadData();
	}

	@Override
	public final void initContent(Bundle savedInstanceState) {
		// Set action bar
		setupActionBar();
		// The same usesTabbedClocks test decides which fragment is added here, which reference
		// findContentFragment fills, and which setter is called below.
		if (usesTabbedClocks())
			// Add the tabbed clocks fragment
			loadContentFragment(new DutyClocksTabbedFrag(), false);
		else
			// Add the Content Fragment
			loadContentFragment(new DOTClocksFrag(), false);
		getSupportFragmentManager().executePendingTransactions(); // placed now: the clocks below go to it

		// Add the recap hours fragment.
		replaceFragment(new RecapHoursFrag(), R.id.recap_hours_fragment);

		// Set clock data values.
		driveClock = new ClockData(this.getHosController().getCycleSummary());
		// Reset first, so a missing rest break summary leaves a null clock rather than one from an
		// earlier initContent call.
		this.dutySummaryClock = null;
		this.dutySummary = this.getHosController().getRestBreakSummary();
		if(this.dutySummary != null)
		{
			this.dutySummaryClock = new ClockData(this.dutySummary);
		}
		shiftClock = new ClockData(this.getHosController().getExemptSummary());
		breakClock = new ClockData(this.getHosController().getWeeklyDutySummary());
		dailyDutyClock = new ClockData(this.getHosController().getWeeklyElapsedSummary());
		weeklyDutyClock = new ClockData(this.getHosController().getWorkshiftElapsedSummary());
		cycleClock = new ClockData(this.getHosController().getOffDutySummary());

		// getPcHourData is called on an instance, while getPcDistanceData is static.
		ClockDataHelper clockDataHelper = new ClockDataHelper();
		restartClock = new ClockData(clockDataHelper.getPcHourData());
		restartStaticClock = new ClockData(ClockDataHelper.getPcDistanceData());
		
		// Load clock values into fragment.
		if (usesTabbedClocks()) {
			// Nothing is pushed if the reference was never set or the fragment is gone; the timer
			// below still starts.
			if (dutyClocksTabbedFragRef != null) {
				DutyClocksTabbedFrag f = dutyClocksTabbedFragRef.get();
				if (f != null)
				{
					boolean isFlagCSet = SessionState.getInstance().isHyrailEnabled();
					boolean isFlagBSet = SessionState.getInstance().isYardMoveEnabled();
					boolean isFlagDSet = SessionState.getInstance().isNonRegulatedEnabled();
					// Any one of hyrail, yard move or non-regulated being enabled marks the clocks
					// with a flag; for example, yard move alone gives true.
					boolean hasFlagSet = isFlagCSet || isFlagBSet || isFlagDSet;

					f.setClocksWithFlag(
							this.driveClock,
							this.dutySummaryClock,
	 						this.shiftClock, 
	 						this.breakClock, 
	 						this.dutySummary, 
	 						this.dailyDutyClock, 
	 						this.weeklyDutyClock, 
	 						this.cycleClock, 
	 						this.restartClock, 
	 						this.restartStaticClock,
	 						hasFlagSet);
				}
			}
		} else {
			if (dotClocksFragRef != null) {
				DOTClocksFrag f = dotClocksFragRef.get();
				if (f != null)
				{
					boolean isFlagCSet = SessionState.getInstance().isHyrailEnabled();
					boolean isFlagBSet = SessionState.getInstance().isYardMoveEnabled();
					boolean isFlagDSet = SessionState.getInstance().isNonRegulatedEnabled();
					boolean hasFlagSet = isFlagCSet || isFlagBSet || isFlagDSet;

					// The single-view fragment takes seven clocks plus the summary; the daily,
					// weekly and cycle clocks go only to the tabbed fragment.
					f.setClocksWithExempt(
							this.driveClock,
		 					this.dutySummaryClock,
		 					this.shiftClock,
		 					this.breakClock,
		 					this.dutySummary,
		 					this.restartClock,
		 					this.restartStaticClock,
		 					hasFlagSet);

				}
			}
		}		

		//  Setup clocks to update every second
		if (null != refreshTimer) {
			// Cancel any earlier timer so that repeated initContent calls do not leave two update
			// loops running.
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		// The first run comes one second after scheduling, then every second at a fixed rate; the
		// task receives this activity.
		refreshTimer.scheduleAtFixedRate(new ClockUpdateTask(this), 1000, 1000);
	}

	@Override
	public final String getActionItems() {
		// Labels are joined with commas in this order: day or night toggle first, then switch user
		// when there is more than one user, then dashboard. This matches the codes in
		// handleMenuAction.
		String q;

		if (nightMode) {
			q = this.getString(R.string.dotclocks_daylightmode);
		} else {
			q = this.getString(R.string.dotclocks_nightmode);
		}
		String currentDriversLoggedIn = "";

		// Only the nested if/else depends on this condition; the lines after it run for any user
		// count. With one user currentDriversLoggedIn stays empty, so appending it adds nothing.
		// For example, one user with dashboard on gives the toggle label, a comma and the
		// dashboard label.
		if (SessionState.getInstance().users.size() > 1)
			if (SessionState.getInstance().getCompanyConfig().isAdditionalUserMode()) {
				currentDriversLoggedIn = ",";
				currentDriversLoggedIn += this.getString(R.string.mnuadditionaluserswitch);
			} else {
				currentDriversLoggedIn = ",";
				currentDriversLoggedIn += this.getString(R.string.mnuteamdriverswitch);
			}
			q += currentDriversLoggedIn;
			if (SessionState.getInstance().getTripCache().dashboardEnabled) {
				q += ",";
				q += this.getString(R.string.lbldashboardtitle);
			}
			return q;
		}

    public final boolean usesTabbedClocks() {
    	// Both the trip cache setting and the current user's preference must be on; the user is
    	// not consulted when the setting is off.
    	if(SessionState.getInstance().getTripCache().tabbedClocksEnabled == false)
    	{
    		return false;
    	}
    	
    	return SessionState.getInstance().getCurrentUser().useTabbedClocks();
	}

	@Override
	public final void loadData() {
		this.getHosController().recalculateDuty(null);
	}

	@Override
	public final void onActionItemSelected(int itemCode) {
		handleMenuAction(itemCode);
	}

	public final void handleMenuAction(int itemCode) {
		// Case numbers depend on what the menu shows. With a team and a dashboard, 1 is switch
		// user and 2 is dashboard; otherwise 1 is whichever of the two exists and 2 is ignored.
		boolean hasTeam = SessionState.getInstance().users.size() > 1;
		boolean hasDashboard = SessionState.getInstance().getTripCache().dashboardEnabled;
		// If isMenuEnabled is false no action runs, but the brightness lines at the end still run.
		if (hasTeam && hasDashboard && isMenuEnabled()) {
			switch (itemCode) {
			case 1: // switch user
				finish();
				launchActivity(SwitchUser.class);
				break;
			case 2: // dashboard
				finish();
				launchActivity(Dashboard.class);
				break;
			case 0: // day / night mode
				if(usesTabbedClocks())
				{
					if(dutyClocksTabbedFragRef != null)
					{
						DutyClocksTabbedFrag f = dutyClocksTabbedFragRef.get();
						if(f != null)
						{
							// The mode flips only when the fragment exists, so a press with no
							// fragment leaves nightMode unchanged. Both tab fragments get their
							// theme before either gets brightness.
							nightMode = !nightMode;

							if(f.onDutyFrag != null)
							{
								f.onDutyFrag.applyTheme();
							}
							
							if(f.offDutyFrag != null)
							{
								f.offDutyFrag.applyTheme();
							}
							
							if(f.onDutyFrag != null)
							{
								f.onDutyFrag.applyBrightness();
							}
							
							if(f.offDutyFrag != null)
							{
								f.offDutyFrag.applyBrightness();
							}							
						}
					}
				}
				else
				{
					if (dotClocksFragRef != null) {
						DOTClocksFrag f = dotClocksFragRef.get();
						if (f != null) {
							nightMode = !nightMode;
							f.applyTheme();
							f.applyScreenBrightness();
						}
					}
				}
				// Rebuilds the menu so the toggle label from getActionItems matches the new mode.
				supportInvalidateOptionsMenu();
				break;
			}
		} else if (isMenuEnabled()) {
			switch (itemCode) {
			case 1: // switch user, or dashboard when there is no team
				if (hasTeam) {
					finish();
					launchActivity(SwitchUser.class);
				} else if (hasDashboard) {
					finish();
					launchActivity(Dashboard.class);
				}
				break;
			case 0: // day / night mode
				if(usesTabbedClocks())
				{
					if(dutyClocksTabbedFragRef != null)
					{
						DutyClocksTabbedFrag f = dutyClocksTabbedFragRef.get();
						if(f != null)
						{
							nightMode = !nightMode;

							if(f.onDutyFrag != null)
							{
								f.onDutyFrag.applyTheme();
							}
							
							if(f.offDutyFrag != null)
							{
								f.offDutyFrag.applyTheme();
							}
							
							if(f.onDutyFrag != null)
							{
								f.onDutyFrag.applyBrightness();
							}
							
							if(f.offDutyFrag != null)
							{
								f.offDutyFrag.applyBrightness();
							}							
						}
					}
				}
				else
				{
					if (dotClocksFragRef != null) {
						DOTClocksFrag f = dotClocksFragRef.get();
						if (f != null) {
							nightMode = !nightMode;
							f.applyTheme();
							f.applyScreenBrightness();
						}
					}
				}
				supportInvalidateOptionsMenu();
				break;
			}
		}

		// Brightness is rewritten after every call, including ones that finish the activity. Night
		// mode gives 0 and day mode -1; for example, turning night mode on writes 0 before
		// updateWindowBrightness runs.
		if (nightMode)
			screenBrightness = 0;
		else
			screenBrightness = -1;

		brightnessChanged = true;
		updateWindowBrightness();
	}

	public final DutyCalcEngine getHosController() {
		// The cast holds because initController creates a DutyCalcEngine.
		return (DutyCalcEngine) getController();
	}
	
	@Override
	public final EmployeeLogService getAppComponent() {
		// Returns the provider fetched in onCreate; it is null before onCreate reaches that line.
		return this.dataProvider;
	}

	/** The clocks follow the night mode and dim the screen. */
	@Override
	public boolean supportsNightMode() {
		return true;
	}

	/** The clock tabs cannot be switched while the vehicle moves. */
	public final boolean isTabsLocked() {
		// Reads the session's moving flag on each call, so the lock follows it with no caching
		// here.
		return SessionState.getInstance().movingDetected;
	}
}
