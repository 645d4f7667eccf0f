/*
 * Holds an ELD serial number and a generation, major, minor and patch version as private fields,
 * with no accessors declared here.
 */
package com.milafen.kmbapi.proxydata;

public class ConditionalFirmwareUpgrade extends ProxyBase {

	@SuppressWarnings("unused")
	private String EldSerialNumber;
	@SuppressWarnings("unused")
	private int Generation;
	@SuppressWarnings("unused")
	private int MajorVersion;
	@SuppressWarnings("unused")
	private int MinorVersion;
	@SuppressWarnings("unused")
	private int PatchVersion;
}
