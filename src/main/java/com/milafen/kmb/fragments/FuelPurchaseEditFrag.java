/*
 * Shows the first fuel purchase form and hands its widgets to the activity, which must implement
 * FuelEditListener. onAttach stores the activity as the listener. onCreateView then finds the five
 * input widgets and wires OK and Cancel. onActivityCreated fills them from the session's last fuel
 * purchase. The public getters let the host read the widgets; they are null until onCreateView has
 * run.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.milafen.kmb.FragmentButtonClickHandler;
import com.milafen.kmb.ViewActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbui.R;

import app.state.SessionState;
import listeners.FuelEditListener;
import text.HostErrorText;

/**
 * First step of fuel purchase entry: amount, unit, state code, city and tractor number. The host
 * (FuelEditListener) checks and keeps them. A purchase picked from the list fills the fields.
 */
public class FuelPurchaseEditFrag extends BaseFragment {

    public FuelEditListener listener;
    public EditText amountField;
    public Spinner unitSpinner;
    public EditText stateCodeField;
    public EditText cityField;
    public EditText tractorNumberField;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, so a host without FuelEditListener is rejected before
            // any view is built; the rethrown message is built by HostErrorText from the activity
            // and the missing interface.
            listener = (FuelEditListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement FuelEditListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_fuelpurchase_edit, container, false);
        amountField = root.findViewById(R.id.txtFuelAmount);
        unitSpinner = root.findViewById(R.id.cboFuelUnit);
        stateCodeField = root.findViewById(R.id.txtStateCode);
        cityField = root.findViewById(R.id.txtCity);
        tractorNumberField = root.findViewById(R.id.txtTractorNumber);
        ((Button) root.findViewById(R.id.btnOK)).setOnClickListener(new FragmentButtonClickHandler(this, 4));
        ((Button) root.findViewById(R.id.btnCancel)).setOnClickListener(new ViewActionClickListener(this, 6));
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The edit goes on the picked purchase (FuelPurchaseController.getOrCreateFuelPurchase).
        FuelPurchase selected = SessionState.getInstance().lastFuelPurchase;
        // With no last purchase every field keeps its layout default.
        if (selected != null) {
            // The amount is always written, even when it is zero; unlike the receipt step's price,
            // there is no check for an unset value.
            amountField.setText(String.valueOf(selected.getFuelAmount()));
            if (selected.getFuelUnit() != null) {
                // Unit value 2 selects spinner row 1 and any other unit value selects row 0; a
                // null unit leaves the spinner on its current row.
                unitSpinner.setSelection(selected.getFuelUnit().value == 2 ? 1 : 0);
            }
            stateCodeField.setText(selected.getStateCode());
            cityField.setText(selected.getCity());
            tractorNumberField.setText(selected.getTractorNumber());
        }
    }

    /**
     * Each getter returns null if called before onCreateView.
     */
    public final Spinner getUnitSpinner() {
        return unitSpinner;
    }

    public final EditText getAmountField() {
        return amountField;
    }

    public final EditText getCityField() {
        return cityField;
    }

    public final EditText getStateCodeField() {
        return stateCodeField;
    }

    public final EditText getTractorNumberField() {
        return tractorNumberField;
    }
}
