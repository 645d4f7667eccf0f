package com.milafen.kmbapi.proxydata;

import java.util.ArrayList;

/**
 * A batch of trip records of one tractor/trailer pair and driver, posted as one SubmitTripRecords call.
 */
public class TripRecordList extends ProxyBase {
	public ArrayList<TripRecord> tripRecords = new ArrayList<TripRecord>();
	private String employeeId;
	private String tractorNumber;
	private String trailerNumber;

	public final String getEmployeeId() {
		return employeeId;
	}

	public final void setEmployeeId(String value) {
		this.employeeId = value;
	}

	public final String getTractorNumber() {
		return tractorNumber;
	}

	public final void setTractorNumber(String value) {
		this.tractorNumber = value;
	}

	public final String getTrailerNumber() {
		return trailerNumber;
	}

	public final void setTrailerNumber(String value) {
		this.trailerNumber = value;
	}
}
