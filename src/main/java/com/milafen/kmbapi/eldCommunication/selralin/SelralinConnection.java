package com.milafen.kmbapi.eldCommunication.selralin;

import android.content.Intent;
import android.os.Bundle;

import app.device.DeviceModel;
import app.eventlog.HistoricalRecord;
import app.eventlog.HosDataRecord;
import app.eventlog.QueryResult;
import app.eventlog.RequestType;
import app.eventlog.StatusRecordMotionSetting;
import app.selralin.ExtendedTelemetryRecord;
import app.selralin.MotionListener;
import app.state.SessionState;

import bluetooth.ConnectedEldDevice;
import bluetooth.DeviceService;
import bluetooth.DeviceSettings;

import com.milafen.kmbapi.kmbeobr.StatusBuffer;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;

import java.util.Date;

import protocol.DrivingData;
import protocol.RecordType;
import protocol.ReferenceTimestamps;

/**
 * The Selralin vendor box as a DeviceService. The box streams motion records (time, position,
 * speed, rpm, odometer, engine hours) through SelralinUsbService and takes no commands, so the
 * reads answer from the newest record and the commands answer 4 (not available on this device).
 */
public final class SelralinConnection implements DeviceService, MotionListener {
    private static final int NOT_AVAILABLE = 4;

    public final CompanyConfigSettings config;
    private volatile ExtendedTelemetryRecord lastRecord;
    private ConnectedEldDevice connectedDevice;
    private SelralinUsbService service;

    public SelralinConnection(CompanyConfigSettings config) {
        this.config = config;
    }

    @Override
    public void onMotionData(ExtendedTelemetryRecord motionData) {
        if (motionData != null && motionData.timestamp > 0) {
            lastRecord = motionData;
        }
    }

    @Override
    public boolean connect(DeviceSettings deviceSettings) {
        if (SelralinUsbService.getInstance() == null) {
            SessionState.appContext.startService(new Intent(SessionState.appContext, SelralinUsbService.class));
        }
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

    @Override
    public boolean initialize(DeviceSettings deviceSettings) {
        if (!isReady()) {
            return false;
        }
        ConnectedEldDevice device = new ConnectedEldDevice();
        device.model = DeviceModel.SELRALIN;
        ExtendedTelemetryRecord record = lastRecord;
        device.serialNumber = record != null && !record.vehicleId.isEmpty() ? record.vehicleId : deviceSettings.name;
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
        if (current != null) {
            synchronized (current.motionListeners) {
                current.motionListeners.remove(this);
            }
            current.close();
        }
        service = null;
        lastRecord = null;
    }

    @Override
    public int disconnect() {
        closeConnection();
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

    @Override
    public Bundle getEventInfo() {
        return code(NOT_AVAILABLE);
    }

    /**
     * 1 with the engine turning (rpm above zero), 0 otherwise.
     */
    @Override
    public Bundle getEngineStatus() {
        ExtendedTelemetryRecord record = lastRecord;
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
        ExtendedTelemetryRecord record = lastRecord;
        Bundle bundle = code(record != null ? 0 : NOT_AVAILABLE);
        if (record != null) {
            bundle.putLong("ReturnValue", record.timestamp);
        }
        return bundle;
    }

    /**
     * The newest record's time and engine hours; the box keeps no record ids.
     */
    @Override
    public QueryResult<StatusBuffer> getStatusBuffer() {
        ExtendedTelemetryRecord record = lastRecord;
        if (record == null) {
            return new QueryResult<>(isReady() ? NOT_AVAILABLE : 10);
        }
        StatusBuffer buffer = new StatusBuffer();
        buffer.setTimecode(record.timestamp);
        int engineSeconds = record.engineHours > 0 ? Math.round(record.engineHours * 3600.0f) : 0;
        buffer.setEngineOnTimeSeconds(engineSeconds);
        buffer.setRunTimeSeconds(engineSeconds);
        return new QueryResult<>(0, buffer);
    }

    @Override
    public QueryResult<Date> getLastTimestamp() {
        ExtendedTelemetryRecord record = lastRecord;
        return record != null ? new QueryResult<>(0, new Date(record.timestamp)) : new QueryResult<>(NOT_AVAILABLE);
    }

    /**
     * Only the newest sample is known: any request gets it, when there is one.
     */
    @Override
    public int requestHistorical(HistoricalRecord record, RequestType type, int id, Date time,
                                 StatusRecordMotionSetting motion, boolean invalidateCache) {
        ExtendedTelemetryRecord last = lastRecord;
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

    @Override
    public int requestHosData(HosDataRecord record, RequestType type, int id, long from, boolean fireHook) {
        return NOT_AVAILABLE;
    }

    @Override
    public QueryResult<DrivingData> readRecords(RecordType type, long from, short interval) {
        return new QueryResult<>(NOT_AVAILABLE);
    }

    @Override
    public int writeReferenceTimestamps(ReferenceTimestamps timestamps) {
        return NOT_AVAILABLE;
    }

    @Override
    public Bundle readConsoleLog(Date from, Date to) {
        return code(NOT_AVAILABLE);
    }

    @Override
    public int setClock(Date date) {
        return NOT_AVAILABLE;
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

    @Override
    public int readRecords(app.eventlog.EventReading record, RequestType type, int id, long from,
                           app.rules.EventCode search, boolean fireHook, int codeFlags) {
        return NOT_AVAILABLE;
    }

    @Override
    public int requestEventRecord(app.eventlog.EventReading record, RequestType type, int id, long from,
                                  app.rules.EventCode search, boolean fireHook) {
        return NOT_AVAILABLE;
    }

    @Override
    public int requestEvents(app.eventlog.EventReading record, long startTime, long endTime, int codeFlags, boolean fireHook) {
        return NOT_AVAILABLE;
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

    @Override
    public QueryResult<com.milafen.kmbapi.kmbeobr.EldStatus> getEldStatus() {
        return new QueryResult<>(NOT_AVAILABLE);
    }
}
