/*
 * Dialog button listener that picks a wired discovery screen for the DeviceDiscovery activity. The
 * choice depends on whether viewModel.isSelected marks a login process. During login the screen is
 * started with an intent carrying that flag; otherwise it is started through launchActivity.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;
import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService;
import com.milafen.kmbui.R;

import app.rules.MessageSeverity;
import app.state.SessionState;

/**
 * Opens the wired discovery screen for whichever device is connected. A SelraLin device is tried
 * first, and only when the company config enables SelraLin; otherwise a USB tethered device is used.
 */
public final class UsbDiscoveryDialogListener extends BaseActivity.BaseDialogClickListener {
    public final DeviceDiscovery discovery;

    public UsbDiscoveryDialogListener(DeviceDiscovery deviceDiscovery) {
        deviceDiscovery.super();
        this.discovery = deviceDiscovery;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        DeviceDiscovery deviceDiscovery = this.discovery;
        boolean isLoginProcess = deviceDiscovery.viewModel.isSelected;
        Class cls = null;
        // True only when the company config enables SelraLin and a SelraLin USB device is
        // connected. If either is missing, the choice falls through to the tethered-device check.
        boolean isEnabledAndExists = SessionState.getInstance().getCompanyConfig().getIsSelralinEnabled() && SelralinUsbService.isDeviceConnected();
        if (isLoginProcess) {
            if (isEnabledAndExists) {
                cls = DeviceDiscoverySelraLin.class;
            } else if (USBTetheredService.hasTetheredDevice()) {
                cls = DeviceDiscoveryUSB.class;
            } else {
                // During login, having neither device shows an error status and starts nothing.
                deviceDiscovery.showStatus(deviceDiscovery.getString(R.string.msg_failed_wired_connection), MessageSeverity.ERROR);
            }
            if (cls != null) {
                Intent intent = new Intent(deviceDiscovery, cls);
                // The extra always carries true here, since this branch runs only when isSelected
                // is true.
                intent.putExtra(deviceDiscovery.getString(R.string.extra_isloginprocess), deviceDiscovery.viewModel.isSelected);
                deviceDiscovery.startActivity(intent);
                return;
            }
            return;
        }
        // Outside login, having neither device does nothing and shows no status.
        if (isEnabledAndExists) {
            deviceDiscovery.launchActivity(DeviceDiscoverySelraLin.class);
        } else if (USBTetheredService.hasTetheredDevice()) {
            deviceDiscovery.launchActivity(DeviceDiscoveryUSB.class);
        }
    }
}
