/*
 * Orders EmployeeLogEldEvent objects by event time, then event type value, sequence ID, record
 * status and record origin, and moves to the next key only on a tie. A null event or null key
 * sorts after non-null ones through compareNullSafe. The class is Serializable, so it can be
 * serialized along with a sorted collection that holds it.
 */
package com.milafen.kmbapi.controller.utility;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public final class EventChronologyComparator implements Comparator, Serializable {
    @Override
    public final int compare(Object o1, Object o2) {
        EmployeeLogEldEvent e1 = (EmployeeLogEldEvent) o1;
        EmployeeLogEldEvent e2 = (EmployeeLogEldEvent) o2;
        int compareResult;
        // If both are null the result is 0, and if only e1 is null the result is 1, so null events
        // end up after all real events.
        if (e1 == null || e2 == null) {
            compareResult = compareNullSafe(e1, e2);
        } else {
            Date eventTime1 = e1.getEventDateTime();
            Date eventTime2 = e2.getEventDateTime();
            if (eventTime1 == null || eventTime2 == null) {
                compareResult = compareNullSafe(eventTime1, eventTime2);
            } else {
                compareResult = eventTime1.compareTo(eventTime2);
            }
            if (compareResult == 0) {
                if (e1.getEventType() == null || e2.getEventType() == null) {
                    compareResult = compareNullSafe(e1.getEventType(), e2.getEventType());
                } else {
                    // Types are compared by their numeric value; at equal times, values 1 and 3
                    // give -1, so type 1 comes first.
                    compareResult = Integer.compare(e1.getEventType().value, e2.getEventType().value);
                }
            }
            if (compareResult == 0) {
                compareResult = Integer.compare(e1.getEventSequenceIDNumber(), e2.getEventSequenceIDNumber());
            }
            if (compareResult == 0) {
                if (e1.getEventRecordStatus() == null || e2.getEventRecordStatus() == null) {
                    compareResult = compareNullSafe(e1.getEventRecordStatus(), e2.getEventRecordStatus());
                } else {
                    compareResult = e1.getEventRecordStatus().compareTo(e2.getEventRecordStatus());
                }
            }
            if (compareResult == 0) {
                if (e1.getEventRecordOrigin() == null || e2.getEventRecordOrigin() == null) {
                    compareResult = compareNullSafe(e1.getEventRecordOrigin(), e2.getEventRecordOrigin());
                } else {
                    compareResult = e1.getEventRecordOrigin().compareTo(e2.getEventRecordOrigin());
                }
            }
        }
        return compareResult;
    }

    /**
     * Callers must pass pairs in which at least one side is null, because two non-null values
     * reach the RuntimeException; this is why every call sits behind a null check.
     */
    public static int compareNullSafe(Object o1, Object o2) {
        if (o1 == null && o2 == null) {

            // o1 is equal to o2
            return 0;

        } else if (o1 == null) {

            // null after everything
            return 1;

        } else if (o2 == null) {

            // everything before null
            return -1;

        } else {
            throw new RuntimeException("attempted to set compare value for non null object");
        }
    }
}
