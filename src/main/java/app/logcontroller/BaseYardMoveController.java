package app.logcontroller;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;

import java.util.Date;

import app.datastore.EmployeeLogService;
import app.datastore.LogEventHandler;
import app.eventlog.DutyEvent;
import app.ixvivo.EobrEvent;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.rules.BusEvent;
import app.rules.DutyType;
import app.state.SessionState;

/**
 * Base of the special driving categories (yard move, hyrail, non-regulated). It is the LogEventHandler
 * the log screens and the submission service hold, and it maps the handler calls onto the category's
 * hooks. The yard move controller fills the yard move hooks; the other categories fill the generic
 * ones (flag, processing state, start and end of the category), whose default here falls back to the
 * yard move hook of the same slot.
 */
public abstract class BaseYardMoveController extends BaseController implements LogEventHandler {

    // ---- LogEventHandler ----

    @Override
    public DutyType getPeriod() {
        return getDutyType();
    }

    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        setFlag(visible);
    }

    @Override
    public boolean isBusy() {
        return isProcessing();
    }

    @Override
    public void setPaused(boolean paused) {
        setProcessing(paused);
    }

    @Override
    public boolean isReady() {
        return isYardMoveAllowed();
    }

    @Override
    public void handleSave(Date date, Location location, EmployeeLog employeeLog, boolean isMidnightTransition) {
        createYardMoveEvent(date, location, employeeLog, isMidnightTransition);
    }

    @Override
    public Date getDateOf(EmployeeLog employeeLog) {
        return getOccurrenceTime(employeeLog);
    }

    @Override
    public void handleBind(DutyEvent dutyEvent, Location location, EmployeeLog employeeLog) {
        handleDutyEvent(dutyEvent, location, employeeLog);
    }

    @Override
    public void handleRemove(EmployeeLog employeeLog, Location location, Date date) {
        onEventEnd(employeeLog, location, date);
    }

    @Override
    public void handleUpdate(BusEvent busEvent, Date date, Location location, EmployeeLog employeeLog, DutyEvent dutyEvent) {
        handleEngineEvent(busEvent, date, location, employeeLog, (EobrEvent) dutyEvent);
    }

    @Override
    public void handleChange(EmployeeLog employeeLog, Location location, Date date, boolean supressWarnings) {
        createYardMoveEndEvent(employeeLog, location, date, supressWarnings);
    }

    @Override
    public void handleNew(EmployeeLog employeeLog, Location location, Date date) {
        onEventStart(employeeLog, location, date);
    }

    @Override
    public void handleLocation(Location location, EmployeeLog employeeLog) {
        endYardMove(location, employeeLog);
    }

    @Override
    public void onStart() {
        recordYardMoveAtStart();
    }

    /** Leaving the screen drops the processing state; the category itself stays as it is. */
    @Override
    public void onStop() {
        setProcessing(false);
    }

    // ---- generic category hooks ----

    public DutyType getDutyType() {
        return getYardMoveStatus();
    }

    public boolean isEnabled() {
        return isYardMoveEnabled();
    }

    public void setFlag(boolean flag) {
        setYardMoveState(flag);
    }

    public boolean isProcessing() {
        return SessionState.getInstance().yardMoveInProgress;
    }

    public void setProcessing(boolean processing) {
        setYardMoveEnding(processing);
    }

    /** A category event starts the category when it is not running, else ends it. */
    public void handleDutyEvent(DutyEvent event, Location position, EmployeeLog log) {
        processEvent(event, position, log);
    }

    public void processEvent(DutyEvent event, Location position, EmployeeLog log) {
        Date timestamp = new Date(event.timestamp);
        if (isProcessing()) {
            onEventEnd(log, position, timestamp);
        } else {
            onEventStart(log, position, timestamp);
        }
    }

    /** Turns the category on and records its start on the log. */
    public void onEventStart(EmployeeLog log, Location position, Date timestamp) {
        setFlag(true);
        setProcessing(true);
        try {
            getLogService().storeLogLocation(log, timestamp, position, false);
        } catch (Throwable e) {
            HandleException(new Exception(String.format("Failed to record the start of %s at %s", getDutyType(), timestamp), e), "BaseYardMoveController");
        }
    }

    public void onEventEnd(EmployeeLog log, Location position, Date timestamp) {
        endYardMoveAt(log, position, timestamp);
    }

    /** Records the end of the category on the log. */
    public void recordStop(EmployeeLog log, Location position, Date timestamp) {
        try {
            getLogService().storeLog(log, position, timestamp, false);
        } catch (Throwable e) {
            HandleException(new Exception(String.format("Failed to record the end of %s at %s", getDutyType(), timestamp), e), "BaseYardMoveController");
        }
    }

    /** Turns the category off for the log's user. */
    public void finishLog(EmployeeLog log) {
        setFlag(false);
        ErrorLogger.logInfo(String.format("%s ended on the log of %s", getDutyType(), log == null ? null : log.getLogDate()), false);
    }

    // ---- yard move hooks ----

    public DutyType getYardMoveStatus() {
        return DutyType.YARDMOVE;
    }

    public boolean isYardMoveEnabled() {
        return SessionState.getInstance().isYardMoveEnabled();
    }

    public boolean isYardMoveAllowed() {
        return isEnabled();
    }

    public void setYardMoveState(boolean isEnabled) {
        SessionState.getInstance().setYardMoveEnabled(isEnabled);
    }

    public void setYardMoveEnding(boolean isEnding) {
        SessionState.getInstance().yardMoveInProgress = isEnding;
    }

    /** An ELD event: the category reacts only to its own duty events. */
    public void processEvent(EobrEvent eldEvent, Location location, EmployeeLog employeeLog) {
        if (isEnabled()) {
            processEvent((DutyEvent) eldEvent, location, employeeLog);
        }
    }

    /** A duty status change while the category runs ends it, unless it is an on-duty change. */
    public void handleEngineEvent(BusEvent vehicleEvent, Date eventDateTime, Location location, EmployeeLog employeeLog, EobrEvent eobrEvent) {
        if (isEnabled() && vehicleEvent != null && !vehicleEvent.isOnDuty()) {
            onEventEnd(employeeLog, location, eventDateTime);
        }
    }

    public void createOnDutyEvent(EmployeeLog employeeLog, Location location, Date changeTime) {
        onEventStart(employeeLog, location, changeTime);
    }

    public void createYardMoveEvent(Date occurrenceTime, Location location, EmployeeLog employeeLog, boolean isMidnightTransition) {
        onEventStart(employeeLog, location, occurrenceTime);
    }

    public void createYardMoveEndEvent(EmployeeLog employeeLog, Location location, Date occurrenceTime, boolean supressWarnings) {
        recordStop(employeeLog, location, occurrenceTime);
        if (!supressWarnings) {
            finishLog(employeeLog);
        }
        setProcessing(false);
    }

    public void startYardMove(EmployeeLog employeeLog, Location location, Date eventDateTime) {
        onEventStart(employeeLog, location, eventDateTime);
    }

    public void endYardMoveAt(EmployeeLog employeeLog, Location location, Date occurrenceTime) {
        recordStop(employeeLog, location, occurrenceTime);
        finishLog(employeeLog);
        setProcessing(false);
    }

    public void endYardMove(Location currentLocation, EmployeeLog employeeLog) {
        onEventEnd(employeeLog, currentLocation, getOccurrenceTime(employeeLog));
    }

    /** At screen start a category found running is ended at the current time at the last GPS fix. */
    public void recordYardMoveAtStart() {
        if (isEnabled()) {
            EmployeeLog employeeLog = SessionState.getInstance().currentLog;
            endYardMove(toLocation(SessionState.getInstance().lastGps), employeeLog);
        }
    }

    // ---- helpers ----

    /** The current home-terminal time, the time a category event on the log is recorded at. */
    public Date getOccurrenceTime(EmployeeLog employeeLog) {
        return getCurrentClockHomeTerminalTime();
    }

    /** A location at the GPS fix, named after the session's last location description. */
    public static Location toLocation(GpsLocation gps) {
        Location location = new Location();
        location.setName(SessionState.getInstance().locationDescription);
        location.setGpsInfo(gps);
        return location;
    }

    public static EmployeeLogService getLogService() {
        return ((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession();
    }

    /** Asks the driver, through the reader's duty dialog, whether the yard move has ended. */
    public void showEndYardMoveDialog(EobrEvent eldEvent, Location location, EmployeeLog employeeLog) {
        app.eld.EobrReader.getInstance().showExemptionPrompt(DutyType.YARDMOVE);
    }
}
