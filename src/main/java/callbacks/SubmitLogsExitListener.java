package callbacks;

/** The submit-logs screen: submits the picked log dates, or leaves to the log-in screen. */
public interface SubmitLogsExitListener {
    void submitLogs();

    void exitToLogin();
}
