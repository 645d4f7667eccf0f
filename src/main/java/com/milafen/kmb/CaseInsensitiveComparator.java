package com.milafen.kmb;

import com.milafen.kmb.adapters.DriverListItem;

import java.util.Comparator;

/**
 * Orders DriverListItem entries by name ignoring case, so "adams" sorts before "Baker". A null
 * name or another element type throws.
 */
public final class CaseInsensitiveComparator implements Comparator {

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i = EldEventTeamDriverReassign.REQUEST_CODE;
        return ((DriverListItem) obj).name.compareToIgnoreCase(((DriverListItem) obj2).name);
    }
}
