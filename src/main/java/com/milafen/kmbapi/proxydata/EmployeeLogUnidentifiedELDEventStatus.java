/*
 * Holds a cluster key, a related cluster key and an event record status; only the cluster key has
 * an accessor.
 */
package com.milafen.kmbapi.proxydata;

public class EmployeeLogUnidentifiedELDEventStatus extends ProxyBase{

	private long ClusterPK;	
	private int EventRecordStatus;
	private long RelatedEventClusterPK;	
	
	public final long getClusterPK()
    {
        return this.ClusterPK;
    }
}
