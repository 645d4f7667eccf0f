/*
 * Maps Employee objects to and from rows of the [User] table. toContentValues turns an Employee
 * into column values for a write, and reads the stored company's [Key] from the database on every
 * call. fromCursor builds a new Employee from the cursor's current row, so the two methods must
 * cover the same Column constants with matching write and read helpers. getKeyQuery with
 * getKeyArgs selects the [Key] of the row whose EmployeeId matches the item's employeeId. The
 * SELECT prefix and its two query constants return columns aliased to the Column names that the
 * readers look up, and every date column uses one shared format.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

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
    /**
     * Passed to the base class as tableName and used as the prefix in SELECT; the key and company
     * queries below spell [User] and [Company] literally, so renaming the table means editing
     * those strings too.
     */
    public static final String TABLE = "User";

    public final LogSession session;

    /**
     * Stores the session and sets tableName; tableName is set nowhere else in this class.
     */
    public CodeLookupLoader(LogSession session) {
        super(Employee.class);
        this.session = session;
        this.tableName = TABLE;
    }

    /** Column names of the [User] table. */
    public enum Column {
        /**
         * Each constant must name a real [User] column. selectColumns emits "[User].[X] as [X]"
         * for every constant, so a single unknown name makes the whole select fail, and the
         * readers find values by these same names through getColumnIndex. Key is read but
         * toContentValues never writes it.
         */
        Key, EmployeeId, EmployeeCode, CompanyKey, Name, FirstName, LastName, UserName, PasswordHash, Salt, Pin, LicenseClass,
        LicenseNumber, LicenseState, HireDate, TerminationDate, LastLogin, DisplayName, DotNumber, Phone, Email,
        Address, TimeZone, CostCenter, Department, HomeTerminal, Language, Enabled,
        HomeTerminalCity, HomeTerminalState, HomeTerminalZipCode, CarrierName, IsAuthenticated,
        PersonalConveyanceAllowed, YardMoveAllowed, HaulingExplosives, MobileExemptLogAllowed, EldExempt,
        HomeTerminalAddressLine1, HomeTerminalAddressLine2, PrincipalPlaceAddressLine1, PrincipalPlaceAddressLine2, PrincipalPlaceCity, PrincipalPlaceState, PrincipalPlaceZipCode
    }

    /**
     * Ends in a space so a where clause can be appended, e.g. QUERY_BY_EMPLOYEE_ID becomes "select
     * [User].[Key] as [Key], ... from [User] where [EmployeeId] = ?".
     */
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, TABLE) + " from [User] ";

    /** Args: user name in lower case. */
    public static final String QUERY_BY_USERNAME = SELECT + "where [UserName] = ?";
    /** Args: employee id. */
    public static final String QUERY_BY_EMPLOYEE_ID = SELECT + "where [EmployeeId] = ?";

    /**
     * One format for both directions: putDate formats with it and getDate parses with it. Stored
     * text this format cannot parse reads back as null instead of throwing.
     */
    private static DateFormat dateFormat() {
        return DateFormats.DB_DATE_TIME_FORMAT;
    }

    @Override
    public String getKeyQuery() {
        // Matches an existing row by EmployeeId, the same value toContentValues writes to that
        // column, so an employee is identified by its id rather than by [Key].
        return "select [Key] from [User] where [EmployeeId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        // The single bind arg lines up with the one ? in getKeyQuery; changing the query's
        // placeholders means changing this array too.
        return new String[]{((Employee) item).employeeId};
    }

    /**
     * Writes every data column except Key. Null strings, a null company key and null dates become
     * SQL NULL through put and putDate, booleans become 1 or 0, and licenseClass is written as an
     * int.
     */
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        Employee employee = (Employee) item;
        ContentValues values = new ContentValues();
        DateFormat format = dateFormat();
        ColumnValues.put(values, Column.EmployeeId, employee.employeeId);
        ColumnValues.put(values, Column.EmployeeCode, employee.employeeCode);
        // Costs one query per call. The value is the [Key] of the lowest-keyed [Company] row, or
        // NULL when that table is empty, so an employee saved before any company is stored gets a
        // NULL CompanyKey.
        ColumnValues.put(values, Column.CompanyKey, companyKey());
        ColumnValues.put(values, Column.Name, employee.name);
        ColumnValues.put(values, Column.FirstName, employee.firstName);
        ColumnValues.put(values, Column.LastName, employee.lastName);
        // Written in normalized form, while fromCursor copies the column straight into username. A
        // loaded employee therefore holds the stored form, and QUERY_BY_USERNAME must be bound
        // with that same form.
        ColumnValues.put(values, Column.UserName, employee.getNormalizedUsername());
        ColumnValues.put(values, Column.PasswordHash, employee.passwordHash);
        ColumnValues.put(values, Column.Salt, employee.salt);
        ColumnValues.put(values, Column.Pin, employee.pin);
        ColumnValues.putInt(values, Column.LicenseClass, employee.licenseClass);
        ColumnValues.put(values, Column.LicenseNumber, employee.licenseNumber);
        ColumnValues.put(values, Column.LicenseState, employee.licenseState);
        // A null date is stored as NULL; any other date is stored as text in the shared DB
        // date-time format.
        ColumnValues.putDate(values, Column.HireDate, employee.hireDate, format);
        ColumnValues.putDate(values, Column.TerminationDate, employee.terminationDate, format);
        ColumnValues.putDate(values, Column.LastLogin, employee.lastLogin, format);
        ColumnValues.put(values, Column.DisplayName, employee.displayName);
        ColumnValues.put(values, Column.DotNumber, employee.dotNumber);
        ColumnValues.put(values, Column.Phone, employee.phone);
        ColumnValues.put(values, Column.Email, employee.email);
        ColumnValues.put(values, Column.Address, employee.address);
        ColumnValues.put(values, Column.TimeZone, employee.timeZone);
        ColumnValues.put(values, Column.CostCenter, employee.costCenter);
        ColumnValues.put(values, Column.Department, employee.department);
        ColumnValues.put(values, Column.HomeTerminal, employee.homeTerminal);
        ColumnValues.put(values, Column.Language, employee.language);
        // Stored as 1 or 0; getBoolean reads any non-zero value back as true.
        ColumnValues.putBoolean(values, Column.Enabled, employee.enabled);
        ColumnValues.put(values, Column.HomeTerminalCity, employee.homeTerminalCity);
        ColumnValues.put(values, Column.HomeTerminalState, employee.homeTerminalState);
        ColumnValues.put(values, Column.HomeTerminalZipCode, employee.homeTerminalZipCode);
        ColumnValues.put(values, Column.HomeTerminalAddressLine1, employee.homeTerminalAddressLine1);
        ColumnValues.put(values, Column.HomeTerminalAddressLine2, employee.homeTerminalAddressLine2);
        ColumnValues.put(values, Column.PrincipalPlaceAddressLine1, employee.principalPlaceAddressLine1);
        ColumnValues.put(values, Column.PrincipalPlaceAddressLine2, employee.principalPlaceAddressLine2);
        ColumnValues.put(values, Column.PrincipalPlaceCity, employee.principalPlaceCity);
        ColumnValues.put(values, Column.PrincipalPlaceState, employee.principalPlaceState);
        ColumnValues.put(values, Column.PrincipalPlaceZipCode, employee.principalPlaceZipCode);
        ColumnValues.put(values, Column.CarrierName, employee.carrierName);
        ColumnValues.putBoolean(values, Column.IsAuthenticated, employee.isAuthenticated);
        ColumnValues.putBoolean(values, Column.PersonalConveyanceAllowed, employee.personalConveyanceAllowed);
        ColumnValues.putBoolean(values, Column.YardMoveAllowed, employee.yardMoveAllowed);
        ColumnValues.putBoolean(values, Column.HaulingExplosives, employee.haulingExplosives);
        ColumnValues.putBoolean(values, Column.MobileExemptLogAllowed, employee.mobileExemptLogAllowed);
        ColumnValues.putBoolean(values, Column.EldExempt, employee.eldExempt);
        return values;
    }

    /** [Key] of the stored company, or null when none is stored. */
    private Long companyKey() {
        // Runs on the database from openDatabase with no bind args; order by [Key] limit 1 picks
        // the lowest key if there is more than one company row.
        Cursor cursor = openDatabase().rawQuery("select [Key] from [Company] order by [Key] limit 1", null);
        try {
            // moveToFirst is false on an empty result, which gives null; the conditional's type is
            // a boxed Long, so null is allowed.
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            // Closed in finally so the cursor is released even when getLong throws.
            cursor.close();
        }
    }

    /**
     * Reads only the cursor's current row and does not move the cursor. A column missing from the
     * query reads as its default: Key -1, strings and dates null, licenseClass 0, booleans false.
     */
    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        Employee employee = newInstance();
        DateFormat format = dateFormat();
        employee.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        employee.employeeId = ColumnValues.getString(cursor, Column.EmployeeId, null);
        employee.employeeCode = ColumnValues.getString(cursor, Column.EmployeeCode, null);
        employee.name = ColumnValues.getString(cursor, Column.Name, null);
        employee.firstName = ColumnValues.getString(cursor, Column.FirstName, null);
        employee.lastName = ColumnValues.getString(cursor, Column.LastName, null);
        employee.username = ColumnValues.getString(cursor, Column.UserName, null);
        employee.passwordHash = ColumnValues.getString(cursor, Column.PasswordHash, null);
        employee.salt = ColumnValues.getString(cursor, Column.Salt, null);
        employee.pin = ColumnValues.getString(cursor, Column.Pin, null);
        employee.licenseClass = ColumnValues.getInt(cursor, Column.LicenseClass, 0);
        employee.licenseNumber = ColumnValues.getString(cursor, Column.LicenseNumber, null);
        employee.licenseState = ColumnValues.getString(cursor, Column.LicenseState, null);
        employee.hireDate = ColumnValues.getDate(cursor, Column.HireDate, format);
        employee.terminationDate = ColumnValues.getDate(cursor, Column.TerminationDate, format);
        employee.lastLogin = ColumnValues.getDate(cursor, Column.LastLogin, format);
        employee.displayName = ColumnValues.getString(cursor, Column.DisplayName, null);
        employee.dotNumber = ColumnValues.getString(cursor, Column.DotNumber, null);
        employee.phone = ColumnValues.getString(cursor, Column.Phone, null);
        employee.email = ColumnValues.getString(cursor, Column.Email, null);
        employee.address = ColumnValues.getString(cursor, Column.Address, null);
        employee.timeZone = ColumnValues.getString(cursor, Column.TimeZone, null);
        employee.costCenter = ColumnValues.getString(cursor, Column.CostCenter, null);
        employee.department = ColumnValues.getString(cursor, Column.Department, null);
        employee.homeTerminal = ColumnValues.getString(cursor, Column.HomeTerminal, null);
        employee.language = ColumnValues.getString(cursor, Column.Language, null);
        // A NULL Enabled column reads as false, so such a row loads as a disabled employee.
        employee.enabled = ColumnValues.getBoolean(cursor, Column.Enabled, false);
        employee.homeTerminalCity = ColumnValues.getString(cursor, Column.HomeTerminalCity, null);
        employee.homeTerminalState = ColumnValues.getString(cursor, Column.HomeTerminalState, null);
        employee.homeTerminalZipCode = ColumnValues.getString(cursor, Column.HomeTerminalZipCode, null);
        employee.homeTerminalAddressLine1 = ColumnValues.getString(cursor, Column.HomeTerminalAddressLine1, null);
        employee.homeTerminalAddressLine2 = ColumnValues.getString(cursor, Column.HomeTerminalAddressLine2, null);
        employee.principalPlaceAddressLine1 = ColumnValues.getString(cursor, Column.PrincipalPlaceAddressLine1, null);
        employee.principalPlaceAddressLine2 = ColumnValues.getString(cursor, Column.PrincipalPlaceAddressLine2, null);
        employee.principalPlaceCity = ColumnValues.getString(cursor, Column.PrincipalPlaceCity, null);
        employee.principalPlaceState = ColumnValues.getString(cursor, Column.PrincipalPlaceState, null);
        employee.principalPlaceZipCode = ColumnValues.getString(cursor, Column.PrincipalPlaceZipCode, null);
        employee.carrierName = ColumnValues.getString(cursor, Column.CarrierName, null);
        employee.isAuthenticated = ColumnValues.getBoolean(cursor, Column.IsAuthenticated, false);
        employee.personalConveyanceAllowed = ColumnValues.getBoolean(cursor, Column.PersonalConveyanceAllowed, false);
        employee.yardMoveAllowed = ColumnValues.getBoolean(cursor, Column.YardMoveAllowed, false);
        employee.haulingExplosives = ColumnValues.getBoolean(cursor, Column.HaulingExplosives, false);
        employee.mobileExemptLogAllowed = ColumnValues.getBoolean(cursor, Column.MobileExemptLogAllowed, false);
        employee.eldExempt = ColumnValues.getBoolean(cursor, Column.EldExempt, false);
        return employee;
    }
}
