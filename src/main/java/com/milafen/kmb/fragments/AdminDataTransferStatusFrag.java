/*
 * Admin status screen for the data transfer test, read from static fields and methods of
 * DataTransferTest. onCreateView inflates the layout, keeps its labels and the hours field, and
 * wires the four buttons to shared listener classes. loadData calls refresh, which fills the
 * labels once the view exists.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.DataTransferMechanismStatus;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import org.joda.time.DateTime;

import app.eld.mandate.DataTransferTest;
import app.ui.listeners.AdminDataTransferHoursWatcher;
import app.ui.listeners.FragmentClickListener;
import text.HostErrorText;
import views.DataTransferView;

/**
 * Admin view of the data transfer mechanism test: the last and next test times, the current
 * result, and the success interval in hours (the fail interval follows it); the host
 * (DataTransferView) runs, switches and clears the test.
 */
public class AdminDataTransferStatusFrag extends BaseFragment {

    public static final int REFRESH_INDEX = 0;

    public DataTransferView listener;
    public TextView lastTestText;
    public TextView nextDueText;
    public TextView statusText;
    public TextView failIntervalText;
    public EditText successHoursEdit;

    /**
     * The host activity must implement DataTransferView; otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DataTransferView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement DataTransferView"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_admindatatransferstatus, container, false);
        lastTestText = root.findViewById(R.id.lblLastTest);
        nextDueText = root.findViewById(R.id.lblNextDue);
        statusText = root.findViewById(R.id.lblTransferStatus);
        failIntervalText = root.findViewById(R.id.lblFailInterval);
        successHoursEdit = root.findViewById(R.id.txtSuccessHours);
        // The text is set before the watcher is added, so filling in the current value does not
        // fire AdminDataTransferHoursWatcher.
        successHoursEdit.setText(String.valueOf(DataTransferTest.successIntervalHours));
        successHoursEdit.addTextChangedListener(new AdminDataTransferHoursWatcher(this));
        root.findViewById(R.id.btnRunTest).setOnClickListener(new DispatchClickListener(this, 1));
        // Enable uses the com.milafen.kmb FragmentClickListener and Clear uses the
        // app.ui.listeners class of the same simple name, hence the full name here.
        root.findViewById(R.id.btnEnableTransfer).setOnClickListener(new com.milafen.kmb.FragmentClickListener(this, 1));
        root.findViewById(R.id.btnDisableTransfer).setOnClickListener(new ViewClickHandler(this, 4));
        root.findViewById(R.id.btnClearStatus).setOnClickListener(new FragmentClickListener(this, 0));
        return root;
    }

    @Override
    public final void loadData() {
        refresh();
    }

    /** Shows the test's current state. */
    public final void refresh() {
        // Without a view the label fields may be unset, so refresh does nothing until onCreateView
        // has run and the view is attached.
        if (getView() == null) {
            return;
        }
        DateTime last = DataTransferTest.getLastTestTime();
        DateTime next = DataTransferTest.getNextDueTime();
        // A missing time shows as an empty label rather than a formatted date.
        lastTestText.setText(last != null ? DateFormats.dateTimeFormat.format(last.toDate()) : "");
        nextDueText.setText(next != null ? DateFormats.dateTimeFormat.format(next.toDate()) : "");
        DataTransferMechanismStatus status = DataTransferTest.currentStatus;
        // A running test shows in progress first. Otherwise, no status or no completed date shows
        // not run, and a completed status shows succeeded or failed. For example, a status with a
        // completed date and isSuccessful false shows the failed text.
        if (DataTransferTest.inProgress) {
            statusText.setText(R.string.lbltransferinprogress);
        } else if (status == null || status.getCompletedDate() == null) {
            statusText.setText(R.string.lbltransfernotrun);
        } else {
            statusText.setText(status.isSuccessful() ? R.string.lbltransfersucceeded : R.string.lbltransferfailed);
        }
        updateIntervals();
    }

    /** Shows the fail interval that follows the success interval. */
    public final void updateIntervals() {
        // Reads failIntervalHours fresh on each call; the success hours field itself is not
        // rewritten here.
        failIntervalText.setText(String.valueOf(DataTransferTest.failIntervalHours));
    }
}
