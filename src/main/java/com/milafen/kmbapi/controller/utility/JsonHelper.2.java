package com.milafen.kmbapi.controller.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.VehicleStateErrorEvents;
import com.milafen.kmbapi.proxydata.ApplicationUpdateInfo;
import com.milafen.kmbapi.proxydata.AuthenticationInfo;
import com.milafen.kmbapi.proxydata.CanadianDataTransferFileStatusResponse;
import com.milafen.kmbapi.proxydata.ClusterPKEventStatusRecordResult;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.DataTransferFileStatusResponse;
import com.milafen.kmbapi.proxydata.DecodedLocation;
import com.milafen.kmbapi.proxydata.DriverHoursAvailableSummary;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventClusterPK;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EmployeeLogReportRequest;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.EobrDiagnosticCommand;
import com.milafen.kmbapi.proxydata.FailureReport;
import com.milafen.kmbapi.proxydata.FeatureToggle;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.KMBEncompassUser;
import com.milafen.kmbapi.proxydata.KMBUnassignedPeriodIsClaimable;
import com.milafen.kmbapi.proxydata.ListProxy;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.LocationCode;
import com.milafen.kmbapi.proxydata.LogCheckerComplianceDates;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import com.milafen.kmbapi.proxydata.MobileDevice;
import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;
import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.MotionPictureProduction;
import com.milafen.kmbapi.proxydata.TeamDriver;
import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;
import com.milafen.kmbapi.proxydata.UnassignedEobrFailurePeriod;
import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplate;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateDefinition;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateUnitTypeMap;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import iothub.CreateIoTHubSettingsCommand;
import app.logs.IoTHubSettings;
import java.lang.reflect.Type;
import java.util.Date;
import responses.MobileMessageEncompassUsersResponse;
import responses.MobileMessagesResponse;
import responses.PendingDiagnosticRequestsResponse;

/**
 * Holds one Gson set up with every adapter the proxy types need. The adapters are non-static inner
 * classes so they can reach this instance's gson field. Each JsonHelper therefore builds its own
 * Gson, and its adapters are bound to it.
 */
public final class JsonHelper
{
    /**
     * The adapters are created before this field is assigned. None of them may use gson while
     * being constructed; they only read it later, when Gson calls them. When a type is registered
     * more than once, Gson consults the later registration first. An adapter that only serializes,
     * or only deserializes, hands the other direction to the next registration for the same type.
     * That is what lets the separate serializer and deserializer lines for one class work
     * together.
     */
    public final Gson gson = new GsonBuilder()
        .setDateFormat(DateFormats.standard.getPattern())
        .registerTypeAdapter(ApplicationUpdateInfo.class, new ApplicationUpdateInfoDeserializer())
        .registerTypeAdapter(AuthenticationInfo.class, new AuthenticationInfoDeserializer())
        .registerTypeAdapter(CompanyConfigSettings.class, new CompanyConfigSettingsDeserializer())
        .registerTypeAdapter(Date.class, new DateDeserializer(0))
        .registerTypeAdapter(MotionPictureAuthority.class, new MotionPictureAuthorityDeserializer())
        .registerTypeAdapter(MotionPictureAuthority.class, new MotionPictureAuthoritySerializer())
        .registerTypeAdapter(MotionPictureAuthority[].class, new MotionPictureAuthorityArrayDeserializer())
        .registerTypeAdapter(MotionPictureProduction.class, new MotionPictureProductionDeserializer(0))
        .registerTypeAdapter(MotionPictureProduction.class, new MotionPictureProductionSerializer(0))
        .registerTypeAdapter(MotionPictureProduction[].class, new MotionPictureProductionArrayDeserializer())
        .registerTypeAdapter(DecodedLocation.class, new DecodedLocationSerializer(0))
        .registerTypeAdapter(DriverHoursAvailableSummary[].class, new DriverHoursAvailableSummaryArraySerializer())
        .registerTypeAdapter(DriverHoursAvailableSummary.class, new DriverHoursAvailableSummarySerializer(0))
        .registerTypeAdapter(EmployeeLogEldEvent.class, new EmployeeLogEldEventDeserializer(DateFormats.standard))
        .registerTypeAdapter(EmployeeLogEldEventList.class, new EmployeeLogEldEventListDeserializer())
        .registerTypeAdapter(EmployeeLog[].class, new EmployeeLogListDeserializer())
        .registerTypeAdapter(KMBEncompassUser.class, new KMBEncompassUserDeserializer(0))
        .registerTypeAdapter(KMBEncompassUser[].class, new KMBEncompassUserArrayDeserializer())
        .registerTypeAdapter(MobileMessageEncompassUser.class, new MobileMessageEncompassUserDeserializer(0))
        .registerTypeAdapter(EmployeeLog.class, new EmployeeLogDeserializer())
        .registerTypeAdapter(EmployeeRule.class, new EmployeeRuleDeserializer())
        .registerTypeAdapter(EobrConfiguration.class, new EobrConfigurationDeserializer())
        .registerTypeAdapter(EobrConfiguration.class, new EobrConfigurationSerializer())
        .registerTypeAdapter(EobrDiagnosticCommand.class, new EobrDiagnosticCommandDeserializer(0))
        .registerTypeAdapter(EobrDiagnosticCommand.class, new EobrDiagnosticCommandSerializer())
        .registerTypeAdapter(FailureReport.class, new FailureReportDeserializer())
        .registerTypeAdapter(FuelPurchase[].class, new FuelPurchaseArraySerializer())
        .registerTypeAdapter(FuelPurchase.class, new FuelPurchaseSerializer(0))
        .registerTypeAdapter(GpsLocation.class, new GpsLocationDeserializer(0))
        .registerTypeAdapter(GpsLocation.class, new GpsLocationSerializer())
        .registerTypeAdapter(GpsLocation[].class, new GpsLocationListDeserializer())
        .registerTypeAdapter(Location.class, new LocationDeserializer())
        .registerTypeAdapter(LocationCode.class, new LocationCodeDeserializer(0))
        .registerTypeAdapter(LocationCode[].class, new LocationCodeArrayDeserializer())
        .registerTypeAdapter(TeamDriver.class, new TeamDriverDeserializer(0))
        .registerTypeAdapter(UnassignedDrivingPeriod.class, new UnassignedDrivingPeriodSerializer())
        .registerTypeAdapter(UnassignedDrivingPeriod[].class, new UnassignedDrivingPeriodArraySerializer())
        .registerTypeAdapter(UnassignedDrivingPeriod.class, new UnassignedDrivingPeriodDeserializer())
        .registerTypeAdapter(KMBUnassignedPeriodIsClaimable.class, new KMBUnassignedPeriodIsClaimableDeserializer())
        .registerTypeAdapter(KMBUnassignedPeriodIsClaimable[].class, new GenericArrayDeserializer<KMBUnassignedPeriodIsClaimable>())
        .registerTypeAdapter(UnassignedDrivingPeriod[].class, new UnassignedDrivingPeriodArrayDeserializer())
        .registerTypeAdapter(UnassignedEobrFailurePeriod.class, new UnassignedEobrFailurePeriodSerializer(0))
        .registerTypeAdapter(UnassignedEobrFailurePeriod[].class, new UnassignedEobrFailurePeriodArraySerializer())
        .registerTypeAdapter(ListProxy.class, new ListProxySerializer<>())
        .registerTypeAdapter(EmployeeLog[].class, new EmployeeLogArraySerializer())
        .registerTypeAdapter(EmployeeLog.class, new EmployeeLogSerializer())
        .registerTypeAdapter(EmployeeLogEldEventList.class, new EmployeeLogEldEventListSerializer())
        .registerTypeAdapter(EmployeeLogEldEvent[].class, new EmployeeLogEldEventArraySerializer())
        .registerTypeAdapter(EmployeeLogEldEvent.class, new EmployeeLogEldEventSerializer())
        .registerTypeAdapter(LogCheckerComplianceDates.class, new LogCheckerComplianceDatesArrayDeserializer())
        .registerTypeAdapter(LogCheckerComplianceDates.class, new LogCheckerComplianceDatesDeserializer(0))
        .registerTypeAdapter(TeamDriver[].class, new TeamDriverArraySerializer())
        .registerTypeAdapter(TeamDriver.class, new TeamDriverSerializer(0))
        .registerTypeAdapter(FailureReport[].class, new FailureReportArraySerializer())
        .registerTypeAdapter(FailureReport.class, new FailureReportSerializer(0))
        .registerTypeAdapter(Location.class, new LocationSerializer())
        .registerTypeAdapter(LogRemarkItem[].class, new LogRemarkItemArrayDeserializer())
        .registerTypeAdapter(LogRemarkItem.class, new LogRemarkItemDeserializer(0))
        .registerTypeAdapter(MobileDevice.class, new MobileDeviceSerializer(0))
        .registerTypeAdapter(MobileDevice.class, new MobileDeviceDeserializer(0))
        .registerTypeAdapter(EmployeeLogWithProvisions.class, new EmployeeLogWithProvisionsSerializer())
        .registerTypeAdapter(DrivingEventReassignmentMapping.class, new DrivingEventReassignmentMappingSerializer())
        .registerTypeAdapter(EmployeeLogEldEventClusterPK.class, new EmployeeLogEldEventClusterPKDeserializer())
        .registerTypeAdapter(ClusterPKEventStatusRecordResult.class, new ClusterPKEventStatusRecordResultDeserializer())
        .registerTypeAdapter(EmployeeLogReportRequest.class, new ReportRequestSerializer(0))
        .registerTypeAdapter(CreateIoTHubSettingsCommand.class, new CreateIoTHubSettingsCommandSerializer(0))
        .registerTypeAdapter(IoTHubSettings.class, new IoTHubSettingsDeserializer(0))
        .registerTypeAdapter(FeatureToggle.class, new FeatureToggleDeserializer())
        .registerTypeAdapter(FeatureToggle.class, new FeatureToggleSerializer())
        .registerTypeAdapter(FeatureToggle[].class, new FeatureToggleArrayDeserializer())
        .registerTypeAdapter(DataTransferFileStatusResponse.class, new DataTransferFileStatusResponseDeserializer())
        .registerTypeAdapter(CanadianDataTransferFileStatusResponse.class, new CanadianDataTransferFileStatusResponseDeserializer())
        .registerTypeAdapter(Unit.class, new UnitDeserializer())
        .registerTypeAdapter(Unit[].class, new UnitArrayDeserializer())
        .registerTypeAdapter(UnitDVIRTemplate.class, new UnitDVIRTemplateDeserializer())
        .registerTypeAdapter(UnitDVIRTemplate[].class, new UnitDVIRTemplateArrayDeserializer())
        .registerTypeAdapter(UnitDVIRTemplateDefinition.class, new UnitDVIRTemplateDefinitionDeserializer())
        .registerTypeAdapter(UnitDVIRTemplateUnitTypeMap.class, new UnitDVIRTemplateUnitTypeMapDeserializer())
        .registerTypeAdapter(UnitInspection.class, new UnitInspectionDeserializer())
        .registerTypeAdapter(UnitInspection[].class, new UnitInspectionArrayDeserializer())
        .registerTypeAdapter(UnitInspection.class, new UnitInspectionSerializer())
        .registerTypeAdapter(UnitInspection[].class, new UnitInspectionArraySerializer())
        .registerTypeAdapter(UnitInspectionDefect.class, new UnitInspectionDefectDeserializer())
        .registerTypeAdapter(UnitInspectionDefect[].class, new UnitInspectionDefectArrayDeserializer())
        .registerTypeAdapter(UnitInspectionDefect.class, new UnitInspectionDefectSerializer())
        .registerTypeAdapter(UnitInspectionDefect[].class, new UnitInspectionDefectArraySerializer())
        .registerTypeAdapter(MobileMessagesResponse.class, new DownloadMobileMessagesResponseDeserializer())
        .registerTypeAdapter(MobileMessage.class, new MobileMessageDeserializer())
        .registerTypeAdapter(MobileMessage[].class, new MobileMessageArrayDeserializer())
        .registerTypeAdapter(MobileMessage.class, new MobileMessageSerializer())
        .registerTypeAdapter(MobileMessage[].class, new MobileMessageArraySerializer())
        .registerTypeAdapter(MobileMessageEncompassUsersResponse.class, new DownloadMobileMessageEncompassUsersResponseDeserializer())
        .registerTypeAdapter(PendingDiagnosticRequestsResponse.class, new DownloadPendingDiagnosticRequestsResponseDeserializer())
        .registerTypeAdapter(MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder.class, new DownloadMobileGPSDetectedDrivingPeriodDeserializer())
        .registerTypeAdapter(EmployeeLogEldEventDeferral.class, new EmployeeLogEldEventDeferralSerializer())
        .registerTypeAdapter(EmployeeLogEldEventDeferral[].class, new EmployeeLogEldEventDeferralArraySerializer())
        .registerTypeAdapter(EmployeeLogEldEventDeferral.class, new EmployeeLogEldEventDeferralDeserializer(DateFormats.standard))
        .registerTypeAdapter(EmployeeLogEldEventDeferral[].class, new EmployeeLogEldEventDeferralArrayDeserializer())
        .registerTypeAdapter(EmployeeLogEldEventCycleChange.class, new EmployeeLogEldEventCycleChangeSerializer())
        .registerTypeAdapter(EmployeeLogEldEventCycleChange[].class, new EmployeeLogEldEventCycleChangeArraySerializer())
        .registerTypeAdapter(EmployeeLogEldEventCycleChange.class, new EmployeeLogEldEventCycleChangeDeserializer(DateFormats.standard))
        .registerTypeAdapter(EmployeeLogEldEventCycleChange[].class, new EmployeeLogEldEventCycleChangeArrayDeserializer())
        .registerTypeAdapter(EmployeeLogEldEventOperatingZone.class, new EmployeeLogEldEventOperatingZoneSerializer())
        .registerTypeAdapter(EmployeeLogEldEventOperatingZone[].class, new EmployeeLogEldEventOperatingZoneArraySerializer())
        .registerTypeAdapter(EmployeeLogEldEventOperatingZone.class, new EmployeeLogEldEventOperatingZoneDeserializer(DateFormats.standard))
        .registerTypeAdapter(EmployeeLogEldEventOperatingZone[].class, new EmployeeLogEldEventOperatingZoneArrayDeserializer())
        .registerTypeAdapter(EmployeeLogEldEventAdditionalHours.class, new EmployeeLogEldEventAdditionalHoursSerializer())
        .registerTypeAdapter(EmployeeLogEldEventAdditionalHours[].class, new EmployeeLogEldEventAdditionalHoursArraySerializer())
        .registerTypeAdapter(EmployeeLogEldEventAdditionalHours.class, new EmployeeLogEldEventAdditionalHoursDeserializer(DateFormats.standard))
        .registerTypeAdapter(EmployeeLogEldEventAdditionalHours[].class, new EmployeeLogEldEventAdditionalHoursArrayDeserializer())
        .registerTypeAdapter(EldMalfunctionRegistry.class, new EldMalfunctionRegistrySerializer())
        .registerTypeAdapter(EldMalfunctionRegistry[].class, new EldMalfunctionRegistryArraySerializer())
        .registerTypeAdapter(EldMalfunctionRegistry.class, new EldMalfunctionRegistryDeserializer(DateFormats.standard))
        .registerTypeAdapter(EldMalfunctionRegistry[].class, new EldMalfunctionRegistryArrayDeserializer())
        .registerTypeAdapter(VehicleStateErrorEvents.class, new EncompassVehicleStateErrorEventsDeserializer())
        .create();


    /**
     * Writes each element through the enclosing gson with the element class given explicitly. This
     * makes the registered EldMalfunctionRegistry adapter run for every item. A null element
     * becomes JSON null. Gson writes null itself for a null array, so src is non-null whenever
     * Gson calls this.
     */
    public class EldMalfunctionRegistryArraySerializer implements JsonSerializer<EldMalfunctionRegistry[]> {
        @Override
        public JsonElement serialize(EldMalfunctionRegistry[] src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray list = new JsonArray();
            // An empty array gives an empty JSON array.
            for (EldMalfunctionRegistry item : src) {
                list.add(gson.toJsonTree(item, EldMalfunctionRegistry.class));
            }
            return list;
        }
    }

    /**
     * Reads a JSON array element by element through the enclosing gson, so the registered
     * EldMalfunctionRegistry deserializer handles each one. Gson returns null for a JSON null
     * before calling this, so json is never JsonNull here.
     */
    public class EldMalfunctionRegistryArrayDeserializer implements JsonDeserializer<EldMalfunctionRegistry[]> {
        @Override
        public EldMalfunctionRegistry[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Throws IllegalStateException if the value is an object or a primitive rather than an
            // array.
            JsonArray list = json.getAsJsonArray();
            // The output is sized from the JSON array, so an empty array yields a zero-length
            // result and never null.
            final EldMalfunctionRegistry[] output = new EldMalfunctionRegistry[list.size()];
            for (int x = 0; x < output.length; x++) {
                // A null entry in the JSON array leaves a null slot at the same index.
                output[x] = gson.fromJson(list.get(x), EldMalfunctionRegistry.class);
            }
            return output;
        }
    }

    /**
     * Same pattern as the EldMalfunctionRegistry array serializer. Each item goes through the
     * registered EmployeeLogEldEventAdditionalHours adapter, and null items become JSON null.
     */
    public class EmployeeLogEldEventAdditionalHoursArraySerializer implements JsonSerializer<EmployeeLogEldEventAdditionalHours[]> {
        @Override
        public JsonElement serialize(EmployeeLogEldEventAdditionalHours[] src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray list = new JsonArray();
            for (EmployeeLogEldEventAdditionalHours item : src) {
                list.add(gson.toJsonTree(item, EmployeeLogEldEventAdditionalHours.class));
            }
            return list;
        }
    }

    /**
     * Same pattern as the EldMalfunctionRegistry array deserializer. Input must be a JSON array,
     * its length fixes the output length, and null entries stay null.
     */
    public class EmployeeLogEldEventAdditionalHoursArrayDeserializer implements JsonDeserializer<EmployeeLogEldEventAdditionalHours[]> {
        @Override
        public EmployeeLogEldEventAdditionalHours[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
            JsonArray list = json.getAsJsonArray();
            final EmployeeLogEldEventAdditionalHours[] output = new EmployeeLogEldEventAdditionalHours[list.size()];
            for (int x = 0; x < output.length; x++) {
                // The element class is passed explicitly so the registered deserializer is used,
                // not Gson's reflective one.
                output[x] = gson.fromJson(list.get(x), EmployeeLogEldEventAdditionalHours.class);
            }
            return output;
        }
    }

    /**
     * Same pattern as the other array serializers, applied to EmployeeLogEldEventOperatingZone
     * items.
     */
    public class EmployeeLogEldEventOperatingZoneArraySerializer implements JsonSerializer<EmployeeLogEldEventOperatingZone[]> {
        @Override
        public JsonElement serialize(EmployeeLogEldEventOperatingZone[] src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray list = new JsonArray();
            for (EmployeeLogEldEventOperatingZone item : src) {
                list.add(gson.toJsonTree(item, EmployeeLogEldEventOperatingZone.class));
            }
            return list;
        }
    }

    /**
     * Same pattern as the other array deserializers. Input must be a JSON array, and it is read
     * index by index into an array of the same length.
     */
    public class EmployeeLogEldEventOperatingZoneArrayDeserializer implements JsonDeserializer<EmployeeLogEldEventOperatingZone[]> {
        @Override
        public EmployeeLogEldEventOperatingZone[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonArray list = json.getAsJsonArray();
            final EmployeeLogEldEventOperatingZone[] output = new EmployeeLogEldEventOperatingZone[list.size()];
            for (int x = 0; x < output.length; x++) {
                output[x] = gson.fromJson(list.get(x), EmployeeLogEldEventOperatingZone.class);
            }
            return output;
        }
    }

    /**
     * Same pattern as the other array serializers, applied to EmployeeLogEldEventCycleChange
     * items. Reading this array type goes through the separately registered
     * EmployeeLogEldEventCycleChangeArrayDeserializer.
     */
    public class EmployeeLogEldEventCycleChangeArraySerializer implements JsonSerializer<EmployeeLogEldEventCycleChange[]> {
        @Override
        public JsonElement serialize(EmployeeLogEldEventCycleChange[] src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray list = new JsonArray();
            for (EmployeeLogEldEventCycleChange item : src) {
                list.add(gson.toJsonTree(item, EmployeeLogEldEventCycleChange.class));
            }
            return list;
        }
    }

    /**
     * Builds the response from a single flag. Any other fields in the object are ignored.
     */
    public class DownloadPendingDiagnosticRequestsResponseDeserializer implements JsonDeserializer<PendingDiagnosticRequestsResponse> {
        @Override
        public PendingDiagnosticRequestsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Throws IllegalStateException if the body is not a JSON object, for example an array
            // or a bare boolean.
            JsonObject jo = json.getAsJsonObject();
            // false is passed as the fallback value for the flag.
            boolean hasPending = JsonHelper.getBoolean(jo, "HasPendingDiagnosticRequests", false);
            return new PendingDiagnosticRequestsResponse(hasPending);
        }
    }
}
