package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.EmployeeLogDataProxy;
import app.logs.LogSession;
import app.rules.RulesetType;
import app.rules.UnidentifiedEventStatus;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.ProxyBase;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * DAO of the EmployeeLogEldEvent table: the ELD events of the employee logs (LogKey = EmployeeLog
 * [Key]; unidentified events have LogKey -1). EventDateTime is stored in the SQL date-time format of
 * the store's time zone, so range queries compare text in that format. A stored event is found by
 * its log key and EmployeeLogEldEventId.
 */
public final class EventQuery extends EmployeeLogDataProxy<EmployeeLogEldEvent> {
    public static final String TABLE = "EmployeeLogEldEvent";

    public final LogSession session;
    public final int logKey;
    public final TimeZone timeZone;
    /** Employee id of the session's driver, bound by the driver's queries. */
    public final String employeeId;

    public EventQuery(LogSession session, TimeZone timeZone) {
        this(session, -1, timeZone);
    }

    public EventQuery(LogSession session, int logKey, TimeZone timeZone) {
        super(EmployeeLogEldEvent.class);
        this.session = session;
        this.logKey = logKey;
        this.timeZone = timeZone;
        this.employeeId = session != null && session.driver != null ? session.driver.employeeId : null;
        this.tableName = TABLE;
        this.dateFormat = DateFormats.DB_PATTERN;
    }

    /** Column names of the EmployeeLogEldEvent table. */
    public enum Column {
        Key, LogKey, EmployeeLogEldEventId, EventSequenceIdNumber, EventRecordStatus, EventRecordOrigin, EventType,
        EventCode, EventDateTime, EventComment, AnnotationDateTime, DriverOriginatorUserId, EncompassOriginatorUserId,
        UnidentifiedUserId, EobrSerialNumber, EncompassClusterPK, RelatedKmbPK, RelatedEncompassClusterPK, RelatedEventId,
        AccumulatedVehicleKilometers, DistanceKilometers, OdometerKilometers, EngineHours, Latitude, Longitude,
        LatitudeStatusCode, LongitudeStatusCode, Geolocation, DriversLocationDescription, DiagnosticCode,
        EldMalfunctionIndicatorStatus, DriverDataDiagnosticEventIndicatorStatus, RuleSet, EventDataCheck, LogRemark,
        TractorNumber, TrailerNumber, TrailerPlate, VehiclePlate, ShipmentInfo, EditDurationSeconds,
        IsManuallyEditedByKMBUser, UnidentifiedEventStatus, UnidentifiedEventConfidenceLevel,
        UnidentifiedEventSuggestedDriver, IsReassignEvent, IsSubmitted
    }

    public static final String EVENT_COLUMNS = ColumnValues.selectColumns(Column.class, TABLE);

    private static final String SELECT = "select " + EVENT_COLUMNS + " from [EmployeeLogEldEvent] ";
    private static final String SELECT_OF_DRIVER = SELECT
            + "inner join [EmployeeLog] on [EmployeeLogEldEvent].[LogKey] = [EmployeeLog].[Key] "
            + "inner join [User] on [EmployeeLog].[UserKey] = [User].[Key] ";
    private static final String ORDER = " order by [EmployeeLogEldEvent].[EventDateTime], [EmployeeLogEldEvent].[EventSequenceIdNumber]";

    /** Args: key. */
    public static final String SELECT_BY_KEY = SELECT + "where [EmployeeLogEldEvent].[Key] = ?";
    /** Args: log key: every event of the log. */
    public static final String SELECT_ALL_BY_LOG_KEY = SELECT + "where [EmployeeLogEldEvent].[LogKey] = ?" + ORDER;
    /**
     * Args: log key. The "[EventType] in (?)" and "[EventRecordStatus] in (?)" clauses are
     * replaced by callers with the lists they select.
     */
    public static final String SELECT_BY_LOG_KEY = SELECT
            + "where [EmployeeLogEldEvent].[LogKey] = ? and [EventType] in (?) and [EventRecordStatus] in (?)" + ORDER;
    /**
     * Args: range start, range end (inclusive), employee id; the type and status lists are
     * replaced by callers as in SELECT_BY_LOG_KEY.
     */
    public static final String SELECT_IN_RANGE = SELECT_OF_DRIVER
            + "where [EmployeeLogEldEvent].[EventDateTime] >= ? and [EmployeeLogEldEvent].[EventDateTime] <= ?"
            + " and [EventType] in (?) and [EventRecordStatus] in (?) and [User].[EmployeeId] = ?" + ORDER;
    /** Args: event type, event code, date-time: the event of that type and code at that time. */
    public static final String SELECT_BY_TYPE_CODE_AND_DATE = SELECT
            + "where [EventType] = ? and [EventCode] = ? and [EventDateTime] = ?" + ORDER;
    /** Args: event type, event code; the latest such event. */
    public static final String SELECT_BY_TYPE_AND_CODE = SELECT
            + "where [EventType] = ? and [EventCode] = ? order by [EventDateTime] desc, [EventSequenceIdNumber] desc";
    /**
     * Args: ELD serial, date-time: the ELD's active unidentified driving records diagnostics (logged 3,
     * cleared 4) from that time on, the latest first.
     */
    public static final String SELECT_BY_STATUS_AND_DATE = SELECT
            + "where [EobrSerialNumber] = ? and [EventDateTime] >= ? and [EventRecordStatus] = 1 and [EventType] = 7"
            + " and [DiagnosticCode] = '5' order by [EventDateTime] desc, [EventSequenceIdNumber] desc";
    /** Args: related event id, log key, event type. */
    public static final String SELECT_RELATED = SELECT
            + "where [EmployeeLogEldEventId] = ? and [LogKey] = ? and [EventType] = ?" + ORDER;

    /**
     * No args: unidentified events not reviewed yet (local or submitted), newest first: the review
     * (ELEMC.getTeamDrivingReassignments) meets a period's end (on duty) before its start (driving).
     */
    public static final String UNREVIEWED_EVENTS = SELECT + "where [UnidentifiedEventStatus] in (1,2)"
            + " order by [EmployeeLogEldEvent].[EventDateTime] desc, [EmployeeLogEldEvent].[EventSequenceIdNumber] desc";
    /** No args: unidentified events recorded on this device, not submitted. */
    public static final String SELECT_LOCAL_UNIDENTIFIED = SELECT + "where [UnidentifiedEventStatus] = 1" + ORDER;
    /** No args: local unidentified events other than malfunctions/diagnostics, to submit. */
    public static final String UNIDENTIFIED_ELD_EVENTS = SELECT + "where [UnidentifiedEventStatus] = 1 and [EventType] <> 7" + ORDER;
    /** No args: local unidentified malfunction/diagnostic events, to submit. */
    public static final String UNIDENTIFIED_DIAGNOSTIC_EVENTS = SELECT + "where [UnidentifiedEventStatus] = 1 and [EventType] = 7" + ORDER;
    /** No args: every unidentified event. */
    public static final String UNIDENTIFIED_EVENTS_QUERY = SELECT + "where [UnidentifiedEventStatus] <> 0" + ORDER;
    /** Args: log key: the log's events that name an ELD serial number. */
    public static final String BY_SERIAL_NUMBER = SELECT + "where [LogKey] = ? and [EobrSerialNumber] is not null" + ORDER;
    /** Args: ELD serial number. */
    public static final String EVENTS_BY_SERIAL = SELECT + "where [EobrSerialNumber] = ?" + ORDER;
    /** Args: ELD serial number, range start, range end (inclusive). */
    public static final String EVENTS_WITHIN_RANGE = SELECT
            + "where [EobrSerialNumber] = ? and [EventDateTime] >= ? and [EventDateTime] <= ?" + ORDER;
    /** Args: tractor (unit) number, date-time: the unit's events from then on. */
    public static final String selectByUnitSinceDateQuery = SELECT + "where [TractorNumber] = ? and [EventDateTime] >= ?" + ORDER;
    /** Args: user name, event type, event code, range start, range end (inclusive). */
    public static final String SELECT_BY_DRIVER_TYPE_AND_CODE = SELECT_OF_DRIVER + "where [User].[UserName] = ?"
            + " and [EmployeeLogEldEvent].[EventType] = ? and [EmployeeLogEldEvent].[EventCode] = ?"
            + " and [EmployeeLogEldEvent].[EventDateTime] >= ? and [EmployeeLogEldEvent].[EventDateTime] <= ?" + ORDER;
    /** Args: employee id, event type, ELD serial number, date-time: the driver's such events up to then, latest first. */
    public static final String SELECT_BY_TYPE_AND_SERIAL = SELECT_OF_DRIVER + "where [User].[EmployeeId] = ?"
            + " and [EmployeeLogEldEvent].[EventType] = ? and [EmployeeLogEldEvent].[EobrSerialNumber] = ?"
            + " and [EmployeeLogEldEvent].[EventDateTime] <= ?"
            + " order by [EmployeeLogEldEvent].[EventDateTime] desc, [EmployeeLogEldEvent].[EventSequenceIdNumber] desc";
    /** Args: event key: the events related to it. */
    public static final String RELATED_EVENTS = SELECT + "where [RelatedKmbPK] = ?" + ORDER;
    /** No args: events flagged for reassignment. */
    public static final String FLAGGED_EVENTS = SELECT + "where [IsReassignEvent] = 1" + ORDER;
    /** No args: active duty-status events not flagged for reassignment. */
    public static final String UNFLAGGED_EVENTS = SELECT + "where [IsReassignEvent] = 0 and [EventType] = 1 and [EventRecordStatus] = 1" + ORDER;
    /** Args: date-time, event id: another event at the same time. */
    public static final String SELECT_BY_TIME = SELECT + "where [EventDateTime] = ? and [EmployeeLogEldEventId] <> ?" + ORDER;
    /** Args: log key, log key, event code: the events of that code in either log. */
    public static final String SELECT_PAIRED = SELECT + "where [LogKey] in (?, ?) and [EventCode] = ?" + ORDER;
    /** Args: log key, log key, start, end (exclusive): the events of either log between the times. */
    public static final String SELECT_BETWEEN = SELECT + "where [LogKey] in (?, ?) and [EventDateTime] > ? and [EventDateTime] < ?" + ORDER;
    /** Args: log key, event code. */
    public static final String SELECT_BY_LOG_AND_CODE = SELECT + "where [LogKey] = ? and [EventCode] = ?" + ORDER;
    /** No args: events with a position whose location could not be decoded (no description). */
    public static final String DECODE_FAILED_QUERY = SELECT + "where [Latitude] is not null and [Longitude] is not null"
            + " and ifnull([DriversLocationDescription], '') = ''" + ORDER;
    /** Args: event key, event key, event key: the event and the events related to it. */
    public static final String QUERY_BY_ID = SELECT + "where [Key] = ? or [RelatedKmbPK] = ? or [RelatedEncompassClusterPK] = ?" + ORDER;
    /** Args: driver user id: the events the driver originated. */
    public static final String QUERY_BY_KEY = SELECT + "where [DriverOriginatorUserId] = ?" + ORDER;
    /** Args: date-time: the events at that time. */
    public static final String QUERY_BY_TIME = SELECT + "where [EventDateTime] = ?" + ORDER;
    /** Args: event id: the event if it has a comment. */
    public static final String QUERY_BY_NOTE = SELECT + "where [EmployeeLogEldEventId] = ? and ifnull([EventComment], '') <> ''";

    private static final String KEY_QUERY = "select [Key] from [EmployeeLogEldEvent] where [LogKey] = ? and [EmployeeLogEldEventId] = ?";

    private DateFormat dateTimeFormat() {
        return DateFormats.getSqlDateTimeFormat(timeZone);
    }

    @Override
    public String getKeyQuery() {
        return KEY_QUERY;
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        EmployeeLogEldEvent event = (EmployeeLogEldEvent) item;
        return new String[]{String.valueOf(event.getLogKey()), event.getEmployeeLogEldEventId()};
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EmployeeLogEldEvent event = (EmployeeLogEldEvent) item;
        ContentValues values = new ContentValues();
        DateFormat format = dateTimeFormat();
        ColumnValues.put(values, Column.LogKey, event.getLogKey());
        ColumnValues.put(values, Column.EmployeeLogEldEventId, event.getEmployeeLogEldEventId());
        ColumnValues.putInt(values, Column.EventSequenceIdNumber, event.getEventSequenceIDNumber());
        ColumnValues.put(values, Column.EventRecordStatus, event.getEventRecordStatusCode());
        ColumnValues.put(values, Column.EventRecordOrigin, event.getEventRecordOriginCode());
        ColumnValues.put(values, Column.EventType, event.getEventType() == null ? null : event.getEventType().code);
        ColumnValues.putInt(values, Column.EventCode, event.getEventCode());
        ColumnValues.putDate(values, Column.EventDateTime, event.getEventDateTime(), format);
        ColumnValues.put(values, Column.EventComment, event.getEventComment());
        ColumnValues.putDate(values, Column.AnnotationDateTime, event.getAnnotationDateTime(), format);
        ColumnValues.put(values, Column.DriverOriginatorUserId, event.getDriverOriginatorUserId());
        ColumnValues.put(values, Column.EncompassOriginatorUserId, event.getEncompassOriginatorUserId());
        ColumnValues.put(values, Column.UnidentifiedUserId, event.getUnidentifiedUserId());
        ColumnValues.put(values, Column.EobrSerialNumber, event.getEobrSerialNumber());
        ColumnValues.putLong(values, Column.EncompassClusterPK, event.getEncompassClusterPK());
        ColumnValues.putLong(values, Column.RelatedKmbPK, event.getRelatedKmbPK());
        ColumnValues.putLong(values, Column.RelatedEncompassClusterPK, event.getRelatedEncompassClusterPK());
        ColumnValues.put(values, Column.RelatedEventId, event.getRelatedEventId());
        ColumnValues.put(values, Column.AccumulatedVehicleKilometers, event.getAccumulatedVehicleKilometers());
        ColumnValues.put(values, Column.DistanceKilometers, event.getDistanceKilometers());
        ColumnValues.put(values, Column.OdometerKilometers, event.getOdometerKilometers());
        ColumnValues.put(values, Column.EngineHours, event.getEngineHours());
        ColumnValues.put(values, Column.Latitude, event.getLatitude());
        ColumnValues.put(values, Column.Longitude, event.getLongitude());
        ColumnValues.put(values, Column.LatitudeStatusCode, event.getLatitudeStatusCode());
        ColumnValues.put(values, Column.LongitudeStatusCode, event.getLongitudeStatusCode());
        ColumnValues.put(values, Column.Geolocation, event.getGeolocation());
        ColumnValues.put(values, Column.DriversLocationDescription, event.getDriversLocationDescription());
        ColumnValues.put(values, Column.DiagnosticCode, event.getDiagnosticCode());
        ColumnValues.putBoolean(values, Column.EldMalfunctionIndicatorStatus, event.isEldMalfunctionIndicatorStatus());
        ColumnValues.putBoolean(values, Column.DriverDataDiagnosticEventIndicatorStatus, event.isDriverDataDiagnosticEventIndicatorStatus());
        ColumnValues.put(values, Column.RuleSet, event.getRuleSet() == null ? null : event.getRuleSet().code);
        ColumnValues.put(values, Column.EventDataCheck, event.getEventDataCheck());
        ColumnValues.put(values, Column.LogRemark, event.getLogRemark());
        ColumnValues.put(values, Column.TractorNumber, event.getTractorNumber());
        ColumnValues.put(values, Column.TrailerNumber, event.getTrailerNumber());
        ColumnValues.put(values, Column.TrailerPlate, event.getTrailerPlate());
        ColumnValues.put(values, Column.VehiclePlate, event.getVehiclePlate());
        ColumnValues.put(values, Column.ShipmentInfo, event.getShipmentInfo());
        ColumnValues.put(values, Column.EditDurationSeconds, event.getEditDurationSeconds());
        ColumnValues.putBoolean(values, Column.IsManuallyEditedByKMBUser, event.isManuallyEditedByKMBUser());
        ColumnValues.put(values, Column.UnidentifiedEventStatus, event.getUnidentifiedEventStatus() == null ? null : event.getUnidentifiedEventStatus().code);
        ColumnValues.put(values, Column.UnidentifiedEventConfidenceLevel, event.getUnidentifiedEventConfidenceLevel());
        ColumnValues.put(values, Column.UnidentifiedEventSuggestedDriver, event.getUnidentifiedEventSuggestedDriver());
        ColumnValues.putBoolean(values, Column.IsReassignEvent, event.isReassignEvent());
        ColumnValues.putBoolean(values, Column.IsSubmitted, event.isSubmitted());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EmployeeLogEldEvent event = newInstance();
        DateFormat format = dateTimeFormat();
        event.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        event.setLogKey(ColumnValues.getInt(cursor, Column.LogKey, -1));
        event.setEmployeeLogEldEventId(ColumnValues.getString(cursor, Column.EmployeeLogEldEventId, "00000000-0000-0000-0000-000000000000"));
        event.setEventSequenceIDNumber(ColumnValues.getInt(cursor, Column.EventSequenceIdNumber, -2));
        event.setEventRecordStatus(EventStatus.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordStatus)));
        event.setEventRecordOrigin(EventRecordOrigin.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordOrigin)));
        event.setEventType(EventType.fromValue(ColumnValues.getInt(cursor, Column.EventType, 1)));
        event.setEventCode(ColumnValues.getInt(cursor, Column.EventCode, 0));
        event.setEventDateTime(ColumnValues.getDate(cursor, Column.EventDateTime, format));
        event.setEventComment(ColumnValues.getString(cursor, Column.EventComment, null));
        event.setAnnotationDateTime(ColumnValues.getDate(cursor, Column.AnnotationDateTime, format));
        event.setDriverOriginatorUserId(ColumnValues.getString(cursor, Column.DriverOriginatorUserId, null));
        event.setEncompassOriginatorUserId(ColumnValues.getString(cursor, Column.EncompassOriginatorUserId, null));
        event.setUnidentifiedUserId(ColumnValues.getString(cursor, Column.UnidentifiedUserId, null));
        event.setEobrSerialNumber(ColumnValues.getString(cursor, Column.EobrSerialNumber, null));
        event.setEncompassClusterPK(longOrZero(ColumnValues.getLongOrNull(cursor, Column.EncompassClusterPK)));
        event.setRelatedKmbPK(longOrZero(ColumnValues.getLongOrNull(cursor, Column.RelatedKmbPK)));
        event.setRelatedEncompassClusterPK(longOrZero(ColumnValues.getLongOrNull(cursor, Column.RelatedEncompassClusterPK)));
        event.setRelatedEventId(ColumnValues.getString(cursor, Column.RelatedEventId, null));
        event.setAccumulatedVehicleKilometers(ColumnValues.getFloatOrNull(cursor, Column.AccumulatedVehicleKilometers));
        event.setDistanceKilometers(ColumnValues.getFloatOrNull(cursor, Column.DistanceKilometers));
        event.setOdometerKilometers(ColumnValues.getFloatOrNull(cursor, Column.OdometerKilometers));
        event.setEngineHours(ColumnValues.getDouble(cursor, Column.EngineHours, null), true);
        // the stored place as the event's GPS location (setLatitude/setLongitude only change one the event has)
        Double latitude = ColumnValues.getDouble(cursor, Column.Latitude, null);
        if (latitude != null) {
            gps.MandateGpsLocation.GpsLocationBuilder location = new gps.MandateGpsLocation.GpsLocationBuilder();
            location.latitude = latitude;
            location.longitude = ColumnValues.getDouble(cursor, Column.Longitude, null);
            event.setMandateGpsLocation(location.build());
        }
        event.setLatitudeStatusCode(ColumnValues.getString(cursor, Column.LatitudeStatusCode, null));
        event.setLongitudeStatusCode(ColumnValues.getString(cursor, Column.LongitudeStatusCode, null));
        event.setGeolocation(ColumnValues.getString(cursor, Column.Geolocation, null));
        event.setDriversLocationDescription(ColumnValues.getString(cursor, Column.DriversLocationDescription, null));
        event.setDiagnosticCode(ColumnValues.getString(cursor, Column.DiagnosticCode, null));
        event.setEldMalfunctionIndicatorStatus(ColumnValues.getBoolean(cursor, Column.EldMalfunctionIndicatorStatus, false));
        event.setDriverDataDiagnosticEventIndicatorStatus(ColumnValues.getBoolean(cursor, Column.DriverDataDiagnosticEventIndicatorStatus, false));
        event.setRuleSet(new RulesetType(ColumnValues.getInt(cursor, Column.RuleSet, 0)));
        event.setLogRemark(ColumnValues.getString(cursor, Column.LogRemark, null));
        event.setTractorNumberChecked(ColumnValues.getString(cursor, Column.TractorNumber, null), true);
        event.setTrailerNumber(ColumnValues.getString(cursor, Column.TrailerNumber, null));
        event.setTrailerPlate(ColumnValues.getString(cursor, Column.TrailerPlate, null));
        event.setVehiclePlate(ColumnValues.getString(cursor, Column.VehiclePlate, null));
        event.setShipmentInfo(ColumnValues.getString(cursor, Column.ShipmentInfo, null));
        event.setEditDurationSeconds(ColumnValues.getIntOrNull(cursor, Column.EditDurationSeconds));
        event.setManuallyEditedByKMBUser(ColumnValues.getBoolean(cursor, Column.IsManuallyEditedByKMBUser, false));
        event.setUnidentifiedEventStatus(unidentifiedStatus(ColumnValues.getInt(cursor, Column.UnidentifiedEventStatus, 0)));
        event.setUnidentifiedEventConfidenceLevel(ColumnValues.getIntOrNull(cursor, Column.UnidentifiedEventConfidenceLevel));
        event.setUnidentifiedEventSuggestedDriver(ColumnValues.getString(cursor, Column.UnidentifiedEventSuggestedDriver, null));
        event.setReassignEvent(ColumnValues.getBoolean(cursor, Column.IsReassignEvent, false));
        event.setSubmitted(ColumnValues.getBoolean(cursor, Column.IsSubmitted, false));
        // Set last: the setters above mark the data check dirty, the stored check is the saved one.
        event.setEventDataCheck(ColumnValues.getString(cursor, Column.EventDataCheck, null));
        return event;
    }

    private static UnidentifiedEventStatus unidentifiedStatus(int code) {
        for (UnidentifiedEventStatus status : UnidentifiedEventStatus.values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UnidentifiedEventStatus.NONE;
    }

    private static long longOrZero(Long value) {
        return value == null ? 0L : value;
    }

    /** Saves the events one by one (each is inserted or updated through the key look-up). */
    public void saveEvents(List<EmployeeLogEldEvent> events) {
        for (EmployeeLogEldEvent event : events) {
            save(event);
        }
    }

    /**
     * Writes a changed event back to its row. isInEventFacade: the call comes through
     * EldEventFacade (the row exists); the write is the same.
     */
    public void updateEvent(EmployeeLogEldEvent event, boolean isInEventFacade) {
        save(event);
    }

    /** The event with the related id in the log, of the given type, or null. */
    public EmployeeLogEldEvent findRelatedEvent(String relatedEventId, int logKey, int eventType) {
        return queryItem(SELECT_RELATED,
                new String[]{relatedEventId, String.valueOf(logKey), String.valueOf(eventType)});
    }

    /**
     * The driver's first event (by time) recorded under one of the rulesets, before the date, or
     * null.
     */
    public EmployeeLogEldEvent findFirstEventOfTypes(String employeeId, Date before, List<RulesetType> rulesets) {
        return findEventBefore(employeeId, before, rulesets, "");
    }

    /**
     * The driver's last event (by time) before the date, recorded under one of the rulesets (any
     * ruleset when the list is empty), or null.
     */
    public EmployeeLogEldEvent getLastEventBefore(String employeeId, Date before, List<RulesetType> rulesets) {
        return findEventBefore(employeeId, before, rulesets, " desc");
    }

    private EmployeeLogEldEvent findEventBefore(String employeeId, Date before, List<RulesetType> rulesets, String direction) {
        StringBuilder sql = new StringBuilder(SELECT_OF_DRIVER)
                .append("where [User].[EmployeeId] = ? and [EmployeeLogEldEvent].[EventDateTime] < ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(employeeId);
        args.add(dateTimeFormat().format(before));
        if (!rulesets.isEmpty()) {
            sql.append(" and [EmployeeLogEldEvent].[RuleSet] in (");
            for (int i = 0; i < rulesets.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(rulesets.get(i).code));
            }
            sql.append(')');
        }
        sql.append(" order by [EmployeeLogEldEvent].[EventDateTime]").append(direction)
                .append(", [EmployeeLogEldEvent].[EventSequenceIdNumber]").append(direction).append(" limit 1");
        return queryItem(sql.toString(), args.toArray(new String[0]));
    }

    /** The event of the type in the log at exactly the time, or null. */
    public EmployeeLogEldEvent findEvent(Date time, int logKey, int eventType) {
        return queryItem(SELECT + "where [EventDateTime] = ? and [LogKey] = ? and [EventType] = ?" + ORDER,
                new String[]{dateTimeFormat().format(time), String.valueOf(logKey), String.valueOf(eventType)});
    }
}
