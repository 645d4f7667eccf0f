/*
 * Tracks phone location while the ELD is offline so the current driving period can be closed with
 * a last position. Location updates start only when Google Play services is available and the
 * device is charging, and they stop once the ELD comes back online. ConnectionListener reacts to
 * changes in the ELD connection state. Going online saves the period with the last location and
 * resets the tracking fields; going offline restarts updates if the device is charging.
 * PowerStatusReceiver and LocationSendTask read and write this object's public fields directly, so
 * all three share lastLocation, deviceCharging and updatesManager.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.datastore.EventCallback;
import app.datastore.EventListener;
import app.eld.EobrReader;
import app.eld.EventState;
import app.eld.mandate.DrivingPeriodController;
import app.location.IntervalLocationProvider;
import app.location.LocationMode;
import app.location.LocationProvider;
import app.location.LocationSupport;
import app.location.OneTimeLocationProvider;
import app.rules.SessionEndReason;
import com.google.android.gms.common.GoogleApiAvailability;
import com.milafen.kmb.DrivingDetectionAdapter;
import logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class LocationTracker {

    public final Context context;
    /**
     * Non-null once updates are set up; it also serves as the check that keeps
     * startLocationUpdates2 from building a second provider.
     */
    public LocationSupport updatesManager;
    public final DrivingPeriodController eventRecorder;
    public EobrReader.ConnectionState connectionState;
    /**
     * Cleared when the ELD comes online; LocationSendTask polls it while waiting for a position.
     */
    public Location lastLocation;
    public DateTime lastLocationTime;
    public EobrReader connection;
    public int retryCount = 0;
    public boolean deviceCharging = false;
    public boolean eventPending = false;
    public final String tag = LocationTracker.class.getSimpleName();
    public PowerStatusReceiver powerStatusReceiver;
    public boolean startPending = false;

    public LocationTracker(Context context) {
        this.context = context;
        eventRecorder = new DrivingPeriodController();
    }

    /**
     * Returns false when the provider check throws, for example when no location service is
     * returned, so a failed check reads as GPS off.
     */
    public final boolean isGpsEnabled() {
        // Check if GPS provider is enabled.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Setup and starting are separate steps. The provider is built once, when Play services
     * reports success (0) and no manager exists yet. start is called only while deviceCharging is
     * true, so a call made while not charging sets the provider up without starting it.
     */
    public final void startLocationUpdates2() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0
                && updatesManager == null) {
            // mode is fixed to INTERVAL_LOCATION, so only the interval provider is built here,
            // with 20000L and a fastest interval of 10000.
            LocationMode mode = LocationMode.INTERVAL_LOCATION;
            long fastestInterval = 10000;
            DrivingDetectionAdapter listener = new DrivingDetectionAdapter(this);
            switch (mode) {
                case INTERVAL_LOCATION:
                    LocationSupport.provider = new IntervalLocationProvider(20000L, fastestInterval, listener);
                    break;
                default:
                    LocationSupport.provider = new OneTimeLocationProvider(listener);
                    break;
            }
            updatesManager = new LocationSupport();
        }

        Logger.debug(tag, "startLocationUpdates() isDeviceCharging=" + deviceCharging);
        if (updatesManager != null && deviceCharging) {
            LocationProvider provider = LocationSupport.provider;
            if (provider != null) {
                provider.start();
            }
        }
    }

    /**
     * Stops the static provider and clears updatesManager, so a later start builds a new provider;
     * does nothing when updates were never set up.
     */
    public final void stopLocationUpdates2() {
        Logger.debug(tag, "stopLocationUpdates()");
        if (updatesManager != null) {
            LocationSupport.provider.stop();
            updatesManager = null;
        }
    }

    /* Detect change in connection state.
     */
    public final class ConnectionListener implements EventCallback {

        /**
         * Acts only when the reader's state differs from the stored one, so repeated events with
         * the same state do nothing; connection must be assigned before events arrive.
         */
        @Override
        public final void onDataReceived(EventState event) {
            EobrReader.ConnectionState state = connection.connectionState;
            // A ConnectionState record was detected. See if our state has changed...
            if (state != connectionState) {
                connectionState = state;
                Logger.debug(tag, "newConnectionState is " + connectionState);
                Logger.debug(tag, "*** Device connection " + connection.isOnlineState());

                if (connection.isOnlineState()) {
                    // Record a last location if we have one otherwise just finish the period.
                    if (lastLocation != null) {
                        // The period is loaded from the controller and ended at the current UTC
                        // time, with ELD as the end reason.
                        eventRecorder.savePeriod(eventRecorder.loadPeriod(), new DateTime(DateTimeZone.UTC),
                                lastLocation.getLatitude(), lastLocation.getLongitude(), SessionEndReason.ELD);
                    } else {
                        eventRecorder.savePeriod(eventRecorder.loadPeriod(), new DateTime(DateTimeZone.UTC), null, null, SessionEndReason.ELD);
                    }

                    eventPending = false;

                    // Reset our reference points and stop location updates
                    lastLocation = null;
                    lastLocationTime = null;
                    retryCount = 0;
                    // Stopping also clears updatesManager, so the next offline transition rebuilds
                    // the provider.
                    stopLocationUpdates2();
                } else {
                    // Going offline restarts updates only while charging; otherwise
                    // PowerStatusReceiver may start them once charging begins.
                    if (deviceCharging)
                        startLocationUpdates2();
                }
            }
        }
    }

    public final class LocationCallback implements EventListener {
    }

}
