package com.milafen.kmb.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.eld.mandate.EmployeeRuleHelper;
import app.rules.TimeZoneHolder;
import app.state.SessionState;
import app.ui.listeners.LogRemarksEventActionListener;
import events.DriverProvision;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbui.R;

import interfaces.ViewLogRemarksFragActions;
import text.HostErrorText;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's duty status changes with their remarks (ViewLog code 5). The host fills remarksGrid
 * with a RemarksAdapter once viewCreated is set; tapping a row's edit button makes its event the
 * pending one and opens the remark editor (ViewLogRemarksFragActions.showRemarksEditor).
 */
public class ViewLogRemarksFrag extends BaseFragment {

    public GridView remarksGrid;
    public boolean viewCreated;
    /** The driver's employee rule: its home terminal zone is the zone the times are shown in. */
    public EmployeeRule logController;
    public ViewLogRemarksFragActions remarksListener;

    /** One row of the grid: the views and the fragment they belong to. */
    public static final class Holder {
        public final ViewLogRemarksFrag owner;
        public TextView timeText;
        public TextView statusText;
        public TextView remarkText;
        public Button editButton;

        public Holder(ViewLogRemarksFrag owner) {
            this.owner = owner;
        }
    }

    /** Rows of (event, provision) pairs: time in the home terminal zone, status, remark. */
    public final class RemarksAdapter extends ArrayAdapter<Pair<EmployeeLogEldEvent, DriverProvision>> {
        public final int layoutId;
        public final TimeZoneHolder timeZone;
        public final boolean editingNotAllowed;
        public final boolean isExemptLog;

        public RemarksAdapter(Context context, int layoutId, ArrayList pairs, TimeZoneHolder timeZone,
                              boolean editingNotAllowed, boolean isExemptLog) {
            super(context, layoutId, (List<Pair<EmployeeLogEldEvent, DriverProvision>>) pairs);
            this.layoutId = layoutId;
            this.timeZone = timeZone;
            this.editingNotAllowed = editingNotAllowed;
            this.isExemptLog = isExemptLog;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            Holder holder;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
                holder = new Holder(ViewLogRemarksFrag.this);
                holder.timeText = row.findViewById(R.id.tvRemarkTime);
                holder.statusText = row.findViewById(R.id.tvRemarkStatus);
                holder.remarkText = row.findViewById(R.id.tvRemarkText);
                holder.editButton = row.findViewById(R.id.btnEditRemark);
                row.setTag(holder);
            } else {
                holder = (Holder) row.getTag();
            }
            EmployeeLogEldEvent event = getItem(position).first;
            holder.timeText.setText(event.getEventDateTime() == null ? ""
                    : DateFormats.getDateFormat("h:mm a", timeZone == null ? DateFormats.timeZone : timeZone.getTimeZone())
                            .format(event.getEventDateTime()));
            holder.statusText.setText(event.getEventCodeObject().getDescription());
            holder.remarkText.setText(event.getLogRemark() == null ? "" : event.getLogRemark());
            // Exempt logs and logs closed to editing show their remarks read-only.
            boolean editable = !editingNotAllowed && !isExemptLog;
            holder.editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.editButton.setOnClickListener(editable ? new LogRemarksEventActionListener(holder, event) : null);
            return row;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            remarksListener = (ViewLogRemarksFragActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement ViewLogRemarksFragActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_viewlogremarks, container, false);
        remarksGrid = root.findViewById(R.id.grdViewLogRemarks);
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        logController = EmployeeRuleHelper.loadEmployeeRule(SessionState.getInstance().getCurrentUser());
        viewCreated = true;
        // The host's refresh (BaseFragment.loadData) fills the grid, so the flag is set first.
        super.onActivityCreated(savedInstanceState);
    }
}
