package app.ui.callbacks;

import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.LogEntryController;

/** What the personal conveyance limits view reads from its host. */
public interface ViewPCLimitsControllerMethods {
    LogEntryController getLogEntryController();

    ClockDataHelper getClockDataHelper();
}
