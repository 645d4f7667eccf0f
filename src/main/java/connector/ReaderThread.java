package connector;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a socket on its own thread, one blocking read at a time. After each read it waits until
 * the caller has taken the bytes with {@link #read} and asks for more with
 * setContinueReading(true); setContinueReading(false) ends the thread, so it never swallows bytes
 * of a later frame. {@link #finished} turns true when the thread has ended.
 */
public final class ReaderThread extends Thread {
    private final BluetoothSocket socket;
    private final byte[] buffer = new byte[258];
    private int available = 0;
    private boolean continueReading = true;
    public volatile boolean finished = false;

    public ReaderThread(BluetoothSocket socket) {
        super("BTReader");
        this.socket = socket;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            while (true) {
                synchronized (this) {
                    while (!continueReading || available > 0) {
                        if (finished) {
                            return;
                        }
                        wait();
                    }
                    continueReading = false;
                }
                int count = in.read(buffer, 0, buffer.length);
                synchronized (this) {
                    if (count < 0) {
                        return;
                    }
                    available = count;
                }
            }
        } catch (IOException | InterruptedException e) {
            // the socket closed or the reader was stopped
        } finally {
            finished = true;
        }
    }

    /**
     * Copies the bytes read since the last call into dst and returns their count, 0 when none.
     */
    public synchronized int read(byte[] dst) {
        int count = Math.min(available, dst.length);
        System.arraycopy(buffer, 0, dst, 0, count);
        available = 0;
        notifyAll();
        return count;
    }

    public synchronized void setContinueReading(boolean value) {
        if (value) {
            continueReading = true;
        } else {
            finished = true;
        }
        notifyAll();
    }
}
