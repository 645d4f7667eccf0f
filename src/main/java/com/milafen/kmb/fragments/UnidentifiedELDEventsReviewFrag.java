/*
 * Inflates the review screen for unidentified ELD events and exposes its expandable list both as
 * eventsList and as rowContainer. It fills the header and instruction texts from string resources,
 * formatted with the extras "REVIEW_HEADER" and "REVIEW_INSTRUCTIONS" from the hosting activity's
 * intent. It sets no adapter or listeners itself.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

public class UnidentifiedELDEventsReviewFrag extends BaseFragment {

    public ExpandableListView eventsList;
    /** The list's row views (group and child rows in list order). */
    public android.view.ViewGroup rowContainer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_unidentifiedeldevents_review, container,
                false);

        eventsList = (ExpandableListView) rootView.findViewById(R.id.listEventsToReview);
        // rowContainer refers to the same list object, typed as a plain ViewGroup.
        rowContainer = eventsList;

        TextView header = (TextView) rootView.findViewById(R.id.txtHeader);
        // This needs an attached activity. If an extra is missing, getStringExtra returns null,
        // and that null is passed on as the format argument.
        header.setText(getString(R.string.unidentified_events_review_header, getActivity().getIntent().getStringExtra(
                "REVIEW_HEADER")));
        TextView instructions = (TextView) rootView.findViewById(R.id.txtInstructions);
        instructions.setText(getString(R.string.unidentified_events_review_instructions, getActivity().getIntent().getStringExtra(
                "REVIEW_INSTRUCTIONS")));

        return rootView;
    }
}
