/*
 * Maps one registration entry from JSON onto fields through Gson, with a plain getter and setter
 * for each and no logic of its own.
 */
package com.milafen.kmbapi.proxydata;

import com.google.gson.annotations.SerializedName;
import java.util.Date;

/**
 * One ELD registration as the FMCSA lists it.
 */
public class FmcsaEldRegistrationInfo extends ProxyBase {
	/**
	 * Each SerializedName fixes the PascalCase key that Gson reads and writes, so a Java field can
	 * be renamed freely, but changing the annotation string breaks matching with the incoming
	 * data; a key absent from the JSON leaves its field null.
	 */
	@SerializedName("EldName")
	private String eldName;
	@SerializedName("ModelNumber")
	private String modelNumber;
	@SerializedName("EldIdentifier")
	private String eldIdentifier;
	@SerializedName("SoftwareVersion")
	private String softwareVersion;
	@SerializedName("RegistrationId")
	private String registrationId;
	/**
	 * Kept as raw text; no set of allowed values is enforced here.
	 */
	@SerializedName("Status")
	private String status;
	/**
	 * Both dates are java.util.Date, parsed by whatever date handling the Gson instance in use is
	 * configured with.
	 */
	@SerializedName("ApprovalDate")
	private Date approvalDate;
	@SerializedName("CertificationDate")
	private Date certificationDate;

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
}
