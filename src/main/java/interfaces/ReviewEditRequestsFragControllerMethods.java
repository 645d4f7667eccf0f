package interfaces;

import app.datastore.EmployeeLogService;

/** The log service the edit-request review reads. */
public interface ReviewEditRequestsFragControllerMethods {
    EmployeeLogService getDataController();
}
