package callbacks;

/** The captive-portal sign-in screen's work: find the portal page to show. */
public interface AuthCallbacks {
    void fetchAuthUrl();
}
