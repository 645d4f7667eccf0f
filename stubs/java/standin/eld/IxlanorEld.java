/*
 * STAND-IN, not part of the app: a plain stand-in for the Ixlanor ELD, the Bluetooth LE vehicle box
 * the app reads through IxlanorService. It is not a rebuilt device. It keeps a small state of its
 * own (engine rpm, speed, odometer, engine hours, clock, power cycle, GPS position or none, its link
 * to the engine's data bus kept or lost, a driver id, powered or not) and offers the GATT service the
 * app looks for, with four characteristics:
 * - LIVE_DATA: each read gives the state now as a MessagePack map of the keys the app decodes
 *   (BT time, RM rpm, SPT speed km/h, OMI odometer m, both left out while the engine runs with the
 *   bus link lost, EH engine hours s, LT/LN position in millionths of a degree and HP the fix's
 *   dilution, left out without a GPS fix, BN power cycle);
 * - UDR: the unidentified driving records it stored while no app was connected (a sample every 30
 *   seconds with the engine on, and one at each engine change), each the same map with its USEQ;
 *   a read gives the oldest one not yet acknowledged, or an empty value when none is left;
 * - UDR_ACK: a write of 1 acknowledges the record last read, which the device then drops;
 * - DRIVER_ID: a uint32 (little-endian) written and read back.
 * Its name is "ELD <digits>". A test joins it to Robolectric's shadowed BLE device: the device's GATT
 * connection interceptor adds service() to the new GATT's discoverable services and hands the GATT
 * to connect(), which reports the link up a moment later, as the radio would.
 * Unpowered, the box drops its link, takes no new one and stores nothing, while the vehicle's clock,
 * odometer and engine hours run on; its power cycle counts up when power comes back.
 */
package standin.eld;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.UUID;

public final class IxlanorEld {
    public static final UUID SERVICE = UUID.fromString("9e675d27-6168-435f-aeab-8b3b55b88352");
    public static final UUID LIVE_DATA = UUID.fromString("edf3390e-7595-44ec-b0ec-78c0994ec480");
    public static final UUID DRIVER_ID = UUID.fromString("66f1f9bd-a832-434e-a5ae-4b4d306dfe5e");
    public static final UUID UDR = UUID.fromString("705dfc85-d511-4dc6-b6eb-834a66338303");
    public static final UUID UDR_ACK = UUID.fromString("4c10425e-95c0-490c-870e-d6a1688f0982");

    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int READ_PERMISSION = BluetoothGattCharacteristic.PERMISSION_READ;
    private static final int WRITE_PERMISSION = BluetoothGattCharacteristic.PERMISSION_WRITE;

    public final String serialNumber;
    private long clockMillis = System.currentTimeMillis();
    private int rpm;
    private int speedKmh;
    private double odometerMeters;
    private long engineSeconds;
    private int bootCount = 1;
    private boolean gpsFix = true;
    private boolean engineBus = true;
    private int latitude = 46786700;
    private int longitude = -92100500;
    private int driverId;
    private long sequence;
    private long lastRecordMillis;
    private volatile boolean connected;
    private volatile boolean powered = true;
    private BluetoothGatt gatt;
    private final ArrayDeque<Record> records = new ArrayDeque<>();
    private Record handedOut;
    private final BluetoothGattService service;

    /** One stored unidentified driving record: its sequence number and the map's bytes. */
    private static final class Record {
        final long sequence;
        final byte[] bytes;

        Record(long sequence, byte[] bytes) {
            this.sequence = sequence;
            this.bytes = bytes;
        }
    }

    public IxlanorEld(String serialNumber, double odometerKm, long engineHoursSeconds) {
        this.serialNumber = serialNumber;
        this.odometerMeters = odometerKm * 1000.0;
        this.engineSeconds = engineHoursSeconds;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new Characteristic(LIVE_DATA, READ));
        service.addCharacteristic(new Characteristic(UDR, READ));
        service.addCharacteristic(new Characteristic(UDR_ACK, WRITE));
        service.addCharacteristic(new Characteristic(DRIVER_ID, READ | WRITE));
    }

    /** The name the device advertises. */
    public String name() {
        return "ELD " + serialNumber;
    }

    /** The GATT service, for the shadowed GATT's discoverable services. */
    public BluetoothGattService service() {
        return service;
    }

    /** A GATT to the device was opened: the link comes up shortly after, on the radio's thread. */
    public void connect(BluetoothGatt gatt) {
        this.gatt = gatt;
        Thread radio = new Thread(() -> {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                return;
            }
            if (!powered) {
                return;
            }
            connected = true;
            gatt.connect();
        }, "IxlanorEld radio");
        radio.setDaemon(true);
        radio.start();
    }

    public synchronized long now() {
        return clockMillis;
    }

    public synchronized void setClock(long millis) {
        clockMillis = millis;
    }

    public synchronized int getDriverId() {
        return driverId;
    }

    /** Engine on (idle rpm) or off; while no app is connected, each change is recorded. */
    public synchronized void setEngineOn(boolean on) {
        rpm = on ? 700 : 0;
        if (!on) {
            speedKmh = 0;
        }
        if (!connected && powered) {
            record();
        }
    }

    public synchronized void setSpeed(int kmh) {
        speedKmh = kmh;
    }

    /** The GPS fix kept (true) or lost (false). */
    public synchronized void setGpsFix(boolean fix) {
        gpsFix = fix;
    }

    /** The link to the engine's data bus kept (true) or lost (false). */
    public synchronized void setEngineBus(boolean linked) {
        engineBus = linked;
    }

    /** Power cut (false): the link drops, as on the radio's supervision timeout; power back (true): a new power cycle. */
    public void setPowered(boolean on) {
        synchronized (this) {
            if (on && !powered) {
                bootCount++;
            }
            powered = on;
        }
        if (!on && connected) {
            connected = false;
            gatt.disconnect();
        }
    }

    /** Time passes: the vehicle moves at its speed, engine hours count while it runs. */
    public synchronized void advance(int seconds) {
        for (int i = 0; i < seconds; i++) {
            clockMillis += 1000L;
            odometerMeters += speedKmh / 3.6;
            if (rpm > 0) {
                engineSeconds++;
                if (!connected && powered && clockMillis - lastRecordMillis >= 30000L) {
                    record();
                }
            }
        }
    }

    /** The unidentified driving records still stored (not acknowledged). */
    public synchronized int storedRecords() {
        return records.size() + (handedOut != null ? 1 : 0);
    }

    private void record() {
        lastRecordMillis = clockMillis;
        sequence++;
        records.add(new Record(sequence, state(sequence)));
    }

    /** The state as a MessagePack map; with useq, the UDR sequence number too. */
    private byte[] state(Long useq) {
        Pack pack = new Pack();
        boolean busData = engineBus || rpm == 0;
        int entries = 4 + (busData ? 2 : 0) + (gpsFix ? 3 : 0) + (useq != null ? 1 : 0);
        pack.map(entries);
        pack.key("BT").array(3).uint32(clockMillis / 1000L).uint8(1).uint32(0);
        pack.key("RM").uint16(rpm);
        if (busData) {
            pack.key("SPT").uint16(speedKmh);
            pack.key("OMI").array(2).uint32((long) odometerMeters).uint32(0);
        }
        pack.key("EH").uint32(engineSeconds);
        if (gpsFix) {
            pack.key("LT").int32(latitude);
            pack.key("LN").int32(longitude);
            pack.key("HP").uint8(9);
        }
        pack.key("BN").uint16(bootCount);
        if (useq != null) {
            pack.key("USEQ").uint32(useq);
        }
        return pack.bytes();
    }

    private synchronized byte[] read(UUID uuid) {
        if (LIVE_DATA.equals(uuid)) {
            return state(null);
        }
        if (UDR.equals(uuid)) {
            if (handedOut == null) {
                handedOut = records.poll();
            }
            return handedOut != null ? handedOut.bytes : new byte[0];
        }
        if (DRIVER_ID.equals(uuid)) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(driverId).array();
        }
        return null;
    }

    private synchronized void write(UUID uuid, byte[] value) {
        if (UDR_ACK.equals(uuid) && value.length > 0 && value[0] == 1) {
            handedOut = null;
        } else if (DRIVER_ID.equals(uuid) && value.length >= 4) {
            driverId = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
    }

    /** A characteristic whose value is the device's answer when read, and whose writes reach it. */
    private final class Characteristic extends BluetoothGattCharacteristic {
        Characteristic(UUID uuid, int properties) {
            super(uuid, properties, ((properties & READ) != 0 ? READ_PERMISSION : 0) | ((properties & WRITE) != 0 ? WRITE_PERMISSION : 0));
        }

        @Override
        public byte[] getValue() {
            return read(getUuid());
        }

        @Override
        public boolean setValue(byte[] value) {
            write(getUuid(), value);
            return true;
        }
    }

    /** The MessagePack encodings the map uses (big-endian, fixed widths). */
    private static final class Pack {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Pack map(int entries) {
            out.write(0x80 | entries);
            return this;
        }

        Pack array(int items) {
            out.write(0x90 | items);
            return this;
        }

        Pack key(String key) {
            byte[] text = key.getBytes(StandardCharsets.UTF_8);
            out.write(0xa0 | text.length);
            out.write(text, 0, text.length);
            return this;
        }

        Pack uint8(int value) {
            out.write(0xcc);
            out.write(value);
            return this;
        }

        Pack uint16(int value) {
            out.write(0xcd);
            out.write(value >> 8);
            out.write(value);
            return this;
        }

        Pack uint32(long value) {
            out.write(0xce);
            return bytes4((int) value);
        }

        Pack int32(int value) {
            out.write(0xd2);
            return bytes4(value);
        }

        private Pack bytes4(int value) {
            out.write(value >> 24);
            out.write(value >> 16);
            out.write(value >> 8);
            out.write(value);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
