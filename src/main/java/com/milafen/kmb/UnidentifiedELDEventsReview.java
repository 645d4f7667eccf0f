package com.milafen.kmb;

import android.os.Bundle;

import com.milafen.kmb.adapters.UnidentifiedEventsAdapter;
import com.milafen.kmb.fragments.UnidentifiedELDEventsReviewFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;

import app.data.compliance.EldEventFacade;
import app.data.dao.EventQuery;
import app.state.SessionState;

/**
 * Unidentified events that still lack what a driver must supply (location, unit, trailer,
 * shipment): one form per event, saved one at a time. "Populate" copies the values of the driver's
 * latest event (sourceEvent) into an event's form. The header and instructions come from the
 * REVIEW_HEADER and REVIEW_INSTRUCTIONS extras.
 */
public class UnidentifiedELDEventsReview extends BaseActivity {
    public UnidentifiedELDEventsReviewFrag content;
    public UnidentifiedEventsAdapter adapter;
    public List<EmployeeLogEldEvent> events = new ArrayList<>();
    /** The event whose values Populate copies. */
    public EmployeeLogEldEvent sourceEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void loadData() {
        events = EldEventFacade.getDefault().getEventStore().queryList(EventQuery.UNIDENTIFIED_ELD_EVENTS, null);
        sourceEvent = SessionState.getInstance().getCurrentUser().lastEvent;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        loadContentFragment(new UnidentifiedELDEventsReviewFrag(), false);
    }

    @Override
    public void findContentFragment() {
        content = (UnidentifiedELDEventsReviewFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void loadControls() {
        adapter = new UnidentifiedEventsAdapter(this, events);
        content.eventsList.setAdapter(adapter);
    }

    @Override
    public String getActionItems() {
        return getString(R.string.btndone) + ",";
    }

    @Override
    public void onActionItemSelected(int itemId) {
        finish();
    }
}
