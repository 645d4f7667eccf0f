/*
 * Maps EldMalfunctionRegistry objects to and from rows of the EldMalfunctionRegistry table, and
 * formats date columns with a pattern taken from the LogSession passed in. Rows are identified by
 * their own numeric Key, and toContentValues does no key lookup. Four static queries are built
 * once from MalfunctionColumn. Three return the newest record for an event or a diagnostic code.
 * loadUnsubmitted runs the fourth, which lists the session driver's unsubmitted records joined
 * with user and company data.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.EmployeeLogDataProxy;
import app.logs.LogSession;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.ProxyBase;

import java.util.List;

public final class EldMalfunctionRegistryDao extends EmployeeLogDataProxy {

    /**
     * Fixed at construction, the session supplies the format for every date column and, in
     * loadUnsubmitted, the driver whose records are listed.
     */
    public final LogSession context;

    public EldMalfunctionRegistryDao(LogSession context) {
        super(EldMalfunctionRegistry.class);
        this.context = context;
        tableName = "EldMalfunctionRegistry";
    }

    @Override
    public final String getKeyQuery() {
        return "select [Key] from [EldMalfunctionRegistry] where Key=?";
    }

    /**
     * Converts the primary key to decimal text for the Key placeholder in getKeyQuery, so a key of
     * 42 binds "42".
     */
    @Override
    public final String[] getKeyArgs(ProxyBase dataObject) {
        EldMalfunctionRegistry object = (EldMalfunctionRegistry) dataObject;
        return new String[]{Long.toString(object.getPrimaryKey())};
    }

    /**
     * Writes every field except Key and CompanyId; MalfunctionColumn has no CompanyId, which
     * fromCursor reads by name instead.
     */
    @Override
    public final ContentValues toContentValues(ProxyBase dataObject) {
        EldMalfunctionRegistry object = (EldMalfunctionRegistry) dataObject;

        ContentValues values = new ContentValues();
        ColumnValues.put(values, MalfunctionColumn.EldMalfunctionRegistryId,object.getEldMalfunctionRegistryId());
        ColumnValues.put(values, MalfunctionColumn.ReportingEmployeeId,object.getReportingEmployeeId());
        ColumnValues.put(values, MalfunctionColumn.EmployeeLogEldEventId,object.getEmployeeLogEldEventId());
        // The three date columns are written here and read in fromCursor with the session's
        // format, so a stored value parses back only while the session yields the same pattern.
        ColumnValues.putDate(values, MalfunctionColumn.NoticedDateTime, object.getNoticedDateTime(), DateFormats.getDateTimeFormat(context));
        ColumnValues.putDate(values, MalfunctionColumn.MotorCarrierNotifiedDate,object.getMotorCarrierNotifiedDate(), DateFormats.getDateTimeFormat(context));
        ColumnValues.put(values, MalfunctionColumn.Geolocation,object.getGeolocation());
        ColumnValues.put(values, MalfunctionColumn.DriverComments,object.getDriverComments());
        ColumnValues.putDate(values, MalfunctionColumn.RepairReplaceDate,object.getRepairReplaceDate(), DateFormats.getDateTimeFormat(context));
        ColumnValues.put(values, MalfunctionColumn.EobrSerialNumber,object.getEobrSerialNumber());
        ColumnValues.put(values, MalfunctionColumn.VehiclePlate,object.getVehiclePlate());
        ColumnValues.put(values, MalfunctionColumn.DiagnosticCode,object.getDiagnosticCode());
        ColumnValues.putBoolean(values, MalfunctionColumn.IsSubmitted,object.isSubmitted());

        return values;
    }

    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        EldMalfunctionRegistry result = (EldMalfunctionRegistry) newInstance();
        result.setPrimaryKey(ColumnValues.getKey(cursor, MalfunctionColumn.Key));
        // Only the registry id passes a fixed default; the other text columns pass null and
        // IsSubmitted passes false.
        result.setEldMalfunctionRegistryId(ColumnValues.getString(cursor, MalfunctionColumn.EldMalfunctionRegistryId,"00000000-0000-0000-0000-000000000000"));
        result.setReportingEmployeeId(ColumnValues.getString(cursor, MalfunctionColumn.ReportingEmployeeId,null));
        result.setEmployeeLogEldEventId(ColumnValues.getString(cursor, MalfunctionColumn.EmployeeLogEldEventId,null));
        result.setNoticedDateTime(ColumnValues.getDate(cursor, MalfunctionColumn.NoticedDateTime,DateFormats.getDateTimeFormat(context)));
        result.setMotorCarrierNotifiedDate(ColumnValues.getDate(cursor, MalfunctionColumn.MotorCarrierNotifiedDate,DateFormats.getDateTimeFormat(context)));
        result.setGeolocation(ColumnValues.getString(cursor, MalfunctionColumn.Geolocation,null));
        result.setDriverComments(ColumnValues.getString(cursor, MalfunctionColumn.DriverComments,null));
        result.setRepairReplaceDate(ColumnValues.getDate(cursor, MalfunctionColumn.RepairReplaceDate,DateFormats.getDateTimeFormat(context)));
        result.setEobrSerialNumber(ColumnValues.getString(cursor, MalfunctionColumn.EobrSerialNumber,null));
        result.setVehiclePlate(ColumnValues.getString(cursor, MalfunctionColumn.VehiclePlate,null));
        result.setDiagnosticCode(ColumnValues.getString(cursor, MalfunctionColumn.DiagnosticCode,null));
        result.setSubmitted(ColumnValues.getBoolean(cursor, MalfunctionColumn.IsSubmitted,false));
        // Of the queries here, only unsubmittedQuery selects a column named CompanyId, aliased
        // from Company.CompanyId through its joins.
        result.setCompanyId(ColumnValues.getStringOrNull(cursor, "CompanyId"));
        return result;
    }

    public static final String eventQuery;

    public static final String codeUserQuery;

    public static final String codeEobrQuery;

    public static final String unsubmittedQuery;

    static {
        String columns = ColumnValues.selectColumns(MalfunctionColumn.class, "EldMalfunctionRegistry");

        // eventQuery, codeUserQuery and codeEobrQuery each return at most one row: among the rows
        // matching their two placeholders, the one with the highest stored
        // MotorCarrierNotifiedDate value.
        eventQuery = Concat.of("select ", columns,
                " from [EldMalfunctionRegistry] " +
                " where EmployeeLogEldEventId=? AND ReportingEmployeeId=? " +
                " order by MotorCarrierNotifiedDate desc LIMIT 1");

        codeUserQuery = Concat.of("select ", columns,
                " from [EldMalfunctionRegistry] " +
                " where DiagnosticCode=? AND ReportingEmployeeId=? " +
                " order by MotorCarrierNotifiedDate desc LIMIT 1");

        codeEobrQuery = Concat.of("select ", columns,
                " from [EldMalfunctionRegistry] " +
                " where DiagnosticCode=? AND EobrSerialNumber=?  " +
                " order by MotorCarrierNotifiedDate desc LIMIT 1");

        // The inner joins drop any malfunction whose ReportingEmployeeId has no matching User row,
        // or whose user has no Company row. The placeholder is the User table's Key, not an
        // employee id.
        unsubmittedQuery = Concat.of("select ", columns,
                ",  [User].EmployeeId as EmployeeId, Company.CompanyId as CompanyId " +
                " from EldMalfunctionRegistry " +
                "   INNER JOIN [User] on EldMalfunctionRegistry.ReportingEmployeeId = [User].EmployeeId " +
                "   INNER JOIN [Company] on [User].CompanyKey = Company.[Key] " +
                " where EldMalfunctionRegistry.IsSubmitted = 0 AND [User].[Key] = ? ");
    }

        /**
         * Binds the session driver's primary key as decimal text, so 15 becomes "15", and returns
         * queryList's result for unsubmittedQuery.
         */
        public final List<EldMalfunctionRegistry> loadUnsubmitted() {
        String[] args = new String[]{String.valueOf(context.driver.getPrimaryKey())};

        return queryList(unsubmittedQuery, args);
    }

    /**
     * The static block builds its column list from these constants, and toString returns each
     * column name, so the enum and both mapping methods must stay in step.
     */
    public enum MalfunctionColumn {
        Key("Key"),
        EldMalfunctionRegistryId("EldMalfunctionRegistryId"),
        ReportingEmployeeId("ReportingEmployeeId"),
        EmployeeLogEldEventId("EmployeeLogEldEventId"),
        NoticedDateTime("NoticedDateTime"),
        MotorCarrierNotifiedDate("MotorCarrierNotifiedDate"),
        Geolocation("Geolocation"),
        DriverComments("DriverComments"),
        RepairReplaceDate("RepairReplaceDate"),
        EobrSerialNumber("EobrSerialNumber"),
        VehiclePlate("VehiclePlate"),
        DiagnosticCode("DiagnosticCode"),
        IsSubmitted("IsSubmitted");

        public final String columnName;

        MalfunctionColumn(String columnName) {

            this.columnName = columnName;
        }

        @Override
        public final String toString() {
            return columnName;
        }
    }
}
