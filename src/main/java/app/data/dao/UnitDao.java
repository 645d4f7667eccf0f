/*
 * Maps Unit records between SQLite rows and Unit objects: fromCursor reads a row into a fresh
 * instance, toContentValues turns an instance back into column values, and getKeyQuery with
 * getKeyArgs find a row's key by its unit id. The column list in every query text comes from the
 * UnitColumn enum in the static block, so a column added to the enum also needs a matching line in
 * both mapping methods.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;

import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.Unit;

public final class UnitDao extends Repository<Unit> {

    /**
     * All four are assigned once in the static block at class load and share the same column list.
     */
    public static final String selectByEobrSerialQuery;
    public static final String selectByUnitIdQuery;
    public static final String selectAllQuery;
    public static final String selectFirstQuery;

    /**
     * Each constant carries its column name, which toString returns in place of the constant's
     * identifier; the two are spelled the same for every constant here.
     */
    public enum UnitColumn {
        Key("Key"),
        UnitId("UnitId"),
        Code("Code"),
        Description("Description"),
        LicensePlate("LicensePlate"),
        TypeId("TypeId"),
        TypeName("TypeName"),
        MakeName("MakeName"),
        VehicleTypeItemEnum("VehicleTypeItemEnum"),
        EobrSerialNumber("EobrSerialNumber"),
        IsPoweredUnit("IsPoweredUnit");

        public final String name;

        UnitColumn(String columnName) {
            this.name = columnName;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public UnitDao() {
        super(Unit.class);
        // Must match the table name written into the query texts of this class.
        this.tableName = "Unit";
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        Unit unit = this.newInstance();
        // Key is read here but never put in toContentValues, so written values never carry it.
        unit.setPrimaryKey(ColumnValues.getKey(cursor, UnitColumn.Key));
        // The third argument is each column's default; unit id gets a fixed id string where the
        // other text columns get null.
        unit.setUnitId(ColumnValues.getString(cursor, UnitColumn.UnitId, "00000000-0000-0000-0000-000000000000"));
        unit.setCode(ColumnValues.getString(cursor, UnitColumn.Code, null));
        unit.setDescription(ColumnValues.getString(cursor, UnitColumn.Description, null));
        unit.setLicensePlate(ColumnValues.getString(cursor, UnitColumn.LicensePlate, null));
        unit.setTypeId(ColumnValues.getString(cursor, UnitColumn.TypeId, null));
        unit.setTypeName(ColumnValues.getString(cursor, UnitColumn.TypeName, null));
        unit.setMakeName(ColumnValues.getString(cursor, UnitColumn.MakeName, null));
        unit.setVehicleTypeItemEnum(ColumnValues.getInt(cursor, UnitColumn.VehicleTypeItemEnum, 0));
        unit.setEobrSerialNumber(ColumnValues.getString(cursor, UnitColumn.EobrSerialNumber, null));
        unit.setPoweredUnit(ColumnValues.getBoolean(cursor, UnitColumn.IsPoweredUnit, false));
        return unit;
    }

    @Override
    public ContentValues toContentValues(ProxyBase proxy) {
        Unit unit = (Unit)proxy;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, UnitColumn.UnitId, unit.getUnitId());
        ColumnValues.put(values, UnitColumn.Code, unit.getCode());
        ColumnValues.put(values, UnitColumn.Description, unit.getDescription());
        ColumnValues.put(values, UnitColumn.LicensePlate, unit.getLicensePlate());
        ColumnValues.put(values, UnitColumn.TypeId, unit.getTypeId());
        ColumnValues.put(values, UnitColumn.TypeName, unit.getTypeName());
        ColumnValues.put(values, UnitColumn.MakeName, unit.getMakeName());
        ColumnValues.putInt(values, UnitColumn.VehicleTypeItemEnum, unit.getVehicleTypeItemEnum());
        ColumnValues.put(values, UnitColumn.EobrSerialNumber, unit.getEobrSerialNumber());
        ColumnValues.putBoolean(values, UnitColumn.IsPoweredUnit, unit.isPoweredUnit());
        return values;
    }

    @Override
    public String getKeyQuery() {
        // The single placeholder is bound from getKeyArgs, so changing the where clause means
        // changing that method too.
        return "select [Key] from Unit where unitId=?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase proxy) {
        Unit unit = (Unit)proxy;
        return new String[] { unit.getUnitId() };
    }

    @Override
    public String getSelectQuery() {
        return selectAllQuery;
    }

    static {
        // Every query below reuses this one column list, so rows from any of them fit fromCursor.
        String cols = ColumnValues.selectColumns(UnitColumn.class, "Unit");
        selectAllQuery = "select " + cols + " from Unit";
        // Without an order by, limit 1 returns whichever row SQLite yields first.
        selectFirstQuery = "select " + cols + " from Unit limit 1";
        selectByEobrSerialQuery = "select " + cols + " from Unit where eobrSerialNumber=?";
        selectByUnitIdQuery = "select " + cols + " from Unit where unitId=?";

    }

}
