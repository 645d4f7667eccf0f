package interfaces;

/** The edit-request review asks for the office's pending requests. */
public interface ReviewEditRequestsFragActions {
    void downloadEditRequests();
}
