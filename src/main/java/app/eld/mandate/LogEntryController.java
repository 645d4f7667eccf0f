package app.eld.mandate;

import android.os.Bundle;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.GpsLocation;

import java.util.Date;
import java.util.List;

import app.data.dao.LocationCodeDao;
import app.data.dao.LogRemarkItemQuery;
import com.milafen.kmbapi.proxydata.LocationCode;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import app.logs.DutyStatusEvent;

import app.eld.EobrReader;
import app.logs.LogSession;
import app.rules.RulesetType;
import app.state.SessionState;

/**
 * The screens' entry point to the current log. The log work itself is the mandate controller's; this
 * class adds what the screens ask of it: the current and designated driver's logs, the team state, the
 * event waiting for the user's answer and the last odometer and GPS fix.
 */
public class LogEntryController extends EmployeeLogEldMandateController {

    /** The duty event a dialog holds until the user confirms it. */
    private static EmployeeLogEldEvent pendingEvent;

    public static void setPendingEvent(EmployeeLogEldEvent event) {
        pendingEvent = event;
    }

    public final EmployeeLogEldEvent getPendingEvent() {
        return pendingEvent;
    }

    /** The current log, loaded for the current user's day when none is set yet. */
    public final EmployeeLog getCurrentEmployeeLog() {
        EmployeeLog log = getCurrentLog();
        if (log == null && getCurrentUser() != null) {
            log = getLogForUser(getCurrentUser());
            setCurrentLog(log);
        }
        return log;
    }

    /** The designated driver's log, loaded for the driver's day when none is held yet. */
    public final EmployeeLog getDesignatedDriverLog() {
        SessionState state = SessionState.getInstance();
        if (state.designatedDriverLog == null && getCurrentDesignatedDriver() != null) {
            state.designatedDriverLog = getLogForUser(getCurrentDesignatedDriver());
        }
        return state.designatedDriverLog;
    }

    public final boolean isCurrentUser(LogSession user) {
        return isSameUser(user, getCurrentUser());
    }

    public final boolean isCurrentDesignatedDriver(LogSession user) {
        return isSameUser(user, getCurrentDesignatedDriver());
    }

    public final boolean isCurrentUserDriver() {
        return isCurrentDesignatedDriver(getCurrentUser());
    }

    /** Makes the user the designated driver and holds that driver's log. */
    public final void changeDesignatedDriver(LogSession user) {
        setCurrentDesignatedDriver(user);
        SessionState.getInstance().designatedDriverLog = user == null ? null : getLogForUser(user);
    }

    public final boolean isTeamDriving() {
        return SessionState.getInstance().teamDriving;
    }

    /** True when another user than the current one is logged in. */
    public final boolean isCoDriverLoggedIn() {
        List<LogSession> users = getLoggedInUserList();
        if (users == null) {
            return false;
        }
        for (LogSession user : users) {
            if (!isCurrentUser(user)) {
                return true;
            }
        }
        return false;
    }

    /** The duty status (ruleset) of the current user. */
    public final RulesetType getCurrentDutyStatus() {
        return getCurrentUser().currentStatus;
    }

    /** True when no location has been entered or read for the current position. */
    public final boolean isLocationUnknown() {
        String description = SessionState.getInstance().locationDescription;
        return description == null || description.trim().isEmpty();
    }

    public static GpsLocation getLastGpsLocation() {
        return SessionState.getInstance().lastGps;
    }

    /** The last odometer read from the ELD, else the last one recorded on the current log. */
    public static float getLastOdometer() {
        float odometer = EobrReader.getInstance().odometer;
        if (odometer >= 0) {
            return odometer;
        }
        EmployeeLogEldEvent event = lastEventWithOdometer();
        return event == null ? 0 : event.getOdometerMiles();
    }

    /** The last odometer recorded on the current log and its time, under the lasteobrodometer keys. */
    public static Bundle getLastOdometerBundle() {
        Bundle bundle = new Bundle();
        EmployeeLogEldEvent event = lastEventWithOdometer();
        if (event != null) {
            bundle.putFloat(SessionState.getString(com.milafen.kmbapi.R.string.lasteobrodometer), event.getOdometerMiles());
            bundle.putString(SessionState.getString(com.milafen.kmbapi.R.string.lasteobrodometertimestamp), event.getEventDateTime().toString());
        }
        return bundle;
    }

    /** Gives the ELD reader back the last recorded odometer, as the start of its odometer range check. */
    public static void restoreLastEobrOdometer() {
        EmployeeLogEldEvent event = lastEventWithOdometer();
        if (event != null) {
            EobrReader reader = EobrReader.getInstance();
            reader.odometer = event.getOdometerMiles();
            reader.rangeStart = event.getEventDateTime();
        }
    }

    /** Records the duty status change through the log service. */
    public final void processLogEvent(DutyStatusEvent event) {
        registerListener(event);
    }

    /** The user's log that holds the given time. */
    public final EmployeeLog getLogForDate(LogSession user, Date date) {
        return getLogAtDate(user, date);
    }

    public static boolean isDateBeforeLogStart(LogSession user, EmployeeLog log, Date date) {
        return date.before(log.getLogStartDate());
    }

    /** True when the time falls within the log's day. */
    public static boolean hasLogEntryAt(LogSession user, EmployeeLog log, Date date) {
        return log != null && date != null && !isDateBeforeLogStart(user, log, date)
                && !date.after(log.getLogEndDate());
    }

    /** The description of the log remark item with that name, or null when there is none. */
    public static String findRemarkDescription(String code) {
        LogRemarkItemQuery query = new LogRemarkItemQuery();
        for (LogRemarkItem item : query.queryList(LogRemarkItemQuery.ALL, null)) {
            if (item.getName() != null && item.getName().equalsIgnoreCase(code)) {
                return item.getDescription();
            }
        }
        return null;
    }

    /** The location the current user's location code stands for, or null when the code is unknown. */
    public static String lookupLocationCode(String code) {
        LogSession user = SessionState.getInstance().getCurrentUser();
        if (code == null || user == null || user.driver == null) {
            return null;
        }
        long userId = user.driver.getPrimaryKey();
        LocationCodeDao dao = new LocationCodeDao(userId);
        for (LocationCode item : dao.queryList(LocationCodeDao.selectByUserIdQuery, new String[]{String.valueOf(userId)})) {
            if (code.trim().equalsIgnoreCase(item.getCode())) {
                return item.getLocation();
            }
        }
        return null;
    }

    private static EmployeeLogEldEvent lastEventWithOdometer() {
        EmployeeLog log = SessionState.getInstance().currentLog;
        if (log == null || log.getEventList() == null) {
            return null;
        }
        EmployeeLogEldEvent last = null;
        for (EmployeeLogEldEvent event : log.getEventList()) {
            if (event.getOdometerMiles() != null && event.getEventDateTime() != null
                    && (last == null || event.getEventDateTime().after(last.getEventDateTime()))) {
                last = event;
            }
        }
        return last;
    }

    private static boolean isSameUser(LogSession user, LogSession other) {
        if (user == null || other == null) {
            return false;
        }
        if (user == other) {
            return true;
        }
        return user.driver != null && other.driver != null
                && user.driver.getPrimaryKey() == other.driver.getPrimaryKey();
    }

    /** The designated driver's current duty status and when it began, from the last duty status event of the driver's log. */
    public final app.logs.StatusChange getLastStatusChange() {
        EmployeeLog log = getDesignatedDriverLog();
        EmployeeLogEldEvent last = log == null ? null : log.getLastEvent();
        return last == null ? null : new app.logs.StatusChange(last.getEventDateTime(), last.getBusEvent());
    }

    /** The ruleset of the designated driver's last duty status event, else the log's ruleset. */
    public final RulesetType getLastRuleset() {
        EmployeeLog log = getDesignatedDriverLog();
        EmployeeLogEldEvent last = log == null ? null : log.getLastEvent();
        if (last != null && last.getRuleSet() != null) {
            return last.getRuleSet();
        }
        return log == null ? null : log.getRuleset();
    }

    /** The event set by setPendingEvent, for callers without a controller at hand. */
    public static EmployeeLogEldEvent pendingEvent() {
        return pendingEvent;
    }

    /** The newest device state the ELD reader reported (updateEobrState). */
    public static app.eld.EventState eobrState;

    public final void updateEobrState(app.eld.EventState state) {
        eobrState = state;
    }

    /**
     * Stores the remark on the event the remarks list made pending (an empty remark clears it) and
     * saves the event. Nothing happens without a pending event or a log.
     */
    public final void saveLogRemark(EmployeeLog log, String remark) {
        EmployeeLogEldEvent event = pendingEvent;
        if (event == null || log == null) {
            return;
        }
        event.setLogRemark(remark);
        event.logRemarkDateTime = remark.isEmpty() ? null : getCurrentClockHomeTerminalTime();
        app.data.compliance.EldEventFacade.getDefault().updateEvent(event, false);
    }
}
