/*
 * Shows a static help page from the f_rsi_help_inspector layout, with no state or listeners.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.milafen.kmbui.R;

public class RsiHelpInspectorFrag extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false lets the fragment manager attach the view to container itself.
        View view = inflater.inflate(R.layout.f_rsi_help_inspector, container, false);

        return view;
    }
}
