package responses;

/**
 * The web service's answer to DownloadPendingDiagnosticRequests: whether the office asked for a
 * diagnostic pack from this driver.
 */
public final class PendingDiagnosticRequestsResponse {
    public final boolean hasPendingRequests;

    public PendingDiagnosticRequestsResponse(boolean hasPendingRequests) {
        this.hasPendingRequests = hasPendingRequests;
    }
}
