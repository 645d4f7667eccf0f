/*
 * Holds a success flag and next transfer date, with no accessors.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

public class DataTransferMechanismStatusGetResponse extends ProxyBase {

	private boolean WasSuccessful;
	private Date DateOfNextTransfer;
}
