/*
 * Uploads ELD malfunction registry entries to the web service. Once that call returns, it marks
 * each entry submitted and stores it through EldMalfunctionRegistryDao, changing the caller's
 * entries in place.
 */
package app.eld.mandate;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;

import java.io.IOException;
import java.util.List;

import app.data.compliance.Repository;
import app.data.dao.EldMalfunctionRegistryDao;
import app.logs.BaseController;
import app.logs.LogSession;
import splitcompat.EldDevice;

public class EldMalfunctionSubmitter extends BaseController {

    /**
     * Returns true only after both the upload and the local save. A JsonSyntaxException or
     * IOException goes to HandleException and yields false, and if the upload throws,
     * saveSubmittedMalfunctions is never run.
     */
    public boolean submitEldMalfunctionRegistries(LogSession logSession, List<EldMalfunctionRegistry> eldMalfunctionRegistryList) {
        boolean success = false;

        RestWebServiceHelper restServiceHelper = new RestWebServiceHelper(new EldDevice(logSession));
        try {
            restServiceHelper.submitEldMalfunctionRegistries(eldMalfunctionRegistryList.toArray(new EldMalfunctionRegistry[]{}));

            saveSubmittedMalfunctions(logSession, eldMalfunctionRegistryList);

            success = true;
        } catch (JsonSyntaxException e) {
            HandleException(e, "submitEldMalfunctionRegistries");
        } catch (IOException e) {
            HandleException(e, "submitEldMalfunctionRegistries");
        }

        return success;
    }

    /**
     * Flags every entry before saving any, so each stored row has submitted set; an empty list
     * does nothing.
     */
    public final void saveSubmittedMalfunctions(LogSession logSession, List<EldMalfunctionRegistry> eldMalfunctionRegistryList){
        for (EldMalfunctionRegistry eldMalfunctionRegistry : eldMalfunctionRegistryList) eldMalfunctionRegistry.setSubmitted(true);

        Repository<EldMalfunctionRegistry> eldMalfunctionRegistryDao = new EldMalfunctionRegistryDao(logSession);
        for (EldMalfunctionRegistry eldMalfunctionRegistry : eldMalfunctionRegistryList) eldMalfunctionRegistryDao.save(eldMalfunctionRegistry);
    }
}
