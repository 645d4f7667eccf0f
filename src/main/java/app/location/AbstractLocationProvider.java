/*
 * Base for location providers: it keeps the listener that subclasses deliver locations to and
 * creates a fused location client from the session's current activity. stop does nothing here, so
 * subclasses that hold updates override it.
 */
package app.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import app.state.SessionState;

/**
 * Abstract Location Provider Class
 */
public abstract class AbstractLocationProvider implements LocationProvider {

    /**
     * Listener that receives the locations
     */
    public final LocationSupport.LocationListener listener;

    public FusedLocationProviderClient client;

    /**
     * Only IntervalLocationProvider sets these two values, in milliseconds, and passes them to its
     * LocationRequest.
     */
    public long interval;

    public long fastestInterval;

    public AbstractLocationProvider(LocationSupport.LocationListener listener) {
        this.listener = listener;
        // The session must already hold an activity when a provider is created, since the client
        // is built from it.
        Activity context = SessionState.getInstance().getActivity();
        // reads the location API holder before the client is created
        Api<Api.ApiOptions.NoOptions> api = LocationServices.API;
        client = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    public void stop() {
    }
}
