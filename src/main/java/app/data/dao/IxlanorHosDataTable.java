package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.view.menu.c_2;

import app.data.compliance.EmployeeLogDataProxy;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * Maps IxlanorHOSData entities to rows of the IxlanorHOSData table and back. Every ProxyBase passed in
 * must be a IxlanorHOSData, or the casts below throw ClassCastException.
 */
public final class IxlanorHosDataTable extends EmployeeLogDataProxy<IxlanorHOSData> {

    public IxlanorHosDataTable() {
        super(IxlanorHOSData.class);
        // This must stay equal to the table name written literally in the queries below, because
        // they do not read this field.
        this.tableName = "IxlanorHOSData";
    }

    /**
     * Each string is the SQL column name, and toString returns it so a constant can stand wherever
     * a column name string is expected. Changing a constant's string changes the column it reads
     * and writes.
     */
    public enum Column {
        Key("Key"),

        DateCreated("DateCreated"),
        Latitude("Latitude"),
        Longitude("Longitude"),
        VbusSpeed("VbusSpeed"),
        GpsSatellites("GpsSatellites"),
        GpsLock("GpsLock"),
        Vin("Vin"),
        Rpm("Rpm"),
        BootCount("BootCount"),
        VbusOdoTotal("VbusOdoTotal"),
        VbusOdoTrip("VbusOdoTrip"),
        BestTime("BestTime"),
        BestTimeSource("BestTimeSource"),
        BestTimeOffset("BestTimeOffset"),

        EngineHours("EngineHours"),
        DriverID("DriverID"),
        JbusOmiOdo("JbusOmiOdo"),
        JbusPbmiOdo("JbusPbmiOdo"),
        JbusTripOdo("JbusTripOdo"),
        JbusEngineHours("JbusEngineHours"),

        UdrDeviceUptime("UdrDeviceUptime"),
        UdrSeqNum("UdrSeqNum"),
        SerialNumber("SerialNumber"),
        IsProcessed("IsProcessed"),
        TripEngineHoursInSeconds("TripEngineHoursInSeconds"),
        TripOdometerInMeters("TripOdometerInMeters"),
        Uncertainty("Uncertainty"),
        IsSynthetic("IsSynthetic"),
        Qual("Qual"),
        HorizAcc("HorizAcc"),
        PbmiOdo("PbmiOdo"),
        MpgExpMovingAvg("MpgExpMovingAvg"),
        MpgCumMovingAvg("MpgCumMovingAvg"),
        MpgTripMovingAvg("MpgTripMovingAvg"),
        GpsPdop("GpsPdop"),
        GpsOdoTotal("GpsOdoTotal"),
        GpsOdoTrip("GpsOdoTrip"),
        BusType("BusType");
        public final String columnName;

        Column(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public String toString() {
            return this.columnName;
        }
    }

    /**
     * Returns the row with the highest Key among rows with no UdrSeqNum and Uncertainty 0. No
     * SerialNumber filter is applied, so it searches across all devices.
     */
    public static final String SELECT_LATEST_CERTAIN = "SELECT "
            + c_2.i(Column.class, "IxlanorHOSData")
            + " FROM [IxlanorHOSData] WHERE UdrSeqNum IS NULL AND Uncertainty = 0 ORDER BY Key DESC LIMIT 1";

    @Override
    public String[] getKeyArgs(ProxyBase data) {
        // Yields exactly one argument, the primary key as a decimal string, to bind the single ?
        // in getKeyQuery.
        return new String[]{Long.toString(((IxlanorHOSData) data).getPrimaryKey())};
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [IxlanorHOSData] where Key=?";
    }

    @Override
    public ContentValues toContentValues(ProxyBase data) {
        IxlanorHOSData map = (IxlanorHOSData) data;
        ContentValues contentValues = new ContentValues();

        // DateCreated is stamped with the device time on each conversion rather than taken from
        // the entity, and fromCursor never reads it back. Key is not written here, so the row key
        // is left to the database.
        c_2.r(contentValues, Column.DateCreated, ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime(), DateFormats.DATE_FORMAT);
        c_2.p(contentValues, Column.Latitude, map.getLatitude());
        c_2.p(contentValues, Column.Longitude, map.getLongitude());
        c_2.p(contentValues, Column.VbusSpeed, map.getVbusSpeed());
        c_2.p(contentValues, Column.GpsSatellites, map.getGpsSatellites());
        c_2.p(contentValues, Column.GpsLock, map.getGpsLock());
        c_2.p(contentValues, Column.Vin, map.getVin());
        c_2.p(contentValues, Column.Rpm, map.getRpm());
        c_2.p(contentValues, Column.BootCount, map.getBootCount());
        c_2.p(contentValues, Column.VbusOdoTotal, map.getVbusOdoTotal());
        c_2.p(contentValues, Column.VbusOdoTrip, map.getVbusOdoTrip());
        c_2.p(contentValues, Column.BestTime, map.getBestTime());
        c_2.p(contentValues, Column.BestTimeSource, map.getBestTimeSource());
        c_2.p(contentValues, Column.BestTimeOffset, map.getBestTimeOffset());
        c_2.p(contentValues, Column.EngineHours, map.getEngineHours());
        c_2.p(contentValues, Column.DriverID, map.getDriverID());
        c_2.p(contentValues, Column.JbusOmiOdo, map.getJbusOmiOdo());
        c_2.p(contentValues, Column.JbusPbmiOdo, map.getJbusPbmiOdo());
        c_2.p(contentValues, Column.JbusTripOdo, map.getJbusTripOdo());
        c_2.p(contentValues, Column.JbusEngineHours, map.getJbusEngineHours());
        c_2.p(contentValues, Column.UdrDeviceUptime, map.getUdrDeviceUptime());
        c_2.p(contentValues, Column.UdrSeqNum, map.getUdrSeqNum());
        c_2.n(contentValues, Column.SerialNumber, map.getSerialNumber());
        c_2.s(contentValues, Column.IsProcessed, map.isProcessed());
        c_2.p(contentValues, Column.TripEngineHoursInSeconds,map.getTripEngineHoursInSeconds());
        c_2.p(contentValues, Column.TripOdometerInMeters,map.getTripOdometerInMeters());
        c_2.p(contentValues, Column.Uncertainty,map.getUncertainty());
        c_2.s(contentValues, Column.IsSynthetic,map.isSynthetic());
        c_2.p(contentValues, Column.Qual,map.getQual());
        c_2.p(contentValues, Column.HorizAcc,map.getHorizAcc());
        c_2.p(contentValues, Column.PbmiOdo,map.getPbmiOdo());
        c_2.p(contentValues, Column.MpgExpMovingAvg,map.getMpgExpMovingAvg());
        c_2.p(contentValues, Column.MpgCumMovingAvg,map.getMpgCumMovingAvg());
        c_2.p(contentValues, Column.MpgTripMovingAvg,map.getMpgTripMovingAvg());
        c_2.p(contentValues, Column.GpsPdop,map.getGpsPdop());
        c_2.p(contentValues, Column.GpsOdoTotal,map.getGpsOdoTotal());
        c_2.p(contentValues, Column.GpsOdoTrip,map.getGpsOdoTrip());
        c_2.p(contentValues, Column.TripEngineHoursInSeconds,map.getTripEngineHoursInSeconds());
        c_2.p(contentValues, Column.TripOdometerInMeters,map.getTripOdometerInMeters());
        c_2.p(contentValues, Column.Uncertainty,map.getUncertainty());
        c_2.p(contentValues, Column.BusType,map.getBusType());

        return contentValues;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        IxlanorHOSData map = newInstance();

        // Key is read back here even though toContentValues never writes it.
        map.setPrimaryKey(c_2.v(cursor, Column.Key));

        map.setLatitude(c_2.y(cursor, Column.Latitude));
        map.setLongitude(c_2.y(cursor, Column.Longitude));
        map.setVbusSpeed(c_2.y(cursor, Column.VbusSpeed));
        map.setGpsSatellites(c_2.A(cursor, Column.GpsSatellites));
        map.setGpsLock(c_2.A(cursor, Column.GpsLock));
        map.setVin(c_2.B(cursor, Column.Vin, null));
        map.setRpm(c_2.y(cursor, Column.Rpm));
        map.setBootCount(c_2.y(cursor, Column.BootCount));
        map.setVbusOdoTotal(c_2.z(cursor, Column.VbusOdoTotal));
        map.setVbusOdoTrip(c_2.z(cursor, Column.VbusOdoTrip));
        map.setBestTime(c_2.z(cursor, Column.BestTime));
        map.setBestTimeSource(c_2.A(cursor, Column.BestTimeSource));
        map.setBestTimeOffset(c_2.z(cursor, Column.BestTimeOffset));
        map.setEngineHours(c_2.z(cursor, Column.EngineHours));
        map.setDriverID(c_2.z(cursor, Column.DriverID));
        map.setJbusOmiOdo(c_2.z(cursor, Column.JbusOmiOdo));
        map.setJbusPbmiOdo(c_2.z(cursor, Column.JbusPbmiOdo));
        map.setJbusTripOdo(c_2.z(cursor, Column.JbusTripOdo));
        map.setJbusEngineHours(c_2.z(cursor, Column.JbusEngineHours));
        map.setUdrDeviceUptime(c_2.z(cursor, Column.UdrDeviceUptime));
        map.setUdrSeqNum(c_2.z(cursor, Column.UdrSeqNum));
        map.setSerialNumber(c_2.u(cursor, Column.SerialNumber, 0));
        map.setProcessed(c_2.F(cursor, Column.IsProcessed, false));
        map.setTripEngineHoursInSeconds(c_2.z(cursor, Column.TripEngineHoursInSeconds));
        map.setTripOdometerInMeters(c_2.z(cursor, Column.TripOdometerInMeters));
        map.setUncertainty(c_2.x(cursor, Column.Uncertainty));
        map.setSynthetic(c_2.F(cursor, Column.IsSynthetic, false ));
        map.setQual(c_2.y(cursor, Column.Qual));
        map.setHorizAcc(c_2.A(cursor, Column.HorizAcc));
        map.setPbmiOdo(c_2.x(cursor, Column.PbmiOdo));
        map.setMpgExpMovingAvg(c_2.y(cursor, Column.MpgExpMovingAvg));
        map.setMpgCumMovingAvg(c_2.y(cursor, Column.MpgCumMovingAvg));
        map.setMpgTripMovingAvg(c_2.y(cursor, Column.MpgTripMovingAvg));
        map.setGpsPdop(c_2.A(cursor, Column.GpsPdop));
        map.setGpsOdoTotal(c_2.z(cursor, Column.GpsOdoTotal));
        map.setGpsOdoTrip(c_2.z(cursor, Column.GpsOdoTrip));
        map.setTripEngineHoursInSeconds(c_2.z(cursor, Column.TripEngineHoursInSeconds));
        map.setTripOdometerInMeters(c_2.z(cursor, Column.TripOdometerInMeters));
        map.setUncertainty(c_2.x(cursor, Column.Uncertainty));
        map.setBusType(c_2.y(cursor, Column.BusType));

        return map;
    }

    public static final String SELECT_BY_KEY = "select "
            + c_2.i(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where Key=?";

    /**
     * Bind SerialNumber first, then Key.
     */
    public static final String SELECT_BY_KEY_AND_SERIAL = "select "
            + c_2.i(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where SerialNumber=? and Key=?";

    /**
     * Ordered by BestTime rather than Key, so the result is the row with the latest device time,
     * which need not be the last one stored. Rows with a UdrSeqNum are excluded here and in the
     * other queries that test UdrSeqNum IS NULL.
     */
    public static final String SELECT_LATEST = "select "
            + c_2.i(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where SerialNumber=? and UdrSeqNum IS NULL order by BestTime desc limit 1";

    /**
     * The lower bound is inclusive. Bind SerialNumber, then the earliest BestTime.
     */
    public static final String SELECT_FROM_TIME_FIRST = "select "
            + c_2.i(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where SerialNumber=? and BestTime>=? and UdrSeqNum IS NULL order by BestTime asc limit 1";

    /**
     * Unlike the queries that take only the first row, this one also returns rows that carry a
     * UdrSeqNum.
     */
    public static final String SELECT_FROM_TIME_ALL = "select "
            + c_2.i(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where SerialNumber=? and BestTime >=? order by BestTime asc";

    public static final String SELECT_FROM_TIME_UNPROCESSED_FIRST = "select "
        + c_2.i(Column.class, "IxlanorHOSData")
        + " from [IxlanorHOSData] where SerialNumber=? and BestTime>=? and UdrSeqNum IS NULL order by BestTime asc limit 1";

    /**
     * SQLite matches column names case-insensitively, so isProcessed here refers to the
     * IsProcessed column.
     */
    public static final String SELECT_UNPROCESSED_FIRST = "select "
        + c_2.i(Column.class, "IxlanorHOSData")
        + " from [IxlanorHOSData] where SerialNumber=? and UdrSeqNum IS NULL and isProcessed=0 order by BestTime asc limit 1";

    public static final String SELECT_UNPROCESSED_ALL = "select "
        + c_2.i(Column.class, "IxlanorHOSData")
        + " from [IxlanorHOSData] where SerialNumber=? and UdrSeqNum IS NULL and isProcessed=0 order by BestTime asc";

    /**
     * This is the counterpart of SELECT_UNPROCESSED_FIRST for rows that do carry a UdrSeqNum.
     */
    public static final String SELECT_UDR_UNPROCESSED_FIRST = "select "
        + c_2.i(Column.class, "IxlanorHOSData")
        + " from [IxlanorHOSData] where SerialNumber=? and UdrSeqNum IS NOT NULL and isProcessed=0 order by BestTime asc limit 1";

    /**
     * Both bounds are inclusive. Bind SerialNumber, then the start BestTime, then the end
     * BestTime. Rows with and without a UdrSeqNum are returned alike.
     */
    public static final String SELECT_TIME_RANGE = "SELECT "
            + c_2.i(Column.class, "IxlanorHOSData")
            + " FROM [IxlanorHOSData] WHERE SerialNumber=? AND BestTime>=? AND BestTime<=? ORDER BY BestTime ASC";

    /**
     * The newest live row (no UdrSeqNum) taken with a valid position, i.e. uncertainty 0.
     */
    public static final String LAST_RECORD_QUERY = "select "
            + c_2.i(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where UdrSeqNum IS NULL and Uncertainty=0 order by BestTime desc limit 1";
}
