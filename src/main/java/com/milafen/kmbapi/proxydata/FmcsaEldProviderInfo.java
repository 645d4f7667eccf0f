package com.milafen.kmbapi.proxydata;

import com.google.gson.annotations.SerializedName;

/**
 * The ELD provider the FMCSA registrations belong to.
 */
public class FmcsaEldProviderInfo extends ProxyBase {
	@SerializedName("ProviderName")
	private String providerName;

	public final String getProviderName() {
		return providerName;
	}

	public final void setProviderName(String value) {
		this.providerName = value;
	}
}
