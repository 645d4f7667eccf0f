/*
 * Asks how to continue when no ELD connection is available, and reports the chosen radio button id
 * to the activity when OK is pressed. Only two specific choices pass through as chosen; anything
 * else, including no selection, is reported as the default no-ELD choice.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import controllers.RoadsideInspectionNoEldConnectionActions;

public class RoadsideInspectionNoEldConnectionFrag extends BaseFragment {

    /**
     * Set from the activity in onAttach; receives the final choice.
     */
    public RoadsideInspectionNoEldConnectionActions controller = null;
    public RadioGroup choicesGroup = null;

    // region "Create/Destroy"

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.controller = (RoadsideInspectionNoEldConnectionActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement RoadsideInspectionNoEldConnectionActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_roadsideinspectionnoeldconnection, container, false);

        this.choicesGroup = (RadioGroup) v.findViewById(R.id.radio_rsi_no_eld_connection_choices_group);

        Button btnOK = (Button) v.findViewById(R.id.btnOK);
        // choicesGroup must already be bound here, since the handler reads it on each click.
        btnOK.setOnClickListener(clickedView -> doRsiNoEldSelectedNext());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // endregion

    // region "Click handlers"

    public void doRsiNoEldSelectedNext() {
        int defaultSelectedId = R.id.radio_rsiNoEld;
        // Returns -1 when no button is checked, which falls through to the default below.
        int selectedRadioId = this.choicesGroup.getCheckedRadioButtonId();

        if (selectedRadioId == R.id.radio_rsiNoEldAuthenticatedUsername
                || selectedRadioId == R.id.radio_rsiManualInput) {
            controller.setRsiEldOfflineChoice(selectedRadioId);
        } else {
            // Any id other than the two above, e.g. -1, is reported as radio_rsiNoEld.
            controller.setRsiEldOfflineChoice(defaultSelectedId);
        }
    }

    // endregion
}
