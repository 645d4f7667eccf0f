package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milafen.kmbui.R;

/**
 * The dashboard's vehicle values (speed, odometer, tachometer, engine state); Dashboard's updates
 * write them. The labels are looked up on first use.
 */
public final class DashboardFrag extends Fragment {
    public float currentSpeed;
    public TextView lblCurrentSpeed;
    public TextView lblOdometer;
    public TextView lblTachometer;
    public TextView lblEngine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_dashboard, container, false);
    }
}
