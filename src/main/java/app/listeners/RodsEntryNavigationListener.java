package app.listeners;

/** What RodsEntryFrag's navigation buttons ask of the duty screen: the log, roadside inspection, log out. */
public interface RodsEntryNavigationListener extends LogoutListener {
    void viewCurrentLog();

    void onRoadsideInspection();
}
