package com.milafen.kmbapi.controller.utility;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.Date;
import java.util.List;

/** Lookups in a log's ELD event list. */
public final class EldEventUtility {
    private EldEventUtility() {
    }

    /** The earliest active event strictly after the time; null when there is none. */
    public static EmployeeLogEldEvent findFirstActiveEventAfter(Date time, List<EmployeeLogEldEvent> events) {
        EmployeeLogEldEvent first = null;
        if (events != null) {
            for (EmployeeLogEldEvent event : events) {
                if (event.isActive() && event.getEventDateTime().after(time)
                        && (first == null || event.getEventDateTime().before(first.getEventDateTime()))) {
                    first = event;
                }
            }
        }
        return first;
    }
}
