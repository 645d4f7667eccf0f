/*
 * Records one fuel purchase as plain fields, with a getter and setter for each and no checks or
 * calculations. The amount, cost, unit and classification are independent values, so nothing here
 * derives a price per unit or checks that the unit fits the amount.
 */
package com.milafen.kmbapi.proxydata;

import app.rules.FuelPurchaseKind;
import app.rules.FuelUnit;
import java.util.Date;

/**
 * A fuel purchase the driver recorded.
 */
public class FuelPurchase extends ProxyBase {
	private String invoiceNumber;
	private String stateCode;
	private String city;
	private String tractorNumber;
	private String vendorName;
	/**
	 * fuelAmount is a bare float; fuelUnit is the only unit information stored alongside it, and
	 * fuelCost has no currency field.
	 */
	private float fuelAmount;
	private float fuelCost;
	private FuelPurchaseKind fuelClassification;
	private FuelUnit fuelUnit;
	/**
	 * The getter returns this Date by reference, so mutating the result changes the purchase.
	 */
	private Date purchaseDate;

	public final String getInvoiceNumber() {
		return invoiceNumber;
	}

	public final void setInvoiceNumber(String value) {
		this.invoiceNumber = value;
	}

	public final String getStateCode() {
		return stateCode;
	}

	public final void setStateCode(String value) {
		this.stateCode = value;
	}

	public final String getCity() {
		return city;
	}

	public final void setCity(String value) {
		this.city = value;
	}

	public final String getTractorNumber() {
		return tractorNumber;
	}

	public final void setTractorNumber(String value) {
		this.tractorNumber = value;
	}

	public final String getVendorName() {
		return vendorName;
	}

	public final void setVendorName(String value) {
		this.vendorName = value;
	}

	public final float getFuelAmount() {
		return fuelAmount;
	}

	public final void setFuelAmount(float value) {
		this.fuelAmount = value;
	}

	public final float getFuelCost() {
		return fuelCost;
	}

	public final void setFuelCost(float value) {
		this.fuelCost = value;
	}

	public final FuelPurchaseKind getFuelClassification() {
		return fuelClassification;
	}

	public final void setFuelClassification(FuelPurchaseKind value) {
		this.fuelClassification = value;
	}

	public final FuelUnit getFuelUnit() {
		return fuelUnit;
	}

	public final void setFuelUnit(FuelUnit value) {
		this.fuelUnit = value;
	}

	public final Date getPurchaseDate() {
		return purchaseDate;
	}

	public final void setPurchaseDate(Date value) {
		this.purchaseDate = value;
	}

	/** Serial number of the ELD the purchase was entered with. */
	private String eobrSerialNumber;

	public final String getEobrSerialNumber() {
		return eobrSerialNumber;
	}

	public final void setEobrSerialNumber(String value) {
		// Set independently of tractorNumber; neither is filled from the other.
		eobrSerialNumber = value;
	}
}
