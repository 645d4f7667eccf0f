/*
 * Shows the purchase-type step for an activity that must implement TypeListener: a type spinner
 * plus date and time buttons whose labels carry the chosen moment. onAttach keeps the host, and
 * onCreateView finds the widgets and wires four click listeners. onActivityCreated labels the
 * buttons and picks the spinner row from the purchase that
 * FuelPurchaseController.getOrCreateFuelPurchase returns. The getters expose the spinner and both
 * buttons.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.milafen.kmb.ActionClickListener;
import com.milafen.kmb.ActionClickListener3;
import com.milafen.kmb.ViewClickDispatcher;
import com.milafen.kmb.ViewClickDispatcher2;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbui.R;

import app.eld.mandate.FuelPurchaseController;
import listeners.TypeListener;
import text.HostErrorText;

import java.util.Date;

/**
 * Second step of fuel purchase entry: the purchase type and its date and time (the buttons show
 * them as text; the host parses them back). The host (TypeListener) takes the choice.
 */
public class FuelPurchaseTypeFrag extends BaseFragment {

    public TypeListener listener;
    public Spinner typeSpinner;
    public Button dateButton;
    public Button timeButton;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host lacking TypeListener fails here at attach time, with a message built from the
            // activity.
            listener = (TypeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement TypeListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_fuelpurchase_type, container, false);
        typeSpinner = root.findViewById(R.id.cboPurchaseType);
        dateButton = root.findViewById(R.id.btnPurchaseDate);
        timeButton = root.findViewById(R.id.btnPurchaseTime);
        dateButton.setOnClickListener(new ActionClickListener(this, 5));
        timeButton.setOnClickListener(new ViewClickDispatcher2(this, 5));
        ((Button) root.findViewById(R.id.btnOK)).setOnClickListener(new ViewClickDispatcher(this, 5));
        ((Button) root.findViewById(R.id.btnCancel)).setOnClickListener(new ActionClickListener3(this, 5));
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FuelPurchase fp = FuelPurchaseController.getOrCreateFuelPurchase();
        // A purchase without a date gets the current time, so both buttons always show a value.
        Date date = fp.getPurchaseDate() != null ? fp.getPurchaseDate() : DateFormats.now();
        // Both labels are cut from the one Date, so the date and time buttons always describe the
        // same instant.
        dateButton.setText(DateFormats.dateFormat.format(date));
        timeButton.setText(DateFormats.timeFormat.format(date));
        // A null classification or a value of 0 or less leaves the spinner on its current row,
        // which also keeps setSelection from getting -1.
        if (fp.getFuelClassification() != null && fp.getFuelClassification().value > 0) {
            // Kind value v sits at spinner position v-1 (FuelPurchaseType.submitFuelType).
            typeSpinner.setSelection(fp.getFuelClassification().value - 1);
        }
    }

    public final Spinner getTypeSpinner() {
        return typeSpinner;
    }

    /**
     * The button is the field: its label text holds the chosen date, and getTimeField works the
     * same way for the time.
     */
    public final Button getDateField() {
        return dateButton;
    }

    public final Button getTimeField() {
        return timeButton;
    }
}
