/*
 * Shows one day of the current driver's duty status grid with its time totals. onCreate wires the
 * spinner and the two step buttons, then runs a LoadDataTask; loadData fills logDates from the
 * session's log summaries, and loadControls turns those dates into spinner labels and picks a
 * requested day. Every selection goes through showSelectedGrid, which loads the shared GridState
 * for that day, passes it to the fragment and refreshes the step buttons. logDates and the spinner
 * labels share positions, so an index in one is an index in the other.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.datastore.EmployeeLogService;
import app.eld.mandate.Counters;
import app.logs.CachedProviderFactory;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmb.fragments.RptGridImageFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.GridState;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.calcengine.LogSummary;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The duty status grid report: one log day at a time, picked in gridSelector (the session's log
 * days, latest first) or stepped with the previous/next buttons. A log date handed in under
 * state_logdate (by the duty status report) is selected first.
 */
public class RptGridImage extends BaseActivity {
    public Spinner gridSelector;
    public Button previousButton;
    public Button nextButton;
    public RptGridImageFrag gridFrag;
    public final GridState gridState = new GridState();
    public final List<Date> logDates = new ArrayList<>();

    @Override
    public final void initController() {
        // The controller is the current session of the cached log service provider; loadData and
        // showSelectedGrid cast it to EmployeeLogService.
        controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rptgridimage);
        gridSelector = findViewById(R.id.spnGridDate);
        previousButton = findViewById(R.id.btnGridPrevious);
        nextButton = findViewById(R.id.btnGridNext);
        previousButton.setOnClickListener(new ActionClickListener2(this, 2));
        nextButton.setOnClickListener(new ViewActionClickListener(this, 2));
        // The saved instance state goes along with the load task.
        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        taskHolder.loadDataTask.execute();
    }

    /** The session's log days, latest first. */
    @Override
    public final void loadData() {
        // Cleared first so that a repeated load does not append the days twice.
        logDates.clear();
        for (Object o : ((EmployeeLogService) getController()).getAllEventsList()) {
            // Inserting each date at index 0 reverses the service's order: summaries for days d1,
            // d2, d3 leave logDates as d3, d2, d1.
            logDates.add(0, ((LogSummary) o).logDate);
        }
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        loadContentFragment(new RptGridImageFrag(), false);
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (fragment instanceof RptGridImageFrag) {
            gridFrag = (RptGridImageFrag) fragment;
        }
    }

    @Override
    public final void loadControls() {
        List<String> labels = new ArrayList<>();
        for (Date date : logDates) {
            labels.add(DateFormats.LOG_DATE_FORMAT.format(date));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gridSelector.setAdapter(adapter);
        // The requested date is matched as formatted text, so it has to be in the same
        // LOG_DATE_FORMAT as the labels; otherwise the spinner stays on its default position.
        String requested = getIntent().getStringExtra(getString(R.string.state_logdate));
        if (requested != null && labels.contains(requested)) {
            gridSelector.setSelection(labels.indexOf(requested));
        }
        gridSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showSelectedGrid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Draws the current selection straight away instead of waiting for a selection event.
        showSelectedGrid();
    }

    /** Draws the grid and totals of the selected day. */
    public final void showSelectedGrid() {
        int position = gridSelector.getSelectedItemPosition();
        // Position -1, which the spinner reports when there are no days, or a missing fragment
        // skips drawing, but the buttons are still updated.
        if (position >= 0 && position < logDates.size() && gridFrag != null) {
            EmployeeLogService service = (EmployeeLogService) getController();
            Date date = logDates.get(position);
            EmployeeLog log = service.getLogOnDate(date);
            // The title text uses the fragment's own date format, not the label format.
            gridState.dateText = RptGridImageFrag.dateFormat.format(date);
            // The log may be null for a day with no log; the grid is still loaded from the rule
            // set and the device clock's current date.
            gridState.load(SessionState.getInstance().getCurrentUser().ruleSet, log,
                    ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate());
            gridFrag.loadGrid(gridState);
            // Totals are shown only when a log exists for the day.
            if (log != null) {
                Counters counters = service.getLogView(log);
                // The counters are passed in the order first, second, fourth, third, fifth,
                // followed by the short-haul flag and whether the log's ruleset is Canadian.
                gridFrag.setCounters(counters.first, counters.second, counters.fourth, counters.third, counters.fifth,
                        log.isShortHaulExceptionUsed(), log.getRuleset().isCanadianRuleset());
            }
        }
        updateNavigationButtons();
    }

    /** Previous is enabled past the first day, next before the last one. */
    public final void updateNavigationButtons() {
        int position = gridSelector.getSelectedItemPosition();
        previousButton.setEnabled(position > 0);
        // With three days, position 0 enables only next and position 2 enables only previous; with
        // no days, the position is -1 and both stay disabled.
        nextButton.setEnabled(position >= 0 && position < gridSelector.getCount() - 1);
    }

    @Override
    public final String getActionItems() {
        // The only action item is "done", which is item 0 in onActionItemSelected.
        return getString(R.string.btndone);
    }

    @Override
    public final void onActionItemSelected(int itemId) {
        if (itemId == 0) {
            finish();
        }
    }
}
