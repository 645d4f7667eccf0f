package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
import app.data.compliance.EmployeeLogDataProxy;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * DAO of the [Company] table: the company configuration downloaded at log-in, one row per CompanyId
 * (the app keeps only its own company).
 */
public final class CompanyConfigSettingsDao extends EmployeeLogDataProxy<CompanyConfigSettings> {
    /** No args: the stored company. */
    public static final String QUERY_ALL = "select " + c_2.i(Column.class, "Company") + " from [Company] order by [Key] limit 1";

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
        return new String[]{((CompanyConfigSettings) item).getDmoCompanyId()};
    }

    /** Column names of the [Company] table. */
    public enum Column {
        Key, DmoCompanyName, CompanyId, DmoUsername, DmoPasswordEncrypt, DailyLogStartTime, LogPurgeDayCount, EobrSleepModeMinutes, EobrDataCollectionRateSeconds, AllowDriversCompleteDVIR, GeneratePreTripDVIRWithDefectAlert, ActivationCode, DriverStartDistance, DriverStopMinutes, MaxAcceptableSpeed, MaxAcceptableTach, HardBrakeDecelerationSpeed, MultipleUsersAllowed, DriveStartSpeed, MandateDrivingStopTimeMinutes, IsSelralinEnabled, IsMotionPictureEnabled, IsAutoAssignUnIdentifiedEvents, IsVideoIntegrationEnabled
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        CompanyConfigSettings value = (CompanyConfigSettings) item;
        ContentValues values = new ContentValues();
        c_2.p(values, Column.DmoCompanyName, value.getDmoCompanyName());
        c_2.p(values, Column.CompanyId, value.getDmoCompanyId());
        c_2.p(values, Column.DmoUsername, value.getDmoUsername());
        c_2.p(values, Column.DmoPasswordEncrypt, value.getDmoPasswordEncrypt());
        c_2.p(values, Column.DailyLogStartTime, value.getDailyLogStartTime());
        c_2.p(values, Column.LogPurgeDayCount, value.getLogPurgeDayCount());
        c_2.p(values, Column.EobrSleepModeMinutes, value.getEobrSleepModeMinutes());
        c_2.p(values, Column.EobrDataCollectionRateSeconds, value.getEobrDataCollectionRateSeconds());
        c_2.s(values, Column.AllowDriversCompleteDVIR, value.getAllowDriversCompleteDVIR());
        c_2.s(values, Column.GeneratePreTripDVIRWithDefectAlert, value.getGeneratePreTripDVIRWithDefectAlert());
        c_2.p(values, Column.ActivationCode, value.getActivationCode());
        c_2.p(values, Column.DriverStartDistance, value.getDriverStartDistance());
        c_2.p(values, Column.DriverStopMinutes, value.getDriverStopMinutes());
        c_2.p(values, Column.MaxAcceptableSpeed, value.getMaxAcceptableSpeed());
        c_2.p(values, Column.MaxAcceptableTach, value.getMaxAcceptableTach());
        c_2.p(values, Column.HardBrakeDecelerationSpeed, value.getHardBrakeDecelerationSpeed());
        c_2.s(values, Column.MultipleUsersAllowed, value.getMultipleUsersAllowed());
        c_2.n(values, Column.DriveStartSpeed, value.getDriveStartSpeed());
        c_2.n(values, Column.MandateDrivingStopTimeMinutes, value.getMandateDrivingStopTimeMinutes());
        c_2.s(values, Column.IsSelralinEnabled, value.getIsSelralinEnabled());
        c_2.s(values, Column.IsMotionPictureEnabled, value.getIsMotionPictureEnabled());
        c_2.s(values, Column.IsAutoAssignUnIdentifiedEvents, value.getIsAutoAssignUnIdentifiedEvents());
        c_2.s(values, Column.IsVideoIntegrationEnabled, value.getIsVideoIntegrationEnabled());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        CompanyConfigSettings value = newInstance();
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setDmoCompanyName(c_2.B(cursor, Column.DmoCompanyName, null));
        value.setDmoCompanyId(c_2.B(cursor, Column.CompanyId, null));
        value.setDmoUsername(c_2.B(cursor, Column.DmoUsername, null));
        value.setDmoPasswordEncrypt(c_2.B(cursor, Column.DmoPasswordEncrypt, null));
        value.setDailyLogStartTime(c_2.B(cursor, Column.DailyLogStartTime, null));
        value.setLogPurgeDayCount(c_2.y(cursor, Column.LogPurgeDayCount));
        value.setEobrSleepModeMinutes(c_2.y(cursor, Column.EobrSleepModeMinutes));
        value.setEobrDataCollectionRateSeconds(c_2.y(cursor, Column.EobrDataCollectionRateSeconds));
        value.setAllowDriversCompleteDVIR(c_2.F(cursor, Column.AllowDriversCompleteDVIR, false));
        value.setGeneratePreTripDVIRWithDefectAlert(c_2.F(cursor, Column.GeneratePreTripDVIRWithDefectAlert, false));
        value.setActivationCode(c_2.B(cursor, Column.ActivationCode, null));
        value.setDriverStartDistance(c_2.x(cursor, Column.DriverStartDistance));
        value.setDriverStopMinutes(c_2.y(cursor, Column.DriverStopMinutes));
        value.setMaxAcceptableSpeed(c_2.x(cursor, Column.MaxAcceptableSpeed));
        value.setMaxAcceptableTach(c_2.y(cursor, Column.MaxAcceptableTach));
        value.setHardBrakeDecelerationSpeed(c_2.x(cursor, Column.HardBrakeDecelerationSpeed));
        value.setMultipleUsersAllowed(c_2.F(cursor, Column.MultipleUsersAllowed, false));
        value.setDriveStartSpeed(c_2.u(cursor, Column.DriveStartSpeed, 0));
        value.setMandateDrivingStopTimeMinutes(c_2.u(cursor, Column.MandateDrivingStopTimeMinutes, 0));
        value.setIsSelralinEnabled(c_2.F(cursor, Column.IsSelralinEnabled, false));
        value.setIsMotionPictureEnabled(c_2.F(cursor, Column.IsMotionPictureEnabled, false));
        value.setIsAutoAssignUnIdentifiedEvents(c_2.F(cursor, Column.IsAutoAssignUnIdentifiedEvents, false));
        value.setIsVideoIntegrationEnabled(c_2.F(cursor, Column.IsVideoIntegrationEnabled, false));
        return value;
    }

}
