/*
 * Inflates a screen with a data transfer button, a roadside inspection button and a help button,
 * and gives each one a listener built from this fragment and an integer code. onAttach runs before
 * onCreateView and stores the host activity in actions3, so a host that does not implement
 * RoadsideTransferSelectionHost fails when the fragment attaches, not on a later click.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.MultiActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import text.HostErrorText;

import interfaces.RoadsideTransferSelectionHost;

public class RoadsideInspectionDataTransferFrag extends BaseFragment
{
    public static final int defaultCode = 0;

    public RoadsideTransferSelectionHost actions3;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            this.actions3 = (RoadsideTransferSelectionHost) activity;
        }
        catch (ClassCastException e)
        {
            // The cast failure is rethrown with a message that starts with the activity's line
            // from HostErrorText, so the log names the host at fault.
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement RoadsideInspectionDataTransferActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.f_roadsideinspectiondatatransfer, container, false);
        
        view.findViewById(R.id.data_transfer_button).setOnClickListener(new ViewClickHandler(this, 11));
        view.findViewById(R.id.roadside_inspection_button).setOnClickListener(new DispatchClickListener(this, 7));
        
        view.findViewById(R.id.helpBtn).setOnClickListener(new MultiActionClickListener(this, 9));
        
        return view;
    }

}
