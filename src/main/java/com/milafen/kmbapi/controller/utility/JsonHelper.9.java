package com.milafen.kmbapi.controller.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.EobrErrorEvent;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.FailureReport;
import com.milafen.kmbapi.proxydata.FeatureToggle;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.MotionPictureProduction;
import com.milafen.kmbapi.proxydata.TeamDriver;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * This class contains methods for serializing / deserializing business objects
 * to and from JSON. It depends on the OpenSource Gson library.
 */
public final class JsonHelper
{
  /**
   * Gson instance that serializes EobrErrorEvent objects.
   */
  public final Gson eobrErrorEventGson = new GsonBuilder().registerTypeAdapter(EobrErrorEvent.class, new EobrErrorEventSerializer())
    .create();

  // ------------------------------------------------------------------------
  // Custom serializer classes for the business objects.
  // ------------------------------------------------------------------------

  /**
   * Handles custom serialization for the FailureReport business object.
   */
  public static class FailureReportSerializer implements JsonSerializer<FailureReport>
  {
    @Override
    public final JsonElement serialize(final FailureReport source, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      object.addProperty("Category", source.getCategory().value);
      // A null start time is sent as an empty string, so the key is always present.
      if (source.getStartTime() == null)
      {
        object.addProperty("StartTime", "");
      }
      else
      {
        // FailureReport times are converted with toDate() before formatting. TeamDriver and
        // EmployeeLog pass their dates to the formatter directly.
        object.addProperty("StartTime", DateFormats.dateFormat.format(source.getStartTime().toDate()));
      }
      // A null stop time is sent as an empty string, so the key is always present.
      if (source.getStopTime() == null)
      {
        object.addProperty("StopTime", "");
      }
      else
      {
        object.addProperty("StopTime", DateFormats.dateFormat.format(source.getStopTime().toDate()));
      }
      object.addProperty("Message", source.getMessage());
      return object;
    }

    /**
     * The private constructor means only code inside JsonHelper can create this serializer.
     */
    private FailureReportSerializer()
    {
    }
  }

  /**
   * Responsible for serializing an array of FailureReport business objects to JSON.
   */
  public class FailureReportArraySerializer implements JsonSerializer<FailureReport[]>
  {
    @Override
    public final JsonElement serialize(final FailureReport[] failures, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      // A null array gives an empty object with no "FailureReports" key. A zero-length array gives
      // the key with an empty array.
      if (failures != null)
      {
        JsonArray array = new JsonArray();
        for (FailureReport failure : failures)
        {
          // Each item goes through the shared gson instance, so whatever adapter it holds for
          // FailureReport decides each element's shape.
          array.add(gson.toJsonTree(failure, FailureReport.class));
        }
        object.add("FailureReports", array);
      }
      return object;
    }
  }

  /**
   * Handles custom serialization for the TeamDriver business object.
   */
  public static class TeamDriverSerializer implements JsonSerializer<TeamDriver>
  {
    @Override
    public final JsonElement serialize(final TeamDriver source, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      // A null start or end time is sent as an empty string rather than being omitted.
      if (source.getStartTime() == null)
      {
        object.addProperty("StartTime", "");
      }
      else
      {
        object.addProperty("StartTime", DateFormats.dateFormat.format(source.getStartTime()));
      }
      if (source.getEndTime() == null)
      {
        object.addProperty("EndTime", "");
      }
      else
      {
        object.addProperty("EndTime", DateFormats.dateFormat.format(source.getEndTime()));
      }
      object.addProperty("EmployeeCode", source.getEmployeeCode());
      object.addProperty("EmployeeId", source.getEmployeeId());
      object.addProperty("DisplayName", source.getDisplayName());
      // The JSON key is spelled "KMBUsername", while the getter is getKmbUsername.
      object.addProperty("KMBUsername", source.getKmbUsername());

      return object;
    }

    private TeamDriverSerializer()
    {
    }
  }

  /**
   * Responsible for serializing an array of TeamDriver business objects to JSON.
   */
  public class TeamDriverArraySerializer implements JsonSerializer<TeamDriver[]>
  {
    @Override
    public final JsonElement serialize(final TeamDriver[] teamDrivers, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      // A null array gives {} with no "TeamDrivers" key. A zero-length array gives "TeamDrivers":
      // [].
      if (teamDrivers != null)
      {
        JsonArray array = new JsonArray();
        for (TeamDriver td : teamDrivers)
        {
          array.add(gson.toJsonTree(td, TeamDriver.class));
        }
        object.add("TeamDrivers", array);
      }
      return object;
    }
  }

  /**
   * Handles custom serialization for the Location business object.
   */
  public class LocationSerializer implements JsonSerializer<Location>
  {
    @Override
    public final JsonElement serialize(final Location source, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      object.addProperty("Name", source.getName());
      object.addProperty("OdometerReading", source.getOdometerReading());
      object.addProperty("EndOdometerReading", source.getEndOdometerReading());
      // The "GpsInfo" key is left out entirely when there is no GPS data.
      if (source.getGpsInfo() != null)
      {
        object.add("GpsInfo", gson.toJsonTree(source.getGpsInfo(), GpsLocation.class));
      }
      return object;
    }
  }

  /**
   * Serializes one EmployeeLogEldEvent into a flat JSON object. As an inner class, it needs a
   * JsonHelper instance to construct.
   */
  public class EmployeeLogEldEventSerializer implements JsonSerializer<EmployeeLogEldEvent>
  {
    @Override
    public final JsonElement serialize(final EmployeeLogEldEvent eldEvent, final Type type,
      final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();

      object.addProperty("DriverOriginatorUserId", eldEvent.getDriverOriginatorUserId());
      object.addProperty("EncompassOriginatorUserId", eldEvent.getEncompassOriginatorUserId());
      object.addProperty("UnidentifiedUserId", eldEvent.getUnidentifiedUserId());
      object.addProperty("EobrSerialNumber", eldEvent.getEobrSerialNumber());
      object.addProperty("EventSequenceIdNumber", eldEvent.getEventSequenceIdNumber());
      object.addProperty("EventRecordStatus", eldEvent.getEventRecordStatus());
      object.addProperty("EventRecordOrigin", eldEvent.getEventRecordOrigin());
      // The event type must be non-null here, because its value is read directly.
      object.addProperty("EventType", eldEvent.getEventType().value);
      object.addProperty("EventCode", eldEvent.getEventCode());
      object.addProperty("TractorNumber", eldEvent.getTractorNumber());
      object.addProperty("VehiclePlate", eldEvent.getVehiclePlate());
      object.addProperty("TrailerNumber", eldEvent.getTrailerNumber());
      object.addProperty("ShipmentInfo", eldEvent.getShipmentInfo());
      object.addProperty("TrailerPlate", eldEvent.getTrailerPlate());
      // The rule set must be non-null here, because its value is read directly.
      object.addProperty("RuleSetId", eldEvent.getRuleSet().value);
      // The unboxed value accessor is called only when the wrapper is non-null. A missing reading
      // is sent as JSON null rather than failing on unboxing.
      object.addProperty("AccumulatedVehicleMiles", eldEvent.getAccumulatedVehicleMiles() == null ? null : eldEvent.getAccumulatedVehicleMilesValue());
      object.addProperty("DiagnosticCode", eldEvent.getDiagnosticCode());
      // This follows the same null rule as AccumulatedVehicleMiles: a missing distance is sent as
      // JSON null.
      object.addProperty("Distance", eldEvent.getDistance() == null ? null : eldEvent.getDistanceValue());
      object.addProperty("DistanceSinceLastCoordinates", eldEvent.getDistanceSinceLastCoordinates());
      object.addProperty("DriverDataDiagnosticEventIndicatorStatus", eldEvent.isDriverDataDiagnosticEventIndicatorStatus());
      object.addProperty("DriverLocationDescription", eldEvent.getDriverLocationDescription());
      object.addProperty("EldMalfunctionIndicatorStatus", eldEvent.isEldMalfunctionIndicatorStatus());
      object.addProperty("EngineHours", eldEvent.getEngineHours());
      object.addProperty("EventComment", eldEvent.getEventComment());
      object.addProperty("EventDataCheck", eldEvent.getEventDataCheck());
      object.addProperty("Geolocation", eldEvent.getGeolocation());
      object.addProperty("IsGpsAtReducedPrecision", eldEvent.isGpsAtReducedPrecision());
      object.addProperty("Latitude", eldEvent.getLatitude());
      object.addProperty("LatitudeStatusCode", eldEvent.getLatitudeStatusCode());
      object.addProperty("Longitude", eldEvent.getLongitude());
      object.addProperty("LongitudeStatusCode", eldEvent.getLongitudeStatusCode());
      object.addProperty("LogKey", eldEvent.getLogKey());
      object.addProperty("LogRemark", eldEvent.getLogRemark());
      // The odometer is rounded to a whole number with Math.round, so 1234.5 becomes 1235 and
      // 1234.4 becomes 1234. A null odometer becomes a JSON null, and the property is still
      // present.
      object.addProperty("Odometer", (eldEvent.getOdometer() == null)? null: Math.round(eldEvent.getOdometer()));
      object.addProperty("OriginalEvent", eldEvent.isOriginalEvent());
      object.addProperty("ReassignEvent", eldEvent.isReassignEvent());
      object.addProperty("MotionPictureAuthorityId", eldEvent.getMotionPictureAuthorityId());
      object.addProperty("MotionPictureProductionId", eldEvent.getMotionPictureProductionId());
      
      // The kilometre figures are sent as they come, with no null guard or rounding, unlike their
      // mile and odometer counterparts above.
      object.addProperty("AccumulatedVehicleKilometers", eldEvent.getAccumulatedVehicleKilometers());
      object.addProperty("OdometerKilometers", eldEvent.getOdometerKilometers());
      object.addProperty("DistanceKilometers", eldEvent.getDistanceKilometers());      
      object.addProperty("RelatedEventKmbPrimaryKey", eldEvent.getRelatedEventKmbPrimaryKey());
      object.addProperty("KmbPrimaryKey", eldEvent.getPrimaryKey());  

      // The event date-time uses dateTimeFormat, while the failure, team-driver and log dates use
      // dateFormat.
      object.addProperty("EventDateTime", DateFormats.dateTimeFormat.format(eldEvent.getEventDateTime()));

      Date gpsTimestamp = eldEvent.getGpsTimestamp();
      if (gpsTimestamp == null) 
      {
        // A null GPS timestamp is sent as this fixed earliest-date string. The other nullable
        // dates in this file are sent as an empty string or left out, so this field always carries
        // a parseable date-time.
        object.addProperty("GpsTimestamp", "0001-01-01T00:00:00");
      }
      else
      {
        object.addProperty("GpsTimestamp", DateFormats.dateTimeFormat.format(gpsTimestamp));
      }

      object.addProperty("EditDuration", eldEvent.getEditDuration());
      object.addProperty("EncompassClusterPK", eldEvent.getEncompassClusterPK());
      object.addProperty("IsUnidentifiedEvent", eldEvent.isUnidentifiedEvent());
      object.addProperty("UnidentifiedEventConfidenceLevel", eldEvent.getUnidentifiedEventConfidenceLevel());
      object.addProperty("UnidentifiedEventSuggestedDriver", eldEvent.getUnidentifiedEventSuggestedDriver());
      object.addProperty("Id", eldEvent.getId());
      object.addProperty("RelatedEventId", eldEvent.getRelatedEventId());
      
      
      // AnnotationDateTime is nullable
      if (eldEvent.getAnnotationDateTime() != null)
      {
        object.addProperty("AnnotationDateTime", 
        DateFormats.dateTimeFormat.format(eldEvent.getAnnotationDateTime()));
      }

      return object;
    }
  }

  /**
   * Serializes an array of EmployeeLogEldEvent objects, sending each one through gson.
   */
  public class EmployeeLogEldEventArraySerializer implements JsonSerializer<EmployeeLogEldEvent[]>
  {
    @Override
    public final JsonElement serialize(final EmployeeLogEldEvent[] events, final Type type,
      final JsonSerializationContext context)
    {
      // This emits a bare JSON array with no wrapper key. The FailureReport, TeamDriver and
      // EmployeeLog array serializers instead wrap their items in an object under a named key.
      JsonArray array = new JsonArray();
      for (EmployeeLogEldEvent event : events)
      {
        array.add(gson.toJsonTree(event, EmployeeLogEldEvent.class));
      }
      return array;
    }
  }

  /**
   * Serializes an EmployeeLogEldEventList as an object holding a single "EldEvents" array.
   */
  public class EmployeeLogEldEventListSerializer implements JsonSerializer<EmployeeLogEldEventList>
  {
    @Override
    public final JsonElement serialize(final EmployeeLogEldEventList eldEventList, final Type type,
      final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      // The collection is copied into an array so it can be serialized as EmployeeLogEldEvent[]
      // through gson, which sends each event through the element serializer.
      EmployeeLogEldEvent[] events = eldEventList.getEldEvents().toArray(new EmployeeLogEldEvent[0]);
      // EldEvents is always written as an array, and that array is empty when the list is empty.
      object.add("EldEvents",
        (events != null) 
          ? gson.toJsonTree(events, EmployeeLogEldEvent[].class) 
          : gson.toJsonTree(new EmployeeLogEldEvent[0], EmployeeLogEldEvent[].class));

      return object;
    }
  }

  /**
   * Responsible for serializing a EmployeeLog business object to JSON.
   */
  public class EmployeeLogSerializer implements JsonSerializer<EmployeeLog>
  {
    @Override
    public final JsonElement serialize(final EmployeeLog log, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();

      object.addProperty("EmployeeId", log.getEmployeeId());
      // The null dates on the log are sent as an empty string, not JSON null, and this holds for
      // all four: log date, mobile start, mobile end and weekly reset.
      if (log.getLogDate() == null)
      {
        object.addProperty("LogDate", "");
      }
      else
      {
        object.addProperty("LogDate", DateFormats.dateFormat.format(log.getLogDate()));
      }
      // The log's total distance is sent in miles under the name "TotalLogDistance".
      object.addProperty("TotalLogDistance", log.getTotalDistanceMiles());
      object.addProperty("HasReturnedToLocation", log.hasReturnedToLocation());
      // The driver type, ruleset, timezone, Canada deferral type and exempt log type must all be
      // non-null, because their values are read directly.
      object.addProperty("DriverType", log.getDriverType().value);
      object.addProperty("Ruleset", log.getEffectiveRuleset().value);
      object.addProperty("Timezone", log.getTimezone().value);
      if (log.getMobileStartTimestamp() == null)
      {
        object.addProperty("MobileStartTimestamp", "");
      }
      else
      {
        object.addProperty("MobileStartTimestamp", DateFormats.dateFormat.format(log.getMobileStartTimestamp()));
      }
      if (log.getMobileEndTimestamp() == null)
      {
        object.addProperty("MobileEndTimestamp", "");
      }
      else
      {
        object.addProperty("MobileEndTimestamp", DateFormats.dateFormat.format(log.getMobileEndTimestamp()));
      }
      object.addProperty("MobileRecordedDistance", log.getMobileRecordedDistance());
      object.addProperty("MobileEobrIdentifier", log.getMobileEobrIdentifier());
      object.addProperty("TractorNumbers", log.getTractorNumberSummary());
      object.addProperty("TrailerNumbers", log.getTrailerNumberSummary());
      object.addProperty("TrailerPlate", log.getTrailerPlateSummary());
      object.addProperty("ShipmentInformation", log.getShipmentInformationSummary());
      object.addProperty("VehiclePlate", log.getVehiclePlateSummary());
      object.addProperty("IsShortHaulExceptionUsed", log.isShortHaulExceptionUsed());
      object.addProperty("CanadaDeferralType", log.getCanadaDeferralType().value);
      if (log.getWeeklyResetStartTimestamp() == null)
      {
        object.addProperty("WeeklyResetStartTimestamp", "");
      }
      else
      {
        object.addProperty("WeeklyResetStartTimestamp", DateFormats.dateFormat.format(log.getWeeklyResetStartTimestamp()));
      }
      object.addProperty("IsHaulingExplosives", log.isHaulingExplosives());
      object.addProperty("IsWeeklyResetUsed", log.isWeeklyResetUsed());
      object.addProperty("IsWeeklyResetUsedOverridden", log.isWeeklyResetUsedOverridden());
      object.addProperty("IsOperatesSpecificVehiclesForOilField", log.isOperatesSpecificVehiclesForOilfield());
      object.addProperty("ExemptLogType", log.getExemptLogType().value);
      object.addProperty("IsNonCDLShortHaulExceptionUsed", log.isNonCDLShortHaulExceptionUsed());
      object.addProperty("IsExemptFrom30MinBreakRequirement", log.isExemptFrom30MinBreakRequirement());
      object.addProperty("IsCertified", log.isCertified());
      object.addProperty("IsExemptFromELDUse", log.isExemptFromELDUse());
      object.addProperty("ELDIdentifier", log.getEldIdentifier());
      EmployeeLogEldEventList eldEventList = log.getEldEventList();
      // When the log has no events, or a null event collection, a fresh empty list is serialized
      // instead. "EldEventList" is therefore always present in the output.
      if (eldEventList.getEldEvents() != null && eldEventList.getEldEvents().size() > 0)
      {
        object.add("EldEventList",
          gson.toJsonTree(eldEventList, EmployeeLogEldEventList.class));
      }
      else
      {
        object.add("EldEventList", gson.toJsonTree(new EmployeeLogEldEventList(),
          EmployeeLogEldEventList.class));
      }

      EmployeeLogEldEventList relatedUnidentifiedEventList = log.getRelatedUnidentifiedEventList();
      if (relatedUnidentifiedEventList.getEldEvents() != null && 
        relatedUnidentifiedEventList.getEldEvents().size() > 0)
      {
        // Unlike EldEventList, this key is left out entirely when there are no related
        // unidentified events.
        object.add("RelatedUnidentifiedEventList",
          gson.toJsonTree(relatedUnidentifiedEventList, EmployeeLogEldEventList.class));
      }

      // The team drivers are serialized as TeamDriver[] through gson, so the adapter registered
      // for that array type decides the shape. getTeamDriverList must not return null here.
      TeamDriver[] teamDriverList = log.getTeamDriverList().toArray(new TeamDriver[0]);
      object.add("TeamDriverList",
        gson.toJsonTree(teamDriverList, TeamDriver[].class));

      // TimeSyncFailureList is always sent as an empty array, whatever the log holds.
      FailureReport[] timeSyncFailureList = new FailureReport[0];
      object.add("TimeSyncFailureList", gson.toJsonTree(timeSyncFailureList,
        FailureReport[].class));

      // The EOBR failures are serialized as FailureReport[] through gson, so the adapter for that
      // array type decides the shape. getEobrFailureList must not return null here.
      FailureReport[] eobrFailureList = log.getEobrFailureList().toArray(new FailureReport[0]);
      object.add("EobrFailureList", gson.toJsonTree(eobrFailureList, FailureReport[].class));

      return object;
    }
  }

  /**
   * Responsible for serializing an array of EmployeeLog business objects to JSON.
   */
  public class EmployeeLogArraySerializer implements JsonSerializer<EmployeeLog[]>
  {
    @Override
    public final JsonElement serialize(final EmployeeLog[] logs, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      // A null array gives {} with no "EmployeeLogs" key. A zero-length array gives
      // "EmployeeLogs": [].
      if (logs != null)
      {
        JsonArray array = new JsonArray();
        for (EmployeeLog log : logs)
        {
          array.add(gson.toJsonTree(log, EmployeeLog.class));
        }
        object.add("EmployeeLogs", array);
      }
      return object;
    }
  }

  // ------------------------------------------------------------------------
  // Custom deserializer classes for the business objects.
  // ------------------------------------------------------------------------

  /**
   * Responsible for deserializing an array of FeatureToggle business objects from JSON.
   */
  public class FeatureToggleArrayDeserializer implements JsonDeserializer<FeatureToggle[]>
  {
    @Override
    public final FeatureToggle[] deserialize(final JsonElement element, final Type type,
      final JsonDeserializationContext context)
    {
      // A JSON value that is not an array makes getAsJsonArray throw. An empty array yields a
      // zero-length result.
      JsonArray array = element.getAsJsonArray();
      FeatureToggle[] featureToggles = new FeatureToggle[array.size()];
      for (int i = 0; i < featureToggles.length; i++)
      {
        JsonElement featureToggleElement = array.get(i);
        // Each element goes through gson, so its FeatureToggle adapter builds every entry.
        FeatureToggle featureToggle = gson.fromJson(featureToggleElement, FeatureToggle.class);
        featureToggles[i] = featureToggle;
      }
      return featureToggles;
    }
  }
  
  /**
   * Responsible for serializing a FeatureToggle business object to JSON.
   */
  public class FeatureToggleSerializer implements JsonSerializer<FeatureToggle>
  {
    @Override
    public final JsonElement serialize(final FeatureToggle featureToggle, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      object.addProperty("Name", featureToggle.getName());
      object.addProperty("State", featureToggle.isState());
      return object;
    }
  }

  /**
   * Handles custom deserialization for the FeatureToggle business object.
   */
  public class FeatureToggleDeserializer implements JsonDeserializer<FeatureToggle>
  {
    @Override
    public final FeatureToggle deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
    {
      FeatureToggle toggle = new FeatureToggle();
      JsonObject object = element.getAsJsonObject();

      toggle.setName(getString(object, "Name"));
      // The state a new FeatureToggle starts with is passed as the third argument to getBoolean.
      toggle.setState(getBoolean(object, "State", toggle.isState()));
      return toggle;
    }
  }

  /**
   * Responsible for deserializing an array of MotionPictureProduction business objects from JSON.
   */
  public class MotionPictureProductionArrayDeserializer implements JsonDeserializer<MotionPictureProduction[]>
  {
    @Override
    public final MotionPictureProduction[] deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
    {
      // A JSON value that is not an array makes getAsJsonArray throw. The result has exactly one
      // entry per array element.
      JsonArray array = element.getAsJsonArray();
      MotionPictureProduction[] productions = new MotionPictureProduction[array.size()];
      for(int i = 0; i < productions.length; i++)
      {
        JsonElement productionElement = array.get(i);
        MotionPictureProduction production = gson.fromJson(productionElement, MotionPictureProduction.class);
        productions[i] = production;
      }

      return productions;
    }
  }

  /**
   * Handles custom serialization for the MotionPictureProduction business object.
   */
  public static class MotionPictureProductionSerializer implements JsonSerializer<MotionPictureProduction>
  {

    @Override
    public final JsonElement serialize(final MotionPictureProduction production, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
        
      object.addProperty("MotionPictureProductionId", production.getMotionPictureProductionId());
      object.addProperty("Name", production.getName());
      object.addProperty("AddressLine1", production.getAddressLine1());
      object.addProperty("AddressLine2", production.getAddressLine2());
      object.addProperty("City", production.getCity());
      object.addProperty("State", production.getState());
      object.addProperty("ZipCode", production.getZipCode());
      object.addProperty("BusinessHours", production.getBusinessHours());
      object.addProperty("MotionPictureAuthorityId", production.getMotionPictureAuthorityId());
      object.addProperty("CompanyKey", production.getCompanyKey());
      object.addProperty("IsActive", production.isActive());
        
      return object;
    }

    /**
     * The private constructor means only code inside JsonHelper can create this serializer.
     */
    private MotionPictureProductionSerializer()
    {
    }

  }
    
  /**
   * Handles custom deserialization for the MotionPictureProduction business object.
   */
  public static class MotionPictureProductionDeserializer implements JsonDeserializer<MotionPictureProduction>
  {
    @Override
    public final MotionPictureProduction deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
    {
      MotionPictureProduction production = new MotionPictureProduction();
      JsonObject object = element.getAsJsonObject();
        
      production.setMotionPictureProductionId(getString(object, "MotionPictureProductionId"));
      production.setName(getString(object, "Name"));
      production.setAddressLine1(getString(object, "AddressLine1"));
      production.setAddressLine2(getString(object, "AddressLine2"));
      production.setCity(getString(object, "City"));
      production.setState(getString(object, "State"));
      production.setZipCode(getString(object, "ZipCode"));
      production.setBusinessHours(getString(object, "BusinessHours"));
      production.setMotionPictureAuthorityId(getString(object, "MotionPictureAuthorityId"));
      // CompanyKey is forced to 0 and any "CompanyKey" in the JSON is ignored. The serializer
      // writes the real key, so a serialize and deserialize round trip does not keep it.
      production.setCompanyKey(0);
      // The state a new MotionPictureProduction starts with is passed as the third argument to
      // getBoolean.
      production.setActive(getBoolean(object, "IsActive", production.isActive()));
        
      return production;
    }

    /**
     * The private constructor means only code inside JsonHelper can create this deserializer.
     */
    private MotionPictureProductionDeserializer()
    {
    }
  }

  /**
   * Responsible for deserializing an array of MotionPictureAuthority business objects from JSON.
   */
  public class MotionPictureAuthorityArrayDeserializer implements JsonDeserializer<MotionPictureAuthority[]>
  {
    @Override
    public final MotionPictureAuthority[] deserialize(final JsonElement element, final Type type,
      final JsonDeserializationContext context)
    {
      // The result has exactly one entry per JSON array element, and each entry is built through
      // gson's MotionPictureAuthority adapter.
      JsonArray array = element.getAsJsonArray();
      MotionPictureAuthority[] authorities = new MotionPictureAuthority[array.size()];
      for (int i = 0; i < authorities.length; i++)
      {
        JsonElement authorityElement = array.get(i);
        MotionPictureAuthority authority = gson.fromJson(authorityElement, MotionPictureAuthority.class);
        authorities[i] = authority;
      }
      return authorities;
    }
  }

  /**
   * Responsible for serializing a MotionPictureAuthority business object to JSON.
   */
  public class MotionPictureAuthoritySerializer implements JsonSerializer<MotionPictureAuthority>
  {
    @Override
    public final JsonElement serialize(final MotionPictureAuthority authority, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
        
      object.addProperty("MotionPictureAuthorityId", authority.getMotionPictureAuthorityId());
      object.addProperty("Name", authority.getName());
      object.addProperty("AddressLine1", authority.getAddressLine1());
      object.addProperty("AddressLine2", authority.getAddressLine2());
      object.addProperty("City", authority.getCity());
      object.addProperty("State", authority.getState());
      object.addProperty("ZipCode", authority.getZipCode());
      object.addProperty("BusinessHours", authority.getBusinessHours());
      object.addProperty("DOTNumber", authority.getDotNumber());
      object.addProperty("CompanyKey", authority.getCompanyKey());
      object.addProperty("IsActive", authority.isActive());
        
      return object;
    }
  }

  /**
   * Responsible for serializing a DrivingEventReassignmentMapping business object to JSON.
   */
  public class DrivingEventReassignmentMappingSerializer implements JsonSerializer<DrivingEventReassignmentMapping>
  {
    @Override
    public final JsonElement serialize(final DrivingEventReassignmentMapping mapping, 
      final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      // This goes through gson, which turns a null event into JSON null rather than dropping the
      // key.
      object.add("EldEvent", gson.toJsonTree(mapping.getEldEvent(), 
        EmployeeLogEldEvent.class));

      // The JSON key name differs from the getter: the employee id to assign to is sent as
      // "DriverToAssignEventTo".
      object.addProperty("DriverToAssignEventTo", mapping.getAssignToDriverEmployeeId());
      object.addProperty("EventComment", mapping.getEventComment());
      object.add("OriginalEndingEvent", gson.toJsonTree(mapping.getOriginalEndingEvent(), 
        EmployeeLogEldEvent.class));

      EmployeeLogEldEvent[] events = mapping.getIntermediateEvents();
      // A null intermediate-events array is sent as an empty JSON array, never as null. This keeps
      // "IntermediateEvents" an array for the receiver.
      object.add("IntermediateEvents", 
        (events == null) 
          ? gson.toJsonTree(new EmployeeLogEldEvent[0], EmployeeLogEldEvent[].class) 
          : gson.toJsonTree(events, EmployeeLogEldEvent[].class));

      return object;
    }
  }
}
