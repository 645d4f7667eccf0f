package com.milafen.kmb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.milafen.kmb.adapters.SpinnerItem;
import com.milafen.kmb.fragments.EldEventEditFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.logs.CachedProviderFactory;
import app.peltevia.EventSplitPlan;
import app.timesync.DeviceTimeKeeper;
import events.ClaimMode;
import events.EventType;

/**
 * Edits one duty status event of a log (time, status, location, distance, annotation), or unclaims
 * a driving event. The events of the log are loaded as (event, end time) pairs; the form is
 * EldEventEditFrag, validated by ClickDispatcher2, which calls back here to confirm and save.
 * Opened by EditLogFrag with the extras eventType, eventTimestamp, eldEventKey, editMode and
 * editDeferralMode; the result is RESULT_OK once an edit is saved.
 */
public class EldEventEdit extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    public static final int REQUEST_CODE = 1;

    /** The log's duty status events with the end time of each (null for the open one). */
    public List<Pair<EmployeeLogEldEvent, Date>> eventPairs = new ArrayList<>();
    /** The same pairs, as the navigation reads them. */
    public List<Pair<EmployeeLogEldEvent, Date>> events = eventPairs;
    /** Index of the event shown in the form; currentIndex is where navigation moves it. */
    public int selectedIndex;
    public int currentIndex;
    public int employeeLogKey;
    public long eldEventKey = -1;
    /** For a new event (key -1): the time it starts at. */
    public Date eventTimestamp;
    public int editMode;
    public boolean editDeferralMode;
    /** Start time of the event being edited (the time a new edited copy is made at). */
    public Date currentDriver;
    public String driverInfo;
    public EldEventEditFrag editFrag;
    /** Ruleset id of the event before and after the edit. */
    public int selectedCycle;
    public int savedCycle;
    public EventSplitPlan splitPlan;
    /** The end time may be left blank only for the last (open) event of the log. */
    public boolean endTimeOptional;
    public boolean userConfirmed;
    public boolean changePending;
    public boolean saveInProgress;
    public boolean pendingFlag;
    public boolean isUpdating;
    public boolean busy;
    public int suggestionClickCount;
    /** The edited event and the one it replaces, kept for the save task. */
    public EmployeeLogEldEvent originalEvent;
    public EmployeeLogEldEvent editedEvent;
    /** The end time typed in the form, read when the save starts. */
    public Date editedEnd;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        Intent intent = getIntent();
        if (intent != null) {
            eldEventKey = intent.getLongExtra("eldEventKey", -1L);
            long timestamp = intent.getLongExtra("eventTimestamp", -1L);
            eventTimestamp = timestamp == -1L ? null : new Date(timestamp);
            editMode = intent.getIntExtra("editMode", 0);
            editDeferralMode = intent.getBooleanExtra("editDeferralMode", false);
        }
        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void initController() {
        controller = getMandateController();
    }

    public EmployeeLogEldMandateController getMandateController() {
        return (EmployeeLogEldMandateController) ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    /**
     * Loads the log of the event and pairs its duty status events with their end times. A new
     * event (key -1) is a duty status change at eventTimestamp, placed among the log's events.
     */
    @Override
    public void loadData() {
        EmployeeLogEldEvent event = eldEventKey == -1L ? null : EldEventFacade.getDefault().getEvent((int) eldEventKey);
        if (event == null && eventTimestamp != null) {
            event = new EmployeeLogEldEvent(null, EventType.DutyStatusChange, eventTimestamp);
            event.setPrimaryKey(-1);
            event.setRuleSet(app.state.SessionState.getInstance().getCurrentUser().getCurrentStatus());
        }
        if (event == null) {
            return;
        }
        EmployeeLog log = EmployeeLogFacade.getDefaultInstance().findLogByDate(event.getEventDateTime());
        if (log == null) {
            return;
        }
        employeeLogKey = (int) log.getPrimaryKey();
        List<EmployeeLogEldEvent> statusEvents = new ArrayList<>();
        for (Object o : log.getDutyStatusEvents()) {
            EmployeeLogEldEvent e = (EmployeeLogEldEvent) o;
            if (e.isActive()) {
                statusEvents.add(e);
            }
        }
        if (event.getPrimaryKey() == -1L) {
            int at = 0;
            while (at < statusEvents.size() && !statusEvents.get(at).getEventDateTime().after(event.getEventDateTime())) {
                at++;
            }
            statusEvents.add(at, event);
        }
        eventPairs.clear();
        for (int i = 0; i < statusEvents.size(); i++) {
            Date end = i + 1 < statusEvents.size() ? statusEvents.get(i + 1).getEventDateTime() : null;
            eventPairs.add(new Pair<>(statusEvents.get(i), end));
            if (statusEvents.get(i).getPrimaryKey() == eldEventKey) {
                selectedIndex = i;
            }
        }
        currentIndex = selectedIndex;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        loadContentFragment(new EldEventEditFrag(), false);
    }

    @Override
    public void findContentFragment() {
        editFrag = (EldEventEditFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void loadControls() {
        loadCurrentEvent();
    }

    /** Shows the event at currentIndex in the form. */
    public void loadCurrentEvent() {
        if (eventPairs.isEmpty() || editFrag == null) {
            return;
        }
        currentIndex = Math.max(0, Math.min(currentIndex, eventPairs.size() - 1));
        selectedIndex = currentIndex;
        refreshFields();
        refreshButtons();
    }

    /** Binds the selected event to the form. */
    public void refreshFields() {
        if (eventPairs.isEmpty() || editFrag == null) {
            return;
        }
        Pair<EmployeeLogEldEvent, Date> pair = eventPairs.get(selectedIndex);
        originalEvent = pair.first;
        currentDriver = pair.first.getEventDateTime();
        endTimeOptional = selectedIndex == eventPairs.size() - 1;
        editFrag.bind(pair.first, pair.second, getStatusItems(), editDeferralMode);
    }

    /** The four duty statuses offered in the form. */
    public List<SpinnerItem> getStatusItems() {
        List<SpinnerItem> items = new ArrayList<>();
        items.add(new SpinnerItem(getString(R.string.offduty), EventType.DutyStatusChange, 1));
        items.add(new SpinnerItem(getString(R.string.sleeper), EventType.DutyStatusChange, 2));
        items.add(new SpinnerItem(getString(R.string.driving), EventType.DutyStatusChange, 3));
        items.add(new SpinnerItem(getString(R.string.onduty), EventType.DutyStatusChange, 4));
        return items;
    }

    /** The suggested location is the one the event was recorded with; it fills a blank field. */
    public void applySuggestedValues() {
        if (originalEvent != null && editFrag != null && editFrag.binding != null
                && editFrag.binding.locationInput.getText().toString().trim().length() == 0
                && originalEvent.getDriversLocationDescription() != null) {
            editFrag.binding.locationInput.setText(originalEvent.getDriversLocationDescription());
        }
    }

    public void refreshValidation() {
        hideMessages();
    }

    public void refreshButtons() {
        updateNavButtons();
    }

    public void updateNavButtons() {
        refreshActionItems();
    }

    @Override
    public String getActionItems() {
        return getString(R.string.btnpreviousdate) + "," + getString(R.string.btnnextdate) + ",";
    }

    @Override
    public void onActionItemSelected(int itemId) {
        if (busy) {
            return;
        }
        if (itemId == 0 && currentIndex > 0) {
            currentIndex--;
        } else if (itemId == 1 && currentIndex < eventPairs.size() - 1) {
            currentIndex++;
        } else {
            return;
        }
        hideKeyboard();
        hideMessages();
        loadCurrentEvent();
    }

    /** End of the selected event; an open event ends now. */
    public Date getEventEndTime() {
        Date end = eventPairs.get(selectedIndex).second;
        return end != null ? end : ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideMessages() {
        dismissOpenDialogs();
    }

    public void showHtmlMessage(String html, boolean success) {
        showMessageDialog(this, null, Html.fromHtml(html).toString());
    }

    public void showError(EldEventEdit activity, String message) {
        showMessageDialog(activity, null, message);
    }

    public void showProgress(boolean show) {
        if (show) {
            progressDialog = showProgressDialog(getString(R.string.msgsaving));
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showCycleConfirm(EldEventEdit activity, String message, DialogInterface.OnClickListener yesListener,
                                 DialogInterface.OnClickListener noListener) {
        changePending = true;
        showConfirmDialog(activity, null, message, R.string.btnyes, yesListener, R.string.btnno, noListener);
    }

    /** Readies the form values for a save: the keyboard and earlier messages go away. */
    public void prepareSave() {
        hideKeyboard();
        hideMessages();
    }

    /** A change the user need not confirm again (a Canadian transition): saved as it stands. */
    public void confirmChange(EmployeeLogEldEvent oldEvent, EmployeeLogEldEvent newEvent) {
        userConfirmed = true;
        saveEdits(oldEvent, newEvent);
    }

    /** Saves the edited event in place of the old one, then leaves the screen. */
    public void saveEdits(EmployeeLogEldEvent oldEvent, EmployeeLogEldEvent newEvent) {
        originalEvent = oldEvent;
        editedEvent = newEvent;
        startSave();
    }

    /** A confirmed edit (the change reaches other logs) is built from the form and saved. */
    public void submitEdit(Activity activity) {
        saveAndFinish(this);
    }

    public void saveAndFinish(EldEventEdit activity) {
        editedEvent = buildEditedEvent();
        startSave();
    }

    public void finishEdit(Activity activity) {
        changePending = false;
        activity.setResult(RESULT_CANCELED);
        activity.finish();
    }

    /** The form applied to a new event that keeps the original's key. */
    public EmployeeLogEldEvent buildEditedEvent() {
        EmployeeLogEldEvent edited = new EmployeeLogEldEvent(null, null, currentDriver);
        edited.setPrimaryKey(originalEvent.getPrimaryKey());
        return editFrag.applyEdit(edited).first;
    }

    public void startSave() {
        if (saveInProgress) {
            return;
        }
        saveInProgress = true;
        editedEnd = editFrag.getEndDate();
        taskHolder.saveTask = new SaveTask(this, getString(R.string.msgsaving));
        taskHolder.saveTask.execute();
    }

    /** Runs in SaveTask: an unclaim applies its split plan, an edit saves the event. */
    @Override
    public boolean saveData() {
        EmployeeLogEldMandateController mandate = getMandateController();
        if (splitPlan != null && editFrag.binding.unclaimCheckbox.isChecked()) {
            mandate.saveEventAndUnclaim(splitPlan);
            return true;
        }
        if (editedEvent == null) {
            return false;
        }
        // The controller takes the edited end time (null for an open event): the event's span,
        // which closes or cuts the events it now covers.
        return mandate.saveEldEvent(editedEvent, null, editedEnd, ClaimMode.EditLog) != null;
    }

    @Override
    public void onTaskFinished(boolean success) {
        saveInProgress = false;
        runOnUiThread(new EldEventSaveRunnable(this, success ? null : getString(R.string.operatingZoneEditAcceptError), success));
    }

    /** After a save: success leaves with RESULT_OK, a failure shows its message. */
    public void showSaveResult(String text, boolean success) {
        if (success) {
            changePending = false;
            setResult(RESULT_OK);
            finish();
        } else if (text != null) {
            showMessageDialog(this, null, text);
        }
    }

    /** Dialog buttons of this screen; the base handling forgets and dismisses the dialog. */
    public class DialogListener extends BaseDialogClickListener {
    }
}
