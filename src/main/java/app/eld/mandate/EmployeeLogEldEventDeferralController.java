/*
 * Decides, creates and stores Canadian log deferral events for a driver's daily logs, and sends
 * them to the server. processLogForDeferral is the entry point: it reads yesterday's latest
 * deferral through getDeferralForLog. Depending on that event, it writes a day 3 event, a day 2
 * event copied from day 1, or a zeroed replacement for a day 1 that no longer qualifies, and adds
 * an alert to the session. Each new event comes from createDeferral and is stored through
 * EldEventDeferralDao; persistLogDeferral then uncertifies and saves the log that carries it.
 * submitDeferrals posts events and, once the send succeeds, stores them flagged as submitted.
 */
package app.eld.mandate;

import com.milafen.kmb.AppHelpers;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.ProxyBase;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.logs.NamedCode;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.rules.CddDeferral;
import app.rules.DeferralStatus;
import app.rules.LogCopyType;
import app.eld.EobrReader;
import app.state.SessionState;
import splitcompat.EldDevice;
import app.data.dao.EldEventDeferralDao;
import rules.DeferralCalculator;
import solretix.DeferralResult;
import app.data.compliance.EmployeeLogFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EmployeeLogEldEventDeferralController extends BaseController {

    public EmployeeLogEldEventDeferralController() {

    }

    /**
     * Attaching a deferral always clears the log's certification. When the log is the session's
     * active log (matched by primary key), the session's in-memory copy is replaced too, so the
     * active copy matches what is saved below.
     */
    public static void persistLogDeferral(LogSession session, EmployeeLog log, EmployeeLogEldEventDeferral deferral) {
        log.setCertified(false);
        log.attachDeferral(deferral);
        if (session.findActiveLog() != null && session.findActiveLog().getPrimaryKey() == log.getPrimaryKey()) {
            session.updateActiveLogs(log);
        }
        ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().saveLog(log);
    }

    /**
     * Looks the log up in the current session of the cached log service provider; callers treat a
     * null result as no log for that day.
     */
    public static EmployeeLog getLogForDate(Date date) {
        return ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().findLogByDate(date);
    }

    /**
     * Checks run in a fixed order and the first match wins: a non-deferrable ruleset on this log,
     * then this log marked as a day 2 deferral (type 2), then tomorrow's log marked as day 1 (type
     * 1). Only when none match does the calculator evaluate the pair, and a missing next-day log
     * skips the third check.
     */
    public static DeferralResult getDeferralStatus(EmployeeLog log) {
        EmployeeLog nextLog = getLogForDate(DateFormats.addDays(log.getLogDate(), 1));
        DeferralCalculator calc = new DeferralCalculator();
        calc.setLogs(log, nextLog);

        if (!DeferralCalculator.forLog(calc.currentLog).isDeferrable()) {
            return new DeferralResult(DeferralStatus.NonDeferrableRuleset, 0);
        }

        // For example, a deferrable log with deferral type 2 returns DayTwoDeferral with zero
        // time, even if the calculator would find deferrable time.
        boolean isDay2Deferral = calc.currentLog.getCanadaDeferralType().value == 2;
        if (isDay2Deferral){
            return new DeferralResult(DeferralStatus.DayTwoDeferral, 0);
        }

        if (nextLog != null && nextLog.getCanadaDeferralType().value == 1) {
            return new DeferralResult(DeferralStatus.TomorrowDayOneDeferral, 0);
        }
        
        return calc.evaluate();
    }

    /**
     * Builds an active, driver-entered CanadianDeferral event that is unsubmitted and stamped with
     * the current time and the ELD unit id. Callers set the status, event code and deferred time
     * afterwards.
     */
    public static EmployeeLogEldEventDeferral createDeferral(EmployeeLog log) {
        EmployeeLogEldEventDeferral newCddDeferralEvent = new EmployeeLogEldEventDeferral();
        // Each call draws a random UUID, so a replacement for an inactivated event gets an id of
        // its own.
        newCddDeferralEvent.setEmployeeLogEldEventDeferralId(UUID.randomUUID().toString());
        newCddDeferralEvent.setLogKey((int) log.getPrimaryKey());
        newCddDeferralEvent.setDriverOriginatorUserId(log.getEmployeeId());
        newCddDeferralEvent.setEventRecordStatus(EventStatus.Active);
        newCddDeferralEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
        newCddDeferralEvent.setEventType(EventType.CanadianDeferral);
        newCddDeferralEvent.setEventDateTime(DateFormats.currentDateTime());

        newCddDeferralEvent.setEobrSerialNumber(EobrReader.getInstance().getDeviceUnitId());
        newCddDeferralEvent.setSubmitted(false);
        return newCddDeferralEvent;
    }

    /**
     * Returns without doing anything unless all of these hold: log deferral is enabled in the trip
     * cache, every status in the session is flagged, the current log has no deferral yet,
     * yesterday's log exists and yesterday has a deferral event.
     */
    public final void processLogForDeferral(LogSession session, EmployeeLog currentLog) {
        if (!SessionState.getInstance().getTripCache().useLogDeferral) {
            return;
        }

        if (!session.allStatusesFlagged()) {
            return;
        }

        // An existing deferral on today's log ends processing, so calling this again after today
        // was handled creates no second event.
        EmployeeLogEldEventDeferral deferralForCurrLog = getDeferralForLog(currentLog.getPrimaryKey());
        if (deferralForCurrLog != null) {
            return;
        }

        // yesterday's log
        Date prevLogDate = DateFormats.addDays(currentLog.getLogDate(), -1);
        ProxyBase prevLog = EmployeeLogFacade.getDefaultInstance().findLogByDate(prevLogDate);

        if (prevLog == null) {
            // Only applies if we have a log for yesterday
            return;
        }

        // The variable is reused here to hold yesterday's deferral, not today's.
        deferralForCurrLog = getDeferralForLog(prevLog.getPrimaryKey());
        if (deferralForCurrLog == null) {
            return;
        }
        
        // yesterday was not deferred
        if(deferralForCurrLog.isNotDeferred()) {
            return;
        }
        
        // previous day was already deferred, this is currently a day 3 deferral
        if(deferralForCurrLog.isDeferred()) {
            // A deferred yesterday means today is handled as day 3 of the sequence.
            ErrorLogger.logMessage(String.format("EmployeeLogEldEventDeferralController -> processLogForDeferralCreationAndRevalidation - Day 2 Deferral has concluded successfully:%s", currentLog.getLogDate()), false);
            createDay3Deferral(session, currentLog);
            return;
        }

        // if above conditions are not satisfied, this is a deferral eligible prev log
        EmployeeLog prevLogForDayOne = getLogForDate(DateFormats.addDays(currentLog.getLogDate(), -1));
        EmployeeLogEldEventDeferral day1Deferral = getDeferralForLog(prevLogForDayOne.getPrimaryKey());

        DeferralResult reply = null;
        // If this log has no deferral, nothing more happens and no alert is added.
        if (day1Deferral != null) {
            DeferralCalculator calc = new DeferralCalculator();
            calc.setLogs(prevLogForDayOne, currentLog);

            // The deferral stands only if yesterday's ruleset is deferrable and today is eligible;
            // otherwise the result is NonDeferrableRuleset with zero time.
            if (DeferralCalculator.forLog(prevLogForDayOne).isDeferrable() && DeferralCalculator.forLog(currentLog).isEligible()) {
                reply = calc.evaluate();
                // The calculator's own status is discarded and only its time decides: a positive
                // time becomes DeferralAllowed, while zero or less becomes NoDeferrableTime.
                if (reply.time > 0) {
                    reply = new DeferralResult(DeferralStatus.DeferralAllowed, reply.time);
                } else {
                    reply = new DeferralResult(DeferralStatus.NoDeferrableTime, reply.time);
                }
            } else {
                reply = new DeferralResult(DeferralStatus.NonDeferrableRuleset, 0);
            }

            if (reply.status == DeferralStatus.DeferralAllowed) {
                // create or replace the day 2 deferral for the current log
                createOrUpdateDay2Deferral(session, currentLog, day1Deferral);
            }

            // createDay1Deferral resets yesterday's deferral type to 0 and replaces its event with
            // a zero-time copy.
            if (reply.status == DeferralStatus.NoDeferrableTime || reply.status == DeferralStatus.NonDeferrableRuleset) {
                // the current day 1 no longer qualifies, remove it
                createDay1Deferral(prevLogForDayOne, day1Deferral);
            }

            if (reply.status == DeferralStatus.DeferralAllowed) {
                // total of the deferred time and 600, split into hours and minutes
                long time = reply.time;
                // For example, a time of 90 gives 690, which splits into 11 hours and 30 minutes;
                // the message receives the raw time, then the hours, then the minutes.
                long totalMinutes = time + 600L;

                long hours = totalMinutes / 60L;
                long minutes = totalMinutes % 60L;
                String msg = String.format(SessionState.appContext.getString(R.string.msgdaytwodeferraltime), time, hours, minutes);
                session.addEntry(new NamedCode(R.string.msg_title_alert, msg));
            }

            // Only these two statuses get past this check, and the switch covers both, so msg is
            // always set by one of its cases.
            if (reply.status == DeferralStatus.NoDeferrableTime || reply.status == DeferralStatus.NonDeferrableRuleset) {
                String msg = "";
                switch (reply.status) {
                    case NoDeferrableTime:
                        msg = SessionState.getString(R.string.deferralForDayOneRemoveNoDeferrableTime);
                        break;

                    case NonDeferrableRuleset:
                        msg = SessionState.getString(R.string.deferralForDayOneRemovedIncompatibleRuleset);
                        break;
                }

                session.addEntry(new NamedCode(R.string.msg_title_alert, msg));
            }
        }
    }

    /**
     * Opens a DAO bound to the current user's session for each save.
     */
    public final void saveDeferral(EmployeeLogEldEventDeferral deferral) {
        LogSession session = getCurrentUser();
        EldEventDeferralDao dao = new EldEventDeferralDao(session);
        dao.saveDeferral(deferral);
    }

    /**
     * Transmits driver deferral event to server
     */
    public boolean submitDeferrals(LogSession session, List<EmployeeLogEldEventDeferral> deferrals) {

        // Returns true only when both the send and the local save finish without one of the caught
        // exceptions. On a JSON syntax or I/O failure, false is returned.
        boolean success = false;
        try {
            EldDevice device = new EldDevice(session);
            RestWebServiceHelper wsHelper = new RestWebServiceHelper(device);
            wsHelper.submitDeferrals(deferrals.toArray(new EmployeeLogEldEventDeferral[]{}));

            // Deferrals are marked as submitted only after the send call returns, so a failed send
            // leaves their stored submitted flags unchanged.
            saveSubmittedDeferrals(session, deferrals);

            success = true;
        } catch (JsonSyntaxException e) {
            HandleException(e, "submitEmployeeLogEldEventDeferrals");
        } catch (IOException e) {
            HandleException(e, "submitEmployeeLogEldEventDeferrals");
        }

        return success;
    }

    /**
     * Withdraws a day 1 deferral by resetting the log and writing a zeroed copy alongside the
     * inactivated original.
     */
    public final void createDay1Deferral(EmployeeLog day1Log, EmployeeLogEldEventDeferral day1Deferral) {
        EmployeeLogFacade logDb = EmployeeLogFacade.getDefaultInstance();

        // getDeferralStatus checks for types 2 and 1, so type 0 matches neither.
        day1Log.setCanadaDeferralType(new CddDeferral(0));
        logDb.saveLog(day1Log, LogCopyType.ACTIVE_LOCAL_LOG.code);

        LogEntryController ctrl = new LogEntryController();
        // When the controller's current log is this log, its in-memory copy is swapped for the
        // updated one, so later reads see type 0.
        if (ctrl.getCurrentLog().getPrimaryKey() == day1Log.getPrimaryKey()) {
            // refresh the in-memory current log
            ctrl.setCurrentLog(day1Log);
        }

        ArrayList<EmployeeLogEldEventDeferral> deferrals = new ArrayList<EmployeeLogEldEventDeferral>();

        // copy with no deferred off-duty time
        EmployeeLogEldEventDeferral offDutyDeferral = (EmployeeLogEldEventDeferral) day1Deferral.clone();
        // The clone is zeroed: its status, event code and deferred time are set to 0 and it is
        // flagged unsubmitted.
        offDutyDeferral.setOffDutyTimeDeferralStatus(0);
        offDutyDeferral.setEventCode(0);
        offDutyDeferral.setSubmitted(false);
        offDutyDeferral.setOffDutyTimeDeferred(0);      
        deferrals.add(offDutyDeferral);

        // mark the original as inactive-changed
        day1Deferral.setEventRecordStatus(EventStatus.InactiveChanged);
        // The original is kept but marked InactiveChanged and unsubmitted, and it is saved after
        // the copy in the same saveDeferrals call.
        day1Deferral.setSubmitted(false);
        deferrals.add(day1Deferral);

        EmployeeLogEldEventDeferral[] submit = new EmployeeLogEldEventDeferral[deferrals.size()];
        deferrals.toArray(submit);

        LogSession session = getCurrentUser();
        EldEventDeferralDao dao = new EldEventDeferralDao(session);
        dao.saveDeferrals(submit);
    }

    /**
     * Writes today's day 3 event. An existing deferral that is not deferred is kept unchanged. Any
     * other existing one is inactivated first, and then a fresh zero-status event dated at the
     * log's start is saved and attached to the log.
     */
    public final void createDay3Deferral(LogSession session, EmployeeLog currentLog) {
        EmployeeLogEldEventDeferral currDeferral = getDeferralForLog(currentLog.getPrimaryKey());

        // an existing deferral that is not deferred is left as it is
        if(currDeferral != null && currDeferral.isNotDeferred()) {
            return;
        }
        
        // inactivate the existing deferral
        if (currDeferral != null) {
            currDeferral.markInactiveChanged();
            currDeferral.setSubmitted(false);
            saveDeferral(currDeferral);

            ErrorLogger.logMessage(String.format("EmployeeLogEldEventDeferralController -> createDay3Deferral - Inactivated Day 3 Deferral Event for: %s", currentLog.getLogDate()), false);
        }

        EmployeeLogEldEventDeferral defaultDeferral = createDeferral(currentLog);
        // Dated at the log's start instead of the current time that createDeferral set.
        defaultDeferral.setEventDateTime(currentLog.getLogStartDate());
        defaultDeferral.setOffDutyTimeDeferralStatus(0);
        defaultDeferral.setEventCode(0);
        saveDeferral(defaultDeferral);
        
        // Also clears the log's certification and saves the log.
        persistLogDeferral(session, currentLog, defaultDeferral);
        ErrorLogger.logMessage(String.format("EmployeeLogEldEventDeferralController -> createDay3Deferral - Day 3 Deferral Event Created for: %s", currentLog.getLogDate()), false);
    }

    /**
     * Inactivates any event already on today's log, then saves and returns a new event that copies
     * day 1's deferred time.
     */
    public final EmployeeLogEldEventDeferral createOrUpdateDay2Deferral(LogSession session, EmployeeLog currentLog, EmployeeLogEldEventDeferral day1Deferral) {
        EmployeeLogEldEventDeferral currDeferral = getDeferralForLog(currentLog.getPrimaryKey());
        if (currDeferral != null) {
            currDeferral.markInactiveChanged();
            currDeferral.setSubmitted(false);
            saveDeferral(currDeferral);
            ErrorLogger.logMessage(String.format("EmployeeLogEldEventDeferralController -> createOrUpdateDay2Deferral - Inactivated Day 2 Deferral Event for: %s", currentLog.getLogDate()), false);
        }

        EmployeeLogEldEventDeferral day2DeferralEvent = createDeferral(currentLog);
        // A day 1 status of 1 maps to 2, and any other status maps to 0; for example, 1 gives 2,
        // while 0 or 2 gives 0.
        int status = day1Deferral.getOffDutyTimeDeferralStatus() == 1 ? 2 : 0;

        day2DeferralEvent.setOffDutyTimeDeferralStatus(status);

        // the event code follows the deferral status
        day2DeferralEvent.setEventCode(status);

        int deferredTime = day1Deferral.getOffDutyTimeDeferred();
        day2DeferralEvent.setOffDutyTimeDeferred(deferredTime);

        // The event is attached before it is saved; persistLogDeferral below attaches it again and
        // saves the log.
        currentLog.attachDeferral(day2DeferralEvent);
        saveDeferral(day2DeferralEvent);

        persistLogDeferral(session, currentLog, day2DeferralEvent);
        ErrorLogger.logMessage(String.format("EmployeeLogEldEventDeferralController -> createOrUpdateDay2Deferral - Day 2 Deferral Event Created for: %s", currentLog.getLogDate()), false);
        return day2DeferralEvent;
    }

    /**
     * Passes the key as a string argument to SELECT_LATEST_BY_LOG_KEY; callers treat null as no
     * deferral for that log.
     */
    public final EmployeeLogEldEventDeferral getDeferralForLog(long logKey) {
        LogSession session = getCurrentUser();
        EldEventDeferralDao dao = new EldEventDeferralDao(session);
        final String[] args = {String.valueOf(logKey)};
        return (EmployeeLogEldEventDeferral) dao.queryItem(EldEventDeferralDao.SELECT_LATEST_BY_LOG_KEY, args);
    }

    /**
     * Marks the deferrals as submitted and saves them
     */
    public final void saveSubmittedDeferrals(LogSession session, List<EmployeeLogEldEventDeferral> deferrals) {
        // All flags are set before any save, so every record saved here carries submitted = true.
        for (EmployeeLogEldEventDeferral deferral : deferrals) {
            deferral.setSubmitted(true);
        }
        EldEventDeferralDao dao = new EldEventDeferralDao(session);
        for (EmployeeLogEldEventDeferral offDutyDeferral : deferrals) {
            dao.saveDeferral(offDutyDeferral);
        }
    }

}
