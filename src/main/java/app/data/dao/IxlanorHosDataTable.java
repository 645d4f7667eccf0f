/*
 * Converts device records of type IxlanorHOSData into SQLite ContentValues and back from a Cursor,
 * and holds the SQL used to read them. The Column enum names every column, and its constants feed
 * the SELECT lists built by ColumnValues.selectColumns, so the enum, toContentValues and
 * fromCursor must change together. The superclass is given the entity class and the table name.
 * getKeyQuery and getKeyArgs work as a pair to find one row by primary key. Most queries filter on
 * SerialNumber, split rows by whether UdrSeqNum is null and order by BestTime.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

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

    /**
     * Passes the entity class to EmployeeLogDataProxy, which the newInstance call in fromCursor
     * relies on to build empty records.
     */
    public IxlanorHosDataTable() {
        super(IxlanorHOSData.class);
        // This must match the table name written literally into every SQL string below, since
        // those strings do not read this field.
        this.tableName = "IxlanorHOSData";
    }

    /**
     * Lists the table's columns. Each SELECT list is generated from this enum, so a constant added
     * here shows up in every query and also needs a matching put and read below.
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
        /**
         * Holds the SQL column name, which is the same text as the constant's name.
         */
        public final String columnName;

        Column(String columnName) {
            this.columnName = columnName;
        }

        /**
         * Returns the column name rather than anything else, so a constant concatenated into a
         * string yields the bare SQL identifier.
         */
        @Override
        public String toString() {
            return this.columnName;
        }
    }

    /**
     * Takes the single row with the highest Key that has no UdrSeqNum and an Uncertainty of
     * exactly 0, across all serial numbers. Because it orders by insertion key and not BestTime,
     * it can return a different row than LAST_RECORD_QUERY.
     */
    public static final String SELECT_LATEST_CERTAIN = "SELECT "
            + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
            + " FROM [IxlanorHOSData] WHERE UdrSeqNum IS NULL AND Uncertainty = 0 ORDER BY Key DESC LIMIT 1";

    /**
     * Supplies the one argument for the "?" in getKeyQuery. For example, a primary key of 42 gives
     * the array {"42"}.
     */
    @Override
    public String[] getKeyArgs(ProxyBase data) {
        return new String[]{Long.toString(((IxlanorHOSData) data).getPrimaryKey())};
    }

    /**
     * Selects only the Key column, so it tests whether a row with that key exists without loading
     * the other columns.
     */
    @Override
    public String getKeyQuery() {
        return "select [Key] from [IxlanorHOSData] where Key=?";
    }

    /**
     * Builds the values for an insert or update. No Key entry is put, so this map never sets or
     * changes the primary key.
     */
    @Override
    public ContentValues toContentValues(ProxyBase data) {
        IxlanorHOSData map = (IxlanorHOSData) data;
        ContentValues contentValues = new ContentValues();

        // DateCreated comes from DeviceTimeKeeper's current time when this method runs, not from
        // the entity, so each call writes the time of that call in DateFormats.DATE_FORMAT.
        ColumnValues.putDateTime(contentValues, Column.DateCreated, ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime(), DateFormats.DATE_FORMAT);
        ColumnValues.put(contentValues, Column.Latitude, map.getLatitude());
        ColumnValues.put(contentValues, Column.Longitude, map.getLongitude());
        ColumnValues.put(contentValues, Column.VbusSpeed, map.getVbusSpeed());
        ColumnValues.put(contentValues, Column.GpsSatellites, map.getGpsSatellites());
        ColumnValues.put(contentValues, Column.GpsLock, map.getGpsLock());
        ColumnValues.put(contentValues, Column.Vin, map.getVin());
        ColumnValues.put(contentValues, Column.Rpm, map.getRpm());
        ColumnValues.put(contentValues, Column.BootCount, map.getBootCount());
        ColumnValues.put(contentValues, Column.VbusOdoTotal, map.getVbusOdoTotal());
        ColumnValues.put(contentValues, Column.VbusOdoTrip, map.getVbusOdoTrip());
        ColumnValues.put(contentValues, Column.BestTime, map.getBestTime());
        ColumnValues.put(contentValues, Column.BestTimeSource, map.getBestTimeSource());
        ColumnValues.put(contentValues, Column.BestTimeOffset, map.getBestTimeOffset());
        ColumnValues.put(contentValues, Column.EngineHours, map.getEngineHours());
        ColumnValues.put(contentValues, Column.DriverID, map.getDriverID());
        ColumnValues.put(contentValues, Column.JbusOmiOdo, map.getJbusOmiOdo());
        ColumnValues.put(contentValues, Column.JbusPbmiOdo, map.getJbusPbmiOdo());
        ColumnValues.put(contentValues, Column.JbusTripOdo, map.getJbusTripOdo());
        ColumnValues.put(contentValues, Column.JbusEngineHours, map.getJbusEngineHours());
        ColumnValues.put(contentValues, Column.UdrDeviceUptime, map.getUdrDeviceUptime());
        // UdrSeqNum is passed through even when null. The queries below use whether it is null to
        // tell the two kinds of rows apart.
        ColumnValues.put(contentValues, Column.UdrSeqNum, map.getUdrSeqNum());
        // SerialNumber goes through putInt, unlike the other fields. The queries bind it as the
        // first "?".
        ColumnValues.putInt(contentValues, Column.SerialNumber, map.getSerialNumber());
        // The queries below test IsProcessed against 0, so they depend on how putBoolean stores
        // false.
        ColumnValues.putBoolean(contentValues, Column.IsProcessed, map.isProcessed());
        ColumnValues.put(contentValues, Column.TripEngineHoursInSeconds,map.getTripEngineHoursInSeconds());
        ColumnValues.put(contentValues, Column.TripOdometerInMeters,map.getTripOdometerInMeters());
        ColumnValues.put(contentValues, Column.Uncertainty,map.getUncertainty());
        ColumnValues.putBoolean(contentValues, Column.IsSynthetic,map.isSynthetic());
        ColumnValues.put(contentValues, Column.Qual,map.getQual());
        ColumnValues.put(contentValues, Column.HorizAcc,map.getHorizAcc());
        ColumnValues.put(contentValues, Column.PbmiOdo,map.getPbmiOdo());
        ColumnValues.put(contentValues, Column.MpgExpMovingAvg,map.getMpgExpMovingAvg());
        ColumnValues.put(contentValues, Column.MpgCumMovingAvg,map.getMpgCumMovingAvg());
        ColumnValues.put(contentValues, Column.MpgTripMovingAvg,map.getMpgTripMovingAvg());
        ColumnValues.put(contentValues, Column.GpsPdop,map.getGpsPdop());
        ColumnValues.put(contentValues, Column.GpsOdoTotal,map.getGpsOdoTotal());
        ColumnValues.put(contentValues, Column.GpsOdoTrip,map.getGpsOdoTrip());
        ColumnValues.put(contentValues, Column.TripEngineHoursInSeconds,map.getTripEngineHoursInSeconds());
        ColumnValues.put(contentValues, Column.TripOdometerInMeters,map.getTripOdometerInMeters());
        ColumnValues.put(contentValues, Column.Uncertainty,map.getUncertainty());
        ColumnValues.put(contentValues, Column.BusType,map.getBusType());

        return contentValues;
    }

    /**
     * Rebuilds an entity from the current cursor row. The cursor must include every Column, as the
     * selectColumns-based queries do, and DateCreated is never read back.
     */
    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        IxlanorHOSData map = newInstance();

        // The primary key is restored here because toContentValues never writes it. getKeyArgs
        // depends on it.
        map.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));

        map.setLatitude(ColumnValues.getIntOrNull(cursor, Column.Latitude));
        map.setLongitude(ColumnValues.getIntOrNull(cursor, Column.Longitude));
        map.setVbusSpeed(ColumnValues.getIntOrNull(cursor, Column.VbusSpeed));
        map.setGpsSatellites(ColumnValues.getShortOrNull(cursor, Column.GpsSatellites));
        map.setGpsLock(ColumnValues.getShortOrNull(cursor, Column.GpsLock));
        // The Vin read passes null as its default.
        map.setVin(ColumnValues.getString(cursor, Column.Vin, null));
        map.setRpm(ColumnValues.getIntOrNull(cursor, Column.Rpm));
        map.setBootCount(ColumnValues.getIntOrNull(cursor, Column.BootCount));
        map.setVbusOdoTotal(ColumnValues.getLongOrNull(cursor, Column.VbusOdoTotal));
        map.setVbusOdoTrip(ColumnValues.getLongOrNull(cursor, Column.VbusOdoTrip));
        map.setBestTime(ColumnValues.getLongOrNull(cursor, Column.BestTime));
        map.setBestTimeSource(ColumnValues.getShortOrNull(cursor, Column.BestTimeSource));
        map.setBestTimeOffset(ColumnValues.getLongOrNull(cursor, Column.BestTimeOffset));
        map.setEngineHours(ColumnValues.getLongOrNull(cursor, Column.EngineHours));
        map.setDriverID(ColumnValues.getLongOrNull(cursor, Column.DriverID));
        map.setJbusOmiOdo(ColumnValues.getLongOrNull(cursor, Column.JbusOmiOdo));
        map.setJbusPbmiOdo(ColumnValues.getLongOrNull(cursor, Column.JbusPbmiOdo));
        map.setJbusTripOdo(ColumnValues.getLongOrNull(cursor, Column.JbusTripOdo));
        map.setJbusEngineHours(ColumnValues.getLongOrNull(cursor, Column.JbusEngineHours));
        map.setUdrDeviceUptime(ColumnValues.getLongOrNull(cursor, Column.UdrDeviceUptime));
        map.setUdrSeqNum(ColumnValues.getLongOrNull(cursor, Column.UdrSeqNum));
        // SerialNumber passes 0 as its default, and IsProcessed and IsSynthetic pass false. The
        // "OrNull" readers keep a missing value as null instead.
        map.setSerialNumber(ColumnValues.getInt(cursor, Column.SerialNumber, 0));
        map.setProcessed(ColumnValues.getBoolean(cursor, Column.IsProcessed, false));
        map.setTripEngineHoursInSeconds(ColumnValues.getLongOrNull(cursor, Column.TripEngineHoursInSeconds));
        map.setTripOdometerInMeters(ColumnValues.getLongOrNull(cursor, Column.TripOdometerInMeters));
        // Uncertainty is read as a Float, and the certainty queries match it only when it equals
        // 0.
        map.setUncertainty(ColumnValues.getFloatOrNull(cursor, Column.Uncertainty));
        map.setSynthetic(ColumnValues.getBoolean(cursor, Column.IsSynthetic, false ));
        map.setQual(ColumnValues.getIntOrNull(cursor, Column.Qual));
        map.setHorizAcc(ColumnValues.getShortOrNull(cursor, Column.HorizAcc));
        map.setPbmiOdo(ColumnValues.getFloatOrNull(cursor, Column.PbmiOdo));
        map.setMpgExpMovingAvg(ColumnValues.getIntOrNull(cursor, Column.MpgExpMovingAvg));
        map.setMpgCumMovingAvg(ColumnValues.getIntOrNull(cursor, Column.MpgCumMovingAvg));
        map.setMpgTripMovingAvg(ColumnValues.getIntOrNull(cursor, Column.MpgTripMovingAvg));
        map.setGpsPdop(ColumnValues.getShortOrNull(cursor, Column.GpsPdop));
        map.setGpsOdoTotal(ColumnValues.getLongOrNull(cursor, Column.GpsOdoTotal));
        map.setGpsOdoTrip(ColumnValues.getLongOrNull(cursor, Column.GpsOdoTrip));
        map.setTripEngineHoursInSeconds(ColumnValues.getLongOrNull(cursor, Column.TripEngineHoursInSeconds));
        map.setTripOdometerInMeters(ColumnValues.getLongOrNull(cursor, Column.TripOdometerInMeters));
        map.setUncertainty(ColumnValues.getFloatOrNull(cursor, Column.Uncertainty));
        map.setBusType(ColumnValues.getIntOrNull(cursor, Column.BusType));

        return map;
    }

    /**
     * Loads a full row by primary key. It takes the same single argument that getKeyArgs produces.
     */
    public static final String SELECT_BY_KEY = "select "
            + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where Key=?";

    /**
     * The arguments bind in SQL order, serial number first and then key. For example, {"7", "42"}
     * matches key 42 only if its SerialNumber is 7.
     */
    public static final String SELECT_BY_KEY_AND_SERIAL = "select "
            + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where SerialNumber=? and Key=?";

    /**
     * Picks the row with the newest BestTime for one serial number, among rows with no UdrSeqNum.
     */
    public static final String SELECT_LATEST = "select "
            + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where SerialNumber=? and UdrSeqNum IS NULL order by BestTime desc limit 1";

    /**
     * Finds the earliest row at or after a given BestTime for one serial, skipping rows that have
     * a UdrSeqNum. For example, with args {"7", "1000"} and BestTimes 900, 1000 and 1100, it
     * returns the row at 1000.
     */
    public static final String SELECT_FROM_TIME_FIRST = "select "
            + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where SerialNumber=? and BestTime>=? and UdrSeqNum IS NULL order by BestTime asc limit 1";

    /**
     * Unlike the other time queries, this one does not filter on UdrSeqNum, so rows with and
     * without a sequence number come back together, oldest BestTime first.
     */
    public static final String SELECT_FROM_TIME_ALL = "select "
            + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where SerialNumber=? and BestTime >=? order by BestTime asc";

    /**
     * Applies the same conditions and order as SELECT_FROM_TIME_FIRST. It does not test
     * IsProcessed.
     */
    public static final String SELECT_FROM_TIME_UNPROCESSED_FIRST = "select "
        + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
        + " from [IxlanorHOSData] where SerialNumber=? and BestTime>=? and UdrSeqNum IS NULL order by BestTime asc limit 1";

    /**
     * Returns the oldest row that has no UdrSeqNum and whose IsProcessed column holds 0. SQLite
     * matches the lowercase isProcessed to the IsProcessed column because identifiers are
     * case-insensitive.
     */
    public static final String SELECT_UNPROCESSED_FIRST = "select "
        + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
        + " from [IxlanorHOSData] where SerialNumber=? and UdrSeqNum IS NULL and isProcessed=0 order by BestTime asc limit 1";

    /**
     * Returns every row that SELECT_UNPROCESSED_FIRST would consider, in the same BestTime order,
     * rather than only the first.
     */
    public static final String SELECT_UNPROCESSED_ALL = "select "
        + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
        + " from [IxlanorHOSData] where SerialNumber=? and UdrSeqNum IS NULL and isProcessed=0 order by BestTime asc";

    /**
     * Does the same as SELECT_UNPROCESSED_FIRST, but for rows that do carry a UdrSeqNum.
     */
    public static final String SELECT_UDR_UNPROCESSED_FIRST = "select "
        + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
        + " from [IxlanorHOSData] where SerialNumber=? and UdrSeqNum IS NOT NULL and isProcessed=0 order by BestTime asc limit 1";

    /**
     * Both bounds are inclusive, and rows with or without a UdrSeqNum are included. For example,
     * {"7", "1000", "2000"} returns serial 7's rows with BestTime from 1000 to 2000 in ascending
     * order.
     */
    public static final String SELECT_TIME_RANGE = "SELECT "
            + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
            + " FROM [IxlanorHOSData] WHERE SerialNumber=? AND BestTime>=? AND BestTime<=? ORDER BY BestTime ASC";

    /**
     * The newest live row (no UdrSeqNum) taken with a valid position, i.e. uncertainty 0.
     */
    public static final String LAST_RECORD_QUERY = "select "
            + ColumnValues.selectColumns(Column.class, "IxlanorHOSData")
            + " from [IxlanorHOSData] where UdrSeqNum IS NULL and Uncertainty=0 order by BestTime desc limit 1";
}
