package interfaces;

/** The available-hours pane picks the controller of the screen shown. */
public interface RptAvailHoursFragActions {
    void selectController();
}
