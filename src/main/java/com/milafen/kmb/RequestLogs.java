/*
 * Lets a logged-in driver ask for their logs over a date range to be sent to an email address. The
 * fragment holds the chosen dates, the email field and the rule-type spinner. onDateSelected keeps
 * the end date inside a window that depends on the rule type. submitRequest validates the dates
 * and email, can remember the email in shared preferences, then starts a connectivity check whose
 * success starts a submission batch. While the activity is between onStart and onStop it hears
 * that batch over EventBus: it shows progress while the batch loads, and on completion runs
 * SubmitTask, which calls isInRange on the controller and reports the outcome in a dialog.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.milafen.kmb.fragments.RequestLogsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.ConnectivityCheckTask;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbui.R;

import app.datastore.EmployeeLogService;
import listeners.RequestLogsNavigationListener;
import listeners.RequestLogsSubmitListener;
import app.logcontroller.EldEventProvider;
import rules.RodsType;
import app.state.SessionState;
import app.submission2.SubmissionBatch;
import app.timesync.DeviceTimeKeeper;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

import app.logs.CachedProviderFactory;

public class RequestLogs extends BaseActivity implements RequestLogsSubmitListener, RequestLogsNavigationListener {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Set when a batch enters LOADING and handed to dismissProgressDialog on COMPLETE; it stays
     * null if the activity was already finishing.
     */
    public ProgressDialog progressDialog;

    /**
     * Cleared at the start of each submitRequest; the last check that fails decides the text, and
     * a non-empty value is shown in a dialog.
     */
    public String errorMessage = "";
    /**
     * Copied from the UI in submitRequest whether or not validation passes, and read later by
     * SubmitTask off the main thread.
     */
    public String emailAddress = "";
    public RodsType rodsType = RodsType.US_RODS;
    /**
     * Assigned in onCreate, either new or found by the tag "Content", and again in loadControls by
     * container id; getRodsType and every handler dereference it.
     */
    public RequestLogsFrag fragment;

    /** Logs can be requested only by a logged-in driver. */
    public final boolean isAllowed() {
        return SessionState.getInstance().getCurrentUser() != null;
    }

    /**
     * The connectivity check before a log request: once connected, the local data is submitted
     * first; the request itself follows when the submission batch completes (onMessageEvent).
     */
    public static final class ConnectivityResultListener implements ConnectivityCheckTask.ConnectivityCallback {
        public final RequestLogs activity;

        public ConnectivityResultListener(RequestLogs activity) {
            this.activity = activity;
        }

        @Override
        public void onExit() {
            // Giving up on connectivity leaves this screen for RodsEntry without sending anything.
            activity.returnToRodsEntry();
        }

        @Override
        public void onRetry() {
            // A fresh task is built for each retry because an AsyncTask instance can be executed
            // only once.
            new ConnectivityCheckTask(this).execute();
        }

        @Override
        public void onConnected() {
            // The log request is not sent here; it goes out from SubmitTask when onMessageEvent
            // receives a COMPLETE SubmissionBatch.
            app.submission.SubmissionTaskFactory.startSubmissionService(false, null, false);
        }

        @Override
        public BaseActivity getActivity() {
            return activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister are paired in onStart and onStop, so events reach this activity
        // only while it is started; because the subscription is not sticky, a batch that completes
        // while the activity is stopped is not seen here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final void initController()
    {
        // SubmitTask casts this session to EmployeeLogService, so the session returned here must
        // be one.
        this.controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override
    public final void returnToRodsEntry() {
        // The activity is finished first, and CLEAR_TOP brings an existing RodsEntry forward
        // instead of stacking a new one.
        this.finish();
        this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public final void onDateSelected(Button btnSelected, Calendar calendar) {
        super.onDateSelected(btnSelected, calendar);
        int id = btnSelected.getId();
        // Picking a start date resets the end date to start plus 31 days for Canada rules or 183
        // days otherwise, capped at the current date, and stores the same value as endDateMax.
        // Example under Canada rules: with a start 10 days ago, start plus 31 lies 21 days ahead,
        // so the end date and the maximum both become today. With a start 100 days ago, they
        // become the day 69 days back.
        if (id == R.id.btnrequeststartDate) {
            this.fragment.startDate = calendar.getTime();
            this.fragment.updateDateButtons();
            Date temp = null;
            RodsType temp2 = getRodsType();
            if (temp2 == RodsType.CANADA_RODS) {
                temp = DateFormats.addDays(this.fragment.startDate, 31);
                if (temp.after(DateFormats.getCurrentDate())) {
                    temp = DateFormats.getCurrentDate();
                }
            } else {
                temp = DateFormats.addDays(this.fragment.startDate, 183);
                if (temp.after(DateFormats.getCurrentDate())) {
                    temp = DateFormats.getCurrentDate();
                }
            }
            this.fragment.endDate = temp;
            // Called a second time because endDate changed after the first refresh.
            this.fragment.updateDateButtons();
            this.fragment.endDateMax = temp;
        } else if (id == R.id.btnrequestendDate) {
            this.fragment.endDate = calendar.getTime();
            this.fragment.updateDateButtons();
        }
    }

    @Override
    public final void submitRequest() {
        String emailAddress = "";
        Date startDate;
        Date endDate;
        boolean isPassedEmailValidation = false;

        // Validate requested dates and email address
        emailAddress = fragment.getEmailAddressField().getText().toString();
        startDate = fragment.startDate;
        endDate = fragment.endDate;

        this.errorMessage = "";

        // Make sure that the number of days between dates does not exceed the allowed max
        int daysBetweenDates = DateFormats.daysBetween(startDate, endDate);
        if (RodsType.CANADA_RODS == this.getRodsType()) {
            if (daysBetweenDates > 31) {
                this.errorMessage = getResources().getString(R.string.msg_exceed_31_days);
            }
        } else {
            if (daysBetweenDates > 183) {
                this.errorMessage = getResources().getString(R.string.msg_exceed_183_days);
            }
        }

        // Email must not be blank and must contain a valid email format
        if (emailAddress.length() == 0) {
            isPassedEmailValidation = false;
            this.errorMessage = getResources().getString(R.string.msgenteremailaddress);
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                isPassedEmailValidation= false;
                this.errorMessage = getResources().getString(R.string.msgemailaddressformat);
            } else {
                isPassedEmailValidation = this.errorMessage.length() == 0;
            }
        }
        // The date-order and not-in-future checks run only after the range and email checks have
        // passed, so at most one message comes from them.
        if (isPassedEmailValidation) {

            // Start Date must not be greater than End Date
            if (startDate.after(endDate)) {
                isPassedEmailValidation = false;
                this.errorMessage = getResources().getString(R.string.msginvaliddatevalues);
            } else {
                // Start date cannot be later than today's date
                DeviceTimeKeeper deviceTimeKeeper = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
                Date deviceToday = deviceTimeKeeper.currentDate();
                if (startDate.after(deviceToday)) {
                    isPassedEmailValidation = false;
                    this.errorMessage = getResources().getString(R.string.msginvalidstartdatevalue);
                }
            }
        }
        // These copies are taken even when validation fails; SubmitTask reads them, together with
        // the fragment's dates at the time it runs.
        this.emailAddress = fragment.getEmailAddressField().getText().toString();
        this.rodsType = this.getRodsType();
        String emailAddressToSave = emailAddress;
        if (isPassedEmailValidation) {
            // save email address to the preference
            int prefsMode = Context.MODE_PRIVATE;
            SharedPreferences prefs = this.getSharedPreferences(this.getString(R.string.sharedpreferencefile),
                    prefsMode);
            Editor prefsEditor = prefs.edit();
            // Remember me checked, update the remembered email address
            boolean shouldRememberEmail = prefs.getBoolean(this.getString(R.string.remembermechecked), true);
            if (shouldRememberEmail) {
                prefsEditor.putString("defaultemailaddress", emailAddressToSave);
                prefsEditor.commit();
            }
            // The request continues asynchronously: the listener starts the submission on connect,
            // and onMessageEvent starts SubmitTask once the batch completes.
            ConnectivityCheckTask connCheckTask = new ConnectivityCheckTask(new ConnectivityResultListener(this));
            connCheckTask.execute();
        } else {
            if (this.errorMessage.length() > 0) {
                this.showMessageDialog(this, this.errorMessage);
            }
        }
    }

    @Override
    public final void onRememberEmailChanged(boolean rememberEmailChecked) {
        Editor prefsEditor;
        // When checked, the flag is stored as true and the field's current text is saved as the
        // default email, even if it is empty or has not been validated.
        if (rememberEmailChecked) {
            // update preferences for email address
            emailAddress = this.fragment.getEmailAddressField().getText().toString();
            SharedPreferences prefs = this.getSharedPreferences(this.getString(R.string.sharedpreferencefile),
                    Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean(this.getString(R.string.remembermechecked), true);
            prefsEditor.commit();
            prefsEditor.putString(this.getString(R.string.defaultemailaddress), emailAddress);
            prefsEditor.commit();
        } else {

            // remember me unchecked, so if previously saved preferred email
            // address exists, then clear it out
            SharedPreferences prefs  = this.getSharedPreferences(this.getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // When unchecked, the flag is stored as false and any non-empty saved email is
            // removed.
            String savedEmail = prefs.getString(this.getString(R.string.defaultemailaddress), "");
            prefsEditor.putBoolean(this.getString(R.string.remembermechecked), false);
            prefsEditor.commit();
            if (savedEmail.length() > 0) {
                prefsEditor.remove(this.getString(R.string.defaultemailaddress));
                prefsEditor.commit();

            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.baselayout);
        // The data load runs on every creation, including recreation after a configuration change.
        this.taskHolder.loadDataTask = new LoadDataTask(this);
        this.taskHolder.loadDataTask.execute();

        // On first creation a new fragment is added under the tag "Content". On recreation the
        // fragment manager has already restored it, so it is found by that tag, and the dates are
        // restored from the millisecond values stored under "startTime" and "endTime" when those
        // keys are present.
        if (savedInstanceState == null) {
            fragment = new RequestLogsFrag();
            FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content_fragment, fragment, "Content");
            ft.commit();
        } else {
            fragment = (RequestLogsFrag) getSupportFragmentManager().findFragmentByTag("Content");
            
            if (savedInstanceState.containsKey("startTime")) {
                fragment.startDate = new Date(savedInstanceState.getLong("startTime"));
                fragment.updateDateButtons();
            }
            if (savedInstanceState.containsKey("endTime")) {
                fragment.endDate = new Date(savedInstanceState.getLong("endTime"));
                fragment.updateDateButtons();
            }
        }
    }

    /***
     * Monitors submission batch events: a progress dialog is shown while loading,
     * and the log request is submitted once the batch is complete.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SubmissionBatch event) {
        switch (event.phase) {
            case LOADING:
                // Show progress dialog
                progressDialog = isFinishing() ? null
                        : ProgressDialog.show(this, "", "Submitting...");
                break;
            case COMPLETE:
                // The progress dialog is dismissed before the request task starts; all other
                // phases are ignored.
                BaseActivity.dismissProgressDialog(
                        this.getApplication(),
                        this.getClass(),
                        this.progressDialog);
                SubmitTask task = new SubmitTask();
                task.execute();
                break;
            default:
                break;
        }
    }

    /**
     * Runs isInRange off the main thread. The screen orientation is locked in onPreExecute and
     * released in onPostExecute, so a rotation cannot recreate the activity mid-task.
     */
    public final class SubmitTask extends AsyncTask<Void, Integer, Boolean> {

        @SuppressWarnings("unchecked")
        @Override
        public final Boolean doInBackground(Void... params) {
            boolean result = false;
            try {

                EmployeeLogService elService = (EmployeeLogService) controller;
                // Uses the email and rule type captured in submitRequest, but reads the dates from
                // the fragment when the task runs.
                if (elService.isInRange(rodsType, emailAddress, fragment.startDate, fragment.endDate)) {
                    result = true;
                }
            } catch (Throwable e) {
                result = false;
                ErrorLogger.logException(null, e);
            }
            return result;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            // The orientation is released before either dialog is shown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            if (result) {
                showMessageDialog(
                        RequestLogs.this,
                        getString(R.string.msg_logrequestsubmitted_title),
                        getString(R.string.msg_logrequestsubmitted_body),
                        new RequestLogsDialogListener(RequestLogs.this));
            } else {
                showMessageDialog(RequestLogs.this, getString(R.string.msgerrorsoccured));
            }
        }

        @Override
        public final void onPreExecute() {
            lockScreenOrientation();
        }
    }

    @Override
    public final void loadControls() {
        super.loadControls();
        // Replaces the fragment reference with whatever the container currently holds.
        this.fragment = (RequestLogsFrag) this.getSupportFragmentManager().findFragmentById(
                R.id.content_fragment);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        this.prepareContentView();
        loadContentFragment(new RequestLogsFrag(), false);
    }

    @Override
    public final void onCancel() {
        this.returnToRodsEntry();
    }

    /**
     * Returns CANADA_RODS only when the spinner and its items exist and the selected position
     * equals CANADA_RODS.index. It returns US_RODS in every other case, including before the
     * spinner has been set up.
     */
    private RodsType getRodsType() {
        RodsType result = RodsType.US_RODS;
        if (null != this.fragment.rodsTypeItems && null != this.fragment.rodsTypeSpinner && this.fragment.rodsTypeSpinner.getSelectedItemPosition() == RodsType.CANADA_RODS.index) {
            result = RodsType.CANADA_RODS;
        }

        return result;
    }
}
