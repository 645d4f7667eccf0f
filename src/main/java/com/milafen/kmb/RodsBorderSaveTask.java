/*
 * Saves a border crossing from the current inputs of a RodsBorder screen. run reads the ruleset
 * spinner, one clock timestamp, and the location and notes fields. Under an active ELD mandate
 * with a ruleset code other than 0, it builds a DutyStatusEvent and hands it to the screen's
 * LogEntryController. It then converts the session's current log with ExemptLogConverter and adds
 * a cycle change event, an operating zone event, or both, as the two flags ask. Finally it posts
 * DispatchRunnable with code 0 to the UI thread.
 */
package com.milafen.kmb;

import android.view.View;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.Location;

import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.ExemptLogConverter;
import app.eld.mandate.LogEntryController;
import app.logcontroller.EmployeeLogControllerBase;
import app.logs.DutyStatusEvent;
import app.rules.RulesetType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import java.util.Date;

import org.joda.time.DateTime;

public final class RodsBorderSaveTask implements Runnable {

    public final RodsBorder activity;
    /**
     * saveEvent asks for a cycle change event and updateEvent for an operating zone event; both
     * may be set.
     */
    public final boolean saveEvent;
    public final boolean updateEvent;

    @Override
    public final void run()
    {
        RodsBorder borderState = this.activity;
        // The spinner's selected item must be a String naming a ruleset.
        RulesetType currentRulespackRuleset = RulesetType.fromName((String)borderState.binding.cboRuleset.getSelectedItem());

        LogEntryController controller = (LogEntryController)this.activity.getController();

        // One timestamp serves both as the log date and as the key for finding the log.
        Date eventTimeStamp = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
        // A hidden location row or notes field yields null.
        String eventLocation = this.activity.binding.pnlActualLocation.getVisibility() == View.VISIBLE ? this.activity.binding.editActualLocation.getText().toString() : null;
        String eventNotes = this.activity.binding.txtAnnotation.getVisibility() == View.VISIBLE ? this.activity.binding.txtAnnotation.getText().toString() : null;

        // A ruleset whose code is 0 gets no duty status event but still goes through the steps
        // below.
        if(SessionState.isEldMandateActive() && currentRulespackRuleset.code != 0)
        {
            DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
            builder.logDate = new DateTime(eventTimeStamp);
            builder.employeeLog = controller.getLogForDate(controller.getCurrentUser(), eventTimeStamp); // the crossing's day: past the driver's midnight the log rolls over and becomes the current one
            builder.logHeader = currentRulespackRuleset;
            // The new event repeats the status of the current log's last event.
            builder.dutyStatus = controller.getCurrentLog().getLastEvent().getBusEvent();
            Location borderLocation = new Location();
            borderLocation.setName(eventLocation);
            builder.setLocation(borderLocation);
            builder.eventId = eventNotes;

            DutyStatusEvent dutyStatusEvent = builder.build();

            controller.processLogEvent(dutyStatusEvent);
        }

        SessionState session = SessionState.getInstance();
        EmployeeLog activeLogSession = session.currentLog;
        // Runs on every save, whichever branch above was taken. The last event below is read only
        // after it.
        new ExemptLogConverter().convertToExemptLog(activeLogSession);

        // With both flags set, the cycle change event is created before the operating zone event.
        // Both use the same last event, selected date and ruleset.
        if (this.saveEvent || this.updateEvent)
        {
            EmployeeLogEldEvent currentEvent = activeLogSession.getLastEvent();

            if (this.saveEvent)
            {
                EmployeeLogEldMandateController rodsSettings = this.activity.getRodsSettings();
                int uRecAL = (int) activeLogSession.getPrimaryKey();
                Date dtCHANGED = this.activity.getSelectedDateTime();
                RulesetType enCYCLE = currentRulespackRuleset;

                EmployeeLogControllerBase.createCycleChangeEvent(uRecAL,dtCHANGED,currentEvent,enCYCLE);
            }
            if (this.updateEvent)
            {
                EmployeeLogEldMandateController rodsSettings = this.activity.getRodsSettings();
                int uRecAL = (int) activeLogSession.getPrimaryKey();
                Date dtCHANGED = this.activity.getSelectedDateTime();
                RulesetType enZONE = currentRulespackRuleset;
                EmployeeLogControllerBase.createOperatingZoneEvent(uRecAL,dtCHANGED,currentEvent,enZONE);
            }
        }

        // Posted last, so the UI step runs only after all the saving above has returned.
        this.activity.runOnUiThread(new DispatchRunnable(this.activity, 0));
    }

    public RodsBorderSaveTask(RodsBorder activity, boolean saveEvent, boolean updateEvent)
    {
        super();
        this.activity = activity;
        this.saveEvent = saveEvent;
        this.updateEvent = updateEvent;
    }
}
