package com.milafen.kmb;

import android.os.Bundle;

import com.milafen.kmb.fragments.EditLogRequestFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.datastore.EmployeeLogService;
import app.logs.CachedProviderFactory;
import app.state.SessionState;
import solretix.EditMode;

/**
 * Reviews the office's edit request on one log's events: shows the log as the request would leave
 * it, and accepts or rejects the whole request. Opened from the edit requests of ViewLog with the
 * extras employeeLogKey and employeeLogDate (or the session's sequenceNumber and lastUpdate).
 */
public class EditLogRequest extends BaseActivity {

    /** The answer given to the request; it decides what the save writes. */
    public enum ReviewAction {ACCEPT, REJECT}

    public EditLogRequestFrag fragment;
    public int logKey;
    public Date logDate;
    public List<EmployeeLogEldEvent> events = new ArrayList<>();
    public ReviewAction reviewAction;
    /** True until the request is answered; afterwards only Done is offered. */
    public boolean showingReviewActions = true;
    public final EmployeeLogService logController = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            showingReviewActions = savedInstanceState.getBoolean("isShowingReviewActions", true);
        }
        setContentView(R.layout.baselayout);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null && extras.containsKey("employeeLogKey")) {
            logKey = extras.getInt("employeeLogKey");
            logDate = DateFormats.parseDate(extras.getString("employeeLogDate"));
        } else {
            logKey = SessionState.getInstance().sequenceNumber;
            logDate = SessionState.getInstance().lastUpdate;
        }
        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void initController() {
        controller = logController;
    }

    /** The events as they would be once the request is accepted. */
    @Override
    public void loadData() {
        events = showingReviewActions ? logController.getEventsByOffset(logKey, EditMode.ACCEPT_PREVIEW)
                : logController.getEventsByOffset(logKey, EditMode.ORIGINAL);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        loadContentFragment(new EditLogRequestFrag(), false);
    }

    @Override
    public void findContentFragment() {
        fragment = (EditLogRequestFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void loadControls() {
        fragment.showEvents(logDate, events);
        refreshActionItems();
    }

    @Override
    public String getActionItems() {
        if (showingReviewActions) {
            return getString(R.string.btnAcceptEdit) + "," + getString(R.string.btnRejectEdit) + "," + getString(R.string.btndone) + ",";
        }
        return getString(R.string.btndone) + ",";
    }

    @Override
    public void onActionItemSelected(int item) {
        if (!showingReviewActions) {
            finish();
            return;
        }
        switch (item) {
            case 0:
                runOnUiThread(new EditLogReviewRunnable(this));
                break;
            case 1:
                runOnUiThread(new ReviewRejectRunnable(this));
                break;
            default:
                BaseActivity.sharedData = null;
                finish();
                break;
        }
    }

    /** Writes the accepted or rejected events, then reloads the log's events as they now stand. */
    @Override
    public boolean saveData() {
        EditMode mode = reviewAction == ReviewAction.ACCEPT ? EditMode.ACCEPT_DATABASE : EditMode.REJECT_DATABASE;
        ArrayList<EmployeeLogEldEvent> changed = logController.getEventsByOffset(logKey, mode);
        logController.saveEventList(changed);
        EmployeeLog log = logController.loadLog(SessionState.getInstance().getCurrentUser(), logDate);
        if (log != null) {
            if (reviewAction == ReviewAction.ACCEPT) {
                // Accepted edits change the log, so its certification no longer holds.
                log.setCertified(false);
            }
            logController.saveLogEvents(log);
        }
        events = logController.getEventsByOffset(logKey, EditMode.ORIGINAL);
        return true;
    }

    @Override
    public void onTaskFinished(boolean success) {
        if (!success) {
            fragment.showErrorMessage(getString(R.string.operatingZoneEditAcceptError));
            return;
        }
        showingReviewActions = false;
        fragment.showEvents(logDate, events);
        refreshActionItems();
        if (reviewAction != ReviewAction.ACCEPT) {
            fragment.showErrorMessage(getString(R.string.lblRejectedEditChanges));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isShowingReviewActions", showingReviewActions);
        super.onSaveInstanceState(outState);
    }
}
