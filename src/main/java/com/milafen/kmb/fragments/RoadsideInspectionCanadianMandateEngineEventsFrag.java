/*
 * Fills the engine power event table on a Canadian roadside inspection screen. onCreateView
 * inflates the layout and keeps the table. populateEngineRows, called after it, clears every row
 * except the header and adds one row per engine power event in the InspectionData. It formats each
 * field through DateFormats, EventLabels, EventFormatter and a ten-character trim of the CMV
 * number. It keeps no view model and does not sort, so rows follow the order of
 * data.enginePowerEvents.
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

import java.util.List;

import app.device.filter.EventFormatter;
import app.device.filter.EventLabels;

public class RoadsideInspectionCanadianMandateEngineEventsFrag extends BaseFragment
{
	/**
	 * Stays null until onCreateView runs, and populateEngineRows skips all work while it is null.
	 */
	public TableLayout engineEventTable;

	/**
	 * Each call rebuilds the table. Null data or a null event list leaves only the header row.
	 */
	public final void populateEngineRows(RoadsideInspectionCanadianMandate.InspectionData data) {
		TableLayout table = this.engineEventTable;

		if(table != null)
		{
			// initialize table
			int _currentChildCount = table.getChildCount();
			// With 4 children, removeViews(1, 3) removes children 1 to 3 and keeps the header at
			// index 0.
			if(_currentChildCount > 1)
			{
				// Removing all rows except for 1 table header row
				table.removeViews(1,_currentChildCount-1);
			}

			if(data == null)
			{
				return;
			}

			TableRow row;

            List<EmployeeLogEldEvent> rows = data.enginePowerEvents;

			// requestLayout is called only inside this branch, so a null event list adds no
			// explicit relayout request after the clear.
			if(rows != null)
			{
				int index = 0;
				for(EmployeeLogEldEvent item : rows)
				{
					// Layouts alternate by position: the first event gets the normal layout, the
					// second the alternate, the third the normal again.
					if(index%2 == 0)
					{
						row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_canadianrsiengineevents, null);
					}
					else
					{
						row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_canadianrsiengineevents_alt, null);
					}

					if(row != null)
					{
						((TextView)row.findViewById(R.id.tvEventDate)).setText(DateFormats.eventDateFormat.format(item.getEventDateTime()));
						((TextView)row.findViewById(R.id.tvEventTime)).setText(DateFormats.eventTimeFormat.format(item.getEventDateTime()));

						String description = EventLabels.describeEvent(data.employeeLog, item);

						((TextView)row.findViewById(R.id.tvEventDescription)).setText(description);

						// Location is only shown for these event types
						String locationText = "";
						switch (item.getEventType()) {
							case DutyStatusChange:
							case IntermediateLog:
							case ChangeInDriversIndication:
							case EnginePowerUpPowerDown:
							case CanadianOperatingZone:
								// The cell shows either the geolocation or the driver's location
								// description, whichever EventFormatter.chooseDisplayText picks.
								locationText = EventFormatter.chooseDisplayText(item.getGeolocation(), item.getDriversLocationDescription());
								break;
						}
						((TextView)row.findViewById(R.id.tvGeolocation)).setText(locationText);
						((TextView)row.findViewById(R.id.tvLatitude)).setText(EventFormatter.formatPreferredText(item.getLatitude(), item.getReducedLatitude()));
						((TextView)row.findViewById(R.id.tvLongitude)).setText(EventFormatter.formatPreferredText(item.getLongitude(), item.getReducedLongitude()));
						((TextView)row.findViewById(R.id.tvDistLastValCoord)).setText(EventFormatter.formatKilometers(item.getDistanceSinceLastCoordinates()));
						// Only a null result is changed by the check below: it shows as an empty
						// cell, and an empty string passes through unchanged.
						String cmv = GeneralUtilsKt.trimToTenChars(item.getCmvNumber());
						((TextView)row.findViewById(R.id.tvCmv)).setText((cmv != null && cmv.length() > 0)?cmv:"");
						((TextView)row.findViewById(R.id.tvDistanceTotal)).setText(EventLabels.eventDataText(item));
						((TextView)row.findViewById(R.id.tvHoursTotal)).setText(EventLabels.eventValueText(item));
						((TextView)row.findViewById(R.id.tvSeqNo)).setText(EventFormatter.toHexCode(item.getEventSequenceIDNumber()));

						table.addView(row);
					}
					// Counts every event, even one whose row failed to inflate, so the layout
					// choice follows the event's position in the list.
					index++;
				}

				table.requestLayout();
			}
		}

	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.f_roadsideinspectioncanadianmandateengineevents, container, false);

		// Other methods reach the table only through this field, so it must be set before
		// populateEngineRows is called.
		engineEventTable = (TableLayout) view.findViewById(R.id.table_rsiCanadianEngineEvents);

		return view;
	}

}
