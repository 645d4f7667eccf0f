/*
 * Shown after a team driver has logged in, this fragment only wires its layout to the host.
 * onAttach casts the host activity to TeamDriverNextStepActions. onCreateView then gives the
 * login-another-driver button and the continue button each its own shared click listener, with
 * kind 11 and kind 12, and passes the fragment itself to each.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milafen.kmb.MultiActionViewClickListener;
import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import callbacks.TeamDriverNextStepActions;
import text.HostErrorText;

/** After a team driver logged in: log in another team driver, or go on to the duty screen. */
public class TeamDriverNextStepFrag extends BaseFragment {

    /**
     * This is the host activity, set in onAttach, and it stays null until the fragment is
     * attached.
     */
    public TeamDriverNextStepActions listener;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails here, when the fragment attaches, with a
            // message built from the activity, rather than at some later use.
            listener = (TeamDriverNextStepActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement TeamDriverNextStepActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.f_teamdriver_nextstep, container, false);
        root.findViewById(R.id.btnLoginTeamDriver).setOnClickListener(new MultiActionViewClickListener(this, 11));
        root.findViewById(R.id.btnContinue).setOnClickListener(new ViewClickHandler4(this, 12));
        return root;
    }
}
