/*
 * Shows the detail table for the log the hosting activity has selected: one date row followed by
 * one row per event. populateLogDetail gets the log from the controller, which onAttach takes from
 * the activity. It clears every row but the header and, when grouping is enabled, reduces the
 * events to group runs. It then sorts them with EmployeeLogEldEventComparator, merges in
 * previous-day events through EmployeeLogEldUtils.addPreviousDayEvents, and fills each column by
 * event type. shouldHideEvent decides which rows leave odometer and engine hours blank, and
 * populateLogDetail relies on onCreateView having bound logTable first.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milafen.kmb.StringHelpers;
import com.milafen.kmb.RoadsideInspectionMandate;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldEventComparator;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.device.filter.EventFormatter;
import app.state.SessionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import callbacks.RoadsideInspectionMandateFragControllerMethods;

import events.EventType;

public class RoadsideInspectionMandateLogDetailFrag extends BaseFragment {

    /**
     * The hosting activity, set in onAttach; populateLogDetail reads the selected log from it on
     * every call.
     */
    public RoadsideInspectionMandateFragControllerMethods controller;
    /**
     * Bound in onCreateView; child 0 is the header row, which populateLogDetail always keeps.
     */
    public TableLayout logTable;

    // region "Create/Destroy"

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails when the activity does not implement the interface; the exception is rethrown
            // with a message naming the required interface.
            this.controller = (RoadsideInspectionMandateFragControllerMethods) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement IRoadsideInspectionMandate.RoadsideInspectionMandateFragControllerMethods");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.f_roadsideinspectionmandatelogdetail, container, false);

        this.logTable = (TableLayout) v.findViewById(R.id.table_rsiLogDetail);

        return v;
    }

    // endregion

    // region "Populate table"

    public void populateLogDetail() {

        // Get the selected log from the controller
        RoadsideInspectionMandate.SelectedLog log = controller.getSelectedLog();

        // Preserve header row and remove all other rows from the table
        if (this.logTable != null) {
            // Removes rows from index 1 onward, e.g. 5 children removes 4 rows; with 0 or 1
            // children nothing is removed.
            int logRowCount = this.logTable.getChildCount();
            if (logRowCount > 1) {
                this.logTable.removeViews(1, logRowCount - 1);
            }
        }

        // If we have a log, populate the table
        if (log != null) {

            TableRow tableRow;
            // Counts data rows only, so the first event row uses the plain layout and every second
            // one the alt layout.
            int alternateCounter = 0;

            // Populate the log date
            tableRow = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_logdetail_date, null);
            if (tableRow != null) {
                TextView textView = (TextView) tableRow.findViewById(R.id.tvDate);
                // The date row shows only the log's date; event rows below show time of day only.
                textView.setText(DateFormats.shortDate.format(log.employeeLog.getLogDate()));

                this.logTable.addView(tableRow);
            }

            // Get the list of events to display, grouping events when enabled
            List<EmployeeLogEldEvent> rawEventList;
            // Grouping runs only when both this trip-cache flag and the log's own event-grouping
            // option are set; otherwise the raw list is used unchanged.
            if(SessionState.getInstance().getTripCache().groupTeamEvents) {
                EmployeeLog employeeLog = log.employeeLog;
                rawEventList = employeeLog.getEventList();
                if (employeeLog.getLogOptions().isEventGroupingApplied() && rawEventList != null) {
                    List<EmployeeLogEldEvent> groupedEventList = new ArrayList<>();
                    // Every event reached by the outer loop is kept. After a group start, the
                    // inner loop consumes the following events, so the outer loop resumes after
                    // the group.
                    for (int i = 0; i < rawEventList.size(); i++) {
                        EmployeeLogEldEvent event = rawEventList.get(i);
                        groupedEventList.add(event);
                        if (event != null && event.isGroupStart()) {
                            // Keep the grouped events that follow, up to and including the group's end
                            while (i + 1 < rawEventList.size()) {
                                // Inside a group, a null stops the run and is not added, and the
                                // outer loop's increment skips past it. Without a group end the
                                // run consumes the rest of the list.
                                i++;
                                EmployeeLogEldEvent nextEvent = rawEventList.get(i);
                                if (nextEvent == null) {
                                    break;
                                }
                                if (nextEvent.isGroupEnd()) {
                                    groupedEventList.add(nextEvent);
                                    break;
                                }
                                // Other event kinds inside a group are dropped, e.g. [start,
                                // grouped, other, end, next] becomes [start, grouped, end, next].
                                if (nextEvent.isGroupedEvent() || nextEvent.isVehicleEvent()) {
                                    groupedEventList.add(nextEvent);
                                }
                            }
                        }
                    }
                    rawEventList = groupedEventList;
                }
            } else {
                rawEventList = log.employeeLog.getEventList();
            }

            // Order the event list by event date/time
            if (rawEventList != null) {
                // Sorts in place whichever list rawEventList references; a null list skips
                // sorting.
                Collections.sort(rawEventList, new EmployeeLogEldEventComparator());
            }

            // Build the list of events to display
            List<EmployeeLogEldEvent> eventList = EmployeeLogEldUtils.addPreviousDayEvents(rawEventList, log.employeeLog, log.previousDayLog);

            // Loop through and set the alternate counter for highlighting each alt. row and populate the table row values
            for (int i = 0; i < eventList.size(); i++) {
                // Set alternate counter for alternate row highlighting
                alternateCounter++;

                // Populate table row
                if (alternateCounter % 2 != 0) {
                    tableRow = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_logdetail, null);
                } else {
                    tableRow = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_logdetail_alt, null);
                }

                // Add table data rows
                if (tableRow != null) {

                    // Store current event
                    EmployeeLogEldEvent event = eventList.get(i);

                    // EventCode
                    int eventCode = event.getEventCode();

                    // Display event code 5 of a duty status change as event code 1
                    if(event.getEventType() == EventType.DutyStatusChange) {
                        // Only the shown code changes; a duty status change stored with code 5
                        // appears as 1 while the event keeps 5.
                        if(eventCode == 5) {
                            eventCode = 1;
                        }
                    }

                    TextView textView = (TextView) tableRow.findViewById(R.id.tvEventCode);
                    textView.setText(String.valueOf(eventCode));

                    // Time
                    textView = (TextView) tableRow.findViewById(R.id.tvTime);
                    textView.setText(DateFormats.timeOnly.format(event.getEventDateTime()));

                    // Event Type
                    textView = (TextView) tableRow.findViewById(R.id.tvEventType);
                    textView.setText(String.valueOf(event.getEventType().label));

                    // SequenceID
                    textView = (TextView) tableRow.findViewById(R.id.tvSequenceId);
                    textView.setText(String.valueOf(event.getEventSequenceIDNumber()));

                    // RecordStatus
                    textView = (TextView) tableRow.findViewById(R.id.tvRecordStatus);
                    // Record status is filled only for these four types; every other type leaves
                    // the cell blank.
                    String eventRecordStatus = "";
                    switch(event.getEventType()) {
                        case DutyStatusChange:
                        case IntermediateLog:
                        case ChangeInDriversIndication:
                        case Certification:
                            eventRecordStatus = String.valueOf(event.getEventRecordStatus());
                            break;
                    }
                    textView.setText(eventRecordStatus);

                    // RecordOrigin
                    textView = (TextView) tableRow.findViewById(R.id.tvOrigin);
                    String origin = "";
                    switch(event.getEventType())
                    {
                        case Certification:
                            // Certification rows show the fixed text "Driver" instead of the
                            // stored origin value.
                            origin = "Driver";
                            break;
                        default:
                            origin = String.valueOf(event.getEventRecordOrigin());
                            break;
                    }
                    textView.setText(origin);

                    // Location
                    textView = (TextView) tableRow.findViewById(R.id.tvLocation);
                    String location;
                    // For vehicle and personal-use events, the description is shown when the
                    // address is empty. Otherwise the raw location is shown, passed through
                    // StringHelpers.convertGeolocation when StringHelpers.isGeolocation returns true for it.
                    if(event.isVehicleEvent() || event.isPersonalUse()) {
                        if(TextUtils.isEmpty(event.getGeolocation())){
                            location = event.getDriversLocationDescription();
                        } else {
                            location = StringHelpers.isGeolocation(event.getGeolocation())
                                    ? StringHelpers.convertGeolocation(1, event.getGeolocation(), false)
                                    : event.getGeolocation();
                        }
                    } else {
                        // Other events show the description only when the location is known, else
                        // an empty cell.
                        location = event.isLocationKnown() ? event.getDriversLocationDescription() : "";
                    }
                    textView.setText(location);

                    // Odometer
                    textView = (TextView) tableRow.findViewById(R.id.tvOdometerCalibration);
                    String odometer = "";
                    // These three types take the odometer from getOdometer, every other type from
                    // getEobrOdometer; events matched by shouldHideEvent stay blank.
                    if(!shouldHideEvent(event)) {
                        switch(event.getEventType()) {
                            case DutyStatusChange:
                            case IntermediateLog:
                            case ChangeInDriversIndication:
                                odometer = EventFormatter.formatIntegerText(event.getOdometer());
                                break;
                            default:
                                odometer = EventFormatter.formatIntegerText(event.getEobrOdometer());
                                break;
                        }
                    }

                    textView.setText(odometer);

                    // EngineHours
                    textView = (TextView) tableRow.findViewById(R.id.tvEngineHours);
                    String engHrs = "";
                    // Engine hours are shown to one decimal for the six listed types only, and
                    // stay blank for hidden events.
                    if(!shouldHideEvent(event)) {
                        switch(event.getEventType()) {
                            case DutyStatusChange:
                            case IntermediateLog:
                            case ChangeInDriversIndication:
                            case LoginLogout:
                            case EnginePowerUpPowerDown:
                            case Malfunction_DataDiagnosticDetection:
                                engHrs = EventFormatter.formatOneDecimal(event.getEngineHours());
                                break;
                        }
                    }

                    textView.setText(engHrs);

                    // Comment
                    textView = (TextView) tableRow.findViewById(R.id.tvComment);
                    textView.setText(event.getEventComment());

                    // Add tableRow to table
                    this.logTable.addView(tableRow);
                }
            }

            // Refresh the layout
            this.logTable.requestLayout();
        }
    }

    // Odometer and engine hours are left blank for these events
    public static boolean shouldHideEvent(EmployeeLogEldEvent event) {
        // A driver-indication change is hidden unless its code is 2, and an intermediate log is
        // hidden only when its code is 2. For example, intermediate code 1 gives false and
        // driver-indication code 3 gives true.
        if(event.getEventType() == EventType.ChangeInDriversIndication
                && event.getEventCode() != 2) {
            return true;
        }

        return event.getEventType() == EventType.IntermediateLog
                && event.getEventCode() == 2;
    }

    // endregion
}
