package monitor;

/**
 * Watches the special driving provision (personal conveyance) the duty status screen asks the
 * driver about: the driver may decline it, and a confirmed status change clears the watch.
 */
public final class ProvisionMonitor {
    private boolean declined;

    public boolean isDeclined() {
        return declined;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    /** Ends the watch: the prompt was answered by a status change. */
    public void clear() {
        declined = false;
        session.MonitorRegistry.setProvisionMonitor(null);
    }
}
