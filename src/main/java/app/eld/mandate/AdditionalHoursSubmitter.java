/*
 * Sends a batch of additional-hours ELD events to the web service. Only after that call returns
 * does it flag each event as submitted and store it locally through AdditionalHoursDao, changing
 * the caller's event objects in place.
 */
package app.eld.mandate;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;

import java.io.IOException;
import java.util.List;

import app.data.dao.AdditionalHoursDao;
import app.logs.BaseController;
import app.logs.LogSession;
import splitcompat.EldDevice;

public class AdditionalHoursSubmitter extends BaseController {

    /**
     * Returns true only when both the upload and the local save finish. If the upload throws a
     * JsonSyntaxException or IOException, HandleException logs it, markAdditionalHoursSubmitted
     * never runs, and the result is false.
     */
    public boolean submitAdditionalHours(LogSession logSession, List<EmployeeLogEldEventAdditionalHours> eventAdditionalHoursList) {
        boolean success = false;
        RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper(new EldDevice(logSession));

        try {
            restWebServiceHelper.submitEmployeeLogEldEventAdditionalHours(eventAdditionalHoursList.toArray(new EmployeeLogEldEventAdditionalHours[]{}));

            markAdditionalHoursSubmitted(logSession, eventAdditionalHoursList);
            success = true;
        } catch (JsonSyntaxException e) {
            HandleException(e, "submitEmployeeLogEldEventAdditionalHours");
        } catch (IOException e) {
            HandleException(e, "submitEmployeeLogEldEventAdditionalHours");
        }

        return success;
    }

    public final void markAdditionalHoursSubmitted(LogSession logSession, List<EmployeeLogEldEventAdditionalHours> eventAdditionalHoursList) {

        // Every event is flagged before any is saved, so each save writes the submitted state; an
        // empty list saves nothing.
        for (EmployeeLogEldEventAdditionalHours eventHours : eventAdditionalHoursList) {
            eventHours.setSubmitted(true);
        }

        AdditionalHoursDao additionalHoursDao = new AdditionalHoursDao(logSession);
        for (EmployeeLogEldEventAdditionalHours eventHours : eventAdditionalHoursList) {
            additionalHoursDao.save(eventHours);
        }
    }
}
