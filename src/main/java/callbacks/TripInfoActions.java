package callbacks;

import app.datastore.EmployeeLogService;
import interfaces.TripInfoFragActions;

/** TripInfo as the host of its form: the fragment's actions and the log service it saves to. */
public interface TripInfoActions extends TripInfoFragActions {
    EmployeeLogService getTripController();
}
