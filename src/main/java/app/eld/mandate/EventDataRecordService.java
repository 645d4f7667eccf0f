package app.eld.mandate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EventDataRecord;

import app.data.dao.EventDataRecordDatabase;
import app.logs.BaseController;
import app.state.SessionState;

import client.api.internal.AppSettingsLoader;

import java.io.IOException;
import java.util.List;

/**
 * Submits a batch of event data records read from one ELD for one employee (SubmitEventDataRecords)
 * and marks them submitted once the service took them.
 */
public final class EventDataRecordService extends BaseController {

    public final AppSettingsLoader settings;

    public EventDataRecordService(AppSettingsLoader settings) {
        this.settings = settings;
    }

    /** False when the post failed; the records then stay unsubmitted for the next run. */
    public boolean submitEventDataRecords(List<EventDataRecord> records) {
        try {
            RestWebServiceHelper helper = new RestWebServiceHelper();
            JsonObject batch = new JsonObject();
            // The service's grouping: SubmissionService batches records by serial number and employee.
            batch.addProperty("SerialNumber", records.get(0).getSerialNumber());
            batch.addProperty("EmployeeId", records.get(0).getEmployeeId());
            batch.add("EventDataRecords", helper.gson.toJsonTree(records));
            helper.postJson(String.format("%s/SubmitEventDataRecords", helper.baseUrl), batch.toString(), false);
        } catch (JsonParseException | IOException e) {
            HandleException(e, SessionState.getString(R.string.submiteventdatarecordstodmo));
            return false;
        }

        EventDataRecordDatabase dao = new EventDataRecordDatabase();
        for (EventDataRecord record : records) {
            record.setSubmitted(true);
            dao.save(record);
        }
        return true;
    }
}
