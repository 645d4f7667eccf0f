package app.logs;

import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;

import java.util.Date;

/**
 * Mutable working state. startTime is null and the speeds are 0 until set.
 */
public final class UnassignedPeriodState {

    public UnassignedDrivingPeriod drivingPeriod;
    public Date startTime = null;
    public float minSpeed = 0.0F;
    public float maxSpeed = 0.0F;
    public float avgSpeed = 0.0F;
    public boolean confirmed;
    /** Where the confirmed period started. */
    public double startLatitude;
    public double startLongitude;
    public String startLocationDescription;
    /** The device has more drive-period records to read after this batch. */
    public boolean hasMore;
    /** The last driver event the batch held: its time, code, data and source as the device reports them. */
    public java.util.Date lastDriverEventTime;
    public int lastDriverEventCode;
    public int lastDriverEventData;
    public int lastDriverEventSource;
}
