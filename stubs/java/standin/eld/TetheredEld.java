/*
 * STAND-IN, not part of the app: a plain stand-in for the wired (USB-tethered) ELD. It is GenIIEld's
 * vehicle and answers behind the tethered framing that USBTetheredService reads and writes: each
 * frame travels as ASCII, a backslash, the frame's bytes as lowercase hex pairs, and a carriage
 * return. It talks over a pair of byte streams, so a test can join it to the bulk endpoints of a
 * Robolectric-shadowed USB connection.
 */
package standin.eld;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class TetheredEld {
    /** The vehicle and its answers. */
    public final GenIIEld eld;

    private volatile boolean running;
    private Thread thread;

    public TetheredEld(GenIIEld eld) {
        this.eld = eld;
    }

    /** Answers frames read from fromApp on its own thread until stop. */
    public void start(final InputStream fromApp, final OutputStream toApp) {
        running = true;
        thread = new Thread(() -> serve(fromApp, toApp), "TetheredEld");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void serve(InputStream in, OutputStream out) {
        StringBuilder text = new StringBuilder();
        try {
            for (int c; running && (c = in.read()) >= 0; ) {
                if (c == '\\') {
                    text.setLength(0);
                } else if (c != '\r') {
                    text.append((char) c);
                } else if (text.length() >= 4) {
                    byte[] frame = decode(text);
                    byte[] payload = new byte[frame.length - 2];
                    System.arraycopy(frame, 2, payload, 0, payload.length);
                    byte[] reply = eld.answer(frame[0] & 0xFF, payload);
                    if (reply != null) {
                        out.write(encode(reply));
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            // the link is gone (cable pulled or stopped)
        }
    }

    private static byte[] decode(CharSequence hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.subSequence(2 * i, 2 * i + 2).toString(), 16);
        }
        return bytes;
    }

    private static byte[] encode(byte[] frame) {
        StringBuilder text = new StringBuilder("\\");
        for (byte b : frame) {
            text.append(String.format("%02x", b & 0xFF));
        }
        return text.append('\r').toString().getBytes(StandardCharsets.US_ASCII);
    }
}
