/*
 * Shows the personal conveyance allowance and usage, in distance and in hours, for the current
 * user and log. onAttach casts the host to ViewPCLimitsControllerMethods, and onCreateView binds
 * the text views. onActivityCreated then gets the log controller and clock helper from the
 * controller, fills each section that ClockDataHelper reports as tracked, and hides views of a
 * section that is not. The static helpers convert minutes to hours and format both distance and
 * hours with two decimals.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.LogEntryController;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import app.logs.LogSession;
import text.HostErrorText;

import app.ui.callbacks.ViewPCLimitsControllerMethods;

/**
 * Represents the personal conveyance limits.
 */
public class PersonalConveyanceLimitsFrag extends BaseFragment {


    // Controller
    public ViewPCLimitsControllerMethods controller;

    // Views
    public TextView distanceAllowedText;
    public TextView distanceUsedText;
    public TextView hoursAllowedText;
    public TextView hoursUsedText;
    public TextView hoursAllowedLabel;
    public TextView hoursUsedLabel;
    public TextView hoursLabel;
    public TextView distanceAllowedLabel;

    /**
     * Null, zero or negative minutes give 0; otherwise the value is divided by 60, so 90 minutes
     * becomes 1.5.
     */
    public static Float minutesToHours(Float minutes) {
        if (minutes == null || minutes <= 0) {
            return 0f;
        }

        return minutes / 60f;
    }

    /**
     * distance is taken as kilometres and is unboxed, so it must not be null. For a user not on
     * kilometres it is divided by 1.609344, so 885.1392 becomes "550.00 mi".
     */
    public static String formatDistance(Float distance, LogSession user) {
        // e.g. 550.00 mi
        DecimalFormat df = new DecimalFormat("0.00");
        if (!user.usesKilometers()) {
            return df.format(distance / 1.609344F) + " mi";
        }
        return df.format(distance) + " km";
    }

    public static String formatHours(Float value) {
        // The result has two decimals and no space before the unit, so 1.5 becomes "1.50hrs".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value) + "hrs";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // controller is set in onAttach, which runs before this method.
        LogEntryController logController = controller.getLogEntryController();
        ClockDataHelper clockDataHelper = controller.getClockDataHelper();
        EmployeeLog log = logController.getCurrentLog();
        // The current log is used without a null check, so a log must exist when this view is
        // created.
        List<EmployeeLogEldEvent> logEvents = log.getEventList();
        LogSession user = logController.getCurrentUser();

        if (ClockDataHelper.isDistanceTracked(user, log)) {
            // The allowed-distance text is filled from ClockDataHelper.getDistanceUsed for this
            // user and log.
            Float distanceAllowed = ClockDataHelper.getDistanceUsed(user, log);

            distanceAllowedText.setText(formatDistance(distanceAllowed, user));
            Float lastOdometer = LogEntryController.getLastOdometer();
            // Used distance is computed by the helper from the last odometer reading and this
            // log's events. A null result is shown as zero, for example "0.00 km".
            Float distanceDrivenSince = clockDataHelper.getDistanceDrivenSince(lastOdometer, logEvents);
            if (distanceDrivenSince == null) {
                distanceDrivenSince = 0f;
            }

            distanceUsedText.setText(formatDistance(distanceDrivenSince, user));
        } else {

            // Hide the Personal Conveyance distance allowance since the carrier/driver is not distance tracked
            distanceAllowedText.setVisibility(View.GONE);
            distanceAllowedLabel.setVisibility(View.GONE);
        }

        if (ClockDataHelper.isTimeTracked(user)) {

            // odometerStart is passed to minutesToHours as minutes, so a value of 600 is shown as
            // "10.00hrs".
            Float hoursAllowed = minutesToHours(user.odometerStart.floatValue());

            hoursAllowedText.setText(formatHours(hoursAllowed));

            Date currentClockHT = logController.getCurrentClockHomeTerminalTime();
            // getMinutesUsed receives the controller's home terminal time and the log's events.
            // Its result is shown as hours, so 45 minutes becomes "0.75hrs".
            Float hoursUsed = minutesToHours(clockDataHelper.getMinutesUsed(currentClockHT, logEvents));
            hoursUsedText.setText(formatHours(hoursUsed));
        } else {

            // Hide all Personal Conveyance hours info
            hoursAllowedText.setVisibility(View.GONE);
            hoursUsedText.setVisibility(View.GONE);
            hoursAllowedLabel.setVisibility(View.GONE);
            hoursUsedLabel.setVisibility(View.GONE);
            hoursLabel.setVisibility(View.GONE);

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host lacking the interface fails at attach with a message naming the activity.
            controller = (ViewPCLimitsControllerMethods) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement ViewPCLimitsControllerMethods"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View result = inflater.inflate(R.layout.f_personalconveyancelimits, container, false);

        distanceAllowedText = (TextView) result.findViewById(R.id.textview_distanceallowed);
        distanceUsedText = (TextView) result.findViewById(R.id.textview_distanceused);
        hoursAllowedText = (TextView) result.findViewById(R.id.textview_hoursallowed);
        hoursUsedText = (TextView) result.findViewById(R.id.textview_hoursused);

        hoursAllowedLabel = (TextView) result.findViewById(R.id.textview_hoursallowedlabel);
        hoursUsedLabel = (TextView) result.findViewById(R.id.textview_hoursusedlabel);
        hoursLabel = (TextView) result.findViewById(R.id.textview_hourslabel);
        distanceAllowedLabel = (TextView) result.findViewById(R.id.textview_distanceallowedlabel);

        return result;
    }
}
