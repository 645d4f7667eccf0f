package app.location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import logging.Logger;

/**
 * Callback for location each time
 */
public final class IntervalLocationCallback extends LocationCallback {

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
    public final void onLocationResult(final LocationResult locationResult) {

        // Only an exact 0 for both latitude and longitude counts as no fix; that result never
        // reaches the listener and updates are requested again.
        if (locationResult.getLastLocation().getLatitude() == 0 && locationResult.getLastLocation().getLongitude() == 0) {
            Logger.log("IntervalLocation", "New Location Requested");
            owner.startLocationUpdates();
        } else {
            owner.listener.onLocation(locationResult.getLastLocation());
        }
    }
}
