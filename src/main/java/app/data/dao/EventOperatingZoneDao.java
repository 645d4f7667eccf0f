package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.view.menu.c_2;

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

	public static final String selectByKeyQuery =
			"select " + c_2.i(Column.class, "EmployeeLogEldEventOperatingZone") +
					" from EmployeeLogEldEventOperatingZone where Key = ?";

	public static final String selectByLogKeyAndIdQuery =
			"select " + c_2.i(Column.class, "EmployeeLogEldEventOperatingZone") +
					" from EmployeeLogEldEventOperatingZone where LogKey = ? and EmployeeLogEldEventOperatingZoneId = ?";

	public static final String selectByNaturalKeyQuery =
			"select " + c_2.i(Column.class, "EmployeeLogEldEventOperatingZone") +
					" from EmployeeLogEldEventOperatingZone where LogKey = ? and EventDateTime = ? and EventSequenceIdNumber = ?";

	public static final String selectByLogKeyQuery =
			"select " + c_2.i(Column.class, "EmployeeLogEldEventOperatingZone") + " from EmployeeLogEldEventOperatingZone where LogKey = ?";

	public static final String selectActiveByLogKeyQuery =
			"select " + c_2.i(Column.class, "EmployeeLogEldEventOperatingZone") + " from EmployeeLogEldEventOperatingZone where LogKey = ? and EventRecordStatus = 1 ";

	/**
	 * Inner joins drop any unsubmitted row whose log, user or company row is missing.
	 */
	public static final String selectUnsubmittedByUserQuery =
			"select " + c_2.i(Column.class, "EmployeeLogEldEventOperatingZone") + ", " +
					"[User].EmployeeId as EmployeeId, " +
					"EmployeeLog.LogDate as LogDate, " +
					"Company.CompanyId as CompanyId " +
					"from EmployeeLogEldEventOperatingZone " +
					"INNER JOIN EmployeeLog on EmployeeLogEldEventOperatingZone.LogKey = EmployeeLog.[Key] " +
					"INNER JOIN [User] on EmployeeLog.UserKey = [User].[Key] " +
					"INNER JOIN [Company] on [User].CompanyKey = Company.[Key] " +
					"where EmployeeLogEldEventOperatingZone.IsSubmitted = 0 AND [User].[Key] = ? ";

	public static final String selectUnsubmittedQuery =
			"select " + c_2.i(Column.class, "EmployeeLogEldEventOperatingZone") + ", " +
					"[User].EmployeeId as EmployeeId, " +
					"EmployeeLog.LogDate as LogDate, " +
					"Company.CompanyId as CompanyId " +
					"from EmployeeLogEldEventOperatingZone " +
					"INNER JOIN EmployeeLog on EmployeeLogEldEventOperatingZone.LogKey = EmployeeLog.[Key] " +
					"INNER JOIN [User] on EmployeeLog.UserKey = [User].[Key] " +
					"INNER JOIN [Company] on [User].CompanyKey = Company.[Key] " +
					"where EmployeeLogEldEventOperatingZone.IsSubmitted = 0";

	public final LogSession context;
	public final SequenceIdGenerator guidGenerator;

	public EventOperatingZoneDao(LogSession context) {
		super(EmployeeLogEldEventOperatingZone.class);
		this.context = context;
		// The table name is set after super() because the base constructor does not take it.
		this.tableName = "EmployeeLogEldEventOperatingZone";

		this.guidGenerator = new SequenceIdGenerator(new RandomIdSource());
	}

	@Override
	public final void save(ProxyBase record) {
		final EmployeeLogEldEventOperatingZone eventOperatingZoneRecord = (EmployeeLogEldEventOperatingZone)record;
		saveSynchronized(eventOperatingZoneRecord);
	}

	// Saves are serialised across all instances of this DAO.
	public final void saveSynchronized(final EmployeeLogEldEventOperatingZone record) {
		// The lock is the entity's Class object, so any other code that synchronizes on
		// EmployeeLogEldEventOperatingZone.class also waits on these saves.
		synchronized (EmployeeLogEldEventOperatingZone.class) {
			super.save(record);
		}
	}

	@Override
	public final String getKeyQuery() {
		// This selects only [Key], for the primary key lookup. selectByNaturalKeyQuery, with the
		// same filter, returns all columns.
		return "select [Key] from EmployeeLogEldEventOperatingZone where LogKey = ? and EventDateTime = ? and EventSequenceIdNumber = ?";
	}

	@Override
	public final String[] getKeyArgs(ProxyBase proxyBase) {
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
		if (recordId != null) {
			record.setPrimaryKey(recordId);
		}

		c_2.p(values, EventQuery.Column.LogKey, record.getLogKey());
		long seqId = record.getEventSequenceIDNumber();
		// -2 marks a record without a sequence id; assign a new one
		if (seqId == -2) {
			record.setEventSequenceIDNumber(guidGenerator.nextSequenceId());
		}

		c_2.n(values, Column.EventSequenceIdNumber, record.getEventSequenceIDNumber());
		c_2.p(values, Column.EmployeeLogEldEventOperatingZoneId, record.getEmployeeLogEldEventOperatingZoneId());
		c_2.p(values, Column.DriverOriginatorUserId, record.getDriverOriginatorUserId());
		c_2.p(values, Column.EncompassOriginatorUserId, record.getEncompassOriginatorUserId());
		c_2.p(values, Column.EobrSerialNumber, record.getEobrSerialNumber());
		c_2.p(values, Column.EventRecordStatus, record.getEventRecordStatus());
		c_2.p(values, Column.EventRecordOrigin, record.getEventRecordOrigin());
		c_2.n(values, Column.EventType, record.getEventType().value);
		c_2.n(values, Column.EventCode, record.getEventCode());
		c_2.q(values, Column.EventDateTime, record.getEventDateTime(), DateFormats.getDateTimeFormat(this.context));
		c_2.q(values, Column.AnnotationDateTime, record.getAnnotationDateTime(), DateFormats.getDateTimeFormat(this.context));
		c_2.p(values, Column.EventComment, record.getEventComment());
		c_2.p(values, Column.Latitude, record.getLatitude());
		c_2.p(values, Column.Longitude, record.getLongitude());
		c_2.p(values, Column.DistanceSinceLastCoordinates, record.getDistanceSinceLastCoordinates());
		c_2.p(values, Column.DriversLocationDescription, record.getDriversLocationDescription());
		c_2.p(values, Column.GeoLocation, record.getGeoLocation());
		c_2.p(values, Column.LatLonStatusCode, record.getLatLonStatusCode());
		c_2.n(values, Column.OperatingZone, record.getOperatingZone());
		c_2.n(values, Column.RuleSet, record.getRuleSet().value);
		c_2.s(values, Column.IsSubmitted, record.isSubmitted());
		return values;
	}

	@Override
	public final ProxyBase fromCursor(Cursor cursor) {
		EmployeeLogEldEventOperatingZone record = (EmployeeLogEldEventOperatingZone)this.newInstance();

		record.setPrimaryKey(c_2.v(cursor, Column.Key));
		record.setLogKey(c_2.y(cursor, Column.LogKey));
		record.setEmployeeLogEldEventOperatingZoneId(c_2.B(cursor, Column.EmployeeLogEldEventOperatingZoneId, "00000000-0000-0000-0000-000000000000"));
		record.setDriverOriginatorUserId(c_2.B(cursor, Column.DriverOriginatorUserId, null));
		record.setEncompassOriginatorUserId(c_2.B(cursor, Column.EncompassOriginatorUserId, null));
		record.setEobrSerialNumber(c_2.B(cursor, Column.EobrSerialNumber, null));
		// A missing sequence id reads back as -2, the same marker toContentValues checks, so
		// saving the record again assigns it a real id.
		record.setEventSequenceIDNumber(c_2.u(cursor, Column.EventSequenceIdNumber, -2));
		record.setEventRecordStatus(EventStatus.fromValue(c_2.y(cursor, Column.EventRecordStatus)));
		record.setEventRecordOrigin(EventRecordOrigin.fromValue(c_2.y(cursor, Column.EventRecordOrigin)));
		record.setEventType(EventType.fromValue(c_2.u(cursor, Column.EventType, 1)));
		record.setEventCode(c_2.u(cursor, Column.EventCode, 0));
		record.setEventDateTime(c_2.C(cursor, Column.EventDateTime, DateFormats.getDateTimeFormat(this.context)));
		record.setAnnotationDateTime(c_2.C(cursor, Column.AnnotationDateTime, DateFormats.getDateTimeFormat(this.context)));
		record.setEventComment(c_2.B(cursor, Column.EventComment, null));
		record.setLatitude(c_2.w(cursor, Column.Latitude, null));
		record.setLongitude(c_2.w(cursor, Column.Longitude, null));
		record.setDistanceSinceLastCoordinates(c_2.x(cursor, Column.DistanceSinceLastCoordinates));
		record.setDriversLocationDescription(c_2.B(cursor, Column.DriversLocationDescription, null));
		record.setGeoLocation(c_2.B(cursor, Column.GeoLocation, null));
		record.setLatLonStatusCode(c_2.B(cursor, Column.LatLonStatusCode, null));
		record.setOperatingZone(c_2.u(cursor, Column.OperatingZone, 0));
		// The rule set value is written into the object the record already holds, not through a
		// setter.
		record.getRuleSet().setValue(c_2.u(cursor, Column.RuleSet, 0));
		record.setSubmitted(c_2.F(cursor, Column.IsSubmitted, false));
		// EmployeeId, LogDate and CompanyId are aliases that only the two unsubmitted queries
		// return from their joins. The other selects do not include these columns.
		record.setEmployeeId(c_2.G(cursor, "EmployeeId"));
		record.setLogDate(c_2.H(cursor, DateFormats.logDateFormat));
		record.setCompanyId(c_2.G(cursor, "CompanyId"));
		return record;
	}

	/**
	 * Each constant's text must match the table's column name. toString returns that name, so a
	 * constant can stand in for its column wherever text is expected.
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

		@Override
		public final String toString() {
			return this.columnName;
		}
	}
}
