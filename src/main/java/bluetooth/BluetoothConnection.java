/*
 * Drives a device link over an Android BluetoothSocket. connect resolves the address through the
 * adapter and opens the socket on a single-thread executor. Each send method writes one encoded
 * packet, and receiveFrame assembles one length-prefixed reply from a background reader thread.
 * All five send and receive calls synchronize on the static LOCK, so no two of them run at once,
 * even across instances. The socket, executor and reader fields are shared state: disconnect and
 * closeSocket2 clear the socket and stop the executor, and a reader is created on demand and
 * dropped once a frame completes or isSocketConnected succeeds.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import app.timesync.DeviceTimeKeeper;

import eobr.packets.BaseRule;
import eobr.packets.HttpClientHelper;
import eobr.packets.LogEntryRequest;
import eobr.packets.ShiftRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import logging.Logger;

import app.eventlog.QueryResult;
import app.eventlog.EventRecord;

public final class BluetoothConnection extends AbstractEobrDevice {

    /**
     * Static, so it serializes frame traffic across every instance, not just this one, and most
     * send methods keep holding it through their 100 ms pause.
     */
    public static final Object LOCK = new Object();

    /**
     * A new executor is created by each connect attempt to run the blocking socket connect;
     * disconnect, closeSocket2 and an address switch in connect shut it down.
     */
    public ExecutorService executorService;
    /**
     * Null whenever no link is open; connect is the only method that assigns a new socket here.
     */
    public BluetoothSocket bluetoothSocket = null;
    /**
     * Started lazily by receiveFrame on the current socket; set to null after a complete frame or
     * a successful isSocketConnected, so the next read starts a new one.
     */
    public connector.ReaderThread readerThread = null;

    /**
     * When not set beforehand, the first connect takes the default adapter and caches it here.
     */
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Closes the streams and the socket. Returns 255 when closing the socket fails, 0 otherwise.
     */
    @Override
    public final int disconnect() {
        // Each stream close is tried on its own, so a failure on one still lets the other and the
        // socket close run.
        BluetoothSocket socket = this.bluetoothSocket;
        if (socket != null) {
            try {
                try {
                    socket.getInputStream().close();
                } catch (Exception ignored) {
                }
                try {
                    this.bluetoothSocket.getOutputStream().close();
                } catch (Exception ignored) {
                }
                try {
                    BluetoothSocket current = this.bluetoothSocket;
                    // A socket that is not connected is left unclosed, but the field is still
                    // cleared in the finally block.
                    if (current != null && current.isConnected()) {
                        this.bluetoothSocket.close();
                    }
                    return 0;
                } catch (IOException e) {
                    return 255;
                }
            } finally {
                // Runs on every path, including the returns above, so after disconnect isReady is
                // false and shutdownNow interrupts any pending connect task.
                this.bluetoothSocket = null;
                ExecutorService executor = this.executorService;
                if (executor != null) {
                    executor.shutdownNow();
                }
            }
        }
        return 0;
    }

    @Override
    public final boolean sendFrame(BaseRule baseRule) {
        // Holding LOCK through the write and the 100 ms pause means no other locked call from any
        // caller starts until 100 ms after this frame is flushed.
        synchronized (LOCK) {
            BluetoothSocket socket = this.bluetoothSocket;
            if (socket != null && socket.isConnected()) {
                try {
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(encodeDataPacket(baseRule));
                    outputStream.flush();
                    try {
                        // An interrupt during the pause is restored on the thread, and the call still
                        // reports success because the frame was already flushed.
                        Thread.sleep(100L);
                    } catch (InterruptedException unused) {
                        Thread.currentThread().interrupt();
                    }
                    return true;
                } catch (IOException unused2) {
                }
            }
            // A missing or unconnected socket and a write failure both give false, with nothing
            // logged.
            return false;
        }
    }

    @Override
    public final byte[] receiveFrame() {
        // 258 bytes covers the two header bytes plus the largest length byte, 255, with one byte
        // to spare.
        byte[] chunk = new byte[258];
        byte[] frame = new byte[258];
        synchronized (LOCK) {
            boolean complete = false;
            if (isReady()) {
                connector.ReaderThread reader = this.readerThread;
                // A reader left over from an earlier incomplete call is reused rather than
                // replaced.
                if (reader == null || reader.finished) {
                    this.readerThread = new connector.ReaderThread(this.bluetoothSocket);
                    this.readerThread.start();
                }
                boolean interrupted = false;
                int received = 0;
                int expectedLength = -1;
                // With nothing to read, this polls every 5 ms while holding LOCK until a frame
                // completes, 5 seconds pass (as connect waits for a bonded device), the sleep is
                // interrupted or the thread is interrupted.
                long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5L);
                while (!complete && !interrupted && this.readerThread != null
                        && !Thread.currentThread().isInterrupted() && System.currentTimeMillis() < deadline) {
                    int count = this.readerThread.read(chunk);
                    if (count <= 0) {
                        try {
                            Thread.sleep(5L);
                        } catch (InterruptedException e) {
                            interrupted = true;
                        }
                        continue;
                    }
                    // Bytes that would land past index 257 are dropped, but received still counts
                    // them, so an overlong reply still completes.
                    for (int k = 0; k < count; k++) {
                        int index = k + received;
                        if (index < 258) {
                            frame[index] = chunk[k];
                        }
                    }
                    received += count;
                    // The second byte gives the number of bytes that follow the first two
                    if (expectedLength == -1 && received > 1) {
                        expectedLength = frame[1] & 0xff;
                    }
                    // For example, frame[1] = 0x10 gives expectedLength 16, and the frame
                    // completes once 18 bytes have arrived; 0xFF gives 255 and needs 257 bytes.
                    if (!complete && expectedLength >= 0 && received >= expectedLength + 2) {
                        complete = true;
                    }
                    if (!complete) {
                        this.readerThread.setContinueReading(true);
                    }
                }
            }
            // Only a complete frame drops the reader, so the next call starts a fresh one. On
            // interrupt, timeout or a socket that is not ready, the zeroed or partly filled buffer
            // is returned anyway, and the caller cannot tell the difference from the result.
            if (complete) {
                this.readerThread.setContinueReading(false);
                this.readerThread = null;
            }
            return frame;
        }
    }

    @Override
    public final boolean sendPacket(LogEntryRequest logEntryRequest) {
        // Same write, flush and 100 ms pause as sendFrame, but the bytes come from
        // encodeDriverPacket.
        synchronized (LOCK) {
            BluetoothSocket socket = this.bluetoothSocket;
            if (socket != null && socket.isConnected()) {
                try {
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(encodeDriverPacket(logEntryRequest));
                    outputStream.flush();
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException unused) {
                        Thread.currentThread().interrupt();
                    }
                    return true;
                } catch (IOException unused2) {
                }
            }
            return false;
        }
    }

    @Override
    public final boolean sendBulkData(HttpClientHelper httpClientHelper) {
        // Read before LOCK is taken, so the block size is whatever the static field holds when the
        // call begins.
        int firmwareBlockSize = AbstractEobrDevice.firmwareBlockSize;
        synchronized (LOCK) {
            BluetoothSocket socket = this.bluetoothSocket;
            if (socket != null && socket.isConnected()) {
                try {
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(encodeFirmwareBlockPacket(httpClientHelper, firmwareBlockSize));
                    // Unlike the other sends, no pause follows this write, so the next locked call
                    // can write at once.
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    Logger.errorThrowable("Comm", e, "Error on sending BT sendBulkData");
                }
            }
            return false;
        }
    }

    @Override
    public final boolean sendIndexedBulkData(ShiftRecord shiftRecord, int i) {
        Logger.debug("BluetoothGenII", "sendBulkData");
        synchronized (LOCK) {
            BluetoothSocket socket = this.bluetoothSocket;
            if (socket != null && socket.isConnected()) {
                try {
                    OutputStream outputStream = socket.getOutputStream();
                    // The index is handed to encodeEobrPacket together with the record.
                    outputStream.write(encodeEobrPacket(shiftRecord, i));
                    outputStream.flush();
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException unused) {
                        Thread.currentThread().interrupt();
                    }
                    return true;
                } catch (IOException e) {
                    Logger.error("Comm", "Error on sending BT sendBulkData");
                    Logger.error("Comm", e.getMessage());
                }
            }
            return false;
        }
    }

    @Override
    public final boolean connect(DeviceSettings deviceSettings) {
        String str = deviceSettings.address;
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A disabled adapter fails at once and leaves the current socket untouched.
        if (!this.bluetoothAdapter.isEnabled()) {
            return false;
        }
        boolean z = false;
        BluetoothSocket socket = this.bluetoothSocket;
        if (socket != null) {
            // A socket to the same address is kept, but z is provisional: it is recomputed below
            // if that socket is no longer connected.
            if (socket.getRemoteDevice().getAddress().equals(str)) {
                z = true;
            } else {
                try {
                    // A socket to another address is closed and its executor stopped before a new
                    // connection is tried.
                    this.bluetoothSocket.close();
                } catch (IOException e) {
                    Logger.error("UnhandledCatch", e.getMessage() + ": " + Log.getStackTraceString(e));
                }
                this.bluetoothSocket = null;
                ExecutorService oldExecutor = this.executorService;
                if (oldExecutor != null) {
                    oldExecutor.shutdownNow();
                }
            }
        }
        if (!isReady()) {
            BluetoothAdapter adapter = this.bluetoothAdapter;
            if (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
            BluetoothDevice remoteDevice = adapter.getRemoteDevice(str);
            // Discovery is cancelled before connecting, because an active discovery slows
            // Bluetooth connections.
            adapter.cancelDiscovery();
            if (remoteDevice != null) {
                Logger.debug("a", String.format("SetupAndOpenBluetoothSocket. About to connect socket to address: %s name: %s", remoteDevice.getAddress(), remoteDevice.getName()));
            }
            BluetoothSocket bluetoothSocket2 = this.bluetoothSocket;
            if (bluetoothSocket2 != null && bluetoothSocket2.isConnected()) {
                bluetoothSocket2 = this.bluetoothSocket;
            } else {
                // Clears any stale socket and executor so the new attempt starts from an empty
                // state.
                disconnect();
                connector.ConnectCallable connectCallable = new connector.ConnectCallable(remoteDevice);
                // The blocking connect runs on its own thread, so its wait can be bounded with
                // Future.get.
                this.executorService = Executors.newSingleThreadExecutor();
                Future submit = this.executorService.submit(connectCallable);
                try {
                    // 12 is BluetoothDevice.BOND_BONDED
                    if (remoteDevice.getBondState() != 12) {
                        // For a device that is not bonded, the wait has no time limit; bonded
                        // devices get 5 seconds below.
                        this.bluetoothSocket = (BluetoothSocket) submit.get();
                    } else {
                        this.bluetoothSocket = (BluetoothSocket) submit.get(5L, TimeUnit.SECONDS);
                    }
                } catch (TimeoutException unused) {
                    Logger.warn("a", "ConnectToBTSocket() TimeoutException()");
                    // cancel(true) interrupts the connect task, and closeSocket2 then also closes
                    // the socket held by the callable.
                    submit.cancel(true);
                    closeSocket2(connectCallable);
                } catch (Exception e2) {
                    Log.i("a", "ConnectToBTSocket() Exception ", e2);
                    closeSocket2(connectCallable);
                }
                BluetoothSocket bluetoothSocket3 = this.bluetoothSocket;
                // A socket returned without a connection is torn down too; closeSocket2 calls
                // disconnect, which nulls the field, so connect then returns false.
                if (bluetoothSocket3 != null && !bluetoothSocket3.isConnected()) {
                    closeSocket2(connectCallable);
                }
                bluetoothSocket2 = this.bluetoothSocket;
            }
            this.bluetoothSocket = bluetoothSocket2;
            // True only when a socket is still in the field after every failure path has had the
            // chance to clear it.
            z = bluetoothSocket2 != null;
        }
        return z;
    }

    @Override
    public final boolean isReady() {
        BluetoothSocket socket = this.bluetoothSocket;
        return socket != null && socket.isConnected();
    }

    @Override
    public final boolean isSocketConnected() {
        BluetoothSocket socket = this.bluetoothSocket;
        boolean z;
        if (socket == null || !socket.isConnected()) {
            z = false;
        } else {
            z = true;
            // A successful check drops the reader reference, so the next receiveFrame starts a new
            // reader on the socket.
            this.readerThread = null;
        }
        if (z) {
            Logger.debug("BTComm", String.format("BTReconnect:  %s:  VerifySocketConnection successful",
                    ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toString()));
        } else {
            Logger.debug("BTComm", String.format("BTReconnect:  %s:  VerifySocketConnection failed",
                    ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toString()));
        }
        return z;
    }

    @Override
    public final ArrayList<QueryResult<EventRecord>> getPendingRequests() {
        // Returns null, not an empty list, so callers must check for null.
        return null;
    }

    @Override
    public final boolean isDeviceSupported(DeviceSettings deviceSettings) {
        // Accepts any settings.
        return true;
    }

    /**
     * Teardown after a failed connect: disconnect clears the field, then the callable's own socket
     * is closed and nulled, since it may not be the one stored in the field.
     */
    public final void closeSocket2(connector.ConnectCallable callable) {
        disconnect();
        String str = connector.ConnectCallable.TAG;
        try {
            callable.socket.close();
            callable.socket = null;
            Logger.debug(str, "ConnectionBluetoothThread: closeSocket()");
        } catch (IOException e) {
            Logger.debugThrowable(str, e, "ConnectionBluetoothThread: closeSocket() failed");
        }
        ExecutorService executor = this.executorService;
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
