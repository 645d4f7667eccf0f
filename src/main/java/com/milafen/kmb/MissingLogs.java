/*
 * Shows the dates for which the driver has no log and routes the driver on according to the choice
 * made. onCreate binds the layout and reads the dates and the calling context (fromActivity, login
 * and team flags) from the intent. It shows a radio group with OK/Cancel when Canadian additional
 * hours apply, and a Yes/No row otherwise. Choosing to create logs runs MissingLogsTask, which
 * saves one log per date and then calls navigateNext; navigateNext marks the check as done and
 * opens the next screen according to fromActivity. The other choice returns result 1 to the logs
 * screen or opens AdditionalHours with the same extras.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import callbacks.ActivityCallback;
import callbacks.MissingLogsCallbacks;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;
import app.eld.mandate.TeamDrivingController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.logcontroller.EmployeeLogControllerBase;
import app.rules.LogCopyType;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import android.os.AsyncTask;
import app.rules.LogFormSection;
import app.datastore.EmployeeLogService;
import app.state.SessionState;
import viewholders.MissingLogsBinding;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MissingLogs extends BaseActivity implements MissingLogsCallbacks, ActivityCallback {

    /**
     * Evaluated once, when the activity object is created; getActionItems also reads the live
     * device mode to check for NONE.
     */
    public final boolean isSharedDevice = SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE;
    /**
     * Filled from the intent in onCreate and used by initContent and onContinue, so the intent
     * must carry this extra.
     */
    public List<Date> missingDates;
    /**
     * Selects the branch in navigateNext (cases 0 to 3) and is compared with the ordinal of
     * LogFormSection.Rods in onContinue. It defaults to 0 when the extra is absent.
     */
    public int fromActivity;
    public boolean isLoginProcess;
    public boolean isTeamDriverLogin;
    public static final int DEFAULT_VALUE = 0;

    public MissingLogsBinding binding;

    public final void navigateNext() {
        // Set first, so the session records the check even when fromActivity matches no case and
        // the screen stays open.
        SessionState.getInstance().getCurrentUser().missingLogsChecked = true;
        switch (fromActivity) {
            case DEFAULT_VALUE: {
                EmployeeLogService logService = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
                // A failure to clear the cache is printed and ignored, so navigation still goes
                // on.
                try {
                    logService.clearCache();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                Intent rodsEntry = new Intent(getApplicationContext(), RodsEntry.class);
                // Opens duty status entry with status value 1 and the ELD-exempt flag set;
                // SINGLE_TOP reuses an instance that is already on top.
                rodsEntry.putExtra(getResources().getString(R.string.extra_selectedDutyStatus), 1);
                rodsEntry.putExtra(getResources().getString(R.string.extra_IsExemptFromELDUse), true);
                rodsEntry.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(rodsEntry);
                finish();

                break;
            }
            case 1: {
                EmployeeLogService logService = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
                try {
                    logService.clearCache();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                // Reads the log data again in the background through RetrieveDataTask, using the
                // current session from the provider.
                RetrieveDataTask task = new RetrieveDataTask(MissingLogs.this, ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession());
                task.execute(new Void[0]);
                break;
            }
            case 2: {
                Intent tripInfo = new Intent(getApplicationContext(), TripInfo.class);
                tripInfo.putExtra(getResources().getString(R.string.extra_userhasdownloadedlogs), true);
                tripInfo.putExtra(getResources().getString(R.string.extra_isloginprocess), isLoginProcess);
                tripInfo.putExtra(getResources().getString(R.string.extra_teamdriverlogin), isTeamDriverLogin);
                tripInfo.putExtra(getResources().getString(R.string.extra_tripinfomsg), getResources().getString(R.string.extra_tripinfomsg));
                // CLEAR_TOP removes the activities above an existing TripInfo instead of stacking
                // a second one.
                tripInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(tripInfo);
                finish();

                break;
            }
            case 3: {
                // Case 3 hands control back to the caller with RESULT_OK instead of opening a
                // screen.
                setResult(RESULT_OK);
                finish();

                break;
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    //-----------------------------------------------------

    @Override
    public final boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // The back key is consumed, so the driver can leave only through one of the buttons.
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(pKeyCode, pEvent);
        }
    }

    @Override
    public final void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.missinglogs, null, false);

        // bind the layout's views; a missing view fails with its resource name
        int missingId = R.id.btnCancel;
        // missingId is reassigned before each lookup. When any view is null, the chain falls
        // through to the throw with the id of the first missing view. The title and both radio
        // buttons are only checked for presence and are not kept in the binding.
        Button btnCancel = (Button) ViewUtils.findChildViewById(missingId, rootView);
        if (btnCancel != null) {
            missingId = R.id.btnNo;
            Button btnNo = (Button) ViewUtils.findChildViewById(missingId, rootView);
            if (btnNo != null) {
                missingId = R.id.btnOK;
                Button btnOK = (Button) ViewUtils.findChildViewById(missingId, rootView);
                if (btnOK != null) {
                    missingId = R.id.btnYes;
                    Button btnYes = (Button) ViewUtils.findChildViewById(missingId, rootView);
                    if (btnYes != null) {
                        missingId = R.id.buttonRowOkCancel;
                        LinearLayout rowOkCancel = (LinearLayout) ViewUtils.findChildViewById(missingId, rootView);
                        if (rowOkCancel != null) {
                            missingId = R.id.buttonRowYesNo;
                            LinearLayout rowYesNo = (LinearLayout) ViewUtils.findChildViewById(missingId, rootView);
                            if (rowYesNo != null) {
                                missingId = R.id.lbl_missing_log_dates;
                                TextView lblDates = (TextView) ViewUtils.findChildViewById(missingId, rootView);
                                if (lblDates != null) {
                                    missingId = R.id.lbl_missing_logs_choices;
                                    TextView lblChoices = (TextView) ViewUtils.findChildViewById(missingId, rootView);
                                    if (lblChoices != null) {
                                        missingId = R.id.lbl_missing_logs_message;
                                        TextView lblMessage = (TextView) ViewUtils.findChildViewById(missingId, rootView);
                                        if (lblMessage != null) {
                                            missingId = R.id.lbl_missing_logs_title;
                                            if ((TextView) ViewUtils.findChildViewById(missingId, rootView) != null) {
                                                missingId = R.id.radio_create_off_duty_logs;
                                                if ((RadioButton) ViewUtils.findChildViewById(missingId, rootView) != null) {
                                                    missingId = R.id.radio_enter_additional_hours;
                                                    if ((RadioButton) ViewUtils.findChildViewById(missingId, rootView) != null) {
                                                        missingId = R.id.radio_missing_logs_group;
                                                        RadioGroup radioGroup = (RadioGroup) ViewUtils.findChildViewById(missingId, rootView);
                                                        if (radioGroup != null) {
                                                            // The cast holds because the layout's root is the
                                                            // ScrollView itself.
                                                            ScrollView scrollView = (ScrollView) rootView;
                                                            binding = new MissingLogsBinding(scrollView, btnCancel, btnNo, btnOK, btnYes,
                                                                    rowOkCancel, rowYesNo, lblDates, lblChoices, lblMessage, radioGroup);
                                                            setContentView(scrollView);
                                                            // The load task starts before the extras below are
                                                            // read; initContent, called last, needs missingDates
                                                            // to be set.
                                                            taskHolder.loadDataTask = new LoadDataTask(MissingLogs.this);
                                                            taskHolder.loadDataTask.execute(new Void[0]);

                                                            // retrieve parameters.
                                                            missingDates = (List<Date>) getIntent().getSerializableExtra(getString(R.string.extra_missinglogs));
                                                            // Missing extras default to 0 and false, which
                                                            // routes navigateNext to RodsEntry.
                                                            fromActivity = getIntent().getIntExtra(getString(R.string.extra_fromactivity), 0);
                                                            isLoginProcess = getIntent().getBooleanExtra(getString(R.string.extra_isloginprocess), false);
                                                            isTeamDriverLogin = getIntent().getBooleanExtra(getString(R.string.extra_teamdriverlogin), false);

                                                            // OK and Cancel serve the radio-group layout; Yes
                                                            // and No below serve the simpler Yes/No layout.
                                                            binding.btnOK.setOnClickListener(new ViewActionClickListener(this, 1));
                                                            binding.btnCancel.setOnClickListener(new ActionClickListener2(this, 1));

                                                            // The radio choices stay only when the trip cache
                                                            // flags Canadian additional hours and the current
                                                            // log's ruleset is Canadian. For example, with the
                                                            // flag set but a non-Canadian ruleset, only the
                                                            // Yes/No row shows.
                                                            if (!SessionState.getInstance().getTripCache().canadianAdditionalHours
                                                                    || !SessionState.getInstance().currentLog.getEffectiveRuleset().isCanadian()) {
                                                                binding.radioMissingLogsGroup.setVisibility(View.GONE);
                                                                binding.buttonRowOkCancel.setVisibility(View.GONE);

                                                                binding.buttonRowYesNo.setVisibility(View.VISIBLE);
                                                            }

                                                            binding.btnYes.setOnClickListener(new NavigationClickListener2(this, 1));
                                                            binding.btnNo.setOnClickListener(new ActionClickListener3(this, 1));

                                                            // Called last, so the binding and missingDates both
                                                            // exist when the labels are filled.
                                                            initContent(pSavedInstanceState);
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the resource name of that id goes into the
        // exception message.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initController() {
        // Creates a fresh TeamDrivingController; onLoginChoice casts getController back to this
        // type.
        controller = new TeamDrivingController();
    }


    @Override
    public final void onLoginChoice(boolean isOffDutySelected) {
        // Off duty opens OdometerCalibration with the off-duty and login flags set and the team
        // flag passed through.
        if (isOffDutySelected) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(getString(R.string.extra_displayoffdutylogs), true);
            bundle.putBoolean(getString(R.string.extra_isloginprocess), true);
            bundle.putBoolean(getString(R.string.extra_teamdriverlogin), isTeamDriverLogin);

            launchActivity(OdometerCalibration.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
        } else {
            if (isTeamDriverLogin) {
                // With at most one user in the session, a second driver is still needed: shared
                // devices go to TeamDriverNextStep and other devices to TeamDriverAddDriver.
                if (SessionState.getInstance().users.size() <= 1) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(getString(R.string.extra_teamdriverlogin), true);
                    if (SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE) {
                        launchActivity(TeamDriverNextStep.class, bundle);
                    } else {
                        launchActivity(TeamDriverAddDriver.class);
                    }
                } else {
                    TeamDrivingController controller = (TeamDrivingController) getController();
                    // With two or more users, if both drivers are inactive, the first-driver
                    // screen opens unless a designated driver already exists. Otherwise the
                    // designated driver is updated before RodsEntry opens.
                    if (TeamDrivingController.areBothDriversInactive()) {
                        if (SessionState.getInstance().designatedDriver == null) {
                            launchActivity(TeamDriverFirstDriver.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else {
                            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else {
                        controller.updateDesignatedDriver();
                        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }
            } else {
                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
        // Every branch ends by closing this screen.
        finish();
    }

    /**
     * Continues with the option selected in the radio group.
     */
    public final void onContinue() {

        // With no button checked, the id is -1, findViewById returns null and indexOfChild returns
        // -1, so the else branch runs.
        int select = binding.radioMissingLogsGroup.getCheckedRadioButtonId();
        RadioButton selected = binding.radioMissingLogsGroup.findViewById(select);
        int selectedIndex = binding.radioMissingLogsGroup.indexOfChild(selected);
        // The first child of the group starts log creation; its position, not its view id, decides
        // the branch.
        if (selectedIndex == 0) {
            List<Date> aMissingDates = missingDates;
            MissingLogsTask task = new MissingLogsTask(MissingLogs.this, aMissingDates);
            task.execute(new Void[0]);
        } else {
            // When called from the logs screen, the choice goes back as result code 1. From
            // anywhere else, AdditionalHours opens with the same extras passed on.
            if (fromActivity == LogFormSection.Rods.ordinal()) {
                setResult(1);
                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable(getString(R.string.extra_missinglogs), (Serializable) missingDates);
                bundle.putInt(getString(R.string.extra_fromactivity), fromActivity);
                bundle.putBoolean(getString(R.string.extra_isloginprocess), isLoginProcess);
                bundle.putBoolean(getString(R.string.extra_teamdriverlogin), isTeamDriverLogin);

                launchActivity(AdditionalHours.class, Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
                finish();
            }
        }
    }

    @Override
    public final void initContent(Bundle pSavedInstanceState) {
        StringBuilder aSb = new StringBuilder();
        // Joins the formatted dates with ", " and skips the separator after the last one, so three
        // dates give "d1, d2, d3".
        for (int i = 0; i < missingDates.size(); i++) {
            Date aDate = missingDates.get(i);

            aSb.append(DateFormats.shortDateFormat.format(aDate));

            if (i != (missingDates.size() - 1)) {
                aSb.append(", ");
            }
        }

        // One date uses the singular text. Any other count, zero included, is formatted into the
        // plural text.
        if (missingDates.size() == 1) {
            binding.lblMissingLogsMessage.setText(String.format(getString(R.string.missinglogs_singularmessage)));
        } else {
            binding.lblMissingLogsMessage.setText(String.format(getString(R.string.missinglogs_pluralmessage), missingDates.size()));
        }

        binding.lblMissingLogDates.setText(aSb.toString());
        // Uses the same condition as onCreate: where the radio group is hidden, the choices label
        // shows the yes/no question instead.
        if (!SessionState.getInstance().getTripCache().canadianAdditionalHours
                || !SessionState.getInstance().currentLog.getEffectiveRuleset().isCanadian()) {
            binding.lblMissingLogsChoices.setText(getString(R.string.missinglogs_question));
        }
    }

    @Override
    public final BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public final String getActionItems() {
        String valActionItemsTitle = null;
        // Text is returned only for a team login or when the session has more than one user;
        // otherwise the result is null. A shared or unset device mode picks the shared-device
        // text.
        if (isTeamDriverLogin || (SessionState.getInstance().users.size() > 1)) {
            if (isSharedDevice || SessionState.getInstance().deviceMode == SessionState.DeviceMode.NONE) {
                valActionItemsTitle = getString(R.string.tripinfo_actionitems_shareddevice);
            } else {
                valActionItemsTitle = getString(R.string.tripinfo_actionitems_separatedevice);
            }
        }
        return valActionItemsTitle;
    }

    @Override
    public final void onNextClicked() {
        // Runs the same routing that MissingLogsTask uses after saving.
        navigateNext();
    }

    /** The log data was read again (fromActivity 1): carry on as after a login. */
    @Override
    public final void navigateAfterLogin(boolean promptShown) {
        // Whatever promptShown is, RodsEntry opens as single top and this screen closes.
        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
    }

    /** Creates and saves an off-duty log for each missing date, then moves on as navigateNext does. */
    public static final class MissingLogsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held as a strong reference, so the activity stays in memory until the task ends.
         */
        public final MissingLogs activity;
        public final List<Date> dates;

        public MissingLogsTask(MissingLogs activity, List<Date> dates) {
            this.activity = activity;
            this.dates = dates;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread. Each date in the list, in order, gets its own log, saved
            // as the active local copy.
            LogSession user = SessionState.getInstance().getCurrentUser();
            for (Date date : dates) {
                EmployeeLog log = EmployeeLogEldUtils.createLogForDate(user, date);
                EmployeeLogControllerBase.saveLog(user, log, LogCopyType.ACTIVE_LOCAL_LOG);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after every log is saved, so navigation follows the last save.
            activity.navigateNext();
        }
    }
}
