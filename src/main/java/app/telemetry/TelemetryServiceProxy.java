/*
 * Binder proxy for the client-telemetry service, built on the given binder with the same interface
 * descriptor that TelemetryServiceConnection checks.
 */
package app.telemetry;

import android.os.IBinder;

public final class TelemetryServiceProxy
        extends w1.a_2 {
    public TelemetryServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }
}
