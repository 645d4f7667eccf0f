package bluetooth;

import android.os.Bundle;

import com.milafen.kmbapi.kmbeobr.StatusBuffer;

import java.util.Date;

import protocol.DrivingData;
import protocol.RecordType;
import protocol.ReferenceTimestamps;

import app.eventlog.HistoricalRecord;
import app.eventlog.HosDataRecord;
import app.eventlog.QueryResult;
import app.eventlog.RequestType;
import app.eventlog.StatusRecordMotionSetting;

/**
 * Full operation set of a device link. Most reads return an Android Bundle holding "rc" (0 when
 * the device answered) and the value under "ReturnValue" or a named key; most commands return an
 * int status (0 ok, 4 no data, 10 and 255 lost link, 100 and 200 wrong reply). The boolean methods
 * report state or support.
 */
public interface DeviceService {
    /**
     * Opens the link to the device the settings name; true when it is open.
     */
    boolean connect(DeviceSettings deviceSettings);

    /**
     * A separate check made before connect, with the same settings.
     */
    boolean isDeviceSupported(DeviceSettings deviceSettings);

    /**
     * Reads the device's identity over an open link; true when it answered, after which
     * getConnectedDevice describes it.
     */
    boolean initialize(DeviceSettings deviceSettings);

    boolean reconnect(ConnectedEldDevice connectedDevice);

    int disconnect();

    /**
     * Frees what the link holds after a disconnect; the identity read by initialize is dropped.
     */
    void release();

    boolean isReady();

    ConnectedEldDevice getConnectedDevice();

    int getDeviceMode();

    Bundle getDeviceStatus();

    Bundle getHardwareInfo();

    Bundle sendHeartbeat();

    Bundle getEventInfo();

    Bundle getEngineStatus();

    /**
     * Engine-off communications timeout, in minutes, under "ReturnValue".
     */
    Bundle getStatusBundle();

    /**
     * Data collection rate, in seconds, under "ReturnValue".
     */
    Bundle getRecordCount();

    Bundle readSerialNumber();

    Bundle getDeviceInfo();

    Bundle getFirmwareVersion();

    Bundle getUnitIdBundle(String serialNumber);

    /**
     * The device clock, in UTC milliseconds, under "ReturnValue".
     */
    Bundle getDeviceTime();

    QueryResult<StatusBuffer> getStatusBuffer();

    QueryResult<Date> getLastTimestamp();

    /**
     * Fills record with one status-history sample: type 1 the newest sample whose id is at most
     * id (-1 for the newest of all), type 2 the first sample at or after time that matches the
     * motion setting. Returns 4 when there is none.
     */
    int requestHistorical(HistoricalRecord record, RequestType type, int id, Date time,
                          StatusRecordMotionSetting motion, boolean invalidateCache);

    /**
     * Fills record with one stored drive record: type 1 by id (-1 for the newest), type 2 the
     * first that starts at or after from (UTC ms). Returns 4 when there is none.
     */
    int requestHosData(HosDataRecord record, RequestType type, int id, long from, boolean fireHook);

    /**
     * Reads the next batch of records of the given stream at or after from (UTC ms); interval is
     * the position sampling interval in seconds.
     */
    QueryResult<DrivingData> readRecords(RecordType type, long from, short interval);

    /**
     * Moves the device's read markers; a -1 marker stays as it is.
     */
    int writeReferenceTimestamps(ReferenceTimestamps timestamps);

    /**
     * The device's console log between the two times, as text under "ReturnValue".
     */
    Bundle readConsoleLog(Date from, Date to);

    int setClock(Date date);

    int setEobrId(int eobrId);

    int setUnitId(String unitId);

    int setOdometerOffset(float offset);

    int setDataCollectionRate(int rate);

    void restart();

    void shutdown();

    /**
     * Fills record with one stored event record: type 1 by id (-1 for the newest), type 2 the first
     * at or after from (UTC ms) whose code is set in codeFlags (bit n for code n; 0 takes any code).
     * Returns 4 when there is none.
     */
    int readRecords(app.eventlog.EventReading record, RequestType type, int id, long from,
                    app.rules.EventCode search, boolean fireHook, int codeFlags);

    /**
     * As readRecords with the single code search (code 0 takes any code).
     */
    int requestEventRecord(app.eventlog.EventReading record, RequestType type, int id, long from,
                           app.rules.EventCode search, boolean fireHook);

    /**
     * The first event record between startTime and endTime (UTC ms) whose code is set in codeFlags;
     * 4 when there is none.
     */
    int requestEvents(app.eventlog.EventReading record, long startTime, long endTime, int codeFlags, boolean fireHook);

    /**
     * The first event record at or after timecode (UTC ms): "rc", "EventCode", "Timecode",
     * "Odometer" (km) and "EngineSeconds".
     */
    Bundle getEventAt(long timecode);

    /**
     * Fills range with one malfunction period (start and end seconds): type 1 by id (-1 for the
     * newest), type 2 the first starting at or after from; the listener receives it. 4 when none.
     */
    int requestRangeRecord(app.eventlog.IntRange range, RequestType type, int id, long from, app.eventlog.LogSaver listener);

    /**
     * Fills record with one diagnostic counter: type 1 by id (-1 for the newest), type 2 the first
     * at or after from. 4 when there is none.
     */
    int requestCounter(app.eventlog.Counter record, RequestType type, int id, long from);

    /**
     * One page of route positions (position samples) at or after startTime (UTC ms), at most
     * maxRecords of them; the page's endTime is the time to ask the next page from.
     */
    QueryResult<app.eventlog.EventRecord> readRoutePositions(app.eventlog.HistogramMode mode, long startTime, short maxRecords);

    /**
     * The device's full status record (status buffer, distance, ignition, flags, GPS fix).
     */
    QueryResult<com.milafen.kmbapi.kmbeobr.EldStatus> getEldStatus();
    /** Status of a command the device has no counterpart for. */
    int RC_NOT_SUPPORTED = 1;

    /** Starts the device's self-test; the status code (0 started). */
    default int startSelfTest() {
        return RC_NOT_SUPPORTED;
    }

    /** The last self-test's outcome: "rc", and with rc 0 "ReturnValue" (0 passed, else the failed checks). */
    default Bundle getSelfTestResults() {
        Bundle bundle = new Bundle();
        bundle.putInt("rc", RC_NOT_SUPPORTED);
        return bundle;
    }

    /** Applies the company's engine-off communications timeout to the device; 0 when done. */
    default int applyEngineOffTimeout() {
        return RC_NOT_SUPPORTED;
    }

    /**
     * Uploads the trip thresholds (braking, speed, engine rpm, harsh acceleration, diagnostic delay,
     * near-cycle) for the user; the bundle holds the status under "rc".
     */
    default Bundle getTripSummary(float braking, float speed, float engineRpm, float harshAccel, int diagnosticDelay, int nearCycle, String userName) {
        Bundle bundle = new Bundle();
        bundle.putInt("rc", RC_NOT_SUPPORTED);
        return bundle;
    }

    /** Sets the device's threshold back to the given value; 0 when done. */
    default int setThreshold(float value) {
        return RC_NOT_SUPPORTED;
    }

    /** Transfers a firmware image to the device; 0 when the whole image was sent. */
    default int loadFirmware(java.io.InputStream image, Object scheduler, app.state.FirmwareUpdate update) {
        return RC_NOT_SUPPORTED;
    }
}
