/*
 * Connection factory for the telemetry API descriptor: b passes every argument to a new
 * TelemetryServiceConnection, casting the callbacks argument to i_2.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import l1.i_2;

public final class TelemetryClientFactory extends i1.a_2.a_3<TelemetryServiceConnection, i_2> {
    @Override
    public final i1.a_2.e_2 b(Context context, Looper looper, l1.b_2 clientSettings, i1.a_2.c_2 callbacks, j1.c_2 connectionCallbacks, j1.i_2 connectionFailedListener) {
        return new TelemetryServiceConnection(context, looper, clientSettings, (i_2) callbacks, connectionCallbacks, connectionFailedListener);
    }
}
