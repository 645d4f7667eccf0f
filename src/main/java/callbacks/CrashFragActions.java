package callbacks;

/** The crash screen as its fragment sees it. */
public interface CrashFragActions {
    /** Fills the crash details once the fragment's views exist. */
    void populateFields();

    void onCloseRequested();

    void onDialogButton(int option);

    default void onCrashDialogCreated() {
        populateFields();
    }

    /** Close button. */
    default void onDismissClick() {
        onCloseRequested();
    }
}
