/*
 * This fragment edits the remark of the log's pending event. onAttach casts the host activity to
 * three interfaces. onCreateView finds the spinner, the text and the two buttons.
 * onActivityCreated takes the pending event, fills the spinner with all stored remark items behind
 * a blank entry, shows any existing remark, and wires the selection, Save and Cancel listeners.
 * The base class's onActivityCreated runs only after all of this.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.dao.LogRemarkItemQuery;
import app.eld.mandate.LogEntryController;
import app.ui.listeners.RemarksSpinnerSelectedListener;

import com.milafen.kmb.ClickDispatcher2;
import com.milafen.kmb.MultiActionViewClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import com.milafen.kmbui.R;

import interfaces.ViewLogRemarksEditFragActions;
import interfaces.ViewLogRemarksEditFragControllerMethods;
import interfaces.ViewLogRemarksFragControllerMethods;
import text.HostErrorText;

import java.util.ArrayList;

/**
 * Remark editor of the log view (ViewLog code 104) for the pending event: a remark picked from
 * the company's remark items (index 0 is "no remark") fills the remark text, which Save stores.
 */
public class ViewLogRemarksEditFrag extends BaseFragment {

    public Spinner remarkSpinner;
    public ArrayAdapter<LogRemarkItem> remarkAdapter;
    public TextView remarkText;
    public Button saveButton;
    public Button cancelButton;
    public EmployeeLogEldEvent selectedEvent;

    /**
     * remarksListener and refresher are the same object, and all four host fields hold the same
     * activity, cast to different interfaces.
     */
    public ViewLogRemarksEditFragActions remarksListener;
    public ViewLogRemarksEditFragActions refresher;
    public ViewLogRemarksEditFragControllerMethods controllerRef;
    public ViewLogRemarksFragControllerMethods presenter;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The casts run in order, and the first interface the activity lacks throws, so either
            // all four fields are set or the attach fails.
            remarksListener = (ViewLogRemarksEditFragActions) activity;
            refresher = remarksListener;
            controllerRef = (ViewLogRemarksEditFragControllerMethods) activity;
            presenter = (ViewLogRemarksFragControllerMethods) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement ViewLogRemarksEditFragActions, ViewLogRemarksEditFragControllerMethods and ViewLogRemarksFragControllerMethods"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_viewlogremarksedit, container, false);
        remarkSpinner = root.findViewById(R.id.cboRemark);
        remarkText = root.findViewById(R.id.tvRemark);
        saveButton = root.findViewById(R.id.btnSave);
        cancelButton = root.findViewById(R.id.btnCancel);
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The pending event can be null; the remark text then keeps its layout value.
        selectedEvent = LogEntryController.pendingEvent();
        ArrayList<LogRemarkItem> remarkItems = new LogRemarkItemQuery().queryList(LogRemarkItemQuery.ALL, null);
        LogRemarkItem noRemark = new LogRemarkItem();
        noRemark.setDescription("");
        // The blank item goes in at index 0, which shifts the stored items to positions 1 to n.
        // For example, three stored remarks give four spinner rows.
        remarkItems.add(0, noRemark);
        remarkAdapter = new ArrayAdapter<>(getActivity(), R.layout.kmb_spinner_item, remarkItems);
        remarkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remarkSpinner.setAdapter(remarkAdapter);
        // The spinner stays at position 0 here; only the text shows the event's existing remark.
        if (selectedEvent != null && selectedEvent.getLogRemark() != null) {
            remarkText.setText(selectedEvent.getLogRemark());
        }
        remarkSpinner.setOnItemSelectedListener(new RemarksSpinnerSelectedListener(this));
        saveButton.setOnClickListener(new MultiActionViewClickListener(this, 12));
        cancelButton.setOnClickListener(new ClickDispatcher2(this, 6));
        // super is called last, so whatever the base class does on activity creation finds the
        // adapter, the event and the listeners already set.
        super.onActivityCreated(savedInstanceState);
    }
}
