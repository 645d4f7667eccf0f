/*
 * Builds an immutable display row for one ELD event. The constructor computes every field once. It
 * formats the timestamp into date and time text with the shared DateFormats, and it picks
 * location, odometer, engine-hours and speed text through EventFormatter. It also reads the stored
 * EOBR configuration to show a serial number cut by trimToTenChars. EventComparator mode 0 sorts
 * these rows by timestamp.
 */
package app.viewmodel;

import android.text.TextUtils;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.proxydata.EobrConfiguration;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.device.filter.EventFormatter;
import app.eld.mandate.EobrConfigController;

import java.util.Date;

public final class EventRow {
    public final Date timestamp;
    public final String dateText;
    public final String timeText;
    public final String driverName;
    public final String location;
    public final String odometer;
    public final String engineHours;
    public final String speed;
    public final String eobrSerial;
    public final String eventType;
    public final String driverType;
    public final String comment;

    public EventRow(Date timestamp, String driverName, String locationDescription, String locationCode, Double odometerReading, Double engineHoursReading, String odometerUnit, Float speedKph, String eobrId, EventType eventType, EventRecordOrigin recordOrigin, EventStatus recordStatus, int sequenceIdNumber) {
        this.timestamp = timestamp;
        this.dateText = DateFormats.dateFormat.format(timestamp);
        this.timeText = DateFormats.timeFormat.format(timestamp);
        this.driverName = driverName;
        this.location = EventFormatter.chooseDisplayText(locationDescription, locationCode);
        this.odometer = EventFormatter.formatPreferredText(odometerReading, odometerUnit);
        this.engineHours = EventFormatter.formatPreferredText(engineHoursReading, odometerUnit);
        this.speed = EventFormatter.formatKilometers(speedKph);
        String eobrSerialText = "";
        // The configuration is loaded only for a non-empty id. A missing configuration or a null
        // serial leaves the text empty, so trimToTenChars always gets a non-null string.
        if (!TextUtils.isEmpty(eobrId)) {
            EobrConfiguration eobr = new EobrConfigController().loadConfiguration(eobrId);
            if (eobr != null) {
                eobrSerialText = eobr.getSerialNumber() != null ? eobr.getSerialNumber() : "";
            }
        }
        this.eobrSerial = GeneralUtilsKt.trimToTenChars(eobrSerialText);
        this.eventType = EventFormatter.formatRecordField(eventType, recordStatus);

        // Certification rows always show the fixed label "Driver". Any other type shows the record
        // origin's numeric code, or empty text when the origin is null.
        switch (eventType) {
            case Certification:
                this.driverType = "Driver";
                break;
            default:
                this.driverType = (recordOrigin != null) ? Integer.toString(recordOrigin.code) : "";
        }

        // The comment field holds the sequence ID number converted by EventFormatter.toHexCode,
        // not free text.
        this.comment = EventFormatter.toHexCode(sequenceIdNumber);
    }
}
