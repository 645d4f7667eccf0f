/*
 * Maps one unit type id to a template by its long key, with a flag that marks the entry as the
 * unidentified unit type; the key defaults to 0 and the flag to false.
 */
package com.milafen.kmbapi.proxydata;

public class UnitDVIRTemplateUnitTypeMap extends ProxyBase
{
	private boolean IsUnidentifiedUnitType;
	private long unitDVIRTemplateKey;
	private String unitTypeId;
	
	public final boolean isUnidentifiedUnitType() 
	{
		return IsUnidentifiedUnitType;
    }
	
	public final long getUnitDVIRTemplateKey() 
	{
		return unitDVIRTemplateKey;
    }
	
	public final String getUnitTypeId() 
	{
		return unitTypeId;
    }
	
	public final void setUnidentifiedUnitType(boolean pIsUnidentifiedUnitType)
	{
		this.IsUnidentifiedUnitType = pIsUnidentifiedUnitType;
	}
	
	public final void setUnitDVIRTemplateKey(long unitDVIRTemplateKeypar)
	{
		this.unitDVIRTemplateKey = unitDVIRTemplateKeypar;
	}
	
	public final void setUnitTypeId(String unitTypeIdpar)
	{
		this.unitTypeId = unitTypeIdpar;
	}
}
