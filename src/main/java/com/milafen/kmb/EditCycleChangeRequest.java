/*
 * Shows the requested cycle changes for one employee log and lets the user accept or reject them.
 * onCreate takes the log key, log date and ruleset-changed flag from the intent extras, or from
 * session state when there are none, and then starts a LoadDataTask. loadData fetches the changes
 * in ACCEPT_PREVIEW mode and loadControls draws them in the fragment. saveData writes the changes
 * in ACCEPT_DATABASE or REJECT_DATABASE mode, chosen by reviewAction, then reloads the ORIGINAL
 * changes and refreshes the session's log. onTaskFinished redraws the changes and leaves only the
 * Done action.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.datastore.EmployeeLogService;
import app.rules.CodedValue;
import app.rules.RulesetType;
import app.state.SessionState;
import com.milafen.kmb.fragments.EditCycleChangeRequestFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbui.R;
import solretix.EditMode;
import solretix.HoursLimits;
import app.logs.CachedProviderFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity for reviewing the requested cycle changes
 */
public class EditCycleChangeRequest extends BaseActivity {

    // Enum that represents the selected action
    public enum ReviewAction {ACCEPT, REJECT};

    /**
     * Set in findContentFragment; used to draw the changes, to show the rejection message and as
     * the layout parent for the reject dialog.
     */
    public EditCycleChangeRequestFrag fragment;
    /**
     * Stays 0 and logDate stays null when getIntent() returns null in onCreate.
     */
    public int logKey = 0;
    public Date logDate = null;
    /**
     * Holds the ACCEPT_PREVIEW changes after loadData and the ORIGINAL changes after saveData.
     */
    public List<EmployeeLogEldEventCycleChange> changes = null;
    /**
     * Resolved once when the activity object is built; initController also installs it as the base
     * controller.
     */
    public final EmployeeLogService logController = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

    /**
     * saveData picks the edit mode from this field. Any value other than ACCEPT, including null,
     * takes the reject branch and shows the rejection message in onTaskFinished.
     */
    public EditCycleChangeRequest.ReviewAction reviewAction;
    /**
     * Rejection reason; saveData passes it only with REJECT_DATABASE.
     */
    public String annotation;

    /**
     * True shows Accept, Reject and Done; false shows only Done. It is kept across recreation
     * under the key "isShowingLeftNavDisplayActions".
     */
    public boolean showingNavActions = true;
    /**
     * Set by saveData when accepting changes the user's current status; onTaskFinished then shows
     * the limits of the new ruleset.
     */
    public boolean userRulesetChanged = false;

    @Override
    public final void initController() {
        controller = logController;
    }

    @Override
    public final String getActionItems() {
        // Each label is followed by a comma, the last one included. The order of the labels sets
        // the indexes that onActionItemSelected handles.
        StringBuilder actions = new StringBuilder();
        if (showingNavActions) {
            actions.append(getString(R.string.btnAcceptEdit));
            actions.append(",");
            actions.append(getString(R.string.btnRejectEdit));
            actions.append(",");
            actions.append(getString(R.string.btndone));
            actions.append(",");
        } else {
            actions.append(getString(R.string.btndone));
            actions.append(",");
        }
        return actions.toString();
    }

    @Override
    public final void onActionItemSelected(int item) {
        // With nav actions, 0 is Accept, 1 is Reject and 2 is Done. Without them, the only item is
        // Done at index 0, so case 0 then finishes the activity.
        switch (item) {
            case 0:
                if (showingNavActions) {
                    runOnUiThread(new AcceptCycleChangesRunnable(this));
                } else {
                    finish();
                }
                break;
            case 1:
                // Ask for the reason of the rejection
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Inflate the annotation layout for the reject dialog
                LayoutInflater inflater = LayoutInflater.from(this);
                // The fragment view supplies layout params only; false keeps the view unattached
                // so the dialog can host it.
                View inflatedView = inflater.inflate(
                        R.layout.f_annotation,
                        (ViewGroup) fragment.getView(),
                        false);

                TextView lblTitle = inflatedView.findViewById(R.id.lblTitle);
                TextView lblMessage = inflatedView.findViewById(R.id.lblMessage);
                EditText editAnnotation = inflatedView.findViewById(R.id.editAnnotation);

                lblTitle.setText(R.string.lblreviewcyclechangeedits);
                lblMessage.setText(R.string.lblConfirmEditRejects);

                builder.setView(inflatedView);

                builder.setCancelable(false);
                // The listener gets the EditText so it can read the typed reason when Reject is
                // pressed.
                builder.setPositiveButton(getString(R.string.reject), new EditCycleRejectDialogListener(this, editAnnotation));
                builder.setNegativeButton(getString(R.string.btncancel), new BaseDialogClickListener());

                // Bring up the dialog to ask for the reject message
                dismissOpenDialogs();
                AlertDialog dialog = builder.create();

                // Listen for a keystroke to enable the submit button
                editAnnotation.addTextChangedListener(new MinLengthTextWatcher(dialog, editAnnotation));
                dialog.show();

                // Make sure the Reject button is disabled...only enable after valid entry in editText
                Button yesButton = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
                // AlertDialog.getButton returns the button only after the dialog has been created,
                // so this has to follow dialog.show().
                yesButton.setEnabled(false);

                break;
            case 2:
                // Cleared before finishing so shared data is not carried over to the next screen.
                BaseActivity.sharedData = null;
                finish();
                break;
        }
    }

    @Override
    public final void onTaskFinished(boolean buttonClicked) {
        if(buttonClicked) {
            // Re-draw the fragment with the new data
            fragment.showChangeRequests(logDate, changes);
            // Once a review is done, only the Done action remains, at index 0.
            showingNavActions = false;
            this.refreshActionItems();

            if(reviewAction != ReviewAction.ACCEPT) {
                fragment.showErrorMessage(getString(R.string.lblRejectedEditChanges));
            }

            // Show the limits of the new ruleset
            if(userRulesetChanged) {
                RulesetType currentRuleset = SessionState.getInstance().getCurrentUser().getCurrentStatus();

                HoursLimits limits = currentRuleset.getHoursLimits();

                String msg;
                // The Canadian format also takes elapsedHours and the US format does not. The
                // argument order must match each format string's placeholders.
                if(currentRuleset.isCanadian()) {
                    msg = String.format(getString(R.string.msgRulesetLimitsCanadianZone), currentRuleset.getDescription(),
                            limits.drivingHours, limits.onDutyHours, limits.elapsedHours, limits.cycleHours,
                            limits.cycleDays, limits.offDutyHours, limits.restartHours);
                } else {
                    msg = String.format(getString(R.string.msgRulesetLimitsUSZone), currentRuleset.getDescription(),
                            limits.drivingHours, limits.onDutyHours, limits.cycleHours,
                            limits.cycleDays, limits.offDutyHours, limits.restartHours);
                }

                showMessageDialog(this, msg);
            }
        }
    }

    @Override
    public final boolean saveData() {
        // Save the accepted or rejected cycle changes
        List<EmployeeLogEldEventCycleChange> changesToSave;

        if(reviewAction == ReviewAction.ACCEPT) {

            // For each change that has a related event, updateEvent moves the event from its old
            // ruleset to the change's ruleset. Here nothing resets the flag, so it stays true once
            // any single update changes the user's status.
            changesToSave = logController.getCycleChanges(logKey, null, EditMode.ACCEPT_DATABASE);
            for(EmployeeLogEldEventCycleChange change : changesToSave) {
                if(change.getRelatedEvent() != null) {
                    EmployeeLogEldEvent event = change.getRelatedEvent();

                    RulesetType oldRuleset = event.getRuleSet();
                    RulesetType newRuleset = change.getRuleSet();

                    CodedValue oldValue = SessionState.getInstance().getCurrentUser().getCurrentStatus();
                    logController.updateEvent(event, oldRuleset, newRuleset);
                    CodedValue newValue = SessionState.getInstance().getCurrentUser().getCurrentStatus();
                    // Status is read before and after each update, and the two are compared by
                    // their value field.
                    if(oldValue.value != newValue.value) {
                        this.userRulesetChanged = true;
                    }
                }
            }

        } else {

            changesToSave = logController.getCycleChanges(logKey, annotation, EditMode.REJECT_DATABASE);
        }

        // The array is sized to the list, so toArray fills it in place.
        EmployeeLogEldEventCycleChange[] changeArray = new EmployeeLogEldEventCycleChange[changesToSave.size()];
        changesToSave.toArray(changeArray);
        logController.saveCycleChanges(changeArray);

        // Reload the original cycle changes
        changes = logController.getCycleChanges(logKey, null, EditMode.ORIGINAL);

        // Save the log and refresh the events of the current log
        refreshSessionEventList();

        // Always reports success; this method has no failure path.
        return true;
    }

    /**
     * Re-resolves the current session service, loads the log for the current user and logDate, and
     * saves its events. When the log is today's, it also replaces the session's current event
     * list.
     */
    private void refreshSessionEventList() {

        EmployeeLogService currentSession = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
        EmployeeLog log = currentSession.loadLog(SessionState.getInstance().getCurrentUser(), logDate);

        if(log != null) {
            if(reviewAction == ReviewAction.ACCEPT) {
                // Accepting changes the log's events, so the log is marked uncertified before it
                // is saved.
                log.setCertified(false);
            }

            currentSession.saveLogEvents(log);
        }

        // Nothing more to refresh without a log
        if(log == null) {
            return;
        }

        Date date = log.getLogDate();
        // The current day is judged in the time zone of the user's ruleset, so a log dated today
        // elsewhere does not count.
        if(DateFormats.isCurrentDay(SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone(), date)) {
            // Recent events are fetched by the log's primary key, narrowed to int.
            ArrayList<EmployeeLogEldEvent> lstLogEldEvents = currentSession.getRecentEvents((int) log.getPrimaryKey());
            EmployeeLogEldEventList employeeLogEldEventList = new EmployeeLogEldEventList();
            employeeLogEldEventList.setEvents(lstLogEldEvents);
            SessionState.getInstance().currentLog.setEldEventList(employeeLogEldEventList);
        }
    }

    @Override
    public final void loadData() {
        // Load the preview of the accepted changes
        changes = logController.getCycleChanges(logKey, null,EditMode.ACCEPT_PREVIEW);
    }

    @Override
    public final void loadControls() {
        // Draws whatever loadData left in changes, then rebuilds the action items from
        // showingNavActions.
        prepareContentView();
        fragment.showChangeRequests(logDate, changes);
        refreshActionItems();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        // Called after the base lookup; the fragment must be found before loadControls or the
        // reject dialog use it.
        fragment = (EditCycleChangeRequestFrag)getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so that repeated calls do not add the items twice.
        menu.clear();

        // Add the action menu items
        populateOptionsMenu(menu);

        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore whether the navigation actions are showing
        if (savedInstanceState != null) {
            // Restored from the same key that onSaveInstanceState writes.
            showingNavActions = savedInstanceState.getBoolean("isShowingLeftNavDisplayActions");
        }

        setContentView(R.layout.baselayout);
        // The fragment is added before the extras are read and the load task starts.
        loadContentFragment(new EditCycleChangeRequestFrag(), false);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                logKey = extras.getInt("employeeLogKey");
                // The log date arrives as a string and is parsed with DateFormats.parseDate.
                logDate = DateFormats.parseDate(extras.getString("employeeLogDate"));
                userRulesetChanged = extras.getBoolean("hasUserRulesetChanged");

            } else {
                // Without extras, the key and date come from the session's sequenceNumber and
                // lastUpdate.
                logKey = SessionState.getInstance().sequenceNumber;
                logDate = SessionState.getInstance().lastUpdate;
                userRulesetChanged = false;
            }
        }

        // logKey and logDate are assigned before the task starts; loadData and loadControls read
        // them.
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Save whether the navigation actions are showing
        outState.putBoolean("isShowingLeftNavDisplayActions", showingNavActions);
        // The ruleset flag is saved along with the nav-actions flag.
        outState.putBoolean("hasUserRulesetChanged", userRulesetChanged);

        super.onSaveInstanceState(outState);
    }


}
