/*
 * Toggles a Bluetooth device scan from a dialog button. Once scan permission is confirmed, it
 * refreshes the device list and registers the discovery receiver only once. It then either starts
 * discovery with a delayed follow-up or cancels the scan that is pending. The discovering and
 * pending-selection flags on the activity carry this state from one click to the next.
 */
package com.milafen.kmb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.milafen.kmb.share.BaseActivity;

public final class BluetoothScanDialogListener extends BaseActivity.BaseDialogClickListener {

    public final DeviceDiscovery discovery;

    public BluetoothScanDialogListener(DeviceDiscovery discovery) {
        // The discovery activity is the outer instance for the inner base listener class.
        discovery.super();
        this.discovery = discovery;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                        int which) {
        super.onClick(dialog, which);

        // The scan permission is only required on Android 12 and later
        boolean hasPermission = ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
                (ContextCompat.checkSelfPermission(discovery, "android.permission.BLUETOOTH_SCAN"))
                        == PackageManager.PERMISSION_GRANTED);

        if (hasPermission) {
        	discovery.updateDeviceList(false);

            // The discovering flag keeps the receiver for found, started and finished events from
            // being registered again on later clicks.
            if (!discovery.isDiscovering()) {
                IntentFilter filter = new IntentFilter();

                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                discovery.registerReceiver(discovery.getDiscoveryReceiver(), filter);
                discovery.setDiscovering(true);
            }

            // The pending flag makes the button a toggle. The first click posts ActionRunnable
            // kind 1 to run after 10000 ms, which is 10 seconds, and starts discovery. The next
            // click clears the flag and cancels discovery.
            if (!discovery.isPendingSelection()) {
                discovery.getHandler().postDelayed(new ActionRunnable(discovery, 1), 10000);
                discovery.setPendingSelection(true);

                discovery.getBluetoothAdapter().startDiscovery();
            } else {
                discovery.setPendingSelection(false);
                discovery.getBluetoothAdapter().cancelDiscovery();
            }
        }
    }
}
