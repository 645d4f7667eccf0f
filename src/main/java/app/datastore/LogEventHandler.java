/*
 * Contract for a handler driven by log events. Its callbacks receive an employee log with a
 * location and date when an event is saved, bound, removed, updated, changed or newly created, or
 * when only the location changes. onStart and onStop bracket its work. Flags report whether it is
 * visible, busy or ready, and set whether it is visible or paused.
 */
package app.datastore;

import app.eventlog.DutyEvent;

import app.rules.BusEvent;
import app.rules.DutyType;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.Location;

import java.util.Date;

public interface LogEventHandler {
    DutyType getPeriod();

    boolean isVisible();

    void handleSave(Date date, Location location, EmployeeLog employeeLog, boolean isMidnightTransition);

    Date getDateOf(EmployeeLog employeeLog);

    void handleBind(DutyEvent dutyEvent, Location location, EmployeeLog employeeLog);

    void handleRemove(EmployeeLog employeeLog, Location location, Date date);

    void handleUpdate(BusEvent busEvent, Date date, Location location, EmployeeLog employeeLog, DutyEvent dutyEvent);

    void handleChange(EmployeeLog employeeLog, Location location, Date date, boolean supressWarnings);

    void handleNew(EmployeeLog employeeLog, Location location, Date date);

    void handleLocation(Location location, EmployeeLog employeeLog);

    boolean isBusy();

    void onStart();

    void onStop();

    boolean isReady();

    void setPaused(boolean paused);

    void setVisible(boolean visible);
}
