package interfaces;

/** The edit-request review asks for the office's pending requests. */
public interface ReviewEditRequestsFragActions {
    void downloadEditRequests();

    /** The download button of the review: fetches the office's pending requests. */
    default void onReviewClicked() {
        downloadEditRequests();
    }
}
