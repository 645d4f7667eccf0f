package app.eld.mandate;

import com.google.gson.JsonParseException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EldEventUtility;
import com.milafen.kmbapi.controller.utility.WebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import com.milafen.kmbapi.proxydata.Location;
import app.rules.EventCode;
import events.EventStatus;
import events.EventType;
import app.eventlog.DutyContext;
import app.data.dao.AdditionalHoursDao;
import app.data.dao.EldEventCycleChangeDao;
import app.data.dao.EldEventDeferralDao;
import app.data.dao.EventOperatingZoneDao;
import app.data.dao.ProvisionsQuery;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.EmployeeLogFacade;
import app.logcontroller.EmployeeLogControllerBase;
import app.logs.BaseController;
import app.logs.LogSession;
import app.rules.ComplianceType;
import app.state.SessionState;
import webservice.WebServiceContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeeLogEldMandateController extends EmployeeLogControllerBase  {

    @Override
    public final ArrayList downloadAndFilterLogs(LogSession session, Date newestlogDate, Date oldestlogDate) {
        ArrayList result = super.downloadAndFilterLogs(session, newestlogDate, oldestlogDate);

        try {
            EmployeeLogWithProvisions provisions[] = new WebServiceHelper().getProvisionsByDateRange(session.driver.employeeId, newestlogDate, oldestlogDate);

            // Logs are cached per log date so each date is looked up once per provision batch. A
            // date with no local log maps to null, so the lookup runs again for every record on
            // that date.
            Map<Date, EmployeeLog> logMap = new HashMap<>();
            EmployeeLogFacade logFacade = EmployeeLogFacade.getDefaultInstance();
            for(EmployeeLogWithProvisions provision : provisions)
            {
                if(logMap.get(provision.getLogDate()) == null)
                {
                    logMap.put(provision.getLogDate(), logFacade.getLogByDate(provision.getLogDate()));
                }
                EmployeeLog log = logMap.get(provision.getLogDate());
                // Provisions whose log date has no local log are skipped and not saved.
                if (log != null)
                {
                    // The event id is resolved from the local log by the provision's event time
                    // before saving, so the stored row points at a local event.
                    provision.setEventId(findProvisionEventId(log, provision.getEventDateTime()));
                    ProvisionsQuery provisionQuery = new ProvisionsQuery();
                    provisionQuery.logKey = log.getPrimaryKey();
                    provisionQuery.save(provision);
                }
            }
        } catch (IOException e) {
            HandleExceptionAndThrow(e, "downloadEmployeeLogWithProvisions", "error downloading EmployeeLog with Provisions", "Error Downloading EmployeeLog with Provisions");
        }

        if (SessionState.getInstance().getTripCache().eldEventsEnabled)
        {
            if (SessionState.getInstance().getTripCache().canadianAdditionalHours) {
                BaseController additionalHoursController = new AdditionalHoursSubmitter();
                List<EmployeeLogEldEventAdditionalHours> additionalHours;
                try {
                    // Additional hours, and the three record types below, are requested for the
                    // logs the base download returned.
                    additionalHours = new WebServiceHelper(new WebServiceContext(session)).downloadAdditionalHours(result);
                } catch (JsonParseException | IOException e) {
                    additionalHoursController.HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadEmployeeLogEldEventAdditionalHours),
                            SessionState.getString(R.string.exception_webservicecommerror),
                            SessionState.getString(R.string.exception_serviceunavailable));
                    additionalHours = null;
                }
                // Same per-date cache as for provisions, filled through loadLog instead of the
                // facade. Records for dates without a local log are skipped.
                Map<java.util.Date, EmployeeLog> logMap = new HashMap<>();
                for (EmployeeLogEldEventAdditionalHours hours : additionalHours) {
                    if (logMap.get(hours.getLogDate()) == null) {
                        logMap.put(hours.getLogDate(), this.loadLog(session, hours.getLogDate()));
                    }
                    EmployeeLog log = logMap.get(hours.getLogDate());
                    EmployeeLogEldEventAdditionalHours update = null;
                    if (log != null) {
                        // The primary key is narrowed to int because the dao queries and setLogKey
                        // take an int key.
                        int logKey = (int) log.getPrimaryKey();
                        // A sequence number of -2 matches the stored row by its id. Any other
                        // value matches by log key and sequence number, and only that path can
                        // overwrite an existing row.
                        if (hours.getEventSequenceIDNumber() == -2) {
                            boolean isMal = false;
                            // The loop stops at the first duty status event whose record status is
                            // not 1.
                            for(EmployeeLogEldEvent event : log.getDutyStatusEvents()) {
                                if(event.getEventRecordStatus() != 1) {
                                    isMal = true;
                                    break;
                                }
                            }
                            // a log holding a non-active event rejects the change; it is still stored below
                            if(isMal) {
                                hours.setEventRecordStatus(EventStatus.InactiveChangeRejected);
                                hours.setSubmitted(false);
                            } else {
                                String id = hours.getEmployeeLogEldEventAdditionalHoursId();
                                EmployeeLogDataProxy<EmployeeLogEldEventAdditionalHours> additionalHoursDao = new AdditionalHoursDao(session);
                                update = additionalHoursDao.queryItem(AdditionalHoursDao.selectByLogKeyAndId, new String[]{String.valueOf(logKey), (id)});
                            }
                        } else {
                            Integer sequenceNumber = hours.getEventSequenceIDNumber();
                            EmployeeLogDataProxy<EmployeeLogEldEventAdditionalHours> dao = new AdditionalHoursDao(session);
                            update = dao.queryItem(AdditionalHoursDao.selectByLogKeyAndSequence, new String[]{String.valueOf(logKey), String.valueOf(sequenceNumber)});

                            // An active stored row with the same sequence is replaced in place by
                            // taking over its primary key and log key. An inactive match is left
                            // untouched, and because update is then non-null, the downloaded
                            // record is dropped.
                            if (update != null) {
                                if (update.isActive()) {
                                    hours.setPrimaryKey(update.getPrimaryKey());
                                    hours.setLogKey(update.getLogKey());
                                    new AdditionalHoursDao(session).save(hours);
                                }
                            }
                        }
                        // Only records with no stored match are inserted. This includes the
                        // rejected ones set above, whose update is still null.
                        if (update == null) {
                            hours.setLogKey(logKey);
                            new AdditionalHoursDao(session).save(hours);
                        }
                    }
                }
            }
            BaseController cycleChangeController = new CycleChangeSubmitter();
            List<EmployeeLogEldEventCycleChange> cycleChanges;
            try {
                cycleChanges = new WebServiceHelper(new WebServiceContext(session)).downloadCycleChanges(result);
            } catch (JsonParseException | IOException e) {
                cycleChangeController.HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadEmployeeLogEldEventCycleChanges),
                        SessionState.getString(R.string.exception_webservicecommerror),
                        SessionState.getString(R.string.exception_serviceunavailable));
                cycleChanges = null;
            }
            // A fresh cache per record type, so each type loads its logs independently.
            Map<java.util.Date, EmployeeLog> logMap = new HashMap<>();
            for (EmployeeLogEldEventCycleChange cycleChange : cycleChanges) {
                if (logMap.get(cycleChange.getLogDate()) == null){
                    logMap.put(cycleChange.getLogDate(), this.loadLog(session, cycleChange.getLogDate()));
                }
                EmployeeLog log = logMap.get(cycleChange.getLogDate());
                EmployeeLogEldEventCycleChange update = null;
                if (log != null) {
                    int logKey = (int)log.getPrimaryKey();
                    // Cycle changes, like operating zones, are only inserted when missing. A
                    // matching stored row is never overwritten.
                    if (cycleChange.getEventSequenceIDNumber() == -2)
                    {
                        String cycleChangeId = cycleChange.getEmployeeLogEldEventCycleChangeId();
                        EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> eldEventCycleChange = new EldEventCycleChangeDao(session);
                        update = eldEventCycleChange.queryItem(EldEventCycleChangeDao.SELECT_BY_LOG_KEY_AND_ID, new String[]{String.valueOf(logKey), String.valueOf((cycleChangeId))});
                    } else {
                        Date eventDateTime = cycleChange.getEventDateTime();
                        Integer eventSequenceNumber = cycleChange.getEventSequenceIDNumber();
                        EmployeeLogDataProxy<EmployeeLogEldEventCycleChange> eldEventCycleChange = new EldEventCycleChangeDao(session);
                        // The event time is formatted with the session's formatter, so it must be
                        // written the same way the stored rows were for the query to match.
                        update = eldEventCycleChange.queryItem(EldEventCycleChangeDao.SELECT_BY_LOG_KEY_DATE_SEQ, new String[]{String.valueOf(logKey), DateFormats.getFormatter(session).format(eventDateTime), String.valueOf(eventSequenceNumber)});
                    }
                    if(update == null) {
                        cycleChange.setLogKey(logKey);
                        new EldEventCycleChangeDao(session).save(cycleChange);
                    }
                }
            }

            // deferrals
            BaseController deferralController = new EmployeeLogEldEventDeferralController();
            List<EmployeeLogEldEventDeferral> deferrals;
            try {
                deferrals = new WebServiceHelper(new WebServiceContext(session)).downloadDeferrals(result);
            } catch (JsonParseException | IOException e) {
                deferralController.HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadEmployeeLogEldEventDeferrals),
                        SessionState.getString(R.string.exception_webservicecommerror),
                        SessionState.getString(R.string.exception_serviceunavailable));
                deferrals = null;
            }
            // Deferrals use the same per-date cache as the other record types.
            Map<Date, EmployeeLog> logMapD = new HashMap<>();
            for (EmployeeLogEldEventDeferral deferral : deferrals)
            {
                if (logMapD.get(deferral.getLogDate()) == null)
                    logMapD.put(deferral.getLogDate(), this.loadLog(session, deferral.getLogDate()));
                EmployeeLog log = logMapD.get(deferral.getLogDate());
                if (log != null)
                {
                    // The key stays long for the query and is narrowed to int only when set on the
                    // new deferral.
                    long logKey = log.getPrimaryKey();
                    Date eventDate = deferral.getEventDateTime();

                    EmployeeLogDataProxy<EmployeeLogEldEventDeferral> eldEventDeferral= new EldEventDeferralDao(session);
                    // Deferrals are matched on log key and event time only, with no sequence
                    // number. A second deferral at the same time on the same log is not stored.
                    EmployeeLogEldEventDeferral filter = eldEventDeferral.queryItem(EldEventDeferralDao.SELECT_BY_LOG_KEY_AND_DATE, new String[]{String.valueOf((logKey)), DateFormats.getFormatter(session).format(eventDate)});

                    if (filter == null)
                    {
                        deferral.setLogKey((int)log.getPrimaryKey());
                        new EldEventDeferralDao(session).save(deferral);
                    }
                }
            }

            BaseController operatingZoneController = new OperatingZoneSync();
            List<EmployeeLogEldEventOperatingZone> operatingZones;
            try {
                operatingZones = new WebServiceHelper(new WebServiceContext(session)).downloadOperatingZones(result);
            } catch (JsonParseException | IOException e) {
                operatingZoneController.HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadEmployeeLogEldEventOperatingZones),
                        SessionState.getString(R.string.exception_webservicecommerror),
                        SessionState.getString(R.string.exception_serviceunavailable));
                operatingZones = null;
            }
            Map<Date, EmployeeLog> logMapOZ = new HashMap<>();
            for (EmployeeLogEldEventOperatingZone operatingZone : operatingZones)
            {
                if (logMapOZ.get(operatingZone.getLogDate()) == null)
                    logMapOZ.put(operatingZone.getLogDate(), this.loadLog(session, operatingZone.getLogDate()));
                EmployeeLog log = logMapOZ.get(operatingZone.getLogDate());
                EmployeeLogEldEventOperatingZone filter = null;
                if (log != null)
                {
                    int logKey = (int) log.getPrimaryKey();

                    // Same matching as cycle changes: by id for -2, otherwise by log key,
                    // formatted event time and sequence number.
                    if (operatingZone.getEventSequenceIDNumber() == -2)
                    {
                        String id = operatingZone.getEmployeeLogEldEventOperatingZoneId();
                        EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> dao = new EventOperatingZoneDao(session);
                        filter = dao.queryItem(EventOperatingZoneDao.selectByLogKeyAndIdQuery, new String[]{String.valueOf(logKey), String.valueOf((id))});
                    } else {
                        Date eventDate = operatingZone.getEventDateTime();
                        Integer sequenceNumber = operatingZone.getEventSequenceIDNumber();
                        EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> dao = new EventOperatingZoneDao(session);
                        filter = dao.queryItem(EventOperatingZoneDao.selectByNaturalKeyQuery, new String[]{String.valueOf(logKey), DateFormats.getFormatter(session).format(eventDate), String.valueOf(sequenceNumber)});
                    }

                    if(filter == null)
                    {
                        operatingZone.setLogKey(logKey);
                        new EventOperatingZoneDao(session).save(operatingZone);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns when the given event's status ends: the timestamp of the first active duty status
     * event after it on the same log. If no later one exists, it returns the log date.
     */
    public final Date getActiveStatusChangeTime(LogSession session, EmployeeLogEldEvent event) {
        LogEventPair logEventPair = findOrCreateLogForEvent(session, event.getEventTimestamp(), event);
        Date oldestEvent = logEventPair.log.getLogDate();

        EmployeeLogEldEvent targetEvent = logEventPair.event;
        // Only active duty status change events of the event's own log are searched. Events on
        // later logs are not considered.
        ArrayList<EmployeeLogEldEvent> events = this.getEventsForLog(targetEvent.getEmployeeLogKey(), Arrays.asList(new Integer[]{EventType.DutyStatusChange.value}), Arrays.asList(new Integer[]{EventStatus.Active.value}));
        EmployeeLogEldEvent nextEvent = EldEventUtility.findFirstActiveEventAfter(targetEvent.getEventTimestamp(), events);
        if (nextEvent != null) {
            oldestEvent = nextEvent.getEventTimestamp();
        }

        return oldestEvent;
    }

    @Override
    public final void updateLocation(EmployeeLog log, Location location, Date latestGpsLogDate)
    {
        storeLog(log, location, latestGpsLogDate, false);
    }

    public final DutyContext getEventsController()
    {
        // Passes true to getDutyContext for the current user; the result is returned as is.
        return getCurrentUser().getDutyContext(true);
    }

    public final boolean hasOverlap(EmployeeLog log, ComplianceType complianceType)
    {
        // Checks the current user's log for an active change of the given compliance type, passing
        // false for the last flag.
        return isChangeActiveForLog(log, complianceType, getCurrentUser().getUserId(), false);
    }

    @Override
    public final void saveEventList(List<EmployeeLogEldEvent> eventList) {
        EldEventFacade.getDefault().saveEvents(eventList);
    }

    @Override
    public final void clearAll()
    {
        saveLoginLogoutEvent(new EventCode(2));
    }

    public final void refreshEvents(Date date, ComplianceType complianceType)
    {
        // Updates malfunction state for the logs from the given date for the current user, with
        // the same false flag as hasOverlap.
        updateMalfunctionForLogs(date, complianceType, getCurrentUser().getUserId(), false);
    }

    @Override
    public final void clearAllEvents()
    {
        saveLoginLogoutEvent(new EventCode(1));
    }

    /**
     * A log together with one of its events.
     */
    public final class LogEventPair {
        public final EmployeeLog log;
        public final EmployeeLogEldEvent event;
        public LogEventPair(EmployeeLog log, EmployeeLogEldEvent e) {
            this.log = log;
            this.event = e;
        }
    }

    /**
     * An event, its end event, and the start and end times.
     */
    public final class EventChangeResult {
        public final EmployeeLogEldEvent event;
        public final EmployeeLogEldEvent endEvent;
        public final Date start, end;

        public EventChangeResult(EmployeeLogEldEvent e, EmployeeLogEldEvent endEvent, Date start, Date end) {
            event = e;
            this.endEvent = endEvent;
            this.start = start;
            this.end = end;
        }
    }

    public enum OverlapResult
    {
        NO_OVERLAP,
        OVERLAP_SAME_SERIALNUMBER,
        OVERLAP_DIFFERENT_SERIALNUMBER,
    }
}
