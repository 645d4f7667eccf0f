/*
 * Maps unit inspections between SQLite rows and UnitInspection objects and keeps each inspection's
 * defect list alongside it. fromCursor and toContentValues handle the row itself, while
 * loadChildren and saveChildren handle the defects through UnitInspectionDefectDao, keyed by the
 * inspection's primary key rather than its inspection id. Because of that, defects can only be
 * read or saved once the parent carries the key of its row. Rows are found by inspection id
 * through getKeyQuery and getKeyArgs.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.data.compliance.Repository;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ThreadLocalDateFormat;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;

import java.util.ArrayList;
import java.util.List;

public final class UnitInspectionDao extends Repository<UnitInspection> {

    /**
     * Both are assigned in the static block and select the same column list, so their rows fit
     * fromCursor.
     */
    public static final String selectByInspectionIdQuery;
    public static final String selectByUnitIdQuery;

    /**
     * Each constant carries its column name; fromCursor and toContentValues pick the columns they
     * map from it one by one.
     */
    public enum InspectionColumn {
        Key("Key"),
        InspectionId("InspectionId"),
        UnitId("UnitId"),
        EobrSerialNumber("EobrSerialNumber"),
        EobrTractorNumber("EobrTractorNumber"),
        TrailerNumber("TrailerNumber"),
        InspectionTimestamp("InspectionTimestamp"),
        ReviewedByName("ReviewedByName"),
        ReviewedByDate("ReviewedByDate"),
        ReviewedByEmployeeId("ReviewedByEmployeeId"),
        Notes("Notes"),
        IsPoweredUnit("IsPoweredUnit"),
        InspectionType("InspectionType"),
        CertifiedByName("CertifiedByName"),
        CertifiedByDate("CertifiedByDate"),
        OdometerReading("OdometerReading"),
        Duration("Duration"),
        IsSubmitted("IsSubmitted"),
        LicensePlate("LicensePlate"),
        Location("Location"),
        SubmittedByEmployeeName("SubmittedByEmployeeName"),
        SubmittedByEmployeeId("SubmittedByEmployeeId");

        public final String name;

        InspectionColumn(String columnName) {
            this.name = columnName;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public UnitInspectionDao() {
        super(UnitInspection.class);
        // Must match the table name written into the query texts of this class.
        this.tableName = "UnitInspection";
    }

    @Override
    public String getKeyQuery() {
        // Inspections are located by inspection id; getKeyArgs supplies the single value.
        return "select [Key] from [UnitInspection] where inspectionId=?";
    }

    @Override
    public void loadChildren(ProxyBase proxy) {
        UnitInspection inspection = (UnitInspection)proxy;
        attachDefects(inspection);
    }

    // Reads the defects stored for the inspection's key and sets them on the inspection.
    public static void attachDefects(UnitInspection inspection) {
        // A null inspection is ignored and nothing changes.
        if (inspection != null) {
            // The lookup uses the parent's primary key, not its inspection id, so the inspection
            // must carry the key read from its row.
            long key = inspection.getPrimaryKey();
            Repository<UnitInspectionDefect> repo = new UnitInspectionDefectDao(key);
            String[] selectionArgs = new String[] { Long.toString(key) };
            // The key is bound as its decimal text, e.g. key 42 becomes "42".
            ArrayList<UnitInspectionDefect> defects = repo.queryList(UnitInspectionDefectDao.selectByInspectionKeyQuery, selectionArgs);
            // The query result replaces the object's current defect list.
            inspection.setDefectArrayList(defects);
        }
    }

    @Override
    public void saveChildren(ProxyBase proxy) {
        UnitInspection inspection = (UnitInspection)proxy;
        List<UnitInspectionDefect> defects = inspection.getDefectArrayList();
        // A null or empty list skips the save entirely, so nothing is written for defects in that
        // case.
        if (defects != null && defects.size() > 0) {
            // Read at save time, so the parent must already hold its primary key before its
            // children are saved.
            long key = inspection.getPrimaryKey();
            new UnitInspectionDefectDao(key).saveAll(defects);
        }
    }

    @Override
    public UnitInspection fromCursor(Cursor cursor) {
        UnitInspection result = this.newInstance();
        // Timestamps are read here with DB_READ_FORMAT, while toContentValues writes them with
        // DB_WRITE_FORMAT.
        ThreadLocalDateFormat dateFormat = DateFormats.DB_READ_FORMAT;
        result.setPrimaryKey(ColumnValues.getKey(cursor, InspectionColumn.Key));
        // Both ids default to a fixed id string, where the other text columns default to null.
        result.setInspectionId(ColumnValues.getString(cursor, InspectionColumn.InspectionId, "00000000-0000-0000-0000-000000000000"));
        result.setUnitId(ColumnValues.getString(cursor, InspectionColumn.UnitId, "00000000-0000-0000-0000-000000000000"));
        result.setInspectionTimestamp(ColumnValues.getDateTime(cursor, InspectionColumn.InspectionTimestamp, dateFormat));
        result.setReviewedByName(ColumnValues.getString(cursor, InspectionColumn.ReviewedByName, null));
        result.setReviewedByDate(ColumnValues.getDateTime(cursor, InspectionColumn.ReviewedByDate, dateFormat));
        result.setReviewedByEmployeeId(ColumnValues.getString(cursor, InspectionColumn.ReviewedByEmployeeId, null));
        result.setNotes(ColumnValues.getString(cursor, InspectionColumn.Notes, null));
        result.setPoweredUnit(ColumnValues.getBoolean(cursor, InspectionColumn.IsPoweredUnit, false));
        // Sets the value on the inspection-type object the getter returns, so a new instance must
        // already hold one, or this line throws NullPointerException.
        result.getInspectionType().setValue(ColumnValues.getInt(cursor, InspectionColumn.InspectionType, 0));
        result.setCertifiedByName(ColumnValues.getString(cursor, InspectionColumn.CertifiedByName, null));
        result.setCertifiedByDate(ColumnValues.getDateTime(cursor, InspectionColumn.CertifiedByDate, dateFormat));
        // A missing reading (default -1) and any reading of zero or below become -1: a stored 0
        // gives -1, and a stored 125000 stays 125000.
        int odometerReadingInMiles = ColumnValues.getInt(cursor, InspectionColumn.OdometerReading, -1);
        if (odometerReadingInMiles > 0) {
            result.setOdometerReadingInMiles(odometerReadingInMiles);
        } else {
            result.setOdometerReadingInMiles(-1);
        }
        result.setDuration(ColumnValues.getInt(cursor, InspectionColumn.Duration, 0));
        result.setSubmitted(ColumnValues.getBoolean(cursor, InspectionColumn.IsSubmitted, false));
        result.setLicensePlate(ColumnValues.getString(cursor, InspectionColumn.LicensePlate, null));
        result.setLocation(ColumnValues.getString(cursor, InspectionColumn.Location, null));
        result.setTrailerNumber(ColumnValues.getString(cursor, InspectionColumn.TrailerNumber, null));
        result.setSubmittedByEmployeeName(ColumnValues.getString(cursor, InspectionColumn.SubmittedByEmployeeName, null));
        result.setSubmittedByEmployeeId(ColumnValues.getString(cursor, InspectionColumn.SubmittedByEmployeeId, null));
        return result;
    }

    @Override
    public ContentValues toContentValues(ProxyBase proxy) {
        UnitInspection inspection = (UnitInspection)proxy;
        ContentValues values = new ContentValues();
        ThreadLocalDateFormat dateFormat = DateFormats.DB_WRITE_FORMAT;
        ColumnValues.put(values, InspectionColumn.InspectionId, inspection.getInspectionId());
        ColumnValues.put(values, InspectionColumn.UnitId, inspection.getUnitId());
        ColumnValues.putDateTime(values, InspectionColumn.InspectionTimestamp, inspection.getInspectionTimestamp(), dateFormat);
        ColumnValues.put(values, InspectionColumn.ReviewedByName, inspection.getReviewedByName());
        ColumnValues.putDateTime(values, InspectionColumn.ReviewedByDate, inspection.getReviewedByDate(), dateFormat);
        ColumnValues.put(values, InspectionColumn.ReviewedByEmployeeId, inspection.getReviewedByEmployeeId());
        ColumnValues.put(values, InspectionColumn.Notes, inspection.getNotes());
        ColumnValues.putBoolean(values, InspectionColumn.IsPoweredUnit, inspection.isPoweredUnit());
        // Stores the type's int value, which fromCursor restores through setValue.
        ColumnValues.putInt(values, InspectionColumn.InspectionType, inspection.getInspectionType().value);
        ColumnValues.put(values, InspectionColumn.CertifiedByName, inspection.getCertifiedByName());
        ColumnValues.putDateTime(values, InspectionColumn.CertifiedByDate, inspection.getCertifiedByDate(), dateFormat);
        // The inverse of fromCursor: positive readings are stored and anything else is stored as
        // null, which reads back as -1; e.g. -1 in memory becomes null in the row and -1 again on
        // load.
        if (inspection.getOdometerReadingInMiles() > 0) {
            ColumnValues.putInt(values, InspectionColumn.OdometerReading, inspection.getOdometerReadingInMiles());
        } else {
            ColumnValues.put(values, InspectionColumn.OdometerReading, null);
        }
        ColumnValues.putInt(values, InspectionColumn.Duration, inspection.getDuration());
        ColumnValues.putBoolean(values, InspectionColumn.IsSubmitted, inspection.isSubmitted());
        // Trailer number is put only when non-null and non-empty, while license plate and location
        // below are put only when non-null, so an empty string is still stored for those two. When
        // skipped, the column is left out of the values instead of being set to null.
        if (!TextUtils.isEmpty(inspection.getTrailerNumber())) {
            ColumnValues.put(values, InspectionColumn.TrailerNumber, inspection.getTrailerNumber());
        }

        if (inspection.getLicensePlate() != null) {
            ColumnValues.put(values, InspectionColumn.LicensePlate, inspection.getLicensePlate());
        }

        if (inspection.getLocation() != null) {
            ColumnValues.put(values, InspectionColumn.Location, inspection.getLocation());
        }

        // Submitter fields are always passed to put, even when null.
        ColumnValues.put(values, InspectionColumn.SubmittedByEmployeeName, inspection.getSubmittedByEmployeeName());
        ColumnValues.put(values, InspectionColumn.SubmittedByEmployeeId, inspection.getSubmittedByEmployeeId());
        return values;
    }

    /**
     * This returns one element, matching the single placeholder in getKeyQuery.
     */
    @Override
    public String[] getKeyArgs(ProxyBase proxy) {
        UnitInspection inspection = (UnitInspection)proxy;
        return new String[] { inspection.getInspectionId() };
    }

    static {
        // Built once at class load from the enum and the table name, and shared by both queries.
        String cols = ColumnValues.selectColumns(InspectionColumn.class, "UnitInspection");
        // Same shape as selectByInspectionIdQuery; only the where clause differs.
        StringBuilder sb = (new StringBuilder("select ")).append(cols).append(" from [UnitInspection] where unitId=?");
        selectByUnitIdQuery = sb.toString();
        selectByInspectionIdQuery = "select " + cols + " from [UnitInspection] where inspectionId=?";
    }
}
