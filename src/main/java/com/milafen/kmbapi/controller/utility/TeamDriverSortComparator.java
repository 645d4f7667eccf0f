/*
 * Compares TeamDriver objects by sort key, ascending unless the public sortOrder field is exactly
 * "Descending".
 */
package com.milafen.kmbapi.controller.utility;

import com.milafen.kmbapi.proxydata.TeamDriver;

import java.util.Comparator;

public final class TeamDriverSortComparator implements Comparator
{
    /**
     * Any other value keeps the ascending order; set it before sorting.
     */
    public String sortOrder = "Ascending";

    public int compare(Object first, Object second)
    {
        TeamDriver driver1 = (TeamDriver)first;
        TeamDriver driver2 = (TeamDriver)second;
        int result = driver1.getSortKey().compareTo(driver2.getSortKey());

        if(sortOrder.compareTo("Descending") == 0)
        {
            // Negation flips the sign of the result, so a key comparison of -1 becomes 1.
            result *= -1;
        }

        return result;
    }
}
