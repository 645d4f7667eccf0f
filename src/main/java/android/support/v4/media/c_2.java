package android.support.v4.media;

import app.datastore.EmployeeLogServiceProvider;
import app.logs.CachedProviderFactory;
import app.state.SessionState;

/**
 * The app's outlined helpers. c() hands out the app-wide provider of the employee-log service
 * (CachedProviderFactory), built on first use from the session's feature toggles.
 */
public final class c_2 {
    private c_2() {
    }

    public static EmployeeLogServiceProvider c() {
        return CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache());
    }

    public static String b(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }
}
