package selector;

import app.datastore.EmployeeLogService;

import interfaces.DateSelectorFragActions;

/**
 * The ELD events report as its date selector and lists see it: the chosen date, the log service
 * the events come from, and the reload after the events changed.
 */
public interface EventsHost extends DateSelectorFragActions {
    void onDataChanged();

    EmployeeLogService getDataController();
}
