/*
 * Binding to the Google Play services client-telemetry service. It supplies the service's
 * interface descriptor, its start action and a feature list, and adds an "api" entry from the
 * stored options to the bundle.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import l1.i_2;

public final class TelemetryServiceConnection extends l1.c_2 {
    public final i_2 options;

    @Override
    public final IInterface p(IBinder iBinder) {
        TelemetryServiceProxy telemetryService = null;
        // A null binder gives null. A local interface of the proxy type is reused; any other
        // binder is wrapped in a new TelemetryServiceProxy.
        if (iBinder != null) {
            IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (iInterface instanceof TelemetryServiceProxy) {
                telemetryService = (TelemetryServiceProxy) iInterface;
            } else {
                telemetryService = new TelemetryServiceProxy(iBinder);
            }
        }
        return telemetryService;
    }

    @Override
    public final Bundle t() {
        i_2 args = this.options;
        Bundle bundle = new Bundle();
        // When options.f is null, the bundle stays empty.
        if (args.f != null) {
            bundle.putString("api", args.f);
        }
        return bundle;
    }

    public TelemetryServiceConnection(Context context, Looper looper, l1.b_2 baseClientBuilder, i_2 oClientArgs, j1.c_2 telemetryClientSettings, j1.i_2 connectedClientId) {
        super(context, looper, 270, baseClientBuilder, telemetryClientSettings, connectedClientId);
        this.options = oClientArgs;
    }

    @Override
    public final int j() {
        return 203400000;
    }

    @Override
    public final Feature[] r() {
        return w1.d_2.b;
    }

    @Override
    public final String w() {
        // Must match the descriptor passed to queryLocalInterface in p and used by
        // TelemetryServiceProxy.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String x() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean y() {
        return true;
    }
}
