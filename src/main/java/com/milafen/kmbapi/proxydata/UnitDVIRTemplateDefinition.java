/*
 * One row of a DVIR template: a category and a defect, each with an id, a name and an int sequence
 * number, plus an out-of-service flag and the long key of its template. Fields keep Java defaults
 * until set: null strings, zero numbers and false flags.
 */
package com.milafen.kmbapi.proxydata;

public class UnitDVIRTemplateDefinition extends ProxyBase
{
	private String categoryId;
	private String categoryName;
	private int    categorySeqNo;
	private String defectId;
	private String defectName;
	private int    defectSeqNo;
	/**
	 * Defaults to 0, unlike the inherited primary key, whose unset value is -1, so an unset key
	 * here looks the same as an assigned zero.
	 */
	private long   unitDVIRTemplateKey;
	private boolean hasDefects;
	private boolean isInspected;
	private boolean isOOS;
	
	public final String getCategoryId()
	{
		return categoryId;
	}
	
	public final String getCategoryName()
	{
		return categoryName;
	}
	
	public final int getCategorySeqNo()
	{
		return categorySeqNo;
	}
	
	public final String getDefectId()
	{
		return defectId;
	}
	
	public final String getDefectName()
	{
		return defectName;
	}
	
	public final int getDefectSeqNo()
	{
		return defectSeqNo;
	}
	
	public final boolean isOOS()
	{
		return isOOS;
	}
	
	public final long getUnitDVIRTemplateKey()
	{
		return unitDVIRTemplateKey;
	}
	
	public final void setCategoryId(String categoryIdpar)
	{
		this.categoryId = categoryIdpar;
	}
	
	public final void setCategoryName(String categoryNamepar)
	{
		this.categoryName = categoryNamepar;
	}
	
	public final void setCategorySeqNo(int categorySeqNopar)
	{
		this.categorySeqNo = categorySeqNopar;
	}
	
	public final void setDefectId(String defectIdpar)
	{
		this.defectId = defectIdpar;
	}
	
	public final void setDefectName(String defectNamepar)
	{
		this.defectName = defectNamepar;
	}
	
	public final void setDefectSeqNo(int defectSeqNopar)
	{
		this.defectSeqNo = defectSeqNopar;
	}
	
	public final void setOOS(boolean pIsOOS)
	{
		this.isOOS = pIsOOS;
	}
	
	public final void setUnitDVIRTemplateKey(long unitDVIRTemplateKeypar)
	{
		this.unitDVIRTemplateKey = unitDVIRTemplateKeypar;
	}
}
