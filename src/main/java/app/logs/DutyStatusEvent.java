/*
 * Carries one duty status change together with the log, position, trip, engine-hours and session
 * data needed to record it. Callers fill a Builder's public fields and setters, then call build.
 * build fills each value left unset from the current session, device clock, ELD reader and log
 * controller, and then hands the builder to the constructor. The constructor copies each field and
 * derives automatic from the origin, and toLocation later turns the stored position back into a
 * Location record. Only employeeLog and version can change after construction.
 */
package app.logs;

import android.text.TextUtils;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.TripInformation;

import app.eld.EobrReader;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.LogEntryController;
import app.rules.BusEvent;
import app.rules.RulesetType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import events.DriverProvision;
import events.EventRecordOrigin;
import app.eventlog.DutyContext;
import app.eventlog.EngineHoursReading;
import gps.GpsLocationInfo;

import org.joda.time.DateTime;

import java.util.Date;

public final class DutyStatusEvent {
    public EmployeeLog employeeLog;
    public final DateTime logDate;
    public final BusEvent dutyStatus;
    public final EventRecordOrigin origin;
    /**
     * Filled by build from session.getCurrentStatus when the caller left it null.
     */
    public final RulesetType logHeader;
    /**
     * Filled by build from the log controller when status lookup is enabled, or left null if the
     * lookup finds nothing.
     */
    public final DutyContext statusRecord;
    /**
     * Filled by build from the controller's engine hours and distance for statusRecord at logDate.
     */
    public final EngineHoursReading ruleSet;
    public final String notes;
    public final String vehicleUnit;
    public final String eventId;
    public final String eventUuid;
    public final Date eventTime;
    public final float latitude;
    public final float longitude;
    public final float speed;
    public final float accuracy;
    public final DriverProvision recordType;
    public final TripInformation tripInfo;
    public final String tripId;
    public final String driverName;
    public final boolean automatic;
    public final LogSession session;

    /**
     * Both the constructor and the Builder start it at -2, so an event built without setting
     * version keeps -2.
     */
    public int version;

    public DutyStatusEvent(DutyStatusEvent.Builder builder) {
        // This early value is overwritten by builder.version at the end of the constructor.
        version = -2;
        session = builder.session;
        employeeLog = builder.employeeLog;
        logDate = builder.logDate;
        dutyStatus = builder.dutyStatus;
        // automatic is true only when the builder's origin is automatically recorded.
        automatic = (builder.origin == EventRecordOrigin.AutomaticallyRecorded);
        origin = builder.origin;
        driverName = builder.driverName;
        eventId = builder.eventId;
        eventUuid = builder.eventUuid;
        tripId = builder.tripId;
        vehicleUnit = builder.vehicleUnit;
        recordType = builder.recordType;
        logHeader = builder.logHeader;
        statusRecord = builder.statusRecord;
        ruleSet = builder.ruleSet;
        tripInfo = builder.tripInfo;
        speed = builder.speed;
        accuracy = builder.accuracy;
        latitude = builder.latitude;
        longitude = builder.longitude;
        eventTime = builder.eventTime;
        notes = builder.notes;
        version = builder.version;
    }

    /**
     * Creates a {@link Location Location} record from this event's position values.
     */
    public final Location toLocation() {
        final Location locationState = new Location();
        // The GPS info takes eventTime as its timestamp, so an event whose builder got neither
        // setLocation nor an eventTime passes null there, and latitude and longitude default to 0.
        locationState.setGpsInfo(new GpsLocation(eventTime, latitude, longitude));
        locationState.setAccuracy(accuracy);
        locationState.setSpeed(speed);
        locationState.setNotes(notes);
        return locationState;
    }

    /**
     * Staging area whose fields are all public and may be set directly; build treats null or empty
     * reference fields as unset and fills them.
     */
    public static final class Builder {
        public LogSession session;
        public EmployeeLog employeeLog;
        public DateTime logDate;
        public BusEvent dutyStatus;
        public String eventUuid;
        /**
         * The driver-edited default makes build take the latest status record instead of looking
         * one up by date; setEditedByDriver(false) switches to the automatic origin.
         */
        public EventRecordOrigin origin = EventRecordOrigin.EditedEnteredByDriver;
        public boolean withValidation = true;
        /**
         * When false, build leaves both statusRecord and ruleSet exactly as given, even if they
         * are null.
         */
        public boolean withStatusLookup = true;
        public DriverProvision recordType;
        public EngineHoursReading ruleSet;
        public RulesetType logHeader;
        public DutyContext statusRecord;
        public TripInformation tripInfo;
        public int version = -2;
        public GpsLocationInfo locationInfo;
        public String driverName;
        public String eventId;
        public String notes;
        public float latitude;
        public float longitude;
        public Date eventTime;
        public float speed;
        public float accuracy;
        public String tripId;
        public String vehicleUnit;

        /**
         * Fills in defaults for every value that was not set and creates the event.
         */
        public final DutyStatusEvent build() {

            // The session is resolved first because the logHeader and locationInfo steps below
            // dereference it.
            if (session == null) {
                session = SessionState.getInstance().getCurrentUser();
            }

            if (employeeLog == null) {
                employeeLog = new LogEntryController().getCurrentEmployeeLog(); // the user's log of the day, made when none is held yet (login while moving: no SelectDutyStatus before)
            }

            // logDate comes from the device time keeper and must be set before the status record
            // and engine-hours lookups, which both read it.
            if (logDate == null) {
                logDate = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
            }

            // Use the provided status if it is defined, otherwise derive one from the log's latest duty status.
            if (dutyStatus == null) {
                // Derived status: no log, or no change event, gives code 1; a driving current
                // status gives 4; a non-driving current code 4 gives 1; any other current status
                // gives 4. For example, a latest status with code 4 that is not driving yields a
                // new status of code 1.
                if (employeeLog == null) {
                    dutyStatus = new BusEvent(1);
                } else if (employeeLog.getDutyStatusChangeEvent() == null) {
                    dutyStatus = new BusEvent(1);
                } else {
                    employeeLog.getDutyStatusChangeEvent().getBusEvent();
                    BusEvent curStatus = employeeLog.getDutyStatusChangeEvent().getBusEvent();
                    if (curStatus.isDriving()) {
                        dutyStatus = new BusEvent(4);
                    } else if (curStatus.code == 4) {
                        dutyStatus = new BusEvent(1);
                    } else {
                        dutyStatus = new BusEvent(4);
                    }
                }
            }

            // Unless driverName is explicitly defined, take the device unit id.
            if (TextUtils.isEmpty(driverName)) {

                // Empty covers both null and "", so either one falls back to the device unit id.
                driverName = EobrReader.getInstance().getDeviceUnitId();
            }

            // Unless eventId and eventUuid are both defined, generate new ones.
            if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(eventUuid)) {
                // If either id is empty, both are replaced by two separate newId calls, so a
                // caller cannot keep one id and regenerate only the other.
                eventId = SessionState.getInstance().tripInformation.newId();
                eventUuid = SessionState.getInstance().tripInformation.newId();
            }

            // Unless recordType is explicitly defined, use no provision.
            if (recordType == null) {
                recordType = DriverProvision.None;
            }

            // Unless logHeader is explicitly defined, take it from the session.
            if (logHeader == null) {
                // session must be non-null at this point, which the first step tries to ensure
                // from SessionState.
                logHeader = session.getCurrentStatus();
            }

            // Check the statusRecord flag. If null and has status lookup is enabled, look up the status record.
            if (statusRecord == null && withStatusLookup) {
                // A driver-edited origin takes the latest status record; any other origin looks
                // the record up by logDate.
                final boolean isManualRecord = (origin == EventRecordOrigin.EditedEnteredByDriver);
                final DateTime changeTimestamp = logDate;
                final EmployeeLogEldMandateController logComposer = ((AppContext) AppContext.getInstance()).getLogController();
                if (isManualRecord) {
                    statusRecord = logComposer.getEventsController();
                } else {
                    statusRecord = logComposer.getStatusRecordByDate(changeTimestamp.toDate());
                    // Only for code 3 does a failed date lookup fall back to the latest record;
                    // for other codes statusRecord stays null and the engine-hours step receives
                    // null.
                    if (dutyStatus.code == 3 && statusRecord == null) {
                        ErrorLogger.log(String.format("StatusRecord lookup by timestamp %s failed while preparing for creation of driving duty status event in EmployeeLogEldMandateController.saveDutyStatusChangeEvent(...).  Retrieving latest status record instead.", changeTimestamp.toString()), false);
                        statusRecord = logComposer.getEventsController();
                    }
                }
            }

            // Check the engine hours flag. If null, retrieve current engine hours and distance.
            if (ruleSet == null && withStatusLookup) {
                final EmployeeLogEldMandateController logComposer = ((AppContext) AppContext.getInstance()).getLogController();
                // This step runs after the status record step, so the engine hours are read
                // against the record just found and at logDate.
                ruleSet = logComposer.getEngineHoursAndDistance(statusRecord, logDate.toDate());
            }

            // Unless tripInfo is explicitly defined, look it up now.
            if (tripInfo == null) {
                // Filled from SessionState when the caller did not supply trip information.
                tripInfo = SessionState.getInstance().getTripInformation();
            }

            // Built from the builder's position and eventTime, with speed forced to 0 whatever
            // speed was set. Needs session.
            if (locationInfo == null) {
                final GpsLocationInfo.StatusRecordBuilder locationStateBuilder = new GpsLocationInfo.StatusRecordBuilder();
                locationStateBuilder.latitude = latitude;
                locationStateBuilder.longitude = longitude;
                locationStateBuilder.timestamp = eventTime;
                locationStateBuilder.speed = 0.0F;
                locationStateBuilder.manualEntry = session.isManualEntry;
                locationInfo = locationStateBuilder.build();
            }

            // The constructor copies the builder's fields, so reassigning builder fields
            // afterwards does not change the event already built.
            return new DutyStatusEvent(this);
        }

        /**
         * Sets logDate, not eventTime; eventTime comes only from setLocation or from direct
         * assignment.
         */
        public final void setTimestamp(Date eventTimestamp) {
            this.logDate = new DateTime(eventTimestamp);
        }

        /**
         * Only two origins can be set through this method; false selects the automatic origin,
         * which also makes the built event's automatic flag true.
         */
        public final void setEditedByDriver(boolean isEditedByDriver) {
            if (isEditedByDriver) {
                this.origin = EventRecordOrigin.EditedEnteredByDriver;
            } else {
                this.origin = EventRecordOrigin.AutomaticallyRecorded;
            }
        }

        /**
         * A null location leaves all six position fields unchanged; a non-null one must carry GPS
         * info, because its latitude, longitude and timestamp are read from it.
         */
        public final void setLocation(Location newLocation) {
            if (newLocation != null) {
                this.latitude = newLocation.getGpsInfo().getLatitude();
                this.longitude = newLocation.getGpsInfo().getLongitude();
                this.eventTime = newLocation.getGpsInfo().getTimestamp();
                this.speed = newLocation.getSpeed();
                this.accuracy = newLocation.getAccuracy();
                this.notes = newLocation.getNotes();
            }
        }

        /** Whether the new status ends an open yard move or personal conveyance pair. */
        public boolean interruptPaired;
    }
}
