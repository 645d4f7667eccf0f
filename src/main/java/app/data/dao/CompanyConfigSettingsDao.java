/*
 * Maps CompanyConfigSettings objects to and from rows of the [Company] table. toContentValues
 * writes every setting column except Key, and fromCursor reads each one back from the cursor's
 * current row through the matching ColumnValues reader. getKeyQuery with getKeyArgs selects an
 * existing row's [Key] by CompanyId, which is fed from getDmoCompanyId. QUERY_ALL returns at most
 * one row, the one with the lowest [Key].
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.EmployeeLogDataProxy;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * DAO of the [Company] table: the company configuration downloaded at log-in, one row per CompanyId
 * (the app keeps only its own company).
 */
public final class CompanyConfigSettingsDao extends EmployeeLogDataProxy<CompanyConfigSettings> {
    /** No args: the stored company. */
    public static final String QUERY_ALL = "select " + ColumnValues.selectColumns(Column.class, "Company") + " from [Company] order by [Key] limit 1";

    /**
     * Sets tableName to the [Company] table, which the key query and QUERY_ALL also name
     * literally.
     */
    public CompanyConfigSettingsDao() {
        super(CompanyConfigSettings.class);
        this.tableName = "Company";
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [Company] where [CompanyId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        // The property DmoCompanyId is stored under the column CompanyId, here and in
        // toContentValues and fromCursor, so the bind value and the written column always agree.
        return new String[]{((CompanyConfigSettings) item).getDmoCompanyId()};
    }

    /** Column names of the [Company] table. */
    public enum Column {
        /**
         * These names are the column names that selectColumns aliases and the readers look up, so
         * each one must exist in [Company]; the column is CompanyId even though the property is
         * DmoCompanyId.
         */
        Key, DmoCompanyName, CompanyId, DmoUsername, DmoPasswordEncrypt, DailyLogStartTime, LogPurgeDayCount, EobrSleepModeMinutes, EobrDataCollectionRateSeconds, AllowDriversCompleteDVIR, GeneratePreTripDVIRWithDefectAlert, ActivationCode, DriverStartDistance, DriverStopMinutes, MaxAcceptableSpeed, MaxAcceptableTach, HardBrakeDecelerationSpeed, MultipleUsersAllowed, DriveStartSpeed, MandateDrivingStopTimeMinutes, IsSelralinEnabled, IsMotionPictureEnabled, IsAutoAssignUnIdentifiedEvents, IsVideoIntegrationEnabled
    }
    /**
     * Settings that fromCursor reads as nullable go through put, which writes NULL for null and
     * keeps Integer and Float values typed. DriveStartSpeed and MandateDrivingStopTimeMinutes go
     * through putInt, and the flags go through putBoolean as 1 or 0.
     */
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        CompanyConfigSettings value = (CompanyConfigSettings) item;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, Column.DmoCompanyName, value.getDmoCompanyName());
        ColumnValues.put(values, Column.CompanyId, value.getDmoCompanyId());
        ColumnValues.put(values, Column.DmoUsername, value.getDmoUsername());
        ColumnValues.put(values, Column.DmoPasswordEncrypt, value.getDmoPasswordEncrypt());
        // Stored through put and read back with getString; this class does no time parsing of it.
        ColumnValues.put(values, Column.DailyLogStartTime, value.getDailyLogStartTime());
        // Worked case: a null count is written as NULL and getIntOrNull reads it back as null,
        // while a count of 30 round-trips as 30.
        ColumnValues.put(values, Column.LogPurgeDayCount, value.getLogPurgeDayCount());
        ColumnValues.put(values, Column.EobrSleepModeMinutes, value.getEobrSleepModeMinutes());
        ColumnValues.put(values, Column.EobrDataCollectionRateSeconds, value.getEobrDataCollectionRateSeconds());
        ColumnValues.putBoolean(values, Column.AllowDriversCompleteDVIR, value.getAllowDriversCompleteDVIR());
        ColumnValues.putBoolean(values, Column.GeneratePreTripDVIRWithDefectAlert, value.getGeneratePreTripDVIRWithDefectAlert());
        ColumnValues.put(values, Column.ActivationCode, value.getActivationCode());
        // Float settings are read back with getFloatOrNull, so a NULL column stays null instead of
        // becoming 0.0.
        ColumnValues.put(values, Column.DriverStartDistance, value.getDriverStartDistance());
        ColumnValues.put(values, Column.DriverStopMinutes, value.getDriverStopMinutes());
        ColumnValues.put(values, Column.MaxAcceptableSpeed, value.getMaxAcceptableSpeed());
        ColumnValues.put(values, Column.MaxAcceptableTach, value.getMaxAcceptableTach());
        ColumnValues.put(values, Column.HardBrakeDecelerationSpeed, value.getHardBrakeDecelerationSpeed());
        ColumnValues.putBoolean(values, Column.MultipleUsersAllowed, value.getMultipleUsersAllowed());
        // Read back with getInt and a default of 0, so a NULL or unselected DriveStartSpeed loads
        // as 0, not null.
        ColumnValues.putInt(values, Column.DriveStartSpeed, value.getDriveStartSpeed());
        ColumnValues.putInt(values, Column.MandateDrivingStopTimeMinutes, value.getMandateDrivingStopTimeMinutes());
        ColumnValues.putBoolean(values, Column.IsSelralinEnabled, value.getIsSelralinEnabled());
        ColumnValues.putBoolean(values, Column.IsMotionPictureEnabled, value.getIsMotionPictureEnabled());
        ColumnValues.putBoolean(values, Column.IsAutoAssignUnIdentifiedEvents, value.getIsAutoAssignUnIdentifiedEvents());
        ColumnValues.putBoolean(values, Column.IsVideoIntegrationEnabled, value.getIsVideoIntegrationEnabled());
        return values;
    }

    /**
     * Builds a new instance from the current row. Key reads as -1 when it is not selected, strings
     * and the nullable numbers as null, and flags as false.
     */
    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        CompanyConfigSettings value = newInstance();
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setDmoCompanyName(ColumnValues.getString(cursor, Column.DmoCompanyName, null));
        value.setDmoCompanyId(ColumnValues.getString(cursor, Column.CompanyId, null));
        value.setDmoUsername(ColumnValues.getString(cursor, Column.DmoUsername, null));
        value.setDmoPasswordEncrypt(ColumnValues.getString(cursor, Column.DmoPasswordEncrypt, null));
        value.setDailyLogStartTime(ColumnValues.getString(cursor, Column.DailyLogStartTime, null));
        value.setLogPurgeDayCount(ColumnValues.getIntOrNull(cursor, Column.LogPurgeDayCount));
        value.setEobrSleepModeMinutes(ColumnValues.getIntOrNull(cursor, Column.EobrSleepModeMinutes));
        value.setEobrDataCollectionRateSeconds(ColumnValues.getIntOrNull(cursor, Column.EobrDataCollectionRateSeconds));
        value.setAllowDriversCompleteDVIR(ColumnValues.getBoolean(cursor, Column.AllowDriversCompleteDVIR, false));
        value.setGeneratePreTripDVIRWithDefectAlert(ColumnValues.getBoolean(cursor, Column.GeneratePreTripDVIRWithDefectAlert, false));
        value.setActivationCode(ColumnValues.getString(cursor, Column.ActivationCode, null));
        value.setDriverStartDistance(ColumnValues.getFloatOrNull(cursor, Column.DriverStartDistance));
        value.setDriverStopMinutes(ColumnValues.getIntOrNull(cursor, Column.DriverStopMinutes));
        value.setMaxAcceptableSpeed(ColumnValues.getFloatOrNull(cursor, Column.MaxAcceptableSpeed));
        value.setMaxAcceptableTach(ColumnValues.getIntOrNull(cursor, Column.MaxAcceptableTach));
        value.setHardBrakeDecelerationSpeed(ColumnValues.getFloatOrNull(cursor, Column.HardBrakeDecelerationSpeed));
        value.setMultipleUsersAllowed(ColumnValues.getBoolean(cursor, Column.MultipleUsersAllowed, false));
        value.setDriveStartSpeed(ColumnValues.getInt(cursor, Column.DriveStartSpeed, 0));
        value.setMandateDrivingStopTimeMinutes(ColumnValues.getInt(cursor, Column.MandateDrivingStopTimeMinutes, 0));
        value.setIsSelralinEnabled(ColumnValues.getBoolean(cursor, Column.IsSelralinEnabled, false));
        value.setIsMotionPictureEnabled(ColumnValues.getBoolean(cursor, Column.IsMotionPictureEnabled, false));
        value.setIsAutoAssignUnIdentifiedEvents(ColumnValues.getBoolean(cursor, Column.IsAutoAssignUnIdentifiedEvents, false));
        value.setIsVideoIntegrationEnabled(ColumnValues.getBoolean(cursor, Column.IsVideoIntegrationEnabled, false));
        return value;
    }

}
