/*
 * Fills the duty status event table on a Canadian roadside inspection screen from an
 * InspectionData object. onCreateView must run first: it inflates the layout, keeps the table and
 * gets an EventListViewModel scoped to the host activity. populateDutyStatusRows then clears every
 * row except the header and turns the events into LogEntryRow objects. It stores them in the view
 * model, sorts them and adds one table row for each.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.RoadsideInspectionCanadianMandate;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.viewmodel.EventListViewModel;
import app.viewmodel.LogEntryRow;
import app.viewmodel.SortComparator;

import rows.DutyRow;

public class RoadsideInspectionCanadianMandateDutyStatusEventsFrag extends BaseFragment
{
	/**
	 * Set in onCreateView. While it is null, populateDutyStatusRows does nothing, and old rows are
	 * not cleared.
	 */
	public TableLayout dutyStatusEventTable;

	/**
	 * Its events list is replaced on each populate call that gets non-null data. It then holds the
	 * same rows the table shows.
	 */
	public EventListViewModel dutyStatusViewModel;


	/**
	 * Can be called again with new data, because each call rebuilds the rows from scratch. Null
	 * data leaves only the header row.
	 */
	public final void populateDutyStatusRows(RoadsideInspectionCanadianMandate.InspectionData data) {
		TableRow row;

		TableLayout table = this.dutyStatusEventTable;

		if(table != null)
		{
			// initialize table
			int _currentChildCount = table.getChildCount();
			// An empty table or one with only the header has nothing to remove. With 5 children,
			// removeViews(1, 4) removes children 1 to 4.
			if(_currentChildCount > 1)
			{
				// Removing all rows except for 1 table header row
				table.removeViews(1,_currentChildCount-1);
			}

			// Returning here skips the view model update, so its events keep whatever an earlier
			// call stored.
			if(data == null)
			{
				return;
			}

			EmployeeLog log = data.employeeLog;
			List<EmployeeLogEldEvent> events = data.dutyStatusEvents;
			List<DutyRow> displayRecords = data.dutyRows;

			// Convert EmployeeLogEldEvent records to LogEntryRow objects
			ArrayList<LogEntryRow> logEntryRows = new ArrayList<LogEntryRow>();
			// If dutyStatusEvents is null, no rows are built even when dutyRows is set. The table
			// then keeps only its header, and the view model gets an empty list.
			if(events != null)
			{
				if(displayRecords != null)
				{
					// If records have already been separated into display groups, group and display them together
					for(DutyRow eventEntry : displayRecords) {
						// A group without a main event adds nothing, even if it has a paired or
						// duty status event.
						if (eventEntry.event != null) {
							com.milafen.kmbapi.proxydata.EmployeeLogEldEvent item = eventEntry.event;
							if(item.getEventDateTime().compareTo(log.getLogStartDate()) < 0)
							{
								continue; // skip events before the log start date
							}
							if(item.isHiddenFromDisplay()) {
								continue;
							}

							// A paired event with no preceding event is left out, together with
							// its paired and duty status events. Every other group that passes the
							// filters adds one to three rows, and all of them use the group's
							// accumulated value.
							boolean shouldEventBeDisplayed = !(eventEntry.event != null && eventEntry.event.isPairedEvent() && eventEntry.precedingEvent == null);
							if (shouldEventBeDisplayed) {
								logEntryRows.add(LogEntryRow.fromEvent(log, eventEntry.event, eventEntry.accumulatedValue));
								if (eventEntry.pairedEvent != null) {
									logEntryRows.add(LogEntryRow.fromEvent(log, eventEntry.pairedEvent, eventEntry.accumulatedValue));
								}
								if (eventEntry.dutyStatusEvent != null) {
									logEntryRows.add(LogEntryRow.fromEvent(log, eventEntry.dutyStatusEvent, eventEntry.accumulatedValue));
								}
							}
						}
					}
				}
				else {
					// Events aren't grouped; display all records
					for (com.milafen.kmbapi.proxydata.EmployeeLogEldEvent e : events) {
						// No date, hidden or pairing filter applies in this branch. Each event
						// uses its own accumulated vehicle kilometres.
						logEntryRows.add(LogEntryRow.fromEvent(log, e, e.getAccumulatedVehicleKilometers()));
					}
				}
			}

			// The same list object is stored, so the sort below also reorders the view model's
			// list, which the loop then reads by index.
			dutyStatusViewModel.events = logEntryRows;
			Collections.sort(logEntryRows, new SortComparator(0));

			int index = 0;
			int numItems = logEntryRows.size();
			for (int i=0; i<numItems; i++, index++)
			{
				// Even positions use the normal layout and odd ones the alternate layout, so rows
				// 0, 1 and 2 get normal, alt and normal.
				if(index%2 == 0)
				{
					row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_canadianrsidutystatusevents, null);
				}
				else
				{
					row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_canadianrsidutystatusevents_alt, null);
				}

				if(row != null)
				{
					LogEntryRow rowData = (LogEntryRow) dutyStatusViewModel.events.get(i);
					((TextView)row.findViewById(R.id.tvEventDate)).setText(rowData.dateText);
					((TextView)row.findViewById(R.id.tvEventTime)).setText(rowData.timeText);
					((TextView)row.findViewById(R.id.tvEventDescription)).setText(rowData.driverName);
					((TextView)row.findViewById(R.id.tvGeolocation)).setText(rowData.location);
					((TextView)row.findViewById(R.id.tvLatitude)).setText(rowData.odometer);
					((TextView)row.findViewById(R.id.tvLongitude)).setText(rowData.engineHours);
					((TextView)row.findViewById(R.id.tvDistLastValCoord)).setText(rowData.speedLimit);
					((TextView)row.findViewById(R.id.tvCmv)).setText(rowData.address);
					((TextView)row.findViewById(R.id.tvDistanceAcc)).setText(rowData.distance);
					((TextView)row.findViewById(R.id.tvHoursAcc)).setText(rowData.eventCode);
					((TextView)row.findViewById(R.id.tvDistanceTotal)).setText(rowData.eventDescription);
					((TextView)row.findViewById(R.id.tvRecordStatus)).setText(rowData.eventType);
					((TextView)row.findViewById(R.id.tvRecordOrigin)).setText(rowData.driverType);
					((TextView)row.findViewById(R.id.tvSeqNo)).setText(rowData.sortKey);

					table.addView(row);
				}
			}
			// Runs whenever data was non-null, even if no rows were added and only the header
			// remains.
			table.requestLayout();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.f_roadsideinspectioncanadianmandatedutystatusevents, container, false);
		
		dutyStatusEventTable = (TableLayout) view.findViewById(R.id.table_rsiCanadianDutyStatusEvents);
		FragmentActivity act = getActivity();
		// Scoping to the activity lets other fragments of the same activity get this instance and
		// read the rows stored here.
		dutyStatusViewModel = new ViewModelProvider(act).get(EventListViewModel.class);
		
		return view;
	}
	
}
