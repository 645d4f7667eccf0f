package com.milafen.kmb;

import bus.EventDispatcher;
import app.gps.LocationCallbacks;
import prompt.PromptEvent;

import com.milafen.kmbui.R;

/**
 * Forwards location callbacks to the RodsNewStatus screen.
 */
public final class GpsStatusListener implements LocationCallbacks {

	public final RodsNewStatus status;

	public GpsStatusListener(RodsNewStatus status) {
		this.status = status;
	}

    @Override
    public final void onLocationUnavailable() {

        status.showLocationError(status.getString(R.string.unable_retrieve_location));
    }

    @Override
    public final void onLocationReceived(String displayLocation) {

    	status.views.tvActualLocation.setText(displayLocation);
    }

    @Override
    public final void onGpsDisabled() {

        // GPS being off is not handled here. An ENABLE_GPS prompt is posted to the event
        // dispatcher instead.
        PromptEvent promptEvent = new PromptEvent(PromptEvent.PromptType.ENABLE_GPS);
        EventDispatcher.getInstance().post(promptEvent);
    }
}
