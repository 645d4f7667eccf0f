package com.milafen.kmb;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import standin.eld.SelralinBox;

/**
 * Test helper: the stand-in Selralin box (standin.eld.SelralinBox) plugged into the tablet as a
 * USB CDC serial device, through Robolectric's UsbManager. A test class that uses it names the two
 * shadows below in its @Config(shadows = {SelralinUsb.Link.class, SelralinUsb.PermissionDialog.class}).
 */
final class SelralinUsb {
    /** The box at the far end of the cable. */
    static volatile SelralinBox box;

    private SelralinUsb() {
    }

    /** The cable: bulk writes to the OUT endpoint reach the box, bulk reads take what the box sent. */
    @Implements(UsbDeviceConnection.class)
    public static class Link extends ShadowUsbDeviceConnection {
        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                box.fromHost(buffer, length);
                return length;
            }
            return box.toHost(buffer, length, timeout);
        }
    }

    /** Android's USB permission dialog, where the driver taps OK: the permission is granted and the app's result intent sent. */
    @Implements(UsbManager.class)
    public static class PermissionDialog extends ShadowUsbManager {
        static int asked;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) throws PendingIntent.CanceledException {
            asked++;
            grantPermission(device);
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        }
    }

    /** Plugs the box in: a CDC device, not yet permitted to the app. */
    static UsbDevice plugIn(SelralinBox selralinBox) {
        box = selralinBox;
        UsbDevice device = UsbEld.cdcDevice(0x2B6F, 0x0101, "Selralin", "Selralin box", selralinBox.serialNumber);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        return device;
    }
}
