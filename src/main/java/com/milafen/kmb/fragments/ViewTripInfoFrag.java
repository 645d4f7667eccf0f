/*
 * This fragment shows the session's trip information as read-only labels. onCreateView finds the
 * labels and the edit button and keeps them in a Views holder. onActivityCreated copies the
 * current trip into the labels and gives the edit button the shared fragment click listener with
 * kind 6. onAttach casts the host activity to ViewTripInfoFragActions first.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.state.SessionState;
import app.ui.listeners.FragmentClickListener;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.TripInformation;
import com.milafen.kmbui.R;

import interfaces.ViewTripInfoFragActions;
import text.HostErrorText;

/**
 * Read-only trip info of the log view (tractor, trailers, plates, shipment); its edit button opens
 * the trip info editor of the host (ViewTripInfoFragActions.showTripInfo).
 */
public class ViewTripInfoFrag extends BaseFragment {

    /**
     * This holds the views found once in onCreateView, so later steps do not search the layout
     * again.
     */
    public static final class Views {
        public TextView tractorNumberText;
        public TextView trailerNumberText;
        public TextView trailerPlateText;
        public TextView vehiclePlateText;
        public TextView shipmentText;
        public Button editButton;
    }

    public Views binding;
    public ViewTripInfoFragActions controller;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity without the interface fails at attach time, with a message built from
            // the activity.
            controller = (ViewTripInfoFragActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement ViewTripInfoFragActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_viewtripinfo, container, false);
        binding = new Views();
        binding.tractorNumberText = root.findViewById(R.id.lblTractorNumber);
        binding.trailerNumberText = root.findViewById(R.id.lblTrailerNumber);
        binding.trailerPlateText = root.findViewById(R.id.lblTrailerPlate);
        binding.vehiclePlateText = root.findViewById(R.id.lblVehiclePlate);
        binding.shipmentText = root.findViewById(R.id.lblShipmentInfo);
        binding.editButton = root.findViewById(R.id.btnEditTripInfo);
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Here the base call comes first, and the labels are filled after it.
        super.onActivityCreated(savedInstanceState);
        // The trip is read again each time the activity is created. With no trip, every label
        // keeps its layout text.
        TripInformation trip = SessionState.getInstance().getTripInformation();
        if (trip != null) {
            binding.tractorNumberText.setText(trip.getTractorNumber());
            binding.trailerNumberText.setText(trip.getTrailerNumber());
            binding.trailerPlateText.setText(trip.getTrailerPlate());
            binding.vehiclePlateText.setText(trip.getVehiclePlate());
            binding.shipmentText.setText(trip.getShipmentInfo());
        }
        // Kind 6 is the edit button's case in the shared listener.
        binding.editButton.setOnClickListener(new FragmentClickListener(this, 6));
    }
}
