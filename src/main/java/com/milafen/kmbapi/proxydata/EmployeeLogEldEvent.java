/*
 * Holds one ELD log event as a mutable record: its type and code, record status and origin, time,
 * position, odometer and distance, engine hours, trip details, unidentified-driver state and links
 * to neighbouring events. Odometer, distance and accumulated distance are stored in kilometers,
 * and the mile getters and setters convert with 1.609344 and treat negative values as absent.
 * Position is a MandateGpsLocation rebuilt through its builder on each change, and the status code
 * setters and an accepted driver location description clear it. The geolocation text is kept only
 * while a GPS location exists. Setters of checked values mark the data check dirty, and
 * getDataCheck reads that flag to decide whether to recompute the check through PelteVia, which
 * formatLogDescription includes in its dump of the fields. Later members are alternate names and
 * small predicates that delegate to the core accessors, and cloneEvent makes copies that get their
 * own trip information.
 */
package com.milafen.kmbapi.proxydata;

import android.text.TextUtils;

import com.milafen.kmb.StringHelpers;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.ThreadLocalDateFormat;

import peltevia.PelteVia;
import app.rules.BusEvent;
import app.rules.RulesetType;
import app.rules.UnidentifiedEventStatus;
import app.state.SessionState;

import app.rules.EventCode;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import app.logs.LogSession;

import app.eventlog.DutyContext;
import app.eventlog.GpsSource;

import gps.MandateGpsLocation;
import gps.GpsLocationInfo;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * This is the employee log ELD event member.
 */
public class EmployeeLogEldEvent extends ProxyBase implements Cloneable {
    /**
     * Stored in kilometers. The mile getters divide by 1.609344 and return null for negative
     * values, while the kilometer getters return the stored value as it is, sign included.
     */
    private Float accumulatedVehicleDistanceInKilometers;
    private boolean malfunctionDataTransferCompliance;

    /**
     * Cleared on every copy made by cloneEvent and by resetForEdit; otherwise only setSubmitted
     * changes it.
     */
    private boolean isSubmitted;

    private boolean driverDataDiagnosticEventIndicatorStatus;

    private String diagnosticCode;

    /**
     * Reset to 0 on next-day copies made by cloneEvent and printed by formatLogDescription and
     * toString.
     */
    private long encompassClusterPK;

    private RulesetType ruleSet;

    private boolean reassignEvent;

    /**
     * Set by the setters of checked values (engine hours, accumulated distance, tractor number,
     * latitude, longitude) and by recalculate. getDataCheck reads it to decide whether the stored
     * check must be recomputed, and clears it only when the recomputed value matches the stored
     * one.
     */
    private boolean isEventDataCheckDirty;

    /**
     * When null or empty, getDataCheck computes a fresh value on every call without keeping it, so
     * only setEventDataCheck ever stores a check here.
     */
    private String eventDataCheck;

    public Date logRemarkDateTime;

    /**
     * Created by the constructor and kept for the life of the event. setTripInformation copies
     * values into it instead of replacing it, and only cloneEvent gives a copy its own instance,
     * so the trip getters can dereference it without a null check.
     */
    private TripInformation _tripInformation;

    private Integer editDurationSeconds;

    private boolean isManuallyEditedByKMBUser;

    private String encompassOriginatorUserId;

    private String unidentifiedUserId;

    private UnidentifiedEventStatus unidentifiedEventStatus;

    private boolean eldMalfunctionIndicatorStatus;

    private Integer unidentifiedEventConfidenceLevel;

    private String unidentifiedEventSuggestedDriver;

    /**
     * A new random UUID for every constructed event. cloneEvent keeps it for plain copies and
     * assigns a fresh one for next-day copies.
     */
    private String employeeLogEldEventId;

    /**
     * Shared by all instances through formatDate. The pattern gives month/day followed by a
     * 12-hour time with seconds and an AM/PM marker, and the US locale fixes the marker text.
     */
    private static ThreadLocalDateFormat dateFormat = new ThreadLocalDateFormat("MM/dd h:mm:ss a", Locale.US);

    private String driverOriginatorUserId = null;

    /**
     * Null means no reading. setEngineHours stores null in place of a negative value, so a stored
     * reading is never below zero.
     */
    private Double engineHours = null;

    public Double getEngineHours() {
        return engineHours;
    }

    public void setEngineHours(Double engineHours, boolean omitDataCheck) {
        // A negative reading is logged and dropped: it becomes null and engineHoursDataError is
        // set. For example -2.5 leaves engineHours null and getEngineHoursDataError then returns
        // true, and nothing in this class clears the flag again.
        if (engineHours != null && engineHours < 0) {
            ErrorLogger.logMessage(String.format("EmployeeLogEldEvent::setEngineHours - engineHours: %f.  Value of engine hours is negative.",
                    engineHours.floatValue()), false);
            this.engineHoursDataError = true;
            engineHours = null;
        }
        // The != here compares the boxed Double references. When it is true and omitDataCheck is
        // false, the data check is marked dirty before the new value is stored.
        if (!omitDataCheck && this.engineHours != engineHours) {
            this.isEventDataCheckDirty = true;
        }
        this.engineHours = engineHours;
    }

    private boolean originalEvent;
    /**
     * Set to true by the constructor; clearStartTimeValidated is the only member that resets it.
     */
    private boolean _isStartTimeValidated = false;
    private String logRemark;
    private Date annotationDateTime;

    private boolean _requiresManualLocation;

    private Date eventDateTime;
    private boolean isEventDateTimeValidated;

    private EventType eventType;
    /**
     * Its meaning depends on eventType. For duty status changes the predicates below read 1 and 5
     * as off duty, 2 as sleeper, 3 as driving and 4 as on duty.
     */
    private int eventCode = 0;

    private EventStatus eventRecordStatus;

    private EventRecordOrigin eventRecordOrigin;

    private String geolocation;

    private String eventComment;

    /**
     * Null means no GPS fix. The class never changes the fields of the held object: each edit
     * copies it into a GpsLocationBuilder, changes the copy and stores the newly built object.
     */
    private MandateGpsLocation mandateGpsLocation;

    /**
     * The value -1 has its own case in getEndOdometerMiles, where it stands for an unknown
     * odometer. Other negative values make the odometer count as absent.
     */
    private Float odometerInKilometers;

    private Float distanceInKilometers;

    /**
     * Starts at -2. isUnsequenced tests for -1, and resetSequenceNumberIfPlaceholder turns -9999
     * back into -2.
     */
    private int eventSequenceIDNumber = -2;

    /**
     * Written as a pair by setStatusCodeM, setStatusCodeX and setStatusCodeE.
     * setDriversLocationDescription reads the latitude code to keep an existing "E".
     */
    private String latitudeStatusCode;
    private String longitudeStatusCode;

    private long relatedKmbPK;
    private long relatedEncompassClusterPK;
    private String relatedEventId;
    /**
     * Starts at -1. isUnassignedUnidentifiedEvent treats -1 as not yet placed in a log.
     */
    private Integer logKey = -1;
    /**
     * Remembers the last precision flag passed to setGpsLocation. isGpsAtReducedPrecision falls
     * back to it only while there is no GPS location.
     */
    private boolean _isGPSAtReducedPrecision;

    private String eobrSerialNumber;

    private String driversLocationDescription;
    /**
     * Driver indication code 0 is the event that clears an indication. getAnnotationDateTime,
     * getVisibleEventComment and setEventComment suppress the comment and annotation time for it.
     */
    public boolean isNoDriverIndication() { return isDriverIndicationChange() && eventCode == 0; }
    public boolean isDriverIndicationCode1() { return isDriverIndicationChange() && eventCode == 1; }

    public boolean isDriverIndicationCode2() { return isDriverIndicationChange() && eventCode == 2;}

    /**
     * Because null cannot be passed as an int, this call resolves to the (EventCode, EventType,
     * Date) constructor, which passes -1 as the code. The result is a duty status change with code
     * 0 and no time, active and automatically recorded.
     */
    public EmployeeLogEldEvent() {
        this(null, null, null);
    }

    /**
     * For a duty status with a code above 0, the code goes through toBusEvent and back, so only 1
     * to 5 survive: 3 stays 3, but 7 becomes 0. Other types keep any positive code, a null type
     * becomes a duty status change, and codes of 0 or less leave the default 0.
     */
    public EmployeeLogEldEvent (Date eventDateTime, int eventCode, EventType eventType) {
        this.ruleSet = new RulesetType(0);
        this.employeeLogEldEventId = java.util.UUID.randomUUID().toString();
        this.unidentifiedEventStatus = UnidentifiedEventStatus.NONE;
        this._tripInformation = new TripInformation();

        // A null time leaves eventDateTime null. setEventComment and getAnnotationDateTime then
        // have no time to copy into the annotation time.
        if (eventDateTime != null) {
            this.eventDateTime = eventDateTime;
        }

        if (eventCode > 0 && eventType != null && eventType == EventType.DutyStatusChange) {
            setDutyStatus(EmployeeLogEldEvent.toBusEvent(eventType, eventCode));
        } else {
            if (eventType != null) {
                this.eventType = eventType;
            } else {
                this.eventType = EventType.DutyStatusChange;
            }

            if (eventCode > 0) {
                this.eventCode = eventCode;
            }
        }

        this._isStartTimeValidated = true;
        this.originalEvent = true;
        this.eventRecordStatus = EventStatus.Active;
        // Goes through the setter, which also clears encompassOriginatorUserId; that field is
        // still null at this point.
        this.setEventRecordOrigin(EventRecordOrigin.AutomaticallyRecorded);
    }

    public EmployeeLogEldEvent(EventCode eventCode, EventType eventType, Date eventDateTime) {
        // A null EventCode becomes -1, which the delegated constructor handles like 0, leaving the
        // stored code at 0.
        this(eventDateTime, eventCode != null ? eventCode.code : -1, eventType);
    }

    /**
     * Maps codes 1 to 5 to themselves and anything else to 0. duty must not be null, since its
     * code field is read directly.
     */
    public static int getEventCodeFromBusEvent(BusEvent duty) {
        int dutyCode = 0;
        switch (duty.code)
        {
            case 1:
                dutyCode = 1;
                break;
            case 2:
                dutyCode = 2;
                break;
            case 3:
                dutyCode = 3;
                break;
            case 4:
                dutyCode = 4;
                break;
            case 5:
                dutyCode = 5;
                break;
        }

        return dutyCode;
    }

    /**
     * Every non-duty type maps to BusEvent(0) whatever its code, so (IntermediateLog, 1) gives
     * BusEvent(0), and duty codes outside 1 to 5 also give 0. getBusEvent, isReportableEvent,
     * isSequenceIdRequired and isExemptStatus all rest on this mapping.
     */
    public static BusEvent toBusEvent(EventType type, int eventCode) {
        if (type != EventType.DutyStatusChange) {
            return new BusEvent(0);
        }

        switch (eventCode) {
            case 1:
                    return new BusEvent(1);
            case 2:
                    return new BusEvent(2);
            case 3:
                    return new BusEvent(3);
            case 4:
                    return new BusEvent(4);
            case 5:
                    return new BusEvent(5);
            default:
                    return new BusEvent(0);
        }
    }

    /**
     * Unknown type and code pairs give an empty string. SessionState.appContext must be set
     * before calling.
     */
    public static String getEventCodeDescription(EventType type, int code) {
        String msg = "";
        if (type == EventType.DutyStatusChange) {
            switch (code) {
                case 1:
                    msg = SessionState.appContext.getString(R.string.type1code1);
                    break;
                case 2:
                    msg = SessionState.appContext.getString(R.string.type1code2);
                    break;
                case 3:
                    msg = SessionState.appContext.getString(R.string.type1code3);
                    break;
                case 4:
                    msg = SessionState.appContext.getString(R.string.type1code4);
                    break;
                case 5:
                    msg = SessionState.appContext.getString(R.string.type1code5);
                    break;
            }
        }
        else if (type == EventType.IntermediateLog) {
            switch (code) {
                case 1:
                    msg = SessionState.appContext.getString(R.string.type2code1);
                    break;
                case 2:
                    msg = SessionState.appContext.getString(R.string.type2code2);
                    break;
            }
        }
        else if (type == EventType.ChangeInDriversIndication) {
            // Only for the driver indication type does code 0 have its own text; for the other
            // types an unmatched code leaves msg empty.
            switch (code) {
                case 0:
                    msg = SessionState.appContext.getString(R.string.type3code0);
                    break;
                case 1:
                    msg = SessionState.appContext.getString(R.string.type3code1);
                    break;
                case 2:
                    msg = SessionState.appContext.getString(R.string.type3code2);
                    break;
            }
        }
        else if (type == EventType.Certification) {
            // Certification and the four Canadian types ignore the code and return one string per
            // type.
            msg = SessionState.appContext.getString(R.string.type4code);
        }
        else if (type == EventType.LoginLogout) {
            switch (code) {
                case 1:
                    msg = SessionState.appContext.getString(R.string.type5code1);
                    break;
                case 2:
                    msg = SessionState.appContext.getString(R.string.type5code2);
                    break;
            }
        }
        else if (type == EventType.EnginePowerUpPowerDown) {
            switch (code) {
                case 1:
                    msg = SessionState.appContext.getString(R.string.type6code1);
                    break;
                case 2:
                    msg = SessionState.appContext.getString(R.string.type6code2);
                    break;
                case 3:
                    msg = SessionState.appContext.getString(R.string.type6code3);
                    break;
                case 4:
                    msg = SessionState.appContext.getString(R.string.type6code4);
                    break;
            }
        }
        else if (type == EventType.Malfunction_DataDiagnosticDetection) {
            switch (code) {
                case 1:
                    msg = SessionState.appContext.getString(R.string.type7code1);
                    break;
                case 2:
                    msg = SessionState.appContext.getString(R.string.type7code2);
                    break;
                case 3:
                    msg = SessionState.appContext.getString(R.string.type7code3);
                    break;
                case 4:
                    msg = SessionState.appContext.getString(R.string.type7code4);
                    break;
            }
        }
        else if (type == EventType.CanadianDeferral) {
            msg = SessionState.appContext.getString(R.string.type20);
        }
        else if (type == EventType.CanadianCycleChange) {
            msg = SessionState.appContext.getString(R.string.type21);
        }
        else if (type == EventType.CanadianOperatingZone) {
            msg = SessionState.appContext.getString(R.string.type22);
        }
        else if (type == EventType.CanadianAdditionalHours) {
            msg = SessionState.appContext.getString(R.string.type23);
        }
        return msg;
    }

    /**
     * Event description with a manual or exempt suffix for driving events.
     */
    public String getEventDescription(Boolean isExempt) {
        // The manual suffix wins: a driving event edited by the driver gets only the manual suffix
        // even when isExempt is true. isExempt is unboxed only for driving events not edited by
        // the driver, and must then be non-null.
        String description = getEventCodeDescription(this.eventType, this.eventCode);
        if (this.isDrivingStatus() && this.eventRecordOrigin == EventRecordOrigin.EditedEnteredByDriver) {
            description = new StringBuilder().append(description).append(" ").append(SessionState.getString(R.string.manual_suffix)).toString();
        } else if (this.isDrivingStatus() && isExempt) {
            description = new StringBuilder().append(description).append(" ").append(SessionState.getString(R.string.exempt_suffix)).toString();
        }
        return description;
    }

    public Date getEventDateTime() { return eventDateTime; }

    /**
     * Without a GPS location this does nothing, so the given distance is kept nowhere.
     */
    @Deprecated
	public void setMandateGpsDistance(Float distance) {
        if (mandateGpsLocation != null) {
            MandateGpsLocation.GpsLocationBuilder builder = new MandateGpsLocation.GpsLocationBuilder();
            builder.copyFrom(mandateGpsLocation);
            builder.distance = distance;
            mandateGpsLocation = builder.build();
        }
    }

    /**
     * A null status makes this and the two predicates below return false.
     */
    public boolean isActive() {
        return eventRecordStatus != null && eventRecordStatus.equals(EventStatus.Active);
    }
    public boolean isInactiveChanged() {
        return eventRecordStatus != null && eventRecordStatus.equals(EventStatus.InactiveChanged);
    }
    public boolean isInactiveChangeRequested() { return eventRecordStatus != null && eventRecordStatus.equals(EventStatus.InactiveChangeRequested); }

    public void setEventDateTime(Date eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public boolean isEventDateTimeValidated() {
        return this.isEventDateTimeValidated;
    }

    public void setEventDateTimeValidated(boolean value) {
        this.isEventDateTimeValidated = value;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Always switches the type to a duty status change. A BusEvent whose code lies outside 1 to 5
     * yields code 0.
     */
    public void setDutyStatus(BusEvent duty) {
        this.eventType = EventType.DutyStatusChange;
        this.eventCode = EmployeeLogEldEvent.getEventCodeFromBusEvent(duty);
    }

    public boolean isDutyStatusChange() {
        return this.eventType == EventType.DutyStatusChange;
    }

    public boolean isActiveStatusChange() { return this.isActive() && this.isDutyStatusChange(); }
    public boolean isOffDutyStatus() { return this.isDutyStatusChange() && (this.eventCode == 1 || this.eventCode == 5); }
    public boolean isDrivingStatus() { return this.isDutyStatusChange() && this.eventCode == 3; }

    public boolean isAutomaticDrivingStatus() { return this.isDrivingStatus() && this.isAutomaticallyRecorded(); }
    public boolean isSleeperStatus() { return this.isDutyStatusChange() && this.eventCode == 2; }
    public boolean isOnDutyStatus() { return this.isDutyStatusChange() && this.eventCode == 4; }
    public boolean isDriverIndicationChange() { return this.eventType == EventType.ChangeInDriversIndication; }
    public boolean isIntermediateLog() { return this.eventType == EventType.IntermediateLog; }
    /**
     * Limited to codes 1 and 2 of the engine power type. isEnginePowerUp on the next line accepts
     * every code of that type, and getTotalEngineHours and getDistanceSinceLastCoordinates use
     * that wider test.
     */
    public boolean isEnginePowerUpOrDown() { return this.eventType == EventType.EnginePowerUpPowerDown && (this.eventCode == 1 || this.eventCode == 2) ; }
    public boolean isEnginePowerUp() { return this.eventType == EventType.EnginePowerUpPowerDown; }
    public boolean isLogin() { return (this.eventType == EventType.LoginLogout) && (this.eventCode == 1);}
    public boolean isDataDiagnosticDetection() { return this.eventType == EventType.Malfunction_DataDiagnosticDetection; }
    /**
     * True for codes 3 and 4 of the malfunction and data diagnostic type.
     */
    public boolean isDataDiagnosticEventCode34() { return (this.eventType == EventType.Malfunction_DataDiagnosticDetection) && (this.eventCode == 4 || this.eventCode == 3); }

    /**
     * Returns engine hours only for login/logout, engine power and malfunction/diagnostic events.
     * getEngineHoursIfApplicable covers duty status, driver indication and intermediate log
     * events, so no type gets a value from both, and certification or Canadian events get null
     * from each.
     */
    public Double getTotalEngineHours() {
        Double returnValue = null;

        if ((this.eventType == EventType.LoginLogout) || this.isEnginePowerUp() || this.isDataDiagnosticDetection()) {
            returnValue = this.engineHours;
        }

        return returnValue;
    }

    public Double getEngineHoursIfApplicable() {
        Double returnValue = null;

        if (this.isDutyStatusChange() || this.isDriverIndicationChange() || this.isIntermediateLog()) {
            returnValue = this.engineHours;
        }

        return returnValue;
    }
    /**
     * engineHoursDataError is declared after this getter, but field initializers run before any
     * constructor body, so it reads false until setEngineHours rejects a value.
     */
    public boolean getEngineHoursDataError() { return engineHoursDataError; }
    private Boolean engineHoursDataError = false;

    public int getEventCode() {
        return this.eventCode;
    }
    /**
     * Wraps the int code in a new EventCode on each call.
     */
    public EventCode getEventCodeObject() { return new EventCode(this.eventCode); }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public String getFormattedGeolocation() {
        return StringHelpers.convertGeolocation(1, this.geolocation, false);
    }

    /**
     * Copies only trailer plate, trailer number, shipment info and the rule set. The rule set goes
     * through setRuleSet, which rewrites the code on the source's RulesetType object and stores
     * that same object here, so both events then share it; a source code of 1 becomes 55 for both.
     */
    public void copyFieldsFrom(EmployeeLogEldEvent from) {
        this.setTrailerPlate(from.getTrailerPlate());
        this.setTrailerNumber(from.getTrailerNumber());
        this.setShipmentInfo(from.getShipmentInfo());
        this.setRuleSet(from.ruleSet);
    }

    public Float getAccumulatedVehicleMiles() {
        // 160.9344 km gives 100.0 miles. A null or negative distance gives null.
        return (this.accumulatedVehicleDistanceInKilometers != null && this.accumulatedVehicleDistanceInKilometers >= 0) ? this.accumulatedVehicleDistanceInKilometers / 1.609344f : null;
    }

    public Integer getAccumulatedVehicleMilesRounded() {
        Float miles = this.getAccumulatedVehicleMiles();
        // Math.round rounds half up, so 12.5 miles gives 13; null passes through as null.
        return miles != null ? Math.round(miles) : null;
    }

    public Float getAccumulatedVehicleKilometers() {
        return this.accumulatedVehicleDistanceInKilometers;
    }

    public Integer getAccumulatedVehicleKilometersRounded() {
        // Rounds the kilometers without a sign check, so a negative stored value still yields a
        // number here while the mile version returns null.
        return this.accumulatedVehicleDistanceInKilometers != null ? Math.round(this.accumulatedVehicleDistanceInKilometers) : null;
    }

    public void setAccumulatedVehicleKilometers(Float value) {
        // Has no omitDataCheck parameter and compares the boxed values with !=. Unlike
        // setAccumulatedVehicleFromMiles, it stores negative values as given.
        if (this.accumulatedVehicleDistanceInKilometers != value) {
            this.isEventDataCheckDirty = true;
        }
        this.accumulatedVehicleDistanceInKilometers = value;
    }

    
    /**
     * 10 miles stores 16.09344 km, and negative miles store null. Null miles clear the value
     * without marking the data check dirty.
     */
    public void setAccumulatedVehicleFromMiles(Float miles, boolean omitDataCheck) {
        if (miles != null) {
            Float kilometers = miles * 1.609344f;
            // The != compares the Float references. When it is true and omitDataCheck is false,
            // the data check is flagged dirty.
            if (!omitDataCheck && this.accumulatedVehicleDistanceInKilometers != kilometers) {
                this.isEventDataCheckDirty = true;
            }
            this.accumulatedVehicleDistanceInKilometers = (kilometers != null && kilometers >= 0) ? (float) kilometers : null;
        } else {
            this.accumulatedVehicleDistanceInKilometers = null;
        }
    }
    
    public boolean isEldMalfunction() {
        return this.eldMalfunctionIndicatorStatus;
    }

    public void setEldMalfunctionIndicatorStatus(boolean value) {
        this.eldMalfunctionIndicatorStatus = value;
    }

    public boolean isDriverDataDiagnosticEventIndicatorStatus() {
        return this.driverDataDiagnosticEventIndicatorStatus;
    }

    public void setDriverDataDiagnosticEventIndicatorStatus(boolean value) {
        this.driverDataDiagnosticEventIndicatorStatus = value;
    }

    public String getDiagnosticCode() {
        return this.diagnosticCode;
    }

    public void setDiagnosticCode(String value) {
        this.diagnosticCode = value;
    }

    public long getEncompassClusterPK() {
        return this.encompassClusterPK;
    }

    public void setEncompassClusterPK(long value) {
        this.encompassClusterPK = value;
    }

    public long getRelatedEncompassClusterPK() {
        return this.relatedEncompassClusterPK;
    }

    public void setRelatedEncompassClusterPK(long value) {
        this.relatedEncompassClusterPK = value;
    }

    public long getRelatedKmbPK() {
        return this.relatedKmbPK;
    }

    public void setRelatedKmbPK(long value) {
        this.relatedKmbPK = value;
    }

    public String getRelatedEventId() {
        return this.relatedEventId;
    }

    public void setRelatedEventId(String value) {
        this.relatedEventId = value;
    }

    public Integer getLogKey() {
        return this.logKey;
    }

    public void setLogKey(Integer logKey) {
            this.logKey = logKey;
    }

    public String getEobrSerialNumber() {
        return this.eobrSerialNumber;
    }

    public void setEobrSerialNumber(String value) {
        this.eobrSerialNumber = value;
    }

    public boolean isOriginalEvent() {
        return originalEvent;
    }

    public void setOriginalEvent(boolean value) {
        this.originalEvent = value;
    }

    public boolean isStartTimeValidated() {
        return this._isStartTimeValidated;
    }

    public void clearStartTimeValidated() {
        this._isStartTimeValidated = false;
    }

    public String getLogRemark() {
        return this.logRemark;
    }

    public void setLogRemark(String value) {
        this.logRemark = value;
    }

    public boolean hasLogRemark() {
        // An empty string counts as no remark, the same as null.
        return (this.logRemark != null) && (this.logRemark.length() > 0);
    }

    public Date getAnnotationDateTime() {
        // The getter writes to the object: when a comment exists but no annotation time, it stores
        // the event time as the annotation time before returning it. For driver indication code 0
        // it returns null and leaves the field untouched.
        Date theAnnotationDateTime = null;

        // Get out early if there's no logic to evaluate
        if (!isNoDriverIndication()) {
            if (this.annotationDateTime == null && this.eventDateTime != null && this.eventComment != null) {
                // Assume the annotation was made when the event occurred if the annotation date is missing
                this.annotationDateTime = this.eventDateTime;
            }
            theAnnotationDateTime = this.annotationDateTime;
        }

        return theAnnotationDateTime;
    }

    public void setAnnotationDateTime(Date dateTime) {
        this.annotationDateTime = dateTime;
    }

    public String getTractorNumber() {
        return this._tripInformation.getTractorNumber();
    }

    /**
     * Marks the data check dirty only when a tractor number is already set, omitDataCheck is false
     * and the new value differs ignoring case. "T1" to "t1" and an empty number to "T2" stay
     * clean, "T1" to "T2" marks dirty, and "T1" to null marks dirty because equalsIgnoreCase(null)
     * is false.
     */
    public void setTractorNumberChecked(String value, boolean omitDataCheck) {
        if (!TextUtils.isEmpty(this.getTractorNumber()) &&
            !omitDataCheck &&
            !(this.getTractorNumber().equalsIgnoreCase(value))) {
            this.isEventDataCheckDirty = true;
        }
        this._tripInformation.setTractorNumber(value);
    }

    public String getTrailerNumber() {
        return this._tripInformation.getTrailerNumber();
    }

    /**
     * The trip setters other than the tractor number never touch the data check.
     */
    public void setTrailerNumber(String value) {
        this._tripInformation.setTrailerNumber(value);
    }

    public String getTrailerPlate() {
        return this._tripInformation.getTrailerPlate();
    }

    public void setTrailerPlate(String value) {
        this._tripInformation.setTrailerPlate(value);
    }


    public String getShipmentInfo() {
        return this._tripInformation.getShipmentInfo();
    }

    public void setShipmentInfo(String value) {
        this._tripInformation.setShipmentInfo(value);
    }

    public String getMotionPictureAuthorityId() {
        return this._tripInformation.getMotionPictureAuthorityId();
    }

    public void setMotionPictureAuthorityId(String value) {
        this._tripInformation.setMotionPictureAuthorityId(value);
    }

    public String getMotionPictureProductionId() {
        return this._tripInformation.getMotionPictureProductionId();
    }
    public void setMotionPictureProductionId(String value) {
        this._tripInformation.setMotionPictureProductionId(value);
    }

    public String getVehiclePlate() {
        return this._tripInformation.getVehiclePlate();
    }

    public void setVehiclePlate(String value) {
        this._tripInformation.setVehiclePlate(value);
    }

    @Deprecated
    public void setGpsFromLocationAndContext(Location location,  DutyContext context, boolean isGpsAtReducedPrecision) {
        if (location != null && location.isValid() && context != null) {
            this.setGpsLocationFromLocation(location.getGps(), context.distanceKm, isGpsAtReducedPrecision);
        } else {
            this.setGpsFromDutyContext(context, isGpsAtReducedPrecision);
        }
    }


    public void setGpsFromSource(GpsSource source) {
        if (source != null) {
            // Passes the source's odometer as the distance and never requests reduced precision. A
            // null source clears the GPS location but leaves the geolocation text in place.
            this.setGpsLocation(source.latitude, source.longitude, source.getTimestamp(), source.odometer, false);
        } else {
            this.mandateGpsLocation = null;
        }
    }

    public void setGpsFromDutyContext(DutyContext context, boolean isGpsAtReducedPrecision) {
        if (context != null) {
            this.setGpsLocation(context.latitude, context.longitude, context.fixTime, context.distanceKm, isGpsAtReducedPrecision);
        } else {
            this.mandateGpsLocation = null;
        }
    }

    public void setGpsLocationFromLocation(GpsLocation location, float distance, boolean isGpsAtReducedPrecision) {
        // A null or empty location clears the GPS location and leaves the geolocation text as it
        // was.
        if (location != null && !location.isEmpty()) {
            this.setGpsLocation(location.getLatitude(), location.getLongitude(), location.getTimestamp(), distance, isGpsAtReducedPrecision);
        } else {
            this.mandateGpsLocation = null;
        }
    }

    public void setGpsLocation(float latitude, float longitude, Date timestamp, float distance, boolean isGpsAtReducedPrecision) {
        // Convert to miles for this function
        distance = Math.round(distance / 1609.344f);
        // First pass: the raw position, timestamp, precision flag and rounded distance are built
        // and stored, because the rounding pass below reads them back through getLatitude and
        // getLongitude.
        MandateGpsLocation.GpsLocationBuilder builder = new MandateGpsLocation.GpsLocationBuilder();
        builder.latitude = (double) latitude;
        builder.longitude = (double) longitude;
        builder.timestamp = timestamp;
        builder.reducedPrecision = isGpsAtReducedPrecision;
        builder.distance = distance;
        mandateGpsLocation = builder.build();

        if (mandateGpsLocation != null) {
            // Second pass: latitude and longitude are rounded through
            // EmployeeLogEldUtils.roundHours, using the precision flag to choose the rounding.
            MandateGpsLocation.GpsLocationBuilder roundedBuilder = new MandateGpsLocation.GpsLocationBuilder();
            roundedBuilder.copyFrom(mandateGpsLocation);
            roundedBuilder.latitude = EmployeeLogEldUtils.roundHours( getLatitude(), isGpsAtReducedPrecision);
            roundedBuilder.longitude = EmployeeLogEldUtils.roundHours( getLongitude(), isGpsAtReducedPrecision);
            roundedBuilder.reducedPrecision = isGpsAtReducedPrecision;
            mandateGpsLocation = roundedBuilder.build();
        }
        // Third pass: the precision flag is set once more on a copy. When a build returns null,
        // the later passes are skipped and the event has no GPS location.
        if (mandateGpsLocation != null) {
            MandateGpsLocation.GpsLocationBuilder precisionBuilder = new MandateGpsLocation.GpsLocationBuilder();
            precisionBuilder.copyFrom(mandateGpsLocation);
            precisionBuilder.reducedPrecision = isGpsAtReducedPrecision;
            mandateGpsLocation = precisionBuilder.build();
        }
        // Recorded even when the build yields null, so isGpsAtReducedPrecision still has a value
        // to return.
        _isGPSAtReducedPrecision = isGpsAtReducedPrecision;
    }


    /**
     * The location is assigned before the geolocation because setGeolocation keeps text only while
     * a GPS location exists. A data object with no gpsLocation therefore ends with both fields
     * null.
     */
    public void setGpsLocationInfo(GpsLocationInfo data) {
        if (data != null) {
            this.mandateGpsLocation = data.gpsLocation;
            this.setGeolocation(data.geolocation);
        } else {
            this.mandateGpsLocation = null;
            this.setGeolocation( null); // Also resets geolocation to null.
        }
    }



    @Deprecated
    public Location toLocation() {
        // Odometer and end odometer are copied in miles, and only when they are non-negative.
        // Position and description come from the GPS location and geolocation, else only the
        // driver's description is used, else the result carries neither.
        Location converted = new Location();

        if (this.hasOdometer()) {
            converted.setOdometer(this.getOdometerMiles());
        }
        if (this.hasEndOdometer()) {
            converted.setEndOdometer(this.getEndOdometerMiles());
        }
        if (this.mandateGpsLocation != null) {
            converted.getGps().setLatitude(this.mandateGpsLocation.latitude.floatValue());
            converted.getGps().setLongitude(this.mandateGpsLocation.longitude.floatValue());
            converted.getGps().setTimestamp(this.getGpsTimestamp());
            converted.setDescription(this.geolocation);
        } else if (!TextUtils.isEmpty(this.driversLocationDescription)) {
            converted.setDescription(this.driversLocationDescription);
        }

        return converted;
    }

    /**
     * Sets both status codes to "M" (manually entered location description) and clears the GPS location.
     */
    public void setStatusCodeM() {
        this.latitudeStatusCode = "M";
        this.longitudeStatusCode = "M";
        this.mandateGpsLocation = null;
    }

    public void setStatusCodeX() {
        // Like setStatusCodeM: sets both codes and clears the GPS location, but leaves the
        // geolocation text.
        this.latitudeStatusCode = "X";
        this.longitudeStatusCode = "X";
        this.mandateGpsLocation = null;
    }

    public void setStatusCodeE() {
        // setDriversLocationDescription keeps an "E" set here instead of replacing it with "M".
        this.latitudeStatusCode = "E";
        this.longitudeStatusCode = "E";
        this.mandateGpsLocation = null;
    }

    public String getLatitudeStatusCode() {
        return this.latitudeStatusCode;
    }

    public void setLatitudeStatusCode(String latitudeStatusCode) {
        this.latitudeStatusCode = latitudeStatusCode;
    }

    public String getLongitudeStatusCode() {
        return this.longitudeStatusCode;
    }

    public void setLongitudeStatusCode(String longitudeStatusCode) {
        this.longitudeStatusCode = longitudeStatusCode;
    }

    public void setMandateGpsLocation(MandateGpsLocation location) {
        this.mandateGpsLocation = location;
    }

    public MandateGpsLocation getMandateGpsLocation() { return mandateGpsLocation; }

    public boolean hasMandateGpsLocation() {
        // Also true when only a driver location description exists. hasMandateGpsLocationSet tests
        // the GPS object alone.
        return hasMandateGpsLocationSet() || driversLocationDescription != null;
    }

    public boolean hasMandateGpsLocationSet() { return mandateGpsLocation != null; }

    public boolean isGpsAtReducedPrecision() {
        // Reads the flag from the GPS object when there is one, else the last flag passed to
        // setGpsLocation.
        return mandateGpsLocation != null ? mandateGpsLocation.reducedPrecision : this._isGPSAtReducedPrecision;
    }

    @Deprecated
    public void setLatitude(Double lat) {
        // Objects.equals compares values, so only a real change marks the data check dirty.
        // Without a GPS location only the flag changes and the new latitude is dropped;
        // setLongitude works the same way.
        if (!Objects.equals(this.getLatitude(), lat)) {
            this.isEventDataCheckDirty = true;
        }
        if (mandateGpsLocation != null) {
            MandateGpsLocation.GpsLocationBuilder builder = new MandateGpsLocation.GpsLocationBuilder();
            builder.copyFrom(mandateGpsLocation);
            builder.latitude = lat;
            this.mandateGpsLocation = builder.build();
        }
    }

    public Double getLatitude() {
        return mandateGpsLocation != null ? mandateGpsLocation.latitude : null;
    }

    @Deprecated
    public void setLongitude(Double lon) {
        if (!Objects.equals(this.getLongitude(), lon)) {
            this.isEventDataCheckDirty = true;
        }
        if (mandateGpsLocation != null) {
            MandateGpsLocation.GpsLocationBuilder builder = new MandateGpsLocation.GpsLocationBuilder();
            builder.copyFrom(this.mandateGpsLocation);
            builder.longitude = lon;
            this.mandateGpsLocation = builder.build();
        }
    }

    public Double getLongitude() {
        return mandateGpsLocation != null ? mandateGpsLocation.longitude : null;
    }

    public Date getGpsTimestamp() { return mandateGpsLocation != null ? mandateGpsLocation.timestamp : null; }

    public String getGeolocation() { return this.geolocation; }

    /**
     * Call this after the GPS location is set. Called with no location, it stores null whatever
     * text is passed.
     */
    public void setGeolocation( String geolocation) {
        // If there is a mandate GPS location then it should have geolocation, otherwise it should be null
        if (mandateGpsLocation != null) {
            this.geolocation = geolocation;
        } else {
            this.geolocation = null;
        }
    }

    public String getNonEmptyEventId() {
        // A null or empty id is replaced by a fixed fallback id, so callers always get a non-empty
        // string.
        String nonEmptyEventId = this.employeeLogEldEventId;
        if (TextUtils.isEmpty(nonEmptyEventId)) {
            nonEmptyEventId = "00000000-0000-0000-0000-000000000000";
        }
        return nonEmptyEventId;
    }
    public void setEmployeeLogEldEventId(String employeeLogEldEventId) {
        this.employeeLogEldEventId = employeeLogEldEventId;
    }


    public boolean isReassignEvent() {
        return this.reassignEvent;
    }

    public void setReassignEvent(boolean value) {
        this.reassignEvent = value;
    }


    public RulesetType getRuleSet() {
        return this.ruleSet;
    }

    /**
     * Rewrites the code on the object passed in, not on a copy. Only the seven listed codes
     * change, so 25 becomes 57 and 3 stays 3. Results such as 55 are not in the list, so a second
     * call leaves them as they are.
     */
    public void setRuleSet(RulesetType ruleSet) {
        // Map the given rule set code to the code used by this event
        if (ruleSet != null) {
            int code = ruleSet.code;
            switch (code) {
                case 1:
                    code = 55;
                    break;
                case 2:
                    code = 56;
                    break;
                case 25:
                    code = 57;
                    break;
                case 26:
                    code = 53;
                    break;
                case 27:
                    code = 58;
                    break;
                case 28:
                    code = 54;
                    break;
                case 30:
                    code = 59;
                    break;
                default:
                    break;
            }
            ruleSet.setCode(code);
        }
        this.ruleSet = ruleSet; // Null is allowed to set the ruleSet to null.
    }

    public boolean hasNonDefaultRuleSet() {
        // The constructor starts with code 0, so a new event reports false until a rule set with
        // another code is set. A null rule set also gives false.
        return ruleSet != null && ruleSet.code != 0;
    }

    public String getDriversLocationDescription() { return this.driversLocationDescription; }

    public void setDriversLocationDescription(String locationDescription) {
        // Only accept a non-empty description of 5+ characters.
        if (!TextUtils.isEmpty(locationDescription) && locationDescription.length() > 4) {
            // "Depot" (5 characters) is accepted and "Yard" (4) is rejected. A rejected value
            // clears the previous description but leaves the status codes and GPS location. An
            // accepted one always drops the GPS location, either through setStatusCodeM or
            // directly.
            this.driversLocationDescription = locationDescription;

            // Status codes are only set to M if they were not already set to E.  E should always take precedence over M.
            boolean differentDriver = latitudeStatusCode != null && latitudeStatusCode.equals("E");
            if (!differentDriver) {
                this.setStatusCodeM();
            } else {
                this.mandateGpsLocation = null;
            }
        }
        else {
            this.driversLocationDescription = null;
        }
    }

    public String getVisibleEventComment() {
        // Hides the comment of a driver indication code 0 event even if one is stored.
        return isNoDriverIndication() ? null : eventComment;
    }

    public void setEventComment( String value ) {
        // Null or empty clears both the comment and the annotation time. A non-empty comment keeps
        // an existing annotation time and only fills a missing one from eventDateTime.
        if (value == null || value.length() == 0) {
            this.eventComment = null;
            this.annotationDateTime = null;
            return;
        }

        // Get out early if there's no logic to evaluate
        if (isNoDriverIndication()) {
            this.eventComment = null;
            this.annotationDateTime = null;
            return;
        }

        this.eventComment = value;
        if (this.annotationDateTime == null && this.eventDateTime != null) {
            this.annotationDateTime = this.eventDateTime;
        }
    }

    public void setEventCommentWithDate(Date commentDate, String comment) {
        // Unlike setEventComment, a null comment keeps the annotation time, an empty string is
        // stored, and there is no driver indication check.
        if (comment == null) {
            this.eventComment = null;
        } else {
            this.eventComment = comment;
            this.annotationDateTime = commentDate;
        }
    }

    public EventRecordOrigin getEventRecordOrigin() { return this.eventRecordOrigin; }

    public Integer getEventRecordOriginCode() { return this.eventRecordOrigin != null ? this.eventRecordOrigin.code : null; }

    public void setEventRecordOrigin(EventRecordOrigin value) {
        // Any origin other than EditRequestedByAuthenticatedUser clears encompassOriginatorUserId,
        // so set the origin before setEncompassOriginatorUserId. A null origin leaves the id as it
        // is.
        this.eventRecordOrigin = value;
        if ( value != null && !value.equals(EventRecordOrigin.EditRequestedByAuthenticatedUser)) {
            this.encompassOriginatorUserId = null;
        }
    }

    public boolean isAutomaticallyRecorded() { return this.eventRecordOrigin == EventRecordOrigin.AutomaticallyRecorded; }

    public Integer getEventRecordStatusCode() { return this.eventRecordStatus != null ? this.eventRecordStatus.code : null; }

    public EventStatus getEventRecordStatus() { return this.eventRecordStatus; }

    public void setEventRecordStatus(EventStatus value) {
        this.eventRecordStatus = value;
    }

    public BusEvent getBusEvent() {
        // Builds a new BusEvent on each call, following the mapping in toBusEvent.
        return toBusEvent(this.eventType, this.eventCode);
    }

    public boolean isReportableEvent() {
        return this.getBusEvent().isReportable();
    }
    public boolean isUnsequenced() {
        // Only -1 counts as unsequenced. The default -2 does not.
        return this.eventSequenceIDNumber == -1;
    }
    
    public int getEventSequenceIDNumber() {
        return this.eventSequenceIDNumber;
    }

    public void setEventSequenceIDNumber(int seqNumber) {
        this.eventSequenceIDNumber = seqNumber;
    }

    /**
     * Replaces the -9999 placeholder sequence number with -2.
     */
    public void resetSequenceNumberIfPlaceholder() {
        if (this.eventSequenceIDNumber == -9999) {
            this.eventSequenceIDNumber = -2;
        }
    }

    public boolean isEditedEnteredByDriver() {
        return this.eventRecordOrigin == EventRecordOrigin.EditedEnteredByDriver;
    }

    public boolean isEditRequestedByAuthenticatedUser() {
        // Calls equals on the origin, so the origin must be non-null here. isEditedEnteredByDriver
        // above uses == and returns false for null.
        return this.eventRecordOrigin.equals(EventRecordOrigin.EditRequestedByAuthenticatedUser);
    }

    public void setOdometerKilometers(Float kilometers) { this.odometerInKilometers = kilometers; }

    public Float getOdometerKilometers() { return this.odometerInKilometers; }

    public Float getOdometerMiles() { 
        return (this.odometerInKilometers != null && this.odometerInKilometers >= 0) ? this.odometerInKilometers / 1.609344f : null; 
    }

    public void setOdometerFromMiles(Float miles) {
        // Negative miles store null, so the -1 odometer marker can only be set through
        // setOdometerKilometers.
        this.odometerInKilometers = miles != null && miles >= 0 ? miles * 1.609344f : null;
    }

    /**
     * Derive the end odometer from an odometer and distance
     */
    public Float getEndOdometerMiles() {
        // Odometer 100 km with distance 60.9344 km gives 100 miles. Odometer -1 with distance
        // 16.09344 km gives 10 miles. Any other negative odometer, a negative distance or a null
        // yields null.
        Float endOdometerMiles = null;
        if (this.odometerInKilometers != null && this.distanceInKilometers != null && this.odometerInKilometers >= 0 && this.distanceInKilometers >= 0) {
            endOdometerMiles = (this.odometerInKilometers + this.distanceInKilometers) / 1.609344f;
        }
        else if (this.odometerInKilometers != null && this.distanceInKilometers != null && this.distanceInKilometers >= 0 && this.odometerInKilometers == -1){
            //Odometer is unknown - therefore end odometer is the distance alone
            endOdometerMiles = this.distanceInKilometers / 1.609344f;
        }
        return endOdometerMiles;
    }

    /**
     * Derive the end odometer from an odometer and distance
     */
    public Float getEndOdometerKilometers() {
        // A plain sum with no sign checks, so odometer -1 and distance 10 give 9, where
        // getEndOdometerMiles would use the distance alone.
        Float endOdometerKilometers = null;
        if (this.getOdometerKilometers() != null && this.getDistanceKilometers() != null) {
            endOdometerKilometers = this.getOdometerKilometers() + this.getDistanceKilometers();
        }
        return endOdometerKilometers;
    }

    public boolean hasOdometer() {
        return this.odometerInKilometers != null && this.odometerInKilometers >= 0;
    }

    public Float getDistanceKilometers() { return this.distanceInKilometers; }

    public Integer getDistanceKilometersRounded() { return this.distanceInKilometers != null ? Math.round(this.distanceInKilometers) : null; }

    public void setDistanceKilometers(Float kilometers) { this.distanceInKilometers = kilometers; }

    public Float getDistanceMiles() { return this.distanceInKilometers != null && this.distanceInKilometers >= 0 ? this.distanceInKilometers / 1.609344f : null; }

    public void setDistanceFromMiles(Float miles) {
        this.distanceInKilometers = miles != null && miles >= 0 ? miles * 1.609344f : null;
    }

    public void updateDistance(Float newOdometerKilometers) {
        // With a null reading and no known odometer (null or negative), this branch is skipped and
        // the code below sets the distance to 0.
        if (newOdometerKilometers == null && this.odometerInKilometers != null && this.odometerInKilometers >= 0) {
                // If incoming is null and current value is non-negative, this sets distance null
                this.distanceInKilometers = null;
                return;
        }

        // The first reading is stored as the odometer, and the comparison below then gives
        // distance 0 because both values are equal.
        if (newOdometerKilometers != null && this.odometerInKilometers == null) {
                // We're setting our first odometer value, this value only
                this.odometerInKilometers = newOdometerKilometers;
        }

        // If the current odometer is less than the incoming new odometer, then set the distance
        if (this.odometerInKilometers != null && newOdometerKilometers != null && this.odometerInKilometers < newOdometerKilometers) {
            // Odometer 100 and new reading 130 give distance 30, and a new reading of 90 gives 0.
            // The stored odometer is not advanced, so each distance is measured from the first
            // stored reading.
            this.distanceInKilometers = newOdometerKilometers - this.odometerInKilometers;
        } else {
            this.distanceInKilometers = 0f;
        }
    }

    public void updateDistanceFromMiles(Float miles) {
        // Null miles are ignored, unlike updateDistance(null), which may clear the distance. 10
        // miles become 16.09344 km.
        if (miles != null) {
            updateDistance(miles * 1.609344f);
        }
    }

    public Integer getDistanceMilesRounded() {
        Float x = this.getDistanceMiles();
        return x != null ? Math.round(x) : null;
    }

    public Float getDistanceSinceLastCoordinates() {
        Float distance = null;
        if (mandateGpsLocation != null) {
            // Uses the distance held in the GPS location, which setGpsLocation stores after
            // rounding. Without a location, events of the listed types that carry an ELD serial
            // number report 6, and all others report null.
            distance = mandateGpsLocation.distance.floatValue();
        } else if ( (this.isDutyStatusChange() || this.isIntermediateLog() || this.isDriverIndicationChange() || this.isEnginePowerUp()) && this.eobrSerialNumber != null) {
            distance = (float) 6;
        }
        return distance;
    }
    public Float getDistanceSinceLastCoordinatesKilometers() {
        Float km = this.getDistanceSinceLastCoordinates();
        // Converts with 1.609344, so 6 gives 9.656064.
        return km != null ? km * 1.609344f : null;
    }

    public TripInformation getTripInformation() { return this._tripInformation; }
    
    public boolean hasTripInformation() { return !this._tripInformation.isEmpty(); }

    public void setTripInformation(TripInformation tripInformation) {
        // Copies all seven values into the event's own TripInformation, so later changes to the
        // argument object do not reach this event. A null argument clears all seven.
        if (tripInformation != null) {
            this._tripInformation.setTractorNumber(tripInformation.getTractorNumber());
            this._tripInformation.setTrailerNumber(tripInformation.getTrailerNumber());
            this._tripInformation.setTrailerPlate(tripInformation.getTrailerPlate());
            this._tripInformation.setVehiclePlate(tripInformation.getVehiclePlate());
            this._tripInformation.setShipmentInfo(tripInformation.getShipmentInfo());
            this._tripInformation.setMotionPictureProductionId(tripInformation.getMotionPictureProductionId());
            this._tripInformation.setMotionPictureAuthorityId(tripInformation.getMotionPictureAuthorityId());
        } else {
            this._tripInformation.setTractorNumber(null);
            this._tripInformation.setTrailerNumber(null);
            this._tripInformation.setTrailerPlate(null);
            this._tripInformation.setVehiclePlate(null);
            this._tripInformation.setShipmentInfo(null);
            this._tripInformation.setMotionPictureProductionId(null);
            this._tripInformation.setMotionPictureAuthorityId(null);
        }
    }

    public boolean hasEndOdometer() {
        // True when odometer and distance are both non-negative, or when the odometer is -1 and
        // the distance is non-negative.
        return getEndOdometerMiles() != null && getEndOdometerMiles() >=0;
    }


    /**
     * Describes the fields used to compute the dataCheck string, together with the dataCheck itself.
     */
    public String getLogDescription() {
        // Falls back to an empty email when there is no session user, driver or username.
        // getLogDescriptionForCurrentDriver below has no such checks and needs the session user
        // and its driver to be set.
        LogSession logSession = SessionState.getInstance().getCurrentUser();
        String email;
        if (logSession != null && logSession.driver != null && logSession.driver.getNormalizedUsername() != null) {
            email = logSession.driver.getNormalizedUsername();
        } else {
            email = "";
        }
        return formatLogDescription(email);
    }

    public String getLogDescriptionForCurrentDriver() {
        return formatLogDescription(SessionState.getInstance().getCurrentUser().driver.getNormalizedUsername());
    }

    public String formatLogDescription(String email) {
        // Reads eventType.code and ruleSet.code directly, so both must be non-null. Nullable
        // numbers print as 0 and some texts as "". It calls getDataCheck(email), which may clear
        // the dirty flag as a side effect, and it prints the visible comment, so a code 0 driver
        // indication shows "".
        return String.format(java.util.Locale.US, "DriverOriginatorUserId: {%s} EncompassOriginatorUserId: {%s} UnidentifiedUserId: {%s} EobrSerialNumber: {%s} LogKey: {%d}" +
                        "EventSequenceIDNumber: {%d} EventRecordStatus: {%d} EventRecordOrigin: {%d} EventType: {%d} EventCode: {%d} EventDateTime: {%s} RuleSet: {%d} AccumulatedVehicleMiles: {%f} " +
                        "Odometer: {%f} Distance: {%f} EngineHours: {%f} Latitude: {%f} Longitude: {%f} LatitudeStatusCode: {%s} LongitudeStatusCode: {%s} IsGPSAtReducedPrecision: {%b} DistanceSinceLastCordinates: {%f}" +
                        " EldMalfunctionIndicatorStatus: {%b} DriverDataDiagnosticEventIndicatorStatus: {%b} " +
                        "EventComment: {%s} DriversLocationDescription: {%s} EventDataCheck: {%s} DiagnosticCode: {%s} Geolocation: {%s} " +
                        "TractorNumber: {%s} VehiclePlate: {%s} TrailerNumber: {%s} TrailerPlate: {%s} ShipmentInfo: {%s} LogRemark: {%s} OriginalEvent: {%s} ReassignEvent: {%b} isEventDateTimeValidated: {%b} " +
                        "EndOdometer: {%f} LogRemarkDateTime: {%s} isManuallyEditedByKMBUser: {%b} editDurationSeconds: {%d} motionPictureAuthorityId: {%s} " +
                        "motionPictureProductionId: {%s} encompassClusterPK: {%d} isUnidentifiedEvent: {%b} unidentifiedEventConfidenceLevel: {%s} unidentifiedEventSuggestedDriver: {%s}" +
                        "employeeLogEldEventId: {%s}" +
                        "relatedEventId: {%s}",
                this.driverOriginatorUserId, this.encompassOriginatorUserId, this.unidentifiedUserId, this.eobrSerialNumber,
                this.logKey != null ? this.logKey: 0,this.eventSequenceIDNumber, this.getEventRecordStatusCode() != null ? this.getEventRecordStatusCode() : 0, this.getEventRecordOriginCode() != null ? this.getEventRecordOriginCode() : 0,
                this.eventType.code, this.eventCode, this.eventDateTime != null ? this.eventDateTime.toString() : "", this.ruleSet.code, this.getAccumulatedVehicleMiles() != null ? this.getAccumulatedVehicleMiles() : (float) 0,
                this.getOdometerMiles() != null ? this.getOdometerMiles() : (float) 0, this.getDistanceMiles() != null ? this.getDistanceMiles() : (float) 0, this.engineHours != null? this.engineHours : (double) 0,
                this.getLatitude() != null ? this.getLatitude() : (double)0, this.getLongitude() != null ? this.getLongitude() : (double) 0, this.latitudeStatusCode, this.longitudeStatusCode,
                this.isGpsAtReducedPrecision(), this.getDistanceSinceLastCoordinates() != null ? this.getDistanceSinceLastCoordinates() : (float) 0,this.eldMalfunctionIndicatorStatus,
                this.driverDataDiagnosticEventIndicatorStatus, this.getVisibleEventComment() != null ? this.getVisibleEventComment() : "", this.driversLocationDescription != null ? this.driversLocationDescription : "",
                this.getDataCheck(email), this.diagnosticCode, this.geolocation, this.getTractorNumber(), this.getVehiclePlate(), this.getTrailerNumber(), this.getTrailerPlate(), this.getShipmentInfo(),
                this.logRemark, this.originalEvent, this.reassignEvent, this.isEventDateTimeValidated, this.getEndOdometerMiles() != null ? this.getEndOdometerMiles() : (float) 0, this.logRemarkDateTime != null? this.logRemarkDateTime.toString() : "",
                this.isManuallyEditedByKMBUser, this.editDurationSeconds != null ? this.editDurationSeconds : 0, this.getMotionPictureAuthorityId(), this.getMotionPictureProductionId(), this.encompassClusterPK,
                this.unidentifiedEventStatus != UnidentifiedEventStatus.NONE, this.unidentifiedEventConfidenceLevel != null ? this.unidentifiedEventConfidenceLevel.toString() : "", this.unidentifiedEventSuggestedDriver, this.getNonEmptyEventId(), this.relatedEventId);
    }

    public String getDataCheck(String email){
        if( this.eventDataCheck == null || this.eventDataCheck.length() < 1) {
            // If it's not yet been computed, just do so
            return PelteVia.computeDataCheck(this, email);
        }

        // Data check has been computed, but not for the latest edit, so recompute it
        if(this.isEventDataCheckDirty) {
            // The recomputed value is compared ignoring case with the stored check.
            String computedDataCheckString = PelteVia.computeDataCheck(this, email);
            // Data check string has changed since it was last computed, recompute it
            if(!computedDataCheckString.equalsIgnoreCase(this.eventDataCheck)) {
                // The new value is returned but not stored, and the dirty flag stays set, so each
                // later call recomputes until setEventDataCheck stores it.
                return computedDataCheckString;
            } else {
                // Data check string is the same as saved, just reset the dirty status
                this.isEventDataCheckDirty = false;
            }
        }
        return this.eventDataCheck;
    }

    public void setEventDataCheck(String dataCheck) {
        this.eventDataCheck = dataCheck;
    }

    public static String formatDate(Date date) {
        // Uses the shared pattern; date must be a valid Date for the format call.
        return dateFormat.format(date);
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    public boolean isRequiresManualLocation() {
        return _requiresManualLocation;
    }

    public void markRequiresManualLocation() {
        this._requiresManualLocation = true;
    }

    public String getEncompassOriginatorUserId() {
        return encompassOriginatorUserId;
    }

    public void setEncompassOriginatorUserId(String encompassOriginatorUserId) {
        this.encompassOriginatorUserId = encompassOriginatorUserId;
    }

    /**
     * Reactivates the event and clears its unidentified status. The origin goes through the
     * setter, which also clears encompassOriginatorUserId.
     */
    public void assumeFromUnidentifiedDriverProfile() {
        this.eventRecordStatus = EventStatus.Active;
        this.setUnidentifiedEventStatus(UnidentifiedEventStatus.NONE);
        this.setEventRecordOrigin(EventRecordOrigin.AssumedFromUnidentifiedDriverProfile);
    }

    public void markInactiveChanged() {
        this.eventRecordStatus = EventStatus.InactiveChanged;
    }

    public void markClaimed() {
        // Besides the CLAIMED status, the event becomes InactiveChanged, so isActive and
        // isActiveStatusChange then return false.
        this.setUnidentifiedEventStatus(UnidentifiedEventStatus.CLAIMED);
        this.eventRecordStatus = EventStatus.InactiveChanged;
    }

    public void markReviewed() {
        this.setUnidentifiedEventStatus(UnidentifiedEventStatus.REVIEWED);
    }


    public boolean isUnidentifiedReviewed() { return this.getUnidentifiedEventStatus() == UnidentifiedEventStatus.REVIEWED; }

    public boolean isUnassignedUnidentifiedEvent() {
        // logKey is unboxed here and must be non-null. The default -1 with any status other than
        // NONE counts as unassigned.
        return this.logKey == -1 && this.unidentifiedEventStatus != UnidentifiedEventStatus.NONE;
    }

    public String getUnidentifiedUserId() {
        return unidentifiedUserId;
    }

    public void setUnidentifiedUserId(String unidentifiedUserId) {
        this.unidentifiedUserId = unidentifiedUserId;
    }

    public UnidentifiedEventStatus getUnidentifiedEventStatus() {
        return unidentifiedEventStatus;
    }

    public void setUnidentifiedEventStatus(UnidentifiedEventStatus unidentifiedEventStatus) {
        // Null is stored as NONE, so the field is never null after construction; toString and
        // formatLogDescription read it without a check.
        this.unidentifiedEventStatus = unidentifiedEventStatus == null ? UnidentifiedEventStatus.NONE : unidentifiedEventStatus;
    }

    public Integer getUnidentifiedEventConfidenceLevel() {
        return unidentifiedEventConfidenceLevel;
    }

    public void setUnidentifiedEventConfidenceLevel(Integer unidentifiedEventConfidenceLevel) {
        this.unidentifiedEventConfidenceLevel = unidentifiedEventConfidenceLevel;
    }

    public String getUnidentifiedEventSuggestedDriver() {
        return unidentifiedEventSuggestedDriver;
    }

    public void setUnidentifiedEventSuggestedDriver(String unidentifiedEventSuggestedDriver) {
        this.unidentifiedEventSuggestedDriver = unidentifiedEventSuggestedDriver;
    }
    
    public Integer getEditDurationSeconds() {
        return this.editDurationSeconds;
    }

    public void setEditDurationSeconds(Integer editDurationSeconds) {
        this.editDurationSeconds = editDurationSeconds;
    }

    /**
     * Returns a shallow copy of this EmployeeLogEldEvent object.
     */
    @Override
    public Object clone() {
        // Delegates to cloneEvent(false): keys, sequence number and event id are kept, trip
        // information is copied into a new object, and submitted is cleared. Returns null if
        // cloning fails.
        return this.cloneEvent(false);
    }

    @Override
    public String toString() {
        return "EmployeeLogEldEvent{" +
                "key=" + this.getPrimaryKey() +
                ", driverOriginatorUserId='" + driverOriginatorUserId + '\'' +
                ", encompassOriginatorUserId='" + encompassOriginatorUserId + '\'' +
                ", unidentifiedUserId='" + unidentifiedUserId + '\'' +
                ", eobrSerialNumber='" + eobrSerialNumber + '\'' +
                ", logKey=" + logKey +
                ", eventSequenceIDNumber=" + eventSequenceIDNumber +
                ", eventRecordStatus=" + eventRecordStatus +
                ", eventRecordOrigin=" + eventRecordOrigin +
                ", eventType=" + eventType +
                ", eventCode=" + eventCode +
                ", eventDateTime=" + DateFormats.dateTimeFormat.format(eventDateTime) +
                ", ruleSet=" + ruleSet +
                ", accumulatedVehicleMiles=" + this.getAccumulatedVehicleMiles() +
                ", odometerInMiles=" + this.getOdometerMiles() +
                ", distanceInMiles=" + this.getDistanceMiles() +
                ", engineHours=" + engineHours +
                ", latitude=" + this.getLatitude() +
                ", longitude=" + this.getLongitude() +
                ", latitudeStatusCode='" + latitudeStatusCode + '\'' +
                ", longitudeStatusCode='" + longitudeStatusCode + '\'' +
                ", isGpsAtReducedPrecision=" + this.isGpsAtReducedPrecision() +
                ", distanceSinceLastCoordinates=" + this.getDistanceSinceLastCoordinates() +
                ", eldMalfunctionIndicatorStatus=" + eldMalfunctionIndicatorStatus +
                ", driverDataDiagnosticEventIndicatorStatus=" + driverDataDiagnosticEventIndicatorStatus +
                ", eventComment='" + eventComment + '\'' +
                ", driversLocationDescription='" + driversLocationDescription + '\'' +
                ", eventDataCheck='" + eventDataCheck + '\'' +
                ", diagnosticCode='" + diagnosticCode + '\'' +
                ", geolocation='" + geolocation + '\'' +
                ", tractorNumber='" + this.getTractorNumber() + '\'' +
                ", vehiclePlate='" + this.getVehiclePlate() + '\'' +
                ", trailerNumber='" + this.getTrailerNumber() + '\'' +
                ", trailerPlate='" + this.getTrailerPlate() + '\'' +
                ", shipmentInfo='" + this.getShipmentInfo() + '\'' +
                ", logRemark='" + logRemark + '\'' +
                ", originalEvent=" + originalEvent +
                ", reassignEvent=" + reassignEvent +
                ", isEventDateTimeValidated=" + isEventDateTimeValidated +
                ", endOdometerMiles=" + this.getEndOdometerMiles() +
                ", logRemarkDateTime=" + logRemarkDateTime +
                ", isManuallyEditedByKMBUser=" + isManuallyEditedByKMBUser +
                ", gpsTimestamp=" + this.getGpsTimestamp() +
                ", editDurationSeconds=" + editDurationSeconds +
                ", motionPictureAuthorityId='" + this.getMotionPictureAuthorityId() + '\'' +
                ", motionPictureProductionId='" + this.getMotionPictureProductionId() + '\'' +
                ", encompassClusterPK=" + encompassClusterPK +
                ", isUnidentifiedEvent=" + this.unidentifiedEventStatus.code +
                ", unidentifiedEventConfidenceLevel=" + unidentifiedEventConfidenceLevel +
                ", unidentifiedEventSuggestedDriver=" + unidentifiedEventSuggestedDriver +
                ", employeeLogEldEventId=" + employeeLogEldEventId +
                ", relatedEventId=" + relatedEventId +
                '}';
    }

    public boolean isManuallyEditedByKMBUser() {
        return isManuallyEditedByKMBUser;
    }

    public void setManuallyEditedByKMBUser(boolean manuallyEditedByKMBUser) {
        isManuallyEditedByKMBUser = manuallyEditedByKMBUser;
    }

    public String getDriverOriginatorUserId() {
        return driverOriginatorUserId;
    }

    public void setDriverOriginatorUserId(String driverOriginatorUserId) {
        this.driverOriginatorUserId = driverOriginatorUserId;
    }

    /**
     * Starts from super.clone, then gives the copy its own TripInformation filled from this one. A
     * next-day copy gets primary key -1, cluster key 0, sequence -2 and a new UUID. Every copy is
     * unsubmitted, and on CloneNotSupportedException the error is logged and null is returned, so
     * callers must check.
     */
    public Object cloneEvent(boolean forNextDay) {
        Object retObj;

        try {
            retObj = super.clone();
            ((EmployeeLogEldEvent) retObj)._tripInformation = new TripInformation();
            ((EmployeeLogEldEvent) retObj).setTripInformation(this._tripInformation);
            if (forNextDay) {
                ((EmployeeLogEldEvent) retObj).setPrimaryKey(-1L);
                ((EmployeeLogEldEvent) retObj).setEncompassClusterPK(0l);
                ((EmployeeLogEldEvent) retObj).setEventSequenceIDNumber(-2);
                ((EmployeeLogEldEvent) retObj).setEmployeeLogEldEventId(UUID.randomUUID().toString());
            }
            ((EmployeeLogEldEvent) retObj).setSubmitted(false);
        } catch (CloneNotSupportedException e) {
            ErrorLogger.logError("EmployeeLogEldEvent - clone - An exception occurred while cloning the ELD event.", e);
            retObj = null;
        }
        return retObj;
    }

    public boolean hasRelatedDrivingEvent() {
        // Accepts any non-empty related id, including the fixed fallback id that hasRelatedEventId
        // rejects.
        return this.isEditedDrivingStatus() && (!TextUtils.isEmpty(this.getRelatedEventId()));
    }

    public boolean hasRelatedEventId() {
        return !TextUtils.isEmpty(this.relatedEventId) && !this.relatedEventId.equals("00000000-0000-0000-0000-000000000000");
    }

    public boolean isEditedDrivingStatus() {
        // Counts every origin other than automatic, null included, as edited.
        return this.isDrivingStatus() && !this.isAutomaticallyRecorded();
    }

    // Members the log, the DAOs and the facades use.

    private String employeeId;
    /**
     * Written by both setEndingEvent and setPairedEvent; null means the event is open-ended.
     */
    private EmployeeLogEldEvent endingEvent;
    /**
     * Separate from the data check dirty flag. resetForEdit sets it, and only setDirty clears it.
     */
    private boolean dirty;
    private EmployeeLogEldEvent parentEvent;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEventComment() {
        return eventComment;
    }

    public String getEventDataCheck() {
        return eventDataCheck;
    }

    public String getEmployeeLogEldEventId() {
        return employeeLogEldEventId;
    }

    public boolean isEldMalfunctionIndicatorStatus() {
        return eldMalfunctionIndicatorStatus;
    }

    /**
     * The event that closes this one (the next duty status); null while this event is open-ended.
     */
    public EmployeeLogEldEvent getEndingEvent() {
        return endingEvent;
    }

    public void setEndingEvent(EmployeeLogEldEvent endingEvent) {
        this.endingEvent = endingEvent;
    }

    public void setPairedEvent(EmployeeLogEldEvent pairedEvent) {
        // Writes the same field as setEndingEvent.
        this.endingEvent = pairedEvent;
    }

    /** The event this one was split from or edits; null for a top-level event. */
    public EmployeeLogEldEvent getParentEvent() {
        return parentEvent;
    }

    public void setParentEvent(EmployeeLogEldEvent parentEvent) {
        this.parentEvent = parentEvent;
    }

    public boolean isOpenEnded() {
        return endingEvent == null;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Starts true; only setSequenceIdValid changes it.
     */
    private boolean sequenceIdValid = true;

    /**
     * Reportable events must carry an ELD sequence id.
     */
    public boolean isSequenceIdRequired() {
        // Since toBusEvent maps every non-duty type and every duty code outside 1 to 5 to
        // BusEvent(0), all of those events share whatever BusEvent(0) reports.
        return isReportableEvent();
    }

    public boolean isSequenceIdValid() {
        return sequenceIdValid;
    }

    public void setSequenceIdValid(boolean sequenceIdValid) {
        this.sequenceIdValid = sequenceIdValid;
    }

    /** The duty status event that precedes this one in its log (set when a copy is placed into a log). */
    private EmployeeLogEldEvent priorEvent;

    public EmployeeLogEldEvent getPriorEvent() {
        return priorEvent;
    }

    public void setPriorEvent(EmployeeLogEldEvent priorEvent) {
        this.priorEvent = priorEvent;
    }

    /** After fields were changed: the data check is computed again the next time it is read. */
    public void recalculate() {
        this.isEventDataCheckDirty = true;
    }

    /** Before an unidentified event is copied into a driver's log: the source event is marked claimed. */
    public void prepareForCopy() {
        markClaimed();
    }

    // Other names of the members above, as the controllers and screens call them.

    public BusEvent getDutyStatus() { return getBusEvent(); }

    /**
     * Also forces the type to a duty status change.
     */
    public void setBusEvent(BusEvent duty) { setDutyStatus(duty); }

    public static int toEventCode(BusEvent duty) { return getEventCodeFromBusEvent(duty); }

    public RulesetType getRuleset() { return getRuleSet(); }

    public void setRuleset(RulesetType ruleSet) { setRuleSet(ruleSet); }

    public Date getStartTime() { return getEventDateTime(); }

    public Date getEventTime() { return getEventDateTime(); }

    public Date getEventDate() { return getEventDateTime(); }

    public Date getEventTimestamp() { return getEventDateTime(); }

    public void setEventTimestamp(Date eventDateTime) { setEventDateTime(eventDateTime); }

    /**
     * Boxes the int sequence number into an Integer.
     */
    public Integer getSequenceId() { return getEventSequenceIDNumber(); }

    public void setSequenceId(int seqNumber) { setEventSequenceIDNumber(seqNumber); }

    public int getEventSequenceId() { return getEventSequenceIDNumber(); }

    public int getEventSequenceIdNumber() { return getEventSequenceIDNumber(); }

    /**
     * Returns kilometers; setOdometer below also takes kilometers.
     */
    public Float getOdometer() { return getOdometerKilometers(); }

    public void setOdometer(Float kilometers) { setOdometerKilometers(kilometers); }

    public boolean hasOdometerReading() { return hasOdometer(); }

    public Float getDistance() { return getDistanceKilometers(); }

    public void setDistance(Float kilometers) { setDistanceKilometers(kilometers); }

    /**
     * Boxes the float and stores it without a sign check, unlike setDistanceFromMiles.
     */
    public void setDistance(float kilometers) { setDistanceKilometers(kilometers); }

    public Float getDrivingDistanceMiles() { return getDistanceMiles(); }

    public Float getDrivingDistanceKilometers() { return getDistanceKilometers(); }

    /**
     * Requires a strictly positive distance in miles, so a zero distance gives false.
     */
    public boolean hasDrivingDistance() { return getDistanceMiles() != null && getDistanceMiles() > 0; }

    public Float getDistanceSinceLastValidCoords() { return getDistanceSinceLastCoordinates(); }

    /**
     * Returns the same value as getDistanceSinceLastCoordinates, with no conversion.
     */
    public Float getDistanceSinceLastValidCoordsMiles() { return getDistanceSinceLastCoordinates(); }

    public Float getDistanceSinceLastValidCoordsKilometers() { return getDistanceSinceLastCoordinatesKilometers(); }

    public Float getTotalVehicleMiles() { return getAccumulatedVehicleMiles(); }

    public Float getTotalVehicleKilometers() { return getAccumulatedVehicleKilometers(); }

    /**
     * Both setters pass omitDataCheck as false, so the data check may be flagged dirty.
     */
    public void setVehicleMiles(Float miles) { setAccumulatedVehicleFromMiles(miles, false); }

    /**
     * The float argument is boxed before the conversion.
     */
    public void setAccumulatedMiles(float miles) { setAccumulatedVehicleFromMiles(miles, false); }

    /** Off duty (codes 1 and 5) or sleeper berth. */
    public boolean isRestPeriod() { return isOffDutyStatus() || isSleeperStatus(); }

    public boolean isDriving() { return isDrivingStatus(); }

    public boolean isDrivingEvent() { return isDrivingStatus(); }

    public boolean isOnDutyEvent() { return isOnDutyStatus(); }

    public boolean isDutyStatusEvent() { return isDutyStatusChange(); }

    public boolean isChangeInDriverIndication() { return isDriverIndicationChange(); }

    /** Change in driver's indication code 1: authorized personal use of the vehicle. */
    public boolean isPersonalConveyance() { return isDriverIndicationCode1(); }

    public boolean isPersonalUse() { return isDriverIndicationCode1(); }

    /** Change in driver's indication code 2: yard moves. */
    public boolean isYardMove() { return isDriverIndicationCode2(); }

    public boolean isAutomatic() { return isAutomaticallyRecorded(); }

    public boolean isPendingChange() { return isInactiveChangeRequested(); }

    public boolean isPendingEdit() { return isInactiveChangeRequested(); }

    public Object copy(boolean forNextDay) { return cloneEvent(forNextDay); }

    public String getLocationDescription() { return getDriversLocationDescription(); }

    public void setLocationDescription(String locationDescription) { setDriversLocationDescription(locationDescription); }

    public String getDriverLocationDescription() { return getDriversLocationDescription(); }

    public void setDriverLocationDescription(String locationDescription) { setDriversLocationDescription(locationDescription); }

    /**
     * Passes omitDataCheck as false, so a changed tractor number marks the data check dirty.
     */
    public void setTractorNumber(String value) { setTractorNumberChecked(value, false); }

    public void setTractorNumber(String value, boolean omitDataCheck) { setTractorNumberChecked(value, omitDataCheck); }

    public String getTrailerInfo() { return getTrailerNumber(); }

    public String getShippingDocument() { return getShipmentInfo(); }

    public String getShippingDocumentNumber() { return getShipmentInfo(); }

    public void setShippingDocumentNumber(String value) { setShipmentInfo(value); }

    public String getComment() { return getEventComment(); }

    /**
     * Subject to every rule of setEventComment, including the reset of the annotation time on
     * empty input.
     */
    public void setCommentText(String value) { setEventComment(value); }

    public String getRemarks() { return getLogRemark(); }

    public void setRemark(String value) { setLogRemark(value); }

    public EventStatus getEventStatus() { return getEventRecordStatus(); }

    public EventStatus getRecordStatus() { return getEventRecordStatus(); }

    public void setEventStatus(EventStatus value) { setEventRecordStatus(value); }

    public void setRecordStatus(EventStatus value) { setEventRecordStatus(value); }

    public EventRecordOrigin getOrigin() { return getEventRecordOrigin(); }

    public void setRecordOrigin(EventRecordOrigin value) { setEventRecordOrigin(value); }

    public int getEventCodeValue() { return getEventCode(); }

    public Integer getLogId() { return getLogKey(); }

    /**
     * The int is boxed, so a null log key cannot be set through this member.
     */
    public void setLogId(int logKey) { setLogKey(logKey); }

    public void setEventId(String eventId) { setEmployeeLogEldEventId(eventId); }

    public void setDriverId(String employeeId) { setEmployeeId(employeeId); }

    public void setDriverEmployeeId(String employeeId) { setEmployeeId(employeeId); }

    public String getEobrId() { return getEobrSerialNumber(); }

    public String getEldId() { return getEobrSerialNumber(); }

    public String getEldIdentifier() { return getEobrSerialNumber(); }

    public void setEldId(String value) { setEobrSerialNumber(value); }

    /**
     * Both return only the latitude code. The status code setters keep the pair equal, but
     * setLatitudeStatusCode and setLongitudeStatusCode can make them differ.
     */
    public String getLatLonStatusCode() { return getLatitudeStatusCode(); }

    public String getLocationStatusCode() { return getLatitudeStatusCode(); }

    public void setDiagnosticIndicatorStatus(boolean value) { setDriverDataDiagnosticEventIndicatorStatus(value); }

    public void setMalfunctionActive(boolean value) { setEldMalfunctionIndicatorStatus(value); }

    public String describe() { return toString(); }

    public String toLogString() { return toString(); }

    // Members the ELD mandate controller reads and writes (elemc).
    private String engineHoursSource;
    private String companyId;
    private String provisionId;
    private Integer eobrRecordId;
    private Float fuelLevel;
    private String remarkAuthor;
    private String assignedUnit;
    private String editReason;
    private String coDriverName;
    private String coDriverKey;
    private String editRequestId;
    private String tripId;
    private String unitNumber;
    private Float speed;
    private Date reviewDate;
    private String versionName;
    private long elapsedTime;
    private boolean hasActiveStatuses;
    private boolean hasComplianceKeys;
    /** -2 until a version is assigned. */
    private int version = -2;
    public String getEngineHoursSource() { return engineHoursSource; }
    public void setEngineHoursSource(String engineHoursSource) { this.engineHoursSource = engineHoursSource; }
    public String getCompanyId() { return companyId; }
    public void setCompanyId(String companyId) { this.companyId = companyId; }
    public String getProvisionId() { return provisionId; }
    public void setProvisionId(String provisionId) { this.provisionId = provisionId; }
    public Integer getEobrRecordId() { return eobrRecordId; }
    public void setEobrRecordId(Integer eobrRecordId) { this.eobrRecordId = eobrRecordId; }
    public Float getFuelLevel() { return fuelLevel; }
    public void setFuelLevel(Float fuelLevel) { this.fuelLevel = fuelLevel; }
    public String getRemarkAuthor() { return remarkAuthor; }
    public void setRemarkAuthor(String remarkAuthor) { this.remarkAuthor = remarkAuthor; }
    public String getAssignedUnit() { return assignedUnit; }
    public void setAssignedUnit(String assignedUnit) { this.assignedUnit = assignedUnit; }
    public String getEditReason() { return editReason; }
    public void setEditReason(String editReason) { this.editReason = editReason; }
    public String getCoDriverName() { return coDriverName; }
    public void setCoDriverName(String coDriverName) { this.coDriverName = coDriverName; }
    public String getCoDriverKey() { return coDriverKey; }
    public void setCoDriverKey(String coDriverKey) { this.coDriverKey = coDriverKey; }
    public String getEditRequestId() { return editRequestId; }
    public void setEditRequestId(String editRequestId) { this.editRequestId = editRequestId; }
    public String getTripId() { return tripId; }
    public void setTripId(String tripId) { this.tripId = tripId; }
    public String getUnitNumber() { return unitNumber; }
    public void setUnitNumber(String unitNumber) { this.unitNumber = unitNumber; }
    public Float getSpeed() { return speed; }
    public void setSpeed(Float speed) { this.speed = speed; }
    public Date getReviewDate() { return reviewDate; }
    public void setReviewDate(Date reviewDate) { this.reviewDate = reviewDate; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public long getElapsedTime() { return elapsedTime; }
    public void setElapsedTime(long elapsedTime) { this.elapsedTime = elapsedTime; }
    public boolean hasActiveStatuses() { return hasActiveStatuses; }
    public void setHasActiveStatuses(boolean hasActiveStatuses) { this.hasActiveStatuses = hasActiveStatuses; }
    public boolean hasComplianceKeys() { return hasComplianceKeys; }
    public void setHasComplianceKeys(boolean hasComplianceKeys) { this.hasComplianceKeys = hasComplianceKeys; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    /** A yard move or personal conveyance start (driver indication code 1 or 2). */
    public boolean isPairStart() { return isDriverIndicationCode1() || isDriverIndicationCode2(); }

    /** On-duty and driving events are the ones a driver indication period pairs with. */
    public boolean isPairable() { return isOnDutyStatus() || isDrivingStatus(); }

    /**
     * Needs a non-null logKey, as isUnassignedUnidentifiedEvent unboxes it.
     */
    public boolean isUnassignedDrive() { return isDrivingStatus() && isUnassignedUnidentifiedEvent(); }

    /** 0 when the event has no parent. */
    public int getParentSequenceNumber() { return parentEvent != null ? parentEvent.getEventSequenceIDNumber() : 0; }

    /**
     * Does nothing without a GPS location; the timestamp is not kept anywhere else.
     */
    public void setGpsTimestamp(Date timestamp) {
        if (mandateGpsLocation != null) {
            MandateGpsLocation.GpsLocationBuilder builder = new MandateGpsLocation.GpsLocationBuilder();
            builder.copyFrom(mandateGpsLocation);
            builder.timestamp = timestamp;
            mandateGpsLocation = builder.build();
        }
    }

    /** How long the event lasted, in seconds (set when a driving event is reassigned). */
    private int durationSeconds;

    public int getDuration() {
        return durationSeconds;
    }

    public void setDuration(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    /** When the period this event starts ends: the ending event's time, or null while it is open. */
    public Date getEndTimestamp() { return endingEvent == null ? null : endingEvent.getEventDateTime(); }

    /** The compliance type (malfunction or diagnostic code) of a malfunction/data diagnostic event. */
    public String getComplianceType() { return getDiagnosticCode(); }

    public void setUnidentifiedStatus(UnidentifiedEventStatus status) { setUnidentifiedEventStatus(status); }

    /** Events sort by time, then by sequence id. */
    public Date getSortKey() { return getEventDateTime(); }

    /**
     * Returns the sequence number used as the second sort key after getSortKey.
     */
    public int getSortSequence() { return getEventSequenceIDNumber(); }

    public static String describeEventCode(EventType type, int code) { return getEventCodeDescription(type, code); }

    /** The event value of the ELD records: engine hours for the event types that carry them. */
    public Double getEventValue() { return getEngineHoursIfApplicable(); }

    /** The event data value of the ELD records: the accumulated vehicle miles. */
    public Float getEventDataValue() { return getAccumulatedVehicleMiles(); }

    public boolean isClaimed() { return getUnidentifiedEventStatus() == UnidentifiedEventStatus.CLAIMED; }

    /** Entered or edited by the driver rather than recorded automatically. */
    public boolean isManual() { return isEditedEnteredByDriver(); }

    /** The motor carrier and its address the event was recorded for. */
    private String motorCarrier;
    private String carrierAddress;

    public String getMotorCarrier() {
        return motorCarrier;
    }

    public void setMotorCarrier(String motorCarrier) {
        this.motorCarrier = motorCarrier;
    }

    public String getCarrierAddress() {
        return carrierAddress;
    }

    public void setCarrierAddress(String carrierAddress) {
        this.carrierAddress = carrierAddress;
    }

    /** The location was found (a geocoded GPS fix), so the driver need not enter it by hand. */
    public void markLocationResolved() {
        // markRequiresManualLocation sets the flag and this member is the one that clears it.
        this._requiresManualLocation = false;
    }

    /** The status code (M, X or E) shown in place of the latitude when no valid position was recorded. */
    public String getReducedLatitude() { return getLatitudeStatusCode(); }

    public String getReducedLongitude() { return getLongitudeStatusCode(); }

    /** The driver's log remark (the annotation entered with the event). */
    public String getRemarkPrimary() { return getLogRemark(); }

    /** The event comment, the second annotation of the event. */
    public String getRemarkSecondary() { return getEventComment(); }

    /**
     * Looks only at the driver's description; a GPS location alone gives false.
     */
    public boolean isLocationKnown() { return !TextUtils.isEmpty(getDriversLocationDescription()); }

    public Date getLocationTimestamp() { return getGpsTimestamp(); }

    /** The odometer as the ELD reported it, in miles. */
    public Float getEobrOdometer() { return getOdometerMiles(); }

    /** The unit (tractor) number of the commercial motor vehicle. */
    public String getCmvNumber() { return getTractorNumber(); }

    public String getVehicleIdentifier() { return getTractorNumber(); }

    /** Drops the marks of a manual edit (used for logs exempt from ELD use). */
    public void resetEdits() {
        // Leaves the record origin and status unchanged.
        setManuallyEditedByKMBUser(false);
        setEditDurationSeconds(null);
    }

    /**
     * The sequence id an unidentified-driver event takes from the ELD's unidentified sequence;
     * -3 marks an event still waiting for one, -2 none.
     */
    private int unidentifiedSequenceId = -2;

    /**
     * cloneEvent does not reset this value, even for next-day copies.
     */
    public int getUnidentifiedSequenceId() { return unidentifiedSequenceId; }

    public void setUnidentifiedSequenceId(int value) { unidentifiedSequenceId = value; }

    /** An edit the driver was asked to accept and has not: not part of the record, so not shown. */
    public boolean isHiddenFromDisplay() {
        // Same test as isInactiveChangeRequested; a null status gives false.
        return getEventRecordStatus() == EventStatus.InactiveChangeRequested;
    }

    /** The clearing of a special driving indication (code 0), paired with the indication before it. */
    public boolean isPairedEvent() {
        // Same test as isNoDriverIndication.
        return getEventType() == EventType.ChangeInDriversIndication && getEventCode() == 0;
    }

    /** An on-duty status the ELD recorded by itself (code 4, automatically recorded). */
    public boolean isAutoDuty() { return isDutyStatusChange() && eventCode == 4 && isAutomaticallyRecorded(); }

    public boolean hasRelatedEvent() { return hasRelatedEventId(); }

    /** The driver's login: logging starts with it. */
    public boolean isLogStart() { return isLogin(); }

    /** The event's duration (getDuration, seconds) in hours. */
    public Float getDurationHours() { return getDuration() / 3600f; }

    /** A log whose first event is not a duty status needs a duty status at its start. */
    public boolean needsLeadingStatus() { return !isDutyStatusChange(); }

    /** A special driving provision (personal conveyance or yard move) starts with this event. */
    public boolean startsEventGroup() { return isDriverIndicationCode1() || isDriverIndicationCode2(); }

    /** The special driving provision is cleared with this event. */
    public boolean endsEventGroup() { return isNoDriverIndication(); }

    /** A change in the driver's provision indication. */
    public boolean isProvisionEvent() { return isDriverIndicationChange(); }

    /** Inside a provision group only the duty status changes are listed. */
    public boolean isShownInGroup() { return isDutyStatusChange(); }


    // Members the duty screens use (rods).
    private String editorId;
    private int cycleId;
    private long originalKey;
    private Date editTime;

    /** The status is exempt duty (driving or on duty) while the current log's exemption is in force. */
    public boolean isExemptStatus() {
        EmployeeLog log = SessionState.getInstance().currentLog;
        // getBusEvent never returns null, since toBusEvent always builds an object, so the result
        // rests on the BusEvent's exempt flag and the current log. With no current log the result
        // is false.
        return getBusEvent() != null && getBusEvent().isExemptDuty() && log != null && (log.isExemptDuty() || log.isExemptDriving());
    }

    public boolean isExemptDutyEvent() {
        return isExemptStatus();
    }

    /** Prepares a stored event for an edit: it is sent again and counts as changed by the user. */
    public void resetForEdit() {
        // Does not mark the data check dirty; recalculate does that.
        setSubmitted(false);
        setDirty(true);
    }

    public long getOriginalKey() {
        return originalKey;
    }

    public void setOriginalKey(long originalKey) {
        this.originalKey = originalKey;
    }

    public String getEditorId() {
        return editorId;
    }

    public int getCycleId() {
        return cycleId;
    }

    public void setCycleId(int cycleId) {
        this.cycleId = cycleId;
    }

    /** Stamps an edit: time and editor. */
    public void stampEdit(Date editTime, String editorId) {
        // The only member that writes editorId and editTime.
        this.editorId = editorId;
        this.editTime = editTime;
    }

    public Date getEditTime() {
        return editTime;
    }
    /** The recorded geolocation, as stored. */
    public String getRawLocation() { return this.geolocation; }

    /** The address the event recorded (its geolocation). */
    public String getLocationAddress() { return this.geolocation; }

    /** An event the vehicle records itself: engine power-up or shut-down. */
    public boolean isVehicleEvent() { return this.eventType == EventType.EnginePowerUpPowerDown; }

    // Team-driving grouping marks, set by EmployeeLog.LogOptions.applyEventGrouping.
    private boolean groupStart;
    /**
     * The three grouping marks start false and change only through their setters.
     */
    private boolean groupEnd;
    private boolean groupedEvent;

    public boolean isGroupStart() { return groupStart; }
    public void setGroupStart(boolean groupStart) { this.groupStart = groupStart; }
    public boolean isGroupEnd() { return groupEnd; }
    public void setGroupEnd(boolean groupEnd) { this.groupEnd = groupEnd; }
    public boolean isGroupedEvent() { return groupedEvent; }
    public void setGroupedEvent(boolean groupedEvent) { this.groupedEvent = groupedEvent; }
}
