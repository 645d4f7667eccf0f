package listeners;

/** The fuel purchase flow goes back to the purchase list when a step ends. */
public interface FuelEditCallbacks {
    void onTaskFinished(boolean success);
}
