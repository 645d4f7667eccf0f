package app.callback;

/** SelectDutyStatus's next steps after the first duty status of a log-in. */
public interface ActivityCallback {
    void startTripInfo(boolean firstTimeTripInfoMessage);

    void proceedAfterLogin(boolean promptOdometerCalibration);
}
