package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.view.menu.c_2;

import app.data.compliance.Repository;

import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.Unit;

/**
 * Maps Unit objects to and from the Unit table. unitId is the lookup key for the primary-key query
 * and the selection args.
 */
public final class UnitDao extends Repository<Unit> {

    public static final String selectByEobrSerialQuery;
    public static final String selectByUnitIdQuery;
    public static final String selectAllQuery;
    public static final String selectFirstQuery;

    /**
     * Each constant prints as its column name through toString. Keep each name equal to the real
     * column.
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
        this.tableName = "Unit";
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        Unit unit = this.newInstance();
        unit.setPrimaryKey(c_2.v(cursor, UnitColumn.Key));
        unit.setUnitId(c_2.B(cursor, UnitColumn.UnitId, "00000000-0000-0000-0000-000000000000"));
        unit.setCode(c_2.B(cursor, UnitColumn.Code, null));
        unit.setDescription(c_2.B(cursor, UnitColumn.Description, null));
        unit.setLicensePlate(c_2.B(cursor, UnitColumn.LicensePlate, null));
        unit.setTypeId(c_2.B(cursor, UnitColumn.TypeId, null));
        unit.setTypeName(c_2.B(cursor, UnitColumn.TypeName, null));
        unit.setMakeName(c_2.B(cursor, UnitColumn.MakeName, null));
        unit.setVehicleTypeItemEnum(c_2.u(cursor, UnitColumn.VehicleTypeItemEnum, 0));
        unit.setEobrSerialNumber(c_2.B(cursor, UnitColumn.EobrSerialNumber, null));
        unit.setPoweredUnit(c_2.F(cursor, UnitColumn.IsPoweredUnit, false));
        return unit;
    }

    @Override
    public ContentValues toContentValues(ProxyBase proxy) {
        Unit unit = (Unit)proxy;
        // Key is never written. The unit only gets it when read back in fromCursor.
        ContentValues values = new ContentValues();
        c_2.p(values, UnitColumn.UnitId, unit.getUnitId());
        c_2.p(values, UnitColumn.Code, unit.getCode());
        c_2.p(values, UnitColumn.Description, unit.getDescription());
        c_2.p(values, UnitColumn.LicensePlate, unit.getLicensePlate());
        c_2.p(values, UnitColumn.TypeId, unit.getTypeId());
        c_2.p(values, UnitColumn.TypeName, unit.getTypeName());
        c_2.p(values, UnitColumn.MakeName, unit.getMakeName());
        c_2.n(values, UnitColumn.VehicleTypeItemEnum, unit.getVehicleTypeItemEnum());
        c_2.p(values, UnitColumn.EobrSerialNumber, unit.getEobrSerialNumber());
        c_2.s(values, UnitColumn.IsPoweredUnit, unit.isPoweredUnit());
        return values;
    }

    @Override
    public String getKeyQuery() {
        // This query has one placeholder, which getSelectionArgs fills with the unit id.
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
        // All four queries share this column list, so fromCursor can read rows from any of them.
        String cols = c_2.i(UnitColumn.class, "Unit");
        selectAllQuery = "select " + cols + " from Unit";
        // This returns at most one row, and none when the table is empty.
        selectFirstQuery = "select " + cols + " from Unit limit 1";
        selectByEobrSerialQuery = "select " + cols + " from Unit where eobrSerialNumber=?";
        selectByUnitIdQuery = "select " + cols + " from Unit where unitId=?";

    }

}
