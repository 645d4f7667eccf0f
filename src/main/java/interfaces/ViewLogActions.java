package interfaces;

/** Result of saving the trip info: false when the weekly reset cannot be used. */
public interface ViewLogActions {
    void onWeeklyResetResult(boolean result);
}
