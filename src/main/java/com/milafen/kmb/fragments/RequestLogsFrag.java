/*
 * Builds the log request form for an activity that must implement both RequestLogsSubmitListener
 * and RequestLogsNavigationListener. onCreateView fills the record-type spinner from a string
 * array and restores the e-mail address when the remember box was checked. It also wires the
 * buttons. Each date button first points the shared dateButton, selectedDate and limitDate fields
 * at itself, then opens the picker. updateDateButtons redraws both labels from startDate and
 * endDate, which, like endDateMax, start at the current date.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.ui.listeners.AdminCheckListener;
import listeners.RequestLogsNavigationListener;
import listeners.RequestLogsSubmitListener;
import text.HostErrorText;

import com.milafen.kmb.ActionClickListener;
import com.milafen.kmb.MultiActionClickListener2;
import com.milafen.kmb.MultiActionViewClickListener;
import com.milafen.kmb.ViewClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

/**
 * The log request form: US or Canadian records, a start and an end date, and the e-mail address
 * the logs go to. The host (RequestLogs) checks the range and sends the request.
 */
public class RequestLogsFrag extends BaseFragment {
    /**
     * actions and presenter hold the same host object; presenter is copied from actions after both
     * casts succeed.
     */
    public RequestLogsSubmitListener actions;
    public RequestLogsSubmitListener presenter;
    public RequestLogsNavigationListener navigator;

    public Spinner rodsTypeSpinner;
    public List<String> rodsTypeItems;
    public Button startDateButton;
    public Button endDateButton;
    private EditText emailAddressField;

    /**
     * endDateMax caps the end date picker; the start picker is capped at the current date instead,
     * as picker shows.
     */
    public Date startDate = DateFormats.getCurrentDate();
    public Date endDate = DateFormats.getCurrentDate();
    public Date endDateMax = DateFormats.getCurrentDate();

    /** What the date picker opened last works on: its button, its date and its latest allowed date. */
    public Button dateButton;
    public Date selectedDate;
    public Date limitDate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts share one try, so a host missing either interface fails with the single
            // message naming both.
            actions = (RequestLogsSubmitListener) activity;
            navigator = (RequestLogsNavigationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement RequestLogsSubmitListener and RequestLogsNavigationListener"));
        }
        presenter = actions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_requestlogs, container, false);
        rodsTypeSpinner = root.findViewById(R.id.cboRodsType);
        // The spinner rows follow the string array's order; Arrays.asList gives a fixed-size list
        // backed by that array.
        rodsTypeItems = Arrays.asList(getResources().getStringArray(R.array.request_logs_rods_types));
        rodsTypeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, rodsTypeItems));
        emailAddressField = root.findViewById(R.id.txtRequestEmail);
        startDateButton = root.findViewById(R.id.btnrequeststartDate);
        endDateButton = root.findViewById(R.id.btnrequestendDate);
        startDateButton.setOnClickListener(picker(startDateButton, false, new ActionClickListener(this, 6)));
        endDateButton.setOnClickListener(picker(endDateButton, true, new ViewClickListener(this, 7)));

        CheckBox rememberEmail = root.findViewById(R.id.chkRememberEmail);
        // The flag and the address sit in one private preferences file; the address is read only
        // when the flag is true, and an absent address yields an empty string.
        boolean remembered = getActivity().getSharedPreferences(getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE)
                .getBoolean(getString(R.string.remembermechecked), false);
        if (remembered) {
            emailAddressField.setText(getActivity().getSharedPreferences(getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE)
                    .getString(getString(R.string.defaultemailaddress), ""));
        }
        // The box is checked before its listener is attached, so this setChecked call does not
        // fire AdminCheckListener.
        rememberEmail.setChecked(remembered);
        rememberEmail.setOnCheckedChangeListener(new AdminCheckListener(this, 1));

        root.findViewById(R.id.btnRequestLogs).setOnClickListener(new MultiActionViewClickListener(this, 9));
        root.findViewById(R.id.btnCancel).setOnClickListener(new MultiActionClickListener2(this, 6));
        // Labels the buttons before the view is returned; later calls refresh them after startDate
        // or endDate changes.
        updateDateButtons();
        return root;
    }

    /** Points the shared picker fields at one of the two date buttons, then opens the picker. */
    private View.OnClickListener picker(Button button, boolean end, View.OnClickListener open) {
        // The lambda reads startDate or endDate when clicked, not when wired, so the picker sees
        // the latest value, and the listener passed in runs only after the three shared fields are
        // set.
        return v -> {
            dateButton = button;
            selectedDate = end ? endDate : startDate;
            // Example: tapping the end button caps the picker at endDateMax, while tapping the
            // start button caps it at the current date taken at the moment of the tap.
            limitDate = end ? endDateMax : DateFormats.getCurrentDate();
            open.onClick(v);
        };
    }

    public EditText getEmailAddressField() {
        return emailAddressField;
    }

    public void updateDateButtons() {
        // Before onCreateView the buttons are null and the call does nothing; checking
        // startDateButton alone is enough because both buttons are set together.
        if (startDateButton == null) {
            return;
        }
        startDateButton.setText(DateFormats.displayDateFormat.format(startDate));
        endDateButton.setText(DateFormats.displayDateFormat.format(endDate));
    }
}
