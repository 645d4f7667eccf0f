package listeners;

/** The fuel purchase flow goes back to the purchase list when a step ends. */
public interface ReceiptCallbacks {
    void onTaskFinished(boolean success);
}
