/*
 * Shows the log days chosen in SubmitLogsViewOnlyFrag and sends them to the server in a background
 * task, then reports the outcome in a dialog. onCreate builds the navigation helper, starts a
 * LoadDataTask, and adds or recovers the fragment that supplies the selected dates and the submit
 * button. submitLogs disables that button and runs SubmitLogTask. Its onPreExecute locks
 * orientation and shows progress. Its doInBackground records certification events, submits the
 * local logs and saves downloaded server copies over them. Its onPostExecute closes the progress,
 * shows a success or failure dialog and unlocks orientation. The task and the activity share the
 * controller and logsFragment.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.milafen.kmb.fragments.SubmitLogsViewOnlyFrag;
import com.milafen.kmb.share.ActionItemHelper;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import app.data.dao.CodeLookupLoader;
import app.logcontroller.EmployeeLogControllerBase;
import app.rules.LogCopyType;
import logging.Logger;
import results.SubmitResult;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.state.Employee;
import app.state.SessionState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubmitLogsViewOnly extends OffDutyBaseActivity implements callbacks.ActionItemSelectListener, callbacks.SubmitLogsExitListener {
    public static final int RESULT_NONE = Activity.RESULT_CANCELED;
    /**
     * Set in onCreate, either as a new fragment or by looking up the "Content" tag after
     * recreation. SubmitLogTask reads the selected dates from it, so it must be set before a
     * submit.
     */
    public SubmitLogsViewOnlyFrag logsFragment;
    public ActionItemHelper navHelper;
    /**
     * Copied from navHelper.screen.screenId in onCreate, after the screen has been set to
     * SUBMITLOGS.
     */
    public int screenMode;

    @Override
    public final void onActionItemSelected(int itemId)
    {
        // Navigation happens only when the helper allows it and maps the item to an intent.
        // Finishing first means the target screen takes this one's place instead of stacking on
        // top of it.
        if (ActionItemHelper.isNavigationAllowed())
        {
            Intent intent = navHelper.getIntentForItem(itemId);
            if (intent != null)
            {
                finish();
                startActivity(intent);
            }
        }

        // This runs on every selection, whether or not navigation happened, so any queued fragment
        // transactions are applied at once.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public final String getActionItems()
    {
        return ActionItemHelper.getActionItemsText(null);
    }

    @Override
    public final void initController()
    {
        // getController is later cast to EmployeeLogControllerBase, so the current session object
        // must be of that type.
        controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    /**
     * For each date, finds the log through getController and asks the current session's controller
     * to record a certification event for it. An empty list records nothing.
     */
    public final void logCertificationEvents(List<Date> logDates) {
        EmployeeLogControllerBase logController = (EmployeeLogControllerBase) ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

        for (Date date : logDates) {
            EmployeeLog employeeLog = ((EmployeeLogControllerBase) getController()).findLogByDate(date);
            try {
                logController.createCertificationEvent(employeeLog);
            } catch (Throwable e) {
                // The catch is inside the loop, so a failure on one date is logged and the
                // remaining dates are still processed. The submission that follows is not aborted.
                Logger.error("UnhandledCatch", e, "Failed to log a certification event");
            }
        }
    }

    @Override
    public final void exitToLogin()
    {
        finish();
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing Login instance forward and clears the
        // activities above it.
        launchActivity(Login.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public final void submitLogs()
    {
        SubmitLogsViewOnlyFrag logsFrag = logsFragment;
        // The button is turned off before the task starts, so another tap cannot start a second
        // submission while this one runs.
        logsFrag.getSubmitButton().setEnabled(false);

        new SubmitLogTask().execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        navHelper = new ActionItemHelper(this);
        navHelper.screen = ActionItemHelper.Screen.SUBMITLOGS;
        screenMode = navHelper.screen.screenId;

        setContentView(R.layout.default_two_section_activity_layout);

        LoadDataTask dataTask = new LoadDataTask(this);
        taskHolder.loadDataTask = dataTask;
        dataTask.execute(new Void[0]);

        // A null bundle means this is the first creation. After recreation the FragmentManager
        // restores the fragment itself, so adding it again would create a duplicate; the existing
        // one is looked up by the same "Content" tag instead.
        if (savedInstanceState == null)
        {
            //start fresh
            logsFragment = new SubmitLogsViewOnlyFrag();

            // Add the logsFragment fragment:
            FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.content_fragment, logsFragment, "Content");
            transaction.commit();
        }
        else
        {
            //grab existing fragment
            FragmentManager fm = getSupportFragmentManager();
            logsFragment = (SubmitLogsViewOnlyFrag) fm.findFragmentByTag("Content");
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //disable back button while the ELD is connected
        if (SessionState.getInstance().eldConnected && keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true consumes the back key, so the screen cannot be left with back while
            // the ELD is connected.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume()
    {
        updateLeftNav();
        super.onResume();
    }

    public final class SubmitLogTask extends AsyncTask<Void, Void, SubmitResult>
    {
        /**
         * This stays null if the activity was already finishing in onPreExecute, which is why
         * onPostExecute checks it.
         */
        public ProgressDialog progressDialog;

        @Override
        public final SubmitResult doInBackground(Void... params)
        {
            // Runs off the UI thread and reads the selected dates from the fragment at the moment
            // the task starts its work.
            LogSession user = ((EmployeeLogControllerBase) getController()).getCurrentUser();
            List<Date> logDates = logsFragment.getSelectedLogDates();
            SubmitResult result = new SubmitResult();

            try
            {
                // When web services are unavailable, nothing is submitted. The result is marked
                // unsuccessful, which leads onPostExecute to show the network message.
                boolean isWebServicesAvailable = ((EmployeeLogControllerBase) getController()).getIsWebServicesAvailable();
                if (isWebServicesAvailable)
                {
                    // Certification events are recorded only on the online path, before the logs
                    // are uploaded.
                    logCertificationEvents(logDates);

                    EmployeeLogControllerBase logController = (EmployeeLogControllerBase) getController();
                    // The result object passed here is the same one onPostExecute reads for
                    // success, the include flags and failedLogs.
                    logController.submitLocalLogs(result, user, logDates);

                    // The server copies of the submitted days replace the local ones.
                    if (!logDates.isEmpty()) {
                        // The isEmpty guard is needed because Collections.min and Collections.max
                        // throw on an empty collection. The range covers everything between the
                        // earliest and latest selection. For example, days 3, 1 and 5 give first 1
                        // and last 5, so days 2 and 4 are downloaded and saved too.
                        Date first = java.util.Collections.min(logDates);
                        Date last = java.util.Collections.max(logDates);
                        for (Object log : logController.downloadLogs(user, first, last, true)) {
                            // Each downloaded element is cast to EmployeeLog and stored as a
                            // SERVER_COPY for the same user.
                            EmployeeLogControllerBase.saveLog(user, (EmployeeLog) log, LogCopyType.SERVER_COPY);
                        }
                    }
                }
                else
                {
                    result.success = false;
                    // a toast can only be shown from the UI thread
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast toast = Toast.makeText(SubmitLogsViewOnly.this, R.string.msgnetworknotavailable, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            }
            catch(Exception ex)
            {
                result.success = false;
                // Any exception marks the result unsuccessful and is reported. The result is still
                // returned, so onPostExecute runs and shows the network message.
                app.eld.mandate.ExceptionReport.log(ex, new StringBuilder(), ": ", ex, "UnhandledCatch");
            }

            return result;
        }

        @Override
        public final void onPostExecute(SubmitResult result)
        {
            // The dismiss is guarded because the dialog is never created when the activity was
            // finishing at start.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            boolean success = result.success;
            boolean includeEventRecords = result.includeEventRecords;
            boolean includeRoutePositions = result.includeRoutePositions;
            boolean includeFuelPurchases = result.includeFuelPurchases;
            boolean includeUnidentifiedDrivingEvents = result.includeUnidentifiedDrivingEvents;
            boolean includeUnassignedDrivingPeriods = result.includeUnassignedDrivingPeriods;
            boolean includeLogRevisions = result.includeLogRevisions;
            boolean includeVehicleInspections = result.includeVehicleInspections;
            boolean includeUnitInspections = result.includeUnitInspections;
            boolean downloadingEmployeeLogs = result.downloadingEmployeeLogs;
            boolean includeTripRecords = result.includeTripRecords;
            boolean includeEobrConfigurations = result.includeEobrConfigurations;
            boolean includeRequestedTeamDriverReassignments = result.includeRequestedTeamDriverReassignments;
            ArrayList<EmployeeLog> failedLogs = result.failedLogs;

            // Completion requires success, no failed logs, and every include flag plus
            // downloadingEmployeeLogs to be true. A single false flag is enough to show the
            // failure dialog.
            boolean isComplete = success
                    && failedLogs.isEmpty()
                    && includeUnidentifiedDrivingEvents
                    && includeUnassignedDrivingPeriods
                    && includeRoutePositions
                    && includeFuelPurchases
                    && includeEventRecords
                    && includeTripRecords
                    && includeEobrConfigurations
                    && includeVehicleInspections
                    && includeUnitInspections
                    && includeRequestedTeamDriverReassignments
                    && includeLogRevisions
                    && result.includeLogWithProvisions
                    && downloadingEmployeeLogs;

            if (!isComplete)
            {
                // No dialog is built for an activity that is already going away.
                if (!isFinishing())
                {
                    String failedItemsMessage;
                    // An unsuccessful result always shows the network text, whatever the flags
                    // say. This includes the exception path and the offline path.
                    if (!success)
                    {
                        String networkMsg = "Network connectivity is currently unavailable. \n" +
                                "\n" +
                                "Unsubmitted data will remain on this device and can be submitted at a later time. \n" +
                                "\n" +
                                "If the problem persists please contact customer support.";

                        failedItemsMessage = networkMsg;
                    }
                    else
                    {
                        // Lists each failed log date, then one line for each false flag. For
                        // example, two failed logs and a false includeFuelPurchases give two
                        // "Employee Log for" lines followed by "Fuel Purchases".
                        StringBuilder message = new StringBuilder("The following items failed to submit:\n\n");

                        int i = 1;
                        for (EmployeeLog failedLog : failedLogs)
                        {
                            String date = DateFormats.logDateFormat.format(failedLog.getLogDate());

                            // The counter leaves the last log line without a trailing newline,
                            // because each flag line below begins with its own newline.
                            if (i == failedLogs.size()) //if last item in array
                            {
                                message.append("Employee Log for ").append(date);
                            }
                            else
                            {
                                message.append("Employee Log for ").append(date).append("\n");
                            }

                            i++;
                        }

                        if (!includeLogRevisions)
                        {
                            message.append("\nEmployee Log Revisions");
                        }

                        if (!result.includeLogWithProvisions)
                        {
                            message.append("\nEmployee Log with Provisions");
                        }

                        if (!includeEobrConfigurations)
                        {
                            message.append("\nEOBR Configurations");
                        }

                        if (!includeEventRecords)
                        {
                            message.append("\nEvent Records");
                        }

                        if (!includeFuelPurchases)
                        {
                            message.append("\nFuel Purchases");
                        }

                        if (!includeRoutePositions)
                        {
                            message.append("\nRoute Positions");
                        }

                        if (!includeRequestedTeamDriverReassignments)
                        {
                            message.append("\nTeam Driver Driving Reassignment Requests");
                        }

                        if (!includeTripRecords)
                        {
                            message.append("\nTrip Records");
                        }

                        if (!includeUnassignedDrivingPeriods)
                        {
                            message.append("\nUnassigned Driving Periods");
                        }

                        if (!includeUnidentifiedDrivingEvents)
                        {
                            message.append("\nUnidentified Driving Events");
                        }

                        if (!includeUnitInspections)
                        {
                            message.append("\nUnit Inspections");
                        }

                        if (!includeVehicleInspections)
                        {
                            message.append("\nVehicle Inspections");
                        }

                        if (!downloadingEmployeeLogs)
                        {
                            message.append("\nDownloading Employee Logs");
                        }

                        failedItemsMessage = message + "\n" +
                                "\n" +
                                "Unsubmitted data will remain on this device and can be submitted at a later time. \n" +
                                "\n" +
                                "If the problem persists please contact customer support.";
                    }

                    //All items did not submit. Display reason in message
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SubmitLogsViewOnly.this);
                    dialogBuilder.setMessage(failedItemsMessage);
                    // The dialog cannot be dismissed by tapping outside it or with back, so the
                    // user must pick "Try again" or OK.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(R.string.button_try_again, new ConfirmActionClickListener(SubmitLogsViewOnly.this, 1));
                    dialogBuilder.setNegativeButton(R.string.btnok, new DialogClickHandler(SubmitLogsViewOnly.this, 0));
                    dialogBuilder.create().show();
                }
            }
            else
            {
                //Successful submit
                SessionState state = SessionState.getInstance();
                // On full success, the current driver's lastLogSubmitDate is stamped with the
                // current time and saved before the confirmation dialog is shown.
                LogSession currentUser = state.getCurrentUser();

                Employee employee = currentUser.driver;
                employee.lastLogSubmitDate = DateFormats.getCurrentDateTime();
                new CodeLookupLoader(currentUser).save(employee);

                String title = getString(R.string.msg_success);
                String message = getString(R.string.msg_success_logs_submitted);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SubmitLogsViewOnly.this);
                dialogBuilder.setMessage(message);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(title);
                dialogBuilder.setPositiveButton(getString(R.string.btnok), new SubmitLogsDialogListener(SubmitLogsViewOnly.this, 1));
                dialogBuilder.create().show();
            }

            // This undoes lockScreenOrientation from onPreExecute. It runs on both the success and
            // the failure path.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        @Override
        public final void onPreExecute()
        {
            // The orientation stays fixed while the task runs, so a rotation cannot recreate the
            // activity while the task and its progress dialog still refer to it.
            lockScreenOrientation();

            //show progress dialog while contacting the server
            if (!isFinishing())
            {
                progressDialog = ProgressDialog.show(SubmitLogsViewOnly.this, "", getString(R.string.msgcontacting));
            }
        }
    }

    /** "Try again" after a failed submission. */
    public final void onSubmitConfirmed() {
        submitLogs();
    }
}
