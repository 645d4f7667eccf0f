package callbacks;

import app.datastore.EmployeeLogService;

/** A clocks or hours screen: hands its fragments (the recap pane) the driver's log service. */
public interface ViewClocksCallbacks {
    EmployeeLogService getAppComponent();
}
