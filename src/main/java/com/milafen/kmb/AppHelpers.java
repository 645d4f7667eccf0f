package com.milafen.kmb;

import app.datastore.EmployeeLogServiceProvider;
import app.logs.CachedProviderFactory;
import app.state.SessionState;

/**
 * Helpers shared by the app's code. logServiceProvider() hands out the app-wide provider of the
 * employee-log service (CachedProviderFactory), built on first use from the session's feature toggles.
 */
public final class AppHelpers {
    private AppHelpers() {
    }

    public static EmployeeLogServiceProvider logServiceProvider() {
        return CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache());
    }

    public static String concat(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }
}
