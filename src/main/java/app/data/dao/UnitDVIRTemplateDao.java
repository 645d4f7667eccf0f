/*
 * Maps UnitDVIRTemplate objects to and from the UnitDVIRTemplate table through the Repository
 * hooks, and passes saving and loading on to two child tables. The template row holds only its
 * TemplateId. Definitions and unit type maps are handled by child DAOs built with the template's
 * primary key, which those DAOs use both to write the link column and to filter reads. Before unit
 * type maps are saved, their unidentified flag is recomputed from the template's unidentified unit
 * type.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.data.compliance.Repository;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplate;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateUnitTypeMap;

import java.util.ArrayList;

public final class UnitDVIRTemplateDao extends Repository {
    /**
     * Column list derived from TemplateColumn and the table name, shared by the queries below.
     */
    public static final String selectColumns = ColumnValues.selectColumns(TemplateColumn.class, "UnitDVIRTemplate");

    public final String selectAllQuery =
            "select " + selectColumns + " from UnitDVIRTemplate";
    public final String joinQuery =
            "select " + selectColumns + " from UnitDVIRTemplate join UnitDVIRTemplateUnitTypeMap "
                    + "ON UnitDVIRTemplate.[Key] = UnitDVIRTemplateUnitTypeMap.UnitDVIRTemplateKey "
                    + "WHERE UnitDVIRTemplateUnitTypeMap.UnitTypeId=?";

    public UnitDVIRTemplateDao() {
        super(UnitDVIRTemplate.class);
        this.tableName = "UnitDVIRTemplate";
    }

    @Override
    public final ContentValues toContentValues(ProxyBase base) {
        // Only TemplateId is written; the Key column is not placed in the values.
        UnitDVIRTemplate proxy = (UnitDVIRTemplate) base;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, TemplateColumn.TemplateId, proxy.getTemplateId());
        return values;
    }

    @Override
    public final String[] getKeyArgs(ProxyBase base) {
        // Supplies the value for the one placeholder in getKeyQuery, which looks a template up by
        // TemplateId.
        return new String[]{
                ((UnitDVIRTemplate)base).getTemplateId()
        };
    }

    @Override
    public final String[] getSelectionArgs() {
        // Null because selectAllQuery has no placeholders.
        return null;
    }

    @Override
    public final String getSelectQuery() {
        return selectAllQuery;
    }

    @Override
    public final String getKeyQuery() {
        return "select [Key] from UnitDVIRTemplate where TemplateId=?";
    }

    @Override
    public final ProxyBase fromCursor(Cursor cursor) {
        // Only the primary key and TemplateId are read here; the child lists are filled separately
        // by loadChildren.
        UnitDVIRTemplate item = (UnitDVIRTemplate) this.newInstance();
        item.setPrimaryKey(ColumnValues.getKey(cursor, TemplateColumn.Key));
        item.setTemplateId(ColumnValues.getString(cursor, TemplateColumn.TemplateId,
                "00000000-0000-0000-0000-000000000000"));
        return item;
    }

    @Override
    public final void saveChildren(ProxyBase base) {
        // child daos receive the parent key through their constructor
        UnitDVIRTemplate unitDVIRTemplate = (UnitDVIRTemplate) base;

        // An empty definition list skips creating the child DAO, so saveAll is not called for
        // definitions.
        if (unitDVIRTemplate.getUnitDVIRTemplateDefinitionList().size() > 0) {
            // The template's primary key is read at this point, so the template must already carry
            // its key before saveChildren runs.
            UnitDvirTemplateDefinitionDao unitDVIRTemplateDefinitionDao =
                    new UnitDvirTemplateDefinitionDao(unitDVIRTemplate.getPrimaryKey());

            unitDVIRTemplateDefinitionDao.saveAll(
                    unitDVIRTemplate.getUnitDVIRTemplateDefinitionList());
        }

        if (unitDVIRTemplate.getUnitDVIRTemplateUnitTypeMapList().size() > 0) {
            UnitDVIRTemplateUnitTypeMapDao unitDVIRTemplateUnitTypeMapDao =
                    new UnitDVIRTemplateUnitTypeMapDao(unitDVIRTemplate.getPrimaryKey());

            // Only the map whose unit type matches the template's unidentified
            // unit type is flagged as unidentified.
            ArrayList<UnitDVIRTemplateUnitTypeMap> saveList = new ArrayList<>();
            if (!TextUtils.isEmpty(unitDVIRTemplate.getUnidentifiedUnitType())) {
                String currentUnidentifiedUnitTypeId = unitDVIRTemplate.getUnidentifiedUnitType();
                for (UnitDVIRTemplateUnitTypeMap unitDVIRTemplateUnitTypeMap :
                        unitDVIRTemplate.getUnitDVIRTemplateUnitTypeMapList()) {
                    // The flag is recomputed for every map, so a flag left true from an earlier
                    // assignment is cleared. Example: unidentified type B with maps for A and B
                    // sets A to false and B to true.
                    unitDVIRTemplateUnitTypeMap.setUnidentifiedUnitType(
                            unitDVIRTemplateUnitTypeMap.getUnitTypeId()
                                    .equals(currentUnidentifiedUnitTypeId));
                    saveList.add(unitDVIRTemplateUnitTypeMap);
                }
            } else {
                // With no unidentified type, maps are saved with whatever flags they already
                // carry.
                saveList.addAll(unitDVIRTemplate.getUnitDVIRTemplateUnitTypeMapList());
            }

            unitDVIRTemplateUnitTypeMapDao.saveAll(saveList);
        }
    }

    @Override
    public final void loadChildren(ProxyBase base) {
        UnitDVIRTemplate unitDVIRTemplate = (UnitDVIRTemplate) base;
        // A null base skips loading; otherwise both lists are replaced by fresh ArrayList copies
        // of what the child queries return.
        if (unitDVIRTemplate != null) {
            UnitDvirTemplateDefinitionDao unitDVIRTemplateDefinitionDao =
                    new UnitDvirTemplateDefinitionDao(unitDVIRTemplate.getPrimaryKey());
            ArrayList unitDVIRTemplateDefinitions =
                    unitDVIRTemplateDefinitionDao.queryList(unitDVIRTemplateDefinitionDao.getSelectQuery(),
                            unitDVIRTemplateDefinitionDao.getSelectionArgs());
            unitDVIRTemplate.setUnitDVIRTemplateDefinitionList(
                    new ArrayList<>(unitDVIRTemplateDefinitions));

            UnitDVIRTemplateUnitTypeMapDao unitDVIRTemplateUnitTypeMapDao =
                    new UnitDVIRTemplateUnitTypeMapDao(unitDVIRTemplate.getPrimaryKey());
            // The map DAO's select query and arguments filter on UnitDVIRTemplateKey equal to this
            // template's primary key.
            ArrayList unitDVIRTemplateUnitTypeMaps =
                    unitDVIRTemplateUnitTypeMapDao.queryList(unitDVIRTemplateUnitTypeMapDao.getSelectQuery(),
                            unitDVIRTemplateUnitTypeMapDao.getSelectionArgs());
            unitDVIRTemplate.setUnitDVIRTemplateUnitTypeMapList(
                    new ArrayList<>(unitDVIRTemplateUnitTypeMaps));
        }
    }

    /**
     * Column names for the template table; toString returns columnName, so a constant can stand in
     * for its column name in strings.
     */
    public enum TemplateColumn {
        Key("Key"),
        TemplateId("TemplateId");

        public final String columnName;

        TemplateColumn(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public final String toString() {
            return columnName;
        }
    }
}
