/*
 * Shows one day's duty status records, with a spinner of log dates for choosing the day. onCreate
 * loads the content fragment and starts a LoadDataTask. loadData fills logDates, and the setup
 * methods build the spinner, pick a date and start LoadDutyStatusTask. That task fetches the first
 * log for selectedDate and its events in the background and stores them in the shared employeeLog
 * and dutyStatuses fields. updateDutyStatusView then binds them to the list through
 * DutyStatusAdapter, later spinner picks repeat the fetch, and action items open other report
 * screens carrying the chosen date string.
 */
package com.milafen.kmb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.datastore.EmployeeLogService;
import app.eld.mandate.MotionPictureLookup;
import reports.DutyStatusRecord;
import app.logs.CachedProviderFactory;
import app.state.SessionState;

import com.milafen.kmb.fragments.RptDutyStatusFrag;
import com.milafen.kmb.share.ActionItemHelper;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.MotionPictureProduction;
import com.milafen.kmbui.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RptDutyStatus extends OffDutyBaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Position read from the list getLogsFrom returns; an empty list makes that get throw, and the
     * task catches it.
     */
    public static final int INITIAL_INDEX = 0;

    public RptDutyStatusFrag dutyStatusFrag;
    public ActionItemHelper actionItemHelper;
    
    /**
     * When true, the next spinner selection event is skipped once and the flag is cleared.
     * onCreate sets it so the event raised as the spinner is first filled does not start a second
     * load beside the one setupOffDutyScreenWithState starts.
     */
    public boolean ignoreNextSelection = false;
    public List<Date> logDates;
    public Date selectedDate;
    /**
     * Nav item index highlighted in onCreate and again on each onResume.
     */
    public int defaultSelection;
    
    /**
     * Written by LoadDutyStatusTask on its background thread and read on the UI thread; set back
     * to null after a failed load.
     */
    public List<DutyStatusRecord> dutyStatuses;
    public EmployeeLog employeeLog;
    
    
    @Override
    public final void initController() {
        controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionItemHelper = new ActionItemHelper(this);		
		actionItemHelper.mode = ActionItemHelper.ViewMode.SUMMARY;
		
        ignoreNextSelection = true;
        
        setContentView(R.layout.default_two_section_activity_layout);
        loadContentFragment(new RptDutyStatusFrag(), false);
        
        // Tablets use the helper's SUMMARY mode value; phones use index 1.
        if(ActionItemHelper.isTabletLayout()) {
        	defaultSelection = actionItemHelper.mode.value;
        }
        else {
        	defaultSelection = 1;
        }   
        
        selectedNavItem = defaultSelection;
        highlightNavItem(selectedNavItem);
        // The saved state goes to LoadDataTask, so the setup step can restore the spinner position
        // written by onSaveInstanceState.
        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
		taskHolder.loadDataTask.showSpinner = false;
		taskHolder.loadDataTask.execute();        
    }

    @Override
    public final void onResume() {
    	// Reapplied on each resume, so the highlight shows defaultSelection whatever
    	// selectedNavItem held before.
    	selectedNavItem = defaultSelection;
        highlightNavItem(selectedNavItem);
        super.onResume();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The menu item id is passed on unchanged as the action index that handleActionItem
        // switches on.
        handleMenuItemSelected(item, getController());

        handleActionItem(item.getItemId());
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        populateOptionsMenu(menu);
        
        // Returning false hides the menu while a return to EditLogRequest is pending; case 3 below
        // clears that flag.
        return (!SessionState.getInstance().returnToEditLogRequest);
    }

    /**
     * Actions that carry the date read the spinner's selected item as its formatted string, so a
     * date must be selected first, and they set the keepdate flag to true.
     */
    public final void handleActionItem(int index) {
    	// Tablet: the helper maps the index to an Intent, a null result does nothing, and this
    	// screen finishes before the next one starts.
    	if(ActionItemHelper.isTabletLayout()) {    		
            Intent intent = actionItemHelper.getIntentForItem(index);
            if(intent != null) {
                intent.putExtra(getResources().getString(R.string.state_logdate), dutyStatusFrag.logDateSpinner.getSelectedItem().toString());
                intent.putExtra(getResources().getString(R.string.state_keepdate), true);
                this.finish();
                startActivity(intent);
            }
    	}
    	else {
	        // Phone: only indexes 0, 2 and 3 act; any other index has no effect.
	        switch (index) {
	            case 0:
	                Bundle bundle = new Bundle();
	                bundle.putString(getResources().getString(R.string.state_logdate), dutyStatusFrag.logDateSpinner.getSelectedItem().toString());
	                bundle.putBoolean(getResources().getString(R.string.state_keepdate), true);
	                launchActivity(RptGridImage.class, bundle);
	                finish();
	                break;
	            
	            case 2:
	                // Shared state is cleared before the log detail screen opens.
	                BaseActivity.sharedState = null;
	                launchActivity(RptLogDetail.class);
	                finish();
	                break;
	            case 3:
	                finish();
	                // The flag is read to pick the target, then reset, so a later return goes to
	                // RodsEntry with CLEAR_TOP.
	                if (SessionState.getInstance().returnToEditLogRequest)
	                    launchActivity(EditLogRequest.class);                
	                else
	                    launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                SessionState.getInstance().returnToEditLogRequest = false;
	                break;
	        }
    	}
    }
    
    /**
     * Loads the first log for selectedDate, saves it, then reads its events. Any exception,
     * including an empty log list at INITIAL_INDEX, is logged, gives false and clears the shown records.
     */
    public final class LoadDutyStatusTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Stays null when the activity was already finishing at start, which is why onPostExecute
         * checks it.
         */
        public ProgressDialog progressDialog;
        
        @Override
        public final void onPreExecute() {
        	// Orientation stays locked while the dialog is up and is set back to the user setting
        	// at the end of onPostExecute on both outcomes.
        	lockScreenOrientation();
        	
            if (!RptDutyStatus.this.isFinishing())
                this.progressDialog = ProgressDialog.show(RptDutyStatus.this, "", RptDutyStatus.this.getString(R.string.msgretreiving));
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            try {
            	// Takes only the first log returned for the date and saves it before its events
            	// are read; any exception here, an empty list included, ends in false.
            	employeeLog = ((EmployeeLogService)RptDutyStatus.this.getController()).getLogsFrom(selectedDate).get(INITIAL_INDEX);
            	((EmployeeLogService)RptDutyStatus.this.getController()).saveLog(employeeLog);
            	dutyStatuses = ((EmployeeLogService)RptDutyStatus.this.getController()).getEventsOf(employeeLog);
            } catch (Exception e) {
                ErrorLogger.logUnhandled(e, new StringBuilder(), ": ", e, "UnhandledCatch");
                return false;
            }
            return true;
        }

        @Override
        public final void onPostExecute(Boolean loaded) {
            if (this.progressDialog != null && this.progressDialog.isShowing())
                this.progressDialog.dismiss();

            // On failure the shared fields and the list adapter are cleared, so the previous day's
            // records are not left showing under a new date.
            if (loaded) {
            	updateDutyStatusView();
            } else {
            	employeeLog = null;
            	dutyStatuses = null;
            	if (dutyStatusFrag != null)
            		dutyStatusFrag.dutyStatusList.setAdapter(null);
            }
            
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

	public final void updateDutyStatusView() {
		// Does nothing until a log, its records and the fragment are all present, as before the
		// first load ends.
		if(employeeLog == null || dutyStatusFrag == null || dutyStatuses == null)
			return;
		
		// The records are copied into a new ArrayList, the type the adapter takes.
		ArrayList<DutyStatusRecord> employeeLogs = new ArrayList<DutyStatusRecord>(dutyStatuses);
        DutyStatusAdapter adapter = new DutyStatusAdapter(RptDutyStatus.this, 	R.layout.grddutystatus, employeeLogs);

        dutyStatusFrag.dutyStatusList.setAdapter(adapter);

        // The exempt log section is only shown for logs eligible for it
        boolean exemptLogEligible = employeeLog.isExemptLogEligible();
        View exemptLogView = dutyStatusFrag.exemptLogView;
        if (exemptLogView != null) {
            if (exemptLogEligible)
                exemptLogView.setVisibility(View.VISIBLE);
            else
                exemptLogView.setVisibility(View.GONE);
        }
	}

    /**
     * Binds each DutyStatusRecord to one grddutystatus row; items holds the same list given to the
     * superclass.
     */
    public final class DutyStatusAdapter extends ArrayAdapter<DutyStatusRecord> {
        @SuppressLint("SimpleDateFormat")
		public DutyStatusAdapter(Context context, int textViewResourceId, ArrayList<DutyStatusRecord> items) {
            super(context, textViewResourceId, items);
            this.items = items;     
            DateFormat dateFormat = new SimpleDateFormat("H:mm");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        public final ArrayList<DutyStatusRecord> items;

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused; a fresh one is inflated only when none is handed in.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) RptDutyStatus.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.grddutystatus, null);
            }
            DutyStatusRecord employeeLog = items.get(position);
            // A null record leaves the row as inflated or recycled.
            if (employeeLog != null)
            {
                String dateTime = DateFormats.formatTime(employeeLog.startTime);
                ((TextView) v.findViewById(R.id.tvTime)).setText(dateTime);
                ((TextView) v.findViewById(R.id.tvStatus)).setText(employeeLog.status);

                String duration;
                // Durations are in milliseconds, and 86400000 is 24 hours. A full day or more
                // shows "24:00", a negative value shows "-", and anything else, such as 5400000
                // for 90 minutes, goes to formatDuration.
                if (employeeLog.duration >= 86400000L)
                    duration = "24:00";
                else if (employeeLog.duration < 0)
                    duration = "-";
                else
                    duration = DateFormats.formatDuration(employeeLog.duration, false);
                ((TextView) v.findViewById(R.id.tvDuration)).setText(duration);

                ((TextView) v.findViewById(R.id.tvLocation)).setText(employeeLog.location);
                ((TextView) v.findViewById(R.id.tvRuleset)).setText(employeeLog.ruleset.getName());
                // Under the Canadian mandate, with a ruleset that uses an operating zone, the
                // ruleset row is labelled as operating zone.
                if (SessionState.getInstance().getTripCache().canadianMandate && SessionState.getInstance().getCurrentUser().getRuleset().usesOperatingZone())
                    ((TextView) v.findViewById(R.id.lblRuleset)).setText(R.string.lbloperatingzone);

                //DOT authority
                MotionPictureLookup motionPictureLookup = new MotionPictureLookup();
                TextView tvDotAuthority = (TextView) v.findViewById(R.id.tvDotAuthority);
                TextView lblDotAuthority = (TextView) v.findViewById(R.id.lblDOTAuthority);
                // Authority and production each show their label and value only when the lookup
                // finds an entry for the record's id; otherwise both are hidden.
                MotionPictureAuthority picture = motionPictureLookup.getAuthority(employeeLog.authorityId);
                if (picture != null) {
                    tvDotAuthority.setText(picture.getName());
                    lblDotAuthority.setVisibility(View.VISIBLE);
                    tvDotAuthority.setVisibility(View.VISIBLE);
                } else {
                    lblDotAuthority.setVisibility(View.GONE);
                    tvDotAuthority.setVisibility(View.GONE);
                }
                //Production
                TextView tvProduction = (TextView) v.findViewById(R.id.tvProduction);
                TextView lblProduction = (TextView) v.findViewById(R.id.lblProduction);
                MotionPictureProduction movie = motionPictureLookup.getProduction(employeeLog.productionId);
                if (movie != null) {
                    tvProduction.setText(movie.getName());
                    lblProduction.setVisibility(View.VISIBLE);
                    tvProduction.setVisibility(View.VISIBLE);
                } else {
                    lblProduction.setVisibility(View.GONE);
                    tvProduction.setVisibility(View.GONE);
                }
                ((TextView) v.findViewById(R.id.tvRemarks)).setText(employeeLog.remarks);
            }

            return v;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the selected id as an int under the log date key. For an ArrayAdapter the id
        // equals the position, and setupOffDutyScreenWithState passes it back to setSelection.
        if (dutyStatusFrag.logDateSpinner != null)
            outState.putInt(getResources().getString(R.string.state_logdate), (int)dutyStatusFrag.logDateSpinner.getSelectedItemId());

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void findContentFragment() {
    	super.findContentFragment();
        dutyStatusFrag = (RptDutyStatusFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /**
     * Needs logDates filled, since its size sets the number of spinner entries.
     */
    @Override
    public final void setupOffDutyScreenWithState(Bundle savedInstanceState) {
    	super.setupOffDutyScreenWithState(savedInstanceState);
    	
        // Each date is formatted with LOG_DATE_FORMAT, and the same format parses the selection
        // back to a Date below, so both directions agree.
        String[] spinnerItems = new String[logDates.size()];

        for (int i = 0; i < logDates.size(); i++) {
            Date logDate = logDates.get(i);
            spinnerItems[i] = DateFormats.LOG_DATE_FORMAT.format(logDate);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.kmb_spinner_item , spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dutyStatusFrag.logDateSpinner.setAdapter(spinnerAdapter);
        dutyStatusFrag.logDateSpinner.setOnItemSelectedListener(this);
        
        // A saved position wins. Otherwise the spinner moves to the entry matching the current
        // log's date, and with no current log or no match it keeps its initial position.
        if (savedInstanceState != null) {
            dutyStatusFrag.logDateSpinner.setSelection(savedInstanceState.getInt(getResources().getString(R.string.state_logdate)));
        } else {
            EmployeeLog currentLog = ((EmployeeLogService) getController()).getCurrentLog();
            if (currentLog != null)
            {
                String currentLogDate = DateFormats.LOG_DATE_FORMAT.format(currentLog.getLogDate());
                for (int i = 0; i < dutyStatusFrag.logDateSpinner.getCount(); i++) {
                    if (dutyStatusFrag.logDateSpinner.getItemAtPosition(i).toString().equals(currentLogDate))
                        dutyStatusFrag.logDateSpinner.setSelection(i);
                }
            }
        }

        // An empty date list leaves nothing selected, so no date is chosen then.
        Object selectedDateItem = dutyStatusFrag.logDateSpinner.getSelectedItem();
        try {
        	selectedDate = selectedDateItem != null ? DateFormats.LOG_DATE_FORMAT.parse(selectedDateItem.toString()) : null;
		} catch (ParseException e) {
			ErrorLogger.logUnhandled(e, new StringBuilder(), ": ", e, "UnhandledCatch");
			selectedDate = null;
		}

        // The load runs in the background, so the updateDutyStatusView call right after it shows
        // only records already held; onPostExecute refreshes the list when the task ends.
        LoadDutyStatusTask loadDutyStatusTask = new LoadDutyStatusTask();
        loadDutyStatusTask.execute();        
        updateDutyStatusView();
    }
    
	@Override
	public final void loadData() {
		// Supplies the dates the spinner lists.
		logDates = ((EmployeeLogService)getController()).getEventList();
	}
        
    
	@Override
	public final void onActionItemSelected(int id) {
        handleActionItem(id);
	}
    
	@Override
	public final String getActionItems() {
		return ActionItemHelper.filterActionItems(getString(R.string.rptdutystatus_actionitems_tablet));
	}
	
	@Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The flag set in onCreate is used up once, and every later selection reparses the chosen
        // string and starts a new load. A parse failure is logged and starts no load, but the view
        // is still refreshed from the current fields.
        if (this.ignoreNextSelection) {
            this.ignoreNextSelection = false;            	
        } else {
            try {
				selectedDate = DateFormats.LOG_DATE_FORMAT.parse(dutyStatusFrag.logDateSpinner.getSelectedItem().toString());
	        	new LoadDutyStatusTask().execute();
			} catch (ParseException e) {
				ErrorLogger.logUnhandled(e, new StringBuilder(), ": ", e, "UnhandledCatch");
			}
        	updateDutyStatusView();
        }
	}
    
	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }

    /**
     * While the ELD connection is up the back key is consumed, so it never reaches the default
     * handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignore the back button
        if (SessionState.getInstance().eldConnected && (keyCode == KeyEvent.KEYCODE_BACK))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    /** LoadDataTask ends here when there is no saved state: the screen is set up as with one. */
    @Override
    public final void setupOffDutyScreen() {
        setupOffDutyScreenWithState(null);
    }
}
