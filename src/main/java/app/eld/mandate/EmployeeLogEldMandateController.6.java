package app.eld.mandate;
import android.text.TextUtils;

import com.google.android.play.core.assetpacks.w2_2;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.ProxyBase;

import app.eventlog.DutyContext;
import context.EngineHoursReading;
import context.HistoricalRecord;
import app.data.dao.EobrConfigJsonReader;
import app.data.dao.EventQuery;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.EmployeeLogFacade;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventTrigger;
import events.EventType;
import logging.Logger;
import app.logcontroller.EmployeeLogControllerBase;
import app.peltevia.EventSplitPlan;
import app.peltevia.EventValidator;
import app.logs.LogSession;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.rules.RulesetType;
import app.rules.UnidentifiedEventStatus;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class EmployeeLogEldMandateController extends EmployeeLogControllerBase {
    public boolean changed;
    public w2_2 packSession;
    public final EventValidator eventValidator = new EventValidator();

    /***
     * A log together with the event that was linked to it.
     */
    public final class LogEventPair {
        public final EmployeeLog log;
        public final EmployeeLogEldEvent event;

        public LogEventPair(EmployeeLog log, EmployeeLogEldEvent event) {
            this.log = log;
            this.event = event;
        }
    }

    @Override
    public void updateEvent(EmployeeLogEldEvent event, RulesetType oldRuleSet, RulesetType rs) {
        Logger.log("CanadianCycleChange", String.format("Starting cycle change processing eventTime: [%s] from ruleset: [%s] to new ruleset: [%s]", event.getEventDateTime().toString(), oldRuleSet.getName(), rs.getName()));

        // Start from the log of the event and walk forward day by day accumulating
        // off-duty minutes until the new cycle's reset threshold is reached or no
        // saved log is left.
        LogEventPair driverLogEvent = findOrCreateLogForEvent(SessionState.getInstance().getCurrentUser(), event.getEventDateTime(), event);
        EmployeeLogFacade employeeLogFacade = EmployeeLogFacade.getDefaultInstance();
        // The threshold is in minutes, so a ruleset with a 36-hour cycle reset gives 36 * 60 =
        // 2160 minutes.
        int newCycleResetMinutes = rs.getCycle().resetHours * 60;
        int currentOffDutyMinutes = 0;
        boolean hasReachedCycleReset = false;
        Date offDutyAccumulationDate = driverLogEvent.log.getLogDate();
        // The loop ends when a reset is reached or no saved log exists for the next date. Each
        // pass handles one log date and then advances by one day.
        while (!hasReachedCycleReset) {
            EmployeeLog currentLog = employeeLogFacade.findLogByDate(offDutyAccumulationDate);
            // stop at the end of the saved logs
            if (currentLog == null) {
                break;
            }

            Date cycleChangeDate = event.getEventDateTime();

            Logger.log("CycleChangeOnSingleLog", String.format("Processing log: [%s] cycleResetMinutes: [%s] currentOffDutyMinutes [%s] newRuleSetTypeEnum {%s} cycleChangeStart {%s}", currentLog.getLogDate().toString(), newCycleResetMinutes, currentOffDutyMinutes, rs.toString(), cycleChangeDate.toString()));
            List<EmployeeLogEldEvent> activesToSave = new ArrayList<>();
            int offDutyMinutesSinceLastLog = EmployeeLogEldUtils.getRemainingMinutes(currentLog, DateFormats.getTimeKeeper().toDate());
            int accumulatedOffDutyMinutes = currentOffDutyMinutes + offDutyMinutesSinceLastLog;
            Logger.log("CycleChangeOnSingleLog", String.format("offDutyMinutesAtStart [%s] currentAccumulatedOffDutyMinutes [%s]", offDutyMinutesSinceLastLog, accumulatedOffDutyMinutes));
            // When the reset is reached on this log, only the leading events with record origin 1
            // or 2 are converted. The first event with any other origin ends the scan.
            if (accumulatedOffDutyMinutes >= newCycleResetMinutes) {
                Logger.log("CycleChangeOnSingleLog", String.format("found a cycle reset"));

                // Only the leading events with record origin 1 or 2 are converted.
                for (EmployeeLogEldEvent dsEvent : currentLog.getDutyStatusEvents()) {
                    if (dsEvent.getRecordOrigin().code == 1 || dsEvent.getRecordOrigin().code == 2) {
                        RulesetType eventRuleSetType = dsEvent.getRuleset();
                        if (eventRuleSetType.isCanadian()) {
                            RulesetType compatibleRuleSetType = resolveProvisionStatus(eventRuleSetType, rs);
                            if (dsEvent.getRuleset().id != compatibleRuleSetType.id) {
                                List<EmployeeLogEldEvent> events = deactivateAndCloneEvent(dsEvent, compatibleRuleSetType);
                                activesToSave.addAll(events);
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Carrying the reached total forward makes the check below true, so this is the
                // last log processed.
                currentOffDutyMinutes = accumulatedOffDutyMinutes;
            } else {
                // A full day off duty keeps accumulating; otherwise the count
                // restarts from the off-duty time at the end of this log.
                int offDutyMinutesAtEnd = EmployeeLogEldUtils.getElapsedMinutes(currentLog);
                // 1440 is the number of minutes in a day. Only a whole day off duty adds to the
                // running count. For example, 1440 carried plus a full 1440-minute day gives 2880.
                // A shorter tail replaces the count.
                if (offDutyMinutesAtEnd >= 1440)
                    currentOffDutyMinutes = currentOffDutyMinutes + offDutyMinutesAtEnd;
                else
                    currentOffDutyMinutes = offDutyMinutesAtEnd;
                Logger.log("CycleChangeOnSingleLog", String.format("no cycle reset found, offDutyMinutesAtEnd [%s] currentAccumulatedOffDutyMinutes [%s]", offDutyMinutesAtEnd, currentOffDutyMinutes));

                // Convert the Canadian events from the cycle change onwards.
                for (EmployeeLogEldEvent dsEvent : currentLog.getDutyStatusEvents()) {
                    RulesetType eventRuleSetType = dsEvent.getRuleset();
                    // Only Canadian events at or after the event that triggered the change are
                    // converted. Earlier events on the same log keep their ruleset.
                    if (eventRuleSetType.isCanadian() && dsEvent.getEventDateTime().compareTo(cycleChangeDate) >= 0) {
                        RulesetType compatibleRuleSetType = resolveProvisionStatus(eventRuleSetType, rs);
                        if (dsEvent.getRuleset().id != compatibleRuleSetType.id) {
                            List<EmployeeLogEldEvent> events = deactivateAndCloneEvent(dsEvent, compatibleRuleSetType);
                            activesToSave.addAll(events);
                        }
                    }
                }
            }
            // This runs for every log visited, even when no event was converted on it.
            saveEventChanges((int) currentLog.getPrimaryKey(), activesToSave);
            if (currentOffDutyMinutes >= newCycleResetMinutes) {
                hasReachedCycleReset = true;
            }
            offDutyAccumulationDate = DateFormats.addDays(offDutyAccumulationDate, 1);
        }
    }

    @Override
    public void storeLogLocation(EmployeeLog log, Date now, Location loc, boolean force) {
        SessionState sessionState = SessionState.getInstance();
        // A location event is added only while a yard move is active. The force flag is passed
        // through unchanged.
        if (sessionState.isYardMoveActive())
            this.AddLogEvent(log, now, loc, null, 2, "Yard Move", null, false, force);
    }

    @Override
    public EmployeeLogEldEvent getEventAt(Date optionalCutoff) {
        EmployeeLogEldEvent activeEvent = new EmployeeLogEldEvent(optionalCutoff, 1, EventType.IntermediateLog);
        DutyContext ctxt = getEntryForDate(optionalCutoff);

        EngineHoursReading ehr = getEngineHoursAndDistance(ctxt, optionalCutoff);

        this.applyLocation(activeEvent, ehr, ctxt);
        this.setEventSpeed(ctxt, activeEvent);

        activeEvent.setUnidentifiedStatus(UnidentifiedEventStatus.LOCAL);

        activeEvent.setOdometer(null);
        this.setEventComment(ctxt, activeEvent);
        this.setEventLocation(ctxt, activeEvent);

        // The duty context and GPS fix are applied only when a context exists. The distance is set
        // only if the event needs a location.
        if (ctxt != null) {
            activeEvent.applyDutyContext(ctxt, false);

            GpsLocation gpsLoc = new GpsLocation(ctxt.latitude, ctxt.longitude, ctxt.accuracy);

            if (activeEvent.needsLocation()) {
                this.recordGpsFix(gpsLoc, activeEvent.getRuleset());

                activeEvent.setTotalDistance(gpsLoc.getDistanceMiles());
            }
        }

        applyPositioningCompliance(null, activeEvent);

        // Events created here get sequence -3, the same value createEventAt uses.
        activeEvent.setEventSequence(-3);
        this.setRelatedFlags(this.getCurrentUser(), null, activeEvent);

        // Passing a null log means only this event is saved.
        this.saveEvent(null, activeEvent, ctxt, "EmployeeLogEldMandateController.CreateIntermediateEventForUnassignedDrivingPeriod");

        return activeEvent;
    }

    @Override
    public void removeEvent(EmployeeLogEldEvent eldEvent) {
        // Positioning compliance is applied before the save, so the saved event carries its
        // result.
        this.applyPositioningCompliance(null, eldEvent);
        this.saveEvent(null, eldEvent, null, "EmployeeLogEldMandateController.SaveDriveOnOffUnassignedEvent");
    }

    public void updateLogForEvent(EmployeeLog log, EmployeeLogEldEvent event) {
        boolean shouldSave = false;
        // Because && binds tighter than ||, this holds when the log and the event are both
        // Canadian or both non-Canadian. Mixed pairs leave the log unchanged.
        if (log.getEffectiveRuleset().isCanadian() && event.getRuleset().isCanadian() || (!log.getEffectiveRuleset().isCanadian() && !event.getRuleset().isCanadian())) {
            if (log.getEffectiveRuleset().isOilfield() && !event.getRuleset().isOilfield()) {
                log.setOperatesSpecificVehiclesForOilfield(false);
                shouldSave = true;
            } else if (!log.getEffectiveRuleset().isOilfield() && event.getRuleset().isOilfield()) {
                log.setOperatesSpecificVehiclesForOilfield(true);
                shouldSave = true;
            }
            if (log.getEffectiveRuleset() == null || log.getEffectiveRuleset().id != event.getRuleset().id) {
                log.setRuleset(event.getRuleset());
                shouldSave = true;
            }
            // The log is written only if the oilfield flag or the ruleset actually changed.
            if (shouldSave)
                saveLogEvents(log);
        }
    }

    @Override
    public ArrayList getAllEvents() {
        LogSession user = SessionState.getInstance().getCurrentUser();
        EldDataSender evService = new EldDataSender(getEobrReader());
        String eobrId = evService.getEobrId();
        // When the sender has no EOBR id, the serial stored in the driver's EOBR configuration is
        // used if it is not empty.
        if (TextUtils.isEmpty(eobrId)) {
            EmployeeLogDataProxy<EobrConfiguration> eobrConfigJsonReader = new EobrConfigJsonReader();
            EobrConfiguration eobrConfig = eobrConfigJsonReader.queryItem(EobrConfigJsonReader.SELECT_FOR_DRIVER, new String[] { String.valueOf(user.driver.getPrimaryKey()) });
            if (eobrConfig != null && !TextUtils.isEmpty(eobrConfig.getEobrSerial()))
                eobrId = eobrConfig.getEobrSerial();
        }

        // Canadian rulesets look back 14 days, all others 7
        EmployeeLog log = SessionState.getInstance().currentLog;
        Date startDate = null;
        if (log.getEffectiveRuleset().isCanadian()) {
            startDate = DateFormats.addDays(log.getLogStartDate(), -14);
        } else {
            startDate = DateFormats.addDays(log.getLogStartDate(), -7);
        }

        Date endDate = DateFormats.getCurrentLogDate(user);

        ArrayList<EmployeeLogEldEvent> events = queryUnidentifiedEvents(user, eobrId, startDate, endDate);

        // sort so that latest dates are first
        Set<Date> dates = new LinkedHashSet<Date>();
        for (EmployeeLogEldEvent event : events) {
            dates.add(DateFormats.truncateTime(event.getEventDateTime()));
        }
        ArrayList<Date> dateArray = new ArrayList<Date>(dates);
        // Sorting ascending and then reversing puts the newest day first.
        Collections.sort(dateArray, Date::compareTo);
        Collections.reverse(dateArray);

        // The list holds distinct days, not events.
        return dateArray;
    }

    public void saveEventAndUnclaim(EventSplitPlan splitPlan) {
        try {
            EldEventFacade eldEventFacade = EldEventFacade.getDefault();
            // The plan must prepare its events before any of them are saved. Active events are
            // saved before split events.
            splitPlan.prepareEvents();
            for (EmployeeLogEldEvent saved : splitPlan.activeEvents)
                eldEventFacade.saveEvent(saved);
            for (EmployeeLogEldEvent split : splitPlan.splitEvents)
                eldEventFacade.saveEvent(split);
            LogSession user = this.getCurrentUser();
            Date startTime = splitPlan.getStartTime();
            EmployeeLog startDateLog = this.loadLog(user, startTime);
            if (startDateLog == null)
                startDateLog = EmployeeLogEldUtils.createLogForDate(user, startTime);

            // the changed log has to be certified again
            startDateLog.setCertified(false);

            this.setLogForUser(this.getCurrentUser(), startDateLog);
            // Session references are refreshed only when the start time actually falls inside the
            // loaded log's period.
            if (startDateLog.isDateInLogPeriod(splitPlan.getStartTime())) {
                this.refreshLogReferences(this.getCurrentUser(), splitPlan.getStartTime());
            }
            Boolean crossesDays = !DateFormats.isSameDay(splitPlan.getStartTime(), splitPlan.getEndTime());
            // A second log is touched only when start and end fall on different calendar days.
            if (crossesDays) {
                user = this.getCurrentUser();
                Date endTime = splitPlan.getEndTime();
                EmployeeLog endDateLog = this.loadLog(user, endTime);
                if (endDateLog == null)
                    endDateLog = EmployeeLogEldUtils.createLogForDate(user, endTime);

                // the changed log has to be certified again
                endDateLog.setCertified(false);

                this.setLogForUser(this.getCurrentUser(), endDateLog);
                if (endDateLog.isDateInLogPeriod(splitPlan.getEndTime())) {
                    this.refreshLogReferences(this.getCurrentUser(), splitPlan.getEndTime());
                }
            }
        } catch (Exception ex) {
            String message = String.format(
                    "%s failure to save event: {%s}",
                    "EmployeeLogEldMandateController.saveEventAndUnclaimUnidentifiedDriving", ex.getMessage());
            Logger.log("EmployeeLogEldMandateController.saveEventAndUnclaimUnidentifiedDriving", message);
            ErrorLogger.log(message, false);

            // throw on...
            throw ex;
        }
    }

    @Override
    public EmployeeLogEldEvent createEventAt(Date cutoff, HistoricalRecord data, EventTrigger action) {
        // The status code depends only on whether the trigger is DrivingEvent. Every other trigger
        // gets 4.
        int status = ((action == EventTrigger.DrivingEvent) ? 3 : 4);

        EmployeeLogEldEvent activeEvent = new EmployeeLogEldEvent(cutoff, status, EventType.DutyStatusChange);

        // The event time is taken from the record and replaces the cutoff passed to the
        // constructor.
        activeEvent.setEventDateTime(data.timestamp);

        EngineHoursReading ehr = getEngineHoursAndDistance(null, activeEvent.getEventDateTime());

        DutyContext ctxt = getEventsController();

        this.applyLocation(activeEvent, ehr, ctxt);

        // kilometres to miles
        float dv = data.distanceKm / 1.609344F;
        activeEvent.setDistanceMiles(dv);

        activeEvent.setOdometer(null);
        this.setEventLocation(ctxt, activeEvent);

        // Address, city, state and county are cleared. Only the trip location set above remains.
        activeEvent.setAddress(null);

        activeEvent.setCity(null);
        activeEvent.setState(null);
        activeEvent.setCounty(null);

        this.setEventComment(ctxt, activeEvent);


        activeEvent.setUnidentifiedStatus(UnidentifiedEventStatus.LOCAL);
        activeEvent.setEventSequence(-3);
        this.setRelatedFlags(this.getCurrentUser(), null, activeEvent);

        // The event is returned without being saved here.
        return activeEvent;
    }

    @Override
    public void resetSession() {
        SessionState sessionState = SessionState.getInstance();

        EmployeeLogEldEvent current = sessionState.currentLog.getDutyStatusChangeEvent();
        // Without a current duty-status change event, there is nothing to update.
        if (current == null)
            return;

        applyTripInformation(current, sessionState.getTripInformation(), this.getEventsController());
        EldEventFacade.getDefault().updateEvent(current, false);
    }

    /***
     * Marks the events related to the given event key as submitted.
     */
    public void markRelatedEventsAsSubmitted(long eventPrimaryKey, List splitPlans) {
        // A null or empty list of plans returns before any query.
        if (splitPlans == null || splitPlans.isEmpty())
            return;

        EldEventFacade eldEventFacade = EldEventFacade.getDefault();

        EmployeeLogDataProxy store = EldEventFacade.getDefault().getEventStore();
        String[] eventQuery = new String[] { String.valueOf(eventPrimaryKey) };
        // The related-event query runs outside the try block, so its failures propagate. Failures
        // while marking events are only handled.
        ArrayList<EmployeeLogEldEvent> siblings = store.queryList(EventQuery.RELATED_EVENTS, eventQuery);
        try {
            markEventsSubmitted(siblings, splitPlans, eldEventFacade);
        } catch (Exception ex) {
            this.HandleException(ex, "MarkRelatedEventsAsSubmitted");
        }
    }

    /***
     * Get the location and set it on the event
     */
    public void setEventLocation(DutyContext ctxt, EmployeeLogEldEvent event) {
        // Without a connectable EOBR or an enabled context, the trip location is cleared rather
        // than left from before.
        if (!getEobrReader().isConnectable() || ctxt == null || ! ctxt.isEnabled) {
            event.setTripLocation(null, false);
        } else {
            event.setTripLocation(SessionState.getInstance().locationProvider.getLocation(), false);
        }
    }

    /***
     * Saves the event, or the given log, then creates any follow-up event needed.
     */
    public void saveEvent(EmployeeLog log, EmployeeLogEldEvent evnt, DutyContext ctxt, String context) {
        try {
            // With no log, only the event is saved. With a log, the log's events are saved
            // instead, so the event must already be on that log.
            if (log == null)
                EldEventFacade.getDefault().saveEvent(evnt);
            else
                this.saveLogEvents(log);

            // The follow-up check runs after the save and receives the same log, event and
            // context.
            this.createEventIfNeeded(log, false, evnt, ctxt);
        } catch (Exception ex) {
            String message = String.format( "%s failure to save event: {%s}  EmployeeLogEldEvent: {%s}",
                    context, ex.getMessage(), evnt.toLogString());
            Logger.log(context, message);
            ErrorLogger.log(message, false);

            // throw on...
            throw ex;
        }
    }

    public boolean submitUnidentifiedEldEvents(LogSession session, List<EmployeeLogEldEvent> eldEvents) {
        boolean successful = true;
        try {
            EldEventFacade eldEventFacade = EldEventFacade.getInstance(session);
            List transmitResults = new RestWebServiceHelper().submitUnidentifiedEldEvents(eldEvents);
            // Events are marked only after the web service call has returned results.
            markEventsSubmitted(eldEvents, transmitResults, eldEventFacade);
        } catch (JsonSyntaxException e) {
            successful = false;
            this.HandleException(e, "SubmitUnidentifiedEldEvents");
        } catch (IOException e) {
            successful = false;
            this.HandleException(e, "SubmitUnidentifiedEldEvents");
        }

        return successful;
    }

    @Override
    public void setCurrentLog(EmployeeLog viewingLog) {
        EldEventFacade facade = EldEventFacade.getDefault();
        int viewingLogKey = (int) viewingLog.getPrimaryKey();
        EmployeeLogDataProxy store = facade.getEventStore();
        String sql = "select count(1) from EmployeeLogEldEvent where EventType = 4 AND LogKey = ?";
        // Counts the existing type-4 events on this log. The new event takes the next number,
        // capped at 9. For example, 0 existing gives 1, and 12 existing gives 9.
        int certificationCount = store.countItems(sql, new String[] { Integer.toString(viewingLogKey) });
        // the certification count is capped at 9
        if (certificationCount < 9)
            certificationCount++;
        else
            certificationCount = 9;

        EmployeeLogEldEvent historyItem = new EmployeeLogEldEvent(getCurrentClockHomeTerminalTime(), certificationCount, EventType.Certification);

        historyItem.setRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);

        ArrayList<String> comments = viewingLog.getDistinctEventNumbers();
        // The comment is the last distinct event number, or null when the log has none.
        String lastValue = (comments.size() > 0) ? comments.get(comments.size() - 1) : null;
        historyItem.setComment(lastValue);
        this.setRelatedFlags(this.getCurrentUser(), viewingLog, historyItem);
        historyItem.setTripInformation(viewingLog.getCurrentTripInformation());

        // add certification
        viewingLog.addEvent(historyItem);
        this.saveEvent(viewingLog, historyItem, null, "EmployeeLogEldMandateController.CreateCertificationEvent");

        // certify
        viewingLog.setCertified(true);
        saveLogEvents(viewingLog);
    }

    public void setRelatedFlags(LogSession user, EmployeeLog currentView, EmployeeLogEldEvent item) {
        HashSet<DataDiagnostic> activeStatuses = getActiveDutyStatuses(null, currentView, user);

        Set<DataDiagnostic> complianceStati = getComplianceStatusKeys(currentView, user);

        // The flags only record whether each set is non-empty, not which diagnostics are in it.
        boolean hasActiveStatuses = !activeStatuses.isEmpty();
        boolean hasComplianceKeys = !complianceStati.isEmpty();
        item.setHasActiveStatuses(hasActiveStatuses);
        item.setHasComplianceKeys(hasComplianceKeys);

    }

    /***
     * Reloads the log for the given date and puts it in place of the session's
     * cached current or previous log with the same key.
     *
     * @param user account
     * @param logDate the log date
     */
    public void refreshLogReferences(LogSession user, Date logDate) {
        EmployeeLog reference = this.loadLog(user, logDate);
        if (reference == null)
            return;

        ProxyBase currentLog = SessionState.getInstance().currentLog;
        // A cached log is replaced only when it has the same key as the reloaded one. If nothing
        // loads for the date, the session is left as is.
        if (currentLog != null && currentLog.getPrimaryKey() == reference.getPrimaryKey()) {
            SessionState.getInstance().currentLog = reference;

            // keep the user's current ruleset in step with the reloaded log
            if (SessionState.getInstance().getCurrentUser() != null && SessionState.getInstance().getCurrentUser().getCurrentStatus() != null) {
                // The user's current status follows the reloaded log's effective ruleset, compared
                // by id.
                if (reference.getEffectiveRuleset().id != SessionState.getInstance().getCurrentUser().getCurrentStatus().id) {
                    SessionState.getInstance().getCurrentUser().setCurrentStatus(reference.getEffectiveRuleset());
                }
            }
        }
        ProxyBase previousLog = SessionState.getInstance().previousLog;
        // The previous log is checked separately, so a matching current log does not stop this
        // replacement.
        if (previousLog != null && previousLog.getPrimaryKey() == reference.getPrimaryKey())
            SessionState.getInstance().previousLog = reference;
    }

    public void setEventComment(DutyContext ctxt, EmployeeLogEldEvent activeEvent) {
        // The comment becomes the device unit id only when the EOBR is connectable and the context
        // is enabled. Otherwise it is cleared.
        if (!getEobrReader().isConnectable() || ctxt == null || ! ctxt.isEnabled) {
            activeEvent.setComment(null);
        } else {
            activeEvent.setComment(getEobrReader().getDeviceUnitId());
        }
    }

    /***
     * If the event no longer lacks required data elements while the log still has an
     * active missing-data diagnostic, the latest such diagnostic is cleared when it
     * belongs to this event.
     * @param user
     * @param log
     * @param existingStatus
     */
    public void resolveDataDiagnosticMalfunction(LogSession user, EmployeeLog log, EmployeeLogEldEvent existingStatus) {
        Map<EventType, EventValidator.EventRule> rules = new HashMap<>();
        rules.put(EventType.DutyStatusChange, new EventValidator.DutyStatusRule());
        rules.put(EventType.IntermediateLog, new EventValidator.IntermediateLogRule());
        rules.put(EventType.ChangeInDriversIndication, new EventValidator.ChangeInDriversRule());
        rules.put(EventType.LoginLogout, new EventValidator.LoginLogoutRule());
        rules.put(EventType.EnginePowerUpPowerDown, new EventValidator.EnginePowerRule());
        rules.put(EventType.Malfunction_DataDiagnosticDetection, new EventValidator.MalfunctionRule());
        boolean isDriving = existingStatus.isDriving();
        DataDiagnostic dataDiagnostic = null;
        EventValidator.EventRule rule = rules.get(existingStatus.getEventType());
        if (rule != null) {
            if (!rule.isIncomplete(null, existingStatus)) {
                boolean incomplete = rule.validate(existingStatus, isDriving, null);
                dataDiagnostic = incomplete ? DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS : null;
            }
        }
        // The method stops here when the rule's validate call reports the event as incomplete. It
        // continues when no rule exists for the event type, when isIncomplete is true, or when
        // validate passes.
        boolean problemChecked = !(dataDiagnostic == DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS);
        if (!problemChecked)
            return;

        HashSet<DataDiagnostic> complianceStati = this.getActiveDutyStatuses(log.getLogStartDateTime(), log, user);
        boolean activeDdMalExists = complianceStati.contains(DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS);

        if (!activeDdMalExists)
            return;

        int currentLogKey = (int) log.getPrimaryKey();
        EldEventFacade eldEventFacade = EldEventFacade.getDefault();
        List<Integer> eventTypes = Arrays.asList(EventType.Malfunction_DataDiagnosticDetection.code);
        List<Integer> statTypes = Arrays.asList(EventStatus.Active.code);
        ArrayList<EmployeeLogEldEvent> eldEvents = eldEventFacade.getEventsByTypes(currentLogKey, eventTypes, statTypes );
        if (eldEvents.size() > 0) {
            for (int i = eldEvents.size() - 1; i >= 0; i --) {
                EmployeeLogEldEvent dDiagEvent = eldEvents.get(i);
                // Events are scanned from newest to oldest. The first active missing-data
                // diagnostic with record status 3 decides the outcome, and the method returns
                // whether or not that diagnostic belongs to this event.
                if (eldEvents.get(i).isActive() && eldEvents.get(i).getRecordStatus() == 3 && DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS.code.equals(eldEvents.get(i).getComplianceTypeCode())) {
                    // latest active missing-data diagnostic; clear it only if it belongs to this event
                    if (dDiagEvent.getRelatedEventKey() == existingStatus.getPrimaryKey()) {
                        DataDiagnostic datDiagnostic = DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS;
                        // The cleared event is stamped with the device clock's current time, not
                        // the time of the event being checked.
                        Date eventDateTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();
                        this.createDataDiagnosticClearedEvent(log, eventDateTime, datDiagnostic, existingStatus.getPrimaryKey());
                    }
                    return;
                }
            }
        }
    }

    @Override
    public ArrayList getEventsByFlag(boolean queryFlaggedEvents) {
        ArrayList<EmployeeLogEldEvent> events = null;
        if (queryFlaggedEvents) {
            EmployeeLogDataProxy store = EldEventFacade.getDefault().getEventStore();
            events = store.queryList(EventQuery.FLAGGED_EVENTS, new String[0]);
        } else {
            EmployeeLogDataProxy store = EldEventFacade.getDefault().getEventStore();
            events = store.queryList(EventQuery.UNFLAGGED_EVENTS, new String[0]);
        }
        // Flagged or unflagged events are passed through the team-driving reassignment step before
        // being returned.
        return getTeamDrivingReassignments(events);
    }


    @Override
    public EmployeeLogEldEvent createEventFromCycle(HistoricalRecord rec, EventTrigger action) {
        return createEventAt(rec.timestamp.toDate(), rec, action);
    }

    public void applyLocation(EmployeeLogEldEvent activeEvent, EngineHoursReading ehr, DutyContext ctxt) {
        // Engine hours and distance are set only when a reading exists and the EOBR and context
        // are available. Otherwise the event keeps its prior values.
        if (ehr != null && getEobrReader().isConnectable() &&
                ctxt != null && ctxt.isEnabled) {
            activeEvent.setEngineHours(ehr.hours);

            activeEvent.setEngineDistance(ehr.distance, false);
        }
    }

    public void updateLogDistance(EmployeeLogEldEvent currentStatus, EmployeeLogEldEvent drivingStart) {
        // Adjust the log's total distance by the change in driving distance.
        Float delta = null;
        if (currentStatus == null) {
            if (drivingStart.isDriving())
                delta = drivingStart.getDistance();
        } else {
            if (currentStatus.isDriving() && !drivingStart.isDriving()) {
                // leaving driving - subtract the current status
                if (currentStatus.getDistance() != null)
                    delta = currentStatus.getDistance() * -1;
            } else if (!currentStatus.isDriving() && drivingStart.isDriving()) {
                // starting to drive
                delta = drivingStart.getDistance();
            } else if (currentStatus.isDriving() && drivingStart.isDriving()) {
                // still driving
                float currentDistance = (drivingStart.getDistance() == null ? 0f : drivingStart.getDistance());
                float newDistance = (currentStatus.getDistance() == null ? 0f : currentStatus.getDistance());
                delta = currentDistance - newDistance;
            }
        }

        // A missing or zero delta leaves the log untouched. This covers the case where neither
        // status is driving.
        if (delta != null && delta != 0) {
            EmployeeLogFacade facade = EmployeeLogFacade.getDefaultInstance();
            Date now = drivingStart.getEventDateTime();
            // The log is chosen by the new event's time. If no log exists for that time, nothing
            // is saved.
            EmployeeLog formalLog = loadLog(SessionState.getInstance().getCurrentUser(), now);
            if (formalLog == null)
                return;

            float accumulated = formalLog.getTotalDistanceMiles();
            accumulated += delta;
            // The total is clamped so that a subtraction larger than the logged distance stores 0
            // rather than a negative value.
            if (accumulated < 0)
                accumulated = 0;
            formalLog.setTotalLogDistanceInMiles(accumulated);
            facade.saveLog(formalLog, 1);
        }
    }

    /***
     * Sets the speed from the context when it is positive and enabled; otherwise clears it.
     * @param context
     * @param event
     */
    public void setEventSpeed(DutyContext context, EmployeeLogEldEvent event) {
        // Zero or negative speeds are cleared, as are speeds from an unavailable device or
        // context.
        if (!getEobrReader().isConnectable() || context == null || ! (context.speed > 0) || ! context.isEnabled)
            event.setSpeed(null);
        else
            event.setSpeed(context.speed);
    }

    public void markPositioningEventsDone(Date presentationEndTime) {
        EldDataSender evService = new EldDataSender(getEobrReader());
        String eobrSerialNumber = evService.getEobrId();
        EmployeeLog currentLog = SessionState.getInstance().currentLog;
        DateTime endDateTime = currentLog.getLogEndDateTime();
        LogSession user = SessionState.getInstance().getCurrentUser();
        ArrayList<EmployeeLogEldEvent> complianceEvents = getMalfunctionEvents(null, endDateTime, user);
        EmployeeLogEldEvent compliantEvent = null;
        // The first positioning-compliance event with record status 1 sets the start of the range.
        // Without one, nothing is marked.
        for (EmployeeLogEldEvent dDiagComp : complianceEvents) {
            if (dDiagComp.getComplianceTypeCode().equalsIgnoreCase(ComplianceType.POSITIONING_COMPLIANCE.code)) {
                if (dDiagComp.getRecordStatus() == 1) {
                    compliantEvent = dDiagComp;
                    break;
                }
            }
        }
        if (compliantEvent == null) {
            return;
        }
        Date compStartDate = compliantEvent.getEventDateTime();
        user = SessionState.getInstance().getCurrentUser();
        EventQuery sessionedEventStore = EldEventFacade.getInstance(user).getEventStore();
        String[] args = new String[3];
        args[0] = eobrSerialNumber;
        // Both range bounds are formatted in the event store's time zone, so they match the stored
        // event times.
        args[1] = DateFormats.getDateFormat(sessionedEventStore.timeZone).format(compStartDate);
        args[2] = DateFormats.getDateFormat(sessionedEventStore.timeZone).format(presentationEndTime);
        ArrayList<EmployeeLogEldEvent> events = sessionedEventStore.queryList(EventQuery.EVENTS_WITHIN_RANGE, args);
        if (events.isEmpty()) {
            return;
        }

        // get the event stores for saving
        EldEventFacade eldEventFacade = EldEventFacade.getDefault();
        for (EmployeeLogEldEvent event : events) {
            // Events that already have a review date are skipped, so running this again does not
            // save them again.
            if (event.getReviewDate() != null) {
                continue;
            }
            // mark the event as reviewed
            event.markReviewed();
            eldEventFacade.saveEvent(event);
        }
    }

}
