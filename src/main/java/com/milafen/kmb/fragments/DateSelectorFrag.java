/*
 * Offers a spinner of log days, plus previous and next buttons and an optional date button.
 * onCreateView only looks up the views into binding. onActivityCreated reads the arguments, fills
 * dates through buildDates, fills the spinner with each date's dayFormat label, selects the
 * clamped start position and wires the controls. Every selection, from the spinner or the initial
 * one, passes through report, which calls the host only for positions that are in range and differ
 * from the last one sent.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.milafen.kmb.ClickDispatcher;
import com.milafen.kmb.FragmentButtonClickHandler;
import com.milafen.kmb.FragmentClickHandler;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import interfaces.DateSelectorFragActions;
import text.HostErrorText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks one log day out of the record-of-duty-status period: today and the days before it, oldest
 * first. The arguments "bundleSelectorPosition" (the position to show, -1 or out of range = today)
 * and "bundleSelectorTitle" come from the host; the host must implement DateSelectorFragActions.
 */
public class DateSelectorFrag extends BaseFragment {

    /** Days shown before today (the 7 prior days of a US record of duty status). */
    public static final int PRIOR_DAYS = 7;
    /** The Canadian unidentified-events review covers the 14 prior days. */
    public static final int PRIOR_DAYS_UNIDENTIFIED = 14;

    /**
     * Holds the looked-up views. titleText and dateButton may be absent from the layout, so the
     * code checks them for null before use.
     */
    public static final class Views {
        public TextView titleText;
        public Spinner dateSpinner;
        public Button previousButton;
        public Button nextButton;
        public Button dateButton;
    }

    public Views binding;
    public DateSelectorFragActions dateActions;
    /**
     * Filled by buildDates with each index matching a spinner position: index 0 is today, and
     * higher indexes are earlier days.
     */
    public final List<Date> dates = new ArrayList<>();
    /** The position last reported to the host, so a repeated spinner callback is not resent. */
    public int reportedPosition = -1;

    public final List<Date> getDateList() {
        return dates;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            dateActions = (DateSelectorFragActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement DateSelectorFragActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_dateselector, container, false);
        binding = new Views();
        binding.titleText = root.findViewById(R.id.lblDateSelectorTitle);
        binding.dateSpinner = root.findViewById(R.id.cboDateSelector);
        binding.previousButton = root.findViewById(R.id.btnPreviousDate);
        binding.nextButton = root.findViewById(R.id.btnNextDate);
        binding.dateButton = root.findViewById(R.id.btnSelectDate);
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        int position = -1;
        String title = null;
        boolean unidentified = false;
        if (args != null) {
            position = args.getInt("bundleSelectorPosition", -1);
            title = args.getString("bundleSelectorTitle");
            // Defaults to false when the argument is absent, which selects the shorter list.
            unidentified = args.getBoolean("bundleForUnidentifiedEvents", false);
        }
        if (binding.titleText != null) {
            binding.titleText.setText(title == null ? "" : title);
        }

        // The list holds priorDays + 1 entries: 7 prior days give 8 dates, and the
        // unidentified-events case, 14 prior days, gives 15.
        buildDates(unidentified ? PRIOR_DAYS_UNIDENTIFIED : PRIOR_DAYS);
        List<String> labels = new ArrayList<>();
        for (Date d : dates) {
            labels.add(DateFormats.dayFormat.format(d));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.dateSpinner.setAdapter(adapter);
        // An absent or out-of-range position falls back to 0, which is today; with 8 dates, either
        // 9 or -1 becomes 0.
        if (position < 0 || position >= dates.size()) {
            position = 0;
        }
        // Set without animation and before the listener is attached, so this selection alone does
        // not go through onItemSelected.
        binding.dateSpinner.setSelection(position, false);
        binding.dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                report(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        binding.previousButton.setOnClickListener(new FragmentClickHandler(this, 4));
        binding.nextButton.setOnClickListener(new ClickDispatcher(this, 8));
        if (binding.dateButton != null) {
            binding.dateButton.setOnClickListener(new FragmentButtonClickHandler(this, 3));
        }
        // Sends the initial day explicitly. If the spinner later fires onItemSelected for the same
        // position, report drops it as a repeat.
        report(position);
    }

    /** The date button opens the spinner's list of days. */
    public final void onDateButtonClick() {
        binding.dateSpinner.performClick();
    }

    public final void report(int position) {
        // Out-of-range positions are ignored, so an empty list never calls the host.
        // reportedPosition changes only when the host is actually called.
        if (position != reportedPosition && position >= 0 && position < dates.size()) {
            reportedPosition = position;
            dateActions.onDateSelected(dates.get(position), position);
        }
    }

    /** Midnight (in the formatting zone) of each day from today back to priorDays ago (position 0 is today, as the screens' default position). */
    public final void buildDates(int priorDays) {
        dates.clear();
        // The arithmetic runs in the app's formatting zone, so midnight and the one-day steps
        // follow that zone rather than the device default.
        Calendar day = Calendar.getInstance(DateFormats.timeZone);
        day.setTime(DateFormats.now());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Each getTime() returns a new Date, so the entries don't share the calendar.
        // add(DAY_OF_MONTH, -1) rolls across month and year ends; for example, March 1 steps back
        // to the last day of February.
        for (int i = 0; i <= priorDays; i++) {
            dates.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
    }
}
