/*
 * Holds one driver's daily log and derives from its events the values that screens, controllers
 * and uploads read. The log's events live in an EmployeeLogEldEventList. addEvent fills an
 * incoming event's missing ruleset, trip, log key and employee id from the log, then re-sorts the
 * list chronologically. Most queries read back the duty-status subset of that list. The effective
 * ruleset, current trip and driving state all come from the last duty status change event that
 * EmployeeLogEldUtils.findLastMatchingEvent finds, so the order in which events are added affects
 * what later events inherit. Day bounds are computed from logDate in the log's time zone holder,
 * and the tractor, trailer, plate and shipment summaries are rebuilt from the events on every
 * call.
 */
package com.milafen.kmbapi.proxydata;

import android.text.TextUtils;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.EventChronologyComparator;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;

import app.logs.LogSession;

import app.rules.CddDeferral;
import app.rules.ComplianceType;
import app.rules.DriverType;
import app.rules.ExemptLogType;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;

import app.state.SessionState;

import app.rules.EventCode;
import events.EventStatus;
import events.EventType;

public class EmployeeLog extends ProxyBase implements Cloneable {
    private String employeeId;
    private Date logDate;
    /**
     * Cached mileage: each run of getTotalDistanceKilometers overwrites it with the summed driving
     * distance converted to miles, and toString prints it.
     */
    private float totalLogDistanceInMiles;
    private boolean hasReturnedToLocation;
    private DriverType driverType = new DriverType(2);
    /**
     * The log's stored ruleset. setRuleset remaps some codes before storing here, and
     * getEffectiveRuleset falls back to this only when the latest duty status change carries no
     * nonzero ruleset.
     */
    private RulesetType ruleset = new RulesetType(53);
    /**
     * Every event of the log; addEvent, replaceEvents and all the duty-status queries read and
     * write through this list.
     */
    private EmployeeLogEldEventList eldEventList = new EmployeeLogEldEventList();
    /**
     * Only findRelatedEvent searches this list; addEvent and the event queries never touch it.
     */
    private EmployeeLogEldEventList relatedUnidentifiedEventList = new EmployeeLogEldEventList();
    private TimeZoneHolder timezone = new TimeZoneHolder(2);
    private ArrayList<TeamDriver> teamDriverList = new ArrayList<>();
    private Date mobileStartTimestamp;
    private Date mobileEndTimestamp;
    private float mobileRecordedDistance;
    private String mobileEobrIdentifier;
    private List<FailureReport> eobrFailureList = new ArrayList<>();
    private boolean isShortHaulExceptionUsed;
    private Date weeklyResetStartTimestamp;

    private EmployeeLogEldEventAdditionalHours additionalHours;
    /**
     * Returned by getCanadaDeferralType only while no deferral is attached; attachDeferral
     * overwrites it with the deferral's status.
     */
    private CddDeferral canadaDeferralType = new CddDeferral(0);
    private boolean isHaulingExplosives;
    private boolean isExemptFrom30MinBreakRequirement;
    private boolean isWeeklyResetUsed;
    private boolean isWeeklyResetUsedOverridden;
    private boolean isOperatesSpecificVehiclesForOilfield;
    private boolean isNonCDLShortHaulExceptionUsed;
    private ExemptLogType exemptLogType = new ExemptLogType(0);
    private EmployeeLogEldEventDeferral deferral;
    private boolean isCertified;
    private boolean isTransitional;
    private boolean isExemptFromELDUse;

    private String eldIdentifier;
    private int logType = -1;

    public EmployeeLog() {
    }

    /**
     * Needs a non-null deferral, since its status is read at once.
     */
    public final void attachDeferral(EmployeeLogEldEventDeferral newDeferral) {
        deferral = newDeferral;
        canadaDeferralType = deferral.getDeferralStatusObject();
        // The log's primary key is copied into the deferral only here and narrowed to int, so a
        // key the log receives after attaching is not passed on.
        deferral.setLogKey((int) getPrimaryKey());
    }

    /**
     * Splits the CSV field (i.e, @param value) and appends each trimmed entry to the list
     * unless the list already contains it (case-insensitive comparison).
     * Nothing is added if @param value is null or empty.
     *
     * @param list  the list to append to
     * @param value the CSV field
     */
    public static void addCsvValues(ArrayList list, String value) {
        // A null or empty value adds nothing. String.split drops trailing empty pieces, so "A,B,"
        // yields two entries, but an inner empty piece as in "A,,B" adds an empty string once.
        if (!TextUtils.isEmpty(value)) {
            String[] splits = value.split(",");

            for (String s : splits) {
                boolean found = false;

                //Perform case-insensitive equality check
                for (Iterator i = list.iterator(); i.hasNext(); ) {
                    String curVal = (String) i.next();
                    if (curVal.equalsIgnoreCase(s.trim())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    list.add(s.trim());
                }
            }
        }
    }

    /**
     * Keeps only Active events of the four listed types, delegating the matching to
     * EmployeeLogEldUtils.filterEvents.
     */
    public static ArrayList filterLogEvents(ArrayList events) {
        return EmployeeLogEldUtils.filterEvents(events, Arrays.asList(
                EventType.LoginLogout,
                EventType.Malfunction_DataDiagnosticDetection,
                EventType.EnginePowerUpPowerDown,
                EventType.DutyStatusChange),
                Arrays.asList(EventStatus.Active), null);
    }

    public final void replaceEvents(List<EmployeeLogEldEvent> events) {
        eldEventList.setEvents(events);
    }

    /**
     * Returns null when the log has no duty status change. getEffectiveRuleset,
     * getCurrentTripInformation, isCurrentEventActive, isInDrivingStatus and hasDriverProvision
     * all derive from this one event.
     */
    public final EmployeeLogEldEvent getDutyStatusChangeEvent() {
        return EmployeeLogEldUtils.findLastMatchingEvent(this, EventType.DutyStatusChange, null);
    }

    /**
     * Narrows the log's events to active malfunction/diagnostic events with event code 2 or 1. It
     * then returns the one whose diagnostic code equals the given compliance type's
     * diagnosticCode, or null when none matches.
     */
    public final EmployeeLogEldEvent findMatchingEvent(ComplianceType ruleset) {
        ArrayList<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.Malfunction_DataDiagnosticDetection);

        ArrayList<EventCode> eventCodes = new ArrayList<>();
        eventCodes.add(new EventCode(2));
        eventCodes.add(new EventCode(1));

        ArrayList malfunctionEvents = EmployeeLogEldUtils.filterEvents(getEventList(), eventTypes, Collections.singletonList(EventStatus.Active), eventCodes);

        if (malfunctionEvents.size() > 0) {
            // Scanning from the end makes the last match in list order win when several events
            // carry the same diagnostic code.
            for (int i = malfunctionEvents.size() - 1; i >= 0; i--) {
                EmployeeLogEldEvent evt = ((EmployeeLogEldEvent) malfunctionEvents.get(i));
                if (evt.getDiagnosticCode().equals(ruleset.diagnosticCode)) {
                    return ((EmployeeLogEldEvent) malfunctionEvents.get(i));
                }
            }
        }
        return null;
    }

    /**
     * Null when there is no duty status change or it carries no trip. addEvent copies this trip
     * onto events that lack one.
     */
    public final TripInformation getCurrentTripInformation() {
        TripInformation trip = null;
        EmployeeLogEldEvent lastDutyStatus = getDutyStatusChangeEvent();
        if (lastDutyStatus != null)
            trip = lastDutyStatus.getTripInformation();

        return trip;
    }

    /**
     * Gives exactly the next midnight in the log's zone, whereas getLogEndDate stops one second
     * earlier.
     */
    public final DateTime getLogEndDateTime() {
        return EmployeeLogEldUtils.toStartOfDayDateTime(new DateTime(getLogDate()).toDateTime(), getTimezone()).plusDays(1);
    }

    public final DateTime getLogStartDateTime() {
        return EmployeeLogEldUtils.toStartOfDayDateTime(new DateTime(getLogDate()), getTimezone());
    }

    public final Date getLogStartDate() {
        return EmployeeLogEldUtils.getStartOfDay(logDate, getTimezone());
    }

    /**
     * For a log whose next day starts at 00:00:00, this gives 23:59:59.000 of the log day.
     * Instants within the final second after that fall outside isDateInLogPeriod.
     */
    public final Date getLogEndDate() {
        // one second before the start of the next day
        return new Date(getNextDayStart().getTime() - 1000L);
    }

    /**
     * The day is added with a Calendar in the device's default zone and then snapped to the start
     * of day in the log's time zone holder. logDate must be set.
     */
    public final Date getNextDayStart() {
        Calendar nextDayStartCal = Calendar.getInstance();
        nextDayStartCal.setTime(logDate);
        nextDayStartCal.add(Calendar.DAY_OF_MONTH, 1);
        return EmployeeLogEldUtils.getStartOfDay(nextDayStartCal.getTime(), getTimezone());
    }

    /**
     * Fills the event's missing values from the log's current state, attaches it to this log,
     * inserts it, and re-sorts the whole list chronologically with EventChronologyComparator.
     */
    public final void addEvent(EmployeeLogEldEvent event) {
        List<EmployeeLogEldEvent> list = getEventList();
        // An event that already has a non-default ruleset or its own trip keeps it. Otherwise it
        // inherits what the latest duty status change holds at call time, so an older event added
        // after newer ones takes the newer change's values.
        if (!event.hasNonDefaultRuleSet()) {
            event.setRuleSet(getEffectiveRuleset());
        }
        if (!event.hasTripInformation()) {
            event.setTripInformation(getCurrentTripInformation());
        }
        // Always overwrites the event's log key with this log's key, narrowed from long to int.
        event.setLogKey((int) getPrimaryKey());
        // The employee id is filled only when the event's id is null or empty.
        if (TextUtils.isEmpty(event.getEmployeeId())) {
            event.setEmployeeId(this.employeeId);
        }
        // On a log exempt from ELD use, a driving event is stored already marked inactive-changed.
        if (this.isExemptFromELDUse && event.isDrivingStatus()) {
            event.markInactiveChanged();
        }
        list.add(event);
        // Sorting after each insert keeps the order that the first/last lookups and the grouping
        // in LogOptions depend on.
        Collections.sort(list, new EventChronologyComparator());
        replaceEvents(list);
    }

    /**
     * Returns the first related unidentified event whose event data check equals the given value
     * ignoring case, or null when none does.
     */
    public final EmployeeLogEldEvent findRelatedEvent(String eventDataCheckValue) {
        List<EmployeeLogEldEvent> events = relatedUnidentifiedEventList.getEldEvents();
        for (EmployeeLogEldEvent evt : events) {
            if (evt.getEventDataCheck().compareToIgnoreCase(eventDataCheckValue) == 0)
                return evt;
        }
        return null;
    }

    /**
     * Precedence: the latest duty status change's ruleset if it is nonzero, then the log's own
     * ruleset if set and nonzero, then a default. For example, with an event ruleset of 0 and a
     * stored ruleset of 55, this returns the stored 55.
     */
    public final RulesetType getEffectiveRuleset() {
        EmployeeLogEldEvent eldEvent = getDutyStatusChangeEvent();
        if (eldEvent != null && eldEvent.getRuleSet() != null && eldEvent.getRuleSet().value != 0) {
            return eldEvent.getRuleSet();
        }
        if (ruleset == null || ruleset.value == 0) {
            // A fresh default instance is built on each call; the field itself is not changed.
            return new RulesetType(53);
        }
        return ruleset;
    }

    public final Float getTotalDistanceKilometers() {
        // Sums the distance of the driving duty status events.
        ArrayList events = getDutyStatusEvents();

        Float totalLogDistanceInKilometers = (float) 0;
        if (events.size() != 0) {
            Iterator<EmployeeLogEldEvent> i = events.iterator();
            while (i.hasNext()) {
                EmployeeLogEldEvent ev = i.next();
                // Only driving events with a positive distance count, and a null distance is
                // skipped, so updateEventDistances need not run first.
                if (ev.isDrivingStatus() && (ev.getDistanceKilometers() != null) && (ev.getDistanceKilometers() > 0)) {
                    totalLogDistanceInKilometers += ev.getDistanceKilometers();
                }
            }
        }
        if (totalLogDistanceInKilometers == -1 && this.totalLogDistanceInMiles >= 0) {
            return this.totalLogDistanceInMiles * 1.609344f;
        } else {
            // Refreshes the cached mileage as a side effect; for example, 16.09344 km is stored as
            // 10 miles.
            this.totalLogDistanceInMiles = totalLogDistanceInKilometers / 1.609344f;
        }
        return totalLogDistanceInKilometers;
    }

    public final float getTotalDistanceMiles() {
        // Recomputes the kilometres, refreshing the cache again, and converts them with the same
        // factor: 32.18688 km gives 20 miles.
        Float kilometers = getTotalDistanceKilometers();
        return (kilometers / (float) 1.609344);
    }

    /**
     * Both bounds are inclusive: getLogStartDate itself is inside and getLogEndDate is the last
     * instant inside. A null date throws.
     */
    public final boolean isDateInLogPeriod(Date dateToCheck) {
        Date start = getLogStartDate();
        Date end = getLogEndDate();
        if (dateToCheck.before(start) || dateToCheck.after(end)) {
            return false;
        }
        return true;
    }

    public final boolean isOilfieldOperation() {
        return getEffectiveRuleset().supportsOilfieldExemption() && this.isOperatesSpecificVehiclesForOilfield;
    }

    /**
     * Gives every team driver without an end time the start of the day after logDate as its end,
     * computing the day boundary with session.ruleSet. Drivers that already have an end are left
     * alone.
     */
    public final void updateTeamDriverEnds(LogSession session) {
        if (!teamDriverList.isEmpty()) {
            for (TeamDriver teamDriver : teamDriverList) {
                // drivers without an end time get one derived from the log's start of day
                if (teamDriver.getEndTime() == null) {
                    teamDriver.setEndTime(DateFormats.addDays(EmployeeLogEldUtils.getStartOfDay(logDate, session.ruleSet), 1));
                }
            }
        }
    }

    public final EmployeeLogEldEventAdditionalHours getAdditionalHours() {
        return additionalHours;
    }

    public final void setAdditionalHours(EmployeeLogEldEventAdditionalHours newValue) {
        additionalHours = newValue;
    }

    /**
     * Gathers tractor numbers from the comma-separated field of each duty status event,
     * deduplicated ignoring case. The result is sorted in natural String order, which is
     * case-sensitive, so "B" comes before "a".
     */
    public final ArrayList getTractorNumbers() {
        ArrayList list = new ArrayList();

        ArrayList events = getDutyStatusEvents();
        for (Object event1 : events) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) event1;
            addCsvValues(list, event.getTractorNumber());
        }

        Collections.sort(list);

        return list;
    }

    /**
     * Only duty status events are touched; a null distance becomes 0, and an existing value is
     * kept.
     */
    public final void updateEventDistances() {
        List<EmployeeLogEldEvent> events = getDutyStatusEventList();
        for (EmployeeLogEldEvent evt : events) {
            if (evt.getDistanceKilometers() == null)
                evt.setDistanceKilometers(0.0f);
        }
    }

    /**
     * A driver counts when its start is at or before eventDate and its end is null or at or after
     * eventDate. For example, a driver from 08:00 to 12:00 is returned for 08:00 and for 12:00,
     * but not for 12:01. Every driver needs a non-null start time.
     */
    public final ArrayList getTeamDriversAt(Date eventDate) {
        ArrayList list = new ArrayList();

        if (!teamDriverList.isEmpty()) {
            for (TeamDriver teamDriver : teamDriverList) {
                if (teamDriver.getStartTime().compareTo(eventDate) <= 0 &&
                        (teamDriver.getEndTime() == null ||
                                eventDate.compareTo(teamDriver.getEndTime()) <= 0)) {
                    list.add(teamDriver);
                }
            }
        }
        return list;
    }

    /**
     * Gives the same answer as isInDrivingStatus: false when there is no duty status change.
     */
    public final boolean isCurrentEventActive() {
        EmployeeLogEldEvent lastDutyStatus = getDutyStatusChangeEvent();

        return lastDutyStatus != null ? lastDutyStatus.isDrivingStatus() : false;
    }

    /**
     * An empty or null list, or a null first entry, counts as pending. Otherwise the answer
     * depends only on the first event's submitted flag.
     */
    public final boolean isFirstEventPending() {
        List<EmployeeLogEldEvent> events = getEventList();

        if (events != null && events.size() > 0 && events.get(0) != null)
            return !events.get(0).isSubmitted();

        return true;
    }

    /**
     * Checks only the duty-status subset, so malfunction events outside it are not seen here.
     */
    public final boolean hasDrivingOrMalfunctionEvent() {
        ArrayList<EmployeeLogEldEvent> events = getDutyStatusEvents();

        for (EmployeeLogEldEvent event : events) {
            if (event.isDrivingStatus() || event.isEldMalfunction()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the full event list, not only duty status events, for an active event whose sequence
     * number is -2.
     */
    public final boolean hasUnassignedEvents() {
        List<EmployeeLogEldEvent> events = eldEventList.getEldEvents();
        for (EmployeeLogEldEvent ev : events) {
            if (ev.isActive() && ev.getEventSequenceIDNumber() == -2) {
                return true;
            }
        }
        return false;
    }

    /**
     * A log with no duty status events still has events when its additional hours record exists
     * and is active.
     */
    public final boolean hasEvents() {
        boolean hasEvents = getDutyStatusEvents().size() > 0;
        if (!hasEvents) {
            hasEvents = (additionalHours != null && additionalHours.isActive());
        }
        return hasEvents;
    }

    /**
     * Marks each duty status event between startTime and endTime, inclusive, as inactive-changed.
     * It stores the explanation as the event's comment, overwriting any earlier comment, and
     * returns the events it changed. An empty list means nothing fell in range.
     */
    public final ArrayList inactivateEventsInRange(String inactivationExplanation, Date startTime, Date endTime) {
        ArrayList events = getDutyStatusEvents();
        ArrayList inactivatedEventList = new ArrayList();
        boolean isInactiveEvent;

        for (Object event1 : events) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) event1;
            // Events already marked inactive-changed are skipped, so a repeat call over the same
            // range returns an empty list.
            if (!event.isInactiveChanged()) // only inactivate active events
            {
                Date evDateTime = event.getEventDateTime();
                // An event exactly at startTime or endTime is included; an event one millisecond
                // before startTime is not.
                isInactiveEvent = !(evDateTime.before(startTime) || evDateTime.after(endTime));

                if (isInactiveEvent) {
                    // Got a hit, need to inactivate
                    ErrorLogger.log("Event Inactivated: eventDateTime: " + event.getEventDateTime() + " event type " + event.getEventType() + " event code " + event.getEventCode(), false);
                    event.markInactiveChanged();
                    event.setEventComment(inactivationExplanation);
                    inactivatedEventList.add(event);
                }
            }
        }
        return inactivatedEventList;
    }

    public final boolean isExemptLogTypeOne() {
        return (exemptLogType.value == 1);
    }

    public final boolean isExemptLogTypeThree() {
        return (exemptLogType.value == 3);
    }

    public final List<EmployeeLogEldEvent> getEventList() {
        return eldEventList.getEldEvents();
    }

    /**
     * Each call rebuilds five summaries, and each one walks the duty status events, so this is not
     * cheap on long logs.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("EmployeeLog{employeeId='");
        builder.append(employeeId);
        builder.append("', logDate=");
        builder.append(logDate);
        builder.append(", totalLogDistance=");
        builder.append(totalLogDistanceInMiles);
        builder.append(", hasReturnedToLocation=");
        builder.append(hasReturnedToLocation);
        builder.append(", driverType=");
        builder.append(driverType);
        builder.append(", ruleset=");
        builder.append(ruleset);
        builder.append(", eldEventList=");
        eldEventList.appendEvents(builder);
        builder.append(", relatedUnidentifiedEventList=");
        relatedUnidentifiedEventList.appendEvents(builder);
        builder.append(", timezone=" + timezone +
                ", teamDriverList=" + teamDriverList +
                ", mobileStartTimestamp=" + mobileStartTimestamp +
                ", mobileEndTimestamp=" + mobileEndTimestamp +
                ", mobileRecordedDistance=" + mobileRecordedDistance +
                ", mobileEobrIdentifier='" + mobileEobrIdentifier + '\'' +
                ", tractorNumberSummary='" + getTractorNumberSummary() + '\'' +
                ", trailerNumberSummary='" + getTrailerNumberSummary() + '\'' +
                ", trailerPlateSummary='" + getTrailerPlateSummary() + '\'' +
                ", shipmentInformationSummary='" + getShipmentInformationSummary() + '\'' +
                ", vehiclePlateSummary='" + getVehiclePlateSummary() + '\'' +
                ", eobrFailureList=" + eobrFailureList +
                ", isShortHaulExceptionUsed=" + isShortHaulExceptionUsed +
                ", weeklyResetStartTimestamp=" + weeklyResetStartTimestamp +
                ", canadaDeferralType=" + canadaDeferralType +
                ", isHaulingExplosives=" + isHaulingExplosives +
                ", isExemptFrom30MinBreakRequirement=" + isExemptFrom30MinBreakRequirement +
                ", isWeeklyResetUsed=" + isWeeklyResetUsed +
                ", isWeeklyResetUsedOverridden=" + isWeeklyResetUsedOverridden +
                ", isOperatesSpecificVehiclesForOilfield=" + isOperatesSpecificVehiclesForOilfield +
                ", isNonCDLShortHaulExceptionUsed=" + isNonCDLShortHaulExceptionUsed +
                ", exemptLogType=" + exemptLogType +
                ", isCertified=" + isCertified +
                ", isTransitional=" + isTransitional +
                ", isExemptFromELDUse=" + isExemptFromELDUse +
                ", eldIdentifier='" + eldIdentifier + '\'' +
                ", logType=" + logType +
                '}');
        return builder.toString();
    }

    public final boolean isExemptLogEligible() {
        return exemptLogType.isEligible();
    }

    /**
     * The value 0 is the standard type; isExemptLog, isExemptDuty, hasExemptStatus, isExempt and
     * getDriverSettings all derive from this check.
     */
    public final boolean isStandardLogType() {
        return exemptLogType.value == 0;
    }

    /**
     * Collects the distinct trimmed event comments of all events in list order. Unlike
     * addCsvValues, the duplicate check here is case-sensitive and the result is not sorted.
     */
    public final ArrayList getDistinctEventNumbers() {
        ArrayList list = new ArrayList();

        List<EmployeeLogEldEvent> events = getEventList();

        for (EmployeeLogEldEvent event : events) {
            if (!TextUtils.isEmpty(event.getEventComment())) {
                String trimmedValue = event.getEventComment().trim();

                if (!list.contains(trimmedValue))
                    list.add(trimmedValue);
            }
        }
        return list;
    }

    public final boolean isLogDateToday() {
        // DateUtils.isSameDay compares calendar days in the device's default time zone, not the
        // log's holder, and throws on a null logDate.
        return DateUtils.isSameDay(logDate, DateFormats.getCurrentDate());
    }

    /**
     * Builds the sorted, case-insensitively deduplicated shipment values of the duty status events
     * joined with commas; returns null instead of an empty text.
     */
    public final String getShipmentInformationSummary() {
        ArrayList shipmentInfoList = new ArrayList();

        ArrayList dutyStatusEvents = getDutyStatusEvents();

        for (Object dutyStatusEvent : dutyStatusEvents) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) dutyStatusEvent;
            addCsvValues(shipmentInfoList, event.getShipmentInfo());
        }
        Collections.sort(shipmentInfoList);

        String csvSummary = EmployeeLogEldUtils.joinWithComma(shipmentInfoList);

        return TextUtils.isEmpty(csvSummary) ? null : csvSummary;
    }

    /**
     * Returns the first element of the filtered duty-status list, which addEvent keeps sorted
     * chronologically, or null when there are none.
     */
    public final EmployeeLogEldEvent getFirstDutyStatusEvent() {
        List<EmployeeLogEldEvent> events = eldEventList.getFilteredEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus);
        if (events.size() > 0) {
            return events.get(0);
        }
        return null;
    }

    public final ArrayList getDutyStatusEvents() {
        return eldEventList.getFilteredEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus);
    }

    public final ArrayList getAllEvents() {
        return eldEventList.getFilteredEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.ALL);
    }

    public final boolean hasSpecialDrivingEvent() {
        // Guards a list set to null through setEldEventList; each duty status event must still
        // carry a non-null ruleset.
        if (eldEventList == null)
            return false;

        ArrayList<EmployeeLogEldEvent> dutyStatusEvents = getDutyStatusEvents();

        for (EmployeeLogEldEvent event : dutyStatusEvents) {
            if (event.getRuleSet().isSpecialDriving())
                return true;
        }

        return false;
    }

    /**
     * Uses the same inclusive window test as getTeamDriversAt, so this is true exactly when that
     * method would return a non-empty list for the same instant.
     */
    public final boolean hasActiveTeamDriver(Date asOfTimestamp) {
        boolean result = false;

        if (!teamDriverList.isEmpty()) {
            for (TeamDriver teamDriver : teamDriverList) {
                if (teamDriver.getStartTime().compareTo(asOfTimestamp) <= 0 &&
                        (teamDriver.getEndTime() == null ||
                                asOfTimestamp.compareTo(teamDriver.getEndTime()) <= 0)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public final CddDeferral getCanadaDeferralType() {
        // An attached deferral always wins; the stored canadaDeferralType is returned only before
        // attachDeferral has run.
        return deferral == null ? canadaDeferralType : deferral.getDeferralStatusObject();
    }

    /**
     * Same rules as getTractorNumbers, with an empty result reported as null.
     */
    public final String getTractorNumberSummary() {
        String csvSummary = EmployeeLogEldUtils.joinWithComma(getTractorNumbers());

        return TextUtils.isEmpty(csvSummary) ? null : csvSummary;
    }

    /**
     * Same pattern as the shipment summary, applied to trailer numbers: comma-split,
     * case-insensitive dedupe, case-sensitive sort, and null when empty.
     */
    public final String getTrailerNumberSummary() {
        ArrayList trailerNumbers = new ArrayList();

        ArrayList dutyStatusEvents = getDutyStatusEvents();

        for (Object dutyStatusEvent : dutyStatusEvents) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) dutyStatusEvent;
            addCsvValues(trailerNumbers, event.getTrailerNumber());
        }
        Collections.sort(trailerNumbers);

        String csvSummary = EmployeeLogEldUtils.joinWithComma(trailerNumbers);

        return TextUtils.isEmpty(csvSummary) ? null : csvSummary;
    }

    /**
     * Same pattern, applied to trailer plates.
     */
    public final String getTrailerPlateSummary() {
        ArrayList trailerPlates = new ArrayList();

        ArrayList dutyStatusEvents = getDutyStatusEvents();

        for (Object dutyStatusEvent : dutyStatusEvents) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) dutyStatusEvent;
            addCsvValues(trailerPlates, event.getTrailerPlate());
        }
        Collections.sort(trailerPlates);

        String csvSummary = EmployeeLogEldUtils.joinWithComma(trailerPlates);

        return TextUtils.isEmpty(csvSummary) ? null : csvSummary;
    }

    /**
     * Same pattern, applied to vehicle plates.
     */
    public final String getVehiclePlateSummary() {
        ArrayList vehiclePlates = new ArrayList();

        ArrayList dutyStatusEvents = getDutyStatusEvents();

        for (Object dutyStatusEvent : dutyStatusEvents) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) dutyStatusEvent;
            addCsvValues(vehiclePlates, event.getVehiclePlate());
        }
        Collections.sort(vehiclePlates);

        String csvSummary = EmployeeLogEldUtils.joinWithComma(vehiclePlates);

        return TextUtils.isEmpty(csvSummary) ? null : csvSummary;
    }

    /**
     * Like getTractorNumberSummary, but each number first goes through
     * GeneralUtilsKt.trimToTenChars. A log without tractor numbers gives null.
     */
    public final String getEncodedTractorNumberSummary() {
        ArrayList tractorNumbers = getTractorNumbers();

        String csvSummary = null;

        if (tractorNumbers.size() > 0) {
            ArrayList encodedTractorNumbers = new ArrayList();

            for (int i = 0; i < tractorNumbers.size(); i++) {
                String str = (String) tractorNumbers.get(i);

                encodedTractorNumbers.add(GeneralUtilsKt.trimToTenChars(str));
            }

            csvSummary = EmployeeLogEldUtils.joinWithComma(encodedTractorNumbers);

            if (TextUtils.isEmpty(csvSummary))
                csvSummary = null;
        }

        return csvSummary;
    }

    public final boolean isExemptFrom30MinBreakRequirement() {
        return isExemptFrom30MinBreakRequirement;
    }

    /**
     * Used by updateEventDistances; it reads the duty-status events through getEvents rather than
     * getFilteredEvents.
     */
    public final List<EmployeeLogEldEvent> getDutyStatusEventList() {
        return eldEventList.getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus);
    }

    public final String getEldIdentifier() {
        return eldIdentifier;
    }

    public final EmployeeLogEldEventList getEldEventList() {
        return eldEventList;
    }

    public final String getEmployeeId() {
        return employeeId;
    }

    public final List<FailureReport> getEobrFailureList() {
        return eobrFailureList;
    }

    public final ExemptLogType getExemptLogType() {
        return exemptLogType;
    }

    public final List<EmployeeLogEldEvent> getNonDutyStatusEvents() {
        return eldEventList.getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.NonDutyStatus);
    }

    public final void setWeeklyResetUsed(boolean isUsed) {
        this.isWeeklyResetUsed = isUsed;
    }

    public final boolean isExemptFromELDUse() {
        return isExemptFromELDUse;
    }

    public final boolean hasReturnedToLocation() {
        return hasReturnedToLocation;
    }

    /**
     * Remaps a fixed set of incoming codes before storing and leaves every other code unchanged. A
     * null ruleset is stored as null, which getEffectiveRuleset then treats as the default.
     */
    public final void setRuleset(RulesetType newRuleset) {
        SessionState sessionState = SessionState.getInstance();
        if (newRuleset != null) {
            // remap selected ruleset codes before storing
            int current = newRuleset.value;
            // For example, RulesetType(26) is stored with value 53, and RulesetType(30) with value
            // 59.
            switch (current) {
                case 1:
                    current = 55;
                    break;

                case 2:
                    current = 56;
                    break;

                case 25:
                    current = 57;
                    break;

                case 26:
                    current = 53;
                    break;

                case 27:
                    current = 58;
                    break;

                case 28:
                    current = 54;
                    break;

                case 30:
                    current = 59;
                    break;

                default:
                    break;
            }
            // The caller's own object is changed in place, so the caller sees the remapped value
            // too.
            newRuleset.setValue(current);
        }
        this.ruleset = newRuleset;
    }

    public final void setWeeklyResetStartTimestamp(Date newValue) {
        weeklyResetStartTimestamp = newValue;
    }

    public final boolean isShortHaulExceptionUsed() {
        return isShortHaulExceptionUsed;
    }

    public final void setExemptLogType(ExemptLogType value) {
        exemptLogType = value;
    }

    public final void setExemptFrom30MinBreakRequirement(boolean isExemptFrom30MinBreakRequirement) {
        this.isExemptFrom30MinBreakRequirement = isExemptFrom30MinBreakRequirement;
    }

    public final void setHaulingExplosives(boolean isHaulingExplosives) {
        this.isHaulingExplosives = isHaulingExplosives;
    }

    public final void setEmployeeId(String newValue) {
        this.employeeId = newValue;
    }

    public final boolean isCertified() {
        return isCertified;
    }

    public final void setCertified(boolean isCertified) {
        this.isCertified = isCertified;
    }

    /**
     * The value lasts only until the next getTotalDistanceKilometers or getTotalDistanceMiles call
     * recomputes it from the events.
     */
    public final void setTotalLogDistanceInMiles(float totalLogDistanceInMiles) {
        this.totalLogDistanceInMiles = totalLogDistanceInMiles;
    }

    public final boolean isHaulingExplosives() {
        return isHaulingExplosives;
    }

    public final DriverType getDriverType() {
        return driverType;
    }

    public final void setDriverType(DriverType driverType) {
        this.driverType = driverType;
    }

    public final boolean isWeeklyResetUsed() {
        return isWeeklyResetUsed;
    }

    public final Date getWeeklyResetStartTimestamp() {
        return weeklyResetStartTimestamp;
    }

    public final void setShortHaulExceptionUsed(boolean isShortHaulExceptionUsed) {
        this.isShortHaulExceptionUsed = isShortHaulExceptionUsed;
    }

    public final void markTransitional() {
        this.isTransitional = true;
    }

    /**
     * Replaces the whole list; addEobrFailure then appends to whichever list is current.
     */
    public final void setEobrFailureList(ArrayList eobrFailureList) {
        this.eobrFailureList = eobrFailureList;
    }

    public final boolean isOperatesSpecificVehiclesForOilfield() {
        return isOperatesSpecificVehiclesForOilfield;
    }

    public final void setOperatesSpecificVehiclesForOilfield(boolean isOperatesSpecificVehiclesForOilfield) {
        this.isOperatesSpecificVehiclesForOilfield = isOperatesSpecificVehiclesForOilfield;
    }

    public final void setNonCDLShortHaulExceptionUsed(boolean isNonCDLShortHaulExceptionUsed) {
        this.isNonCDLShortHaulExceptionUsed = isNonCDLShortHaulExceptionUsed;
    }

    public final boolean isNonCDLShortHaulExceptionUsed() {
        return isNonCDLShortHaulExceptionUsed;
    }

    public final void setEldIdentifier(String eldIdentifier) {
        this.eldIdentifier = eldIdentifier;
    }

    public final Date getMobileStartTimestamp() {
        return mobileStartTimestamp;
    }

    public final void setMobileStartTimestamp(Date mobileStartTimestamp) {
        this.mobileStartTimestamp = mobileStartTimestamp;
    }

    public final Date getMobileEndTimestamp() {
        return mobileEndTimestamp;
    }

    public final void setMobileEndTimestamp(Date mobileEndTimestamp) {
        this.mobileEndTimestamp = mobileEndTimestamp;
    }

    public final float getMobileRecordedDistance() {
        return mobileRecordedDistance;
    }

    public final void setMobileRecordedDistance(float mobileRecordedDistance) {
        this.mobileRecordedDistance = mobileRecordedDistance;
    }

    public final boolean isWeeklyResetUsedOverridden() {
        return isWeeklyResetUsedOverridden;
    }

    public final void setWeeklyResetUsedOverridden(boolean weeklyResetUsedOverridden) {
        isWeeklyResetUsedOverridden = weeklyResetUsedOverridden;
    }

    public final void setRelatedUnidentifiedEventList(EmployeeLogEldEventList relatedUnidentifiedEventList) {
        this.relatedUnidentifiedEventList = relatedUnidentifiedEventList;
    }

    public final EmployeeLogEldEventList getRelatedUnidentifiedEventList() {
        return relatedUnidentifiedEventList;
    }

    public final void setTimezone(TimeZoneHolder timezone) {
        this.timezone = timezone;
    }

    public final TimeZoneHolder getTimezone() {
        return timezone;
    }

    /**
     * Replaces the list that updateTeamDriverEnds, getTeamDriversAt and hasActiveTeamDriver read;
     * those methods change the TeamDriver objects in it directly.
     */
    public final void setTeamDriverList(ArrayList<TeamDriver> teamDriverList) {
        this.teamDriverList = teamDriverList;
    }

    public final ArrayList<TeamDriver> getTeamDriverList() {
        return teamDriverList;
    }

    public final void addEobrFailure(FailureReport elogFailure) {
        this.eobrFailureList.add(elogFailure);
    }

    public final void setHasReturnedToLocation(boolean warehouseHasReturnedToLocation) {
        this.hasReturnedToLocation = warehouseHasReturnedToLocation;
    }

    public final void setCanadaDeferralType(CddDeferral canadaDeferralType) {
        this.canadaDeferralType = canadaDeferralType;
    }

    public final EmployeeLogEldEventDeferral getDeferral() {
        return deferral;
    }

    public final Date getLogDate() {
        return logDate;
    }

    public final void setLogDate(Date logDate) {
        this.logDate = logDate;
    }

    public final void setEldEventList(EmployeeLogEldEventList eldEventList) {
        this.eldEventList = eldEventList;
    }

    public final void setExemptFromELDUse(boolean isExemptFromELDUse) {
        this.isExemptFromELDUse = isExemptFromELDUse;
    }

    public final void setMobileEobrIdentifier(String mobileEobrIdentifier) {
        this.mobileEobrIdentifier = mobileEobrIdentifier;
    }

    public final String getMobileEobrIdentifier() {
        return mobileEobrIdentifier;
    }

    // Members the DAOs and facades use.

    /**
     * The log's own ruleset, as stored; getEffectiveRuleset gives the one in force.
     */
    public final RulesetType getRuleset() {
        return ruleset;
    }

    public final boolean isUncertified() {
        return !isCertified();
    }

    /**
     * True when the driver must keep this log on an ELD (the log is not exempt from ELD use).
     */
    public final boolean isEldRequired() {
        return !isExemptFromELDUse();
    }

    /**
     * True when the log is kept under an exempt log type rather than the standard one.
     */
    public final boolean isExemptLog() {
        return !isStandardLogType();
    }

    // Members the log controllers use (elemc).
    private boolean dirty;
    /**
     * Plain flag that the controllers set and read; nothing in this class consults it.
     */
    private boolean weeklyResetDeclined;

    /** A downloaded log with changes not yet stored locally. */
    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirtyFlag(boolean dirty) {
        this.dirty = dirty;
    }

    public final boolean isWeeklyResetDeclined() {
        return weeklyResetDeclined;
    }

    public final void setWeeklyResetDeclined(boolean declined) {
        this.weeklyResetDeclined = declined;
    }

    /** A log without an employee is submitted as the session's driver. */
    public final void assignUser(LogSession user) {
        // Fills the id only when it is null; an empty id is kept, and a null session or a session
        // without a driver leaves the log unchanged.
        if (this.employeeId == null && user != null && user.driver != null) {
            setEmployeeId(user.driver.employeeId);
        }
    }

    /** Deleted events are not uploaded. */
    public final void prepareForUpload() {
        EmployeeLogEldUtils.removeDeletedEvents(this);
    }

    /** The log's last duty status event, or null when it has none. */
    public final EmployeeLogEldEvent getLastEvent() {
        ArrayList events = getDutyStatusEvents();
        // Differs from getLastEldEvent, which looks at every event rather than only the
        // duty-status subset.
        return events == null || events.isEmpty() ? null : (EmployeeLogEldEvent) events.get(events.size() - 1);
    }

    // Other names of the members above, as the controllers and screens call them.

    public final List<FailureReport> getEobrFailures() {
        return getEobrFailureList();
    }

    public final ArrayList<TeamDriver> getTeamDrivers() {
        return teamDriverList;
    }

    /** The home terminal time zone the log is kept in. */
    public final TimeZoneHolder getRuleSet() {
        // Returns the same holder as getTimezone and getTimeZoneHolder; setRuleSet writes that
        // same field.
        return getTimezone();
    }

    public final void setRuleSet(TimeZoneHolder timezone) {
        setTimezone(timezone);
    }

    public final TimeZoneHolder getTimeZoneHolder() {
        return getTimezone();
    }

    /** The latest duty status change of the log. */
    public final EmployeeLogEldEvent getLastDutyStatusEvent() {
        return getDutyStatusChangeEvent();
    }

    /** True when the latest duty status of the log is driving. */
    public final boolean isInDrivingStatus() {
        EmployeeLogEldEvent last = getDutyStatusChangeEvent();
        return last != null && last.isDrivingStatus();
    }

    /** The last event of the log's list, or null when it has none. */
    public final EmployeeLogEldEvent getLastEldEvent() {
        List<EmployeeLogEldEvent> events = getEventList();
        // Takes the last element of the full list, which addEvent keeps in chronological order.
        return events == null || events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public final void setEldEvents(List<EmployeeLogEldEvent> events) {
        replaceEvents(events);
    }

    public final boolean isWeeklyResetOverridden() {
        return isWeeklyResetUsedOverridden();
    }

    /** The tractor numbers of the log, as one text. */
    public final String getTractorNumber() {
        return getTractorNumberSummary();
    }

    /** How the ELD keeps this log: in use unless the log is exempt from ELD use. */
    public final EldSettings getEldSettings() {
        // A new object is built on each call, so it reflects the exemption flag as it stands at
        // call time, not later changes.
        return new EldSettings(!isExemptFromELDUse());
    }

    /** The ELD use of a log; a log kept by the ELD records GPS positions with its events. */
    public static final class EldSettings {
        public final boolean enabled;

        public EldSettings(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isGpsEnabled() {
            // Always the same as isEnabled: GPS follows ELD use.
            return enabled;
        }
    }

    // Members the duty screens use (rods).
    private boolean submitted;

    /** The log is kept under exempt duty rules (an exempt log type). */
    public final boolean isExemptDuty() {
        return isExemptLog();
    }

    /** Driving on this log is exempt from ELD use. */
    public final boolean isExemptDriving() {
        return isExemptFromELDUse();
    }

    /** The log's status is exempt: it is kept under an exempt log type. */
    public final boolean hasExemptStatus() {
        return isExemptLog();
    }

    /** The log's ruleset has a sleeper berth status (every ruleset except the oilfield well site one). */
    public final boolean hasSleeperBerth() {
        // False only when isOilfieldOperation holds: the effective ruleset supports the oilfield
        // exemption and the log operates specific oilfield vehicles.
        return !isOilfieldOperation();
    }

    public final boolean isSleeperExcluded() {
        return !hasSleeperBerth();
    }

    /** Well site status is on for an oilfield log whose ruleset supports it. */
    public final boolean isWellSiteEnabled() {
        // Checks supportsWellSite, unlike isOilfieldOperation, which checks
        // supportsOilfieldExemption; both also need the oilfield-vehicles flag.
        return getEffectiveRuleset().supportsWellSite() && isOperatesSpecificVehiclesForOilfield();
    }

    /** The current duty status is under a special driving provision (personal conveyance, yard move). */
    public final boolean hasDriverProvision() {
        EmployeeLogEldEvent last = getDutyStatusChangeEvent();
        // Any non-null provision id on the latest duty status change counts; there is no check of
        // which provision it is.
        return last != null && last.getProvisionId() != null;
    }

    /** The end of the log's current period: the mobile end time once set, otherwise the log end. */
    public final Date getCurrentEndTime() {
        // For example, with no mobile end set on a log whose next day starts at midnight, this
        // gives 23:59:59 of the log day.
        return mobileEndTimestamp != null ? mobileEndTimestamp : getLogEndDate();
    }

    /** A log not kept on an ELD (an AOBRD/DTC log). */
    public final boolean isDtcOrAobrdLog() {
        return isExemptFromELDUse();
    }

    public final boolean isSubmitted() {
        return submitted;
    }

    public final void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    /** The driver's settings for this log. */
    public final DriverSettings getDriverSettings() {
        // Duty status change messages are enabled only for the standard log type (exemptLogType
        // value 0).
        return new DriverSettings(!isExemptLog());
    }

    public static final class DriverSettings {
        public final boolean dutyStatusChangeMessageEnabled;

        public DriverSettings(boolean dutyStatusChangeMessageEnabled) {
            this.dutyStatusChangeMessageEnabled = dutyStatusChangeMessageEnabled;
        }

        public boolean isDutyStatusChangeMessageEnabled() {
            return dutyStatusChangeMessageEnabled;
        }
    }

    /** Same as isExemptLog: the log is kept under an exemption. */
    public final boolean isExempt() {
        return isExemptLog();
    }
    /** A certified log is locked against changes. */
    public final boolean isLocked() {
        return isCertified();
    }

    /**
     * LogOptions is an inner class, so each instance works on this log's own event list.
     */
    private final LogOptions logOptions = new LogOptions();
    private final CodeSettings codeSettings = new CodeSettings();

    public final LogOptions getLogOptions() { return logOptions; }

    public final CodeSettings getCodeSettings() { return codeSettings; }

    /** How the log's events are presented: team-driving grouping is off until applied. */
    public final class LogOptions {
        /**
         * Becomes true on the first applyEventGrouping call; nothing in this class sets it back to
         * false.
         */
        private boolean eventGroupingApplied;

        public boolean isEventGroupingApplied() { return eventGroupingApplied; }

        /**
         * Marks runs of two or more consecutive events of the same team-driving record (same
         * co-driver key): the first is the group start, the last the group end, the rest grouped.
         */
        public void applyEventGrouping() {
            List<EmployeeLogEldEvent> events = getEventList();
            // A null list is left untouched, and the applied flag stays as it was.
            if (events == null) {
                return;
            }
            int runStart = 0;
            // The extra pass with i equal to the list size uses a null sentinel, so the final run
            // is closed as well.
            for (int i = 0; i <= events.size(); i++) {
                EmployeeLogEldEvent event = i < events.size() ? events.get(i) : null;
                if (event != null) {
                    // Each event's flags are cleared when the loop reaches it. Marks below are
                    // only set on indices before i, which have already been cleared, so a rerun
                    // starts fresh.
                    event.setGroupStart(false);
                    event.setGroupEnd(false);
                    event.setGroupedEvent(false);
                }
                // At i equal to runStart there is no earlier event yet, so no run is compared.
                EmployeeLogEldEvent first = runStart < i ? events.get(runStart) : null;
                boolean sameRecord = event != null && first != null && event.getCoDriverKey() != null
                        && event.getCoDriverKey().equals(first.getCoDriverKey());
                // Trace with keys A, A, A, B, null: at i=3 the run 0..2 closes, so event 0 becomes
                // the start, event 2 the end and event 1 grouped. The single B and the null-key
                // event never form a run.
                if (!sameRecord) {
                    // A run needs at least two events with a non-null key. A run of exactly two
                    // gets start and end marks and no grouped events.
                    if (i - runStart >= 2 && first != null && first.getCoDriverKey() != null) {
                        first.setGroupStart(true);
                        events.get(i - 1).setGroupEnd(true);
                        for (int j = runStart + 1; j < i - 1; j++) {
                            events.get(j).setGroupedEvent(true);
                        }
                    }
                    runStart = i;
                }
            }
            eventGroupingApplied = true;
        }
    }

    /** Event data check codes of this log: with a prefix they carry three leading characters. */
    public static final class CodeSettings {
        /**
         * Plain flag with a getter and setter; nothing in this class reads it.
         */
        private boolean codePrefix;

        public boolean hasCodePrefix() { return codePrefix; }

        public void setCodePrefix(boolean codePrefix) { this.codePrefix = codePrefix; }
    }
}
