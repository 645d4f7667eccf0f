/*
 * Reads and refreshes the locally stored log checker compliance date ranges. isLogCheckerActive
 * tests a date against the stored range for one ruleset code. downloadComplianceDates asks the web
 * service for ranges from the latest stored date on and saves each one returned.
 */
package app.eld.mandate;

import app.timesync.DeviceTimeKeeper;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.LogCheckerComplianceDates;
import app.logs.BaseController;
import app.state.SessionState;
import app.data.dao.LogCheckerComplianceDatesDao;
import app.data.compliance.Repository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LogCheckerComplianceDatesSync extends BaseController {
    /**
     * Active means start <= date < end, and a missing end means the range is open-ended. A missing
     * row or start date gives false. For example, with start S and end E, a date equal to S gives
     * true and a date equal to E gives false.
     */
    public static boolean isLogCheckerActive(int ruleSet, Date date) {
        Repository<LogCheckerComplianceDates> dao = new LogCheckerComplianceDatesDao();
        String[] args = new String[] { Integer.toString(ruleSet) };
        LogCheckerComplianceDates complianceDate = dao.queryItem(LogCheckerComplianceDatesDao.SELECT_BY_CODE, args);

        if (date == null) {
            // A null date falls back to the device time keeper's current time.
            date = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();
        }

        boolean result = false;

        if (complianceDate != null && complianceDate.getStartDate() != null) {
            Date startDate = complianceDate.getStartDate();
            Date endDate = complianceDate.getEndDate();

            result = date.compareTo(startDate) >= 0;
            if (endDate != null && result) {
                result = date.compareTo(endDate) < 0;
            }
        }

        // For ruleset code 5 the result is inverted, so with no stored row that code reports true.
        if (ruleSet == 5) {
            result = !result;
        }

        return result;
    }

    public final void downloadComplianceDates() {
        List<LogCheckerComplianceDates> complianceDatesList = new ArrayList<>();

        Repository<LogCheckerComplianceDates> dao = new LogCheckerComplianceDatesDao();
        LogCheckerComplianceDates existingComplianceDates = dao.queryItem(LogCheckerComplianceDatesDao.SELECT_LATEST, null);

        // With nothing stored, the request date stays at the epoch. Otherwise it is the latest
        // row's end date, or its start date when the end is null.
        Date latestDate = new Date(0);
        if (existingComplianceDates != null) {
            latestDate = existingComplianceDates.getStartDate();
            if (existingComplianceDates.getEndDate() != null)
                latestDate = existingComplianceDates.getEndDate();
        }

        // When web services are unavailable, nothing is requested or saved.
        if (getIsWebServicesAvailable()) {
            try {
                RestWebServiceHelper helper = new RestWebServiceHelper();
                // After a caught failure, the list stays empty if the handler returns, so the save
                // loop does nothing.
                complianceDatesList = helper.getLogCheckerComplianceDates(latestDate);
            } catch (JsonSyntaxException ex) {
                HandleExceptionAndThrow(ex, SessionState.getString(R.string.downloadlogcheckercompliancedates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            } catch (JsonParseException parseEx) {
                HandleExceptionAndThrow(parseEx, SessionState.getString(R.string.downloadlogcheckercompliancedates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            } catch (IOException ex) {
                HandleExceptionAndThrow(ex, SessionState.getString(R.string.downloadlogcheckercompliancedates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            }

            Repository<LogCheckerComplianceDates> complianceDatesDao = new LogCheckerComplianceDatesDao();
            for (LogCheckerComplianceDates complianceDates : complianceDatesList) {
                // Rows are saved one at a time, and existing rows are not cleared first.
                complianceDatesDao.save(complianceDates);
            }
        }
    }
}
