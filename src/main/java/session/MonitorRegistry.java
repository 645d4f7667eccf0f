package session;

import monitor.ProvisionMonitor;

/** The session's active provision monitor (none when no provision prompt is open). */
public final class MonitorRegistry {
    private static ProvisionMonitor provisionMonitor;

    private MonitorRegistry() {
    }

    public static ProvisionMonitor getProvisionMonitor() {
        return provisionMonitor;
    }

    public static void setProvisionMonitor(ProvisionMonitor monitor) {
        provisionMonitor = monitor;
    }
}
