/*
 * Shows an additional-hours request for one date: a title with the long date, a fixed subtitle,
 * the hours in a child ViewAdditionalHoursFrag, and a message area that shows either a success
 * text or an error text. The child fragment is found or added in onCreateView and can be fetched
 * again in loadData. The messages are kept in fields and written to the saved state, so a
 * recreated fragment shows the same message on its next showRequest. showRequest needs
 * onCreateView to have run, because it uses the views and messages set there.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbui.R;

import java.util.Date;

public class EditAdditionalHoursRequestFrag extends BaseFragment{

    /**
     * An empty string means no message; onCreateView sets both fields to "" or to the saved
     * values.
     */
    public String errorMessage;
    public String successMessage;

    public TextView titleView;
    public TextView subtitleView;
    public ViewAdditionalHoursFrag additionalHoursFrag;
    public LinearLayout hudLayout;
    public TextView errorView;
    public TextView successView;

    /**
     * Replaces the child reference only when the child manager holds a fragment at that container;
     * otherwise the one set in onCreateView is kept.
     */
    @Override
    public void loadData() {
        super.loadData();

        Fragment f =
                getChildFragmentManager().findFragmentById(R.id.viewAdditionalHoursFragment);

        if (f != null) {
            this.additionalHoursFrag = (ViewAdditionalHoursFrag) f;
        }
    }

    /**
     * A stored success message is shown in preference to an error; when both are empty, the whole
     * message area is hidden.
     */
    public void showRequest(Date date, EmployeeLogEldEventAdditionalHours hours) {
        this.titleView.setText(
                this.getString(
                        R.string.editlogrequesttitleformat,
                        DateFormats.longDateFormat.format(date)));

        this.subtitleView.setText(
                Html.fromHtml(this.getString(R.string.editlogrequestsubtitle)));

        this.additionalHoursFrag.showHours(hours, false);

        if (this.successMessage.length() > 0) {
            showSuccessMessage(this.successMessage);
        } else if (this.errorMessage.length() > 0) {
            showErrorMessage(this.errorMessage);
        } else {
            this.hudLayout.setVisibility(View.GONE);
            this.errorView.setVisibility(View.GONE);
            this.successView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty message is ignored and leaves the current display unchanged; otherwise the success
     * text is hidden and the error is stored so that it survives recreation.
     */
    public void showErrorMessage(String message) {
        if (message.length() > 0) {
            this.successView.setVisibility(View.GONE);

            this.errorView.setText(Html.fromHtml(message));
            this.errorView.setVisibility(View.VISIBLE);

            this.hudLayout.setVisibility(View.VISIBLE);

            this.errorMessage = message;
        }
    }

    /**
     * Mirror of showErrorMessage: an empty message is ignored, and otherwise the error text is
     * hidden and the success message is stored.
     */
    public void showSuccessMessage(String message) {
        if (message.length() > 0) {
            this.errorView.setVisibility(View.GONE);

            this.successView.setText(Html.fromHtml(message));
            this.successView.setVisibility(View.VISIBLE);

            this.hudLayout.setVisibility(View.VISIBLE);

            this.successMessage = message;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_editadditionalhoursrequest, container, false);

        this.titleView = (TextView) view.findViewById(R.id.lblEditLogRequestTitle);
        this.subtitleView = (TextView) view.findViewById(R.id.lblEditLogRequestSubtitle);
        this.hudLayout = (LinearLayout) view.findViewById(R.id.linearHUD);
        this.errorView = (TextView) view.findViewById(R.id.txtError);
        this.successView = (TextView) view.findViewById(R.id.txtSuccess);

        // A new child fragment is created and added only when the manager does not already hold one.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment existing = fragmentManager.findFragmentById(R.id.viewAdditionalHoursFragment);
        if (existing != null) {
            this.additionalHoursFrag = (ViewAdditionalHoursFrag) existing;
        } else {
            this.additionalHoursFrag = new ViewAdditionalHoursFrag();
            androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.viewAdditionalHoursFragment, this.additionalHoursFrag, null);
            // commit only schedules the transaction, so the child may not be attached yet when
            // this method returns.
            ft.commit();
        }

        // Restores the messages saved in onSaveInstanceState; a first creation starts with both
        // messages empty.
        if (savedInstanceState != null) {
            this.successMessage = savedInstanceState.getString("hudSuccessMessage");
            this.errorMessage = savedInstanceState.getString("hudErrorMessage");
        } else {
            this.successMessage = "";
            this.errorMessage = "";
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves both messages under the keys read back in onCreateView.
        outState.putString("hudSuccessMessage", this.successMessage);
        outState.putString("hudErrorMessage", this.errorMessage);

        super.onSaveInstanceState(outState);
    }
}
