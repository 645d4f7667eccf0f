package roadside;

import app.datastore.EmployeeLogService;

/**
 * The Canadian roadside inspection screen as its fragments see it: the data to show, the log
 * service, and the reload that follows a change of log, events or views.
 */
public interface RoadsideInspectionController extends InspectionDataProvider {
    void loadInspectionData();

    void onLogChanged();

    void onEventsChanged();

    void onViewsInvalidated();

    EmployeeLogService getEmployeeLogService();
}
