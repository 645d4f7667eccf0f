/*
 * Loads the periods still awaiting review from the current session's mandate controller and shows
 * each as a check box row. The checks live only in the adapter's selectedKeys, keyed by each
 * period's start event. onDialogConfirmed must copy them into each holder's resolved flag before
 * SaveTask calls saveData, which claims the resolved periods and marks the rest reviewed.
 * refreshView starts a LoadDataTask; loadData fills the model and loadControls builds a fresh
 * adapter from it, so a reload clears every check. After a save the screen finishes when it came
 * from logout, otherwise it reloads.
 */
package com.milafen.kmb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.UnidentifiedEventClaimer;
import app.logs.CachedProviderFactory;
import app.logs.ValueHolder;
import app.peltevia.UnidentifiedEventReview;
import core.CheckableItem;
import events.UnidentifiedEventRow;

/**
 * Driving the ELD recorded while no driver was logged in, grouped in periods. The driver checks the
 * periods that were theirs and claims them (they are copied into the driver's logs); the periods
 * left unchecked are marked reviewed. "Mark reviewed" marks every period reviewed without claiming.
 */
public class UnidentifiedELDEvents extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int defaultFlag = 0;

    /** The periods under review, each with its claimed (resolved) flag. */
    public static final class ReviewModel extends ViewModel {
        /**
         * Holds the periods together with their resolved flags so both survive a configuration
         * change.
         */
        public List<ValueHolder<UnidentifiedEventReview>> reviews = new ArrayList<>();
        /** The same list as reviews. */
        public List<ValueHolder<UnidentifiedEventReview>> eventHolders = reviews;

        /**
         * Both fields must point at the same list: the list reads reviews while saveData reads
         * eventHolders.
         */
        public void setReviews(List<ValueHolder<UnidentifiedEventReview>> list) {
            reviews = list;
            eventHolders = list;
        }
    }

    public static final class Views {
        public CheckBox selectAllBox;
        public ListView eventList;
        public TextView noEventsText;
        public Button actionButton;
        public Button reviewedButton;
    }

    public ReviewModel viewModel;
    /** The same model, as the save reads it. */
    public ReviewModel reviewState;
    public Views binding;
    public UnidentifiedEventsAdapter adapter;
    public boolean returnToLogout;
    public boolean saveSucceeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unidentifiedeldevents);
        viewModel = new ViewModelProvider(this).get(ReviewModel.class);
        // Same instance as viewModel, so the flags onDialogConfirmed sets are the ones saveData
        // reads.
        reviewState = viewModel;
        binding = new Views();
        binding.selectAllBox = findViewById(R.id.chkSelectAll);
        binding.eventList = findViewById(R.id.lstUnidentifiedEvents);
        binding.noEventsText = findViewById(R.id.txtNoEvents);
        binding.actionButton = findViewById(R.id.btnClaim);
        binding.reviewedButton = findViewById(R.id.btnMarkReviewed);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        // Either extra key sets it; with no extras it stays false and the screen reloads after
        // saving instead of closing.
        returnToLogout = extras != null && (extras.getBoolean(getString(R.string.parm_returntologout), false)
                || extras.getBoolean("comeFromLogout", false));
        binding.selectAllBox.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 0));
        binding.actionButton.setOnClickListener(new ClaimClickListener());
        binding.reviewedButton.setOnClickListener(new ClickDispatcher(this, 5));
        // The claim button starts disabled; the adapter is given the button so the rows can act on
        // it.
        binding.actionButton.setEnabled(false);
        refreshView();
    }

    public EmployeeLogEldMandateController getMandateController() {
        // Casts the service provider and its current session; any other types there throw
        // ClassCastException.
        return (EmployeeLogEldMandateController) ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    /** Reloads the periods awaiting review. */
    public void refreshView() {
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void loadData() {
        List<ValueHolder<UnidentifiedEventReview>> holders = new ArrayList<>();
        // The controller returns untyped elements, each cast here to UnidentifiedEventReview and
        // wrapped with resolved false.
        for (Object review : getMandateController().getUnreviewedEvents()) {
            holders.add(new ValueHolder<>((UnidentifiedEventReview) review));
        }
        viewModel.setReviews(holders);
    }

    @Override
    public void initializeControls() {
        loadControls();
    }

    @Override
    public void loadControls() {
        boolean empty = viewModel.reviews.isEmpty();
        binding.noEventsText.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.selectAllBox.setEnabled(!empty);
        binding.reviewedButton.setEnabled(!empty);
        // A new adapter each load starts with an empty selectedKeys, so no period is checked after
        // a refresh and the claim button is disabled again.
        adapter = new UnidentifiedEventsAdapter(this, viewModel.reviews, binding.actionButton);
        binding.eventList.setAdapter(adapter);
        binding.actionButton.setEnabled(false);
    }

    /** The claim was confirmed: the checked periods are claimed, the rest marked reviewed. */
    public void onDialogConfirmed() {
        for (ValueHolder<UnidentifiedEventReview> holder : viewModel.reviews) {
            // Every holder is overwritten, so a flag left from an earlier save cannot carry over;
            // with no adapter nothing is resolved and all periods are only marked reviewed.
            holder.resolved = adapter != null && adapter.selectedKeys.contains(keyOf(holder.value));
        }
        taskHolder.saveTask = new com.milafen.kmb.share.SaveTask(this, getString(R.string.msgsaving));
        taskHolder.saveTask.execute(new Void[0]);
    }

    /** Runs in SaveTask. */
    @Override
    public boolean saveData() {
        boolean ok = true;
        for (ValueHolder<UnidentifiedEventReview> holder : reviewState.eventHolders) {
            if (holder.resolved) {
                // The compound &= still calls claim for every resolved holder after a failure.
                // Example: three periods, two checked, one claim fails: the other claim and the
                // one markReviewed still run and the result is false.
                ok &= UnidentifiedEventClaimer.claim(holder.value);
            } else {
                holder.value.markReviewed();
            }
        }
        return ok;
    }

    @Override
    public void onTaskFinished(boolean success) {
        if (!success) {
            // The error is shown first, then the screen closes or reloads as on success.
            showMessageDialog(this, getString(R.string.uee_claim_error));
        }
        if (returnToLogout) {
            finish();
            return;
        }
        refreshView();
    }

    public static String keyOf(UnidentifiedEventReview review) {
        // Periods without a start event all share one key, so in the list their checked state is
        // shared.
        return review.startEvent == null ? "" : String.valueOf(review.startEvent.getPrimaryKey());
    }

    /** Asks before claiming; the answer comes back through onDialogConfirmed. */
    public final class ClaimClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showConfirmDialog(UnidentifiedELDEvents.this, R.string.uee_title, getString(R.string.uee_confirm_claim), R.string.btnyes,
                    new CaptureDialogClickListener(UnidentifiedELDEvents.this, 1), R.string.btnno, new BaseDialogClickListener());
        }
    }

    /** One check box per period; the checked periods are kept by their start event's key. */
    public static class EventListAdapter extends ArrayAdapter<ValueHolder<UnidentifiedEventReview>> {
        public HashSet<String> selectedKeys = new HashSet<>();
        public final Button actionButton;

        public EventListAdapter(Context context, List<ValueHolder<UnidentifiedEventReview>> reviews, Button actionButton) {
            super(context, R.layout.unidentifiedeldevents_row, reviews);
            this.actionButton = actionButton;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; the row layout's root must be a CheckBox or this cast
            // fails.
            CheckBox box = (CheckBox) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.unidentifiedeldevents_row, parent, false));
            UnidentifiedEventReview review = getItem(position).value;
            EmployeeLogEldEvent start = review.startEvent;
            EmployeeLogEldEvent end = review.endEvent;
            // Example with both events and a location: "start - end", then the location on a new
            // line. Any missing date or location is left out.
            StringBuilder text = new StringBuilder();
            if (start != null && start.getEventDateTime() != null) {
                text.append(DateFormats.dateTimeFormat.format(start.getEventDateTime()));
            }
            if (end != null && end.getEventDateTime() != null) {
                text.append(" - ").append(DateFormats.dateTimeFormat.format(end.getEventDateTime()));
            }
            if (start != null && start.getDriversLocationDescription() != null) {
                text.append("\n").append(start.getDriversLocationDescription());
            }
            box.setText(text.toString());
            // The check is recomputed from selectedKeys on every bind because a recycled box would
            // otherwise keep the previous row's state.
            boolean checked = selectedKeys.contains(keyOf(review));
            box.setTag(new CheckableItem(new UnidentifiedEventRow(start), checked));
            box.setChecked(checked);
            box.setOnClickListener(new ActionClickListener2(this, 3));
            return box;
        }
    }

    /** The adapter of this screen's list. */
    public static final class UnidentifiedEventsAdapter extends EventListAdapter {
        public UnidentifiedEventsAdapter(Context context, List<ValueHolder<UnidentifiedEventReview>> reviews, Button actionButton) {
            super(context, reviews, actionButton);
        }
    }
}
