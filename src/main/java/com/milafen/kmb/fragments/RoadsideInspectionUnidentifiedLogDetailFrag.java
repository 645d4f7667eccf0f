/*
 * Fills a table from a given array of events, kept in array order, and inserts a date row before
 * the first event and whenever the date check fires. It keeps the header row (child 0) and
 * rebuilds everything below it on each call. Each event row shows time, type, code, sequence id,
 * record status, origin, location, odometer and engine hours, with several cells depending on
 * event type.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.Calendar;

import events.EventType;

public class RoadsideInspectionUnidentifiedLogDetailFrag extends BaseFragment {

  /**
   * Bound in onCreateView; populateEvents does nothing while it is still null.
   */
  public TableLayout logTable;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.f_roadsideinspectionunidentifiedlogdetail, container, false);

    this.logTable = (TableLayout) v.findViewById(R.id.table_rsiLogDetail);

    return v;
  }

  /**
   * A null array only clears the existing rows; the table is left with just its header.
   */
  public void populateEvents(EmployeeLogEldEvent[] eventList) {

    // Preserve header row and remove all other rows from the table
    if (this.logTable != null) {
      int logRowCount = this.logTable.getChildCount();
      if (logRowCount > 1) {
        this.logTable.removeViews(1, logRowCount - 1);
      }
      // If we have events, populate the table
      if (eventList != null) {

        TableRow tableRow;

        // Date of the last date row that was added
        int day = 0;
        // day starts at 0, which DAY_OF_MONTH never returns, so the first event always gets a date
        // row.
        int month = 0;
        int year = 0;
        for(EmployeeLogEldEvent event : eventList) {
          tableRow = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_unidentifiedlogdetail, null);
          if (tableRow != null) {
            // The Calendar uses the device's default time zone, so date rows follow local dates.
            Calendar cal = Calendar.getInstance();
            cal.setTime(event.getEventDateTime());

            // A date row is added when the stored day, month or year is greater than the event's,
            // e.g. stored day 5 and an event on day 3 of the same month.
            if (day == 0 || day > cal.get(Calendar.DAY_OF_MONTH) || month > cal.get(Calendar.MONTH) || year > cal.get(Calendar.YEAR)) {

              day = cal.get(Calendar.DAY_OF_MONTH);
              month = cal.get(Calendar.MONTH);
              year = cal.get(Calendar.YEAR);
              // Populate the log date
              TableRow dateRow = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_logdetail_date, null);
              if (dateRow != null) {
                TextView textView = (TextView) dateRow.findViewById(R.id.tvDate);
                textView.setText(DateFormats.shortDate.format(event.getEventDateTime()));

                this.logTable.addView(dateRow);
              }
            }

            TextView textView = (TextView) tableRow.findViewById(R.id.tvTime);
            textView.setText(DateFormats.timeOnly.format(event.getEventDateTime()));

            // Event Type
            textView = (TextView) tableRow.findViewById(R.id.tvEventType);
            String eventTime = "";
            // Certification rows show the event's date in the event-type column; every other type
            // shows its label.
            switch(EventType.fromLabel(event.getEventType().label)){
              case Certification:
                eventTime = DateFormats.shortDate.format(event.getEventDateTime());
                break;
              default:
                eventTime = String.valueOf(event.getEventType().label);
                break;
            }
            textView.setText(eventTime);

            // EventCode
            textView = (TextView) tableRow.findViewById(R.id.tvEventCode);
            textView.setText(String.valueOf(event.getEventCode()));

            textView = (TextView) tableRow.findViewById(R.id.tvSequenceId);
            textView.setText(String.valueOf(event.getEventSequenceIDNumber()));

            // RecordStatus
            textView = (TextView) tableRow.findViewById(R.id.tvRecordStatus);
            // Unlike the mandate log detail, Certification records get no status here; only these
            // three types fill the cell.
            String eventRecordStatus = "";
            switch(EventType.fromLabel(event.getEventType().label)) {
              case DutyStatusChange:
              case IntermediateLog:
              case ChangeInDriversIndication:
                eventRecordStatus = String.valueOf(event.getEventRecordStatus());
                break;
            }
            textView.setText(eventRecordStatus);

            // RecordOrigin
            textView = (TextView) tableRow.findViewById(R.id.tvOrigin);
            String origin = "";
            switch(EventType.fromLabel(event.getEventType().label))
            {
              case Certification:
                origin = "Driver";
                break;
              default:
                origin = String.valueOf(event.getEventRecordOrigin());
                break;
            }
            textView.setText(origin);

            textView = (TextView) tableRow.findViewById(R.id.tvLocation);
            String location = "";
            // Location is shown only for duty status, engine power and intermediate events; others
            // leave it blank.
            if (event.getEventType() == EventType.DutyStatusChange || event.getEventType() == EventType.EnginePowerUpPowerDown
                    || event.getEventType() == EventType.IntermediateLog) {
              location = event.getDriversLocationDescription();
            }

            textView.setText(location);

            textView = (TextView) tableRow.findViewById(R.id.tvOdometerCalibration);
            // A null odometer is shown as "0" instead of blank.
            textView.setText(event.getOdometer() == null ? "0" : String.valueOf(event.getOdometer()));
            textView = (TextView) tableRow.findViewById(R.id.tvEngineHours);
            // String.format uses the default locale, so the decimal separator follows the device;
            // a null value is shown as "0.0".
            textView.setText(event.getEngineHours() == null ? "0.0" : String.format("%.1f", event.getEngineHours()));

            this.logTable.addView(tableRow);
          }
        }
        // Refresh the layout
        this.logTable.requestLayout();
      }
    }

  }
}
