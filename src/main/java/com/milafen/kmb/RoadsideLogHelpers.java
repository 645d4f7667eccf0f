package com.milafen.kmb;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.TeamDriver;

import java.util.ArrayList;
import java.util.List;

import app.device.filter.OdometerSegment;
import app.logs.LogSession;
import app.state.SessionState;

/**
 * Log helpers of the roadside inspection report: {@link #findCoDriver} the co-driver of a log,
 * {@link #vehicleSegments} the vehicles of a log with their odometer readings.
 */
public final class RoadsideLogHelpers {

    private RoadsideLogHelpers() {
    }

    /**
     * The co-driver of the log: the signed-in user, other than the log's own driver, who is one of
     * the log's team drivers; null when there is none.
     */
    public static LogSession findCoDriver(EmployeeLog log) {
        if (log == null || log.getTeamDriverList() == null) {
            return null;
        }
        for (TeamDriver teamDriver : log.getTeamDriverList()) {
            for (LogSession user : SessionState.getInstance().users) {
                if (user != null && user.driver != null && teamDriver.getEmployeeId() != null
                        && teamDriver.getEmployeeId().equals(user.driver.employeeId)
                        && !teamDriver.getEmployeeId().equals(log.getEmployeeId())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * One segment per vehicle the log's events were recorded on, in event order: the vehicle's
     * number as label, and the first and last odometer read on it.
     */
    public static ArrayList<OdometerSegment> vehicleSegments(EmployeeLog log) {
        ArrayList<OdometerSegment> segments = new ArrayList<>();
        List<EmployeeLogEldEvent> events = log == null ? null : log.getEventList();
        if (events == null) {
            return segments;
        }
        OdometerSegment current = null;
        for (EmployeeLogEldEvent event : events) {
            String vehicle = event.getTractorNumber();
            if (current == null || (vehicle != null && !vehicle.equals(current.label))) {
                current = new OdometerSegment();
                current.label = vehicle;
                current.startOdometer = -1f;
                current.endOdometer = -1f;
                segments.add(current);
            }
            Float odometer = event.getOdometerMiles();
            if (odometer != null) {
                if (current.startOdometer < 0) {
                    current.startOdometer = odometer;
                }
                current.endOdometer = odometer;
            }
        }
        return segments;
    }
}
