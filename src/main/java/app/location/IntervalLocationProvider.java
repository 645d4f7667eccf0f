package app.location;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import app.state.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * Interval Location Provider Class
 */
public final class IntervalLocationProvider extends AbstractLocationProvider {

    /**
     * Location Request Object
     * interval location Request object.
     */
    public LocationRequest locationRequest;

    public IntervalLocationCallback callback;

    public LocationSettingsRequest settingsRequest;

    public HandlerThread handlerThread;

    public IntervalLocationProvider(long interval, long fastestInterval, LocationSupport.LocationListener listener) {
        super(listener);
        // Stored before the request is built, because the request reads these fields.
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        LocationRequest request = new LocationRequest();
        locationRequest = request;
        // interval; the fastest interval follows it unless it was set explicitly
        long requestInterval = this.interval;
        request.setInterval(requestInterval);
        // explicit fastest interval
        locationRequest.setFastestInterval(this.fastestInterval);
        // request priority
        locationRequest.setPriority(100);
        List<LocationRequest> locationRequests = new ArrayList<>();
        if (locationRequest != null) {
            locationRequests.add(locationRequest);
        }
        // The request list is never empty here, because locationRequest was assigned above.
        settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).setAlwaysShow(true).build();
        Activity context = SessionState.getInstance().getActivity();
        LocationServices.getSettingsClient(context).checkLocationSettings(settingsRequest);
        // Created last; startLocationUpdates needs callback, client and locationRequest, so start
        // only works on a provider that has not been stopped.
        this.callback = new IntervalLocationCallback(this);
    }

    public final void startLocationUpdates() {
        if (client != null) {
            // The thread is started on the first call and reused; location callbacks are delivered on its looper.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("PhoneLocationThread");
                handlerThread.start();
            }
            Looper looper = handlerThread.getLooper();
            // getLooper returns null only if the thread is no longer alive; the client then uses
            // the calling thread's looper, and that thread must have called Looper.prepare().
            client.requestLocationUpdates(locationRequest, callback, looper);
        }
    }

    @Override
    public final void stop() {

        try {
            // The callback is removed from the client before the references are cleared and the
            // thread quits. If this throws, as on a second stop when client is already null, the
            // exception is printed and the remaining fields stay unchanged.
            client.removeLocationUpdates(callback);
            client = null;
            locationRequest = null;
            callback = null;
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void start() {
        this.startLocationUpdates();
    }
}
