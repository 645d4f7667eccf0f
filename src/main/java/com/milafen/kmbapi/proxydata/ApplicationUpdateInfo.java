/*
 * Holds one release record as plain fields, each with a getter and a setter. Nothing here checks,
 * compares or parses versions, so ordering releases or deciding to update is left to the code that
 * reads these values.
 */
package com.milafen.kmbapi.proxydata;

/**
 * A released version of the app, as the update service lists it.
 */
public class ApplicationUpdateInfo extends ProxyBase {
	/**
	 * Unset fields keep Java defaults: id 0, each string null, mandatoryUpdate false. Callers
	 * should expect null from any string getter here.
	 */
	private int id;
	/**
	 * Version strings are kept exactly as given, and no link between version and shortVersion is
	 * enforced.
	 */
	private String version;
	private String shortVersion;
	private String status;
	private String releaseNotes;
	private String downloadUrl;
	private String installUrl;
	private boolean mandatoryUpdate;

	public final int getId() {
		return id;
	}

	public final void setId(int value) {
		this.id = value;
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String value) {
		this.version = value;
	}

	public final String getShortVersion() {
		return shortVersion;
	}

	public final void setShortVersion(String value) {
		this.shortVersion = value;
	}

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String value) {
		this.status = value;
	}

	public final String getReleaseNotes() {
		return releaseNotes;
	}

	public final void setReleaseNotes(String value) {
		this.releaseNotes = value;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setDownloadUrl(String value) {
		this.downloadUrl = value;
	}

	public final String getInstallUrl() {
		return installUrl;
	}

	public final void setInstallUrl(String value) {
		this.installUrl = value;
	}

	public final boolean isMandatoryUpdate() {
		return mandatoryUpdate;
	}

	public final void setMandatoryUpdate(boolean value) {
		this.mandatoryUpdate = value;
	}
}
