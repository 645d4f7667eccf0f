package com.milafen.kmbapi.controller.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.EobrErrorEvent;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.FailureReport;
import com.milafen.kmbapi.proxydata.KMBEncompassUser;
import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;
import com.milafen.kmbapi.proxydata.TeamDriver;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import gps.GpsLocation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import app.rules.CddDeferral;
import app.rules.DriverType;
import app.rules.ExemptLogType;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;
import app.rules.UnidentifiedEventStatus;

/**
 * Gson deserializers that map the server's PascalCase JSON keys onto the proxy data setters.
 * Static nested deserializers need no helper. Inner ones decode nested elements with this
 * instance's Gson fields, so they must be created through an instance.
 */
@SuppressWarnings({"unchecked"})
public final class JsonHelper {
	// Each JsonHelper builds its own Gson carrying the EobrErrorEvent serializer.
	public final Gson gson2 = new GsonBuilder()
			.registerTypeAdapter(EobrErrorEvent.class, new EobrErrorEventSerializer())
			.create();

	// Reads only FirstName, LastName and Id. Any other key is ignored.
	public static class MobileMessageEncompassUserDeserializer implements JsonDeserializer<MobileMessageEncompassUser> {
		@Override
		public MobileMessageEncompassUser deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
			MobileMessageEncompassUser user = new MobileMessageEncompassUser();
			JsonObject cur = json.getAsJsonObject();
			user.setFirstName(getString(cur, "FirstName"));
			user.setLastName(getString(cur, "LastName"));
			user.setId(getString(cur, "Id"));
			return user;
		}
	}

	// Reads only Id, FirstName, LastName and UserName. Any other key is ignored.
	public static class KMBEncompassUserDeserializer implements JsonDeserializer<KMBEncompassUser> {
		@Override
		public KMBEncompassUser deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
			KMBEncompassUser user = new KMBEncompassUser();
			JsonObject cur = json.getAsJsonObject();
			user.setId(getString(cur, "Id"));
			user.setFirstName(getString(cur, "FirstName"));
			user.setLastName(getString(cur, "LastName"));
			user.setUserName(getString(cur, "UserName"));
			return user;
		}
	}


	// Builds an event from an unidentified-event object. It differs from
	// EmployeeLogEldEventDeserializer in several ways: it uses fixed date formats, reads no
	// DriverDataDiagnosticEventIndicatorStatus, AnnotationDateTime or kilometer fields, and never
	// sets the sequence-id validity flag.
	public static class SelralinUnidentifiedEmployeeLogEldEventDeserializer implements JsonDeserializer<EmployeeLogEldEvent> {


		@Override
		public EmployeeLogEldEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			EmployeeLogEldEvent employeeEvent = new EmployeeLogEldEvent();

			JsonObject cur = json.getAsJsonObject();

			Float accumulatedVehicleMiles = getFloatObject(cur, "AccumulatedVehicleMiles", null);
			employeeEvent.setAccumulatedVehicleMiles(accumulatedVehicleMiles, true);

			String diagnosticCode = getString(cur, "DiagnosticCode");
			employeeEvent.setDiagnosticCode(diagnosticCode);

			Float distance = getFloatObject(cur, "Distance", null);
			employeeEvent.setDistance(distance);

			String driverOriginatorUserId = getString(cur, "DriverOriginatorUserId");
			employeeEvent.setDriverOriginatorUserId(driverOriginatorUserId);

			boolean eldMalfunctionIndicatorStatus = getBoolean(cur, "EldMalfunctionIndicatorStatus", false);
			employeeEvent.setEldMalfunctionIndicatorStatus(eldMalfunctionIndicatorStatus);

			String encompassOriginatorUserId = getString(cur, "EncompassOriginatorUserId");
			employeeEvent.setEncompassOriginatorUserId(encompassOriginatorUserId);

			Double engineHours = getDoubleObject(cur, "EngineHours", null);
			employeeEvent.setEngineHours(engineHours, true);

			String eobrSerialNumber = getString(cur, "EobrSerialNumber");
			employeeEvent.setEobrSerialNumber(eobrSerialNumber);

			Integer eventCode = getIntegerObject(cur, "EventCode", null);
			employeeEvent.setEventCode(eventCode);

			String eventComment = getString(cur, "EventComment");
			employeeEvent.setEventComment(eventComment);

			String eventDataCheck = getString(cur, "EventDataCheck");
			employeeEvent.setEventDataCheck(eventDataCheck);

			Date eventDateTime = parseDate(cur, "EventDateTime", DateFormats.UNIDENTIFIED_EVENT_DATE_TIME);
			employeeEvent.setEventDateTime(eventDateTime);

			// A missing key passes null to fromValue, which then decides the result.
			EventRecordOrigin er = EventRecordOrigin.fromValue(getIntegerObject(cur, "EventRecordOrigin", null));
			employeeEvent.setEventRecordOrigin(er);

			EventStatus esEnum = EventStatus.fromValue(getIntegerObject(cur, "EventRecordStatus", null));
			employeeEvent.setEventRecordStatus(esEnum);

			// -2 marks a missing sequence id, the same fallback EmployeeLogEldEventDeserializer
			// tests for. This class leaves validity unset.
			int eventSequenceIdNumber = getInt(cur, "EventSequenceIdNumber", -2);
			employeeEvent.setEventSequenceIdNumber(eventSequenceIdNumber);

			// A missing EventType falls back to code 1.
			EventType evtEnumFromInt = EventType.fromValue(getInt(cur, "EventType", 1));
			employeeEvent.setEventType(evtEnumFromInt);

			// -1 is the LogKey used when none is sent. It is the same value
			// EmployeeLogDeserializer forces onto related unidentified events.
			int logKey = getInt(cur, "LogKey", -1);
			employeeEvent.setLogKey(logKey);

			String logRemark = getString(cur, "LogRemark");
			employeeEvent.setLogRemark(logRemark);

			String odometerString = getString(cur, "Odometer");
			float odometer;
			// The odometer setter runs only for a non-empty string. Text that is not a number
			// makes Float.parseFloat throw NumberFormatException, failing the whole event.
			if (odometerString != null && odometerString.length() > 0) {
				odometer = Float.parseFloat(odometerString);
				employeeEvent.setOdometer(odometer);
			}

			boolean originalEvent = getBoolean(cur, "OriginalEvent", false);
			employeeEvent.setOriginalEvent(originalEvent);

			boolean reassignEvent = getBoolean(cur, "ReassignEvent", false);
			employeeEvent.setReassignEvent(reassignEvent);

			RulesetType ruleSetId = getTypedValue(cur, "RuleSetId", RulesetType.class);
			employeeEvent.setRuleset(ruleSetId);

			String shipmentInfo = getString(cur, "ShipmentInfo");
			employeeEvent.setShipmentInfo(shipmentInfo);

			String tractorNumber = getString(cur, "TractorNumber");
			employeeEvent.setTractorNumber(tractorNumber, true);

			String trailerNumber = getString(cur, "TrailerNumber");
			employeeEvent.setTrailerNumber(trailerNumber);

			String trailerPlate = getString(cur, "TrailerPlate");
			employeeEvent.setTrailerPlate(trailerPlate);

			String unidentifiedUserId = getString(cur, "UnidentifiedUserId");
			employeeEvent.setUnidentifiedUserId(unidentifiedUserId);

			String vehiclePlate = getString(cur, "VehiclePlate");
			employeeEvent.setVehiclePlate(vehiclePlate);

			Integer editDuration = getIntegerObject(cur, "EditDuration", null);
			employeeEvent.setEditDuration(editDuration);

			String motionPictureAuthorityId = getString(cur, "MotionPictureAuthorityId");
			employeeEvent.setMotionPictureAuthorityId(motionPictureAuthorityId);

			String motionPictureProductionId = getString(cur, "MotionPictureProductionId");
			employeeEvent.setMotionPictureProductionId(motionPictureProductionId);

			// The JSON Id is the server's record id and is stored as the server event record id.
			String newServerEventRecordId = getString(cur, "Id");
			employeeEvent.setServerEventRecordId(newServerEventRecordId);

			String relatedEventId = getString(cur, "RelatedEventId");
			employeeEvent.setRelatedEventId(relatedEventId);

			long encompassClusterPk = getLong(cur, "EncompassClusterPK");
			employeeEvent.setEncompassClusterPK(encompassClusterPk);

			long relatedEncompassClusterPk = getLong(cur, "RelatedEventEncompassClusterPK");
			employeeEvent.setRelatedEventEncompassClusterPK(relatedEncompassClusterPk);

			String driverLocationDescription = getString(cur, "DriverLocationDescription");
			employeeEvent.setDriverLocationDescription(driverLocationDescription);

			employeeEvent.setLatitudeStatusCode(getString(cur, "LatitudeStatusCode"));
			employeeEvent.setLongitudeStatusCode(getString(cur, "LongitudeStatusCode"));

			float distanceSinceLastCoordinates = getFloatObject(cur, "DistanceSinceLastCoordinates", null);

			boolean isGpsAtReducedPrecision = getBoolean(cur, "IsGpsAtReducedPrecision", false);
			Double latitude = getDoubleObject(cur, "Latitude", null);
			Double longitude = getDoubleObject(cur, "Longitude", null);
			Date gpsTimestamp = parseDate(cur, "GpsTimestamp", DateFormats.UNIDENTIFIED_GPS_TIMESTAMP);

			GpsLocation.GpsLocationBuilder gpsLocationBuilder = new GpsLocation.GpsLocationBuilder();
			gpsLocationBuilder.distanceSinceLastCoordinates = distanceSinceLastCoordinates;
			gpsLocationBuilder.isGpsAtReducedPrecision = isGpsAtReducedPrecision;
			gpsLocationBuilder.latitude = latitude;
			gpsLocationBuilder.longitude = longitude;
			gpsLocationBuilder.gpsTimestamp = gpsTimestamp;
			GpsLocation gpsLocation = gpsLocationBuilder.build();

			employeeEvent.setGpsLocation(gpsLocation);

			String geolocation = getString(cur, "Geolocation");
			employeeEvent.setGeolocation(geolocation);

			return employeeEvent;
		}
	}

	// Non-static because it reads the enclosing helper's unidentifiedEventGson. It can only be
	// created through a JsonHelper instance.
	public class SelralinUnidentifiedEmployeeLogEldEventListDeserializer implements JsonDeserializer<EmployeeLogEldEventList> {

		@Override
		public EmployeeLogEldEventList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			EmployeeLogEldEventList employeeLogEldEventList = new EmployeeLogEldEventList();

			// Build a JsonArray and process each object into a EmployeeLogEldEvent
			JsonArray children = json.getAsJsonObject().getAsJsonArray("EldEvents");
			ArrayList<EmployeeLogEldEvent> employeeLogEldEventArrayList = new ArrayList<>();

			for (JsonElement currentJsonElement : children) {
				// The Gson instance used for each element is the only difference from
				// EmployeeLogEldEventListDeserializer. EldEvents must be present and be an array.
				EmployeeLogEldEvent employeeLogEldEvent = unidentifiedEventGson.fromJson(currentJsonElement, EmployeeLogEldEvent.class);
				employeeLogEldEventArrayList.add(employeeLogEldEvent);
			}

			employeeLogEldEventList.setEvents(employeeLogEldEventArrayList);

			return employeeLogEldEventList;
		}
	}

	// The input is a bare JSON array, not an object wrapping EldEvents. The result keeps its
	// length and order, and an empty array gives an empty result.
	public class UnidentifiedEmployeeLogEldEventArrayDeserializer implements JsonDeserializer<EmployeeLogEldEvent[]> {

		@Override
		public EmployeeLogEldEvent[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			JsonArray logArray = json.getAsJsonArray();
			EmployeeLogEldEvent[] events = new EmployeeLogEldEvent[logArray.size()];
			for (int i = 0; i < logArray.size(); i++) {
				EmployeeLogEldEvent event = eventArrayGson.fromJson(logArray.get(i), EmployeeLogEldEvent.class);
				events[i] = event;
			}
			return events;

		}
	}

	public class EmployeeLogEldEventListDeserializer implements JsonDeserializer<EmployeeLogEldEventList> {

		@Override
		public EmployeeLogEldEventList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			EmployeeLogEldEventList employeeLogEldEventList = new EmployeeLogEldEventList();

			// Build a JsonArray and process each object into a EmployeeLogEldEvent
			JsonArray children = json.getAsJsonObject().getAsJsonArray("EldEvents");
			ArrayList<EmployeeLogEldEvent> employeeLogEldEventArrayList = new ArrayList<>();

			for (JsonElement currentJsonElement : children) {
				EmployeeLogEldEvent employeeLogEldEvent = gson.fromJson(currentJsonElement, EmployeeLogEldEvent.class);
				employeeLogEldEventArrayList.add(employeeLogEldEvent);
			}

			employeeLogEldEventList.setEvents(employeeLogEldEventArrayList);

			return employeeLogEldEventList;
		}
	}

	public static class EmployeeLogEldEventDeserializer implements JsonDeserializer<EmployeeLogEldEvent> {
		/**
		 * Used only for EventDateTime and AnnotationDateTime. GpsTimestamp always uses
		 * DateFormats.GPS_TIMESTAMP.
		 */
		public final ThreadLocalDateFormat dateFormat;
		public EmployeeLogEldEventDeserializer(ThreadLocalDateFormat dateFormat)
		{
			this.dateFormat = dateFormat;
		}

		@Override
		public EmployeeLogEldEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			EmployeeLogEldEvent employeeEvent = new EmployeeLogEldEvent();

			JsonObject cur = json.getAsJsonObject();

			Float accumulatedVehicleMiles = getFloatObject(cur, "AccumulatedVehicleMiles", null);
			employeeEvent.setAccumulatedVehicleMiles(accumulatedVehicleMiles, true);

			String diagnosticCode = getString(cur, "DiagnosticCode");
			employeeEvent.setDiagnosticCode(diagnosticCode);

			Float distance = getFloatObject(cur, "Distance", null);
			employeeEvent.setDistance(distance);

			boolean driverDataDiagnosticEventIndicatorStatus = getBoolean(cur, "DriverDataDiagnosticEventIndicatorStatus", false);
			employeeEvent.setDriverDataDiagnosticEventIndicatorStatus(driverDataDiagnosticEventIndicatorStatus);

			String driverOriginatorUserId = getString(cur, "DriverOriginatorUserId");
			employeeEvent.setDriverOriginatorUserId(driverOriginatorUserId);

			boolean eldMalfunctionIndicatorStatus = getBoolean(cur, "EldMalfunctionIndicatorStatus", false);
			employeeEvent.setEldMalfunctionIndicatorStatus(eldMalfunctionIndicatorStatus);

			String encompassOriginatorUserId = getString(cur, "EncompassOriginatorUserId");
			employeeEvent.setEncompassOriginatorUserId(encompassOriginatorUserId);

			Double engineHours = getDoubleObject(cur, "EngineHours", null);
			employeeEvent.setEngineHours(engineHours, true);

			String eobrSerialNumber = getString(cur, "EobrSerialNumber");
			employeeEvent.setEobrSerialNumber(eobrSerialNumber);

			Integer eventCode = getIntegerObject(cur, "EventCode", null);
			employeeEvent.setEventCode(eventCode);

			String eventComment = getString(cur, "EventComment");
			employeeEvent.setEventComment(eventComment);

			String eventDataCheck = getString(cur, "EventDataCheck");
			employeeEvent.setEventDataCheck(eventDataCheck);

			Date eventDateTime = parseDate(cur, "EventDateTime", dateFormat);
			employeeEvent.setEventDateTime(eventDateTime);

			EventRecordOrigin er = EventRecordOrigin.fromValue(getIntegerObject(cur, "EventRecordOrigin", null));
			employeeEvent.setEventRecordOrigin(er);

			EventStatus esEnum = EventStatus.fromValue(getIntegerObject(cur, "EventRecordStatus", null));
			employeeEvent.setEventRecordStatus(esEnum);

			// The -2 fallback feeds the sequence-id validity check at the end of this method.
			// Changing it here means changing that check too, and the check must stay after this
			// setter.
			int eventSequenceIdNumber = getInt(cur, "EventSequenceIdNumber", -2);
			employeeEvent.setEventSequenceIdNumber(eventSequenceIdNumber);

			EventType evtEnumFromInt = EventType.fromValue(getInt(cur, "EventType", 1));
			employeeEvent.setEventType(evtEnumFromInt);

			int logKey = getInt(cur, "LogKey", -1);
			employeeEvent.setLogKey(logKey);

			String logRemark = getString(cur, "LogRemark");
			employeeEvent.setLogRemark(logRemark);

			String odometerString = getString(cur, "Odometer");
			float odometer;
			// Same rule as above: skipped when empty, and NumberFormatException for text that is
			// not a number.
			if (odometerString != null && odometerString.length() > 0) {
				odometer = Float.parseFloat(odometerString);
				employeeEvent.setOdometer(odometer);
			}

			boolean originalEvent = getBoolean(cur, "OriginalEvent", false);
			employeeEvent.setOriginalEvent(originalEvent);

			boolean reassignEvent = getBoolean(cur, "ReassignEvent", false);
			employeeEvent.setReassignEvent(reassignEvent);

			RulesetType ruleSetId = getTypedValue(cur, "RuleSetId", RulesetType.class);
			employeeEvent.setRuleset(ruleSetId);

			String shipmentInfo = getString(cur, "ShipmentInfo");
			employeeEvent.setShipmentInfo(shipmentInfo);

			String tractorNumber = getString(cur, "TractorNumber");
			employeeEvent.setTractorNumber(tractorNumber, true);

			String trailerNumber = getString(cur, "TrailerNumber");
			employeeEvent.setTrailerNumber(trailerNumber);

			String trailerPlate = getString(cur, "TrailerPlate");
			employeeEvent.setTrailerPlate(trailerPlate);

			String unidentifiedUserId = getString(cur, "UnidentifiedUserId");
			employeeEvent.setUnidentifiedUserId(unidentifiedUserId);

			String vehiclePlate = getString(cur, "VehiclePlate");
			employeeEvent.setVehiclePlate(vehiclePlate);

			employeeEvent.setLatitudeStatusCode(getString(cur, "LatitudeStatusCode"));
			employeeEvent.setLongitudeStatusCode(getString(cur, "LongitudeStatusCode"));
			employeeEvent.setDriverLocationDescription(getString(cur, "DriverLocationDescription"));

			Float distanceSinceLastCoordinates = getFloatObject(cur, "DistanceSinceLastCoordinates", null);

			boolean isGpsAtReducedPrecision = getBoolean(cur, "IsGpsAtReducedPrecision",false);
			Double latitude = getDoubleObject(cur, "Latitude",null);
			Double longitude = getDoubleObject(cur, "Longitude",null);
			Date gpsTimestamp = parseDate(cur, "GpsTimestamp", DateFormats.GPS_TIMESTAMP);

            // Latitude, longitude and timestamp may each be null here. The location is still built
            // and always set on the event.
            GpsLocation.GpsLocationBuilder gpsLocationBuilder = new GpsLocation.GpsLocationBuilder();
            gpsLocationBuilder.distanceSinceLastCoordinates = distanceSinceLastCoordinates;
            gpsLocationBuilder.isGpsAtReducedPrecision = isGpsAtReducedPrecision;
            gpsLocationBuilder.latitude = latitude;
            gpsLocationBuilder.longitude = longitude;
            gpsLocationBuilder.gpsTimestamp = gpsTimestamp;
            GpsLocation gpsLocation = gpsLocationBuilder.build();
			employeeEvent.setGpsLocation(gpsLocation);

			String geolocation = getString(cur, "Geolocation");
			employeeEvent.setGeolocation(geolocation);

			Integer editDuration = getIntegerObject(cur, "EditDuration", null);
			employeeEvent.setEditDuration(editDuration);

			String mpaId = getString(cur, "MotionPictureAuthorityId");
			employeeEvent.setMotionPictureAuthorityId(mpaId);

			String mppi = getString(cur, "MotionPictureProductionId");
			employeeEvent.setMotionPictureProductionId(mppi);

			String newServerEventRecordId = getString(cur, "Id");
			employeeEvent.setServerEventRecordId(newServerEventRecordId);

			String clusterId = getString(cur, "RelatedEventId");
			employeeEvent.setRelatedEventId(clusterId);

			long encompassClusterPk = getLong(cur, "EncompassClusterPK");
			employeeEvent.setEncompassClusterPK(encompassClusterPk);

			long relatedEncompassClusterPk = getLong(cur, "RelatedEventEncompassClusterPK");
			employeeEvent.setRelatedEventEncompassClusterPK(relatedEncompassClusterPk);

			Date annotationDateTime = parseDate(cur, "AnnotationDateTime", dateFormat);
			employeeEvent.setAnnotationDateTime(annotationDateTime);

			Float distanceKilometers = getFloatObject(cur, "DistanceKilometers", null);
			// The kilometer setters run only when the key is present. Without it, the event keeps
			// whatever value it already holds.
			if (distanceKilometers != null) {
				employeeEvent.setDistanceKilometers(distanceKilometers);
			}

			Float accumulatedVehicleKilometers = getFloatObject(cur, "AccumulatedVehicleKilometers", null);
			if (accumulatedVehicleKilometers != null) {
				employeeEvent.setAccumulatedVehicleKilometers(accumulatedVehicleKilometers);
			}

			Float odometerKilometers = getFloatObject(cur, "OdometerKilometers", null);
			if (odometerKilometers != null) {
				employeeEvent.setOdometerKilometers(odometerKilometers);
			}

			// -2 is the default when no sequence id was sent
			if (employeeEvent.getEventSequenceIdNumber() == -2 && employeeEvent.isSequenceIdRequired())
				employeeEvent.setSequenceIdValid(false);
			else
				employeeEvent.setSequenceIdValid(true);

			return employeeEvent;
		}
	}

	// Inner class: nested events, team drivers and failure reports are decoded with this helper's
	// gson.
	public class EmployeeLogDeserializer implements JsonDeserializer<EmployeeLog> {

		@Override
		public EmployeeLog deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			EmployeeLog employeeLog = new EmployeeLog();

			JsonObject cur = json.getAsJsonObject();
			employeeLog.setEmployeeId(getString(cur, "EmployeeId"));
			employeeLog.setLogDate(parseDate(cur, "LogDate", DateFormats.LOG_TIMESTAMP));
			// Each fallback is the value the fresh EmployeeLog already holds, so a missing key
			// keeps the constructor default rather than a fixed literal.
			employeeLog.setTotalLogDistanceInMiles(getFloat(cur, "TotalLogDistance", employeeLog.getTotalDistanceMiles()));
			employeeLog.setHasReturnedToLocation(getBoolean(cur, "HasReturnedToLocation", employeeLog.hasReturnedToLocation()));
			employeeLog.setDriverType(getTypedValue(cur, "DriverType",DriverType.class));
			employeeLog.setRuleset(getTypedValue(cur, "Ruleset",RulesetType.class));
			employeeLog.setTimezone(getTypedValue(cur, "TimeZone",TimeZoneHolder.class));
			employeeLog.setMobileStartTimestamp(parseDate(cur, "MobileStartTimestamp", DateFormats.LOG_TIMESTAMP));
			employeeLog.setMobileEndTimestamp(parseDate(cur, "MobileEndTimestamp", DateFormats.LOG_TIMESTAMP));
			employeeLog.setMobileRecordedDistance(getFloat(cur, "MobileRecordedDistance", employeeLog.getMobileRecordedDistance()));
			employeeLog.setMobileEobrIdentifier(getString(cur, "MobileEobrIdentifier"));
			employeeLog.setShortHaulExceptionUsed(getBoolean(cur, "IsShortHaulExceptionUsed", employeeLog.isShortHaulExceptionUsed()));
			employeeLog.setHaulingExplosives(getBoolean(cur, "IsHaulingExplosives", employeeLog.isHaulingExplosives()));
			employeeLog.setCanadaDeferralType(getTypedValue(cur, "CanadaDeferralType", CddDeferral.class));
			employeeLog.setWeeklyResetStartTimestamp(parseDate(cur, "WeeklyResetStartTimestamp", DateFormats.LOG_TIMESTAMP));
			employeeLog.setWeeklyResetUsed(getBoolean(cur, "IsWeeklyResetUsed", employeeLog.isWeeklyResetUsed()));
			employeeLog.setWeeklyResetUsedOverridden(getBoolean(cur, "IsWeeklyResetUsedOverridden", employeeLog.isWeeklyResetUsedOverridden()));
			employeeLog.setOperatesSpecificVehiclesForOilfield(getBoolean(cur, "IsOperatesSpecificVehiclesForOilField", employeeLog.isOperatesSpecificVehiclesForOilfield()));
			employeeLog.setExemptLogType(getTypedValue(cur, "ExemptLogType", ExemptLogType.class));
			employeeLog.setNonCDLShortHaulExceptionUsed(getBoolean(cur, "IsNonCDLShortHaulExceptionUsed",employeeLog.isNonCDLShortHaulExceptionUsed()));
			employeeLog.setExemptFrom30MinBreakRequirement(getBoolean(cur, "IsExemptFrom30MinBreakRequirement", employeeLog.isExemptFrom30MinBreakRequirement()));
			employeeLog.setCertified(getBoolean(cur, "IsCertified",employeeLog.isCertified()));
			employeeLog.setExemptFromELDUse(getBoolean(cur, "IsExemptFromELDUse", employeeLog.isExemptFromELDUse()));
			employeeLog.setEldIdentifier(getString(cur, "ELDIdentifier"));

			// Deserialize the Employee's related unidentified EmployeeLogEldEventList
			employeeLog.setRelatedUnidentifiedEventList(new EmployeeLogEldEventList());

			// Build a JsonArray and process each object into a EmployeeLogEldEvent
			JsonObject loUnidentifiedEvents = cur.getAsJsonObject("RelatedUnidentifiedEventList");
			// RelatedUnidentifiedEventList is optional. When it is absent, an empty object stands
			// in, so children below is null and no related unidentified events are loaded.
			if (loUnidentifiedEvents == null){
				loUnidentifiedEvents = new JsonObject();
			}
			JsonArray children = loUnidentifiedEvents.getAsJsonArray("EldEvents");
			// Load them into an unsorted hashset to filter out duplicates.
			HashSet<EmployeeLogEldEvent> employeeLogEldEventHashset = new HashSet<>();

			// Need to ensure all of the relatedUnidentified events are assigned to -1
			if (children!= null && children.size() > 0){
				for (JsonElement currentJsonElement : children) {
					EmployeeLogEldEvent employeeLogEldEvent = gson.fromJson(currentJsonElement, EmployeeLogEldEvent.class);
					// These overrides run after fromJson, so any LogKey or status carried in the
					// JSON is discarded. They are set before the add, so the set only ever holds
					// the final values.
					employeeLogEldEvent.setLogKey(-1);
					employeeLogEldEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.SUBMITTED);
					// Duplicates are judged by EmployeeLogEldEvent's equals and hashCode. HashSet
					// order is unspecified, so the list built from it need not follow the JSON
					// order.
					employeeLogEldEventHashset.add(employeeLogEldEvent);
				}
			}

			// Load the hashset into an array list and load them into the related unidentified event list.
			ArrayList<EmployeeLogEldEvent> employeeLogEldEventArrayList = new ArrayList<>(employeeLogEldEventHashset);
			employeeLog.getRelatedUnidentifiedEventList().setEvents(employeeLogEldEventArrayList);

			// Deserialize the Employee's EmployeeLogEldEventList and add each EmployeeLogEldEvent
			employeeLog.setEldEventList(new EmployeeLogEldEventList());

			// Build a JsonArray and process each object into a EmployeeLogEldEvent
			children = cur.getAsJsonObject("EldEventList").getAsJsonArray("EldEvents");
			// Unlike RelatedUnidentifiedEventList, the EldEventList, TeamDriverList and
			// EobrFailureList members are required, each with its array. Gson returns null for a
			// missing member, and the size() calls below depend on it being there.
			employeeLogEldEventArrayList = new ArrayList<>();

			if (children.size() > 0)
			{
				for (JsonElement currentJsonElement : children) {
					EmployeeLogEldEvent employeeLogEldEvent = gson.fromJson(currentJsonElement, EmployeeLogEldEvent.class);
					employeeLogEldEventArrayList.add(employeeLogEldEvent);
				}
			}

			employeeLog.replaceEvents(employeeLogEldEventArrayList);

			// load teamdriverlist
			children = cur.getAsJsonObject("TeamDriverList").getAsJsonArray("TeamDrivers");
			// TeamDriverList is replaced only when at least one entry is present. An empty array
			// leaves the list the new EmployeeLog was constructed with.
			if (children.size() > 0){
				ArrayList<TeamDriver> teamDriverArrayList = new ArrayList<>();

				for (int i = 0; i < children.size(); i++) {
					TeamDriver currentTeam = gson.fromJson(children.get(i), TeamDriver.class);
					teamDriverArrayList.add(currentTeam);
				}
				employeeLog.setTeamDriverList(teamDriverArrayList);
			}

			// Load EobrFailureList
			children = cur.getAsJsonObject("EobrFailureList").getAsJsonArray("FailureReports");
			// As with team drivers, an empty FailureReports array leaves the log's constructed
			// failure list untouched.
			if (children.size() > 0){
				ArrayList<FailureReport> eobrFailureList = new ArrayList<>();

				for (int i = 0; i < children.size(); i++) {
					FailureReport fr = gson.fromJson(children.get(i), FailureReport.class);
					// i always equals the list size here, so add(i, fr) simply appends.
					eobrFailureList.add(i, fr);
				}
				employeeLog.setEobrFailureList(eobrFailureList);
			}

			return employeeLog;
		}
	}

	// Expects an object holding an EmployeeLogs array. The result keeps its order and length.
	public class EmployeeLogListDeserializer implements JsonDeserializer<EmployeeLog[]> {

		@Override
		public EmployeeLog[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			// deserialize the log array node...
			JsonArray logArray = json.getAsJsonObject().getAsJsonArray("EmployeeLogs");
			EmployeeLog[] logs = new EmployeeLog[logArray.size()];
			for (int i = 0; i < logArray.size(); i++) {
				EmployeeLog log = gson.fromJson(logArray.get(i), EmployeeLog.class);
				logs[i] = log;
			}
			return logs;
		}
	}

	// Expects an object wrapping an EncompassUsers array. Each entry is decoded with the helper's
	// gson, and order and length are kept.
	public class KMBEncompassUserArrayDeserializer implements JsonDeserializer<KMBEncompassUser[]> {
		@Override
		public KMBEncompassUser[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			JsonArray cur = (JsonArray) json.getAsJsonObject().getAsJsonArray("EncompassUsers");
			KMBEncompassUser[] users = new KMBEncompassUser[cur.size()];
			for (int i = 0; i < cur.size(); i++) {
				KMBEncompassUser user = gson.fromJson(cur.get(i), KMBEncompassUser.class);
				users[i] = user;
			}
			return users;
		}
	}

}
