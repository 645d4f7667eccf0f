/*
 * Maps EldRegistrationInfo objects to rows of the [EldRegistrationInfo] table and back for the
 * Repository base class, and supplies two ready-made queries. RegistrationId is the lookup value
 * for an existing row. All three dates are written and read with the single
 * DateFormats.DB_DATE_TIME_FORMAT, so nothing here depends on a session or time zone.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EldRegistrationInfo;
import com.milafen.kmbapi.proxydata.ProxyBase;
import java.text.DateFormat;

/**
 * DAO of the [EldRegistrationInfo] table: the FMCSA registrations of ELD models downloaded from the
 * server, one row per RegistrationId; LastChangeDate is the server's last change.
 */
public final class EldRegistrationInfoDao extends Repository<EldRegistrationInfo> {
    /**
     * Holds the column list with no where clause. allQuery and latestQuery append their order by,
     * and latestQuery's limit 1 returns at most one row, the one with the greatest LastChangeDate.
     */
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "EldRegistrationInfo") + " from [EldRegistrationInfo]";
    /** No args: every stored registration. */
    public static final String allQuery = SELECT + " order by [EldName]";
    /** No args: the registration changed last. */
    public static final String latestQuery = SELECT + " order by [LastChangeDate] desc limit 1";

    public EldRegistrationInfoDao() {
        super(EldRegistrationInfo.class);
        this.tableName = "EldRegistrationInfo";
    }

    /**
     * Two items with the same RegistrationId resolve to the same row key; its one argument comes
     * from getKeyArgs.
     */
    @Override
    public String getKeyQuery() {
        return "select [Key] from [EldRegistrationInfo] where [RegistrationId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{((EldRegistrationInfo) item).getRegistrationId()};
    }

    /** Column names of the [EldRegistrationInfo] table. */
    public enum Column {
        /**
         * Key is the row key; each other constant has a matching getter read by toContentValues
         * and a setter called by fromCursor.
         */
        Key, EldName, ModelNumber, EldIdentifier, SoftwareVersion, RegistrationId, ProviderName, Status, ApprovalDate, CertificationDate, LastChangeDate
    }
    /**
     * Key is not written; every other column is, with strings as given and dates through the
     * shared format.
     */
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EldRegistrationInfo value = (EldRegistrationInfo) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        ColumnValues.put(values, Column.EldName, value.getEldName());
        ColumnValues.put(values, Column.ModelNumber, value.getModelNumber());
        ColumnValues.put(values, Column.EldIdentifier, value.getEldIdentifier());
        ColumnValues.put(values, Column.SoftwareVersion, value.getSoftwareVersion());
        ColumnValues.put(values, Column.RegistrationId, value.getRegistrationId());
        ColumnValues.put(values, Column.ProviderName, value.getProviderName());
        ColumnValues.put(values, Column.Status, value.getStatus());
        ColumnValues.putDate(values, Column.ApprovalDate, value.getApprovalDate(), format);
        ColumnValues.putDate(values, Column.CertificationDate, value.getCertificationDate(), format);
        ColumnValues.putDate(values, Column.LastChangeDate, value.getLastChangeDate(), format);
        return values;
    }

    /**
     * Reads back every Column. String columns fall back to null, and dates are parsed with the
     * same format toContentValues used, so dates go through one format both ways.
     */
    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EldRegistrationInfo value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setEldName(ColumnValues.getString(cursor, Column.EldName, null));
        value.setModelNumber(ColumnValues.getString(cursor, Column.ModelNumber, null));
        value.setEldIdentifier(ColumnValues.getString(cursor, Column.EldIdentifier, null));
        value.setSoftwareVersion(ColumnValues.getString(cursor, Column.SoftwareVersion, null));
        value.setRegistrationId(ColumnValues.getString(cursor, Column.RegistrationId, null));
        value.setProviderName(ColumnValues.getString(cursor, Column.ProviderName, null));
        value.setStatus(ColumnValues.getString(cursor, Column.Status, null));
        value.setApprovalDate(ColumnValues.getDate(cursor, Column.ApprovalDate, format));
        value.setCertificationDate(ColumnValues.getDate(cursor, Column.CertificationDate, format));
        value.setLastChangeDate(ColumnValues.getDate(cursor, Column.LastChangeDate, format));
        return value;
    }

}
