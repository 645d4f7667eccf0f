/*
 * Moves from USB device discovery to the general DeviceDiscovery screen. It cancels the dialog,
 * carries over the login-process marker, flags the redirect, finishes this activity and starts the
 * new one.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class UsbDiscoveryRedirectListener extends BaseActivity.BaseDialogClickListener {
    public final DeviceDiscoveryUSB usb;
    public UsbDiscoveryRedirectListener(DeviceDiscoveryUSB usb) { usb.super(); this.usb = usb; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        dialog.cancel();

        Intent redirectIntent = new Intent(usb, DeviceDiscovery.class);

        if(usb.getIntent().hasExtra(usb.getResources().getString(R.string.extra_isloginprocess))) {
            // The extra is put only when the incoming intent has it. The value put is that same
            // presence test, so it is always true here.
            redirectIntent.putExtra(
                    usb.getString(R.string.extra_isloginprocess),
                    usb.getIntent().hasExtra(usb.getResources().getString(R.string.extra_isloginprocess)));
        }

        // The redirect flag is set on every path, so DeviceDiscovery can tell it was reached from
        // tethered discovery.
        redirectIntent.putExtra(usb.getString(R.string.extra_isRedirectFromTetheredDiscovery), true);

        usb.finish();
        usb.startActivity(redirectIntent);
    }
}
