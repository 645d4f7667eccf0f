/*
 * Maps UnitDVIRTemplateUnitTypeMap rows, each linking a unit type to a template, and works as the
 * child of the one template given by parentKey. parentKey is written as the link column on save.
 * It is also part of the key lookup together with UnitTypeId, and it is the filter for the default
 * select.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateUnitTypeMap;

public final class UnitDVIRTemplateUnitTypeMapDao extends Repository {
    public static final String selectColumns = ColumnValues.selectColumns(UnitTypeMapColumn.class, "UnitDVIRTemplateUnitTypeMap");

    public final String byParentKeyQuery =
            "select " + selectColumns + " from UnitDVIRTemplateUnitTypeMap where unitDVIRTemplateKey=?";
    public final String byUnidentifiedQuery =
            "select " + selectColumns + " from UnitDVIRTemplateUnitTypeMap where IsUnidentifiedUnitType=?";

    /**
     * Stays 0 when the no-argument constructor is used, so writes then link to template key 0 and
     * reads select only rows with that key.
     */
    public long parentKey;

    public UnitDVIRTemplateUnitTypeMapDao() {
        super(UnitDVIRTemplateUnitTypeMap.class);

        this.tableName = "UnitDVIRTemplateUnitTypeMap";
    }

    @Override
    public final ContentValues toContentValues(ProxyBase base) {
        UnitDVIRTemplateUnitTypeMap proxy = (UnitDVIRTemplateUnitTypeMap) base;

        ContentValues values = new ContentValues();
        ColumnValues.put(values, UnitTypeMapColumn.UnitTypeId, proxy.getUnitTypeId());
        // The link column comes from parentKey, not from the map's own UnitDVIRTemplateKey field,
        // so the DAO instance decides which template a row belongs to.
        ColumnValues.putLong(values, UnitTypeMapColumn.UnitDVIRTemplateKey, parentKey);
        ColumnValues.putBoolean(values, UnitTypeMapColumn.IsUnidentifiedUnitType, proxy.isUnidentifiedUnitType());
        return values;
    }

    @Override
    public final String[] getKeyArgs(ProxyBase base) {
        UnitDVIRTemplateUnitTypeMap proxy = (UnitDVIRTemplateUnitTypeMap) base;

        // The order must match getKeyQuery: UnitTypeId first, then the template key. The key is
        // parentKey, as in toContentValues.
        return new String[]{proxy.getUnitTypeId(), Long.toString(parentKey)};
    }

    @Override
    public final String[] getSelectionArgs() {
        // One argument for the single placeholder of byParentKeyQuery, limiting getSelectQuery to
        // this template's maps.
        return new String[]{
                Long.toString(parentKey)
        };
    }

    @Override
    public final String getSelectQuery() {
        return byParentKeyQuery;
    }

    @Override
    public final String getKeyQuery() {
        // The lookup pairs UnitTypeId with the template key, so the same unit type under two
        // templates resolves to two separate rows.
        return "select [Key] from UnitDVIRTemplateUnitTypeMap where UnitTypeId=? and UnitDVIRTemplateKey=?";
    }

    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        UnitDVIRTemplateUnitTypeMap item = (UnitDVIRTemplateUnitTypeMap) this.newInstance();
        item.setPrimaryKey(ColumnValues.getKey(cursor, UnitTypeMapColumn.Key));

        item.setUnitTypeId(ColumnValues.getString(cursor, UnitTypeMapColumn.UnitTypeId,
                "00000000-0000-0000-0000-000000000000"));
        // Read back from the stored column, so it reflects the parentKey of the DAO that wrote the
        // row.
        item.setUnitDVIRTemplateKey(ColumnValues.getKey(cursor, UnitTypeMapColumn.UnitDVIRTemplateKey));
        item.setUnidentifiedUnitType(ColumnValues.getBoolean(cursor, UnitTypeMapColumn.IsUnidentifiedUnitType, false));
        return item;
    }

    public UnitDVIRTemplateUnitTypeMapDao(long parentKey) {
        super(UnitDVIRTemplateUnitTypeMap.class);

        this.parentKey = parentKey;
        this.tableName = "UnitDVIRTemplateUnitTypeMap";
    }

    /**
     * Constant names match column names, and toString returns columnName.
     */
    public enum UnitTypeMapColumn {
        Key("Key"),
        UnitTypeId("UnitTypeId"),
        UnitDVIRTemplateKey("UnitDVIRTemplateKey"),
        IsUnidentifiedUnitType("IsUnidentifiedUnitType");

        public final String columnName;

        UnitTypeMapColumn(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public final String toString() {
            return this.columnName;
        }
    }
}
