/*
 * Replaces the locally stored DVIR template data with a fresh download from the web service. The
 * download runs first. Only when it yields at least one template are the three template tables
 * emptied and their SQLite AUTOINCREMENT counters reset, after which the downloaded templates are
 * written back.
 */
package app.eld.mandate;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplate;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateDefinition;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateUnitTypeMap;
import app.logs.BaseController;
import app.state.SessionState;
import app.data.dao.UnitDVIRTemplateDao;
import app.data.dao.UnitDVIRTemplateUnitTypeMapDao;
import app.data.dao.UnitDvirTemplateDefinitionDao;
import app.data.compliance.Repository;

import java.io.IOException;
import java.util.ArrayList;

public final class DvirTemplateSync extends BaseController {

    public final void downloadDvirTemplates() {
        ArrayList<UnitDVIRTemplate> templates = new ArrayList<UnitDVIRTemplate>();

        try {

            RestWebServiceHelper webServiceHelper = new RestWebServiceHelper();
            // If any of the three caught exceptions occurs, templates keeps its initial empty
            // list. So if HandleExceptionAndThrow returns instead of throwing, the table replace
            // below is skipped.
            templates = webServiceHelper.downloadDvirTemplates();

        } catch (JsonSyntaxException ex) {

            HandleExceptionAndThrow(ex, SessionState.getString(R.string.downloadDVIRTemplates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));

        } catch (JsonParseException parseEx) {

            HandleExceptionAndThrow(parseEx, SessionState.getString(R.string.downloadDVIRTemplates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));

        } catch (IOException ex) {

            HandleExceptionAndThrow(ex, SessionState.getString(R.string.downloadDVIRTemplates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));

        }

        // An empty download leaves the existing tables untouched instead of wiping them.
        if (templates.size() > 0) {
            // remove current records for a full table replace
            Repository<UnitDVIRTemplate> templateRepo = new UnitDVIRTemplateDao();
            templateRepo.execute("delete from UnitDVIRTemplate", new String[]{});
            // Deleting the table's row from sqlite_sequence resets its AUTOINCREMENT counter, so
            // rows saved afterwards are numbered from the start again.
            templateRepo.execute("delete from sqlite_sequence where name='UnitDVIRTemplate'", new String[]{});

            Repository<UnitDVIRTemplateDefinition> defRepo = new UnitDvirTemplateDefinitionDao();
            defRepo.execute("delete from UnitDVIRTemplateDefinition", new String[]{});
            defRepo.execute("delete from sqlite_sequence where name='UnitDVIRTemplateDefinition'", new String[]{});

            Repository<UnitDVIRTemplateUnitTypeMap> mapRepo = new UnitDVIRTemplateUnitTypeMapDao();
            mapRepo.execute("delete from UnitDVIRTemplateUnitTypeMap; delete from sqlite_sequence where name='UnitDVIRTemplateUnitTypeMap';", new String[]{});
            mapRepo.execute("delete from sqlite_sequence where name='UnitDVIRTemplateUnitTypeMap'", new String[]{});

            // Save the incoming records
            UnitDVIRTemplateDao dao = new UnitDVIRTemplateDao();
            // saveAll writes the downloaded templates into the now empty UnitDVIRTemplate table.
            dao.saveAll(templates);
        }
    }
}
