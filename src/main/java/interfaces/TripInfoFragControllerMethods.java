package interfaces;

import app.datastore.EmployeeLogService;

/** The log service the trip info editor of ViewLog saves to. */
public interface TripInfoFragControllerMethods {
    EmployeeLogService getEmployeeLogController();
}
