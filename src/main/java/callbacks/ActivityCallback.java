package callbacks;

/** A screen that RetrieveDataTask reports to once the log data is read. */
public interface ActivityCallback {
    void navigateAfterLogin(boolean promptShown);
}
