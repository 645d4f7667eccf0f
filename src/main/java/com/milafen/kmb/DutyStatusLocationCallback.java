/*
 * Passes location results to the SelectDutyStatus screen. A received location string is shown in
 * its actual-location field, a failure shows an error message, and disabled GPS posts an
 * ENABLE_GPS prompt on the default EventBus.
 */
package com.milafen.kmb;

import com.milafen.kmbui.R;

import app.gps.LocationCallbacks;
import location.PromptState;

public final class DutyStatusLocationCallback implements LocationCallbacks {
    public final SelectDutyStatus activity;

    public DutyStatusLocationCallback(SelectDutyStatus selectDutyStatus) {
        this.activity = selectDutyStatus;
    }

    @Override
    public final void onLocationUnavailable() {
        this.activity.showMessage(this.activity.getString(R.string.unable_retrieve_location));
    }

    @Override
    public final void onLocationReceived(String string) {
        this.activity.binding.tvActualLocation.setText(string);
    }

    @Override
    public final void onGpsDisabled() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new PromptState(PromptState.PromptType.ENABLE_GPS));
    }
}
