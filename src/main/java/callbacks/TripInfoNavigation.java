package callbacks;

/** Where TripInfo goes once the trip info of a log-in is saved. */
public interface TripInfoNavigation {
    /** promptShown: the odometer calibration prompt is due (the log has unsent events). */
    void navigateAfterLogin(boolean promptShown);
}
