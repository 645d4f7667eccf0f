/*
 * Uploads locally stored trip records to the web service in batches and marks each sent batch as
 * submitted in TripRecordDatabase. submitTripRecords reads every record with status 2000 and
 * groups consecutive records that share a tractor and trailer number. It sends each group through
 * JsonSubmitter in requests of at most 250 records. SubmitTripRecordsTask runs that method on an
 * AsyncTask background thread and clears the shared submitInProgress flag when it ends, while
 * submitTripRecordList sends one caller-supplied list as a single request.
 */
package app.eld.mandate;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.proxydata.TripRecord;
import com.milafen.kmbapi.proxydata.TripRecordList;
import com.milafen.kmbapi.controller.utility.JsonSubmitter;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;

import app.data.dao.TripRecordDatabase;
import app.logs.BaseController;
import app.state.SessionState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TripRecordController extends BaseController {
    // Cleared when a submit task finishes.
    public static final AtomicBoolean submitInProgress = new AtomicBoolean(false);

    /**
     * The finally block resets submitInProgress whether submitTripRecords returns or throws.
     */
    public static final class SubmitTripRecordsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                return new TripRecordController().submitTripRecords();
            } finally {
                submitInProgress.set(false);
            }
        }
    }

    /**
     * Returns true once the query and the grouping loop finish, even if some batches failed to
     * send; failed batches are only reported and stay unsubmitted locally.
     */
    public boolean submitTripRecords()
    {
        boolean successfulWeb = false;
        boolean isWebServicesAvailable = getIsWebServicesAvailable();
        if (isWebServicesAvailable) {
            try {
                TripRecordDatabase db = new TripRecordDatabase();
                String recordStatus = String.valueOf(2000);

                // Only records whose status matches 2000 are read, and they are grouped in the
                // order the query returns them.
                ArrayList<TripRecord> trList = db.queryList(TripRecordDatabase.WHERE_STATUS, new String[]{recordStatus});
                JsonSubmitter trSubmitter = new JsonSubmitter(new RestWebServiceHelper());
                TripRecordList trl = null;

                if (trList.size() > 0) {
                    String prevTractorNumber = null;
                    String prevTrailerNumber = null;
                    ArrayList<TripRecord> submitList = null;

                    for (TripRecord tr : trList) {

                        // only submit records with same tractor/trailer IDs together
                        if (!tr.getTractorNumber().equalsIgnoreCase(prevTractorNumber) ||
                                !tr.getTrailerNumber().equalsIgnoreCase(prevTrailerNumber)) {

                            // The previous group is sent before a new one starts; a send error is
                            // reported and the loop continues with the next group.
                            if ((trl != null) && (submitList != null) && (submitList.size() > 0)) {
                                try {
                                    trl.tripRecords = submitList;

                                    trSubmitter.submit(trl);
                                    new TripRecordDatabase().markSubmitted(submitList);
                                } catch (JsonSyntaxException jsonSyntaxException) {
                                    HandleException(jsonSyntaxException, SessionState.getString(R.string.submittriprecordstodmo));
                                } catch (IOException ioException) {
                                    HandleException(ioException, SessionState.getString(R.string.submittriprecordstodmo));
                                }
                            }

                            // new tractor/trailer combination detected, must submit and reset
                            trl = new TripRecordList();
                            trl.setTrailerNumber(tr.getTrailerNumber());
                            trl.setEmployeeId(tr.getEmployeeId());
                            trl.setTractorNumber(tr.getTractorNumber());

                            submitList = new ArrayList<TripRecord>();

                            prevTractorNumber = tr.getTractorNumber();
                            prevTrailerNumber = tr.getTrailerNumber();
                        }

                        submitList.add(tr);

                        // max submit size reached, must submit
                        if (submitList.size() >= 250) {
                            try {
                                trl.tripRecords = submitList;
                                trSubmitter.submit(trl);
                                new TripRecordDatabase().markSubmitted(submitList);
                            } catch (JsonSyntaxException jsonSyntaxException) {
                                HandleException(jsonSyntaxException, SessionState.getString(R.string.submittriprecordstodmo));
                            } catch (IOException ioException) {
                                HandleException(ioException, SessionState.getString(R.string.submittriprecordstodmo));
                            }
                            // The next batch keeps the same tractor, trailer and employee ID, so
                            // it continues the same group.
                            trl = new TripRecordList();
                            trl.setTrailerNumber(tr.getTrailerNumber());
                            trl.setEmployeeId(tr.getEmployeeId());
                            trl.setTractorNumber(tr.getTractorNumber());

                            submitList = new ArrayList<TripRecord>();
                        }
                    }

                    // submit the remaining records
                    if ((trl != null) && (submitList != null) && (submitList.size() > 0)) {
                        try {
                            trl.tripRecords = submitList;
                            trSubmitter.submit(trl);
                            new TripRecordDatabase().markSubmitted(submitList);
                        }catch (JsonSyntaxException jsonSyntaxException) {
                            HandleException(jsonSyntaxException, SessionState.getString(R.string.submittriprecordstodmo));
                        } catch (IOException ioException) {
                            HandleException(ioException, SessionState.getString(R.string.submittriprecordstodmo));
                        }
                    }
                }

                successfulWeb = true;
            } catch (Exception e) {
                // A failure outside the per-batch catches, such as one from the query or a null
                // tractor or trailer number, ends submission and returns false.
                HandleException(e, SessionState.getString(R.string.submiteventrecordstodmo));
            }
        }

        // false when web services are unavailable or the query failed
        return successfulWeb;
    }


    /**
     * Submit the supplied list of TripRecords, using the first record's identifiers.
     *
     * @param trList the list of TripRecords
     * @return true if the trip records were submitted successfully, false otherwise
     */
    public boolean submitTripRecordList(List trList) {
        JsonSubmitter trSubmitter = new JsonSubmitter(new RestWebServiceHelper());

        boolean successfulWeb = false;

        try {
            TripRecordList trl = new TripRecordList();
            // The first record supplies the tractor, trailer and employee ID for the whole list,
            // so callers should pass a non-empty list of records that share them; an empty list
            // throws out of the method, since only JSON syntax and I/O errors are caught.
            trl.setTrailerNumber(((TripRecord)trList.get(0)).getTrailerNumber());
            trl.setEmployeeId(((TripRecord)trList.get(0)).getEmployeeId());
            trl.setTractorNumber(((TripRecord)trList.get(0)).getTractorNumber());

            trl.tripRecords = new ArrayList<TripRecord>(trList);

            trSubmitter.submit(trl);

            // Records are marked submitted only after submit returns without an exception.
            new TripRecordDatabase().markSubmitted(trList);

            successfulWeb = true;
        }
        catch (JsonSyntaxException jsonSyntaxException) {
            HandleException(jsonSyntaxException, SessionState.getString(R.string.submittriprecordstodmo));
        } catch (IOException ioException) {
            HandleException(ioException, SessionState.getString(R.string.submittriprecordstodmo));
        }

        return successfulWeb;
    }

}
