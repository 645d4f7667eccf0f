/*
 * Builds a report tab that lists the current employee log's failure reports in a grid.
 * onCreateView asks the cached session service for the current log and copies its failure list. If
 * that list is empty, it adds one blank record so the grid still shows a single empty row.
 * FailureAdapter then fills each row with the start and stop times, the category description and
 * the message. When there is no current log, the grid gets no adapter and stays empty.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.os.Bundle;
import com.milafen.kmb.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.logs.CachedProviderFactory;
import app.datastore.EmployeeLogService;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.FailureReport;
import com.milafen.kmbui.R;

import java.util.List;

public class RptLogDetailFailuresTabFrag extends BaseFragment {

    public GridView gridView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabfailures, container, false);

        this.gridView = (GridView) view.findViewById(R.id.grdTeamDriver);

        // set adapter to show the log's failures on the grid view
        EmployeeLogService sessionService = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
        EmployeeLog theLog = sessionService.getCurrentLog();

        if (theLog != null) {
            // Copying into a new ArrayList lets the placeholder be added without changing the
            // log's own failure list.
            List<FailureReport> currFailures = new java.util.ArrayList<>(theLog.getEobrFailureList());

            if (currFailures.isEmpty()) {
                // The placeholder's null start time takes the blank branch in getView, and its
                // single-space message makes the row look empty.
                FailureReport emptyFailureRec = new FailureReport();
                emptyFailureRec.setStartTime(null);
                emptyFailureRec.setMessage(" ");
                currFailures.add(emptyFailureRec);
            }

            FailureAdapter dsAdapter = new FailureAdapter(getActivity(),
                                                          R.layout.grdfailures,
                                                          currFailures);
            this.gridView.setAdapter(dsAdapter);
        }
        return view;
    }

	public final class FailureAdapter extends ArrayAdapter<FailureReport> {
        /**
         * This is the same list given to the ArrayAdapter constructor, and getView indexes it by
         * position.
         */
        public final List<FailureReport> items;

        public FailureAdapter(FragmentActivity activity, int textViewResourceId, 
                              List<FailureReport> items) {
            super(activity, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are recycled, so the layout is inflated only when the grid has no old row to
            // reuse.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.grdfailures, null);
            }
            FailureReport o = this.items.get(position);
            TextView tvStart = (TextView) v.findViewById(R.id.tvStart);
            TextView tvStop = (TextView) v.findViewById(R.id.tvStop);
            TextView tvType = (TextView) v.findViewById(R.id.tvType);
            TextView tvMsg = (TextView) v.findViewById(R.id.tvMessage);

            // Each time is converted with toDate before formatting. Empty text is set explicitly
            // because a recycled row would otherwise keep the previous failure's time.
            if (!DateFormats.isNullOrEmpty(o.getStartTime())) {
                tvStart.setText(DateFormats.logTimeFormat.format(o.getStartTime()
                        .toDate()));
            } else {
                tvStart.setText("");
            }

            if (!DateFormats.isNullOrEmpty(o.getStopTime())) {
                tvStop.setText(DateFormats.logTimeFormat.format(o.getStopTime()
                        .toDate()));
            } else {
                tvStop.setText("");
            }

            // only failure types 1 and 2 show their description
            tvType.setText(o.getCategory().value == 1 || o.getCategory().value == 2 ? 
                           o.getCategory().getDescription() : "");

            // The message is set for every row, so the placeholder shows its single space.
            tvMsg.setText(o.getMessage());
            return v;
        }
    }
}
