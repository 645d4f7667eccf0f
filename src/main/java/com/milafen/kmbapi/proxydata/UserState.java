package com.milafen.kmbapi.proxydata;

import org.joda.time.DateTime;

/**
 * Per-user state keyed by employee ID.
 */
public class UserState extends ProxyBase {
    private String employeeId;
    
    /**
	 * The date of the last mobile message synchronization, in UTC.
	 */
	private DateTime mobileMessageSyncDateUtc;
	
	/**
	 * The user's employee ID
	 */
	public final String getEmployeeId() { return this.employeeId; }
	public final void setEmployeeId(String value) { this.employeeId = value; }
	
	public final DateTime getMobileMessageSyncDateUtc() { return mobileMessageSyncDateUtc; }
	/**
	 * Expected in UTC. No time zone conversion happens here.
	 */
	public final void setMobileMessageSyncDateUtc(DateTime value) { mobileMessageSyncDateUtc = value; }
}
