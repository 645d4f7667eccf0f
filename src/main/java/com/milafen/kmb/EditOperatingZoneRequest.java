/*
 * Runs a screen where the user accepts or rejects pending operating-zone edits on one employee
 * log. On create it takes the log key, date and ruleset-changed flag from the intent extras, or
 * from session state when there are none, and starts a LoadDataTask that fetches a preview of the
 * zone events. saveData runs the accept or reject query, saves the resulting events, reloads the
 * original events, and re-saves the original log. On accept it also clears the log's
 * certification. When a task finishes confirmed, the screen redraws, offers only done, and shows
 * the user's ruleset limits if the ruleset changed.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.datastore.EmployeeLogService;
import app.logs.CachedProviderFactory;
import app.rules.CodedValue;
import app.rules.RulesetType;
import app.state.SessionState;
import com.milafen.kmb.fragments.EditOperatingZoneRequestFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbui.R;
import solretix.EditMode;
import solretix.HoursLimits;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditOperatingZoneRequest extends BaseActivity {
    /**
     * Assigned in findContentFragment and null until then, so the fragment methods below depend on
     * that call having run.
     */
    public EditOperatingZoneRequestFrag zoneFragment;
    public int employeeLogId = 0;
    public Date employeeLogDate = null;
    /**
     * Holds the preview events after loadData and the original events after saveData, and is
     * handed to the fragment in both cases.
     */
    public List<EmployeeLogEldEventOperatingZone> operatingZones = null;
    /**
     * Selects the queries in saveData and the message in onTaskFinished. Any value other than
     * ACCEPT, including null, takes the reject path.
     */
    public EditAction editMode;
    /**
     * Passed as the comment to the REJECT_DATABASE query and unused on accept.
     */
    public String rejectComment;
    public final EmployeeLogService logRepository;
    /**
     * True while accept and reject are offered. It is cleared after a confirmed task and kept
     * across recreation through the instance state.
     */
    public boolean showLeftNavActionsList = true;
    /**
     * Comes from the extras, or is set in saveData when linking events changes the value of the
     * user's current status.
     */
    public boolean rulesetChanged = false;

    public enum EditAction {
        ACCEPT,
        REJECT
    }

    public EditOperatingZoneRequest() {
        // The cast throws ClassCastException if the provider is not a CachedProviderFactory.
        this.logRepository = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override
    public final void onTaskFinished(boolean confirmed) {
        if (confirmed) {
            zoneFragment.updateRequestInfo(employeeLogDate, operatingZones);
            showLeftNavActionsList = false;
            refreshActionItems();
            // The rejected-edits message appears for every mode except ACCEPT.
            if (editMode != EditAction.ACCEPT) {
                zoneFragment.showErrorMessage(getString(R.string.lblRejectedEditChanges));
            }

            if (rulesetChanged) {
                // The status is read when the task finishes, so the limits shown are those of the
                // ruleset the user has at that point.
                RulesetType originalUserRuleset = SessionState.getInstance().getCurrentUser().getCurrentStatus();
                HoursLimits limits = originalUserRuleset.getLimits();
                if(originalUserRuleset.isCanadian()){
                    // The Canadian message takes eight arguments including elapsedHours, in the
                    // order the string resource's placeholders expect.
                    showMessageDialog(this, String.format(getString(R.string.msgRulesetLimitsCanadianZone),
                            originalUserRuleset.getDescription(),
                            limits.drivingHours,
                            limits.onDutyHours,
                            limits.elapsedHours,
                            limits.cycleHours,
                            limits.cycleDays,
                            limits.offDutyHours,
                            limits.restartHours));
                } else {
                    // The US message has no placeholder for the shift limit
                    showMessageDialog(this, String.format(getString(R.string.msgRulesetLimitsUSZone),
                            originalUserRuleset.getDescription(),
                            limits.drivingHours,
                            limits.onDutyHours,
                            limits.cycleHours,
                            limits.cycleDays,
                            limits.offDutyHours,
                            limits.restartHours));
                }
            }
        }
    }

    @Override
    public final void loadData() {
        // Fetches the preview of the pending edits, with no comment, for the current log key.
        operatingZones = logRepository.queryEvents(employeeLogId, null, EditMode.ACCEPT_PREVIEW);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the flag keeps a screen that already finished its decision showing only done
        // after recreation.
        if(savedInstanceState != null) {
            showLeftNavActionsList = savedInstanceState.getBoolean("isShowingLeftNavDisplayActions");
        }

        setContentView(R.layout.baselayout);
        // The fragment is loaded before the extras are read. The zoneFragment reference is
        // obtained separately in findContentFragment.
        loadContentFragment(new EditOperatingZoneRequestFrag(), false);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // Bundle.getInt returns 0 when the key is absent.
                employeeLogId = extras.getInt("employeeLogKey");
                employeeLogDate = DateFormats.parseDate(extras.getString("employeeLogDate"));
                rulesetChanged = extras.getBoolean("hasUserRulesetChanged");
            } else {
                // With no extras, the session's sequenceNumber and lastUpdate stand in as the log
                // key and date.
                employeeLogId = SessionState.getInstance().sequenceNumber;
                employeeLogDate = SessionState.getInstance().lastUpdate;
                rulesetChanged = false;
            }
        }

        // Started only after employeeLogId is set, since loadData queries by it.
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        populateOptionsMenu(menu);
        // Returning false keeps the options menu from being displayed.
        return false;
    }

    @Override
    public final void onActionItemSelected(int position) {
        // Positions follow the order in getActionItems. With the full list they are 0 accept, 1
        // reject, 2 done. With only done shown, position 0 is done, which is why case 0 checks the
        // flag.
        switch (position) {
            case 0:
                // accept; only done remains once the edits are handled
                if(showLeftNavActionsList) {
                    runOnUiThread(new ConfirmRunnable(EditOperatingZoneRequest.this));
                } else {
                    finish();
                }
                break;
            case 1:
                // reject
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                // The fragment's view supplies layout parameters, but the dialog view is not
                // attached to it.
                View view = inflater.inflate(R.layout.f_annotation, (ViewGroup) zoneFragment.getView(), false);

                TextView title = view.findViewById(R.id.lblTitle);
                TextView message = view.findViewById(R.id.lblMessage);
                final EditText annotation = view.findViewById(R.id.editAnnotation);

                title.setText(R.string.lblreviewoperatingzonedits);
                message.setText(R.string.lblConfirmEditRejects);

                builder.setView(view);
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.reject), new RejectZoneDialogListener(this, annotation));
                builder.setNegativeButton(getString(R.string.btncancel), new BaseDialogClickListener());

                // Closes any dialog already open before this one is created.
                dismissOpenDialogs();
                AlertDialog alert = builder.create();
                annotation.addTextChangedListener(new ButtonEnableWatcher(alert, annotation));

                alert.show();
                // reject stays disabled until an annotation is entered
                alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                break;
            case 2:
                // Leaving through done clears the shared data before finishing.
                BaseActivity.sharedData = null;
                finish();
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isShowingLeftNavDisplayActions", showLeftNavActionsList);
        // Saved here, though onCreate restores only the nav flag from this bundle.
        outState.putBoolean("hasUserRulesetChanged", rulesetChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initController() {
        controller = logRepository;
    }

    @Override
    public final boolean saveData() {
        List<EmployeeLogEldEventOperatingZone> editedEvents;
        if (editMode == EditAction.ACCEPT) {
            editedEvents = logRepository.queryEvents(employeeLogId, null, EditMode.ACCEPT_DATABASE);

            for (EmployeeLogEldEventOperatingZone zone : editedEvents) {
                // Only zones with a related original event are linked. The user's status is
                // captured before and after linkEvents to detect a ruleset switch.
                if (zone.getRelatedEvent() != null) {
                    EmployeeLogEldEvent originalEvent = zone.getRelatedEvent();
                    RulesetType originalRuleset = originalEvent.getRuleSet();
                    RulesetType editedRuleset = zone.getRuleSet();
                    CodedValue originalUserRuleset = SessionState.getInstance().getCurrentUser().getCurrentStatus();

                    logRepository.linkEvents(originalEvent, originalRuleset, editedRuleset);
                    CodedValue editedUserRuleset = SessionState.getInstance().getCurrentUser().getCurrentStatus();
                    // Statuses are compared by their value field, not by object identity.
                    if(originalUserRuleset.value != editedUserRuleset.value) {
                        rulesetChanged = true;
                    }
                }
            }
        } else {
            editedEvents = logRepository.queryEvents(employeeLogId, rejectComment, EditMode.REJECT_DATABASE);
        }

        // The array is sized exactly to the list so toArray fills it in place.
        EmployeeLogEldEventOperatingZone[] editedEventsArray = new EmployeeLogEldEventOperatingZone[editedEvents.size()];
        editedEvents.toArray(editedEventsArray);

        logRepository.saveOperatingZones(editedEventsArray);

        // After saving, the original events are reloaded so the fragment shows the stored state.
        operatingZones = logRepository.queryEvents(employeeLogId, null, EditMode.ORIGINAL);
        EmployeeLogService service = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
        EmployeeLog originalLog = service.loadLog(SessionState.getInstance().getCurrentUser(), employeeLogDate);
        if (originalLog != null) {
            if(editMode == EditAction.ACCEPT){
                // Accepting edits clears certification. Rejecting leaves the certified flag
                // unchanged.
                originalLog.setCertified(false);
            }
            service.saveLogEvents(originalLog);

            Date logDate = originalLog.getLogDate();
            // Only a log dated today in the user's time zone refreshes the session's current log,
            // using the recent events for that log's key cast to int.
            if(DateFormats.isCurrentDay(SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone(), logDate)) {
                ArrayList<EmployeeLogEldEvent> recentEvents = service.getRecentEvents((int) originalLog.getPrimaryKey());
                EmployeeLogEldEventList list = new EmployeeLogEldEventList();
                list.setEvents(recentEvents);
                SessionState.getInstance().currentLog.setEldEventList(list);
            }
        }

        // Always reports success.
        return true;
    }

    @Override
    public final void loadControls() {
        // Pushes the loaded date and zones into the fragment and rebuilds the action list.
        zoneFragment.updateRequestInfo(employeeLogDate, operatingZones);
        refreshActionItems();
    }

    @Override
    public final String getActionItems() {
        StringBuilder leftNavBuilder = new StringBuilder();
        // Each label is followed by a comma. The full list reads accept, reject, done, each with a
        // trailing comma, while the decided state yields only done, which moves done to position
        // 0.
        if(showLeftNavActionsList) {
            leftNavBuilder.append(getString(R.string.btnAcceptEdit));
            leftNavBuilder.append(",");

            leftNavBuilder.append(getString(R.string.btnRejectEdit));
            leftNavBuilder.append(",");

            leftNavBuilder.append(getString(R.string.btndone));
            leftNavBuilder.append(",");
        } else {
            leftNavBuilder.append(getString(R.string.btndone));
            leftNavBuilder.append(",");
        }
        return leftNavBuilder.toString();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        // The cast throws ClassCastException if another fragment type occupies the content frame.
        zoneFragment = (EditOperatingZoneRequestFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }
}
