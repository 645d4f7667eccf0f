package com.milafen.kmb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Test helper: a stand-in USB device joined to Robolectric's UsbManager, for a test class with
 * {@code @Config(shadows = UsbEld.class)}. {@link #attach} plugs in a CDC device (a communication
 * interface and a CDC-data interface with bulk IN and OUT endpoints, as usbserial.CdcDriver looks
 * for them), its permission granted. The device's connection carries the bulk transfers to the
 * stand-in (Robolectric's own connection shadow only loops them back): what the app writes on the
 * OUT endpoint the stand-in reads from {@link #fromApp}, what it writes to {@link #toApp} the app
 * reads on the IN endpoint. {@link #detach} pulls the cable.
 */
@Implements(UsbDeviceConnection.class)
public class UsbEld extends ShadowUsbDeviceConnection {
    private static Pipe toDevice = new Pipe();
    private static Pipe toApp = new Pipe();

    /** Plugs the device in (the tablet supports USB devices); the app has the user's permission for it. */
    static UsbDevice attach(int vendorId, int productId, String manufacturer, String product, String serial) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_ACCESSORY, true);
        UsbDevice device = cdcDevice(vendorId, productId, manufacturer, product, serial);
        toDevice = new Pipe();
        toApp = new Pipe();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** A CDC serial device: a communication interface and a CDC-data interface with bulk IN and OUT endpoints. */
    static UsbDevice cdcDevice(int vendorId, int productId, String manufacturer, String product, String serial) {
        UsbInterface control = new UsbInterface(0, 0, "CDC control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "CDC", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, UsbConstants.USB_CLASS_COMM,
                0, 0, manufacturer, product, "1.0", new UsbConfiguration[]{configuration}, serial,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    /** The cable pulled: the device leaves the USB manager, its link closes and Android tells the app. */
    static void detach(UsbDevice device) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        toDevice.close();
        toApp.close();
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** What the app writes to the device. */
    static InputStream fromApp() {
        return toDevice.input();
    }

    /** What the device sends the app. */
    static OutputStream toApp() {
        return toApp.output();
    }

    /** The app's service for the device, created as Android creates it when the app binds it. */
    static <T extends Service> T boundService(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(new Intent()));
        return service;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                ? toApp.take(buffer, offset, length, timeout) : toDevice.put(buffer, offset, length);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /** Bytes one way over the cable; a transfer on a pulled cable fails (-1). */
    private static final class Pipe {
        private byte[] bytes = new byte[0];
        private boolean closed;

        synchronized int put(byte[] data, int offset, int length) {
            if (closed) {
                return -1;
            }
            byte[] more = java.util.Arrays.copyOf(bytes, bytes.length + length);
            System.arraycopy(data, offset, more, bytes.length, length);
            bytes = more;
            notifyAll();
            return length;
        }

        /** Waits up to timeout ms (0: without limit) for bytes; 0 when none came. */
        synchronized int take(byte[] buffer, int offset, int length, int timeout) {
            long end = System.currentTimeMillis() + timeout;
            try {
                while (!closed && bytes.length == 0 && (timeout == 0 || System.currentTimeMillis() < end)) {
                    wait(timeout == 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (closed) {
                return -1;
            }
            int n = Math.min(length, bytes.length);
            System.arraycopy(bytes, 0, buffer, offset, n);
            bytes = java.util.Arrays.copyOfRange(bytes, n, bytes.length);
            return n;
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }

        InputStream input() {
            return new InputStream() {
                @Override
                public int read() {
                    byte[] one = new byte[1];
                    return take(one, 0, 1, 0) == 1 ? one[0] & 0xFF : -1;
                }
            };
        }

        OutputStream output() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] data, int offset, int length) throws IOException {
                    if (put(data, offset, length) < 0) {
                        throw new IOException("cable pulled");
                    }
                }
            };
        }
    }
}
