/*
 * Holds a compliance item's number, description and date range as plain fields.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * A compliance rule's start and end dates.
 */
public class LogCheckerComplianceDates extends ProxyBase {
	private int itemEnum;
	private String description;
	private Date complianceDate;
	private Date complianceEndDate;

	public final int getItemEnum() {
		return itemEnum;
	}

	public final void setItemEnum(int value) {
		this.itemEnum = value;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String value) {
		this.description = value;
	}

	public final Date getComplianceDate() {
		return complianceDate;
	}

	public final void setComplianceDate(Date value) {
		this.complianceDate = value;
	}

	/**
	 * getStartDate and getEndDate read the same fields as getComplianceDate and
	 * getComplianceEndDate; there are no matching alias setters, so both dates change only through
	 * the compliance setters.
	 */
	public final Date getStartDate() {
		return complianceDate;
	}

	public final Date getComplianceEndDate() {
		return complianceEndDate;
	}

	public final void setComplianceEndDate(Date value) {
		this.complianceEndDate = value;
	}

	public final Date getEndDate() {
		return complianceEndDate;
	}
}
