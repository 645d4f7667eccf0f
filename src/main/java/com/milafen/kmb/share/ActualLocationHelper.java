package com.milafen.kmb.share;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

import app.gps.LocationCallbacks;
import app.location.LocationProvider;
import app.location.OneTimeLocationProvider;
import app.state.SessionState;
import app.ui.listeners.FragmentCallbackHub;

/**
 * Fills the actual-location field of the duty status, logout and border screens from the device's
 * location. Each request starts a one-time fix; the latest fix is kept in lastLocation.
 */
public final class ActualLocationHelper {

    public Location lastLocation;

    /** This screen's own one-time provider; the app-wide LocationSupport.provider is left alone. */
    private final LocationProvider provider;

    public ActualLocationHelper() {
        provider = new OneTimeLocationProvider(new FragmentCallbackHub(this));
        provider.start();
    }

    /**
     * Reports GPS off, no fix yet, or the last fix as text; a new fix is requested each time.
     */
    public void requestLocation(LocationCallbacks callbacks) {
        LocationManager manager = (LocationManager) SessionState.appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            callbacks.onGpsDisabled();
            return;
        }
        Location location = this.lastLocation;
        provider.start();
        if (location == null) {
            callbacks.onLocationUnavailable();
            return;
        }
        callbacks.onLocationReceived(formatLocation(location, 0));
    }

    /**
     * The location as "latitude, longitude"; preference 0 rounds to two decimals (about a mile),
     * any other value keeps four.
     */
    public static String formatLocation(Location location, int preference) {
        if (location == null) {
            return "";
        }
        String pattern = preference == 0 ? "%.2f, %.2f" : "%.4f, %.4f";
        return String.format(Locale.US, pattern, location.getLatitude(), location.getLongitude());
    }
}
