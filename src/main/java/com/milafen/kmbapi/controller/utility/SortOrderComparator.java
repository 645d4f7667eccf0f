package com.milafen.kmbapi.controller.utility;

import com.milafen.kmbapi.proxydata.LocationCode;

import java.util.Comparator;

/** Orders location codes by code; only the exact order "Descending" reverses it. */
public final class SortOrderComparator implements Comparator<LocationCode> {
    public final String sortOrder;

    public SortOrderComparator(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(LocationCode a, LocationCode b) {
        int compare = a.getCode().compareTo(b.getCode());
        return "Descending".equals(sortOrder) ? -compare : compare;
    }
}
