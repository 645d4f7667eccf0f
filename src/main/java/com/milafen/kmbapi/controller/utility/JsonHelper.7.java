package com.milafen.kmbapi.controller.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.EobrErrorEvent;
import com.milafen.kmbapi.proxydata.DecodedLocation;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.EobrDiagnosticCommand;
import com.milafen.kmbapi.proxydata.FailureReport;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.LocationCode;
import com.milafen.kmbapi.proxydata.LogCheckerComplianceDates;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import com.milafen.kmbapi.proxydata.TeamDriver;
import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;
import com.milafen.kmbapi.proxydata.UnassignedEobrFailurePeriod;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import logging.Logger;
import rules.DatabusType;
import rules.FailureCategory;

public final class JsonHelper {
	/*
	 * A Gson instance with the EobrErrorEvent serializer registered.
	 */
	public final Gson gson2 = new GsonBuilder().
			registerTypeAdapter(EobrErrorEvent.class, new EobrErrorEventSerializer()).
  		create();
	

  public static class FuelPurchaseSerializer implements JsonSerializer<FuelPurchase> {
    @Override
    public JsonElement serialize(FuelPurchase src, Type typeOfSrc, JsonSerializationContext context) {
      JsonObject json = new JsonObject();
      json.addProperty("InvoiceNumber", src.getInvoiceNumber());
      json.addProperty("StateCode", src.getStateCode());
      json.addProperty("City", src.getCity());
      json.addProperty("TractorNumber", src.getTractorNumber());
      json.addProperty("VendorName", src.getVendorName());
      json.addProperty("FuelAmount", src.getFuelAmount());
      json.addProperty("FuelCost", src.getFuelCost());
      // getFuelClassification() and getFuelUnit() must be non-null, because their enum value is
      // read without a check.
      json.addProperty("FuelClassification", src.getFuelClassification().value);
      json.addProperty("FuelUnit", src.getFuelUnit().value);      

      // A missing date is sent as the four-character string "null", not JSON null, so the receiver
      // must treat that text as absent.
      if(src.getPurchaseDate() == null) {
        json.addProperty("PurchaseDate", "null");
      }else {
        json.addProperty("PurchaseDate", DateFormats.dateTimeFormat.format(src.getPurchaseDate()));
      }        
      return json;
    }
  }
  
  /**
   * This is an inner class because it uses the enclosing JsonHelper's gson, so it can only be
   * created through a JsonHelper instance. The static serializers here need no instance.
   */
  public class FuelPurchaseArraySerializer implements JsonSerializer<FuelPurchase[]> {
    @Override
    public JsonElement serialize(FuelPurchase[] purchases, Type typeOfSrc, JsonSerializationContext context) {
      JsonArray jsonArray = new JsonArray();

      // A null array is not handled. Each element is serialized with its declared type passed in,
      // so gson picks the adapter for FuelPurchase itself.
      for (FuelPurchase purchase : purchases) {
        jsonArray.add(gson.toJsonTree(purchase, FuelPurchase.class));
      }
      return jsonArray;
    }
  }
  
	public class UnassignedDrivingPeriodSerializer implements JsonSerializer<UnassignedDrivingPeriod> {
		@Override
		public JsonElement serialize(UnassignedDrivingPeriod src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			
			json.addProperty("EobrIdentifier", src.getEobrIdentifier());
			json.addProperty("EobrSerialNumber", src.getEobrSerialNumber());
			if (src.getStartTime() == null) {
				json.addProperty("StartTime", "null");
			} else {
				// Unlike FuelPurchase, these times use the UTC format.
				json.addProperty("StartTime", DateFormats.utcDateTimeFormat.format(src.getStartTime()));
			}
			if (src.getStopTime() == null) {
				json.addProperty("StopTime", "null");
			} else {
				json.addProperty("StopTime", DateFormats.utcDateTimeFormat.format(src.getStopTime()));
			}
			json.add("StartLocation", gson.toJsonTree(src.getStartLocation()));
			json.add("StopLocation", gson.toJsonTree(src.getStopLocation()));
			// Numbers are sent as strings, so 12.5f becomes "12.5" rather than a JSON number.
			json.addProperty("Distance", Float.toString(src.getDistance()));
			json.addProperty("StartOdometer", Float.toString(src.getStartOdometer()));
			json.addProperty("StopOdometer", Float.toString(src.getStopOdometer()));			
			json.addProperty("EncompassId", src.getEncompassId());
			
			return json;
		}
	}
	
	public class UnassignedDrivingPeriodArraySerializer implements JsonSerializer<UnassignedDrivingPeriod[]> {
		@Override
		public JsonElement serialize(UnassignedDrivingPeriod[] periods, Type typeOfSrc, JsonSerializationContext context) {
			JsonArray jsonArray = new JsonArray();

			for (UnassignedDrivingPeriod period : periods) {
				jsonArray.add(gson.toJsonTree(period, UnassignedDrivingPeriod.class));
			}
			return jsonArray;
		}
	}

	
	/**
	 * The output array is sized to the JSON array exactly, and each element goes through the
	 * enclosing gson, so that gson's LogRemarkItem adapter applies. The input must be a JSON
	 * array, or getAsJsonArray throws.
	 */
	public class LogRemarkItemArrayDeserializer implements
			JsonDeserializer<LogRemarkItem[]> {

		@Override
		public LogRemarkItem[] deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {

			JsonArray jsonArray = json.getAsJsonArray();
			int arrayLength = jsonArray.size();
			LogRemarkItem[] logRemarkArray = new LogRemarkItem[arrayLength];

			for (int i = 0; i < arrayLength; ++i) {
				logRemarkArray[i] = gson.fromJson(jsonArray.get(i),
						LogRemarkItem.class);
			}

			return logRemarkArray;
		}
	}
	public static class LogRemarkItemDeserializer implements
			JsonDeserializer<LogRemarkItem> {

		@Override
		public LogRemarkItem deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			LogRemarkItem item = new LogRemarkItem();

			JsonObject object = json.getAsJsonObject();

			item.setName(getString(object, "Name"));
			// The fallback is the value a new LogRemarkItem already holds, so a missing key leaves
			// that value unchanged.
			item.setItemEnum(getInt(object, "ItemEnum", item.getItemEnum()));
			item.setActive(getBoolean(object, "IsActive", item.isActive()));
			item.setLkupLogRemarkId(getString(object, "LkupLogRemarkId"));

			return item;
		}
	}

	public static class UnassignedEobrFailurePeriodSerializer implements JsonSerializer<UnassignedEobrFailurePeriod> {
		@Override
		public JsonElement serialize(UnassignedEobrFailurePeriod src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject json = new JsonObject();


			json.addProperty("EobrIdentifier", src.getEobrId());
			json.addProperty("EobrSerialNumber", src.getEobrSerialNumber());
			// This serializer has no null branch, so both times must be set before serializing.
			json.addProperty("StartTime", DateFormats.dateTimeFormat.format(src.getStartTime()));
			json.addProperty("StopTime", DateFormats.dateTimeFormat.format(src.getStopTime()));
			json.addProperty("Message", src.getMessage());

			return json;
		}
	}

	public class UnassignedEobrFailurePeriodArraySerializer implements JsonSerializer<UnassignedEobrFailurePeriod[]> {
		@Override
		public JsonElement serialize(UnassignedEobrFailurePeriod[] periods, Type typeOfSrc, JsonSerializationContext context) {
			JsonArray jsonArray = new JsonArray();

			for (UnassignedEobrFailurePeriod period : periods) {
				jsonArray.add(gson.toJsonTree(period, UnassignedEobrFailurePeriod.class));
			}
			return jsonArray;
		}
	}


	public class GpsLocationListDeserializer implements JsonDeserializer<GpsLocation[]> {
		@Override
		public GpsLocation[] deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {

			JsonArray jsonArray = json.getAsJsonArray();
			int arrayLength = jsonArray.size();
			GpsLocation[] gpsArray = new GpsLocation[arrayLength];

			for (int i = 0; i < arrayLength; ++i) {
				gpsArray[i] = gson.fromJson(jsonArray.get(i),
						GpsLocation.class);
			}

			return gpsArray;
		}
	}	
	
	public static class GpsLocationDeserializer implements JsonDeserializer<GpsLocation> {
		@Override
		public GpsLocation deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			GpsLocation gps = new GpsLocation();

			JsonObject object = json.getAsJsonObject();

			// Read with the UTC format, matching how this class writes UTC times.
			gps.setTimestampUtc(parseDate(object, "TimestampUtc", DateFormats.utcDateTimeFormat));
			gps.setLatitudeDegrees(getFloat(object, "LatitudeDegrees", gps.getLatitudeDegrees()));
			gps.setLongitudeDegrees(getFloat(object, "LongitudeDegrees", gps.getLongitudeDegrees()));		
			JsonObject decodedObject = object.getAsJsonObject("DecodedInfo"); 
			// DecodedInfo is attached only when present; otherwise the GpsLocation keeps whatever
			// decoded info its constructor gave it.
			if (decodedObject != null) {
				DecodedLocation decoded = new DecodedLocation();
				decoded.setCity(getString(decodedObject, "City"));
				decoded.setState(getString(decodedObject, "State"));
				decoded.setPostalCode(getString(decodedObject, "PostalCode"));
				decoded.setStreet(getString(decodedObject, "Street"));
				decoded.setCounty(getString(decodedObject, "County"));
				decoded.setCountry(getString(decodedObject, "Country"));
				gps.setDecodedInfo(decoded);
			}	
			
			return gps;
		}
	}

	public class LogCheckerComplianceDatesArrayDeserializer implements
			JsonDeserializer<LogCheckerComplianceDates[]> {

		@Override
		public LogCheckerComplianceDates[] deserialize(JsonElement json,
															   Type type, JsonDeserializationContext context) {

			JsonArray jsonArray = json.getAsJsonArray();
			int arrayLength = jsonArray.size();
			LogCheckerComplianceDates[] logCheckerComplianceDatesArray = new LogCheckerComplianceDates[arrayLength];

			for (int i = 0; i < arrayLength; ++i) {
				logCheckerComplianceDatesArray[i] = gson.fromJson(
						jsonArray.get(i), LogCheckerComplianceDates.class);
			}

			return logCheckerComplianceDatesArray;
		}
	}
	public static class LogCheckerComplianceDatesDeserializer implements
			JsonDeserializer<LogCheckerComplianceDates> {

		@Override
		public LogCheckerComplianceDates deserialize(JsonElement json,
															 Type type, JsonDeserializationContext context) {
			LogCheckerComplianceDates ld = new LogCheckerComplianceDates();

			JsonObject object = json.getAsJsonObject();

			// Compliance dates use the date-only format, not the date-time one.
			ld.setComplianceDate(parseDate(object, "ComplianceDate", DateFormats.dateFormat));
			ld.setItemEnum(getInt(object, "ItemEnum", ld.getItemEnum()));
			ld.setDescription(getString(object, "Description"));
			ld.setComplianceEndDate(parseDate(object, "ComplianceEndDate", DateFormats.dateFormat));

			return ld;
		}
	}

	public class LocationCodeArrayDeserializer implements JsonDeserializer<LocationCode[]> {

		@Override
		public LocationCode[] deserialize(JsonElement json, Type type,
										  JsonDeserializationContext context) {

			JsonArray jsonArray = json.getAsJsonArray();
			int arrayLength = jsonArray.size();
			LocationCode[] locationCodeArray = new LocationCode[arrayLength];

			for (int i = 0; i < arrayLength; ++i) {
				locationCodeArray[i] = gson.fromJson(jsonArray.get(i),
						LocationCode.class);
			}

			return locationCodeArray;
		}
	}
	public static class LocationCodeDeserializer implements
			JsonDeserializer<LocationCode> {

		@Override
		public LocationCode deserialize(JsonElement json, Type type,
											JsonDeserializationContext context) {
			LocationCode locationCode = new LocationCode();

			JsonObject object = json.getAsJsonObject();


			locationCode.setCode(getString(object, "Code"));
			locationCode.setLocation(getString(object, "Location"));

			return locationCode;
		}
	}

	public class LocationDeserializer implements JsonDeserializer<Location> {
		@Override
		public Location deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			Location location = new Location();

			JsonObject object = json.getAsJsonObject();

			location.setName(getString(object, "Name"));
			location.setOdometerReading(getFloat(object, "OdometerReading", location.getOdometerReading()));
			location.setEndOdometerReading(getFloat(object, "EndOdometerReading", location.getEndOdometerReading()));			
			// A nested GpsInfo object is handed to gson, so the GpsLocation adapter registered
			// there decides how it is parsed.
			JsonObject gpsObject = object.getAsJsonObject("GpsInfo"); 
			if (gpsObject != null) {
				location.setGpsInfo(gson.fromJson(gpsObject, GpsLocation.class));
			}
			
			return location;
		}
	}
	

	public class FailureReportDeserializer implements JsonDeserializer<FailureReport> {
		@Override
		public FailureReport deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			FailureReport report = new FailureReport();

			JsonObject object = json.getAsJsonObject();

			report.setCategory((FailureCategory) getTypedValue(object, "Category", FailureCategory.class));
			// Passing JsonHelper.this is the reason this deserializer is an inner class rather
			// than a static one.
			report.setStartTime(getDateTimeByParser(JsonHelper.this, object, "StartTime", DateFormats.dateTimeFormat));
			report.setStopTime(getDateTimeByParser(JsonHelper.this, object, "StopTime", DateFormats.dateTimeFormat));
			report.setMessage(getString(object, "Message"));

			return report;
		}
	}

	public static class TeamDriverDeserializer implements
			JsonDeserializer<TeamDriver> {
		@Override
		public TeamDriver deserialize(JsonElement json, Type type,
											  JsonDeserializationContext context) {
			TeamDriver teamDriver = new TeamDriver();

			JsonObject object = json.getAsJsonObject();


			teamDriver.setStartTime(parseDate(object, "StartTime", DateFormats.dateTimeFormat));
			teamDriver.setEndTime(parseDate(object, "EndTime", DateFormats.dateTimeFormat));
			teamDriver.setEmployeeCode(getString(object, "EmployeeCode"));
			teamDriver.setEmployeeId(getString(object, "EmployeeId"));
			teamDriver.setDisplayName(getString(object, "DisplayName"));
			teamDriver.setKmbUsername(getString(object, "KMBUsername"));

			return teamDriver;
		}
	}

	public class EobrDiagnosticCommandSerializer implements JsonSerializer<EobrDiagnosticCommand> {

		public EobrDiagnosticCommandSerializer() {

		}

		@Override
		public JsonElement serialize(EobrDiagnosticCommand src, Type typeOfSrc, JsonSerializationContext context) {

			JsonObject json = new JsonObject();
			json.addProperty("DmoCommandId", src.getDmoCommandId());
			json.addProperty("Response", src.getResponse());
			if (src.getResponseTimestamp() == null) {
				// Here a missing timestamp becomes JSON null, whereas the other serializers in
				// this class write the string "null".
				json.add("ResponseTimestamp", null);
			} else {
				json.addProperty("ResponseTimestamp", DateFormats.dateTimeFormat.format(src.getResponseTimestamp()));
			}
			return json;
		}
	}

	public static class EobrDiagnosticCommandDeserializer implements
			JsonDeserializer<EobrDiagnosticCommand> {
		@Override
		public EobrDiagnosticCommand deserialize(JsonElement json, Type type,
												 JsonDeserializationContext context) {
			EobrDiagnosticCommand eobrDiagnosticCommand = new EobrDiagnosticCommand();

			JsonObject object = json.getAsJsonObject();

			eobrDiagnosticCommand.setDmoCommandId(getString(object, "DmoCommandId"));
			eobrDiagnosticCommand.setEobrSerialNumber(getString(object, "EobrSerialNumber"));
			eobrDiagnosticCommand.setCommand(getString(object, "Command"));

			return eobrDiagnosticCommand;
		}
	}

	public static class EobrConfigurationSerializer implements JsonSerializer<EobrConfiguration> {

		@Override
		public JsonElement serialize(EobrConfiguration src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject jsonObject = new JsonObject();
			JsonPrimitive primitive;

			jsonObject.addProperty("DashboardOdometer", src.getDashboardOdometer());
			jsonObject.addProperty("DatabusType", src.getDatabusType().value);
			jsonObject.addProperty("DataCollectionRate", src.getDataCollectionRate());
			// Always sent as "-"; the configuration's own passkey is never written here.
			jsonObject.addProperty("DiscoveryPasskey", "-");
			jsonObject.addProperty("EobrOdometer", src.getEobrOdometer());
			jsonObject.addProperty("FirmwareVersion", src.getFirmwareVersion());
			jsonObject.addProperty("HardBrakeThreshold", src.getHardBrakeThreshold());
			jsonObject.addProperty("Generation", src.getGeneration());
			if (src.getOdometerCalibrationDate() == null) {
				// Gson's JsonObject.add stores a null value as JsonNull, so the key is present
				// with a JSON null.
				jsonObject.add("OdometerCalibrationDate", null);
			} else {
				// Written in the "/Date(millis)/" form with no offset. LegacyDateParser reads this
				// form back with a zero adjustment, so the instant round-trips unchanged.
				primitive = new JsonPrimitive("/Date(" + src.getOdometerCalibrationDate().getTime() + ")/");
				jsonObject.add("OdometerCalibrationDate", primitive);
			}
			jsonObject.addProperty("SerialNumber", src.getSerialNumber());
			jsonObject.addProperty("SleepModeMinutes", src.getSleepModeMinutes());
			jsonObject.addProperty("SpeedometerThreshold", src.getSpeedometerThreshold());
			jsonObject.addProperty("TachometerThreshold", src.getTachometerThreshold());
			jsonObject.addProperty("TractorNumber", src.getTractorNumber());

			jsonObject.addProperty("ClockSyncOffset", src.getClockSyncOffset());
			if (src.getClockSyncDateUtc() == null) {
				jsonObject.add("ClockSyncDateUTC", null);
			} else {
				// This value goes through getMillis() and is read back by getDateTime(), not
				// LegacyDateParser, so keep both sides in step if the format changes.
				primitive = new JsonPrimitive("/Date(" + src.getClockSyncDateUtc().getMillis() + ")/");
				jsonObject.add("ClockSyncDateUTC", primitive);
			}

			if (src.hasVin()){
				jsonObject.addProperty("VIN", src.getVin());
			}else{
				// When no VIN is present, an empty string is sent rather than omitting the key or
				// sending JSON null.
				jsonObject.addProperty("VIN", "");
			}

			if (src.getLastEobrTimeReferenceUtc() == null) {
				jsonObject.add("LastEobrTimeReferenceUTC", null);
			} else {
				primitive = new JsonPrimitive("/Date(" + src.getLastEobrTimeReferenceUtc().getTime() + ")/");
				jsonObject.add("LastEobrTimeReferenceUTC", primitive);
			}
			jsonObject.addProperty("LastUnidentifiedEventSequenceIdNumber", src.getLastUnidentifiedEventSequenceIdNumber());
			return jsonObject;
		}
	}

	public static class EobrConfigurationDeserializer implements JsonDeserializer<EobrConfiguration> {
		@Override
		public EobrConfiguration deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			EobrConfiguration eobrConfiguration = new EobrConfiguration();

			JsonObject object = json.getAsJsonObject();

			// Missing numeric fields default to zero here, unlike the deserializers above that
			// fall back to the object's current value.
			eobrConfiguration.setDashboardOdometer(getFloat(object,"DashboardOdometer", 0f));
			eobrConfiguration.setDatabusType((DatabusType) getTypedValue(object, "DatabusType", DatabusType.class));
			eobrConfiguration.setDataCollectionRate(getInt(object,"DataCollectionRate", 0));
			eobrConfiguration.setEobrOdometer(getFloat(object,"EobrOdometer", 0f));
			eobrConfiguration.setFirmwareVersion(getString(object, "FirmwareVersion"));
			eobrConfiguration.setHardBrakeThreshold(getFloat(object,"HardBrakeThreshold", 0f));
			eobrConfiguration.setGeneration(getInt(object,"Generation", 0));
			eobrConfiguration.setVin(getString(object, "VIN"));
			eobrConfiguration.setSerialNumber(getString(object, "SerialNumber"));
			eobrConfiguration.setSleepModeMinutes(getInt(object,"SleepModeMinutes", 0));
			eobrConfiguration.setSpeedometerThreshold(getFloat(object,"SpeedometerThreshold", 0f));
			eobrConfiguration.setTachometerThreshold(getInt(object,"TachometerThreshold", 0));
			eobrConfiguration.setTractorNumber(getString(object, "TractorNumber"));
			eobrConfiguration.setClockSyncOffset(getLong(object, "ClockSyncOffset"));
			eobrConfiguration.setClockSyncDateUtc(getDateTime(object, "ClockSyncDateUTC"));
			// These two dates arrive in the "/Date(...)/" form written by
			// EobrConfigurationSerializer.
			eobrConfiguration.setOdometerCalibrationDate(LegacyDateParser.parseDate(object, "OdometerCalibrationDate"));
			eobrConfiguration.setLastEobrTimeReferenceUtc(LegacyDateParser.parseDate(object, "LastEobrTimeReferenceUTC"));
			// A null fallback keeps "absent" distinct from zero for the sequence number.
			eobrConfiguration.setLastUnidentifiedEventSequenceIdNumber(getIntegerObject(object, "LastUnidentifiedEventSequenceIdNumber", null));
			return eobrConfiguration;
		}

		@Deprecated
		public static final class LegacyDateParser {
			/**
			 * Matches a .NET style value such as "/Date(1500000000000+0130)/". Group 2 holds the
			 * millisecond count and the optional group 3 holds a sign plus "hhmm" offset.
			 * matches() is used below, so the whole string must fit this shape.
			 */
			public static final Pattern datePattern = Pattern.compile("\\/(Date\\((-*.*?)([\\+\\-].*)?\\))\\/" );

			/**
			 * Attempts to parse the specified element in the json object from a .NET style "/Date(millis+hhmm)/" value,
			 * applying the optional offset.
			 * @return null if not successful
			 */
			public static Date parseDate(JsonObject obj, String elementName) {
				// A missing key and an explicit JSON null both give null rather than an exception.
				if (!obj.has(elementName) || obj.get(elementName).isJsonNull())
					return null;

				try {
					JsonPrimitive primitive = obj.getAsJsonPrimitive(elementName);
					String dateString = primitive.getAsString();

					Matcher m = datePattern.matcher(dateString);

					if( ! m.matches() ) {
						return null;
					}

					// Only an offset of exactly five characters, sign included, is applied; any
					// other length is ignored and the value is read as plain milliseconds.
					String adjustTimeString = m.group(3);
					// matches() has already consumed the whole input, so replacing it with "$2"
					// leaves just the millisecond digits.
					String millisSince1970String = m.replaceAll("$2");

					int hours = 0;
					int minutes = 0;
					if( adjustTimeString != null && adjustTimeString.length() == 5) {
						// Integer.parseInt accepts a leading sign, so "+0130" gives hours 1 and
						// minutes 30. The minutes part carries no sign of its own.
						hours = Integer.parseInt( adjustTimeString.substring(0, 3) );
						minutes = Integer.parseInt( adjustTimeString.substring(3, 5) );
					}

					long millisSince1970 = Long.parseLong(millisSince1970String);

					// Negative instants are rejected rather than turned into dates before 1970.
					if (millisSince1970 < 0)
						return null;

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(millisSince1970);

					// The offset is added to the instant itself. For example, 1500000000000 with
					// "+0130" comes out 5,400,000 ms later.
					calendar.add(Calendar.HOUR_OF_DAY, hours);
					calendar.add(Calendar.MINUTE, minutes);

					return calendar.getTime();
				} catch (Exception e) {
					Logger.error("JsonHelper", "Failed to parse to legacy Date for element " + elementName);
					return null;
				}
			}
		}
	}
}
