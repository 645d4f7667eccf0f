package interfaces;

import app.eld.mandate.ClockDataHelper;

/** The clock data the recap pane shows. */
public interface RecapHoursFragControllerMethods {
    ClockDataHelper createClockHelper();
}
