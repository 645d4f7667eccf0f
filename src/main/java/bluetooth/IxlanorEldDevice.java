/*
 * Adapts a BLE ELD device, reached through a bound Android service, to the reader's DeviceService
 * interface. bind obtains the service through a latch. connect opens the GATT link to the
 * settings' address and waits for the first live data. initialize builds the device identity,
 * releases the service's processing gates and then waits for a non-zero eventRefTime, which within
 * this class only writeReferenceTimestamps sets. Status answers come from the latest live HOS
 * record, and event answers walk the stored event records by timestamp. Reads the device lacks
 * answer 4 and a not-ready link answers 10, so connect must succeed before initialize, and
 * initialize before any serial-based read.
 */
package bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorService;
import com.milafen.kmbapi.kmbeobr.StatusBuffer;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import app.data.dao.IxlanorEventRecordDao;
import app.data.dao.IxlanorHosDataTable;
import app.device.DeviceModel;
import app.eventlog.DutyEvent;
import app.eventlog.GpsSource;
import app.eventlog.HistoricalRecord;
import app.eventlog.HosDataRecord;
import app.eventlog.QueryResult;
import app.eventlog.RequestType;
import app.eventlog.StatusRecordMotionSetting;
import app.hos.detection.IxlanorHOSDataEnhanced;
import app.ixvivo.EventSyncTask;
import app.ixvivo.HosDataProcessor;
import app.state.SessionState;
import com.milafen.kmbapi.proxydata.IxlanorEventRecord;
import ixlanor.ble.IxlanorEventMapper;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import protocol.DriveLocation;
import protocol.DriveRecord;
import protocol.DrivingData;
import protocol.RecordType;
import protocol.ReferenceTimestamps;

/**
 * The Ixlanor BLE device as the reader's DeviceService. The link itself lives in IxlanorService (GATT
 * connection, live data and unidentified records go to its processors); this class binds the service,
 * opens the GATT link to the chosen address and answers the reader from what the processors keep:
 * the status from the latest live HOS data, the event records they stored and the unidentified
 * driving the UDR processing marked. Reads the device does not offer answer 4 (no data).
 */
public final class IxlanorEldDevice implements DeviceService {
    /**
     * Answer for every read or write this device does not offer; 10, used inline, means the link
     * is not ready.
     */
    private static final int NOT_AVAILABLE = 4;

    /**
     * Set by the binder callback and cleared on service disconnect or release; null means unbound,
     * which isReady reports as not ready.
     */
    private IxlanorService service;
    /**
     * Kept so a later bind or release can unbind the same connection.
     */
    private ServiceConnection connection;
    /**
     * Built by initialize and cleared by release; the serial and unit id answers and serial() read
     * it.
     */
    private ConnectedEldDevice connectedDevice;
    /**
     * Remembered by connect so reconnect can reuse the same settings.
     */
    private DeviceSettings settings;

    /**
     * Returns at once when already bound; otherwise needs the app context and blocks up to 5
     * seconds for the binder. The result is whether service got set, so a timeout gives false even
     * though the callback may still arrive later and set service. Android delivers
     * onServiceConnected on the main thread, so calling this there lets the wait run out before
     * the callback can run.
     */
    private boolean bind() {
        if (service != null) {
            return true;
        }
        Context context = SessionState.appContext;
        if (context == null) {
            return false;
        }
        // A stale connection, for example one whose service disconnected, is unbound first so only
        // one binding is held at a time.
        if (connection != null) {
            context.unbindService(connection);
        }
        final CountDownLatch bound = new CountDownLatch(1);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((IxlanorService.LocalBinder) binder).getService();
                bound.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only service is cleared; the connection object stays so the next bind unbinds it
                // before binding again.
                service = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; false from bindService means
        // no binding was made and the latch would never open.
        if (!context.bindService(new Intent(context, IxlanorService.class), connection, Context.BIND_AUTO_CREATE)) {
            return false;
        }
        try {
            bound.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The flag is restored and the method falls through to report whether the service
            // arrived anyway.
            Thread.currentThread().interrupt();
        }
        return service != null;
    }

    @Override
    public boolean connect(DeviceSettings deviceSettings) {
        if (deviceSettings == null || !bind()) {
            return false;
        }
        settings = deviceSettings;
        service.setDeviceInfo(deviceSettings);
        service.resetLatches();
        if (!service.connectToGattService2(deviceSettings.address)) {
            return false;
        }
        // the status is the live data's: the first read is awaited, and its processing (the latch
        // opens before the service's processing takes the record in)
        try {
            service.getLiveDataLatch().await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // 50 tenths is up to 5 seconds, polled every 100 ms, for the processor to hold a live
        // record.
        awaitTenths(() -> latestLiveData() != null, 50);
        return true;
    }

    /** Waits up to tenths tenths of a second until done holds; an interrupt ends the wait (the flag set again). */
    private static void awaitTenths(BooleanSupplier done, int tenths) {
        try {
            for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
                Thread.sleep(100L);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isDeviceSupported(DeviceSettings deviceSettings) {
        // Only the IXLANOR model is accepted; null settings give false.
        return deviceSettings != null && deviceSettings.model == DeviceModel.IXLANOR;
    }

    @Override
    public boolean initialize(DeviceSettings deviceSettings) {
        if (service == null || service.getBluetoothGatt() == null) {
            return false;
        }
        ConnectedEldDevice device = new ConnectedEldDevice();
        device.model = DeviceModel.IXLANOR;
        device.address = deviceSettings.address;
        device.serialNumber = deviceSettings.deviceId;
        // The unit id falls back to the device name only when deviceId is null; a present deviceId
        // serves as both serial and unit id.
        device.unitId = deviceSettings.deviceId != null ? deviceSettings.deviceId : deviceSettings.name;
        connectedDevice = device;
        // the processing of the device's data may start now that the reader knows the device
        EventSyncTask gates = service.getProcessManager().getThresholdManager();
        // Both gates are completed on every call, including each one made through reconnect.
        gates.getUdrReady().complete(Unit.INSTANCE);
        gates.getLiveReady().complete(Unit.INSTANCE);
        // the reader's history read starts from the event reference the processing writes once it took in
        // the UDR records (HosDataProcessor.processLiveData): awaited, so the read finds the records
        awaitTenths(() -> eventRefTime != 0L, 300);
        return true;
    }

    @Override
    public boolean reconnect(ConnectedEldDevice device) {
        // Settings from the last connect win; new ones are built from the identity's serial and
        // address only when connect was never called on this instance.
        DeviceSettings again = settings != null ? settings
                : DeviceSettings.create(device.serialNumber, device.address, DeviceModel.IXLANOR);
        // The && skips initialize when connect fails.
        return connect(again) && initialize(again);
    }

    @Override
    public int disconnect() {
        if (service != null) {
            service.disconnect2();
        }
        return 0;
    }

    @Override
    public void release() {
        connectedDevice = null;
        Context context = SessionState.appContext;
        if (connection != null && context != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
    }

    @Override
    public boolean isReady() {
        // Used by most answers to pick 0 or 10: the service must be bound and hold a GATT object.
        return service != null && service.getBluetoothGatt() != null;
    }

    @Override
    public ConnectedEldDevice getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public int getDeviceMode() {
        return 0;
    }

    /**
     * Wraps a bare return code under the key "rc".
     */
    private Bundle code(int rc) {
        Bundle bundle = new Bundle();
        bundle.putInt("rc", rc);
        return bundle;
    }

    /**
     * A present value gives rc 0 plus "ReturnValue"; null gives rc 4 and no value key, e.g. before
     * initialize.
     */
    private Bundle string(String value) {
        Bundle bundle = code(value != null ? 0 : NOT_AVAILABLE);
        if (value != null) {
            bundle.putString("ReturnValue", value);
        }
        return bundle;
    }

    @Override
    public Bundle getDeviceStatus() {
        return code(isReady() ? 0 : 10);
    }

    @Override
    public Bundle getHardwareInfo() {
        return code(NOT_AVAILABLE);
    }

    @Override
    public Bundle sendHeartbeat() {
        // Nothing is sent to the device; the heartbeat only reports readiness.
        return code(isReady() ? 0 : 10);
    }

    /** The event reference time the reader last wrote (the device keeps none of its own). */
    @Override
    public Bundle getEventInfo() {
        // The rc reflects readiness, but the reference time is put under both keys either way; it
        // stays 0 until a positive time is written.
        Bundle bundle = code(isReady() ? 0 : 10);
        bundle.putLong("EventRefTime", eventRefTime);
        bundle.putLong("ReturnValue", eventRefTime);
        bundle.putBoolean("UnidentifiedSequenceIdSupported", false);
        return bundle;
    }

    @Override
    public Bundle getEngineStatus() {
        return code(NOT_AVAILABLE);
    }

    @Override
    public Bundle getStatusBundle() {
        return code(NOT_AVAILABLE);
    }

    @Override
    public Bundle getRecordCount() {
        return code(NOT_AVAILABLE);
    }

    @Override
    public Bundle readSerialNumber() {
        return string(connectedDevice != null ? connectedDevice.serialNumber : null);
    }

    @Override
    public Bundle getDeviceInfo() {
        // Device info is only the serial number.
        return readSerialNumber();
    }

    @Override
    public Bundle getFirmwareVersion() {
        return code(NOT_AVAILABLE);
    }

    @Override
    public Bundle getUnitIdBundle(String serialNumber) {
        // The argument is ignored; the unit id chosen by initialize is answered.
        return string(connectedDevice != null ? connectedDevice.unitId : null);
    }

    @Override
    public Bundle getDeviceTime() {
        return code(NOT_AVAILABLE);
    }

    /** The latest live HOS data the service's processing took in, or null. */
    private IxlanorHOSDataEnhanced latestLiveData() {
        // Null when unbound or when the service has no process manager.
        HosDataProcessor processor = service != null ? service.getProcessManager() : null;
        return processor != null ? processor.getHosProcessor().getLastRecord() : null;
    }

    /**
     * Engine hours are narrowed to int by the cast, and a missing UDR uptime becomes 0.
     */
    private StatusBuffer statusBufferOf(IxlanorHOSDataEnhanced live) {
        StatusBuffer buffer = new StatusBuffer();
        buffer.setTimecode(live.getBestTime());
        buffer.setEngineOnTimeSeconds((int) live.getEngineHours());
        Long uptime = live.getData().getUdrDeviceUptime();
        buffer.setUptimeSeconds(uptime != null ? uptime.intValue() : 0);
        return buffer;
    }

    @Override
    public QueryResult<StatusBuffer> getStatusBuffer() {
        IxlanorHOSDataEnhanced live = latestLiveData();
        // 10 when not ready, 4 when ready but no live record yet, otherwise 0 with the buffer.
        if (!isReady() || live == null) {
            return new QueryResult<>(isReady() ? NOT_AVAILABLE : 10);
        }
        return new QueryResult<>(0, statusBufferOf(live));
    }

    @Override
    public QueryResult<Date> getLastTimestamp() {
        return new QueryResult<>(NOT_AVAILABLE);
    }

    /** Kept for getEventInfo; the live data carries the device's time, so nothing is sent. */
    private volatile long eventRefTime;

    @Override
    public int requestHistorical(HistoricalRecord record, RequestType type, int id, Date time,
                                 StatusRecordMotionSetting motion, boolean invalidateCache) {
        return NOT_AVAILABLE;
    }

    @Override
    public int requestHosData(HosDataRecord record, RequestType type, int id, long from, boolean fireHook) {
        return NOT_AVAILABLE;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric serial; callers
     * first call this inside a try to turn that into 4, then call it again for the query.
     */
    private int serial() {
        return Integer.parseInt(connectedDevice.serialNumber);
    }

    /** A stored event record as the reader's event, with the HOS data it was made from. */
    private static DutyEvent eventOf(IxlanorEventRecord stored) {
        stored.setIxlanorHOSData(new IxlanorHosDataTable().queryItem(IxlanorHosDataTable.SELECT_BY_KEY,
                new String[]{String.valueOf(stored.getIxlanorHosDataKey())}));
        DutyEvent event = new DutyEvent();
        IxlanorEventMapper.INSTANCE.fillFromRecord(event, stored);
        return event;
    }

    /** The unidentified drive records (17, 18) the UDR processing marked, from the given time on. */
    @Override
    public QueryResult<DrivingData> readRecords(RecordType type, long from, short interval) {
        // Only DRIVEPERIOD is served; other types answer 4, or 10 when not ready.
        if (!isReady() || type != RecordType.DRIVEPERIOD) {
            return new QueryResult<>(isReady() ? NOT_AVAILABLE : 10);
        }
        try {
            serial();
        } catch (NumberFormatException e) {
            return new QueryResult<>(NOT_AVAILABLE);
        }
        DrivingData data = new DrivingData();
        // Both ends start at from, so an empty result spans nothing.
        data.startTime = from;
        data.endTime = from;
        // All records marked for this serial are fetched; the time filter is applied in the loop,
        // in the order the query returns them.
        List<IxlanorEventRecord> marked = new IxlanorEventRecordDao().queryList(
                IxlanorEventRecordDao.SELECT_UNIDENTIFIED_DRIVE_QUERY, new String[]{String.valueOf(serial())});
        for (IxlanorEventRecord stored : marked) {
            DutyEvent event = eventOf(stored);
            if (event.timestamp < from) {
                continue;
            }
            DriveRecord record = new DriveRecord();
            record.eventType = event.eventType;
            DriveLocation location = new DriveLocation();
            location.eventType = event.eventType;
            location.timecode = event.timestamp;
            location.odometer = event.locationRecord.odometerKm;
            location.engineSeconds = event.locationRecord.engineHoursSeconds;
            location.latitude = event.locationRecord.latitude;
            location.longitude = event.locationRecord.longitude;
            record.location = location;
            data.records.add(record);
            // endTime ends up as the last kept record's time in query order.
            data.endTime = event.timestamp;
        }
        if (!data.records.isEmpty()) {
            // Worked case: from = 1000, records at 900, 1500 and 2000 give 900 skipped, startTime
            // 1500, endTime 2000.
            data.startTime = data.records.get(0).location.timecode;
        }
        return new QueryResult<>(0, data);
    }

    @Override
    public int writeReferenceTimestamps(ReferenceTimestamps timestamps) {
        // A time of zero or less is ignored, keeping the previous reference; a positive time is
        // stored even when the answer is 10.
        if (timestamps.eventTime > 0) {
            eventRefTime = timestamps.eventTime;
        }
        return isReady() ? 0 : 10;
    }

    @Override
    public Bundle readConsoleLog(Date from, Date to) {
        return code(NOT_AVAILABLE);
    }

    /** The device keeps GPS time; its live data's time is taken against the app's clock (HosProcessor). */
    @Override
    public int setClock(Date date) {
        return isReady() ? 0 : 10;
    }

    @Override
    public int setEobrId(int eobrId) {
        return NOT_AVAILABLE;
    }

    @Override
    public int setUnitId(String unitId) {
        return NOT_AVAILABLE;
    }

    @Override
    public int setOdometerOffset(float offset) {
        return NOT_AVAILABLE;
    }

    @Override
    public int setDataCollectionRate(int rate) {
        return NOT_AVAILABLE;
    }

    @Override
    public void restart() {
    }

    @Override
    public void shutdown() {
        // Same as disconnect; the binding and the identity stay.
        disconnect();
    }

    /**
     * The first event record the processors stored at or after from (whole seconds, as they are
     * stored), or the newest one for id -1, whose code is in codeFlags (0: any); 4 when there is none.
     */
    @Override
    public int readRecords(app.eventlog.EventReading record, RequestType type, int id, long from,
                           app.rules.EventCode search, boolean fireHook, int codeFlags) {
        if (!isReady()) {
            return 10;
        }
        try {
            serial();
        } catch (NumberFormatException e) {
            return NOT_AVAILABLE;
        }
        IxlanorEventRecordDao records = new IxlanorEventRecordDao();
        long time = (Math.max(from, 0L) + 999L) / 1000L * 1000L;
        // id -1 replaces the start with the newest record's time, so that record is the first
        // candidate.
        if (id == -1) {
            IxlanorEventRecord latest = records.queryItem(IxlanorEventRecordDao.SELECT_LATEST_QUERY,
                    new String[] {Integer.toString(serial())});
            if (latest == null) {
                return NOT_AVAILABLE;
            }
            time = latest.getTimestampUtc().getMillis();
        }
        while (true) {
            IxlanorEventRecord stored = records.fetchByTimestamp(serial(), new DateTime(time, DateTimeZone.UTC));
            if (stored == null) {
                return NOT_AVAILABLE;
            }
            // codeFlags 0 takes any type; otherwise bit eventType must be set, e.g. flags 8 accept
            // type 3 and skip type 5, and types outside 0..31 never match a non-zero mask.
            if (codeFlags == 0 || (stored.getEventType() >= 0 && stored.getEventType() < 32 && (codeFlags & (1 << stored.getEventType())) != 0)) {
                DutyEvent event = eventOf(stored);
                // The match is copied into the caller's record, overwriting its fields.
                record.id = event.id;
                record.code = event.eventType;
                record.timestamp = event.timestamp;
                record.odometerKm = event.locationRecord.odometerKm;
                record.engineSeconds = event.locationRecord.engineHoursSeconds;
                record.latitude = event.locationRecord.latitude;
                record.longitude = event.locationRecord.longitude;
                record.faultFlags = event.faultFlags;
                record.statusData = event.statusData;
                return 0;
            }
            time = stored.getTimestampUtc().getMillis() + 1000L;
        }
    }

    @Override
    public int requestEventRecord(app.eventlog.EventReading record, RequestType type, int id, long from,
                                  app.rules.EventCode search, boolean fireHook) {
        // One code becomes a one-bit mask, e.g. 3 gives 8; a null search or code 0 gives 0,
        // meaning any event.
        int code = search != null ? search.getCode() : 0;
        return readRecords(record, type, id, from, search, fireHook, code != 0 ? 1 << code : 0);
    }

    @Override
    public int requestEvents(app.eventlog.EventReading record, long startTime, long endTime, int codeFlags, boolean fireHook) {
        // id 0, so the walk starts at startTime rounded up to a whole second.
        int rc = readRecords(record, new RequestType(2), 0, startTime, null, fireHook, codeFlags);
        // A match later than endTime becomes 4, though its fields are already copied into record;
        // endTime of 0 or less sets no upper limit.
        if (rc == 0 && endTime > 0 && record.timestamp > endTime) {
            rc = NOT_AVAILABLE;
        }
        return rc;
    }

    @Override
    public Bundle getEventAt(long timecode) {
        return code(NOT_AVAILABLE);
    }

    @Override
    public int requestRangeRecord(app.eventlog.IntRange range, RequestType type, int id, long from, app.eventlog.LogSaver listener) {
        return NOT_AVAILABLE;
    }

    @Override
    public int requestCounter(app.eventlog.Counter record, RequestType type, int id, long from) {
        return NOT_AVAILABLE;
    }

    @Override
    public QueryResult<app.eventlog.EventRecord> readRoutePositions(app.eventlog.HistogramMode mode, long startTime, short maxRecords) {
        return new QueryResult<>(NOT_AVAILABLE);
    }

    /** Ignition, motion (flag bit 0), distance and position from the latest live HOS data. */
    @Override
    public QueryResult<com.milafen.kmbapi.kmbeobr.EldStatus> getEldStatus() {
        // Answers 10 when not ready and 4 when there is no live record, as getStatusBuffer does.
        IxlanorHOSDataEnhanced live = latestLiveData();
        if (!isReady() || live == null) {
            return new QueryResult<>(isReady() ? NOT_AVAILABLE : 10);
        }
        com.milafen.kmbapi.kmbeobr.EldStatus status = new com.milafen.kmbapi.kmbeobr.EldStatus();
        status.setStatusBuffer(statusBufferOf(live));
        status.setIgnition((byte) (live.isEngineRunning() ? 1 : 0));
        // Bit 0 of the flags means moving: any speed above 0 sets it.
        status.setFlags(live.getSpeed() > 0 ? 1 : 0);
        status.setTotalVehicleDistanceKilometers(live.getOdometerKm());
        status.setVin(live.getData().getVin());
        GpsSource gps = new GpsSource();
        // The fix uses the same best time as the status buffer's timecode, with speed in mph.
        gps.timestamp = live.getBestTime();
        gps.latitude = live.getLatitude();
        gps.longitude = live.getLongitude();
        gps.speed = live.getSpeedMph();
        status.setGpsFix(gps);
        return new QueryResult<>(0, status);
    }
}
