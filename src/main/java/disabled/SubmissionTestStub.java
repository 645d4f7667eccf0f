/*
 * Implements every LogEventHandler callback as a no-op, so the stub can stay registered without
 * acting on any log. The only state it keeps is the paused flag that setPaused stores.
 */
package disabled;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.Location;

import java.util.Date;

import app.datastore.LogEventHandler;
import app.eventlog.DutyEvent;
import app.rules.BusEvent;
import app.rules.DutyType;

/**
 * Marker rule the admin log-submission screen registers under DutyType.SUBMISSIONTEST while the
 * submission test is on. It is never visible, so the rule lookup passes over it, and it handles
 * no log event.
 */
public final class SubmissionTestStub implements LogEventHandler {
    public boolean paused;

    @Override
    public DutyType getPeriod() {
        // This is the key it is registered under, returned unchanged whatever the pause state.
        return DutyType.SUBMISSIONTEST;
    }

    @Override
    public boolean isVisible() {
        // Stays false whatever setVisible is given, since setVisible stores nothing.
        return false;
    }

    @Override
    public void handleSave(Date date, Location location, EmployeeLog employeeLog, boolean z) {
    }

    @Override
    public Date getDateOf(EmployeeLog employeeLog) {
        // Null for every log, so a caller must cope with a missing date.
        return null;
    }

    @Override
    public void handleBind(DutyEvent dutyEvent, Location location, EmployeeLog employeeLog) {
    }

    @Override
    public void handleRemove(EmployeeLog employeeLog, Location location, Date date) {
    }

    @Override
    public void handleUpdate(BusEvent busEvent, Date date, Location location, EmployeeLog employeeLog, DutyEvent dutyEvent) {
    }

    @Override
    public void handleChange(EmployeeLog employeeLog, Location location, Date date, boolean z) {
    }

    @Override
    public void handleNew(EmployeeLog employeeLog, Location location, Date date) {
    }

    @Override
    public void handleLocation(Location location, EmployeeLog employeeLog) {
    }

    @Override
    public boolean isBusy() {
        // Reports not busy, and isReady reports not ready, so it never claims pending work or
        // completed startup.
        return false;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setPaused(boolean z) {
        paused = z;
    }

    @Override
    public void setVisible(boolean z) {
    }
}
