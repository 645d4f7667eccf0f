package interfaces;

import app.eld.mandate.LogEntryController;

/** The controller the remark editor writes through. */
public interface ViewLogRemarksEditFragControllerMethods {
    LogEntryController getLogEntryController();
}
