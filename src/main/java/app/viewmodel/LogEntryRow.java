/*
 * Builds an immutable display row for one log event. The constructor computes every text field
 * once, using the shared DateFormats and the EventFormatter helpers. fromEvent unpacks an
 * EmployeeLog and one of its events into the long argument list, with labels taken from
 * EventLabels. SortComparator mode 0 then orders these rows by timestamp and falls back to sortKey
 * on ties.
 */
package app.viewmodel;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.device.filter.EventFormatter;
import app.device.filter.EventLabels;

import java.util.Date;

public final class LogEntryRow {
    public final Date timestamp;
    public final String sortKey;
    public final String dateText;
    public final String timeText;
    public final String driverName;
    public final String location;
    public final String odometer;
    public final String engineHours;
    public final String distance;
    public final String speedLimit;
    public final String eventCode;
    public final String eventDescription;
    public final String address;
    public final String eventType;
    public final String driverType;

    public LogEntryRow(Date timestamp, String driverName, String locationDescription, String locationCode, Double odometerReading, String odometerUnit, Double engineHoursReading, String engineHoursUnit, Float speedKph, Float distance, String eventValue, String eventData, String address, EventType type, EventRecordOrigin recordOrigin, EventStatus recordStatus, int sequenceIdNumber) {
        this.timestamp = timestamp;
        this.dateText = DateFormats.dateFormat.format(timestamp);
        this.timeText = DateFormats.timeFormat.format(timestamp);
        this.driverName = driverName;
        this.location = EventFormatter.chooseDisplayText(locationDescription, locationCode);
        this.odometer = EventFormatter.formatPreferredText(odometerReading, odometerUnit);
        this.engineHours = EventFormatter.formatPreferredText(engineHoursReading, engineHoursUnit);

        String speedText = "";
        // A null or negative speed gives empty text. Otherwise the speed is rounded and capped at
        // 9, so 4.4 becomes "4" and 57.8 becomes "9".
        if (speedKph != null && speedKph >= 0) {
            int roundedSpeed = Math.round(speedKph);
            if (roundedSpeed > 9) {
                roundedSpeed = 9;
            }
            speedText = Integer.toString(roundedSpeed);
        }
        this.speedLimit = speedText;

        // If the trimmed address is null or empty, empty text is stored, so this field is never
        // null.
        String safeAddress = GeneralUtilsKt.trimToTenChars(address);
        this.address = (safeAddress == null || safeAddress.length() <= 0) ? "" : safeAddress;

        // Unlike most text fields, distance stays null when no distance is given, so readers of
        // the field must check for null.
        if (distance != null) {
            this.distance = EventFormatter.formatWholeNumber(distance);
        } else {
            this.distance = null;
        }

        this.eventCode = eventValue;
        this.eventDescription = eventData;
        this.eventType = EventFormatter.formatRecordField(type, recordStatus);

        // Certification rows always show the fixed label "Driver". Other types show the record
        // origin's numeric code, or empty text when the origin is null.
        switch (type) {
            case Certification:
                this.driverType = "Driver";
                break;
            default:
                this.driverType = (recordOrigin != null) ? Integer.toString(recordOrigin.code) : "";
        }

        // sortKey is the sequence ID number converted by toHexCode. SortComparator compares it as
        // text when two timestamps are equal.
        this.sortKey = EventFormatter.toHexCode(sequenceIdNumber);
    }

    /**
     * Odometer miles are boxed into a Double, or passed as null when absent. Both unit arguments
     * are null, so formatPreferredText receives no unit for the odometer or the engine hours.
     */
    public static LogEntryRow fromEvent(EmployeeLog log, EmployeeLogEldEvent event, Float distance) {
        return new LogEntryRow(
                event.getEventDateTime(),
                EventLabels.describeEvent(log, event),
                event.getLocationDescription(),
                event.getFormattedGeolocation(),
                event.getOdometerMiles() == null ? null : Double.valueOf(event.getOdometerMiles()),
                null,
                event.getEngineHours(),
                null,
                event.getSpeed(),
                distance,
                EventLabels.eventValueText(event),
                EventLabels.eventDataText(event),
                event.getGeolocation(),
                event.getEventType(),
                event.getEventRecordOrigin(),
                event.getEventRecordStatus(),
                event.getEventSequenceIDNumber()
        );
    }
}
