/*
 * Holds an employee log's ELD events in chronological order and hands out views of them split by
 * whether each event is a duty status change. setEvents copies the caller's list and sorts it with
 * EventChronologyComparator, so every later read sees time order. getEvents is the single filter
 * that getFilteredEvents and appendEvents build on; getFilteredEvents narrows its result further
 * to reportable events. toString and appendEvents write the non-duty-status events first, then the
 * duty-status events, each as a comma-separated bracketed list.
 */
package com.milafen.kmbapi.proxydata;

import com.milafen.kmbapi.controller.utility.EventChronologyComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmployeeLogEldEventList extends ProxyBase {
	
	/**
	 * Starts as an empty list and is replaced as a whole, never edited in place, by setEvents.
	 */
	private List<EmployeeLogEldEvent> _eldEvents;

	public EmployeeLogEldEventList() {
		_eldEvents = new ArrayList<EmployeeLogEldEvent>();
	}

	@Override
	public final String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		appendEvents(sb);
		
		return sb.toString(); 
	}
    
	public final void appendEvents(StringBuilder sb) {
		
		sb.append("nonDutyStatusEvents=[");
		List<EmployeeLogEldEvent> list1 = getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.NonDutyStatus);
        for(int i=0; i < list1.size(); ++i) {
            if (i > 0) { sb.append(','); }
            sb.append(list1.get(i).toString());
        }
        
        List<EmployeeLogEldEvent> list2 = getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus);
        sb.append("], dutyStatusEvents=[");
        for(int i=0; i < list2.size(); ++i) {
            if (i > 0) { sb.append(','); }
            sb.append(list2.get(i).toString());
        }
        sb.append("]");

    }


	/**
	 * Reportable events are kept in the order getEvents returns them; a null modifier or an empty
	 * log gives an empty list.
	 */
	public final ArrayList<EmployeeLogEldEvent> getFilteredEvents(ListAccessorModifierEnum modifier)
	{
		ArrayList<EmployeeLogEldEvent> returnList = new ArrayList<EmployeeLogEldEvent>();
		
		List<EmployeeLogEldEvent> events = getEvents(modifier);
		
		for (EmployeeLogEldEvent elee : events)
			if (elee.isReportableEvent())
				returnList.add(elee);
			
		return returnList;
	}
	
	public final List<EmployeeLogEldEvent> getEvents(ListAccessorModifierEnum listModifier)
	{
		// Save some processing time by checking for null or empty lists
		if (listModifier == null || _eldEvents.size() == 0)
		    return new ArrayList<EmployeeLogEldEvent>();
		
		// ALL hands back the backing list itself rather than a copy, so a caller that changes it
		// changes this object's events.
		if (listModifier == ListAccessorModifierEnum.ALL)
		    return _eldEvents;
		
		if (listModifier == ListAccessorModifierEnum.DutyStatus)
		{
		    ArrayList<EmployeeLogEldEvent> list = new ArrayList<EmployeeLogEldEvent>();
		    // The loop reads a snapshot of the backing list; the returned list is new but holds
		    // the same event objects.
		    ArrayList<EmployeeLogEldEvent> eldEventsCopy = new ArrayList<EmployeeLogEldEvent>(_eldEvents);
		    for (EmployeeLogEldEvent event : eldEventsCopy) {
                if (event.isDutyStatusChange()) {
                    list.add(event);
                }
		    }
		    return list;
		}
		
		if (listModifier == ListAccessorModifierEnum.NonDutyStatus)
		{
		    ArrayList<EmployeeLogEldEvent> list = new ArrayList<EmployeeLogEldEvent>();
            ArrayList<EmployeeLogEldEvent> eldEventsCopy = new ArrayList<EmployeeLogEldEvent>(_eldEvents);
            for (EmployeeLogEldEvent event : eldEventsCopy) {
                if (!event.isDutyStatusChange()) {
                    list.add(event);
                }
            }
            return list;
		}
		
		// Reached only by a constant not handled above, which gets an empty list.
		return new ArrayList<EmployeeLogEldEvent>();
	}
	
	/**
	 * The parameter shadows the field, hence the explicit this. A null argument makes the
	 * ArrayList copy throw NullPointerException.
	 */
	public final void setEvents(List<EmployeeLogEldEvent> _eldEvents) {
		this._eldEvents = new ArrayList<EmployeeLogEldEvent>(_eldEvents);
		Collections.sort(this._eldEvents, new EventChronologyComparator());
	}
	
	/**
	 * Returns the same list that getEvents(ALL) returns for a non-empty log.
	 */
	public final List<EmployeeLogEldEvent> getEldEvents() {
		return _eldEvents;
	}

	// #region enum ListAccessorModifierEnum
	public static enum ListAccessorModifierEnum {
		ALL, 
		DutyStatus, 
		NonDutyStatus
	};
	// #endregion
}
