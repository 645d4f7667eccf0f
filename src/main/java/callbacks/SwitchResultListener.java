package callbacks;

/** The driver switch is done (or refused). */
public interface SwitchResultListener {
    void returnToRodsEntry(boolean result);
}
