package com.milafen.kmb;

import app.state.Employee;

import java.util.Comparator;

/**
 * Orders drivers (Employee) by name ignoring case, so "adams" sorts before "Baker". A null
 * name or another element type throws.
 */
public final class CaseInsensitiveComparator implements Comparator {

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        return ((Employee) o1).name.compareToIgnoreCase(((Employee) o2).name);
    }
}
