/*
 * Handles location callbacks for the new-status screen. An unavailable location shows a long
 * toast, a received location fills the actual-location field, and disabled GPS posts an enable-GPS
 * prompt on the default EventBus.
 */
package com.milafen.kmb;

import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import app.gps.LocationCallbacks;
import location.PromptState;

import com.milafen.kmbui.R;

public final class GpsStatusListener implements LocationCallbacks {

	public final RodsNewStatus status;

	public GpsStatusListener(RodsNewStatus status) {
		this.status = status;
	}

    @Override
    public final void onLocationUnavailable() {

        Toast.makeText(status, status.getString(R.string.unable_retrieve_location), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onLocationReceived(String displayLocation) {

    	status.views.tvActualLocation.setText(displayLocation);
    }

    @Override
    public final void onGpsDisabled() {

        EventBus.getDefault().post(new PromptState(PromptState.PromptType.ENABLE_GPS));
    }
}
