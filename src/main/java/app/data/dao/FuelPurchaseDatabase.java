/*
 * Maps FuelPurchase objects to rows of [FuelPurchase] and back, and tracks which rows have been
 * sent. The base Repository is set up by the table name from the constructor and by
 * getSelectQuery, which narrows reads to rows with IsSubmitted = 0. toContentValues and fromCursor
 * convert one object to and from a row, and markSubmitted flips the flag afterwards. Dates go
 * through DateFormats.dateTimeFormat in both directions, so the two conversions must stay on the
 * same format.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.Repository;
import app.rules.FuelPurchaseKind;
import app.rules.FuelUnit;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbapi.proxydata.ProxyBase;
import java.text.DateFormat;
import java.util.List;

/**
 * DAO of the [FuelPurchase] table: fuel purchases entered on the device. IsSubmitted marks the
 * purchases sent to the server; loadAll returns the ones still to send. PurchaseDate is text in
 * DateFormats.dateTimeFormat, the format the purge of old purchases compares it in.
 */
public final class FuelPurchaseDatabase extends Repository<FuelPurchase> {
    /**
     * The column list comes from the Column enum, so adding a constant there adds that column to
     * every query built on SELECT.
     */
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "FuelPurchase") + " from [FuelPurchase]";
    /** No args: every stored purchase. */
    public static final String SELECT_ALL_QUERY = SELECT + " order by [PurchaseDate]";

    public FuelPurchaseDatabase() {
        super(FuelPurchase.class);
        this.tableName = "FuelPurchase";
    }

    /** The purchases not submitted yet. */
    @Override
    public String getSelectQuery() {
        // Rows are ordered by the PurchaseDate text as it is stored.
        return SELECT + " where [IsSubmitted] = 0 order by [PurchaseDate]";
    }

    /** Flags the purchases as sent to the server. */
    public void markSubmitted(List<FuelPurchase> purchases) {
        // Runs one update per purchase, matched by its primary key; each update is its own execSql
        // call, and an empty list runs no statement.
        for (FuelPurchase purchase : purchases) {
            execSql("update [FuelPurchase] set [IsSubmitted] = 1 where [Key] = ?", new String[]{String.valueOf(purchase.getPrimaryKey())});
        }
    }

    /** Column names of the [FuelPurchase] table. */
    public enum Column {
        Key, InvoiceNumber, StateCode, City, TractorNumber, VendorName, FuelAmount, FuelCost, PurchaseDate, FuelClassification, FuelUnit, IsSubmitted
    }
    /**
     * Key and IsSubmitted are left out, so saving a purchase writes neither, and in this class the
     * flag changes only through markSubmitted. The cast fails with ClassCastException for anything
     * but a FuelPurchase.
     */
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        FuelPurchase value = (FuelPurchase) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.dateTimeFormat;
        ColumnValues.put(values, Column.InvoiceNumber, value.getInvoiceNumber());
        ColumnValues.put(values, Column.StateCode, value.getStateCode());
        ColumnValues.put(values, Column.City, value.getCity());
        ColumnValues.put(values, Column.TractorNumber, value.getTractorNumber());
        ColumnValues.put(values, Column.VendorName, value.getVendorName());
        ColumnValues.putFloat(values, Column.FuelAmount, value.getFuelAmount());
        ColumnValues.putFloat(values, Column.FuelCost, value.getFuelCost());
        ColumnValues.putDate(values, Column.PurchaseDate, value.getPurchaseDate(), format);
        // Classification and unit are stored by their code, or as null when the object is absent.
        ColumnValues.put(values, Column.FuelClassification, value.getFuelClassification() == null ? null : value.getFuelClassification().code);
        ColumnValues.put(values, Column.FuelUnit, value.getFuelUnit() == null ? null : value.getFuelUnit().code);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        FuelPurchase value = newInstance();
        DateFormat format = DateFormats.dateTimeFormat;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setInvoiceNumber(ColumnValues.getString(cursor, Column.InvoiceNumber, null));
        value.setStateCode(ColumnValues.getString(cursor, Column.StateCode, null));
        value.setCity(ColumnValues.getString(cursor, Column.City, null));
        value.setTractorNumber(ColumnValues.getString(cursor, Column.TractorNumber, null));
        value.setVendorName(ColumnValues.getString(cursor, Column.VendorName, null));
        value.setFuelAmount(ColumnValues.getFloat(cursor, Column.FuelAmount, 0f));
        value.setFuelCost(ColumnValues.getFloat(cursor, Column.FuelCost, 0f));
        value.setPurchaseDate(ColumnValues.getDate(cursor, Column.PurchaseDate, format));
        // Classification and unit are always rebuilt as objects from the stored code, with 0 as
        // the fallback passed to getInt. A purchase saved with no classification therefore does
        // not come back with a null one.
        value.setFuelClassification(new FuelPurchaseKind(ColumnValues.getInt(cursor, Column.FuelClassification, 0)));
        value.setFuelUnit(new FuelUnit(ColumnValues.getInt(cursor, Column.FuelUnit, 0)));
        return value;
    }

}
