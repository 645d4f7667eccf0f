package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.view.menu.c_2;

import app.data.compliance.EmployeeLogDataProxy;
import app.logs.LogSession;
import app.state.Employee;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.ProxyBase;

import java.text.DateFormat;

/**
 * DAO of the [User] table: the employees (drivers) known on this device, one row per EmployeeId.
 * CompanyKey is the [Key] of the company row (the app keeps one Company row). UserName is stored in
 * lower case, the form the log-in look-up binds.
 */
public final class CodeLookupLoader extends EmployeeLogDataProxy<Employee> {
    public static final String TABLE = "User";

    public final LogSession session;

    public CodeLookupLoader(LogSession session) {
        super(Employee.class);
        this.session = session;
        this.tableName = TABLE;
    }

    /** Column names of the [User] table. */
    public enum Column {
        Key, EmployeeId, EmployeeCode, CompanyKey, Name, FirstName, LastName, UserName, PasswordHash, Salt, Pin, LicenseClass,
        LicenseNumber, LicenseState, HireDate, TerminationDate, LastLogin, DisplayName, DotNumber, Phone, Email,
        Address, TimeZone, CostCenter, Department, HomeTerminal, Language, Enabled,
        HomeTerminalCity, HomeTerminalState, HomeTerminalZipCode, CarrierName, IsAuthenticated,
        PersonalConveyanceAllowed, YardMoveAllowed, HaulingExplosives, MobileExemptLogAllowed, EldExempt,
        HomeTerminalAddressLine1, HomeTerminalAddressLine2, PrincipalPlaceAddressLine1, PrincipalPlaceAddressLine2, PrincipalPlaceCity, PrincipalPlaceState, PrincipalPlaceZipCode
    }

    private static final String SELECT = "select " + c_2.i(Column.class, TABLE) + " from [User] ";

    /** Args: user name in lower case. */
    public static final String QUERY_BY_USERNAME = SELECT + "where [UserName] = ?";
    /** Args: employee id. */
    public static final String QUERY_BY_EMPLOYEE_ID = SELECT + "where [EmployeeId] = ?";

    private static DateFormat dateFormat() {
        return DateFormats.DB_DATE_TIME_FORMAT;
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [User] where [EmployeeId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{((Employee) item).employeeId};
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        Employee employee = (Employee) item;
        ContentValues values = new ContentValues();
        DateFormat format = dateFormat();
        c_2.p(values, Column.EmployeeId, employee.employeeId);
        c_2.p(values, Column.EmployeeCode, employee.employeeCode);
        c_2.p(values, Column.CompanyKey, companyKey());
        c_2.p(values, Column.Name, employee.name);
        c_2.p(values, Column.FirstName, employee.firstName);
        c_2.p(values, Column.LastName, employee.lastName);
        c_2.p(values, Column.UserName, employee.getNormalizedUsername());
        c_2.p(values, Column.PasswordHash, employee.passwordHash);
        c_2.p(values, Column.Salt, employee.salt);
        c_2.p(values, Column.Pin, employee.pin);
        c_2.n(values, Column.LicenseClass, employee.licenseClass);
        c_2.p(values, Column.LicenseNumber, employee.licenseNumber);
        c_2.p(values, Column.LicenseState, employee.licenseState);
        c_2.q(values, Column.HireDate, employee.hireDate, format);
        c_2.q(values, Column.TerminationDate, employee.terminationDate, format);
        c_2.q(values, Column.LastLogin, employee.lastLogin, format);
        c_2.p(values, Column.DisplayName, employee.displayName);
        c_2.p(values, Column.DotNumber, employee.dotNumber);
        c_2.p(values, Column.Phone, employee.phone);
        c_2.p(values, Column.Email, employee.email);
        c_2.p(values, Column.Address, employee.address);
        c_2.p(values, Column.TimeZone, employee.timeZone);
        c_2.p(values, Column.CostCenter, employee.costCenter);
        c_2.p(values, Column.Department, employee.department);
        c_2.p(values, Column.HomeTerminal, employee.homeTerminal);
        c_2.p(values, Column.Language, employee.language);
        c_2.s(values, Column.Enabled, employee.enabled);
        c_2.p(values, Column.HomeTerminalCity, employee.homeTerminalCity);
        c_2.p(values, Column.HomeTerminalState, employee.homeTerminalState);
        c_2.p(values, Column.HomeTerminalZipCode, employee.homeTerminalZipCode);
        c_2.p(values, Column.HomeTerminalAddressLine1, employee.homeTerminalAddressLine1);
        c_2.p(values, Column.HomeTerminalAddressLine2, employee.homeTerminalAddressLine2);
        c_2.p(values, Column.PrincipalPlaceAddressLine1, employee.principalPlaceAddressLine1);
        c_2.p(values, Column.PrincipalPlaceAddressLine2, employee.principalPlaceAddressLine2);
        c_2.p(values, Column.PrincipalPlaceCity, employee.principalPlaceCity);
        c_2.p(values, Column.PrincipalPlaceState, employee.principalPlaceState);
        c_2.p(values, Column.PrincipalPlaceZipCode, employee.principalPlaceZipCode);
        c_2.p(values, Column.CarrierName, employee.carrierName);
        c_2.s(values, Column.IsAuthenticated, employee.isAuthenticated);
        c_2.s(values, Column.PersonalConveyanceAllowed, employee.personalConveyanceAllowed);
        c_2.s(values, Column.YardMoveAllowed, employee.yardMoveAllowed);
        c_2.s(values, Column.HaulingExplosives, employee.haulingExplosives);
        c_2.s(values, Column.MobileExemptLogAllowed, employee.mobileExemptLogAllowed);
        c_2.s(values, Column.EldExempt, employee.eldExempt);
        return values;
    }

    /** [Key] of the stored company, or null when none is stored. */
    private Long companyKey() {
        Cursor cursor = openDatabase().rawQuery("select [Key] from [Company] order by [Key] limit 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        Employee employee = newInstance();
        DateFormat format = dateFormat();
        employee.setPrimaryKey(c_2.v(cursor, Column.Key));
        employee.employeeId = c_2.B(cursor, Column.EmployeeId, null);
        employee.employeeCode = c_2.B(cursor, Column.EmployeeCode, null);
        employee.name = c_2.B(cursor, Column.Name, null);
        employee.firstName = c_2.B(cursor, Column.FirstName, null);
        employee.lastName = c_2.B(cursor, Column.LastName, null);
        employee.username = c_2.B(cursor, Column.UserName, null);
        employee.passwordHash = c_2.B(cursor, Column.PasswordHash, null);
        employee.salt = c_2.B(cursor, Column.Salt, null);
        employee.pin = c_2.B(cursor, Column.Pin, null);
        employee.licenseClass = c_2.u(cursor, Column.LicenseClass, 0);
        employee.licenseNumber = c_2.B(cursor, Column.LicenseNumber, null);
        employee.licenseState = c_2.B(cursor, Column.LicenseState, null);
        employee.hireDate = c_2.C(cursor, Column.HireDate, format);
        employee.terminationDate = c_2.C(cursor, Column.TerminationDate, format);
        employee.lastLogin = c_2.C(cursor, Column.LastLogin, format);
        employee.displayName = c_2.B(cursor, Column.DisplayName, null);
        employee.dotNumber = c_2.B(cursor, Column.DotNumber, null);
        employee.phone = c_2.B(cursor, Column.Phone, null);
        employee.email = c_2.B(cursor, Column.Email, null);
        employee.address = c_2.B(cursor, Column.Address, null);
        employee.timeZone = c_2.B(cursor, Column.TimeZone, null);
        employee.costCenter = c_2.B(cursor, Column.CostCenter, null);
        employee.department = c_2.B(cursor, Column.Department, null);
        employee.homeTerminal = c_2.B(cursor, Column.HomeTerminal, null);
        employee.language = c_2.B(cursor, Column.Language, null);
        employee.enabled = c_2.F(cursor, Column.Enabled, false);
        employee.homeTerminalCity = c_2.B(cursor, Column.HomeTerminalCity, null);
        employee.homeTerminalState = c_2.B(cursor, Column.HomeTerminalState, null);
        employee.homeTerminalZipCode = c_2.B(cursor, Column.HomeTerminalZipCode, null);
        employee.homeTerminalAddressLine1 = c_2.B(cursor, Column.HomeTerminalAddressLine1, null);
        employee.homeTerminalAddressLine2 = c_2.B(cursor, Column.HomeTerminalAddressLine2, null);
        employee.principalPlaceAddressLine1 = c_2.B(cursor, Column.PrincipalPlaceAddressLine1, null);
        employee.principalPlaceAddressLine2 = c_2.B(cursor, Column.PrincipalPlaceAddressLine2, null);
        employee.principalPlaceCity = c_2.B(cursor, Column.PrincipalPlaceCity, null);
        employee.principalPlaceState = c_2.B(cursor, Column.PrincipalPlaceState, null);
        employee.principalPlaceZipCode = c_2.B(cursor, Column.PrincipalPlaceZipCode, null);
        employee.carrierName = c_2.B(cursor, Column.CarrierName, null);
        employee.isAuthenticated = c_2.F(cursor, Column.IsAuthenticated, false);
        employee.personalConveyanceAllowed = c_2.F(cursor, Column.PersonalConveyanceAllowed, false);
        employee.yardMoveAllowed = c_2.F(cursor, Column.YardMoveAllowed, false);
        employee.haulingExplosives = c_2.F(cursor, Column.HaulingExplosives, false);
        employee.mobileExemptLogAllowed = c_2.F(cursor, Column.MobileExemptLogAllowed, false);
        employee.eldExempt = c_2.F(cursor, Column.EldExempt, false);
        return employee;
    }
}
