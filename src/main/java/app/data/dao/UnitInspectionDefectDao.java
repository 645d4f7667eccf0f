package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.view.menu.c_2;

import app.data.compliance.Repository;
import app.rules.DefectStatus;

import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;

/**
 * Maps UnitInspectionDefect rows to proxies, with every query scoped to the one inspection key
 * given at construction.
 */
public final class UnitInspectionDefectDao extends Repository {
    public static final String selectByDefectIdQuery;
    public static final String selectByInspectionKeyQuery;
    public final long unitInspectionKey;

    static {
        String columns = c_2.i(UnitInspectionDefectColumn.class, "UnitInspectionDefect");
        // Arguments go in placeholder order: the defect id, then the inspection key.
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
        c_2.p(values, UnitInspectionDefectColumn.DVIRCategoryName, i.getDvirCategoryName());
        c_2.p(values, UnitInspectionDefectColumn.DVIRCategoryId, i.getDvirCategoryId());
        c_2.n(values, UnitInspectionDefectColumn.DVIRCategorySeqNo, i.getDvirCategorySeqNo());
        c_2.p(values, UnitInspectionDefectColumn.DVIRDefectName, i.getDvirDefectName());
        c_2.p(values, UnitInspectionDefectColumn.DVIRDefectId, i.getDvirDefectId());
        c_2.n(values, UnitInspectionDefectColumn.DVIRDefectSeqNo, i.getDvirDefectSeqNo());
        c_2.s(values, UnitInspectionDefectColumn.IsOOS, i.isOOS());
        c_2.p(values, UnitInspectionDefectColumn.Notes, i.getNotes());
        c_2.n(values, UnitInspectionDefectColumn.ResolvedStatus, i.getResolvedStatus().value);
        // Every row saved through this DAO is written under the DAO's own inspection key, whatever
        // key the object carries.
        c_2.o(values, UnitInspectionDefectColumn.UnitInspectionKey, this.unitInspectionKey);
        return values;
    }

    @Override
    public final ProxyBase fromCursor(final Cursor c) {
        final UnitInspectionDefect i = (UnitInspectionDefect) this.newInstance();
        i.setPrimaryKey(c_2.v(c, UnitInspectionDefectColumn.Key));
        i.setDvirCategoryName(c_2.B(c, UnitInspectionDefectColumn.DVIRCategoryName, null));
        i.setDvirCategoryId(c_2.B(c, UnitInspectionDefectColumn.DVIRCategoryId, "00000000-0000-0000-0000-000000000000"));
        i.setDvirCategorySeqNo(c_2.u(c, UnitInspectionDefectColumn.DVIRCategorySeqNo, 0));
        i.setDvirDefectName(c_2.B(c, UnitInspectionDefectColumn.DVIRDefectName, null));
        i.setDvirDefectId(c_2.B(c, UnitInspectionDefectColumn.DVIRDefectId, "00000000-0000-0000-0000-000000000000"));
        i.setDvirDefectSeqNo(c_2.u(c, UnitInspectionDefectColumn.DVIRDefectSeqNo, 0));
        i.setOOS(c_2.F(c, UnitInspectionDefectColumn.IsOOS, false));
        i.setNotes(c_2.B(c, UnitInspectionDefectColumn.Notes, null));
        i.setResolvedStatus(DefectStatus.VALUES[c_2.u(c, UnitInspectionDefectColumn.ResolvedStatus, 0)]);
        i.setUnitInspectionKey(c_2.u(c, UnitInspectionDefectColumn.UnitInspectionKey, 0));
        return i;
    }

    @Override
    public final String[] getSelectionArgs() {
        // This supplies the single placeholder of selectByInspectionKeyQuery, so a select-all
        // returns only this inspection's defects.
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
        return "select [Key] from [UnitInspectionDefect] where UnitInspectionKey=? and DVIRDefectName=?";
    }

    /**
     * Each constant's string is the SQL column name, and toString returns it. Changing a string
     * changes which column is read and written.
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
