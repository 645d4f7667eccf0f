/*
 * Drives an ELD over a USB tether by binding to USBTetheredService and passing every frame through
 * it. connect binds on first use, then asks the service to open the device. Readiness needs a
 * bound service, a connected device and an open serial port. Each send method checks readiness,
 * encodes its packet with the inherited encoder and writes it as hex text. receiveFrame returns
 * the service's bytes unchanged. disconnect closes the device, unbinds and clears the shared
 * service field.
 */
package bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import app.eventlog.EventRecord;
import app.eventlog.QueryResult;
import app.state.SessionState;

import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService;

import eobr.packets.BaseRule;
import eobr.packets.HttpClientHelper;
import eobr.packets.LogEntryRequest;
import eobr.packets.ShiftRecord;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * The Gen II protocol over the USB-tethered ELD. Frames travel through USBTetheredService, each as
 * ASCII: a backslash, the frame bytes as lowercase hex pairs, and a carriage return.
 */
public final class TetheredEobr extends AbstractEobrDevice {
    private static final String TAG = "TetheredEobr";

    /**
     * Set and cleared by the connection callbacks; other methods copy it to a local first, so a
     * disconnect between the null check and the use cannot null it mid-call.
     */
    public USBTetheredService service;
    private ServiceConnection serviceConnection;

    /**
     * Binds to USBTetheredService (waiting up to 5 s off the main thread) and asks it to open the
     * tethered device.
     */
    @Override
    public boolean connect(DeviceSettings deviceSettings) {
        if (isReady()) {
            return true;
        }
        if (service == null) {
            bind();
        }
        // Binding from the main thread does not wait, because the connection callback runs on that
        // same thread after this returns, so service is still null and this returns false; a later
        // call finds it bound.
        return service != null && service.connectDevice() && isReady();
    }

    private void bind() {
        final Context context = SessionState.appContext;
        final CountDownLatch bound = new CountDownLatch(1);
        // Drops the earlier connection so that a rebind never leaves two connections bound.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((USBTetheredService.LocalBinder) binder).getService();
                bound.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent(context, USBTetheredService.class);
        // The service is started as well as bound, so unbinding in disconnect does not by itself
        // end it.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                // The await result is ignored; on timeout, service simply stays null and connect
                // reports failure.
                bound.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.warn(TAG, "interrupted while binding USBTetheredService");
            }
        }
    }

    @Override
    public boolean isDeviceSupported(DeviceSettings deviceSettings) {
        return USBTetheredService.hasTetheredDevice();
    }

    @Override
    public int disconnect() {
        USBTetheredService current = service;
        if (current != null) {
            // The device is closed before unbinding, while the service reference is still usable.
            current.disconnect();
        }
        if (serviceConnection != null) {
            SessionState.appContext.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
        return 0;
    }

    @Override
    public boolean isReady() {
        USBTetheredService current = service;
        return current != null && current.deviceConnected && current.serialPort != null;
    }

    @Override
    public boolean isSocketConnected() {
        return isReady();
    }

    @Override
    public ArrayList<QueryResult<EventRecord>> getPendingRequests() {
        // Returns null rather than an empty list.
        return null;
    }

    private boolean write(byte[] frame) {
        USBTetheredService current = service;
        if (current == null) {
            return false;
        }
        // Capacity is two hex digits per byte plus the backslash and carriage return; frame {0x1A,
        // (byte) 0xF0} becomes the 6 characters "\1af0\r".
        StringBuilder text = new StringBuilder(frame.length * 2 + 2).append('\\');
        for (byte b : frame) {
            // The & 0x0F masks the sign extension of negative bytes: (byte) 0xF0 >> 4 is -1, and
            // masking gives 15, written 'f'.
            text.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        text.append('\r');
        byte[] ascii = text.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        // Success requires the service to report every ASCII byte written.
        return current.writeBytes(ascii) == ascii.length;
    }

    @Override
    public boolean sendFrame(BaseRule rule) {
        return isReady() && write(encodeDataPacket(rule));
    }

    /**
     * One decoded frame; {0, 0} when the device sent nothing within the read timeout.
     */
    @Override
    public byte[] receiveFrame() {
        USBTetheredService current = service;
        byte[] frame = current != null ? current.readBytes() : null;
        // A missing read, or one shorter than two bytes, becomes {0, 0}, so callers never get
        // null.
        if (frame == null || frame.length < 2) {
            return new byte[]{0, 0};
        }
        return frame;
    }

    @Override
    public boolean sendPacket(LogEntryRequest request) {
        return isReady() && write(encodeDriverPacket(request));
    }

    @Override
    public boolean sendBulkData(HttpClientHelper block) {
        // The block size comes from the shared static on AbstractEobrDevice, not from the block.
        return isReady() && write(encodeFirmwareBlockPacket(block, AbstractEobrDevice.firmwareBlockSize));
    }

    @Override
    public boolean sendIndexedBulkData(ShiftRecord record, int frameSize) {
        return isReady() && write(encodeEobrPacket(record, frameSize));
    }
}
