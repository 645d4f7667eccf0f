/*
 * A driver record on top of ProxyBase, held as public fields: identity, credentials, license, home
 * terminal and principal place addresses, account dates and per-driver permissions. toString
 * yields displayName, so any text built from the object uses that name, or "null" when it is
 * unset. getNormalizedUsername gives the username lowercased, which AnalyticsTracker reports as
 * UserName, and keeps null as null. getDriverId returns employeeId.
 */
package app.state;

import com.milafen.kmbapi.proxydata.ProxyBase;

import java.util.Date;

public final class Employee extends ProxyBase {

    public String employeeId;
    public String employeeCode;
    public String name;
    public String firstName;
    public String lastName;
    public String username;
    public String passwordHash;
    public String salt;
    public String pin;
    public int licenseClass;
    public String licenseNumber;
    public String licenseState;
    public Date hireDate;
    /**
     * These four dates start null and stay so until assigned.
     */
    public Date terminationDate = null;
    public Date lastLogin = null;
    public Date lastLogoutTimestamp = null;
    public Date lastSyncDate = null;
    public int thresholdCrc;
    public String displayName;
    public String dotNumber;
    public String phone;
    public String email;
    public String address;
    public String timeZone;
    public String costCenter;
    public String department;
    public String homeTerminal;
    public String language;
    public boolean enabled;
    public String homeTerminalCity;
    public String homeTerminalState;
    public String homeTerminalZipCode;
    public String homeTerminalAddressLine1;
    public String homeTerminalAddressLine2;
    public String principalPlaceAddressLine1;
    public String principalPlaceAddressLine2;
    public String principalPlaceCity;
    public String principalPlaceState;
    public String principalPlaceZipCode;
    public String carrierName;
    /** The server accepted the password at the last online log-in; an offline log-in needs it. */
    public boolean isAuthenticated;
    public boolean personalConveyanceAllowed;
    public boolean yardMoveAllowed;
    public boolean haulingExplosives;
    public boolean mobileExemptLogAllowed;
    public boolean eldExempt;

    @Override
    public final String toString() {
        return displayName;
    }

    public final String getName() {
        return name;
    }

    public final String getNormalizedUsername() {
        // Lowercases with the device's default locale; a null username stays null rather than
        // throwing.
        return username == null ? null : username.toLowerCase();
    }

    /** When the driver's logs were last submitted completely. */
    public Date lastLogSubmitDate;

    /** The driver's id as shown on the roadside inspection: the employee id. */
    public String getDriverId() {
        return employeeId;
    }
}
