/*
 * Uploads a batch of cycle-change events through a web-service helper bound to the session's
 * device. Only when that upload returns without an exception does it mark every change as
 * submitted and write each one locally. A JSON syntax or I/O failure goes to the base controller's
 * handler and yields false, and the changes are left unmarked and unsaved.
 */
package app.eld.mandate;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;

import app.data.dao.EldEventCycleChangeDao;
import app.logs.BaseController;
import app.logs.LogSession;
import splitcompat.EldDevice;

import java.io.IOException;
import java.util.List;

public class CycleChangeSubmitter extends BaseController {

    public boolean submitCycleChanges(LogSession session, List<EmployeeLogEldEventCycleChange> cycleChanges) {
        boolean status = false;

        try {
            RestWebServiceHelper webService = new RestWebServiceHelper(new EldDevice(session));
            EmployeeLogEldEventCycleChange[] cycleChangeArray = cycleChanges.toArray(new EmployeeLogEldEventCycleChange[0]);
            webService.submitCycleChanges(cycleChangeArray);
            // Runs only after the upload call returns, so a change whose upload threw is never
            // flagged as submitted.
            saveSubmittedChanges(session, cycleChanges);
            status = true;
        }
        catch (com.google.gson.JsonSyntaxException e)
        {
            HandleException(e, "submitEmployeeLogEldEventCycleChanges");
        }
        catch (IOException e) {
            HandleException(e, "submitEmployeeLogEldEventCycleChanges");
        }

        return status;
    }

    /**
     * Flags the whole list first and then persists each change one at a time with a single DAO. An
     * empty list does nothing.
     */
    public final void saveSubmittedChanges(LogSession session, List<EmployeeLogEldEventCycleChange> cycleChanges) {
        for(EmployeeLogEldEventCycleChange change : cycleChanges) {
            change.setSubmitted(true);
        }
        EldEventCycleChangeDao dao = new EldEventCycleChangeDao(session);

        for(EmployeeLogEldEventCycleChange change : cycleChanges) {
            dao.saveChange(change);
        }
    }
}
