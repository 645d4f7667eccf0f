/*
 * Declares one client telemetry feature at version 1, plus a one-element array holding it.
 */
package signin.callback;

import com.google.android.gms.common.Feature;

public final class TelemetryFeatures {

    public static final Feature clientTelemetryFeature;
    public static final Feature[] telemetryFeatures;

    static {
        clientTelemetryFeature = new Feature("CLIENT_TELEMETRY", 1L);
        telemetryFeatures = new Feature[] { clientTelemetryFeature };
    }
}
