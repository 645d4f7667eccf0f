/*
 * A failure period for a device serial number, with an id, the serial number, start and stop times
 * and a message; this class offers only getters, and its fields start null.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

public class UnassignedEobrFailurePeriod extends ProxyBase  {
	private String eobrId;
	private String eobrSerialNumber;
	private Date startTime;
	private Date stopTime;
	private String message;

	public final String getEobrId()
	{
		return eobrId;
	}	
	
	public final String getEobrSerialNumber()
	{
		return eobrSerialNumber;
	}

	public final String getMessage()
	{
		return message;
	}

	public final Date getStartTime()
	{
		return startTime;
	}

	public final Date getStopTime()
	{
		return stopTime;
	};
} // end class
