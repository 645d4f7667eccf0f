/*
 * Compares EmployeeLogEldEvent objects by their event date and time, so sorting with it puts
 * events earliest first.
 */
package com.milafen.kmbapi.proxydata.compare;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.Comparator;

public class EmployeeLogEldEventDateComparator implements Comparator{

	@Override
	public final int compare(Object object1, Object object2) {
		
		// Any element that is not an EmployeeLogEldEvent throws ClassCastException here.
		EmployeeLogEldEvent log1 = (EmployeeLogEldEvent) object1;
        EmployeeLogEldEvent log2 = (EmployeeLogEldEvent) object2;
        
        return log1.getEventDateTime().compareTo(log2.getEventDateTime());
	}

}
