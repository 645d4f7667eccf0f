package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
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
    private static final String SELECT = "select " + c_2.i(Column.class, "FuelPurchase") + " from [FuelPurchase]";
    /** No args: every stored purchase. */
    public static final String SELECT_ALL_QUERY = SELECT + " order by [PurchaseDate]";

    public FuelPurchaseDatabase() {
        super(FuelPurchase.class);
        this.tableName = "FuelPurchase";
    }

    /** The purchases not submitted yet. */
    @Override
    public String getSelectQuery() {
        return SELECT + " where [IsSubmitted] = 0 order by [PurchaseDate]";
    }

    /** Flags the purchases as sent to the server. */
    public void markSubmitted(List<FuelPurchase> purchases) {
        for (FuelPurchase purchase : purchases) {
            execSql("update [FuelPurchase] set [IsSubmitted] = 1 where [Key] = ?", new String[]{String.valueOf(purchase.getPrimaryKey())});
        }
    }

    /** Column names of the [FuelPurchase] table. */
    public enum Column {
        Key, InvoiceNumber, StateCode, City, TractorNumber, VendorName, FuelAmount, FuelCost, PurchaseDate, FuelClassification, FuelUnit, IsSubmitted
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        FuelPurchase value = (FuelPurchase) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.dateTimeFormat;
        c_2.p(values, Column.InvoiceNumber, value.getInvoiceNumber());
        c_2.p(values, Column.StateCode, value.getStateCode());
        c_2.p(values, Column.City, value.getCity());
        c_2.p(values, Column.TractorNumber, value.getTractorNumber());
        c_2.p(values, Column.VendorName, value.getVendorName());
        c_2.m(values, Column.FuelAmount, value.getFuelAmount());
        c_2.m(values, Column.FuelCost, value.getFuelCost());
        c_2.q(values, Column.PurchaseDate, value.getPurchaseDate(), format);
        c_2.p(values, Column.FuelClassification, value.getFuelClassification() == null ? null : value.getFuelClassification().code);
        c_2.p(values, Column.FuelUnit, value.getFuelUnit() == null ? null : value.getFuelUnit().code);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        FuelPurchase value = newInstance();
        DateFormat format = DateFormats.dateTimeFormat;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setInvoiceNumber(c_2.B(cursor, Column.InvoiceNumber, null));
        value.setStateCode(c_2.B(cursor, Column.StateCode, null));
        value.setCity(c_2.B(cursor, Column.City, null));
        value.setTractorNumber(c_2.B(cursor, Column.TractorNumber, null));
        value.setVendorName(c_2.B(cursor, Column.VendorName, null));
        value.setFuelAmount(c_2.t(cursor, Column.FuelAmount, 0f));
        value.setFuelCost(c_2.t(cursor, Column.FuelCost, 0f));
        value.setPurchaseDate(c_2.C(cursor, Column.PurchaseDate, format));
        value.setFuelClassification(new FuelPurchaseKind(c_2.u(cursor, Column.FuelClassification, 0)));
        value.setFuelUnit(new FuelUnit(c_2.u(cursor, Column.FuelUnit, 0)));
        return value;
    }

}
