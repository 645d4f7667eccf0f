/*
 * Shows an operating-zone edit request for one day: a title with the formatted date, an HTML
 * subtitle, a grid of zone-change events, and a message panel that shows either a success text or
 * an error text. onCreateView binds the views and loads the two kept messages from saved state, or
 * empty strings on a fresh start. updateRequestInfo then fills the form and shows whichever
 * message is kept, and onSaveInstanceState writes both messages back, so a recreated fragment
 * shows the same panel. ZoneAdapter drops events flagged as inactive-changed and draws each
 * remaining event as a row with its time, current ruleset and requested zone.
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
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbui.R;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class EditOperatingZoneRequestFrag extends BaseFragment {

    /**
     * View references bound in onCreateView; they are null until that has run.
     */
    public TextView titleView;
    public TextView subtitleView;
    public GridView zoneGrid;
    public LinearLayout hudLayout;
    public TextView errorText;
    public TextView successText;
    /**
     * Kept messages, where an empty string means none; both are saved and restored across
     * recreation.
     */
    public String hudSuccessMessage;
    public String hudErrorMessage;
     
    /**
     * Call only after onCreateView, which binds the views and sets both message fields. When
     * events is null or empty, any earlier adapter is cleared from the grid.
     */
    public final void updateRequestInfo(Date eventDate, List<EmployeeLogEldEventOperatingZone> events) {
        // Set form with provided title and subtitle values
        titleView.setText(getString(R.string.editlogrequesttitleformat, DateFormats.DATE.format(eventDate)));
        String subtitle = getString(R.string.editlogrequestsubtitle);
        // Passed through Html.fromHtml so that markup in the string resource is rendered, not
        // shown as text.
        subtitleView.setText(Html.fromHtml(subtitle));
        
        // A null adapter empties the grid, so rows from an earlier call do not remain.
        if (events != null && !events.isEmpty()) {
            // The adapter removes inactive-changed events from this same list object, so the
            // caller's list is shortened as well.
            ZoneAdapter adapter = new ZoneAdapter(getActivity(), R.layout.grdeditlogrequestevent, events);
            zoneGrid.setAdapter(adapter);
        } else {
            zoneGrid.setAdapter(null);
        }
       
        // Success is checked first: if both are kept, e.g. success "Saved" and error "Failed",
        // only "Saved" is shown. With both empty the whole panel is hidden.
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
     * An empty message is ignored and the panel stays as it was. Otherwise the success text is
     * hidden and the error is stored, but the kept success message is left as is, so a later
     * updateRequestInfo shows that success message instead.
     */
    public final void showErrorMessage(String message){
        if(message.length() > 0){
            successText.setVisibility(View.GONE);
            errorText.setText(Html.fromHtml(message));
            errorText.setVisibility(View.VISIBLE);
            hudLayout.setVisibility(View.VISIBLE);
            hudErrorMessage = message;
        } 
    }
    
    /**
     * Mirror of showErrorMessage: the success text replaces the error text in the panel, and the
     * kept error message is left unchanged.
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
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_editoperatingzonerequest, container, false) ;
        titleView = (TextView) view.findViewById(R.id.lblEditLogRequestTitle);
        subtitleView = (TextView) view.findViewById(R.id.lblEditLogRequestSubtitle);
        zoneGrid = (GridView) view.findViewById(R.id.gridEditRequestOperatingZoneEvents);
        hudLayout 		= (LinearLayout) view.findViewById(R.id.linearHUD);
        errorText 		= (TextView) view.findViewById(R.id.txtError);
        successText 	= (TextView) view.findViewById(R.id.txtSuccess);

        // The keys read here must match those written in onSaveInstanceState.
        if(savedInstanceState != null){
            hudSuccessMessage = savedInstanceState.getString("hudSuccessMessage");
            hudErrorMessage = savedInstanceState.getString("hudErrorMessage");
        } else {
            hudSuccessMessage = "";
            hudErrorMessage = "";
        }
        
        return view;
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("hudSuccessMessage", hudSuccessMessage);
        outState.putString("hudErrorMessage", hudErrorMessage);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Grid adapter whose positions index into zones, the list left after filtering in the
     * constructor.
     */
    public final class ZoneAdapter extends ArrayAdapter<EmployeeLogEldEventOperatingZone>{
        /**
         * Resolved through the enclosing fragment's resources when the adapter is built, so the
         * fragment must be attached at that point.
         */
        public final int redColor = getResources().getColor(R.color.red);
        public final int blackColor = getResources().getColor(R.color.black);
        public final List<EmployeeLogEldEventOperatingZone> zones;
        
        public ZoneAdapter(FragmentActivity activity, int resource, List<EmployeeLogEldEventOperatingZone> objects) {
            super(activity, resource, objects);
            
            // Removes every inactive-changed event in place through the iterator; removing inside
            // a for-each over the list would throw ConcurrentModificationException.
            ListIterator<EmployeeLogEldEventOperatingZone> lit = objects.listIterator();
            while (lit.hasNext()) {
                if (lit.next().isInactiveChanged()) {
                    lit.remove();
                }
            }
            
            zones = objects;
        }

        @Override
        public final View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            View rowView;
            // A null v means no recycled row: inflate one and cache its views in a holder stored
            // as the tag. Otherwise reuse the tagged holder.
            if (v == null) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.grdeditoperatingzonerequest, null);
                holder.eventTimeLabel = (TextView) rowView.findViewById(R.id.lblEventTime);
                holder.currentZoneLabel = (TextView) rowView.findViewById(R.id.lblCurrentOperatingZone);
                holder.requestedZoneLabel = (TextView) rowView.findViewById(R.id.lblRequestedOperatingZone);
                holder.eventTimeView = (TextView) rowView.findViewById(R.id.tvEventTime);
                holder.currentZoneView = (TextView) rowView.findViewById(R.id.tvCurrentOperatingZone);
                holder.requestedZoneView = (TextView) rowView.findViewById(R.id.tvRequestedOperatingZone);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
                rowView = v;
            }
            
            EmployeeLogEldEventOperatingZone zone = zones.get(position);
            // Every color is set on each bind because a recycled row keeps the colors of the event
            // it showed before.
            holder.eventTimeLabel.setTextColor(blackColor);
            holder.eventTimeView.setTextColor(blackColor);
            holder.eventTimeView.setText(DateFormats.TIME.format(zone.getEventDateTime()));
            
            holder.currentZoneLabel.setTextColor(blackColor);
            holder.currentZoneView.setTextColor(blackColor);
            // The current zone is the related event's ruleset display name; without a related
            // event a dash is shown.
            if (zone.getRelatedEvent() != null) {
                holder.currentZoneView.setText(zone.getRelatedEvent().getRuleSet().getDisplayName());
            } else {
                holder.currentZoneView.setText("-");
            }
            
            // Red marks an event whose inactive change is requested; black is set otherwise so
            // recycled rows are reset.
            if (zone.isInactiveChangeRequested()) {
                holder.requestedZoneLabel.setTextColor(redColor);
                holder.requestedZoneView.setTextColor(redColor);
            } else {
                holder.requestedZoneLabel.setTextColor(blackColor);
                holder.requestedZoneView.setTextColor(blackColor);
            }
            holder.requestedZoneView.setText(zone.getOperatingZoneType().getLabel());
            return rowView;
        }

        /**
         * Caches a row's six text views so that getView avoids repeated findViewById calls on
         * recycled rows.
         */
        public final class ViewHolder {
            public TextView eventTimeLabel;
            public TextView currentZoneLabel;
            public TextView requestedZoneLabel;
            public TextView eventTimeView;
            public TextView currentZoneView;
            public TextView requestedZoneView;
        }
    }

    /** Hides the message panel and forgets the messages kept for a restore. */
    public final void hideMessages() {
        hudLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        hudErrorMessage = "";
        hudSuccessMessage = "";
    }
}
