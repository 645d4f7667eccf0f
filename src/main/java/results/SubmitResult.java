package results;

import java.util.ArrayList;

/**
 * The outcome of submitting logs: whether the submit could run, and which logs the server took
 * or refused.
 */
public final class SubmitResult {
    public boolean success = true;
    public final ArrayList submittedLogs = new ArrayList();
    public final ArrayList failedLogs = new ArrayList();
}
