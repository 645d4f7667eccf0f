/*
 * Pairs a serial number with a list of route positions; the list starts empty and non-null, and
 * its getter returns that same list object, so callers can add entries to it directly.
 */
package com.milafen.kmbapi.proxydata;

import java.util.ArrayList;
import java.util.List;

public class RoutePositionList extends ProxyBase
{
	private String eobrSerialNumber = null;
	private List<RoutePosition> routePositions = new ArrayList<RoutePosition>();

	
	public final String getEobrSerialNumber()
	{
		return eobrSerialNumber;
	}
	
	public final List<RoutePosition> getRoutePositions()
	{
		return routePositions;
	}
	
	public final void setEobrSerialNumber(String pEobrSerialNumber)
	{
		this.eobrSerialNumber = pEobrSerialNumber;
	}

	public final void setRoutePositions(List<RoutePosition> pRoutePositions)
	{
		this.routePositions = pRoutePositions;
	}
}
