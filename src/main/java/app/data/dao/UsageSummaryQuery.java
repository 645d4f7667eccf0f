package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.DeviceIdHelper;
import com.milafen.kmbapi.proxydata.DataUsageSummary;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * DAO of the [DataUsage] table: bytes sent and received by the device per usage date (text in the
 * DB date format). Callers read daily sums (columns SumTransmittedBytes, SumReceivedBytes); a row
 * read without sums gives its own byte counts.
 */
public final class UsageSummaryQuery extends Repository<DataUsageSummary> {

    public UsageSummaryQuery() {
        super(DataUsageSummary.class);
        this.tableName = "DataUsage";
    }

    /** Column names of the [DataUsage] table. */
    public enum Column {
        Key, DeviceId, UsageDate, TransmittedBytes, ReceivedBytes, SumTransmittedBytes, SumReceivedBytes
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        DataUsageSummary usage = (DataUsageSummary) item;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, Column.DeviceId, DeviceIdHelper.getDeviceId()); // the rows are this device's (the report reads them by it)
        ColumnValues.putDate(values, Column.UsageDate, usage.getUsageDate(), DateFormats.DB_DATE_FORMAT);
        ColumnValues.putLong(values, Column.TransmittedBytes, usage.getSentBytes());
        ColumnValues.putLong(values, Column.ReceivedBytes, usage.getReceivedBytes());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        DataUsageSummary usage = newInstance();
        usage.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        usage.setDeviceId(ColumnValues.getString(cursor, Column.DeviceId, null));
        usage.setUsageDate(ColumnValues.getDate(cursor, Column.UsageDate, DateFormats.DB_DATE_FORMAT));
        Long sent = ColumnValues.getLongOrNull(cursor, Column.SumTransmittedBytes);
        Long received = ColumnValues.getLongOrNull(cursor, Column.SumReceivedBytes);
        usage.setSentBytes(sent != null ? sent : ColumnValues.getKey(cursor, Column.TransmittedBytes));
        usage.setReceivedBytes(received != null ? received : ColumnValues.getKey(cursor, Column.ReceivedBytes));
        return usage;
    }
}
