package com.milafen.kmb;

import location.PromptState;

import presenters.LocationCallbacks;

public final class LogoutLocationCallback implements LocationCallbacks {
    public final Logout logout;

    public LogoutLocationCallback(Logout logout) {
        this.logout = logout;
    }

    @Override
    public final void showLocationStatus(String status) {
        this.logout.binding.locationText.setText(status);
    }

    @Override
    public final void onLocationFailed() {
        this.logout.showMessage(this.logout.getString(com.milafen.kmbui.R.string.unable_retrieve_location));
    }

    @Override
    public final void requestGpsEnable() {
        // Posts a GPS-enable prompt state instead of asking the user directly from this callback.
        b8.b_2.b().e(new PromptState(PromptState.PromptType.ENABLE_GPS));
    }
}
