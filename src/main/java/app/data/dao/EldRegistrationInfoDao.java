package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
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
    private static final String SELECT = "select " + c_2.i(Column.class, "EldRegistrationInfo") + " from [EldRegistrationInfo]";
    /** No args: every stored registration. */
    public static final String allQuery = SELECT + " order by [EldName]";
    /** No args: the registration changed last. */
    public static final String latestQuery = SELECT + " order by [LastChangeDate] desc limit 1";

    public EldRegistrationInfoDao() {
        super(EldRegistrationInfo.class);
        this.tableName = "EldRegistrationInfo";
    }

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
        Key, EldName, ModelNumber, EldIdentifier, SoftwareVersion, RegistrationId, ProviderName, Status, ApprovalDate, CertificationDate, LastChangeDate
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EldRegistrationInfo value = (EldRegistrationInfo) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        c_2.p(values, Column.EldName, value.getEldName());
        c_2.p(values, Column.ModelNumber, value.getModelNumber());
        c_2.p(values, Column.EldIdentifier, value.getEldIdentifier());
        c_2.p(values, Column.SoftwareVersion, value.getSoftwareVersion());
        c_2.p(values, Column.RegistrationId, value.getRegistrationId());
        c_2.p(values, Column.ProviderName, value.getProviderName());
        c_2.p(values, Column.Status, value.getStatus());
        c_2.q(values, Column.ApprovalDate, value.getApprovalDate(), format);
        c_2.q(values, Column.CertificationDate, value.getCertificationDate(), format);
        c_2.q(values, Column.LastChangeDate, value.getLastChangeDate(), format);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EldRegistrationInfo value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setEldName(c_2.B(cursor, Column.EldName, null));
        value.setModelNumber(c_2.B(cursor, Column.ModelNumber, null));
        value.setEldIdentifier(c_2.B(cursor, Column.EldIdentifier, null));
        value.setSoftwareVersion(c_2.B(cursor, Column.SoftwareVersion, null));
        value.setRegistrationId(c_2.B(cursor, Column.RegistrationId, null));
        value.setProviderName(c_2.B(cursor, Column.ProviderName, null));
        value.setStatus(c_2.B(cursor, Column.Status, null));
        value.setApprovalDate(c_2.C(cursor, Column.ApprovalDate, format));
        value.setCertificationDate(c_2.C(cursor, Column.CertificationDate, format));
        value.setLastChangeDate(c_2.C(cursor, Column.LastChangeDate, format));
        return value;
    }

}
