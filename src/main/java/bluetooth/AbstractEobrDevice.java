package bluetooth;

import android.os.Bundle;

import app.device.DeviceModel;
import app.error2.ErrorCodeException;
import app.eventlog.HistoricalRecord;
import app.eventlog.HosDataRecord;
import app.eventlog.QueryResult;
import app.eventlog.RequestType;
import app.eventlog.StatusRecordMotionSetting;

import com.milafen.kmbapi.kmbeobr.StatusBuffer;

import eobr.packets.BaseRule;
import eobr.packets.BytePacket;
import eobr.packets.ClockPacket;
import eobr.packets.HttpClientHelper;
import eobr.packets.IntegerPacket;
import eobr.packets.LogEntryRequest;
import eobr.packets.ShiftRecord;
import eobr.packets.StringPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import oblanex.protocol.EobrPacketType;
import oblanex.protocol.PacketResponseChecker;

import protocol.DriveLocation;
import protocol.DriveRecord;
import protocol.DrivingData;
import protocol.RecordType;
import protocol.ReferenceTimestamps;

/**
 * The Gen II ELD protocol over any byte link. A subclass supplies the link (open, close, one frame
 * out, one frame in); this class turns each DeviceService call into one command frame
 * [command][len][payload] and checks the reply, whose first byte echoes the command and whose
 * second byte counts the payload bytes that follow. Multi-byte values are little-endian; times are
 * unsigned seconds since 1970 UTC.
 */
public abstract class AbstractEobrDevice implements DeviceService, FrameChannel {

    /** Reply: the serial number, ASCII. */
    public static final int CMD_GET_SERIAL_NUMBER = 1;
    /** Reply: the main firmware revision, ASCII. */
    public static final int CMD_GET_FIRMWARE_VERSION = 2;
    /** Payload: seconds. Reply: status byte. */
    public static final int CMD_SET_CLOCK = 3;
    /** Reply: seconds. */
    public static final int CMD_GET_CLOCK = 4;
    /** Payload: the unit id, ASCII. Reply: status byte. */
    public static final int CMD_SET_UNIT_ID = 5;
    /** Reply: status byte; the device then stops answering until it is powered again. */
    public static final int CMD_SHUTDOWN = 6;
    /** Reply: status byte; the device restarts and drops the link. */
    public static final int CMD_RESTART = 7;
    /** Reply: the unit id, ASCII. */
    public static final int CMD_GET_UNIT_ID = 8;
    /** Payload: int id. Reply: status byte. */
    public static final int CMD_SET_EOBR_ID = 9;
    /** Payload: int offset in tenths of a kilometre. Reply: status byte. */
    public static final int CMD_SET_ODOMETER_OFFSET = 10;
    /** Payload: int seconds. Reply: status byte. */
    public static final int CMD_SET_DATA_COLLECTION_RATE = 11;
    /** Reply: the status record, see StatusBuffer and EldStatus. */
    public static final int CMD_GET_STATUS = 12;
    /** Reply: one byte, the device mode (100 when shut down). */
    public static final int CMD_GET_DEVICE_MODE = 14;
    /** Reply: int, 1 with the engine on, 0 with it off. */
    public static final int CMD_GET_ENGINE_STATUS = 15;
    /**
     * Reply: seconds of the event reference time, one byte set when unidentified sequence ids are
     * supported, the int id of the newest unidentified event, then seconds of the status-history
     * and trip reference times.
     */
    public static final int CMD_GET_EVENT_INFO = 16;
    /** Reply: int, the data collection rate in seconds. */
    public static final int CMD_GET_DATA_COLLECTION_RATE = 19;
    /**
     * Payload: lookup type, int id, seconds, motion setting. Reply: seconds, odometer (int tenths
     * of a km), speed (unsigned short hundredths of a km/h), engine seconds, int status flags; an
     * empty reply when there is no such sample.
     */
    public static final int CMD_READ_HISTORY = 20;
    /**
     * Payload: lookup type, int id, seconds. Reply: int id, start seconds, elapsed seconds, start
     * odometer and distance (int tenths of a km), engine seconds at the start, int driver id; an
     * empty reply when there is no such record.
     */
    public static final int CMD_READ_DRIVE_RECORD = 21;
    /**
     * Payload: seconds of the status-history, event, trip, malfunction and diagnostic markers and
     * the int sequence id (0xFFFFFFFF leaves one unchanged). Reply: status byte.
     */
    public static final int CMD_WRITE_REFERENCE_TIMESTAMPS = 18;
    /** Reply: status byte. */
    public static final int CMD_HEARTBEAT = 24;
    /** Reply: the hardware version, ASCII. */
    public static final int CMD_GET_HARDWARE_VERSION = 25;
    /** Reply: int, the engine-off communications timeout in minutes. */
    public static final int CMD_GET_ENGINE_OFF_TIMEOUT = 26;
    /** Payload: from and to seconds. Reply: the console log lines in that range, ASCII. */
    public static final int CMD_READ_CONSOLE_LOG = 29;
    /**
     * Payload: from seconds, unsigned short interval. Reply: start and end seconds of the batch, a
     * record count, then per record: type byte, status byte, seconds, odometer (int tenths of a
     * km), engine seconds.
     */
    public static final int CMD_READ_DRIVE_PERIODS = 30;
    /** Reply: seconds, the time of the newest stored record. */
    public static final int CMD_GET_LAST_RECORD_TIME = 28;
    /** Reply: status byte; the device runs its self-test. */
    public static final int CMD_START_SELF_TEST = 13;
    /** Reply: int, the last self-test's result (0 passed, else the failed checks' bits). */
    public static final int CMD_GET_SELF_TEST_RESULT = 32;
    /** Payload: int, the engine-off communications timeout in minutes. Reply: status byte. */
    public static final int CMD_SET_ENGINE_OFF_TIMEOUT = 33;
    /**
     * Payload: hard-brake, speed, engine rpm and harsh-acceleration thresholds (floats), the
     * diagnostic delay and the near-cycle threshold (ints), then the user name, ASCII. Reply: status byte.
     */
    public static final int CMD_SET_THRESHOLDS = 40;
    /**
     * A block of a firmware image (see encodeFirmwareBlockPacket): block number, then
     * firmwareBlockSize bytes of the image, the last block padded with zeros. Reply: status byte.
     * The device runs the image it was sent from its next restart on.
     */
    public static final int CMD_LOAD_FIRMWARE_BLOCK = 56;

    public static final String RC = "rc";
    public static final String RETURN_VALUE = "ReturnValue";

    /**
     * Bytes of firmware image in one block frame.
     */
    public static int firmwareBlockSize = 128;

    /**
     * Set by initialize, dropped by release.
     */
    public ConnectedEldDevice connectedDevice;

    public abstract boolean isSocketConnected();

    public abstract ArrayList<QueryResult<app.eventlog.EventRecord>> getPendingRequests();

    // ---- frame encoding ----

    public final byte[] encodeDataPacket(BaseRule rule) {
        byte[] frame = new byte[rule.data.length + 2];
        frame[0] = (byte) rule.command;
        frame[1] = (byte) rule.data.length;
        System.arraycopy(rule.data, 0, frame, 2, rule.data.length);
        return frame;
    }

    public final byte[] encodeDriverPacket(LogEntryRequest request) {
        return encodeDataPacket(request);
    }

    public final byte[] encodeFirmwareBlockPacket(HttpClientHelper block, int blockSize) {
        byte[] frame = new byte[blockSize + 4];
        frame[0] = (byte) block.command;
        frame[1] = (byte) (blockSize + 2);
        frame[2] = (byte) block.blockNumber;
        frame[3] = (byte) (block.blockNumber >> 8);
        System.arraycopy(block.block, 0, frame, 4, Math.min(blockSize, block.block.length));
        return frame;
    }

    public final byte[] encodeEobrPacket(ShiftRecord record, int frameSize) {
        byte[] frame = new byte[frameSize];
        frame[0] = (byte) record.command;
        frame[1] = (byte) 0xFF;
        frame[2] = (byte) record.length;
        frame[3] = (byte) (record.length >> 8);
        System.arraycopy(record.data, 0, frame, 4, Math.min(record.length, frameSize - 4));
        return frame;
    }

    // ---- one command, one reply ----

    /**
     * Sends the command and returns the reply frame, or null when the link is not ready or the
     * write failed. The link's lock is held from the send to the reply, so another thread's
     * command can't take this one's reply.
     */
    protected final byte[] transact(int command, byte[] payload) {
        synchronized (BluetoothConnection.LOCK) {
            if (!isReady() || !sendFrame(new BaseRule(command, payload))) {
                return null;
            }
            return receiveFrame();
        }
    }

    /**
     * Sends a command answered by a bare status byte and returns its code.
     */
    protected final int command(int command, byte[] payload) {
        byte[] reply = transact(command, payload);
        if (reply == null) {
            return 10;
        }
        return PacketResponseChecker.validateResponse(command, EobrPacketType.EobrNullPacket, reply);
    }

    protected static byte[] intPayload(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    protected static ByteBuffer payloadOf(byte[] reply) {
        return ByteBuffer.wrap(reply, 2, reply[1] & 0xFF).order(ByteOrder.LITTLE_ENDIAN);
    }

    private Bundle readString(int command, String key) {
        Bundle bundle = new Bundle();
        byte[] reply = transact(command, null);
        int rc = reply == null ? 10 : PacketResponseChecker.validateResponse(command, EobrPacketType.EobrStringPacket, reply);
        bundle.putInt(RC, rc);
        if (rc == 0) {
            bundle.putString(key, new StringPacket(reply).getValue());
        }
        return bundle;
    }

    private Bundle readInt(int command) {
        Bundle bundle = new Bundle();
        byte[] reply = transact(command, null);
        int rc = reply == null ? 10 : PacketResponseChecker.validateResponse(command, EobrPacketType.EobrIntegerPacket, reply);
        bundle.putInt(RC, rc);
        if (rc == 0) {
            bundle.putInt(RETURN_VALUE, new IntegerPacket(reply).getValue());
        }
        return bundle;
    }

    private QueryResult<Date> readClock(int command) {
        byte[] reply = transact(command, null);
        int rc = reply == null ? 10 : PacketResponseChecker.validateResponse(command, EobrPacketType.EobrClockPacket, reply);
        return rc == 0 ? new QueryResult<>(0, new ClockPacket(reply).getDate()) : new QueryResult<>(rc);
    }

    // ---- DeviceService ----

    @Override
    public boolean initialize(DeviceSettings deviceSettings) {
        Bundle serial = readSerialNumber();
        if (serial.getInt(RC) != 0) {
            return false;
        }
        ConnectedEldDevice device = new ConnectedEldDevice();
        device.model = deviceSettings.model != null ? deviceSettings.model : DeviceModel.JJK_BLUETOOTH;
        device.address = deviceSettings.address;
        device.serialNumber = serial.getString(RETURN_VALUE);
        Bundle unitId = getUnitIdBundle(device.serialNumber);
        if (unitId.getInt(RC) == 0) {
            device.unitId = unitId.getString(RETURN_VALUE);
        }
        Bundle firmware = getFirmwareVersion();
        if (firmware.getInt(RC) == 0) {
            device.firmwareVersion = firmware.getString(RETURN_VALUE);
        }
        this.connectedDevice = device;
        return true;
    }

    @Override
    public boolean reconnect(ConnectedEldDevice device) {
        if (device == null) {
            return false;
        }
        DeviceSettings settings = new DeviceSettings();
        settings.model = device.model;
        settings.address = device.address;
        settings.name = device.serialNumber;
        settings.deviceId = device.unitId;
        return connect(settings) && initialize(settings);
    }

    @Override
    public void release() {
        this.connectedDevice = null;
    }

    @Override
    public ConnectedEldDevice getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public int getDeviceMode() {
        byte[] reply = transact(CMD_GET_DEVICE_MODE, null);
        if (reply == null || PacketResponseChecker.validateResponse(CMD_GET_DEVICE_MODE, EobrPacketType.EobrBytePacket, reply) != 0) {
            return 0;
        }
        return new BytePacket(reply).getValue() & 0xFF;
    }

    @Override
    public Bundle getDeviceStatus() {
        return readString(CMD_GET_FIRMWARE_VERSION, "MainFirmwareRevision");
    }

    @Override
    public Bundle getHardwareInfo() {
        return readString(CMD_GET_HARDWARE_VERSION, "HardwareVersion");
    }

    @Override
    public Bundle sendHeartbeat() {
        Bundle bundle = new Bundle();
        bundle.putInt(RC, command(CMD_HEARTBEAT, null));
        return bundle;
    }

    @Override
    public Bundle getEventInfo() {
        Bundle bundle = new Bundle();
        byte[] reply = transact(CMD_GET_EVENT_INFO, null);
        int rc = reply == null ? 10 : PacketResponseChecker.validateResponse(CMD_GET_EVENT_INFO, EobrPacketType.EobrBytePacket, reply);
        if (rc == 0 && (reply[1] & 0xFF) < 9) {
            rc = 4;
        }
        bundle.putInt(RC, rc);
        if (rc == 0) {
            ByteBuffer payload = payloadOf(reply);
            long referenceTime = (payload.getInt() & 0xFFFFFFFFL) * 1000L;
            bundle.putLong("EventRefTime", referenceTime);
            bundle.putLong(RETURN_VALUE, referenceTime);
            bundle.putBoolean("UnidentifiedSequenceIdSupported", payload.get() != 0);
            bundle.putInt("UnidentifiedSequenceId", payload.getInt());
            if (payload.remaining() >= 8) {
                bundle.putLong("EobrRefTime", (payload.getInt() & 0xFFFFFFFFL) * 1000L);
                bundle.putLong("TripRefTime", (payload.getInt() & 0xFFFFFFFFL) * 1000L);
            }
        }
        return bundle;
    }

    @Override
    public int startSelfTest() {
        return command(CMD_START_SELF_TEST, null);
    }

    @Override
    public Bundle getSelfTestResults() {
        return readInt(CMD_GET_SELF_TEST_RESULT);
    }

    @Override
    public Bundle getEngineStatus() {
        return readInt(CMD_GET_ENGINE_STATUS);
    }

    @Override
    public Bundle getStatusBundle() {
        return readInt(CMD_GET_ENGINE_OFF_TIMEOUT);
    }

    @Override
    public Bundle getRecordCount() {
        return readInt(CMD_GET_DATA_COLLECTION_RATE);
    }

    @Override
    public Bundle readSerialNumber() {
        return readString(CMD_GET_SERIAL_NUMBER, RETURN_VALUE);
    }

    @Override
    public Bundle getDeviceInfo() {
        Bundle bundle = readSerialNumber();
        if (bundle.getInt(RC) == 0) {
            bundle.putString("SerialNumber", bundle.getString(RETURN_VALUE));
            Bundle firmware = getFirmwareVersion();
            if (firmware.getInt(RC) == 0) {
                bundle.putString("MainFirmwareRevision", firmware.getString(RETURN_VALUE));
            }
            Bundle hardware = getHardwareInfo();
            if (hardware.getInt(RC) == 0) {
                bundle.putString("HardwareVersion", hardware.getString("HardwareVersion"));
            }
        }
        return bundle;
    }

    @Override
    public Bundle getFirmwareVersion() {
        return readString(CMD_GET_FIRMWARE_VERSION, RETURN_VALUE);
    }

    /**
     * The unit id of the connected device; the serial number only labels the request.
     */
    @Override
    public Bundle getUnitIdBundle(String serialNumber) {
        return readString(CMD_GET_UNIT_ID, RETURN_VALUE);
    }

    @Override
    public Bundle getDeviceTime() {
        Bundle bundle = new Bundle();
        QueryResult<Date> clock = readClock(CMD_GET_CLOCK);
        bundle.putInt(RC, clock.code);
        if (clock.code == 0) {
            bundle.putLong(RETURN_VALUE, clock.payload.getTime());
        }
        return bundle;
    }

    @Override
    public QueryResult<StatusBuffer> getStatusBuffer() {
        byte[] reply = transact(CMD_GET_STATUS, null);
        int rc = reply == null ? 10 : PacketResponseChecker.validateResponse(CMD_GET_STATUS, EobrPacketType.EobrBytePacket, reply);
        if (rc == 0 && (reply[1] & 0xFF) < StatusBuffer.SIZE) {
            rc = 4;
        }
        if (rc != 0) {
            return new QueryResult<>(rc);
        }
        return new QueryResult<>(0, StatusBuffer.FromByteBuffer(payloadOf(reply)));
    }

    @Override
    public QueryResult<Date> getLastTimestamp() {
        return readClock(CMD_GET_LAST_RECORD_TIME);
    }

    private static byte[] lookupPayload(int type, int id, long timeMillis, int extra, int size) {
        ByteBuffer payload = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        payload.put((byte) type).putInt(id).putInt((int) (timeMillis / 1000L));
        if (size > 9) {
            payload.put((byte) extra);
        }
        return payload.array();
    }

    /**
     * Sends a record read and returns its payload, or null with the code in rc[0].
     */
    private ByteBuffer readRecord(int command, byte[] payload, int size, int[] rc) {
        byte[] reply = transact(command, payload);
        rc[0] = reply == null ? 10 : PacketResponseChecker.validateResponse(command, EobrPacketType.EobrBytePacket, reply);
        if (rc[0] == 0 && (reply[1] & 0xFF) < size) {
            rc[0] = 4;
        }
        return rc[0] == 0 ? payloadOf(reply) : null;
    }

    @Override
    public int requestHistorical(HistoricalRecord record, RequestType type, int id, Date time,
                                 StatusRecordMotionSetting motion, boolean invalidateCache) {
        int[] rc = new int[1];
        ByteBuffer data = readRecord(CMD_READ_HISTORY,
                lookupPayload(type.getCode(), id, time != null ? time.getTime() : 0L, motion.getCode(), 10), 18, rc);
        if (data != null) {
            record.timestamp = (data.getInt() & 0xFFFFFFFFL) * 1000L;
            record.odometer = data.getInt() / 10.0f;
            record.speed = (data.getShort() & 0xFFFF) / 100.0f;
            record.engineHours = data.getInt() / 3600.0f;
            record.statusFlags = data.getInt();
        }
        return rc[0];
    }

    @Override
    public int requestHosData(HosDataRecord record, RequestType type, int id, long from, boolean fireHook) {
        int[] rc = new int[1];
        ByteBuffer data = readRecord(CMD_READ_DRIVE_RECORD, lookupPayload(type.getCode(), id, Math.max(from, 0L), 0, 9), 28, rc);
        if (data != null) {
            record.id = data.getInt();
            record.timestamp = (data.getInt() & 0xFFFFFFFFL) * 1000L;
            record.elapsed = data.getInt();
            record.odometerKm = data.getInt() / 10.0f;
            record.tripOdometerKm = data.getInt() / 10.0f;
            record.engineHoursSeconds = data.getInt();
            record.driverId = data.getInt();
        }
        return rc[0];
    }

    @Override
    public QueryResult<DrivingData> readRecords(RecordType type, long from, short interval) {
        ByteBuffer request = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        // rounded up to whole seconds, so "one past the last batch end" skips that record
        request.putInt((int) ((Math.max(from, 0L) + 999L) / 1000L)).putShort(interval);
        int[] rc = new int[1];
        ByteBuffer data = readRecord(CMD_READ_DRIVE_PERIODS, request.array(), 9, rc);
        if (data == null) {
            return new QueryResult<>(rc[0]);
        }
        DrivingData drivingData = new DrivingData();
        drivingData.startTime = (data.getInt() & 0xFFFFFFFFL) * 1000L;
        drivingData.endTime = (data.getInt() & 0xFFFFFFFFL) * 1000L;
        int count = data.get() & 0xFF;
        for (int i = 0; i < count && data.remaining() >= 14; i++) {
            DriveRecord record = new DriveRecord();
            record.eventType = data.get() & 0xFF;
            record.status = data.get() & 0xFF;
            DriveLocation location = new DriveLocation();
            location.eventType = record.eventType;
            location.timecode = (data.getInt() & 0xFFFFFFFFL) * 1000L;
            location.odometer = data.getInt() / 10.0f;
            location.engineSeconds = data.getInt();
            record.location = location;
            drivingData.records.add(record);
        }
        return new QueryResult<>(0, drivingData);
    }

    private static int seconds(long millis) {
        return millis < 0 ? -1 : (int) (millis / 1000L);
    }

    @Override
    public int writeReferenceTimestamps(ReferenceTimestamps timestamps) {
        ByteBuffer payload = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        payload.putInt(seconds(timestamps.eobrTime)).putInt(seconds(timestamps.eventTime))
                .putInt(seconds(timestamps.tripTime)).putInt(seconds(timestamps.malfunctionTime))
                .putInt(seconds(timestamps.diagnosticTime)).putInt(timestamps.sequenceId);
        return command(CMD_WRITE_REFERENCE_TIMESTAMPS, payload.array());
    }

    @Override
    public Bundle readConsoleLog(Date from, Date to) {
        Bundle bundle = new Bundle();
        ByteBuffer payload = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        payload.putInt(from != null ? (int) (from.getTime() / 1000L) : 0);
        payload.putInt(to != null ? (int) (to.getTime() / 1000L) : -1);
        byte[] reply = transact(CMD_READ_CONSOLE_LOG, payload.array());
        int rc = reply == null ? 10 : PacketResponseChecker.validateResponse(CMD_READ_CONSOLE_LOG, EobrPacketType.EobrStringPacket, reply);
        bundle.putInt(RC, rc);
        if (rc == 0) {
            bundle.putString(RETURN_VALUE, new StringPacket(reply).getValue());
        }
        return bundle;
    }

    @Override
    public int setClock(Date date) {
        return command(CMD_SET_CLOCK, intPayload((int) (date.getTime() / 1000L)));
    }

    @Override
    public int setEobrId(int eobrId) {
        return command(CMD_SET_EOBR_ID, intPayload(eobrId));
    }

    @Override
    public int setUnitId(String unitId) {
        return command(CMD_SET_UNIT_ID, unitId == null ? null : unitId.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * The offset is in kilometres and goes to the device in tenths.
     */
    @Override
    public int setOdometerOffset(float offset) {
        return command(CMD_SET_ODOMETER_OFFSET, intPayload(Math.round(offset * 10.0f)));
    }

    /** The company's engine-off communications timeout (its ELD sleep mode minutes). */
    @Override
    public int applyEngineOffTimeout() {
        return command(CMD_SET_ENGINE_OFF_TIMEOUT, intPayload(app.state.SessionState.getInstance().getCompanyConfig().getEngineOffCommsTimeout()));
    }

    @Override
    public Bundle getTripSummary(float braking, float speed, float engineRpm, float harshAccel, int diagnosticDelay, int nearCycle, String userName) {
        byte[] name = userName == null ? new byte[0] : userName.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer payload = ByteBuffer.allocate(24 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        payload.putFloat(braking).putFloat(speed).putFloat(engineRpm).putFloat(harshAccel)
                .putInt(diagnosticDelay).putInt(nearCycle).put(name);
        Bundle bundle = new Bundle();
        bundle.putInt(RC, command(CMD_SET_THRESHOLDS, payload.array()));
        return bundle;
    }

    @Override
    public int setDataCollectionRate(int rate) {
        return command(CMD_SET_DATA_COLLECTION_RATE, intPayload(rate));
    }

    @Override
    public void restart() {
        command(CMD_RESTART, null);
    }

    /**
     * Sends the image in blocks, each answered before the next goes, and posts the share sent so
     * far (FirmwareEvent UPDATE) after each; 0 when the device took every block.
     */
    @Override
    public int loadFirmware(java.io.InputStream image, Object scheduler, app.state.FirmwareUpdate update) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[firmwareBlockSize];
        try {
            for (int read; (read = image.read(chunk)) != -1; ) {
                bytes.write(chunk, 0, read);
            }
        } catch (java.io.IOException e) {
            return 10;
        }
        byte[] all = bytes.toByteArray();
        int blocks = (all.length + firmwareBlockSize - 1) / firmwareBlockSize;
        for (int n = 0; n < blocks; n++) {
            byte[] block = java.util.Arrays.copyOfRange(all, n * firmwareBlockSize, Math.min(all.length, (n + 1) * firmwareBlockSize));
            byte[] reply;
            synchronized (BluetoothConnection.LOCK) {
                reply = isReady() && sendBulkData(new HttpClientHelper(CMD_LOAD_FIRMWARE_BLOCK, n, block)) ? receiveFrame() : null;
            }
            int rc = reply == null ? 10 : PacketResponseChecker.validateResponse(CMD_LOAD_FIRMWARE_BLOCK, EobrPacketType.EobrNullPacket, reply);
            if (rc != 0) {
                return rc;
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(app.events.FirmwareEvent.progress((n + 1) * 100 / blocks));
        }
        return 0;
    }

    /**
     * Throws the ErrorCodeException for a known non-zero code.
     */
    @Override
    public void shutdown() {
        int rc = command(CMD_SHUTDOWN, null);
        ErrorCodeException exception = ErrorCodeException.fromCode(rc);
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Payload: lookup type, int id, seconds, int code mask. Reply: int id, code byte, seconds,
     * odometer (int tenths of a km), engine seconds; an empty reply when there is no such record.
     */
    public static final int CMD_READ_EVENT = 22;
    /**
     * Payload: lookup type, int id, seconds. Reply: int id, start and end seconds of a malfunction
     * period; an empty reply when there is none.
     */
    public static final int CMD_READ_MALFUNCTION = 23;
    /**
     * Payload: lookup type, int id, seconds. Reply: int id, int count of a diagnostic; an empty
     * reply when there is none.
     */
    public static final int CMD_READ_DIAGNOSTIC = 27;
    /**
     * Payload: from seconds, unsigned short count. Reply: start and end seconds of the page, a
     * record count, then per position the CMD_READ_HISTORY sample fields.
     */
    public static final int CMD_READ_POSITIONS = 31;

    @Override
    public int readRecords(app.eventlog.EventReading record, RequestType type, int id, long from,
                           app.rules.EventCode search, boolean fireHook, int codeFlags) {
        ByteBuffer request = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        // the device counts whole seconds: a time past a second (a caller's last time + 1 ms) asks from the next one
        request.put((byte) type.getCode()).putInt(id).putInt((int) ((Math.max(from, 0L) + 999L) / 1000L)).putInt(codeFlags);
        int[] rc = new int[1];
        ByteBuffer data = readRecord(CMD_READ_EVENT, request.array(), 17, rc);
        if (data != null) {
            record.id = data.getInt();
            record.code = data.get() & 0xFF;
            record.timestamp = (data.getInt() & 0xFFFFFFFFL) * 1000L;
            record.odometerKm = data.getInt() / 10.0f;
            record.engineSeconds = data.getInt();
        }
        return rc[0];
    }

    @Override
    public int requestEventRecord(app.eventlog.EventReading record, RequestType type, int id, long from,
                                  app.rules.EventCode search, boolean fireHook) {
        int code = search != null ? search.getCode() : 0;
        return readRecords(record, type, id, from, search, fireHook, code != 0 ? 1 << code : 0);
    }

    @Override
    public int requestEvents(app.eventlog.EventReading record, long startTime, long endTime, int codeFlags, boolean fireHook) {
        int rc = readRecords(record, new RequestType(2), 0, startTime, null, fireHook, codeFlags);
        if (rc == 0 && endTime > 0 && record.timestamp > endTime) {
            rc = 4;
        }
        return rc;
    }

    @Override
    public Bundle getEventAt(long timecode) {
        app.eventlog.EventReading record = new app.eventlog.EventReading();
        Bundle bundle = new Bundle();
        int rc = readRecords(record, new RequestType(2), 0, timecode, null, false, 0);
        bundle.putInt(RC, rc);
        if (rc == 0) {
            bundle.putInt("EventCode", record.code);
            bundle.putLong("Timecode", record.timestamp);
            bundle.putFloat("Odometer", record.odometerKm);
            bundle.putInt("EngineSeconds", record.engineSeconds);
        }
        return bundle;
    }

    @Override
    public int requestRangeRecord(app.eventlog.IntRange range, RequestType type, int id, long from, app.eventlog.LogSaver listener) {
        int[] rc = new int[1];
        ByteBuffer data = readRecord(CMD_READ_MALFUNCTION, lookupPayload(type.getCode(), id, Math.max(from, 0L), 0, 9), 12, rc);
        if (data != null) {
            range.id = data.getInt();
            range.start = data.getInt();
            range.end = data.getInt();
            if (listener != null) {
                listener.onRange(range);
            }
        }
        return rc[0];
    }

    @Override
    public int requestCounter(app.eventlog.Counter record, RequestType type, int id, long from) {
        int[] rc = new int[1];
        ByteBuffer data = readRecord(CMD_READ_DIAGNOSTIC, lookupPayload(type.getCode(), id, Math.max(from, 0L), 0, 9), 8, rc);
        if (data != null) {
            record.id = data.getInt();
            record.count = data.getInt();
        }
        return rc[0];
    }

    @Override
    public QueryResult<app.eventlog.EventRecord> readRoutePositions(app.eventlog.HistogramMode mode, long startTime, short maxRecords) {
        ByteBuffer request = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        request.putInt((int) (Math.max(startTime, 0L) / 1000L)).putShort(maxRecords);
        int[] rc = new int[1];
        ByteBuffer data = readRecord(CMD_READ_POSITIONS, request.array(), 9, rc);
        if (data == null) {
            return new QueryResult<>(rc[0]);
        }
        app.eventlog.EventRecord page = new app.eventlog.EventRecord();
        page.startTime = (data.getInt() & 0xFFFFFFFFL) * 1000L;
        page.endTime = (data.getInt() & 0xFFFFFFFFL) * 1000L;
        page.samples = new ArrayList<>();
        int count = data.get() & 0xFF;
        for (int i = 0; i < count && data.remaining() >= 18; i++) {
            HistoricalRecord position = new HistoricalRecord();
            position.timestamp = (data.getInt() & 0xFFFFFFFFL) * 1000L;
            position.odometer = data.getInt() / 10.0f;
            position.speed = (data.getShort() & 0xFFFF) / 100.0f;
            position.engineHours = data.getInt() / 3600.0f;
            position.statusFlags = data.getInt();
            page.samples.add(position);
        }
        return new QueryResult<>(0, page);
    }

    /** The CMD_GET_STATUS reply read whole (StatusBuffer then the EldStatus fields). */
    @Override
    public QueryResult<com.milafen.kmbapi.kmbeobr.EldStatus> getEldStatus() {
        byte[] reply = transact(CMD_GET_STATUS, null);
        int rc = reply == null ? 10 : PacketResponseChecker.validateResponse(CMD_GET_STATUS, EobrPacketType.EobrBytePacket, reply);
        if (rc != 0) {
            return new QueryResult<>(rc);
        }
        try {
            return new QueryResult<>(0, com.milafen.kmbapi.kmbeobr.EldStatus.FromByteBuffer(payloadOf(reply)));
        } catch (java.nio.BufferUnderflowException e) {
            return new QueryResult<>(4);
        }
    }
}
