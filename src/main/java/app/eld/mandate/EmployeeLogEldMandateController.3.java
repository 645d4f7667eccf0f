package app.eld.mandate;

import android.text.TextUtils;

import com.google.android.play.core.assetpacks.w2_2;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

import app.data.compliance.AdditionalHoursComparator;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.OperatingZoneComparator;
import app.data.compliance.Repository;
import app.data.dao.AdditionalHoursDao;
import app.data.dao.EventOperatingZoneDao;
import app.data.dao.EventQuery;
import app.data.dao.ProvisionsQuery;
import app.eld.EobrReader;
import events.DriverProvision;
import app.rules.EventCode;
import events.EventRecordOrigin;
import events.EventStatus;
import app.enums.EventTrigger;
import events.EventType;
import app.eventlog.DutyContext;
import app.eventlog.DutyEvent;
import app.eventlog.GpsSource;
import app.ids.RandomIdSource;
import app.location.GpsLocationInfo;
import app.logcontroller.EmployeeLogControllerBase;
import logging.Logger;
import app.peltevia.EventValidator;
import app.peltevia.SequenceIdGenerator;
import app.logs.LogSession;
import app.rules.DataDiagnostic;
import app.rules.DutyType;
import app.rules.UnidentifiedEventStatus;
import app.state.SessionState;
import app.time.SystemTimeHelper;
import app.timesync.DeviceTimeKeeper;
import solretix.EditMode;

/**
 * Controller that creates, filters and saves the ELD mandate events of the employee log.
 */
public class EmployeeLogEldMandateController extends EmployeeLogControllerBase {

    public final EventValidator eventTypeResolver = new EventValidator();

    public w2_2 packSession;

    public boolean changed;

    /**
     * This method is used to load the Canadian operating zone events of a log for the current driver.
     *
     * @param logKey key of the log that the events are filtered by
     * @param driver2Name annotation text written on rejected change requests
     * @param editMode Used to decide which events are returned, taking into account their status
     * @return The filtered event list
     */
    @Override
    public final ArrayList queryEvents(int logKey, String driver2Name, EditMode editMode) {
        // Read the current user's session
        LogSession userSession = SessionState.getInstance().getCurrentUser();
        // The generator is used only in the ACCEPT_DATABASE and REJECT_DATABASE paths, and only
        // for events whose sequence id is -2.
        SequenceIdGenerator sequenceIdGenerator = new SequenceIdGenerator(new RandomIdSource());
        // Create our filter query that gets all our potential operating zone events
        EmployeeLogDataProxy<EmployeeLogEldEventOperatingZone> filterEvents = new EventOperatingZoneDao(userSession);

        // Run the query, taking the filter query and parameters and returning the list of records. filter the OP Zone by LogKey
        ArrayList<EmployeeLogEldEventOperatingZone> eldEventList = filterEvents.queryList(
        		EventOperatingZoneDao.selectByLogKeyQuery,
                new String[]{ String.valueOf(logKey) });

        EventQuery eventDao = null;
        ArrayList<EmployeeLogEldEventOperatingZone> filteredEEList = new ArrayList<EmployeeLogEldEventOperatingZone>();

        // Without an edit mode the unfiltered list is returned
        if (editMode == null) {
            // A null editMode returns the raw query result, with every event type and status and
            // no related events attached.
            return eldEventList;
        }

        // Check the EditMode to determine the correct list to return
        switch(editMode) {
            case ORIGINAL:
                eventDao = new EventQuery(userSession, logKey, userSession.ruleSet.getTimeZone());
                for (EmployeeLogEldEventOperatingZone eldEvent : eldEventList) {
                    if (eldEvent.getEventType() == EventType.CanadianOperatingZone) {
                        // In ORIGINAL the related event is set before the activity check. Inactive
                        // events in eldEventList are therefore modified too, even though only
                        // active ones are returned.
                        EmployeeLogEldEvent relatedEvent = eventDao.findRelatedEvent(
                                eldEvent.getRelatedEventKey(), logKey, EventType.DutyStatusChange.value);
                        if (relatedEvent != null) {
                            eldEvent.setRelatedEvent(relatedEvent);
                        }
                        if (eldEvent.isActive()) {
                            filteredEEList.add(eldEvent);
                        }
                    }
                }
                break;
            case ACCEPT_PREVIEW:
                eventDao = new EventQuery(userSession, logKey, userSession.ruleSet.getTimeZone());
                for (EmployeeLogEldEventOperatingZone eldEvent : eldEventList) {
                    // Only the pending change requests are previewed
                    if (eldEvent.getEventType() == EventType.CanadianOperatingZone) {
                        if (eldEvent.isInactiveChangeRequested()) {
                            EmployeeLogEldEvent relatedEvent = eventDao.findRelatedEvent(
                                    eldEvent.getRelatedEventKey(), logKey, EventType.DutyStatusChange.value);
                            if (relatedEvent != null) {
                                eldEvent.setRelatedEvent(relatedEvent);
                            }
                            filteredEEList.add(eldEvent);
                        }
                    }
                }
                break;
            case ACCEPT_DATABASE:
                // This case does not filter by event type. Active events are left out of the
                // result and keep their status. Every other event is returned, including inactive
                // ones that were not pending requests, and those keep their status.
                ArrayList<EmployeeLogEldEventOperatingZone> elList = new ArrayList<EmployeeLogEldEventOperatingZone>();
                for (EmployeeLogEldEventOperatingZone eldEvent : eldEventList) {
                    if (eldEvent.isActive()) {
                        continue;
                    }
                    if (eldEvent.isInactiveChangeRequested()) {
                        eldEvent.setEventRecordStatus(EventStatus.Active);

                        // A new EventQuery is built for each accepted event, only to look up its
                        // related duty status change.
                        EventQuery eventDB = new EventQuery(userSession, logKey, userSession.ruleSet.getTimeZone());

                        EmployeeLogEldEvent relatedEvent = eventDB.findRelatedEvent(
                                eldEvent.getRelatedEventKey(), logKey, EventType.DutyStatusChange.value);
                        if (relatedEvent != null) {
                            eldEvent.setRelatedEvent(relatedEvent);
                        }

                        // Ensure the event has a Sequence ID if needed
                        if (eldEvent.getEventSequenceIDNumber() == -2) {
                            eldEvent.setEventSequenceIDNumber(sequenceIdGenerator.nextSequenceId());
                        }
                        // Force the event to re-upload
                        eldEvent.setSubmitted(false);
                    }
                    // Keep every event that is not active
                    elList.add(eldEvent);
                }
                // Sorting is skipped for empty and single-element lists, and
                // OperatingZoneComparator decides the order of the returned list.
                if (elList.size() > 1) {
                    Collections.sort(elList, new OperatingZoneComparator());
                }
                return elList;
            case REJECT_DATABASE:
                ArrayList<EmployeeLogEldEventOperatingZone> operatingZoneList = new ArrayList<EmployeeLogEldEventOperatingZone>();
                for (EmployeeLogEldEventOperatingZone eldEvent : eldEventList) {
                    if (eldEvent.getEventType() == EventType.CanadianOperatingZone) {

                        if (eldEvent.isInactiveChangeRejected()) {
                            // Mark the change request as rejected
                            eldEvent.setEventRecordStatus(EventStatus.InactiveChangeRejected);

                            // Annotate the rejection when a text was given
                            if (! TextUtils.isEmpty(driver2Name)) {
                                eldEvent.setAnnotation(DateFormats.currentDate(), driver2Name);
                            }

                            // Ensure the inactive change event has a sequence ID
                            if (eldEvent.getEventSequenceIDNumber() == -2) {
                                eldEvent.setEventSequenceIDNumber(sequenceIdGenerator.nextSequenceId());
                            }

                            // Force the event to re-upload
                            eldEvent.setSubmitted(false);
                            // Add the event to a temporary list, ultimately to be the only one saved
                            operatingZoneList.add(eldEvent);
                        }
                    }
                }
                // Return only the rejected changes
                return operatingZoneList;
            default:
                return eldEventList;
        }

        // Only ORIGINAL and ACCEPT_PREVIEW reach this line; the other cases return their own
        // lists.
        return filteredEEList;
    }


        /**
         * The recommended way in the eLog implementation to get the status record.
         *
         * @param date Date to lookup by
         * @return the status record for the date, else the last status record
         */
        public final DutyContext getStatusRecordByDate(Date date)
        {
            DutyContext eventLogStatusRecord = getEntryForDate(date);

            if ( eventLogStatusRecord == null)
            {
                final String fallbackLogMessage =
                        "GetStatusRecordByDateWithLastStatusRecordBackup - "
                                + "Failed to read the StatusRecord "
                                + "from the ELD using TripData timecode, "
                                + "attempting to get the last StatusRecord";

                ErrorLogger.logError(fallbackLogMessage, false);

                eventLogStatusRecord = getEventsController();

                if (eventLogStatusRecord == null) {
                    ErrorLogger.logError(
                            "GetStatusRecordByDateWithLastStatusRecordBackup - "
                                    + "Failed to read the Last StatusRecord "
                                    + "from the ELD", false);
                }
            }

            // This can still be null when both reads fail. Both failures are only logged, so
            // callers must handle null.
            return eventLogStatusRecord;
        }

    /**
     * Creates and saves an engine power-up or shut-down event.
     */
    @Override
    public final void applyChange(DutyEvent dutyEvent, EventTrigger eventTrigger, int eobrDistance)
    {
        final boolean isPowerUp = (eventTrigger == EventTrigger.EnginePowerUpEvent);
        // Engine shut-down
        int eventCode = 3;

        // Only power-ups update the stored power-up time; shut-downs leave it as it was.
        if (isPowerUp)
        {
            // Engine power-up
            eventCode = 1;
            // Track the time of the most recent engine power-up
            SystemTimeHelper.setPowerUpTime(dutyEvent.getEventTime());
        }

        // Create the basic event for this engine change
        EmployeeLogEldEvent changeEvent = new EmployeeLogEldEvent(
                dutyEvent.getEventTime(), eventCode, EventType.EnginePowerUpPowerDown);


        // When hosRecord is null, both the record id and the engine hours stay empty. Otherwise
        // the hours are eobrDistance plus engineSeconds, integer-divided by 360 and then divided
        // by 10.0, so they are cut down to a tenth of an hour. For example, 7,200 gives 20 and
        // then 2.0 h, and 7,559 also gives 2.0 h.
        if (dutyEvent.hosRecord != null) {
            changeEvent.setEobrRecordId(
                    dutyEvent.hosRecord.getRecordId());
        }
        // Engine hours, computed from the engine seconds
        changeEvent.setEngineHours(dutyEvent.hosRecord != null
                ? Double.valueOf((eobrDistance + dutyEvent.hosRecord.engineSeconds) / 360 / 10.0) : null, false);

        // The status record's location takes priority. The hosRecord coordinates are used only
        // when there is no status record. With neither, the location is built without coordinates,
        // source or timestamp.
        if (dutyEvent.statusRecord != null)
        {
            // Take the location from the status record
            GpsLocationInfo.StatusRecordBuilder gpsLocationInfoBuilder = new GpsLocationInfo.StatusRecordBuilder();
            gpsLocationInfoBuilder.fromStatusRecord( dutyEvent.statusRecord);
            gpsLocationInfoBuilder.manualEntry = false;
            changeEvent.setLocationInfo(gpsLocationInfoBuilder.build());
        } else
        {
            GpsLocationInfo.StatusRecordBuilder gpsLocationInfoBuilder = new GpsLocationInfo.StatusRecordBuilder();

            if (dutyEvent.hosRecord != null)
            {
                // Consume the EOBR coordinates and time-stamp for this status record
                gpsLocationInfoBuilder.latitude = (double) dutyEvent.hosRecord.latitude;
                gpsLocationInfoBuilder.longitude = (double) dutyEvent.hosRecord.longitude;
                gpsLocationInfoBuilder.gpsSource = GpsSource.fromCode(dutyEvent.hosRecord.gpsSourceCode);
                gpsLocationInfoBuilder.timestamp = new Date(dutyEvent.hosRecord.timestamp);
            }

            gpsLocationInfoBuilder.manualEntry = false;
            changeEvent.setLocationInfo(gpsLocationInfoBuilder.build());
        }

        applyPositioningCompliance(null, changeEvent);

        changeEvent.setUnitNumber(EobrReader.getInstance().getDeviceUnitId());
        // Fields that do not apply to an engine event are cleared explicitly, and the unit number
        // always comes from the connected device.
        changeEvent.setAssignedUnit(null);
        changeEvent.setTripInformation(SessionState.getInstance().tripInformation.getValue(), false);
        changeEvent.setEditReason(null);
        changeEvent.setShippingDocumentNumber(null);
        changeEvent.setCoDriverName(null);
        changeEvent.setTrailerNumber(null);
        changeEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.REVIEWED);
        // This is not -2, so the accept and reject paths of this class never assign a new sequence
        // id to engine events.
        changeEvent.setEventSequenceIDNumber(-3);
        LogSession session = getCurrentUser();



        setRelatedFlags(session,null, changeEvent);

        // Save the event without a log
        this.saveEvent(null, changeEvent, dutyEvent.statusRecord,
                "EmployeeLogEldMandateController.CreateEnginePowerUpShutdownEvent");
    }

    /**
     * This method is used to load the log of the logged-in user that has the same driver as the given session.
     * @param user session whose driver's log is loaded
     * @return The matching EmployeeLog, or null when no logged-in user matches
     */
    public final EmployeeLog getLogForUser2(LogSession user) {
        EmployeeLog currentLog = null;
        // The loop does not stop at the first match. When several sessions share the employee id,
        // the last one wins. The result is null when no session matches.
        for (LogSession otherSession :  SessionState.getInstance().users)
        {
            // equals is called on otherSession's employeeId, so that id must not be null. A null
            // id in user simply matches no session.
            if (otherSession.driver.employeeId.equals(user.driver.employeeId)) {
                // previousUser is checked before the current user, so a session that is both gets
                // previousLog.
                if (SessionState.getInstance().previousUser == otherSession)
                {
                    currentLog = SessionState.getInstance().previousLog;
                }
                // If this is the current user then get the current log
                else if (SessionState.getInstance().getCurrentUser() == otherSession)
                {
                    currentLog = SessionState.getInstance().currentLog;
                }
                // Otherwise, load the log of that user for the current time
                else
                {
                    // The log is loaded for the current time of DeviceTimeKeeper.
                    currentLog = loadLog(otherSession,((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate());
                }
            }
        }
        return currentLog;
    }

    /**
     * Loads the duty status change events that have a pending change request.
     * @param eventsNumbers passed on to the event query
     * @return events details
     */
    @Override
    public final ArrayList getRecentEvents(int eventsNumbers) {
        // Only duty status changes whose status is InactiveChangeRequested are loaded.
        Integer[] eventTypes = { EventType.DutyStatusChange.value };
        Integer[] eventStatuses = { EventStatus.InactiveChangeRequested.value };
        return EldEventFacade.getDefault().getEventsByTypes(eventsNumbers, Arrays.asList(eventTypes),Arrays.asList(eventStatuses));
    }


    /**
     * This method is used to load the EmployeeLogEldEventAdditionalHours records of a log.
     *
     * @param logKey key of the log that the events are filtered by
     * @param driverName annotation text written on rejected change requests
     * @param editMode Used to decide which events are returned, taking into account their status
     * @return The filtered event list
     */
    @Override
    public final ArrayList queryEventsByType(int logKey, String driverName, EditMode editMode) {
        // Read the current user's session
        LogSession userSession = SessionState.getInstance().getCurrentUser();
        SequenceIdGenerator sequenceIdGenerator = new SequenceIdGenerator(new RandomIdSource());
        // Create our filter query that gets all our potential EmployeeLogEldEventAdditionalHours
        EmployeeLogDataProxy<EmployeeLogEldEventAdditionalHours> filterEvents = new AdditionalHoursDao(userSession);

        // Run the query, taking the filter query and parameters and returning the list of records. filter the additional hours by LogKey
        ArrayList<EmployeeLogEldEventAdditionalHours> eldEventList = filterEvents.queryList(
        		AdditionalHoursDao.selectByLogKey,
                new String[]{ String.valueOf((long)logKey) });

        ArrayList<EmployeeLogEldEventBase> filteredEEList = new ArrayList<EmployeeLogEldEventBase>();

        // Without an edit mode the unfiltered list is returned
        if (editMode == null) {
            return eldEventList;
        }

        // Check the EditMode to determine the correct list to return
        switch(editMode) {
            case ORIGINAL:
                for (EmployeeLogEldEventAdditionalHours eldEvent : eldEventList) {
                    if (eldEvent.isActive()) {
                        filteredEEList.add(eldEvent);
                    }
                }
                break;
            case ACCEPT_PREVIEW:
                for (EmployeeLogEldEventAdditionalHours eldEvent : eldEventList) {
                    // Only the pending change requests are previewed
                    if (eldEvent.isInactiveChangeRequested()) {
                        filteredEEList.add(eldEvent);
                    }
                }
                break;
            case ACCEPT_DATABASE:
                // Every event goes into the result. When the list is saved, the old active record
                // (now InactiveChanged) and the accepted request (now Active) are stored together.
                // Both flipped events have their submitted flag cleared.
                ArrayList<EmployeeLogEldEventAdditionalHours> elList = new ArrayList<EmployeeLogEldEventAdditionalHours>();
                for (EmployeeLogEldEventAdditionalHours eldEvent : eldEventList) {
                    // The active record is replaced by the accepted change
                    if (eldEvent.isActive()) {
                        // An event is either active or a pending request, so each one is flipped
                        // at most once.
                        eldEvent.setEventRecordStatus(EventStatus.InactiveChanged);

                        // Force the event to re-upload
                        eldEvent.setSubmitted(false);
                    }
                    else if (eldEvent.isInactiveChangeRequested()) {
                        eldEvent.setEventRecordStatus(EventStatus.Active);

                        // Ensure the event has a Sequence ID if needed
                        if (eldEvent.getEventSequenceIDNumber() == -2) {
                            eldEvent.setEventSequenceIDNumber(sequenceIdGenerator.nextSequenceId());
                        }
                        // Force the event to re-upload
                        eldEvent.setSubmitted(false);
                    }
                    // Always add every event
                    elList.add(eldEvent);
                }
                // Sorting is skipped for empty and single-element lists.
                if (elList.size() > 1) {
                    Collections.sort(elList, new AdditionalHoursComparator());
                }
                return elList;
            case REJECT_DATABASE:
                // Events that are not pending change requests are left out of this list.
                ArrayList<EmployeeLogEldEventBase> TargetEmployeeLogEntries = new ArrayList<EmployeeLogEldEventBase>();
                for (EmployeeLogEldEventAdditionalHours eldEvent : eldEventList) {
                    if (eldEvent.isInactiveChangeRequested()) {
                        // Mark the change request as rejected
                        eldEvent.setEventRecordStatus(EventStatus.InactiveChangeRejected);

                        // Annotate the rejection when a text was given
                        if (! TextUtils.isEmpty(driverName)) {
                            // The rejection annotation is stamped with the current time of
                            // DeviceTimeKeeper.
                            eldEvent.setAnnotation(
                                    ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate(), driverName);
                        }

                        // Ensure the inactive change event has a sequence ID
                        if (eldEvent.getEventSequenceIDNumber() == -2) {
                            eldEvent.setEventSequenceIDNumber(sequenceIdGenerator.nextSequenceId());
                        }

                        // Force the event to re-upload
                        eldEvent.setSubmitted(false);
                        // Add the event to a temporary list, ultimately to be the only one saved
                        TargetEmployeeLogEntries.add(eldEvent);
                    }
                }
                // Return only the rejected changes
                return TargetEmployeeLogEntries;
            default:
                return eldEventList;
        }

        return filteredEEList;
    }

    /**
     * Saves the given additional hours events for the current user.
     * @param additionalEvents events to save
     */
    @Override
    public final void saveAdditionalHours(EmployeeLogEldEventAdditionalHours[] additionalEvents) {
        LogSession userSession = SessionState.getInstance().getCurrentUser();
        new AdditionalHoursDao(userSession).saveAll(additionalEvents);
    }

    /**
     * Saves the provision record of a special driving category and annotates the matching status event.
     * @param employeeProvision existing provision record, or null to create one
     * @param status the driver's status events
     * @param item the event that starts the special driving category
     * @param locationChangeEvent the status event updated from the item when a provision exists
     * @param eventDetails the special driving category
     * @param employeeLog the log the provision belongs to
     */
    public final void applySpecialDrivingCategory(EmployeeLogWithProvisions employeeProvision,
            List<EmployeeLogEldEvent> status, EmployeeLogEldEvent item, EmployeeLogEldEvent locationChangeEvent,
            DutyType eventDetails, EmployeeLog employeeLog) {
        if (employeeProvision != null) {
            // item is removed from status before the scan. The scan then updates only the first
            // entry whose key equals locationChangeEvent's key.
            status.remove(item);
            employeeProvision.setProvisionType(eventDetails.value);
            employeeProvision.setTripInformation(item.getTripInformation());
            employeeProvision.setCompanyId(item.getCompanyId());
            ProvisionsQuery eldQuery = new ProvisionsQuery();
            eldQuery.logKey = employeeLog.getPrimaryKey();
            eldQuery.save(employeeProvision);
            Iterator<EmployeeLogEldEvent> it = status.iterator();
            while (it.hasNext()) {
                EmployeeLogEldEvent currentStatus = it.next();
                if (currentStatus.getPrimaryKey() == locationChangeEvent.getPrimaryKey()) {
                    String annotation = SessionState.getResources().getString(
                            R.string.special_driving_category_started,
                            eventDetails.displayName, DateFormats.displayTimeFormat.format(currentStatus.getEventDateTime()));
                    currentStatus.setEventComment(annotation);
                    // The updated status becomes a pending change request edited by the driver. It
                    // carries item's record id, distance, trip, document, trailer, tractor, remark
                    // time and miles.
                    currentStatus.setEventRecordStatus(EventStatus.InactiveChangeRequested);
                    currentStatus.setEobrRecordId(item.getEobrRecordId());
                    currentStatus.setDistance(item.getDistance());
                    // The GPS location and GPS timestamp are copied together. Without a GPS
                    // location only the description is copied, and the existing GPS fields stay
                    // unchanged.
                    if (item.getGpsLocation() != null) {
                        currentStatus.setGpsLocation(item.getGpsLocation());
                        currentStatus.setGpsTimestamp(item.getGpsTimestamp());
                    } else {
                        currentStatus.setDriverLocationDescription(item.getDriverLocationDescription());
                    }
                    currentStatus.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
                    currentStatus.setTripInformation(item.getTripInformation(), false);
                    currentStatus.setShippingDocumentNumber(item.getShippingDocumentNumber());
                    currentStatus.setTrailerNumber(item.getTrailerNumber());
                    currentStatus.setTractorNumber(item.getTractorNumber());
                    currentStatus.logRemarkDateTime = item.logRemarkDateTime;
                    currentStatus.setVehicleMiles(item.getVehicleMiles());
                    break;
                }
            }
        } else {
            employeeProvision = new EmployeeLogWithProvisions();
            employeeProvision.setProvisionType(eventDetails.value);
            employeeProvision.setStartTime(item.getEventDateTime());
            employeeProvision.setCompanyId(item.getCompanyId());
            employeeProvision.setEventKey((int) item.getPrimaryKey());
            employeeProvision.setCompanyId(item.getCompanyId());
            employeeProvision.setTripInformation(item.getTripInformation());
            employeeProvision.setRecordCompanyId(item.getCompanyId());
            employeeProvision.getDetails().setDistance(item.getDistance());
            // A missing odometer is stored as a start odometer of 0.
            if (item.getOdometer() != null) {
                employeeProvision.setStartOdometer(item.getOdometer().floatValue());
            } else {
                employeeProvision.setStartOdometer(0.0f);
            }
            if (this.packSession == null) {
                this.packSession = new w2_2();
            }
            // Create a provision record
            ProvisionsQuery eldQuery = new ProvisionsQuery();
            eldQuery.logKey = employeeLog.getPrimaryKey();
            eldQuery.save(employeeProvision);

            for (EmployeeLogEldEvent currentStatus : status) {
                // Annotate the status event that starts the special driving category
                if (currentStatus.getPrimaryKey() == item.getPrimaryKey()) {
                    String annotation = SessionState.getResources().getString(
                            R.string.special_driving_category_started,
                            eventDetails.displayName, DateFormats.displayTimeFormat.format(currentStatus.getEventDateTime()));
                    currentStatus.setEventComment(annotation);
                    break;
                }
            }
        }
        // Set in both branches, after the provision has been saved.
        this.changed = true;
    }

    /**
     * Checks the event for a data diagnostic and creates the diagnostic event when one is found.
     *
     * @param statusRecord status record used by the check
     * @return true when a diagnostic event was created
     */
    public final boolean createEventIfNeeded
    (
            final EmployeeLog log,
            boolean isDrivingOverride,
            EmployeeLogEldEvent manualEvent ,
            DutyContext statusRecord
    )
    {
        DataDiagnostic errorCode =
                this.eventTypeResolver.validate(manualEvent, isDrivingOverride, statusRecord);

        // Null and NONE both mean no diagnostic. The event is left untouched and nothing is
        // created.
        if (errorCode == null || errorCode == DataDiagnostic.NONE)
        {
            return false;
        }

        Logger.debug("EldMandateController",
                String
                        .format(
                                "Creating %s event for EventType %d EventCode %d at %s",
                                        SessionState.getString(errorCode.nameResourceId),
                                Integer.valueOf(manualEvent.getEventType().value),
                                Integer.valueOf(manualEvent.getEventCode()),
                                manualEvent.getEventDateTime()));

        // The indicator is set on the checked event before the diagnostic event is created.
        manualEvent.setDiagnosticIndicatorStatus(true);

        // The parent key is 0 for every diagnostic except missing data elements, which points to
        // the checked event's key.
        long parentEventKey = 0;

        // A missing data elements diagnostic refers to the checked event
        if (errorCode == DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS)
        {
            parentEventKey = manualEvent.getPrimaryKey();
        }

        // The diagnostic is stamped with the current timestamp, not with the checked event's time.
        this.createDataDiagnosticEvent(log,
                DateFormats.currentTimestamp(), errorCode,
                parentEventKey);
        return true;
    }

    /**
     * Applies the driver's special provision to the status events, or removes a stored provision
     * when none is requested.
     */
    public final void applyExemption(DriverProvision exemption, List status,
            EmployeeLogEldEvent item, EmployeeLogEldEvent locationChangeEvent,
            EmployeeLog employeelog, float distance) {
        EmployeeLogWithProvisions employeeProvision = null;

        // A stored provision is looked up only for a DutyStatusChange with event code 4. For any
        // other item employeeProvision stays null. Nothing is then deleted, and a special driving
        // category creates a new provision.
        if (item.getEventType() == EventType.DutyStatusChange
                && item.getEventCode() == 4) {
            if (packSession == null) {
                this.packSession = new w2_2();
            }
            long eventKey = item.getPrimaryKey();
            // Look up the provision stored for this log and event
            Repository<EmployeeLogWithProvisions> provisionsQuery = new ProvisionsQuery();
            employeeProvision = provisionsQuery.queryItem(ProvisionsQuery.selectByLogAndEventQuery,
                    new String[]{ Long.toString(employeelog.getPrimaryKey()), Long.toString(eventKey) });
        }

        if (exemption != null && exemption != DriverProvision.None) {
            switch (exemption) {
                // "Driving Personal" provision specified
                case PersonalConveyance: {
                    String annotation = SessionState.getString(R.string.personalconveyance);
                    // cloneEventAsChange deletes any stored provision first and then returns the
                    // copy, here with code 1. Yard move uses code 2.
                    status.add(cloneEventAsChange(employeeProvision,
                            locationChangeEvent,
                            1, annotation, distance));
                    break;
                }
                // "Driving Yard" provision specified
                case YardMove: {
                    String annotation = SessionState.getString(R.string.type3code2);
                    EmployeeLogEldEvent e = cloneEventAsChange(employeeProvision,
                            locationChangeEvent,
                            2, annotation, distance);
                    status.add(e);
                    break;
                }
                // "Driving Hyrail" provision specified
                case Hyrail: {
                    applySpecialDrivingCategory(employeeProvision, status,
                            locationChangeEvent, item, DutyType.HYRAIL,
                            employeelog);
                    break;
                }

                case NonRegulated: {
                    applySpecialDrivingCategory(employeeProvision, status,
                            locationChangeEvent, item,
                            DutyType.NONREGULATED, employeelog);
                    break;
                }

                default:
                break;
            }
        } else {
            // If no provision was requested, but one was stored, remove it
            if (employeeProvision != null) {
                if (packSession == null) {
                    this.packSession = new w2_2();
                }
                new ProvisionsQuery().delete(employeeProvision);
            }
        }
    }

    /**
     * Creates a power data diagnostic and its cleared event when the engine records of the unit
     * since the check date add up to more than a minute, or when the interval check reports one.
     */
    public final void checkExcessivePowerTime(EobrReader eobrReader,
            EmployeeLog currentLog, DateTime eobrTime, boolean isDriverOnDuty) {

        // The check runs only while connected is true and the reader is ONLINE. A triggered check
        // sets connected to false, so it stays off until connected is true again.
        if (eobrReader.connected
                && eobrReader.state == EobrReader.ConnectionState.ONLINE) {

            String unitNumber = eobrReader.getDeviceUnitId();
            Date onlineSince = eobrReader.onlineSince;
            Date checkDate = eobrReader.shutdownSince;

            // Without a shut-down time, fall back to the duty status before the last login
            if (checkDate == null) {
                EmployeeLogEldEvent myEvent = EmployeeLogEldUtils
                        .findLastMatchingEvent(currentLog,
                                EventType.LoginLogout, new EventCode(1));

                if (myEvent != null){
                    // Store the date for this login event
                    Date loginDate = myEvent.getEventDateTime();
                    // ...and lookup the most recent duty status preceding this
                    // event
                    EmployeeLogEldEvent previousStatus = EmployeeLogEldUtils
                            .findLastEventBeforeDate(
                                    EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus,
                                    currentLog, loginDate, false, false);
                    // If there was a prior duty status event just before login,
                    // use that time
                    checkDate = previousStatus != null ? previousStatus.getEventDateTime()
                            : currentLog.getLogDate();
                }
                else{
                    checkDate = currentLog.getLogDate();
                }
            }

            long totalPowerOutageSeconds = 0;

            EventQuery eventQueryDB = EldEventFacade.getDefault()
                    .getEventStore();

            // Lookup records for this unit since the check date
            String[] queryArgs = { unitNumber,
                    DateFormats.getDateTimeFormat(eventQueryDB.timeZone).format(checkDate) };
            ArrayList<EmployeeLogEldEvent> EmployeeLogEntries = eventQueryDB
                    .queryList(EventQuery.selectByUnitSinceDateQuery, queryArgs);

            // Engine records with code 1 or 2 count as power-ups and those with code 3 or 4 as
            // shut-downs. Each power-up is paired with the first shut-down after it. The loop then
            // resumes past that shut-down, so a paired shut-down is never counted again on its
            // own.
            for (int eventIndex = 0; eventIndex < EmployeeLogEntries.size(); eventIndex++) {
                // A power-up record: add the time until the next shut-down record
                if ((EmployeeLogEntries.get(eventIndex).getEventType() == EventType.EnginePowerUpPowerDown)
                        && (EmployeeLogEntries.get(eventIndex).getEventCode() == 1
                                || EmployeeLogEntries.get(eventIndex).getEventCode() == 2)) {

                    // oldPowerDownRecord holds the power-up record at eventIndex, and
                    // newPowerUpRecord receives the shut-down found after it.
                    EmployeeLogEldEvent oldPowerDownRecord = EmployeeLogEntries
                            .get(eventIndex);

                    EmployeeLogEldEvent newPowerUpRecord = null;
                    // matchIndex stays at eventIndex when no shut-down follows, so the outer loop
                    // just moves on to the next record.
                    int matchIndex = eventIndex;

                    for (int oldEventIndex = eventIndex + 1; oldEventIndex < EmployeeLogEntries
                            .size(); oldEventIndex++) {
                        if ((EmployeeLogEntries.get(oldEventIndex).getEventType() == EventType.EnginePowerUpPowerDown)
                                && (EmployeeLogEntries.get(oldEventIndex).getEventCode() == 3 || EmployeeLogEntries
                                        .get(oldEventIndex).getEventCode() == 4)) {

                            matchIndex = oldEventIndex;

                            newPowerUpRecord = EmployeeLogEntries
                                    .get(oldEventIndex);
                            break;
                        }
                    }

                    if (newPowerUpRecord != null) {
                        // Each pair is truncated to whole seconds separately. A power-up at
                        // 10:00:00.000 and a shut-down at 10:00:01.999 add 1 second, not 2.
                        totalPowerOutageSeconds += (newPowerUpRecord.getEventDateTime()
                                .getTime() - oldPowerDownRecord.getEventDateTime().getTime()) / 1000;
                    } else {
                        // Without a shut-down record, count up to the online time
                        totalPowerOutageSeconds += (onlineSince.getTime() - oldPowerDownRecord
                                .getEventDateTime().getTime()) / 1000;
                    }

                    // Continue after the matched shut-down record
                    eventIndex = matchIndex;
                // A shut-down record: add the time since the check date
                } else if ((EmployeeLogEntries.get(eventIndex).getEventType() == EventType.EnginePowerUpPowerDown)
                        && (EmployeeLogEntries.get(eventIndex).getEventCode() == 3 || EmployeeLogEntries
                                .get(eventIndex).getEventCode() == 4)) {
                    // A shut-down with no power-up paired before it adds the time from checkDate
                    // to the shut-down. With checkDate at 08:00 and a shut-down at 08:05, this
                    // adds 300 seconds. Every such shut-down is measured from checkDate again.
                    totalPowerOutageSeconds += (EmployeeLogEntries.get(eventIndex)
                            .getEventDateTime().getTime() - checkDate.getTime()) / 1000;
                }
            }

            // Without engine records and with the driver on duty, count the time
            // from the check date to the online time
            if (EmployeeLogEntries.size() == 0 && isDriverOnDuty){
                // This only runs when the query returned no records at all. Records of other event
                // types prevent it, even when none of them is an engine record.
                totalPowerOutageSeconds += (onlineSince.getTime() - checkDate
                        .getTime()) / 1000;
            }

            long intervalSeconds = computeIntervalSeconds(checkDate);

            // The total must be strictly more than 60 seconds, so 60 does not trigger and 61 does.
            // Any positive result from computeIntervalSeconds triggers on its own, whatever the
            // power total.
            if (totalPowerOutageSeconds > 60 || intervalSeconds > 0) {
                // The diagnostic and its cleared event are always created as a pair with parent
                // key 0. The cleared one is stamped from eobrTime.plusSeconds(1) instead of eobrTime.
                createDataDiagnosticEvent(
                        currentLog, eobrTime.toDate(),
                        DataDiagnostic.POWER, 0);
                //create data diagnostic cleared event
                createDataDiagnosticClearedEvent(currentLog,
                        eobrTime.plusSeconds(1).toDate(),
                        DataDiagnostic.POWER, 0);

                // Reset the connection flag so that this check is not repeated
                eobrReader.connected = false;
            }
        }
    }

    /**
     * Used to make duplicate status changes to handle special driving category events.
     *
     * @param provision stored provision that is removed, or null
     * @param events the status event to copy
     * @param subCode event code of the copy
     * @param Message comment of the copy
     * @param distance distance of the copy
     * @return the new change event
     */
    public final EmployeeLogEldEvent cloneEventAsChange(
            EmployeeLogWithProvisions provision, EmployeeLogEldEvent events,
            int subCode, String Message, float distance ) {
        // The stored provision is deleted before the copy is made, even though the copy itself is
        // not saved here.
        if (provision != null) {
            if (packSession == null) {
                this.packSession = new w2_2();
            }
            new ProvisionsQuery().delete(provision);
        }
        // Create a new change event from a copy of the status event
        EmployeeLogEldEvent changedEvent = (EmployeeLogEldEvent) events.clone();
        // Key, unique id, origin, sequence id, type, code and record id are replaced, so the copy
        // is a separate ChangeInDriversIndication record. All other fields come from the source
        // event.
        changedEvent.setPrimaryKey(-1L);
        changedEvent.setUniqueId(UUID.randomUUID().toString());
        changedEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
        // -2 is the value the ACCEPT_DATABASE and REJECT_DATABASE paths replace with a generated
        // sequence id.
        changedEvent.setEventSequenceIDNumber(-2);
        changedEvent.setEventType(EventType.ChangeInDriversIndication);
        changedEvent.setEventCode(subCode);
        changedEvent.setEobrRecordId(null);
        changedEvent.setDistance(distance);
        changedEvent.setEventComment(Message);
        return changedEvent;
    }
}
