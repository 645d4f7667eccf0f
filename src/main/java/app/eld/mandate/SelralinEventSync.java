/*
 * Records Selralin device data in local storage and uploads driver details.
 * saveSelralinEventRecords first stores one HOS message built from the motion state, then stores
 * each duty event linked to that message's key, dropping some type 3 events. The constructor takes
 * the connected device from EobrReader and refreshes the static fallback driver id from the
 * previous user. SendDriverTask posts a driver's code and name on a background thread.
 */
package app.eld.mandate;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinConnection;
import com.milafen.kmbapi.proxydata.EventRecordToSelralinEventRecordAdapter;
import com.milafen.kmbapi.proxydata.SelralinDriver;
import com.milafen.kmbapi.proxydata.SelralinEventRecord;
import com.milafen.kmbapi.proxydata.HosMessageToSelraLinHosDataAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

import app.data.compliance.Repository;
import app.data.dao.SelralinEventRecordDatabase;
import app.data.dao.HosMessageDao;
import app.eld.EobrReader;
import app.eventlog.DutyEvent;
import app.selralin.SelralinMotionState;
import app.state.SessionState;
import app.logs.BaseController;

/**
 * Stores Selralin HOS messages and duty event records locally, and submits driver details to the web
 * service.
 */
public final class SelralinEventSync extends BaseController {
    /**
     * Set only when EobrReader.device is a SelralinConnection at construction time; it is not
     * refreshed afterwards.
     */
    public SelralinConnection selralinDevice;
    /**
     * Static fallback shared by all instances. It is -1 until a constructor sees a previous user
     * whose driver id is not -1, and then holds the last such id. It is read only when there is no
     * previous user.
     */
    public static int defaultEventId;

    static {
        SelralinEventSync.defaultEventId = -1;
    }

    public SelralinEventSync() {
        super();
        this.selralinDevice = null;
        // The cast below runs only for a SelralinConnection; for any other device selralinDevice stays
        // null.
        if(SelralinEventSync.isSelralinDeviceConnected()) {
            EobrReader.getInstance().getClass();
            this.selralinDevice = (SelralinConnection)EobrReader.device;
        }

        if(SessionState.getInstance().previousUser != null && SessionState.getInstance().previousUser.profile.driverId != -1) {
            SelralinEventSync.defaultEventId = SessionState.getInstance().previousUser.profile.driverId;
        }
    }

    /**
     * Posts one SelralinDriver built from the code and name. It returns the service's result, or
     * false after HandleException on a JSON syntax or I/O error.
     */
    public final class SendDriverTask extends AsyncTask<Void, Void, Boolean> {
        public final String driverName;
        public final String driverCode;

        public SendDriverTask( final String driverCode, final String driverName){
            super();
            this.driverCode = driverCode;
            this.driverName = driverName;
        }
        @Override
        public final Boolean doInBackground(final Void... params) {
            final SelralinDriver driver = new SelralinDriver();
            driver.setDriverCode(this.driverCode);
            driver.setDriverName(this.driverName);
            boolean isSuccess = false;
            final RestWebServiceHelper restService = new RestWebServiceHelper();
            try {
                isSuccess = restService.submitSelralinDriver(driver);
            }
            catch (JsonSyntaxException exception1) {
                SelralinEventSync.this.HandleException(exception1);
                isSuccess = false;
            }
            catch (IOException e) {
                SelralinEventSync.this.HandleException(e);
                isSuccess = false;
            }
            return isSuccess;
        }
    }
    public static boolean isSelralinDeviceConnected() {
        EobrReader.getInstance().getClass();
        if(EobrReader.device == null) {
            return false;
        }
        EobrReader.getInstance().getClass();
        return EobrReader.device instanceof SelralinConnection;
    }
    public final void saveSelralinEventRecords(final String deviceSerialNumber, final ArrayList<DutyEvent> eventRecords, final SelralinMotionState motionState) {
        int appDriverId = 0;
        // A present previous user always supplies the id, even if that id is -1; otherwise the
        // static fallback is used.
        if(SessionState.getInstance().previousUser == null) {
            appDriverId = SelralinEventSync.defaultEventId;
        }
        else {
            appDriverId = SessionState.getInstance().previousUser.profile.driverId;
        }
        final HosMessageToSelraLinHosDataAdapter messageStatus = new HosMessageToSelraLinHosDataAdapter(motionState, appDriverId, deviceSerialNumber);
        final HosMessageDao hosMessageDao = new HosMessageDao();
        hosMessageDao.save(messageStatus);
        // Read after the save; every event record stored below is linked to this HOS message
        // through it.
        final Long hosRecordId = messageStatus.getPrimaryKey();
        for(final DutyEvent e : eventRecords) {
            boolean saveEvent = true;
            // Only type 3 events are filtered, and every other event is saved. A type 3 event is
            // dropped when elapsed hours reach 2.0, or when a type 3 record for the same serial
            // number and this app's version name (case ignored) already lies in the window before
            // it.
            if(e.eventType == 3) {
                final boolean last24HoursTimedOut = messageStatus.getElapsedHours() >= 2.0f;
                Date time = e.getTimestamp();
                if(messageStatus.getElapsedHours() > 0.0f) {
                    // The cast keeps whole hours, so 1.5 adds 1 hour and 0.8 adds none. Only the
                    // lookup window moves; the saved record is still built from e unchanged.
                    time = new DateTime(time).plusHours((int)messageStatus.getElapsedHours()).toDate();
                }
                // The window runs from one day before the shifted time to one second after it; a
                // shifted 11:00 searches from 11:00 the day before up to 11:00:01.
                final DateTime st = new DateTime(time).minusDays(1);
                final Date dayStartTime = st.toDate();
                final DateTime staken = new DateTime(time).plusSeconds(1);
                final Date dayStopTime = staken.toDate();

                SelralinEventRecord eventRecord;
                // Without a serial number no lookup runs, so only the elapsed-hours test can drop
                // the event.
                if(deviceSerialNumber == null) {
                    eventRecord = null;
                }
                else {
                    final Repository<SelralinEventRecord> selralinEventRecordRepository = new SelralinEventRecordDatabase();
                    eventRecord = selralinEventRecordRepository.queryItem(SelralinEventRecordDatabase.QUERY_BY_EVENT_TYPE_AND_RANGE, new String[] { deviceSerialNumber, Integer.toString(3), DateFormats.DATABASE_FORMAT.format(dayStartTime), DateFormats.DATABASE_FORMAT.format(dayStopTime) });
                }

                final boolean dayEventExists = eventRecord != null && eventRecord.getVersionName().equalsIgnoreCase(SessionState.getInstance().versionName);
                if(last24HoursTimedOut || dayEventExists) {
                    saveEvent = false;
                }
            }

            if(saveEvent) {
                final Repository<SelralinEventRecord> selralinEventRecordRepository = new SelralinEventRecordDatabase();
                final EventRecordToSelralinEventRecordAdapter eventRecordStatus = new EventRecordToSelralinEventRecordAdapter(e, appDriverId, deviceSerialNumber, hosRecordId);
                selralinEventRecordRepository.save(eventRecordStatus);
            }
        }
    }
}
