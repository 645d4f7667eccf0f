/*
 * Common base for proxy records: a long key that counts as unset until a value of zero or more is
 * assigned.
 */
package com.milafen.kmbapi.proxydata;

public abstract class ProxyBase
    {
    public static final String ELEMENTNS = "http://schemas.datacontract.org/2004/07/KMB.Shared.ProxyData";
    public static final String NAMESPACE = "http://www.DriverManagementOnline.com/KellerMobile/Services";
	
	/** Candidate key */ 
	private long primaryKey = -1;

	
	public long getPrimaryKey()
	{
		return primaryKey;
	}
	
	public boolean isPrimaryKeySet()
	{
		// Zero counts as set; storing any negative value makes the key unset again.
		return (primaryKey >= 0);
	}
	
	public void setPrimaryKey(long primaryKey)
	{
		this.primaryKey = primaryKey;
	}
	
    }
