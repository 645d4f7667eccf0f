/*
 * Names one revision of an employee's log by employee code, log date and revision type.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

import app.rules.RevisionType;

public class EmployeeLogRevision extends ProxyBase {

	private String employeeCode;
	private Date employeeLogDate;
	private RevisionType revisionType;
	
	public EmployeeLogRevision() {
		// The revision type starts as RevisionType(1) instead of null, and stays so until
		// setRevisionType replaces it.
		revisionType = new RevisionType(1);
	}
	
	public final String getEmployeeCode() {
		return employeeCode;
	}
	
	public final Date getEmployeeLogDate() {
		return employeeLogDate;
	}
	
	
	public final RevisionType getRevisionType() {
		return revisionType;
	}
	
	public final void setEmployeeCode(String value) {
		employeeCode = value;
	}
	
	public final void setEmployeeLogDate(Date value) {
		employeeLogDate = value;
	}

	public final void setRevisionType(RevisionType value) {
		revisionType = value;
	}
	
}
