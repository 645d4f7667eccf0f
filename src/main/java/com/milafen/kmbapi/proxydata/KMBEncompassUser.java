package com.milafen.kmbapi.proxydata;

/**
 * A user of the company, as the web service lists them.
 */
public class KMBEncompassUser extends ProxyBase {
	private String id;
	private String userName;
	private String firstName;
	private String lastName;

	public final String getId() {
		return id;
	}

	public final void setId(String value) {
		this.id = value;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String value) {
		this.userName = value;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final void setFirstName(String value) {
		this.firstName = value;
	}

	public final String getLastName() {
		return lastName;
	}

	public final void setLastName(String value) {
		this.lastName = value;
	}

	/** First and last name, or the user name when neither is set. */
	public final String getDisplayName() {
		String name = ((getFirstName() == null ? "" : getFirstName()) + " " + (getLastName() == null ? "" : getLastName())).trim();
		return name.isEmpty() ? getUserName() : name;
	}
}
