package connector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Opens the RFCOMM serial-port socket to an ELD. Run on an executor so the caller can give up
 * after a timeout; the socket stays in {@link #socket} so a timed-out attempt can be closed.
 */
public final class ConnectCallable implements Callable<BluetoothSocket> {
    public static final String TAG = "ConnectionBluetoothThread";

    /**
     * The Bluetooth Serial Port Profile service.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    public volatile BluetoothSocket socket;

    public ConnectCallable(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public BluetoothSocket call() throws IOException {
        this.socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        this.socket.connect();
        return this.socket;
    }
}
