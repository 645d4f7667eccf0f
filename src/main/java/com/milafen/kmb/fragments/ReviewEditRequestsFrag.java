/*
 * Builds a review screen for logs with edit requests. onAttach binds the host activity as
 * controller, and onCreateView inflates the layout, looks up the grids, the no-records text, the
 * download button and the message HUD, then shows or hides three grid panels from two trip-cache
 * flags in SessionState. Four inner ArrayAdapter subclasses render EmployeeLog lists as rows with
 * a formatted log date and a review button, and each adapter wires that button to a different
 * click listener that receives the adapter and the row position. showMessage and hideMessages read
 * the view fields, so they work only after onCreateView has run, which _isReady reports.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import app.state.SessionState;
import app.ui.listeners.EditAdditionalHoursClickListener;
import app.ui.listeners.EditCycleChangeClickListener;
import app.ui.listeners.EditLogClickListener;
import app.ui.listeners.EditOperatingZoneClickListener;

import java.util.List;

import interfaces.ReviewEditRequestsFragActions;

/**
 * Shows logs with pending edit requests in four grids. The host activity must implement
 * ReviewEditRequestsFragActions, and _isReady tells callers whether the view fields below have been
 * looked up.
 */
public class ReviewEditRequestsFrag extends BaseFragment {

    /**
     * Assigned from the host activity in onAttach and null before attach.
     */
    public ReviewEditRequestsFragActions controller;
    /**
     * This view field and the ones below it stay null until onCreateView assigns them, so touching
     * them earlier throws NullPointerException.
     */
    public TextView _textNoRecords;
    public GridView _gridLogs;
    public GridView _gridAdditionalHoursChangeLogs;
    public GridView _gridOperatingZoneChangeLogs;
    public GridView _gridCycleChangeLogs;
    public Button _downloadButton = null;
    /**
     * Cleared on each attach and set true only as the last step of onCreateView.
     */
    public boolean _isReady = false;
    /**
     * Set visible or invisible in onCreateView; _gridLogs has no panel field here, so the flags
     * never hide it.
     */
    public LinearLayout pnlAdditionalHoursChange;
    public LinearLayout pnlOperatingZoneChange;
    public LinearLayout pnlCycleChange;
    /**
     * Toggled together with txtError and txtSuccess by showMessage and hideMessages.
     */
    public LinearLayout linearHUD;
    public TextView txtError;
    public TextView txtSuccess;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast is unchecked, so a host that is not a ReviewEditRequestsFragActions fails
        // here with ClassCastException at attach time.
        controller = (ReviewEditRequestsFragActions) activity;
        // A fresh attach has no view yet, so readiness waits for onCreateView to finish its
        // lookups again.
        _isReady = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View viewForReturn = inflater.inflate(R.layout.f_revieweditrequests, container, false);

        _gridLogs = (GridView) viewForReturn.findViewById(R.id.gridReviewEditRequests);
        pnlAdditionalHoursChange = (LinearLayout) viewForReturn.findViewById(R.id.pnlAdditionalHoursChangeRequests);
        _gridAdditionalHoursChangeLogs = (GridView) viewForReturn.findViewById(R.id.gridReviewAdditionalHoursChangeRequests);
        pnlOperatingZoneChange = (LinearLayout) viewForReturn.findViewById(R.id.pnlOperatingZoneChangeRequests);
        _gridOperatingZoneChangeLogs = (GridView) viewForReturn.findViewById(R.id.gridReviewOperatingZoneChangeRequests);
        _gridCycleChangeLogs = (GridView) viewForReturn.findViewById(R.id.gridReviewCycleChangeRequests);
        pnlCycleChange = (LinearLayout) viewForReturn.findViewById(R.id.pnlCycleChangeRequests);
        _textNoRecords = (TextView) viewForReturn.findViewById(R.id.textNoRecords);
        _downloadButton = (Button) viewForReturn.findViewById(R.id.btnDownloadEditRequests);
        linearHUD = (LinearLayout) viewForReturn.findViewById(R.id.linearHUD);
        txtError = (TextView)viewForReturn.findViewById(R.id.txtError);
        txtSuccess = (TextView)viewForReturn.findViewById(R.id.txtSuccess);

        // The handler receives this fragment and the number 10, and it is attached again each time
        // the view is recreated.
        _downloadButton.setOnClickListener(new ViewClickHandler4(this, 10));

        // Both flags are read once per view creation, so later changes to the trip cache show only
        // after the view is rebuilt.
        boolean IsAddHoursEnabled = SessionState.getInstance().getTripCache().canadianAdditionalHours;
        boolean IsOperatingZoneEnabled = SessionState.getInstance().getTripCache().canadianMandate;

        // The additional-hours panel needs both flags, the operating-zone panel needs
        // canadianMandate, and the cycle-change panel needs canadianAdditionalHours. For example,
        // additional hours true and mandate false leaves only the cycle-change panel visible.
        // INVISIBLE still keeps a hidden panel's space in the layout.
        pnlAdditionalHoursChange.setVisibility(IsAddHoursEnabled && IsOperatingZoneEnabled ? View.VISIBLE : View.INVISIBLE);
        pnlOperatingZoneChange.setVisibility(IsOperatingZoneEnabled ? View.VISIBLE : View.INVISIBLE);
        pnlCycleChange.setVisibility(IsAddHoursEnabled ? View.VISIBLE : View.INVISIBLE);

        // Set only after every field above is assigned and the panels are configured.
        _isReady = true;
        return viewForReturn;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rows come from the list given to the constructor, and its order fixes the position each
     * click listener receives.
     */
    public final class EditRequestAdapter extends ArrayAdapter<EmployeeLog> {

        public final List<EmployeeLog> listLogs;
        /**
         * Exposes the enclosing fragment to code that holds only this adapter.
         */
        public final ReviewEditRequestsFrag outer = ReviewEditRequestsFrag.this;

        public EditRequestAdapter(FragmentActivity context, int textViewResourceId, List<EmployeeLog> objects) {
            super(context, textViewResourceId, objects);
            this.listLogs = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            EditRequestViewHolder viewHolder;
            View row = convertView;
            // View-holder reuse: the row is inflated and its subviews are looked up only when no
            // recycled row is offered. A recycled row carries its holder in its tag.
            if (row == null) {
                //build view holder
                viewHolder = new EditRequestViewHolder();
                // getActivity() is called on the enclosing fragment, so rows can be built only
                // while the fragment is attached; it returns null once detached.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With no parent given, layout_ attributes on the row root are not applied against
                // the grid.
                row = inflater.inflate(R.layout.grdrevieweditrequests, null);
                viewHolder.dateText = (TextView) row.findViewById(R.id.tvLogDate);
                viewHolder.reviewButton = (Button) row.findViewById(R.id.btnReviewLog);
                // The button text is the same for every row, so it is set once when the row is
                // created.
                viewHolder.reviewButton.setText(R.string.reviewrequest);

                // Storing the holder in the tag is what lets the else branch skip the findViewById
                // calls.
                row.setTag(viewHolder);
            }
            else
            {
                viewHolder = (EditRequestViewHolder) row.getTag();
            }

            //assign row data to the viewHolder for the row

            EmployeeLog log = listLogs.get(position);
            // The date is rewritten on every bind because a recycled row still shows the previous
            // log's date.
            viewHolder.dateText.setText(DateFormats.LOG_DATE_FORMAT.format(log.getLogDate()));

            // A new listener is made on each bind so that a recycled button reports its current
            // position, not the one it was built for.
            viewHolder.reviewButton.setOnClickListener(new EditCycleChangeClickListener(this, position));

            return row;
        }

        /**
         * Caches the row's two subviews so rebinding skips the lookups.
         */
        public final class EditRequestViewHolder {
            public TextView dateText;
            public Button reviewButton;
        }
    }

    /**
     * Uses the same row pattern as the adapter above, but for its own log list.
     */
    public final class HoursChangeAdapter extends ArrayAdapter<EmployeeLog> {

        public final List<EmployeeLog> listLogs;
        public final ReviewEditRequestsFrag outer = ReviewEditRequestsFrag.this;

        public HoursChangeAdapter(FragmentActivity context, int textViewResourceId, List<EmployeeLog> objects) {
            super(context, textViewResourceId, objects);
            this.listLogs = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            HoursChangeAdapter.HoursChangeViewHolder viewHolder;
            View row = convertView;
            if (row == null) {
                //build view holder
                viewHolder = new HoursChangeAdapter.HoursChangeViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.grdrevieweditrequests, null);
                viewHolder.dateText = (TextView) row.findViewById(R.id.tvLogDate);
                viewHolder.reviewButton = (Button) row.findViewById(R.id.btnReviewLog);
                viewHolder.reviewButton.setText(R.string.reviewrequest);

                row.setTag(viewHolder);
            }
            else
            {
                viewHolder = (HoursChangeAdapter.HoursChangeViewHolder) row.getTag();
            }

            //assign row data to the viewHolder for the row

            EmployeeLog log = listLogs.get(position);
            viewHolder.dateText.setText(DateFormats.LOG_DATE_FORMAT.format(log.getLogDate()));

            // Buttons from this adapter go to EditOperatingZoneClickListener with the adapter and
            // the row position.
            viewHolder.reviewButton.setOnClickListener(new EditOperatingZoneClickListener(this, position));

            return row;
        }

        public final class HoursChangeViewHolder {
            public TextView dateText;
            public Button reviewButton;
        }
    }

    /**
     * Same row pattern again, for a third log list.
     */
    public final class OperatingZoneAdapter extends ArrayAdapter<EmployeeLog> {

        public final List<EmployeeLog> listLogs;
        public final ReviewEditRequestsFrag outer = ReviewEditRequestsFrag.this;

        public OperatingZoneAdapter(FragmentActivity context, int textViewResourceId, List<EmployeeLog> objects) {
            super(context, textViewResourceId, objects);
            this.listLogs = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            OperatingZoneAdapter.OperatingZoneViewHolder viewHolder;
            View row = convertView;
            if (row == null) {
                //build view holder
                viewHolder = new OperatingZoneAdapter.OperatingZoneViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.grdrevieweditrequests, null);
                viewHolder.dateText = (TextView) row.findViewById(R.id.tvLogDate);
                viewHolder.reviewButton = (Button) row.findViewById(R.id.btnReviewLog);
                viewHolder.reviewButton.setText(R.string.reviewrequest);

                row.setTag(viewHolder);
            }
            else
            {
                viewHolder = (OperatingZoneAdapter.OperatingZoneViewHolder) row.getTag();
            }

            //assign row data to the viewHolder for the row

            EmployeeLog log = listLogs.get(position);
            viewHolder.dateText.setText(DateFormats.LOG_DATE_FORMAT.format(log.getLogDate()));

            // Buttons from this adapter go to EditAdditionalHoursClickListener with the adapter
            // and the row position.
            viewHolder.reviewButton.setOnClickListener(new EditAdditionalHoursClickListener(this, position));

            return row;
        }

        public final class OperatingZoneViewHolder {
            public TextView dateText;
            public Button reviewButton;
        }
    }

    /**
     * Same row pattern, for a fourth log list.
     */
    public final class CycleChangeAdapter extends ArrayAdapter<EmployeeLog> {

        public final List<EmployeeLog> listLogs;
        public final ReviewEditRequestsFrag outer = ReviewEditRequestsFrag.this;

        public CycleChangeAdapter(FragmentActivity context, int textViewResourceId, List<EmployeeLog> objects) {
            super(context, textViewResourceId, objects);
            this.listLogs = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            CycleChangeViewHolder viewHolder;
            View row = convertView;
            if (row == null) {
                //build view holder
                viewHolder = new CycleChangeViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.grdrevieweditrequests, null);
                viewHolder.dateText = (TextView) row.findViewById(R.id.tvLogDate);
                viewHolder.reviewButton = (Button) row.findViewById(R.id.btnReviewLog);

                // No setText is done here, unlike the other three adapters, so the button keeps
                // whatever text the row layout gives it.
                row.setTag(viewHolder);
            }
            else
            {
                viewHolder = (CycleChangeViewHolder) row.getTag();
            }

            //assign row data to the viewHolder for the row

            EmployeeLog log = listLogs.get(position);
            viewHolder.dateText.setText(DateFormats.LOG_DATE_FORMAT.format(log.getLogDate()));

            // Buttons from this adapter go to EditLogClickListener with the adapter and the row
            // position.
            viewHolder.reviewButton.setOnClickListener(new EditLogClickListener(this, position));

            return row;
        }

        public final class CycleChangeViewHolder {
            public TextView dateText;
            public Button reviewButton;
        }
    }

    /**
     * Shows msg as an error, parsed as HTML so markup in it is rendered, and hides any success
     * text first. An empty string changes nothing, so a message already on screen stays. A null
     * msg throws NullPointerException at length().
     */
    public final void showMessage(String msg)
    {
        if(msg.length() > 0) {
            txtSuccess.setVisibility(View.GONE);
            txtError.setText(Html.fromHtml(msg));
            txtError.setVisibility(View.VISIBLE);
            linearHUD.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the HUD and both texts whichever one was showing. txtError keeps its text until the
     * next showMessage replaces it.
     */
    public final void hideMessages()
    {
        linearHUD.setVisibility(View.GONE);
        txtError.setVisibility(View.GONE);
        txtSuccess.setVisibility(View.GONE);
    }
}
