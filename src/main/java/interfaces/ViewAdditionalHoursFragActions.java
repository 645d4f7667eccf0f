package interfaces;

/** Back from a sub-screen of the log view (additional hours, deferral) to its default view. */
public interface ViewAdditionalHoursFragActions {
    void resetToDefaultView();
}
