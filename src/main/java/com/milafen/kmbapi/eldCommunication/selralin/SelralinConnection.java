package com.milafen.kmbapi.eldCommunication.selralin;

import android.os.Bundle;

import app.data.dao.HosMessageDao;
import app.data.dao.SelralinEventRecordDatabase;
import app.device.DeviceModel;
import app.eld.mandate.SelralinEventSync;
import app.eventlog.DutyEvent;
import app.eventlog.HistoricalRecord;
import app.eventlog.HosDataRecord;
import app.eventlog.QueryResult;
import app.eventlog.RequestType;
import app.eventlog.StatusRecordMotionSetting;
import app.selralin.ExtendedTelemetryRecord;
import app.selralin.MotionListener;
import app.selralin.SelralinMotionState;
import app.selralin.SelralinProtocol;

import bluetooth.ConnectedEldDevice;
import bluetooth.DeviceService;
import bluetooth.DeviceSettings;

import com.milafen.kmbapi.kmbeobr.StatusBuffer;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.HosMessageToSelraLinHosDataAdapter;
import com.milafen.kmbapi.proxydata.SelralinEventRecord;

import java.util.ArrayList;
import java.util.Date;

import protocol.DriveLocation;
import protocol.DriveRecord;
import protocol.DrivingData;
import protocol.RecordType;
import protocol.ReferenceTimestamps;

/**
 * The Selralin vendor box as a DeviceService. The box streams motion records (time, position,
 * speed, rpm, odometer, engine hours) through SelralinUsbService and takes no commands: the status
 * reads answer from the newest record (SelralinProtocol.lastMotionData), the event, drive and HOS
 * reads from what SelralinEventSync stored as the motion changed, and the commands answer 4 (not
 * available on this device).
 */
public final class SelralinConnection implements DeviceService, MotionListener {
    private static final int NOT_AVAILABLE = 4;
    /** The events stored as the motion changes, with the codes the reader reads: drive on and off. */
    private static final int DRIVING_START = 17;
    private static final int DRIVING_STOP = 18;

    public final CompanyConfigSettings config;
    private SelralinMotionState lastMotion;
    private ConnectedEldDevice connectedDevice;
    private SelralinUsbService service;

    public SelralinConnection(CompanyConfigSettings config) {
        this.config = config;
    }

    /**
     * As the box's motion changes (moving or stopped, SelralinMotionState.hasMotionChanged), stores a
     * drive-on or drive-off event with the record through SelralinEventSync.
     */
    @Override
    public void onMotionData(ExtendedTelemetryRecord motionData) {
        if (motionData.length == 0) {
            return;
        }
        SelralinMotionState motion = motionData.toDetailedRecord();
        SelralinMotionState previous = lastMotion;
        lastMotion = motion;
        if (previous != null && motion.hasMotionChanged(previous)) {
            DutyEvent event = new DutyEvent();
            event.eventType = motion.isMoving() ? DRIVING_START : DRIVING_STOP;
            event.timestamp = motionData.timestamp;
            ArrayList<DutyEvent> events = new ArrayList<>();
            events.add(event);
            new SelralinEventSync().saveSelralinEventRecords(motionData.vehicleId, events, motion);
        }
    }

    /**
     * The newest record the box sent; null before its first.
     */
    private static ExtendedTelemetryRecord latest() {
        ExtendedTelemetryRecord record = SelralinProtocol.lastMotionData;
        return record.length != 0 ? record : null;
    }

    /**
     * The service's instance, started by the Selralin discovery screen.
     */
    @Override
    public boolean connect(DeviceSettings deviceSettings) {
        SelralinUsbService current = SelralinUsbService.getInstance();
        if (current == null || !current.open()) {
            return false;
        }
        if (service != current) {
            service = current;
            synchronized (current.motionListeners) {
                current.motionListeners.add(this);
            }
        }
        return true;
    }

    @Override
    public boolean isDeviceSupported(DeviceSettings deviceSettings) {
        return config == null || config.getIsSelralinEnabled();
    }

    /**
     * The box is known by its first record, which carries its serial number.
     */
    @Override
    public boolean initialize(DeviceSettings deviceSettings) {
        ExtendedTelemetryRecord record = latest();
        if (!isReady() || record == null) {
            return false;
        }
        ConnectedEldDevice device = new ConnectedEldDevice();
        device.model = DeviceModel.SELRALIN;
        device.serialNumber = !record.vehicleId.isEmpty() ? record.vehicleId : deviceSettings.name;
        device.unitId = device.serialNumber;
        connectedDevice = device;
        return true;
    }

    @Override
    public boolean reconnect(ConnectedEldDevice device) {
        DeviceSettings settings = new DeviceSettings();
        settings.model = DeviceModel.SELRALIN;
        settings.name = device != null ? device.serialNumber : null;
        return connect(settings) && initialize(settings);
    }

    /**
     * Stops listening to the box and closes its port; called when its messages stop coming.
     */
    public void closeConnection() {
        SelralinUsbService current = service;
        disconnect();
        if (current != null) {
            current.close();
        }
    }

    /**
     * Stops listening to the box; the port stays open in the service (the reader's connect, which
     * disconnects first, and the next connect then find the box as it was).
     */
    @Override
    public int disconnect() {
        SelralinUsbService current = service;
        if (current != null) {
            synchronized (current.motionListeners) {
                current.motionListeners.remove(this);
            }
        }
        service = null;
        lastMotion = null;
        return 0;
    }

    @Override
    public void release() {
        connectedDevice = null;
    }

    @Override
    public boolean isReady() {
        return service != null && SelralinUsbService.isDeviceConnected();
    }

    @Override
    public ConnectedEldDevice getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public int getDeviceMode() {
        return 0;
    }

    private Bundle code(int rc) {
        Bundle bundle = new Bundle();
        bundle.putInt("rc", rc);
        return bundle;
    }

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
        return code(isReady() ? 0 : 10);
    }

    /**
     * The reference times are the box's oldest stored event's (its newest record's while none is
     * stored); the box keeps no unidentified sequence.
     */
    @Override
    public Bundle getEventInfo() {
        ExtendedTelemetryRecord record = latest();
        Bundle bundle = code(record != null ? 0 : NOT_AVAILABLE);
        if (record != null) {
            ArrayList<SelralinEventRecord> events = storedEvents(record.vehicleId);
            long referenceTime = events.isEmpty() ? record.timestamp : events.get(0).getEventDateTime().getTime();
            bundle.putLong("EventRefTime", referenceTime);
            bundle.putLong("ReturnValue", referenceTime);
            bundle.putBoolean("UnidentifiedSequenceIdSupported", false);
            bundle.putLong("EobrRefTime", referenceTime);
            bundle.putLong("TripRefTime", referenceTime);
        }
        return bundle;
    }

    /**
     * 1 with the engine turning (rpm above zero), 0 otherwise.
     */
    @Override
    public Bundle getEngineStatus() {
        ExtendedTelemetryRecord record = latest();
        Bundle bundle = code(record != null ? 0 : NOT_AVAILABLE);
        if (record != null) {
            bundle.putInt("ReturnValue", record.rpm > 0 ? 1 : 0);
        }
        return bundle;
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
        return readSerialNumber();
    }

    @Override
    public Bundle getFirmwareVersion() {
        return code(NOT_AVAILABLE);
    }

    @Override
    public Bundle getUnitIdBundle(String serialNumber) {
        return string(connectedDevice != null ? connectedDevice.unitId : null);
    }

    @Override
    public Bundle getDeviceTime() {
        ExtendedTelemetryRecord record = latest();
        Bundle bundle = code(record != null ? 0 : NOT_AVAILABLE);
        if (record != null) {
            bundle.putLong("ReturnValue", record.timestamp);
        }
        return bundle;
    }

    /**
     * The newest record's time, engine hours and trip engine time; the last event id is the newest
     * stored event's.
     */
    @Override
    public QueryResult<StatusBuffer> getStatusBuffer() {
        ExtendedTelemetryRecord record = latest();
        if (record == null) {
            return new QueryResult<>(isReady() ? NOT_AVAILABLE : 10);
        }
        StatusBuffer buffer = new StatusBuffer();
        buffer.setTimecode(record.timestamp);
        int engineSeconds = record.engineHours > 0 ? Math.round(record.engineHours * 3600.0f) : 0;
        buffer.setEngineOnTimeSeconds(engineSeconds);
        buffer.setRunTimeSeconds(engineSeconds);
        buffer.setUptimeSeconds(Math.round(record.tripDuration));
        ArrayList<SelralinEventRecord> events = storedEvents(record.vehicleId);
        buffer.setLastEobrId(events.isEmpty() ? 0 : (int) events.get(events.size() - 1).getPrimaryKey());
        return new QueryResult<>(0, buffer);
    }

    /**
     * The events stored for the box, oldest first.
     */
    private static ArrayList<SelralinEventRecord> storedEvents(String serialNumber) {
        return new SelralinEventRecordDatabase().queryList(SelralinEventRecordDatabase.QUERY_BY_SERIAL_NUMBER, new String[]{serialNumber});
    }

    /**
     * Fills the reading from the stored event and the telemetry saved with it.
     */
    private static void fill(app.eventlog.EventReading reading, SelralinEventRecord event) {
        reading.id = (int) event.getPrimaryKey();
        reading.code = event.getEventType();
        reading.timestamp = event.getEventDateTime().getTime();
        HosMessageToSelraLinHosDataAdapter data = event.getHosDataKey() == null ? null
                : new HosMessageDao().queryItem(HosMessageDao.QUERY_BY_KEY, new String[]{event.getHosDataKey().toString()});
        if (data != null) {
            reading.odometerKm = data.getRawOdometer();
            reading.engineSeconds = Math.round(data.getEngineHours() * 3600.0f);
            reading.latitude = data.getLatitude();
            reading.longitude = data.getLongitude();
        }
    }

    @Override
    public QueryResult<Date> getLastTimestamp() {
        ExtendedTelemetryRecord record = latest();
        return record != null ? new QueryResult<>(0, new Date(record.timestamp)) : new QueryResult<>(NOT_AVAILABLE);
    }

    /**
     * Only the newest sample is known: any request gets it, when there is one.
     */
    @Override
    public int requestHistorical(HistoricalRecord record, RequestType type, int id, Date time,
                                 StatusRecordMotionSetting motion, boolean invalidateCache) {
        ExtendedTelemetryRecord last = latest();
        if (last == null) {
            return NOT_AVAILABLE;
        }
        record.timestamp = last.timestamp;
        record.odometer = last.rawOdometer;
        record.speed = last.speed / 0.6213712f;
        record.engineHours = last.engineHours;
        record.statusFlags = last.statusFlags;
        return 0;
    }

    /**
     * The telemetry stored with the box's events: type 2 the first after from, any other type the
     * one with the id (-1: the newest).
     */
    @Override
    public int requestHosData(HosDataRecord record, RequestType type, int id, long from, boolean fireHook) {
        ExtendedTelemetryRecord last = latest();
        if (last == null) {
            return NOT_AVAILABLE;
        }
        HosMessageToSelraLinHosDataAdapter found = null;
        for (HosMessageToSelraLinHosDataAdapter data : new HosMessageDao().queryList(HosMessageDao.QUERY_BY_SERIAL_NUMBER, new String[]{last.vehicleId})) {
            if (type.getCode() == 2 ? data.getTimestamp().getTime() > from : id < 0 || data.getPrimaryKey() == id) {
                found = data;
                if (type.getCode() == 2 || id >= 0) {
                    break;
                }
            }
        }
        if (found == null) {
            return NOT_AVAILABLE;
        }
        record.id = (int) found.getPrimaryKey();
        record.timestamp = found.getTimestamp().getTime();
        record.latitude = found.getLatitude();
        record.longitude = found.getLongitude();
        record.odometerKm = found.getRawOdometer();
        record.tripOdometerKm = found.getTripOdometer() / 0.6213712f;
        record.engineHoursSeconds = Math.round(found.getEngineHours() * 3600.0f);
        record.elapsed = Math.round(found.getTripSeconds());
        record.driverId = found.getDriverId();
        return 0;
    }

    /**
     * The stored drive-on and drive-off events from the time on, at most interval of them (all
     * for 0), with the telemetry stored with each.
     */
    @Override
    public QueryResult<DrivingData> readRecords(RecordType type, long from, short interval) {
        ExtendedTelemetryRecord last = latest();
        if (last == null) {
            return new QueryResult<>(NOT_AVAILABLE);
        }
        DrivingData data = new DrivingData();
        for (SelralinEventRecord event : storedEvents(last.vehicleId)) {
            long time = event.getEventDateTime().getTime();
            if (time < from || (event.getEventType() != DRIVING_START && event.getEventType() != DRIVING_STOP)) {
                continue;
            }
            if (interval > 0 && data.records.size() >= interval) {
                break;
            }
            app.eventlog.EventReading reading = new app.eventlog.EventReading();
            fill(reading, event);
            DriveRecord drive = new DriveRecord();
            drive.eventType = reading.code;
            DriveLocation location = new DriveLocation();
            location.eventType = reading.code;
            location.timecode = time;
            location.odometer = reading.odometerKm;
            location.engineSeconds = reading.engineSeconds;
            drive.location = location;
            if (data.records.isEmpty()) {
                data.startTime = time;
            }
            data.endTime = time;
            data.records.add(drive);
        }
        return new QueryResult<>(0, data);
    }

    @Override
    public int writeReferenceTimestamps(ReferenceTimestamps timestamps) {
        return NOT_AVAILABLE;
    }

    @Override
    public Bundle readConsoleLog(Date from, Date to) {
        return code(NOT_AVAILABLE);
    }

    /**
     * The box keeps its own clock and takes no setting: 0 when its newest record agrees with the
     * time (within the sync's tolerance), 4 otherwise.
     */
    @Override
    public int setClock(Date date) {
        ExtendedTelemetryRecord record = latest();
        return record != null && app.timesync.ClockSyncResult.isWithinTolerance(date, new Date(record.timestamp)) ? 0 : NOT_AVAILABLE;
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
        closeConnection();
    }

    /**
     * A stored event of the codes in codeFlags (any for 0): type 2 the first after from, any other
     * type the one with the id (-1: the newest). 4 when there is none.
     */
    @Override
    public int readRecords(app.eventlog.EventReading record, RequestType type, int id, long from,
                           app.rules.EventCode search, boolean fireHook, int codeFlags) {
        ExtendedTelemetryRecord last = latest();
        if (last == null) {
            return NOT_AVAILABLE;
        }
        SelralinEventRecord found = null;
        for (SelralinEventRecord event : storedEvents(last.vehicleId)) {
            if (codeFlags != 0 && (codeFlags & (1 << event.getEventType())) == 0) {
                continue;
            }
            if (type.getCode() == 2 ? event.getEventDateTime().getTime() > from : id < 0 || event.getPrimaryKey() == id) {
                found = event;
                if (type.getCode() == 2 || id >= 0) {
                    break;
                }
            }
        }
        if (found == null) {
            return NOT_AVAILABLE;
        }
        fill(record, found);
        return 0;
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
            rc = NOT_AVAILABLE;
        }
        return rc;
    }

    @Override
    public Bundle getEventAt(long timecode) {
        app.eventlog.EventReading record = new app.eventlog.EventReading();
        int rc = readRecords(record, new RequestType(2), 0, timecode, null, false, 0);
        Bundle bundle = code(rc);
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

    /**
     * The newest record's status with its odometer (km), ignition, motion (flag 1, from the box's
     * motion state) and position.
     */
    @Override
    public QueryResult<com.milafen.kmbapi.kmbeobr.EldStatus> getEldStatus() {
        QueryResult<StatusBuffer> buffer = getStatusBuffer();
        ExtendedTelemetryRecord record = latest();
        if (buffer.code != 0 || record == null) {
            return new QueryResult<>(buffer.code);
        }
        com.milafen.kmbapi.kmbeobr.EldStatus status = new com.milafen.kmbapi.kmbeobr.EldStatus();
        status.setStatusBuffer(buffer.payload);
        status.setTotalVehicleDistanceKilometers(record.rawOdometer);
        status.setIgnition((byte) ((record.statusFlags & 2) != 0 ? 1 : 0));
        status.setFlags(record.toDetailedRecord().isMoving() ? 1 : 0); // the reader's flag 1 is motion, the box's its GPS latch
        app.eventlog.GpsSource gps = new app.eventlog.GpsSource();
        gps.timestamp = record.timestamp;
        gps.latitude = record.latitude;
        gps.longitude = record.longitude;
        gps.odometer = (int) record.rawOdometer;
        status.setGpsFix(gps);
        return new QueryResult<>(0, status);
    }
}
