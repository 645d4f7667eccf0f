/*
 * Extends the malfunction and data diagnostic admin screen by appending an event type spinner and
 * a search button to the view the parent class builds. The spinner lists the strings of
 * EventType.ARRAYID. The button's handler receives this fragment, so it can read the current
 * choice from eventTypeSpinner.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.milafen.kmb.FragmentClickHandler;

import events.EventType;

/**
 * The malfunction and data diagnostic admin screen with an event type picker: the filter button
 * (FragmentClickHandler kind 3) hands the chosen type to the presenter.
 */
public class AdminMissingDataMalfunctionFrag extends AdminMalfunctionAndDataDiagnosticFrag {
    /**
     * Null until onCreateView runs, and it stays null when the parent's view is not a ViewGroup.
     */
    public Spinner eventTypeSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only a ViewGroup can take child views, so any other root is returned as built, with no
        // spinner and no button.
        if (view instanceof ViewGroup) {
            eventTypeSpinner = new Spinner(requireContext());
            eventTypeSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item,
                    getResources().getStringArray(EventType.ARRAYID)));
            Button filterButton = new Button(requireContext());
            filterButton.setText(android.R.string.search_go);
            filterButton.setOnClickListener(new FragmentClickHandler(this, 3));
            ((ViewGroup) view).addView(eventTypeSpinner);
            ((ViewGroup) view).addView(filterButton);
        }
        return view;
    }
}
