package com.milafen.kmbapi.proxydata;

/**
 * The record status of an event, by its cluster key.
 */
public class ClusterPKEventStatusRecordResult extends ProxyBase {
	private long clusterPk;
	private int eventRecordStatus;

	public final long getClusterPk() {
		return clusterPk;
	}

	public final void setClusterPk(long value) {
		this.clusterPk = value;
	}

	public final int getEventRecordStatus() {
		return eventRecordStatus;
	}

	public final void setEventRecordStatus(int value) {
		this.eventRecordStatus = value;
	}
}
