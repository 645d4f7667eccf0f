/*
 * Holds one device event: its type, time, fault bit flags and source, plus the status or location
 * data that came with it. Which sub-record is read depends on eventType. Type 22 uses gpsFix,
 * types 17 and 18 use locationRecord, and other types fall back to empty location objects.
 * eventType starts at -1, which matches none of these branches.
 */
package app.eventlog;

import com.milafen.kmbapi.kmbeobr.StatusData;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;

import java.util.Date;

public class DutyEvent
{
    public DutyContext gpsFix;
    public HosDataRecord locationRecord;
    public StatusData statusData;
    public int recordFlags;
    public int eventValue;
    public int eventCategory;
    public int sourceType;
    public long timestamp;
    public int faultFlags;
    public int eventType = -1;
    /** The device's record id; -1 asks the device for its newest record. */
    public int id;

    public final GpsLocation getGpsLocation()
    {
        GpsLocation result;
        if (this.getEventType() == 22)
        {
            result = new GpsLocation(
                    this.gpsFix.fixTime, this.gpsFix.latitude, this.gpsFix.longitude);
        } else if (this.getEventType() == 17
                || this.getEventType() == 18)
        {
            // locationRecord must be set for types 17 and 18, because it is dereferenced here
            // without a null check.
            result = this.locationRecord.getGpsLocation();
        } else {
            result = new GpsLocation();
        }

        return result;
    }

    public final Location getLocation()
    {
        Location result;
        if (this.getEventType() == 22)
        {
            result = new Location(
                    this.getGpsLocation(), this.gpsFix.getDistanceMiles());
        } else if (this.getEventType() == 17
                || this.getEventType() == 18)
        {
            result = new Location(
                    this.getGpsLocation(), this.locationRecord.getDistanceMiles());
        } else {
            result = new Location();
        }

        return result;
    }

    public final long getUptimeOffset() {
        // Subtracts the device uptime from the event time. For example, timestamp 10,000,000 ms
        // with an uptime of 3600 s gives 6,400,000. Only power-fault events with a full status
        // buffer give a value; all others give 0.
        return this.hasValidStatus()
                ?
                this.timestamp -
                    this.statusData.getEldStatus().getStatusBuffer().getUptimeSeconds() * 1000 : 0L;
    }

    public final int getEventType() { return eventType; }

    /** The event time in ms. */
    public final long getEventTime() { return timestamp; }

    public final Date getDate() { return getTimestamp(); }

    /** Whether the ELD status that came with the event is there, for any event type. */
    public final boolean hasStatus() {
        return this.statusData != null && this.statusData.getEldStatus() != null;
    }

    public final Date getTimestamp() { return new Date(timestamp); }

    public final boolean hasFault(FaultType fault) {
        // Each fault is one bit; POWER_FAULT at index 20 tests the mask 1 << 20, which is 1048576.
        int bitMask = 1 << fault.getIndex();
        return (this.faultFlags & bitMask) == bitMask;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean isPowerFault() {
        // Type 23 is the event type that MalfunctionFault reports its flags with.
        return this.eventType == 23
                && this.hasFault(MalfunctionFault.POWER_FAULT);
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "ConstantConditions"})
    public final boolean hasValidStatus() {
        return this.isPowerFault() && (this.statusData != null) &&
                (this.statusData.getEldStatus() != null) &&
                (this.statusData.getEldStatus().getStatusBuffer() != null);
    }

    /** The driver the device had logged in when it recorded the event (Ixlanor records). */
    public int driverId;
    /** Serial number of the device that recorded the event (Ixlanor records). */
    public int serialNumber;
}
