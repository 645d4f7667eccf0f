/*
 * Runs the employee-rules screen. The fragment's actions start SyncRulesTask, which shows a
 * progress dialog while the screen orientation is held. The task downloads the driver's rule
 * through downloadAndApplyRules and then the compliance dates. downloadAndApplyRules saves the
 * rule and applies it to the session, moves an open log to a changed time zone, updates duty,
 * device and company state, and may run log syncs. When the task ends, the fragment is reloaded or
 * the error is handled. A configuration-change message, if any, is then shown with NO_RESULT_CODE,
 * which onDialogResult answers by returning to RodsEntry.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmb.fragments.EmployeeRulesFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.LogoutController;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.EventChronologyComparator;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.state.SessionState;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.logs.ProcessingException;
import callbacks.EmployeeRulesActions;
import callbacks.EmployeeRulesControllerMethods;
import app.eld.mandate.LoginController;
import app.eld.mandate.DutyCalcEngine;
import app.eld.mandate.EmployeeRuleHelper;
import app.eld.mandate.EobrConfigController;
import app.eld.mandate.LogCheckerComplianceDatesSync;
import app.eld.mandate.LogEntryController;
import app.data.dao.EmployeeRuleQuery;
import app.rules.CodedValue;
import app.rules.TimeZoneHolder;

public class EmployeeRules extends BaseActivity implements EmployeeRulesActions, EmployeeRulesControllerMethods {

    /**
     * Set by findContentFragment once the content fragment exists. The sync task and
     * startRulesSync write the status text and button state through it, so it must be found before
     * a sync starts.
     */
    public EmployeeRulesFrag rulesFragment;

    /**
     * Request code for the configuration-change dialog; onDialogResult takes it as the signal to
     * go back to RodsEntry.
     */
    public static final int NO_RESULT_CODE = 0;

    //  Downloads and applies the employee rules and compliance dates in the background.
    public final class SyncRulesTask extends AsyncTask<Void, String, Boolean> {

        /**
         * Set on the background thread when a step fails and read in onPostExecute. A non-null
         * value wins over the result, so the fragment is not reloaded after a failure.
         */
        public ProcessingException exception = null;

        /**
         * Shown in onPreExecute and dismissed in onPostExecute only if it is still showing.
         */
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            // Held until onPostExecute resets it to SCREEN_ORIENTATION_USER, so rotating the
            // device cannot recreate the activity while the task and its dialog still refer to it.
            lockScreenOrientation();

            progressDialog = ProgressDialog.show(
                    EmployeeRules.this,
                    "",
                    getString(R.string.msgcontacting));
        }

        @Override
        public Boolean doInBackground(Void... params) {
            boolean result = false;
            try {

                // Rules come first: a ProcessingException here skips the compliance-date step
                // entirely and goes straight to the catch.
                downloadAndApplyRules(EmployeeRules.this);
                result = true;

                LogCheckerComplianceDatesSync complianceDatesSync = new LogCheckerComplianceDatesSync();
                // Compliance dates need the web services; an unreachable network becomes a
                // ProcessingException so that it is reported like any other failure.
                if (!complianceDatesSync.getIsWebServicesAvailable()) {
                    throw new ProcessingException(getString(R.string.msgnetworknotavailable));
                }
                complianceDatesSync.downloadComplianceDates();
                result = true;
            } catch (ProcessingException e) {
                exception = e;
                result = false;
            }

            // publishProgress hands the text to onProgressUpdate on the UI thread, which shows it
            // in the fragment's status line.
            if (result) {
                publishProgress(getString(R.string.msgsuccessfullycompleted));
            } else {
                if (exception == null) {
                    publishProgress(getString(R.string.msgerrorsoccured));
                }
            }

            return result;
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Each call publishes a single message, so only the first value is read.
            rulesFragment.rulesBinding.statusText.setText(values[0]);
            rulesFragment.rulesBinding.statusText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (progressDialog != null
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A recorded exception is shown instead of refreshing. On success,
            // onActivityCreated(null) is called directly to rerun the fragment's setup after the
            // new rule is applied.
            if (exception != null) handleException(exception);
            else if ((boolean) result) {
                rulesFragment.onActivityCreated(null);
            }

            supportInvalidateOptionsMenu();

            EmployeeRules.this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_USER);
            // Runs after the orientation is released. A null message shows nothing; a shown
            // message returns NO_RESULT_CODE to onDialogResult, which leads to RodsEntry.
            String msg = new ConfigChangeMessageBuilder(EmployeeRules.this).buildMessage();
            if(msg != null) showMessageDialog(EmployeeRules.this, NO_RESULT_CODE, msg, null);
        }
    }

    /**
     * Downloads the user's Employee Rule, applies it and handles any change of the user's time zone.
     *
     * @param employeeRulesActivity Context from which this method was called.
     * @throws ProcessingException if the web services are unavailable or the download fails.
     */
    public static void downloadAndApplyRules(EmployeeRules employeeRulesActivity) throws ProcessingException {
        // Without the web services nothing is downloaded or changed, and the else branch throws
        // with the network-unavailable text.
        if (employeeRulesActivity.getController().getIsWebServicesAvailable()) {
            BaseController controller = employeeRulesActivity.getController();
            EmployeeRule updatedEmplRule = new EmployeeRule();
            try {
                // Each of the three catch blocks hands a JSON or IO failure to the controller's
                // HandleExceptionAndThrow with the same download-rules, communication-error and
                // service-unavailable texts.
                updatedEmplRule = new RestWebServiceHelper().downloadEmployeeRule(controller.getCurrentUser().driver.employeeId);
            } catch (JsonSyntaxException e) {
                controller.HandleExceptionAndThrow(e, SessionState.getString(com.milafen.kmbapi.R.string.downloademployeerules),
                        SessionState.getString(com.milafen.kmbapi.R.string.exception_webservicecommerror),
                        SessionState.getString(com.milafen.kmbapi.R.string.exception_serviceunavailable));
            } catch (JsonParseException e) {
                controller.HandleExceptionAndThrow(e, SessionState.getString(com.milafen.kmbapi.R.string.downloademployeerules),
                        SessionState.getString(com.milafen.kmbapi.R.string.exception_webservicecommerror),
                        SessionState.getString(com.milafen.kmbapi.R.string.exception_serviceunavailable));
            } catch (IOException e) {
                controller.HandleExceptionAndThrow(e, SessionState.getString(com.milafen.kmbapi.R.string.downloademployeerules),
                        SessionState.getString(com.milafen.kmbapi.R.string.exception_webservicecommerror),
                        SessionState.getString(com.milafen.kmbapi.R.string.exception_serviceunavailable));
            }

            final LogSession currentUser = SessionState.getInstance().getCurrentUser();
            // Compares the downloaded rule with the one loaded for the user. It must stay ahead of
            // the save below, which replaces the stored rule.
            EmployeeRuleHelper.checkRuleChange(updatedEmplRule, EmployeeRuleHelper.loadEmployeeRule(currentUser), currentUser);

            // Captured here only for its null check, which decides whether there is an open log to
            // move to a new time zone.
            EmployeeLog currentLog = SessionState.getInstance().currentLog;
            // save the employee rule
            new EmployeeRuleQuery(currentUser).save(updatedEmplRule);

            // Applies the saved rule to the session state; the time-zone block below compares the
            // log against the user's ruleSet after this step.
            EmployeeRuleHelper.applyRuleToState(currentUser, updatedEmplRule);

            final LogEntryController logEntryController = new LogEntryController();

            // special handling if the time zone changed
            if(currentLog != null) {
                EmployeeLog log = logEntryController.getCurrentLog();
                // Runs only when the log's zone differs from the user's ruleSet. In that case the
                // log is rebased, saved and made current again.
                if (!log.getTimezone().equals(logEntryController.getCurrentUser().ruleSet)) {
                    LogSession logSession = logEntryController.getCurrentUser();
                    TimeZoneHolder logRuleSet = log.getTimezone();
                    TimeZoneHolder userRuleSet = logSession.ruleSet;
                    if (!logRuleSet.equals(userRuleSet)) {
                        log.setTimezone(userRuleSet);
                        ArrayList<EmployeeLogEldEvent> newDgList = new ArrayList<>();

                        // withZoneRetainFields keeps the wall-clock fields and swaps only the
                        // zone. For example, a log date of midnight in the old zone becomes
                        // midnight in the user's new zone, which is a different instant.
                        DateTimeZone dtz = DateTimeZone.forID(userRuleSet.getTimeZoneId());
                        DateTime dgDate = new DateTime(log.getLogDate()).withZoneRetainFields(dtz);
                        log.setLogDate(dgDate.toDate());
                        List<EmployeeLogEldEvent> eventList = log.getEldEventList().getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus);
                        // The first duty-status event is moved to that new log start. The list
                        // must hold at least one event here, because get(0) has no guard.
                        EmployeeLogEldEvent e = eventList.get(0);
                        e.setEventDateTime(dgDate.toDate());

                        // Events before the start of the log day in the new zone are dropped. An
                        // event exactly at the start is kept, because compareTo returns 0 and the
                        // test is <= 0.
                        Date date = EmployeeLogEldUtils.getStartOfDay(log.getLogDate(), userRuleSet);
                        for (EmployeeLogEldEvent event : log.getEldEventList().getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus)) {
                            if(date.compareTo(event.getEventDateTime()) <= 0 ) newDgList.add(event);
                        }

                        // The kept duty-status events are ordered by EventChronologyComparator
                        // before they are stored back through setEvents.
                        Collections.sort(newDgList, new EventChronologyComparator());
                        log.getEldEventList().setEvents(newDgList);
                    }
                    // Later date formatting through DateFormats then uses the user's zone.
                    DateFormats.setDefaultTimeZone(logEntryController.getCurrentUser().ruleSet.getTimeZoneId());

                    ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().saveLog(log);
                    // The log is saved through the cached session first and then set as the
                    // controller's current log, so later reads see the new zone.
                    logEntryController.setCurrentLog(log);
                }
            }

            new DutyCalcEngine();
            DutyCalcEngine.submitPending = true;

            // Duty events are applied for the user only after the rule and any time-zone move are
            // in place.
            EmployeeRuleHelper.applyDutyEvents(controller.getCurrentUser());

            // check for eobr rules changes
            new EobrConfigController().getCurrentConfiguration();

            //Check for company setting changes
            LoginController syncController = new LoginController();
            // Company settings are downloaded for the configured company id. The same
            // LoginController then runs the log syncs below.
            syncController.downloadCompanySettings(SessionState.getInstance().getCompanyConfig().getDmoCompanyId());

            //Check Duty Status rule change
            if (controller.getCurrentUser().equals(controller.getCurrentDesignatedDriver())) {
                new LogEntryController();
                // Only when the current user is the designated driver, the threshold CRC is
                // recalculated with both flags true and stored on the designated driver's record.
                int crc32 = LogEntryController.calculateThresholdCrc(controller.getCurrentUser(), true, true);
                controller.getCurrentDesignatedDriver().driver.thresholdCrc = crc32;
            }

            // Sync the logs
            if (SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled()) {
                if (SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled()) {
                    syncController.runPrimaryServiceSync();
                    syncController.runSecondaryServiceSync();
                }

                if (SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled()) {
                    syncController.runPrimaryServiceSync();
                    syncController.runSecondaryServiceSync();
                }
            }
        } else {
            throw new ProcessingException(employeeRulesActivity.getString(R.string.msgnetworknotavailable));
        }
    }

    @Override
    public void initController() {
        // Supplies the EmployeeRuleHelper that getController casts back; that cast would fail with
        // any other controller type.
        controller = new EmployeeRuleHelper();
    }

    @Override
    public void goToRodsEntry() {
        // This screen is finished before RodsEntry is launched with CLEAR_TOP.
        finish();
        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void startRulesSync() {
        // The change-rule button stays disabled for the whole sync; nothing in this class turns it
        // back on.
        rulesFragment.rulesBinding.changeRuleButton.setEnabled(false);

        SyncRulesTask syncRulesTask = new SyncRulesTask();
        syncRulesTask.execute();

        // The logout executor is started right after the sync task is queued.
        new LogoutController.LogoutExecutor().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);

        // Kept in taskHolder; content setup is left to this task rather than done inline.
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes through the shared menu handler first. An item id of 0 also returns to
        // RodsEntry, and true is returned whatever super reports.
        handleMenuItemSelected(item, getBaseController());
        if (item.getItemId() == 0) {
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // process the event normally
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void findContentFragment() {
        super.findContentFragment();
        // The cast relies on initContent having loaded an EmployeeRulesFrag into the content slot.
        rulesFragment = (EmployeeRulesFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        prepareContentView();
        loadContentFragment(new EmployeeRulesFrag(), false);
    }

    @Override
    public void onDialogResult(int resultCode) {
        // NO_RESULT_CODE (0) is used only by the configuration-change dialog here, so closing that
        // dialog leads back to RodsEntry.
        if (resultCode == NO_RESULT_CODE) {
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public void openChangeRuleset() {
        launchActivity(ChangeRuleset.class);
    }

    @Override
    public EmployeeRuleHelper getController() {
        return (EmployeeRuleHelper) getBaseController();
    }

    @Override
    public String getDoneButtonText() {
        return this.getString(R.string.btndone);
    }
}
