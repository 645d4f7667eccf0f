/*
 * Maps operating-zone event records between EmployeeLogEldEventOperatingZone proxy objects and
 * rows of the table of the same name, using Android ContentValues for writes and a Cursor for
 * reads. Before filling the values, toContentValues looks up an existing row by the natural key
 * (log key, event date-time, sequence number) and copies its key onto the record. It also gives
 * the record a fresh sequence number when it carries the -2 marker. The LogSession supplies the
 * date-time format used both to write and to read dates, and saves on every instance share one
 * lock.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.EmployeeLogDataProxy;
import app.peltevia.SequenceIdGenerator;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import app.logs.LogSession;
import app.util.RandomIdSource;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.ProxyBase;

public final class EventOperatingZoneDao extends EmployeeLogDataProxy {

	/**
	 * Every select string builds its column list from the Column enum, so a row it returns has the
	 * columns that fromCursor reads.
	 */
	public static final String selectByKeyQuery =
			"select " + ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventOperatingZone") +
					" from EmployeeLogEldEventOperatingZone where Key = ?";

	public static final String selectByLogKeyAndIdQuery =
			"select " + ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventOperatingZone") +
					" from EmployeeLogEldEventOperatingZone where LogKey = ? and EmployeeLogEldEventOperatingZoneId = ?";

	/**
	 * Matches the same three columns as getKeyQuery. Callers must pass EventDateTime as text in
	 * the context's date-time format, or it will not equal the stored value.
	 */
	public static final String selectByNaturalKeyQuery =
			"select " + ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventOperatingZone") +
					" from EmployeeLogEldEventOperatingZone where LogKey = ? and EventDateTime = ? and EventSequenceIdNumber = ?";

	public static final String selectByLogKeyQuery =
			"select " + ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventOperatingZone") + " from EmployeeLogEldEventOperatingZone where LogKey = ?";

	/**
	 * Limits the rows to those whose EventRecordStatus column holds 1.
	 */
	public static final String selectActiveByLogKeyQuery =
			"select " + ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventOperatingZone") + " from EmployeeLogEldEventOperatingZone where LogKey = ? and EventRecordStatus = 1 ";

	/**
	 * The joins add EmployeeId, LogDate and CompanyId under those alias names, which fromCursor
	 * reads. Inner joins drop any event whose log, user or company row is missing. The one
	 * argument is the user's Key.
	 */
	public static final String selectUnsubmittedByUserQuery =
			"select " + ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventOperatingZone") + ", " +
					"[User].EmployeeId as EmployeeId, " +
					"EmployeeLog.LogDate as LogDate, " +
					"Company.CompanyId as CompanyId " +
					"from EmployeeLogEldEventOperatingZone " +
					"INNER JOIN EmployeeLog on EmployeeLogEldEventOperatingZone.LogKey = EmployeeLog.[Key] " +
					"INNER JOIN [User] on EmployeeLog.UserKey = [User].[Key] " +
					"INNER JOIN [Company] on [User].CompanyKey = Company.[Key] " +
					"where EmployeeLogEldEventOperatingZone.IsSubmitted = 0 AND [User].[Key] = ? ";

	/**
	 * Same join and filter as selectUnsubmittedByUserQuery, but over every user.
	 */
	public static final String selectUnsubmittedQuery =
			"select " + ColumnValues.selectColumns(Column.class, "EmployeeLogEldEventOperatingZone") + ", " +
					"[User].EmployeeId as EmployeeId, " +
					"EmployeeLog.LogDate as LogDate, " +
					"Company.CompanyId as CompanyId " +
					"from EmployeeLogEldEventOperatingZone " +
					"INNER JOIN EmployeeLog on EmployeeLogEldEventOperatingZone.LogKey = EmployeeLog.[Key] " +
					"INNER JOIN [User] on EmployeeLog.UserKey = [User].[Key] " +
					"INNER JOIN [Company] on [User].CompanyKey = Company.[Key] " +
					"where EmployeeLogEldEventOperatingZone.IsSubmitted = 0";

	/**
	 * Source of the date-time format for every date written in toContentValues and read in
	 * fromCursor, so both directions must see the same format.
	 */
	public final LogSession context;
	/**
	 * Each DAO instance has its own generator, which supplies sequence numbers only for records
	 * that carry the -2 marker.
	 */
	public final SequenceIdGenerator guidGenerator;

	public EventOperatingZoneDao(LogSession context) {
		super(EmployeeLogEldEventOperatingZone.class);
		this.context = context;
		this.tableName = "EmployeeLogEldEventOperatingZone";

		this.guidGenerator = new SequenceIdGenerator(new RandomIdSource());
	}

	@Override
	public final void save(ProxyBase record) {
		// Any other ProxyBase subtype throws ClassCastException here, before a lock is taken.
		final EmployeeLogEldEventOperatingZone eventOperatingZoneRecord = (EmployeeLogEldEventOperatingZone)record;
		saveSynchronized(eventOperatingZoneRecord);
	}

	// Saves are serialised across all instances of this DAO.
	public final void saveSynchronized(final EmployeeLogEldEventOperatingZone record) {
		// The lock is the Class object itself, so any other code that synchronizes on
		// EmployeeLogEldEventOperatingZone.class also waits on these saves.
		synchronized (EmployeeLogEldEventOperatingZone.class) {
			super.save(record);
		}
	}

	@Override
	public final String getKeyQuery() {
		// Returns only [Key]. Its three placeholders are filled by getKeyArgs in the same order.
		return "select [Key] from EmployeeLogEldEventOperatingZone where LogKey = ? and EventDateTime = ? and EventSequenceIdNumber = ?";
	}

	@Override
	public final String[] getKeyArgs(ProxyBase proxyBase) {
		// The cast sends the call to the typed overload below rather than back to this method.
		return getKeyArgs((EmployeeLogEldEventOperatingZone)proxyBase);
	}

	public final String[] getKeyArgs(EmployeeLogEldEventOperatingZone record) {
		// The order must match the placeholders in getKeyQuery: LogKey,
		// EventDateTime, EventSequenceIdNumber. The date uses the same format that toContentValues
		// writes, so the stored text and the lookup argument compare equal.
		return new String[] {
			String.valueOf(record.getLogKey()),
			DateFormats.getDateTimeFormat(this.context).format(record.getEventDateTime()),
			String.valueOf(record.getEventSequenceIDNumber())
		};
	}

	@Override
	public final ContentValues toContentValues(ProxyBase proxyBase) {
		EmployeeLogEldEventOperatingZone record = (EmployeeLogEldEventOperatingZone)proxyBase;
		ContentValues values = new ContentValues();

		// Attempt to look up a record using the data contract PK, if one is found, set that ID on the object
		Long recordId = this.findPrimaryKey(getKeyArgs(record));
		// When no row matches, the record keeps whatever primary key it already had. For example,
		// a record with key 7 whose natural key matches row 12 is re-pointed to 12.
		if (recordId != null) {
			record.setPrimaryKey(recordId);
		}

		ColumnValues.put(values, EventQuery.Column.LogKey, record.getLogKey());
		long seqId = record.getEventSequenceIDNumber();
		// -2 marks a record without a sequence id; assign a new one
		if (seqId == -2) {
			// The lookup above has already run with this record's arguments, so a record still
			// marked -2 was searched with "-2" as its sequence argument. The new id is set on the
			// record itself, so the caller's object holds it after the save.
			record.setEventSequenceIDNumber(guidGenerator.nextSequenceId());
		}

		ColumnValues.putInt(values, Column.EventSequenceIdNumber, record.getEventSequenceIDNumber());
		ColumnValues.put(values, Column.EmployeeLogEldEventOperatingZoneId, record.getEmployeeLogEldEventOperatingZoneId());
		ColumnValues.put(values, Column.DriverOriginatorUserId, record.getDriverOriginatorUserId());
		ColumnValues.put(values, Column.EncompassOriginatorUserId, record.getEncompassOriginatorUserId());
		ColumnValues.put(values, Column.EobrSerialNumber, record.getEobrSerialNumber());
		ColumnValues.put(values, Column.EventRecordStatus, record.getEventRecordStatus());
		ColumnValues.put(values, Column.EventRecordOrigin, record.getEventRecordOrigin());
		// Stores the enum's numeric value. fromCursor maps it back through EventType.fromValue and
		// uses 1 when the column is empty.
		ColumnValues.putInt(values, Column.EventType, record.getEventType().value);
		ColumnValues.putInt(values, Column.EventCode, record.getEventCode());
		// Both dates use the context format, which must match the text in getKeyArgs for the
		// natural-key lookup to find this row again.
		ColumnValues.putDate(values, Column.EventDateTime, record.getEventDateTime(), DateFormats.getDateTimeFormat(this.context));
		ColumnValues.putDate(values, Column.AnnotationDateTime, record.getAnnotationDateTime(), DateFormats.getDateTimeFormat(this.context));
		ColumnValues.put(values, Column.EventComment, record.getEventComment());
		ColumnValues.put(values, Column.Latitude, record.getLatitude());
		ColumnValues.put(values, Column.Longitude, record.getLongitude());
		ColumnValues.put(values, Column.DistanceSinceLastCoordinates, record.getDistanceSinceLastCoordinates());
		ColumnValues.put(values, Column.DriversLocationDescription, record.getDriversLocationDescription());
		ColumnValues.put(values, Column.GeoLocation, record.getGeoLocation());
		ColumnValues.put(values, Column.LatLonStatusCode, record.getLatLonStatusCode());
		ColumnValues.putInt(values, Column.OperatingZone, record.getOperatingZone());
		// Like EventType, only the numeric value of the rule set is stored. fromCursor writes it
		// back into the existing rule set object.
		ColumnValues.putInt(values, Column.RuleSet, record.getRuleSet().value);
		ColumnValues.putBoolean(values, Column.IsSubmitted, record.isSubmitted());
		return values;
	}

	@Override
	public final ProxyBase fromCursor(Cursor cursor) {
		// newInstance comes from the base class, which was given
		// EmployeeLogEldEventOperatingZone.class in the constructor, so the cast holds.
		EmployeeLogEldEventOperatingZone record = (EmployeeLogEldEventOperatingZone)this.newInstance();

		record.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
		record.setLogKey(ColumnValues.getIntOrNull(cursor, Column.LogKey));
		record.setEmployeeLogEldEventOperatingZoneId(ColumnValues.getString(cursor, Column.EmployeeLogEldEventOperatingZoneId, "00000000-0000-0000-0000-000000000000"));
		record.setDriverOriginatorUserId(ColumnValues.getString(cursor, Column.DriverOriginatorUserId, null));
		record.setEncompassOriginatorUserId(ColumnValues.getString(cursor, Column.EncompassOriginatorUserId, null));
		record.setEobrSerialNumber(ColumnValues.getString(cursor, Column.EobrSerialNumber, null));
		// The -2 default matches the marker in toContentValues, so a row with no sequence number
		// gets a new one the next time it is saved.
		record.setEventSequenceIDNumber(ColumnValues.getInt(cursor, Column.EventSequenceIdNumber, -2));
		// Status and origin are read as nullable ints and passed to fromValue, unlike EventType,
		// which falls back to 1.
		record.setEventRecordStatus(EventStatus.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordStatus)));
		record.setEventRecordOrigin(EventRecordOrigin.fromValue(ColumnValues.getIntOrNull(cursor, Column.EventRecordOrigin)));
		record.setEventType(EventType.fromValue(ColumnValues.getInt(cursor, Column.EventType, 1)));
		record.setEventCode(ColumnValues.getInt(cursor, Column.EventCode, 0));
		record.setEventDateTime(ColumnValues.getDate(cursor, Column.EventDateTime, DateFormats.getDateTimeFormat(this.context)));
		record.setAnnotationDateTime(ColumnValues.getDate(cursor, Column.AnnotationDateTime, DateFormats.getDateTimeFormat(this.context)));
		record.setEventComment(ColumnValues.getString(cursor, Column.EventComment, null));
		record.setLatitude(ColumnValues.getDouble(cursor, Column.Latitude, null));
		record.setLongitude(ColumnValues.getDouble(cursor, Column.Longitude, null));
		record.setDistanceSinceLastCoordinates(ColumnValues.getFloatOrNull(cursor, Column.DistanceSinceLastCoordinates));
		record.setDriversLocationDescription(ColumnValues.getString(cursor, Column.DriversLocationDescription, null));
		record.setGeoLocation(ColumnValues.getString(cursor, Column.GeoLocation, null));
		record.setLatLonStatusCode(ColumnValues.getString(cursor, Column.LatLonStatusCode, null));
		record.setOperatingZone(ColumnValues.getInt(cursor, Column.OperatingZone, 0));
		// The value is set on the rule set object the new record already holds; a new one is not
		// created.
		record.getRuleSet().setValue(ColumnValues.getInt(cursor, Column.RuleSet, 0));
		record.setSubmitted(ColumnValues.getBoolean(cursor, Column.IsSubmitted, false));
		// EmployeeId, LogDate and CompanyId are the alias columns added by the two unsubmitted
		// queries. They are read by name, not through Column.
		record.setEmployeeId(ColumnValues.getStringOrNull(cursor, "EmployeeId"));
		record.setLogDate(ColumnValues.getLogDate(cursor, DateFormats.logDateFormat));
		record.setCompanyId(ColumnValues.getStringOrNull(cursor, "CompanyId"));
		return record;
	}

	/**
	 * Each constant's columnName is its own name. selectColumns receives this enum's class to
	 * build the select lists above.
	 */
	public enum Column {
		Key("Key"),
		LogKey("LogKey"),
		EmployeeLogEldEventOperatingZoneId("EmployeeLogEldEventOperatingZoneId"),
		DriverOriginatorUserId("DriverOriginatorUserId"),
		EncompassOriginatorUserId("EncompassOriginatorUserId"),
		EobrSerialNumber("EobrSerialNumber"),
		EventSequenceIdNumber("EventSequenceIdNumber"),
		EventRecordStatus("EventRecordStatus"),
		EventRecordOrigin("EventRecordOrigin"),
		EventType("EventType"),
		EventCode("EventCode"),
		EventDateTime("EventDateTime"),
		AnnotationDateTime("AnnotationDateTime"),
		EventComment("EventComment"),
		Latitude("Latitude"),
		Longitude("Longitude"),
		DistanceSinceLastCoordinates("DistanceSinceLastCoordinates"),
		DriversLocationDescription("DriversLocationDescription"),
		GeoLocation("GeoLocation"),
		LatLonStatusCode("LatLonStatusCode"),
		OperatingZone("OperatingZone"),
		RuleSet("RuleSet"),
		IsSubmitted("IsSubmitted");

		public final String columnName;

		Column(String columnName) {
			this.columnName = columnName;
		}

		/**
		 * Returning columnName lets a constant stand in wherever a column name string is needed.
		 */
		@Override
		public final String toString() {
			return this.columnName;
		}
	}
}
