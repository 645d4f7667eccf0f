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
import com.milafen.kmbapi.proxydata.CanadianDataTransferFileStatusResponse;
import com.milafen.kmbapi.proxydata.DataTransferFileStatusResponse;
import com.milafen.kmbapi.proxydata.DecodedLocation;
import com.milafen.kmbapi.proxydata.DriverHoursAvailableSummary;
import com.milafen.kmbapi.proxydata.EmployeeLogReportRequest;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.MobileDevice;
import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplate;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateDefinition;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateUnitTypeMap;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import app.rules.EventCode;
import app.rules.InspectionType;
import app.rules.RecordStatus;

/**
 * Gson adapters for the proxy data types. Non-static inner classes call back into this instance's
 * gson, so they can only be created from a JsonHelper instance. The static ones need no instance.
 */
public final class JsonHelper {

    /**
     * This instance carries only the EobrErrorEvent adapter. Every other type goes through Gson
     * defaults here.
     */
    public final Gson gson2 = new GsonBuilder().registerTypeAdapter(EobrErrorEvent.class, new EobrErrorEventSerializer())
            .create();

    /**
     * Input must be a JSON array. An empty array gives an empty result.
     */
    public class UnitInspectionArrayDeserializer implements JsonDeserializer<UnitInspection[]> {

        @Override
        public UnitInspection[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonArray inspectionsJson = json.getAsJsonArray();

            int arraySize = inspectionsJson.size();
            UnitInspection[] unitInspectionArray = new UnitInspection[arraySize];

            for(int i = 0; i < arraySize; i++) {
                JsonElement unitInspectionJson = inspectionsJson.get(i);
                // Each element goes through the outer helper's gson, not the passed context.
                unitInspectionArray[i] = JsonHelper.this.gson.fromJson(unitInspectionJson, UnitInspection.class);
            }

            return unitInspectionArray;
        }
    }

    /**
     * Reads the inspection field by field. Members not listed here are not read into the result.
     */
    public class UnitInspectionDeserializer implements JsonDeserializer<UnitInspection> {

        @Override
        public UnitInspection deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            UnitInspection result = new UnitInspection();

            JsonObject jsonObject = element.getAsJsonObject();

            result.setInspectionId(getString(jsonObject, "Id"));
            result.setUnitId(getString(jsonObject, "UnitId"));
            result.setInspectionTimestamp(getDateTimeByParser(JsonHelper.this, jsonObject, "InspectionTimestamp", DateFormats.dateTime));
            result.setReviewedByName(getString(jsonObject, "ReviewedByName"));
            result.setReviewedByDate(getDateTimeByParser(JsonHelper.this, jsonObject, "ReviewedByDate", DateFormats.dateTime));
            result.setReviewedByEmployeeId(getString(jsonObject, "ReviewedByEmployeeId"));
            result.setNotes(getString(jsonObject, "Notes"));
            result.setPoweredUnit(getBoolean(jsonObject, "IsPoweredUnit", false));
            // A missing InspectionType becomes the type with code 0.
            result.setInspectionType(new InspectionType(getInt(jsonObject, "InspectionType", 0)));
            result.setCertifiedByName(getString(jsonObject, "CertifiedByName"));
            result.setCertifiedByDate(getDateTimeByParser(JsonHelper.this, jsonObject, "CertifiedByDate", DateFormats.dateTime));

            int odometerReading = getInt(jsonObject, "OdometerReading", 0);
            // Zero, a negative reading and the 0 default for a missing field all become -1. A real
            // reading must be positive to be kept.
            if (odometerReading > 0) {
                result.setOdometerReadingInMiles(odometerReading);
            } else {
                result.setOdometerReadingInMiles(-1);
            }

            result.setLicensePlate(getString(jsonObject, "LicensePlateNumber"));
            result.setLocation(getString(jsonObject, "Location"));
            result.setTrailerNumber(getString(jsonObject, "TrailerNumber"));

            // parse duration (hours:minutes:seconds) into seconds
            String strDuration = getString(jsonObject, "Duration");
            // A missing Duration leaves the value at 0 seconds.
            int duration = 0;
            if (strDuration != null) {
                String parts[] = strDuration.split(":");
                int[] nums = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    nums[i] = Integer.parseInt(parts[i]);
                }

                // Only the first three parts are used, read as hours, minutes and seconds, so
                // "01:30:15" gives 3600 + 1800 + 15 = 5415. Fewer than three parts throws before a
                // duration is set, and any part after the third is ignored.
                duration = nums[0] * 3600 + nums[1] * 60 + nums[2];
            }
            result.setDuration(duration);
            result.setSubmittedByEmployeeName(getString(jsonObject, "SubmittedByEmployeeName"));
            result.setSubmittedByEmployeeId(getString(jsonObject, "SubmittedByEmployeeId"));

            // parse defects
            JsonObject unitDefectsJson = jsonObject.getAsJsonObject("Defects");
            JsonArray rawDefects = getJsonArray(unitDefectsJson, "UnitInspectionDefects");
            // When the array is null or empty, the defect list is never set on the result. The
            // list is only assigned when at least one defect was read.
            if (rawDefects != null && rawDefects.size() > 0) {
                ArrayList<UnitInspectionDefect> defectList = new ArrayList<>();
                int defectCount = rawDefects.size();

                for (int defectIndex = 0; defectIndex < defectCount; defectIndex++) {
                    JsonElement defectElement = rawDefects.get(defectIndex);

                    UnitInspectionDefect defect = JsonHelper.this.gson.fromJson(defectElement, UnitInspectionDefect.class);
                    defectList.add(defect);
                }

                result.setDefectArrayList(defectList);
            }

            return result;
        }
    }

    public class UnitDVIRTemplateDefinitionDeserializer implements JsonDeserializer<UnitDVIRTemplateDefinition> {
        @Override
        public UnitDVIRTemplateDefinition deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            UnitDVIRTemplateDefinition unitDVIRTemplateDefinition = new UnitDVIRTemplateDefinition();

            JsonObject jsonObject = element.getAsJsonObject();
            unitDVIRTemplateDefinition.setCategoryId(getString(jsonObject, "CategoryId"));
            unitDVIRTemplateDefinition.setCategoryName(getString(jsonObject, "CategoryName"));
            unitDVIRTemplateDefinition.setCategorySeqNo(getInt(jsonObject, "CategorySeqNo", 0));
            unitDVIRTemplateDefinition.setDefectId(getString(jsonObject, "DefectId"));
            unitDVIRTemplateDefinition.setDefectName(getString(jsonObject, "DefectName"));
            unitDVIRTemplateDefinition.setDefectSeqNo(getInt(jsonObject, "DefectSeqNo", 0));
            unitDVIRTemplateDefinition.setOOS(getBoolean(jsonObject, "IsOOS", false));

            return unitDVIRTemplateDefinition;
        }
    }

    public class UnitDVIRTemplateUnitTypeMapDeserializer implements JsonDeserializer<UnitDVIRTemplateUnitTypeMap> {
        @Override
        public UnitDVIRTemplateUnitTypeMap deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            UnitDVIRTemplateUnitTypeMap unitDVIRTemplateUnitTypeMap = new UnitDVIRTemplateUnitTypeMap();

            JsonObject jsonObject = element.getAsJsonObject();
            unitDVIRTemplateUnitTypeMap.setUnitTypeId(getString(jsonObject, "UnitTypeId"));

            return unitDVIRTemplateUnitTypeMap;
        }
    }

    public class UnitDVIRTemplateArrayDeserializer implements JsonDeserializer<UnitDVIRTemplate[]> {
        @Override
        public UnitDVIRTemplate[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // The container must hold Templates, UnidentifiedUnitType and
            // UnitTypeToTemplateMappings. Each is dereferenced without a presence check.
            JsonObject containerObject = element.getAsJsonObject();
            JsonArray templateListJson = containerObject.getAsJsonArray("Templates");

            int arraySize = templateListJson.size();
            UnitDVIRTemplate[] unitDVIRTemplateArray = new UnitDVIRTemplate[arraySize];

            // parse out templates
            for (int i = 0; i < templateListJson.size(); i++) {
                JsonObject unitDVIRTemplateJson = templateListJson.get(i).getAsJsonObject();
                UnitDVIRTemplate unitDVIRTemplate = JsonHelper.this.gson.fromJson(unitDVIRTemplateJson, UnitDVIRTemplate.class);
                unitDVIRTemplateArray[i] = unitDVIRTemplate;
            }

            // parse unidentified unit type and unit type to template mappings
            String unidentifiedUnitType = containerObject.get("UnidentifiedUnitType").getAsString();
            JsonArray templateMappingList = containerObject.getAsJsonArray("UnitTypeToTemplateMappings");

            // Groups mappings by TemplateId and keeps their input order within each group.
            // Mappings whose id matches no template are read but never attached.
            HashMap<String, ArrayList<UnitDVIRTemplateUnitTypeMap>> templateTypeMap = new HashMap<>();
            for (int i = 0; i < templateMappingList.size(); i++) {
                JsonObject mapTemplateJson = templateMappingList.get(i).getAsJsonObject();
                String templateId = getString(mapTemplateJson, "TemplateId");

                if (!templateTypeMap.containsKey(templateId)) {
                    templateTypeMap.put(templateId, new ArrayList<UnitDVIRTemplateUnitTypeMap>());
                }

                UnitDVIRTemplateUnitTypeMap typeMapMember = JsonHelper.this.gson.fromJson(mapTemplateJson, UnitDVIRTemplateUnitTypeMap.class);
                templateTypeMap.get(templateId).add(typeMapMember);
            }

            // add template mappings to templates
            for (int j = 0; j < arraySize; j++) {
                UnitDVIRTemplate unitDVIRTemplate = unitDVIRTemplateArray[j];

                // A template with no mapping entry gets neither the unidentified unit type nor a
                // mapping list. Both are set only together.
                if (templateTypeMap.containsKey(unitDVIRTemplate.getTemplateId())) {
                    ArrayList<UnitDVIRTemplateUnitTypeMap> typeMappings = templateTypeMap.get(unitDVIRTemplate.getTemplateId());
                    // Each template gets its own list copy. Templates sharing an id still share
                    // the same mapping objects.
                    UnitDVIRTemplateUnitTypeMap[] templateUnitMapArray = typeMappings.toArray(new UnitDVIRTemplateUnitTypeMap[0]);

                    // add unidentified unit type id and mapped unit types
                    unitDVIRTemplate.setUnidentifiedUnitType(unidentifiedUnitType);
                    unitDVIRTemplate.setUnitDVIRTemplateUnitTypeMapList(new ArrayList<>(Arrays.asList(templateUnitMapArray)));
                }
            }

            return unitDVIRTemplateArray;
        }
    }

    public class UnitDVIRTemplateDeserializer implements JsonDeserializer<UnitDVIRTemplate> {
        @Override
        public UnitDVIRTemplate deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            UnitDVIRTemplate unitDVIRTemplate = new UnitDVIRTemplate();

            JsonObject jsonObject = element.getAsJsonObject();
            unitDVIRTemplate.setTemplateId(getString(jsonObject, "TemplateId"));

            // DefinitionItems must be present. Its size is read with no null check.
            JsonArray definitionItemsJson = jsonObject.getAsJsonArray("DefinitionItems");
            UnitDVIRTemplateDefinition[] definitionItemsArray = new UnitDVIRTemplateDefinition[definitionItemsJson.size()];
            for (int i = 0; i < definitionItemsJson.size(); i++) {
                JsonElement definitionJson = definitionItemsJson.get(i);
                UnitDVIRTemplateDefinition unitDVIRTemplateDefinition = JsonHelper.this.gson.fromJson(definitionJson, UnitDVIRTemplateDefinition.class);
                definitionItemsArray[i] = unitDVIRTemplateDefinition;
            }
            // Wrapped in a new ArrayList, so the template holds a growable list and not the
            // fixed-size view from Arrays.asList.
            unitDVIRTemplate.setUnitDVIRTemplateDefinitionList(new ArrayList<>(Arrays.asList(definitionItemsArray)));

            return unitDVIRTemplate;
        }
    }

    /**
     * Input must be a JSON array. Each unit goes through the outer gson in array order.
     */
    public class UnitArrayDeserializer implements JsonDeserializer<Unit[]> {

        @Override
        public Unit[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {

            JsonArray unitListJson = element.getAsJsonArray();

            int arraySize = unitListJson.size();
            Unit[] unitArray = new Unit[arraySize];
            for (int i = 0; i < arraySize; i++) {
                JsonElement unitJson = unitListJson.get(i);
                Unit unit = JsonHelper.this.gson.fromJson(unitJson, Unit.class);
                unitArray[i] = unit;
            }

            return unitArray;
        }
    }

    public class UnitDeserializer implements JsonDeserializer<Unit> {

        @Override
        public Unit deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            Unit unit = new Unit();

            JsonObject jsonObject = element.getAsJsonObject();

            unit.setUnitId(getString(jsonObject, "Id"));
            unit.setCode(getString(jsonObject, "Code"));
            unit.setDescription(getString(jsonObject, "Description"));
            unit.setLicensePlate(getString(jsonObject, "LicensePlate"));
            unit.setTypeId(getString(jsonObject, "TypeId"));
            unit.setTypeName(getString(jsonObject, "TypeName"));
            unit.setMakeName(getString(jsonObject, "MakeName"));
            unit.setVehicleTypeItemEnum(getInt(jsonObject, "VehicleTypeItemEnum", 0));
            unit.setEobrSerialNumber(getString(jsonObject, "EobrSerialNumber"));
            unit.setPoweredUnit(getBoolean(jsonObject, "IsPoweredUnit", false));

            return unit;
        }
    }

    public class CanadianDataTransferFileStatusResponseDeserializer implements JsonDeserializer<CanadianDataTransferFileStatusResponse> {

        @Override
        public CanadianDataTransferFileStatusResponse deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonObject jsonObject = element.getAsJsonObject();

            CanadianDataTransferFileStatusResponse response = new CanadianDataTransferFileStatusResponse();
            // The status is built from the Status member for the RecordStatus type.
            response.setStatus((RecordStatus) getTypedValue(jsonObject, "Status", RecordStatus.class));
            JsonArray jsErrors = getJsonArray(jsonObject, "ErrorMessageLineItems");
            // Starts as an empty array, so the response never carries null line items, even when
            // the array is absent.
            String[] errorMessageLineItems = new String[0];
            if (jsErrors != null) {
                int length = jsErrors.size();
                errorMessageLineItems = new String[length];
                // Each line item is stored as the text of its JSON element.
                for (int i = 0; i < length; i++)
                    errorMessageLineItems[i] = jsErrors.get(i).toString();
            }

            response.setErrorMessageLineItems(errorMessageLineItems);

            return response;
        }
    }

    public class DataTransferFileStatusResponseDeserializer implements JsonDeserializer<DataTransferFileStatusResponse> {

        @Override
        public DataTransferFileStatusResponse deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonObject jsonObject = element.getAsJsonObject();

            DataTransferFileStatusResponse response = new DataTransferFileStatusResponse();
            // The status is read as EventCode here, unlike the Canadian response, which reads
            // RecordStatus.
            response.setStatus((EventCode) getTypedValue(jsonObject, "Status", EventCode.class));
            JsonArray jsErrors = getJsonArray(jsonObject, "ErrorMessageLineItems");
            // Same rule as the Canadian response: absent line items give an empty array, never
            // null.
            String[] errorMessageLineItems = new String[0];
            if (jsErrors != null) {
                int length = jsErrors.size();
                errorMessageLineItems = new String[length];
                for (int i = 0; i < length; i++)
                    errorMessageLineItems[i] = jsErrors.get(i).toString();
            }

            response.setErrorMessageLineItems(errorMessageLineItems);

            return response;
        }
    }

    /**
     * Optional times and locations are left out entirely when null. LogDate is formatted without a
     * null check.
     */
    public class EmployeeLogWithProvisionsSerializer implements JsonSerializer<EmployeeLogWithProvisions> {

        @Override
        public JsonElement serialize(EmployeeLogWithProvisions src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("EmployeeCode", src.getEmployeeCode());
            jsonObject.addProperty("LogDate", DateFormats.dateTime.format(src.getLogDate()));
            if (src.getStartTime() != null) {
                jsonObject.addProperty("StartTime", DateFormats.dateTime.format(src.getStartTime()));
            }

            if (src.getEndTime() != null) {
                jsonObject.addProperty("EndTime", DateFormats.dateTime.format(src.getEndTime()));
            }

            if (src.getStartLocation() != null) {
                jsonObject.add("StartLocation", JsonHelper.this.gson.toJsonTree(src.getStartLocation()));
            }

            if (src.getEndLocation() != null) {
                jsonObject.add("EndLocation", JsonHelper.this.gson.toJsonTree(src.getEndLocation()));
            }

            // Distance is sent as a string, not a JSON number.
            jsonObject.addProperty("TotalDistance", Float.toString(src.getTotalDistance()));
            jsonObject.addProperty("TractorNumber", src.getTractorNumber());
            jsonObject.addProperty("ProvisionTypeEnum", src.getProvisionTypeEnum());

            return jsonObject;
        }
    }

    /**
     * The private no-argument constructor keeps outside code on the int constructor, whose
     * argument is never read.
     */
    public static class ReportRequestSerializer implements JsonSerializer<EmployeeLogReportRequest> {

        @Override
        public JsonElement serialize(EmployeeLogReportRequest src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("Email", src.getEmail());
            // Begin and end use the date-only format, unlike the date-time format used for log
            // dates.
            jsonObject.addProperty("BeginDate", DateFormats.date.format(src.getBeginDate()));
            jsonObject.addProperty("EndDate", DateFormats.date.format(src.getEndDate()));
            jsonObject.addProperty("IsCanadianRequest", src.isCanadianRequest());

            return jsonObject;
        }

        /**
         * Reachable only through the int constructor below.
         */
        private ReportRequestSerializer() {}

        public ReportRequestSerializer(int ignored) {
            this();
        }
    }

    /**
     * Reads no OSVersion field, so a device read back never has its OS name or version restored
     * from JSON.
     */
    public static class MobileDeviceDeserializer implements JsonDeserializer<MobileDevice> {

        @Override
        public MobileDevice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();

            MobileDevice result = new MobileDevice();

            result.setSerialNumber(getString(jsonObject, "SerialNumber"));
            result.setModelNumber(getString(jsonObject, "ModelNumber"));
            result.setKMBVersion(getString(jsonObject, "KMBVersion"));
            result.setComplianceTablet(getBoolean(jsonObject, "IsComplianceTablet", false));
            result.setCoPilotInstalled(getBoolean(jsonObject, "IsCoPilotInstalled", false));
            result.setEmployeeId(getString(jsonObject, "EmployeeId"));
            result.setKMBEobrSerialNumber(getString(jsonObject, "KMBEobrSerialNumber"));

            return result;
        }

        /**
         * The int constructor below is the only public way to build this deserializer. Its
         * argument is unused.
         */
        private MobileDeviceDeserializer() {}

        public MobileDeviceDeserializer(int ignored) {
            this();
        }
    }

    public static class MobileDeviceSerializer implements JsonSerializer<MobileDevice> {

        @Override
        public JsonElement serialize(MobileDevice src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("SerialNumber", src.getSerialNumber());
            jsonObject.addProperty("ModelNumber", src.getModelNumber());
            // Name and version are joined with one space, so "Android" and "9" give "Android 9".
            // Java string concatenation turns a null part into the text "null".
            jsonObject.addProperty("OSVersion", src.getOsName() + " " + src.getOsVersion());
            jsonObject.addProperty("KMBVersion", src.getKMBVersion());
            jsonObject.addProperty("IsComplianceTablet", src.isComplianceTablet());
            jsonObject.addProperty("IsCoPilotInstalled", src.isCoPilotInstalled());
            jsonObject.addProperty("EmployeeId", src.getEmployeeId());
            jsonObject.addProperty("KMBEobrSerialNumber", src.getKMBEobrSerialNumber());

            return jsonObject;
        }

        /**
         * The int constructor below is the only public way to build this serializer. Its argument
         * is unused.
         */
        private MobileDeviceSerializer() {}

        public MobileDeviceSerializer(int ignored) {
            this();
        }
    }

    public static class DecodedLocationSerializer implements JsonSerializer<DecodedLocation> {

        @Override
        public JsonElement serialize(DecodedLocation src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("City", src.getCity());
            jsonObject.addProperty("State", src.getState());
            jsonObject.addProperty("PostalCode", src.getPostalCode());
            jsonObject.addProperty("Street", src.getStreet());
            jsonObject.addProperty("County", src.getCounty());
            jsonObject.addProperty("Country", src.getCountry());

            return jsonObject;
        }

        /**
         * The int constructor below is the only public way to build this serializer. Its argument
         * is unused.
         */
        private DecodedLocationSerializer() {}

        public DecodedLocationSerializer(int ignored) {
            this();
        }
    }

    public class GpsLocationSerializer implements JsonSerializer<GpsLocation> {

        @Override
        public JsonElement serialize(GpsLocation src, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject jsonObject = new JsonObject();
            if (src.getTimestampUtc() == null) {
                // A fixed minimum-date literal stands in for a missing timestamp, so TimestampUtc
                // is always present.
                jsonObject.addProperty("TimestampUtc", "0001-01-01T00:00:00");
            } else {
                jsonObject.addProperty("TimestampUtc", DateFormats.utcTimestamp.format(src.getTimestampUtc()));
            }
            // Coordinates are sent as strings built by Float.toString, not as JSON numbers.
            jsonObject.addProperty("LatitudeDegrees", Float.toString(src.getLatitudeDegrees()));
            jsonObject.addProperty("LongitudeDegrees", Float.toString(src.getLongitudeDegrees()));
            // The declared type DecodedLocation picks the adapter instead of the runtime class of
            // the value.
            jsonObject.add("DecodedInfo", JsonHelper.this.gson.toJsonTree(src.getDecodedLocation(), DecodedLocation.class));

            return jsonObject;
        }
    }

    public static class DriverHoursAvailableSummarySerializer implements JsonSerializer<DriverHoursAvailableSummary> {

        @Override
        public JsonElement serialize(DriverHoursAvailableSummary src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("DailyDutyTimeUsed", src.getDailyDutyTimeUsed());
            jsonObject.addProperty("DrivingTimeUsed", src.getDrivingTimeUsed());
            jsonObject.addProperty("EmployeeId", src.getEmployeeId());
            jsonObject.addProperty("DailyDutyHoursAllowed", src.getDailyDutyHoursAllowed());
            jsonObject.addProperty("WeeklyDutyTimeUsed", src.getWeeklyDutyTimeUsed());
            // Some numbers and the boolean are written as JSON strings while others stay numeric.
            // Changing either form changes what the receiver parses.
            jsonObject.addProperty("DrivingHoursAllowed", Integer.toString(src.getDrivingHoursAllowed()));
            jsonObject.addProperty("IsShortHaulExceptionAvailable", Boolean.toString(src.isShortHaulExceptionAvailable()));
            jsonObject.addProperty("WeeklyDutyHoursAllowed", Integer.toString(src.getWeeklyDutyHoursAllowed()));
            if (src.getCalculationTimestamp() == null) {
                // A null timestamp is sent as the four-letter string "null", not as a JSON null
                // value.
                jsonObject.addProperty("CalculationTimestamp", "null");
            } else {
                jsonObject.addProperty("CalculationTimestamp", DateFormats.dateTime.format(src.getCalculationTimestamp()));
            }
            jsonObject.addProperty("DrivingHoursRestBreakAllowed", src.getDrivingHoursRestBreakAllowed());
            jsonObject.addProperty("DrivingTimeRestBreakUsed", src.getDrivingTimeRestBreakUsed());
            // getExemptLogType() and getDutyStatus() must be non-null, because their value fields
            // are read directly.
            jsonObject.addProperty("ExemptLogTypeEnum", Integer.toString(src.getExemptLogType().value));
            jsonObject.addProperty("LastMotionPictureAuthorityId", src.getLastMotionPictureAuthorityId());
            jsonObject.addProperty("LastMotionPictureProductionId", src.getLastMotionPictureProductionId());
            jsonObject.addProperty("TrailerNumber", src.getTrailerNumber());
            jsonObject.addProperty("GPSLatitude", Double.toString(src.getGpsLatitude()));
            jsonObject.addProperty("GPSLongitude", Double.toString(src.getGpsLongitude()));
            jsonObject.addProperty("DutyStatusEnum", Integer.valueOf(src.getDutyStatus().value));
            jsonObject.addProperty("EobrSerialNumber", src.getEobrSerialNumber());

            return jsonObject;
        }

        /**
         * The int constructor below is the only public way to build this serializer. Its argument
         * is unused.
         */
        private DriverHoursAvailableSummarySerializer() {}

        public DriverHoursAvailableSummarySerializer(int ignored) {
            this();
        }
    }

    public class DriverHoursAvailableSummaryArraySerializer implements JsonSerializer<DriverHoursAvailableSummary[]> {

        @Override
        public JsonElement serialize(DriverHoursAvailableSummary[] src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray jsonArray = new JsonArray();

            // A null array throws here. Each element is written with the declared element type, in
            // array order.
            for (DriverHoursAvailableSummary driverHoursAvailableSummary : src) {
                jsonArray.add(JsonHelper.this.gson.toJsonTree(driverHoursAvailableSummary, DriverHoursAvailableSummary.class));
            }

            return jsonArray;
        }

    }
}
