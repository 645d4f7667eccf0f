package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The yes button of the "discover new ELD hardware" question (an ELD is already configured):
 * asks the user to enable Bluetooth; the result arrives with request code 1, as for a first discovery.
 */
public final class DiscoverNewHardwareListener implements DialogInterface.OnClickListener {
    public final DeviceDiscovery activity;

    public DiscoverNewHardwareListener(DeviceDiscovery activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
    }
}
