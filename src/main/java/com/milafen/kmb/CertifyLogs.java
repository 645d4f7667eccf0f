/*
 * Shows the driver a grid of uncertified log dates to tick, then runs certification and
 * submission. onCreate inflates the layout, checks for the required child views and reads the
 * data-transfer workflow from the intent. It then either loads the dates on a single background
 * thread through LoadDatesRunnable, which hands back to setupLogList on the UI thread, or lists
 * dates the view model already holds. The ticked dates live in the DateSelectionViewModel, and
 * DateCheckAdapter adds or removes them as check boxes are clicked. If there are no dates,
 * setupLogList hides the controls and calls checkAndSubmit at once, which shows an omitted-data
 * dialog or starts a connectivity check.
 */
package com.milafen.kmb;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import app.data.compliance.EmployeeLogFacade;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import app.datastore.EmployeeLogService;
import app.logs.CachedProviderFactory;
import app.state.SessionState;
import app.submission.SubmissionTaskFactory;
import app.viewmodel.DateSelectionViewModel;

import com.milafen.kmb.share.ConnectivityCheckTask;
import com.milafen.kmb.share.LogoutBaseActivity;
import com.milafen.kmb.share.ShowOmittedDataDialogRunnable;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;
import viewholders.GridPanelViews;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CertifyLogs extends LogoutBaseActivity {
    public static final int initialValue = 0;
    public GridPanelViews binding;
    public DateSelectionViewModel viewModel;
    /**
     * Resolved when the activity is constructed, so the provider must already be a
     * CachedProviderFactory by then or the cast throws ClassCastException; prepareLogs records
     * certification events and saves logs through it.
     */
    public final EmployeeLogService appServices = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.certifylogs, null, false);
        // Look up the required child views; the id of the first missing one is reported
        int viewId = R.id.btnCLCancel;
        Button cancelButton = (Button) ViewUtils.findChildView(viewId, view);
        if (cancelButton != null) {
            viewId = R.id.btnSubmit;
            Button submitButton = (Button) ViewUtils.findChildView(viewId, view);
            if (submitButton != null) {
                viewId = R.id.grdCertifyLogs;
                GridView grid = (GridView) ViewUtils.findChildView(viewId, view);
                if (grid != null) {
                    viewId = R.id.tvMessage;
                    TextView message = (TextView) ViewUtils.findChildView(viewId, view);
                    if (message != null) {
                        viewId = R.id.tvTitle;
                        // The title view is only checked for presence; it is not kept in the
                        // binding.
                        if ((TextView) ViewUtils.findChildView(viewId, view) != null) {
                            // The layout's root must be a ConstraintLayout, or this cast fails.
                            ConstraintLayout root = (ConstraintLayout) view;
                            binding = new GridPanelViews(root, cancelButton, submitButton, grid, message);
                            setContentView(root);
                            ViewModelProvider provider = new ViewModelProvider(this);
                            // A ViewModelProvider scoped to the activity keeps this model across
                            // configuration changes, so the loaded dates and ticks survive
                            // re-creation of the activity.
                            viewModel = provider.get(DateSelectionViewModel.class);

                            Intent intent = getIntent();
                            // The extra is an ordinal: 1 selects the US transfer and 2 the
                            // Canadian one. Anything else, including a missing extra (default 0),
                            // leaves the workflow null. goToSubmissionList and returnToWorkflow
                            // only pass the workflow code on when it is non-null.
                            int ordinal = intent.getIntExtra((getString(R.string.data_transfer_workflow)), 0);
                            switch (ordinal) {
                                case 1:
                                    dataTransferWorkflow = SubmissionTaskFactory.DataTransferType.UsDataTransfer;
                                    break;
                                case 2:
                                    dataTransferWorkflow = SubmissionTaskFactory.DataTransferType.CanadianDataTransfer;
                                    break;
                                default:
                                    dataTransferWorkflow = null;
                                    break;
                            }
                            // isDateLocked is set by LoadDatesRunnable, so the database is queried
                            // only on the first creation, not again after a re-creation.
                            if (!viewModel.isDateLocked) {
                                final ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.execute(new LoadDatesRunnable());
                                // shutdown lets the queued runnable finish and then releases the
                                // thread, so each load uses a fresh single-use executor.
                                executor.shutdown();
                            } else {
                                setupLogList();
                            }
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returns null; viewId still holds the failing id. For example,
        // a missing submit button reports the resource name of R.id.btnSubmit.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    /** The running submission (SubmitLogsTask), so a second tap does not start another. */
    public AsyncTask<Void, ?, ?> activeTask;

    /** Loads the uncertified log dates off the UI thread, then lists them. */
    public final class LoadDatesRunnable implements Runnable {
        @Override
        public void run() {
            // Both lists are assigned on the background thread before setupLogList is posted, so
            // the UI thread reads complete values. Any earlier ticks are replaced by a new empty
            // list.
            viewModel.availableDates = EmployeeLogFacade.getDefaultInstance().getUncertifiedLogDates();
            viewModel.selectedDates = new java.util.ArrayList<>();
            viewModel.isDateLocked = true;
            // setupLogList touches views, so it must run on the UI thread rather than on the
            // executor thread.
            runOnUiThread(CertifyLogs.this::setupLogList);
        }
    }

    /**
     * Certifies the logs of the given dates (a certification event each, the log marked certified)
     * before the submission list sends them. Dates without a stored log are skipped.
     */
    public final void prepareLogs(List<Date> dates) {
        if (dates == null) {
            return;
        }
        for (Date date : dates) {
            // Each date is looked up on its own; a null list returns before the loop.
            EmployeeLog log = EmployeeLogFacade.getDefaultInstance().findLogByDate(date);
            if (log != null) {
                // The event is created before saveLog, so the saved log carries the certification.
                appServices.createCertificationEvent(log);
                appServices.saveLog(log);
            }
        }
    }

    /** The connectivity check failed and the driver chose to try again: check once more. */
    public final void handleConnectionFailure() {
        checkAndSubmit();
    }

    /** The driver gave up on the connectivity check. */
    public final void leaveScreen() {
        finish();
    }

    /**
     * Builds the date grid, or skips it entirely when the view model has neither available nor
     * selected dates. Both lists must be non-null here; LoadDatesRunnable guarantees that on the
     * first load.
     */
    public final void setupLogList() {
        // See if there are any logs to certify
        if (viewModel.availableDates.isEmpty() && viewModel.selectedDates.isEmpty()) {
            // If not - skip to the submit screen
            binding.secondButton.setVisibility(View.INVISIBLE);
            binding.firstButton.setVisibility(View.INVISIBLE);
            binding.caption.setVisibility(View.INVISIBLE);
            binding.grid.setVisibility(View.INVISIBLE);
            // Submission starts with an empty selection, so the driver never sees an empty grid.
            checkAndSubmit();
        } else {
            // If so, list the log dates
            DateCheckAdapter adapter = new DateCheckAdapter(this, R.id.chkLogDate, viewModel.availableDates);
            binding.grid.setAdapter(adapter);

        }

        // The listeners are attached in both branches, even when the buttons have just been
        // hidden.
        binding.secondButton.setOnClickListener(new MultiActionClickListener(this, 1));
        binding.firstButton.setOnClickListener(new ClickDispatcher(this, 1));
    }

    /**
     * Opens the submission list with the exit and exclude_todays_log flags both false. The
     * workflow code is added only for a roadside transfer. FLAG_ACTIVITY_CLEAR_TOP removes any
     * screens above an existing SubmissionListActivity.
     */
    public final void goToSubmissionList() {
        getTripHelper().getCurrentUser();
        Bundle bundle = new Bundle();
        bundle.putBoolean(getString(R.string.exit), false);
        bundle.putBoolean("exclude_todays_log", false);
        if (dataTransferWorkflow != null)
            bundle.putInt(getString(R.string.data_transfer_workflow), dataTransferWorkflow.code);
        launchActivity(SubmissionListActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
    }

    public final void submitCertification() {
        // A second tap while a SubmitLogsTask is pending or running does nothing; a new task
        // starts only when none exists or the last one has finished.
        if ((activeTask == null) || (activeTask.getStatus() == AsyncTask.Status.FINISHED)) {
            getTripHelper().getCurrentUser();

            Bundle extras = getIntent().getExtras();
            // The offset kind defaults to getTimeOffsetKindName() unless the launch extras carry a
            // logoff_date string. A logoff time is computed only when the default kind remains.
            String timeOffsetName = getTimeOffsetKindName();
            if (extras != null && extras.containsKey(getString(R.string.logoff_date)))
                timeOffsetName = extras.getString(getString(R.string.logoff_date));
            Date logoffDate = null;
            if (timeOffsetName.equals(getTimeOffsetKindName())) {

                Date clockHomeTerminalTime = getTripHelper().getCurrentClockHomeTerminalTime();
                logoffDate = clockHomeTerminalTime;
                // The logoff time combines the home-terminal clock's date with the
                // exact_logoff_time extra, or else with the clock's own time. The two are joined
                // by a space and re-parsed with dateTimeFormat. If parsing fails, logoffDate stays
                // the raw clock time.
                String logoffDateStr = DateFormats.dateFormat.format(clockHomeTerminalTime);
                String logoffString = null;
                if (extras != null && extras.containsKey(getString(R.string.exact_logoff_time)))
                    logoffString = extras.getString(getString(R.string.exact_logoff_time));
                if (logoffString == null)
                    logoffString = DateFormats.timeFormat.format(clockHomeTerminalTime);

                try {
                    logoffDate = DateFormats.dateTimeFormat.parse(logoffDateStr + " " + logoffString);
                } catch (ParseException e) {
                    FailableFunctions.logParseError(e, new StringBuilder(), ": ", e, "UnhandledCatch");
                }
            }

            Intent intent = getIntent();
            // The duty status defaults to 0 when the extra is absent; the location may be null.
            int selectedDutyStatus = intent.getIntExtra(getString(R.string.extra_selectedDutyStatus), 0);
            String locationTxt = intent.getStringExtra(getResources().getString(R.string.extra_location_text));

            // The view model's selected list is passed to the task as is, together with the
            // computed logoff date (null for a non-default offset kind).
            activeTask = new SubmitLogsTask(true, timeOffsetName, viewModel.selectedDates, logoffDate, selectedDutyStatus, locationTxt);
            activeTask.execute(new Void[0]);
        }
    }

    /**
     * The activity finishes first. Inside a roadside transfer, the workflow's first screen is
     * reopened with the same code; otherwise the driver lands on whatever is beneath.
     */
    public final void returnToWorkflow() {
        finish();
        if (dataTransferWorkflow != null) {
            // Return to the first screen of the roadside inspection data transfer workflow.
            Bundle bundle = new Bundle();
            bundle.putInt(getString(R.string.data_transfer_workflow), dataTransferWorkflow.code);
            launchActivity(RoadsideInspectionDataTransferSelection.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
        }
    }

    public final void checkAndSubmit() {
        // The omitted-data dialog appears only when all three hold: the trip is under the Canadian
        // mandate, the previous log uses a Canadian ruleset, and no ELD is connected. Otherwise
        // the connectivity check runs straight away.
        if (SessionState.getInstance().getTripCache().canadianMandate && (SessionState.getInstance().previousLog.getRuleset().isCanadianRuleset() && !EldConnection.isConnected())) {
            // show a confirmation dialog before submitting
            CertifyLogsConfirmListener listener = new CertifyLogsConfirmListener(this);
            // Posting through runOnUiThread lets callers on any thread show the dialog.
            runOnUiThread(new ShowOmittedDataDialogRunnable(this, listener));
        } else {
            // otherwise submit
            ConnectivityCheckTask task = new ConnectivityCheckTask(new CertifyLogsCallback(this));
            task.execute();
        }
    }


    /**
     * Binds each available date to a row with a check box. Check state is always re-read from
     * viewModel.selectedDates, so recycled rows show the right tick.
     */
    public final class DateCheckAdapter extends ArrayAdapter<Date> implements View.OnClickListener {

        public DateCheckAdapter(Context context, int resource, List<Date> objects) {
            super(context, resource, objects);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Date date = getItem(position);
            // Recycled rows are reused; only fresh ones are inflated.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.certifylogsrow, parent, false);

            // Keep the grid itself from taking focus
            GridView parentGrid = (GridView) parent;
            parentGrid.setFocusable(false);
            parentGrid.setFocusableInTouchMode(false);

            CheckBox chkDate = convertView.findViewById(R.id.chkLogDate);
            // The date rides on the check box tag, so onClick can recover it without knowing the
            // row position.
            chkDate.setTag(date);
            chkDate.setOnClickListener(this);
            List<Date> logDate = viewModel.selectedDates;
            chkDate.setChecked(null != logDate && logDate.contains(date));

            TextView dateField = convertView.findViewById(R.id.lblCLDate);
            dateField.setText(DateFormats.displayDateFormat.format(date));

            return convertView;
        }


        @Override
        public final void onClick(View view) {
            // The listener sits on the check box itself, and findViewById matches the view's own
            // id, so this returns the clicked box.
            CheckBox chkDate = view.findViewById(R.id.chkLogDate);
            Date date = (Date) chkDate.getTag();
            // A checked box adds its date once, creating the list if it is null. An unchecked box
            // removes it. Dates are matched with Date.equals, so the same instant counts as a
            // duplicate.
            if (chkDate.isChecked()) {
                if (viewModel.selectedDates == null) {
                    viewModel.selectedDates = new ArrayList<Date>();
                    viewModel.selectedDates.add(date);
                } else if (!viewModel.selectedDates.contains(date)) {
                    viewModel.selectedDates.add(date);
                }
            } else {
                if (viewModel.selectedDates != null && viewModel.selectedDates.contains(date)) {
                    viewModel.selectedDates.remove(date);
                }
            }
        }

    }

}
