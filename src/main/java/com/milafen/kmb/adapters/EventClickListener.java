/*
 * Handles taps on event rows for two screens, chosen by kind. Kind 0 fills the editable fields of
 * an unidentified-event review row from that screen's source event. Any other kind opens the
 * edit-review details screen for one event of an edit-log request. The target is stored as a plain
 * Object and cast in onClick according to kind, so the target and kind passed to the constructor
 * must match.
 */
package com.milafen.kmb.adapters;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.milafen.kmb.EldEventEditReviewDetails;
import com.milafen.kmb.UnidentifiedELDEventsReview;
import com.milafen.kmb.fragments.EditLogRequestFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

public final class EventClickListener implements View.OnClickListener {
    /**
     * Either an UnidentifiedEventsAdapter (kind 0) or an EditLogRequestFrag.EventAdapter (any
     * other kind); a mismatch throws ClassCastException only when the row is tapped.
     */
    public final Object target;
    public final int position;
    public final int kind;

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                UnidentifiedELDEventsReview unidentifiedELDEventsReview = (UnidentifiedELDEventsReview) ((UnidentifiedEventsAdapter) target).context;
                // Without a source event there is nothing to copy from, so the tap does nothing.
                if (unidentifiedELDEventsReview.sourceEvent == null) {
                    return;
                }

                // Rows are looked up with an offset of one, so position 0 reads the container's
                // second child.
                View v = unidentifiedELDEventsReview.content.rowContainer.getChildAt(position + 1);

                EditText editLocation = v.findViewById(R.id.editLocation);
                String location = unidentifiedELDEventsReview.sourceEvent.getDriversLocationDescription();
                // Only fields that exist in this row's layout and are currently visible are
                // overwritten; hidden or absent fields keep their text.
                if (editLocation != null && editLocation.getVisibility() == View.VISIBLE) {
                    editLocation.setText(location);
                }

                EditText editUnit = v.findViewById(R.id.editUnitNumber);
                String unit = unidentifiedELDEventsReview.sourceEvent.getUnitNumber();
                if (editUnit != null && editUnit.getVisibility() == View.VISIBLE) {
                    editUnit.setText(unit);
                }

                EditText editTrailer = v.findViewById(R.id.editTrailerInfo);
                String trailer = unidentifiedELDEventsReview.sourceEvent.getTrailerInfo();
                if (editTrailer != null && editTrailer.getVisibility() == View.VISIBLE) {
                    editTrailer.setText(trailer);
                }

                EditText editShipment = v.findViewById(R.id.editShipmentInfo);
                String shipment = unidentifiedELDEventsReview.sourceEvent.getShipmentInfo();
                if (editShipment != null && editShipment.getVisibility() == View.VISIBLE) {
                    editShipment.setText(shipment);
                }
                break;
            default:
                EditLogRequestFrag.EventAdapter eventAdapter = (EditLogRequestFrag.EventAdapter) target;
                Bundle bundle = new Bundle();
                // The log key, formatted log date and index tell the details screen which event to
                // show; position must be a valid index into events.
                bundle.putInt("employeeLogKey", eventAdapter.events.get(position).getLogKey());
                bundle.putString("employeeLogDate", DateFormats.logDateFormat.format(eventAdapter.outer.logDate));
                bundle.putInt("currentEventIndex", position);
                eventAdapter.outer.navigateTo(EldEventEditReviewDetails.class, bundle);
                break;
        }
    }

    public EventClickListener(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }
}
