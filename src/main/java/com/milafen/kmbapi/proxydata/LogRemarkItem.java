/*
 * Holds one remark entry as plain fields: each getter returns its field and each setter overwrites
 * it with no checks, so null names and dates pass through unchanged.
 */
package com.milafen.kmbapi.proxydata;

/**
 * A remark the driver can pick for a log event.
 */
public class LogRemarkItem extends ProxyBase {
	/**
	 * The setter keeps the caller's Date object itself, not a copy, so changing that object later
	 * changes this item's date too.
	 */
	private java.util.Date changeDate;
	private String name;
	private String description;
	/**
	 * Defaults to 0 until setItemEnum is called.
	 */
	private int itemEnum;
	private boolean active;
	private String lkupLogRemarkId;

	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		this.name = value;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String value) {
		this.description = value;
	}

	public final int getItemEnum() {
		return itemEnum;
	}

	public final void setItemEnum(int value) {
		this.itemEnum = value;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean value) {
		this.active = value;
	}

	public final String getLkupLogRemarkId() {
		return lkupLogRemarkId;
	}

	public final void setLkupLogRemarkId(String value) {
		this.lkupLogRemarkId = value;
	}

	public final java.util.Date getChangeDate() {
		return changeDate;
	}

	public final void setChangeDate(java.util.Date value) {
		this.changeDate = value;
	}
}
