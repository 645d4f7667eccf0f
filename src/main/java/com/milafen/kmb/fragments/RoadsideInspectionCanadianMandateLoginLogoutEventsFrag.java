/*
 * Lists the login/logout ELD events of an InspectionData snapshot as rows in a table. onCreateView
 * stores the table, and loadEvents first removes every row after the first, which stays as the
 * header. It then inflates one row per event, alternating between two row layouts, and fills date,
 * time, description, extra info, vehicle id, distance, hours and a hex sequence number. Calls
 * before onCreateView change nothing; null data or a null event list leaves only the header.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milafen.kmb.RoadsideInspectionCanadianMandate;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.device.filter.EventFormatter;
import app.device.filter.EventLabels;

import java.util.TimeZone;
import java.util.List;

import app.rules.TimeZoneHolder;

public class RoadsideInspectionCanadianMandateLoginLogoutEventsFrag extends BaseFragment {
    public TableLayout loginLogoutTable;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_roadsideinspectioncanadianmandateloginlogoutevents, container, false);

        loginLogoutTable = view.findViewById(R.id.table_rsiCanadianLoginLogoutEvents);

        return view;
    }

    /**
     * Can be called again with new data because old rows are removed first. The cast assumes
     * loginLogoutEvents holds EmployeeLogEldEvent items.
     */
    public final void loadEvents(RoadsideInspectionCanadianMandate.InspectionData data) {
        TableRow row;

        if (loginLogoutTable != null) {
            // remove any previous rows if they exist
            int tableRows = loginLogoutTable.getChildCount();
            // Child 0 is kept, so a table holding only its header is left as is.
            if (tableRows > 1) {
                loginLogoutTable.removeViews(1, tableRows - 1);
            }
        } else {
            return;
        }

        // Checked after clearing, so null data still empties the table down to its header.
        if (data == null || data.loginLogoutEvents == null)
            return;

        int counter = 0;
        for (EmployeeLogEldEvent event : (List<EmployeeLogEldEvent>) data.loginLogoutEvents) {
            // Even positions use the main row layout and odd ones the _alt layout; the third event
            // (counter 2) uses the main one.
            if (counter % 2 == 0) {
                // Inflated with no parent, so the row's own layout attributes take effect only
                // once addView places it in the table.
                row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_canadianrsiloginlogoutevents, null);
            } else {
                row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_canadianrsiloginlogoutevents_alt, null);
            }

            if (row != null) {
                TextView tv = row.findViewById(R.id.tvEventDate);
                tv.setText(DateFormats.eventDateFormat.format(event.getEventDateTime()));
                tv = row.findViewById(R.id.tvEventTime);
                tv.setText(DateFormats.timeFormat.format(event.getEventDateTime()));

                tv = row.findViewById(R.id.tvEventDescription);
                tv.setText(EventLabels.describeEvent(data.employeeLog, event));

                tv = row.findViewById(R.id.tvAdditionalInfo);
                String additionalInfo = "";
                // Certification rows show the log's zone: the short name is chosen by whether the
                // event time falls in daylight time, and the offset is whole hours, e.g. -21600000
                // ms gives 'UTC -6:00'.
                TimeZoneHolder tzh = data.employeeLog.getTimezone();
                switch (event.getEventType()) {
                    case Certification:
                        TimeZone tz = tzh.getTimeZone();
                        String displayName = tz.getDisplayName(tz.inDaylightTime(event.getEventDateTime()), TimeZone.SHORT);
                        additionalInfo = String.format("%s (UTC %d:00)", displayName, tz.getOffset(event.getEventDateTime().getTime()) / 3600000L);
                        break;
                    case Malfunction_DataDiagnosticDetection:
                        // getDiagnosticCode must be non-null here; matching ignores case. P or 1
                        // give Power, E or 2 Engine Synchronization, S or 4 Data Transfer, O or 6
                        // Other; T, L, R, 3 and 5 have single labels, and any other code leaves
                        // the text empty.
                        if (!event.getDiagnosticCode().equalsIgnoreCase("P")) {
                            if (event.getDiagnosticCode().equalsIgnoreCase("E")) {
                                additionalInfo = "E/2 - Engine Synchronization";
                            } else if (event.getDiagnosticCode().equalsIgnoreCase("T")) {
                                additionalInfo = "T - Timing";
                            } else if (event.getDiagnosticCode().equalsIgnoreCase("L")) {
                                additionalInfo = "L - Positioning";
                            } else if (event.getDiagnosticCode().equalsIgnoreCase("R")) {
                                additionalInfo = "R - Data Recording";
                            } else if (event.getDiagnosticCode().equalsIgnoreCase("S")) {
                                additionalInfo = "S/4 - Data Transfer";
                            } else if (event.getDiagnosticCode().equalsIgnoreCase("O")) {
                                additionalInfo = "O/6 - Other";
                            } else if (!event.getDiagnosticCode().equalsIgnoreCase("1")) {
                                if (!event.getDiagnosticCode().equalsIgnoreCase("2")) {
                                    if (event.getDiagnosticCode().equalsIgnoreCase("3")) {
                                        additionalInfo = "3 - Missing Required Data";
                                    } else if (!event.getDiagnosticCode().equalsIgnoreCase("4")) {
                                        if (event.getDiagnosticCode().equalsIgnoreCase("5")) {
                                            additionalInfo = "5 - Unidentified Driving Records";
                                        } else if (event.getDiagnosticCode().equalsIgnoreCase("6")) {
                                            additionalInfo = "O/6 - Other";
                                        } else {
                                            additionalInfo = "";
                                        }
                                    } else {
                                        additionalInfo = "S/4 - Data Transfer";
                                    }
                                } else {
                                    additionalInfo = "E/2 - Engine Synchronization";
                                }
                            } else {
                                additionalInfo = "P/1 - Power";
                            }
                        } else {
                            additionalInfo = "P/1 - Power";
                        }
                        break;
                    // Every other event type has no extra info.
                    default:
                        additionalInfo = "";
                        break;
                }

                tv.setText(additionalInfo);

                tv = row.findViewById(R.id.tvCmv);
                // The vehicle id is cut down by trimToTenChars; a null or empty result is shown as
                // blank.
                String truncatedVin = GeneralUtilsKt.trimToTenChars(event.getVehicleIdentifier());
                if (truncatedVin == null || truncatedVin.length() <= 0) {
                    truncatedVin = "";
                }

                tv.setText(truncatedVin);
                tv = row.findViewById(R.id.tvDistanceTotal);
                // Distance and hours columns take their text from EventLabels for this event.
                tv.setText(EventLabels.eventDataText(event));

                tv = row.findViewById(R.id.tvHoursTotal);
                tv.setText(EventLabels.eventValueText(event));

                tv = row.findViewById(R.id.tvSeqNo);
                // The sequence id is shown in hex through EventFormatter.
                tv.setText(EventFormatter.toHexCode(event.getEventSequenceIDNumber()));

                loginLogoutTable.addView(row);
            }

            ++counter;
        }

        // Requests a new layout pass once every row has been added.
        loginLogoutTable.requestLayout();
    }
}
