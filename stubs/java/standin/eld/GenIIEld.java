/*
 * STAND-IN, not part of the app: a plain stand-in for a Gen II ELD (the vehicle box the app reads
 * over Bluetooth Classic serial). It is not a rebuilt device. It keeps a small state of its own
 * (engine on or off, speed, odometer, engine hours, clock, ids, stored events, status-history
 * samples, drive records, a firmware image loaded for its next restart) and answers
 * the Gen II command frames that bluetooth.AbstractEobrDevice sends, [command][len][payload],
 * little-endian, times in seconds since 1970 UTC. It talks over a pair of byte streams, so a
 * test can join it to the far end of a Robolectric-shadowed BluetoothSocket.
 */
package standin.eld;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GenIIEld {

    /** One stored event: an engine or motion change the device logged. */
    public static final class EventRecord {
        public final int id;
        public final int code;
        public final long timeMillis;
        public final float odometerKm;
        public final int engineSeconds;

        EventRecord(int id, int code, long timeMillis, float odometerKm, int engineSeconds) {
            this.id = id;
            this.code = code;
            this.timeMillis = timeMillis;
            this.odometerKm = odometerKm;
            this.engineSeconds = engineSeconds;
        }
    }

    /** One status-history sample. Flags: bit 0 engine on, bit 1 moving. */
    public static final class Sample {
        public final int id;
        public final long timeMillis;
        public final float odometerKm;
        public final float speedKph;
        public final int engineSeconds;
        public final int flags;

        Sample(int id, long timeMillis, float odometerKm, float speedKph, int engineSeconds, int flags) {
            this.id = id;
            this.timeMillis = timeMillis;
            this.odometerKm = odometerKm;
            this.speedKph = speedKph;
            this.engineSeconds = engineSeconds;
            this.flags = flags;
        }
    }

    /** One drive period, stored when the vehicle stops (or while it is still driving). */
    public static final class DriveRecord {
        public final int id;
        public final long startMillis;
        public final float startOdometerKm;
        public final int startEngineSeconds;
        public int elapsedSeconds;
        public float distanceKm;

        DriveRecord(int id, long startMillis, float startOdometerKm, int startEngineSeconds) {
            this.id = id;
            this.startMillis = startMillis;
            this.startOdometerKm = startOdometerKm;
            this.startEngineSeconds = startEngineSeconds;
        }
    }

    /**
     * Event codes the stand-in logs, as the app reads them: 3 ignition on and 2 off (YardMoveController,
     * PurchaseList.hasPendingStop), 17 drive on and 18 drive off (IntermediateEventTracker, PurchaseList).
     */
    public static final int EVENT_ENGINE_ON = 3;
    public static final int EVENT_ENGINE_OFF = 2;
    public static final int EVENT_DRIVING_START = 17;
    public static final int EVENT_DRIVING_STOP = 18;

    /** Speed, in km/h, above which the vehicle counts as driving. */
    public static final float DRIVING_SPEED_KPH = 8.0f;

    public String serialNumber = "SIM0001";
    public String unitId = "0001";
    public String firmwareVersion = "6.90.1";
    public String hardwareVersion = "2.6.0";
    /** 8: ELD mandate compliance mode (the app accepts a device only in mode 0 or 8; 100 = shut down). */
    public int deviceMode = 8;
    public int eobrId;
    public int dataCollectionRateSeconds = 60;
    public int engineOffTimeoutMinutes = 30;
    public float odometerOffsetKm;
    /** Thresholds the app sets: hard brake, speed, engine rpm, harsh acceleration, diagnostic delay, near cycle. */
    public float hardBrakeThreshold, speedThreshold, rpmThreshold, harshAccelThreshold;
    public int diagnosticDelay, nearCycleThreshold;
    public String vin = "1SIMULATED0000001";

    private boolean engineOn;
    private float speedKph;
    private float odometerKm;
    private int engineSeconds;
    private final long startMillis = System.currentTimeMillis();
    private long clockOffsetMillis;
    private long eventReferenceMillis;
    private long eobrReferenceMillis;
    private long tripReferenceMillis;
    private long malfunctionReferenceMillis;
    private long diagnosticReferenceMillis;
    private int sequenceId;
    private final List<EventRecord> events = new ArrayList<>();
    private final List<Sample> samples = new ArrayList<>();
    private final List<DriveRecord> drives = new ArrayList<>();
    private DriveRecord currentDrive;
    /** The last self-test's result (see selfTest); -1 before the first. */
    private int selfTestResult = -1;
    public int driverId;
    private boolean shutDown;
    /** The firmware image sent in blocks (command 56); its first line names the version it installs. */
    private final java.io.ByteArrayOutputStream loadedImage = new java.io.ByteArrayOutputStream();

    private volatile boolean running;
    private Thread thread;

    public GenIIEld(float odometerKm, int engineSeconds) {
        this.odometerKm = odometerKm;
        this.engineSeconds = engineSeconds;
    }

    // ---- vehicle side ----

    public synchronized void setEngineOn(boolean on) {
        if (on != engineOn) {
            if (!on && speedKph > 0) {
                setSpeed(0);
            }
            engineOn = on;
            log(on ? EVENT_ENGINE_ON : EVENT_ENGINE_OFF);
        }
    }

    /** Changing across DRIVING_SPEED_KPH logs a driving start or stop. Needs the engine on. */
    public synchronized void setSpeed(float kph) {
        if (!engineOn && kph > 0) {
            throw new IllegalStateException("engine is off");
        }
        boolean wasDriving = speedKph >= DRIVING_SPEED_KPH;
        speedKph = kph;
        boolean driving = speedKph >= DRIVING_SPEED_KPH;
        if (driving != wasDriving) {
            if (driving) {
                currentDrive = new DriveRecord(drives.size() + 1, now(), getOdometerKm(), engineSeconds);
                drives.add(currentDrive);
            } else {
                updateDrive();
                currentDrive = null;
            }
            log(driving ? EVENT_DRIVING_START : EVENT_DRIVING_STOP);
        } else {
            sample();
        }
    }

    /** Lets time pass on the vehicle: engine hours grow with the engine on, odometer with speed. */
    public synchronized void advance(int seconds) {
        clockOffsetMillis += seconds * 1000L;
        if (engineOn) {
            engineSeconds += seconds;
        }
        odometerKm += speedKph * seconds / 3600.0f;
        updateDrive();
        sample();
    }

    private void updateDrive() {
        if (currentDrive != null) {
            currentDrive.elapsedSeconds = (int) ((now() - currentDrive.startMillis) / 1000L);
            currentDrive.distanceKm = getOdometerKm() - currentDrive.startOdometerKm;
        }
    }

    private void sample() {
        int flags = (engineOn ? 1 : 0) | (speedKph > 0 ? 2 : 0);
        samples.add(new Sample(samples.size() + 1, now(), getOdometerKm(), speedKph, engineSeconds, flags));
    }

    public synchronized float getOdometerKm() {
        return odometerKm + odometerOffsetKm;
    }

    public synchronized int getEngineSeconds() {
        return engineSeconds;
    }

    /** Sets the device's clock (as the app's set-clock command does); a test may start it in the past. */
    public synchronized void setClock(long millis) {
        clockOffsetMillis = millis - System.currentTimeMillis();
    }

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    public synchronized List<EventRecord> getEvents() {
        return new ArrayList<>(events);
    }

    private void log(int code) {
        events.add(new EventRecord(events.size() + 1, code, now(), getOdometerKm(), engineSeconds));
        sample();
    }

    /** Type 1: newest with id at most id (-1: newest); type 2: first at or after the time. */
    private Sample findSample(int type, int id, long timeMillis, int motion) {
        if (type == 1) {
            for (int i = samples.size() - 1; i >= 0; i--) {
                if (id < 0 || samples.get(i).id <= id) {
                    return samples.get(i);
                }
            }
            return null;
        }
        for (Sample sample : samples) {
            boolean moving = (sample.flags & 2) != 0;
            if (sample.timeMillis / 1000L >= timeMillis / 1000L && (motion == 1 || moving == (motion == 2))) {
                return sample;
            }
        }
        return null;
    }

    /** Type 1: by id (-1 the newest); type 2: the first at or after the time whose code is in mask (0 any). */
    private EventRecord findEvent(int type, int id, long timeMillis, int mask) {
        if (type == 1) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if ((id < 0 || events.get(i).id == id) && (mask == 0 || (mask & (1 << events.get(i).code)) != 0)) {
                    return events.get(i);
                }
            }
            return null;
        }
        for (EventRecord event : events) {
            if (event.timeMillis / 1000L >= timeMillis / 1000L && (mask == 0 || (mask & (1 << event.code)) != 0)) {
                return event;
            }
        }
        return null;
    }

    private DriveRecord findDrive(int type, int id, long timeMillis) {
        for (int i = drives.size() - 1; i >= 0 && type == 1; i--) {
            if (id < 0 || drives.get(i).id == id) {
                return drives.get(i);
            }
        }
        for (DriveRecord drive : drives) {
            if (type == 2 && drive.startMillis / 1000L >= timeMillis / 1000L) {
                return drive;
            }
        }
        return null;
    }

    // ---- link side ----

    /** Answers frames read from fromApp on its own thread until stop. */
    public void start(final InputStream fromApp, final OutputStream toApp) {
        running = true;
        thread = new Thread(() -> serve(fromApp, toApp), "GenIIEld");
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
        while (running) {
            try {
                int command = readByte(in);
                int length = readByte(in);
                byte[] payload = new byte[length];
                for (int i = 0; i < length; i++) {
                    payload[i] = (byte) readByte(in);
                }
                byte[] reply = answer(command, payload);
                if (reply != null) {
                    write(out, reply);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads one byte, waiting through a pipe whose writer thread changed or has not written yet. */
    private int readByte(InputStream in) throws InterruptedException {
        while (true) {
            if (!running) {
                throw new InterruptedException();
            }
            try {
                int b = in.read();
                if (b >= 0) {
                    return b;
                }
            } catch (IOException e) {
                // no writer yet
            }
            Thread.sleep(5);
        }
    }

    /** Writes, retrying while the app's reader for this reply has not started yet. */
    private void write(OutputStream out, byte[] reply) throws InterruptedException {
        for (int attempt = 0; attempt < 1000 && running; attempt++) {
            try {
                out.write(reply);
                out.flush();
                return;
            } catch (IOException e) {
                Thread.sleep(5);
            }
        }
    }

    synchronized byte[] answer(int command, byte[] payload) {
        if (shutDown) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        switch (command) {
            case 1:
                return string(command, serialNumber);
            case 2:
                return string(command, firmwareVersion);
            case 3:
                setClock((in.getInt() & 0xFFFFFFFFL) * 1000L);
                return ok(command);
            case 4:
                return reply(command, le(4).putInt((int) (now() / 1000L)));
            case 5:
                unitId = new String(payload, StandardCharsets.US_ASCII);
                return ok(command);
            case 6:
                shutDown = true;
                deviceMode = 100;
                return ok(command);
            case 7:
                // a restart runs the image loaded since the last one
                if (loadedImage.size() > 0) {
                    String image = new String(loadedImage.toByteArray(), StandardCharsets.US_ASCII);
                    firmwareVersion = image.split("[\n\u0000]", 2)[0];
                    loadedImage.reset();
                }
                return ok(command);
            case 56:
                if ((in.getShort() & 0xFFFF) == 0) {
                    loadedImage.reset();
                }
                loadedImage.write(payload, 2, payload.length - 2);
                return ok(command);
            case 8:
                return string(command, unitId);
            case 9:
                eobrId = in.getInt();
                return ok(command);
            case 10:
                odometerOffsetKm = in.getInt() / 10.0f;
                return ok(command);
            case 11:
                dataCollectionRateSeconds = in.getInt();
                return ok(command);
            case 12:
                return reply(command, status());
            case 14:
                return reply(command, le(1).put((byte) deviceMode));
            case 15:
                return reply(command, le(4).putInt(engineOn ? 1 : 0));
            case 16:
                return reply(command, le(17).putInt((int) (eventReferenceMillis / 1000L)).put((byte) 1)
                        .putInt(sequenceId).putInt((int) (eobrReferenceMillis / 1000L))
                        .putInt((int) (tripReferenceMillis / 1000L)));
            case 18:
                eobrReferenceMillis = marker(in.getInt(), eobrReferenceMillis);
                eventReferenceMillis = marker(in.getInt(), eventReferenceMillis);
                tripReferenceMillis = marker(in.getInt(), tripReferenceMillis);
                malfunctionReferenceMillis = marker(in.getInt(), malfunctionReferenceMillis);
                diagnosticReferenceMillis = marker(in.getInt(), diagnosticReferenceMillis);
                int sequence = in.getInt();
                if (sequence != -1) {
                    sequenceId = sequence;
                }
                return ok(command);
            case 30:
                return drivePeriods(command, (in.getInt() & 0xFFFFFFFFL) * 1000L);
            case 19:
                return reply(command, le(4).putInt(dataCollectionRateSeconds));
            case 20: {
                int type = in.get();
                int id = in.getInt();
                long time = (in.getInt() & 0xFFFFFFFFL) * 1000L;
                Sample sample = findSample(type, id, time, in.get());
                if (sample == null) {
                    return new byte[]{(byte) command, 0};
                }
                return reply(command, le(18).putInt((int) (sample.timeMillis / 1000L))
                        .putInt(Math.round(sample.odometerKm * 10.0f))
                        .putShort((short) Math.round(sample.speedKph * 100.0f))
                        .putInt(sample.engineSeconds).putInt(sample.flags));
            }
            case 21: {
                int type = in.get();
                int id = in.getInt();
                updateDrive();
                DriveRecord drive = findDrive(type, id, (in.getInt() & 0xFFFFFFFFL) * 1000L);
                if (drive == null) {
                    return new byte[]{(byte) command, 0};
                }
                return reply(command, le(28).putInt(drive.id).putInt((int) (drive.startMillis / 1000L))
                        .putInt(drive.elapsedSeconds).putInt(Math.round(drive.startOdometerKm * 10.0f))
                        .putInt(Math.round(drive.distanceKm * 10.0f)).putInt(drive.startEngineSeconds)
                        .putInt(driverId));
            }
            case 24:
                return ok(command);
            case 13:
                selfTestResult = selfTest();
                return ok(command);
            case 32:
                return reply(command, le(4).putInt(selfTestResult));
            case 29: {
                long from = (in.getInt() & 0xFFFFFFFFL) * 1000L;
                long to = (in.getInt() & 0xFFFFFFFFL) * 1000L;
                StringBuilder text = new StringBuilder();
                for (EventRecord event : events) {
                    if (event.timeMillis >= from && event.timeMillis <= to) {
                        text.append(event.timeMillis / 1000L).append(" event ").append(event.code)
                                .append(" odo ").append(event.odometerKm).append('\n');
                    }
                }
                return string(command, text.length() > 255 ? text.substring(text.length() - 255) : text.toString());
            }
            case 25:
                return string(command, hardwareVersion);
            case 26:
                return reply(command, le(4).putInt(engineOffTimeoutMinutes));
            case 33:
                engineOffTimeoutMinutes = in.getInt();
                return ok(command);
            case 40:
                hardBrakeThreshold = in.getFloat();
                speedThreshold = in.getFloat();
                rpmThreshold = in.getFloat();
                harshAccelThreshold = in.getFloat();
                diagnosticDelay = in.getInt();
                nearCycleThreshold = in.getInt();
                return ok(command);
            case 28:
                long last = events.isEmpty() ? now() : events.get(events.size() - 1).timeMillis;
                return reply(command, le(4).putInt((int) (last / 1000L)));
            case 22: {
                int type = in.get();
                int id = in.getInt();
                long time = (in.getInt() & 0xFFFFFFFFL) * 1000L;
                int mask = in.getInt();
                EventRecord event = findEvent(type, id, time, mask);
                if (event == null) {
                    return new byte[]{(byte) command, 0};
                }
                return reply(command, le(17).putInt(event.id).put((byte) event.code)
                        .putInt((int) (event.timeMillis / 1000L)).putInt(Math.round(event.odometerKm * 10.0f))
                        .putInt(event.engineSeconds));
            }
            case 23:
            case 27:
                // no malfunction periods or diagnostic counters are ever recorded
                return new byte[]{(byte) command, 0};
            case 31: {
                long from = (in.getInt() & 0xFFFFFFFFL) * 1000L;
                int max = Math.min(in.getShort() & 0xFFFF, 13);
                List<Sample> page = new ArrayList<>();
                for (Sample sample : samples) {
                    if (sample.timeMillis / 1000L >= from / 1000L && page.size() < max) {
                        page.add(sample);
                    }
                }
                long end = page.isEmpty() ? now() : page.get(page.size() - 1).timeMillis + 1000L;
                ByteBuffer b = le(9 + 18 * page.size());
                b.putInt((int) (from / 1000L)).putInt((int) (end / 1000L)).put((byte) page.size());
                for (Sample sample : page) {
                    b.putInt((int) (sample.timeMillis / 1000L)).putInt(Math.round(sample.odometerKm * 10.0f))
                            .putShort((short) Math.round(sample.speedKph * 100.0f))
                            .putInt(sample.engineSeconds).putInt(sample.flags);
                }
                return reply(command, b);
            }
            default:
                // unknown command: echoed with bit 0x80, a device-side error (code 200 for the app)
                return new byte[]{(byte) (command | 0x80), 1, 1};
        }
    }

    private static long marker(int seconds, long current) {
        return seconds == -1 ? current : (seconds & 0xFFFFFFFFL) * 1000L;
    }

    /** Drive starts (17) and ends (18) at or after from, at most 6, oldest first. */
    private byte[] drivePeriods(int command, long from) {
        List<long[]> records = new ArrayList<>();
        updateDrive();
        for (DriveRecord drive : drives) {
            records.add(new long[]{17, drive.startMillis, Math.round(drive.startOdometerKm * 10.0f), drive.startEngineSeconds});
            if (drive != currentDrive) {
                records.add(new long[]{18, drive.startMillis + drive.elapsedSeconds * 1000L,
                        Math.round((drive.startOdometerKm + drive.distanceKm) * 10.0f),
                        drive.startEngineSeconds + drive.elapsedSeconds});
            }
        }
        records.removeIf(r -> r[1] / 1000L < from / 1000L);
        records.sort((a, b) -> Long.compare(a[1], b[1]));
        List<long[]> batch = records.subList(0, Math.min(6, records.size()));
        long end = batch.isEmpty() ? now() : batch.get(batch.size() - 1)[1];
        ByteBuffer b = le(9 + 14 * batch.size());
        b.putInt((int) (from / 1000L)).putInt((int) (end / 1000L)).put((byte) batch.size());
        for (long[] r : batch) {
            b.put((byte) r[0]).put((byte) (r[0] == 17 ? 3 : 1)).putInt((int) (r[1] / 1000L))
                    .putInt((int) r[2]).putInt((int) r[3]);
        }
        return reply(command, b);
    }

    /** The status record: StatusBuffer (20 bytes) then the EldStatus fields. */
    private ByteBuffer status() {
        ByteBuffer b = le(110);
        b.putInt((int) (now() / 1000L));
        b.putInt((int) ((System.currentTimeMillis() - startMillis) / 1000L));
        b.putInt(engineSeconds);
        b.putInt(engineSeconds);
        b.putInt(samples.size());
        b.putInt(Math.round(getOdometerKm() * 10.0f));
        b.put((byte) 0);
        b.put((byte) (engineOn ? 1 : 0));
        b.putInt(speedKph >= DRIVING_SPEED_KPH ? 1 : 0);
        b.putShort((short) 13800);
        b.putShort((short) 12600);
        b.put((byte) 65).put((byte) 60).put((byte) 70);
        b.putInt(events.size());
        byte[] vinBytes = new byte[25];
        byte[] v = vin.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, vinBytes, 0, Math.min(v.length, 25));
        b.put(vinBytes);
        // GPS fix: time, latitude and longitude (1/3600000 degree), 2 spare, speed (1/100 km/h),
        // 2 spare, odometer
        b.putLong(now());
        b.putInt(0).putInt(0).putShort((short) 0);
        b.putShort((short) Math.round(speedKph * 100));
        b.putShort((short) 0).putShort((short) Math.round(getOdometerKm()));
        b.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
        return b;
    }

    /**
     * The self-test's checks, one bit each when failed: 1 no VIN from the engine bus, 2 the
     * odometer (with its offset) below zero.
     */
    private int selfTest() {
        int failed = 0;
        if (vin == null || vin.isEmpty()) {
            failed |= 1;
        }
        if (odometerKm + odometerOffsetKm < 0.0f) {
            failed |= 2;
        }
        return failed;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] reply(int command, ByteBuffer payload) {
        byte[] body = payload.array();
        byte[] frame = new byte[body.length + 2];
        frame[0] = (byte) command;
        frame[1] = (byte) body.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        return frame;
    }

    private static byte[] ok(int command) {
        return new byte[]{(byte) command, 1, 0};
    }

    private static byte[] string(int command, String value) {
        return reply(command, ByteBuffer.wrap(value.getBytes(StandardCharsets.US_ASCII)));
    }
}
