package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milafen.kmb.ButtonClickListener;
import com.milafen.kmb.MultiActionViewClickListener;
import com.milafen.kmb.ViewClickHandler2;
import com.milafen.kmb.ViewClickHandler3;
import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import app.timesync.DeviceTimeKeeper;
import app.ui.listeners.FragmentClickListener;
import callbacks.DumpFormCallbacks;
import text.HostErrorText;

import java.util.Date;

/**
 * The time range of the console log to dump: start and end date and time, each on a picker
 * button (the host sets startDate/endDate from the pickers and calls refreshLabels). The range
 * starts as the last hour; the host (DumpFormCallbacks) checks it and dumps.
 */
public class ConsoleDumpFrag extends BaseFragment {

    public DumpFormCallbacks listener;
    public Date startDate;
    public Date endDate;
    /** Start date and time. */
    public Button dateButton;
    public Button timeButton;
    public Button endDateButton;
    public Button endTimeButton;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DumpFormCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement DumpFormCallbacks"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_consoledump, container, false);
        dateButton = root.findViewById(R.id.btnConsoleDumpStartDate);
        timeButton = root.findViewById(R.id.btnConsoleDumpStartTime);
        endDateButton = root.findViewById(R.id.btnConsoleDumpEndDate);
        endTimeButton = root.findViewById(R.id.btnConsoleDumpEndTime);
        dateButton.setOnClickListener(new ViewClickHandler2(this, 6));
        timeButton.setOnClickListener(new ViewClickHandler4(this, 6));
        endDateButton.setOnClickListener(new ViewClickHandler3(this, 6));
        endTimeButton.setOnClickListener(new MultiActionViewClickListener(this, 5));
        root.findViewById(R.id.btnOK).setOnClickListener(new ButtonClickListener(this, 7));
        root.findViewById(R.id.btnCancel).setOnClickListener(new FragmentClickListener(this, 3));
        if (startDate == null) {
            endDate = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
            startDate = new Date(endDate.getTime() - 60L * 60L * 1000L);
        }
        refreshLabels();
        return root;
    }

    @Override
    public final void loadData() {
        // Nothing to load: the form holds only the range.
    }

    /** Shows startDate and endDate on their buttons. */
    public final void refreshLabels() {
        dateButton.setText(DateFormats.dateFormat.format(startDate));
        timeButton.setText(DateFormats.timeFormat.format(startDate));
        endDateButton.setText(DateFormats.dateFormat.format(endDate));
        endTimeButton.setText(DateFormats.timeFormat.format(endDate));
    }
}
