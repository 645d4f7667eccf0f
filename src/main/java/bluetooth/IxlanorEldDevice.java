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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.device.DeviceModel;
import app.eventlog.HistoricalRecord;
import app.eventlog.HosDataRecord;
import app.eventlog.QueryResult;
import app.eventlog.RequestType;
import app.eventlog.StatusRecordMotionSetting;
import app.state.SessionState;
import protocol.DrivingData;
import protocol.RecordType;
import protocol.ReferenceTimestamps;

/**
 * The Ixlanor BLE device as the reader's DeviceService. The link itself lives in IxlanorService (GATT
 * connection, live data and unidentified records go to its processors); this class binds the service,
 * opens the GATT link to the chosen address and answers the reader's status questions. Record reads
 * the Gen II protocol offers do not exist on this device and answer 4 (no data).
 */
public final class IxlanorEldDevice implements DeviceService {
    private static final int NOT_AVAILABLE = 4;

    private IxlanorService service;
    private ServiceConnection connection;
    private ConnectedEldDevice connectedDevice;
    private DeviceSettings settings;

    private boolean bind() {
        if (service != null) {
            return true;
        }
        Context context = SessionState.appContext;
        if (context == null) {
            return false;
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
                service = null;
            }
        };
        if (!context.bindService(new Intent(context, IxlanorService.class), connection, Context.BIND_AUTO_CREATE)) {
            return false;
        }
        try {
            bound.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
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
        return service.connectToGattService2(deviceSettings.address);
    }

    @Override
    public boolean isDeviceSupported(DeviceSettings deviceSettings) {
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
        device.serialNumber = deviceSettings.name;
        device.unitId = deviceSettings.deviceId != null ? deviceSettings.deviceId : deviceSettings.name;
        connectedDevice = device;
        return true;
    }

    @Override
    public boolean reconnect(ConnectedEldDevice device) {
        DeviceSettings again = settings != null ? settings
                : DeviceSettings.create(device.serialNumber, device.address, DeviceModel.IXLANOR);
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
        return code(NOT_AVAILABLE);
    }

    @Override
    public QueryResult<StatusBuffer> getStatusBuffer() {
        return new QueryResult<>(isReady() ? NOT_AVAILABLE : 10);
    }

    @Override
    public QueryResult<Date> getLastTimestamp() {
        return new QueryResult<>(NOT_AVAILABLE);
    }

    @Override
    public int requestHistorical(HistoricalRecord record, RequestType type, int id, Date time,
                                 StatusRecordMotionSetting motion, boolean invalidateCache) {
        return NOT_AVAILABLE;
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
        disconnect();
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
