/*
 * Passes the results of a location lookup to the border screen. A found location fills the
 * actual-location field, and a failure shows a toast. Disabled GPS posts an ENABLE_GPS prompt on
 * the default EventBus for subscribers to handle.
 */
package com.milafen.kmb;

import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import app.gps.LocationCallbacks;

import location.PromptState;

import com.milafen.kmbui.R;

public final class GpsStatusCallbacks implements LocationCallbacks {
    public final RodsBorder border;

    public GpsStatusCallbacks(RodsBorder border) {
        this.border = border;
    }

    @Override
    public void onLocationReceived(String string) {
        this.border.binding.editActualLocation.setText(string);
    }

    @Override
    public void onLocationUnavailable() {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.border, this.border.getString(R.string.unable_retrieve_location), 1).show();
    }

    @Override
    public void onGpsDisabled() {
        EventBus.getDefault().post(new PromptState(PromptState.PromptType.ENABLE_GPS));
    }
}
