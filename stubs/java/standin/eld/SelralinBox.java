/*
 * STAND-IN, not part of the app: a plain stand-in for the Selralin vehicle box the app reads over
 * USB serial (SelralinUsbService, SelralinProtocol). It is not a rebuilt device. It keeps a small
 * state of its own (ignition, speed, odometer, engine hours, clock, serial number) and speaks the
 * frames the app's protocol reads and writes, 0x02 type length data ck0 ck1 0x03 (built with the
 * app's SelralinProtocol.buildFrame, checked with its checksum): it answers the 0x55 sync byte with
 * a 0x01 handshake, takes the 0x81 confirmation, then reports its telemetry (0x20 and 0x21) each
 * time its clock moves on, and counts the 0x84 acks. A test joins it to a Robolectric-shadowed
 * UsbDeviceConnection (bytes the app writes go to fromHost, bytes it reads come from toHost).
 */
package standin.eld;

import app.selralin.SelralinProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SelralinBox {
    /** The box's clock counts seconds from 2002-01-01 UTC. */
    private static final long EPOCH_2002_SECONDS = 1009843200L;
    /** Speed, in km/h, from which the box reports the vehicle moving (status bit 16; bit 32 when stopped). */
    public static final float MOVING_SPEED_KPH = 8.0f;

    /** Twelve ASCII characters, as the box reports them. */
    public String serialNumber = "G7SIM0000001";
    public int deviceId = 0x5E1;

    private boolean ignition;
    private float speedKph;
    private float odometerKm;
    private float engineHours;
    private int tripSeconds;
    private long nowMillis = System.currentTimeMillis() / 1000L * 1000L;
    private boolean confirmed;
    /** 0x84 acks the app sent. */
    public int acks;

    private final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private byte[] partial;

    public SelralinBox(float odometerKm, float engineHours) {
        this.odometerKm = odometerKm;
        this.engineHours = engineHours;
    }

    // ---- vehicle side ----

    public synchronized void setIgnition(boolean on) {
        ignition = on;
        if (!on) {
            speedKph = 0;
            tripSeconds = 0;
        }
    }

    public synchronized void setSpeed(float kph) {
        speedKph = kph;
    }

    public synchronized long now() {
        return nowMillis;
    }

    /** Time passes on the vehicle; a confirmed box then reports its telemetry. */
    public synchronized void advance(int seconds) {
        nowMillis += seconds * 1000L;
        odometerKm += speedKph * seconds / 3600.0f;
        if (ignition) {
            engineHours += seconds / 3600.0f;
            tripSeconds += seconds;
        }
        if (confirmed) {
            toHost.add(SelralinProtocol.buildFrame(null, (byte) 0x20, record(20)));
            toHost.add(SelralinProtocol.buildFrame(null, (byte) 0x21, record(52)));
        }
    }

    /** The record's fields, little-endian, as their offsets in the frame less its 3 header bytes. */
    private byte[] record(int size) {
        ByteBuffer data = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
        boolean moving = speedKph >= MOVING_SPEED_KPH;
        data.putInt((int) (nowMillis / 1000L - EPOCH_2002_SECONDS));
        data.putInt(468000000).putInt(-921000000); // Duluth, degrees times 10^7
        data.put((byte) Math.round(speedKph));
        data.putShort((short) (ignition ? 1400 * 4 : 0));
        data.putInt(Math.round(odometerKm * 10));
        data.put((byte) (1 | (ignition ? 2 : 0) | 4 | 8 | (moving ? 16 : 32)));
        data.putInt(0); // trip odometer
        data.putInt(Math.round(engineHours * 10));
        data.putInt(tripSeconds);
        data.putInt(deviceId);
        data.putInt(0); // driver id
        data.put(serialNumber.getBytes(StandardCharsets.US_ASCII), 0, 12);
        return Arrays.copyOf(data.array(), size);
    }

    // ---- link side ----

    /** Bytes the app wrote to the box. */
    public synchronized void fromHost(byte[] bytes, int length) {
        if (length == 1 && bytes[0] == 0x55) {
            toHost.add(SelralinProtocol.buildFrame(null, (byte) 0x01, new byte[0]));
            return;
        }
        if (length < 6 || bytes[0] != 0x02 || bytes[length - 1] != 0x03
                || !Arrays.equals(SelralinProtocol.checksum(length - 3, bytes), new byte[]{bytes[length - 3], bytes[length - 2]})) {
            return;
        }
        if (bytes[1] == (byte) 0x81) {
            confirmed = true;
            advance(0); // the box reports as soon as the app has confirmed
        } else if (bytes[1] == (byte) 0x84) {
            acks++;
        }
    }

    /** Up to length bytes for the app, waiting up to timeoutMs for some; 0 when none came. */
    public int toHost(byte[] buffer, int length, int timeoutMs) {
        byte[] next = partial;
        partial = null;
        if (next == null) {
            try {
                next = toHost.poll(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (next == null) {
                return 0;
            }
        }
        int count = Math.min(length, next.length);
        System.arraycopy(next, 0, buffer, 0, count);
        if (count < next.length) {
            partial = Arrays.copyOfRange(next, count, next.length);
        }
        return count;
    }
}
