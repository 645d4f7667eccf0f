package app.location;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.internal.location.zzba;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import app.state.SessionState;

import client.api.internal.i0_2;
import client.api.internal.j0_2;
import client.api.internal.k_2;
import client.api.internal.l0_2;
import client.api.internal.m0_2;
import client.api.internal.m_2;
import client.api.internal.t0_2;

import n0.v_2;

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
        LocationRequest.i(requestInterval);
        request.s = requestInterval;
        if (!request.s0) {
            // With an interval of 60000 this gives 10000, one sixth truncated. The explicit
            // fastest interval below then overwrites the same field, since s0 is set to true.
            request.r0 = (long) (requestInterval / 6.0);
        }
        // explicit fastest interval
        LocationRequest.i(this.fastestInterval);
        locationRequest.s0 = true;
        locationRequest.r0 = this.fastestInterval;
        // request priority
        locationRequest.f = 100;
        List<LocationRequest> locationRequests = new ArrayList<>();
        if (locationRequest != null) {
            locationRequests.add(locationRequest);
        }
        // The request list is never empty here, because locationRequest was assigned above.
        settingsRequest = new LocationSettingsRequest(locationRequests, true, false, null);
        Activity context = SessionState.getInstance().getActivity();
        i1.a_2<i1.a_2.c_2.c_3> api = a2.c_2.a;
        i1.c_2<i1.a_2.c_2.c_3> settingsClient = new a2.e_2(context);
        m_2.a_2 builder = new m_2.a_2<>();
        builder.a = new v_2(settingsRequest);
        builder.d = 2426;
        settingsClient.b(0, builder.a());
        // Created last; startLocationUpdates needs callback, client and locationRequest, so start
        // only works on a provider that has not been stopped.
        this.callback = new IntervalLocationCallback(this);
    }

    public final void startLocationUpdates() {
        if (client != null) {
            // Each call starts a new thread, and location callbacks are delivered on its looper.
            handlerThread = new HandlerThread("PhoneLocationThread");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            a2.a_2 locationClient = client;
            LocationRequest request = locationRequest;
            IntervalLocationCallback locationCallback = callback;
            zzba internalRequest = new zzba(request, zzba.A0, null, false, false, false, null, false, false, null,
                    Long.MAX_VALUE);
            // getLooper returns null only if the thread is no longer alive. The calling thread's
            // looper is used instead, and that thread must have called Looper.prepare().
            if (looper == null) {
                l1.g_2.f("Can't create handler inside thread that has not called Looper.prepare()",
                        Looper.myLooper() != null);
                looper = Looper.myLooper();
            }
            String simpleName = a2.b_2.class.getSimpleName();
            // Both the callback and the looper must be non-null before the listener holder is
            // built.
            l1.g_2.e(locationCallback, "Listener must not be null");
            l1.g_2.e(looper, "Looper must not be null");
            j1.g_2 listenerHolder = new j1.g_2<>(looper, locationCallback, simpleName);
            a2.g_2 holderCall = new a2.g_2(locationClient, listenerHolder);
            a2.f_2 requestCall = new a2.f_2(locationClient, holderCall, locationCallback, internalRequest, listenerHolder);
            k_2 registration = new k_2<>();
            registration.a = requestCall;
            registration.b = holderCall;
            registration.c = listenerHolder;
            registration.d = 2436;
            j1.g_2.a_2 listenerKey = listenerHolder.c;
            l1.g_2.e(listenerKey, "Key must not be null");
            j1.g_2 registeredHolder;
            int methodKey;
            // Registration and unregistration share the same listener key, so the callback passed
            // to client.c in stop matches this registration.
            l0_2 registerMethod = new l0_2(registration, registeredHolder = registration.c, methodKey = registration.d);
            m0_2 unregisterMethod = new m0_2(registration, listenerKey);
            l1.g_2.e(registeredHolder.c, "Listener has already been released.");
            j1.d_2 apiManager = locationClient.h;
            e2.d_2<Void> taskSource = new e2.d_2<>();
            apiManager.f(taskSource, methodKey, locationClient);
            t0_2 registerTask = new t0_2(new j0_2(registerMethod, unregisterMethod), taskSource);
            Handler handler = apiManager.n;
            // The registration is posted to the manager's handler, so this method returns before
            // it is done.
            handler.sendMessage(handler.obtainMessage(8, new i0_2(registerTask, apiManager.i.get(), locationClient)));
        }
    }

    @Override
    public final void stop() {

        try {
            // The callback is removed from the client before the references are cleared and the
            // thread quits. If this throws, as on a second stop when client is already null, the
            // exception is printed and the remaining fields stay unchanged.
            client.c(callback);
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
