package callbacks;

/** The updater screen's actions, as its fragment's buttons reach them. */
public interface UpdaterCallbacks {
    void clearSession();

    /** Opens the app's store page so the driver can download the new version. */
    void openPlayStore();

    /** Leaves the updater for the login screen or the status display. */
    void proceedAfterCheck();

    void onConfirm(boolean isLoginRequired);

    /** Download button. */
    default void handleUpdateClick() {
        openPlayStore();
    }

    /** Done button. */
    default void handleCancelClick() {
        proceedAfterCheck();
    }
}
