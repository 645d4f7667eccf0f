/*
 * Collects the unit number and bus type for the connected ELD, for the host to save. onAttach
 * requires the activity to implement both EobrConfigActions and EobrConfigControllerMethods, and
 * one message covers a failure of either cast. onCreateView builds the form with a one-item bus
 * type list and hands the Save button to ButtonClickListener. loadData reads the serial number and
 * the unit id from the EobrReader instance.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.milafen.kmb.ButtonClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.eld.EobrReader;
import app.rules.BusType;
import callbacks.EobrConfigActions;
import callbacks.EobrConfigControllerMethods;
import text.HostErrorText;

/**
 * ELD configuration form: the unit number to give the connected ELD and its data bus. The host
 * (EobrConfig) saves it.
 */
public class EobrConfigFrag extends BaseFragment {

    public EobrConfigActions configActions;
    public EobrConfigControllerMethods controller;
    public EditText eobrNumberText;
    public Spinner tractorNumberSpinner;
    /** Serial number of the connected ELD, read when the form loads. */
    public String eobrSerialNumber;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            configActions = (EobrConfigActions) activity;
            controller = (EobrConfigControllerMethods) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement EobrConfigActions and EobrConfigControllerMethods"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_eobrconfig, container, false);
        eobrNumberText = root.findViewById(R.id.txtEobrNumber);
        tractorNumberSpinner = root.findViewById(R.id.spnBusType);
        // Position 0 is the automatic bus detection.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                new String[]{new BusType(10).getLabel()});
        // The single entry is the label of BusType(10), so the spinner offers only one choice.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tractorNumberSpinner.setAdapter(adapter);
        root.findViewById(R.id.btnSave).setOnClickListener(new ButtonClickListener(this, 8));
        return root;
    }

    @Override
    public final void loadData() {
        EobrReader reader = EobrReader.getInstance();
        // With no reader instance nothing is read, and eobrSerialNumber keeps its previous value,
        // which is null at first.
        if (reader != null) {
            eobrSerialNumber = reader.getDeviceSerial();
            // The unit id goes only into a box that exists and is empty, so a number the user
            // typed is not overwritten, and a call before onCreateView skips this step.
            if (eobrNumberText != null && eobrNumberText.getText().length() == 0) {
                eobrNumberText.setText(reader.getDeviceUnitId());
            }
        }
    }
}
