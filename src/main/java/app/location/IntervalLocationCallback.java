package app.location;

import com.google.android.gms.location.LocationResult;

import app.logging.AppLog;

/**
 * Callback for location each time
 */
public final class IntervalLocationCallback extends a2.b_2 {

    public final IntervalLocationProvider owner;

    /**
     * Interval Location Callback
     *
     */
    public IntervalLocationCallback(IntervalLocationProvider owner) {
        super();
        this.owner = owner;
    }

    /**
     * On Location Result Callback. A location at 0,0 requests the updates again.
     *
     */
    @Override
    public final void a(final LocationResult locationResult) {

        // Only an exact 0 for both latitude and longitude counts as no fix; that result never
        // reaches the listener and updates are requested again.
        if (locationResult.getLastLocation().getLatitude() == 0 && locationResult.getLastLocation().getLongitude() == 0) {
            AppLog.log("IntervalLocation", "New Location Requested");
            owner.startLocationUpdates();
        } else {
            owner.listener.onLocation(locationResult.getLastLocation());
        }
    }
}
