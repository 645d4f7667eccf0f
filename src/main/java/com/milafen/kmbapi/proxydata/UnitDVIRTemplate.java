/*
 * Groups a template id and an unidentified-unit-type string with two lists, one of template
 * definition rows and one of unit-type map rows. Both row types carry a long unitDVIRTemplateKey,
 * but this class neither checks nor links them; it only stores the lists.
 */
package com.milafen.kmbapi.proxydata;

import java.util.ArrayList;

public class UnitDVIRTemplate extends ProxyBase
{
	private String templateId;
	private String unidentifiedUnitType;
	/**
	 * Both lists start empty and non-null. The getters return the same list objects, and the
	 * setters replace them with whatever list is passed, null included.
	 */
	private ArrayList<UnitDVIRTemplateDefinition> unitDVIRTemplateDefinitionList = new ArrayList<UnitDVIRTemplateDefinition>();
	private ArrayList<UnitDVIRTemplateUnitTypeMap> unitDVIRTemplateUnitTypeMapList = new ArrayList<UnitDVIRTemplateUnitTypeMap>();	
	
	public final String getTemplateId()
	{
		return templateId;
	}
	
	public final String getUnidentifiedUnitType()
	{
		return unidentifiedUnitType;
	}
	
	public final ArrayList<UnitDVIRTemplateDefinition> getUnitDVIRTemplateDefinitionList()
	{
		return unitDVIRTemplateDefinitionList;
	}
	
	public final ArrayList<UnitDVIRTemplateUnitTypeMap> getUnitDVIRTemplateUnitTypeMapList()
	{
		return unitDVIRTemplateUnitTypeMapList;
	}
	
	public final void setTemplateId(String templateIdpar)
	{
		this.templateId = templateIdpar;
	}
	
	public final void setUnidentifiedUnitType(String unidentifiedUnitTypepar)
	{
		this.unidentifiedUnitType = unidentifiedUnitTypepar;
	}
	
	public final void setUnitDVIRTemplateDefinitionList(ArrayList<UnitDVIRTemplateDefinition> unitDVIRTemplateDefinitionListpar)
	{
		this.unitDVIRTemplateDefinitionList = unitDVIRTemplateDefinitionListpar;
	}
	
	public final void setUnitDVIRTemplateUnitTypeMapList(ArrayList<UnitDVIRTemplateUnitTypeMap> unitDVIRTemplateUnitTypeMapListpar)
	{
		this.unitDVIRTemplateUnitTypeMapList = unitDVIRTemplateUnitTypeMapListpar;
	}
}
