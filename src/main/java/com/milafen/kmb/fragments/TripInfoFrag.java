/*
 * This fragment fills the trip info form in onActivityCreated from four sources, in a fixed order.
 * Session trip information comes first, then the current log's exemption checkboxes, then the
 * stored trailer and shipment defaults, which overwrite the trip values and lock the fields. The
 * deferral spinner and the production views come last. Listeners are attached only after the
 * values are set. The two default switches and the Done button hand all saving to the host,
 * TripInfoFragActions, which onAttach casts from the activity.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import app.rules.CddDeferral;
import app.state.SessionState;
import app.ui.listeners.FragmentClickListener;
import app.ui.listeners.TripInfoItemSelectedListener;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.TripInformation;
import com.milafen.kmbui.R;

import interfaces.TripInfoFragActions;
import text.HostErrorText;
import viewholders.TripInfoViewHolder;

/**
 * Trip info form: tractor, trailers, plates, shipment, the day's exemptions and deferral, and the
 * motion picture production. It is filled from the session's trip information, the current log
 * and the stored defaults; the host (TripInfoFragActions) saves it.
 */
public class TripInfoFrag extends BaseFragment {

    /**
     * This is bound in onCreateView and read in onActivityCreated, which runs later, so it is
     * never null there.
     */
    public TripInfoViewHolder viewHolder;
    public TripInfoFragActions controller;
    /**
     * The adapter holds one label per deferral code, so a spinner position equals its code.
     */
    public ArrayAdapter<CharSequence> deferredDaysAdapter;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            controller = (TripInfoFragActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement TripInfoFragActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_tripinfo, container, false);
        viewHolder = TripInfoViewHolder.bind(root);
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any missing part of the session skips its own section only, and the fields keep their
        // layout values.
        SessionState session = SessionState.getInstance();

        TripInformation trip = session.getTripInformation();
        if (trip != null) {
            viewHolder.txtTractorNumber.setText(trip.getTractorNumber());
            viewHolder.txtTrailer.setText(trip.getTrailerNumber());
            viewHolder.txtTrailerPlate.setText(trip.getTrailerPlate());
            viewHolder.txtVehiclePlate.setText(trip.getVehiclePlate());
            viewHolder.txtShipmentInfo.setText(trip.getShipmentInfo());
        }

        // With no current log, the three exemption boxes keep their layout state.
        EmployeeLog log = session.currentLog;
        if (log != null) {
            viewHolder.chkIsHaulingExplosives.setChecked(log.isHaulingExplosives());
            viewHolder.chkOilfieldOperation.setChecked(log.isOperatesSpecificVehiclesForOilfield());
            viewHolder.chkIs30MinRestBreakExempt.setChecked(log.isExemptFrom30MinBreakRequirement());
        }

        // Stored defaults lock their fields, as the host does when a default switch is turned on.
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE);
        // This step runs after the trip values, so a stored default wins. For example, a trip
        // trailer "T1" with a saved default "T9" shows "T9", locked. A missing default string
        // shows as empty.
        if (prefs.getBoolean(getString(R.string.setdefaulttrailernumber), false)) {
            viewHolder.chkSaveTrailer.setChecked(true);
            viewHolder.txtTrailer.setText(prefs.getString(getString(R.string.defaulttrailernumber), ""));
            viewHolder.txtTrailerPlate.setText(prefs.getString(getString(R.string.defaulttrailerplate), ""));
            ViewUtils.setEditable(viewHolder.txtTrailer, false);
            ViewUtils.setEditable(viewHolder.txtTrailerPlate, false);
        }
        if (prefs.getBoolean(getString(R.string.setdefaultshipmentnumber), false)) {
            viewHolder.chkSaveShipment.setChecked(true);
            viewHolder.txtShipmentInfo.setText(prefs.getString(getString(R.string.defaultshipmentnumber), ""));
            ViewUtils.setEditable(viewHolder.txtShipmentInfo, false);
        }

        deferredDaysAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        deferredDaysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Codes 0, 1 and 2 are added in order, so position i holds the label of code i. The
        // setSelection call below relies on this by passing the code as the position.
        for (int code = 0; code <= 2; code++) {
            deferredDaysAdapter.add(new CddDeferral(code).getLabel());
        }
        viewHolder.spnDeferredDays.setAdapter(deferredDaysAdapter);
        if (log != null && log.getCanadaDeferralType() != null) {
            viewHolder.spnDeferredDays.setSelection(log.getCanadaDeferralType().code);
        }

        // A missing company config counts as disabled and hides both production views.
        boolean motionPicture = session.getCompanyConfig() != null && session.getCompanyConfig().getIsMotionPictureEnabled();
        viewHolder.spnProductions.setVisibility(motionPicture ? View.VISIBLE : View.GONE);
        viewHolder.txtAuthority.setVisibility(motionPicture ? View.VISIBLE : View.GONE);
        if (motionPicture) {
            // The production list is requested only when the views are shown, and the selection
            // listener is attached only then.
            controller.loadProductionList();
            viewHolder.spnProductions.setOnItemSelectedListener(new TripInfoItemSelectedListener(this));
        }

        // The listener is set after the setChecked(true) above, so loading a stored default does
        // not call saveDefaultTrailer. It calls the controller on both check and uncheck, without
        // passing isChecked.
        viewHolder.chkSaveTrailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.saveDefaultTrailer();
            }
        });
        viewHolder.chkSaveShipment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.saveDefaultShipment();
            }
        });
        // Kind 5 is the Done button's case in the shared listener.
        viewHolder.btnDone.setOnClickListener(new FragmentClickListener(this, 5));
    }
}
