/*
 * Shows one event at a time from the events a log would have once its edit request is accepted.
 * loadData fetches those events in preview mode and clamps the saved position into range.
 * initContent then hands the array and position to a new fragment, or closes the screen when
 * nothing is left. The previous and next action items move currentIndex, and loadControls copies
 * it back into the fragment and redraws. The position survives recreation through the saved state.
 */
package com.milafen.kmb;

import android.os.Bundle;

import com.milafen.kmb.fragments.EldEventEditReviewDetailsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Date;

import app.datastore.EmployeeLogService;
import app.logs.CachedProviderFactory;
import app.state.SessionState;
import solretix.EditMode;

/**
 * The details of one event of a log under an edit request, as the request would leave it.
 * Opened from EditLogRequest with the extras employeeLogKey, employeeLogDate and currentEventIndex;
 * the action items step to the previous and next event.
 */
public class EldEventEditReviewDetails extends BaseActivity {
    public EldEventEditReviewDetailsFrag detailsFrag;
    public int logKey;
    public Date logDate;
    public int currentIndex;
    /**
     * Starts empty, so the length checks below hold before any load.
     */
    public EmployeeLogEldEvent[] events = new EmployeeLogEldEvent[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            logKey = extras.getInt("employeeLogKey");
            logDate = DateFormats.parseDate(extras.getString("employeeLogDate"));
            currentIndex = extras.getInt("currentEventIndex");
        }
        if (savedInstanceState != null) {
            // After recreation, the saved position wins over the position from the intent extra.
            currentIndex = savedInstanceState.getInt("currentEventIndex", currentIndex);
        }
        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void loadData() {
        EmployeeLogService service = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
        ArrayList<EmployeeLogEldEvent> list = service.getEventsByOffset(logKey, EditMode.ACCEPT_PREVIEW);
        events = list.toArray(new EmployeeLogEldEvent[0]);
        // Clamps into range: with 5 events, index 7 becomes min(7,4)=4. With 0 events,
        // min(i,-1)=-1, so max gives 0, and initContent then finishes.
        currentIndex = Math.max(0, Math.min(currentIndex, events.length - 1));
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        if (events.length == 0) {
            // Nothing under review any more (the request was answered elsewhere).
            finish();
            return;
        }
        EldEventEditReviewDetailsFrag frag = new EldEventEditReviewDetailsFrag();
        frag.events = events;
        frag.selectedIndex = currentIndex;
        frag.showUnitsInMetric = SessionState.getInstance().getCurrentUser().usesKilometers();
        loadContentFragment(frag, false);
    }

    @Override
    public void findContentFragment() {
        detailsFrag = (EldEventEditReviewDetailsFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void loadControls() {
        if (detailsFrag == null) {
            return;
        }
        // The fragment is refreshed on every step, because the previous and next actions change
        // currentIndex here rather than in the fragment.
        detailsFrag.events = events;
        detailsFrag.selectedIndex = currentIndex;
        // Redraws only when the fragment's view exists and there is an event to show.
        if (detailsFrag.getView() != null && events.length > 0) {
            detailsFrag.populateDetails();
        }
        refreshActionItems();
    }

    @Override
    public String getActionItems() {
        // The order of these items fixes the ids 0, 1 and 2 that onActionItemSelected tests.
        return getString(R.string.btnpreviousdate) + "," + getString(R.string.btnnextdate) + "," + getString(R.string.btndone) + ",";
    }

    @Override
    public void onActionItemSelected(int itemId) {
        // At either end of the list the index stays put and nothing reloads.
        if (itemId == 0 && currentIndex > 0) {
            currentIndex--;
            loadControls();
        } else if (itemId == 1 && currentIndex < events.length - 1) {
            currentIndex++;
            loadControls();
        } else if (itemId == 2) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentEventIndex", currentIndex);
        super.onSaveInstanceState(outState);
    }
}
