package app.listeners;

/** The duty screen's log out and exit requests. */
public interface LogoutListener {
    void onLogoutRequested();

    void onExitRequested(boolean exit);
}
