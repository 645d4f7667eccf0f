package interfaces;

/** Host of the recap pane. */
public interface RecapHoursFragActions {
    void refreshCurrentFragment();
}
