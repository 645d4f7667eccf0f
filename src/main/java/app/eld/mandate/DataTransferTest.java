/*
 * Runs the periodic check of the data transfer mechanism: it keeps a pending status row, asks the
 * mandate web service to act on that row's id, then saves the outcome, schedules the next due date
 * and raises or clears the data-transfer diagnostic or compliance event. Static fields hold the
 * shared state, so all instances see the same rows, intervals and in-progress flag. The
 * constructor sets the intervals, startTest loads or creates currentStatus, and finishTest saves
 * it, so that order is needed. While a transfer is out, a single-thread executor polls at the
 * check interval until finishTest shuts it down.
 */
package app.eld.mandate;

import android.content.Context;

import com.milafen.kmb.MultiActionRunnable;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.DataTransferMechanismStatus;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import app.data.dao.DataTransferDao;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.state.SettingsGroup;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import client.api.internal.AppSettingsLoader;
import app.logs.BaseController;
import app.logs.LogSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public final class DataTransferTest extends BaseController {
    /**
     * Newest completed row, taken from the head of the completed list in startTest and replaced by
     * saveStatus; getNextDueTime reads its transmitted date and success flag.
     */
    public static DataTransferMechanismStatus previousStatus;
    /**
     * Pending row for the test under way; null until startTest or saveStatus sets it, and
     * getLastTestTime falls back to the device clock while it is null.
     */
    public static DataTransferMechanismStatus currentStatus;
    /**
     * Static guard so only one test runs at a time across instances; set by startTest before the
     * web call or polling and cleared at the end of finishTest.
     */
    public static boolean inProgress;
    /**
     * Hours until the next test after a success; these defaults (168 and 24 hours, 900000 ms = 15
     * minutes) hold only until the constructor overwrites them.
     */
    public static int successIntervalHours = 168;//one week
    public static int failIntervalHours = 24;// hours
    public static int checkIntervalMillis = 900000;//15 min
    /**
     * Created lazily by startTest with one thread; finishTest shuts it down and nulls it so the
     * next startTest can create a fresh one.
     */
    public ScheduledExecutorService executor;

    public DataTransferTest() {
        // A stored SuccessHoursInterval preference wins over app settings, and the fail interval
        // is then derived as one seventh of it, e.g. 168 stored hours give 24 fail hours.
        if (SessionState.appContext.getSharedPreferences("DataTransferStatus", Context.MODE_PRIVATE).contains("SuccessHoursInterval")) {
            successIntervalHours = SessionState.appContext.getSharedPreferences("DataTransferStatus", Context.MODE_PRIVATE).getInt("SuccessHoursInterval", successIntervalHours);
            failIntervalHours = successIntervalHours / 7;
        } else {
            // Without the preference, day counts come from app settings (defaults 7 and 1) and are
            // turned into hours: 7 days give 168, 1 day gives 24.
            AppSettingsLoader loader = SessionState.getInstance().getAppSettings();
            int successDays = 7;
            if (loader.hasSettings()) {
                successDays = ((SettingsGroup) loader.settings).dataTransferMechanism.successDaysToNextTransfer.intValue();
            }
            successIntervalHours = successDays * 24;

            loader = SessionState.getInstance().getAppSettings();
            int failDays = 1;
            if (loader.hasSettings()) {
                failDays = ((SettingsGroup) loader.settings).dataTransferMechanism.failedDaysToNextTransfer.intValue();
            }
            failIntervalHours = failDays * 24;
        }

        // The polling delay is read from settings as milliseconds and passed straight to
        // scheduleWithFixedDelay, so a value of 900000 polls every 15 minutes.
        AppSettingsLoader loader = SessionState.getInstance().getAppSettings();
        if (loader.hasSettings()) {
            checkIntervalMillis = ((SettingsGroup) loader.settings).dataTransferMechanism.timerValue.intValue();
        } else {
            checkIntervalMillis = 900000;
        }


    }

    /**
     * Creates and persists a new unsuccessful pending row with a random UUID id; the given time
     * becomes its created date, which getLastTestTime later compares against now.
     */
    public static DataTransferMechanismStatus createStatus(Date currentTime) {
        DataTransferMechanismStatus status = new DataTransferMechanismStatus();
        status.setId(UUID.randomUUID().toString());
        status.setCreatedDate(currentTime);
        status.setSuccessful(false);
        DataTransferDao dao = new DataTransferDao();
        dao.save(status);

        return status;
    }

    /**
     * Maps the result onto events: on success an active diagnostic gets a cleared event and an
     * active compliance entry gets saveStatusChangeType2; on failure the diagnostic is raised for
     * 1 or 2 counted failures and saveStatusChangeType1 is recorded from 3 failures on. Each is
     * written only when the active sets show it is not already in that state, e.g. 3 failures with
     * the compliance entry already active writes nothing. Any exception is logged and swallowed so
     * finishTest carries on.
     */
    public static void reportTestResult(int failures, boolean success) {
        try {
            EmployeeLog log = SessionState.getInstance().currentLog;
            LogSession session = SessionState.getInstance().getCurrentUser();
            HashSet diagnostics = ((AppContext) AppContext.getInstance()).getEmployeeLogEldMandateController()
                    .getActiveDiagnostics(null, log, session);
            boolean hasDiagnostic = diagnostics.contains(DataDiagnostic.DATA_TRANSFER);
            Collection violations = ((AppContext) AppContext.getInstance()).getEmployeeLogEldMandateController()
                    .getActiveMalfunctions(log, session);
            boolean hasViolation = violations.contains(ComplianceType.DATA_TRANSFER_COMPLIANCE);
            EmployeeLogEldMandateController rulesController = ((AppContext) AppContext.getInstance())
                    .getEmployeeLogEldMandateController();

            if (success) {
                ErrorLogger.logMessage("Data Transfer Test - Finished with Success", false);
                if (hasDiagnostic) {
                    LogSession s = SessionState.getInstance().getCurrentUser();
                    Date currentTime = DateFormats.getCurrentDateTimeUtc();
                    EmployeeLog eldEventLog = rulesController.getLogAtDate(s, currentTime);
                    rulesController.createDataDiagnosticClearedEvent(eldEventLog, currentTime, DataDiagnostic.DATA_TRANSFER, 0L);
                }

                if (hasViolation) {
                    LogSession s = SessionState.getInstance().getCurrentUser();
                    Date currentTime = DateFormats.getCurrentDateTimeUtc();
                    EmployeeLog eldEventLog = rulesController.getLogAtDate(s, currentTime);
                    rulesController.saveStatusChangeType2(eldEventLog, currentTime, ComplianceType.DATA_TRANSFER_COMPLIANCE);
                }
            } else {
                ErrorLogger.logMessage("Data Transfer Test - Finished with Failure", false);
                // A failed result with a count of 0 falls through both checks, so nothing is
                // written.
                if (failures > 0 && failures < 3) {
                    if (!hasDiagnostic) {
                        LogSession s = SessionState.getInstance().getCurrentUser();
                        Date currentTime = DateFormats.getCurrentDateTimeUtc();
                        EmployeeLog eldEventLog = rulesController.getLogAtDate(s, currentTime);
                        rulesController.createDataDiagnosticEvent(eldEventLog, currentTime, DataDiagnostic.DATA_TRANSFER, 4L);
                    }
                }

                if (failures > 2) {
                    if (!hasViolation) {
                        LogSession s = SessionState.getInstance().getCurrentUser();
                        Date currentTime = DateFormats.getCurrentDateTimeUtc();
                        EmployeeLog eldEventLog = rulesController.getLogAtDate(s, currentTime);
                        rulesController.saveStatusChangeType1(eldEventLog, currentTime, ComplianceType.DATA_TRANSFER_COMPLIANCE);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logMessage("Unable to HandleDataDiagnosticEventCreation. Exception: " + e.getMessage(), false);
        }
    }

    /**
     * Completes the given row: its due date is now plus the success or fail interval, its
     * completed date comes from the device clock, and it is saved. A new pending row is then
     * created with that due date as its created date and becomes currentStatus, while the finished
     * row becomes previousStatus; e.g. a success at 10:00 with 168 hours gives a pending row
     * created for 10:00 seven days later.
     */
    public static void saveStatus(DataTransferMechanismStatus status, boolean success) {
        DateTime dueTimeDateTime;
        if (success) {
            dueTimeDateTime = new DateTime().plusHours(successIntervalHours);
        } else {
            dueTimeDateTime = new DateTime().plusHours(failIntervalHours);
        }
        status.setDueDate(dueTimeDateTime.toDate());
        status.setCompletedDate(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).getCurrentDate());
        status.setSuccessful(success);
        DataTransferDao dao = new DataTransferDao();
        dao.save(status);
        currentStatus = createStatus(status.getDueDate());
        previousStatus = status;

    }

    /**
     * Returns null when there is no completed row or it has no transmitted date; otherwise the
     * transmitted time plus three quarters of the matching interval, truncated to whole hours,
     * e.g. 168 hours gives 126 and 24 gives 18.
     */
    public static DateTime getNextDueTime() {
        DateTime dueTime = null;

        if (previousStatus != null && previousStatus.getTransmittedDate() != null) {
            DateTime scheduledTime = new DateTime(previousStatus.getTransmittedDate().getTime());
            if (previousStatus.isSuccessful()) {
                dueTime = scheduledTime.plusHours((int) (successIntervalHours * 0.75));
            } else {
                dueTime = scheduledTime.plusHours((int) (failIntervalHours * 0.75));
            }
        }

        return dueTime;
    }

    /**
     * Uses the pending row's created date, which saveStatus sets to the next due date, and falls
     * back to the device clock when there is no pending row.
     */
    public static DateTime getLastTestTime() {
        DateTime dueTime = null;

        if (currentStatus != null) {
            dueTime = new DateTime(currentStatus.getCreatedDate().getTime());
        } else {
            DeviceTimeKeeper timeKeeper = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
            dueTime = timeKeeper.getCurrentDateTime();
        }

        return dueTime;
    }

    /**
     * Ends a test: saves currentStatus with the result (creating the next pending row), counts
     * unsuccessful rows in the completed list, reports that count and stops polling. inProgress is
     * cleared and StatusChangedEvent posted after the try block, so an error inside it still frees
     * the next startTest.
     */
    public final void finishTest(boolean success) {
        try {
            saveStatus(currentStatus, success);

            int failures = 0;
            DataTransferDao dao = new DataTransferDao();
            // Every unsuccessful row in the completed list counts, whatever successes lie between
            // them.
            ArrayList<DataTransferMechanismStatus> previousValues = dao.fetchList(DataTransferDao.SELECT_COMPLETED, null);
            if (previousValues.size() > 0) {
                for (DataTransferMechanismStatus dataTransferMechanismStatus : previousValues) {
                    if (!dataTransferMechanismStatus.isSuccessful()) {
                        failures++;
                    }
                }
            }

            reportTestResult(failures, success);

            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        } catch (Throwable t) {
            ErrorLogger.logError("Error while getting Encompass Data Transfer Mechanism status data in post execute", t);
        }

        inProgress = false;

        org.greenrobot.eventbus.EventBus.getDefault().post(new StatusChangedEvent());
    }

    /**
     * Starts or resumes a test; it returns at once when there is no current user, no current log,
     * or a test already in progress.
     */
    public final void startTest(boolean ignoreDueTime) {
        if (SessionState.getInstance().getCurrentUser() == null) {
            return;
        }
        if (SessionState.getInstance().currentLog == null) {
            return;
        }

        if (inProgress) {
            return;
        }

        DataTransferDao dao = new DataTransferDao();
        // Reuses a pending row left in the database so an interrupted test is resumed; only when
        // none exists is a new one created at the device time.
        DataTransferMechanismStatus savedStatus = dao.queryItem(DataTransferDao.SELECT_PENDING, null);
        currentStatus = savedStatus;
        if (currentStatus == null) {
            DeviceTimeKeeper timeKeeper = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
            Date testTime = timeKeeper.getCurrentDate();
            currentStatus = createStatus(testTime);
        }

        ArrayList<DataTransferMechanismStatus> previousValues = dao.fetchList(DataTransferDao.SELECT_COMPLETED, null);
        if (previousValues.size() > 0) {
            // The first row of the completed list becomes previousStatus, which getNextDueTime
            // reads below.
            previousStatus = previousValues.get(0);
        }

        // A transmitted date on the pending row means the request has already gone out, so only
        // polling is resumed and no new web call is made.
        if (currentStatus.getTransmittedDate() != null) {
            inProgress = true;

            if (executor == null) {
                // One thread runs MultiActionRunnable with action 1 after each full check
                // interval, the first run one interval from now; the null check keeps a second
                // executor from being started.
                executor = Executors.newScheduledThreadPool(1);
                executor.scheduleWithFixedDelay(
                        new MultiActionRunnable(this, 1),
                        checkIntervalMillis,
                        checkIntervalMillis,
                        TimeUnit.MILLISECONDS);
            }
        } else {
            DeviceTimeKeeper timeKeeper = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
            DateTime now = timeKeeper.getCurrentDateTime();
            DateTime nextDueTime = getNextDueTime();
            // Skips the test while the next due time is still ahead, unless the caller forces it;
            // with no completed, transmitted row there is no due time and the check goes on.
            if (nextDueTime != null && nextDueTime.isAfter(now) && !ignoreDueTime) {
                return;
            }

            boolean webServiceAvailable = getIsWebServicesAvailable();
            // True when the pending row's created date has passed, e.g. a row created for next
            // Monday 10:00 counts only after that time.
            boolean isTimeForTest = getLastTestTime().isBefore(now);

            // Any one of the three is enough, so the test also runs when web services report
            // available even though the pending row is not yet due.
            if (isTimeForTest || webServiceAvailable || ignoreDueTime) {
                inProgress = true;

                boolean success = false;
                try {
                    RestWebServiceHelper wsh = new RestWebServiceHelper();
                    String statusId = currentStatus.getId();
                    // Success means only that executeGet returned without throwing; the GET goes
                    // to SetDataTransferMechanismStatus with the pending row's id, rewritten by
                    // toMandateServiceUrl.
                    String url = String.format("%s/SetDataTransferMechanismStatus?Id=%s", wsh.serviceUrl, statusId);
                    url = RestWebServiceHelper.toMandateServiceUrl(url);
                    wsh.executeGet(url, null);

                    success = true;
                } catch (Exception e) {
                    HandleException(e, SessionState.getString(R.string.setencompassdatatransfermechanismstatus));
                }

                org.greenrobot.eventbus.EventBus.getDefault().post(new StatusChangedEvent());

                // After a successful start the result arrives later through polling; a failed
                // start is closed at once as a failure, which saves it, counts failures and
                // reports them.
                if (success) {
                    ErrorLogger.logMessage("Data Transfer Test - Successfully Initiated", false);
                    if (executor == null) {
                        executor = Executors.newScheduledThreadPool(1);
                        executor.scheduleWithFixedDelay(
                                new MultiActionRunnable(this, 1),
                                checkIntervalMillis,
                                checkIntervalMillis,
                                TimeUnit.MILLISECONDS);
                    }
                } else {
                    ErrorLogger.logMessage("Data Transfer Test - Failed to Initiate", false);
                    finishTest(false);
                }
            }
        }
    }

    /**
     * Empty marker posted on the default EventBus after each start attempt and at the end of each
     * test.
     */
    public static final class StatusChangedEvent {

    }

}
