/*
 * Collects a malfunction report for the fleet admin: the time it was noticed, an optional actual
 * location and a comment, with a report button. onAttach casts the host activity to
 * MalfunctionReportActions and MalfunctionReportMethods. onCreateView binds the views.
 * onActivityCreated then fills them from saved state or from the controller and the current log.
 * Because of this order, methods must be set before onActivityCreated or parseTimeOnCurrentDate
 * runs. onSaveInstanceState writes the same bundle keys that onActivityCreated reads back.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milafen.kmb.ViewClickHandler2;
import com.milafen.kmb.MultiActionViewClickListener;
import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.FailableFunctions;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.ActualLocationHelper;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import app.state.SessionState;
import callbacks.MalfunctionReportActions;
import callbacks.MalfunctionReportMethods;
import text.HostErrorText;

public class MalfunctionReportToFleetAdminFrag extends BaseFragment {

    public static final int DEFAULT_VALUE = 0;

    // App
    public MalfunctionReportActions actions2;
    public MalfunctionReportMethods methods;
    public ActualLocationHelper actualLocationHelper;

    // Views
    public TextView errorText;
    public Button timeNoticedButton;
    public ConstraintLayout actualLocationPanel;
    public EditText actualLocationEdit;
    public ImageView actualLocationButton;
    public EditText commentEdit;
    public Button reportButton;

    /**
     * Combines the current home terminal date with the given time text; null if it cannot be parsed.
     */
    public Date parseTimeOnCurrentDate(String timeString) {
        // Formats the home terminal clock with dateFormat to get only its date text, then joins
        // that to timeString with a space and parses the pair with dateTimeFormat. The combined
        // text must match that layout or a ParseException follows.
        String dateString = DateFormats.dateFormat.format(methods.getController().getCurrentClockHomeTerminalTime());
        Date resultDate;
        try {
            resultDate = DateFormats.dateTimeFormat.parse(dateString + " " + timeString);
        } catch (ParseException parseException) {
            // A parse failure is logged and becomes a null return, so callers must check for null
            // rather than catch an exception.
            FailableFunctions.logParseError(parseException, new StringBuilder(), ": ", parseException, "UnhandledCatch");
            resultDate = null;
        }
        return resultDate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize the state
        errorText.setVisibility(View.GONE);

        // Each key is checked on its own because location is saved only under some conditions,
        // while timeNoticed and comment are always written.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("timeNoticed"))
                timeNoticedButton.setText(savedInstanceState.getString("timeNoticed"));
            if (savedInstanceState.containsKey("location"))
                actualLocationEdit.setText(savedInstanceState.getCharSequence("location"));
            if (savedInstanceState.containsKey("comment"))
                commentEdit.setText(savedInstanceState.getCharSequence("comment"));
        } else {
            // No saved state: default the time noticed value to the current home terminal clock time
            Calendar calendar = Calendar.getInstance();
            // With no saved state, the button text is built by updateDateButton from the
            // controller's current home terminal time, not from the device clock.
            calendar.setTime(methods.getController().getCurrentClockHomeTerminalTime());
            updateDateButton(timeNoticedButton, calendar);
        }

        // Prefill the location from the last event of the current log, unless that event is of type 3
        if (methods.shouldPrefillLocation() && (savedInstanceState == null || !savedInstanceState.containsKey("location"))) {
            // The log is read from the session singleton, not from methods.
            EmployeeLog currentLog = SessionState.getInstance().currentLog;
            EmployeeLogEldEvent lastEvent;
            String location;
            // The assignment inside the condition runs only when currentLog is non-null, and
            // short-circuiting stops before getEventType is called on a null event. Any failed
            // test leaves location null, which clears the field.
            if (currentLog != null && (lastEvent = currentLog.getLastEvent()) != null && lastEvent.getEventType().code != 3) {
                location = lastEvent.getLocationDescription();
            } else {
                location = null;
            }
            // This runs only when no location was restored above, so a restored location is kept.
            actualLocationEdit.setText(location);
        }

        // The location and report listeners are set only after the state has been restored; the
        // time button listener was already set in onCreateView.
        actualLocationButton.setOnClickListener(new MultiActionViewClickListener(this, 8));
        reportButton.setOnClickListener(new ViewClickHandler4(this, 9));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast is wrapped so that a host lacking an interface fails at attach with a message
        // naming the activity. If the first cast fails, methods is never assigned.
        try {
            actions2 = (MalfunctionReportActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement MalfunctionReportToFleetAdminFragActions"));
        }

        try {
            methods = (MalfunctionReportMethods) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement MalfunctionReportToFleetAdminMethods"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater
                .inflate(R.layout.f_malfunctionreporttofleetadmin, container, false);
        // A new helper is made each time the view is created.
        actualLocationHelper = new ActualLocationHelper();

        errorText = (TextView) view.findViewById(R.id.txtError);
        timeNoticedButton = (Button) view.findViewById(R.id.btnTimeNoticed);
        actualLocationPanel = (ConstraintLayout) view.findViewById(R.id.pnlActualLocation);
        actualLocationEdit = (EditText) view.findViewById(R.id.editActualLocation);
        actualLocationButton = (ImageView) view.findViewById(R.id.btnActualLocation);
        commentEdit = (EditText) view.findViewById(R.id.txtComment);
        reportButton = (Button) view.findViewById(R.id.btnReport);

        timeNoticedButton.setOnClickListener(new ViewClickHandler2(this, 8));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("timeNoticed", timeNoticedButton.getText().toString());
        outState.putString("comment", commentEdit.getText().toString());
        // Location is saved only when its panel is shown and the field has text. A hidden or empty
        // field stores no key, so after recreation onActivityCreated may prefill the location
        // again.
        if (actualLocationPanel.getVisibility() == View.VISIBLE && actualLocationEdit.getText().toString().length() > 0)
            outState.putString("location", actualLocationEdit.getText().toString());

        super.onSaveInstanceState(outState);
    }

}
