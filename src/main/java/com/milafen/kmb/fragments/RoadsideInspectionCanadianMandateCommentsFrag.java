/*
 * Binds the host activity as a RoadsideInspectionController on attach. On view creation it
 * inflates its layout, looks up the table and fetches a RoadsideCommentsViewModel scoped to the
 * activity.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.viewmodel.RoadsideCommentsViewModel;

import roadside.RoadsideInspectionController;

/**
 * Shows the comments for a Canadian mandate log.
 */
public class RoadsideInspectionCanadianMandateCommentsFrag extends BaseFragment {

    public RoadsideInspectionController _controller;
    public TableLayout _table;
    public RoadsideCommentsViewModel viewModel;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows a failed cast with a message naming the host activity, so a wrongly hosted
        // fragment fails at attach time rather than later.
        try {
            _controller = (RoadsideInspectionController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IRoadsideInspectionCanadianMandate.RoadsideInspectionCanadianMandateFragControllerMethods");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getActivity() is non-null here because onCreateView runs after attach.
        FragmentActivity activity = getActivity();
        View viewForReturn = inflater.inflate(R.layout.f_roadsideinspectioncanadianmandatecomments, container, false);
        _table = (TableLayout) viewForReturn.findViewById(R.id.table_rsiCanadianComments);

        // Scoping to the activity gives one view model instance, shared by every fragment in the
        // activity that asks for this class, and it outlives configuration changes.
        viewModel = new ViewModelProvider(activity).get(RoadsideCommentsViewModel.class);

        return viewForReturn;
    }
}
