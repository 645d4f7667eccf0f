package com.milafen.kmbapi.controller.utility;

import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.Comparator;

/** Orders logs by log date; only the exact order "Descending" puts the newest first. */
public final class ExemptLogTypeBase implements Comparator<EmployeeLog> {
    public final String sortOrder;

    public ExemptLogTypeBase(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(EmployeeLog a, EmployeeLog b) {
        int compare = a.getLogDate().compareTo(b.getLogDate());
        return "Descending".equals(sortOrder) ? -compare : compare;
    }
}
