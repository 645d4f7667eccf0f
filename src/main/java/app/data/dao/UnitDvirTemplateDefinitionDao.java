/*
 * Maps UnitDVIRTemplateDefinition objects to and from rows of the UnitDVIRTemplateDefinition
 * table, scoped to one template. It supplies the Repository base class with a select query and its
 * argument, a key lookup query and its arguments, and the conversions between a row and a
 * definition. The templateKey field is the shared state: it filters the select, leads the key
 * lookup, and is written into every row. With the no-argument constructor it stays 0 until
 * assigned.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateDefinition;

import app.data.compliance.Repository;

public final class UnitDvirTemplateDefinitionDao extends Repository {

    // Column list used in the select statement
    public static final String selectColumns = ColumnValues.selectColumns(Column.class, "UnitDVIRTemplateDefinition");

    /**
     * Each constant's name is its database column name, since the constructor copies name() into
     * columnName and toString returns it.
     */
    public enum Column {
        Key,
        CategoryId,
        CategoryName,
        CategorySeqNo,
        DefectId,
        DefectName,
        DefectSeqNo,
        IsOOS,
        UnitDVIRTemplateKey;

        public final String columnName;

        Column() {
            columnName = this.name();
        }

        @Override
        public final String toString() {
            return columnName;
        }
    }

    /**
     * The single placeholder is bound by getSelectionArgs, so only rows belonging to the current
     * templateKey are read.
     */
    public final String selectQuery = com.milafen.kmb.AppHelpers.concat(new StringBuilder("select "), UnitDvirTemplateDefinitionDao.selectColumns,
            " from UnitDVIRTemplateDefinition where UnitDVIRTemplateKey=?");
    public long templateKey;

    @Override
    public final String getSelectQuery() {
        return selectQuery;
    }

    @Override
    public final String getKeyQuery() {
        // A row is identified by its template, category id and defect id together.
        return "select [Key] from UnitDVIRTemplateDefinition where UnitDVIRTemplateKey=? AND CategoryId=? AND DefectId=?";
    }

    @Override
    public final ContentValues toContentValues(ProxyBase proxyObj) {
        // Passing any other proxy type throws ClassCastException.
        final UnitDVIRTemplateDefinition def = (UnitDVIRTemplateDefinition) proxyObj;
        final ContentValues cv = new ContentValues();
        // The Key column is never written here, and the template key comes from this object's
        // field, not from the definition.
        ColumnValues.put(cv, UnitDvirTemplateDefinitionDao.Column.CategoryId, def.getCategoryId());
        ColumnValues.put(cv, UnitDvirTemplateDefinitionDao.Column.CategoryName, def.getCategoryName());
        ColumnValues.putInt(cv, UnitDvirTemplateDefinitionDao.Column.CategorySeqNo, def.getCategorySeqNo());
        ColumnValues.put(cv, UnitDvirTemplateDefinitionDao.Column.DefectId, def.getDefectId());
        ColumnValues.put(cv, UnitDvirTemplateDefinitionDao.Column.DefectName, def.getDefectName());
        ColumnValues.putInt(cv, UnitDvirTemplateDefinitionDao.Column.DefectSeqNo, def.getDefectSeqNo());
        ColumnValues.putBoolean(cv, UnitDvirTemplateDefinitionDao.Column.IsOOS, def.isOOS());
        ColumnValues.putLong(cv, UnitDvirTemplateDefinitionDao.Column.UnitDVIRTemplateKey, this.templateKey);
        return cv;
    }

    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        final UnitDVIRTemplateDefinition def = (UnitDVIRTemplateDefinition) this.newInstance();
        def.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        // Absent values fall back to defaults: null names, sequence numbers 0, IsOOS false.
        def.setCategoryId(ColumnValues.getString(cursor, Column.CategoryId, "00000000-0000-0000-0000-000000000000"));
        def.setCategoryName(ColumnValues.getString(cursor, Column.CategoryName, null));
        def.setCategorySeqNo(ColumnValues.getInt(cursor, Column.CategorySeqNo, 0));
        def.setDefectId(ColumnValues.getString(cursor, Column.DefectId, "00000000-0000-0000-0000-000000000000"));
        def.setDefectName(ColumnValues.getString(cursor, Column.DefectName, null));
        def.setDefectSeqNo(ColumnValues.getInt(cursor, Column.DefectSeqNo, 0));
        def.setOOS(ColumnValues.getBoolean(cursor, Column.IsOOS, false));
        // Unlike toContentValues, the template key is read from the row rather than from the
        // field.
        def.setUnitDVIRTemplateKey(ColumnValues.getKey(cursor, Column.UnitDVIRTemplateKey));
        return def;
    }

    @Override
    public final String[] getSelectionArgs() {
        // For example, a templateKey of 42 binds the string "42".
        return new String[]{Long.toString(this.templateKey)};
    }

    @Override
    public final String[] getKeyArgs(ProxyBase proxyBase) {
        final UnitDVIRTemplateDefinition def = (UnitDVIRTemplateDefinition) proxyBase;
        // The order must match the three placeholders in getKeyQuery: template key,
        // category id, defect id.
        return new String[]{Long.toString(this.templateKey), def.getCategoryId(), def.getDefectId()};
    }

    public UnitDvirTemplateDefinitionDao() {
        super(UnitDVIRTemplateDefinition.class);
        // Both constructors set the same table name after calling the base constructor.
        this.tableName = "UnitDVIRTemplateDefinition";
    }

    public UnitDvirTemplateDefinitionDao(long templateKey) {
        super(UnitDVIRTemplateDefinition.class);
        this.templateKey = templateKey;
        this.tableName = "UnitDVIRTemplateDefinition";
    }
}
