/*
 * Closes out a driving period left open when the app stopped mid-drive. saveState writes the
 * latest end time, odometer, position, GPS time and uncertainty from the static state into private
 * shared preferences. recoverDrivingEvent takes a filled RecoveryState, reloads the driver, rule
 * set and log, and finds the open driving event. It then saves a closing duty-status event two
 * minutes past the last saved time, and each missing piece stops recovery with a RecoveryException
 * carrying a message.
 */
package app.recovery;

import app.rules.LogCopyType;
import android.content.Context;
import android.content.SharedPreferences;

import com.milafen.kmb.FailableFunctions;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.GpsLocation;

import app.data.dao.CodeLookupLoader;
import app.rules.EventCode;
import events.EventRecordOrigin;
import events.EventType;
import app.logcontroller.EmployeeLogControllerBase;
import app.logs.LogSession;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeRuleHelper;
import app.state.SessionState;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public final class CrashRecovery {

    public static SharedPreferences prefs;
    public static RecoveryState state;
    public static boolean recovering;
    /**
     * Holds what is needed to close a driving event: the driver, the log and event, and the last
     * known time and place. saveState persists only the time and location fields.
     */
    public static final class RecoveryState {

        // keys
        public String driverId;
        public String logSource;
        public long recoveryTimestamp;

        // driving event
        public String logDate;
        public String eventKey;

        // key timestamps
        public long endTimestamp;
        public long gpsTimestamp;

        // key forms of location
        public float uncertainDistance;
        public float odometer;
        public float latitude;
        public float longitude;
    }

    /**
     * Throws on null or on a zero-length String; every other value passes, so a String of one
     * space is accepted.
     */
    public static void requireValid(final Object value, final String errorMessage)
            throws RecoveryException {
        if (value == null) {
            throw new RecoveryException(errorMessage);
        } else if (value instanceof String && ((String) value).length() == 0) {
            throw new RecoveryException(errorMessage);
        }
    }

    /**
     * Lazily opens the private preferences file named CrashRecovery; SessionState.appContext must
     * be set before the first call.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = SessionState.appContext.getSharedPreferences("CrashRecovery", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Reads the static state without a null check, so it must be set first. apply() updates memory
     * at once and writes to disk in the background; endTimestamp is stored under the timestamp
     * key.
     */
    public static void saveState() {
        getPrefs().edit()
                .putLong("timestamp", state.endTimestamp)
                .putFloat("odometer", state.odometer)
                .putFloat("latitude", state.latitude)
                .putFloat("longitude", state.longitude)
                .putFloat("uncertain_dist", state.uncertainDistance)
                .putLong("gps_timestamp", state.gpsTimestamp)
                .apply();
    }

    /**
     * Works on the passed state, not the static field, and adds two minutes to its endTimestamp
     * and to a positive gpsTimestamp. A second call on the same object therefore moves the end two
     * more minutes. Every check runs before the ending log is modified.
     */
    public static void recoverDrivingEvent(RecoveryState state) throws RecoveryException {

        final Date timestamp = new Date(state.recoveryTimestamp);

        requireValid(state.driverId, "No driver ID recovered.");
        requireValid(state.logDate, "No log date recovered.");

        final LogSession session = new LogSession();
        session.driver = new CodeLookupLoader(session).queryItem(CodeLookupLoader.QUERY_BY_EMPLOYEE_ID, new String[]{state.driverId});

        new EmployeeRuleHelper();
        // The rule set must be applied here, because its time zone is read below for the timestamp
        // check and for parsing the log date.
        EmployeeRuleHelper.applyRuleToState(session, EmployeeRuleHelper.loadEmployeeRule(session));

        requireValid(session.driver, "User not found.");

        requireValid(DateFormats.toTimeZone(timestamp, session.ruleSet.getTimeZone()),
                "Could not move driving timestamp to proper timezone.");

        final TimeZone timeZone = session.ruleSet.getTimeZone();
        Date logDate;
        try {
            // Parsed as month/day/year in the rule set's time zone; on a parse error the exception
            // is logged and null falls through to the check below.
            logDate = DateFormats.getDateFormat("MM/dd/yyyy", timeZone).parse(state.logDate);
        } catch (ParseException e) {
            ErrorLogger.logUnhandled(e, new StringBuilder(), ": ", e, "DateUtility");
            logDate = null;
        }

        requireValid(logDate, "Could not parse log date.");

        final EmployeeLogControllerBase logController = ((AppContext) AppContext.getInstance()).getLogController();
        final EmployeeLog log = logController.loadLog(session, logDate);

        requireValid(log, "Log not found.");

        EmployeeLogEldEvent event = null;
        // Takes the first event whose ID equals eventKey and that is driving; an ID match that is
        // not driving is passed over.
        for (final EmployeeLogEldEvent candidate : log.getEventList()) {
            if (candidate.getEmployeeLogEldEventId().compareTo(state.eventKey) == 0 &&
                    candidate.isDriving()) {
                event = candidate;
                break;
            }
        }

        requireValid(event, "Could not find driving event.");

        // end driving two minutes after the last saved timestamp
        state.endTimestamp += 120000;

        // Example: a saved endTimestamp of 1,000,000 ms has become 1,120,000 ms here.
        final Date endTimestamp = new Date(state.endTimestamp);

        requireValid(endTimestamp, "Could not retrieve ending timestamp.");

        // Loaded for the end time, not for logDate, so the closing event goes on the log for the
        // moment driving ended, which may be a different log from the one holding the driving
        // event.
        final EmployeeLog endingLog = logController.loadLog(session, endTimestamp);

        requireValid(endingLog, "Ending log not found.");

        Date gpsDate = null;

        if (state.gpsTimestamp > 0L) {
            // The GPS time gets the same shift; a saved value of zero or less leaves gpsDate null
            // in the location.
            state.gpsTimestamp += 120000;
            gpsDate = new Date(state.gpsTimestamp);
            gpsDate = DateFormats.toTimeZone(gpsDate, session.ruleSet.getTimeZone());
        }

        // Copies tractor, trailer, shipment, unit and carrier details from the driving event so
        // the closing event matches it.
        final EmployeeLogEldEvent endStatus = new EmployeeLogEldEvent(new EventCode(4),
                EventType.DutyStatusChange,
                endTimestamp);
        endStatus.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
        endStatus.setRuleset(event.getRuleset());
        endStatus.setDriverId(state.driverId);
        // The odometer is the last saved reading (with no distance, it is the end odometer too).
        endStatus.setOdometer(state.odometer);
        endStatus.setTractorNumber(event.getTractorNumber(), false);
        endStatus.setTrailerNumber(event.getTrailerNumber());
        endStatus.setTrailerPlate(event.getTrailerPlate());
        endStatus.setShipmentInfo(event.getShipmentInfo());
        endStatus.setEobrSerialNumber(event.getEobrSerialNumber());
        endStatus.setUnitNumber(event.getUnitNumber());
        endStatus.setMotorCarrier(event.getMotorCarrier());
        endStatus.setCarrierAddress(event.getCarrierAddress());
        endStatus.setGpsLocationFromLocation(new GpsLocation(gpsDate, state.latitude, state.longitude), state.uncertainDistance, false);

        EmployeeLogControllerBase.initializeEvent(session, endStatus);

        endingLog.addEvent(endStatus);
        // The changed log is saved uncertified, as the active local copy.
        endingLog.setCertified(false);
        EmployeeLogControllerBase.saveLog(session, endingLog, LogCopyType.ACTIVE_LOCAL_LOG);

        ErrorLogger.log(String.format("Recovered from crash during driving event. Created On-Duty status to end Driving: %s",
                endStatus.formatLogDescription(session.driver.getNormalizedUsername())), false);
    }

    public static final class RecoveryException extends Exception {

        public RecoveryException(final String message) {
            mMessage = message;
        }

        public final String mMessage;
    }
}
