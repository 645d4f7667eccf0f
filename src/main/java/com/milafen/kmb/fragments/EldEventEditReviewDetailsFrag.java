/*
 * Shows the details of one ELD event, picked from an array, for reviewing an edit. onCreateView
 * binds the views, and onActivityCreated then calls populateDetails, which reads
 * events[selectedIndex] and writes its times, distance, engine hours, coordinates, location,
 * ruleset, unit, trailer, shipment info and edit reason into them. Distance units follow the
 * current user's kilometre setting from SessionState. Every value field turns red when the event's
 * record status is InactiveChangeRequested. events and selectedIndex must be set before the
 * activity is created, since populateDetails indexes the array directly.
 */
package com.milafen.kmb.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.state.SessionState;
import events.EventStatus;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class EldEventEditReviewDetailsFrag extends BaseFragment {
    /**
     * Events in display order; the entry after selectedIndex supplies the end time of the selected
     * one.
     */
    public EmployeeLogEldEvent[] events;
    public int selectedIndex;
    /**
     * Used only for the status description; the distance fields take their units from the current
     * user instead.
     */
    public boolean showUnitsInMetric;

    public TextView startTimeView;
    public TextView statusView;
    public TextView endTimeView;
    public TextView milesLabel;
    public TextView milesView;
    public TextView hoursView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView rulesetView;
    public TextView unitNumberView;
    public TextView trailerNumberView;
    public TextView shipmentInfoView;
    public TextView drivingDistanceLabel;
    public TextView drivingDistanceView;
    public View drivingDistanceDivider;
    public TextView reasonForEditView;
    public TextView locationView;
    public TextView rulesetLabel;

    public final void populateDetails() {
        EmployeeLogEldEvent curEvent = events[selectedIndex];
        // A null entry skips filling, and the colors set below then fall to black.
        if (curEvent != null) {
            CountDownLatch initLatch = SessionState.initLatch;
            Date startDate = curEvent.getEventDateTime();
            String startTime = (startDate == null) ? "" : DateFormats.TIME.format(curEvent.getEventDateTime());
            // The end time is the next event's start, and the last event ends at a fixed "11:59
            // PM". With 3 events, index 0 ends at events[1]'s time and index 2 at "11:59 PM".
            String endTime = ((events.length-1 != selectedIndex)?DateFormats.TIME.format(events[selectedIndex+1].getEventDateTime()):"11:59 PM");
            boolean isMetric = SessionState.getInstance().getCurrentUser().usesKilometers();
            String miles = "";
            // Only the metric branch changes the label; otherwise it keeps its layout text.
            // Distances are rounded to whole numbers, e.g. 12.5 becomes 13.
            if (isMetric) {
                milesLabel.setText(getActivity().getString(R.string.lblkm));
                miles = (curEvent.getDistanceKilometers() == null) ? "" : String.format("%d", Math.round(curEvent.getDistanceKilometers().floatValue()));
            } else {
                miles = (curEvent.getDistanceMiles() == null) ? "" : String.format("%d", Math.round(curEvent.getDistanceMiles().floatValue()));
            }
            // Missing values are shown as empty strings.
            String hours = (curEvent.getEngineHours() == null) ? "" : curEvent.getEngineHours().toString();
            String latitude = (curEvent.getLatitude() == null) ? "" : curEvent.getLatitude().toString();
            String longitude = (curEvent.getLongitude() == null) ? "" : curEvent.getLongitude().toString();
            startTimeView.setText(startTime);
            statusView.setText(curEvent.getEventDescription(showUnitsInMetric));
            endTimeView.setText(endTime);
            milesView.setText(miles);
            hoursView.setText(hours);
            latitudeView.setText(latitude);
            longitudeView.setText(longitude);
            locationView.setText(curEvent.getDriversLocationDescription());
            rulesetView.setText(curEvent.getRuleSet().getDisplayName());
            unitNumberView.setText(curEvent.getUnitNumber());
            trailerNumberView.setText(curEvent.getTrailerNumber());
            shipmentInfoView.setText(curEvent.getShipmentInfo());
            // The label, value and divider share one visibility rule, but the value text is set
            // only when getDistance() is non-null.
            drivingDistanceLabel.setVisibility((curEvent.hasDrivingDistance()) ? View.VISIBLE : View.GONE);
            drivingDistanceView.setVisibility((curEvent.hasDrivingDistance()) ? View.VISIBLE : View.GONE);
            drivingDistanceDivider.setVisibility((curEvent.hasDrivingDistance()) ? View.VISIBLE : View.GONE);
            if (curEvent.getDistance() != null) {
                if (isMetric) {
                    drivingDistanceView.setText( (String.format("%d", Math.round(curEvent.getDrivingDistanceKilometers())) + " " + getString(R.string.lblkmunit)));
                } else {
                    drivingDistanceView.setText( (String.format("%d", Math.round(curEvent.getDrivingDistanceMiles())) + " " + getString(R.string.lblmilesunit)));
                }
            }
            reasonForEditView.setText(curEvent.getEditReason());

            // Under the Canadian mandate, when the current status uses an operating zone, the
            // ruleset row is labelled as the operating zone; otherwise the label keeps its layout
            // text.
            if (SessionState.getInstance().getTripCache().canadianMandate && SessionState.getInstance().getCurrentUser().getCurrentStatus().usesOperatingZone()) {
                rulesetLabel.setText(R.string.lbloperatingzone);
            }
        }

        // Red only for a non-null event whose status is InactiveChangeRequested; the labels keep
        // their own colors.
        int textColor = (curEvent != null && curEvent.getEventRecordStatus() == EventStatus.InactiveChangeRequested ? Color.RED : Color.BLACK);
        statusView.setTextColor(textColor);
        startTimeView.setTextColor(textColor);
        endTimeView.setTextColor(textColor);
        milesView.setTextColor(textColor);
        hoursView.setTextColor(textColor);
        latitudeView.setTextColor(textColor);
        longitudeView.setTextColor(textColor);
        rulesetView.setTextColor(textColor);
        locationView.setTextColor(textColor);
        unitNumberView.setTextColor(textColor);
        trailerNumberView.setTextColor(textColor);
        shipmentInfoView.setTextColor(textColor);
        drivingDistanceView.setTextColor(textColor);
        reasonForEditView.setTextColor(textColor);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view populateDetails writes to is already bound.
        populateDetails();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_eldeventeditreviewdetails, container, false);
        startTimeView = (TextView) view.findViewById(R.id.tvStartTime);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        endTimeView = (TextView) view.findViewById(R.id.tvEndTime);
        milesLabel = (TextView) view.findViewById(R.id.lblMiles);
        milesView = (TextView) view.findViewById(R.id.tvMiles);
        hoursView = (TextView) view.findViewById(R.id.tvHours);
        latitudeView = (TextView) view.findViewById(R.id.tvLatitude);
        longitudeView = (TextView) view.findViewById(R.id.tvLongitude);
        rulesetView = (TextView) view.findViewById(R.id.tvRuleset);
        trailerNumberView = (TextView) view.findViewById(R.id.tvTrailerNumber);
        unitNumberView = (TextView) view.findViewById(R.id.tvUnitNumber);
        locationView = (TextView) view.findViewById(R.id.tvLocation);
        shipmentInfoView = (TextView) view.findViewById(R.id.tvShipmentInfo);
        drivingDistanceLabel = (TextView) view.findViewById(R.id.lblDrivingDistance);
        drivingDistanceView = (TextView) view.findViewById(R.id.tvDrivingDistance);
        drivingDistanceDivider = view.findViewById(R.id.hrDrivingDistance);
        reasonForEditView = (TextView) view.findViewById(R.id.tvReasonForEdit);
        rulesetLabel = (TextView) view.findViewById(R.id.lblRuleset);

        return view;
    }
}
