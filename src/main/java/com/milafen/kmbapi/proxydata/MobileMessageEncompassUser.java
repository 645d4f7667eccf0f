/*
 * Holds a user's id and first and last names, compares and hashes them ignoring letter case, and
 * formats them as LastName, FirstName.
 */
package com.milafen.kmbapi.proxydata;

public class MobileMessageEncompassUser extends ProxyBase 
{
	private String UserId;
	private String FirstName;
	private String LastName;
	
	/**
	 * Equal only when id, first and last names all match ignoring case; checking stops at the
	 * first mismatch.
	 */
	@Override
    public final boolean equals(Object object)
	{
        if (object == this) return true;
        if (!(object instanceof MobileMessageEncompassUser)) return false;
        MobileMessageEncompassUser oUser = (MobileMessageEncompassUser)object;

        if (!this.UserId.equalsIgnoreCase(oUser.UserId)) return false;
        if (!this.FirstName.equalsIgnoreCase(oUser.FirstName)) return false;
        if (!this.LastName.equalsIgnoreCase(oUser.LastName)) return false;
        
        return true;
    }
	/**
	 * Combines the three case-folded field hashes with a multiplier of 31, so names differing only
	 * in case hash alike.
	 */
	@Override
	public final int hashCode()
	{
		int result = caseInsensitiveHash(this.UserId);
		result = 31 * result + caseInsensitiveHash(this.FirstName);
		result = 31 * result + caseInsensitiveHash(this.LastName);
		return result;
	}
	/**
	 * Folds each code point to upper then lower case: "Ab" and "aB" both give 31*97+98 = 3105, and
	 * null gives 0.
	 */
	private static int caseInsensitiveHash(String value)
	{
		if (value == null) return 0;
		int h = 0;
		// Steps by Character.charCount so a surrogate pair counts as one code point.
		for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i))) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.codePointAt(i)));
		}
		return h;
	}
	/**
	 * A null part appears as the text null, so last name "B" with no first name gives "B, null".
	 */
	public final String getFullName()
	{
		return this.LastName + ", " + this.FirstName;
	}
	@Override
	public final String toString() {
		return this.LastName + ", " + this.FirstName;
	}
	public final String getFirstName() {
		return FirstName;
	}
	public final String getLastName() {
		return LastName;
	}
	public final String getUserId() {
		return UserId;
	}
	public final void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public final void setLastName(String lastName) {
		LastName = lastName;
	}
	public final void setUserId(String userId) {
		UserId = userId;
	}

    public MobileMessageEncompassUser() {
        this.UserId = this.UserId;
        this.FirstName = this.FirstName;
        this.LastName = this.LastName;
    }

    public MobileMessageEncompassUser(String userId, String firstName, String lastName) {
        this.UserId = userId;
        this.FirstName = firstName;
        this.LastName = lastName;
    }
}
