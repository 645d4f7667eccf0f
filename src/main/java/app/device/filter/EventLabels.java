/*
 * Maps ELD events to short English labels. describeEvent reads the event type and then the event
 * code, and for a personal-conveyance or yard-move end it looks back through the owning log to
 * find which kind of segment is ending. The other two methods pick the event value or data value
 * only for the types that carry one, and use EventFormatter for the data value. Any type or code
 * that is not matched gives an empty string.
 */
package app.device.filter;

import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import app.datastore.ValueConsumer;
import app.logs.LogSnapshot;
import events.EventType;

import java.util.Arrays;
import java.util.List;

public final class EventLabels {

    /**
     * Duty status codes 1 and 5 both read as "Off Duty". The eobr argument is used only for a
     * ChangeInDriversIndication event with code 0.
     */
    public static String describeEvent(EmployeeLog eobr, EmployeeLogEldEvent eldEvent) {
        switch (eldEvent.getEventType()) {
            case DutyStatusChange:
                switch (eldEvent.getEventCode()) {
                    case 1:
                    case 5:
                        return "Off Duty";
                    case 2:
                        return "Sleeper";
                    case 3:
                        return "Driving";
                    case 4:
                        return "On Duty";
                    default:
                        return "";
                }
            case LoginLogout:
                switch (eldEvent.getEventCode()) {
                    case 1:
                        return "Login";
                    case 2:
                        return "Logout";
                    default:
                        return "";
                }
            case IntermediateLog:
                switch (eldEvent.getEventCode()) {
                    case 1:
                        return "Intermediate-Conv";
                    case 2:
                        return "Intermediate-Reduced";
                    default:
                        return "";
                }
            case ChangeInDriversIndication:
                switch (eldEvent.getEventCode()) {
                    case 0:
                        ValueConsumer<LogSnapshot> snapshotConsumer = EmployeeLogEldUtils.snapshotConsumer;
                        // This keeps the log's ChangeInDriversIndication events that have the same
                        // status as this event.
                        List<EmployeeLogEldEvent> pcSegments = EmployeeLogEldUtils.filterEvents(eobr.getEventList(),
                                Arrays.asList(EventType.ChangeInDriversIndication),
                                Arrays.asList(eldEvent.getEventStatus()), null);
                        EmployeeLogEldEvent latestEvent = null;
                        // The loop walks the filtered list from its end and takes the first event
                        // strictly earlier than this one. Its start kind decides the label, and
                        // when no such event is found the combined "PC End / YM End" label is
                        // returned.
                        for (int i = pcSegments.size() - 1; i > -1; i--) {
                            if (pcSegments.get(i).getEventDateTime().compareTo(eldEvent.getEventDateTime()) < 0) {
                                latestEvent = pcSegments.get(i);
                                break;
                            }
                        }
                        if (latestEvent != null && latestEvent.isPersonalConveyance())
                            return "PC End";
                        else if (latestEvent != null && latestEvent.isYardMove())
                            return "YM End";
                        else
                            return "PC End / YM End";
                    case 1:
                        return "PC Start";
                    case 2:
                        return "YM Start";
                    default:
                        return "";
                }
            case EnginePowerUpPowerDown:
                switch (eldEvent.getEventCode()) {
                    case 1:
                        return "Power Up - Conv";
                    case 2:
                        return "Power Up - Reduced";
                    case 3:
                        return "Power Down - Conv";
                    case 4:
                        return "Power Down - Reduced";
                    default:
                        return "";
                }
            case Malfunction_DataDiagnosticDetection:
                switch (eldEvent.getEventCode()) {
                    case 1:
                        return "Malfunction (active)";
                    case 2:
                        return "Malfunction (inactive)";
                    case 3:
                        return "Data Diagnostic (active)";
                    case 4:
                        return "Data Diagnostic (inactive)";
                    default:
                        return "";
                }
            case Certification:
                // Codes above 1 count as re-certifications, so code 3 gives "Re-Certification
                // (3)". Code 1 or lower gives "Certification".
                return eldEvent.getEventCode() > 1
                        ? String.format("Re-Certification (%d)", eldEvent.getEventCode())
                        : "Certification";
            default:
                return "";
        }
    }

    public static String eventValueText(EmployeeLogEldEvent eldEvent) {
        // These six types show the raw event value through Double.toString, so 12 gives "12.0". A
        // null or negative value gives "".
        switch (eldEvent.getEventType()) {
            case LoginLogout:
            case DutyStatusChange:
            case IntermediateLog:
            case EnginePowerUpPowerDown:
            case ChangeInDriversIndication:
            case Malfunction_DataDiagnosticDetection:
                if (eldEvent.getEventValue() == null || eldEvent.getEventValue() < 0)
                    return "";
                else
                    return Double.toString(eldEvent.getEventValue());
            case Certification:
            default:
                return "";
        }
    }

    /**
     * Only login/logout, engine power, driver-indication change and malfunction/diagnostic events
     * show data. The value is rounded by formatWholeNumber, so 7.6 gives "8", and null or negative
     * gives "".
     */
    public static String eventDataText(EmployeeLogEldEvent eldEvent) {
        switch (eldEvent.getEventType()) {
            case LoginLogout:
            case EnginePowerUpPowerDown:
            case ChangeInDriversIndication:
            case Malfunction_DataDiagnosticDetection:
                return EventFormatter.formatWholeNumber(eldEvent.getEventDataValue());
            case Certification:
            case DutyStatusChange:
            case IntermediateLog:
            default:
                return "";
        }
    }
}
