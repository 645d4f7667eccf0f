/*
 * Saves one reviewed unidentified event. onClick finds the edits typed for it in the adapter's
 * editsByKey, checks the location, and copies the non-blank values onto the event. It then saves
 * the event through EldEventFacade, removes it from the adapter's four collections and refreshes
 * the list.
 */
package com.milafen.kmb.adapters;

import android.view.View;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.data.compliance.EldEventFacade;
import app.state.SessionState;

/**
 * Save button of one event in the unidentified events review: the location (required while its
 * field shows), unit number, trailer and shipment typed for the event are written to it and the
 * event is saved; the event then leaves the list.
 */
public final class EventSaveListener implements View.OnClickListener {
    public final UnidentifiedEventsAdapter adapter;
    public final int groupPosition;
    public final EmployeeLogEldEvent event;

    public EventSaveListener(UnidentifiedEventsAdapter adapter, int groupPosition, EmployeeLogEldEvent event) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        // editsByKey is keyed by the long primary key, while keys and eventsByKey below use its
        // string form.
        UnidentifiedEventsAdapter.EditEntry entry = adapter.editsByKey.get(event.getPrimaryKey());
        // The button sits two levels below the event's row, so its grandparent is the view holding
        // llLocation and editLocation.
        View row = (View) view.getParent().getParent();
        View locationLayout = row.findViewById(R.id.llLocation);
        boolean locationRequired = locationLayout != null && locationLayout.getVisibility() == View.VISIBLE;
        // A null, empty or whitespace-only location stops the save: the error shows on
        // editLocation, and the event is neither changed nor saved.
        if (locationRequired && (entry.location == null || entry.location.trim().length() == 0)) {
            android.widget.EditText locationEdit = row.findViewById(R.id.editLocation);
            locationEdit.setError(SessionState.getResources().getString(R.string.unidentified_events_review_required_field, "Location"));
            return;
        }
        if (locationRequired) {
            event.setDriversLocationDescription(entry.location.trim());
        }
        // Blank optional fields are skipped, so the event keeps whatever unit number, trailer or
        // shipment it already had.
        if (entry.unitNumber != null && entry.unitNumber.trim().length() > 0) {
            event.setUnitNumber(entry.unitNumber.trim());
        }
        if (entry.trailerInfo != null && entry.trailerInfo.trim().length() > 0) {
            event.setTrailerNumber(entry.trailerInfo.trim());
        }
        if (entry.shipmentInfo != null && entry.shipmentInfo.trim().length() > 0) {
            event.setShipmentInfo(entry.shipmentInfo.trim());
        }
        EldEventFacade.getDefault().updateEvent(event, false);
        String key = Long.toString(event.getPrimaryKey());
        adapter.keys.remove(key);
        adapter.eventsByKey.remove(key);
        adapter.editsByKey.remove(event.getPrimaryKey());
        adapter.events.remove(event);
        // All four collections drop the event before this call, so the redrawn list no longer
        // shows it.
        adapter.notifyDataSetChanged();
    }
}
