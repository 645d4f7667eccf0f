/*
 * Describes one vehicle unit (code, plate, make, type, powered flag) together with its list of
 * unit inspections. hasInspections scans that list and reports whether any inspection has an
 * unfinished review, not merely whether inspections exist. toString returns the code, which is
 * null if it was never set.
 */
package com.milafen.kmbapi.proxydata;

import java.util.ArrayList;
import java.util.List;

public class Unit extends ProxyBase
{
	private String code;
	private String description;
	private String eobrSerialNumber;
	private String licensePlate;
	private String makeName;
	private boolean isPoweredUnit;
	private String typeId;
	private String typeName;
	private String unitId;
	private int vehicleTypeItemEnum;
	/**
	 * Starts as an empty list; setUnitInspections replaces it with the list object it is given,
	 * and that may be null, a case hasInspections handles.
	 */
	private List<UnitInspection> unitInspections = new ArrayList<UnitInspection>();

	/**
	 * Returns false for a null or empty list. Otherwise it stops at the first entry whose
	 * hasUnfinishedReview is true; with three entries where only the second is unfinished, it
	 * returns true after two checks.
	 */
	public final boolean hasInspections()
    {
	    if (this.unitInspections == null)
        {
            return false;
        }
	    boolean hasUnfinishedReview = false;
	    for (UnitInspection ui : this.unitInspections)
        {
            if (ui.hasUnfinishedReview())
            {
                hasUnfinishedReview = true;
                break;
            }
        }

	    return hasUnfinishedReview;
    }

	public final void setVehicleTypeItemEnum(int vehicleTypeItemEnum) {
		this.vehicleTypeItemEnum = vehicleTypeItemEnum;
	}

	public final String getCode()
	{
		return code;
	}
	
	public final String getDescription()
	{
		return description;
	}
	
	public final String getEobrSerialNumber()
	{
		return eobrSerialNumber;
	}
	
	public final String getLicensePlate()
	{
		return licensePlate;
	}
	
	public final String getMakeName()
	{
		return makeName;
	}
	
	public final String getTypeId()
	{
		return typeId;
	}
	
	public final String getTypeName()
	{
		return typeName;
	}
	
	public final String getUnitId()
	{
		return unitId;
	}
	/**
	 * Returns the live list, so changes a caller makes to it are seen by hasInspections.
	 */
	public final List<UnitInspection> getUnitInspections()
	{
		return unitInspections;
	}

	public final int getVehicleTypeItemEnum() {
		return vehicleTypeItemEnum;
	}

	public final boolean isPoweredUnit()
	{
		return isPoweredUnit;
	}
	
	public final void setCode(String pCode)
	{
		this.code = pCode;
	}
	
	public final void setDescription(String pDescription)
	{
		this.description = pDescription;
	}

	public final void setEobrSerialNumber(String eobrSerialNumber)
	{
		this.eobrSerialNumber = eobrSerialNumber;
	}

	public final void setLicensePlate(String pLicensePlate)
	{
		this.licensePlate = pLicensePlate;
	}

	@Override
	public final String toString()
	{
		return code;
	}
	
	public final void setMakeName(String pMakeName)
	{
		this.makeName = pMakeName;
	}
	
	public final void setPoweredUnit(boolean FIsPoweredUnit)
	{
		this.isPoweredUnit = FIsPoweredUnit;
	}
	
	public final void setTypeId(String pTypeId)
	{
		this.typeId = pTypeId;
	}
	
	public final void setTypeName(String pTypeName)
	{
		this.typeName = pTypeName;
	}
	
	public final void setUnitId(String pUnitId)
	{
		this.unitId = pUnitId;
	}
	
	public final void setUnitInspections(ArrayList pUnitInspections)
	{
		this.unitInspections = pUnitInspections;
	}
}
