package com.milafen.kmbapi.proxydata;

/**
 * The server's answer to CheckForFirmwareUpdate: the newest firmware version for the unit, the
 * image file name, where to download the image and whether the update is required.
 */
public class FirmwareVersion extends ProxyBase {
	private String version;
	private String fileName;
	private String downloadUrl;
	private boolean isRequired;

	public final String getVersion() {
		return version;
	}

	public final String getFileName() {
		return fileName;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final boolean isRequired() {
		return isRequired;
	}
}
