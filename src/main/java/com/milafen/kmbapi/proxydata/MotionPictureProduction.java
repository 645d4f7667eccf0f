/*
 * Holds one production company record as plain fields, each with a getter and a setter of the
 * matching name, and links it to its authority only through the stored authority id string.
 */
package com.milafen.kmbapi.proxydata;

/**
 * A motion-picture production company the driver can work for.
 */
public class MotionPictureProduction extends ProxyBase {
	private String motionPictureProductionId;
	/**
	 * Refers to a MotionPictureAuthority by its id; the string is stored as given, with no check
	 * against any authority record.
	 */
	private String motionPictureAuthorityId;
	private String name;
	private String addressLine1;
	private String addressLine2;
	private String city;
	private String state;
	private String zipCode;
	private String businessHours;
	/**
	 * Unlike MotionPictureAuthority, this class writes the key through setCompanyKey; it defaults
	 * to 0.
	 */
	private int companyKey;
	/**
	 * Defaults to false, so a production built without setActive reads as inactive.
	 */
	private boolean active;

	public final String getMotionPictureProductionId() {
		return motionPictureProductionId;
	}

	/**
	 * The id is stored as given; null or duplicate values are not rejected.
	 */
	public final void setMotionPictureProductionId(String value) {
		this.motionPictureProductionId = value;
	}

	public final String getMotionPictureAuthorityId() {
		return motionPictureAuthorityId;
	}

	public final void setMotionPictureAuthorityId(String value) {
		this.motionPictureAuthorityId = value;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		this.name = value;
	}

	public final String getAddressLine1() {
		return addressLine1;
	}

	public final void setAddressLine1(String value) {
		this.addressLine1 = value;
	}

	public final String getAddressLine2() {
		return addressLine2;
	}

	public final void setAddressLine2(String value) {
		this.addressLine2 = value;
	}

	public final String getCity() {
		return city;
	}

	public final void setCity(String value) {
		this.city = value;
	}

	public final String getState() {
		return state;
	}

	public final void setState(String value) {
		this.state = value;
	}

	public final String getZipCode() {
		return zipCode;
	}

	public final void setZipCode(String value) {
		this.zipCode = value;
	}

	public final String getBusinessHours() {
		return businessHours;
	}

	public final void setBusinessHours(String value) {
		this.businessHours = value;
	}

	public final int getCompanyKey() {
		return companyKey;
	}

	public final void setCompanyKey(int value) {
		this.companyKey = value;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean value) {
		this.active = value;
	}
}
