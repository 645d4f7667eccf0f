/*
 * Maps EobrConfiguration objects to rows of the EobrConfiguration table and back, with rows keyed
 * by ELD serial number. toContentValues writes every column except Key, and fromCursor reads them
 * all. The date columns are written and read with the same DB_DATE_TIME_FORMAT, so stored text
 * parses back. getKeyQuery and getKeyArgs locate a stored configuration by its SerialNumber. The
 * query constants let callers select by serial, by unit, or by the ELD of a driver's latest event.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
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
    /**
     * Every query below starts from this column list, which is built from the Column constants, so
     * a constant added to Column is selected by all of them.
     */
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "EobrConfiguration") + " from [EobrConfiguration]";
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
        // Leaves id null.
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

    /**
     * Turns a NULL column into 0. For example, a row whose ClockSyncOffset is NULL reads back with
     * an offset of 0, the same as a stored 0.
     */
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
        // fromCursor takes the same format, so dates written here parse back there.
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        ColumnValues.put(values, Column.SerialNumber, value.getSerialNumber());
        ColumnValues.put(values, Column.TractorNumber, value.getTractorNumber());
        ColumnValues.put(values, Column.Vin, value.getVin());
        ColumnValues.putFloat(values, Column.DashboardOdometer, value.getDashboardOdometer());
        ColumnValues.putFloat(values, Column.EobrOdometer, value.getEobrOdometer());
        ColumnValues.putInt(values, Column.DataCollectionRate, value.getDataCollectionRate());
        ColumnValues.put(values, Column.FirmwareVersion, value.getFirmwareVersion());
        ColumnValues.putFloat(values, Column.HardBrakeThreshold, value.getHardBrakeThreshold());
        ColumnValues.putInt(values, Column.Generation, value.getGeneration());
        ColumnValues.putDate(values, Column.OdometerCalibrationDate, value.getOdometerCalibrationDate(), format);
        ColumnValues.putInt(values, Column.SleepModeMinutes, value.getSleepModeMinutes());
        ColumnValues.putFloat(values, Column.SpeedometerThreshold, value.getSpeedometerThreshold());
        ColumnValues.putInt(values, Column.TachometerThreshold, value.getTachometerThreshold());
        ColumnValues.putLong(values, Column.ClockSyncOffset, value.getClockSyncOffset());
        // Only ClockSyncDateUtc goes through putDateTime and is read with getDateTime. The other
        // date columns use putDate and getDate, and each writer must stay paired with its reader.
        ColumnValues.putDateTime(values, Column.ClockSyncDateUtc, value.getClockSyncDateUtc(), format);
        ColumnValues.putDate(values, Column.LastEobrTimeReferenceUtc, value.getLastEobrTimeReferenceUtc(), format);
        // Read back with getIntOrNull, so an absent sequence number stays null instead of becoming
        // 0.
        ColumnValues.put(values, Column.LastUnidentifiedEventSequenceIdNumber, value.getLastUnidentifiedEventSequenceIdNumber());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EobrConfiguration value = newInstance();
        DateFormat format = DateFormats.DB_DATE_TIME_FORMAT;
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setSerialNumber(ColumnValues.getString(cursor, Column.SerialNumber, null));
        value.setTractorNumber(ColumnValues.getString(cursor, Column.TractorNumber, null));
        value.setVin(ColumnValues.getString(cursor, Column.Vin, null));
        // A NULL numeric column reads back as 0, here and in the other getFloat and getInt calls
        // below.
        value.setDashboardOdometer(ColumnValues.getFloat(cursor, Column.DashboardOdometer, 0f));
        value.setEobrOdometer(ColumnValues.getFloat(cursor, Column.EobrOdometer, 0f));
        value.setDataCollectionRate(ColumnValues.getInt(cursor, Column.DataCollectionRate, 0));
        value.setFirmwareVersion(ColumnValues.getString(cursor, Column.FirmwareVersion, null));
        value.setHardBrakeThreshold(ColumnValues.getFloat(cursor, Column.HardBrakeThreshold, 0f));
        value.setGeneration(ColumnValues.getInt(cursor, Column.Generation, 0));
        value.setOdometerCalibrationDate(ColumnValues.getDate(cursor, Column.OdometerCalibrationDate, format));
        value.setSleepModeMinutes(ColumnValues.getInt(cursor, Column.SleepModeMinutes, 0));
        value.setSpeedometerThreshold(ColumnValues.getFloat(cursor, Column.SpeedometerThreshold, 0f));
        value.setTachometerThreshold(ColumnValues.getInt(cursor, Column.TachometerThreshold, 0));
        value.setClockSyncOffset(longOrZero(ColumnValues.getLongOrNull(cursor, Column.ClockSyncOffset)));
        value.setClockSyncDateUtc(ColumnValues.getDateTime(cursor, Column.ClockSyncDateUtc, format));
        value.setLastEobrTimeReferenceUtc(ColumnValues.getDate(cursor, Column.LastEobrTimeReferenceUtc, format));
        value.setLastUnidentifiedEventSequenceIdNumber(ColumnValues.getIntOrNull(cursor, Column.LastUnidentifiedEventSequenceIdNumber));
        return value;
    }

}
