package bluetooth;

import android.os.Bundle;

import app.state.FirmwareUpdate;

import com.milafen.kmbapi.kmbeobr.StatusBuffer;

import firmware.FirmwareHeader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

import records.DeviceRequest;
import app.eventlog.DutyContext;
import app.eventlog.DutyEvent;
import app.rules.EventCode;
import records.EventPayload;
import records.EventRecord;
import records.HosDataRecord;
import records.LogListener;
import records.LogQuery;
import records.QueryResult;
import records.RecordType;
import records.SendCallback;
import records.SessionInfo;

/**
 * Full operation set of a device link. Most reads return an Android Bundle and most commands
 * return an int status. The boolean methods report state or support.
 */
public interface DeviceService {
    Bundle getCalibration();

    Bundle getConfig();

    boolean isReady();

    Bundle getDeviceInfo();

    int getFaultCount();

    QueryResult<StatusBuffer> getStatusBuffer();

    int readParameter(String parameterName);

    Bundle getDiagnostics();

    Bundle getEngineData();

    Bundle getLogRecord(long recordId);

    int disconnect();

    ArrayList<QueryResult<EventRecord>> getPendingRequests();

    boolean hasData();

    int submitRequest(DeviceRequest deviceRequest);

    int setOption(int option);

    Bundle getLogsBetween(Date start, Date end);

    int getLastError();

    int requestDutyEvents(DutyEvent dutyEvent, LogListener listener, int count, long timestamp, DutyContext context);

    int getRetryCount();

    int getSignal();

    int configure(boolean enabled);

    int queryLogsInRange(LogQuery query, long start, long end, int count, boolean flag);

    Bundle getHealth();

    Bundle getInfo();

    int requestEventPayload(EventPayload payload, LogListener listener, int count, long timestamp, boolean flag);

    int queryLogs(LogQuery query, LogListener listener, int count, long timestamp, RecordType recordType, boolean flag);

    Bundle getRange(long start, long end);

    int loadFirmware(FileInputStream fileInputStream, FirmwareHeader firmwareHeader, FirmwareUpdate firmwareUpdate);

    /**
     * A separate check from isDeviceSupported. Both take the same settings.
     */
    boolean isDeviceAllowed(DeviceSettings deviceSettings);

    Bundle getProfile();

    boolean isActive();

    void setListener(ConnectedEldDevice connectedEldDevice);

    QueryResult<Date> getDeviceTime();

    Bundle getSettings();

    int getState();

    void pause();

    int requestHosData(HosDataRecord record, LogListener listener, int count, long timestamp);

    int requestEventsSince(EventCode eventCode, LogListener listener, int count, Date since, SessionInfo sessionInfo, boolean flag);

    Bundle getSnapshot();

    int getStatusCode();

    boolean isBusy();

    Bundle getStats();

    void reset();

    /**
     * Takes four floats, an int range and a label. The order of these arguments must match the
     * implementation.
     */
    Bundle getTripSummary(float first, float second, float third, float fourth, int start, int end, String label);

    Bundle getTelemetry();

    int selectRecord(int index);

    Bundle getTripData();

    ConnectedEldDevice getListener();

    int getRecordCount();

    /**
     * Same parameters as queryLogs, plus a trailing page index.
     */
    int queryLogsPaged(LogQuery query, LogListener listener, int count, long timestamp, RecordType recordType, boolean flag, int page);

    Bundle getVehicleInfo();

    boolean isDeviceSupported(DeviceSettings deviceSettings);

    int setDeviceTime(Date date);

    boolean isRunning();

    int setThreshold(float threshold);

    boolean connect(DeviceSettings deviceSettings);

    int sendCommand(int command);

    /**
     * The only raw QueryResult in this interface, so its element type is not fixed here.
     */
    QueryResult sendRequest(SendCallback callback, long timestamp, short code);

    Bundle getFirmwareInfo();

    Bundle getParameter(String parameterName);
}
