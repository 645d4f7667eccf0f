/*
 * Shows one button per logged-in user so that one of them can be picked as the first driver.
 * onAttach binds the host as TeamDriverFirstDriverActions, and onActivityCreated builds the
 * buttons from SessionState's users. Each button gets a TeamDriverSelectClickListener holding that
 * user's LogSession.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.logs.LogSession;
import app.state.SessionState;
import app.ui.listeners.TeamDriverSelectClickListener;
import callbacks.TeamDriverFirstDriverActions;
import text.HostErrorText;

/** Picks which of the logged-in users drives first: one button per logged-in user. */
public class TeamDriverFirstDriverFrag extends BaseFragment {

    public TeamDriverFirstDriverActions listener;
    public LinearLayout driverList;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with a ClassCastException naming the activity when the host does not implement
            // the interface.
            listener = (TeamDriverFirstDriverActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement TeamDriverFirstDriverActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_teamdriver_firstdriver, container, false);
        driverList = root.findViewById(R.id.lstFirstDriver);
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first so that running this again does not leave duplicate buttons.
        driverList.removeAllViews();
        for (LogSession user : SessionState.getInstance().users) {
            // Buttons follow the session's user order and show each driver's display name.
            Button button = new Button(getActivity());
            button.setText(user.driver.displayName);
            button.setOnClickListener(new TeamDriverSelectClickListener(this, user));
            driverList.addView(button);
        }
    }
}
