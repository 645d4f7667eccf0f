/*
 * Orders unassigned driving periods by start time, earliest first; both periods need a start time,
 * since the times are compared directly.
 */
package app.eld.mandate;

import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;

import java.util.Comparator;

public final class UnassignedDrivingPeriodComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        UnassignedDrivingPeriod period0 = (UnassignedDrivingPeriod) first;
        UnassignedDrivingPeriod period1 = (UnassignedDrivingPeriod) second;
        return period0.getStartTime().compareTo(period1.getStartTime());
    }
}
