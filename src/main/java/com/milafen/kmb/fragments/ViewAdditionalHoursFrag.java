/*
 * Displays one additional-hours record. onCreateView looks up two table rows, seven labels
 * (including the title), six value views and an edit button. showHours, which needs those views
 * already assigned, formats the shift start and end with the shared DateFormats.dateTimeFormat and
 * shows the four hour amounts as doubles. It colours all thirteen text views black or red, shows
 * or hides the sleeper and driving rows by the record's type, and binds the edit button. A null
 * record leaves everything unchanged.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbui.R;

import app.ui.listeners.TeamDriverOrHoursClickListener;
import events.EventStatus;

/**
 * View the team driver or additional hours information
 */
public class ViewAdditionalHoursFrag extends BaseFragment {

    public static final int DEFAULT_STATE = 0x00000000;

    /**
     * showHours toggles the visibility of only these two rows and the edit button.
     */
    public TableRow sleeperTimeRow;
    public TableRow drivingTimeRow;

    public TextView titleView;
    public TextView beginningOfShiftLabel;
    public TextView endOfShiftLabel;
    public TextView offDutyTimeLabel;
    public TextView sleeperTimeLabel;
    public TextView drivingTimeLabel;
    public TextView onDutyTimeLabel;
    public TextView beginningOfShiftValue;
    public TextView endOfShiftValue;
    public TextView offDutyTimeValue;
    public TextView sleeperTimeValue;
    public TextView drivingTimeValue;
    public TextView onDutyTimeValue;
    public Button editButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_viewadditionalhours, container, false);

        // Table rows only used to hide when displaying Team Driver info
        this.sleeperTimeRow = (TableRow) rootView.findViewById(R.id.trSleeperTime);
        this.drivingTimeRow = (TableRow) rootView.findViewById(R.id.trDrivingTime);

        // Labels
        this.titleView = (TextView) rootView.findViewById(R.id.lblAdditionalHoursTitle);
        this.beginningOfShiftLabel = (TextView) rootView.findViewById(R.id.lblBeginningOfShiftLabel);
        this.endOfShiftLabel = (TextView) rootView.findViewById(R.id.lblEndOfShiftLabel);
        this.offDutyTimeLabel = (TextView) rootView.findViewById(R.id.lblOffDutyTimeLabel);
        this.sleeperTimeLabel = (TextView) rootView.findViewById(R.id.lblSleeperTimeLabel);
        this.drivingTimeLabel = (TextView) rootView.findViewById(R.id.lblDrivingTimeLabel);
        this.onDutyTimeLabel = (TextView) rootView.findViewById(R.id.lblOnDutyTimeLabel);

        // Values
        this.beginningOfShiftValue = (TextView) rootView.findViewById(R.id.lblBeginningOfShift);
        this.endOfShiftValue = (TextView) rootView.findViewById(R.id.lblEndOfShift);
        this.offDutyTimeValue = (TextView) rootView.findViewById(R.id.lblOffDutyTime);
        this.sleeperTimeValue = (TextView) rootView.findViewById(R.id.lblSleeperTime);
        this.drivingTimeValue = (TextView) rootView.findViewById(R.id.lblDrivingTime);
        this.onDutyTimeValue = (TextView) rootView.findViewById(R.id.lblOnDutyTime);

        // Edit button
        this.editButton = (Button) rootView.findViewById(R.id.btnEditAdditionalHours);

        return rootView;
    }

    /**
     * This method can be called again for another record, because every view it touches is reset
     * on each call. A null hoursData skips all of it, including the edit button, so the previous
     * record's display and listener stay in place.
     */
    public final void showHours(EmployeeLogEldEventAdditionalHours hoursData, boolean allowModifyHours) {
        if (hoursData != null) {
            this.beginningOfShiftValue.setText(DateFormats.dateTimeFormat.format(hoursData.getBeginningWorkShiftDateTime()));
            this.endOfShiftValue.setText(DateFormats.dateTimeFormat.format(hoursData.getEndingWorkShiftDateTime()));
            // Each amount is shown through Double.toString; for example, 2.5 hours shows as "2.5"
            // and 8 hours as "8.0".
            this.offDutyTimeValue.setText(Double.toString(hoursData.getOffDutyHours().doubleValue()));
            this.sleeperTimeValue.setText(Double.toString(hoursData.getSleeperHours().doubleValue()));
            this.drivingTimeValue.setText(Double.toString(hoursData.getDrivingHours().doubleValue()));
            this.onDutyTimeValue.setText(Double.toString(hoursData.getOnDutyHours().doubleValue()));

            // The colour defaults to black and changes only for the single status checked below.
            int textColor = this.getResources().getColor(R.color.black);

            // records with a requested inactive change are shown in red
            if (hoursData.getEventRecordStatusCode() == EventStatus.InactiveChangeRequested.value) {
                textColor = this.getResources().getColor(R.color.red);
            }

            // The title, labels and values all get the same colour, so the whole record reads
            // either black or red.
            this.titleView.setTextColor(textColor);
            this.beginningOfShiftLabel.setTextColor(textColor);
            this.endOfShiftLabel.setTextColor(textColor);
            this.offDutyTimeLabel.setTextColor(textColor);
            this.sleeperTimeLabel.setTextColor(textColor);
            this.drivingTimeLabel.setTextColor(textColor);
            this.onDutyTimeLabel.setTextColor(textColor);
            this.beginningOfShiftValue.setTextColor(textColor);
            this.endOfShiftValue.setTextColor(textColor);
            this.offDutyTimeValue.setTextColor(textColor);
            this.sleeperTimeValue.setTextColor(textColor);
            this.drivingTimeValue.setTextColor(textColor);
            this.onDutyTimeValue.setTextColor(textColor);

            // If hours are for a team driver, hide sleeper and driving time
            // rows
            if (hoursData.getAdditionalHoursType().intValue() == 1) {
                // Type 1 shows both rows. Any other type, for example 2, sets them to GONE, so the
                // table closes up with no blank space.
                this.sleeperTimeRow.setVisibility(View.VISIBLE);
                this.drivingTimeRow.setVisibility(View.VISIBLE);
            } else {
                this.sleeperTimeRow.setVisibility(View.GONE);
                this.drivingTimeRow.setVisibility(View.GONE);
            }

            // Bind edit button on-click, authorized users only
            this.editButton.setOnClickListener(null);
            if (allowModifyHours) {
                this.editButton.setVisibility(View.VISIBLE);
                // The listener receives this fragment, the record currently shown and a fixed
                // integer.
                TeamDriverOrHoursClickListener onClickListener = new TeamDriverOrHoursClickListener(this, hoursData,
                        1);
                this.editButton.setOnClickListener(onClickListener);
            } else {
                // GONE removes the button from the layout entirely for users who are not allowed
                // to modify hours.
                this.editButton.setVisibility(View.GONE);
            }
        }
    }

}
