/*
 * Maps inspection defect records to and from rows of the UnitInspectionDefect table, limited to
 * the one inspection key given at construction. toContentValues writes each defect field plus that
 * key, and fromCursor reads the fields back using fallback values passed to ColumnValues.
 * getSelectQuery with getSelectionArgs lists the defects of that inspection. getKeyQuery with
 * getKeyArgs looks up a row's key by inspection key and defect name. The column enum supplies the
 * names used by the column helpers and by the static queries.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;
import app.rules.DefectStatus;

import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;

public final class UnitInspectionDefectDao extends Repository {
    public static final String selectByDefectIdQuery;
    public static final String selectByInspectionKeyQuery;
    /**
     * Inspection key that every row written by this DAO carries and that the list query filters
     * on.
     */
    public final long unitInspectionKey;

    static {
        // The column list is built once from the enum, so both static queries select the same
        // columns in the same order.
        String columns = ColumnValues.selectColumns(UnitInspectionDefectColumn.class, "UnitInspectionDefect");
        // The placeholders take the defect ID first, then the inspection key.
        selectByDefectIdQuery = "select " + columns + " from [UnitInspectionDefect] where DVIRDefectId=? and UnitInspectionKey=?";
        selectByInspectionKeyQuery = "select " + columns + " from [UnitInspectionDefect] where UnitInspectionKey=?";
    }

    public UnitInspectionDefectDao(final long unitInspectionKey) {
        super(UnitInspectionDefect.class);

        this.unitInspectionKey = unitInspectionKey;
        this.tableName = "UnitInspectionDefect";
    }

    @Override
    public final ContentValues toContentValues(final ProxyBase object) {
        final ContentValues values = new ContentValues();
        final UnitInspectionDefect i = (UnitInspectionDefect) object;
        ColumnValues.put(values, UnitInspectionDefectColumn.DVIRCategoryName, i.getDvirCategoryName());
        ColumnValues.put(values, UnitInspectionDefectColumn.DVIRCategoryId, i.getDvirCategoryId());
        ColumnValues.putInt(values, UnitInspectionDefectColumn.DVIRCategorySeqNo, i.getDvirCategorySeqNo());
        ColumnValues.put(values, UnitInspectionDefectColumn.DVIRDefectName, i.getDvirDefectName());
        ColumnValues.put(values, UnitInspectionDefectColumn.DVIRDefectId, i.getDvirDefectId());
        ColumnValues.putInt(values, UnitInspectionDefectColumn.DVIRDefectSeqNo, i.getDvirDefectSeqNo());
        ColumnValues.putBoolean(values, UnitInspectionDefectColumn.IsOOS, i.isOOS());
        ColumnValues.put(values, UnitInspectionDefectColumn.Notes, i.getNotes());
        // Stores the status's numeric value; fromCursor turns it back by using it as an index into
        // DefectStatus.VALUES, so a stored number must lie within that array's range.
        ColumnValues.putInt(values, UnitInspectionDefectColumn.ResolvedStatus, i.getResolvedStatus().value);
        // The key comes from the DAO, not from the object, so an object is stored under this DAO's
        // inspection whatever key it holds.
        ColumnValues.putLong(values, UnitInspectionDefectColumn.UnitInspectionKey, this.unitInspectionKey);
        return values;
    }

    @Override
    public final ProxyBase fromCursor(final Cursor c) {
        final UnitInspectionDefect i = (UnitInspectionDefect) this.newInstance();
        i.setPrimaryKey(ColumnValues.getKey(c, UnitInspectionDefectColumn.Key));
        // Name and notes columns fall back to null, while the ID columns fall back to a fixed
        // default string and the sequence numbers to 0.
        i.setDvirCategoryName(ColumnValues.getString(c, UnitInspectionDefectColumn.DVIRCategoryName, null));
        i.setDvirCategoryId(ColumnValues.getString(c, UnitInspectionDefectColumn.DVIRCategoryId, "00000000-0000-0000-0000-000000000000"));
        i.setDvirCategorySeqNo(ColumnValues.getInt(c, UnitInspectionDefectColumn.DVIRCategorySeqNo, 0));
        i.setDvirDefectName(ColumnValues.getString(c, UnitInspectionDefectColumn.DVIRDefectName, null));
        i.setDvirDefectId(ColumnValues.getString(c, UnitInspectionDefectColumn.DVIRDefectId, "00000000-0000-0000-0000-000000000000"));
        i.setDvirDefectSeqNo(ColumnValues.getInt(c, UnitInspectionDefectColumn.DVIRDefectSeqNo, 0));
        i.setOOS(ColumnValues.getBoolean(c, UnitInspectionDefectColumn.IsOOS, false));
        i.setNotes(ColumnValues.getString(c, UnitInspectionDefectColumn.Notes, null));
        // The fallback 0 selects the first DefectStatus entry. A number outside the array's range
        // throws ArrayIndexOutOfBoundsException.
        i.setResolvedStatus(DefectStatus.VALUES[ColumnValues.getInt(c, UnitInspectionDefectColumn.ResolvedStatus, 0)]);
        i.setUnitInspectionKey(ColumnValues.getInt(c, UnitInspectionDefectColumn.UnitInspectionKey, 0));
        return i;
    }

    @Override
    public final String[] getSelectionArgs() {
        // Fills the single placeholder of selectByInspectionKeyQuery. For example, key 42 becomes
        // the argument "42".
        return new String[]{Long.toString(this.unitInspectionKey)};
    }

    @Override
    public final String[] getKeyArgs(final ProxyBase object) {
        final UnitInspectionDefect i = (UnitInspectionDefect) object;
        // The order must match the placeholders in getKeyQuery: inspection key first, then defect
        // name. The inspection key comes from this DAO, as in toContentValues.
        return new String[] {Long.toString(this.unitInspectionKey), i.getDvirDefectName()};
    }

    @Override
    public final String getSelectQuery() {
        return UnitInspectionDefectDao.selectByInspectionKeyQuery;
    }

    @Override
    public final String getKeyQuery() {
        // Rows are matched by inspection key and defect name, not by defect ID, and only the [Key]
        // column is returned.
        return "select [Key] from [UnitInspectionDefect] where UnitInspectionKey=? and DVIRDefectName=?";
    }

    /**
     * Each constant's column name equals its identifier, and toString returns that name, so a
     * constant prints as the SQL column it stands for.
     */
    public enum UnitInspectionDefectColumn {
        Key("Key"),
        DVIRCategoryName("DVIRCategoryName"),
        DVIRCategoryId("DVIRCategoryId"),
        DVIRCategorySeqNo("DVIRCategorySeqNo"),
        DVIRDefectName("DVIRDefectName"),
        DVIRDefectId("DVIRDefectId"),
        DVIRDefectSeqNo("DVIRDefectSeqNo"),
        IsOOS("IsOOS"),
        Notes("Notes"),
        ResolvedStatus("ResolvedStatus"),
        UnitInspectionKey("UnitInspectionKey");

        public final String columnName;

        UnitInspectionDefectColumn(final String columnName) {
            this.columnName = columnName;
        }

        @Override
        public final String toString() {
            return this.columnName;
        }
    }
}
