package callbacks;

import app.datastore.EmployeeLogService;

/** The daily hours report: the log service its recap pane reads. */
public interface RecapNavigationListener {
    EmployeeLogService getRecapModel();
}
