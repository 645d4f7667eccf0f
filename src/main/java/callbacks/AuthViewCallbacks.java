package callbacks;

/** The captive-portal sign-in screen as its web view reaches it. */
public interface AuthViewCallbacks {
    /** Looks for the portal page again. */
    void retry();

    /** The web view began loading a page. */
    void onPageLoadStarted();
}
