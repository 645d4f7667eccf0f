/*
 * Orders EmployeeLogEldEvent objects by sort key and uses sort sequence only to break ties, so
 * events with equal keys still get a fixed order.
 */
package com.milafen.kmbapi.controller.utility;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.Comparator;

public final class EmployeeLogEldEventComparator implements Comparator
{

    public int compare(Object first, Object second)
    {
        EmployeeLogEldEvent eleA = (EmployeeLogEldEvent)first;
        EmployeeLogEldEvent eleB = (EmployeeLogEldEvent)second;

        int result = eleA.getSortKey().compareTo(eleB.getSortKey());
        if (result == 0) {
            // For example, equal keys with sequences 1 and 3 give a negative result, so sequence 1
            // sorts first.
            result = Integer.compare(eleA.getSortSequence(), eleB.getSortSequence());
        }

        return result;
    }
}
