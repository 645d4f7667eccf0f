/*
 * Fills a list with one row per LogSummary that the host's controller returns from
 * getAllEventsList, showing the date, off-duty, sleeper, driving and on-duty times as h:mm, and
 * the distance. onCreateView finds the list, and loadData builds the rows, so it must come after
 * onCreateView. hours is public and static.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.datastore.EmployeeLogService;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.calcengine.LogSummary;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The daily hours report: for each recent day of the session's logs, the time off duty, in the
 * sleeper, driving and on duty, and the distance. The host's controller is the log service.
 */
public class RptDailyHoursFrag extends BaseFragment {
    public ListView dailyHoursList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rptdailyhours, container, false);
        this.dailyHoursList = view.findViewById(R.id.lvRptDailyHours);
        return view;
    }

    @Override
    public void loadData() {
        // Returns without change when the host is not a BaseActivity or the view has not been
        // created yet.
        if (!(getActivity() instanceof BaseActivity) || dailyHoursList == null) {
            return;
        }
        Object controller = ((BaseActivity) getActivity()).getController();
        // A controller that is not an EmployeeLogService leaves the list untouched.
        if (!(controller instanceof EmployeeLogService)) {
            return;
        }
        List<String> rows = new ArrayList<>();
        for (Object o : ((EmployeeLogService) controller).getAllEventsList()) {
            // Every element must be a LogSummary; any other type throws ClassCastException here.
            LogSummary day = (LogSummary) o;
            rows.add(getString(R.string.rptdailyhours_row, DateFormats.logDateFormat.format(day.logDate),
                    hours(day.offDuty), hours(day.sleeper), hours(day.driving), hours(day.onDuty), day.distance));
        }
        dailyHoursList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    /** Milliseconds as h:mm. */
    public static String hours(Long millis) {
        // Integer division drops leftover seconds and null shows as 0:00; e.g. 3,600,000 ms gives
        // 1:00, and hours past 24 are not wrapped.
        long minutes = millis == null ? 0 : millis / 60000L;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }
}
