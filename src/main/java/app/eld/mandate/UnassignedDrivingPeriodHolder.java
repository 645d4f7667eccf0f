/*
 * Mutable holder for one unassigned driving period, null until assigned.
 */
package app.eld.mandate;

import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;

public final class UnassignedDrivingPeriodHolder {

    public UnassignedDrivingPeriod drivingPeriod;
}
