package com.milafen.kmbapi.controller.utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import java.lang.reflect.Type;
import app.rules.RulesetType;
import app.state.SessionState;

/**
 * Gson adapters for four record types. Each serializer writes the same keys its matching
 * deserializer reads, so rename a key on both sides or round trips lose the field. Some keys
 * differ from their accessors, such as "EventSequenceIdNumber" for getEventSequenceIDNumber and
 * "Geolocation" for getGeoLocation.
 */
public final class JsonHelper {

    /**
     * Inner (non-static) class, because it serializes through the enclosing JsonHelper's gson. It
     * needs a JsonHelper instance to be created.
     */
    public class EldMalfunctionRegistrySerializer implements JsonSerializer<EldMalfunctionRegistry> {

        @Override
        public JsonElement serialize(EldMalfunctionRegistry data, Type type, JsonSerializationContext context) {
            final JsonObject jo = new JsonObject();

            jo.addProperty("Id", data.getEldMalfunctionRegistryId());
            jo.addProperty("CompanyId", data.getCompanyId());
            jo.addProperty("ReportingEmployeeId", data.getReportingEmployeeId());

            // Optional dates go out as "" when null, so the key is always present in the output.
            if (data.getNoticedDateTime() == null) jo.addProperty("NoticedDateTime", "");
            else jo.addProperty("NoticedDateTime", DateUtility.dateTime.format(data.getNoticedDateTime()));

            if (data.getMotorCarrierNotifiedDate() == null) jo.addProperty("MotorCarrierNotifiedDate", "");
            else jo.addProperty("MotorCarrierNotifiedDate", DateUtility.dateTime.format(data.getMotorCarrierNotifiedDate()));

            jo.addProperty("Geolocation", data.getGeolocation());
            jo.addProperty("DriverComments", data.getDriverComments());

            if (data.getRepairReplaceDate() == null) jo.addProperty("RepairReplaceDate", "");
            else jo.addProperty("RepairReplaceDate", DateUtility.dateTime.format(data.getRepairReplaceDate()));

            jo.addProperty("EobrSerialNumber", data.getEobrSerialNumber());
            jo.addProperty("VehiclePlate", data.getVehiclePlate());
            jo.addProperty("DiagnosticCode", data.getDiagnosticCode());

            return jo;
        }

    }
    
    /**
     * Each element goes through the enclosing gson with the element class, not through the
     * context. Element output therefore follows whatever that gson maps EldMalfunctionRegistry to.
     * An empty array gives [], and a null array throws in the for-each.
     */
    public class EldMalfunctionRegistryArraySerializer implements JsonSerializer<EldMalfunctionRegistry[]> {

        @Override
        public JsonElement serialize(EldMalfunctionRegistry[] datas, Type type, JsonSerializationContext context) {
            JsonArray ja = new JsonArray();
            
            for (EldMalfunctionRegistry data : datas) {
                ja.add(gson.toJsonTree(data, EldMalfunctionRegistry.class));
            }
            
            return ja;
        }

    }
    
    /**
     * The input must be a JSON array, or getAsJsonArray throws. The result keeps the input's
     * length and order, with one gson.fromJson call per element.
     */
    public class EldMalfunctionRegistryArrayDeserializer implements JsonDeserializer<EldMalfunctionRegistry[]> {

        @Override
        public EldMalfunctionRegistry[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonArray ja = element.getAsJsonArray();

            final int len = ja.size();
            final EldMalfunctionRegistry[] ar = new EldMalfunctionRegistry[len];
            
            for (int i = 0; i < len; i++) {
                ar[i] = gson.fromJson(ja.get(i), EldMalfunctionRegistry.class);
            }

            return ar;
        }

    }

    /**
     * Static, so it can be built without a JsonHelper. The caller supplies the format used for
     * every date-time key.
     */
    public static class EldMalfunctionRegistryDeserializer implements JsonDeserializer<EldMalfunctionRegistry> {
        public final ThreadLocalDateFormat dateFormat;

        public EldMalfunctionRegistryDeserializer(ThreadLocalDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public EldMalfunctionRegistry deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            EldMalfunctionRegistry obj = new EldMalfunctionRegistry();
            JsonObject jo = element.getAsJsonObject();

            obj.setEldMalfunctionRegistryId(getString(jo, "Id"));
            obj.setCompanyId(getString(jo, "CompanyId"));
            obj.setReportingEmployeeId(getString(jo, "ReportingEmployeeId"));
            // All three date keys here are date-time values and share the injected format. The
            // serializer writes them with DateUtility.dateTime, so the two formats must agree.
            obj.setNoticedDateTime(parseDate(jo, "NoticedDateTime", dateFormat));
            obj.setMotorCarrierNotifiedDate(parseDate(jo, "MotorCarrierNotifiedDate", dateFormat));
            obj.setGeolocation(getString(jo, "Geolocation"));
            obj.setDriverComments(getString(jo, "DriverComments"));
            obj.setRepairReplaceDate(parseDate(jo, "RepairReplaceDate", dateFormat));
            obj.setEobrSerialNumber(getString(jo, "EobrSerialNumber"));
            obj.setVehiclePlate(getString(jo, "VehiclePlate"));
            obj.setDiagnosticCode(getString(jo, "DiagnosticCode"));

            // Records read from JSON are always marked submitted. No key carries this flag in
            // either direction.
            obj.setSubmitted(true);

            return obj;
        }

    }

    public class EmployeeLogEldEventAdditionalHoursSerializer implements JsonSerializer<EmployeeLogEldEventAdditionalHours> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventAdditionalHours data, Type type, JsonSerializationContext context) {
            final JsonObject jo = new JsonObject();

            jo.addProperty("Id", data.getEmployeeLogEldEventAdditionalHoursId());
            jo.addProperty("EmployeeId", data.getEmployeeId());

            // A null date is written as an empty string rather than left out or written as JSON
            // null. Readers of this JSON must treat "" as no date.
            if (data.getLogDate() == null) jo.addProperty("LogDate", "");
            else jo.addProperty("LogDate", DateUtility.date.format(data.getLogDate()));

            jo.addProperty("CompanyId", data.getCompanyId());
            jo.addProperty("DriverOriginatorUserId", data.getDriverOriginatorUserId());
            jo.addProperty("EncompassOriginatorUserId", data.getEncompassOriginatorUserId());
            jo.addProperty("EventSequenceIdNumber", data.getEventSequenceIDNumber());
            jo.addProperty("EventRecordStatus", data.getEventRecordStatusCode());
            jo.addProperty("EventRecordOrigin", data.getEventRecordOriginCode());
            // getEventType() must not be null here. The deserializer defaults a missing
            // "EventType" to code 1, so a round trip never leaves it empty.
            jo.addProperty("EventType", data.getEventType().code);
            jo.addProperty("EventCode", data.getEventCode());
            // Unlike the optional dates, EventDateTime and the two work-shift date-times have no
            // null branch. They must be set before serializing.
            jo.addProperty("EventDateTime", DateUtility.dateTime.format(data.getEventDateTime()));
            jo.addProperty("RuleSet", data.getRuleSet());
            jo.addProperty("BeginningWorkShiftDateTime", DateUtility.dateTime.format(data.getBeginningWorkShiftDateTime()));
            jo.addProperty("EndingWorkShiftDateTime", DateUtility.dateTime.format(data.getEndingWorkShiftDateTime()));
            jo.addProperty("OffDutyHours", data.getOffDutyHours());
            jo.addProperty("SleeperHours", data.getSleeperHours());
            jo.addProperty("DrivingHours", data.getDrivingHours());
            jo.addProperty("OnDutyHours", data.getOnDutyHours());
            jo.addProperty("AdditionalHoursType", data.getAdditionalHoursType());
            jo.addProperty("EventComment", data.getEventComment());

            if (data.getAnnotationDateTime() == null) jo.addProperty("AnnotationDateTime", "");
            else jo.addProperty("AnnotationDateTime", DateUtility.dateTime.format(data.getAnnotationDateTime()));

            return jo;
        }

    }

    /**
     * Same pattern as the registry array serializer. Each element is serialized by the enclosing
     * gson as EmployeeLogEldEventAdditionalHours.
     */
    public class EmployeeLogEldEventAdditionalHoursArraySerializer implements JsonSerializer<EmployeeLogEldEventAdditionalHours[]> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventAdditionalHours[] datas, Type type, JsonSerializationContext context) {
            JsonArray ja = new JsonArray();

            for (EmployeeLogEldEventAdditionalHours item: datas) {
                ja.add(gson.toJsonTree(item, EmployeeLogEldEventAdditionalHours.class));
            }

            return ja;
        }

    }

    /**
     * The input must be a JSON array. Output length and order match it.
     */
    public class EmployeeLogEldEventAdditionalHoursArrayDeserializer implements JsonDeserializer<EmployeeLogEldEventAdditionalHours[]> {

        @Override
        public EmployeeLogEldEventAdditionalHours[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonArray ja = element.getAsJsonArray();

            final int len = ja.size();
            final EmployeeLogEldEventAdditionalHours[] ar = new EmployeeLogEldEventAdditionalHours[len];

            for (int i = 0; i < len; i++) {
                ar[i] = gson.fromJson(ja.get(i), EmployeeLogEldEventAdditionalHours.class);
            }

            return ar;
        }

    }

    /**
     * Static, with the date-time format supplied by the caller. LogDate ignores that format and
     * uses DateUtility.date.
     */
    public static class EmployeeLogEldEventAdditionalHoursDeserializer implements JsonDeserializer<EmployeeLogEldEventAdditionalHours> {
        public final ThreadLocalDateFormat dateFormat;

        public EmployeeLogEldEventAdditionalHoursDeserializer(ThreadLocalDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public EmployeeLogEldEventAdditionalHours deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            EmployeeLogEldEventAdditionalHours obj = new EmployeeLogEldEventAdditionalHours();
            JsonObject jo = element.getAsJsonObject();

            obj.setEmployeeLogEldEventAdditionalHoursId(getString(jo, "Id"));
            obj.setEmployeeId(getString(jo, "EmployeeId"));
            // LogDate always uses the date-only DateUtility.date format to match the serializer.
            // The injected dateFormat applies only to the date-time fields.
            obj.setLogDate(parseDate(jo, "LogDate", DateUtility.date));
            obj.setCompanyId(getString(jo, "CompanyId"));
            obj.setDriverOriginatorUserId(getString(jo, "DriverOriginatorUserId"));
            obj.setEncompassOriginatorUserId(getString(jo, "EncompassOriginatorUserId"));
            // A missing sequence number becomes -2, which differs from the -1 used for a missing
            // LogKey. Code that checks either sentinel must use the matching value.
            obj.setEventSequenceIDNumber(getInt(jo, "EventSequenceIdNumber", -2));
            // Status and origin are read as nullable Integer codes and mapped back through
            // fromCode. This mirrors the serializer, which writes the codes rather than the enum
            // values.
            obj.setEventRecordStatus(EventStatus.fromCode(getIntegerObject(jo, "EventRecordStatus", null)));
            obj.setEventRecordOrigin(EventRecordOrigin.fromCode(getIntegerObject(jo, "EventRecordOrigin", null)));
            // A missing "EventType" becomes code 1 before it is mapped.
            obj.setEventType(EventType.fromCode(getInt(jo, "EventType", 1)));
            obj.setEventCode(getIntegerObject(jo, "EventCode", null));
            obj.setEventDateTime(parseDate(jo, "EventDateTime", dateFormat));
            // The default argument is evaluated before getInt runs, so every call reads the
            // current user's rule set even when "RuleSet" is present. Deserializing this type
            // therefore needs a session with a current user whose rule set is not null.
            obj.setRuleSet(getInt(jo, "RuleSet", SessionState.getInstance().getCurrentUser().getRuleSet().value));
            obj.setBeginningWorkShiftDateTime(parseDate(jo, "BeginningWorkShiftDateTime", dateFormat));
            obj.setEndingWorkShiftDateTime(parseDate(jo, "EndingWorkShiftDateTime", dateFormat));
            // Hours stay nullable: a missing key passes null rather than 0.
            obj.setOffDutyHours(getDoubleObject(jo, "OffDutyHours", null), true);
            obj.setSleeperHours(getDoubleObject(jo, "SleeperHours", null), true);
            obj.setDrivingHours(getDoubleObject(jo, "DrivingHours", null), true);
            obj.setOnDutyHours(getDoubleObject(jo, "OnDutyHours", null), true);
            obj.setAdditionalHoursType(getIntegerObject(jo, "AdditionalHoursType", null));
            obj.setEventComment(getString(jo, "EventComment"));
            obj.setAnnotationDateTime(parseDate(jo, "AnnotationDateTime", dateFormat));

            // Anything built from JSON is flagged as submitted. The flag is not part of the JSON,
            // so it cannot come back as false.
            obj.setSubmitted(true);
            // The serializer never writes "LogKey", so a record that was serialized here and read
            // back always gets -1.
            obj.setLogKey(getInt(jo, "LogKey", -1));

            return obj;
        }

    }

    /**
     * Inner class, because the array serializer in this file reaches it through the enclosing
     * gson.
     */
    public class EmployeeLogEldEventOperatingZoneSerializer implements JsonSerializer<EmployeeLogEldEventOperatingZone> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventOperatingZone data, Type type, JsonSerializationContext context) {
            final JsonObject jo = new JsonObject();

            jo.addProperty("Id", data.getEmployeeLogEldEventOperatingZoneId());
            jo.addProperty("EmployeeId", data.getEmployeeId());

            if (data.getLogDate() == null) jo.addProperty("LogDate", "");
            else jo.addProperty("LogDate", DateUtility.date.format(data.getLogDate()));

            jo.addProperty("CompanyId", data.getCompanyId());
            jo.addProperty("DriverOriginatorUserId", data.getDriverOriginatorUserId());
            jo.addProperty("EncompassOriginatorUserId", data.getEncompassOriginatorUserId());
            jo.addProperty("EobrSerialNumber", data.getEobrSerialNumber());
            jo.addProperty("EventSequenceIdNumber", data.getEventSequenceIDNumber());
            jo.addProperty("EventRecordStatus", data.getEventRecordStatusCode());
            jo.addProperty("EventRecordOrigin", data.getEventRecordOriginCode());
            jo.addProperty("EventType", data.getEventType().code);
            jo.addProperty("EventCode", data.getEventCode());
            jo.addProperty("EventDateTime", DateUtility.dateTime.format(data.getEventDateTime()));

            if (data.getAnnotationDateTime() == null) jo.addProperty("AnnotationDateTime", "");
            else jo.addProperty("AnnotationDateTime", DateUtility.dateTime.format(data.getAnnotationDateTime()));

            jo.addProperty("EventComment", data.getEventComment());
            jo.addProperty("Latitude", data.getLatitude());
            jo.addProperty("Longitude", data.getLongitude());
            jo.addProperty("DistanceSinceLastCoordinates", data.getDistanceSinceLastCoordinates());
            jo.addProperty("DriversLocationDescription", data.getDriversLocationDescription());
            // The key is "Geolocation" while the accessor is getGeoLocation. The deserializer
            // reads the same key.
            jo.addProperty("Geolocation", data.getGeoLocation());
            jo.addProperty("LatLonStatusCode", data.getLatLonStatusCode());
            jo.addProperty("OperatingZone", data.getOperatingZone());
            // getRuleSet() must not be null here. Only its numeric value is written, and the
            // deserializer turns it back into a RulesetType.
            jo.addProperty("RuleSet", data.getRuleSet().value);

            return jo;
        }

    }

    /**
     * Each element is serialized by the enclosing gson as EmployeeLogEldEventOperatingZone.
     */
    public class EmployeeLogEldEventOperatingZoneArraySerializer implements JsonSerializer<EmployeeLogEldEventOperatingZone[]> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventOperatingZone[] datas, Type type, JsonSerializationContext context) {
            JsonArray ja = new JsonArray();

            for (EmployeeLogEldEventOperatingZone item: datas) {
                ja.add(gson.toJsonTree(item, EmployeeLogEldEventOperatingZone.class));
            }

            return ja;
        }

    }

    /**
     * The input must be a JSON array. Output length and order match it.
     */
    public class EmployeeLogEldEventOperatingZoneArrayDeserializer implements JsonDeserializer<EmployeeLogEldEventOperatingZone[]> {

        @Override
        public EmployeeLogEldEventOperatingZone[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonArray ja = element.getAsJsonArray();

            final int len = ja.size();
            final EmployeeLogEldEventOperatingZone[] ar = new EmployeeLogEldEventOperatingZone[len];

            for (int i = 0; i < len; i++) {
                ar[i] = gson.fromJson(ja.get(i), EmployeeLogEldEventOperatingZone.class);
            }

            return ar;
        }

    }

    /**
     * Static, with the caller-supplied format used for EventDateTime and AnnotationDateTime.
     */
    public static class EmployeeLogEldEventOperatingZoneDeserializer implements JsonDeserializer<EmployeeLogEldEventOperatingZone> {
        public final ThreadLocalDateFormat dateFormat;

        public EmployeeLogEldEventOperatingZoneDeserializer(ThreadLocalDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public EmployeeLogEldEventOperatingZone deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            EmployeeLogEldEventOperatingZone obj = new EmployeeLogEldEventOperatingZone();
            JsonObject jo = element.getAsJsonObject();

            obj.setEmployeeLogEldEventOperatingZoneId(getString(jo, "Id"));
            obj.setEmployeeId(getString(jo, "EmployeeId"));
            // LogDate is date-only, matching DateUtility.date in the serializer.
            obj.setLogDate(parseDate(jo, "LogDate", DateUtility.date));
            obj.setCompanyId(getString(jo, "CompanyId"));
            obj.setDriverOriginatorUserId(getString(jo, "DriverOriginatorUserId"));
            obj.setEncompassOriginatorUserId(getString(jo, "EncompassOriginatorUserId"));
            obj.setEobrSerialNumber(getString(jo, "EobrSerialNumber"));
            // A missing sequence number becomes -2, as in the other event types.
            obj.setEventSequenceIDNumber(getInt(jo, "EventSequenceIdNumber", -2));
            obj.setEventRecordStatus(EventStatus.fromCode(getIntegerObject(jo, "EventRecordStatus", null)));
            obj.setEventRecordOrigin(EventRecordOrigin.fromCode(getIntegerObject(jo, "EventRecordOrigin", null)));
            obj.setEventType(EventType.fromCode(getInt(jo, "EventType", 1)));
            obj.setEventCode(getIntegerObject(jo, "EventCode", null));
            obj.setEventDateTime(parseDate(jo, "EventDateTime", dateFormat));
            obj.setAnnotationDateTime(parseDate(jo, "AnnotationDateTime", dateFormat));
            obj.setEventComment(getString(jo, "EventComment"));
            // Coordinates and distance stay nullable, so a missing key is kept as null rather than
            // 0.
            obj.setLatitude(getDoubleObject(jo, "Latitude", null));
            obj.setLongitude(getDoubleObject(jo, "Longitude", null));
            obj.setDistanceSinceLastCoordinates(getFloatObject(jo, "DistanceSinceLastCoordinates", null));
            obj.setDriversLocationDescription(getString(jo, "DriversLocationDescription"));
            obj.setGeoLocation(getString(jo, "Geolocation"));
            obj.setLatLonStatusCode(getString(jo, "LatLonStatusCode"));
            // A missing "OperatingZone" becomes 1.
            obj.setOperatingZone(getInt(jo, "OperatingZone", 1));
            // Unlike the additional-hours type, a missing "RuleSet" here gets no session default.
            obj.setRuleSet((RulesetType) getTypedValue(jo, "RuleSet", RulesetType.class));

            obj.setSubmitted(true);
            // LogKey is not written by the serializer, so a round trip yields -1.
            obj.setLogKey(getInt(jo, "LogKey", -1));

            return obj;
        }

    }

    public class EmployeeLogEldEventCycleChangeSerializer implements JsonSerializer<EmployeeLogEldEventCycleChange> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventCycleChange data, Type type, JsonSerializationContext context) {
            final JsonObject jo = new JsonObject();

            jo.addProperty("Id", data.getEmployeeLogEldEventCycleChangeId());
            jo.addProperty("EmployeeId", data.getEmployeeId());

            if (data.getLogDate() == null) jo.addProperty("LogDate", "");
            else jo.addProperty("LogDate", DateUtility.date.format(data.getLogDate()));

            jo.addProperty("CompanyId", data.getCompanyId());
            jo.addProperty("DriverOriginatorUserId", data.getDriverOriginatorUserId());
            jo.addProperty("EncompassOriginatorUserId", data.getEncompassOriginatorUserId());
            jo.addProperty("EventSequenceIdNumber", data.getEventSequenceIDNumber());
            jo.addProperty("EventRecordStatus", data.getEventRecordStatusCode());
            jo.addProperty("EventRecordOrigin", data.getEventRecordOriginCode());
            jo.addProperty("EventType", data.getEventType().code);
            jo.addProperty("EventCode", data.getEventCode());
            // EventDateTime has no null branch and must be set before serializing.
            jo.addProperty("EventDateTime", DateUtility.dateTime.format(data.getEventDateTime()));

            if (data.getAnnotationDateTime() == null) jo.addProperty("AnnotationDateTime", "");
            else jo.addProperty("AnnotationDateTime", DateUtility.dateTime.format(data.getAnnotationDateTime()));

            jo.addProperty("EventComment", data.getEventComment());
            jo.addProperty("Cycle", data.getCycle());
            // getRuleSet() must not be null, since only its value is written.
            jo.addProperty("RuleSet", data.getRuleSet().value);
            jo.addProperty("EobrSerialNumber", data.getEobrSerialNumber());

            return jo;
        }

    }

    /**
     * Each element is serialized by the enclosing gson as EmployeeLogEldEventCycleChange.
     */
    public class EmployeeLogEldEventCycleChangeArraySerializer implements JsonSerializer<EmployeeLogEldEventCycleChange[]> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventCycleChange[] datas, Type type, JsonSerializationContext context) {
            JsonArray ja = new JsonArray();

            for (EmployeeLogEldEventCycleChange item: datas) {
                ja.add(gson.toJsonTree(item, EmployeeLogEldEventCycleChange.class));
            }

            return ja;
        }

    }

    /**
     * The input must be a JSON array. Output length and order match it.
     */
    public class EmployeeLogEldEventCycleChangeArrayDeserializer implements JsonDeserializer<EmployeeLogEldEventCycleChange[]> {

        @Override
        public EmployeeLogEldEventCycleChange[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonArray ja = element.getAsJsonArray();

            final int len = ja.size();
            final EmployeeLogEldEventCycleChange[] ar = new EmployeeLogEldEventCycleChange[len];

            for (int i = 0; i < len; i++) {
                ar[i] = gson.fromJson(ja.get(i), EmployeeLogEldEventCycleChange.class);
            }

            return ar;
        }

    }

    /**
     * Static, with the caller-supplied format for the date-time keys.
     */
    public static class EmployeeLogEldEventCycleChangeDeserializer implements JsonDeserializer<EmployeeLogEldEventCycleChange> {
        public final ThreadLocalDateFormat dateFormat;

        public EmployeeLogEldEventCycleChangeDeserializer(ThreadLocalDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public EmployeeLogEldEventCycleChange deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            EmployeeLogEldEventCycleChange obj = new EmployeeLogEldEventCycleChange();
            JsonObject jo = element.getAsJsonObject();

            obj.setEmployeeLogEldEventCycleChangeId(getString(jo, "Id"));
            obj.setEmployeeId(getString(jo, "EmployeeId"));
            // LogDate is date-only, matching the serializer's DateUtility.date.
            obj.setLogDate(parseDate(jo, "LogDate", DateUtility.date));
            obj.setCompanyId(getString(jo, "CompanyId"));
            obj.setDriverOriginatorUserId(getString(jo, "DriverOriginatorUserId"));
            obj.setEncompassOriginatorUserId(getString(jo, "EncompassOriginatorUserId"));
            obj.setEventSequenceIDNumber(getInt(jo, "EventSequenceIdNumber", -2));
            obj.setEventRecordStatus(EventStatus.fromCode(getIntegerObject(jo, "EventRecordStatus", null)));
            obj.setEventRecordOrigin(EventRecordOrigin.fromCode(getIntegerObject(jo, "EventRecordOrigin", null)));
            obj.setEventType(EventType.fromCode(getInt(jo, "EventType", 1)));
            obj.setEventCode(getIntegerObject(jo, "EventCode", null));
            obj.setEventDateTime(parseDate(jo, "EventDateTime", dateFormat));
            obj.setAnnotationDateTime(parseDate(jo, "AnnotationDateTime", dateFormat));
            obj.setEventComment(getString(jo, "EventComment"));
            // A missing "Cycle" becomes 1.
            obj.setCycle(getInt(jo, "Cycle", 1));
            // RuleSet has no default here, so its result depends only on getTypedValue.
            obj.setRuleSet((RulesetType) getTypedValue(jo, "RuleSet", RulesetType.class));
            obj.setEobrSerialNumber(getString(jo, "EobrSerialNumber"));

            obj.setSubmitted(true);
            // LogKey is never written by the serializer, so a round trip yields -1.
            obj.setLogKey(getInt(jo, "LogKey", -1));

            return obj;
        }

    }

}
