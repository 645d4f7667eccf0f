/*
 * Shows the cycle-change requests for one working date in a grid, under a title and subtitle, with
 * a message area that shows either a success or an error message. onCreateView finds the views and
 * sets or restores both message strings, so showChangeRequests must run after it because it uses
 * those views and calls length() on both strings. The nested adapter removes requests whose
 * isInactiveChanged is true from the passed list, then fills one row per remaining request and
 * colors the requested cycle red when isInactiveChangeRequested holds. onSaveInstanceState writes
 * both message strings into the bundle, so a recreated fragment can show the same message again.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbui.R;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class EditCycleChangeRequestFrag extends BaseFragment {

    /**
     * Inner class, so its colors and inflater come from the enclosing fragment's resources and
     * activity.
     */
    public final class CycleChangeAdapter extends ArrayAdapter<EmployeeLogEldEventCycleChange> {

        public final class ViewHolder {
            public TextView eventTimeLabel;
            public TextView currentCycleLabel;
            public TextView requestedCycleLabel;

            public TextView eventTimeValue;
            public TextView currentCycleValue;
            public TextView requestedCycleValue;
        }

        /**
         * Both colors are looked up once, when the adapter is built, and reused for every row.
         */
        public final int redColor = getResources().getColor(R.color.red);
        public final int blackColor = getResources().getColor(R.color.black);

        public final List<EmployeeLogEldEventCycleChange> cycleChanges;

        public CycleChangeAdapter(FragmentActivity context, int textViewResourceId, List<EmployeeLogEldEventCycleChange> objects) {
            super(context, textViewResourceId, objects);

            // Removing through the iterator shrinks the caller's list itself, the same object
            // handed to super, so the grid's row count and cycleChanges agree. For example, three
            // requests with one inactive change leave two rows. The list must support removal, or
            // remove() throws UnsupportedOperationException.
            ListIterator<EmployeeLogEldEventCycleChange> it = objects.listIterator();
            while(it.hasNext()){
                EmployeeLogEldEventCycleChange obj = it.next();
                if(obj.isInactiveChanged())
                    it.remove();
            }
            cycleChanges = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            View ret;

            // A new row gets its views looked up once and kept in the tag, so a reused row skips
            // findViewById and reads the holder back.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ret = inflater.inflate(R.layout.grdeditcyclechangerequest, null);

                holder.eventTimeLabel = ret.findViewById(R.id.lblEventTime);
                holder.currentCycleLabel = ret.findViewById(R.id.lblCurrentCycleChange);
                holder.requestedCycleLabel = ret.findViewById(R.id.lblRequestedCycleChange);

                holder.eventTimeValue = ret.findViewById(R.id.tvEventTime);
                holder.currentCycleValue = ret.findViewById(R.id.tvCurrentCycleChange);
                holder.requestedCycleValue = ret.findViewById(R.id.tvRequestedCycleChange);
                ret.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
                ret = convertView;
            }

            // position indexes the filtered list, not the list as it was before the constructor
            // removed entries.
            EmployeeLogEldEventCycleChange cycleChange = cycleChanges.get(position);

            // Event Time
            holder.eventTimeLabel.setTextColor(blackColor);
            holder.eventTimeValue.setTextColor(blackColor);
            String eventTimeStr = DateFormats.eventTimeFormat.format(cycleChange.getEventDateTime());
            holder.eventTimeValue.setText(eventTimeStr);

            // Current Cycle
            holder.currentCycleLabel.setTextColor(blackColor);
            holder.currentCycleValue.setTextColor(blackColor);

            // Without a related event there is no current rule set, so a dash is shown instead.
            if (cycleChange.getRelatedEvent() != null) {
                holder.currentCycleValue.setText(cycleChange.getRelatedEvent().getRuleSet().getDisplayName());
            } else {
                // No related event
                holder.currentCycleValue.setText("-");
            }

            //Requested Cycle
            if(cycleChange.isInactiveChangeRequested()) {
                // Both branches set a color because a reused row may still be red from the request
                // it showed before.
                holder.requestedCycleLabel.setTextColor(redColor);
                holder.requestedCycleValue.setTextColor(redColor);
            }
            else
            {
                holder.requestedCycleLabel.setTextColor(blackColor);
                holder.requestedCycleValue.setTextColor(blackColor);
            }
            holder.requestedCycleValue.setText(cycleChange.getCycleObject().getLabel());

            return ret;
        }
    }

    public TextView titleLabel;

    public TextView subtitleLabel;

    public GridView eventGrid;

    public LinearLayout hudLayout;

    public String hudErrorMessage;

    public String hudSuccessMessage;

    public TextView errorText;

    public TextView successText;

    public final void showChangeRequests(Date workingDate, List<EmployeeLogEldEventCycleChange> changeRequests) {
        // The title embeds the working date formatted with the log date format.
        titleLabel.setText(getString(R.string.editlogrequesttitleformat, DateFormats.logDateFormat.format(workingDate)));

        subtitleLabel.setText(Html.fromHtml(getString(R.string.editlogrequestsubtitle)));

        // A null or empty list clears any earlier adapter from the grid.
        if (changeRequests != null && !changeRequests.isEmpty()) {
            eventGrid.setAdapter(new CycleChangeAdapter(getActivity(), R.layout.grdeditlogrequestevent, changeRequests));
        } else {
            eventGrid.setAdapter(null);
        }

        // show message hud if needed
        if (hudSuccessMessage.length() > 0) {
            showSuccessMessage(hudSuccessMessage);
        } else if (hudErrorMessage.length() > 0) {
            showErrorMessage(hudErrorMessage);
        } else {
            hudLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            successText.setVisibility(View.GONE);
        }
    }

    /**
     * An empty message is ignored and leaves the current display as it is. A shown message is kept
     * in hudErrorMessage so it survives a save and restore.
     */
    public final void showErrorMessage(String message) {
        if (message.length() > 0) {
            successText.setVisibility(View.GONE);
            errorText.setText(Html.fromHtml(message));
            errorText.setVisibility(View.VISIBLE);
            hudLayout.setVisibility(View.VISIBLE);
            hudErrorMessage = message;
        }
    }

    /**
     * Mirrors showErrorMessage: it hides the error text and keeps the message in
     * hudSuccessMessage.
     */
    public final void showSuccessMessage(String message) {
        if (message.length() > 0) {
            errorText.setVisibility(View.GONE);
            successText.setText(Html.fromHtml(message));
            successText.setVisibility(View.VISIBLE);
            hudLayout.setVisibility(View.VISIBLE);
            hudSuccessMessage = message;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_editcyclechangerequest, container, false);

        titleLabel = v.findViewById(R.id.lblEditLogRequestTitle);

        subtitleLabel = v.findViewById(R.id.lblEditLogRequestSubtitle);

        eventGrid = v.findViewById(R.id.gridEditRequestCycleChangeEvents);

        hudLayout = v.findViewById(R.id.linearHUD);
        errorText = v.findViewById(R.id.txtError);
        successText = v.findViewById(R.id.txtSuccess);

        // An empty string means no message. Setting both strings here keeps showChangeRequests
        // from reading a null field before any message is shown.
        if (savedInstanceState != null) {
            // saved state being restored
            hudSuccessMessage = savedInstanceState.getString("hudSuccessMessage");
            hudErrorMessage = savedInstanceState.getString("hudErrorMessage");
        } else {
            hudSuccessMessage = "";
            hudErrorMessage = "";
        }

        return v;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // save states
        outState.putString("hudSuccessMessage", hudSuccessMessage);
        // The keys match the ones read in onCreateView, so the message that was showing comes back
        // after recreation.
        outState.putString("hudErrorMessage", hudErrorMessage);
        super.onSaveInstanceState(outState);
    }
}
