package app.logs;

/**
 * Whether duty status changes may still be made to a locked (certified) log. Locked logs stay
 * closed unless the policy is opened.
 */
public final class LogEditPolicy {
    private static final LogEditPolicy INSTANCE = new LogEditPolicy();

    public boolean lockedLogChangesAllowed = false;

    public static LogEditPolicy getInstance() {
        return INSTANCE;
    }

    public boolean allowsLockedLogChanges() {
        return lockedLogChangesAllowed;
    }
}
