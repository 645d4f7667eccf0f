/*
 * Compares FailureReport objects by getSortKey, ascending by default; setting the public sortOrder
 * to exactly "Descending" negates each result, and any other value keeps ascending order.
 */
package com.milafen.kmbapi.controller.utility;

import com.milafen.kmbapi.proxydata.FailureReport;

import java.util.Comparator;

public final class FailureReportComparator implements Comparator {
    public FailureReportComparator() {
        this.sortOrder = "Ascending";
    }

    public String sortOrder;

    @Override
    public final int compare(Object o1, Object o2) {
        FailureReport fr1 = (FailureReport) o1;
        FailureReport fr2 = (FailureReport) o2;
        int compare = fr1.getSortKey().compareTo(fr2.getSortKey());
        if (sortOrder.compareTo("Descending") == 0) {
            compare = compare * -1;
        }

        return compare;
    }
}
