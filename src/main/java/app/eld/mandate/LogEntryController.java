package app.eld.mandate;

import android.os.Bundle;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import app.datastore.EmployeeLogService;
import events.DriverProvision;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import app.data.dao.LocationCodeDao;
import app.data.dao.LogRemarkItemQuery;
import com.milafen.kmbapi.proxydata.LocationCode;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import app.logs.DutyStatusEvent;
import app.rules.BusEvent;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import events.ClaimMode;

import app.eld.EobrReader;
import app.rules.IgnitionState;
import eobr.EobrStatus;
import app.logs.LogSession;
import app.rules.RulesetType;
import app.state.SessionState;

/**
 * The screens' entry point to the current log. The log work itself is the mandate controller's; this
 * class adds what the screens ask of it: the current and designated driver's logs, the team state, the
 * event waiting for the user's answer and the last odometer and GPS fix.
 */
public class LogEntryController extends EmployeeLogEldMandateController {

    /** The duty event a dialog holds until the user confirms it. */
    private static EmployeeLogEldEvent pendingEvent;

    public static void setPendingEvent(EmployeeLogEldEvent event) {
        pendingEvent = event;
    }

    public final EmployeeLogEldEvent getPendingEvent() {
        return pendingEvent;
    }

    /** The current log, loaded for the current user's day when none is set yet. */
    public final EmployeeLog getCurrentEmployeeLog() {
        EmployeeLog log = getCurrentLog();
        if (log == null && getCurrentUser() != null) {
            log = getLogForDate(getCurrentUser(), ((app.timesync.DeviceTimeKeeper) app.timesync.DeviceTimeKeeper.getInstance()).currentDate());
            setCurrentLog(log);
        }
        return log;
    }

    /**
     * The designated driver's log as the session holds it (getLogForUser2: the current log for the
     * current user), the one a status change goes into; while the session holds none, the one held
     * before, else the driver's log of the day loaded.
     */
    public final EmployeeLog getDesignatedDriverLog() {
        SessionState state = SessionState.getInstance();
        EmployeeLog log = getCurrentDesignatedDriver() == null ? null : getLogForUser2(getCurrentDesignatedDriver());
        if (log != null) {
            state.designatedDriverLog = log;
        } else if (state.designatedDriverLog == null && getCurrentDesignatedDriver() != null) {
            state.designatedDriverLog = getLogForUser(getCurrentDesignatedDriver());
        }
        return state.designatedDriverLog;
    }

    public final boolean isCurrentUser(LogSession user) {
        return isSameUser(user, getCurrentUser());
    }

    public final boolean isCurrentDesignatedDriver(LogSession user) {
        return isSameUser(user, getCurrentDesignatedDriver());
    }

    public final boolean isCurrentUserDriver() {
        return isCurrentDesignatedDriver(getCurrentUser());
    }

    /** Makes the user the designated driver and holds that driver's log. */
    public final void changeDesignatedDriver(LogSession user) {
        setCurrentDesignatedDriver(user);
        SessionState.getInstance().designatedDriverLog = user == null ? null : getLogForUser2(user);
    }

    public final boolean isTeamDriving() {
        return SessionState.getInstance().teamDriving;
    }

    /** True when another user than the current one is logged in. */
    public final boolean isCoDriverLoggedIn() {
        List<LogSession> users = getLoggedInUserList();
        if (users == null) {
            return false;
        }
        for (LogSession user : users) {
            if (!isCurrentUser(user)) {
                return true;
            }
        }
        return false;
    }

    /** The duty status (ruleset) of the current user. */
    public final RulesetType getCurrentDutyStatus() {
        return getCurrentUser().currentStatus;
    }

    /**
     * True while the connected ELD reports the vehicle moving (its current status read without
     * error, ignition IGNITIONMOVING or IGNITIONDRIVEON), as DiscoveryBase reads it at login; with
     * no ELD online or no status it is not moving.
     */
    public final boolean isLocationUnknown() {
        EobrReader reader = EobrReader.getInstance();
        EobrStatus status;
        return reader.isOnline() && (status = reader.getCurrentStatus(false)) != null
                && !status.hasError()
                && (status.ignitionState == IgnitionState.IGNITIONMOVING
                || status.ignitionState == IgnitionState.IGNITIONDRIVEON);
    }

    /** The last GPS fix; with none known an empty one, as a new Location starts with (never null). */
    public static GpsLocation getLastGpsLocation() {
        GpsLocation gps = SessionState.getInstance().lastGps;
        return gps != null ? gps : new GpsLocation();
    }

    /** The last odometer read from the ELD, else the last one recorded on the current log. */
    public static float getLastOdometer() {
        float odometer = EobrReader.getInstance().odometer;
        if (odometer >= 0) {
            return odometer;
        }
        EmployeeLogEldEvent event = lastEventWithOdometer();
        return event == null ? 0 : event.getOdometerMiles();
    }

    /** The last odometer recorded on the current log and its time, under the lasteobrodometer keys. */
    public static Bundle getLastOdometerBundle() {
        Bundle bundle = new Bundle();
        EmployeeLogEldEvent event = lastEventWithOdometer();
        if (event != null) {
            bundle.putFloat(SessionState.getString(com.milafen.kmbapi.R.string.lasteobrodometer), event.getOdometerMiles());
            bundle.putString(SessionState.getString(com.milafen.kmbapi.R.string.lasteobrodometertimestamp), event.getEventDateTime().toString());
        }
        return bundle;
    }

    /** Gives the ELD reader back the last recorded odometer, as the start of its odometer range check. */
    public static void restoreLastEobrOdometer() {
        EmployeeLogEldEvent event = lastEventWithOdometer();
        if (event != null) {
            EobrReader reader = EobrReader.getInstance();
            reader.odometer = event.getOdometerMiles();
            reader.rangeStart = event.getEventDateTime();
        }
    }

    /** Records the duty status change through the log service. */
    public final void processLogEvent(DutyStatusEvent event) {
        saveEldEvent(createDutyStatusEvent(event), event.recordType, null, ClaimMode.EditLog);
    }

    /**
     * Adds a duty status change the driver entered at the given time: location text, position
     * (latitude and longitude as text), annotation, motion picture production and authority, the
     * log (null: the current one), a remark and the provision. Null values are left out.
     */
    public final EmployeeLogEldEvent addLogEvent(Date time, BusEvent dutyStatus, String location, String latitude,
            String longitude, String annotation, String motionPictureProduction, String motionPictureAuthorityId,
            EmployeeLog log, String remark, DriverProvision provision) {
        return saveLogEvent(true, time, dutyStatus, location, latitude, longitude, annotation,
                motionPictureProduction, motionPictureAuthorityId, log, remark, provision);
    }

    /** As addLogEvent, for a change the app records itself (automatically recorded). */
    public final EmployeeLogEldEvent raiseEvent(Date time, BusEvent dutyStatus, String location, String latitude,
            String longitude, String annotation, String motionPictureProduction, String motionPictureAuthorityId,
            EmployeeLog log, String remark, DriverProvision provision) {
        return saveLogEvent(false, time, dutyStatus, location, latitude, longitude, annotation,
                motionPictureProduction, motionPictureAuthorityId, log, remark, provision);
    }

    private EmployeeLogEldEvent saveLogEvent(boolean editedByDriver, Date time, BusEvent dutyStatus, String location,
            String latitude, String longitude, String annotation, String motionPictureProduction,
            String motionPictureAuthorityId, EmployeeLog log, String remark, DriverProvision provision) {
        DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
        builder.setTimestamp(time);
        builder.eventTime = time;
        builder.dutyStatus = dutyStatus;
        builder.employeeLog = log;
        builder.recordType = provision;
        builder.notes = annotation;
        builder.setEditedByDriver(editedByDriver);
        if (latitude != null && longitude != null) {
            builder.latitude = Float.parseFloat(latitude);
            builder.longitude = Float.parseFloat(longitude);
        }
        DutyStatusEvent dutyEvent = builder.build();
        EmployeeLogEldEvent event = createDutyStatusEvent(dutyEvent);
        if (location != null && !location.isEmpty()) {
            event.setDriversLocationDescription(location);
        }
        if (motionPictureProduction != null) {
            event.setMotionPictureProductionId(motionPictureProduction);
        }
        if (motionPictureAuthorityId != null) {
            event.setMotionPictureAuthorityId(motionPictureAuthorityId);
        }
        if (remark != null && !remark.isEmpty()) {
            event.setLogRemark(remark);
        }
        return saveEldEvent(event, dutyEvent.recordType, null, ClaimMode.EditLog);
    }

    /** Adds the ruleset to the list when the user's account has it. */
    public final void addIfContained(ArrayList<RulesetType> list, RulesetType ruleset, ArrayList<RulesetType> accountRulesets) {
        if (ruleset != null && accountRulesets != null && accountRulesets.contains(ruleset)) {
            list.add(ruleset);
        }
    }

    /** Reads the current user's duty status (ruleset) again from the stored events. */
    public static void refreshDutyStatus() {
        LogSession user = SessionState.getInstance().getCurrentUser();
        if (user != null && user.driver != null) {
            EmployeeRuleHelper.applyDutyEvents(user);
        }
    }

    /**
     * CRC32 of the values the ELD thresholds and the driver's rule depend on: with thresholds, the
     * company's ELD thresholds (speed, tach, hard brake, data collection rate, sleep minutes); with
     * rules, the user's ruleset, additional rulesets, distance unit and driving start/stop limits.
     * A change of any of them changes the checksum.
     */
    public static int calculateThresholdCrc(LogSession user, boolean thresholds, boolean rules) {
        StringBuilder text = new StringBuilder();
        CompanyConfigSettings company = SessionState.getInstance().getCompanyConfig();
        if (thresholds && company != null) {
            text.append(company.getMaxAcceptableSpeed()).append('|').append(company.getMaxAcceptableTach())
                    .append('|').append(company.getHardBrakeDecelerationSpeed()).append('|')
                    .append(company.getEobrDataCollectionRateSeconds()).append('|').append(company.getEobrSleepModeMinutes());
        }
        if (rules && user != null) {
            text.append('|').append(user.currentStatus == null ? -1 : user.currentStatus.code);
            if (user.statuses != null) {
                for (RulesetType ruleset : user.statuses) {
                    text.append(',').append(ruleset.code);
                }
            }
            text.append('|').append(user.distanceUnit).append('|').append(user.tolerance).append('|').append(user.bufferMinutes);
        }
        CRC32 crc = new CRC32();
        crc.update(text.toString().getBytes());
        return (int) crc.getValue();
    }

    /** Stores the checksum of calculateThresholdCrc on the user's driver record. */
    public static void updateThresholdCrc(LogSession user, boolean thresholds, boolean rules) {
        if (user != null && user.driver != null) {
            user.driver.thresholdCrc = calculateThresholdCrc(user, thresholds, rules);
        }
    }

    /** The user's log that holds the given time. */
    public final EmployeeLog getLogForDate(LogSession user, Date date) {
        return getLogAtDate(user, date);
    }

    public static boolean isDateBeforeLogStart(LogSession user, EmployeeLog log, Date date) {
        return date.before(log.getLogStartDate());
    }

    /** True when the time falls within the log's day. */
    public static boolean hasLogEntryAt(LogSession user, EmployeeLog log, Date date) {
        return log != null && date != null && !isDateBeforeLogStart(user, log, date)
                && !date.after(log.getLogEndDate());
    }

    /** The description of the log remark item with that name, or null when there is none. */
    public static String findRemarkDescription(String code) {
        LogRemarkItemQuery query = new LogRemarkItemQuery();
        for (LogRemarkItem item : query.queryList(LogRemarkItemQuery.ALL, null)) {
            if (item.getName() != null && item.getName().equalsIgnoreCase(code)) {
                return item.getDescription();
            }
        }
        return null;
    }

    /** The location the current user's location code stands for, or null when the code is unknown. */
    public static String lookupLocationCode(String code) {
        LogSession user = SessionState.getInstance().getCurrentUser();
        if (code == null || user == null || user.driver == null) {
            return null;
        }
        long userId = user.driver.getPrimaryKey();
        LocationCodeDao dao = new LocationCodeDao(userId);
        for (LocationCode item : dao.queryList(LocationCodeDao.selectByUserIdQuery, new String[]{String.valueOf(userId)})) {
            if (code.trim().equalsIgnoreCase(item.getCode())) {
                return item.getLocation();
            }
        }
        return null;
    }

    private static EmployeeLogEldEvent lastEventWithOdometer() {
        EmployeeLog log = SessionState.getInstance().currentLog;
        if (log == null || log.getEventList() == null) {
            return null;
        }
        EmployeeLogEldEvent last = null;
        for (EmployeeLogEldEvent event : log.getEventList()) {
            if (event.getOdometerMiles() != null && event.getEventDateTime() != null
                    && (last == null || event.getEventDateTime().after(last.getEventDateTime()))) {
                last = event;
            }
        }
        return last;
    }

    private static boolean isSameUser(LogSession user, LogSession other) {
        if (user == null || other == null) {
            return false;
        }
        if (user == other) {
            return true;
        }
        return user.driver != null && other.driver != null
                && user.driver.getPrimaryKey() == other.driver.getPrimaryKey();
    }

    /** The designated driver's current duty status and when it began, from the last duty status event of the driver's log. */
    public final app.logs.StatusChange getLastStatusChange() {
        EmployeeLog log = getDesignatedDriverLog();
        EmployeeLogEldEvent last = log == null ? null : log.getLastEvent();
        return last == null ? null : new app.logs.StatusChange(last.getEventDateTime(), last.getBusEvent());
    }

    /** The ruleset of the designated driver's last duty status event, else the log's ruleset. */
    public final RulesetType getLastRuleset() {
        EmployeeLog log = getDesignatedDriverLog();
        EmployeeLogEldEvent last = log == null ? null : log.getLastEvent();
        if (last != null && last.getRuleSet() != null) {
            return last.getRuleSet();
        }
        return log == null ? null : log.getRuleset();
    }

    /** The event set by setPendingEvent, for callers without a controller at hand. */
    public static EmployeeLogEldEvent pendingEvent() {
        return pendingEvent;
    }

    /** The newest device state the ELD reader reported (updateEobrState). */
    public static app.eld.EventState eobrState;

    /** The question after a drive stop, waiting for the driver's stop time; a new drive-on takes it back. */
    public static com.milafen.kmb.ContinueDrivingRunnable stopCheck;
    private static final android.os.Handler stopCheckHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Takes a record the ELD reader handed on (EobrReader.notifyListeners, from EobrService's read):
     * a drive-on (17) while the designated driver's log of the record's time is not in driving
     * becomes an automatically recorded driving status at the record's time, with the device's
     * odometer and engine hours; a drive-off (18) while in driving asks, once the employee's
     * MandateDrivingStopTimeMinutes have passed, whether the driving goes on (ContinueDrivingRunnable, kind 1).
     */
    public final void updateEobrState(app.eld.EventState state) {
        eobrState = state;
        app.eventlog.DutyEvent record = state.event;
        EmployeeLog log = getDesignatedDriverLog();
        if (record == null || record.locationRecord == null || log == null) {
            return;
        }
        log = getLogForDate(getCurrentDesignatedDriver(), record.getTimestamp());
        boolean driving = log.getDutyStatusChangeEvent() != null && log.getDutyStatusChangeEvent().isDrivingStatus();
        if (record.getEventType() == 17) {
            stopCheckHandler.removeCallbacks(stopCheck);
            if (!driving) {
                saveAutomaticStatus(log, record, record.getTimestamp(), new BusEvent(3));
            }
        } else if (record.getEventType() == 18 && driving) {
            stopCheckHandler.removeCallbacks(stopCheck);
            long stopMillis = getCurrentDesignatedDriver().violationHours * 60000L;
            stopCheck = new com.milafen.kmb.ContinueDrivingRunnable(new com.milafen.kmb.ContinueDrivingHandler(
                    new com.milafen.kmb.ContinueDrivingDialog(new Date(record.timestamp + stopMillis))), 1);
            stopCheckHandler.postDelayed(stopCheck, stopMillis);
        }
    }

    /**
     * An automatically recorded duty status on the designated driver's log at the time, with the
     * record's place, odometer and engine hours; the session's current log is the stored one after it.
     */
    public final void saveAutomaticStatus(EmployeeLog log, app.eventlog.DutyEvent record, Date time, BusEvent dutyStatus) {
        app.eventlog.DutyContext status = new app.eventlog.DutyContext();
        status.fixTime = time;
        status.lastLocationTime = record.locationRecord.getDate();
        status.latitude = record.locationRecord.latitude;
        status.longitude = record.locationRecord.longitude;
        status.distanceKm = record.locationRecord.odometerKm;
        status.tripSeconds = record.locationRecord.engineHoursSeconds;
        app.eventlog.EngineHoursReading reading = new app.eventlog.EngineHoursReading();
        reading.amount = record.locationRecord.odometerKm;
        reading.precise = record.locationRecord.engineHoursSeconds / 3600.0;
        DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
        builder.session = getCurrentDesignatedDriver();
        builder.employeeLog = log;
        builder.setTimestamp(time);
        builder.dutyStatus = dutyStatus;
        builder.setEditedByDriver(false);
        builder.statusRecord = status;
        builder.ruleSet = reading;
        EmployeeLogEldEvent event = createDutyStatusEvent(builder.build());
        event.setOdometerKilometers(record.locationRecord.odometerKm);
        SessionState.getInstance().lastGps = record.locationRecord.getGpsLocation();
        log.addEvent(event);
        saveEvent(log, event, status, "LogEntryController.updateEobrState");
        refreshLogReferences(getCurrentDesignatedDriver(), time);
    }

    /**
     * Stores the remark on the event the remarks list made pending (an empty remark clears it) and
     * saves the event. Nothing happens without a pending event or a log.
     */
    public final void saveLogRemark(EmployeeLog log, String remark) {
        EmployeeLogEldEvent event = pendingEvent;
        if (event == null || log == null) {
            return;
        }
        event.setLogRemark(remark);
        event.logRemarkDateTime = remark.isEmpty() ? null : getCurrentClockHomeTerminalTime();
        app.data.compliance.EldEventFacade.getDefault().updateEvent(event, false);
    }

    /**
     * Records the special driving category the driver chose on the log: personal conveyance
     * (code 1) or yard move (code 2) start, any other provision ends it (code 0).
     */
    public static void saveEldMandateDuty(EmployeeLog log, EmployeeLogService service, DriverProvision provision, Date time,
            Location location, String note, boolean localOnly) {
        int code = provision == DriverProvision.PersonalConveyance ? 1 : provision == DriverProvision.YardMove ? 2 : 0;
        service.addEvent(log, time, location, null, code, note, null, false, localOnly);
    }

    /** Text of the ELD link state for the duty screen's connection label. */
    public final String getStatusMessage() {
        EobrReader.ConnectionState state = EobrReader.getInstance().connectionState;
        return state == null ? "" : state.name();
    }

    /** The current log has a duty status event later than date. */
    public final boolean hasEventAfter(Date date) {
        EmployeeLog log = getCurrentEmployeeLog();
        if (log == null || date == null) {
            return false;
        }
        for (Object item : log.getDutyStatusEvents()) {
            Date eventTime = ((EmployeeLogEldEvent) item).getEventDateTime();
            if (eventTime != null && eventTime.after(date)) {
                return true;
            }
        }
        return false;
    }

    /** Drive time is recorded for the current user only while that user is the designated driver. */
    public static boolean isDriveTimeAllowed() {
        SessionState state = SessionState.getInstance();
        return isSameUser(state.getCurrentUser(), state.designatedDriver);
    }

    /**
     * Puts the location description on the current log's latest login event (type 5, code 1)
     * and, when save is set, stores the event again.
     */
    public final void updateLoginEventLocation(String description, boolean save) {
        EmployeeLog log = getCurrentLog();
        if (log == null || log.getEldEventList() == null || log.getEldEventList().getEldEvents() == null) {
            return;
        }
        List<EmployeeLogEldEvent> eldEvents = log.getEldEventList().getEldEvents();
        for (int i = eldEvents.size() - 1; i >= 0; i--) {
            EmployeeLogEldEvent event = eldEvents.get(i);
            if (event.getEventType() == events.EventType.LoginLogout && event.getEventCode() == 1) {
                event.setDriversLocationDescription(description);
                if (save) {
                    app.data.compliance.EldEventFacade.getDefault().saveEvent(event);
                }
                return;
            }
        }
    }

    // Members the duty screen uses (rods).

    /** The duty screen's listener for the reader's cancel/refresh calls. */
    public app.datastore.FragListener rodsListener;

    /** The duty screen's listener for compliance alerts. */
    public app.datastore.BaseListener alertListener;

    /** Saves a location name as the remark of the pending event on the current log. */
    public final void saveRemark(String remark, boolean localOnly) {
        saveLogRemark(getCurrentEmployeeLog(), remark == null ? "" : remark);
    }

    /** Records a GPS position on the log as an automatically recorded event in the given status. */
    public static void sendGpsUpdate(EmployeeLog log, Date logDate, BusEvent dutyStatus, com.milafen.kmbapi.proxydata.Location position) {
        if (position == null || position.getGpsInfo() == null) {
            return;
        }
        new LogEntryController().raiseEvent(logDate, dutyStatus, position.getName(),
                String.valueOf(position.getGpsInfo().getLatitude()), String.valueOf(position.getGpsInfo().getLongitude()),
                null, null, null, log, null, null);
    }

    /** The text of the hours-of-service alerts now raised, one per line (empty when none). */
    public final String checkHosAlerts() {
        new ComplianceRuleRegistry();
        StringBuilder text = new StringBuilder();
        for (Object item : ComplianceRuleRegistry.rules) {
            app.datastore.DriverProfile rule = (app.datastore.DriverProfile) item;
            String message = rule.isTriggered() ? rule.getCode() : null;
            if (message != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(message);
            }
        }
        return text.toString();
    }

    /** No ELD link state is known yet. */
    public final boolean isServiceUnknown() {
        return eobrState == null;
    }

    /** The last event of the current log, or null without a log or events. */
    public final EmployeeLogEldEvent getCurrentEldEvent() {
        EmployeeLog log = getCurrentLog();
        return log == null ? null : log.getLastEvent();
    }

    /** The current log's date with its last event's time, duty status and origin. */
    public final app.logs.CurrentEvent getCurrentEvent() {
        app.logs.CurrentEvent current = new app.logs.CurrentEvent();
        EmployeeLog log = getCurrentEmployeeLog();
        EmployeeLogEldEvent event = log == null ? null : log.getLastEvent();
        if (log != null) {
            current.logDate = log.getLogDate();
        }
        if (event != null) {
            current.eventTimestamp = event.getEventDateTime();
            current.dutyStatus = event.getDutyStatus();
            current.automaticEvent = event.isAutomaticDrivingStatus();
        }
        return current;
    }

    public final app.logs.CurrentEvent getCurrentEventValues() {
        return getCurrentEvent();
    }

    /** True while the vehicle is detected driving. */
    public final boolean isDrivingInProgress() {
        return SessionState.getInstance().drivingDetected;
    }
}
