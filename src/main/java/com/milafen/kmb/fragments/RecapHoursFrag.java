/*
 * Fills two lists in the recap pane from an EmployeeLogService: one row per day from
 * getAllEventsList, and one per summary that collectEvents derives from those days. onCreateView
 * only finds the lists, and loadData does the work, so it must run after onCreateView. logService
 * picks the service by checking the activity against three host types in a fixed order. Each row
 * shows a date plus on-duty and driving time as h:mm.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.datastore.EmployeeLogService;
import callbacks.RecapNavigationListener;
import callbacks.ViewClocksCallbacks;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.calcengine.LogSummary;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

/**
 * The recap pane: on-duty and driving time of each recent day, then the hours that come back on
 * the next days. The log service comes from whichever host contract the activity has.
 */
public class RecapHoursFrag extends BaseFragment {
    public ListView recapList;
    public ListView comingList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_recaphours, container, false);
        recapList = root.findViewById(R.id.lvRecapHours);
        comingList = root.findViewById(R.id.lvRecapComing);
        return root;
    }

    @Override
    public void loadData() {
        EmployeeLogService service = logService(getActivity());
        // Returns quietly when no host type matches or the view is not yet created, leaving the
        // lists as they were.
        if (service == null || recapList == null) {
            return;
        }
        // The same day list feeds both adapters, so collectEvents works on exactly the days shown
        // in the first list.
        ArrayList days = service.getAllEventsList();
        recapList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, describe(days)));
        comingList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                describe(service.collectEvents(days))));
    }

    private static EmployeeLogService logService(Activity activity) {
        // The checks run in order, so a host that is both ViewClocksCallbacks and
        // RecapNavigationListener gets its app component, not its recap model.
        if (activity instanceof ViewClocksCallbacks) {
            return ((ViewClocksCallbacks) activity).getAppComponent();
        }
        if (activity instanceof RecapNavigationListener) {
            return ((RecapNavigationListener) activity).getRecapModel();
        }
        // Last resort: the controller is used only when it is itself an EmployeeLogService.
        if (activity instanceof BaseActivity && ((BaseActivity) activity).getController() instanceof EmployeeLogService) {
            return (EmployeeLogService) ((BaseActivity) activity).getController();
        }
        return null;
    }

    private List<String> describe(List summaries) {
        List<String> rows = new ArrayList<>();
        for (Object o : summaries) {
            // Every element must be a LogSummary; any other type throws ClassCastException here.
            LogSummary day = (LogSummary) o;
            rows.add(getString(R.string.recap_row, DateFormats.logDateFormat.format(day.logDate),
                    hours(day.onDuty), hours(day.driving)));
        }
        return rows;
    }

    /** Milliseconds as h:mm. */
    private static String hours(Long millis) {
        // Integer division drops leftover seconds and a null duration counts as zero; e.g.
        // 5,430,000 ms is 90 minutes, shown as 1:30.
        long minutes = millis == null ? 0 : millis / 60000L;
        // Locale.US keeps ASCII digits whatever the device locale; hours do not wrap at 24, so
        // 1500 minutes shows as 25:00.
        return String.format(java.util.Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }
}
