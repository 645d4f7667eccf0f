/*
 * Wraps an EobrReader so callers can read device status, identifiers, calibration values and event
 * dates without handling reader errors: most getters return a fallback (null, 0, 0.0 or a status
 * built from -1) when no reader is held or the read throws, logging the exception. Two static
 * helpers act on session state instead of the reader: submitEldEvent records an event of type 2 on
 * a log and returns the reloaded log, and setPositioningCompliance switches positioning compliance
 * on or off. ClearEldTask runs a device shutdown off the UI thread with a progress dialog and
 * reports the outcome in an alert.
 */
package app.eld.mandate;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

import app.eld.DutyPeriodTracker;
import app.eld.EobrReader;
import events.ClaimMode;
import events.EventType;
import events.DriverProvision;
import app.error2.ErrorCodeException;
import logging.Logger;
import app.logs.BaseController;
import app.logs.ProcessingException;
import app.rules.ComplianceType;
import app.rules.EngineStatus;
import app.state.SessionState;

public final class EobrController extends BaseController {
    /**
     * May be null; the getters and ClearEldTask check it before touching the device.
     */
    public final EobrReader eobr;

    /**
     * Uses the shared reader instance; the other constructor lets a caller supply its own.
     */
    public EobrController() {
        this(EobrReader.getInstance());
    }

    public EobrController(EobrReader eobr) {
        this.eobr = eobr;
    }

    public final String getDeviceIdentifier() {
        if (this.eobr != null) {
            try {
                return EobrReader.readSerialNumber();
            } catch (Exception e) {
                ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            }
        }
        return null;
    }

    /**
     * Returns null when no reader is held or the bundle's rc entry is non-zero. If getDeviceStatus
     * returns null, the getInt call throws inside the try, the error is logged and null is
     * returned.
     */
    public final Bundle getStatusBundle() {
        EobrReader eobrReader = this.eobr;
        if (eobrReader == null) {
            return null;
        }
        Bundle b = null;
        try {
            b = eobrReader.getDeviceStatus();
            if (b.getInt(SessionState.getString(R.string.rc)) != 0) {
                return null;
            }
        } catch (Exception e) {
            ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
        }
        return b;
    }

    public final String getDeviceVersion() {
        if (this.eobr != null) {
            try {
                return EobrReader.getReturnValue();
            } catch (Exception e) {
                ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            }
        }
        return null;
    }

    /**
     * Starts from a status built with -1, which the caller gets when no reader exists or
     * getStatusInfo throws.
     */
    public final EngineStatus getDeviceStatus() {
        EngineStatus statusInfo = new EngineStatus(-1);
        EobrReader eobrReader = this.eobr;
        if (eobrReader != null) {
            try {
                statusInfo = eobrReader.getStatusInfo();
            } catch (Exception e) {
                ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            }
        }
        return statusInfo;
    }

    /**
     * A failed read and a genuine code of 0 both return 0, so callers cannot tell them apart.
     */
    public final int getDeviceCode() {
        if (this.eobr != null) {
            try {
                return EobrReader.getStatusCode();
            } catch (Exception e) {
                ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            }
        }
        return 0;
    }

    /**
     * Reports EobrReader.getRecordCount(); 0 when no reader is held or the call throws.
     */
    public final int getDeviceMode() {
        if (this.eobr != null) {
            try {
                return EobrReader.getRecordCount();
            } catch (Exception e) {
                ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            }
        }
        return 0;
    }

    /**
     * Reports EobrReader.getFirmwareVersion(), or null on no reader or error.
     */
    public final String getDeviceSerial() {
        if (this.eobr != null) {
            try {
                return EobrReader.getFirmwareVersion();
            } catch (Exception e) {
                ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            }
        }
        return null;
    }

    /**
     * Reads the multiplier float from the calibration bundle and widens it to double; 0.0 when the
     * reader, the bundle or the key is missing. It has no catch, so exceptions from the reader
     * reach the caller.
     */
    public final double getMultiplier() {
        Bundle bundle;
        float f = 0.0f;
        EobrReader eobrReader = this.eobr;
        if (!(eobrReader == null || (bundle = eobrReader.getCalibrationBundle()) == null)) {
            int multiplierParam = R.string.multiplierparam;
            if (bundle.containsKey(SessionState.getString(multiplierParam))) {
                f = bundle.getFloat(SessionState.getString(multiplierParam));
            }
        }
        return (double) f;
    }

    /**
     * Divides the stored offset by 1.609344, the kilometres in a mile, and rounds to the nearest
     * whole number, e.g. 5.0 gives 3.107 and returns 3.0. A missing reader, bundle or key gives
     * 0.0.
     */
    public final float getOffsetMiles() {
        float round;
        Bundle bundle;
        EobrReader eobrReader = this.eobr;
        if (eobrReader == null || (bundle = eobrReader.getCalibrationBundle()) == null) {
            round = 0.0f;
        } else {
            int offsetParam = R.string.offsetparam;
            if (bundle.containsKey(SessionState.getString(offsetParam))) {
                round = (float) Math.round(bundle.getFloat(SessionState.getString(offsetParam)) / 1.609344f);
            } else {
                round = 0.0f;
            }
        }
        return round;
    }

    /**
     * When rc is 0 the returnvalue entry is read as epoch milliseconds; any other code goes to
     * checkReturnCode, and whatever it throws is caught and logged, so in both cases the method
     * ends by returning null.
     */
    public final Date getReturnDate() {
        EobrReader eobrReader = this.eobr;
        if (eobrReader != null) {
            try {
                BaseBundle event = eobrReader.getEventBundle();
                if (event != null) {
                    int code = event.getInt(SessionState.getString(R.string.rc));
                    if (code == 0) {
                        return new Date(event.getLong(SessionState.getString(R.string.returnvalue)));
                    }
                    EobrReader.checkReturnCode(code);
                }
            } catch (Exception e) {
                ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            }
        }
        return null;
    }

    /**
     * Builds an event of type 2 for the log's primary key at the current time, saves it in EditLog
     * claim mode with no driver provision, then reloads the current user's log for emplog's date
     * so the caller gets the saved state. Any Throwable from saving is logged with its stack trace
     * and rethrown in a RuntimeException, so no reload happens on failure.
     */
    public static EmployeeLog submitEldEvent(ComplianceService complianceService, EmployeeLog emplog) {
        Date date = DateFormats.currentDate();
        EmployeeLogEldEvent eventLog = new EmployeeLogEldEvent();
        eventLog.setLogKey((int) emplog.getPrimaryKey());
        eventLog.setEventType(EventType.fromValue(2));
        // Local date-time from the date's fields; dates before the epoch go through a calendar
        LocalDateTime eventTime;
        if (date.getTime() < 0L) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            eventTime = LocalDateTime.fromCalendarFields(calendar);
        } else {
            // Date counts years from 1900 and months from 0, hence the +1900 and +1; the
            // millisecond expression keeps the field within 0 to 999, e.g. a getTime() of 1500
            // gives 500.
            eventTime = new LocalDateTime(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(),
                    date.getMinutes(), date.getSeconds(), ((int) (date.getTime() % 1000L) + 1000) % 1000);
        }
        // Converts the local date-time back to a Date in the default time zone.
        eventLog.setEventDateTime(eventTime.toDateTime().toDate());
        try {
            complianceService.saveEldEvent(eventLog, DriverProvision.None, date, ClaimMode.EditLog);
        } catch (Throwable logEx) {
            Logger.logError("UnhandledCatch", logEx.getMessage() + ": " + Log.getStackTraceString(logEx));
            throw new RuntimeException(logEx);
        }
        return complianceService.getLogAtDate(SessionState.getInstance().getCurrentUser(), emplog.getLogDate());
    }

    /**
     * Enabling records a positioning-compliance malfunction at the current time if none is present
     * and sets the tracker's total duration to one hour; disabling refreshes the positioning
     * events and sets it to zero. The mandate controller is called even when the session has no
     * tracker; only the duration update is skipped.
     */
    public static void setPositioningCompliance(boolean positioningComplianceEnabled) {
        DutyPeriodTracker tracker = SessionState.getInstance().positionErrorAccumulator;
        long periodDuration = 0;

        if (positioningComplianceEnabled) {
            periodDuration = TimeUnit.HOURS.toMillis(1);
            ((AppContext) AppContext.getInstance()).getMandateController().recordMalfunctionIfAbsent(DateFormats.currentTimestamp(), ComplianceType.POSITIONING_COMPLIANCE);
        } else {
            ((AppContext) AppContext.getInstance()).getMandateController().refreshEvents(DateFormats.currentTimestamp(), ComplianceType.POSITIONING_COMPLIANCE);
        }

        if (tracker != null) {
            tracker.totalDuration = new Duration(periodDuration);
        }
    }

    /**
     * Inner class so the background step can use the outer reader and onPostExecute can call the
     * outer HandleException. The error field carries any failure from doInBackground to
     * onPostExecute, which AsyncTask runs on the UI thread afterwards.
     */
    public final class ClearEldTask extends AsyncTask<Void, String, Void> {
        public static final int DEFAULT_CODE = 0;
        public Exception error;
        public ProgressDialog progressDialog;
        public final String clearingMessage;
        public final String errorFormat;
        public final int errorTitleId;
        public final int successMessageId;
        public final int successTitleId;

        public ClearEldTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
            this.clearingMessage = SessionState.getString(R.string.msgclearingentireeld);
            this.errorTitleId = R.string.msgunabletocleareld;
            this.successTitleId = R.string.msgcleareld;
            this.successMessageId = R.string.msgsuccessfullyclearedeld;
            // Texts and resource ids are resolved when the task is built, before it runs.
            this.errorFormat = SessionState.getString(R.string.clearing_eld_failed);
        }

        @Override
        public final void onPreExecute() {
            this.progressDialog.setMessage(this.clearingMessage);
            this.progressDialog.show();
        }

        /**
         * Shuts the device down only when a reader is held and it is connectable; otherwise it
         * finishes without error and the success dialog follows. An ErrorCodeException becomes a
         * ProcessingException whose message embeds the error code, and every exception is stored
         * in error instead of being thrown.
         */
        @Override
        public final Void doInBackground(Void... params) {
            EobrReader eobrReader = EobrController.this.eobr;
            try {
                if (eobrReader != null) {
                    if (EobrReader.isConnectable()) {
                        String logTag = String.format("EOBR%s", eobrReader.getDeviceUnitId());
                        try {
                            EobrReader.shutdownDevice();
                        } catch (ErrorCodeException errorCode) {
                            throw new ProcessingException(String.format(this.errorFormat, errorCode.errorCode));
                        }
                    }
                }
            } catch (Exception ex) {
                this.error = ex;
            }
            return null;
        }

        @Override
        public final void onProgressUpdate(String... values) {
            // Expects two entries: a message, which also resets progress to 0, and a progress
            // number as text; an empty string skips either part, and non-numeric text makes
            // parseInt throw.
            if (!values[0].equals("")) {
                this.progressDialog.setMessage(values[0]);
                this.progressDialog.setProgress(DEFAULT_CODE);
            }
            if (!values[1].equals("")) {
                this.progressDialog.setProgress(Integer.parseInt(values[1]));
            }
        }

        /**
         * Dismisses the dialog, then shows either an error alert with the exception message after
         * passing it to HandleException, or a success alert. Any exception while doing so is
         * ignored, and the finally block drops the dialog reference in every outcome.
         */
        @Override
        public final void onPostExecute(Void aVoid) {
            try {
                if (this.progressDialog != null) {
                    if (this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                }
                if (this.error != null) {
                    EobrController.this.HandleException(this.error);
                    android.app.Activity activity = SessionState.getInstance().getActivity();
                    androidx.appcompat.app.AlertDialog.Builder errorDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    errorDialog.setTitle(this.errorTitleId);
                    errorDialog.setMessage(this.error.getMessage());
                    errorDialog.setPositiveButton("OK", new NoOpClickListener());
                    errorDialog.show();
                    return;
                }
                androidx.appcompat.app.AlertDialog.Builder successDialog = new androidx.appcompat.app.AlertDialog.Builder(SessionState.getInstance().getActivity());
                successDialog.setTitle(this.successTitleId);
                successDialog.setMessage(this.successMessageId);
                successDialog.setPositiveButton("OK", new NoOpClickListener());
                successDialog.show();
            } catch (Exception ex) {
                // ignored
            } finally {
                this.progressDialog = null;
            }
        }
    }
}
