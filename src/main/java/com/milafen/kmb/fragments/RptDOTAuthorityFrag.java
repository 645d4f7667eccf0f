/*
 * Lists the motor carrier authority periods for the log found for the current time, with a date
 * picker limited to the last seven days above the list. On a first creation, onCreateView adds
 * both child fragments and starts AuthorityLoadTask, which rebuilds dotItems on a background
 * thread and then hands the list to the list fragment. After recreation, the list comes from the
 * saved instance state instead. loadData reattaches the restored child fragments, because their
 * listener and items are plain fields that are not restored with them.
 */
package com.milafen.kmb.fragments;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.milafen.kmb.adapters.DOTAuthorityAdapter;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbui.R;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.eld.mandate.MotionPictureLookup;
import app.rules.TimeZoneHolder;
import app.state.SessionState;

import events.EventStatus;
import events.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class RptDOTAuthorityFrag extends BaseFragment implements LimitedRangeDatePickerFrag.DateRangeListener {
	public View rootView;
	public LimitedRangeDatePickerFrag datePickerFrag;
	public EmployeeLogFacade dataManager;
	public DOTAuthorityListFrag listFrag;
	public ArrayList<DOTAuthorityAdapter.DOTItem> dotItems;
	public MotionPictureLookup authorityHelper;

	@Override
	public final void loadData() {
		super.loadData();

		FragmentManager fm = getChildFragmentManager();
		Fragment fragDatePicker = fm.findFragmentById(R.id.fl_date_picker_container);
		Fragment fragList = fm.findFragmentById(R.id.fl_dot_authority_list_container);

		if (fragDatePicker != null) {
			datePickerFrag = (LimitedRangeDatePickerFrag) fragDatePicker;
			datePickerFrag.listener = this;
		}

		if (fragList != null) {
			listFrag = (DOTAuthorityListFrag) fragList;
			listFrag.setDotItems(dotItems);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.f_rptdotauthority, container, false);

		dataManager = EmployeeLogFacade.getDefaultInstance();
		authorityHelper = new MotionPictureLookup();

		// Instantiate our fragments
		if (savedInstanceState == null) {
			// The picker allows dates from exactly seven days before now up to now; both bounds
			// are taken from the same Calendar before and after the add.
			Calendar calMax = Calendar.getInstance();
			Date maxDate = calMax.getTime();

			// subtract 7 days
			calMax.add(Calendar.DATE, -7);
			Date minDate = calMax.getTime();

			listFrag = new DOTAuthorityListFrag();
			datePickerFrag = new LimitedRangeDatePickerFrag();
			Bundle args = new Bundle();
			args.putSerializable("EXTRA_MIN_DATE", minDate);
			args.putSerializable("EXTRA_MAX_DATE", maxDate);
			datePickerFrag.setArguments(args);
			datePickerFrag.listener = this;

			FragmentManager fm = getChildFragmentManager();
			androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
			tx.add(R.id.fl_date_picker_container, datePickerFrag, null);
			tx.add(R.id.fl_dot_authority_list_container, listFrag, null);
			tx.commit();
		}

		if (savedInstanceState == null) {
			dotItems = new ArrayList<>();

			// Just use the current time.
			new AuthorityLoadTask(new Date()).execute();
		} else {
			// Restores the list written by onSaveInstanceState under the same string resource key;
			// no reload task runs on this path.
			dotItems = savedInstanceState.getParcelableArrayList(getResources().getString(R.string.state_dot_authority_list));
		}

		return rootView;
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (dotItems != null) {
			savedInstanceState.putParcelableArrayList(getResources().getString(R.string.state_dot_authority_list), dotItems);
		}
	}

	/**
	 * Shows a progress dialog and locks the screen orientation while loading, and undoes both in
	 * onPostExecute. doInBackground overwrites the outer fragment's dotItems in place.
	 */
	public final class AuthorityLoadTask extends AsyncTask<Void, Void, Void> {
		public ProgressDialog pd;
		public final Date date;
		private BaseActivity lockedActivity;

		public AuthorityLoadTask(Date date) {
			this.date = date;
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(RptDOTAuthorityFrag.this.getActivity(), "", RptDOTAuthorityFrag.this.getString(R.string.msgretreiving));

			if (RptDOTAuthorityFrag.this.getActivity() instanceof BaseActivity) {
				lockedActivity = (BaseActivity) RptDOTAuthorityFrag.this.getActivity();
				lockedActivity.lockScreenOrientation();
			}
		}

		@Override
		public final Void doInBackground(Void... params) {
			try {
				// Waits half a second before querying; if interrupted, it only prints the stack
				// trace and carries on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			EmployeeLogFacade dataMgr = RptDOTAuthorityFrag.this.dataManager;
			ProxyBase proxyBase = dataMgr.findLogByDate(date);

			// The list is cleared even when no log is found, so a date without a log produces an
			// empty list.
			dotItems.clear();

			if (proxyBase != null) {
				long employeeLogID = proxyBase.getPrimaryKey();

				EldEventFacade eldEventFacade = EldEventFacade.getDefault();
				ArrayList<EmployeeLogEldEvent> listEvents = (ArrayList<EmployeeLogEldEvent>) eldEventFacade.getEventsByTypes((int) employeeLogID,
						Arrays.asList(EventType.DutyStatusChange.code, EventType.ChangeInDriversIndication.code),
						Collections.singletonList(EventStatus.Active.code));

				if (listEvents.size() > 0) {
					int firstIndex = 0;
					int lastIndex = listEvents.size() - 1;

					// Consecutive events with the same DOT number are merged into one item. For
					// example, with events A and B for DOT x followed by C for DOT y, A creates an
					// x item ending at the time of the event found after A. B then extends that
					// item's end time instead of adding a new one, and C starts a y item.
					for (int i = firstIndex; i <= lastIndex; i++) {
						EmployeeLogEldEvent currentLogEldEvent = listEvents.get(i);
						Date currentEventStartDate = currentLogEldEvent.getEventDateTime();

						MotionPictureAuthority authority = authorityHelper.getAuthority(currentLogEldEvent.getMotionPictureAuthorityId());
						// When no later event is found, the end time falls back to the end of the
						// event's log day, or to the current time if the event is on the current
						// day in the user's ruleset time zone.
						EmployeeLogEldEvent endingLogEldEvent = EmployeeLogEldUtils.findFirstActiveEventAfter(currentEventStartDate, listEvents);

						Date endDate = null;

						// A missing authority, or the one whose primary key is 1, becomes a blank
						// authority with an empty name and DOT number. The filter after the loop
						// removes it, but it still breaks a run: x, blank, x yields two separate x
						// items.
						if (authority != null && authority.getPrimaryKey() != 1) {
							// Keep the authority that was found
						} else {
							// We'll just use a blank
							authority = new MotionPictureAuthority();
							authority.setName("");
							authority.setDOTNumber("");
						}

						// Handle the end date
						if (endingLogEldEvent != null) {
							endDate = endingLogEldEvent.getEventDateTime();
						} else {
							// If it's NOT the current date, then use the "end of day" time
							// If it IS the current date, then use the current time
							Date compareDate = currentLogEldEvent.getEventDateTime();
							if (!DateFormats.isCurrentDay(SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone(), compareDate)) {
								// Use end of day
								TimeZoneHolder tzDefault = SessionState.getInstance().getCurrentUser().ruleSet;
								endDate = EmployeeLogEldUtils.getEndOfDay(SessionState.getInstance().getCompanyConfig().getDailyLogStartTime(),
										currentLogEldEvent.getEventDateTime(), tzDefault);
							} else {
								// Use current time
								endDate = DateFormats.getCurrentTime();
							}

						}

						// check for duplicates
						if ((i > firstIndex) && (!dotItems.isEmpty())) {
							DOTAuthorityAdapter.DOTItem previousItem = dotItems.get(dotItems.size() - 1);
							if (previousItem.dotNumber.equals(authority.getDotNumber())) {
								// Update end date of the previous item
								previousItem.endTime = (endDate != null) ? DateFormats.dateTimeFormat
										.format(endDate) : "";
								continue;
							}
						}

						// Build the location text
						StringBuilder location = new StringBuilder();
						// Each non-empty part is followed by a space, except that the state is
						// followed by ", " when a city was added. For example, address A, city B,
						// state C and zip D give "A B C, D", while state C and zip D alone give "C
						// D".
						if (authority.getAddressLine1() != null && authority.getAddressLine1().length() > 0) {
							location.append(authority.getAddressLine1());
							location.append(' ');
						}
						boolean hasCity = false;
						if (authority.getCity() != null && authority.getCity().length() > 0) {
							location.append(authority.getCity());
							location.append(' ');
							hasCity = true;
						}
						if (authority.getState() != null && authority.getState().length() > 0) {
							location.append(authority.getState());
							location.append(hasCity ? ", " : " ");
						}
						if (authority.getZipCode() != null && authority.getZipCode().length() > 0) {
							location.append(authority.getZipCode());
						}

						// Create DOT item
						DOTAuthorityAdapter.DOTItem item = new DOTAuthorityAdapter.DOTItem(
								((currentLogEldEvent.getEventDateTime() == null) ? "-"
										: DateFormats.dateTimeFormat.format(currentLogEldEvent.getEventDateTime())),
								DateFormats.dateTimeFormat.format(endDate),
								authority.getName(),
								authority.getDotNumber(),
								location.toString());

						dotItems.add(item);
					}
				}
			}

			// Remove items without a DOT number
			for (int i = 0; i < dotItems.size(); ) {
				DOTAuthorityAdapter.DOTItem item = dotItems.get(i);
				if (item.dotNumber == null || item.dotNumber.isEmpty()) {
					dotItems.remove(i);
				} else {
					i++;
				}
			}

			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog is dismissed and the orientation released before the attachment checks,
			// so they are undone even when the fragment has gone.
			BaseActivity.dismissProgressDialog(lockedActivity, AuthorityLoadTask.class, pd);

			if (lockedActivity != null) {
				lockedActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				lockedActivity = null;
			}

			// Don't deal with result if we've detached from the activity.
			if (!RptDOTAuthorityFrag.this.isAdded()) {
				return;
			}

			if (RptDOTAuthorityFrag.this.getActivity() == null) {
				return;
			}

			if (listFrag != null) {
				listFrag.setDotItems(dotItems);
			}
		}
	}
}
