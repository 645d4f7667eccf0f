/*
 * Dialog button listener for device discovery. It runs the base dialog handling and then connects
 * the device currently selected in the DeviceDiscovery screen.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class DiscoveryCancelListener extends BaseActivity.BaseDialogClickListener {
    public final DeviceDiscovery discovery;

    public DiscoveryCancelListener(DeviceDiscovery deviceDiscovery) {
        deviceDiscovery.super();
        this.discovery = deviceDiscovery;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        this.discovery.connectSelectedDevice();
    }
}
