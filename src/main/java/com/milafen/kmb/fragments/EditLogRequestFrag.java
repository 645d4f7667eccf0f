/*
 * Shows the events of one log date as an edit request would leave them, with a line for a success
 * or error message. The host hands in the date and the list through showEvents, which stores them
 * and redraws. refresh does nothing until onCreateView has found the views, and onCreateView does
 * not redraw by itself, so events given earlier appear only at the next refresh call. showResult
 * and showErrorMessage show one message at a time in messageLayout, and hideMessages hides all
 * three views. EventAdapter builds each row from the stored list.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milafen.kmb.adapters.EventClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import events.EventStatus;

/**
 * The events of a log as the office's edit request would leave them (the accept preview). Events
 * the request changes are shown in red; a row opens the event's review details.
 */
public class EditLogRequestFrag extends BaseFragment {
    public TextView logDateText;
    public ListView eventList;
    public LinearLayout messageLayout;
    public TextView errorText;
    public TextView successText;
    public Date logDate;
    /**
     * Kept so that refresh can redraw the same list later; it starts empty, so a refresh before
     * any showEvents shows no rows.
     */
    public List<EmployeeLogEldEvent> events = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_editlogrequest, container, false);
        logDateText = root.findViewById(R.id.lblLogDate);
        eventList = root.findViewById(R.id.lstEditRequestEvents);
        messageLayout = root.findViewById(R.id.linearHUD);
        errorText = root.findViewById(R.id.txtError);
        successText = root.findViewById(R.id.txtSuccess);
        return root;
    }

    /** Shows the events of the log date. */
    public void showEvents(Date date, List<EmployeeLogEldEvent> list) {
        logDate = date;
        // A null list becomes an empty one, so the adapter always has a list to read.
        events = list == null ? new ArrayList<>() : list;
        refresh();
    }

    /** Redraws the list from the events last shown. */
    public void refresh() {
        // Before onCreateView the views are null; the date and list stay stored for a later
        // refresh.
        if (eventList == null) {
            return;
        }
        logDateText.setText(logDate == null ? "" : DateFormats.LOG_DATE_FORMAT.format(logDate));
        // A new adapter is made on each call, over the same list object the caller passed in.
        eventList.setAdapter(new EventAdapter(getActivity(), events));
    }

    public void showResult(String message) {
        // The error line is hidden first, so only one of the two messages shows.
        errorText.setVisibility(View.GONE);
        // The message is parsed as HTML, so any tags in it format the text.
        successText.setText(Html.fromHtml(message));
        successText.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.VISIBLE);
    }

    public void showErrorMessage(String message) {
        successText.setVisibility(View.GONE);
        errorText.setText(Html.fromHtml(message));
        errorText.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.VISIBLE);
    }

    public void hideMessages() {
        // Checking messageLayout alone is enough, because onCreateView finds all three views
        // together.
        if (messageLayout != null) {
            messageLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            successText.setVisibility(View.GONE);
        }
    }

    /** One row per event: time, status and location; a row opens the review details. */
    public final class EventAdapter extends ArrayAdapter<EmployeeLogEldEvent> {
        /**
         * The list the adapter was built with; getView reads rows from it by position.
         */
        public final List<EmployeeLogEldEvent> events;
        public final EditLogRequestFrag outer = EditLogRequestFrag.this;

        public EventAdapter(Context context, List<EmployeeLogEldEvent> events) {
            super(context, R.layout.grdeditlogrequestevent, events);
            this.events = events;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.grdeditlogrequestevent, parent, false);
            }
            EmployeeLogEldEvent event = events.get(position);
            TextView text = row.findViewById(android.R.id.text1);
            StringBuilder line = new StringBuilder();
            // Each part is added only when present; an event with a time and a type but no
            // location shows just those two, joined by two spaces.
            if (event.getEventDateTime() != null) {
                line.append(DateFormats.timeFormat.format(event.getEventDateTime()));
            }
            if (event.getEventType() != null) {
                line.append("  ").append(event.getEventType().label);
            }
            if (event.getDriversLocationDescription() != null) {
                line.append("  ").append(event.getDriversLocationDescription());
            }
            text.setText(line.toString());
            // Events marked InactiveChangeRequested turn red and every other row is set to black,
            // which a recycled red row needs.
            text.setTextColor(event.getEventRecordStatus() == EventStatus.InactiveChangeRequested ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
            // The listener gets this adapter and the row position, not the event itself.
            row.setOnClickListener(new EventClickListener(this, position, 2));
            return row;
        }
    }
}
