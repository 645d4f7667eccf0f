/*
 * Carries one mechanism test as plain fields with matching getters and setters, with no checks and
 * no derived values; each field stays null, or false for successful, until its setter runs.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

/**
 * One test of the data-transfer mechanism: when it was created and due, when it completed, and whether it succeeded.
 */
public class DataTransferMechanismStatus extends ProxyBase {
	private String id;
	private Date createdDate;
	private Date dueDate;
	private Date completedDate;
	private boolean successful;

	public final String getId() {
		return id;
	}

	public final void setId(String value) {
		this.id = value;
	}

	public final Date getCreatedDate() {
		return createdDate;
	}

	public final void setCreatedDate(Date value) {
		this.createdDate = value;
	}

	public final Date getDueDate() {
		return dueDate;
	}

	public final void setDueDate(Date value) {
		this.dueDate = value;
	}

	public final Date getCompletedDate() {
		return completedDate;
	}

	public final void setCompletedDate(Date value) {
		this.completedDate = value;
	}

	/**
	 * Reads completedDate, so it always equals getCompletedDate; there is no separate transmitted
	 * date to set.
	 */
	public final Date getTransmittedDate() {
		return completedDate;
	}

	public final boolean isSuccessful() {
		return successful;
	}

	public final void setSuccessful(boolean value) {
		this.successful = value;
	}
}
