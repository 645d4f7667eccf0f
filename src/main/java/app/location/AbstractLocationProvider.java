package app.location;

import android.app.Activity;

import app.state.SessionState;

/**
 * Abstract Location Provider Class
 */
public abstract class AbstractLocationProvider implements LocationProvider {

    /**
     * Listener that receives the locations
     */
    public final LocationSupport.LocationListener listener;

    /**
     * Set once in the constructor; IntervalLocationProvider.stop sets it to null, after which
     * startLocationUpdates does nothing.
     */
    public a2.a_2 client;

    /**
     * Only IntervalLocationProvider assigns interval and fastestInterval; for other providers they
     * stay 0.
     */
    public long interval;

    public long fastestInterval;

    public AbstractLocationProvider(LocationSupport.LocationListener listener) {
        this.listener = listener;
        Activity context = SessionState.getInstance().getActivity();
        // reads the location API holder before the client is created
        i1.a_2<i1.a_2.c_2.c_3> api = a2.c_2.a;
        client = new a2.a_2(context);
    }

    @Override
    public void stop() {
    }
}
