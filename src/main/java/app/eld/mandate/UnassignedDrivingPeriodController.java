/*
 * Turns a batch of device drive records into an unassigned driving period and reports the result
 * as an UnassignedPeriodState. The DrivingData overload, also reached through processUiData,
 * converts device records into HistoricalRecord samples of an EventRecord. It then passes them to
 * the EventRecord overload, which looks for drive-on (17), drive-off (18) and reset (5) records. A
 * period with both a start and a stop is confirmed: its drive-on and drive-off ELD events are
 * saved, its route positions stored and, with the trip cache enabled, an intermediate event is
 * created for each extra day. While scanning, it moves SessionState's lastGps and odometerOffset
 * forward, and every outcome except a reset ends with the 30-minute unidentified driving check.
 * The static methods only build log text, which logDrivingPeriodDetails writes to ErrorLogger.
 */
package app.eld.mandate;

import app.logcontroller.EmployeeLogControllerBase;
import android.text.TextUtils;
import com.milafen.kmb.AppHelpers;
import android.util.Log;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.RoutePosition;
import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.data.compliance.Repository;
import app.data.dao.RoutePositionDao;
import app.datastore.EmployeeLogService;
import app.eld.EobrReader;
import app.rules.EventCode;
import app.eventlog.EventRecord;
import app.eventlog.GpsSource;
import app.eventlog.HistoricalRecord;
import logging.Logger;
import app.rules.ComplianceType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import events.EventTrigger;
import app.util.RandomIdSource;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.UnassignedPeriodState;

public class UnassignedDrivingPeriodController extends BaseController {
    /**
     * Must not be null once a period is confirmed, because processHistoricalDriveData calls
     * getClass() on it at that point.
     */
    public final RandomIdSource eventService;

    public UnassignedDrivingPeriodController(RandomIdSource eventService) {
        this.eventService = eventService;
    }

    /**
     * Builds one numbered line per period (001, 002, ...) in the default locale, each ended by a
     * carriage return; an empty list gives an empty builder. Every period needs both a start and a
     * stop time, since they are formatted without null checks.
     */
    public static StringBuilder formatDrivingPeriods(List<UnassignedDrivingPeriod> drivingPeriods) {
        StringBuilder str = new StringBuilder();

        int i = 1;
        for (UnassignedDrivingPeriod period: drivingPeriods) {
            str.append(String.format(Locale.getDefault(), "  UnassignedDrivingPeriod %03d: startTime: %s startOdom: %f stopTime: %s stopOdom: %f\r",
                    i++,
                    DateFormats.LOG_FORMAT.format(period.getStartTime()),
                    period.getStartOdometer(),
                    DateFormats.LOG_FORMAT.format(period.getStopTime()),
                    period.getStopOdometer()));
        }

        return str;
    }

    /**
     * Writes a header with the record count, one line per record that has GPS data, and a closing
     * line for the period or for its absence. Locale.US keeps '.' as the decimal separator.
     */
    public static void logDrivingPeriodDetails(List<HistoricalRecord> drivingDataRecordList, UnassignedDrivingPeriod unassignedDrivingPeriod) {
        StringBuilder str = new StringBuilder();
        GpsSource GpsSourceData;

        str.append(String.format(
                Locale.US,
                "ProcessHistoricalDriveData: Processing %d historical drive data records\r",
                drivingDataRecordList.size()));

        int i = 1;
        DateFormat format = DateFormats.LOG_FORMAT;
        for (HistoricalRecord rcd: drivingDataRecordList) {
            GpsSourceData = rcd.gpsSource;
            if (GpsSourceData != null) {
                str.append(String.format(
                        Locale.US,
                        "  Rcd %03d: type: %02d eventTime: %s odometer: %f lat: %f long: %f\r",
                        i,
                        rcd.recordType,
                        format.format(GpsSourceData.getTimestamp()),
                        rcd.odometer / 1.609344F,
                        GpsSourceData.latitude,
                        GpsSourceData.longitude));
            }
            // The counter advances for records without GPS too, so numbers follow list position:
            // with GPS only on the first and third records, the lines read Rcd 001 and Rcd 003.
            i++;
        }

        if (unassignedDrivingPeriod != null) {
            str.append(String.format(
                    Locale.US,
                    "Built unassigned driving period with startTime: %s startOdom: %f stopTime: %s stopOdom: %f\r",
                    unassignedDrivingPeriod.getStartTime() != null ? format.format(unassignedDrivingPeriod.getStartTime()) : "null",
                    unassignedDrivingPeriod.getStartOdometer(),
                    unassignedDrivingPeriod.getStopTime() != null ? format.format(unassignedDrivingPeriod.getStopTime()) : "null",
                    unassignedDrivingPeriod.getStopOdometer()));
        } else {
            str.append("Did not build unassigned driving period.");
        }

        ErrorLogger.logMessage(str.toString(), false);
    }

    /**
     * Scans the samples in order, and a later drive-on replaces the start from an earlier one; the
     * outcome depends on which of start and stop end up set. It needs the log service provider to
     * be a CachedProviderFactory and SessionState.previousLog to be present.
     */
    public final UnassignedPeriodState processHistoricalDriveData(EventRecord eventRecord) {
        UnassignedPeriodState unassignData;

        List<HistoricalRecord> drivingDataRecordList = eventRecord.samples;
        // Read once and stamped on the period and on every route position of this batch.
        String serialNumber = EobrReader.getInstance().getSerialNumber();
        String unitNumber = EobrReader.getInstance().getUnitNumber();

        unassignData = new UnassignedPeriodState();

        EmployeeLogService employeeLogService = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
        LogEntryController employeeLogFactory = new LogEntryController();

        UnassignedDrivingPeriod period = new UnassignedDrivingPeriod();
        period.setEobrSerialNumber(serialNumber);
        period.setUnitNumber(unitNumber);

        ArrayList<RoutePosition> routePositionList = new ArrayList<>();
        EmployeeLogEldEvent eldDriveOnRecord = null, eldDriveOffRecord = null;
        RoutePosition routePosition;
        for (HistoricalRecord drivingDataRecord : drivingDataRecordList) {
            // drive on
            if (drivingDataRecord.recordType == 17) {
                // Drive-on and drive-off records must carry GPS data, because their times and
                // locations come from gpsSource without a null check.
                period.setStartTime(drivingDataRecord.gpsSource.getTimestamp());
                period.setStartOdometer(drivingDataRecord.odometer);
                GpsSource driveOnGps = drivingDataRecord.gpsSource;
                period.setStartLocation(new GpsLocation(driveOnGps.getTimestamp(), driveOnGps.latitude, driveOnGps.longitude));
                eldDriveOnRecord = employeeLogService.createEventFromCycle(drivingDataRecord, EventTrigger.DrivingEvent);
            }
            // drive off
            else if (drivingDataRecord.recordType == 18) {
                // A drive-off with zero duration has no matching drive-on. The scan stops here, so
                // later records are ignored and this record adds no route position.
                if (drivingDataRecord.duration > 0) {
                    period.setStopTime(drivingDataRecord.gpsSource.getTimestamp());
                    period.setStopOdometer(drivingDataRecord.odometer);
                    GpsSource driveOffGps = drivingDataRecord.gpsSource;
                    period.setStopLocation(new GpsLocation(driveOffGps.getTimestamp(), driveOffGps.latitude, driveOffGps.longitude));
                    float stopOdometer = period.getStopOdometer();
                    float startOdometer = period.getStartOdometer();
                    // Distance is the raw odometer difference in the records' own units, e.g.
                    // 1250.5 - 1200.0 = 50.5.
                    period.setDistance(stopOdometer - startOdometer);
                    // The drive-off event is timed at the EventRecord's startTime, not at this
                    // record's GPS time.
                    eldDriveOffRecord = employeeLogService.createEventAt(new Date(eventRecord.startTime), drivingDataRecord, EventTrigger.OnDutyEvent);
                } else {
                    Logger.log("HistoricalDrivingData",
                            String.format("Detected orphaned driving period starting %s",
                            period.getStartTime() != null ? DateFormats.LOG_FORMAT.format(period.getStartTime()) : "null"));
                    break;
                }
            // reset
            }else if (drivingDataRecord.recordType == 5) {
                // A reset returns at once with confirmed set. No events, route positions,
                // intermediate events or unidentified driving check run for this batch.
                logDrivingPeriodDetails(drivingDataRecordList, null);
                String message = String.format("Detected driving period starting %s with RESET before DRIVE_OFF.  Ignoring.",
                        period.getStartTime() != null ? DateFormats.LOG_FORMAT.format(period.getStartTime()) : "null");
                ErrorLogger.logMessage(message, false);
                unassignData = new UnassignedPeriodState();
                unassignData.confirmed = true;
                return unassignData;
            }

            // Every record with GPS data that passes the type checks adds a route position,
            // including the drive-on and drive-off records. Positions are saved only when the
            // period is confirmed.
            if (drivingDataRecord.gpsSource == null) {
                continue;
            }
            routePosition = new RoutePosition();
            routePosition.setEobrSerialNumber(serialNumber);
            routePosition.setUnitNumber(unitNumber);
            routePosition.setLatitude(drivingDataRecord.gpsSource.latitude);
            routePosition.setLongitude(drivingDataRecord.gpsSource.longitude);
            routePosition.setGpsTimestamp(drivingDataRecord.gpsSource.getTimestamp());
            // kilometers to miles
            routePosition.setOdometer(drivingDataRecord.odometer / 1.609344F);
            routePositionList.add(routePosition);

            SessionState ss = SessionState.getInstance();
            // Session GPS follows the highest odometer seen: with odometerOffset at 1000, a record
            // at 1010 sets lastGps and raises the offset to 1010, while a later 1005 changes
            // neither. The offset is compared with the raw odometer, not the miles value, and only
            // a positive odometer raises it.
            if (ss.odometerOffset < drivingDataRecord.odometer) {
                ss.lastGps = new GpsLocation(drivingDataRecord.gpsSource.getTimestamp(), drivingDataRecord.gpsSource.latitude,
                        drivingDataRecord.gpsSource.longitude);
                if (drivingDataRecord.odometer > 0) {
                    ss.odometerOffset = drivingDataRecord.odometer;
                }
            }
        }

        // With both start and stop set, the period is confirmed, its two ELD events are completed
        // and saved, and its route positions are stored.
        if (period.getStartTime() != null && period.getStopTime() != null) {
            unassignData.confirmed = true;

            eventService.getClass();
            if (period.getStartTime() != null && period.getStopTime() != null){
                Date startTime = period.getStartTime();
                Date stopTime = period.getStopTime();
                // Identical start and stop Dates would give a zero-length period, so the stop
                // moves one second later: 08:00:00 and 08:00:00 become 08:00:00 and 08:00:01.
                if(startTime.compareTo(stopTime) == 0) {
                    ErrorLogger.logMessage(String.format("StartTime and StopTime fall within the same second, advancing EndTime by 1 second. StartTime: '%1$s' StopTime: '%2$s'",
                            startTime.toString(),
                            stopTime.toString()), false);
                    stopTime = DateFormats.addSeconds(stopTime, 1);
                }
                period.setStartTime(startTime);
                period.setStopTime(stopTime);
            }

            // Each event is completed in its own try, so a failure on the drive-on event is only
            // logged and the drive-off event and route positions are still saved.
            try {
                // The drive-on event carries the whole period's distance plus the start odometer;
                // the drive-off event below gets only the stop odometer.
                eldDriveOnRecord.setDistanceKilometers(period.getStopOdometer() - period.getStartOdometer());
                eldDriveOnRecord.setEobrSerialNumber(period.getEobrSerialNumber());

                GpsLocation startLocation = period.getStartLocation();
                EmployeeLogControllerBase.resolveLocationName(getCurrentUser().usesKilometers(), startLocation, getCurrentUser().getCurrentStatus());

                // The description comes from the decoded start location only when the event has
                // none yet.
                if (startLocation != null && TextUtils.isEmpty(eldDriveOnRecord.getDriversLocationDescription())) {
                    eldDriveOnRecord.setDriversLocationDescription(startLocation.getDecodedLocation().getDisplayName());
                }
                eldDriveOnRecord.setOdometerKilometers(period.getStartOdometer());

                employeeLogService.saveEventList(java.util.Collections.singletonList(eldDriveOnRecord));
            } catch (Throwable t) {
                Logger.logException("UnhandledCatch", t, String.format("Failed to create an DutyStatus ELD event for event record type %s", new EventCode(eldDriveOnRecord.getEventType().code).getDescription()));
            }

            try {
                eldDriveOffRecord.setEobrSerialNumber(period.getEobrSerialNumber());

                GpsLocation stopLocation = period.getStopLocation();
                EmployeeLogControllerBase.resolveLocationName(getCurrentUser().usesKilometers(), stopLocation, getCurrentUser().getCurrentStatus());

                if (stopLocation != null && TextUtils.isEmpty(eldDriveOffRecord.getDriversLocationDescription())) {
                    eldDriveOffRecord.setDriversLocationDescription(stopLocation.getDecodedLocation().getDisplayName());
                }
                eldDriveOffRecord.setOdometerKilometers(period.getStopOdometer());

                employeeLogService.saveEventList(java.util.Collections.singletonList(eldDriveOffRecord));
            } catch (Throwable t) {
                Logger.logException("UnhandledCatch", t, String.format("Failed to create an DutyStatus ELD event for event record type %s", new EventCode(eldDriveOffRecord.getEventType().code).getDescription()));
            }

            // Route positions are written only for confirmed periods; the in-progress and empty
            // cases discard them.
            Repository<RoutePosition> routePositionRepository = new RoutePositionDao();
            for (RoutePosition rp : routePositionList) {
                routePositionRepository.save(rp);
            }

            logDrivingPeriodDetails(drivingDataRecordList, period);
        } else if (period.getStartTime() != null && period.getStopTime() == null) {
            unassignData.startTime = period.getStartTime();
            unassignData.startLatitude = period.getStartLocation().getLatitude();
            unassignData.startLongitude = period.getStartLocation().getLongitude();
            unassignData.startLocationDescription = period.getStartLocation().getDecodedLocation() == null ? null : period.getStartLocation().getDecodedLocation().getDisplayName();

            logDrivingPeriodDetails(drivingDataRecordList, period);
        } else if(period.getStartTime() == null && period.getStopTime() == null) {
            unassignData.confirmed = false;
            period = null;
        }

        // create intermediate log event for each additional day
        if (unassignData.confirmed && SessionState.getInstance().getTripCache().enabled) {
            Date intermediateDate = DateFormats.addDays(period.getStartTime(), 1);
            ArrayList<Date> intermediateDates = new ArrayList<Date>();
            while (period.getStopTime().after(intermediateDate)) {
                intermediateDates.add(intermediateDate);
                intermediateDate = DateFormats.addDays(intermediateDate, 1);
            }

            if (intermediateDates.size() != 0) {
                employeeLogService = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

                // Failures are logged per date and the loop goes on, so one failed day does not
                // block the rest.
                for (Date curDate: intermediateDates) {
                    try {
                        ((AppContext) AppContext.getInstance()).getMandateController().createIntermediateEventAt(curDate);
                    } catch (Throwable t) {
                        Logger.logError("UnhandledCatch", t.getMessage() + ": " + Log.getStackTraceString(t));
                        String message = String.format(Locale.getDefault(), "Error occurred creating intermediate event @: %s. For tripReport: %s.", curDate.toString(), t.getMessage());
                        ErrorLogger.logMessage(message, false);
                    }
                }
            }
        }

        // totalUnidentifiedDrivingTime should not exceed 30 minutes
        ComplianceService complianceService = ((AppContext) AppContext.getInstance()).getComplianceService();
        // Runs for every outcome except a reset and requires previousLog, whose log date is passed
        // to computeIntervalSeconds.
        EmployeeLog log = SessionState.getInstance().previousLog;
        Date startTime = log.getLogDate();
        long totalSeconds = EmployeeLogEldMandateController.computeIntervalSeconds(startTime);
        // 1800 seconds is 30 minutes; the logged minutes are floored, so 2759 seconds logs 45.
        if(totalSeconds >= 1800) {
            long totalMinutes = totalSeconds / 60;
            Logger.log("totalUnidentifiedDrivingTime exceeds 30 minutes." +
                    "  Total UDP Time: % minutes", String.valueOf(totalMinutes));

            try {
                // The status change is stamped with the device time keeper's current time. Any
                // failure is logged twice and swallowed, so the state is still returned.
                complianceService.saveStatusChangeType1(
                        log,
                        ((DeviceTimeKeeper)DeviceTimeKeeper.getInstance()).currentTime().toDate(),
                        ComplianceType.POWER_COMPLIANCE);
            } catch (Throwable t){
                Logger.log("UnassignedDrivingPeriodController",
                        String.format("Error while creating Unidentified Driving Power Compliance Malfunction: %s", t.getMessage()));
                ErrorLogger.logMessage(String.format("Error while creating Unidentified Driving Power Compliance Malfunction: %s", t.getMessage()), false);
            }
        }

        return unassignData;
    }

    /** A batch of drive-period records as the device reader hands them over; see processHistoricalDriveData(DrivingData). */
    public final UnassignedPeriodState processUiData(protocol.DrivingData drivingData) {
        // Delegates unchanged to the DrivingData overload.
        return processHistoricalDriveData(drivingData);
    }

    /**
     * A batch of drive-period records as the device reads them: each record becomes a
     * HistoricalRecord with its type, odometer (km) and GPS fix; a drive-off's duration is the
     * time since the batch's last drive-on (0 without one, which marks the period orphaned).
     */
    public final UnassignedPeriodState processHistoricalDriveData(protocol.DrivingData drivingData) {
        EventRecord eventRecord = new EventRecord();
        // This start time later becomes the time of the drive-off event.
        eventRecord.startTime = drivingData.startTime;
        eventRecord.endTime = drivingData.endTime;
        eventRecord.samples = new ArrayList<>();
        long driveOnTime = 0L;
        for (protocol.DriveRecord driveRecord : drivingData.records) {
            HistoricalRecord record = new HistoricalRecord();
            record.recordType = driveRecord.eventType;
            record.statusFlags = driveRecord.status;
            protocol.DriveLocation location = driveRecord.location;
            if (location != null) {
                record.timestamp = location.timecode;
                record.odometer = location.odometer;
                GpsSource gps = new GpsSource();
                gps.timestamp = location.timecode;
                gps.latitude = location.latitude;
                gps.longitude = location.longitude;
                // The int cast drops the fraction for the GPS copy, so 1234.9 becomes 1234, while
                // record.odometer is assigned directly.
                gps.odometer = (int) location.odometer;
                record.gpsSource = gps;
            }
            if (record.recordType == 17) {
                driveOnTime = record.timestamp;
            } else if (record.recordType == 18) {
                // Duration is in seconds: a drive-on at 1,000,000 and a drive-off at 1,600,000
                // give 600. Integer division turns a gap under 1000 into 0, which the scan treats
                // as an orphan. driveOnTime is not reset, so a second drive-off still measures
                // from the same drive-on.
                record.duration = driveOnTime > 0L ? (record.timestamp - driveOnTime) / 1000L : 0L;
            }
            eventRecord.samples.add(record);
        }
        return processHistoricalDriveData(eventRecord);
    }
}
