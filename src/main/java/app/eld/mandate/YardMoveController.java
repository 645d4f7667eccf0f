/*
 * Drives yard move for mandate logs from vehicle and ELD events, and writes the duty status and
 * end-of-yard-move events through the current EmployeeLogService. An IGNITIONON event during yard
 * move, with events after the last duty change, sets the shared yardMoveEndPending flag and shows
 * the end dialog. The next MOVE event in processEvent, or an engine event of type 17 in
 * handleEngineEvent, consumes that flag with compareAndSet, so only one of them ends the yard
 * move. The on/off state lives in SessionState, and setYardMoveEnding and setYardMoveState both
 * write that same flag.
 */
package app.eld.mandate;

import com.milafen.kmb.RodsEntryBase;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.Location;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.datastore.EmployeeLogService;
import app.datastore.TripListener;
import app.eld.EobrReader;
import app.ixvivo.EobrEvent;
import app.logcontroller.BaseYardMoveController;
import app.logs.CachedProviderFactory;
import app.logs.DutyStatusEvent;
import app.rules.BusEvent;
import app.rules.DutyType;
import app.state.SessionState;
import bluetooth.DeviceService;

public final class YardMoveController
        extends BaseYardMoveController
{
    /**
     * Set on IGNITIONON and cleared by whichever consumer wins compareAndSet, or by
     * setYardMoveEnding(true); being static, it is shared by all instances.
     */
    public static final AtomicBoolean yardMoveEndPending = new AtomicBoolean(false);

    @Override
    public final void processEvent(EobrEvent eldEvent, Location location, EmployeeLog employeeLog) {
        // Nothing happens unless the log's ruleset is a mandate one, the trip cache is active and
        // yard move is on.
        if ((employeeLog.getRuleset().isMandate()) && SessionState.getInstance().getTripCache().isActive && isYardMoveEnabled())
        {
            // MOVE event while the end of yard move is pending after an ignition cycle
            if ((eldEvent.eventType == 22) && (yardMoveEndPending.compareAndSet(true, false)))
            {
                try
                {
                    ErrorLogger.logInfo(String.format("LogYardMoveController.ProcessEvent - Mandate Duty Status Change in response to MOVE event - IsInDriveOnPeriod: %b", new Object[] { Boolean.valueOf(SessionState.getInstance().clockHolder.hasPendingEvent) }), false);
                    EmployeeLogService service = ((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession();

                    // With a pending clock event, the status is BusEvent(3) at the MOVE event's
                    // own date. Otherwise it is BusEvent(4), stamped one second before the event
                    // time; for example, an event at 10:00:00.000 gives 09:59:59.000.
                    BusEvent statusChange = SessionState.getInstance().clockHolder.hasPendingEvent ? new BusEvent(3) : new BusEvent(4);

                    Date changeTime = SessionState.getInstance().clockHolder.hasPendingEvent ? eldEvent.getDate() : new Date(eldEvent.getEventTime() - 1000L);
                    DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
                    builder.employeeLog = employeeLog;
                    builder.setTimestamp(changeTime);
                    builder.dutyStatus = statusChange;
                    builder.setLocation(location);
                    builder.setEditedByDriver(false);
                    service.registerListener(builder.build());
                    DutyType dutyType = DutyType.YARDMOVE;
                    EobrReader.getInstance().showTimeoutDialog(dutyType);
                    // The yard move end uses the same time as the status change and clears the
                    // yard move state, since warnings are not suppressed.
                    createYardMoveEndEvent(employeeLog, location, changeTime, false);
                    setYardMoveEnding(false);
                }
                catch (Throwable e)
                {
                    // Any failure, including errors, is wrapped and reported; the pending flag has
                    // already been cleared, so the change is not retried.
                    HandleException(new Exception("Failed to create duty status change event in response to a MOVE event after an ignition cycle when ending YM", e), "UnhandledCatch");
                }
            }
            // IGNITIONON event
            else if (eldEvent.eventType == 3) {
                ErrorLogger.logInfo("LogYardMoveController.ProcessEvent - Mandate process IGNITIONON by setting vehicleRestartedDuringYm=true & showing End YM dialog", false);

                EmployeeLogEldEvent dutyChangeEvent = employeeLog.getDutyStatusChangeEvent();
                // The flag is set only when the log has a duty status change event and
                // LogEntryController finds an event after its time.
                if ((dutyChangeEvent != null) && (new LogEntryController().hasEventAfter(dutyChangeEvent.getEventDateTime())))
                {
                    yardMoveEndPending.set(true);

                    showEndYardMoveDialog(eldEvent, location, employeeLog);
                }
            }
        }
    }

    /**
     * Registers a BusEvent(4) duty status event at changeTime, not edited by the driver, and asks
     * the ELD for an update when a device is connected; failures are logged, not thrown.
     */
    @Override
    public final void createOnDutyEvent(EmployeeLog employeeLog, Location location, Date changeTime)
    {
        try
        {
            EmployeeLogService service = ((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession();
            DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
            builder.employeeLog = employeeLog;
            builder.setTimestamp(changeTime);
            builder.dutyStatus = new BusEvent(4);
            builder.setLocation(location);
            builder.setEditedByDriver(false);
            service.registerListener(builder.build());
            DeviceService device = EobrReader.getInstance().device;
            if (device != null) {
                EobrReader.getInstance().sendUpdateRequest();
            }
        }
        catch (Throwable e)
        {
            ErrorLogger.logError("Failed to create On-Duty status change event in response to choosing YES to the End YM Dialog after after an ignition cycle.", e);
        }
    }

    @Override
    public final void handleEngineEvent(BusEvent vehicleEvent, Date eventDateTime, Location location, EmployeeLog employeeLog, EobrEvent eobrEvent) {
        // Type 17 always shows the yard move timeout dialog; if an end was pending, it also closes
        // the end dialog and ends the yard move.
        if (eobrEvent.eventType == 17)
        {
            EobrReader.getInstance().showTimeoutDialog(DutyType.YARDMOVE);

            if (yardMoveEndPending.compareAndSet(true, false))
            {
                TripListener owner = EobrReader.getInstance().owner;
                // When set, the owner must be a RodsEntryBase.NoopTripListener; the dialog is
                // dismissed through its activity.
                if (owner != null) {
                    RodsEntryBase.NoopTripListener listener = (RodsEntryBase.NoopTripListener) owner;
                    listener.activity.dismissEndYardMoveDialog();
                }
                endYardMove(location, employeeLog);
                setYardMoveEnding(false);
            }
        }
        // After endYardMove the state is already off, through createYardMoveEndEvent, so the base
        // handler is skipped for that event.
        if (isYardMoveEnabled()) {
            super.handleEngineEvent(vehicleEvent, eventDateTime, location, employeeLog, eobrEvent);
        }
    }

    /**
     * Records an on-duty event and a yard move end at the same time for the current log, using the
     * last GPS fix; the on-duty event is written first.
     */
    @Override
    public final void recordYardMoveAtStart()
    {
        EmployeeLog employeeLog = SessionState.getInstance().currentLog;
        Location location = toLocation(SessionState.getInstance().lastGps);
        Date occurrenceTime = getOccurrenceTime(employeeLog);
        createOnDutyEvent(employeeLog, location, occurrenceTime);
        createYardMoveEndEvent(employeeLog, location, occurrenceTime, false);
    }

    /**
     * With warnings not suppressed, both the ending flag and the yard move state are turned off
     * first. SessionState.endingYardMove is set before storeLog, which receives the suppression
     * flag; failures are wrapped and reported.
     */
    @Override
    public final void createYardMoveEndEvent(EmployeeLog employeeLog, Location location, Date occurrenceTime, boolean supressWarnings)
    {
        if (!supressWarnings) {
            setYardMoveEnding(false);
            setYardMoveState(false);
        }
        try
        {
            SessionState.getInstance().endingYardMove = true;
            EmployeeLogService service = ((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession();
            service.storeLog(employeeLog, location, occurrenceTime, supressWarnings);
        }
        catch (Throwable e)
        {
            HandleException(new Exception(String.format("Failed to create an ELD event to end YM for time %s", occurrenceTime), e), "UnhandledCatch");
        }
    }

    /**
     * Writes the same SessionState flag as setYardMoveState; passing true also clears a pending
     * end.
     */
    @Override
    public final void setYardMoveEnding(boolean isEnding)
    {
        SessionState.getInstance().setYardMoveEnabled(isEnding);
        if (isEnding) {
            yardMoveEndPending.set(false);
        }
    }

    /**
     * The end is dated at the event returned by findLastMatchingEvent with no filters, not at the
     * current time.
     */
    @Override
    public final void endYardMove(Location currentLocation, EmployeeLog employeeLog)
    {
        EmployeeLogEldEvent lastYardMoveEvent = EmployeeLogEldUtils.findLastMatchingEvent(employeeLog, null, null);
        createYardMoveEndEvent(employeeLog, currentLocation, lastYardMoveEvent.getEventDateTime(), false);
    }

    /**
     * Turns yard move on; an event is stored only at a midnight transition, through the service
     * from logServiceProvider.
     */
    @Override
    public final void createYardMoveEvent(Date occurrenceTime, Location location, EmployeeLog employeeLog, boolean isMidnightTransition)
    {
        setYardMoveState(true);
        if (isMidnightTransition) {
            EmployeeLogService service = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
            try
            {
                service.storeLogLocation(employeeLog, occurrenceTime, location, isMidnightTransition);
            }
            catch (Throwable e)
            {
                HandleException(new Exception("Error trying to create new yard move event during midnight transition.", e), "LogYardMoveController");
            }
        }
    }

    @Override
    public final void setYardMoveState(boolean isEnabled)
    {
        SessionState.getInstance().setYardMoveEnabled(isEnabled);
    }

    @Override
    public final boolean isYardMoveEnabled()
    {
        return SessionState.getInstance().isYardMoveEnabled();
    }

    /**
     * Reports the same SessionState flag as isYardMoveEnabled.
     */
    @Override
    public final boolean isYardMoveAllowed()
    {
        return SessionState.getInstance().isYardMoveEnabled();
    }

    @Override
    public final void startYardMove(EmployeeLog employeeLog, Location location, Date eventDateTime)
    {
        createYardMoveEvent(eventDateTime, location, employeeLog, false);
    }

    @Override
    public final void endYardMoveAt(EmployeeLog employeeLog, Location location, Date occurrenceTime)
    {
        createYardMoveEndEvent(employeeLog, location, occurrenceTime, false);
    }

    @Override
    public final DutyType getYardMoveStatus()
    {
        return DutyType.YARDMOVE;
    }

    /** Starts a yard move on the current log now, without a location (EldSyncHelper). */
    public final void startYardMove()
    {
        // Since this is not a midnight transition, the call only turns the yard move state on and
        // stores no event.
        startYardMove(SessionState.getInstance().currentLog, null, com.milafen.kmbapi.controller.utility.DateFormats.getCurrentDate());
    }
}
