package callbacks;

/** The diagnostics screen's actions, as its fragment's buttons reach them. */
public interface UploadDiagnosticsCallbacks {
    void onConfirm(boolean confirmed);

    /** Copies the error log, the database and the Temp files to diagnostic files on the device. */
    void moveFilesToSdCard();

    void openConsoleDump();

    /** Empties the app's error log. */
    void clearErrorLog();

    void uploadErrorLog();

    /** Sends the diagnostic pack to the server. */
    void uploadDiagnostics();

    /** Clears the connected ELD's malfunction and diagnostic records. */
    void clearEobrDiagnostics();

    /** Upload button. */
    default void onUploadClick() {
        uploadDiagnostics();
    }

    /** Move-files button. */
    default void handleUploadClick() {
        moveFilesToSdCard();
    }

    /** Console-dump button. */
    default void onUploadDiagnosticsClick() {
        openConsoleDump();
    }

    /** Clear button (the ELD's clear button, which shares this name, is always hidden). */
    default void onUploadDiagnostics() {
        clearErrorLog();
    }
}
