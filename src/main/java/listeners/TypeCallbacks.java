package listeners;

/** The fuel purchase flow goes back to the purchase list when a step ends. */
public interface TypeCallbacks {
    void onTaskFinished(boolean success);
}
