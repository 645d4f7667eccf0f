package listeners;

/** Leaving the log request screen. */
public interface RequestLogsNavigationListener {
    void returnToRodsEntry();

    void onCancel();
}
