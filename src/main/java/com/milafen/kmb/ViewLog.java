/*
 * Hosts the log viewing screens in one activity. A navigation index goes to showFragment, which
 * loads the matching content fragment and records a screen code in currentFrag: 0–5 for the basic
 * screens, 103–108 for editors, edit log, edit requests and conveyance limits. When the loaded
 * fragment calls refresh, findOffDutyFragment binds its weak reference and picks the controller
 * for that code, then refreshCurrentFragment fills it from dataController for currentDate;
 * onDateSelected repeats that fill for a new day. The activity also saves trip info, edits
 * remarks, caches clock data across recreation, runs the deferral flow from onDeferralSubmit
 * through confirm dialogs to CreateDeferralTask, and downloads edit requests in
 * ReviewLogDownloadTask.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.milafen.kmb.fragments.DOTClocksFrag;
import com.milafen.kmb.fragments.DateSelectorFrag;
import com.milafen.kmb.fragments.DeferralEditFrag;
import com.milafen.kmb.fragments.DutyClocksTabbedFrag;
import com.milafen.kmb.fragments.EditLogFrag;
import com.milafen.kmb.fragments.PersonalConveyanceLimitsFrag;
import com.milafen.kmb.fragments.RecapHoursFrag;
import com.milafen.kmb.fragments.ReviewEditRequestsFrag;
import com.milafen.kmb.fragments.RptAvailHoursFrag;
import com.milafen.kmb.fragments.RptDailyHoursFrag;
import com.milafen.kmb.fragments.RptGridImageFrag;
import com.milafen.kmb.fragments.TripInfoFrag;
import com.milafen.kmb.fragments.ViewAdditionalHoursFrag;
import com.milafen.kmb.fragments.ViewLogRemarksEditFrag;
import com.milafen.kmb.fragments.ViewLogRemarksFrag;
import com.milafen.kmb.fragments.ViewTripInfoFrag;
import com.milafen.kmb.share.ClockData;
import com.milafen.kmb.share.GridState;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmb.share.ShowOmittedDataDialogRunnable;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.MotionPictureProduction;
import com.milafen.kmbapi.proxydata.TripInformation;
import com.milafen.kmbui.R;

import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.eld.mandate.AppContext;
import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.Counters;
import app.eld.mandate.DutyCalcEngine;
import app.eld.mandate.EmployeeLogEldEventDeferralController;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.MotionPictureLookup;
import app.datastore.EmployeeLogService;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.DatabaseQueryExecutor;
import android.database.Cursor;
import solretix.DeferralResult;
import events.EventStatus;
import events.EventType;
import interfaces.ClockParentActions;
import interfaces.DOTClocksFragActions;
import interfaces.DateSelectorFragActions;
import interfaces.DeferralEditFragActions;
import interfaces.DeferralEditFragControllerMethods;
import interfaces.DutyClocksFragActions;
import interfaces.EditLogFragActions;
import interfaces.LeftNavFragActions;
import interfaces.PersonalConveyanceLimitsFragActions;
import interfaces.RecapHoursFragActions;
import interfaces.RecapHoursFragControllerMethods;
import interfaces.ReviewEditRequestsFragActions;
import interfaces.ReviewEditRequestsFragControllerMethods;
import interfaces.RptAvailHoursFragActions;
import interfaces.RptDailyHoursFragActions;
import interfaces.RptGridImageFragActions;
import interfaces.TripInfoFragActions;
import interfaces.TripInfoFragControllerMethods;
import interfaces.ViewAdditionalHoursFragActions;
import interfaces.ViewLogActions;
import interfaces.ViewLogRemarksEditFragActions;
import interfaces.ViewLogRemarksEditFragControllerMethods;
import interfaces.ViewLogRemarksFragActions;
import interfaces.ViewLogRemarksFragControllerMethods;
import interfaces.ViewTripInfoFragActions;
import app.ui.listeners.DispatchClickListener;
import listeners.EditLogClickListener;
import app.ui.listeners.EditLogLinkClickListener;
import app.ui.listeners.RptGridImageDialogClickListener;
import app.logcontroller.EldEventProvider;
import app.logcontroller.EmployeeLogControllerBase;
import app.rules.CddDeferral;
import app.rules.CodedValue;
import app.rules.DeferralStatus;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;
import app.state.SessionState;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the callback interfaces of the hosted fragments, so each fragment calls back into
 * this activity. Fragments are held through WeakReference fields; the fields without an
 * initializer stay null until findOffDutyFragment or showDateSelector assigns them. Adding a
 * screen code means adding matching cases in showFragment, selectController, findOffDutyFragment,
 * refreshCurrentFragment and, where it has editor state, onSaveInstanceState.
 */
public class ViewLog extends OffDutyBaseActivity implements TripInfoFragActions, TripInfoFragControllerMethods,
		DeferralEditFragActions, DeferralEditFragControllerMethods, ReviewEditRequestsFragActions,
		ReviewEditRequestsFragControllerMethods, RecapHoursFragActions, RecapHoursFragControllerMethods,
		ViewLogRemarksEditFragActions, ViewLogRemarksEditFragControllerMethods, ViewLogRemarksFragActions,
		ViewLogRemarksFragControllerMethods, ViewTripInfoFragActions, DateSelectorFragActions, DOTClocksFragActions,
		RptGridImageFragActions, ViewAdditionalHoursFragActions, EditLogFragActions, LeftNavFragActions,
		DutyClocksFragActions, ClockParentActions, PersonalConveyanceLimitsFragActions, RptAvailHoursFragActions,
		ViewLogActions, RptDailyHoursFragActions, app.ui.callbacks.ViewPCLimitsControllerMethods,
		actions.SaveDeferralFragActions, actions.CancelDeferralFragActions {

	public static final int DEFAULT_INDEX;

	/**
	 * Cached clock values. refreshClocks builds all of them only while driveTimeClockData is null,
	 * and clearClockData empties them. onSaveInstanceState writes them, and onCreate reads them
	 * back, only when the screen code was 2 at save time.
	 */
	public ClockData weeklyElapsedClockData;
	public ClockData workshiftElapsedClockData;
	public ClockData dailyOffDutyClockData;
	public ClockData pcLimitHourClockData;
	public ClockData pcLimitDistanceClockData;
	public DutySummary driveTimeSummary;
	/**
	 * Code of the content screen shown. 0 is the grid, 1 available hours, 2 clocks, 3 daily hours,
	 * 4 trip info and 5 remarks in both layouts. 103 is the trip info editor, 104 the remark
	 * editor, 105 edit log, 106 edit requests, 107 the deferral editor and 108 conveyance limits.
	 * selectController, findOffDutyFragment, refreshCurrentFragment, navigateBack and
	 * onSaveInstanceState all switch on it.
	 */
	public int currentFrag;
	/**
	 * Navigation index last passed to showFragment. showFragment compares it with 999999999 before
	 * moving the navigation highlight.
	 */
	public int lastFragIndex;
	/**
	 * While true, the next refreshRemarkText call only clears this flag and leaves the remark text
	 * as it is. It is set in onCreate and whenever the remark editor or deferral editor is bound.
	 */
	public boolean skipRemarkRefresh;
	/**
	 * Set in initContent. setExemptLogVisible dereferences it, so that method needs initContent to
	 * have run first.
	 */
	public WeakReference<TextView> exemptLogLabel;
	public String title;
	/**
	 * Position of the selected day in the date selector. showDateSelector passes it to each new
	 * selector and onCreate restores it. The edit log refresh also uses it as the list selection.
	 */
	public int selectedDatePosition;
	/**
	 * Deferral status of the current date's log, computed by updateDeferralUi. Case 107 of
	 * refreshCurrentFragment hands it to the deferral editor. It stays null until updateDeferralUi
	 * has run with a live grid fragment under the Canadian mandate.
	 */
	public DeferralResult deferralResult;
	/**
	 * Weak references to the hosted fragments, so this activity does not keep a replaced fragment
	 * alive. get() may return null, and most callers check the result before using it.
	 */
	public WeakReference<TripInfoFrag> tripInfoFrag;
	public WeakReference<ViewTripInfoFrag> viewTripInfoFrag;
	public WeakReference<DOTClocksFrag> dotClocksFrag;
	public WeakReference<DutyClocksTabbedFrag> dutyClocksTabbedFrag;
	public WeakReference<RptAvailHoursFrag> rptAvailHoursFrag;
	/**
	 * Starts as an empty reference, so refreshCurrentFragment and updateDeferralUi get null from
	 * get() before findOffDutyFragment binds a real fragment, instead of dereferencing a null
	 * field.
	 */
	public WeakReference<RptGridImageFrag> rptGridImageFrag = new WeakReference<>(null);
	public WeakReference<ViewAdditionalHoursFrag> viewAdditionalHoursFrag = new WeakReference<>(null);
	public WeakReference<ViewLogRemarksFrag> viewLogRemarksFrag = new WeakReference<>(null);
	public WeakReference<ViewLogRemarksEditFrag> viewLogRemarksEditFrag;
	public WeakReference<DeferralEditFrag> deferralEditFrag;
	public WeakReference<EditLogFrag> editLogFrag = new WeakReference<>(null);
	public WeakReference<ReviewEditRequestsFrag> reviewEditRequestsFrag;
	public WeakReference<DateSelectorFrag> dateSelectorFrag;
	public ClockData driveTimeClockData;
	public ClockData driveTimeRestBreakClockData;
	public ClockData dailyOnDutyClockData;
	public ClockData weeklyOnDutyClockData;
	/**
	 * Read from the intent extras. When true, the close item in showFragment finishes this
	 * activity without relaunching RodsEntry.
	 */
	public boolean comeFromLogout = false;
	/**
	 * Current log session, assigned in selectController. Log lookups by date, trip saves, the
	 * open-log check and edit request syncing all go through it. onCreate calls selectController
	 * before showFragment, so the field is set before fragments load.
	 */
	public EmployeeLogService dataController = null;
	/**
	 * Grid drawing state. refreshCurrentFragment fills it in case 0, and onSaveInstanceState saves
	 * it into the bundle while the grid is shown.
	 */
	public final GridState gridState = new GridState();
	/**
	 * Navigation index of the shown item. onCreate first restores it from the saved bundle, then
	 * overrides it with the initialFragIndex intent extra when extras exist.
	 */
	public int currentItemIndex = 0;
	/**
	 * Selected day. It stays null until a date is selected, or until findOffDutyFragment defaults
	 * it to the home terminal clock time.
	 */
	public Date currentDate = null;
	public String selectorTitle = "";
	/**
	 * Read from the intent extras and copied onto EditLogFrag on each edit log refresh.
	 */
	public boolean isEditDeferralMode = false;
	/**
	 * Ruleset used by the clocks. A value of 0 means none has been chosen; usesDutyClocks then
	 * replaces it with the user's current status. setRuleset resets the clocks when the value
	 * changes.
	 */
	public RulesetType ruleset = new RulesetType(0);
	/**
	 * Copy of the Canadian mandate flag, taken once in onCreate. When true, a log that has
	 * additional hours is shown in the additional hours pane instead of the grid or edit list.
	 */
	public boolean deferralsEnabled = false;

	static {
		DEFAULT_INDEX = 0;
	}

	/**
	 * The navigation has the Canadian items (deferral) ahead of the edit items, so every later
	 * item index is one higher.
	 */
	public static boolean hasExtraFragment() {
		return isCanadaEnabled();
	}

	/**
	 * True only when the trip cache has the Canadian mandate on and the user's current status is
	 * Canadian. It chooses which of the two navigation layouts showFragment uses. It also sets
	 * where navigateBack returns from the remark editor and which index resetToDefaultView picks.
	 */
	public static boolean isCanadaEnabled() {
		return SessionState.getInstance().getTripCache().canadianMandate
				&& SessionState.getInstance().getCurrentUser().getCurrentStatus().isCanadian();
	}

	/**
	 * Reads the trip info editor's fields and saves them through dataController.saveTrip; empty
	 * text fields become null. Returns false when the editor fragment is gone. It also returns
	 * false when the auto-save switch is shown and checked but dataController has no logs; by then
	 * the trip has already been saved, and the enabled flag is left unchanged.
	 */
	@Override
	public final boolean saveData() {
		TripInfoFrag tripInfoFragment = tripInfoFrag.get();
		boolean saved = false;
		if (tripInfoFragment != null) {
			CddDeferral noDeferral = new CddDeferral(0);
			// A selected position maps the adapter item's label to a deferral through
			// CddDeferral.fromLabel. Position -1 (nothing selected) falls back to the value 0
			// deferral.
			CddDeferral selectedDeferral = tripInfoFragment.viewHolder.spnDeferredDays.getSelectedItemPosition() >= 0
					? CddDeferral.fromLabel(tripInfoFragment.deferredDaysAdapter
							.getItem(tripInfoFragment.viewHolder.spnDeferredDays.getSelectedItemPosition()).toString())
					: noDeferral;
			String trailerNumber = tripInfoFragment.viewHolder.txtTrailer.getText().toString();
			String trailerPlate = tripInfoFragment.viewHolder.txtTrailerPlate.getText().toString();
			String shipmentInfo = tripInfoFragment.viewHolder.txtShipmentInfo.getText().toString();
			String vehiclePlate = tripInfoFragment.viewHolder.txtVehiclePlate.getText().toString();
			String tractorNumber = tripInfoFragment.viewHolder.txtTractorNumber.getText().toString();
			boolean usesMotionPicture = SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled();
			String productionId;
			String authorityId;
			// Production and authority ids only come from the productions spinner when the company
			// config enables the feature and an item is selected. Otherwise both stay null.
			if (usesMotionPicture && tripInfoFragment.viewHolder.spnProductions.getSelectedItem() != null) {
				MotionPictureProduction production = (MotionPictureProduction) tripInfoFragment.viewHolder.spnProductions.getSelectedItem();
				productionId = production.getMotionPictureProductionId();
				authorityId = production.getMotionPictureAuthorityId();
			} else {
				authorityId = null;
				productionId = null;
			}

			TripInformation tripInformation = new TripInformation();
			tripInformation.setTractorNumber(TextUtils.isEmpty(tractorNumber) ? null : tractorNumber);
			tripInformation.setTrailerNumber(TextUtils.isEmpty(trailerNumber) ? null : trailerNumber);
			tripInformation.setShipmentInfo(TextUtils.isEmpty(shipmentInfo) ? null : shipmentInfo);
			tripInformation.setVehiclePlate(TextUtils.isEmpty(vehiclePlate) ? null : vehiclePlate);
			tripInformation.setTrailerPlate(TextUtils.isEmpty(trailerPlate) ? null : trailerPlate);
			tripInformation.setMotionPictureProductionId(TextUtils.isEmpty(productionId) ? null : productionId);
			tripInformation.setMotionPictureAuthorityId(TextUtils.isEmpty(authorityId) ? null : authorityId);
			dataController.saveTrip(tripInformation, tripInfoFragment.viewHolder.chkReturnToWorkLocation.isChecked(),
					selectedDeferral, tripInfoFragment.viewHolder.chkIsHaulingExplosives.isChecked(),
					tripInfoFragment.viewHolder.chkOilfieldOperation.isChecked(), tripInfoFragment.viewHolder.chkIs30MinRestBreakExempt.isChecked());

			// The auto-save switch only counts while visible: checked enables the controller's
			// flag, unchecked disables it, and a hidden switch leaves the flag as it was.
			if (tripInfoFragment.viewHolder.chkAutoSavePrevious24Hr.getVisibility() == View.VISIBLE) {
				if (tripInfoFragment.viewHolder.chkAutoSavePrevious24Hr.isChecked()) {
					if (!dataController.hasLogs()) {
						return saved;
					}
					dataController.setEnabled(true);
				} else {
					dataController.setEnabled(false);
				}
			}
			saved = true;
		}
		return saved;
	}

	@Override
	public final void refreshExemptLogLabel() {
		// Follows the session's current log, not the log of the date picked on this screen.
		setExemptLogVisible(SessionState.getInstance().currentLog.isExemptLog());
	}

	/**
	 * Called by other controls to switch content fragments.
	 */
	@Override
	public final void showFragment(int itemId) {
		// Both layouts map navigation indexes to the same screens. The Canadian layout inserts
		// conveyance limits at index 5, so remarks, edit log, edit requests and the close item sit
		// one index later. Each case sets currentFrag to the screen code that findOffDutyFragment
		// later binds against. For example, index 6 yields code 5 (remarks) here but code 105
		// (edit log) in the other layout.
		if (isCanadaEnabled()) {
			/********** c a n a d a  **************/
			switch (itemId) {
			case 0:
				currentFrag = 0;
				RptGridImageFrag gridFragment = new RptGridImageFrag();
				gridFragment.setArguments(new Bundle());
				// The grid also loads the additional hours pane and a date selector.
				// refreshCurrentFragment later decides whether the grid or the additional hours
				// pane is visible.
				loadContentFragment(gridFragment, false);
				replaceFragment(new ViewAdditionalHoursFrag(), R.id.additionalhours_fragment);
				showDateSelector(getResources().getString(R.string.viewLog_Grid));
				this.currentItemIndex = itemId;
				break;
			case 1:
				currentFrag = 1;
				loadContentFragment(new RptAvailHoursFrag(), false);
				this.currentItemIndex = itemId;
				break;
			case 2:
				currentFrag = 2;
				// Clock data is cleared first so that refreshClocks recomputes it for the clocks
				// fragment about to load, instead of reusing cached values.
				clearClockData();
				showClocksFragment();
				replaceFragment(new RecapHoursFrag(), R.id.recap_hours_fragment);
				this.currentItemIndex = itemId;
				break;
			case 3:
				currentFrag = 3;
				loadContentFragment(new RptDailyHoursFrag(), false);
				replaceFragment(new RecapHoursFrag(), R.id.recap_hours_fragment);
				this.currentItemIndex = itemId;
				break;
			case 4:
				currentFrag = 4;
				loadContentFragment(new ViewTripInfoFrag(), false);
				this.currentItemIndex = itemId;
				break;
			case 5:
				// Conveyance limits uses code 108, which keeps codes 0–5 meaning the same screen
				// in both layouts.
				currentFrag = 108;
				loadContentFragment(new PersonalConveyanceLimitsFrag(), false);
				this.currentItemIndex = itemId;
				break;
			case 6:
				currentFrag = 5;
				loadContentFragment(new ViewLogRemarksFrag(), false);
				showDateSelector(getResources().getString(R.string.lblviewlogremarks));
				this.currentItemIndex = itemId;
				break;
			case 7:
				currentFrag = 105;
				loadContentFragment(new EditLogFrag(), false);
				showDateSelector(getResources().getString(R.string.editLog));
				replaceFragment(new ViewAdditionalHoursFrag(), R.id.additionalhours_fragment);
				currentItemIndex = itemId;
				break;
			case 8:
				currentFrag = 106;
				loadContentFragment(new ReviewEditRequestsFrag(), false);
				currentItemIndex = itemId;
				break;
			// Close item. It finishes this activity and clears the off-duty flag. RodsEntry is
			// relaunched on a cleared task top unless the screen was opened from logout.
			case 9:
				this.finish();
				OffDutyBaseActivity.setOffDutyFlag(false);
				if (!comeFromLogout) {
					launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				break;
			default:
				break;
			}
		} else {
			/********** n o - c a n a d a  **************/
			switch (itemId) {
			case 0:
				currentFrag = 0;
				RptGridImageFrag gridFragment = new RptGridImageFrag();
				gridFragment.setArguments(new Bundle());
				loadContentFragment(gridFragment, false);
				replaceFragment(new ViewAdditionalHoursFrag(), R.id.additionalhours_fragment);
				showDateSelector(getResources().getString(R.string.viewLog_Grid));
				this.currentItemIndex = itemId;
				break;
			case 1:
				currentFrag = 1;
				loadContentFragment(new RptAvailHoursFrag(), false);
				this.currentItemIndex = itemId;
				break;
			case 2:
				currentFrag = 2;
				clearClockData();
				showClocksFragment();
				replaceFragment(new RecapHoursFrag(), R.id.recap_hours_fragment);
				this.currentItemIndex = itemId;
				break;
			case 3:
				currentFrag = 3;
				loadContentFragment(new RptDailyHoursFrag(), false);
				replaceFragment(new RecapHoursFrag(), R.id.recap_hours_fragment);
				this.currentItemIndex = itemId;
				break;
			case 4:
				currentFrag = 4;
				loadContentFragment(new ViewTripInfoFrag(), false);
				this.currentItemIndex = itemId;
				break;
			case 5:
				currentFrag = 5;
				loadContentFragment(new ViewLogRemarksFrag(), false);
				showDateSelector(getResources().getString(R.string.lblviewlogremarks));
				this.currentItemIndex = itemId;
				break;
			case 6:
				currentFrag = 105;
				loadContentFragment(new EditLogFrag(), false);
				showDateSelector(getResources().getString(R.string.editLog));
				replaceFragment(new ViewAdditionalHoursFrag(), R.id.additionalhours_fragment);
				currentItemIndex = itemId;
				break;
			case 7:
				currentFrag = 106;
				loadContentFragment(new ReviewEditRequestsFrag(), false);
				currentItemIndex = itemId;
				break;
			case 8:
				this.finish();
				OffDutyBaseActivity.setOffDutyFlag(false);
				if (!comeFromLogout) {
					launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				break;
			default:
				break;
			}
		}
		// The highlight only moves for a screen index up to edit log (7 with the Canadian layout,
		// 6 without) and only when the previous index was 999999999. For example, lastFragIndex
		// 999999999 and itemId 3 select item 3; lastFragIndex 2 and itemId 3 leave the highlight
		// alone.
		if (itemId <= (isCanadaEnabled() ? 7 : 6) && lastFragIndex == 999999999 && itemId != 999999999) {
			selectedNavIndex = itemId;
			updateNavigation();
		}

		lastFragIndex = itemId;
		// Runs the queued fragment transactions now, so the new content fragment is attached
		// before this method returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Opens the remark editor as code 104. saveRemark and navigateBack later leave it for the
	 * remarks list.
	 */
	@Override
	public final void showRemarksEditor() {
		loadContentFragment(new ViewLogRemarksEditFrag(), false);
		currentFrag = 104;
	}

	/**
	 * Update the fragments based on the selected date
	 */
	@Override
	public final void onDateSelected(Date date, int position) {
		// The position is kept so that a date selector created later, or after recreation, opens
		// on the same day.
		currentDate = date;
		selectedDatePosition = position;
		refreshCurrentFragment();
	}

	/**
	 * Update the controller for the current fragment.
	 */
	@Override
	public final void selectController() {
		// Resets dataController to the current cached session on every call, then picks controller
		// by currentFrag. A fresh DutyCalcEngine serves available hours (1) and clocks (2). A new
		// LogEntryController serves remarks (5), the remark editor (104), the deferral editor
		// (107) and conveyance limits (108). The session serves the others. Codes without a case
		// leave controller unchanged.
		EmployeeLogService logController = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
		dataController = logController;
		switch (currentFrag) {
		case 0:
			controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			showDateSelector(getResources().getString(R.string.viewLog_Grid));
			break;
		case 1:
			controller = new DutyCalcEngine();
			break;
		case 2:
			controller = new DutyCalcEngine();
			// Screens 2 and 3 also reload the recap hours pane beside the content.
			replaceFragment(new RecapHoursFrag(), R.id.recap_hours_fragment);
			break;
		case 3:
			controller = logController;
			replaceFragment(new RecapHoursFrag(), R.id.recap_hours_fragment);
			break;
		case 4:
			controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			break;
		case 5:
			controller = new LogEntryController();
			break;
		case 103:
			controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			break;
		case 104:
			controller = new LogEntryController();
			break;
		case 105:
			controller = logController;
			showDateSelector(getResources().getString(R.string.editLog));
			break;
		case 106:
			controller = logController;
			break;
		case 107:
			controller = new LogEntryController();
			break;
		case 108:
			controller = new LogEntryController();
			break;
		default:
			break;
		}
	}

	/**
	 * Only acts while the grid fragment is live and the Canadian mandate is on. It computes the
	 * deferral status of the current date's log and persists a stored deferral that the status no
	 * longer permits, and the next day's as well. It then shows or hides the grid's deferral
	 * controls, and opens an alert if a deferral was affected. refreshCurrentFragment calls it
	 * after loading the grid and on the edit log screen.
	 */
	public final void updateDeferralUi() {
		if (rptGridImageFrag != null) {
			RptGridImageFrag rptGridImageFragment = rptGridImageFrag.get();
			if (rptGridImageFragment != null) {
				if (!SessionState.getInstance().getTripCache().canadianMandate) {
					return;
				}

				EmployeeLog currentDateLog = dataController.getLogOnDate(currentDate);
				EmployeeLogEldEventDeferralController deferralController = ((AppContext) AppContext.getInstance()).getDeferralController();
				// Stored on the activity as well as on the fragment, so case 107 of
				// refreshCurrentFragment can pass it on to the deferral editor.
				deferralResult = EmployeeLogEldEventDeferralController.getDeferralStatus(currentDateLog);

				// Remove an existing deferral when the day no longer allows one
				boolean deferralStatusChanged;
				EmployeeLogEldEventDeferral currentLogDeferral;
				// Any status other than DeferralAllowed or DayTwoDeferral triggers
				// persistLogDeferral for the day's log and marks the status as changed. This
				// happens only when a stored deferral exists whose off-duty deferral status is not
				// 0. The assignment inside the condition runs only after both status checks pass.
				if (deferralResult.status != DeferralStatus.DeferralAllowed
						&& deferralResult.status != DeferralStatus.DayTwoDeferral
						&& (currentLogDeferral = deferralController.getDeferralForLog(currentDateLog.getPrimaryKey())) != null
						&& currentLogDeferral.getOffDutyTimeDeferralStatus() != 0) {
					EmployeeLogEldEventDeferralController.persistLogDeferral(SessionState.getInstance().getCurrentUser(), currentDateLog, currentLogDeferral);
					deferralStatusChanged = true;
				} else {
					deferralStatusChanged = false;
				}

				if (deferralStatusChanged) {
					// After a change, the following day is checked too. If its log has deferral
					// type value 2, its own stored deferral is persisted again.
					EmployeeLog nextDateLog = EmployeeLogEldEventDeferralController.getLogForDate(DateFormats.addDays(currentDate, 1));
					if (nextDateLog != null && nextDateLog.getCanadaDeferralType().value == 2) {
						EmployeeLogEldEventDeferralController.persistLogDeferral(SessionState.getInstance().getCurrentUser(), nextDateLog, deferralController.getDeferralForLog(nextDateLog.getPrimaryKey()));
					}
				}

				DeferralResult result = deferralResult;
				// statusChanged travels with the result to the grid fragment and decides below
				// whether the alert dialog is shown.
				result.statusChanged = deferralStatusChanged;
				rptGridImageFragment.deferralResult = result;

				String dialogMessage = "";
				// binding is null while the grid's view does not exist. In that case only the
				// alert step below runs.
				if (rptGridImageFragment.binding != null) {
					// Show deferral summary message
					if (SessionState.getInstance().getTripCache().canadianMandate
							&& rptGridImageFragment.deferralResult.status != DeferralStatus.NonDeferrableRuleset) {
						rptGridImageFragment.binding.deferralLayout.setVisibility(View.VISIBLE);
						rptGridImageFragment.binding.deferredTimeText.setVisibility(View.GONE);
						rptGridImageFragment.binding.deferralButton.setVisibility(View.GONE);
						String deferralMessage;
						switch (rptGridImageFragment.deferralResult.status) {
						case TomorrowDayOneDeferral:
							deferralMessage = SessionState.getString(com.milafen.kmbapi.R.string.deferralForDayOneNotAllowed);
							break;
						case NonDeferrableRuleset:
							deferralMessage = SessionState.getString(com.milafen.kmbapi.R.string.deferralNotAllowedMustUseCanadianSouthRuleset);
							break;
						case NoDeferrableTime:
							deferralMessage = SessionState.getString(com.milafen.kmbapi.R.string.deferralNotAllowedNoDeferrableHours);
							break;
						default:
							deferralMessage = "";
							break;
						}
						// Blocking statuses show their message and nothing else. Otherwise the
						// button appears unless the log's deferral type value is 2. Value 1
						// relabels the button as edit, and any non-zero value shows the deferred
						// time with the type's description.
						if (!deferralMessage.isEmpty()) {
							rptGridImageFragment.binding.deferralMessageText.setVisibility(View.VISIBLE);
							rptGridImageFragment.binding.deferralMessageText.setText(deferralMessage);
						} else {
							boolean day2Log = rptGridImageFragment.employeeLog.getCanadaDeferralType().value == 2;
							if (!day2Log) {
								rptGridImageFragment.binding.deferralButton.setVisibility(View.VISIBLE);
							}

							CodedValue deferralOnLog = new CddDeferral(rptGridImageFragment.employeeLog.getCanadaDeferralType().value);
							if (deferralOnLog.value == 1) {
								rptGridImageFragment.binding.deferralButton.setText(R.string.btneditdeferral);
							}

							if (deferralOnLog.value != 0) {
								EmployeeLogEldEventDeferral currentDeferral = new EmployeeLogEldEventDeferralController()
										.getDeferralForLog(rptGridImageFragment.employeeLog.getPrimaryKey());
								int deferredHours;
								int deferredMinutes;
								if (currentDeferral != null) {
									// Stored minutes are split for display; for example, 150 gives
									// 2 hours and 30 minutes. A missing deferral record shows 0
									// and 0.
									deferredHours = currentDeferral.getOffDutyTimeDeferred() / 60;
									deferredMinutes = currentDeferral.getOffDutyTimeDeferred() % 60;
								} else {
									deferredMinutes = 0;
									deferredHours = 0;
								}
								rptGridImageFragment.binding.deferredTimeText.setVisibility(View.VISIBLE);
								rptGridImageFragment.binding.deferredTimeText.setText(String.format(
										SessionState.getString(com.milafen.kmbapi.R.string.msgtimedeferredTime), " ",
										Integer.valueOf(deferredHours), Integer.valueOf(deferredMinutes)));
								rptGridImageFragment.binding.deferralMessageText.setVisibility(View.VISIBLE);
								rptGridImageFragment.binding.deferralMessageText.setText(deferralOnLog.getDescription());
							} else {
								rptGridImageFragment.binding.deferralMessageText.setVisibility(View.GONE);
							}
						}
					} else {
						rptGridImageFragment.binding.deferralLayout.setVisibility(View.GONE);
						rptGridImageFragment.binding.deferralMessageText.setVisibility(View.GONE);
						rptGridImageFragment.binding.deferredTimeText.setVisibility(View.GONE);
						rptGridImageFragment.binding.deferralButton.setVisibility(View.GONE);
					}
				}

				// The alert is built on the activity held by SessionState. Statuses other than the
				// two listed produce an empty message, though the alert is still shown.
				if (result.statusChanged) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SessionState.getInstance().getActivity());
					alertDialog.setTitle(R.string.msg_title_alert);
					switch (rptGridImageFragment.deferralResult.status) {
					case NonDeferrableRuleset:
						dialogMessage = SessionState.getString(com.milafen.kmbapi.R.string.activeDeferralRemovedIncompatibleRuleset);
						break;
					case NoDeferrableTime:
						dialogMessage = SessionState.getString(com.milafen.kmbapi.R.string.activeDeferralRemovedNoDeferrableTime);
						break;
					default:
						break;
					}
					alertDialog.setMessage(dialogMessage);
					alertDialog.setPositiveButton(android.R.string.ok, new RptGridImageDialogClickListener());
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Binds dateSelectorFrag from the date navigation container only when no reference exists yet.
	 * A reference already made by showDateSelector is kept, even if its fragment is gone.
	 */
	public final void ensureDateSelector() {
		if (dateSelectorFrag == null) {
			dateSelectorFrag = new WeakReference<>((DateSelectorFrag) getSupportFragmentManager()
					.findFragmentById(R.id.datenav_fragment));
		}
	}

	/**
	 * Maps editor codes back to their screen: trip info editor to trip info (4), remark editor to
	 * remarks (6 with the Canadian layout, 5 without), deferral editor to grid (0). The fragment
	 * is loaded here and again when showFragment receives that value as a navigation index. For
	 * example, 104 in the Canadian layout becomes 6, and showFragment(6) loads remarks as code 5.
	 * A code above 9 matches no showFragment case, so only lastFragIndex changes.
	 */
	public final void navigateBack() {
		switch (currentFrag) {
		case 103:
			currentFrag = 4;
			loadContentFragment(new ViewTripInfoFrag(), false);
			break;
		case 104:
			currentFrag = isCanadaEnabled() ? 6 : 5;
			loadContentFragment(new ViewLogRemarksFrag(), false);
			break;
		case 107:
			currentFrag = 0;
			loadContentFragment(new RptGridImageFrag(), false);
			break;
		default:
			break;
		}
		showFragment(currentFrag);
	}

	/**
	 * Recomputes only when driveTimeClockData is null, meaning after clearClockData or on first
	 * use; otherwise cached or bundle-restored values are reused. Recomputing casts controller to
	 * DutyCalcEngine, which selectController and findOffDutyFragment set for code 2. The result
	 * goes to whichever clocks fragment usesDutyClocks selects, and only if that fragment is still
	 * live.
	 */
	public final void refreshClocks() {
		if (driveTimeClockData == null) {
			DutyCalcEngine dutyCalcEngine = (DutyCalcEngine) getController();
			ClockDataHelper clockDataHelper = new ClockDataHelper();

			// recalculateDuty must run with the activity's ruleset before any summary below is
			// read.
			dutyCalcEngine.recalculateDuty(this.ruleset);

			driveTimeClockData = new ClockData(dutyCalcEngine.getCycleSummary());
			dailyOnDutyClockData = new ClockData(dutyCalcEngine.getExemptSummary());
			weeklyOnDutyClockData = new ClockData(dutyCalcEngine.getWeeklyDutySummary());
			driveTimeSummary = dutyCalcEngine.getRestBreakSummary();
			weeklyElapsedClockData = new ClockData(dutyCalcEngine.getWeeklyElapsedSummary());
			workshiftElapsedClockData = new ClockData(dutyCalcEngine.getWorkshiftElapsedSummary());
			dailyOffDutyClockData = new ClockData(dutyCalcEngine.getOffDutySummary());
			pcLimitHourClockData = new ClockData(clockDataHelper.getPcHourData());
			pcLimitDistanceClockData = new ClockData(ClockDataHelper.getPcDistanceData());

			// The rest break clock is only created when a drive time summary exists
			if (dutyCalcEngine.getRestBreakSummary() != null) {
				driveTimeRestBreakClockData = new ClockData(dutyCalcEngine.getRestBreakSummary());
			}
		}
		if (usesDutyClocks()) {
			DutyClocksTabbedFrag dutyClocksFragment = dutyClocksTabbedFrag.get();
			if (dutyClocksFragment != null) {
				dutyClocksFragment.setClocks(driveTimeClockData, driveTimeRestBreakClockData, dailyOnDutyClockData,
						weeklyOnDutyClockData, driveTimeSummary, weeklyElapsedClockData, workshiftElapsedClockData,
						dailyOffDutyClockData, pcLimitHourClockData, pcLimitDistanceClockData);
			}
		} else {
			DOTClocksFrag dotClocksFragment = dotClocksFrag.get();
			if (dotClocksFragment != null) {
				dotClocksFragment.setClocks(driveTimeClockData, driveTimeRestBreakClockData, dailyOnDutyClockData,
						weeklyOnDutyClockData, driveTimeSummary, pcLimitHourClockData, pcLimitDistanceClockData);
			}
		}
	}

	@Override
	public final void saveDefaultTrailer() {
		TripInfoFrag tripInfoFragment = tripInfoFrag.get();
		if (tripInfoFragment != null) {
			SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();

			if (!tripInfoFragment.viewHolder.chkSaveTrailer.isChecked()) {
				editor.putString(getString(R.string.defaulttrailernumber), "");
				editor.putString(getString(R.string.defaulttrailerplate), "");
				editor.putBoolean(getString(R.string.setdefaulttrailernumber), false);
				ViewUtils.setEditable(tripInfoFragment.viewHolder.txtTrailer, true);
				ViewUtils.setEditable(tripInfoFragment.viewHolder.txtTrailerPlate, true);
			} else {
				EditText trailerNumber = tripInfoFragment.viewHolder.txtTrailer;
				EditText trailerPlate = tripInfoFragment.viewHolder.txtTrailerPlate;

				editor.putString(getString(R.string.defaulttrailernumber), trailerNumber.getText().toString());
				editor.putString(getString(R.string.defaulttrailerplate), trailerPlate.getText().toString());
				editor.putBoolean(getString(R.string.setdefaulttrailernumber), true);
				ViewUtils.setEditable(tripInfoFragment.viewHolder.txtTrailer, false);
				ViewUtils.setEditable(tripInfoFragment.viewHolder.txtTrailerPlate, false);
			}
			editor.commit();
		}
	}

	@Override
	public final void showDeferralEditor() {
		// Opens the deferral editor as code 107. Its Cancel returns through navigateBack to the
		// grid, and its Save goes to onDeferralSubmit.
		loadContentFragment(new DeferralEditFrag(), false);
		currentFrag = 107;
	}

	/**
	 * Always creates a new DateSelectorFrag in the date navigation container, seeded with
	 * selectedDatePosition and the title. It replaces the weak reference, so ensureDateSelector
	 * keeps this one. The title also becomes the value getCurrentTitle returns.
	 */
	public final void showDateSelector(String title) {
		int id = R.id.datenav_fragment;
		FrameLayout dateNavLayout = (FrameLayout) findViewById(id);
		selectorTitle = title;
		this.title = title;
		DateSelectorFrag selector = new DateSelectorFrag();
		dateSelectorFrag = new WeakReference<DateSelectorFrag>(selector);

		Bundle dateSelectorArguments = new Bundle();
		dateSelectorArguments.putInt("bundleSelectorPosition", selectedDatePosition);
		dateSelectorArguments.putString("bundleSelectorTitle", selectorTitle);
		selector.setArguments(dateSelectorArguments);
		replaceFragment(selector, id);
		if (dateNavLayout != null) {
			dateNavLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onWeeklyResetResult(boolean result) {
		if (result && currentFrag == 103) {
			loadContentFragment(new ViewTripInfoFrag(), false);
			currentFrag = 4;
		}
		if (!result) {
			showMessageDialog(this, getString(R.string.weeklyResetCannotBeUsed_message));
		}
	}

	/**
	 * Nulls every cached clock value. driveTimeClockData being null is what makes the next
	 * refreshClocks recompute.
	 */
	public final void clearClockData() {
		driveTimeRestBreakClockData = null;
		driveTimeSummary = null;
		driveTimeClockData = null;
		dailyOnDutyClockData = null;
		weeklyOnDutyClockData = null;
		weeklyElapsedClockData = null;
		workshiftElapsedClockData = null;
		dailyOffDutyClockData = null;
		pcLimitHourClockData = null;
		pcLimitDistanceClockData = null;
	}

	/**
	 * Reads the deferral type and minutes from the deferral editor; the spinner position is used
	 * directly as the type value. It builds the confirmation text and shows a confirm dialog whose
	 * OK starts CreateDeferralTask. Example: 120 minutes gives 600 − 120 = 480, shown as '120',
	 * '8' hours and '0' minutes. Nothing happens when the editor fragment is gone.
	 */
	public final void submitDayOneDeferral() {
		DeferralEditFrag fragment = deferralEditFrag.get();
		if (fragment != null) {
			EmployeeLog log = dataController.getLogOnDate(currentDate);
			CddDeferral selectedDeferralType = new CddDeferral(fragment.deferralSpinner.getSelectedItemPosition());

			int deferralMinutes = fragment.getDeferredMinutes();

			int dayTwoTimeRemaining = 600 - deferralMinutes;
			String hours = Integer.valueOf(dayTwoTimeRemaining / 60).toString();
			String minutes = Integer.valueOf(dayTwoTimeRemaining % 60).toString();

			String msgtimedeferredtime = String.format(this.getString(R.string.msgdayonedeferraltime), Integer.toString(deferralMinutes), hours, minutes);

			showConfirmDialog(this, 0, msgtimedeferredtime, new DayOneDeferralConfirmListener(this, log, selectedDeferralType, deferralMinutes));
		}
	}

	@Override
	public final void setRuleset(RulesetType type) {
		if (this.ruleset.value != type.value) {
			this.ruleset = type;
			controller = new DutyCalcEngine();
			clearClockData();

			// Refresh the clocks if they are showing, else show the clocks fragment
			Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			Class<?> currentFragmentClass = currentFragment.getClass();
			boolean clocksShowing = usesDutyClocks()
					? currentFragmentClass.isAssignableFrom(DutyClocksTabbedFrag.class)
					: currentFragmentClass.isAssignableFrom(DOTClocksFrag.class);
			if (clocksShowing) {
				this.refreshClocks();
			} else {
				this.showClocksFragment();
			}
		}
	}

	public final void setExemptLogVisible(boolean isVisible) {
		// No-op when the label view has been released.
		if (exemptLogLabel.get() != null) {
			if (!isVisible)
				exemptLogLabel.get().setVisibility(View.GONE);
			else
				exemptLogLabel.get().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks the current clock type based on USA & Canadian selection
	 * and subsequent ruleset selection
	 */
	public final boolean usesDutyClocks() {
		if (!SessionState.getInstance().getTripCache().canadianMandate) {
			// No Canadian mandate enabled, so use DOT clocks
			return false;
		}
		// An unset ruleset (0) is replaced by the user's current status. Calling this check can
		// therefore change the ruleset field, and the clock fragment's ruleset text along with it.
		if (this.ruleset.value == 0) {
			this.ruleset = SessionState.getInstance().getCurrentUser().getCurrentStatus();
		}

		return this.ruleset.isCanadianRuleset();
	}

	/**
	 * Shows the clock fragment for the currently selected ruleset
	 */
	public final void showClocksFragment() {
		// Both clock fragments receive the ruleset's display text under the 'ruleset' argument.
		Bundle args = new Bundle();
		if (usesDutyClocks()) {
			DutyClocksTabbedFrag dutyClocksTabbedFragment = new DutyClocksTabbedFrag();
			args.putString("ruleset", this.ruleset.getDisplayText());
			dutyClocksTabbedFragment.setArguments(args);
			loadContentFragment(dutyClocksTabbedFragment, false);
		} else {
			DOTClocksFrag dotClocksFragment = new DOTClocksFrag();
			args.putString("ruleset", this.ruleset.getDisplayText());
			dotClocksFragment.setArguments(args);
			loadContentFragment(dotClocksFragment, false);
		}
	}

	@Override
	public final void clearLogRemark() {
		// Saves an empty remark for the current date's log through getLogEntryController. That
		// requires the LogEntryController that selectController sets for remarks. The grid is
		// looked up in the fragment's view if its field is not yet set, then redrawn.
		ViewLogRemarksFrag fragment = viewLogRemarksFrag.get();
		if (fragment != null) {
			EmployeeLog log = dataController.getLogOnDate(currentDate);
			getLogEntryController().saveLogRemark(log, "");
			if (fragment.remarksGrid == null) {
				fragment.remarksGrid = (GridView) fragment.getView().findViewById(R.id.grdViewLogRemarks);
			}
			fragment.remarksGrid.invalidateViews();
		}
	}

	@Override
	public final void validateTripInfo() {
		// The oilfield check applies only in the trip info editor (103), with the switch visible,
		// unchecked, and an open log on the controller. In that case a message is shown and
		// nothing is saved.
		TripInfoFrag tripInfoFragment = tripInfoFrag.get();
		if (tripInfoFragment != null) {
			boolean hasErrors = false;

			// The oil field setting can't be cleared while it is required
			if (currentFrag == 103 && tripInfoFragment.viewHolder.chkOilfieldOperation.getVisibility() == View.VISIBLE
					&& !tripInfoFragment.viewHolder.chkOilfieldOperation.isChecked() && dataController.hasOpenLog()) {
				hasErrors = true;
				String strMsg = this.getResources().getString(R.string.msg_oilfieldsetting_cannotbeunselected);
				showMessageDialog(this, strMsg);
			}

			if (!hasErrors) {
				// With no error, a SaveTask named after this class is stored in taskHolder and
				// started.
				taskHolder.saveTask = new SaveTask(this, getClass().getSimpleName());
				taskHolder.saveTask.execute(new Void[0]);
			}
		}
	}

	/** A production was picked in the trip info editor: shows its authority ("" when none). */
	@Override
	public final void updateVehiclePlate() {
		TripInfoFrag tripInfoFragment = tripInfoFrag.get();
		if (tripInfoFragment != null && tripInfoFragment.viewHolder.spnProductions.getSelectedItem() != null) {
			// The authority is looked up afresh from the selected production's authority id on
			// each call.
			MotionPictureAuthority authority = new MotionPictureLookup().getAuthority(((MotionPictureProduction) tripInfoFragment.viewHolder.spnProductions.getSelectedItem()).getMotionPictureAuthorityId());
			tripInfoFragment.viewHolder.txtAuthority.setText(authority != null ? authority.getName() : "");
		}
	}

	@Override
	public final void loadProductionList() {
		TripInfoFrag tripInfoFragment = tripInfoFrag.get();
		if (tripInfoFragment != null && SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled()) {
			ArrayList motionPictureProductionList = new MotionPictureLookup().getMotionPictureProductions();

			if (motionPictureProductionList.size() > 1) {
				ArrayAdapter<MotionPictureProduction> arrayAdapter = new ArrayAdapter<>(this, R.layout.kmb_spinner_item, motionPictureProductionList);
				String defaultProductionId = SessionState.getInstance().getTripInformation().getMotionPictureProductionId();
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				tripInfoFragment.viewHolder.spnProductions.setAdapter(arrayAdapter);

				if (defaultProductionId != null && defaultProductionId.length() > 0) {
					for (int i = 0; i < arrayAdapter.getCount(); i++) {
						MotionPictureProduction motionPictureProduction = arrayAdapter.getItem(i);
						if (defaultProductionId.equals(motionPictureProduction.getMotionPictureProductionId())) {
							tripInfoFragment.viewHolder.spnProductions.setSelection(i);
							MotionPictureAuthority motionPictureAuthority = new MotionPictureLookup().getAuthority(motionPictureProduction.getMotionPictureAuthorityId());
							String authority = motionPictureAuthority != null ? motionPictureAuthority.getName() : "";
							tripInfoFragment.viewHolder.txtAuthority.setText(authority);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public final void downloadEditRequests() {
		// The download button is disabled before ReviewLogDownloadTask starts. The task's
		// onPostExecute re-enables it, except when the sync fails and unsent events remain.
		ReviewEditRequestsFrag fragment = reviewEditRequestsFrag.get();
		if (fragment != null) {
			fragment._downloadButton.setEnabled(false);
			new ReviewLogDownloadTask().execute(new Void[0]);
		}
	}

	/**
	 * The logs of the current user that hold records of the given table (ELD events, cycle changes,
	 * operating zones or additional hours) awaiting the driver's answer to an office edit request.
	 */
	public final List<EmployeeLog> logsWithPendingRequests(String table) {
		List<EmployeeLog> logs = new ArrayList<>();
		DatabaseQueryExecutor store = EmployeeLogFacade.getDefaultInstance().getLogStore();
		store.openDatabase();
		// Table names cannot be bound as parameters in SQLite, so the table goes into the
		// statement text while the status code is bound. Distinct keys in LogKey order yield each
		// log once, oldest key first.
		Cursor cursor = store.rawQuery("select distinct LogKey from [" + table + "] where EventRecordStatus = ? order by LogKey",
				new String[] { String.valueOf(EventStatus.InactiveChangeRequested.code) });
		try {
			while (cursor != null && cursor.moveToNext()) {
				// Keys whose log cannot be loaded are skipped, so the list can be shorter than the
				// key count.
				EmployeeLog log = EmployeeLogFacade.getDefaultInstance().getLogByKey(cursor.getInt(0));
				if (log != null) {
					logs.add(log);
				}
			}
		} finally {
			// The cursor is closed in finally, so it is released even when loading a log throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return logs;
	}

	/** The left navigation item shown as selected, and whether it was set from the saved state. */
	public int selectedNavIndex;
	public boolean navIndexInitialized;

	/** Redraws the left navigation with selectedNavIndex selected. */
	public final void updateNavigation() {
		updateLeftNav();
	}

	public final void selectNavItem(int index) {
		selectedNavIndex = index;
		updateNavigation();
	}

	@Override
	public final void resetToDefaultView() {
		// The default view is edit log, which is index 7 with the Canadian layout and 6 without;
		// both map to code 105 in showFragment.
		int defaultIndex = isCanadaEnabled() ? 7 : 6;
		selectNavItem(defaultIndex);
		showFragment(defaultIndex);
	}

	@Override
	public final void refreshRemarkText() {
		// The first call after the remark or deferral editor is bound only resets
		// skipRemarkRefresh, leaving the text unchanged. Later calls copy the selected remark's
		// text into the text view, or blank it when the adapter or spinner is missing. The text
		// view is looked up in the fragment's view if its field is not yet set.
		final ViewLogRemarksEditFrag fragment = viewLogRemarksEditFrag.get();
		if (fragment != null) {
			if (!skipRemarkRefresh) {
				String actionitemremark;
				if (fragment.remarkAdapter != null && fragment.remarkSpinner != null) {
					LogRemarkItem remarkItem = fragment.remarkAdapter.getItem(fragment.remarkSpinner.getSelectedItemPosition());
					actionitemremark = remarkItem.toString();
				} else {
					actionitemremark = "";
				}
				if (fragment.remarkText == null) {
					fragment.remarkText = (TextView) fragment.getView().findViewById(R.id.tvRemark);
				}
				fragment.remarkText.setText(actionitemremark);
			} else {
				skipRemarkRefresh = false;
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Restores state in order: saved bundle, then intent extras, which override the navigation
		// index and date position. selectController runs before showFragment so that
		// dataController and controller exist when fragments start calling back. showFragment runs
		// only when the restored code is 0 or below, which includes a restored grid; other screens
		// keep the fragment the fragment manager restores. initContent comes last and sets the
		// exempt label reference.
		super.onCreate(savedInstanceState);

		deferralsEnabled = SessionState.getInstance().getTripCache().canadianMandate;
		this.setContentView(R.layout.viewlog);
		// Makes the first refreshRemarkText after creation leave the remark text alone.
		skipRemarkRefresh = true;
		if (savedInstanceState != null) {
			currentFrag = savedInstanceState.getInt("currentFrag");
			currentItemIndex = savedInstanceState.getInt("currentItemIndex");
			selectedDatePosition = savedInstanceState.getInt("bundleSelectorPosition", 0);
			selectorTitle = savedInstanceState.getString("bundleSelectorTitle", "");

			// The ruleset and clock values are only in the bundle when the clocks screen (2) was
			// saved. Missing keys give null clock data, so refreshClocks recomputes.
			if (savedInstanceState.containsKey("ClockViewRulesetType")) {
				ruleset = new RulesetType(savedInstanceState.getInt("ClockViewRulesetType"));
			}
			driveTimeClockData = (ClockData) savedInstanceState.getParcelable("driveTimeClockData");
			driveTimeRestBreakClockData = (ClockData) savedInstanceState.getParcelable("driveTime_RestBreakClockData");
			dailyOnDutyClockData = (ClockData) savedInstanceState.getParcelable("dailyOnDutyClockData");
			weeklyOnDutyClockData = (ClockData) savedInstanceState.getParcelable("weeklyOnDutyClockData");
			weeklyElapsedClockData = (ClockData) savedInstanceState.getParcelable("weeklyElapsedClockData");
			workshiftElapsedClockData = (ClockData) savedInstanceState.getParcelable("workshiftElapsedClockData");
			dailyOffDutyClockData = (ClockData) savedInstanceState.getParcelable("dailyOffDutyClockData");
			driveTimeSummary = (DutySummary) savedInstanceState.getParcelable("driveTimeSummary_RestBreak");

			pcLimitHourClockData = (ClockData) savedInstanceState.getParcelable("pcLimitHourClockData");
			pcLimitDistanceClockData = (ClockData) savedInstanceState.getParcelable("pcLimitDistanceClockData");
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			currentItemIndex = bundle.getInt("initialFragIndex", 0);
			selectedDatePosition = bundle.getInt("initialSelectedDatePosition", 0);
			isEditDeferralMode = bundle.getBoolean("isEditDeferralMode", false);
			this.comeFromLogout = bundle.getBoolean("comeFromLogout", false);
		}
		int itemIndex = selectedNavIndex = currentItemIndex;
		navIndexInitialized = true;
		selectController();
		if (currentFrag <= 0) {
			showFragment(itemIndex);
		}
		initContent(savedInstanceState);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().hasExtra(getResources().getString(R.string.extra_tripinfomsg))) {
			onWeeklyResetResult(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity and relaunches RodsEntry. Every item id, home included, is
		// then passed to showFragment, where an id that is no navigation index matches no case but
		// still becomes lastFragIndex.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		showFragment(item.getItemId());
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		// The screen code, navigation index, date position and selector title are always saved;
		// other state depends on the screen. For 103 the editor's fields are read from views by
		// id, so those views must exist. 0 saves the grid state, 107 the deferral spinner
		// position, and 2 the ruleset and clock values. onCreate reads back the common keys,
		// ruleset and clock values.
		bundle.putInt("currentFrag", currentFrag);
		bundle.putInt("currentItemIndex", currentItemIndex);
		bundle.putInt("bundleSelectorPosition", selectedDatePosition);
		bundle.putString("bundleSelectorTitle", selectorTitle);

		if (currentFrag == 103) {
			TextView trailerTxtValue = (TextView) this.findViewById(R.id.txtTrailer);
			bundle.putCharSequence(getResources().getString(R.string.state_trailer), trailerTxtValue.getText());

			TextView trailerPlateTxtValue = (TextView) this.findViewById(R.id.txtTrailerPlate);
			bundle.putCharSequence(getResources().getString(R.string.state_trailerplate), trailerPlateTxtValue.getText());

			TextView shipmentInfoTxtValue = (TextView) this.findViewById(R.id.txtShipmentInfo);
			bundle.putCharSequence(getResources().getString(R.string.state_shipment), shipmentInfoTxtValue.getText());

			TextView vehiclePlateTxtValue = (TextView) this.findViewById(R.id.txtVehiclePlate);
			bundle.putCharSequence(getResources().getString(R.string.state_vehicleplate), vehiclePlateTxtValue.getText());

			Switch switchReturnToWorkLocation = (Switch) this.findViewById(R.id.chkReturnToWorkLocation);
			bundle.putBoolean(getResources().getString(R.string.state_returntoworklocation), switchReturnToWorkLocation.isChecked());

			Switch switchIsOperatesSpecificVehicleForOilField = (Switch) this.findViewById(R.id.chkIsOperatesSpecificVehicleForOilField);
			bundle.putBoolean(getResources().getString(R.string.state_isoperatesspecificvehiclesforoilfield), switchIsOperatesSpecificVehicleForOilField.isChecked());
		} else if (currentFrag == 0) {
			gridState.save(bundle);
		} else if (currentFrag == 107) {
			AdapterView spinner = (Spinner) findViewById(R.id.cboDeferral);
			bundle.putInt(getResources().getString(R.string.state_canadadeferraltype), spinner.getSelectedItemPosition());
		} else if (currentFrag == 2) {
			bundle.putInt("ClockViewRulesetType", ruleset.value);
			bundle.putParcelable("driveTimeClockData", driveTimeClockData);
			bundle.putParcelable("driveTime_RestBreakClockData", driveTimeRestBreakClockData);
			bundle.putParcelable("dailyOnDutyClockData", dailyOnDutyClockData);
			bundle.putParcelable("weeklyOnDutyClockData", weeklyOnDutyClockData);
			bundle.putParcelable("weeklyElapsedClockData", weeklyElapsedClockData);
			bundle.putParcelable("workshiftElapsedClockData", workshiftElapsedClockData);
			bundle.putParcelable("dailyOffDutyClockData", dailyOffDutyClockData);
			bundle.putParcelable("driveTimeSummary_RestBreak", driveTimeSummary);

			bundle.putParcelable("pcLimitHourClockData", pcLimitHourClockData);
			bundle.putParcelable("pcLimitDistanceClockData", pcLimitDistanceClockData);
		}
		super.onSaveInstanceState(bundle);
	}

	@Override
	public final void findOffDutyFragment() {
		// Called from refresh once a content fragment is in place. It defaults currentDate to the
		// home terminal clock time and binds the weak reference for currentFrag to the fragment in
		// the content container. It sets controller, then calls refreshCurrentFragment for every
		// screen except 3, 103, 104 and 108. Afterwards it hides the date selector except on the
		// grid, remarks and edit log, and the additional hours pane except on the grid and edit
		// log.
		super.findOffDutyFragment();
		int recapHoursId = R.id.recap_hours_fragment;
		Fragment rodsClockRightDrawerFragment = getSupportFragmentManager().findFragmentById(recapHoursId);
		int contentId = R.id.content_fragment;
		Fragment fragment = getSupportFragmentManager().findFragmentById(contentId);
		int additionalHoursId = R.id.additionalhours_fragment;
		Fragment additionalHoursFragment = getSupportFragmentManager().findFragmentById(additionalHoursId);

		// dataController is cast to EldEventProvider, so the session set by selectController must
		// implement it.
		Date currentClockHomeTerminalTime = ((EldEventProvider) dataController).getCurrentClockHomeTerminalTime();
		if (currentDate == null) {
			currentDate = currentClockHomeTerminalTime;
		}

		((FrameLayout) findViewById(contentId)).setVisibility(View.VISIBLE);

		// The recap pane belongs only to the clocks and daily hours screens (2 and 3); any other
		// screen removes it.
		if (currentFrag != 2 && currentFrag != 3) {
			removeFragment(rodsClockRightDrawerFragment, recapHoursId);
		}

		switch (currentFrag) {
		case 0:
			// Each cast relies on currentFrag matching the fragment actually in the content
			// container. showFragment and the show methods set both together; a mismatch throws
			// ClassCastException.
			rptGridImageFrag = new WeakReference<RptGridImageFrag>((RptGridImageFrag) fragment);
			viewAdditionalHoursFrag = new WeakReference<ViewAdditionalHoursFrag>((ViewAdditionalHoursFrag) additionalHoursFragment);
			ensureDateSelector();
			controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			refreshCurrentFragment();
			break;
		case 1:
			rptAvailHoursFrag = new WeakReference<RptAvailHoursFrag>((RptAvailHoursFrag) fragment);
			controller = new DutyCalcEngine();
			refreshCurrentFragment();
			break;
		case 2:
			if (usesDutyClocks())
				dutyClocksTabbedFrag = new WeakReference<DutyClocksTabbedFrag>((DutyClocksTabbedFrag) fragment);
			else
				dotClocksFrag = new WeakReference<DOTClocksFrag>((DOTClocksFrag) fragment);
			controller = new DutyCalcEngine();
			refreshCurrentFragment();
			break;
		case 3:
			controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			break;
		case 4:
			viewTripInfoFrag = new WeakReference<ViewTripInfoFrag>((ViewTripInfoFrag) fragment);
			controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			refreshCurrentFragment();
			break;
		case 5:
			viewLogRemarksFrag = new WeakReference<ViewLogRemarksFrag>((ViewLogRemarksFrag) fragment);
			ensureDateSelector();
			controller = new LogEntryController();
			refreshCurrentFragment();
			break;
		case 103:
			tripInfoFrag = new WeakReference<TripInfoFrag>((TripInfoFrag) fragment);
			controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			break;
		case 104:
			skipRemarkRefresh = true;
			viewLogRemarksEditFrag = new WeakReference<ViewLogRemarksEditFrag>((ViewLogRemarksEditFrag) fragment);
			controller = new LogEntryController();
			break;
		case 105:
			editLogFrag = new WeakReference<EditLogFrag>((EditLogFrag) fragment);
			viewAdditionalHoursFrag = new WeakReference<ViewAdditionalHoursFrag>((ViewAdditionalHoursFrag) additionalHoursFragment);
			ensureDateSelector();
			controller = dataController;
			refreshCurrentFragment();
			break;
		case 106:
			reviewEditRequestsFrag = new WeakReference<ReviewEditRequestsFrag>((ReviewEditRequestsFrag) fragment);
			controller = dataController;
			refreshCurrentFragment();
			break;
		case 107:
			skipRemarkRefresh = true;
			deferralEditFrag = new WeakReference<DeferralEditFrag>((DeferralEditFrag) fragment);
			controller = new LogEntryController();
			refreshCurrentFragment();
			break;
		case 108:
			// The conveyance limits screen only gets its controller here.
			new WeakReference<PersonalConveyanceLimitsFrag>((PersonalConveyanceLimitsFrag) fragment);
			controller = new LogEntryController();
			break;
		default:
			break;
		}
		if (currentFrag != 0 && currentFrag != 105 && currentFrag != 5) {
			int dateNavId = R.id.datenav_fragment;
			removeFragment(getSupportFragmentManager().findFragmentById(dateNavId), dateNavId);
			FrameLayout dateNavLayout = (FrameLayout) findViewById(dateNavId);
			if (dateNavLayout != null) {
				dateNavLayout.setVisibility(View.GONE);
			}
		}
		if (currentFrag != 0 && currentFrag != 105) {
			FrameLayout additionalhoursFrame = (FrameLayout) findViewById(additionalHoursId);
			if (additionalhoursFrame != null) {
				additionalhoursFrame.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void saveRemark() {
		// Saves the editor's text as the remark of the current date's log, then navigateBack
		// returns to the remarks list. getLogEntryController needs the LogEntryController that is
		// set for code 104.
		ViewLogRemarksEditFrag fragment = viewLogRemarksEditFrag.get();
		if (fragment != null) {
			if (fragment.remarkText == null) {
				fragment.remarkText = (TextView) fragment.getView().findViewById(R.id.tvRemark);
			}
			String remark = fragment.remarkText.getText().toString();
			EmployeeLog log = dataController.getLogOnDate(currentDate);
			getLogEntryController().saveLogRemark(log, remark);
			navigateBack();
		}
	}

	@Override
	public final void saveDefaultShipment() {
		TripInfoFrag tripInfoFragment = tripInfoFrag.get();
		if (tripInfoFragment != null) {
			SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (!tripInfoFragment.viewHolder.chkSaveShipment.isChecked()) {
				editor.putString(getString(R.string.defaultshipmentnumber), "");
				editor.putBoolean(getString(R.string.setdefaultshipmentnumber), false);
				ViewUtils.setEditable(tripInfoFragment.viewHolder.txtShipmentInfo, true);
			} else {
				String currentDefaultShipmentNum = tripInfoFragment.viewHolder.txtShipmentInfo.getText().toString();
				editor.putString(getString(R.string.defaultshipmentnumber), currentDefaultShipmentNum);
				editor.putBoolean(getString(R.string.setdefaultshipmentnumber), true);
				ViewUtils.setEditable(tripInfoFragment.viewHolder.txtShipmentInfo, false);
			}
			editor.commit();
		}
	}

	@Override
	public final void showTripInfo() {
		// Opens the trip info editor as code 103. onWeeklyResetResult and navigateBack leave it
		// for the trip info screen (4).
		loadContentFragment(new TripInfoFrag(), false);
		currentFrag = 103;
	}

	@Override
	public final String getActionItemsMandateText() {
		if (isCanadaEnabled()) {
			return this.getString(R.string.viewLog_actionitemsmandatewithcanadianmandate);
		}
		return this.getString(R.string.viewLog_actionitemsmandate);
	}

	@Override
	public final void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		exemptLogLabel = new WeakReference<TextView>((TextView) findViewById(R.id.txtExemptLog));
	}

	@Override
	public final void refreshCurrentFragment() {
		Date selectedDay;
		switch (currentFrag) {
		case 0: {
			selectedDay = currentDate;
			GridState grid = gridState;
			// Date text for the grid in month/day/two-digit-year form, using the default locale.
			grid.dateText = new SimpleDateFormat("MM/dd/yy", Locale.getDefault()).format(selectedDay);
			List<EmployeeLog> logList = dataController.getLogsForDate(currentDate);
			// A day with no log gets one created for the current user, and the list is read again.
			// If it is still empty, nothing on the screen changes.
			if (logList.size() == 0) {
				EmployeeLogEldUtils.createLogForDate(SessionState.getInstance().getCurrentUser(), currentDate);
				logList = dataController.getLogsForDate(currentDate);
			}
			if (logList.size() > 0) {
				// The first log for the date becomes the viewed log.
				SessionState.getInstance().viewedLog = logList.get(0);
				View contentView = (FrameLayout) findViewById(R.id.content_fragment);
				View additionalhoursView = (FrameLayout) findViewById(R.id.additionalhours_fragment);
				// The grid is replaced by additional hours only when deferrals are enabled and the
				// first log for the day has additional hours.
				if (!deferralsEnabled || logList.get(0).getAdditionalHours() == null) {
					contentView.setVisibility(View.VISIBLE);
					additionalhoursView.setVisibility(View.GONE);
					TimeZoneHolder homeTerminalTimeZone = ((EldEventProvider) dataController).getCurrentUser().ruleSet;
					EmployeeLog log = dataController.getLogOnDate(currentDate);
					this.setExemptLogVisible(log.isExemptLog());
					grid.load(homeTerminalTimeZone, log, ((EldEventProvider) dataController).getCurrentClockHomeTerminalTime());

					RptGridImageFrag fragGrid = rptGridImageFrag.get();
					if (fragGrid != null) {
						fragGrid.loadGrid(grid);
					}

					// The weak reference is read again before the counters are set, and the
					// fragment is skipped if it has been released in the meantime.
					fragGrid = rptGridImageFrag.get();
					if (fragGrid != null) {
						EmployeeLog currentLog = dataController.getLogOnDate(currentDate);
						Counters counters = dataController.getLogView(currentLog);
						// The totals of off duty, sleeper, driving and on duty; the grand total also
						// counts the fifth status.
						fragGrid.setCounters(counters.first, counters.second, counters.third, counters.fourth,
								counters.first + counters.second + counters.third + counters.fourth + counters.fifth,
								currentLog.isShortHaulExceptionUsed(), currentLog.getRuleset().isCanadianRuleset());
					}
					// Deferral controls are refreshed after each grid load of a log without
					// additional hours.
					updateDeferralUi();
				} else {
					final ViewAdditionalHoursFrag viewAdditionalHoursFragment = viewAdditionalHoursFrag.get();
					if (viewAdditionalHoursFragment != null) {
						contentView.setVisibility(View.GONE);
						additionalhoursView.setVisibility(View.VISIBLE);
						// The additional hours pane is shown with false as its second argument;
						// edit log passes true for the same call.
						viewAdditionalHoursFragment.showHours(logList.get(0).getAdditionalHours(), false);
					}
				}
			}
			break;
		}

		case 1: {
			RptAvailHoursFrag availHoursFragment = rptAvailHoursFrag.get();
			if (availHoursFragment != null) {
				// The controller is cast to DutyCalcEngine, which selectController and
				// findOffDutyFragment set for code 1.
				availHoursFragment.populateHours((DutyCalcEngine) getController());
			}
			break;
		}

		case 2:
			refreshClocks();
			break;

		case 4: {
			final ViewTripInfoFrag viewTripInfoFragment = viewTripInfoFrag.get();
			if (viewTripInfoFragment != null) {
				selectedDay = currentDate;
				if (selectedDay != null) {
					EmployeeLog log = dataController.getLogOnDate(selectedDay);
					// An exempt log gets an edit button drawn as disabled but left enabled. Its
					// old listener is replaced by a DispatchClickListener carrying the exempt
					// message.
					if (log != null && log.isExemptLog()) {
						final String msg = this.getString(R.string.cannot_edit_exempt_log_message);
						viewTripInfoFragment.binding.editButton.setBackgroundResource(R.drawable.button_blue_disabled);
						viewTripInfoFragment.binding.editButton.setEnabled(true);
						viewTripInfoFragment.binding.editButton.setOnClickListener(null);
						viewTripInfoFragment.binding.editButton.setOnClickListener(new DispatchClickListener(1, viewTripInfoFragment, msg));
					}
				}
			}
			break;
		}

		case 5: {
			selectedDay = currentDate;
			if (selectedDay != null) {
				EmployeeLog log = dataController.getLogOnDate(selectedDay);
				if (log != null) {
					// Only active duty status change and driver indication events are paired for
					// the remarks grid.
					List eventTypes = Arrays.asList(new EventType[] { EventType.DutyStatusChange, EventType.ChangeInDriversIndication });
					List eventStatuses = Arrays.asList(new EventStatus[] { EventStatus.Active });
					ArrayList dutyStatusChangePairs = EmployeeLogEldUtils.getDutyStatusChangePairs(log,
							EmployeeLogEldUtils.filterEvents(log.getEventList(), eventTypes, eventStatuses, null));
					final ViewLogRemarksFrag viewLogRemarksFragment = viewLogRemarksFrag.get();
					if (viewLogRemarksFragment != null) {
						boolean editingNotAllowed = log.isExemptLog();
						boolean isExemptLog = log.isExemptLog();
						// The adapter is only set once the fragment's view exists; before that the
						// grid keeps its previous contents.
						if (viewLogRemarksFragment.viewCreated) {
							viewLogRemarksFragment.remarksGrid.setAdapter(viewLogRemarksFragment.new RemarksAdapter(
									viewLogRemarksFragment.getActivity(), R.layout.grdviewlogremarks, dutyStatusChangePairs,
									viewLogRemarksFragment.logController.getHomeTerminalTimeZone(), editingNotAllowed, isExemptLog));
						}
					}
				}
			}
			break;
		}

		case 105: {
			selectedDay = currentDate;
			if (selectedDay != null) {
				EmployeeLog log = dataController.getLogOnDate(selectedDay);
				if (log != null) {
					View contentView = (FrameLayout) findViewById(R.id.content_fragment);
					View additionalhoursView = (FrameLayout) findViewById(R.id.additionalhours_fragment);

					// Same rule as the grid: with deferrals enabled and additional hours on the
					// log, the additional hours pane replaces the edit list.
					if (!(deferralsEnabled && log.getAdditionalHours() != null)) {
						final EditLogFrag editLogFragment = editLogFrag.get();
						if (editLogFragment != null) {
							contentView.setVisibility(View.VISIBLE);
							additionalhoursView.setVisibility(View.GONE);
							// Events are read straight from EldEventFacade by log key, filtered to
							// active duty status and driver indication events.
							ArrayList allEvents = EldEventFacade.getDefault()
									.getEventsByTypes((int) log.getPrimaryKey(),
											Arrays.asList(new Integer[] { EventType.DutyStatusChange.value, EventType.ChangeInDriversIndication.value }),
											Arrays.asList(new Integer[] { EventStatus.Active.value }));
							boolean isExempt = log.isExemptLog();
							setExemptLogVisible(isExempt);
							ArrayList dutyStatusChangePairs = EmployeeLogEldUtils.getDutyStatusChangePairs(log, allEvents);
							boolean editingNotAllowed = log.isExemptLog();
							// selectedDatePosition doubles as the list's selected row.
							int lastSelectedTypeIndex = selectedDatePosition;
							boolean isEditDeferralActive = isEditDeferralMode;
							if (editLogFragment.viewCreated) {
								editLogFragment.isExempt = isExempt;
								editLogFragment.isEditDeferralMode = isEditDeferralActive;
								editLogFragment.eventList.setAdapter(editLogFragment.new EditLogAdapter(editLogFragment.getActivity(),
										R.layout.grdvieweditlog, dutyStatusChangePairs, editingNotAllowed, editLogFragment.isExempt));
								editLogFragment.eventList.setSelection(lastSelectedTypeIndex);
							}
							// When editing isn't allowed the button stays visible and enabled,
							// with the exempt message listener attached.
							if (editingNotAllowed) {
								String msg = getString(R.string.cannot_edit_exempt_log_message);
								if (editLogFragment.viewCreated) {
									editLogFragment.editButton.setVisibility(View.VISIBLE);
									editLogFragment.editButton.setEnabled(true);
									editLogFragment.editButton.setOnClickListener(null);
									editLogFragment.editButton.setOnClickListener(new EditLogLinkClickListener(editLogFragment, msg));
								}
							} else {
								int logKey = (int) log.getPrimaryKey();
								Date logDate = currentDate;
								if (editLogFragment.viewCreated) {
									editLogFragment.editButton.setVisibility(View.VISIBLE);
									editLogFragment.editButton.setEnabled(true);
									editLogFragment.editButton.setOnClickListener(null);
									editLogFragment.editButton.setOnClickListener(new EditLogClickListener(editLogFragment, logKey, logDate));
								}
							}
							// A log with additional hours hides the edit button even after it was
							// set up above.
							if (log.getAdditionalHours() != null && editLogFragment.viewCreated) {
								editLogFragment.editButton.setVisibility(View.GONE);
							}
						}
					} else {
						contentView.setVisibility(View.GONE);
						additionalhoursView.setVisibility(View.VISIBLE);
						final ViewAdditionalHoursFrag viewAdditionalHoursFragment = viewAdditionalHoursFrag.get();
						if (viewAdditionalHoursFragment != null) {
							viewAdditionalHoursFragment.showHours(log.getAdditionalHours(), true);
						}
					}
				}
			}
			// Runs for edit log as well. It only changes anything when the grid fragment reference
			// is still live.
			updateDeferralUi();
			break;
		}

		case 106: {
			final ReviewEditRequestsFrag reviewEditRequestsFragment = reviewEditRequestsFrag.get();
			if (reviewEditRequestsFragment != null) {
				EmployeeLogService logController = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
				// All four tables are queried before the readiness check, so the queries run even
				// when the fragment is not ready to show them.
				List eventEditRequests = logsWithPendingRequests("EmployeeLogEldEvent");
				List logChangeRequests = logsWithPendingRequests("EmployeeLogEldEventCycleChange");
				List unidentifiedEventEditRequests = logsWithPendingRequests("EmployeeLogEldEventOperatingZone");
				List remarkEditRequests = logsWithPendingRequests("EmployeeLogEldEventAdditionalHours");

				if (!reviewEditRequestsFragment._isReady) {
					break;
				}
				// Event edit requests fill the main grid. When that list is empty the no-records
				// text shows, and later panels hide it again if they have entries.
				if (eventEditRequests != null && !eventEditRequests.isEmpty()) {
					reviewEditRequestsFragment._textNoRecords.setVisibility(View.GONE);
					reviewEditRequestsFragment._gridLogs.setVisibility(View.VISIBLE);
					reviewEditRequestsFragment._gridLogs.setAdapter(reviewEditRequestsFragment.new CycleChangeAdapter(
							reviewEditRequestsFragment.getActivity(), R.layout.grdrevieweditrequests, eventEditRequests));
				} else {
					reviewEditRequestsFragment._gridLogs.setVisibility(View.GONE);
					reviewEditRequestsFragment._textNoRecords.setVisibility(View.VISIBLE);
				}

				boolean isCanadianMandate = SessionState.getInstance().getTripCache().canadianMandate;
				// Later panels only fill under the Canadian mandate. A non-empty list without the
				// mandate hides the cycle change panel, but leaves the operating zone and
				// additional hours panels as they were.
				if (SessionState.getInstance().getTripCache().canadianMandate && logChangeRequests != null && !logChangeRequests.isEmpty()) {
					if (isCanadianMandate) {
						reviewEditRequestsFragment._textNoRecords.setVisibility(View.GONE);
						reviewEditRequestsFragment.pnlCycleChange.setVisibility(View.VISIBLE);
						reviewEditRequestsFragment._gridCycleChangeLogs.setVisibility(View.VISIBLE);
						reviewEditRequestsFragment._gridCycleChangeLogs.setAdapter(reviewEditRequestsFragment.new EditRequestAdapter(
								reviewEditRequestsFragment.getActivity(), R.layout.grdrevieweditrequests, logChangeRequests));
					}
				} else {
					reviewEditRequestsFragment.pnlCycleChange.setVisibility(View.GONE);
					reviewEditRequestsFragment._gridCycleChangeLogs.setVisibility(View.GONE);
				}

				if (unidentifiedEventEditRequests != null && !unidentifiedEventEditRequests.isEmpty()) {
					if (isCanadianMandate) {
						reviewEditRequestsFragment._textNoRecords.setVisibility(View.GONE);
						reviewEditRequestsFragment.pnlOperatingZoneChange.setVisibility(View.VISIBLE);
						reviewEditRequestsFragment._gridOperatingZoneChangeLogs.setVisibility(View.VISIBLE);
						reviewEditRequestsFragment._gridOperatingZoneChangeLogs.setAdapter(reviewEditRequestsFragment.new HoursChangeAdapter(
								reviewEditRequestsFragment.getActivity(), R.layout.grdrevieweditrequests, unidentifiedEventEditRequests));
					}
				} else {
					reviewEditRequestsFragment.pnlOperatingZoneChange.setVisibility(View.GONE);
					reviewEditRequestsFragment._gridOperatingZoneChangeLogs.setVisibility(View.GONE);
				}

				if (remarkEditRequests != null && !remarkEditRequests.isEmpty()) {
					if (isCanadianMandate) {
						reviewEditRequestsFragment._textNoRecords.setVisibility(View.GONE);
						reviewEditRequestsFragment.pnlAdditionalHoursChange.setVisibility(View.VISIBLE);
						reviewEditRequestsFragment._gridAdditionalHoursChangeLogs.setVisibility(View.VISIBLE);
						reviewEditRequestsFragment._gridAdditionalHoursChangeLogs.setAdapter(reviewEditRequestsFragment.new OperatingZoneAdapter(
								reviewEditRequestsFragment.getActivity(), R.layout.grdrevieweditrequests, remarkEditRequests));
					}
					// The break skips the hide steps below whenever this list has entries.
					break;
				}
				reviewEditRequestsFragment.pnlAdditionalHoursChange.setVisibility(View.GONE);
				reviewEditRequestsFragment._gridAdditionalHoursChangeLogs.setVisibility(View.GONE);
			}
			break;
		}

		case 107:
			// The deferral editor gets the result of the last updateDeferralUi; when that result
			// is null it keeps its own data.
			if (deferralResult != null) {
				DeferralEditFrag deferralEditFragment = deferralEditFrag.get();
				if (deferralEditFragment != null) {
					deferralEditFragment.deferralData = deferralResult;
				}
			}
			break;

		default:
			break;
		}
	}

	/** Save of the deferral editor. */
	@Override
	public final void onSaveClick() {
		onDeferralSubmit();
	}

	/** Cancel of the deferral editor: back to the log. */
	@Override
	public final void handleCancelClick() {
		navigateBack();
	}

	@Override
	public final void onDeferralSubmit() {
		// Type value 1 requires minutes from 1 up to the editor's maxDeferralMinutes; with a
		// maximum of 120, 1–120 pass and 0 or 121 fail. Other types always pass. The error text
		// shows the activity's deferralResult maximum. Under the Canadian mandate, with a
		// Canadian-ruleset previous log and no ELD connection, the omitted-data dialog comes first
		// and its listener continues to submitDayOneDeferral. Otherwise submitDayOneDeferral is
		// called directly.
		DeferralEditFrag fragment = deferralEditFrag.get();
		if (fragment != null) {
			boolean deferralValueIsSet;
			if (new CddDeferral(fragment.deferralSpinner.getSelectedItemPosition()).value == 1) {
				int deferralMinutes = fragment.getDeferredMinutes();
				deferralValueIsSet = (deferralMinutes > 0) && (deferralMinutes <= fragment.deferralData.maxDeferralMinutes);
			} else {
				deferralValueIsSet = true;
			}

			if (!deferralValueIsSet) {
				showMessageDialog(this, String.format(getString(R.string.msginvaliddeferralentry), String.valueOf(deferralResult.maxDeferralMinutes)));
				return;
			}

			if (SessionState.getInstance().getTripCache().canadianMandate && SessionState.getInstance().previousLog.getRuleset().isCanadianRuleset()
					&& !EldConnection.isConnected()) {
				DayOneDeferralDialogListener dayOneDeferralDialogListener = new DayOneDeferralDialogListener(this);
				this.runOnUiThread(new ShowOmittedDataDialogRunnable(this, dayOneDeferralDialogListener));
			} else {
				submitDayOneDeferral();
			}
		}
	}

	@Override
	public final void onNoop() {
	}

	@Override
	public final ClockDataHelper createClockHelper() {
		return new ClockDataHelper();
	}

	@Override
	public final void onFragmentDone() {
		navigateBack();
	}

	@Override
	public final String getCurrentTitle() {
		return this.title;
	}

	@Override
	public final int getDefaultIndex() {
		return 0;
	}

	/** A content fragment is in place (BaseFragment.loadData): bind it and fill it. */
	@Override
	public final void refresh() {
		findOffDutyFragment();
	}

	@Override
	public final void onNoopRefresh() {
	}

	@Override
	public final EmployeeLogService getDataController() {
		return this.dataController;
	}

	@Override
	public final ClockDataHelper getClockDataHelper() {
		return new ClockDataHelper();
	}

	@Override
	public final LogEntryController getLogEntryController() {
		return (LogEntryController) getController();
	}

	@Override
	public final void onNoopClose() {
	}

	@Override
	public final EmployeeLogService getEmployeeLogController() {
		return this.dataController;
	}

	@Override
	public final int getInitialSelection() {
		return 0;
	}

	@Override
	public final void onFragmentRefresh() {
		navigateBack();
	}

	/**
	 * Static task holding the activity only through viewRef, so onPostExecute must allow for the
	 * activity being gone. Parameters are the log, the deferral type value and the minutes, in the
	 * order DayOneDeferralConfirmListener passes them.
	 */
	public static final class CreateDeferralTask extends AsyncTask<Object, Boolean, Boolean> {

		public EmployeeLog employeeLog;
		public int deferralMinutes;
		public boolean deferralCreated = false;
		public final WeakReference<ViewLog> viewRef;

		public CreateDeferralTask(ViewLog view) {
			viewRef = new WeakReference<ViewLog>(view);
		}

		@Override
		public final Boolean doInBackground(Object... params) {
			// The method always returns TRUE. deferralCreated records whether a day two deferral
			// was made, and that flag decides which path onPostExecute takes.
			boolean created = false;
			employeeLog = (EmployeeLog) params[0];
			CodedValue deferralType = new CddDeferral((Integer) params[1]);
			deferralMinutes = (Integer) params[2];
			EmployeeLogEldEventDeferralController deferralController = ((AppContext) AppContext.getInstance()).getDeferralController();
			EmployeeLog log = employeeLog;
			Integer minutes = deferralMinutes;
			LogSession user = SessionState.getInstance().getCurrentUser();

			// Inactivate any existing deferral on the log before creating the new one
			EmployeeLogEldEventDeferral existingDeferral = deferralController.getDeferralForLog(log.getPrimaryKey());
			if (existingDeferral != null) {
				existingDeferral.markInactiveChanged();
				existingDeferral.setSubmitted(false);
				deferralController.saveDeferral(existingDeferral);
				ErrorLogger.writeToLog(String.format("EmployeeLogEldEventDeferralController -> createOrUpdateDay2Deferral - Inactivated Day 1 Deferral Event for: %s",
						log.getLogDate()), false);
			}

			// The new deferral takes the type value as both its status and its event code, and the
			// minutes as the time deferred. It is saved before persistLogDeferral writes it to the
			// log.
			EmployeeLogEldEventDeferral deferral = EmployeeLogEldEventDeferralController.createDeferral(log);
			deferral.setOffDutyTimeDeferralStatus(deferralType.value);
			deferral.setEventCode(deferralType.value);
			deferral.setOffDutyTimeDeferred(minutes);
			deferralController.saveDeferral(deferral);
			EmployeeLogEldEventDeferralController.persistLogDeferral(user, log, deferral);
			ErrorLogger.writeToLog(String.format("EmployeeLogEldEventDeferralController -> createOrUpdateDay1Deferral - Day 1 Deferral Event Created for: %s",
					log.getLogDate()), false);

			Date nextDate = DateFormats.addDays(log.getLogDate(), 1);
			EmployeeLog nextLog = EmployeeLogEldEventDeferralController.getLogForDate(nextDate);
			// Day two is only attempted when the next day's log exists. A non-null day two result
			// also makes a day three deferral on the following day's log, if that log exists.
			if ((nextLog == null ? null : deferralController.createOrUpdateDay2Deferral(user, nextLog, deferral)) != null) {
				Date dayAfterNextDate = DateFormats.addDays(nextDate, 1);
				EmployeeLog dayAfterNextLog = EmployeeLogEldEventDeferralController.getLogForDate(dayAfterNextDate);
				if (dayAfterNextLog != null) {
					deferralController.createDay3Deferral(user, dayAfterNextLog);
				}
				created = true;
			}
			deferralCreated = created;
			return Boolean.TRUE;
		}

		@Override
		public final void onPostExecute(Boolean result) {
			ViewLog view = viewRef.get();
			if (view != null) {
				boolean created = deferralCreated;
				Date lastDayOneDeferralDate = employeeLog.getLogDate();
				Integer minutes = deferralMinutes;
				if (created) {
					Date nextDate = DateFormats.addDays(lastDayOneDeferralDate, 1);
					SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yyyy");
					String nextDateStr = dtFormat.format(nextDate);
					// Message numbers: 120 minutes gives 120 + 600 = 720, shown as '120', the next
					// date, '12' hours and '0' minutes.
					Integer dayTwoTimeRemaining = minutes.intValue() + 600;
					String hours = Integer.valueOf(dayTwoTimeRemaining.intValue() / 60).toString();
					String remainingMinutes = Integer.valueOf(dayTwoTimeRemaining.intValue() % 60).toString();

					String nextDayDeferredMessage = String.format(view.getString(R.string.msgdaytwodeferraltimefordate),
							minutes.toString(), nextDateStr, hours, remainingMinutes);
					// With a day two deferral, a confirm dialog with ViewLogDialogListener handles
					// the next step. Without one, the screen goes straight back through
					// navigateBack.
					view.showConfirmDialog(view, 0, nextDayDeferredMessage, new ViewLogDialogListener(view));
				} else {
					view.navigateBack();
				}
			}
		}
	}

	/**
	 * Inner task, so it reaches this activity's dataController and fragments directly.
	 * onPreExecute locks the orientation and shows a progress dialog. doInBackground syncs web
	 * services for the current user, and onPostExecute reports the outcome and unlocks the
	 * orientation.
	 */
	public final class ReviewLogDownloadTask extends AsyncTask<Void, String, Boolean> {
		public ProgressDialog progressDialog;

		@Override
		public final Boolean doInBackground(Void... params) {
			boolean result;
			try {
				result = ((EmployeeLogControllerBase) ViewLog.this.dataController).syncWebServices(SessionState.getInstance().getCurrentUser(), true);
			} catch (Exception e) {
				return Boolean.FALSE;
			}
			return result;
		}

		@Override
		public final void onPostExecute(Boolean result) {
			ViewLog viewLog = ViewLog.this;
			final ReviewEditRequestsFrag fragment = viewLog.reviewEditRequestsFrag.get();
			if (fragment != null) {
				// Messages and the button state only change while the progress dialog is still
				// showing. Otherwise only the reload, menu and orientation steps run.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					if (result) {
						String logsentmsg = viewLog.getString(R.string.logeditreviewdownload_confirm);
						if (logsentmsg.length() > 0) {
							fragment._textNoRecords.setVisibility(View.GONE);
							fragment.txtSuccess.setText(Html.fromHtml(logsentmsg));
							fragment.txtSuccess.setVisibility(View.VISIBLE);
							fragment.linearHUD.setVisibility(View.VISIBLE);
						}
						fragment._downloadButton.setEnabled(true);
					} else if (viewLog.dataController.hasUnsentEvents()) {
						fragment.showMessage(viewLog.getString(R.string.logeditreviewdownload_submitlogs));
						fragment._downloadButton.setEnabled(false);
					} else {
						fragment.showMessage(viewLog.getString(R.string.logeditreviewdownload_error));
						fragment._downloadButton.setEnabled(true);
					}
				}

				if (result) {
					// A successful sync calls the fragment's onActivityCreated with null to reload
					// its contents.
					fragment.onActivityCreated(null);
				}

				viewLog.supportInvalidateOptionsMenu();
				// The orientation is unlocked only when the edit requests fragment is still live.
				viewLog.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}

		@Override
		public final void onPreExecute() {
			ViewLog viewLog = ViewLog.this;
			viewLog.lockScreenOrientation();
			this.progressDialog = ProgressDialog.show(viewLog, "", viewLog.getString(R.string.msgcontacting));
		}

		@Override
		public final void onProgressUpdate(String... progress) {
		}
	}
}
