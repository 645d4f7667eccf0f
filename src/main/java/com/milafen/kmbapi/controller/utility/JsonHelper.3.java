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
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.EncompassVehicleData;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.EncompassVehicleState;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.EobrErrorEvent;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.ErrorContainer;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.IgnitionState;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.MotionState;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.VehicleStateErrorEvents;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums.ErrorEventType;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums.IgnitionStatus;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums.MotionStatus;
import com.milafen.kmbapi.proxydata.IxlanorEventRecord;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import g8.TimestampFormats;
import g8.TimestampFormatter;
import org.joda.time.DateTime;
import app.rules.BusEvent;
import app.rules.CddDeferral;
import app.rules.DataProfile;
import app.rules.DriverType;
import app.rules.EntryKind;
import app.rules.EventCodeType;
import app.rules.ExemptLogType;
import app.rules.ExemptionRule;
import app.rules.FuelPurchaseKind;
import app.rules.FuelUnit;
import app.rules.HoldType;
import app.rules.InspectionType;
import app.rules.IntEnum;
import app.rules.ModeKind;
import app.rules.OriginKind;
import app.rules.RecordKind;
import app.rules.RulesetType;
import app.rules.StatusPolicy;
import app.rules.TimeZoneHolder;
import logging.Logger;
import app.rules.EventCode;

/**
 * Static getters for JsonObject fields. An absent key and an explicit JSON null are treated alike
 * and give the default. A value of the wrong kind throws from Gson instead of falling back.
 */
public final class JsonHelper {

    public static int getInt(JsonObject obj, String fieldName, int defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull())
            return obj.get(fieldName).getAsInt();
        return defaultValue;
    }

    public static String getString(JsonObject obj, String fieldName) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.get(fieldName).getAsString();
        }
        return null;
    }

    /**
     * Returns 0 for an absent or null field, so callers cannot tell that case from a real 0.
     */
    public static long getLong(JsonObject obj, String fieldName) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.get(fieldName).getAsLong();
        }
        return 0;
    }

    public static boolean getBoolean(JsonObject obj, String fieldName, boolean defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.get(fieldName).getAsBoolean();
        }
        return defaultValue;
    }

    /**
     * Only ParseException is caught and logged, with null returned. Other exceptions from the
     * formatter reach the caller.
     */
    public static Date parseDate(JsonObject obj, String fieldName, DateFormatter formatter) {
        try {
            if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
                return formatter.parse(getString(obj, fieldName));
            }
        } catch (ParseException e) {
            Logger.logError("RESTWebServiceHelper", "Failed to parse to [date] for element " + fieldName);
        }
        return null;
    }

    /**
     * An absent or null field gives a default of 0 for most types, -1 for HoldType and 8 for
     * EventCodeType. A type not listed here gives null, so each new IntEnum type needs its own
     * branch.
     */
    public static IntEnum getTypedValue(JsonObject obj, String fieldName, Class<?> fieldType) {
        if (fieldType == CddDeferral.class) {
            return !obj.has(fieldName) ? new CddDeferral(0) : new CddDeferral(getInt(obj, fieldName, 0));
        } else if (fieldType == HoldType.class) {
            return !obj.has(fieldName) ? new HoldType(-1) : new HoldType(getInt(obj, fieldName, -1));
        } else if (fieldType == DataProfile.class) {
            return !obj.has(fieldName) ? new DataProfile(0) : new DataProfile(getInt(obj, fieldName, 0));
        } else if (fieldType == DriverType.class) {
            return !obj.has(fieldName) ? new DriverType(0) : new DriverType(getInt(obj, fieldName, 0));
        } else if (fieldType == StatusPolicy.class) {
            return !obj.has(fieldName) ? new StatusPolicy(0) : new StatusPolicy(getInt(obj, fieldName, 0));
        } else if (fieldType == BusEvent.class) {
            return !obj.has(fieldName) ? new BusEvent(0) : new BusEvent(getInt(obj, fieldName, 0));
        } else if (fieldType == EventCode.class) {
            return !obj.has(fieldName) ? new EventCode(0) : new EventCode(getInt(obj, fieldName, 0));
        } else if (fieldType == RecordKind.class) {
            return !obj.has(fieldName) ? new RecordKind(0) : new RecordKind(getInt(obj, fieldName, 0));
        } else if (fieldType == EntryKind.class) {
            return !obj.has(fieldName) ? new EntryKind(0) : new EntryKind(getInt(obj, fieldName, 0));
        } else if (fieldType == FuelPurchaseKind.class) {
            return !obj.has(fieldName) ? new FuelPurchaseKind(0) : new FuelPurchaseKind(getInt(obj, fieldName, 0));
        } else if (fieldType == FuelUnit.class) {
            return !obj.has(fieldName) ? new FuelUnit(0) : new FuelUnit(getInt(obj, fieldName, 0));
        } else if (fieldType == RulesetType.class) {
            return !obj.has(fieldName) ? new RulesetType(0) : new RulesetType(getInt(obj, fieldName, 0));
        } else if (fieldType == TimeZoneHolder.class) {
            return !obj.has(fieldName) ? new TimeZoneHolder(0) : new TimeZoneHolder(getInt(obj, fieldName, 0));
        } else if (fieldType == InspectionType.class) {
            return !obj.has(fieldName) ? new InspectionType(0) : new InspectionType(getInt(obj, fieldName, 0));
        } else if (fieldType == OriginKind.class) {
            return !obj.has(fieldName) ? new OriginKind(0) : new OriginKind(getInt(obj, fieldName, 0));
        } else if (fieldType == ExemptLogType.class) {
            return !obj.has(fieldName) ? new ExemptLogType(0) : new ExemptLogType(getInt(obj, fieldName, 0));
        } else if (fieldType == EventCodeType.class) {
            return !obj.has(fieldName) ? new EventCodeType(8) : new EventCodeType(getInt(obj, fieldName, 8));
        } else if (fieldType == ModeKind.class) {
            return !obj.has(fieldName) ? new ModeKind(0) : new ModeKind(getInt(obj, fieldName, 0));
        } else if (fieldType == ExemptionRule.class) {
            return !obj.has(fieldName) ? new ExemptionRule(0) : new ExemptionRule(getInt(obj, fieldName, 0));
        }

        return null;
    }

    public static float getFloat(JsonObject obj, String fieldName, float defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.get(fieldName).getAsFloat();
        }
        return defaultValue;
    }

    public static JsonArray getJsonArray(JsonObject obj, String fieldName) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.getAsJsonArray(fieldName);
        }
        return null;
    }

    public static Float getFloatObject(JsonObject obj, String fieldName, Float defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull())
            return obj.get(fieldName).getAsFloat();
        return defaultValue;
    }

    public static Integer getIntegerObject(JsonObject obj, String fieldName, Integer defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull())
            return obj.get(fieldName).getAsInt();
        return defaultValue;
    }

    /**
     * Every exception is caught, including those from a non-primitive value. A failure is logged
     * and gives null, just like a value that does not match the date pattern.
     */
    public static DateTime getDateTime(JsonObject obj, String fieldName) {
        try {
            if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
                return parseMicrosoftDate(obj.get(fieldName).getAsJsonPrimitive().getAsString());
            }
        } catch (Exception pe) {
            Logger.logError("RESTWebServiceHelper", "Failed to parse to [date] for element " + fieldName);
        }
        return null;

    }

    public static Double getDoubleObject(JsonObject obj, String fieldName, Double defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull())
            return obj.get(fieldName).getAsDouble();
        return defaultValue;
    }

    public static DateTime getDateTimeByParser(JsonHelper helper, JsonObject obj, String fieldName,
                                               DateFormatter formatter) {
        try {
            if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
                return new DateTime(formatter.parse(getString(obj, fieldName)));
            }
        } catch (ParseException e) {
            Logger.logError("RESTWebServiceHelper", "Failed to parse to [date] for element " + fieldName);
        }
        return null;
    }

    /**
     * Catches every exception from parsing, logs it and returns null.
     */
    public static DateTime getDateTimeByFormatter(JsonHelper helper, JsonObject obj, String fieldName,
                                                  TimestampFormatter formatter) {
        try {
            if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
                String dateStr = getString(obj, fieldName);
                if (dateStr != null)
                    return formatter.parse(dateStr);
            }
        } catch (Exception pe) {
            Logger.logError("RESTWebServiceHelper", "Failed to parse to [date] for element " + fieldName);
        }
        return null;
    }

    /**
     * There is no try block here, so a parse failure reaches the caller. An absent or null field
     * gives null.
     */
    public static DateTime getDefaultDateTime(JsonHelper helper, JsonObject obj, String fieldName) {
        DateTime dateTime = null;
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            String dateStr = obj.get(fieldName).getAsString();
            TimestampFormatter defaultFormatter = TimestampFormats.dateTimeFormatter;
            // Copy of the default formatter with the offset-parsed flag set
            TimestampFormatter formatter = !defaultFormatter.offsetParsed
                    ? new TimestampFormatter(defaultFormatter.printer, defaultFormatter.parser,
                    defaultFormatter.locale, true, defaultFormatter.chronology, null,
                    defaultFormatter.pivotYear, defaultFormatter.defaultYear)
                    : defaultFormatter;
            // The shared default formatter is never modified. A new instance is built only when
            // its flag is off.
            dateTime = formatter.parse(dateStr);
        }
        return dateTime;
    }

    /**
     * Returns a new tree and leaves the input as it is. Only the first character of each key is
     * lowered, so "VehicleState" becomes "vehicleState" and "URL" becomes "uRL". Primitives and
     * JSON null are returned as the same instance.
     */
    public static JsonElement decapitalizeKeys(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonObject newObject = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String property = entry.getKey();
                JsonElement value = entry.getValue();
                // An empty key throws StringIndexOutOfBoundsException here. If two keys differ
                // only in the case of their first letter, the one iterated last replaces the
                // other.
                newObject.add(property.substring(0, 1).toLowerCase() + property.substring(1),
                        decapitalizeKeys(value));
            }
            return newObject;
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            JsonArray newArray = new JsonArray();
            for (JsonElement arrayElement : array) {
                newArray.add(decapitalizeKeys(arrayElement));
            }
            return newArray;
        } else {
            return element;
        }
    }

    /**
     * Format: "\/Date(###-0000)\/"
     * <p>
     * Offset represents the timezone offset in minutes.
     */
    public static DateTime parseMicrosoftDate(String microsoftDate) {
        if (microsoftDate == null || microsoftDate.isEmpty()) {
            return null;
        }
//Regex to parse out values
        final String dateStringRegex = "\\/Date\\((\\d+)([\\+\\-])?(\\d{2})?(\\d{2})?\\)\\/";

        Pattern pattern = Pattern.compile(dateStringRegex);
        Matcher m = pattern.matcher(microsoftDate);
        if (m.find()) {
            long millis = 0;
            if (m.group(1) != null) {
                millis = Long.parseLong(m.group(1));
            }

            boolean isPlus = false;
            int offset = 0;
            if (m.group(2) != null) {
                isPlus = m.group(2).equals("+");
                String hours = m.group(3);
                String minutes = m.group(4);
                // The offset is read as hhmm. For example, "+0530" gives 5 * 60 + 30 = 330
                // minutes.
                offset = (Integer.parseInt(hours) * 60) + Integer.parseInt(minutes);
            }

            DateTime dateTime = new DateTime(millis);

            // With no sign or a zero offset, the result is the instant built from millis alone.
            // The sign decides which of the two adjustments is applied.
            if (offset > 0) {
                if (isPlus) {
                    dateTime = dateTime.A(offset);
                } else if (offset != 0) {
                    dateTime = dateTime.E(dateTime.getChronology().E().n(offset, dateTime.s()));
                }
            }

            return dateTime;
        }
        return null;
    }

    public static class EobrErrorEventDeserializer implements JsonDeserializer<EobrErrorEvent> {

        @Override
        public EobrErrorEvent deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context) {
            return parseEvent(json);
        }

        /**
         * The top-level fields may be missing or null. However, "eventData" and its
         * "ixlanorEventRecord" and "ixlanorHOSData" objects must be present, or the getAsJsonObject
         * results are null and the next has() call throws.
         */
        public static EobrErrorEvent parseEvent(JsonElement json) {
            EobrErrorEvent unmarshalledEobrErrorEvent;
            JsonObject jsonObject = json.getAsJsonObject();

            ErrorEventType eventType = null;
            JsonElement eventTypeElement = jsonObject.get("eventType");
            if (eventTypeElement != null && !eventTypeElement.isJsonNull()) {
                eventType = ErrorEventType.Companion.fromString(eventTypeElement.getAsString());
            }


            DateTime timestampUtc = null;
            JsonElement timestampUtcElement = jsonObject.get("timestampUtc");
            if (timestampUtcElement != null && !timestampUtcElement.isJsonNull()) {
                TimestampFormatter formatter = org.joda.time.format.a_2.a("yyyy-MM-dd'T'HH:mm:ss");
                timestampUtc = formatter.parse(timestampUtcElement.getAsString());
            }

            DateTime expirationDateUtc = null;
            JsonElement expirationDateUtcElement = jsonObject.get("expirationDateUtc");
            if (expirationDateUtcElement != null && !expirationDateUtcElement.isJsonNull()) {
                TimestampFormatter formatter = org.joda.time.format.a_2.a("yyyy-MM-dd'T'HH:mm:ss");
                expirationDateUtc = formatter.parse(expirationDateUtcElement.getAsString());
            }

            boolean active = false;
            JsonElement activeElement = jsonObject.get("active");
            if (activeElement != null && !activeElement.isJsonNull()) {
                active = activeElement.getAsBoolean();
            }

            JsonObject errorContainerJsonObject = jsonObject.getAsJsonObject("eventData");
            ErrorContainer errorContainer;

            JsonObject ixlanorEventRecordJsonObject = errorContainerJsonObject.getAsJsonObject("ixlanorEventRecord");
            IxlanorEventRecord ixlanorEventRecord = new IxlanorEventRecord();

            // These checks only test that the key exists. An explicit JSON null therefore reaches
            // getAsX and throws instead of being skipped.
            if (ixlanorEventRecordJsonObject.has("primaryKey")) {
                ixlanorEventRecord.setPrimaryKey(ixlanorEventRecordJsonObject.get("primaryKey").getAsLong());
            }
            if (ixlanorEventRecordJsonObject.has("driverId")) {
                ixlanorEventRecord.setDriverId(ixlanorEventRecordJsonObject.get("driverId").getAsInt());
            }
            if (ixlanorEventRecordJsonObject.has("serialNumber")) {
                ixlanorEventRecord.setSerialNumber(ixlanorEventRecordJsonObject.get("serialNumber").getAsInt());
            }
            if (ixlanorEventRecordJsonObject.has("eventType")) {
                ixlanorEventRecord.setEventType(ixlanorEventRecordJsonObject.get("eventType").getAsInt());
            }
            if (ixlanorEventRecordJsonObject.has("eventData")) {
                ixlanorEventRecord.setEventData(ixlanorEventRecordJsonObject.get("eventData").getAsInt());
            }
            if (ixlanorEventRecordJsonObject.has("ixlanorHosDataKey")) {
                ixlanorEventRecord.setIxlanorHosDataKey(ixlanorEventRecordJsonObject.get("ixlanorHosDataKey").getAsInt());
            }
            if (ixlanorEventRecordJsonObject.has("isProcessed")) {
                ixlanorEventRecord.setProcessed(ixlanorEventRecordJsonObject.get("isProcessed").getAsBoolean());
            }
            if (ixlanorEventRecordJsonObject.has("isUnidentified")) {
                ixlanorEventRecord.setUnidentified(ixlanorEventRecordJsonObject.get("isUnidentified").getAsBoolean());
            }
            if (ixlanorEventRecordJsonObject.has("isSubmitted")) {
                ixlanorEventRecord.setSubmitted(ixlanorEventRecordJsonObject.get("isSubmitted").getAsBoolean());
            }
            // The record's timestamp is read as a nested object carrying epoch millis in
            // "iMillis", not as a date string like the top-level timestampUtc. An object without
            // "iMillis" leaves the timestamp unset.
            if (ixlanorEventRecordJsonObject.has("timestampUtc")) {
                JsonObject timestampUtcObject = ixlanorEventRecordJsonObject.getAsJsonObject("timestampUtc");

                if (timestampUtcObject.has("iMillis")) {
                    long millis = timestampUtcObject.get("iMillis").getAsLong();
                    DateTime parsedTimestampUtc = new DateTime(millis);

                    ixlanorEventRecord.setTimestampUtc(parsedTimestampUtc);
                }
            }


            JsonObject ixlanorHOSDataJsonObject = errorContainerJsonObject.getAsJsonObject("ixlanorHOSData");

            IxlanorHOSData ixlanorHosData = new IxlanorHOSData();

            if (ixlanorHOSDataJsonObject.has("primaryKey")) {
                ixlanorHosData.setPrimaryKey(ixlanorHOSDataJsonObject.get("primaryKey").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("latitude")) {
                ixlanorHosData.setLatitude(ixlanorHOSDataJsonObject.get("latitude").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("longitude")) {
                ixlanorHosData.setLongitude(ixlanorHOSDataJsonObject.get("longitude").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("vbusSpeed")) {
                ixlanorHosData.setVbusSpeed(ixlanorHOSDataJsonObject.get("vbusSpeed").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("gpsSatellites")) {
                ixlanorHosData.setGpsSatellites(ixlanorHOSDataJsonObject.get("gpsSatellites").getAsShort());
            }
            if (ixlanorHOSDataJsonObject.has("gpsPdop")) {
                ixlanorHosData.setGpsPdop(ixlanorHOSDataJsonObject.get("gpsPdop").getAsShort());
            }
            if (ixlanorHOSDataJsonObject.has("gpsLock")) {
                ixlanorHosData.setGpsLock(ixlanorHOSDataJsonObject.get("gpsLock").getAsShort());
            }
            if (ixlanorHOSDataJsonObject.has("vin")) {
                ixlanorHosData.setVin(ixlanorHOSDataJsonObject.get("vin").getAsString());
            }
            if (ixlanorHOSDataJsonObject.has("rpm")) {
                ixlanorHosData.setRpm(ixlanorHOSDataJsonObject.get("rpm").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("bootCount")) {
                ixlanorHosData.setBootCount(ixlanorHOSDataJsonObject.get("bootCount").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("vbusOdoTotal")) {
                ixlanorHosData.setVbusOdoTotal(ixlanorHOSDataJsonObject.get("vbusOdoTotal").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("vbusOdoTrip")) {
                ixlanorHosData.setVbusOdoTrip(ixlanorHOSDataJsonObject.get("vbusOdoTrip").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("bestTime")) {
                ixlanorHosData.setBestTime(ixlanorHOSDataJsonObject.get("bestTime").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("bestTimeSource")) {
                ixlanorHosData.setBestTimeSource(ixlanorHOSDataJsonObject.get("bestTimeSource").getAsShort());
            }
            if (ixlanorHOSDataJsonObject.has("bestTimeOffset")) {
                ixlanorHosData.setBestTimeOffset(ixlanorHOSDataJsonObject.get("bestTimeOffset").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("engineHours")) {
                ixlanorHosData.setEngineHours(ixlanorHOSDataJsonObject.get("engineHours").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("driverID")) {
                ixlanorHosData.setDriverID(ixlanorHOSDataJsonObject.get("driverID").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("jbusOmiOdo")) {
                ixlanorHosData.setJbusOmiOdo(ixlanorHOSDataJsonObject.get("jbusOmiOdo").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("jbusPbmiOdo")) {
                ixlanorHosData.setJbusPbmiOdo(ixlanorHOSDataJsonObject.get("jbusPbmiOdo").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("jbusTripOdo")) {
                ixlanorHosData.setJbusTripOdo(ixlanorHOSDataJsonObject.get("jbusTripOdo").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("jbusEngineHours")) {
                ixlanorHosData.setJbusEngineHours(ixlanorHOSDataJsonObject.get("jbusEngineHours").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("serialNumber")) {
                ixlanorHosData.setSerialNumber(ixlanorHOSDataJsonObject.get("serialNumber").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("isProcessed")) {
                ixlanorHosData.setProcessed(ixlanorHOSDataJsonObject.get("isProcessed").getAsBoolean());
            }
            if (ixlanorHOSDataJsonObject.has("tripEngineHoursInSeconds")) {
                ixlanorHosData.setTripEngineHoursInSeconds(ixlanorHOSDataJsonObject.get("tripEngineHoursInSeconds").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("tripOdometerInMeters")) {
                ixlanorHosData.setTripOdometerInMeters(ixlanorHOSDataJsonObject.get("tripOdometerInMeters").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("isSynthetic")) {
                ixlanorHosData.setSynthetic(ixlanorHOSDataJsonObject.get("isSynthetic").getAsBoolean());
            }

            errorContainer = new ErrorContainer(ixlanorEventRecord, ixlanorHosData);

            unmarshalledEobrErrorEvent = new EobrErrorEvent(eventType, timestampUtc, expirationDateUtc, active, errorContainer);
            return unmarshalledEobrErrorEvent;
        }

    }

    public static class EobrErrorEventSerializer implements JsonSerializer<EobrErrorEvent> {

        @Override
        public JsonElement serialize(EobrErrorEvent src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            // Output keys are PascalCase, whereas parseEvent reads camelCase keys. Output must go
            // through decapitalizeKeys before it is read back. The event type must be non-null, or
            // getValue() throws.
            jsonObject.addProperty("EventType", src.getEventType().getValue());

            // This is a 12-hour pattern with an AM/PM marker, which differs from the
            // "yyyy-MM-dd'T'HH:mm:ss" pattern that parseEvent reads.
            TimestampFormatter formatter = org.joda.time.format.a_2.a("MM/dd/yyyy hh:mm:ss aa");
            jsonObject.addProperty("TimestampUtc", formatter.format(src.getTimestampUtc()));
            jsonObject.addProperty("ExpirationDateUtc", formatter.format(src.getExpirationDateUtc()));

            jsonObject.addProperty("Active", src.getActive());

            //Cast eventData object to string representation in JSON
            Gson gson = new Gson();
            // EventData is written as a JSON string holding JSON text, not as a nested object. A
            // reader has to parse that string a second time to get the container.
            String errorEventString = gson.toJson(src.getErrorContainer());
            jsonObject.addProperty("EventData", errorEventString);

            return jsonObject;
        }

    }

    /**
     * This class is not static because it calls getDefaultDateTime with JsonHelper.this, so it can
     * only be created through a JsonHelper instance.
     */
    public class EncompassVehicleStateErrorEventsDeserializer implements JsonDeserializer<VehicleStateErrorEvents> {
        @Override
        public VehicleStateErrorEvents deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context) {

            // Keys are lowered first so that PascalCase input such as "VehicleState" or
            // "IxlanorHOSData" matches the camelCase lookups below, including those inside
            // parseEvent.
            JsonElement decapitalizedJson = decapitalizeKeys(json);

            JsonObject jsonObject = decapitalizedJson.getAsJsonObject();
            JsonObject vehicleStateObj = jsonObject.getAsJsonObject("vehicleState");
            JsonObject currentVehicleStateObj = vehicleStateObj.getAsJsonObject("currentVehicleState");

            Double speedKph = getOptionalDouble(vehicleStateObj, "speedKph");
            Double odometerKilometers = getOptionalDouble(vehicleStateObj, "odometerKilometers");
            Double totalEngineHours = getOptionalDouble(vehicleStateObj, "totalEngineHours");

            EncompassVehicleData encompassVehicleData = null;
            // Vehicle data is built only when currentVehicleState has at least one entry.
            // Otherwise the result carries null vehicle data but still carries the parsed error
            // events. Both vehicleState and currentVehicleState must be present, or the lookups
            // above throw.
            if (!vehicleStateObj.isJsonNull()
                    && !currentVehicleStateObj.entrySet().isEmpty()) {
                JsonObject ignitionStateObject = currentVehicleStateObj.getAsJsonObject("ignitionState");
                int ignitionState = ignitionStateObject.get("status").getAsInt();
                // The status number is used as an index into the enum's declared constants, so
                // status 1 maps to the second constant. Reordering or inserting constants changes
                // the mapping, and a number outside the range throws
                // ArrayIndexOutOfBoundsException.
                IgnitionStatus ignitionStatus = IgnitionStatus.class.getEnumConstants()[ignitionState];
                DateTime ignitionTimestampUtc = getDefaultDateTime(JsonHelper.this, ignitionStateObject, "timestampUtc");
                IgnitionState parsedIgnitionState = new IgnitionState(ignitionStatus, ignitionTimestampUtc);

                JsonObject motionStateObject = currentVehicleStateObj.getAsJsonObject("motionState");
                int motionState = motionStateObject.get("status").getAsInt();
                // Same ordinal lookup as the ignition status. The order of MotionStatus constants
                // is part of the wire format.
                MotionStatus motionStatus = MotionStatus.class.getEnumConstants()[motionState];
                DateTime stoppedTimeStampUtc = getDefaultDateTime(JsonHelper.this, motionStateObject, "stoppedTimestampUtc");
                MotionState parsedMotionState = new MotionState(motionStatus, stoppedTimeStampUtc);

                Double accumulatedVehicleKilometers = getOptionalDouble(currentVehicleStateObj, "accumulatedVehicleKilometers");
                Double insECHours = getOptionalDouble(currentVehicleStateObj, "elapsedEngineHours");
                Double kilometersSinceLastValidCoordinates = getOptionalDouble(currentVehicleStateObj, "kilometersSinceLastValidCoordinates");


                // Here odometerKilometers and totalEngineHours stay boxed and may be null. The
                // three current-state values fall back to 0 when absent.
                EncompassVehicleState encompassVehicleState = new EncompassVehicleState(
                        odometerKilometers,
                        accumulatedVehicleKilometers != null ? accumulatedVehicleKilometers : 0,
                        insECHours != null ? insECHours : 0,
                        parsedIgnitionState,
                        parsedMotionState,
                        kilometersSinceLastValidCoordinates != null ? kilometersSinceLastValidCoordinates : 0,
                        totalEngineHours);

                // Unlike the state above, this object gets 0 for any of the three top-level values
                // that are absent.
                encompassVehicleData = new EncompassVehicleData(
                        speedKph != null ? speedKph : 0,
                        odometerKilometers != null ? odometerKilometers : 0,
                        totalEngineHours != null ? totalEngineHours : 0,
                        encompassVehicleState);
            }
            List<EobrErrorEvent> parsedEvents = new ArrayList<>();
            // The "errorEvents" key is optional. An empty array gives an empty list, and each
            // element must satisfy parseEvent's rules.
            if (jsonObject.has("errorEvents")) {
                JsonArray errorEventsArray = jsonObject.getAsJsonArray("errorEvents");

                EobrErrorEventDeserializer errorEventDeserializer = new EobrErrorEventDeserializer();

                for (JsonElement errorEventJson : errorEventsArray) {
                    EobrErrorEvent errorEvent = EobrErrorEventDeserializer.parseEvent(errorEventJson);
                    parsedEvents.add(errorEvent);
                }
            }
            return new VehicleStateErrorEvents(encompassVehicleData, parsedEvents);
        }

        /**
         * Returns null, not 0, for an absent or null element, so callers can choose their own
         * fallback.
         */
        public static Double getOptionalDouble(JsonObject jsonObject, String elementName) {
            return jsonObject.has(elementName) && !jsonObject.get(elementName).isJsonNull() ? jsonObject.get(elementName).getAsDouble() : null;
        }

    }

    /**
     * Only the serializer is registered. fromJson on this instance deserializes EobrErrorEvent by
     * reflection rather than through EobrErrorEventDeserializer.
     */
    public final Gson gson2 = new GsonBuilder()
            .registerTypeAdapter(EobrErrorEvent.class, new EobrErrorEventSerializer())
            .create();
}
