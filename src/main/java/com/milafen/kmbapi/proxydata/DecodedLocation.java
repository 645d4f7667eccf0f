/*
 * Holds a decoded address as strings and derives an emptiness check and a short display label from
 * the city, state and postal code.
 */
package com.milafen.kmbapi.proxydata;

import android.text.TextUtils;

public class DecodedLocation extends ProxyBase {

	/**
	 * True only if city, state and postal code are all null or empty; a street, county or country
	 * on its own does not make the location non-empty.
	 */
	public final boolean isEmpty() {
		return TextUtils.isEmpty(city)
				&& TextUtils.isEmpty(state)
				&& TextUtils.isEmpty(postalCode);
	}

	/**
	 * Needs both city and state, e.g. "Austin" and "TX" give "Austin, TX"; otherwise it falls back
	 * to the postal code, and then to "" rather than null.
	 */
	public final String getDisplayName() {
		if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)) {
			return city + ", " + state;
		} else if (!TextUtils.isEmpty(postalCode)) {
			return postalCode;
		} else {
			return "";
		}
	}

	public final String getCity() {
		return city;
	}

	public final String getCountry() {
		return country;
	}

	public final String getCounty() {
		return county;
	}

	public final String getPostalCode() {
		return postalCode;
	}

	public final String getState() {
		return state;
	}

	public final String getStreet() {
		return street;
	}

	public final void setCity(String value) {
		this.city = value;
	}

	public final void setClosestcity(String value) {
		this.closestcity = value;
	}

	public final void setCountry(String value) {
		this.country = value;
	}

	public final void setCounty(String value) {
		this.county = value;
	}

	public final void setPostalCode(String value) {
		this.postalCode = value;
	}

	public final void setState(String value) {
		this.state = value;
	}

	public final void setStreet(String value) {
		this.street = value;
	}

	/**
	 * Every field starts as "", so a new instance is empty and its display name is "".
	 */
	private String city = "";
	private String closestcity = "";
	private String state = "";
	private String postalCode = "";
	private String street = "";
	private String county = "";
	private String country = "";
}
