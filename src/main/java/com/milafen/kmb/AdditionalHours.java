/*
 * Lets a driver step through a list of missing log dates and enter or change one additional-hours
 * record per day. Each record holds shift start and end times and a split of the day into off
 * duty, sleeper, driving and on duty, and it is checked before it is kept. Screen state lives in a
 * LogEditViewModel, so the date list, current index, loaded log, record, edit flag and message
 * state survive the activity being recreated. onCreate reads the intent extras only on the first
 * load and starts a LoadDataTask. loadControls loads the current date's log and record into the
 * fragment. The Apply action checks the fragment's inputs, copies them into the record and starts
 * a SaveTask, saveData writes the log, event and record, and the Done action picks the next screen
 * from the fromActivity value.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.fragments.AdditionalHoursFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbui.R;

import app.data.dao.AdditionalHoursDao;
import app.data.compliance.Repository;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.eld.mandate.AdditionalHoursSubmitter;
import app.eld.mandate.TeamDrivingController;
import app.rules.LogCopyType;
import app.state.SessionState;

import app.viewmodel.LogEditViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Action labels come from getActionItems and are handled in onActionItemSelected. Both the
 * controller and the helper are created in initController, and saveData and loadCurrentEvent cast
 * the controller to AdditionalHoursSubmitter.
 */
public class AdditionalHours extends BaseActivity implements callbacks.ActivityCallback {
    /**
     * Mode value meaning "no additional hours": with it, Apply skips the required shift-time
     * checks and the copy into the record, and saveData deletes any stored record instead of
     * saving one.
     */
    public static final int NONE = 0;
    /**
     * Obtained from ViewModelProvider, so its fields outlive a configuration change; the loaded
     * flag decides whether onCreate re-reads the intent extras.
     */
    public LogEditViewModel viewModel;
    /** Set while a navigation click is handled, so repeated taps are ignored. */
    public boolean busy;
    /**
     * Set in findContentFragment and read by the Apply branch and loadCurrentEvent, so it must be
     * found before either runs.
     */
    public AdditionalHoursFrag _additionalHoursFrag;
    public LinearLayout _hudLayout;
    public TextView _errorText;
    public TextView _successText;
    public Button _btnPrev;
    public TextView _logDateLabel;
    public Button _btnNext;
    /**
     * Created in initController; navigateAfterLogin calls it to update the designated driver when
     * at least one team driver is active.
     */
    public TeamDrivingController driverHelper;
    public boolean _goNext = false;

    // region Override Methods

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Setup the layout.
        View baseGroup = LayoutInflater.from(this).inflate(R.layout.baselayout, null);
        // The placeholder frame is removed from its parent, and the additionalhours layout is
        // added in its place with zero width and weight 75, so its width comes from the parent's
        // weight share.
        FrameLayout content = baseGroup.findViewById(R.id.content_fragment);
        ViewGroup contentGroup = (ViewGroup) content.getParent();
        contentGroup.removeView(content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 75);
        contentGroup.addView(LayoutInflater.from(this).inflate(R.layout.additionalhours, null), params);
        setContentView(baseGroup);

        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(LogEditViewModel.class);

        // False only until markLoaded runs, so on recreation the index, edit flag and messages
        // already in the view model are kept rather than reset from the extras.
        if (viewModel.loaded == false) {
            // Get the info passed in from previous activities
            Bundle extras = getIntent().getExtras();
            // The extras and this list must be present, because size() is called on the list right
            // away.
            viewModel.missingLogDates = (List<Date>) extras.getSerializable(getString(R.string.extra_missinglogs));
            viewModel.fromActivity = extras.getInt(getString(R.string.extra_fromactivity), 0);
            viewModel.isLoginProcess = extras.getBoolean(getString(R.string.extra_isloginprocess), false);
            viewModel.isTeamDriverLogin = extras.getBoolean(getString(R.string.extra_teamdriverlogin), false);
            // Starts on the last date: with three missing dates the index is 2, so Next is
            // disabled and Prev is enabled.
            viewModel.currentIndex = viewModel.missingLogDates.size() - 1;

            viewModel.editing = false;
            viewModel.messageText = "";
            viewModel.addMessage = false;
            viewModel.messagesVisible = false;
        }

        ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().clearCache();

        // Find controls
        _logDateLabel = findViewById(R.id.lblLogDate);
        _hudLayout = findViewById(R.id.linearHUD);
        _errorText = findViewById(R.id.txtError);
        _successText = findViewById(R.id.txtSuccess);
        _btnPrev = findViewById(R.id.btnPreviousEvent);
        _btnPrev.setOnClickListener(new MultiActionClickListener(this, 0));

        _btnNext = findViewById(R.id.btnNextEvent);
        _btnNext.setOnClickListener(new ClickDispatcher(this, 0));

        // The task is kept in taskHolder rather than in a local variable.
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        // The cast assumes the fragment in R.id.content_fragment is an AdditionalHoursFrag, as
        // loaded by initContent.
        _additionalHoursFrag = (AdditionalHoursFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();
        AdditionalHoursFrag frag = new AdditionalHoursFrag();
        loadContentFragment(frag, false);

        // Buttons and messages are redrawn from the view model, so an error or success banner
        // shown before recreation appears again.
        updateNavButtons();
        if (viewModel.messagesVisible) {
            showMessages(viewModel.messageText, viewModel.addMessage);
        } else {
            hideMessages();
        }
    }

    @Override
    public final String getActionItems() {
        // Builds a comma-separated label list: editing with mode 2 gives "Apply,Cancel", editing
        // with mode 0 gives "Apply," and not editing gives "Done,". String.split drops the
        // trailing empty entry, so "Done," yields one label.
        StringBuilder buttons = new StringBuilder();
        if (viewModel.editing) {
            buttons.append("Apply,");

            if (viewModel.mode != 0) {
                buttons.append("Cancel");
            }
        } else {
            buttons.append("Done,");
        }

        return buttons.toString();
    }

    @Override
    public final void onActionItemSelected(int index) {
        // The branch is chosen by the label text, ignoring case, so these strings must match the
        // labels built in getActionItems.
        String value = getActionItems().split(",")[index];
        int case_2;
        if (value.equalsIgnoreCase("Done")) {
            case_2 = 0;
        } else if (value.equalsIgnoreCase("Apply")) {
            case_2 = 1;
        } else if (value.equalsIgnoreCase("Cancel")) {
            case_2 = 2;
        } else {
            case_2 = -1;
        }
        switch (case_2) {
            case 0:
                // fromActivity comes from the extras with a default of 0; a value other than 0 to
                // 3 does nothing, and the activity stays open.
                switch (viewModel.fromActivity) {
                    case 0:
                        // Opens RodsEntry with duty status 1 and the ELD-exempt flag, reusing an
                        // existing top instance.
                        Intent rodsIntent = new Intent(getApplicationContext(), RodsEntry.class);
                        rodsIntent.putExtra(getResources().getString(R.string.extra_selectedDutyStatus), 1);
                        rodsIntent.putExtra(getResources().getString(R.string.extra_IsExemptFromELDUse), true);
                        rodsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(rodsIntent);
                        finish();
                        break;
                    case 1:
                        // Value 1 reloads through a RetrieveDataTask bound to the current session
                        // instead of opening another screen.
                        RetrieveDataTask loadTask = new RetrieveDataTask(this, ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession());
                        loadTask.execute(new Void[0]);
                        break;
                    case 2:
                        // Display the Trip Info activity
                        Intent intent = new Intent(getApplicationContext(), TripInfo.class);
                        intent.putExtra(getResources().getString(R.string.extra_userhasdownloadedlogs), true);
                        intent.putExtra(getResources().getString(R.string.extra_isloginprocess), viewModel.isLoginProcess);
                        intent.putExtra(getResources().getString(R.string.extra_teamdriverlogin), viewModel.isTeamDriverLogin);
                        intent.putExtra(getResources().getString(R.string.extra_tripinfomsg), getResources().getString(R.string.extra_tripinfomsg));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    case 3:
                        // Value 3 returns RESULT_OK to the caller.
                        setResult(android.app.Activity.RESULT_OK);
                        finish();
                        break;
                }
                break;
            case 1: {
                // Validate the entered values
                AdditionalHoursFrag frag = _additionalHoursFrag;
                ArrayList<String> errors = new ArrayList<>();
                // The required-time checks apply only when a mode is chosen; an empty button text
                // means no time was picked.
                if (frag.viewModel.mode != NONE && frag.beginningOfShiftButton.getText().toString().length() == 0) {
                    errors.add(frag.getString(R.string.requiredbeginningofshifttime));
                }
                if (frag.viewModel.mode != NONE && frag.endOfShiftButton.getText().toString().length() == 0) {
                    errors.add(frag.getString(R.string.requiredendofshifttime));
                }
                // compareTo above -1 means the start is equal to or after the end, so 08:00 to
                // 08:00 is rejected; this check also runs in mode NONE when both times are filled.
                if (frag.beginningOfShiftButton.getText().toString().length() > 0 && frag.endOfShiftButton.getText().toString().length() > 0
                        && frag.getBeginningOfShift().compareTo(frag.getEndOfShift()) > -1) {
                    errors.add(frag.getString(R.string.beginningtimemustbebeforeendtime));
                }
                int offDutyMinutes = frag.parseIntOrZero(frag.offDutyMinutesEdit);
                int sleeperMinutes = frag.parseIntOrZero(frag.sleeperMinutesEdit);
                int drivingMinutes = frag.parseIntOrZero(frag.drivingMinutesEdit);
                int onDutyMinutes = frag.parseIntOrZero(frag.onDutyMinutesEdit);
                // Each of the four minute fields is checked on its own; one failure adds a single
                // shared message.
                if (!frag.isQuarterHour(offDutyMinutes) || !frag.isQuarterHour(sleeperMinutes)
                        || !frag.isQuarterHour(drivingMinutes) || !frag.isQuarterHour(onDutyMinutes)) {
                    errors.add(frag.getString(R.string.minutesmustbe15minuteincrements));
                }
                int totalMinutes = offDutyMinutes + sleeperMinutes + drivingMinutes + onDutyMinutes;
                int totalHours = frag.parseIntOrZero(frag.offDutyHoursEdit) + frag.parseIntOrZero(frag.sleeperHoursEdit)
                        + frag.parseIntOrZero(frag.drivingHoursEdit) + frag.parseIntOrZero(frag.onDutyHoursEdit);
                // Minutes become fractional hours. For example, 8h30 off, 2h sleeper, 10h15
                // driving and 3h15 on gives 60/60.0 + 23 = 24.0. Minutes in steps of 15 give
                // multiples of 0.25, which doubles hold exactly, so the exact comparison works.
                if (totalMinutes / 60.0 + totalHours != 24.0) {
                    errors.add(frag.getString(R.string.totalhoursmustbe24));
                }
                // A full 24 hours off duty with a mode chosen is rejected with a message that
                // points to the off-duty log option.
                if (frag.viewModel.mode != NONE && frag.parseIntOrZero(frag.offDutyHoursEdit) == 24) {
                    errors.add(frag.getString(R.string.useoffdutylogoption));
                }

                if (errors.isEmpty()) {
                    hideMessages();

                    // Copy the entered values into the additional hours record
                    AdditionalHoursFrag currentFrag = _additionalHoursFrag;
                    LogEditViewModel viewModel = currentFrag.viewModel;
                    EmployeeLogEldEventAdditionalHours hours = viewModel.additionalHours;
                    // In mode NONE the record keeps its loaded values; saveData then deletes it
                    // rather than saving it.
                    if (viewModel.mode != NONE) {
                        int offHours = currentFrag.parseIntOrZero(currentFrag.offDutyHoursEdit);
                        int offMinutes = currentFrag.parseIntOrZero(currentFrag.offDutyMinutesEdit);
                        int sleepHours = currentFrag.parseIntOrZero(currentFrag.sleeperHoursEdit);
                        int sleepMinutes = currentFrag.parseIntOrZero(currentFrag.sleeperMinutesEdit);
                        int driveHours = currentFrag.parseIntOrZero(currentFrag.drivingHoursEdit);
                        int driveMinutes = currentFrag.parseIntOrZero(currentFrag.drivingMinutesEdit);
                        int onHours = currentFrag.parseIntOrZero(currentFrag.onDutyHoursEdit);
                        int onMinutes = currentFrag.parseIntOrZero(currentFrag.onDutyMinutesEdit);
                        hours.setAdditionalHoursType(currentFrag.viewModel.mode);
                        hours.setBeginningWorkShiftDateTime(currentFrag.getBeginningOfShift());
                        hours.setEndingWorkShiftDateTime(currentFrag.getEndOfShift());
                        // Hours and minutes are stored as one fractional value: 30 minutes and 8
                        // hours gives 8.5.
                        hours.setOffDutyHours(offMinutes / 60.0 + offHours, false);
                        hours.setSleeperHours(sleepMinutes / 60.0 + sleepHours, false);
                        hours.setDrivingHours(driveMinutes / 60.0 + driveHours, false);
                        hours.setOnDutyHours(onMinutes / 60.0 + onHours, false);
                    }
                    // The save runs through a SaveTask shown with the saving message; nothing is
                    // written in this branch itself.
                    taskHolder.saveTask = new SaveTask(this, getString(R.string.msgsaving));
                    taskHolder.saveTask.execute();
                } else {
                    // Errors are joined with <br> because showMessages renders the text through
                    // Html.fromHtml; false selects the non-add wording.
                    String message = "";
                    for (String error : errors) {
                        if (message.length() > 0) {
                            message = message.concat("<br>");
                        }
                        message = message.concat(error);
                    }
                    showMessages(message, false);
                }
                break;
            }
            case 2:
                // Cancel leaves edit mode and re-enables navigation, then reloads the record from
                // storage, which throws away unapplied edits.
                setEditing(false);
                updateNavButtons();
                hideMessages();

                // Restore original field values.
                loadCurrentEvent();
                hideKeyboard();
                break;
        }
    }

    @Override
    public final void onTimeSelected(Button button, Calendar date) {
        super.onTimeSelected(button, date);
        if (button.getId() == R.id.btnBeginningOfShift) {
            // The picked times are kept in the view model so the fragment can show them again
            // after recreation.
            viewModel.beginningOfShiftText = button.getText().toString();
        } else if (button.getId() == R.id.btnEndOfShift) {
            viewModel.endOfShiftText = button.getText().toString();
        }
        // The button's tag must hold a String, since it is cast and compared to the new text; a
        // change made outside edit mode is reported to the fragment.
        if (!viewModel.editing && !(((String) button.getTag()).equals(button.getText().toString()))) {
            _additionalHoursFrag.notifyChanged();
        }
    }

    // endregion

    @Override
    public final void initController() {
        controller = new AdditionalHoursSubmitter();
        driverHelper = new TeamDrivingController();
    }

    /**
     * Determines whether the previous and next buttons are enabled based on the current date.
     * If there are no more missing logs before/after the current log date, the buttons are disabled.
     */
    public final void updateNavButtons() {
        // currentIndex must be a valid index into missingLogDates.
        Date currentLogDate = viewModel.missingLogDates.get(viewModel.currentIndex);

        _logDateLabel.setText(DateFormats.dateFormat.format(currentLogDate));
        _btnPrev.setVisibility(View.VISIBLE);
        _btnNext.setVisibility(View.VISIBLE);
        // Navigation is off while editing; with three dates and index 0, Prev is disabled and Next
        // is enabled.
        _btnPrev.setEnabled((viewModel.editing == false) && (viewModel.currentIndex > 0));
        _btnNext.setEnabled((viewModel.editing == false) && (viewModel.currentIndex < viewModel.missingLogDates.size() - 1));
    }

    @Override
    public final void navigateAfterLogin(boolean isLoginProcess) {
        // If this is part of the login process, launch the OdometerCalibration process.
        if (isLoginProcess) {
            Bundle extras = new Bundle();
            extras.putBoolean(getString(R.string.extra_displayoffdutylogs), true);
            extras.putBoolean(getString(R.string.extra_isloginprocess), true);
            extras.putBoolean(getString(R.string.extra_teamdriverlogin), viewModel.isTeamDriverLogin);
            launchActivity(OdometerCalibration.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, extras);
        } else {
            if (viewModel.isTeamDriverLogin) {
                // With two or more users, the first-driver screen is shown only if both drivers
                // are inactive and the company config does not skip that choice; otherwise
                // RodsEntry opens, after updating the designated driver if either driver is
                // active.
                if (SessionState.getInstance().users.size() > 1) {
                    if (TeamDrivingController.areBothDriversInactive() && !SessionState.getInstance().getCompanyConfig().skipsFirstDriverSelection()) {
                        launchActivity(TeamDriverFirstDriver.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        if (!TeamDrivingController.areBothDriversInactive()) {
                            this.driverHelper.updateDesignatedDriver();
                            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else {
                            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    }
                } else {
                    // A single team user goes to the next-step screen on a shared device, or else
                    // to the add-driver screen.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(getString(R.string.extra_teamdriverlogin), true);
                    if (SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE) {
                        launchActivity(TeamDriverNextStep.class, bundle);
                    } else {
                        launchActivity(TeamDriverAddDriver.class);
                    }
                }
            } else {
                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
        finish();
    }

    @Override
    public final boolean saveData() {
        // A primary key of -1 marks a log that has not been stored; it decides both the save below
        // and the newLog flag passed on.
        boolean newLog = viewModel.log.getPrimaryKey() == -1;

        // Save the log if it is new
        if (newLog) {
            EmployeeLogFacade.getDefaultInstance().saveLog(viewModel.log, LogCopyType.ACTIVE_LOCAL_LOG.code);
        } else if (viewModel.log.getEldEventList() != null && viewModel.log.getEventList().size() > 0) {
            // Delete the first event, or assign it to the log
            EldEventFacade facade = EldEventFacade.getDefault();

            // The log's first event is deleted when a mode is chosen; otherwise it is tied to this
            // log's key and saved again.
            EmployeeLogEldEvent event = viewModel.log.getEventList().get(0);
            if (viewModel.mode != NONE) {
                facade.deleteEvent((int) event.getPrimaryKey());
            } else {
                event.setLogKey((int) viewModel.log.getPrimaryKey());
                facade.saveEvent(event);
            }
        }

        // In mode NONE, a stored record is removed by its key through raw SQL; a key of -1 means
        // it was never stored, so there is nothing to delete.
        if (viewModel.mode == NONE) {
            if (viewModel.additionalHours.getPrimaryKey() != -1) {
                BaseController submitter = (AdditionalHoursSubmitter) getController();
                Integer additionalHoursKey = (int) viewModel.additionalHours.getPrimaryKey();
                LogSession currentUser = submitter.getCurrentUser();
                new AdditionalHoursDao(currentUser)
                        .execSql("delete from EmployeeLogEldEventAdditionalHours where Key = ? ",
                                new String[]{additionalHoursKey.toString()});
            }
        } else {
            // The log key is copied after the possible saveLog call above, so the record takes
            // whatever key the log holds at this point.
            viewModel.additionalHours.setLogKey((int) viewModel.log.getPrimaryKey());
            BaseController submitter = (AdditionalHoursSubmitter) getController();
            EmployeeLogEldEventAdditionalHours additionalHours = viewModel.additionalHours;
            LogSession currentUser = submitter.getCurrentUser();
            new AdditionalHoursDao(currentUser).save(additionalHours);
        }

        String errorMessage = "";
        try {
            // runOnUiThread runs a runnable at once when already on the UI thread and posts it
            // otherwise, so this catch sees the runnables' exceptions only in the first case.
            runOnUiThread(new SwitchRunnable(this, 0));
            runOnUiThread(new ContinueDrivingRunnable(this, 0));
        } catch (Throwable ex) {
            ErrorLogger.logError(null, ex);
            errorMessage = ex.getMessage();
        }

        // Any caught message and the newLog flag go to AdditionalHoursTask; saveData returns true
        // even when an error was caught.
        runOnUiThread(new AdditionalHoursTask(this, errorMessage, newLog));

        return true;
    }

    public final void showMessages(String message, boolean isAdd) {
        // An empty message means success, and isAdd picks the add or edit success text; any other
        // text is an error shown as HTML.
        if (message.length() == 0) {
            _errorText.setVisibility(View.GONE);
            if (isAdd) {
                _successText.setText(getString(R.string.additionalhours_addsuccess));
            } else {
                _successText.setText(getString(R.string.additionalhours_editsuccess));
            }
            _successText.setVisibility(View.VISIBLE);
        } else {
            _successText.setVisibility(View.GONE);
            _errorText.setText(Html.fromHtml(message));
            _errorText.setVisibility(View.VISIBLE);
        }
        _hudLayout.setVisibility(View.VISIBLE);
        hideKeyboard();

        // Store the message values so they can be shown again when the fragment is set up.
        viewModel.messageText = message;
        viewModel.addMessage = isAdd;
        viewModel.messagesVisible = true;
    }

    public final void hideMessages() {
        _hudLayout.setVisibility(View.GONE);
        _errorText.setVisibility(View.GONE);
        _successText.setVisibility(View.GONE);

        // Reset any message values
        viewModel.messageText = "";
        viewModel.addMessage = false;
        viewModel.messagesVisible = false;
    }

    public final void hideKeyboard() {
        // The keyboard is hidden only when some view holds focus.
        View currentView = getCurrentFocus();
        if (currentView != null) {
            // Clear the focus
            currentView.clearFocus();
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) SessionState.appContext.getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }

    public final void setEditing(boolean isEditing) {
        // Only continue if we are transitioning into/out of edit mode
        if (viewModel.editing == isEditing) {
            return;
        }
        viewModel.editing = isEditing;

        boolean useMode = isEditing;
        if (useMode) {
            // Entering edit mode disables navigation and hides every message; leaving it
            // re-enables the buttons from the index alone.
            _btnPrev.setEnabled(false);
            _btnNext.setEnabled(false);

            _hudLayout.setVisibility(View.GONE);
            _errorText.setVisibility(View.GONE);
            _successText.setVisibility(View.GONE);
        } else {
            _btnPrev.setEnabled(viewModel.currentIndex > 0);
            _btnNext.setEnabled(viewModel.currentIndex < viewModel.missingLogDates.size() - 1);
        }

        // Refresh the options menu.
        refreshActionItems();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items; the actions shown come from getActionItems.
        return true;
    }

    /**
     * Disables the back button
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen can only be left through its own actions.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the current event fields, or if there is no current event,
     * creates a new AdditionalHour set to create a new one
     */
    public final void loadCurrentEvent() {
        // Without a valid date at the current index, nothing is loaded and the fragment keeps its
        // fields.
        if (viewModel.missingLogDates == null || viewModel.missingLogDates.size() == 0 || viewModel.currentIndex >= viewModel.missingLogDates.size()) {
            return;
        }

        Date currentLogDate = viewModel.missingLogDates.get(viewModel.currentIndex);

        // Load the current log or create a new one for the current date
        EmployeeLogFacade logFacade = EmployeeLogFacade.getDefaultInstance();
        // An existing log for the date is used if one is found; otherwise a new log is built for
        // the current user.
        viewModel.log = logFacade.findLogByDate(currentLogDate);
        if (viewModel.log == null) {
            viewModel.log = EmployeeLogEldUtils.createLogForDate(SessionState.getInstance().getCurrentUser(), currentLogDate);
        }

        viewModel.additionalHours = null;
        // A record is looked up by log key only for a log that is already stored.
        if (viewModel.log.getPrimaryKey() != -1) {
            BaseController contr = (AdditionalHoursSubmitter) getController();
            long logKey = viewModel.log.getPrimaryKey();
            LogSession currentUser = contr.getCurrentUser();
            Repository<EmployeeLogEldEventAdditionalHours> dao = new AdditionalHoursDao(currentUser);
            String[] args = {String.valueOf(logKey)};
            viewModel.additionalHours = dao.queryItem(AdditionalHoursDao.selectByLogKey, args);
        }

        if (viewModel.additionalHours == null) {
            // Create a new, empty additional hours record for the log
            BaseController contr = (AdditionalHoursSubmitter) getController();
            EmployeeLog log = viewModel.log;
            EmployeeLogEldEventAdditionalHours hours = new EmployeeLogEldEventAdditionalHours();
            // Key -1 marks the record as not stored, which saveData checks before deleting.
            hours.setPrimaryKey(-1L);
            hours.setEmployeeLogEldEventAdditionalHoursId(UUID.randomUUID().toString());
            hours.setLogKey((int) log.getPrimaryKey());
            hours.setEmployeeId(contr.getCurrentUser().driver.employeeId);
            hours.setRuleSet(log.getRuleset().value);
            hours.setAnnotation(null, null);
            hours.setEventRecordStatus(EventStatus.Active);
            hours.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
            hours.setEventType(EventType.CanadianAdditionalHours);
            hours.setEventCode(1);
            // Type 0 equals NONE, so a new record starts with no additional hours chosen.
            hours.setAdditionalHoursType(0);
            // The event time is the start of the log date under the current user's rule set.
            hours.setEventDateTime(EmployeeLogEldUtils.getStartOfDay(log.getLogDate(), contr.getCurrentUser().ruleSet));
            hours.setOffDutyHours(0.0, false);
            hours.setSleeperHours(0.0, false);
            hours.setDrivingHours(0.0, false);
            hours.setOnDutyHours(0.0, false);
            viewModel.additionalHours = hours;
        }

        // Missing times become empty strings, which the Apply checks treat as "not entered".
        viewModel.beginningOfShiftText = viewModel.additionalHours.getBeginningWorkShiftDateTime() == null ? "" : DateFormats.timeFormat.format(viewModel.additionalHours.getBeginningWorkShiftDateTime());
        viewModel.endOfShiftText = viewModel.additionalHours.getEndingWorkShiftDateTime() != null ? DateFormats.timeFormat.format(viewModel.additionalHours.getEndingWorkShiftDateTime()) : "";

        // The fragment is filled from the view model only after the log, record and time texts are
        // all set.
        _additionalHoursFrag.populateFields();
    }

    /** Once the fragment is in place: the current day's record is shown. */
    @Override
    public final void loadControls() {
        // The record is loaded first and the view model is marked loaded afterwards, so a later
        // recreation skips reading the extras.
        reloadEvent(true);
        markLoaded();
    }

    public final void reloadEvent(boolean goNext) {
        // The current event is loaded only when goNext is true; otherwise nothing happens.
        if (goNext) {
            loadCurrentEvent();
        }
    }

    public final void markLoaded() {
        // Once true, onCreate keeps the view model's state instead of resetting it from the
        // intent.
        viewModel.loaded = true;
    }
}
