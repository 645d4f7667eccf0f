package app.callback;

/** SelectDutyStatus's next steps after the first duty status of a log-in. */
public interface ActivityCallback extends callbacks.ActivityCallback {
    void startTripInfo(boolean firstTimeTripInfoMessage);

    void proceedAfterLogin(boolean promptOdometerCalibration);

    /** RetrieveDataTask's report once the log data is read: the next step after the log-in. */
    @Override
    default void navigateAfterLogin(boolean promptShown) {
        proceedAfterLogin(promptShown);
    }
}
