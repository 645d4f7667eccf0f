package com.milafen.kmbapi.proxydata;

/**
 * A feature toggle downloaded for the company: its name and whether it is on.
 */
public class FeatureToggle extends ProxyBase {
	private String name;
	private boolean state;

	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		this.name = value;
	}

	public final boolean isState() {
		return state;
	}

	public final void setState(boolean value) {
		this.state = value;
	}
}
