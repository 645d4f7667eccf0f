package listeners;

/** Leaving the roadside inspection screen: back (to where the driver came from) or out to the duty screen. */
public interface RoadsideInspectionNavigationListener {
    void exitInspection(boolean pinProtect);

    void handleBack();
}
