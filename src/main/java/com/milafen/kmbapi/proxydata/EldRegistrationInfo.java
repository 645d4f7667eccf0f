/*
 * Holds the registration as plain fields that are set and read one by one; nothing here fills,
 * validates or relates them, so any field may be null.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * The app's stored copy of an FMCSA ELD registration, with the provider's name.
 */
public class EldRegistrationInfo extends ProxyBase {
	private String eldName;
	private String modelNumber;
	private String eldIdentifier;
	private String softwareVersion;
	/**
	 * Held as a plain String with no format check.
	 */
	private String registrationId;
	private String providerName;
	/**
	 * Free text stored as given; no set of allowed status values is kept or checked here.
	 */
	private String status;
	/**
	 * The Date setters store the caller's object itself, so changing that Date afterwards changes
	 * this record too.
	 */
	private Date approvalDate;
	private Date certificationDate;
	/**
	 * Kept apart from approvalDate and certificationDate; no order among the three dates is
	 * enforced.
	 */
	private Date lastChangeDate;

	public final String getEldName() {
		return eldName;
	}

	public final void setEldName(String value) {
		this.eldName = value;
	}

	public final String getModelNumber() {
		return modelNumber;
	}

	public final void setModelNumber(String value) {
		this.modelNumber = value;
	}

	public final String getEldIdentifier() {
		return eldIdentifier;
	}

	public final void setEldIdentifier(String value) {
		this.eldIdentifier = value;
	}

	public final String getSoftwareVersion() {
		return softwareVersion;
	}

	public final void setSoftwareVersion(String value) {
		this.softwareVersion = value;
	}

	public final String getRegistrationId() {
		return registrationId;
	}

	public final void setRegistrationId(String value) {
		this.registrationId = value;
	}

	public final String getProviderName() {
		return providerName;
	}

	public final void setProviderName(String value) {
		this.providerName = value;
	}

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String value) {
		this.status = value;
	}

	public final Date getApprovalDate() {
		return approvalDate;
	}

	public final void setApprovalDate(Date value) {
		this.approvalDate = value;
	}

	public final Date getCertificationDate() {
		return certificationDate;
	}

	public final void setCertificationDate(Date value) {
		this.certificationDate = value;
	}

	public final Date getLastChangeDate() {
		return lastChangeDate;
	}

	public final void setLastChangeDate(Date value) {
		this.lastChangeDate = value;
	}
}
