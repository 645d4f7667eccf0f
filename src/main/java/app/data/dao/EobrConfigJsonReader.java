package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
import app.data.compliance.Repository;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.ProxyBase;
import java.text.DateFormat;

/**
 * DAO of the [EobrConfiguration] table: the configuration of each ELD device (SerialNumber) and the
 * unit (TractorNumber) it is installed in.
 */
public final class EobrConfigJsonReader extends Repository<EobrConfiguration> {
    private static final String SELECT = "select " + c_2.i(Column.class, "EobrConfiguration") + " from [EobrConfiguration]";
    /** No args: every stored configuration. */
    public static final String SELECT_ALL_QUERY = SELECT + " order by [SerialNumber]";
    /** Args: ELD serial number. */
    public static final String byIdQuery = SELECT + " where [SerialNumber] = ?";
    /** Args: unit (tractor) number. */
    public static final String SELECT_BY_UNIT_ID = SELECT + " where [TractorNumber] = ? order by [Key] desc";
    /** Args: the driver's [User] key: the configuration of the ELD of the driver's latest event. */
    public static final String SELECT_FOR_DRIVER = SELECT + " where [SerialNumber] = (select e.[EobrSerialNumber]"
            + " from [EmployeeLogEldEvent] e inner join [EmployeeLog] l on e.[LogKey] = l.[Key]"
            + " where l.[UserKey] = ? and e.[EobrSerialNumber] is not null order by e.[EventDateTime] desc limit 1)";

    /** The device (serial number or unit id) the reader was made for. */
    public final String id;

    public EobrConfigJsonReader() {
        this(null);
    }

    public EobrConfigJsonReader(String id) {
        super(EobrConfiguration.class);
        this.id = id;
        this.tableName = "EobrConfiguration";
    }

    @Override
    public String getSelectQuery() {
        return SELECT_ALL_QUERY;
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [EobrConfiguration] where [SerialNumber] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{((EobrConfiguration) item).getSerialNumber()};
    }

    private static long longOrZero(Long value) {
        return value == null ? 0L : value;
    }

    /** Column names of the [EobrConfiguration] table. */
    public enum Column {
        Key, SerialNumber, TractorNumber, Vin, DashboardOdometer, EobrOdometer, DataCollectionRate, FirmwareVersion, HardBrakeThreshold, Generation, OdometerCalibrationDate, SleepModeMinutes, SpeedometerThreshold, TachometerThreshold, ClockSyncOffset, ClockSyncDateUtc, LastEobrTimeReferenceUtc, LastUnidentifiedEventSequenceIdNumber
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EobrConfiguration value = (EobrConfiguration) item;
        ContentValues values = new ContentValues();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        c_2.p(values, Column.SerialNumber, value.getSerialNumber());
        c_2.p(values, Column.TractorNumber, value.getTractorNumber());
        c_2.p(values, Column.Vin, value.getVin());
        c_2.m(values, Column.DashboardOdometer, value.getDashboardOdometer());
        c_2.m(values, Column.EobrOdometer, value.getEobrOdometer());
        c_2.n(values, Column.DataCollectionRate, value.getDataCollectionRate());
        c_2.p(values, Column.FirmwareVersion, value.getFirmwareVersion());
        c_2.m(values, Column.HardBrakeThreshold, value.getHardBrakeThreshold());
        c_2.n(values, Column.Generation, value.getGeneration());
        c_2.q(values, Column.OdometerCalibrationDate, value.getOdometerCalibrationDate(), format);
        c_2.n(values, Column.SleepModeMinutes, value.getSleepModeMinutes());
        c_2.m(values, Column.SpeedometerThreshold, value.getSpeedometerThreshold());
        c_2.n(values, Column.TachometerThreshold, value.getTachometerThreshold());
        c_2.o(values, Column.ClockSyncOffset, value.getClockSyncOffset());
        c_2.r(values, Column.ClockSyncDateUtc, value.getClockSyncDateUtc(), format);
        c_2.q(values, Column.LastEobrTimeReferenceUtc, value.getLastEobrTimeReferenceUtc(), format);
        c_2.p(values, Column.LastUnidentifiedEventSequenceIdNumber, value.getLastUnidentifiedEventSequenceIdNumber());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EobrConfiguration value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setSerialNumber(c_2.B(cursor, Column.SerialNumber, null));
        value.setTractorNumber(c_2.B(cursor, Column.TractorNumber, null));
        value.setVin(c_2.B(cursor, Column.Vin, null));
        value.setDashboardOdometer(c_2.t(cursor, Column.DashboardOdometer, 0f));
        value.setEobrOdometer(c_2.t(cursor, Column.EobrOdometer, 0f));
        value.setDataCollectionRate(c_2.u(cursor, Column.DataCollectionRate, 0));
        value.setFirmwareVersion(c_2.B(cursor, Column.FirmwareVersion, null));
        value.setHardBrakeThreshold(c_2.t(cursor, Column.HardBrakeThreshold, 0f));
        value.setGeneration(c_2.u(cursor, Column.Generation, 0));
        value.setOdometerCalibrationDate(c_2.C(cursor, Column.OdometerCalibrationDate, format));
        value.setSleepModeMinutes(c_2.u(cursor, Column.SleepModeMinutes, 0));
        value.setSpeedometerThreshold(c_2.t(cursor, Column.SpeedometerThreshold, 0f));
        value.setTachometerThreshold(c_2.u(cursor, Column.TachometerThreshold, 0));
        value.setClockSyncOffset(longOrZero(c_2.z(cursor, Column.ClockSyncOffset)));
        value.setClockSyncDateUtc(c_2.D(cursor, Column.ClockSyncDateUtc, format));
        value.setLastEobrTimeReferenceUtc(c_2.C(cursor, Column.LastEobrTimeReferenceUtc, format));
        value.setLastUnidentifiedEventSequenceIdNumber(c_2.y(cursor, Column.LastUnidentifiedEventSequenceIdNumber));
        return value;
    }

}
