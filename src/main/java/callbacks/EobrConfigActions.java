package callbacks;

/** The ELD configuration screen as its fragment's save button sees it. */
public interface EobrConfigActions {
    /** Validates the entered unit number and, when valid, saves the configuration in the background. */
    void startSaveTask();

    /** Configures the ELD with the entered unit number and bus type; true when it was configured. */
    boolean saveEobrNumber();

    /** Leaves the screen after a successful configuration, or tells the driver it failed. */
    void onConfigResult(boolean result);

    void onConfirmed();
}
