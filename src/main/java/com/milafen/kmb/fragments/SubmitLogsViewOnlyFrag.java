/*
 * Lets the driver pick log days to submit from a checked list built from submitDates. onAttach
 * binds the host as SubmitLogsExitListener, onCreateView finds the list and the Submit button, and
 * onActivityCreated fills submitDates once, shows the days and wires list clicks and Submit. Each
 * click updates selectedDates to match the list's checks, and Submit is enabled only while at
 * least one day is selected. getSelectedLogDates returns those days sorted for the host.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import callbacks.SubmitLogsExitListener;

import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import text.HostErrorText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Picks which log days to submit: today and the days of the record period before it, newest
 * first, each with a check mark. Submit hands the checked days to the host
 * (SubmitLogsExitListener.submitLogs); the host's result listener drops the submitted days.
 */
public class SubmitLogsViewOnlyFrag extends BaseFragment {

    /** Days before today that can still be submitted (the 7 prior days of the record period). */
    public static final int PRIOR_DAYS = 7;

    public SubmitLogsExitListener listener;
    public ArrayList<Date> submitDates = new ArrayList<>();
    /**
     * A raw list holding Date objects; getSelectedLogDates casts each entry back to Date.
     */
    public ArrayList selectedDates = new ArrayList();
    public ListView datesList;
    public Button submitButton;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the activity, so the fragment never runs without a listener.
            listener = (SubmitLogsExitListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement SubmitLogsExitListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_submitlogsviewonly, container, false);
        datesList = root.findViewById(R.id.lvSubmitLogDates);
        submitButton = root.findViewById(R.id.btnSubmit);
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filled only when empty, so a fragment instance whose view is created again keeps its
        // list of days and its selection.
        if (submitDates.isEmpty()) {
            Calendar day = Calendar.getInstance(DateFormats.timeZone);
            day.setTime(DateFormats.startOfDay(DateFormats.now(), DateFormats.timeZone));
            // i runs from 0 through PRIOR_DAYS inclusive, giving eight days: today at index 0,
            // then one day earlier for each index; Calendar.add carries across month and year
            // ends.
            for (int i = 0; i <= PRIOR_DAYS; i++) {
                submitDates.add(day.getTime());
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        showDates();
        datesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match submitDates because showDates builds the labels in the same
                // order.
                Date date = submitDates.get(position);
                if (datesList.isItemChecked(position)) {
                    // The contains check keeps a day from being added twice; remove matches by
                    // Date equality.
                    if (!selectedDates.contains(date)) {
                        selectedDates.add(date);
                    }
                } else {
                    selectedDates.remove(date);
                }
                submitButton.setEnabled(!selectedDates.isEmpty());
            }
        });
        submitButton.setOnClickListener(new ViewClickHandler(this, 12));
    }

    /** Lists submitDates with the selected ones checked; Submit is enabled while one is checked. */
    public final void showDates() {
        List<String> labels = new ArrayList<>();
        for (Date date : submitDates) {
            labels.add(DateFormats.dayFormat.format(date));
        }
        datesList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_checked, labels));
        datesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row's check is set from selectedDates, so after a rebuild the shown checks match
        // the kept selection.
        for (int i = 0; i < submitDates.size(); i++) {
            datesList.setItemChecked(i, selectedDates.contains(submitDates.get(i)));
        }
        submitButton.setEnabled(!selectedDates.isEmpty());
    }

    /** The checked days, oldest first. */
    public final List<Date> getSelectedLogDates() {
        ArrayList<Date> dates = new ArrayList<>();
        for (Object date : selectedDates) {
            dates.add((Date) date);
        }
        // Sorted by Date's natural order, so the result is oldest first, whatever order the days
        // were clicked in.
        Collections.sort(dates);
        return dates;
    }

    public final Button getSubmitButton() {
        return submitButton;
    }
}
