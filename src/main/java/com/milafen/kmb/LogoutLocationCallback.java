/*
 * Location callbacks for the Logout screen: a received status string goes into the actual-location
 * text, an unavailable location shows an error message, and disabled GPS posts a prompt request on
 * the default EventBus.
 */
package com.milafen.kmb;

import location.PromptState;

import app.gps.LocationCallbacks;

public final class LogoutLocationCallback implements LocationCallbacks {
    public final Logout logout;

    public LogoutLocationCallback(Logout logout) {
        this.logout = logout;
    }

    @Override
    public final void onLocationReceived(String status) {
        this.logout.binding.tvActualLocation.setText(status);
    }

    @Override
    public final void onLocationUnavailable() {
        this.logout.showMessage(this.logout.getString(com.milafen.kmbui.R.string.unable_retrieve_location));
    }

    @Override
    public final void onGpsDisabled() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new PromptState(PromptState.PromptType.ENABLE_GPS));
    }
}
