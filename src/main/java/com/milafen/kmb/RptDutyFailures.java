/*
 * Lists the rule failures recorded in a driver's log for a date picked from a spinner. onCreate
 * starts a LoadDataTask without its spinner, and loadData gathers the log dates from the
 * controller's session. initContent fills the date spinner, restores the saved choice and starts a
 * LoadFailuresTask for the selected date. That task fetches and saves the log in the background,
 * then calls showFailures on the UI thread to bind a FailureReportAdapter. Later spinner changes
 * arrive through onItemSelected, where suppressSelection skips the first callback because
 * initContent has already begun the load.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milafen.kmb.fragments.RptDutyFailuresFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.FailureReport;
import com.milafen.kmbui.R;

import app.datastore.EmployeeLogService;
import app.logs.CachedProviderFactory;

import java.util.Date;
import java.util.List;

public class RptDutyFailures extends BaseActivity implements AdapterView.OnItemSelectedListener
{
	public static final int BACK_ITEM_ID   = 0;
	public List<Date> logDates;
	public EmployeeLog employeeLog;
	public Date selectedDate;
	/**
	 * Set in onCreate so the spinner's first selection callback, which fires once the adapter and
	 * listener are set, does not start a second load.
	 */
	public boolean suppressSelection = false;
	public String selectedDateText = "";
	public RptDutyFailuresFrag driverFailuresFrag;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		suppressSelection = true;

		setContentView(R.layout.baselayout); // use base layout, the content view will be replaced below
		RptDutyFailuresFrag driverFailuresFrag = new RptDutyFailuresFrag();
		loadContentFragment(driverFailuresFrag, false);
		taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
		taskHolder.loadDataTask.showSpinner = false;
		taskHolder.loadDataTask.execute();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		handleMenuItemSelected(item, getController());
		// Unlike the menu item in the limits report, this does not call finish before launching
		// RodsEntry.
		if(item.getItemId() == BACK_ITEM_ID)
		{
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public final void onDialogResult(int requestCode)
	{
		if(requestCode == 0)
		{
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} 
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		if (driverFailuresFrag.logDateSpinner != null)
		{
			// An ArrayAdapter reports each item's position as its id, so this stores the selected
			// position that initContent passes to setSelection.
			outState.putInt(getResources().getString(R.string.state_logdate), (int) driverFailuresFrag.logDateSpinner.getSelectedItemId());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public final void findContentFragment()
	{
		super.findContentFragment();

		// Grab the fragment from the Activity
		driverFailuresFrag = (RptDutyFailuresFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
	}

	public final void showFailures()
	{
		// Reads the controller's current log, not the employeeLog field that LoadFailuresTask
		// fills.
		EmployeeLog employeeLog = ((EmployeeLogService) getController()).getCurrentLog();
		if (employeeLog != null)
		{
			List<FailureReport> failureReports = ((EmployeeLogService) getController()).getLogEvents(employeeLog);
			// The list returned by getLogEvents must accept add for the blank row to be inserted.
			if (failureReports.isEmpty())
			{
				// show a blank row when there are no failures
				FailureReport failureReport = new FailureReport();
				failureReport.setStartTime(null);
				failureReport.setMessage(" ");
				failureReport.setCategory(new rules.FailureCategory(0)); // the row reads its category: none
				failureReports.add(failureReport);
			}
			FailureReportAdapter locAdapter = new FailureReportAdapter(this, R.layout.grdfailures, failureReports);
			driverFailuresFrag.failuresList.setAdapter(locAdapter);
		}
	}

	public final class FailureReportAdapter extends ArrayAdapter<FailureReport>
	{
		public final  List<FailureReport> failures;

		public FailureReportAdapter(Context context, int textViewResourceId, List<FailureReport> objects)
		{
			super(context, textViewResourceId, objects);
			this.failures = objects;
		}

		@Override
        public final View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are inflated without a parent, and their views are looked up again on every
			// call.
			View view = convertView; // re-use an existing view, if one is supplied

			if (view == null)
			{
				// otherwise create a new one
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.grdfailures, null);
			}

			FailureReport failure = this.failures.get(position);
			TextView timeStart = view.findViewById(R.id.tvStart);
			TextView timeStop = view.findViewById(R.id.tvStop);
			TextView type = view.findViewById(R.id.tvType);
			TextView message = view.findViewById(R.id.tvMessage);

			// Missing start or stop times are written as empty text so a recycled row shows no
			// stale time.
			if (!DateFormats.isNullOrEmpty(failure.getStartTime()))
			{
				timeStart.setText(DateFormats.TIME_FORMAT.format(failure.getStartTime().toDate()));
			}
			else
			{
				timeStart.setText("");
			}

			if (!DateFormats.isNullOrEmpty(failure.getStopTime()))
			{
				timeStop.setText(DateFormats.TIME_FORMAT.format(failure.getStopTime().toDate()));
			}
			else
			{
				timeStop.setText("");
			}

			// only failure types 1 and 2 show their description
			int failureType = failure.getCategory().value;
			type.setText(failureType == 1 || failureType == 2 ? failure.getCategory().getDescription() : "");

			message.setText(failure.getMessage());

			return view;
		}
	}

	@Override
	public final void initController()
	{
		controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
	}

	@Override
	public final void initContent(Bundle savedInstanceState)
	{
		prepareContentView();
		String[] logDatesArray = new String[logDates.size()];

		int position = 0;
		for (Date logDate2 : logDates)
		{
			// Each date is written in LOG_DATE_FORMAT; the same text is later parsed back with new
			// Date(String), so the format must be one that constructor accepts, or it throws
			// IllegalArgumentException.
			logDatesArray[position] = com.milafen.kmbapi.controller.utility.DateFormats.LOG_DATE_FORMAT.format(logDate2);
			position++;
		}

		//Display available log dates
		ArrayAdapter<String> logDatesAdapter = new ArrayAdapter<>(this, R.layout.kmb_spinner_item, logDatesArray);
		logDatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		driverFailuresFrag.logDateSpinner.setAdapter(logDatesAdapter);
		driverFailuresFrag.logDateSpinner.setOnItemSelectedListener(this);

		// With no saved state the spinner keeps its default first item, which is the newest date.
		if (savedInstanceState != null)
		{
			driverFailuresFrag.logDateSpinner.setSelection(savedInstanceState.getInt(getResources().getString(R.string.state_logdate)));
		}
		// With no log dates there is no selected item, so no failures task starts and only
		// showFailures runs.
		if (driverFailuresFrag.logDateSpinner.getSelectedItem() != null)
		{
			selectedDateText = driverFailuresFrag.logDateSpinner.getSelectedItem().toString();
			selectedDate = new Date(selectedDateText);

			//Load the log for the selected date
			new LoadFailuresTask().execute();
		}

		// Shows the current log's failures right away; the task started above calls showFailures
		// again when it finishes.
		showFailures();
	}

	@Override
	public final void loadData()
	{
		// The session's log days, latest first.
		logDates = new java.util.ArrayList<>();
		for (Object summary : ((EmployeeLogService) getController()).getAllEventsList())
		{
			// Inserting each summary's date at index 0 reverses the order in which
			// getAllEventsList returns them.
			logDates.add(0, ((com.milafen.kmbapi.controller.calcengine.LogSummary) summary).logDate);
		}
	}

	@Override
	public final String getActionItems()
	{
		return getString(R.string.rptlocationcodes_actionitems);
	}

	public final class LoadFailuresTask extends AsyncTask<Void, Void, Boolean>
	{
		public ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			// Locks orientation so a rotation cannot recreate the activity while the progress
			// dialog is showing; onPostExecute restores user orientation.
			lockScreenOrientation();
			if (!isFinishing())
			{
				progressDialog = ProgressDialog.show(RptDutyFailures.this, "", getString(R.string.msgretreiving));
			}
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// get(0) takes the first log for the date; an empty result throws here, is caught,
				// and the task returns false without refreshing the list.
				employeeLog = ((EmployeeLogService) getController()).getLogsForDate(selectedDate).get(0);
				((EmployeeLogService) getController()).saveLog(employeeLog);
			}
			catch (Exception ex)
			{
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// On failure the list keeps showing what was there before.
			if (result)
			{
				showFailures();
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (suppressSelection)
		{
			suppressSelection = false;
		}
		else
		{
			// Later selections parse the spinner's text back into a Date and reload, starting a
			// new task each time.
			selectedDate = new Date(driverFailuresFrag.logDateSpinner.getSelectedItem().toString());

			//Load the log for the selected date
			new LoadFailuresTask().execute();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
