/*
 * Shows a title and an "event X of Y" line with previous and next buttons, all driven by the
 * EventNavigator that the host activity implements. onAttach stores the navigator, and
 * onCreateView binds the views and click listeners. onActivityCreated sets the title and calls
 * updateEventCount, which is public so the count and button states can be refreshed again later.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.milafen.kmb.ViewClickDispatcher;
import com.milafen.kmb.ViewClickDispatcher2;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.ui.callbacks.EventNavigator;

public class NavButtonsFrag extends BaseFragment {

    public TextView titleText;
    public TextView eventCountText;
    public Button previousButton;
    public Button nextButton;
    public EventNavigator navigator;

    public void updateEventCount() {
        if (navigator != null) {
            // The position is shown 1-based, and the formatted resource string is parsed as HTML.
            // With index 0 of 5 events the text gets "1" and "5", previous is disabled and next is
            // enabled; at index 4, previous is enabled and next is disabled.
            String eventXofX = getString(R.string.lbleventxofx, String.valueOf(navigator.getCurrentIndex() + 1), String.valueOf(navigator.getEventCount()));
            eventCountText.setText(Html.fromHtml(eventXofX));
            previousButton.setEnabled(navigator.getCurrentIndex() > 0);
            nextButton.setEnabled(navigator.getCurrentIndex() < (navigator.getEventCount() - 1));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (navigator != null && navigator.getTitleHtml() != null)
            titleText.setText(Html.fromHtml(navigator.getTitleHtml()));

        updateEventCount();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast has no catch, so a host lacking EventNavigator fails with a plain
        // ClassCastException.
        navigator = (EventNavigator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_navbuttons, container, false);
        titleText = (TextView) view.findViewById(R.id.lblNavButtonsTitle);
        eventCountText = (TextView) view.findViewById(R.id.lblEventXofX);
        previousButton = (Button) view.findViewById(R.id.btnPrevious);
        nextButton = (Button) view.findViewById(R.id.btnNext);

        previousButton.setOnClickListener(new ViewClickDispatcher(this, 6));
        nextButton.setOnClickListener(new ViewClickDispatcher2(this, 6));

        return view;
    }
}
