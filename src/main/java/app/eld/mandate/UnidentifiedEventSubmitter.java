/*
 * Sends a list of log revisions to the web service and, only once that call succeeds, saves the
 * same list locally in the current user's revision repository.
 */
package app.eld.mandate;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLogRevision;
import app.data.dao.RevisionRepository;
import app.logs.BaseController;
import app.logs.LogSession;
import app.state.SessionState;

import java.io.IOException;
import java.util.List;

public class UnidentifiedEventSubmitter extends BaseController {

    /**
     * Returns true only after both the submit and the local save complete; JSON syntax and IO
     * errors are handled and give false, while any other exception reaches the caller.
     */
    public boolean submitUnidentifiedEvents(List<EmployeeLogRevision> eldEvents) {
        try {
            new RestWebServiceHelper().submitRevisions(eldEvents.toArray(new EmployeeLogRevision[eldEvents.size()]));
            LogSession currentUser = SessionState.getInstance().getCurrentUser();
            new RevisionRepository(currentUser).saveAll(eldEvents);
            return true;
        } catch (JsonSyntaxException e) {
            HandleException(e, "SubmitUnidentifiedEldEvents");
        } catch (IOException e) {
            HandleException(e, "SubmitUnidentifiedEldEvents");
        }
        return false;
    }

}
