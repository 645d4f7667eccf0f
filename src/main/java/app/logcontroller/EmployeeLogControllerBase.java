/*
 * Controller logic for a driver's daily hours-of-service logs. It reads and saves logs in the
 * local SQLite store through EmployeeLogFacade, downloads server copies and uploads local ones
 * through RestWebServiceHelper, rolls a log over into the next day, decides which ruleset changes
 * a driver may make, and turns GPS fixes into "distance, direction, city" descriptions. Many
 * methods share process-wide state in the SessionState singleton: the current, viewed and edited
 * log, the trip information, and the copilotStore slots that downloadLogs and submitLocalLogs
 * overwrite and then restore. DateFormats holds a global time zone that submitLocalLogs switches
 * for each log and then resets to the user's. syncWebServices runs the weekly-reset window and log
 * download first, then event claims, location codes, remarks and team-driving statuses.
 */
package app.logcontroller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.hos.rules.Cycle1Rule;
import app.hos.rules.Cycle2ResetRule;
import app.hos.rules.Cycle2Rule;
import app.hos.rules.ExtendedCycle1Rule;

import app.rules.BusEvent;
import app.rules.CddDeferral;
import app.rules.Jurisdiction;
import app.rules.LogCopyType;
import rules.RodsType;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;

import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import results.SubmitResult;
import app.logs.BaseController;
import app.logs.DutyStatusEvent;
import app.logs.ExemptionRuleResolver;
import app.logs.ProcessingException;
import app.logs.LogSession;
import app.datastore.LogEventHandler;
import app.eld.EobrReader;
import app.eld.mandate.AppContext;
import app.eld.mandate.Counters;
import app.eld.mandate.CycleChangeSubmitter;
import app.eld.mandate.DutyCalcEngine;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.EmployeeRuleHelper;
import app.eld.mandate.EobrConfigController;
import app.eld.mandate.ExemptLogConverter;
import app.eld.mandate.FailureController;
import app.eld.mandate.LocationCodeDownloader;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.OperatingZoneSync;
import app.eld.mandate.RemarkItemDownloader;
import app.eld.mandate.TeamDrivingController;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.compliance.LocationDatabase;
import app.data.compliance.Repository;
import app.data.dao.DatabaseQueryExecutor;
import app.data.dao.EldEventCycleChangeDao;
import app.data.dao.EventQuery;
import app.data.dao.EncompassUserTable;
import app.data.dao.EventDataRecordDatabase;
import app.data.dao.EventOperatingZoneDao;

import solretix.HoursTracker;
import solretix.RuleConfig;
import solretix.RulesetScope;

import app.eventlog.HistoricalRecord;

import app.eld.mandate.LocationCodeTable;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.calcengine.LogSummary;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.DeviceIdHelper;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.ExemptLogTypeBase;
import com.milafen.kmbapi.controller.utility.FailureReportComparator;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.controller.utility.SortOrderComparator;
import com.milafen.kmbapi.controller.utility.TeamDriverSortComparator;
import com.milafen.kmbapi.proxydata.DecodedLocation;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EmployeeLogReportRequest;
import com.milafen.kmbapi.proxydata.EventDataRecord;
import com.milafen.kmbapi.proxydata.FailureReport;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.KMBEncompassUser;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.MobileDevice;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.TeamDriver;
import com.milafen.kmbapi.proxydata.TripInformation;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import reports.DutyStatusRecord;
import summaries.LogSummaryBuilder;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Abstract base for the employee log controller. syncWebServices casts this to
 * EmployeeLogEldMandateController, and so does downloadAndFilterLogs for a downloaded log that has
 * no duty status event. A concrete subclass that is not that type throws ClassCastException on
 * those paths.
 */
public abstract class EmployeeLogControllerBase extends EldEventProvider {
    /**
     * Shared constant that isFlagged returns and that isValidUser negates to produce its success
     * value. Because it is final and holds Boolean.FALSE, isFlagged can only ever report false.
     */
    public final Boolean falseValue = Boolean.FALSE;

    public EmployeeLogControllerBase(EobrReader eobrReader) {
        super(eobrReader);
    }

    /**
     * Records a Canadian cycle change for the log. The latest existing cycle change record, if
     * there is one, is retired and replaced by an updated copy; otherwise a brand-new record is
     * built from the stored log. Both records are written together at the end, so the retired one
     * and its successor reach the store in the same saveAll call.
     */
    public static void createCycleChangeEvent(int logKey, Date newEventDate, EmployeeLogEldEvent newEvent, RulesetType ruleset) {
        List<EmployeeLogEldEventCycleChange> changes = new ArrayList<EmployeeLogEldEventCycleChange>();
        LogSession appController = new CycleChangeSubmitter().getCurrentUser();
        Repository<EmployeeLogEldEventCycleChange> eventDao = new EldEventCycleChangeDao(appController);

        // check for the current cycle change event for this log
        String logKeyString = String.valueOf((long) logKey);

        // Returns null when the log has no cycle change record yet, which selects the create-new
        // branch below.
        EmployeeLogEldEventCycleChange currentChangeEvent = eventDao.queryItem(EldEventCycleChangeDao.SELECT_LATEST_BY_LOG_KEY, new String[]{logKeyString});
        // if found, copy the existing event and mark the existing one as changed
        EmployeeLogEldEventCycleChange newChangeEvent;
        // The successor starts as a clone of the current record with a fresh annotation time. The
        // current record is marked InactiveChanged and flagged as not submitted, so its changed
        // status is stored and can be uploaded again alongside the new one.
        if (currentChangeEvent != null) {
            newChangeEvent = (EmployeeLogEldEventCycleChange) currentChangeEvent.clone();
            newChangeEvent.setAnnotationDateTime(DateFormats.getCurrentTime());
            newChangeEvent.setLogKey(logKey);

            currentChangeEvent.setEventRecordStatus(EventStatus.InactiveChanged);
            currentChangeEvent.setSubmitted(false);
            changes.add(currentChangeEvent);
        } else {
            // if not found, create a new event
            EmployeeLog logOfEvent = EmployeeLogFacade.getDefaultInstance().getLogByKey(logKey);
            // A first record takes its key and originating driver from the stored log, gets a
            // random UUID as its id, and is marked active and entered by the driver.
            newChangeEvent = new EmployeeLogEldEventCycleChange();
            newChangeEvent.setEmployeeLogEldEventCycleChangeId((UUID.randomUUID().toString()));
            newChangeEvent.setLogKey((int) logOfEvent.getPrimaryKey());
            newChangeEvent.setDriverOriginatorUserId(logOfEvent.getEmployeeId());
            newChangeEvent.setEventRecordStatus(EventStatus.Active);
            newChangeEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
            newChangeEvent.setEventType(EventType.CanadianCycleChange);

            TimeZone driversTimezone = SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone();
            // Computes the start of the log date in the driver's ruleset time zone. The event time
            // assigned after the branch replaces this value for both paths.
            newChangeEvent.setEventDateTime(new DateTime(logOfEvent.getLogDate(), DateTimeZone.forTimeZone(driversTimezone)).withTimeAtStartOfDay().toDate());

            newChangeEvent.setAnnotationDateTime(DateFormats.getCurrentTime());
            newChangeEvent.setEobrSerialNumber(EobrReader.getInstance().getDeviceUnitId());
        }

        // Cycle 2 maps to event code 2 with a 14-day cycle; every other ruleset maps to event code
        // 1 with a 7-day cycle. This applies to both cloned and new records, so a clone always
        // reflects the ruleset passed in.
        if (ruleset.isCycle2()) {
            newChangeEvent.setEventCode(2);
            newChangeEvent.setCycle(14);
        } else {
            newChangeEvent.setEventCode(1);
            newChangeEvent.setCycle(7);
        }

        // The serial is set again here so that a cloned record also carries the currently
        // connected device rather than the one it was first recorded on.
        newChangeEvent.setEobrSerialNumber(EobrReader.getInstance().getDeviceUnitId());
        newChangeEvent.setRuleSet(ruleset);
        String annotationString = newEvent.getEventComment();
        // The annotation text is the comment of the duty status event that triggered the change,
        // stamped with the current time.
        newChangeEvent.setAnnotation(DateFormats.getCurrentTime(), annotationString);
        newChangeEvent.setEventDateTime(newEventDate);
        changes.add(newChangeEvent);

        // The list holds the retired record first (when one existed) and the new record last.
        EmployeeLogEldEventCycleChange[] changesArray = new EmployeeLogEldEventCycleChange[changes.size()];
        changes.toArray(changesArray);

        LogSession user = new CycleChangeSubmitter().getCurrentUser();
        new EldEventCycleChangeDao(user).saveAll(Arrays.asList(changesArray));
    }

    /**
     * Builds and stores a new operating zone record for the log. Its position and location fields
     * come from newEvent, its key comes from the stored log, and its zone comes from the ruleset.
     * Unlike createCycleChangeEvent, earlier zone records are not looked up or retired.
     */
    public static void createOperatingZoneEvent(int logKey, Date newEventDate, EmployeeLogEldEvent newEvent, RulesetType ruleset) {
        BaseController operatingZoneSync = new OperatingZoneSync();

        EmployeeLog logOfEvent = EmployeeLogFacade.getDefaultInstance().getLogByKey(logKey);

        EmployeeLogEldEventOperatingZone newOperatingZoneEvent = new EmployeeLogEldEventOperatingZone();
        newOperatingZoneEvent.setEmployeeLogEldEventOperatingZoneId(UUID.randomUUID().toString());
        newOperatingZoneEvent.setLogKey((int) logOfEvent.getPrimaryKey());
        newOperatingZoneEvent.setDriverOriginatorUserId(logOfEvent.getEmployeeId());
        newOperatingZoneEvent.setEventRecordStatus(EventStatus.Active);
        newOperatingZoneEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
        newOperatingZoneEvent.setEventType(EventType.CanadianOperatingZone);
        // Initial event time; it is replaced by newEventDate once the zone is set.
        newOperatingZoneEvent.setEventDateTime(DateFormats.getCurrentTime());
        newOperatingZoneEvent.setAnnotationDateTime(DateFormats.getCurrentTime());
        newOperatingZoneEvent.setEobrSerialNumber(EobrReader.getInstance().getDeviceUnitId());

        // Checked in order: US gives 3, then South gives 1, then Canada gives 2, else 0. A ruleset
        // matching none of them falls through the switch with no case 0, so the event code and
        // operating zone stay at their defaults.
        int operatingZoneCode = ruleset.isUS() ? 3 : ruleset.isSouth() ? 1 : ruleset.isCanada() ? 2 : 0;
        switch (operatingZoneCode) {
            case 2:
                newOperatingZoneEvent.setEventCode(2);
                newOperatingZoneEvent.setOperatingZone(2);
                break;
            case 1:
                newOperatingZoneEvent.setEventCode(1);
                newOperatingZoneEvent.setOperatingZone(1);
                break;
            case 3:
                newOperatingZoneEvent.setEventCode(3);
                newOperatingZoneEvent.setOperatingZone(3);
                break;
        }
        newOperatingZoneEvent.setRuleSet(ruleset);
        newOperatingZoneEvent.setEventDateTime(newEventDate);
        newOperatingZoneEvent.setEventComment(newEvent.getEventComment());
        // Each of these branches passes the source value through unchanged, so a null latitude,
        // longitude or distance stays null on the zone record.
        if (newEvent.getLatitude() != null) {
            newOperatingZoneEvent.setLatitude(newEvent.getLatitude());
        } else {
            newOperatingZoneEvent.setLatitude(null);
        }
        if (newEvent.getLongitude() != null) {
            newOperatingZoneEvent.setLongitude(newEvent.getLongitude());
        } else {
            newOperatingZoneEvent.setLongitude(null);
        }
        if (newEvent.getDistanceSinceLastCoordinates() != null) {
            newOperatingZoneEvent.setDistanceSinceLastCoordinates(newEvent.getDistanceSinceLastCoordinates());
        } else {
            newOperatingZoneEvent.setDistanceSinceLastCoordinates(null);
        }
        newOperatingZoneEvent.setDriversLocationDescription(newEvent.getDriversLocationDescription());
        // Replaces the originator taken from the stored log with the one on the triggering event.
        newOperatingZoneEvent.setDriverOriginatorUserId(newEvent.getDriverOriginatorUserId());
        newOperatingZoneEvent.setGeoLocation(newEvent.getGeolocation());
        newOperatingZoneEvent.setLatLonStatusCode(newEvent.getLatitudeStatusCode());
        // Debug trace written before saving, so the primary key shown is whatever the new object
        // holds before persistence.
        Logger.debug("OperatingZoneForLog", String.format("New event key: [%d] time: [%s] operatingZone: [%s] location: [%s] annotation: [%s]", newOperatingZoneEvent.getPrimaryKey(), newOperatingZoneEvent.getEventDateTime().toString(), newOperatingZoneEvent.getOperatingZone(), newOperatingZoneEvent.getDriversLocationDescription(), newOperatingZoneEvent.getEventComment()));

        // The session comes from an OperatingZoneSync instance and scopes the DAO that saves the
        // single record.
        LogSession am = operatingZoneSync.getCurrentUser();
        new EventOperatingZoneDao(am).save(newOperatingZoneEvent);
    }

    @Override
    public final boolean hasUnsentEvents() {
        // Reports unsent data by asking whether the device configuration is stale; no event tables
        // are inspected here.
        return new EobrConfigController().isConfigurationStale();
    }

    /**
     * Picks how many days back to refresh from the server, downloads and stores those logs, then
     * fetches edit information for the downloaded dates. The window ends at the start of today in
     * the session's ruleset time zone.
     */
    public final void checkWeeklyResetAndSync(LogSession appController) {
        Date currentDate = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), appController.ruleSet);
        Date hoursCheckStartDate = DateFormats.addDays(currentDate, -7);
        if (appController.getCurrentStatus().isCycle2()) {
            // Cycle 2 always uses a 14-day window. The US branch below runs only when the current
            // status is US and adjustDate finds no earlier used weekly reset.
            hoursCheckStartDate = DateFormats.addDays(currentDate, -14);
        } else if (appController.getCurrentStatus().isUS() && adjustDate(currentDate) == null) {
            // grab the latest weekly reset of the user's active logs
            DatabaseQueryExecutor store = EmployeeLogFacade.getDefaultInstance().getLogStore();
            LogSession owner = store.session;
            // Binds the primary key of the store session's driver, so the query reads that
            // driver's logs even if the caller passed a different session.
            String[] args = new String[]{String.valueOf(owner.driver.getPrimaryKey())};
            store.openDatabase();
            // MAX returns exactly one row over logs whose source status is 1 or 3; it is NULL when
            // none of them has a reset timestamp.
            Cursor cursor = store.rawQuery("select MAX(WeeklyResetStartTimestamp) from EmployeeLog where UserKey = ? AND LogSourceStatusEnum in (1,3)",
                    args);
            Date latestWeeklyResetDate = null;
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String dateStr = cursor.getString(0);
                    // A NULL maximum leaves latestWeeklyResetDate null, which keeps the 7-day
                    // window.
                    if (dateStr != null) {
                        try {
                            latestWeeklyResetDate = DateFormats.getSqlTimestampFormat(owner.ruleSet.getTimeZone()).parse(dateStr);
                        } catch (ParseException e) {
                            // An unparseable timestamp is logged and ignored, which also keeps the
                            // 7-day window.
                            ErrorLogger.logUnhandled(e, new StringBuilder(), ": ", e, "UnhandledCatch");
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // if the hours check start date is before the weekly reset date, then widen the window to 14 days
            if (latestWeeklyResetDate != null && hoursCheckStartDate != null
                    && hoursCheckStartDate.compareTo(latestWeeklyResetDate) < 0) {
                // Example: today is day 20, so the window starts on day 13. If the latest reset
                // started on day 15, day 13 is earlier than day 15, and the window widens to start
                // on day 6.
                hoursCheckStartDate = DateFormats.addDays(currentDate, -14);
            }
        }

        // downloadAndFilterLogs saves the usable server logs and returns the dates of every
        // downloaded log. Those dates are the ones queried for edits.
        List editedDates = this.downloadAndFilterLogs(appController, hoursCheckStartDate, currentDate);
        checkForEditsOnDates(editedDates);
        editedDates.size();
    }

    /**
     * With no current user, returns an empty list instead of touching the store.
     */
    public final List getCurrentUserLogs() {
        if (this.getCurrentUser() == null) {
            return new ArrayList<EmployeeLog>();
        }
        EmployeeLogFacade pro = EmployeeLogFacade.getDefaultInstance();
        // Merges all stored logs with the user's logs, then filterLogsFromReset may trim the
        // result to the rolling window.
        return filterLogsFromReset(EmployeeLogEldUtils.mergeSortedLogs(pro.getLogStore().getAllLogs(), pro.getUserLogs()));
    }

    /**
     * Builds exactly three LogSummary entries. Each copies the logExists, onDuty and driving
     * values of a matching summary in summaryList; with a null or empty input the entries keep
     * their default counts.
     */
    @Override
    public final ArrayList collectEvents(List summaryList) {
        ArrayList summary = new ArrayList();
        Date today = DateFormats.now();
        // the first day of the summary window
        Date startDate = DateFormats.addDays(today, (cycleDaysOf(getCurrentUser().getCurrentStatus()) - 1) * -1);

        Date currentDate = DateFormats.truncateToDay(today);
        Date compareDate = DateFormats.truncateToDay(startDate);

        // currentDate and compareDate both start at midnight and advance one day per pass, so pass
        // n compares against the window start plus n-1 days.
        for (int i = 1; i <= 3; i++) {
            LogSummary prev = new LogSummary();
            summary.add(prev);

            prev.logDate = currentDate;

            // if there are existing summaries, copy the data of the matching date
            if (summaryList != null && !summaryList.isEmpty()) {
                // If several summaries share the compared date, the last one in the list wins
                // because later matches overwrite earlier ones.
                for (LogSummary existing : (List<LogSummary>) summaryList) {
                    if (existing.logDate.equals(compareDate)) {
                        prev.logExists = existing.logExists;
                        prev.onDuty = existing.onDuty;
                        prev.driving = existing.driving;
                    }
                }
            }

            currentDate = DateFormats.addDays(currentDate, 1);
            compareDate = DateFormats.addDays(compareDate, 1);
            prev.logDate = currentDate;
        }

        return summary;
    }

    /**
     * Lists the rulesets a driver on the given ruleset may switch to. The current ruleset always
     * comes first. Each candidate is added only if the user's statuses contain it, so a driver is
     * never offered a ruleset the account does not have.
     */
    @Override
    public final ArrayList<RulesetType> getAllowedRulesetChanges(RulesetType ruleset) {
        ArrayList<RulesetType> list = new ArrayList<>();
        list.add(ruleset);
        // statuses is the user's set of permitted rulesets; addStatusIfAllowed checks membership
        // with contains.
        ArrayList values = getCurrentUser().statuses;
        // Codes are grouped into families: 39/40, then 48/49/53/54, then 51/52, then 55/56. Each
        // family lists its own reachable targets.
        switch (ruleset.code) {
            case 39:
            case 40:
                if (ruleset.isCycle1()) {
                    // From 39 or 40, the 51/52 counterpart is offered according to whether the
                    // current ruleset is cycle 1 or cycle 2.
                    addStatusIfAllowed(list, new RulesetType(51), values);
                }
                if (ruleset.isCycle2()) {
                    addStatusIfAllowed(list, new RulesetType(52), values);
                }
                addStatusIfAllowed(list, new RulesetType(55), values);
                addStatusIfAllowed(list, new RulesetType(56), values);
                addStatusIfAllowed(list, new RulesetType(48), values);
                addStatusIfAllowed(list, new RulesetType(49), values);
                addStatusIfAllowed(list, new RulesetType(53), values);
                addStatusIfAllowed(list, new RulesetType(54), values);
                break;
            case 48:
            case 49:
            case 53:
            case 54:
                // From 48, 49, 53 or 54, the only possible moves are back to 39 or 40.
                addStatusIfAllowed(list, new RulesetType(39), values);
                addStatusIfAllowed(list, new RulesetType(40), values);
                break;
            case 51:
            case 52:
                // From 51 or 52, the 39/40 counterpart follows the same cycle 1 / cycle 2 pairing,
                // plus 55 and 56.
                if (ruleset.isCycle1()) {
                    addStatusIfAllowed(list, new RulesetType(39), values);
                }
                if (ruleset.isCycle2()) {
                    addStatusIfAllowed(list, new RulesetType(40), values);
                }
                addStatusIfAllowed(list, new RulesetType(55), values);
                addStatusIfAllowed(list, new RulesetType(56), values);
                break;
            case 55:
            case 56:
                addStatusIfAllowed(list, new RulesetType(51), values);
                addStatusIfAllowed(list, new RulesetType(39), values);
                addStatusIfAllowed(list, new RulesetType(52), values);
                addStatusIfAllowed(list, new RulesetType(40), values);
                break;
            // Codes outside these families produce a list holding only the current ruleset.
            default:
                break;
        }
        return list;
    }

    /**
     * Tells whether moving between two rulesets counts as a Canadian transition. If neither side
     * is in the Canadian federal jurisdiction, the answer is false straight away.
     */
    public static boolean isCanadianTransition(RulesetType oldRuleSet, RulesetType newRuleSet) {
        if (oldRuleSet.getJurisdiction() != Jurisdiction.CANADIANFEDERAL && newRuleSet.getJurisdiction() != Jurisdiction.CANADIANFEDERAL) {
            return false;
        }
        // A cycle transition is any move between an extended-cycle ruleset and code 51 or 52, in
        // either direction.
        boolean isCycleTransition = (oldRuleSet.isExtendedCycle() && (newRuleSet.code == 51 || newRuleSet.code == 52))
                || ((oldRuleSet.code == 51 || oldRuleSet.code == 52) && newRuleSet.isExtendedCycle());
        if (!isCycleTransition) {
            Jurisdiction oldJurisdiction = oldRuleSet.getJurisdiction();
            Jurisdiction newJurisdiction = newRuleSet.getJurisdiction();
            // Without a cycle transition, only crossing into or out of the Canadian federal
            // jurisdiction counts. For example, Canadian federal to Canadian federal with no
            // extended-cycle change returns false.
            if (oldJurisdiction != Jurisdiction.CANADIANFEDERAL && newJurisdiction == Jurisdiction.CANADIANFEDERAL
                    || oldJurisdiction == Jurisdiction.CANADIANFEDERAL && newJurisdiction != Jurisdiction.CANADIANFEDERAL) {
                return true;
            }
        }
        return isCycleTransition;
    }

    /**
     * True as soon as any event's bus event code is 5; an empty list gives false.
     */
    public static boolean containsDrivingStatus(List<EmployeeLogEldEvent> list) {
        for (EmployeeLogEldEvent event : list) {
            if (event.getBusEvent().code == 5) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides from the stored logs whether the duty hours for the ruleset have been used up by the
     * time of compareEvent. It returns TRUE only when subtracting the logged minutes from the
     * rule's maximum reaches zero or below; every other path returns FALSE.
     */
    public static Boolean hasAvailableTime(LogSession _appController, RulesetType dutyStatus, EmployeeLogEldEvent compareEvent) {
        new DutyCalcEngine();

        // Both dates reduce to the start of the event's day, so the log lookup and the backward
        // walk begin from the same midnight.
        Date backTo = EmployeeLogEldUtils.getStartOfDay(compareEvent.getEventDateTime(), _appController.ruleSet);
        Date evtDate = EmployeeLogEldUtils.getStartOfDay(backTo, _appController.ruleSet);

        EmployeeLogFacade instance = EmployeeLogFacade.getInstance(_appController);
        EmployeeLog log = instance.findLogByDate(backTo);

        ArrayList events = log.getDutyStatusEvents();

        // find the first Driving or OnDuty event
        EmployeeLogEldEvent firstDuty = null;
        {
            // Picks the earliest event that is a duty status change or driving.
            for (int i = 0; i < events.size(); i++) {
                if (((EmployeeLogEldEvent) events.get(i)).isDutyStatusChange()
                        || ((EmployeeLogEldEvent) events.get(i)).isDrivingStatus()) {
                    firstDuty = (EmployeeLogEldEvent) events.get(i);
                    break;
                }
            }
        }

        // An event later than that first duty or driving event gives FALSE immediately.
        if (firstDuty != null && compareEvent.getEventDateTime().compareTo(firstDuty.getEventDateTime()) > 0) {
            return Boolean.FALSE;
        }

        Date timeOfEvent = compareEvent.getEventDateTime();
        // Canadian rulesets with an active team driver at the event time build their rule with
        // isExempt set.
        boolean isValidCanada = dutyStatus.isCanada() && log.getTeamDriverList() != null
                && log.hasActiveTeamDriver(timeOfEvent);

        HoursTracker ruleEngine = null;
        RuleConfig config;
        // Only codes 39, 40, 52 and 51 select a rule. Any other code leaves ruleEngine null and
        // ends with FALSE just below.
        switch (dutyStatus.code) {
            case 39:
                config = new RuleConfig();
                config.isExempt = isValidCanada;
                ruleEngine = new Cycle1Rule(config);
                break;
            case 40:
                config = new RuleConfig();
                config.isExempt = isValidCanada;
                ruleEngine = new Cycle2ResetRule(config);
                break;
            case 52:
                config = new RuleConfig();
                config.isExempt = isValidCanada;
                ruleEngine = new Cycle2Rule(config);
                break;
            case 51:
                config = new RuleConfig();
                config.isExempt = isValidCanada;
                ruleEngine = new ExtendedCycle1Rule(config);
                break;
        }

        long maxTimeDuration;
        if (ruleEngine == null) {
            maxTimeDuration = 0L;
        } else {
            // convert the max time from hours to millis
            maxTimeDuration = ruleEngine.getValidityMillis() * 3600000L;
        }

        // if the max time is not found, then return false
        if (maxTimeDuration == 0L) {
            return Boolean.FALSE;
        }

        // convert the minutes of this first log to millis and subtract from max time
        long driveMillisRemaining = maxTimeDuration - EmployeeLogEldUtils.getRemainingMinutes(log, compareEvent.getEventDateTime()) * 60000L;

        // Go backwards in time to find if the drive time is available
        for (Date currDate = DateFormats.addDays(evtDate, -1); currDate.compareTo(backTo) <= 0; currDate = DateFormats.addDays(currDate,
                -1)) {
            // The loop condition always holds as dates move backwards, so it ends only through a
            // break: a missing log, a day shorter than 1440 minutes, or no time left.
            EmployeeLog prevLog = instance.findLogByDate(currDate);
            if (prevLog == null) {
                break;
            }
            // 1440 minutes is one full day. Only an unbroken run of full days keeps the walk
            // going.
            int minutesForStatus = EmployeeLogEldUtils.getElapsedMinutes(prevLog);
            driveMillisRemaining -= minutesForStatus * 60000L;

            // stop unless a full day was spent, or when there is no more time remaining
            if (minutesForStatus < 1440 || driveMillisRemaining <= 0L) {
                break;
            }
        }

        // Example: a 70-hour rule gives 252,000,000 ms. Subtracting 600 minutes (36,000,000 ms)
        // and two full days (172,800,000 ms) leaves 43,200,000 ms. A third day of 900 minutes then
        // subtracts 54,000,000 ms, leaving -10,800,000, so the result is TRUE.
        if (driveMillisRemaining <= 0L) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Fixed table of allowed ruleset moves, keyed on the previous code. Switch cases fall through
     * into a single assignment, so any listed target sets status to true; anything unlisted keeps
     * false.
     */
    public static boolean isValidStatusTransition(RulesetType prevEvent, RulesetType newEvent) {
        boolean status = false;

        // From 51 or 52, the allowed targets are 55, 56, 51, 52, 39 and 40.
        if (prevEvent.code == 51 || prevEvent.code == 52) {
            switch (newEvent.code) {
                case 55:
                case 56:
                case 51:
                case 52:
                case 39:
                case 40:
                    status = true;
            }
        } else {
            // Extended-cycle rulesets may move to any of the ten listed codes, including the
            // 48/49/53/54 group.
            if (prevEvent.isExtendedCycle()) {
                switch (newEvent.code) {
                    case 51:
                    case 52:
                    case 39:
                    case 40:
                    case 48:
                    case 49:
                    case 55:
                    case 53:
                    case 54:
                    case 56:
                        status = true;
                }
            } else {
                // From 55 or 56, the targets are the same as from 51/52.
                if (prevEvent.code == 55 || prevEvent.code == 56) {
                    switch (newEvent.code) {
                        case 55:
                        case 56:
                        case 51:
                        case 52:
                        case 39:
                        case 40:
                            status = true;
                    }
                } else {
                    // The 48/49/53/54 group may move within itself or to 39/40 only. For example,
                    // 53 to 55 is refused.
                    if (prevEvent.code == 53
                            || prevEvent.code == 54
                            || prevEvent.code == 49
                            || prevEvent.code == 48) {
                        switch (newEvent.code) {
                            case 48:
                            case 49:
                            case 39:
                            case 40:
                            case 53:
                            case 54:
                                status = true;
                        }
                    } else {
                        // any other ruleset may change freely
                        status = true;
                    }
                }

            }
        }
        return status;
    }

    /**
     * Update the location of the event based on the cached value
     *
     * @param _appController the current APP session
     * @param evt            The event to update
     */
    public static void updateEventLocation(LogSession _appController, EmployeeLogEldEvent evt) {
        // get the rule set of the event
        RulesetType ruleSetType = evt.getRuleSet();

        // if the rule set is null, or set to the INVALID state, then use the default rule set
        if (ruleSetType == null || ruleSetType.code == 0) {
            // Falls back to the session's current status, so the location lookup below always has
            // a ruleset to pick its database source from.
            ruleSetType = _appController.getCurrentStatus();
        }

        updateGpsLocation(_appController, ruleSetType, evt);
    }

    /**
     * Updates the given event with the GPS value specified
     *
     * @param _appController the session controller
     * @param ruleSetType    the rulesets used for determining the correct location database
     * @param evt            the event to update
     */
    public static void updateGpsLocation(LogSession _appController, RulesetType ruleSetType, EmployeeLogEldEvent evt) {
        // Events without a mandate GPS position are left untouched; their description is not
        // cleared.
        if (evt.hasMandateGpsLocation()) {
            Date locationTime = evt.getGpsTimestamp();
            Double lat = evt.getLatitude();
            Double lng = evt.getLongitude();
            // Latitude and longitude are narrowed to float for GpsLocation, so the values are
            // unboxed here and each must be non-null.
            GpsLocation loc = new GpsLocation(locationTime, lat.floatValue(), lng.floatValue());
            resolveLocationName(_appController.usesKilometers(), loc, ruleSetType);
            // When no nearby city was found, the description is explicitly set to null.
            evt.setDriversLocationDescription(loc.getDecodedLocation() != null ? loc.getDecodedLocation().getDisplayName() : null);
        }
    }


    /**
     * Finds the nearest known city to the GPS point and stores a description such as "distance,
     * direction, city" on the location. Every failure to read the location database is swallowed;
     * the location then gets no decoded value at all.
     */
    public static void resolveLocationName(boolean isMetric, GpsLocation location, RulesetType ruleSetType) {
        // Canadian rulesets search Canadian rows; all others search US rows. The choice is bound
        // as the DataSource filter.
        LocationDatabase.Source locationDbSource = ruleSetType.isCanada() ? LocationDatabase.Source.Canada : LocationDatabase.Source.US;

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LocationDatabase.OpenHelper helper = null;
        SQLiteDatabase db = null;
        String state = "";
        List<LocationDatabase.Row> rows = new ArrayList<LocationDatabase.Row>();

        try {
            helper = new LocationDatabase.OpenHelper(SessionState.appContext);
            File file = new File(SessionState.appContext.getDatabasePath("locations").getPath());
            // The bundled database is created on first use when its file does not exist yet.
            if (!file.exists()) {
                helper.createDatabase();
            }

            // rebuild the database when its version is outdated
            if (PreferenceManager.getDefaultSharedPreferences(SessionState.appContext).getInt("location_db_ver", 1) != 7902) {
                // The file is deleted and recreated whenever the stored preference differs from
                // the expected version. A missing preference reads as 1.
                file.delete();
                helper.createDatabase();
            }

            db = helper.getWritableDatabase();
            // Ranks the candidates by the sum of the absolute latitude and longitude differences
            // in degrees and keeps the 20 best. The great-circle pass below then picks the true
            // nearest among them.
            String stmt = "select *, LatDiff + LonDiff as TotalDiff" +
                    " from (select *, abs(Latitude - ?) as LatDiff, abs(Longitude - ?) as LonDiff from [GPSLocations]) as Distance" +
                    " where DataSource = ? order by TotalDiff limit 20";
            Cursor cursor = db.rawQuery(stmt, new String[]{
                    Double.toString(latitude),
                    Double.toString(longitude),
                    Integer.toString(locationDbSource.code)
            });

            rows = LocationDatabase.readRows(cursor);
        } catch (Throwable e) {
            Logger.error("LocationDBAdapter", e, "Failed to fetch the list from  the location database");
            ErrorLogger.logError(null, e);
        }
        // Closed outside the try, so the database and helper are released whether the query
        // succeeded or not.
        if (db != null) {
            db.close();
        }
        if (helper != null) {
            helper.close();
        }

        // -1 means no row has been measured yet, so the first row always becomes the current best.
        double minDistance = -1;
        String city = "";
        double lat1 = 0;
        double lng1 = 0;

        for (LocationDatabase.Row row : rows) {
            // great-circle distance in km
            double dLat = Math.toRadians(location.getLatitude() - row.latitude);
            double dLng = Math.toRadians(location.getLongitude() - row.longitude);
            double rowLatRad = Math.toRadians(row.latitude);
            double locationLatRad = Math.toRadians(location.getLatitude());
            double halfLat = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0);
            double halfLng = Math.sin(dLng / 2.0) * Math.sin(dLng / 2.0);
            double a = Math.cos(locationLatRad) * (Math.cos(rowLatRad) * halfLng) + halfLat;
            // Haversine formula with an Earth radius of 6371 km. For example, 0.1 degrees of
            // latitude apart gives about 11.1 km.
            double distance = 6371.0F * (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0);
            if (minDistance == -1 || distance < minDistance) {
                // The nearest row's city, state and coordinates are kept together for the bearing
                // and the description.
                city = row.city;
                state = row.state;
                lat1 = row.latitude;
                lng1 = row.longitude;
                minDistance = distance;
            }
        }

        // Descriptions are built only when a nearest city with a non-empty name exists.
        if (city != null && city.length() > 0) {
            // heading in degrees between the location and the nearest city
            double dLng = Math.toRadians(location.getLongitude() - lng1);
            double cityLatRad = Math.toRadians(lat1);
            double locationLatRad = Math.toRadians(location.getLatitude());
            double y = Math.cos(locationLatRad) * Math.sin(dLng);
            double x = Math.sin(locationLatRad) * Math.cos(cityLatRad) - Math.cos(dLng) * (Math.cos(locationLatRad) * Math.sin(cityLatRad));
            double heading = Math.toDegrees(Math.atan2(y, x));
            String direction = "";

            // atan2 yields -180 to 180 degrees. N and S cover 30-degree sectors, E and W cover 30
            // degrees, and the diagonals cover 60 degrees. For example, a heading of 40 gives NE
            // and -170 gives S.
            if (heading >= -15 && heading <= 15) {
                direction = "N";
            } else if (heading > 15 && heading < 75) {
                direction = "NE";
            } else if (heading >= 75 && heading <= 105) {
                direction = "E";
            } else if (heading > 105 && heading < 165) {
                direction = "SE";
            } else if (heading >= 165 || heading <= -165) {
                direction = "S";
            } else if (heading > -165 && heading < -105) {
                direction = "SW";
            } else if (heading >= -105 && heading <= -75) {
                direction = "W";
            } else if (heading > -75 && heading < -15) {
                direction = "NW";
            }

            // construct the new location name
            String description;
            // The format resources receive the distance, the direction and the city, in that
            // order.
            if (isMetric) {
                description = String.format(SessionState.getString(R.string.decodedlocation_km), minDistance, direction, city);
            } else {
                // Converts kilometres to miles by dividing by about 1.609344. For example, 16.09
                // km becomes 10 miles.
                description = String.format(SessionState.getString(R.string.decodedlocation_miles), minDistance / 1.6093440055847168, direction, city);
            }
            DecodedLocation decodedLocation = new DecodedLocation();
            decodedLocation.setClosestcity(description);
            decodedLocation.setState(state);
            decodedLocation.setCity(city);
            location.setDecodedLocation(decodedLocation);
        }
    }

    /**
     * Persists the log under the given copy type. If the session's viewed or edited log has the
     * same primary key, that reference is replaced with the saved instance so the screens see the
     * new data.
     */
    public static void saveLog(LogSession user, EmployeeLog log, LogCopyType logType) {
        EmployeeLogFacade data = EmployeeLogFacade.getInstance(user);
        data.saveLog(log, logType.code);

        // find out if the log that was viewed is the log was being edited.
        ProxyBase viewedLog = SessionState.getInstance().viewedLog;
        ProxyBase editLog = SessionState.getInstance().editLog;
        // if the primary key matches, then modify the log in session state.
        if (viewedLog != null && log.getPrimaryKey() == viewedLog.getPrimaryKey()) {
            SessionState.getInstance().viewedLog = log;
        }
        if (editLog != null && log.getPrimaryKey() == editLog.getPrimaryKey()) {
            SessionState.getInstance().editLog = log;
        }
    }

    /**
     * Decides whether a ruleset may be applied to a log that already contains these events. Each
     * event sets a flag for its code family, then the flags are checked in a fixed order and the
     * first one that is set decides the answer.
     */
    public static boolean isStatusAllowedForEvents(List<EmployeeLogEldEvent> events, RulesetType ruleSet) {
        boolean cycle2HasEvent = false;
        boolean cycle1HasEvent = false;
        boolean usHasEvent = false;
        boolean cycle1ResetHasEvent = false;

        for (EmployeeLogEldEvent event : events) {
            // Codes outside the listed groups set no flag. If no flag is set at all, the method
            // returns true.
            switch (event.getRuleSet().code) {
                case 55:
                case 56:
                    usHasEvent = true;
                    break;
                case 51:
                case 52:
                    cycle1HasEvent = true;
                    break;
                case 39:
                case 40:
                    cycle2HasEvent = true;
                    break;
                case 22:
                case 41:
                case 42:
                case 43:
                case 44:
                case 57:
                case 58:
                case 59:
                    cycle1ResetHasEvent = true;
                    break;
            }
        }


        // The 39/40 flag is checked first. When set, it allows every code from 39 to 56 listed
        // here and refuses all others, even if other flags are set too.
        if (cycle2HasEvent) {
            switch (ruleSet.code) {
                case 39:
                case 40:
                case 48:
                case 49:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                    return true;
                default:
                    return false;
            }
        }

        // When only 51/52 events exist, the allowed targets are 39, 40, 51, 52, 55 and 56.
        if (cycle1HasEvent) {
            switch (ruleSet.code) {
                case 39:
                case 40:
                case 51:
                case 52:
                case 55:
                case 56:
                    return true;
                default:
                    return false;
            }
        }

        // When 55/56 events exist but no 39/40 or 51/52 events do, 53 and 54 are allowed as well.
        if (usHasEvent) {
            switch (ruleSet.code) {
                case 39:
                case 40:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                    return true;
                default:
                    return false;
            }
        }

        // cycle1 reset is only allowed if it has events and the ruleSet is not cycle 1 or cydle 2
        if (cycle1ResetHasEvent && (ruleSet.code == 39 || ruleSet.code == 40 || ruleSet.code == 51 || ruleSet.code == 52)) {
            // This is reached only when none of the other three flags is set.
            return false;
        }
        return true;
    }


    @Override
    public final Boolean isValidUser(LogSession user) {
        boolean valid;
        try {
            if (this.getIsWebServicesAvailable()) {
                // check the edits of the last 7 days
                Date edate = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), user.ruleSet);

                // The window ends at the start of today in the user's ruleset time zone and starts
                // seven days before it.
                checkForEditsOnDates(downloadAndFilterLogs(user, DateFormats.addDays(edate, -7), edate));
                valid = !falseValue;
            } else {
                valid = false;
            }

        } catch (Exception e) {
            // The error is logged with its message and the user is reported as not valid, so
            // callers see a boolean instead of the exception.
            Logger.error("Check for Edits Error", e, e.getMessage());
            valid = false;
        }
        return valid;
    }

    /**
     * When drive time is allowed, keeps only logs dated on or after the rolling window start:
     * today minus 14 days for a Canadian duty status, otherwise today minus 7. When it is not
     * allowed, the list comes back untouched.
     */
    public final List filterLogsFromReset(ArrayList logs) {
        LogEntryController logCtrl = new LogEntryController();
        if (LogEntryController.isDriveTimeAllowed()) {
            // if the drive time is allowed, remove anything older than the rolling window
            Date today = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), this.getCurrentUser().ruleSet);
            Date minimumDate = logCtrl.getCurrentDutyStatus().isCanada() ? DateFormats.addDays(today, -14)
                    : DateFormats.addDays(today, -7);

            ArrayList filteredList = new ArrayList<EmployeeLog>();
            for (EmployeeLog log : (ArrayList<EmployeeLog>) logs) {
                // The comparison is inclusive, so a log dated exactly at the window start is kept.
                if (log.getLogDate().compareTo(minimumDate) >= 0) {
                    filteredList.add(log);
                }
            }

            logs = filteredList;
        }
        return logs;
    }

    @Override
    public final ArrayList getPendingEvents() {
        // Pending events here are the dates of logs that are not yet certified.
        return EmployeeLogFacade.getDefaultInstance().getUncertifiedLogDates();
    }

    /**
     * Searches the driver's logs backwards from the start time for an event at which
     * hasAvailableTime reports the duty hours exhausted. A non-Canadian status is first replaced
     * by the last Canadian ruleset before that time.
     */
    @Override
    public final boolean isEventOnDate(RulesetType status, Date startTime) {
        // Start date is the start of the day
        DateTime startDT = EmployeeLogEldUtils.toStartOfDayDateTime(new DateTime(startTime), getCurrentUser().ruleSet);

        EmployeeLogFacade data = EmployeeLogFacade.getDefaultInstance();

        if (!status.isCanada()) {
            status = findLastStatusBefore(startTime);
            // With no Canadian event in the preceding two weeks, the answer is true without any
            // log scan.
            if (status == null) {
                return true;
            }
        }

        // The condition always holds as days go backwards, so the scan ends only on a day without
        // a log or on a return inside it.
        for (DateTime currDate = startDT; currDate.compareTo(startDT) <= 0; currDate = currDate.minusDays(1)) {
            EmployeeLog log = data.findLogByDate(currDate.toDate());
            if (log == null) {
                break;
            }

            ArrayList events = log.getDutyStatusEvents();
            // Events are read newest first, so the latest matching event is tested first.
            for (int i = events.size() - 1; i >= 0; i--) {
                EmployeeLogEldEvent e = (EmployeeLogEldEvent) events.get(i);
                // Rule #1: If they are the same time, then go ahead and check.
                if (startTime.compareTo(e.getEventDateTime()) == 0) {
                    // An event at exactly the start time is tested regardless of its type.
                    if (hasAvailableTime(getCurrentUser(), status, e)) {
                        return true;
                    }
                    // Rule #2: If the event time is past their selected time, then search to see if we can find a driving/onduty it matches
                } else if ((e.isDrivingStatus() || e.isDutyStatusChange())
                        && startTime.compareTo(e.getEventDateTime()) > 0) {
                    // Only Canadian status events can get edited. So, if this is on US day, stop processing. Otherwise keep looping
                    if (!e.getRuleSet().isCanada()) {
                        // An earlier driving or duty event on a US ruleset stops the whole search
                        // with false.
                        return false;
                    }

                    if (hasAvailableTime(getCurrentUser(), status, e)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the ruleset of the latest Canadian event strictly before dt. The search looks at the
     * start day and up to 14 earlier days, 15 days in all, and returns null if none is found.
     */
    public final RulesetType findLastStatusBefore(Date dt) {
        // Start date is the start of the day
        DateTime startDT = EmployeeLogEldUtils.toStartOfDayDateTime(new DateTime(dt), this.getCurrentUser().ruleSet);
        // go back 14 days max
        DateTime stopDT = startDT.minusDays(14);

        // Both bounds are inclusive. Days without a log are skipped rather than ending the search.
        for (DateTime currDate = startDT; currDate.compareTo(startDT) <= 0 && currDate.compareTo(stopDT) >= 0; currDate = currDate.minusDays(1)) {
            EmployeeLog log = this.getLogOnDate(currDate.toDate());
            if (log != null) {
                // find the last Canadian event before the date
                ArrayList events = log.getDutyStatusEvents();
                // Newest first, so the first qualifying event is the latest one before dt.
                for (int i = events.size() - 1; i >= 0; i--) {
                    if (((EmployeeLogEldEvent) events.get(i)).getRuleSet().isCanada()
                            && ((EmployeeLogEldEvent) events.get(i)).getEventDateTime().compareTo(dt) < 0) {
                        return ((EmployeeLogEldEvent) events.get(i)).getRuleSet();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public final void setEnabled(boolean checked) {
        LogEntryController logCtrl = new LogEntryController();
        EmployeeLog log = logCtrl.getCurrentLog();
        // reset the value for the current log
        log.setWeeklyResetUsed(checked);
        log.setWeeklyResetDeclined(!checked);
        logCtrl.setCurrentLog(log);
        // save the value
        saveLogEvents(log);
    }

    @Override
    public final ArrayList getEventsOf(final EmployeeLog log) {
        ArrayList events = new ArrayList();

        Date today = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), getCurrentUser().ruleSet);
        // Only today's log has an open-ended last status.
        boolean bIncludeCurrentStatus = log.getLogDate().compareTo(today) == 0;
        Date logDate = EmployeeLogEldUtils.getStartOfDay(log.getLogDate(), getCurrentUser().ruleSet);

        ArrayList logEvents = log.getDutyStatusEvents();

        for (int index = 0; index < logEvents.size(); index++) {
            EmployeeLogEldEvent logEvent = (EmployeeLogEldEvent) logEvents.get(index);
            DutyStatusRecord drs = new DutyStatusRecord();
            boolean atEnd = index >= logEvents.size() - 1;

            long duration;
            if (!atEnd) {
                long endTime = ((EmployeeLogEldEvent) logEvents.get(index + 1)).getEventDateTime().getTime();
                long startTime = logEvent.getEventDateTime().getTime();

                // Example: events at 08:00 and 11:30 give 12,600,000 ms for the first one.
                duration = (endTime - startTime);
            } else {
                if (bIncludeCurrentStatus) {
                    // Long.MIN_VALUE marks a still-running current status instead of a length.
                    duration = Long.MIN_VALUE;
                } else {

                    // endTime is the start of the next day after the log date.
                    Calendar endTime = Calendar.getInstance();
                    endTime.setTime(logDate);
                    endTime.add(Calendar.DATE, 1);

                    String appDate = DateFormats.dateFormat.format(SessionState.getInstance().getClockDate());

                    // Dates are compared as formatted strings, so only the calendar day of the
                    // last event and of the app clock matter.
                    if (DateFormats.dateFormat.format(logEvent.getEventDateTime()).compareTo(appDate) == 0) {
                        // A lone event on the clock's day counts as a whole day: 86,400,000 ms.
                        if (logEvents.size() == 1) {
                            // if the status is updated against this status, then the duration is a full day.
                            duration = 86400000L;
                        } else {
                            Date time = endTime.getTime();
                            endTime = Calendar.getInstance();
                            endTime.setTimeZone(TimeZone.getTimeZone("GMT"));
                            endTime.set(time.getYear(), time.getMonth(), time.getDate(), time.getHours(), time
                                    .getMinutes(), time.getSeconds());

                            duration = endTime.getTimeInMillis();
                        }
                    } else {
                        // Otherwise the last status runs to the next midnight. For example, an
                        // event at 18:00 gets 21,600,000 ms.
                        long startTime = endTime.getTimeInMillis();
                        long divider = logEvent.getEventDateTime().getTime();
                        duration = startTime - divider;
                    }
                }
            }

            drs.startTime = logEvent.getEventDateTime();
            logEvent.getBusEvent();
            // The text depends on whether the log is exempt.
            drs.status = logEvent.getEventDescription(log.isExemptLog());
            drs.location = logEvent.toLocation().getName();
            drs.duration = duration;
            RulesetType dt = logEvent.getRuleSet();
            // Legacy codes are mapped onto their current equivalents: 1→55, 2→56, 25→57, 26→53,
            // 27→58, 28→54 and 30→59. Any other code is kept. The new code is written into the
            // ruleset object the event returned.
            if (dt != null) {
                int dutyType = dt.code;
                switch (dt.code) {
                    case 1:
                        dutyType = 55;
                        break;
                    case 25:
                        dutyType = 57;
                        break;
                    case 2:
                        dutyType = 56;
                        break;
                    case 26:
                        dutyType = 53;
                        break;
                    case 27:
                        dutyType = 58;
                        break;
                    case 28:
                        dutyType = 54;
                        break;
                    case 30:
                        dutyType = 59;
                        break;
                }
                dt.setCode(dutyType);
            }
            drs.ruleset = dt;
            drs.remarks = logEvent.getEventComment();
            drs.authorityId = logEvent.getMotionPictureAuthorityId();
            drs.productionId = logEvent.getMotionPictureProductionId();
            // The record's odometer is always the miles reading, whatever unit the driver uses.
            drs.truckOdometer = logEvent.getOdometerMiles();
            drs.annotation = logEvent.getLogRemark();

            events.add(drs);
        }

        return events;
    }

    @Override
    public final Date adjustDate(Date date) {
        EmployeeLogFacade data = EmployeeLogFacade.getDefaultInstance();
        DatabaseQueryExecutor user = data.getLogStore();
        LogSession owner = user.session;
        String appDate = DateFormats.getSqlDateFormat(owner.ruleSet.getTimeZone()).format(date);
        // Only logs with source status 1 or 3 that are dated before the date, have a reset
        // timestamp, and have the reset marked used are considered.
        String sql = "select WeeklyResetStartTimestamp from EmployeeLog where UserKey = ? AND LogSourceStatusEnum in (1,3)" +
                " AND LogDate < ? AND WeeklyResetStartTimestamp IS NOT NULL" +
                " AND IsWeeklyResetUsed=1";

        // get all the weekly resets marked against the logs and take the last one.
        Date wrDate = null;
        String[] args = new String[]{String.valueOf(owner.driver.getPrimaryKey()), appDate};
        user.openDatabase();
        Cursor cursor = user.rawQuery(sql, args);

        if (cursor != null && cursor.moveToFirst()) {
            // Each row overwrites wrDate, so the value from the last row the cursor returns is the
            // one kept.
            do {
                // This value is the sql formatted date, parse it as such
                String dateStr = cursor.getString(0);
                try {
                    // An unparseable row is logged and keeps the value from the row before it.
                    wrDate = DateFormats.getSqlTimestampFormat(owner.ruleSet.getTimeZone()).parse(dateStr);
                } catch (ParseException e) {
                    ErrorLogger.logUnhandled(e, new StringBuilder(), ": ", e, "UnhandledCatch");
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return wrDate;
    }

    @Override
    public final EmployeeLog loadLog(LogSession user, Date date) {
        // A date with no stored log returns null and skips the deferral lookup.
        EmployeeLog log = EmployeeLogFacade.getInstance(user).findLogByDate(date);
        // The log's Canadian deferral is stored apart from it.
        com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral deferral = log == null ? null
                : new app.eld.mandate.EmployeeLogEldEventDeferralController().getDeferralForLog(log.getPrimaryKey());
        if (deferral != null) {
            // A deferral is attached only when one is stored for the log's primary key.
            log.attachDeferral(deferral);
        }
        return log;
    }

    @Override
    public final EmployeeLog getLogById(Integer logId) {
        EmployeeLogFacade data = EmployeeLogFacade.getDefaultInstance();
        // Looks up by primary key through the default facade rather than the current user's.
        return data.getLogByKey(logId);
    }

    /**
     * Decodes each fix in place with the current user's distance unit and the given ruleset; see
     * resolveLocationName.
     */
    public final void updateLocations(ArrayList fixes, RulesetType ruleset) {
        LogSession user = this.getCurrentUser();
        for (GpsLocation location : (ArrayList<GpsLocation>) fixes) {
            resolveLocationName(user.usesKilometers(), location, ruleset);
        }
    }

    @Override
    public final boolean isSyncing() {
        // Uploads this device's description to the server. Returns true on a completed call, even
        // one with a null response; returns false after an IO or JSON failure.
        MobileDevice postData = mobileDeviceOf(SessionState.getInstance());

        // add the active event record serial number if there is one
        EventDataRecord eventData = new EventDataRecordDatabase().queryItem(EventDataRecordDatabase.SELECT_EVENT_RECORD, null);

        // The value of the active event data record, when there is one, replaces the serial from
        // the ELD reader.
        if (eventData != null) {
            postData.setKMBEobrSerialNumber(eventData.getValue());
        }

        try {
            RestWebServiceHelper service = new RestWebServiceHelper();
            MobileDevice response = service.submitMobileConfiguration(postData);

            if (response != null) {
                // The server's answer about the co-pilot install is copied into SessionState.
                SessionState.setCopilotActivated(response.isCoPilotInstalled());
            }

            return true;
        } catch (IOException | JsonParseException e) {
            // The failure is reported with the upload message text and logged; the method then
            // returns false.
            HandleException(e, SessionState.getString(R.string.uploadmobiledeviceinfo));
            ErrorLogger.logError("SubmitMobileDeviceInfo exception. ", e);
        }

        return false;
    }

    @Override
    public final boolean isEventClosed(RulesetType ruleset) {
        // Any current status other than cycle 2 passes without looking at the log.
        if (!getCurrentUser().getCurrentStatus().isCycle2()) {
            return true;
        }
        // check to make sure that the events on the current log work with the new rule set
        LogEntryController logCtrl = new LogEntryController();
        EmployeeLog log = logCtrl.getCurrentLog();
        // The current log's duty status events must accept the new ruleset under the rules of
        // isStatusAllowedForEvents.
        return EmployeeLogControllerBase.isStatusAllowedForEvents(log.getDutyStatusEventList(), ruleset);
    }

    public final void addStatusIfAllowed(ArrayList<RulesetType> l, RulesetType t, List<RulesetType> values) {
        // Membership uses the list's contains, that is, RulesetType equality.
        if (values.contains(t)) {
            l.add(t);
        }
    }

    @Override
    public final boolean isEnabled() {
        EmployeeLog viewedLog = (EmployeeLog) SessionState.getInstance().viewedLog;
        // Without any driving or duty event, the device clock time is the start time.
        Date startTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
        RulesetType ruleset = getCurrentUser().getCurrentStatus();
        ArrayList events = viewedLog.getDutyStatusEvents();
        boolean found = false;
        for (int i = 0; i < events.size(); i++) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) events.get(i);
            // the first driving or on duty event is the start time
            if (!found && (event.isDrivingStatus() || event.isDutyStatusChange())) {
                startTime = event.getEventDateTime();
                found = true;
            }
            // the last Canadian ruleset is the one to check
            if (event.getRuleSet().isCanada()) {
                // Later Canadian events overwrite earlier ones, so the last one is used; without
                // any Canadian event the user's current status stays.
                ruleset = event.getRuleSet();
            }
        }
        return isEventOnDate(ruleset, startTime);
    }

    @Override
    public final ArrayList getEventsForUser(LogSession user) {
        DatabaseQueryExecutor store = EmployeeLogFacade.getInstance(user).getLogStore();
        String[] args = new String[]{String.valueOf(store.session.driver.getPrimaryKey())};
        // Rows come from the store session's driver, selected by the predefined events-by-user
        // query.
        return store.queryList(DatabaseQueryExecutor.SELECT_EVENTS_BY_USER, args);
    }

    @Override
    public final Bundle buildBundle(EmployeeLog log) {
        Bundle bundle = new Bundle();
        TripInformation information = SessionState.getInstance().getTripInformation();
        bundle.putString("trailerNumbers", information.getTrailerNumber());
        bundle.putString("trailerPlate", information.getTrailerPlate());
        bundle.putString("tractorNumber", information.getTractorNumber());
        bundle.putString("shipmentInfo", information.getShipmentInfo());
        bundle.putString("vehiclePlate", information.getVehiclePlate());
        bundle.putBoolean("returnToWorkLocation", log.hasReturnedToLocation());
        // The deferral type is stored as its numeric code.
        bundle.putInt("canadaDeferralType", log.getCanadaDeferralType().code);
        bundle.putBoolean("ishaulingexplosives", log.isHaulingExplosives());
        bundle.putBoolean("isExemptFrom30MinBreakRequirement", log.isExemptFrom30MinBreakRequirement());
        // Oilfield logs never carry the weekly reset flag.
        if (log.getWeeklyResetStartTimestamp() != null && !log.getEffectiveRuleset().isOilfield()) {
            // the weekly reset counts for logs within 34 hours after its start
            Date date = new Date(log.getWeeklyResetStartTimestamp().getTime() + 122400000L);
            // 122,400,000 ms is added to the reset start. Example: a reset starting at 22:00 on
            // day 10 reaches to 08:00 on day 12, so logs dated day 11 and day 12 carry the flag
            // and day 13 does not.
            if (log.getLogDate().compareTo(date) <= 0) {
                bundle.putBoolean("isweeklyresetused", log.isWeeklyResetUsed());
            }
        }
        // The oilfield vehicle flag is written only for oilfield logs.
        if (log.getEffectiveRuleset().isOilfield()) {
            bundle.putBoolean("isoperatesspecificvehiclesforoilfield", log.isOperatesSpecificVehiclesForOilfield());
        }
        return bundle;
    }

    /**
     * With a network connection, retries location decoding for stored events whose earlier decode
     * failed, then writes every queried event back. Without a network, nothing happens.
     */
    public final void updatePendingEventLocations() {
        if (getIsNetworkAvailable()) {
            EmployeeLogFacade data = EmployeeLogFacade.getDefaultInstance();
            LogSession owner = data.context;
            // Events come from the predefined decode-failed query in the context's time zone.
            ArrayList events = new EventQuery(owner, owner.ruleSet.getTimeZone()).queryList(EventQuery.DECODE_FAILED_QUERY, null);
            if (events.size() > 0) {
                ArrayList locations = new ArrayList<>();
                for (EmployeeLogEldEvent event : (ArrayList<EmployeeLogEldEvent>) events) {
                    GpsLocation location = event.toLocation().getGps();
                    // Only fixes that have coordinates and an empty decoded location are decoded.
                    if (location != null && !location.isEmpty() && location.getDecodedLocation().isEmpty()) {
                        locations.add(location);
                    }
                }
                // All fixes are decoded using the current user's status, not each event's own
                // ruleset.
                updateLocations(locations, getCurrentUser().getCurrentStatus());
                LogSession eventOwner = data.context;
                EventQuery eventDao = new EventQuery(eventOwner, eventOwner.ruleSet.getTimeZone());
                for (EmployeeLogEldEvent event : (ArrayList<EmployeeLogEldEvent>) events) {
                    // Every queried event is written back, including those that had no decodable
                    // fix.
                    eventDao.updateEvent(event, false);
                }
            }
        }
    }

    /**
     * Uploads the stored logs for the requested dates and sorts them into the submitted and failed
     * lists of the result. A date without a stored log is silently skipped.
     */
    public final void submitLocalLogs(SubmitResult result, LogSession user, List logDates) {
        ArrayList allLogs = EmployeeLogFacade.getInstance(user).getLogStore().getAllLogs();
        ArrayList logsToSubmit = new ArrayList<>();
        for (Date date : (List<Date>) logDates) {
            // Only the first log with an exactly equal date is taken for each requested date.
            for (EmployeeLog log : (ArrayList<EmployeeLog>) allLogs) {
                if (log.getLogDate().equals(date)) {
                    logsToSubmit.add(log);
                    break;
                }
            }
        }
        for (EmployeeLog log : (ArrayList<EmployeeLog>) logsToSubmit) {
            // submit the log as its own employee and in its own time zone
            SessionState.getInstance().copilotStore.third = log.getEmployeeId();
            DateFormats.setTimeZone(log.getTimezone().getTimeZone());
            // The log is bound to the user and prepared before upload; a failure in either step
            // counts as a failed submit.
            log.assignUser(user);
            log.prepareForUpload();
            boolean submitted;
            try {
                new RestWebServiceHelper().submitLog(log);
                Repository store = EmployeeLogFacade.getInstance(user).getLogStore();
                ContentValues values = new ContentValues();
                // After a successful upload, the stored row's source status becomes SUBMITTED_LOG.
                // If that update throws, the log is counted as failed even though the upload went
                // through.
                app.data.dao.ColumnValues.putInt(values, DatabaseQueryExecutor.Column.LogSourceStatusEnum, LogCopyType.SUBMITTED_LOG.code);
                store.updateValues(log, values, "Can't set log status without PK.");
                submitted = true;
            } catch (IOException e) {
                HandleException(e, SessionState.getString(R.string.submitlocallogstodmo));
                submitted = false;
            } catch (Exception e) {
                HandleException(e, SessionState.getString(R.string.submitlocallogstodmo));
                submitted = false;
            }
            // The user's slot value and time zone are restored after every log, whether or not it
            // was submitted.
            SessionState.getInstance().copilotStore.third = user.driver.employeeId;
            DateFormats.setTimeZone(user.ruleSet.getTimeZone());
            if (submitted) {
                result.submittedLogs.add(log);
                continue;
            }
            result.failedLogs.add(log);
        }
    }

    /**
     * Downloads logs for the date range using the passed session's credentials, which are loaded
     * into the copilotStore slots and restored to the current user's afterwards in the finally
     * block.
     */
    public final ArrayList downloadLogs(LogSession _appController, Date startDate,
                                        Date endDate, boolean forceDownload) {
        ArrayList logs = new ArrayList();
        SessionState.getInstance().copilotStore.first = _appController.driver.username;
        SessionState.getInstance().copilotStore.second = _appController.driver.passwordHash;
        SessionState.getInstance().copilotStore.third = _appController.driver.employeeId;

        try {
            RestWebServiceHelper proxy = new RestWebServiceHelper();
            // A forced download passes no last-sync date, so the whole range is asked for;
            // otherwise the driver's lastSyncDate limits it. The Canada flag follows the current
            // status.
            logs = proxy.getLogs(startDate, endDate,
                    forceDownload ? null : _appController.driver.lastSyncDate, _appController.getCurrentStatus().isCanada());
        } catch (JsonSyntaxException je) {
            // Parse and IO failures go to HandleExceptionAndThrow with the download message texts.
            // If that returns, the empty list is returned.
            HandleExceptionAndThrow(je, SessionState.getString(R.string.downloademployeelogs),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        } catch (JsonParseException je) {
            HandleExceptionAndThrow(je, SessionState.getString(R.string.downloademployeelogs),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        } catch (IOException ie) {
            HandleExceptionAndThrow(ie, SessionState.getString(R.string.downloademployeelogs),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        } finally {
            // Restores the slots from getCurrentUser, not from the passed session, so they end up
            // matching the current user.
            SessionState.getInstance().copilotStore.first = this.getCurrentUser().driver.username;
            SessionState.getInstance().copilotStore.second = this.getCurrentUser().driver.passwordHash;
            SessionState.getInstance().copilotStore.third = this.getCurrentUser().driver.employeeId;
        }
        return logs;
    }

    /**
     * Fetches user records for the edited dates and saves each one. Any failure of the fetch is
     * swallowed, and nothing is saved in that case.
     */
    public final void checkForEditsOnDates(List<Date> editedDates) {
        List users = null;
        try {
            users = fetchEmployeeLogs(editedDates);

        } catch (Throwable e) {
            // ignore and continue
        }

        // A null or empty answer saves nothing.
        if (users != null && !users.isEmpty()) {
            for (KMBEncompassUser user : (List<KMBEncompassUser>) users) {
                new EncompassUserTable().save(user);
            }
        }
    }

    @Override
    public final ArrayList getEventHistory() {
        new LocationCodeDownloader();
        LocationCodeTable tbl = LocationCodeDownloader.getCachedLocationCodes();
        SortOrderComparator c = new SortOrderComparator(SessionState.getString(R.string.ascending));
        // Values of the cached location code table, sorted by a comparator set to ascending order.
        ArrayList al = new ArrayList<>(((Hashtable) tbl.locationCodes).values());
        Collections.sort(al, c);
        return al;
    }

    @Override
    public final String getLogText(EmployeeLog log, boolean isMetric) {
        float lastOdometer = 0;
        float currentOdo = 0;
        String previousEld = "";
        String currentEld;
        String unidOdoValues = "";
        int odoEldFound = 0;

        List<EmployeeLogEldEvent> events = log.getEventList();
        for (int i = 0; i < events.size(); i++) {
            float odoValue;

            if (events.get(i).hasOdometer()) {
                EmployeeLogEldEvent ev = events.get(i);
                // The unit follows isMetric: kilometres or miles.
                odoValue = isMetric ? ev.getOdometerKilometers() : ev.getOdometerMiles();
            } else {
                // -1 marks an event without an odometer; such events are skipped.
                odoValue = -1;
            }

            currentEld = events.get(i).getEobrSerialNumber();
            // A null serial becomes empty, so those events are skipped as well.
            currentEld = (currentEld == null) ? "" : currentEld;

            if (odoValue != -1 && currentEld.length() > 0) {

                // A new serial closes the previous group, whose last reading is still held in
                // currentOdo.
                if (previousEld.compareTo(currentEld) != 0) {
                    if (previousEld.length() > 0) {
                        if (unidOdoValues.length() > 0) {
                            unidOdoValues += "\n";
                        }

                        // Blocks emitted inside the loop start with a newline before "ELD:"; the
                        // final block does not.
                        unidOdoValues += "\nELD: " + previousEld;

                        if (isMetric) {
                            unidOdoValues += "\nBeg. Odo: " + String.format("%.0f", lastOdometer) + " KM (ECM)";
                            unidOdoValues += "\nEnd Odo: " + String.format("%.0f", currentOdo) + " KM (ECM)\n";
                        } else {
                            unidOdoValues += "\nBeg. Odo: " + String.format("%.0f", lastOdometer) + " Miles (ECM)";
                            unidOdoValues += "\nEnd Odo: " + String.format("%.0f", currentOdo) + " Miles (ECM)\n";
                        }
                    }

                    // The new group starts from this event's reading.
                    previousEld = currentEld;
                    lastOdometer = odoValue;
                    odoEldFound = 1;
                }

                currentOdo = odoValue;
            }
        }

        // The last group is written after the loop, since no later serial change closes it.
        if (previousEld.length() > 0) {
            if (unidOdoValues.length() > 0) {
                unidOdoValues += "\n";
            }

            unidOdoValues += "ELD: " + previousEld;

            if (isMetric) {
                unidOdoValues += "\nBeg. Odo: " + String.format("%.0f", lastOdometer) + " KM (ECM)";
                unidOdoValues += "\nEnd Odo: " + String.format("%.0f", currentOdo) + " KM (ECM)\n";
            } else {
                unidOdoValues += "\nBeg. Odo: " + String.format("%.0f", lastOdometer) + " Miles (ECM)";
                unidOdoValues += "\nEnd Odo: " + String.format("%.0f", currentOdo) + " Miles (ECM)\n";
            }
        }

        // Without any event that has both an odometer and a serial, fixed N/A text is returned.
        if (odoEldFound == 0) {
            return "ELD: N/A\nBeg. Odo: N/A\nEnd Odo: N/A\n";
        }

        return unidOdoValues;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public final EmployeeLog getLogOnDate(Date eventTime) {
        // Same as loadLog for the current user, so a stored deferral is attached.
        return loadLog(getCurrentUser(), eventTime);
    }

    @Override
    public final long getLastSyncTime() {
        // Returns the calculation engine's validity millis as the sync time.
        return new DutyCalcEngine().getCalcEngine().getValidityMillis();
    }

    /**
     * Returns the server's user records for the dates. Parse and IO failures go to
     * HandleExceptionAndThrow; if that returns, the result is null.
     */
    public final ArrayList fetchEmployeeLogs(List dates) {
        try {
            return new RestWebServiceHelper().getKmbEncompassUsers(dates);
        } catch (JsonSyntaxException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloademployeelogs),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        } catch (JsonParseException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloademployeelogs),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        } catch (IOException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloademployeelogs),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        }
        return null;
    }

    @Override
    public final void setLogForUser(LogSession user, EmployeeLog log) {
        // Every save through this path stores the log as the active local copy.
        saveLog(user, log, LogCopyType.ACTIVE_LOCAL_LOG);
    }

    @Override
    public final void saveLogEvents(EmployeeLog log) {
        setLogForUser(this.getCurrentUser(), log);
    }

    /**
     * Builds summaries of the current user's recent logs and makes sure the list begins with an
     * entry for now.
     */
    public final ArrayList getAllLogs() {
        // create a new summaries list
        ArrayList summaries;
        if (getCurrentUser() == null) {
            summaries = new ArrayList();
        } else {
            EmployeeLogFacade pro = EmployeeLogFacade.getDefaultInstance();
            ArrayList allLogs = EmployeeLogEldUtils.mergeSortedLogs(pro.getLogStore().getAllLogs(), pro.getUserLogs());

            Date today = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(),
                    getCurrentUser().ruleSet);
            // The oldest date kept is three days before the calculation engine's next date after
            // today.
            Date minDate = DateFormats.addDays(new DutyCalcEngine().getCalcEngine().getNextDate(today), -3);

            // Filter the logs to ensure that older logs are not shown
            summaries = new ArrayList<EmployeeLog>();
            for (EmployeeLog log : (ArrayList<EmployeeLog>) allLogs) {
                // Inclusive, so a log exactly on the minimum date is kept.
                if (log.getLogDate().compareTo(minDate) >= 0) {
                    summaries.add(log);
                }
            }
        }

        Date today = DateFormats.now();
        // With no current user, the summaries are built from an empty list.
        ArrayList list = LogSummaryBuilder.buildSummaries(this.getCurrentUser(), summaries, today);

        // make sure that today is the first summary
        if (list.size() > 0 && !((LogSummary) list.get(0)).logDate.equals(today)) {
            // A zero-duty, zero-driving summary dated now is put in front when the first entry has
            // a different date.
            LogSummary logItem = new LogSummary();
            logItem.logDate = today;
            logItem.onDuty = 0L;
            logItem.driving = 0L;
            list.add(0, logItem);
        }

        return list;
    }

    @Override
    public final boolean isLogComplete(LogSession user, Date date) {
        DatabaseQueryExecutor store = EmployeeLogFacade.getInstance(user).getLogStore();
        LogSession owner = store.session;
        // True when the store session exists and the driver has at least one log with source
        // status 1 or 3 on the date, formatted as a SQL date in the ruleset time zone.
        return owner != null
                && store.countItems("SELECT count(EmployeeLog.Key) FROM EmployeeLog LEFT JOIN [User] ON EmployeeLog.UserKey = [User].[Key] WHERE UserKey=? AND LogDate=? AND (LogSourceStatusEnum=1 OR LogSourceStatusEnum=3)",
                new String[]{String.valueOf(owner.driver.getPrimaryKey()),
                        DateFormats.getSqlDateFormat(owner.ruleSet.getTimeZone()).format(date)}) > 0;
    }

    @Override
    public final Counters getLogView(EmployeeLog log) {
        Counters calcState = new Counters();
        Date startTime = this.getCurrentClockHomeTerminalTime();
        new LogEntryController();
        if (LogEntryController.isDateBeforeLogStart(this.getCurrentUser(), log, startTime)) {
            // A clock time before the log's start is replaced by null before the durations are
            // computed.
            startTime = null;
        }

        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Each millisecond total is cast to int, which holds totals up to about 24.8 days.
        calcState.first = (int) EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(1), startTime, unit);
        calcState.second = (int) EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(2), startTime, unit);
        calcState.third = (int) EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(3), startTime, unit);
        calcState.fourth = (int) EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(4), startTime, unit);
        calcState.fifth = (int) EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(5), startTime, unit);
        return calcState;
    }

    @Override
    public final void recordGpsFix(GpsLocation location, RulesetType ruleset) {
        // Decodes the fix in place using the current user's distance unit.
        resolveLocationName(this.getCurrentUser().usesKilometers(), location, ruleset);
    }

    @Override
    public final EmployeeLog findLogByDate(Date date) {
        DatabaseQueryExecutor user = EmployeeLogFacade.getDefaultInstance().getLogStore();
        LogSession owner = user.session;
        // The same formatted date is bound as both the lower and the upper bound, so only that
        // exact day matches.
        String[] args = new String[]{String.valueOf(owner.driver.getPrimaryKey()),
                DateFormats.getSqlDateFormat(owner.ruleSet.getTimeZone()).format(date),
                DateFormats.getSqlDateFormat(owner.ruleSet.getTimeZone()).format(date)};

        // Rows are ordered by date, source status and key, then grouped by LogDate, so one row per
        // date is returned.
        return user.queryItem("select * from (select * , [User].EmployeeId from EmployeeLog LEFT JOIN [User] ON EmployeeLog.UserKey = [User].[Key] where UserKey=? AND LogDate>=? AND LogDate<=? AND LogSourceStatusEnum in (1,3) order by LogDate, LogSourceStatusEnum, Key) group by LogDate",
                args);
    }

    @Override
    public final ArrayList getEventsByDriver(LogSession user) {
        DatabaseQueryExecutor store = EmployeeLogFacade.getInstance(user).getLogStore();
        String[] args = new String[]{String.valueOf(store.session.driver.getPrimaryKey())};
        // Same shape as the other store queries, using the predefined unsubmitted-logs query.
        return store.queryList(DatabaseQueryExecutor.SELECT_UNSUBMITTED_LOGS_BY_USER, args);
    }

    @Override
    public final EmployeeLog getCurrentLog() {
        // Reads the current log held in the session singleton.
        return SessionState.getInstance().currentLog;
    }

    @Override
    public final boolean hasOpenLog() {
        LogEntryController logCtrl = new LogEntryController();
        EmployeeLog log = logCtrl.getCurrentLog();
        // An open log is one whose current log has a duty status event with bus event code 5.
        return containsDrivingStatus(log.getDutyStatusEventList());
    }

    @Override
    public final boolean hasLogs() {
        LogEntryController logCtrl = new LogEntryController();
        EmployeeLog log = logCtrl.getCurrentLog();
        if (log.getWeeklyResetStartTimestamp() != null) {
            // the weekly reset is valid if there is no earlier one, or the earlier one is at least a week before
            Date resetDate = adjustDate(log.getLogDate());
            // Valid when there is no earlier reset, when it is the same reset, or when it started
            // 604,800,000 ms (7 days) or more before. For example, resets 6 days apart return
            // false.
            if (resetDate == null || resetDate.compareTo(log.getWeeklyResetStartTimestamp()) == 0
                    || log.getWeeklyResetStartTimestamp().getTime() - resetDate.getTime() >= 604800000L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final ArrayList getCheckedEvents(LogSession user, boolean isForced) throws ProcessingException {
        // Syncs only when web services are reachable, then always returns the missing log dates,
        // which can be null.
        if (getIsWebServicesAvailable()) {
            syncWebServices(user, isForced);
        }
        return getUserEvents(user);
    }

    @Override
    public final void saveTrip(TripInformation tripInfo, boolean isReturnToWork, CddDeferral deferral,
                               boolean isHaulingExplosives, boolean isOperatesOilfield, boolean isExempt30MinBreak) {
        LogEntryController logCtrl = new LogEntryController();
        EmployeeLog log = logCtrl.getCurrentLog();
        log.setHasReturnedToLocation(isReturnToWork);

        log.setCanadaDeferralType(deferral);
        log.setHaulingExplosives(isHaulingExplosives);
        log.setOperatesSpecificVehiclesForOilfield(isOperatesOilfield);
        log.setExemptFrom30MinBreakRequirement(isExempt30MinBreak);

        // The log is put back into the session before saving, so the session and the stored copy
        // agree.
        logCtrl.setCurrentLog(log);
        this.saveLogEvents(log);
        // An exempt log whose driver has not returned to the work location is converted after the
        // save.
        if (log.isExemptLog() && !log.hasReturnedToLocation()) {
            new ExemptLogConverter().convertToExemptLog(log);
        }
        SessionState.getInstance().tripInformation = tripInfo;
    }

    public final EmployeeLog findLogsByDate(Date date) {
        // Alias of findLogByDate.
        return findLogByDate(date);
    }

    @Override
    @Deprecated
    public final EmployeeLog getLogForUser(LogSession user) {
        Date clockDate = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
        Date date = EmployeeLogEldUtils.getStartOfDay(clockDate, user.ruleSet);
        return loadLog(user, date);
    }

    @Override
    public final ArrayList getSortedTeamDrivers(EmployeeLog log) {
        ArrayList teamDrivers = new ArrayList<>();
        if (log.getTeamDriverList().size() > 0) {
            for (int i = 0; i < log.getTeamDriverList().size(); i++) {
                teamDrivers.add(log.getTeamDriverList().get(i));
            }
            // The sort uses TeamDriverSortComparator.
            Collections.sort(teamDrivers, new TeamDriverSortComparator());
        }
        return teamDrivers;
    }

    @Override
    public final ArrayList getLogsByUserAndDate(LogSession user, Date date) {
        DatabaseQueryExecutor store = EmployeeLogFacade.getInstance(user).getLogStore();
        LogSession owner = store.session;
        String[] args = new String[]{String.valueOf(owner.driver.getPrimaryKey()),
                DateFormats.getSqlDateFormat(owner.ruleSet.getTimeZone()).format(date)};
        // Uses the predefined by-date query for the store driver, with the date formatted in the
        // ruleset time zone.
        return store.queryList(DatabaseQueryExecutor.SELECT_LOGS_BY_DATE, args);
    }

    @Override
    public final ArrayList getUserEvents(LogSession user) {
        int days;
        if (user.getCurrentStatus().isCycle2()) {
            // Cycle 2 checks 14 days and every other status checks 7.
            days = 14;
        } else {
            days = 7;
        }
        Date today = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), user.ruleSet);
        Date endDate = DateFormats.addDays(today, -1);
        // The window runs from today minus days to yesterday. With 7 days, that is seven dates
        // ending yesterday.
        Date startDate = DateFormats.addDays(today, days * -1);
        EmployeeLogFacade data = EmployeeLogFacade.getInstance(user);
        List existingDates = data.getLogStore().getLogDatesInRange(startDate, endDate);
        // Example: 7 days with 5 stored dates is below 7, so the two missing dates are returned.
        if ((existingDates.size() > 0 ? existingDates.toArray().length : 0) < days) {
            List storedDates = data.getLogStore().getLogDatesInRange(startDate, endDate);
            ArrayList missingDates = new ArrayList<>();
            // Every date in the window is checked; with no stored dates at all, every date counts
            // as missing.
            for (; startDate.compareTo(endDate) <= 0; startDate = DateFormats.addDays(startDate, 1)) {
                if (storedDates.size() > 0) {
                    if (!storedDates.contains(startDate)) {
                        missingDates.add(startDate);
                    }
                } else {
                    missingDates.add(startDate);
                }
            }
            return missingDates;
        }
        // A full window returns null instead of an empty list.
        return null;
    }

    @Override
    public final ArrayList getEventsList(LogSession user) {
        DatabaseQueryExecutor store = EmployeeLogFacade.getInstance(user).getLogStore();
        String[] args = new String[]{String.valueOf(store.session.driver.getPrimaryKey())};
        // Uses the predefined local-logs query for the store session's driver.
        return store.queryList(DatabaseQueryExecutor.SELECT_LOCAL_LOGS_BY_USER, args);
    }

    @Override
    @Deprecated
    public final boolean isLocked(RulesetType ruleset) {
        // Only applies when the settings allow several rulesets and the target is Canadian.
        boolean cycleChangeEnabled = SessionState.getInstance().getSettings().hasMultipleRulesets();
        if (cycleChangeEnabled && ruleset.isCanada()) {
            ArrayList events = new LogEntryController().getCurrentLog().getDutyStatusEvents();
            for (int i = 0; i < events.size(); i++) {
                RulesetType eventRuleset = ((EmployeeLogEldEvent) events.get(i)).getRuleSet();
                // Locked when the current log already holds an event from the opposite cycle. For
                // example, a cycle 1 event blocks a move to cycle 2.
                if (eventRuleset.isCycle1() && ruleset.isCycle2() || eventRuleset.isCycle2() && ruleset.isCycle1()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final ArrayList getEventsFor(LogSession user) {
        ArrayList logDates = EmployeeLogFacade.getInstance(user).getUncertifiedLogDates();
        ArrayList includedDates = new ArrayList<>();
        for (Date date : (ArrayList<Date>) logDates) {
            if (!DateFormats.isCurrentDay(user.ruleSet.getTimeZone(), date)) {
                includedDates.add(date);
            }
        }
        return includedDates;
    }

    @Override
    public final EmployeeLog updateLog(LogSession _appController, EmployeeLog log, Date currentTime) {

        ErrorLogger.logMessage(String.format("LogEntryController.CreateNewLogForTransition from dt: {%s} emp: {%s}",
                DateFormats.displayDateFormat.format(log.getLogDate()), _appController.driver.employeeId), false);
        EmployeeLogEldEvent lastDuty = log.getDutyStatusChangeEvent();

        Date logDate = EmployeeLogEldUtils.getStartOfDay(log.getLogDate(), _appController.ruleSet);
        // The old log's mobile end becomes the start of the following day.
        log.setMobileEndTimestamp(DateFormats.addDays(logDate, 1));

        new LogEntryController();
        // The exemption rule handler may be null, in which case its steps are skipped.
        LogEventHandler eobdEventHandler = ExemptionRuleResolver.findApplicableRule();

        // Bus event code 3, or driving or movement detected in the session, triggers the final
        // odometer update.
        boolean isDutyStatusChange = lastDuty.getBusEvent().code == 3;
        if ((isDutyStatusChange || SessionState.getInstance().drivingDetected || SessionState.getInstance().movingDetected)
                | SessionState.getInstance().drivingDetected | SessionState.getInstance().movingDetected) {
            // The last odometer is converted from miles to kilometres with 1.609344.
            float currentOdometer = LogEntryController.getLastOdometer() * 1.609344F;
            float odoValue;
            float mileage;
            if (lastDuty.hasOdometer()) {
                odoValue = lastDuty.getOdometerKilometers();
                // The mileage is only used in the diagnostic message; -1 marks an unknown start
                // reading.
                mileage = currentOdometer - odoValue;
            } else {
                odoValue = -1.0F;
                mileage = -1.0F;
            }
            // The last duty event's kilometre odometer is overwritten with the current reading.
            lastDuty.setOdometerKilometers(currentOdometer);
            ErrorLogger.logMessage(String.format("Transition final mileage segment: drivingStartOdom '%f' currentOdom '%f' distance '%f' mobileDerivedDist '%f'.",
                    odoValue, currentOdometer, mileage, log.getTotalDistanceMiles()), false);

            SessionState session = SessionState.getInstance();
            // 86,399 seconds after the log's midnight is 23:59:59, the last second of the day.
            Date endTime = DateFormats.addSeconds(logDate, 86399);
            if (eobdEventHandler != null) {
                eobdEventHandler.handleChange(log, lastDuty.toLocation(), endTime, true);
                eobdEventHandler.setVisible(true);
                eobdEventHandler.setPaused(true);
            }
        }

        // create the new log for the day, set it to be active.
        Location locationObj = new Location();
        locationObj.setDescription(lastDuty.toLocation().getName());
        // The odometer carried to the new log is the raw last reading, not the converted one.
        locationObj.setOdometer(LogEntryController.getLastOdometer());
        if (lastDuty.getBusEvent().code == 3 || SessionState.getInstance().drivingDetected || SessionState.getInstance().movingDetected) {
            // GPS is attached only under the same code 3 or driving/moving conditions.
            locationObj.setGpsInfo(LogEntryController.getLastGpsLocation());
        }

        // The new log starts at currentTime with the last duty event's bus event and origin.
        EmployeeLog followingDayLog = EmployeeLogEldUtils.createAndSaveLog(_appController, currentTime, lastDuty.getBusEvent(), locationObj,
                lastDuty.getEventRecordOrigin(), true, true);

        EmployeeLogEldEvent newEobdEvt = followingDayLog.getDutyStatusChangeEvent();

        // An "M" status code on either coordinate marks a manual location, which is carried over
        // to the new log's duty event.
        if (lastDuty.getLatitudeStatusCode() != null && lastDuty.getLatitudeStatusCode().equalsIgnoreCase("M") ||
                lastDuty.getLongitudeStatusCode() != null && lastDuty.getLongitudeStatusCode().equalsIgnoreCase("M")) {
            // carry the manual edit of the location over to the new log
            newEobdEvt.setStatusCodeM();
            newEobdEvt.setGeolocation(locationObj.getName());
        }

        if (eobdEventHandler != null) {
            Date newEventDate = followingDayLog.getDutyStatusChangeEvent().getEventDateTime();
            // The handler is told about the new duty event time on the new log.
            eobdEventHandler.handleSave(newEventDate, null, followingDayLog, true);
        }

        followingDayLog.markTransitional();
        // The new log starts at the start of its own date in the user's time zone.
        followingDayLog.setMobileStartTimestamp(EmployeeLogEldUtils.getStartOfDay(followingDayLog.getLogDate(), _appController.ruleSet));

        FailureController failController = new FailureController();
        // update the failure event, the end date is the end of its start date, and the new start date is the beginning of the next
        Date startDate = EmployeeLogEldUtils.getStartOfDay(followingDayLog.getLogDate(), failController.getCurrentUser().ruleSet);
        // endDate is midnight after the old log date, which is the same instant the new log
        // starts.
        Date endDate = EmployeeLogEldUtils.getStartOfDay(DateFormats.addDays(log.getLogDate(), 1), failController.getCurrentUser().ruleSet);
        if (log.getEobrFailureList() != null && !log.getEobrFailureList().isEmpty()) {
            ArrayList<FailureReport> addedFailures = new ArrayList<FailureReport>();
            for (FailureReport failureReport : log.getEobrFailureList()) {
                // Only failures still open (with no stop time) are split. The old one is closed at
                // the old log's end and a copy with the same category and message opens at the new
                // log's start.
                if (failureReport.getStopTime() == null) {
                    FailureReport newFailure = new FailureReport();
                    newFailure.setCategory(failureReport.getCategory());
                    newFailure.setMessage(failureReport.getMessage());
                    newFailure.setStartTime(new DateTime(startDate));

                    addedFailures.add(newFailure);
                    failureReport.setStopTime(new DateTime(endDate));
                }
            }
            // The new log's failure list is replaced by the carried-over failures only.
            followingDayLog.setEobrFailureList(addedFailures);
        }

        // Exempt type, return-to-location, 30-minute break, explosives and ELD-use exemption all
        // carry over to the new log.
        followingDayLog.setExemptLogType(log.getExemptLogType());
        followingDayLog.setHasReturnedToLocation(log.hasReturnedToLocation());

        // set all the flags for 30 min break and hauling explosives
        followingDayLog.setExemptFrom30MinBreakRequirement(log.isExemptFrom30MinBreakRequirement());
        followingDayLog.setHaulingExplosives(log.isHaulingExplosives());
        followingDayLog.setExemptFromELDUse(log.isExemptFromELDUse());

        // the generated events keep the ELD of the last duty status
        for (EmployeeLogEldEvent evt : followingDayLog.getEventList()) {
            // Every event of the new log, including generated ones, gets the last duty event's ELD
            // serial.
            evt.setEobrSerialNumber(lastDuty.getEobrSerialNumber());
        }

        TeamDrivingController tdc = new TeamDrivingController();
        // Team driving is ended on the old log before the drivers are copied to the new one.
        tdc.endTeamDrivingForLog(_appController, log);
        tdc.copyTeamDriversFromPreviousLog(_appController, followingDayLog);

        // The old log is saved after its changes as the active local copy.
        setLogForUser(_appController, log);

        ((AppContext) AppContext.getInstance()).getMandateController().saveLogToMandate(followingDayLog);

        return followingDayLog;
    }

    @Override
    public final ArrayList getAllEventsList() {
        // Summaries over all of the current user's logs after filterLogsFromReset, dated against
        // now.
        List logs = getCurrentUserLogs();
        Date today = DateFormats.now();
        return LogSummaryBuilder.buildSummaries(this.getCurrentUser(), logs, today);
    }

    @Override
    public final boolean isSameEvent(EmployeeLogEldEvent event, RulesetType status) {
        // Get the log
        ArrayList<EmployeeLogEldEvent> events = EmployeeLogFacade.getDefaultInstance().findLogByDate(event.getEventDateTime()).getDutyStatusEvents();

        // find the event
        EmployeeLogEldEvent foundEvent = null;
        boolean found = false;
        for (int i = 0; i < events.size(); i++) {
            // Matches an event by exact time. The one before it is used, or the event itself when
            // it is first.
            if (events.get(i).getEventDateTime().compareTo(event.getEventDateTime()) == 0) {
                // check the previous one
                foundEvent = events.get(i > 0 ? i - 1 : 0);
                found = true;
                break;
            }
        }

        // No event at that time means the change is refused.
        if (!found) {
            return false;
        }

        // check to see if the newStatus is a valid change from the current status
        if (isValidStatusTransition(foundEvent.getRuleSet(), status)) {
            Date startDate = event.getEventDateTime();
            RulesetType dt = event.getRuleSet();

            EmployeeLogEldEvent lastDriving = null;
            found = false;
            EmployeeLog log;

            EmployeeLogFacade data = EmployeeLogFacade.getDefaultInstance();
            Date currDate = startDate;

            // Days are scanned forwards from the event's date until a later event with a different
            // ruleset code is found or a day has no log.
            while (!found) {
                log = data.findLogByDate(currDate);
                if (log != null) {
                    ArrayList<EmployeeLogEldEvent> logEvents = log.getDutyStatusEvents();
                    EmployeeLogEldEvent nextEvent = null;
                    for (int i = 0; i < logEvents.size(); i++) {
                        EmployeeLogEldEvent e = logEvents.get(i);
                        // Takes the first event after the start time whose ruleset code differs
                        // from the event's own.
                        if (e.getEventDateTime().compareTo(startDate) > 0 && e.getRuleSet().code != dt.code) {
                            nextEvent = e;
                            break;
                        }
                    }
                    if (nextEvent != null) {
                        lastDriving = nextEvent;
                        found = true;
                    }
                } else {
                    found = true;
                }

                currDate = DateFormats.addDays(currDate, 1);
            }

            // Without such a later event, only the backward check counts and the result is true.
            return lastDriving != null ? isValidStatusTransition(lastDriving.getRuleSet(), status) : true;
        }

        return false;
    }

    public final Counters getCalcStateFor(EmployeeLog log) {
        // Alias of getLogView.
        return getLogView(log);
    }

    public final ArrayList getAllLogSummaries() {
        // Alias of getAllLogs.
        return getAllLogs();
    }

    public final boolean isEobrLogComplete(LogSession user, Date date) {
        // Alias of isLogComplete.
        return isLogComplete(user, date);
    }

    /**
     * Reads the device's history record at the date. It returns null when the device is
     * disconnected, when the read returns a non-zero value, or when the record is empty.
     */
    public final HistoricalRecord getEobrRecord(Date date) {
        if (com.milafen.kmb.EldConnection.isConnected()) {
            HistoricalRecord record = new HistoricalRecord();
            if (EobrReader.getInstance().readHistoryAt(record, date) == 0 && !record.isEmpty()) {
                return record;
            }
        } else {
            // Without a connection, only a warning is logged.
            Logger.warn("AOBRDControllerBase", "The Eobr Device is not connected");
        }
        return null;
    }

    @Override
    public final Bundle getBundle() {
        LogEntryController logCtrl = new LogEntryController();
        EmployeeLog log = logCtrl.getCurrentLog();
        return this.buildBundle(log);
    }

    @Override
    public final ArrayList getLogEvents(EmployeeLog log) {
        ArrayList arrayEvents = new ArrayList();
        if (log.getEobrFailureList() != null) {
            if (log.getEobrFailureList() != null) {
                for (FailureReport item : log.getEobrFailureList()) {

                    FailureReport fail = new FailureReport();
                    fail.setCategory(item.getCategory());
                    fail.setStartTime(item.getStartTime());

                    // A missing stop time is left unset on the copy.
                    if (item.getStopTime() != null)
                        fail.setStopTime(item.getStopTime());

                    fail.setMessage(item.getMessage());
                    arrayEvents.add(fail);
                }

            }
        }

        if (!arrayEvents.isEmpty()) {
            Collections.sort(arrayEvents, new FailureReportComparator());
        }
        return arrayEvents;
    }

    /**
     * Runs the sync steps in order when web services are available and returns true once they have
     * all run. If they are unavailable, it returns false. A forced sync returns false instead of
     * rethrowing JSON parse or processing failures.
     */
    public final boolean syncWebServices(LogSession user, boolean isForced) throws ProcessingException {
        try {
            if (false) {
                throw (ProcessingException) null;
            }
            if (this.getIsWebServicesAvailable()) {
                // The log window is downloaded first, then unidentified events are claimed,
                // location codes and remarks are downloaded, and team reassignment statuses are
                // updated.
                checkWeeklyResetAndSync(user);

                ((EmployeeLogEldMandateController) this).claimUnidentifiedEvents();

                new LocationCodeDownloader().downloadLocationCodes();

                RemarkItemDownloader remarkController = new RemarkItemDownloader();
                remarkController.downloadLogRemarks();

                TeamDrivingController teamDriveCtrl = new TeamDrivingController();
                // update the status of the outstanding team driving requests
                teamDriveCtrl.updateOutstandingReassignmentStatuses();
                return true;
            }
        } catch (JsonParseException jdse) {
            // A normal sync lets the failure propagate to the caller.
            if (!isForced) {
                throw jdse;
            }
        } catch (ProcessingException pe) {
            if (!isForced) {
                throw pe;
            }
        }
        return false;
    }

    @Override
    public final boolean isInRange(RodsType reportType, String userName, Date startDate, Date endDate) {
        try {
            EmployeeLogReportRequest reportRequest = new EmployeeLogReportRequest();
            reportRequest.setEmail(userName);
            reportRequest.setBeginDate(startDate);
            reportRequest.setEndDate(endDate);
            // set the field to true if the canadian report is being requested
            reportRequest.setCanadianRequest(reportType == RodsType.CANADA_RODS);

            RestWebServiceHelper service = new RestWebServiceHelper();
            service.submitReportRequest(reportRequest);
            return true;
        } catch (JsonSyntaxException je) {
            HandleException(je, SessionState.getString(R.string.uploadmobiledeviceinfo));
            return false;
        } catch (JsonParseException je) {
            HandleException(je, SessionState.getString(R.string.uploadmobiledeviceinfo));
            return false;
        } catch (IOException ie) {
            HandleException(ie, SessionState.getString(R.string.authenticateuser));
            return false;
        }
    }

    @Override
    public final void setCurrentLog(EmployeeLog log) {
        // Stores the log as the session's current log; no save is made.
        SessionState.getInstance().currentLog = log;
    }

    @Override
    public final EmployeeLog getLogAt(LogSession user, Date login) {
        EmployeeLog log = loadLog(user, login);
        if (log == null) {
            // attempt to load yesterday
            EmployeeLog yesterdayLog = loadLog(user, DateFormats.addDays(login, -1));
            if (yesterdayLog != null) {
                EmployeeLogEldEvent event = yesterdayLog.getDutyStatusChangeEvent();
                if (event != null) {
                    // A missing log continues yesterday's last duty status from the login time and
                    // is also saved through the mandate controller.
                    log = EmployeeLogEldUtils.createAndSaveLog(user, login, event.getBusEvent(), null, null,
                            false, true);

                    // The login time becomes the mobile start when the created log has none.
                    if (log.getMobileStartTimestamp() == null) {
                        log.setMobileStartTimestamp(login);
                    }

                    ((AppContext) AppContext.getInstance()).getMandateController().saveLogToMandate(log);
                }
            }
            // With no log from yesterday, or one without a duty status event, a plain log for the
            // date is created.
            if (log == null) {
                // there is no yesterday log, create todays log
                log = EmployeeLogEldUtils.createLogForDate(user, login);
            }
            this.saveLogEvents(log);
        } else {
            // An existing log is reopened by clearing its mobile end.
            log.setMobileEndTimestamp(null);
            // if there is an existing timezone difference, set the log's timezone
            // to the user's
            TimeZoneHolder logTimezone = log.getTimezone();
            TimeZoneHolder userTimezone = user.ruleSet;
            // Reference comparison: a different holder object counts as a difference and is
            // replaced with the user's.
            if (logTimezone != userTimezone) {
                log.setTimezone(userTimezone);
            }
            saveLogEvents(log);
        }
        return log;
    }

    @Override
    public final ArrayList getEventList() {
        LogEntryController logCtrl = new LogEntryController();
        boolean driveTimeAllowed = LogEntryController.isDriveTimeAllowed();
        Date endDate = null;
        Date startDate;
        // Without drive time and outside review mode, both bounds stay null.
        if (!driveTimeAllowed && !SessionState.getInstance().reviewMode) {
            startDate = null;
        } else {
            Date today = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), getCurrentUser().ruleSet);
            boolean isCanada;
            // In review mode without a viewed log, the window is Canadian when any of the user's
            // statuses is Canadian.
            if (SessionState.getInstance().reviewMode && SessionState.getInstance().viewedLog == null) {
                isCanada = false;
                for (Object ruleset : SessionState.getInstance().getCurrentUser().statuses) {
                    if (((RulesetType) ruleset).isCanada()) {
                        isCanada = true;
                        break;
                    }
                }
            } else {
                isCanada = logCtrl.getCurrentDutyStatus().isCanada();
            }
            if (isCanada) {
                startDate = DateFormats.addDays(today, -14);
            } else {
                startDate = DateFormats.addDays(today, -7);
            }
        }
        // The end bound is the device clock only when a start bound exists.
        Date stopDate = startDate != null ? ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate() : endDate;
        return EmployeeLogFacade.getDefaultInstance().getLogStore().getLogDatesInRange(startDate, stopDate);
    }

    public void resetSessionNoop() {
    }

    @Override
    public final Boolean isFlagged() {
        // Always Boolean.FALSE, because falseValue is final.
        return falseValue;
    }

    @Override
    public final void recordGpsFixFlag(GpsLocation gpsLocation, RulesetType ruleset, boolean isMetric) {
        // Decodes the fix in place with the caller's unit.
        resolveLocationName(isMetric, gpsLocation, ruleset);
    }

    @Override
    public final void setGpsForLog(EmployeeLog log, GpsLocation gpsPackage) {
        if (gpsPackage != null && !gpsPackage.isEmpty() && gpsPackage.getDecodedLocation().isEmpty()) {

            ArrayList listeGpsLocations = new ArrayList();
            listeGpsLocations.add(gpsPackage);

            List<EmployeeLogEldEvent> listOfLogEvents = log.getEventList();
            for (EmployeeLogEldEvent employeeLogEvent : listOfLogEvents) {
                GpsLocation gpsLoc = employeeLogEvent.toLocation().getGps();
                if (gpsLoc != null && !gpsLoc.isEmpty() && gpsLoc.getDecodedLocation().isEmpty()) {
                    listeGpsLocations.add(gpsLoc);
                }
            }
            updateLocations(listeGpsLocations, log.getEffectiveRuleset());
        }
    }

    @Override
    public final ArrayList getSessionEvents(LogSession user) {
        DatabaseQueryExecutor store = EmployeeLogFacade.getInstance(user).getLogStore();
        String[] args = new String[]{String.valueOf(store.session.driver.getPrimaryKey())};
        return store.queryList(DatabaseQueryExecutor.SELECT_SERVER_LOGS_BY_USER, args);
    }

    @Override
    public final void notifyListeners(RulesetScope rulesetScope, RulesetType ruleset) {

        // handle the cycle change
        LogEntryController logCtrl = new LogEntryController();
        LogSession user = getCurrentUser();
        EmployeeLog log = logCtrl.getCurrentLog();
        // Code 0 skips the whole log update, but the status refresh below still runs.
        if (ruleset.code != 0) {
            // The user's current status and the log's ruleset change only when the scope matches
            // the log's jurisdiction, or when the scope is Both.
            if ((rulesetScope == RulesetScope.CDOnly && log.getEffectiveRuleset().isCanada())
                    || (rulesetScope == RulesetScope.USOnly && !log.getEffectiveRuleset().isCanada())
                    || (rulesetScope == RulesetScope.Both)) {
                user.setCurrentStatus(ruleset);

                // Leaving oilfield clears the vehicle flag; entering oilfield takes the user's
                // usesGps value.
                if (log.getEffectiveRuleset().isOilfield() && !ruleset.isOilfield()) {
                    // If the log is Oil Field and the ruleset is no longer Oil Field, then set operatesVehicles to false.
                    log.setOperatesSpecificVehiclesForOilfield(false);
                } else if (!log.getEffectiveRuleset().isOilfield() && ruleset.isOilfield()) {
                    // If the log is not Oil Field and the user changed it to be Oil Field, then use the user's setting.
                    log.setOperatesSpecificVehiclesForOilfield(user.usesGps);
                }

                log.setRuleset(ruleset);
            }

            // go through all the events and set the ruleset based on the rule set scope
            for (EmployeeLogEldEvent event : log.getDutyStatusEventList()) {
                // check the scope to see if it needs to be modified
                if (rulesetScope == RulesetScope.CDOnly && event.getRuleSet().isCanada()) {
                    // Events are re-tagged by their own jurisdiction, independent of the log-level
                    // check above.
                    event.setRuleSet(ruleset);
                } else if (rulesetScope == RulesetScope.USOnly && !event.getRuleSet().isCanada()) {
                    event.setRuleSet(ruleset);
                } else if (rulesetScope == RulesetScope.Both) {
                    event.setRuleSet(ruleset);
                }
            }

            // perform the recalc
            DutyCalcEngine eng = new DutyCalcEngine();
            // Duty is recalculated before the log is saved.
            eng.recalculateDuty(null);
            // save all the changes to the log.
            this.setLogForUser(user, log);
        }

        new EmployeeRuleHelper();
        // make sure to set the team rulesets
        user = getCurrentUser();
        EmployeeLogFacade data = EmployeeLogFacade.getDefaultInstance();
        // Previous and next statuses are refreshed only for a user with a complete log.
        if (user.isCompleteLog()) {
            EmployeeLogEldEvent evt = data.getDutyChangeEvent();
            if (evt != null) {
                user.setPreviousStatus(evt.getRuleSet());
            } else {
                // Without a duty change event, 54 is the default previous status.
                user.setPreviousStatus(new RulesetType(54));
            }
            evt = data.getDiagnosticEvent();
            if (evt != null) {
                user.nextStatus = evt.getRuleSet();
            } else {
                // Without a diagnostic event, 39 is the default next status.
                user.nextStatus = new RulesetType(39);
            }
        }
    }

    @Override
    public final List<EmployeeLog> getLogsForDate(Date date) {
        if (this.getCurrentUser() == null) {
            return new ArrayList<EmployeeLog>();
        }
        EmployeeLogFacade pro = EmployeeLogFacade.getDefaultInstance();
        ArrayList logs = new ArrayList<EmployeeLog>();
        EmployeeLog log = pro.findLogByDate(date);
        if (log != null) {
            logs.add(log);
        }

        List filteredLogs = this.filterLogsFromReset(logs);
        Collections.sort(filteredLogs, new ExemptLogTypeBase("Descending"));
        return filteredLogs;
    }

    @Override
    public ArrayList getEventsById(long id) {
        // Active duty status change events, looked up with the id narrowed to int.
        return EldEventFacade.getDefault().getEventsByTypes((int) id, Arrays.asList(new Integer[]{EventType.DutyStatusChange.code}),
                Arrays.asList(new Integer[]{EventStatus.Active.code}));
    }

    @Override
    public final List<EmployeeLog> getLogsFrom(Date date) {
        if (this.getCurrentUser() == null) {
            return new ArrayList<EmployeeLog>();
        }
        EmployeeLogFacade pro = EmployeeLogFacade.getDefaultInstance();
        ArrayList logs = new ArrayList<EmployeeLog>();
        EmployeeLog log = pro.findLogByDate(date);
        if (log != null) {
            logs.add(log);
        }

        List filteredLogs = this.filterLogsFromReset(logs);

        // merge with what is in the database to find the weekly reset of the logs
        for (EmployeeLog currLog : (List<EmployeeLog>) filteredLogs) {
            Date logDate = currLog.getLogDate();
            DatabaseQueryExecutor store = pro.getLogStore();
            Date nextDate = DateFormats.addDays(logDate, 1);
            Date dayAfterNext = DateFormats.addDays(logDate, 2);
            // Binds the driver key twice, then the log date, the date two days later, and the next
            // date, in the order the predefined nearest-log query expects.
            String[] args = new String[5];
            LogSession owner = store.session;
            args[0] = String.valueOf(owner.driver.getPrimaryKey());
            args[1] = String.valueOf(owner.driver.getPrimaryKey());
            args[2] = DateFormats.getSqlDateFormat(owner.ruleSet.getTimeZone()).format(logDate);
            args[3] = DateFormats.getSqlDateFormat(owner.ruleSet.getTimeZone()).format(dayAfterNext);
            args[4] = DateFormats.getSqlDateFormat(owner.ruleSet.getTimeZone()).format(nextDate);

            EmployeeLog datLog = store.queryItem(DatabaseQueryExecutor.SELECT_NEAREST_LOG, args);
            if (datLog != null) {
                // Without a nearest log, the log keeps its own reset values.
                currLog.setWeeklyResetStartTimestamp(datLog.getWeeklyResetStartTimestamp());
                currLog.setWeeklyResetUsed(datLog.isWeeklyResetUsed());
            }
        }
        Collections.sort(filteredLogs, new ExemptLogTypeBase("Descending"));
        return filteredLogs;
    }

    @Override
    public final EmployeeLog getLogAtDate(LogSession user, Date date) {
        EmployeeLog cachedLog = user.findActiveLog();
        // Both bounds are strict, so a time exactly at the start or end reloads.
        if (cachedLog != null && date.after(cachedLog.getLogStartDate()) && date.before(cachedLog.getLogEndDate())) {
            return cachedLog;
        }
        Date logDate = EmployeeLogEldUtils.getStartOfDay(date, user.ruleSet);
        EmployeeLog log = loadLog(user, logDate);
        if (log == null) {
            EmployeeLog previousLog = loadLog(user, DateFormats.addDays(logDate, -1));
            if (previousLog != null) {
                // A missing log with a log on the previous day goes through updateLog, which saves
                // both logs.
                log = updateLog(user, previousLog, date);
            } else {
                log = EmployeeLogEldUtils.createLogForDate(user, logDate);
            }
        }
        Date now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
        // A log becomes the active log only when the device clock falls strictly inside it.
        if (now.after(log.getLogStartDate()) && now.before(log.getLogEndDate())) {
            user.updateActiveLogs(log);
        }
        return log;
    }

    public ArrayList downloadAndFilterLogs(LogSession user,
                                           Date startDate, Date endDate) {
        ArrayList availableLogs = new ArrayList();
        List downloadedLogs = downloadLogs(user, startDate, endDate, false);

        Date today = DateFormats.truncateToDay(EmployeeLogEldUtils.getStartOfDay(DateFormats.now(),
                user.ruleSet));

        LogEntryController controller = new LogEntryController();
        // Update the logs with the downloaded log if valid
        for (EmployeeLog newLog : (List<EmployeeLog>) downloadedLogs) {
            // The date is recorded before any skip, so a log that already exists locally is still
            // reported.
            availableLogs.add(newLog.getLogDate());
            LogSession appController = getCurrentUser();

            // Code 0 means no ruleset, and the current status is used instead.
            if (newLog.getEffectiveRuleset().code == 0) {
                newLog.setRuleset(this.getCurrentUser().getCurrentStatus());
            }

            // have to update the time zone early, otherwise it causes failures
            // downstream.
            if (newLog.getTimezone().equals(TimeZoneHolder.fromName("Null"))) {
                // A time zone named "Null" is replaced by the session's.
                newLog.setTimezone(appController.ruleSet);
            }

            // a log without a duty status event gets one at the start of the log
            if (newLog.getDutyStatusChangeEvent() == null) {
                // A duty status event at the log start is added, without status lookup, to logs
                // that have none.
                DutyStatusEvent.Builder setup = new DutyStatusEvent.Builder();
                setup.session = appController;
                setup.employeeLog = newLog;
                setup.setTimestamp(newLog.getLogStartDate());
                setup.withStatusLookup = false;
                DutyStatusEvent evt1 = setup.build();
                newLog.addEvent(((EmployeeLogEldMandateController) this).createDutyStatusEvent(evt1));
            }

            // An automatically recorded duty, driving or unidentified event that points to a
            // related event retires that local event when the local one requested an inactive
            // change.
            for (EmployeeLogEldEvent anEvent : newLog.getEventList()) {
                // set the local event inactive if it was claimed by this event
                if (anEvent.isAutomaticallyRecorded()
                        && (anEvent.isDutyStatusChange()
                        || anEvent.isDrivingStatus() || anEvent.isUnassignedUnidentifiedEvent())
                        && anEvent.getRelatedEventId() != null
                        && !anEvent.getRelatedEventId().isEmpty()) {
                    EldEventFacade eventModel = EldEventFacade.getDefault();
                    EmployeeLogEldEvent localEvent = eventModel.getEventByTypeAndCode(-1, anEvent.getRelatedEventId());
                    if (localEvent != null && localEvent.isInactiveChangeRequested()) {
                        localEvent.setEventRecordStatus(EventStatus.InactiveChanged);
                        eventModel.saveEvent(localEvent);
                    }
                }

                if (anEvent.getRuleSet().code == 0) {
                    // Make sure that the rule set is also valid.
                    anEvent.setRuleSet(newLog.getEffectiveRuleset());
                }

                // Complete events get a location description built from their coordinates; an
                // empty result keeps the existing description.
                if (GeneralUtilsKt.isEventComplete(anEvent)) {
                    Date eventDate = anEvent.getEventDateTime();
                    Double lat = anEvent.getLatitude();
                    Double lng = anEvent.getLongitude();
                    String locationName = GeneralUtilsKt.createGeoLocation(anEvent.getRuleSet(), lat, lng, eventDate);

                    if (!locationName.isEmpty()) {
                        anEvent.setDriversLocationDescription(locationName);
                    }
                }
            }

            // get the local log
            Date logDate = DateFormats.truncateToDay(EmployeeLogEldUtils
                    .getStartOfDay(newLog.getLogDate(), newLog.getTimezone()));

            // a local log of the same date is not overwritten
            if (EmployeeLogFacade.getInstance(user).getLogByDate(logDate) != null) {
                // A local log on the same date wins, and the downloaded one is not stored.
                continue;
            }

            for (EmployeeLogEldEvent anEvent : newLog.getRelatedUnidentifiedEventList().getEldEvents()) {
                EldEventFacade eventModel = EldEventFacade.getDefault();
                EmployeeLogEldEvent localEvent = eventModel.getEventByTypeAndCode(-1, anEvent.getRelatedEventId());

                // A related unidentified event that is not stored locally is inserted as it came
                // from the server.
                if (localEvent == null) {
                    // the event is not stored locally yet, so insert the server event
                    eventModel.saveEvent(anEvent);
                    continue;
                }
                // update the sequence of the local event from the server event
                if (localEvent.getEventSequenceIDNumber() != anEvent.getEventSequenceIDNumber()) {
                    // An existing local event only takes the server's sequence number.
                    localEvent.setEventSequenceIDNumber(anEvent.getEventSequenceIDNumber());
                    eventModel.saveEvent(localEvent);
                }
            }

            // map the events by their sequence number to link each event to its parent
            List<EmployeeLogEldEvent> localEvents = newLog.getEventList();
            List<EmployeeLogEldEvent> serverEvents = newLog.getEventList();
            HashMap buildRelationShipMap = new HashMap<>();

            // Events are keyed by sequence number; a duplicate number keeps the last event.
            for (EmployeeLogEldEvent anEvent : localEvents) {
                buildRelationShipMap.put(anEvent.getEventSequenceIDNumber(), anEvent);
            }
            for (EmployeeLogEldEvent anEvent : serverEvents) {
                // A parent number of 0 means no parent.
                if (anEvent.getParentSequenceNumber() != 0L) {
                    ProxyBase localParentEvt = (EmployeeLogEldEvent) buildRelationShipMap.get(anEvent.getParentSequenceNumber());
                    EmployeeLogEldEvent localChildEvt = (EmployeeLogEldEvent) buildRelationShipMap.get(anEvent.getEventSequenceIDNumber());
                    if (localParentEvt != null && localChildEvt != null) {
                        // The child is linked to its parent's primary key only when both numbers
                        // are found in the map.
                        localChildEvt.setRelatedKmbPK(localParentEvt.getPrimaryKey());
                    }
                }
            }

            // Server logs are stored as server copies unless marked dirty, in which case they
            // become the active local copy and the flag is cleared.
            LogCopyType copyType = LogCopyType.SERVER_COPY;
            if (newLog.isDirty()) {
                copyType = LogCopyType.ACTIVE_LOCAL_LOG;
                newLog.setDirtyFlag(false);
            }

            saveLog(user, newLog, copyType);

            // A downloaded log for today becomes the current log only when the user is the current
            // user.
            if (today.compareTo(newLog.getLogDate()) == 0
                    && controller.isCurrentUser(user)) {
                controller.setCurrentLog(newLog);
            }

        }
        return availableLogs;
    }

    /** Days in the ruleset's cycle; 7 when the ruleset has no cycle limits. */
    private static int cycleDaysOf(RulesetType ruleset) {
        solretix.HoursLimits limits = ruleset != null ? ruleset.getLimits() : null;
        // Example: limits with 14 cycle days give 14; a null ruleset or null limits give 7.
        return limits != null ? limits.cycleDays : 7;
    }

    /** This device and app as the mobile configuration upload describes them. */
    private static MobileDevice mobileDeviceOf(SessionState session) {
        MobileDevice device = new MobileDevice();
        device.setSerialNumber(DeviceIdHelper.getDeviceId());
        device.setModelNumber(android.os.Build.MODEL);
        device.setOsName("Android");
        device.setOsVersion(android.os.Build.VERSION.RELEASE);
        device.setKMBVersion(session.versionName);
        device.setComplianceTablet(DeviceIdHelper.isComplianceTablet());
        device.setCoPilotInstalled(SessionState.isCopilotEnabled());
        // The employee id is set only when the session has a user with a driver.
        if (session.getCurrentUser() != null && session.getCurrentUser().driver != null) {
            device.setEmployeeId(session.getCurrentUser().driver.employeeId);
        }
        // The serial from the ELD reader; isSyncing may replace it.
        device.setKMBEobrSerialNumber(EobrReader.getDeviceSerial());
        return device;
    }

    /** The stored log of the current user on the date. */
    public final EmployeeLog findLogOnDate(Date date) {
        // Alias of findLogByDate.
        return findLogByDate(date);
    }

    /** The ruleset of the current user's log at the time, or null without a log. */
    public final RulesetType getLogRuleset(Date date) {
        // getLogAtDate may create or roll over a log to answer.
        EmployeeLog log = getLogAtDate(getCurrentUser(), date);
        return log != null ? log.getEffectiveRuleset() : null;
    }

    /**
     * A new event belongs to the session's driver and the connected ELD; without its own ruleset it
     * takes the driver's.
     */
    public static void initializeEvent(LogSession session, EmployeeLogEldEvent event) {
        event.setEmployeeId(session.driver.employeeId);
        // Code 0 counts as no ruleset, the same as null.
        if (event.getRuleSet() == null || event.getRuleSet().code == 0) {
            event.setRuleSet(session.getCurrentStatus());
        }
        // An existing serial is kept.
        if (event.getEobrSerialNumber() == null) {
            event.setEobrSerialNumber(EobrReader.getInstance().getDeviceUnitId());
        }
    }

    /** Stores the log as the user's active local copy. */
    public final void saveLog(LogSession user, EmployeeLog log) {
        // Same as saveLog with ACTIVE_LOCAL_LOG.
        saveLog(user, log, LogCopyType.ACTIVE_LOCAL_LOG);
    }

    /** The log becomes the current user's log and is saved. */
    public final void updateLog(EmployeeLog log) {
        // Same path as saveLogEvents.
        setLogForUser(getCurrentUser(), log);
    }
}
