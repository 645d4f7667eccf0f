/*
 * Queries the package manager for this app's own content providers, broadcast receivers and
 * services, including disabled ones. A caller can then switch a chosen set of them to a new
 * enabled state. getComponents merges the three arrays into one list, and setComponentsEnabled
 * applies one state to each entry without stopping the app.
 */
package app.splits;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

/**
 * Lists the app's own providers, receivers and services and toggles their enabled state.
 */
public final class AppComponents {

    public static final Logger LOG = new Logger("MissingSplitsAppComponentsHelper");
    public final Context context;
    public final PackageManager packageManager;

    public AppComponents(Context context, PackageManager packageManager) {
        this.context = context;
        this.packageManager = packageManager;
    }

    public final List<ComponentInfo> getComponents() {
        try {
            List<ComponentInfo> components = new ArrayList<>();
            // GET_DISABLED_COMPONENTS makes disabled entries appear as well, so a caller can find
            // them and turn them back on.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS
                            | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_SERVICES
                            | PackageManager.GET_DISABLED_COMPONENTS);

            // Each array is null when the package declares none of that kind, so it is skipped.
            // The list order is providers, then receivers, then services.
            if (packageInfo.providers != null) {
                Collections.addAll(components, packageInfo.providers);
            }

            if (packageInfo.receivers != null) {
                Collections.addAll(components, packageInfo.receivers);
            }

            if (packageInfo.services != null) {
                Collections.addAll(components, packageInfo.services);
            }

            return components;
        } catch (PackageManager.NameNotFoundException e) {
            // This logs at level 5 with the exception as the format argument, then returns an
            // immutable empty list instead of throwing.
            LOG.log(5, "Failed to resolve own package : %s", new Object[]{e});
            return Collections.emptyList();
        }
    }

    /**
     * newState is passed straight to setComponentEnabledSetting. An empty list changes nothing.
     */
    public final void setComponentsEnabled(int newState, List<ComponentInfo> toToggle) {
        for (ComponentInfo componentInfo : toToggle) {
            ComponentName componentName =
                    new ComponentName(componentInfo.packageName, componentInfo.name);
            // DONT_KILL_APP keeps the running process alive while the setting changes.
            packageManager.setComponentEnabledSetting(componentName,
                    newState, PackageManager.DONT_KILL_APP);
        }
    }
}
