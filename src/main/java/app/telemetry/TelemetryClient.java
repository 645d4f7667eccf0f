/*
 * Client for the Google Play services client-telemetry API. A static API descriptor pairs the name
 * "ClientTelemetry.API" with TelemetryClientFactory, which builds the service connection.
 * sendTelemetry wraps the TelemetryData in a request builder, sets its feature list, and passes
 * the built request to the inherited b with 2.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;

import e2.o_2;

import i1.c_2;

import l1.i_2;

import n0.r_2;

public final class TelemetryClient extends c_2<i_2> {
    public static final i1.a_2<i_2> API;

    static {
        i1.a_2.f_2 clientKey = new i1.a_2.f_2<>();
        TelemetryClientFactory clientFactory = new TelemetryClientFactory();

        API = new i1.a_2<>("ClientTelemetry.API", clientFactory, clientKey);
    }

    public TelemetryClient(Context context) {
        super(context, null, API, i_2.s, c_2.a_2.b);
    }

    public final o_2 sendTelemetry(TelemetryData data) {
        j1.m_2.a_2 builder = new j1.m_2.a_2<>();
        builder.c = new Feature[]{w1.d_2.a};
        builder.b = false;
        builder.a = new r_2(data);
        return b(2, builder.a());
    }
}
