package com.milafen.kmbapi.proxydata;

/**
 * Whether an unassigned driving period can still be claimed.
 */
public class KMBUnassignedPeriodIsClaimable extends ProxyBase {
	private String id;
	private boolean isClaimable;

	public final String getId() {
		return id;
	}

	public final void setId(String value) {
		this.id = value;
	}

	public final boolean getIsClaimable() {
		return isClaimable;
	}

	public final void setIsClaimable(boolean value) {
		this.isClaimable = value;
	}
}
