/*
 * Converts the app's logs, ELD events, inspections, messages, device settings and related records
 * to and from the JSON exchanged with its web service, using hand-written Gson serializers and
 * deserializers gathered in one helper. Three Gson fields, gson, eventArrayGson and
 * unidentifiedEventGson, each register their own set of these adapters, and errorEventGson handles
 * EobrErrorEvent alone. The inner, non-static adapters reach back into those fields, so most array
 * and list adapters pass each element to a chosen Gson instead of the context Gson supplies. The
 * static get* and parse* helpers read one field at a time and turn a missing or JSON-null field
 * into a default or null; most date helpers also log and return null on unparseable text. Several
 * date layouts are in use, including "/Date(millis±hhmm)/" strings and various DateFormats
 * entries, so each serializer and its matching deserializer must agree on the format.
 */
package com.milafen.kmbapi.controller.utility;

import app.logs.IoTHubSettings;
import app.rules.BusEvent;
import app.rules.CddDeferral;
import app.rules.DataProfile;
import app.rules.DefectStatus;
import app.rules.DriverType;
import app.rules.EntryKind;
import app.rules.EventCode;
import app.rules.EventCodeType;
import app.rules.EventOrigin;
import app.rules.ExemptLogType;
import app.rules.ExemptionRule;
import app.rules.FuelPurchaseKind;
import app.rules.FuelUnit;
import app.rules.HoldType;
import app.rules.InspectionType;
import app.rules.CodedValue;
import app.rules.LogMode;
import app.rules.ModeKind;
import app.rules.OriginKind;
import app.rules.RecordKind;
import app.rules.RecordStatus;
import app.rules.RulesetType;
import app.rules.SessionEndReason;
import app.rules.StatusPolicy;
import app.rules.TimeZoneHolder;
import app.rules.UnidentifiedEventStatus;
import app.state.SessionState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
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
import com.milafen.kmbapi.proxydata.IxlanorEventRecord;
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
import events.EventRecordOrigin;
import gps.MandateGpsLocation;
import events.EventStatus;
import events.EventType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import iothub.CreateIoTHubSettingsCommand;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import logging.Logger;
import org.joda.time.DateTime;
import responses.MobileMessageEncompassUsersResponse;
import responses.MobileMessageThreadQuery;
import responses.MobileMessagesResponse;
import responses.PendingDiagnosticRequestsResponse;
import responses.ThreadSummary;
import rules.DatabusType;
import rules.EobrCommunicationMode;
import rules.FailureCategory;

// Gson converters for employee log ELD events and the Gson instances that use them.
public final class JsonHelper {

    // Reads Selralin unidentified event lists.
    public final Gson unidentifiedEventGson = new GsonBuilder().setDateFormat(DateFormats.JSON_DATE_FORMAT.getPattern())
            .registerTypeAdapter(EmployeeLogEldEventList.class,
            new SelralinUnidentifiedEmployeeLogEldEventListDeserializer())
            .registerTypeAdapter(EmployeeLogEldEvent.class, new SelralinUnidentifiedEmployeeLogEldEventDeserializer())
            .create();

    // Reads and writes arrays of events.
    public final Gson eventArrayGson = new GsonBuilder().setDateFormat(DateFormats.JSON_DATE_FORMAT.getPattern())
            .registerTypeAdapter(EmployeeLogEldEvent.class, new EmployeeLogEldEventDeserializer(DateFormats.EVENT_DATE_FORMAT))
            .registerTypeAdapter(EmployeeLogEldEvent[].class, new UnidentifiedEmployeeLogEldEventArrayDeserializer())
            .registerTypeAdapter(EmployeeLogEldEvent.class, new EmployeeLogEldEventSerializer())
            .registerTypeAdapter(EmployeeLogEldEvent[].class, new EmployeeLogEldEventArraySerializer()).create();

    /**
     * Builds an EmployeeLogEldEventList from the events in the "EldEvents" array of the JSON object.
     */
    public class SelralinUnidentifiedEmployeeLogEldEventListDeserializer implements JsonDeserializer<EmployeeLogEldEventList> {

        /**
         * Requires an object holding an "EldEvents" array; without it the for-each below fails on
         * null. Each element goes through unidentifiedEventGson, so it is read by
         * SelralinUnidentifiedEmployeeLogEldEventDeserializer with its fixed unidentified-event
         * date formats, not by the general EmployeeLogEldEventDeserializer. The events keep the
         * order of the JSON array.
         */
        @Override
        public final EmployeeLogEldEventList deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

            EmployeeLogEldEventList  model = new EmployeeLogEldEventList();
            JsonObject json = jsonElement.getAsJsonObject();

            // Get the events array
            JsonArray events = json.getAsJsonArray("EldEvents");

            // Now go back through the events and parse them
            ArrayList<EmployeeLogEldEvent> items = new ArrayList<EmployeeLogEldEvent>();
            for (JsonElement event : events) {
                EmployeeLogEldEvent eventModel = unidentifiedEventGson.fromJson(event, EmployeeLogEldEvent.class);
                items.add(eventModel);
            }
            // The list is always a fresh ArrayList, so an empty "EldEvents" array yields an empty
            // event list rather than a null one.
            model.setEvents(items);

            return model;
        }
    }

    /**
     * Converts a JSON array to an array of EmployeeLogEldEvent.
     */
    public class UnidentifiedEmployeeLogEldEventArrayDeserializer implements JsonDeserializer<EmployeeLogEldEvent[]> {

        /**
         * Reads a bare JSON array, sizing the result to match it, so an empty array gives a
         * zero-length array. Each element is parsed by eventArrayGson, whose EmployeeLogEldEvent
         * deserializer reads EventDateTime and AnnotationDateTime with
         * DateFormats.EVENT_DATE_FORMAT, unlike the DateFormats.standard used by the main gson.
         */
        @Override
        public final EmployeeLogEldEvent[] deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

            JsonArray jsonSource = jsonElement.getAsJsonArray();
            int eventCount = jsonSource.size();
            EmployeeLogEldEvent[] model = new EmployeeLogEldEvent[eventCount];

            for (int i = 0; i < eventCount; ++i) {
                model[i] = eventArrayGson.fromJson(jsonSource.get(i), EmployeeLogEldEvent.class);
            }

            return model;
        }
    }

    /**
     * Converts an array of log events to JSON
     */
    public class EmployeeLogEldEventArraySerializer implements JsonSerializer<EmployeeLogEldEvent[]> {

        /**
         * Elements are written through the shared gson field, not the passed context, so even when
         * this adapter runs inside eventArrayGson each event is shaped by the
         * EmployeeLogEldEventSerializer registered on gson. The output is a bare array with one
         * entry per source element, in order.
         */
        @Override
        public final JsonElement serialize(EmployeeLogEldEvent[] value, Type theType, JsonSerializationContext context) {

            JsonArray json = new JsonArray();
            for (EmployeeLogEldEvent logEvent : value) {
                json.add(gson.toJsonTree(logEvent, EmployeeLogEldEvent.class));
            }

            return json;
        }
    }
    /**
     * The main Gson used by most adapters in this class. When a type is registered once as a
     * serializer and once as a deserializer, Gson keeps both, one per direction. Dates that Gson
     * handles itself are written with DateFormats.standard and read through DateDeserializer.
     * Registrations are by exact class, so the array and element adapters for a type are separate
     * entries.
     */
    public final Gson gson = new GsonBuilder()
        .setDateFormat(DateFormats.standard.getPattern())
        .registerTypeAdapter(ApplicationUpdateInfo.class, new ApplicationUpdateInfoDeserializer())
        .registerTypeAdapter(AuthenticationInfo.class, new AuthenticationInfoDeserializer())
        .registerTypeAdapter(CompanyConfigSettings.class, new CompanyConfigSettingsDeserializer())
        .registerTypeAdapter(Date.class, new DateDeserializer())
        .registerTypeAdapter(MotionPictureAuthority.class, new MotionPictureAuthorityDeserializer())
        .registerTypeAdapter(MotionPictureAuthority.class, new MotionPictureAuthoritySerializer())
        .registerTypeAdapter(MotionPictureAuthority[].class, new MotionPictureAuthorityArrayDeserializer())
        .registerTypeAdapter(MotionPictureProduction.class, new MotionPictureProductionDeserializer())
        .registerTypeAdapter(MotionPictureProduction.class, new MotionPictureProductionSerializer())
        .registerTypeAdapter(MotionPictureProduction[].class, new MotionPictureProductionArrayDeserializer())
        .registerTypeAdapter(DecodedLocation.class, new DecodedLocationSerializer(0))
        .registerTypeAdapter(DriverHoursAvailableSummary[].class, new DriverHoursAvailableSummaryArraySerializer())
        .registerTypeAdapter(DriverHoursAvailableSummary.class, new DriverHoursAvailableSummarySerializer(0))
        .registerTypeAdapter(EmployeeLogEldEvent.class, new EmployeeLogEldEventDeserializer(DateFormats.standard))
        .registerTypeAdapter(EmployeeLogEldEventList.class, new EmployeeLogEldEventListDeserializer())
        .registerTypeAdapter(EmployeeLog[].class, new EmployeeLogListDeserializer())
        .registerTypeAdapter(KMBEncompassUser.class, new KMBEncompassUserDeserializer())
        .registerTypeAdapter(KMBEncompassUser[].class, new KMBEncompassUserArrayDeserializer())
        .registerTypeAdapter(MobileMessageEncompassUser.class, new MobileMessageEncompassUserDeserializer())
        .registerTypeAdapter(EmployeeLog.class, new EmployeeLogDeserializer())
        .registerTypeAdapter(EmployeeRule.class, new EmployeeRuleDeserializer())
        .registerTypeAdapter(EobrConfiguration.class, new EobrConfigurationDeserializer())
        .registerTypeAdapter(EobrConfiguration.class, new EobrConfigurationSerializer())
        .registerTypeAdapter(EobrDiagnosticCommand.class, new EobrDiagnosticCommandDeserializer())
        .registerTypeAdapter(EobrDiagnosticCommand.class, new EobrDiagnosticCommandSerializer())
        .registerTypeAdapter(FailureReport.class, new FailureReportDeserializer())
        .registerTypeAdapter(FuelPurchase[].class, new FuelPurchaseArraySerializer())
        .registerTypeAdapter(FuelPurchase.class, new FuelPurchaseSerializer())
        .registerTypeAdapter(GpsLocation.class, new GpsLocationDeserializer())
        .registerTypeAdapter(GpsLocation.class, new GpsLocationSerializer())
        .registerTypeAdapter(GpsLocation[].class, new GpsLocationListDeserializer())
        .registerTypeAdapter(Location.class, new LocationDeserializer())
        .registerTypeAdapter(LocationCode.class, new LocationCodeDeserializer())
        .registerTypeAdapter(LocationCode[].class, new LocationCodeArrayDeserializer())
        .registerTypeAdapter(TeamDriver.class, new TeamDriverDeserializer())
        .registerTypeAdapter(UnassignedDrivingPeriod.class, new UnassignedDrivingPeriodSerializer())
        .registerTypeAdapter(UnassignedDrivingPeriod[].class, new UnassignedDrivingPeriodArraySerializer())
        .registerTypeAdapter(UnassignedDrivingPeriod.class, new UnassignedDrivingPeriodDeserializer())
        .registerTypeAdapter(KMBUnassignedPeriodIsClaimable.class, new KMBUnassignedPeriodIsClaimableDeserializer())
        .registerTypeAdapter(KMBUnassignedPeriodIsClaimable[].class, new GenericArrayDeserializer<KMBUnassignedPeriodIsClaimable>())
        .registerTypeAdapter(UnassignedDrivingPeriod[].class, new UnassignedDrivingPeriodArrayDeserializer())
        .registerTypeAdapter(UnassignedEobrFailurePeriod.class, new UnassignedEobrFailurePeriodSerializer())
        .registerTypeAdapter(UnassignedEobrFailurePeriod[].class, new UnassignedEobrFailurePeriodArraySerializer())
        .registerTypeAdapter(ListProxy.class, new ListProxySerializer<>())
        .registerTypeAdapter(EmployeeLog[].class, new EmployeeLogArraySerializer())
        .registerTypeAdapter(EmployeeLog.class, new EmployeeLogSerializer())
        .registerTypeAdapter(EmployeeLogEldEventList.class, new EmployeeLogEldEventListSerializer())
        .registerTypeAdapter(EmployeeLogEldEvent[].class, new EmployeeLogEldEventArraySerializer())
        .registerTypeAdapter(EmployeeLogEldEvent.class, new EmployeeLogEldEventSerializer())
        .registerTypeAdapter(LogCheckerComplianceDates.class, new LogCheckerComplianceDatesArrayDeserializer())
        .registerTypeAdapter(LogCheckerComplianceDates.class, new LogCheckerComplianceDatesDeserializer())
        .registerTypeAdapter(TeamDriver[].class, new TeamDriverArraySerializer())
        .registerTypeAdapter(TeamDriver.class, new TeamDriverSerializer())
        .registerTypeAdapter(FailureReport[].class, new FailureReportArraySerializer())
        .registerTypeAdapter(FailureReport.class, new FailureReportSerializer())
        .registerTypeAdapter(Location.class, new LocationSerializer())
        .registerTypeAdapter(LogRemarkItem[].class, new LogRemarkItemArrayDeserializer())
        .registerTypeAdapter(LogRemarkItem.class, new LogRemarkItemDeserializer())
        .registerTypeAdapter(MobileDevice.class, new MobileDeviceSerializer(0))
        .registerTypeAdapter(MobileDevice.class, new MobileDeviceDeserializer(0))
        .registerTypeAdapter(EmployeeLogWithProvisions.class, new EmployeeLogWithProvisionsSerializer())
        .registerTypeAdapter(DrivingEventReassignmentMapping.class, new DrivingEventReassignmentMappingSerializer())
        .registerTypeAdapter(EmployeeLogEldEventClusterPK.class, new EmployeeLogEldEventClusterPKDeserializer())
        .registerTypeAdapter(ClusterPKEventStatusRecordResult.class, new ClusterPKEventStatusRecordResultDeserializer())
        .registerTypeAdapter(EmployeeLogReportRequest.class, new ReportRequestSerializer(0))
        .registerTypeAdapter(CreateIoTHubSettingsCommand.class, new CreateIoTHubSettingsCommandSerializer())
        .registerTypeAdapter(IoTHubSettings.class, new IoTHubSettingsDeserializer())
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
     * Produces a bare JSON array. Each registry is passed to gson, so
     * EldMalfunctionRegistrySerializer shapes every element; an empty source gives [].
     */
    public class EldMalfunctionRegistryArraySerializer implements JsonSerializer<EldMalfunctionRegistry[]> {
        @Override
        public JsonElement serialize(EldMalfunctionRegistry[] src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray list = new JsonArray();
            for (EldMalfunctionRegistry item : src) {
                // Passing the element class explicitly keeps Gson on the registered serializer
                // rather than a runtime subclass lookup.
                list.add(gson.toJsonTree(item, EldMalfunctionRegistry.class));
            }
            return list;
        }
    }

    /**
     * Reads a bare array and delegates each element to gson, so EldMalfunctionRegistryDeserializer
     * with DateFormats.standard builds every entry and marks each one submitted. The output length
     * always equals the input array's size.
     */
    public class EldMalfunctionRegistryArrayDeserializer implements JsonDeserializer<EldMalfunctionRegistry[]> {
        @Override
        public EldMalfunctionRegistry[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonArray list = json.getAsJsonArray();
            final EldMalfunctionRegistry[] output = new EldMalfunctionRegistry[list.size()];
            for (int x = 0; x < output.length; x++) {
                output[x] = gson.fromJson(list.get(x), EldMalfunctionRegistry.class);
            }
            return output;
        }
    }

    /**
     * Same bare-array shape as the registry serializer; each additional-hours event is written by
     * EmployeeLogEldEventAdditionalHoursSerializer through gson.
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
     * Each element is read through gson by EmployeeLogEldEventAdditionalHoursDeserializer, which
     * needs a current user in SessionState, so reading any non-empty array here carries that
     * requirement too.
     */
    public class EmployeeLogEldEventAdditionalHoursArrayDeserializer implements JsonDeserializer<EmployeeLogEldEventAdditionalHours[]> {
        @Override
        public EmployeeLogEldEventAdditionalHours[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
            JsonArray list = json.getAsJsonArray();
            final EmployeeLogEldEventAdditionalHours[] output = new EmployeeLogEldEventAdditionalHours[list.size()];
            for (int x = 0; x < output.length; x++) {
                output[x] = gson.fromJson(list.get(x), EmployeeLogEldEventAdditionalHours.class);
            }
            return output;
        }
    }

    /**
     * Writes operating-zone events as a bare array through gson; each element needs a non-null
     * rule set and event type because its serializer reads their values.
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
     * Reads a bare array of operating-zone events; each goes through
     * EmployeeLogEldEventOperatingZoneDeserializer built with DateFormats.standard.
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
     * Writes cycle-change events as a bare array; each one is shaped by
     * EmployeeLogEldEventCycleChangeSerializer via gson.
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
     * Turns the pending-diagnostics reply into a single flag wrapped in
     * PendingDiagnosticRequestsResponse.
     */
    public class DownloadPendingDiagnosticRequestsResponseDeserializer implements JsonDeserializer<PendingDiagnosticRequestsResponse> {
        @Override
        public PendingDiagnosticRequestsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jo = json.getAsJsonObject();
            // A missing or JSON-null HasPendingDiagnosticRequests counts as false, so an empty
            // object {} means nothing is pending.
            boolean hasPending = JsonHelper.getBoolean(jo, "HasPendingDiagnosticRequests", false);
            return new PendingDiagnosticRequestsResponse(hasPending);
        }
    }

    /**
     * Numeric reader used across the deserializers. A missing key or JSON null gives defaultValue;
     * a present value goes through getAsInt, so a quoted number such as "12" still reads as 12,
     * while non-numeric text throws instead of falling back. Example: {"Cycle": null} with default
     * 1 gives 1.
     */
    public static int getInt(JsonObject obj, String fieldName, int defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull())
            return obj.get(fieldName).getAsInt();
        return defaultValue;
    }

    /**
     * Returns null, never an empty string, for a missing or JSON-null field. A JSON number or
     * boolean comes back as its text, so 12 becomes "12"; an object value makes getAsString throw.
     */
    public static String getString(JsonObject obj, String fieldName) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.get(fieldName).getAsString();
        }
        return null;
    }

    /**
     * Has no caller-supplied default: a missing or null field reads as 0, so a caller cannot tell
     * an explicit 0 from an absent value. The cluster-key readers rely on this 0.
     */
    public static long getLong(JsonObject obj, String fieldName) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.get(fieldName).getAsLong();
        }
        return 0;
    }

    /**
     * A missing or null field gives defaultValue. Many deserializers here pass the freshly built
     * object's own getter as that default, so the object's constructor value survives when the
     * server omits the key.
     */
    public static boolean getBoolean(JsonObject obj, String fieldName, boolean defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.get(fieldName).getAsBoolean();
        }
        return defaultValue;
    }

    /**
     * Reads the field as text and hands it to formatter. A missing or null field gives null
     * without logging; a ParseException is logged and also gives null. An empty string that a
     * serializer wrote for a null date comes back here as null whenever the formatter rejects it,
     * which is how those null dates survive a round trip.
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
     * EventCodeType. A type not listed here gives null, so each new CodedValue type needs its own
     * branch.
     */
    public static CodedValue getTypedValue(JsonObject obj, String fieldName, Class<?> fieldType) {
        // The has() test only picks the path; a key present with JSON null still ends in getInt's
        // fallback, which equals the absent default. Example: {"CanadaDeferralType": 2} gives new
        // CddDeferral(2), and {"CanadaDeferralType": "2"} gives the same because getAsInt parses
        // numeric strings.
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
        } else if (fieldType == RecordStatus.class) {
            return !obj.has(fieldName) ? new RecordStatus(0) : new RecordStatus(getInt(obj, fieldName, 0));
        } else if (fieldType == FailureCategory.class) {
            return !obj.has(fieldName) ? new FailureCategory(0) : new FailureCategory(getInt(obj, fieldName, 0));
        } else if (fieldType == DatabusType.class) {
            return !obj.has(fieldName) ? new DatabusType(0) : new DatabusType(getInt(obj, fieldName, 0));
        } else if (fieldType == EobrCommunicationMode.class) {
            return !obj.has(fieldName) ? new EobrCommunicationMode(0) : new EobrCommunicationMode(getInt(obj, fieldName, 0));
        }

        // Every comparison is on an exact class, so a subclass of a listed type also falls through
        // to this null, and callers that cast the result then hold null.
        return null;
    }

    /**
     * Same missing-or-null rule as getInt, returning a primitive float; a quoted "12.5" also
     * parses to 12.5.
     */
    public static float getFloat(JsonObject obj, String fieldName, float defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.get(fieldName).getAsFloat();
        }
        return defaultValue;
    }

    /**
     * Returns null for a missing or null field, so callers must test for null or substitute new
     * JsonArray() as EmployeeRuleDeserializer does; a field holding a non-array value makes
     * getAsJsonArray throw.
     */
    public static JsonArray getJsonArray(JsonObject obj, String fieldName) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            return obj.getAsJsonArray(fieldName);
        }
        return null;
    }

    /**
     * Boxed reader: passing null as defaultValue lets callers keep "not sent" distinct from 0,
     * which the event deserializers rely on for distances, miles and hours.
     */
    public static Float getFloatObject(JsonObject obj, String fieldName, Float defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull())
            return obj.get(fieldName).getAsFloat();
        return defaultValue;
    }

    /**
     * Boxed int reader; with a null default a missing field stays null, and the event
     * deserializers pass that null straight on to fromCode, fromValue or setEventCode.
     */
    public static Integer getIntegerObject(JsonObject obj, String fieldName, Integer defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull())
            return obj.get(fieldName).getAsInt();
        return defaultValue;
    }

    /**
     * Reads a "/Date(...)/" string through parseMicrosoftDate. Every exception, including a
     * non-primitive value or a malformed offset, is logged and turned into null, so callers see
     * null for absent and for bad input alike.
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

    /**
     * Boxed double reader with the same missing-or-null rule; the operating-zone and event
     * deserializers pass null so coordinates stay unset rather than 0.
     */
    public static Double getDoubleObject(JsonObject obj, String fieldName, Double defaultValue) {
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull())
            return obj.get(fieldName).getAsDouble();
        return defaultValue;
    }

    /**
     * Wraps the Date produced by a DateFormatter in a Joda DateTime. A missing or null field gives
     * null; only ParseException is caught and logged, so any other runtime error from the
     * formatter reaches the caller.
     */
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
     * Parses with a Joda formatter, which reports bad text through an unchecked exception; that is
     * why this catches Exception and returns null after logging. The dateStr null test covers
     * getString's null result.
     */
    public static DateTime getDateTimeByFormatter(JsonHelper helper, JsonObject obj, String fieldName,
                                                  DateTimeFormatter formatter) {
        try {
            if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
                String dateStr = getString(obj, fieldName);
                if (dateStr != null)
                    return formatter.parseDateTime(dateStr);
            }
        } catch (Exception pe) {
            Logger.logError("RESTWebServiceHelper", "Failed to parse to [date] for element " + fieldName);
        }
        return null;
    }

    /**
     * Unlike the other date readers this catches nothing, so unparseable text throws out of the
     * calling deserializer and aborts it; a missing or null field gives null.
     */
    public static DateTime getDefaultDateTime(JsonHelper helper, JsonObject obj, String fieldName) {
        DateTime dateTime = null;
        if (obj.has(fieldName) && !obj.get(fieldName).isJsonNull()) {
            String dateStr = obj.get(fieldName).getAsString();
            // Joda formatters are immutable, so withOffsetParsed returns a new formatter and the
            // shared DateFormats.dateTimeFormatter is left as it is.
            DateTimeFormatter defaultFormatter = DateFormats.dateTimeFormatter;
            // Copy of the default formatter with the offset-parsed flag set
            DateTimeFormatter formatter = !defaultFormatter.isOffsetParsed()
                    ? defaultFormatter.withOffsetParsed()
                    : defaultFormatter;
            // With offset parsing, when the text carries a zone offset the resulting DateTime
            // keeps that offset instead of being moved to the default zone, so a value ending in
            // -05:00 stays at -05:00.
            dateTime = formatter.parseDateTime(dateStr);
        }
        return dateTime;
    }

    /**
     * Returns a new tree and leaves element untouched. Only the first character of each key is
     * lowered, at every depth and inside arrays: "VehicleState" becomes "vehicleState" and
     * "IxlanorHOSData" becomes "ixlanorHOSData", which is exactly what parseEvent's lookups
     * expect. Primitives and JsonNull are returned as they are.
     */
    public static JsonElement decapitalizeKeys(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonObject newObject = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String property = entry.getKey();
                JsonElement value = entry.getValue();
                // Keys must be non-empty, since substring(0, 1) throws on "". If two keys differ
                // only in the case of their first letter, the later one in iteration order
                // replaces the earlier in newObject.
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
        // Null or empty input gives null before any regex work, so callers can pass getAsString
        // results directly.
        if (microsoftDate == null || microsoftDate.isEmpty()) {
            return null;
        }
//Regex to parse out values
        final String dateStringRegex = "\\/Date\\((\\d+)([\\+\\-])?(\\d{2})?(\\d{2})?\\)\\/";

        // Group 1 is the millisecond count, group 2 the optional sign, groups 3 and 4 two-digit
        // hours and minutes. The pattern is compiled on every call.
        Pattern pattern = Pattern.compile(dateStringRegex);
        Matcher m = pattern.matcher(microsoftDate);
        // find() rather than matches(), so text around the /Date(...)/ part is ignored. Group 1
        // accepts digits only, so a negative value such as "/Date(-1000)/" does not match and the
        // method returns null.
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
                // The offset becomes minutes: "+0130" gives 1 * 60 + 30 = 90. A sign without four
                // digits leaves group 3 or 4 null and parseInt throws; getDateTime catches that
                // and logs it.
                offset = (Integer.parseInt(hours) * 60) + Integer.parseInt(minutes);
            }

            // The base instant is the parsed milliseconds, placed in the JVM's default zone before
            // any shift.
            DateTime dateTime = new DateTime(millis);

            // The offset moves the instant itself rather than setting a zone: "/Date(1000+0130)/"
            // gives 1000 ms plus 90 minutes, and "/Date(1000-0130)/" gives 1000 ms minus 90
            // minutes. A zero offset leaves the instant unchanged.
            if (offset > 0) {
                if (isPlus) {
                    dateTime = dateTime.plusMinutes(offset);
                } else if (offset != 0) {
                    dateTime = dateTime.minusMinutes(offset);
                }
            }

            return dateTime;
        }
        return null;
    }

    /**
     * Static, so it works without a JsonHelper instance. deserialize only delegates to parseEvent,
     * which EncompassVehicleStateErrorEventsDeserializer also calls directly for each element of
     * its errorEvents array.
     */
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
            // The keys read below are camelCase; PascalCase input must first go through
            // decapitalizeKeys, as the vehicle-state reader does.
            JsonObject jsonObject = json.getAsJsonObject();

            ErrorEventType eventType = null;
            JsonElement eventTypeElement = jsonObject.get("eventType");
            if (eventTypeElement != null && !eventTypeElement.isJsonNull()) {
                // A missing or null eventType leaves eventType null; otherwise the string is
                // mapped through ErrorEventType.Companion.fromString.
                eventType = ErrorEventType.Companion.fromString(eventTypeElement.getAsString());
            }


            DateTime timestampUtc = null;
            JsonElement timestampUtcElement = jsonObject.get("timestampUtc");
            if (timestampUtcElement != null && !timestampUtcElement.isJsonNull()) {
                // Both top-level timestamps use the pattern yyyy-MM-dd'T'HH:mm:ss with no zone, so
                // Joda parses them in the default zone; text with a zone suffix or fractional
                // seconds makes parseDateTime throw out of parseEvent.
                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
                timestampUtc = formatter.parseDateTime(timestampUtcElement.getAsString());
            }

            DateTime expirationDateUtc = null;
            JsonElement expirationDateUtcElement = jsonObject.get("expirationDateUtc");
            if (expirationDateUtcElement != null && !expirationDateUtcElement.isJsonNull()) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
                expirationDateUtc = formatter.parseDateTime(expirationDateUtcElement.getAsString());
            }

            // active stays false when the key is absent or null.
            boolean active = false;
            JsonElement activeElement = jsonObject.get("active");
            if (activeElement != null && !activeElement.isJsonNull()) {
                active = activeElement.getAsBoolean();
            }

            JsonObject errorContainerJsonObject = jsonObject.getAsJsonObject("eventData");
            ErrorContainer errorContainer;

            // From here on each has() check guards only absence: a key present with JSON null
            // makes getAsLong, getAsInt or getAsBoolean throw, so present values must be non-null.
            JsonObject ixlanorEventRecordJsonObject = errorContainerJsonObject.getAsJsonObject("ixlanorEventRecord");
            // Fields absent from the JSON keep whatever a new IxlanorEventRecord holds.
            IxlanorEventRecord ixlanorEventRecord = new IxlanorEventRecord();

            if (ixlanorEventRecordJsonObject.has("primaryKey")) {
                // primaryKey is the record's only field read as a long; driverId, serialNumber,
                // eventType, eventData and the HOS data key are read as ints.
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
                // The JSON flags carry an "is" prefix that the setters drop, so isProcessed feeds
                // setProcessed and isSubmitted feeds setSubmitted.
                ixlanorEventRecord.setProcessed(ixlanorEventRecordJsonObject.get("isProcessed").getAsBoolean());
            }
            if (ixlanorEventRecordJsonObject.has("isUnidentified")) {
                ixlanorEventRecord.setUnidentified(ixlanorEventRecordJsonObject.get("isUnidentified").getAsBoolean());
            }
            if (ixlanorEventRecordJsonObject.has("isSubmitted")) {
                ixlanorEventRecord.setSubmitted(ixlanorEventRecordJsonObject.get("isSubmitted").getAsBoolean());
            }
            if (ixlanorEventRecordJsonObject.has("timestampUtc")) {
                // timestampUtc is expected as an object, not a string; its iMillis member holds
                // epoch milliseconds, the shape Gson produces when it writes a Joda DateTime
                // reflectively. A string value here would make getAsJsonObject throw.
                JsonObject timestampUtcObject = ixlanorEventRecordJsonObject.getAsJsonObject("timestampUtc");

                if (timestampUtcObject.has("iMillis")) {
                    long millis = timestampUtcObject.get("iMillis").getAsLong();
                    // The millisecond value is kept exactly; only the zone, the JVM default, is
                    // chosen by new DateTime(millis).
                    DateTime parsedTimestampUtc = new DateTime(millis);

                    ixlanorEventRecord.setTimestampUtc(parsedTimestampUtc);
                }
            }


            // ixlanorHOSData must be present like ixlanorEventRecord; its name matches after
            // decapitalizeKeys because only the leading "I" is lowered.
            JsonObject ixlanorHOSDataJsonObject = errorContainerJsonObject.getAsJsonObject("ixlanorHOSData");

            IxlanorHOSData ixlanorHosData = new IxlanorHOSData();

            if (ixlanorHOSDataJsonObject.has("primaryKey")) {
                ixlanorHosData.setPrimaryKey(ixlanorHOSDataJsonObject.get("primaryKey").getAsLong());
            }
            if (ixlanorHOSDataJsonObject.has("latitude")) {
                // Latitude, longitude and bus speed are read with getAsInt, so they are stored as
                // ints.
                ixlanorHosData.setLatitude(ixlanorHOSDataJsonObject.get("latitude").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("longitude")) {
                ixlanorHosData.setLongitude(ixlanorHOSDataJsonObject.get("longitude").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("vbusSpeed")) {
                ixlanorHosData.setVbusSpeed(ixlanorHOSDataJsonObject.get("vbusSpeed").getAsInt());
            }
            if (ixlanorHOSDataJsonObject.has("gpsSatellites")) {
                // Satellite count, PDOP and lock flag are narrowed to short with getAsShort, as is
                // bestTimeSource below.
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
            // This object's key is driverID with a capital D, unlike driverId in the event record;
            // lookups are case-sensitive, so each must match exactly.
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

            // Both parts are always constructed above, so the ErrorContainer never holds null
            // parts even when the nested JSON objects were empty.
            errorContainer = new ErrorContainer(ixlanorEventRecord, ixlanorHosData);

            unmarshalledEobrErrorEvent = new EobrErrorEvent(eventType, timestampUtc, expirationDateUtc, active, errorContainer);
            return unmarshalledEobrErrorEvent;
        }

    }

    /**
     * Static and registered only in errorEventGson. Output keys are PascalCase, and EventData
     * holds a JSON string rather than a nested object.
     */
    public static class EobrErrorEventSerializer implements JsonSerializer<EobrErrorEvent> {

        @Override
        public JsonElement serialize(EobrErrorEvent src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            // getEventType() must be non-null; its value, not its name, is written.
            jsonObject.addProperty("EventType", src.getEventType().getValue());

            // Timestamps use a 12-hour clock with an AM/PM marker, for example 03:04:05 PM, a
            // different layout from the one parseEvent reads.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss aa");
            jsonObject.addProperty("TimestampUtc", formatter.print(src.getTimestampUtc()));
            jsonObject.addProperty("ExpirationDateUtc", formatter.print(src.getExpirationDateUtc()));

            jsonObject.addProperty("Active", src.getActive());

            //Cast eventData object to string representation in JSON
            Gson gson = new Gson();
            // A plain Gson with none of this class's adapters serializes the container
            // reflectively, and the result is stored as a string inside EventData, so any reader
            // must parse EventData a second time to get at its fields.
            String errorEventString = gson.toJson(src.getErrorContainer());
            jsonObject.addProperty("EventData", errorEventString);

            return jsonObject;
        }

    }

    /**
     * Registered in gson for VehicleStateErrorEvents. Reads an optional vehicle state and a list
     * of error events from one object; the vehicle data stays null when currentVehicleState is an
     * empty object.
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

            // The comment above explains the lowering; from here every key lookup uses the
            // camelCase names.
            JsonObject jsonObject = decapitalizedJson.getAsJsonObject();
            // vehicleState and its currentVehicleState object must both be present;
            // getAsJsonObject returns null for a missing key and the next call would throw.
            JsonObject vehicleStateObj = jsonObject.getAsJsonObject("vehicleState");
            JsonObject currentVehicleStateObj = vehicleStateObj.getAsJsonObject("currentVehicleState");

            // These three readings sit on vehicleState itself, not on currentVehicleState, and
            // each may come back null.
            Double speedKph = getOptionalDouble(vehicleStateObj, "speedKph");
            Double odometerKilometers = getOptionalDouble(vehicleStateObj, "odometerKilometers");
            Double totalEngineHours = getOptionalDouble(vehicleStateObj, "totalEngineHours");

            EncompassVehicleData encompassVehicleData = null;
            // An empty currentVehicleState ({}) skips the whole block, leaving
            // encompassVehicleData null, and only the error events are returned.
            if (!vehicleStateObj.isJsonNull()
                    && !currentVehicleStateObj.entrySet().isEmpty()) {
                JsonObject ignitionStateObject = currentVehicleStateObj.getAsJsonObject("ignitionState");
                int ignitionState = ignitionStateObject.get("status").getAsInt();
                // status is used as an enum ordinal: 0 picks the first IgnitionStatus constant, 1
                // the second, and a value outside the constants' range throws
                // ArrayIndexOutOfBoundsException. MotionStatus below follows the same rule.
                IgnitionStatus ignitionStatus = IgnitionStatus.class.getEnumConstants()[ignitionState];
                // getDefaultDateTime does not catch, so a malformed ignition or stopped timestamp
                // aborts the whole deserialization instead of giving null.
                DateTime ignitionTimestampUtc = getDefaultDateTime(JsonHelper.this, ignitionStateObject, "timestampUtc");
                IgnitionState parsedIgnitionState = new IgnitionState(ignitionStatus, ignitionTimestampUtc);

                JsonObject motionStateObject = currentVehicleStateObj.getAsJsonObject("motionState");
                int motionState = motionStateObject.get("status").getAsInt();
                MotionStatus motionStatus = MotionStatus.class.getEnumConstants()[motionState];
                DateTime stoppedTimeStampUtc = getDefaultDateTime(JsonHelper.this, motionStateObject, "stoppedTimestampUtc");
                MotionState parsedMotionState = new MotionState(motionStatus, stoppedTimeStampUtc);

                // A missing accumulated distance, elapsed engine hours or distance since last
                // valid coordinates becomes 0 in the vehicle state, while odometerKilometers and
                // totalEngineHours are passed through still possibly null.
                Double accumulatedVehicleKilometers = getOptionalDouble(currentVehicleStateObj, "accumulatedVehicleKilometers");
                Double insECHours = getOptionalDouble(currentVehicleStateObj, "elapsedEngineHours");
                Double kilometersSinceLastValidCoordinates = getOptionalDouble(currentVehicleStateObj, "kilometersSinceLastValidCoordinates");


                EncompassVehicleState encompassVehicleState = new EncompassVehicleState(
                        odometerKilometers,
                        accumulatedVehicleKilometers != null ? accumulatedVehicleKilometers : 0,
                        insECHours != null ? insECHours : 0,
                        parsedIgnitionState,
                        parsedMotionState,
                        kilometersSinceLastValidCoordinates != null ? kilometersSinceLastValidCoordinates : 0,
                        totalEngineHours);

                // At this outer level all three readings fall back to 0 when absent, so
                // EncompassVehicleData never receives a null number here.
                encompassVehicleData = new EncompassVehicleData(
                        speedKph != null ? speedKph : 0,
                        odometerKilometers != null ? odometerKilometers : 0,
                        totalEngineHours != null ? totalEngineHours : 0,
                        encompassVehicleState);
            }
            List<EobrErrorEvent> parsedEvents = new ArrayList<>();
            // A missing errorEvents key gives an empty list; a present one must be an array.
            if (jsonObject.has("errorEvents")) {
                JsonArray errorEventsArray = jsonObject.getAsJsonArray("errorEvents");

                EobrErrorEventDeserializer errorEventDeserializer = new EobrErrorEventDeserializer();

                for (JsonElement errorEventJson : errorEventsArray) {
                    // The whole tree was decapitalized above, so parseEvent's camelCase lookups
                    // also match PascalCase input inside each error event.
                    EobrErrorEvent errorEvent = EobrErrorEventDeserializer.parseEvent(errorEventJson);
                    parsedEvents.add(errorEvent);
                }
            }
            return new VehicleStateErrorEvents(encompassVehicleData, parsedEvents);
        }

        /**
         * Returns null instead of a default so each caller picks its own fallback, as above where
         * the same missing totalEngineHours becomes 0 in one constructor and stays null in
         * another.
         */
        public static Double getOptionalDouble(JsonObject jsonObject, String elementName) {
            return jsonObject.has(elementName) && !jsonObject.get(elementName).isJsonNull() ? jsonObject.get(elementName).getAsDouble() : null;
        }

    }

    /**
     * Null dates are written as empty strings rather than omitted, so every key is always present;
     * non-null dates use DateFormats.dateTime.
     */
    public class EldMalfunctionRegistrySerializer implements JsonSerializer<EldMalfunctionRegistry> {

        @Override
        public JsonElement serialize(EldMalfunctionRegistry data, Type type, JsonSerializationContext context) {
            final JsonObject jo = new JsonObject();

            jo.addProperty("Id", data.getEldMalfunctionRegistryId());
            jo.addProperty("CompanyId", data.getCompanyId());
            jo.addProperty("ReportingEmployeeId", data.getReportingEmployeeId());

            // An empty string here reads back as null through parseDate in the matching
            // deserializer, provided its formatter rejects "".
            if (data.getNoticedDateTime() == null) jo.addProperty("NoticedDateTime", "");
            else jo.addProperty("NoticedDateTime", DateFormats.dateTime.format(data.getNoticedDateTime()));

            if (data.getMotorCarrierNotifiedDate() == null) jo.addProperty("MotorCarrierNotifiedDate", "");
            else jo.addProperty("MotorCarrierNotifiedDate", DateFormats.dateTime.format(data.getMotorCarrierNotifiedDate()));

            jo.addProperty("Geolocation", data.getGeolocation());
            jo.addProperty("DriverComments", data.getDriverComments());

            if (data.getRepairReplaceDate() == null) jo.addProperty("RepairReplaceDate", "");
            else jo.addProperty("RepairReplaceDate", DateFormats.dateTime.format(data.getRepairReplaceDate()));

            jo.addProperty("EobrSerialNumber", data.getEobrSerialNumber());
            jo.addProperty("VehiclePlate", data.getVehiclePlate());
            jo.addProperty("DiagnosticCode", data.getDiagnosticCode());

            return jo;
        }

    }

    /**
     * Static and given its date format by the caller; the main gson passes DateFormats.standard.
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
            // serializer writes them with DateFormats.dateTime, so the two formats must agree.
            obj.setNoticedDateTime(parseDate(jo, "NoticedDateTime", dateFormat));
            obj.setMotorCarrierNotifiedDate(parseDate(jo, "MotorCarrierNotifiedDate", dateFormat));
            obj.setGeolocation(getString(jo, "Geolocation"));
            obj.setDriverComments(getString(jo, "DriverComments"));
            obj.setRepairReplaceDate(parseDate(jo, "RepairReplaceDate", dateFormat));
            obj.setEobrSerialNumber(getString(jo, "EobrSerialNumber"));
            obj.setVehiclePlate(getString(jo, "VehiclePlate"));
            obj.setDiagnosticCode(getString(jo, "DiagnosticCode"));

            // Every registry built here is marked submitted, whatever the JSON contains.
            obj.setSubmitted(true);

            return obj;
        }

    }

    /**
     * LogDate is date-only via DateFormats.date and may be empty. EventDateTime and both
     * work-shift times have no null check, so they must be set; getEventType() must be non-null
     * since its code is written.
     */
    public class EmployeeLogEldEventAdditionalHoursSerializer implements JsonSerializer<EmployeeLogEldEventAdditionalHours> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventAdditionalHours data, Type type, JsonSerializationContext context) {
            final JsonObject jo = new JsonObject();

            jo.addProperty("Id", data.getEmployeeLogEldEventAdditionalHoursId());
            jo.addProperty("EmployeeId", data.getEmployeeId());

            if (data.getLogDate() == null) jo.addProperty("LogDate", "");
            else jo.addProperty("LogDate", DateFormats.date.format(data.getLogDate()));

            jo.addProperty("CompanyId", data.getCompanyId());
            jo.addProperty("DriverOriginatorUserId", data.getDriverOriginatorUserId());
            jo.addProperty("EncompassOriginatorUserId", data.getEncompassOriginatorUserId());
            jo.addProperty("EventSequenceIdNumber", data.getEventSequenceIDNumber());
            jo.addProperty("EventRecordStatus", data.getEventRecordStatusCode());
            jo.addProperty("EventRecordOrigin", data.getEventRecordOriginCode());
            jo.addProperty("EventType", data.getEventType().code);
            jo.addProperty("EventCode", data.getEventCode());
            // EventDateTime is formatted with DateFormats.dateTime; the deserializer reads it with
            // the format injected into it, so the two must agree.
            jo.addProperty("EventDateTime", DateFormats.dateTime.format(data.getEventDateTime()));
            jo.addProperty("RuleSet", data.getRuleSet());
            jo.addProperty("BeginningWorkShiftDateTime", DateFormats.dateTime.format(data.getBeginningWorkShiftDateTime()));
            jo.addProperty("EndingWorkShiftDateTime", DateFormats.dateTime.format(data.getEndingWorkShiftDateTime()));
            jo.addProperty("OffDutyHours", data.getOffDutyHours());
            jo.addProperty("SleeperHours", data.getSleeperHours());
            jo.addProperty("DrivingHours", data.getDrivingHours());
            jo.addProperty("OnDutyHours", data.getOnDutyHours());
            jo.addProperty("AdditionalHoursType", data.getAdditionalHoursType());
            jo.addProperty("EventComment", data.getEventComment());

            if (data.getAnnotationDateTime() == null) jo.addProperty("AnnotationDateTime", "");
            else jo.addProperty("AnnotationDateTime", DateFormats.dateTime.format(data.getAnnotationDateTime()));

            return jo;
        }

    }

    /**
     * Static, with the date-time format supplied by the caller. LogDate ignores that format and
     * uses DateFormats.date.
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
            // LogDate always uses the date-only DateFormats.date format to match the serializer.
            // The injected dateFormat applies only to the date-time fields.
            obj.setLogDate(parseDate(jo, "LogDate", DateFormats.date));
            obj.setCompanyId(getString(jo, "CompanyId"));
            obj.setDriverOriginatorUserId(getString(jo, "DriverOriginatorUserId"));
            obj.setEncompassOriginatorUserId(getString(jo, "EncompassOriginatorUserId"));
            // -2 stands for a missing sequence id, the same sentinel
            // EmployeeLogEldEventDeserializer tests when deciding sequence-id validity.
            obj.setEventSequenceIDNumber(getInt(jo, "EventSequenceIdNumber", -2));
            obj.setEventRecordStatus(EventStatus.fromCode(getIntegerObject(jo, "EventRecordStatus", null)));
            obj.setEventRecordOrigin(EventRecordOrigin.fromCode(getIntegerObject(jo, "EventRecordOrigin", null)));
            // A missing EventType defaults to code 1 before the lookup.
            obj.setEventType(EventType.fromCode(getInt(jo, "EventType", 1)));
            obj.setEventCode(getIntegerObject(jo, "EventCode", null));
            obj.setEventDateTime(parseDate(jo, "EventDateTime", dateFormat));
            // The default argument is evaluated on every call, even when RuleSet is present, so
            // SessionState must hold a current user with a current status whenever this
            // deserializer runs.
            obj.setRuleSet(getInt(jo, "RuleSet", SessionState.getInstance().getCurrentUser().getCurrentStatus().value));
            obj.setBeginningWorkShiftDateTime(parseDate(jo, "BeginningWorkShiftDateTime", dateFormat));
            obj.setEndingWorkShiftDateTime(parseDate(jo, "EndingWorkShiftDateTime", dateFormat));
            // Hours stay null when absent rather than becoming 0; each setter also receives true
            // as its second argument.
            obj.setOffDutyHours(getDoubleObject(jo, "OffDutyHours", null), true);
            obj.setSleeperHours(getDoubleObject(jo, "SleeperHours", null), true);
            obj.setDrivingHours(getDoubleObject(jo, "DrivingHours", null), true);
            obj.setOnDutyHours(getDoubleObject(jo, "OnDutyHours", null), true);
            obj.setAdditionalHoursType(getIntegerObject(jo, "AdditionalHoursType", null));
            obj.setEventComment(getString(jo, "EventComment"));
            obj.setAnnotationDateTime(parseDate(jo, "AnnotationDateTime", dateFormat));

            obj.setSubmitted(true);
            // A missing LogKey gives -1.
            obj.setLogKey(getInt(jo, "LogKey", -1));

            return obj;
        }

    }

    /**
     * getRuleSet() and getEventType() must be non-null and EventDateTime must be set; only the log
     * date and annotation date are allowed to be null, and they become empty strings.
     */
    public class EmployeeLogEldEventOperatingZoneSerializer implements JsonSerializer<EmployeeLogEldEventOperatingZone> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventOperatingZone data, Type type, JsonSerializationContext context) {
            final JsonObject jo = new JsonObject();

            jo.addProperty("Id", data.getEmployeeLogEldEventOperatingZoneId());
            jo.addProperty("EmployeeId", data.getEmployeeId());

            if (data.getLogDate() == null) jo.addProperty("LogDate", "");
            else jo.addProperty("LogDate", DateFormats.date.format(data.getLogDate()));

            jo.addProperty("CompanyId", data.getCompanyId());
            jo.addProperty("DriverOriginatorUserId", data.getDriverOriginatorUserId());
            jo.addProperty("EncompassOriginatorUserId", data.getEncompassOriginatorUserId());
            jo.addProperty("EobrSerialNumber", data.getEobrSerialNumber());
            jo.addProperty("EventSequenceIdNumber", data.getEventSequenceIDNumber());
            jo.addProperty("EventRecordStatus", data.getEventRecordStatusCode());
            jo.addProperty("EventRecordOrigin", data.getEventRecordOriginCode());
            jo.addProperty("EventType", data.getEventType().code);
            jo.addProperty("EventCode", data.getEventCode());
            jo.addProperty("EventDateTime", DateFormats.dateTime.format(data.getEventDateTime()));

            if (data.getAnnotationDateTime() == null) jo.addProperty("AnnotationDateTime", "");
            else jo.addProperty("AnnotationDateTime", DateFormats.dateTime.format(data.getAnnotationDateTime()));

            jo.addProperty("EventComment", data.getEventComment());
            jo.addProperty("Latitude", data.getLatitude());
            jo.addProperty("Longitude", data.getLongitude());
            jo.addProperty("DistanceSinceLastCoordinates", data.getDistanceSinceLastCoordinates());
            jo.addProperty("DriversLocationDescription", data.getDriversLocationDescription());
            jo.addProperty("Geolocation", data.getGeoLocation());
            jo.addProperty("LatLonStatusCode", data.getLatLonStatusCode());
            jo.addProperty("OperatingZone", data.getOperatingZone());
            // RuleSet is written as its value; on read getTypedValue turns a missing one into
            // RulesetType(0).
            jo.addProperty("RuleSet", data.getRuleSet().value);

            return jo;
        }

    }

    /**
     * Static, with the injected format used for EventDateTime and AnnotationDateTime; LogDate
     * always uses DateFormats.date.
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
            // LogDate is date-only, matching DateFormats.date in the serializer.
            obj.setLogDate(parseDate(jo, "LogDate", DateFormats.date));
            obj.setCompanyId(getString(jo, "CompanyId"));
            obj.setDriverOriginatorUserId(getString(jo, "DriverOriginatorUserId"));
            obj.setEncompassOriginatorUserId(getString(jo, "EncompassOriginatorUserId"));
            obj.setEobrSerialNumber(getString(jo, "EobrSerialNumber"));
            obj.setEventSequenceIDNumber(getInt(jo, "EventSequenceIdNumber", -2));
            obj.setEventRecordStatus(EventStatus.fromCode(getIntegerObject(jo, "EventRecordStatus", null)));
            obj.setEventRecordOrigin(EventRecordOrigin.fromCode(getIntegerObject(jo, "EventRecordOrigin", null)));
            obj.setEventType(EventType.fromCode(getInt(jo, "EventType", 1)));
            obj.setEventCode(getIntegerObject(jo, "EventCode", null));
            obj.setEventDateTime(parseDate(jo, "EventDateTime", dateFormat));
            obj.setAnnotationDateTime(parseDate(jo, "AnnotationDateTime", dateFormat));
            obj.setEventComment(getString(jo, "EventComment"));
            // Latitude and longitude stay null when absent, distinct from 0.
            obj.setLatitude(getDoubleObject(jo, "Latitude", null));
            obj.setLongitude(getDoubleObject(jo, "Longitude", null));
            // DistanceSinceLastCoordinates is read as a boxed float while the coordinates are
            // doubles; each stays null when absent.
            obj.setDistanceSinceLastCoordinates(getFloatObject(jo, "DistanceSinceLastCoordinates", null));
            obj.setDriversLocationDescription(getString(jo, "DriversLocationDescription"));
            obj.setGeoLocation(getString(jo, "Geolocation"));
            obj.setLatLonStatusCode(getString(jo, "LatLonStatusCode"));
            // A missing OperatingZone defaults to 1.
            obj.setOperatingZone(getInt(jo, "OperatingZone", 1));
            // getTypedValue gives RulesetType(0) for a missing or null RuleSet rather than null,
            // so the serializer's getRuleSet().value still works on a round trip.
            obj.setRuleSet((RulesetType) getTypedValue(jo, "RuleSet", RulesetType.class));

            obj.setSubmitted(true);
            obj.setLogKey(getInt(jo, "LogKey", -1));

            return obj;
        }

    }

    /**
     * Same date rules as the other event serializers: LogDate date-only and nullable,
     * EventDateTime required, AnnotationDateTime nullable. getRuleSet() and getEventType() must be
     * non-null.
     */
    public class EmployeeLogEldEventCycleChangeSerializer implements JsonSerializer<EmployeeLogEldEventCycleChange> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventCycleChange data, Type type, JsonSerializationContext context) {
            final JsonObject jo = new JsonObject();

            jo.addProperty("Id", data.getEmployeeLogEldEventCycleChangeId());
            jo.addProperty("EmployeeId", data.getEmployeeId());

            if (data.getLogDate() == null) jo.addProperty("LogDate", "");
            else jo.addProperty("LogDate", DateFormats.date.format(data.getLogDate()));

            jo.addProperty("CompanyId", data.getCompanyId());
            jo.addProperty("DriverOriginatorUserId", data.getDriverOriginatorUserId());
            jo.addProperty("EncompassOriginatorUserId", data.getEncompassOriginatorUserId());
            jo.addProperty("EventSequenceIdNumber", data.getEventSequenceIDNumber());
            jo.addProperty("EventRecordStatus", data.getEventRecordStatusCode());
            jo.addProperty("EventRecordOrigin", data.getEventRecordOriginCode());
            jo.addProperty("EventType", data.getEventType().code);
            jo.addProperty("EventCode", data.getEventCode());
            jo.addProperty("EventDateTime", DateFormats.dateTime.format(data.getEventDateTime()));

            if (data.getAnnotationDateTime() == null) jo.addProperty("AnnotationDateTime", "");
            else jo.addProperty("AnnotationDateTime", DateFormats.dateTime.format(data.getAnnotationDateTime()));

            jo.addProperty("EventComment", data.getEventComment());
            // Cycle is written as is; the deserializer defaults it to 1 when absent.
            jo.addProperty("Cycle", data.getCycle());
            jo.addProperty("RuleSet", data.getRuleSet().value);
            jo.addProperty("EobrSerialNumber", data.getEobrSerialNumber());

            return jo;
        }

    }

    /**
     * Reads a bare array; each element goes through gson to
     * EmployeeLogEldEventCycleChangeDeserializer with DateFormats.standard.
     */
    public class EmployeeLogEldEventCycleChangeArrayDeserializer implements JsonDeserializer<EmployeeLogEldEventCycleChange[]> {

        @Override
        public EmployeeLogEldEventCycleChange[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonArray ja = element.getAsJsonArray();

            final int len = ja.size();
            final EmployeeLogEldEventCycleChange[] ar = new EmployeeLogEldEventCycleChange[len];

            for (int i = 0; i < len; i++) {
                // The element type is given explicitly so the registered deserializer, not
                // reflection, builds each cycle change.
                ar[i] = gson.fromJson(ja.get(i), EmployeeLogEldEventCycleChange.class);
            }

            return ar;
        }

    }

    /**
     * Static and given its date-time format by the caller; the log date ignores it.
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
            // LogDate is date-only, matching the serializer's DateFormats.date.
            obj.setLogDate(parseDate(jo, "LogDate", DateFormats.date));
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
            // A missing Cycle defaults to 1.
            obj.setCycle(getInt(jo, "Cycle", 1));
            // RuleSet becomes RulesetType(0) when absent, so getRuleSet() is non-null after
            // reading.
            obj.setRuleSet((RulesetType) getTypedValue(jo, "RuleSet", RulesetType.class));
            obj.setEobrSerialNumber(getString(jo, "EobrSerialNumber"));

            obj.setSubmitted(true);
            obj.setLogKey(getInt(jo, "LogKey", -1));

            return obj;
        }

    }

    /**
     * Uses DateFormats.dateFormat and dateTimeFormat rather than the date and dateTime used by the
     * other event kinds; its deserializer reads LogDate with the same dateFormat.
     */
    public class EmployeeLogEldEventDeferralSerializer implements JsonSerializer<EmployeeLogEldEventDeferral> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventDeferral deferral, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("Id", deferral.getEmployeeLogEldEventDeferralId());
            jObj.addProperty("EmployeeId", deferral.getEmployeeId());

            if (deferral.getLogDate() == null) {
                jObj.addProperty("LogDate", "");
            } else {
                // A null log date becomes "" above; this branch runs only for a set date.
                jObj.addProperty("LogDate", DateFormats.dateFormat.format(deferral.getLogDate()));
            }
            jObj.addProperty("CompanyId", deferral.getCompanyId());
            jObj.addProperty("DriverOriginatorUserId", deferral.getDriverOriginatorUserId());
            jObj.addProperty("EventSequenceIdNumber", deferral.getEventSequenceIDNumber());
            jObj.addProperty("EventRecordStatus", deferral.getEventRecordStatusCode());
            jObj.addProperty("EventRecordOrigin", deferral.getEventRecordOriginCode());
            jObj.addProperty("EventType", deferral.getEventType().code);
            jObj.addProperty("EventCode", deferral.getEventCode());
            // EventDateTime has no null check, unlike AnnotationDateTime, so it must be set.
            jObj.addProperty("EventDateTime", DateFormats.dateTimeFormat.format(deferral.getEventDateTime()));

            if (deferral.getAnnotationDateTime() == null) {
                jObj.addProperty("AnnotationDateTime", "");
            } else {
                jObj.addProperty("AnnotationDateTime", DateFormats.dateTimeFormat.format(deferral.getAnnotationDateTime()));
            }
            jObj.addProperty("EventComment", deferral.getEventComment());
            // On read, a missing deferral status or deferred amount becomes 0.
            jObj.addProperty("OffDutyTimeDeferralStatus", deferral.getOffDutyTimeDeferralStatus());
            jObj.addProperty("OffDutyTimeDeferred", deferral.getOffDutyTimeDeferred());
            jObj.addProperty("EobrSerialNumber", deferral.getEobrSerialNumber());

            return jObj;
        }

    }

    /**
     * Bare-array serializer; each deferral goes through gson and
     * EmployeeLogEldEventDeferralSerializer.
     */
    public class EmployeeLogEldEventDeferralArraySerializer implements
            JsonSerializer<EmployeeLogEldEventDeferral[]> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventDeferral[] deferrals, Type t, JsonSerializationContext context) {
            JsonArray jArray = new JsonArray();

            for (EmployeeLogEldEventDeferral deferral : deferrals) {
                // The explicit element class keeps Gson on the registered serializer.
                JsonElement jLogElement = gson.toJsonTree(deferral, EmployeeLogEldEventDeferral.class);
                jArray.add(jLogElement);
            }

            return jArray;

        }
    }

    /**
     * Reads a bare array of deferrals, one gson call per element, keeping order.
     */
    public class EmployeeLogEldEventDeferralArrayDeserializer implements
            JsonDeserializer<EmployeeLogEldEventDeferral[]> {

        @Override
        public EmployeeLogEldEventDeferral[] deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) {
            // assume json parameter is an array
            JsonArray arrayJson = json.getAsJsonArray();

            int len = arrayJson.size();
            EmployeeLogEldEventDeferral[] result = new EmployeeLogEldEventDeferral[len];

            for (int i = 0; i < len; i++) {
                JsonElement logJson = arrayJson.get(i);
                // gson routes this to EmployeeLogEldEventDeferralDeserializer built with
                // DateFormats.standard.
                EmployeeLogEldEventDeferral deferral = gson.fromJson(logJson, EmployeeLogEldEventDeferral.class);
                result[i] = deferral;
            }

            return result;
        }
    }

    /**
     * Static; unlike the other event readers it names its format dateTimeParser, but it plays the
     * same part.
     */
    public static class EmployeeLogEldEventDeferralDeserializer implements
            JsonDeserializer<EmployeeLogEldEventDeferral> {

        /**
         * Parser for EventDateTime and AnnotationDateTime; gson supplies DateFormats.standard,
         * while LogDate always uses DateFormats.dateFormat.
         */
        public final ThreadLocalDateFormat dateTimeParser;

        public EmployeeLogEldEventDeferralDeserializer(ThreadLocalDateFormat dateTimeParser) {
            this.dateTimeParser = dateTimeParser;
        }

        @Override
        public EmployeeLogEldEventDeferral deserialize(JsonElement json, Type typeOfT,
                                                       JsonDeserializationContext context) {
            EmployeeLogEldEventDeferral deferral = new EmployeeLogEldEventDeferral();
            JsonObject jObj = json.getAsJsonObject();

            deferral.setEmployeeLogEldEventDeferralId(getString(jObj, "Id"));
            deferral.setEmployeeId(getString(jObj, "EmployeeId"));
            deferral.setLogDate(parseDate(jObj, "LogDate", DateFormats.dateFormat));
            deferral.setCompanyId(getString(jObj, "CompanyId"));
            deferral.setDriverOriginatorUserId(getString(jObj, "DriverOriginatorUserId"));
            deferral.setEventSequenceIDNumber(getInt(jObj, "EventSequenceIdNumber", -2));
            deferral.setEventRecordStatus(EventStatus.fromCode(getIntegerObject(jObj, "EventRecordStatus", null)));
            deferral.setEventRecordOrigin(EventRecordOrigin.fromCode(getIntegerObject(jObj, "EventRecordOrigin", null)));
            deferral.setEventType(EventType.fromCode(getInt(jObj, "EventType", 1)));
            deferral.setEventCode(getIntegerObject(jObj, "EventCode", null));
            // A missing or unparseable event time leaves EventDateTime null, which the deferral
            // serializer would then fail to format.
            deferral.setEventDateTime(parseDate(jObj, "EventDateTime", dateTimeParser));
            deferral.setAnnotationDateTime(parseDate(jObj, "AnnotationDateTime", dateTimeParser));
            deferral.setEventComment(getString(jObj, "EventComment"));
            deferral.setOffDutyTimeDeferralStatus(getInt(jObj, "OffDutyTimeDeferralStatus", 0));
            deferral.setOffDutyTimeDeferred(getInt(jObj, "OffDutyTimeDeferred", 0));
            deferral.setEobrSerialNumber(getString(jObj,"EobrSerialNumber"));
            deferral.setSubmitted(true);
            deferral.setLogKey(getInt(jObj, "LogKey", -1));

            return deferral;
        }
    }

    /**
     * Returns the builder rather than a finished period, and is registered for the builder type,
     * so callers finish construction themselves.
     */
    public class DownloadMobileGPSDetectedDrivingPeriodDeserializer implements JsonDeserializer<MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder> {

        @Override
        public MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder deserialize(
                JsonElement json, Type typeOfT, JsonDeserializationContext context) {

            JsonObject jObj = json.getAsJsonObject();

            // Both ends are parsed with DateFormats.dateParser; parseDate turns a missing or bad
            // value into null.
            Date disconnectedDateTime = parseDate(jObj, "DisconnectedDateTime", DateFormats.dateParser);
            Date reconnectedDateTime = parseDate(jObj, "ReconnectedDateTime", DateFormats.dateParser);

            // The builder is always given new DateTime(disconnectedDateTime), even when that Date
            // is null; Joda treats a null instant as the current time.
            MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder builder =
                    new MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder(
                            new DateTime(disconnectedDateTime),
                            getString(jObj, "EmployeeId"),
                            getString(jObj, "CompanyId"),
                            getString(jObj, "DisconnectionPeriodId")
                    );


            // Coordinates default to 0.0 only when a time exists for that end; without a time the
            // location setter for that end is skipped entirely.
            Double defaultCoordinate = 0.0;
            if (disconnectedDateTime != null) {
                builder.setDisconnectedDateTimeAndLocation(
                        new DateTime(disconnectedDateTime),
                        getDoubleObject(jObj, "DisconnectedLatitude", defaultCoordinate),
                        getDoubleObject(jObj, "DisconnectedLongitude", defaultCoordinate)
                );
            }
            builder.setDisconnectedGeolocation(getString(jObj, "DisconnectedGeolocation"));
            // The disconnected half is marked submitted unconditionally, even when
            // DisconnectedDateTime was missing.
            builder.markDisconnectedDataSubmitted();

            if(reconnectedDateTime != null) {
                builder.setReconnectedDateTimeAndLocation(
                        new DateTime(reconnectedDateTime),
                        getDoubleObject(jObj, "ReconnectedLatitude", defaultCoordinate),
                        getDoubleObject(jObj, "ReconnectedLongitude", defaultCoordinate)
                );
            }
            // A missing ReconnectionTypeEnum falls back to DISCONNECTED's code before the BY_CODE
            // lookup.
            builder.setMobileGpsReconnectionTypeEnum(SessionEndReason.BY_CODE.get(
                    getInt(jObj, "ReconnectionTypeEnum", SessionEndReason.DISCONNECTED.code)
            ));
            // Every period read here is marked active.
            builder.setActive(true);
            new MobileGPSDetectedDrivingPeriod(builder);

            return builder;
        }
    }

    /**
     * ActiveMobileMessageUserIds and MobileMessageUsers must both be present: the id loop needs
     * the array, and Arrays.asList cannot take the null that Gson returns for a missing element.
     */
    public class DownloadMobileMessageEncompassUsersResponseDeserializer implements JsonDeserializer<MobileMessageEncompassUsersResponse> {

        public MobileMessageEncompassUsersResponse deserialize(JsonElement json, Type typeOfT,
                                                               JsonDeserializationContext context) {
            JsonObject jObj = json.getAsJsonObject();

            JsonArray jsonActiveUserIds = jObj.getAsJsonArray("ActiveMobileMessageUserIds");
            List<String> activeIds = new ArrayList<>(jsonActiveUserIds.size());
            for (int i = 0; i < jsonActiveUserIds.size(); i++) {
                // Ids are read with getAsString, so numeric ids arrive as their text.
                activeIds.add(jsonActiveUserIds.get(i).getAsString());
            }

            // No adapter is registered for MobileMessageEncompassUser[], so Gson's own array
            // handling reads it and applies the registered MobileMessageEncompassUserDeserializer
            // to each entry.
            MobileMessageEncompassUser[] mobileMessageEncompassUsers = gson.fromJson(jObj.get("MobileMessageUsers"), MobileMessageEncompassUser[].class);
            // The copy into a new ArrayList gives a resizable list; Arrays.asList alone is
            // fixed-size and backed by the array.
            List<MobileMessageEncompassUser> mobileMessageUsers = new ArrayList<MobileMessageEncompassUser>(Arrays.asList(mobileMessageEncompassUsers));

            // SynchronizationDateUtc is parsed with the shared Joda formatter and is null when
            // missing or malformed.
            DateTime syncDateUtc = getDateTimeByFormatter(JsonHelper.this, jObj, "SynchronizationDateUtc", DateFormats.dateTimeFormatter);

            return new MobileMessageEncompassUsersResponse(activeIds, mobileMessageUsers, syncDateUtc);
        }
    }

    /**
     * Unlike most array serializers here it returns an object, {"MobileMessages": [...]}, not a
     * bare array.
     */
    public class MobileMessageArraySerializer implements
            JsonSerializer<MobileMessage[]> {

        @Override
        public JsonElement serialize(MobileMessage[] mobileMessages, Type t, JsonSerializationContext context) {
            JsonObject jMobileMessageObj = new JsonObject();
            JsonArray jMobileMessageArray = new JsonArray();

            for (MobileMessage mobileMessage : mobileMessages) {
                // A message that fails to serialize is logged and left out, so one bad message
                // does not stop the rest but the output can hold fewer entries than the input.
                try {
                    JsonElement jMobileMessageElement = gson.toJsonTree(mobileMessage, MobileMessage.class);
                    jMobileMessageArray.add(jMobileMessageElement);
                } catch (Exception e) {
                    ErrorLogger.log(null, e);
                }
            }
            // The array is always added, so an empty input gives {"MobileMessages": []}.
            jMobileMessageObj.add("MobileMessages", jMobileMessageArray);

            return jMobileMessageObj;

        }

    }

    /**
     * getMessageSourceEnum() and getCreateDateUtc() must be non-null. Delivered and read dates are
     * not sent, though MobileMessageDeserializer reads both.
     */
    public class MobileMessageSerializer implements JsonSerializer<MobileMessage> {

        @Override
        public JsonElement serialize(MobileMessage mobileMessage, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("Id", mobileMessage.getMobileMessageId());
            jObj.addProperty("GroupId", mobileMessage.getGroupId());
            jObj.addProperty("ThreadId", mobileMessage.getThreadId());
            // The source enum is sent as its code, which MobileMessageDeserializer maps back
            // through EventOrigin.BY_CODE.
            jObj.addProperty("MessageSourceEnum", mobileMessage.getMessageSourceEnum().code);
            jObj.addProperty("SenderId", mobileMessage.getSenderId());
            jObj.addProperty("RecipientId", mobileMessage.getRecipientId());
            jObj.addProperty("Subject", mobileMessage.getSubject());
            jObj.addProperty("Body", mobileMessage.getBody());
            // CreateDateUtc is a Joda value printed with DateFormats.dateTimeFormatter, the same
            // formatter used to read it back.
            jObj.addProperty("CreateDateUtc", mobileMessage.getCreateDateUtc().toString(DateFormats.dateTimeFormatter));
            jObj.addProperty("SenderName", mobileMessage.getSenderDisplayName());
            jObj.addProperty("RecipientName", mobileMessage.getRecipientDisplayName());

            return jObj;
        }
    }

    /**
     * Reads a bare array, unlike the wrapped object MobileMessageArraySerializer writes.
     */
    public class MobileMessageArrayDeserializer implements JsonDeserializer<MobileMessage[]> {

        @Override
        public MobileMessage[] deserialize(JsonElement json, Type typeOfT,
                                           JsonDeserializationContext context) {
            // assume json parameter is an array
            JsonArray arrayJson = json.getAsJsonArray();


            int len = arrayJson.size();
            MobileMessage[] result = new MobileMessage[len];

            for (int i = 0; i < len; i++) {
                JsonElement mobileMessageJson = arrayJson.get(i);
                MobileMessage mobileMessage = gson.fromJson(mobileMessageJson, MobileMessage.class);
                result[i] = mobileMessage;
            }

            return result;
        }
    }

    /**
     * Builds one message; every missing text field is null and every missing timestamp null.
     */
    public class MobileMessageDeserializer implements JsonDeserializer<MobileMessage> {

        @Override
        public MobileMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            MobileMessage mobileMessage = new MobileMessage();
            JsonObject jObj = json.getAsJsonObject();

            mobileMessage.setMobileMessageId(getString(jObj, "Id"));
            mobileMessage.setGroupId(getString(jObj, "GroupId"));
            mobileMessage.setThreadId(getInt(jObj, "ThreadId",0));
            // A missing source code defaults to ENCOriginal's code before the BY_CODE lookup.
            mobileMessage.setMessageSourceEnum(EventOrigin.BY_CODE.get(getInt(jObj, "MessageSourceEnum", EventOrigin.ENCOriginal.code)));
            mobileMessage.setSenderId(getString(jObj, "SenderId"));
            mobileMessage.setRecipientId(getString(jObj, "RecipientId"));
            mobileMessage.setSubject(getString(jObj, "Subject"));
            mobileMessage.setBody(getString(jObj, "Body"));
            // All three timestamps share one Joda formatter; each missing or malformed one becomes
            // null independently of the others.
            mobileMessage.setCreateDateUtc(getDateTimeByFormatter(JsonHelper.this, jObj, "CreateDateUtc", DateFormats.dateTimeFormatter));
            mobileMessage.setDeliveredDateUtc(getDateTimeByFormatter(JsonHelper.this, jObj, "DeliveredDateUtc", DateFormats.dateTimeFormatter));
            mobileMessage.setReadDateUtc(getDateTimeByFormatter(JsonHelper.this, jObj, "ReadDateUtc", DateFormats.dateTimeFormatter));
            mobileMessage.setSenderName(getString(jObj, "SenderName"));
            mobileMessage.setRecipientName(getString(jObj, "RecipientName"));
            // Every message read from JSON is flagged submitted.
            mobileMessage.setSubmitted(true);

            return mobileMessage;
        }
    }

    /**
     * ActiveThreads and Messages must both be present; a missing Messages would give Gson's null
     * to Arrays.asList.
     */
    public class DownloadMobileMessagesResponseDeserializer implements JsonDeserializer<MobileMessagesResponse> {

        public MobileMessagesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jObj = json.getAsJsonObject();

            // Each ActiveThreads element must be an object, since getAsJsonObject is called on it.
            JsonArray jsonThreadSummaries = jObj.getAsJsonArray("ActiveThreads");
            List<ThreadSummary> threadSummaries = new ArrayList<ThreadSummary>(jsonThreadSummaries.size());
            for (int i = 0; i < jsonThreadSummaries.size(); i++) {
                JsonObject jobThreadSummary = jsonThreadSummaries.get(i).getAsJsonObject();

                String groupId = getString(jobThreadSummary, "GroupId");
                int threadId = getInt(jobThreadSummary, "ThreadId", 0);
                int messageCount = getInt(jobThreadSummary, "MessageCount", 0);

                // Each summary pairs a (group id, thread id) query with its message count; a
                // missing ThreadId or MessageCount becomes 0.
                MobileMessageThreadQuery mobileMessageThreadQuery = new MobileMessageThreadQuery(groupId, threadId);
                ThreadSummary threadSummary = new ThreadSummary(mobileMessageThreadQuery, messageCount);
                threadSummaries.add(threadSummary);
            }

            // MobileMessage[] has a registered deserializer, so each message goes through
            // MobileMessageDeserializer via gson.
            MobileMessage[] mobileMessages = gson.fromJson(jObj.get("Messages"), MobileMessage[].class);
            List<MobileMessage> listMobileMessages = new ArrayList<MobileMessage>(Arrays.asList(mobileMessages));

            DateTime syncDateUtc = getDateTimeByFormatter(JsonHelper.this, jObj, "SynchronizationDateUtc", DateFormats.dateTimeFormatter);

            return new MobileMessagesResponse(threadSummaries, listMobileMessages, syncDateUtc);
        }
    }

    /**
     * Writes one defect. getResolvedStatus() must be non-null; its code is sent and read back as
     * an index into DefectStatus.byCode.
     */
    public class UnitInspectionDefectSerializer implements JsonSerializer<UnitInspectionDefect> {
        @Override
        public JsonElement serialize(UnitInspectionDefect unitInspectionDefect, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonObject jObj = new JsonObject();

            jObj.addProperty("DVIRCategoryName", unitInspectionDefect.getDvirCategoryName());
            jObj.addProperty("DVIRCategoryId", unitInspectionDefect.getDvirCategoryId());
            jObj.addProperty("DVIRCategorySeqNo", unitInspectionDefect.getDvirCategorySeqNo());
            jObj.addProperty("DVIRDefectName", unitInspectionDefect.getDvirDefectName());
            jObj.addProperty("DVIRDefectId", unitInspectionDefect.getDvirDefectId());
            jObj.addProperty("DVIRDefectSeqNo", unitInspectionDefect.getDvirDefectSeqNo());
            jObj.addProperty("IsOOS", unitInspectionDefect.isOOS());
            jObj.addProperty("Notes", unitInspectionDefect.getNotes());
            // Only the resolved status's code is sent.
            jObj.addProperty("ResolvedStatus", unitInspectionDefect.getResolvedStatus().code);

            return jObj;
        }
    }

    /**
     * Bare-array serializer that logs and skips any defect that fails, so the output can be
     * shorter than the input.
     */
    public class UnitInspectionDefectArraySerializer implements JsonSerializer<UnitInspectionDefect[]> {

        @Override
        public JsonElement serialize(UnitInspectionDefect[] unitInspectionDefects, Type type,
                                     JsonSerializationContext jsonSerializationContext) {
            JsonArray jArray = new JsonArray();

            for (UnitInspectionDefect unitInspectionDefect : unitInspectionDefects) {
                // The try is per element, so one failing defect does not abort the loop.
                try {
                    JsonElement jLogElement = gson.toJsonTree(unitInspectionDefect, UnitInspectionDefect.class);
                    jArray.add(jLogElement);
                } catch (Exception e) {
                    ErrorLogger.log(null, e);
                }
            }

            return jArray;
        }
    }

    /**
     * Missing sequence numbers become 0 and a missing IsOOS false.
     */
    public class UnitInspectionDefectDeserializer implements JsonDeserializer<UnitInspectionDefect> {
        @Override
        public UnitInspectionDefect deserialize(JsonElement jsonElement, Type type,
                                                JsonDeserializationContext jsonDeserializationContext) {
            UnitInspectionDefect unitInspectionDefect = new UnitInspectionDefect();
            JsonObject jObj = jsonElement.getAsJsonObject();

            unitInspectionDefect.setDvirCategoryName(getString(jObj, "DVIRCategoryName"));
            unitInspectionDefect.setDvirCategoryId(getString(jObj, "DVIRCategoryId"));
            unitInspectionDefect.setDvirCategorySeqNo(getInt(jObj, "DVIRCategorySeqNo", 0));
            unitInspectionDefect.setDvirDefectName(getString(jObj, "DVIRDefectName"));
            unitInspectionDefect.setDvirDefectId(getString(jObj, "DVIRDefectId"));
            unitInspectionDefect.setDvirDefectSeqNo(getInt(jObj, "DVIRDefectSeqNo", 0));
            unitInspectionDefect.setOOS(getBoolean(jObj, "IsOOS", false));
            unitInspectionDefect.setNotes(getString(jObj, "Notes"));
            // ResolvedStatus is used as an array index: a missing value gives byCode[0], and a
            // code outside the array's bounds throws.
            unitInspectionDefect.setResolvedStatus(DefectStatus.byCode[getInt(jObj, "ResolvedStatus", 0)]);

            return unitInspectionDefect;
        }
    }

    /**
     * Reads a bare array of defects in order through gson.
     */
    public class UnitInspectionDefectArrayDeserializer implements JsonDeserializer<UnitInspectionDefect[]> {

        @Override
        public UnitInspectionDefect[] deserialize(JsonElement jsonElement, Type type,
                                                  JsonDeserializationContext jsonDeserializationContext) {

            JsonArray arrayJson = jsonElement.getAsJsonArray();

            int len = arrayJson.size();
            UnitInspectionDefect[] result = new UnitInspectionDefect[len];

            for (int i = 0; i < len; i++) {
                JsonElement unitInspectionDefectJson = arrayJson.get(i);
                UnitInspectionDefect unitInspectionDefect = gson.fromJson(unitInspectionDefectJson, UnitInspectionDefect.class);
                result[i] = unitInspectionDefect;
            }

            return result;
        }
    }

    /**
     * Writes one inspection with its defects nested. Null timestamps become JSON null rather than
     * empty strings, unlike most serializers here.
     */
    public class UnitInspectionSerializer implements JsonSerializer<UnitInspection> {

        @Override
        public JsonElement serialize(UnitInspection unitInspection, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jObj = new JsonObject();

            String dateComponent;

            jObj.addProperty("Id", unitInspection.getInspectionId());
            jObj.addProperty("UnitId", unitInspection.getUnitId());
            // add with a null value stores JsonNull, so the key stays present with a null value.
            if (unitInspection.getInspectionTimestamp() == null) {
                jObj.add("InspectionTimestamp", null);
            } else {
                // toDate() converts the Joda value so the shared DateFormats.dateTime formatter
                // can format it; the deserializer parses with the same format.
                dateComponent = DateFormats.dateTime.format(unitInspection.getInspectionTimestamp().toDate());
                jObj.addProperty("InspectionTimestamp", dateComponent);
            }
            jObj.addProperty("ReviewedByName", unitInspection.getReviewedByName());
            if (unitInspection.getReviewedByDate() == null) {
                jObj.add("ReviewedByDate", null);
            } else {
                dateComponent = DateFormats.dateTime.format(unitInspection.getReviewedByDate().toDate());
                jObj.addProperty("ReviewedByDate", dateComponent);
            }
            jObj.addProperty("ReviewedByEmployeeId", unitInspection.getReviewedByEmployeeId());
            jObj.addProperty("Notes", unitInspection.getNotes());
            jObj.addProperty("IsPoweredUnit", unitInspection.isPoweredUnit());
            jObj.addProperty("InspectionType", unitInspection.getInspectionType().code);
            jObj.addProperty("CertifiedByName", unitInspection.getCertifiedByName());
            if (unitInspection.getCertifiedByDate() == null) {
                jObj.add("CertifiedByDate", null);
            } else {
                dateComponent = DateFormats.dateTime.format(unitInspection.getCertifiedByDate().toDate());
                jObj.addProperty("CertifiedByDate", dateComponent);
            }
            // Only a positive odometer is sent; zero or negative, including the -1 the
            // deserializer stores for a missing reading, is sent as null.
            if(unitInspection.getOdometerReadingInMiles() > 0) {
                jObj.addProperty("OdometerReading", unitInspection.getOdometerReadingInMiles());
            } else {
                jObj.add("OdometerReading", null);
            }
            // duration is a count of seconds.
            int duration = unitInspection.getDuration();
            // Convert the duration in seconds to days, hours, minutes and seconds.
            int days = duration / 86400;
            // Worked example: 93784 seconds gives 1 day with 7384 s left, then 2 hours with 184 s
            // left, then 3 minutes and 4 seconds, so Duration is "01:02:03:04".
            int remainingSeconds = duration % 86400;
            int hours = remainingSeconds / 3600;
            remainingSeconds %= 3600;
            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds % 60;

            // Format the duration as dd:hh:mm:ss.
            String formattedDuration = String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds);
            jObj.addProperty("Duration",formattedDuration);
            jObj.addProperty("LicensePlateNumber", unitInspection.getLicensePlate());
            jObj.addProperty("Location", unitInspection.getLocation());
            jObj.addProperty("TrailerNumber", unitInspection.getTrailerNumber());
            jObj.addProperty("SubmittedByEmployeeName", unitInspection.getSubmittedByEmployeeName());
            jObj.addProperty("SubmittedByEmployeeId", unitInspection.getSubmittedByEmployeeId());

            // getDefectArrayList() must be non-null; it is copied into an array sized to the list.
            List<UnitInspectionDefect> unitInspectionDefectArrayList = unitInspection.getDefectArrayList();
            final UnitInspectionDefect[] unitInspectionDefectArray = new UnitInspectionDefect[unitInspectionDefectArrayList.size()];
            final UnitInspectionDefect[] defects = unitInspectionDefectArrayList.toArray(unitInspectionDefectArray);
            JsonObject jArray = new JsonObject();
            // Defects are wrapped as {"UnitInspectionDefects": [...]}, the nesting the
            // deserializer unpacks, and go through UnitInspectionDefectArraySerializer, which
            // skips any defect that fails.
            jArray.add("UnitInspectionDefects", gson.toJsonTree(defects, UnitInspectionDefect[].class));
            jObj.add("Defects", jArray);

            return jObj;
        }
    }

    /**
     * Bare-array serializer; a failing inspection is logged and skipped.
     */
    public class UnitInspectionArraySerializer implements JsonSerializer<UnitInspection[]> {

        @Override
        public JsonElement serialize(UnitInspection[] unitInspections, Type type,
                                     JsonSerializationContext jsonSerializationContext) {
            JsonArray jArray = new JsonArray();

            for (UnitInspection unitInspection : unitInspections) {
                try {
                    JsonElement jLogElement = gson.toJsonTree(unitInspection, UnitInspection.class);
                    jArray.add(jLogElement);
                } catch (Exception e) {
                    ErrorLogger.log(null, e);
                }
            }

            return jArray;
        }
    }

    /**
     * Reads a bare array; each element goes through the main gson and so through
     * UnitInspectionDeserializer.
     */
    public class UnitInspectionArrayDeserializer implements JsonDeserializer<UnitInspection[]> {

        @Override
        public UnitInspection[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonArray inspectionsJson = json.getAsJsonArray();

            int arraySize = inspectionsJson.size();
            UnitInspection[] unitInspectionArray = new UnitInspection[arraySize];

            for(int i = 0; i < arraySize; i++) {
                JsonElement unitInspectionJson = inspectionsJson.get(i);
                // JsonHelper.this.gson names the same shared gson field the other inner adapters
                // use.
                unitInspectionArray[i] = JsonHelper.this.gson.fromJson(unitInspectionJson, UnitInspection.class);
            }

            return unitInspectionArray;
        }
    }

    /**
     * Builds one inspection, including its nested defect list and a seconds count parsed from
     * Duration.
     */
    public class UnitInspectionDeserializer implements JsonDeserializer<UnitInspection> {

        @Override
        public UnitInspection deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            UnitInspection result = new UnitInspection();

            JsonObject jsonObject = element.getAsJsonObject();

            result.setInspectionId(getString(jsonObject, "Id"));
            result.setUnitId(getString(jsonObject, "UnitId"));
            // Parsed with DateFormats.dateTime, the same format the serializer writes; a missing
            // or JSON-null value gives null.
            result.setInspectionTimestamp(getDateTimeByParser(JsonHelper.this, jsonObject, "InspectionTimestamp", DateFormats.dateTime));
            result.setReviewedByName(getString(jsonObject, "ReviewedByName"));
            result.setReviewedByDate(getDateTimeByParser(JsonHelper.this, jsonObject, "ReviewedByDate", DateFormats.dateTime));
            result.setReviewedByEmployeeId(getString(jsonObject, "ReviewedByEmployeeId"));
            result.setNotes(getString(jsonObject, "Notes"));
            result.setPoweredUnit(getBoolean(jsonObject, "IsPoweredUnit", false));
            // InspectionType is built directly with a default of 0 rather than through
            // getTypedValue; for missing or null input the result is the same.
            result.setInspectionType(new InspectionType(getInt(jsonObject, "InspectionType", 0)));
            result.setCertifiedByName(getString(jsonObject, "CertifiedByName"));
            result.setCertifiedByDate(getDateTimeByParser(JsonHelper.this, jsonObject, "CertifiedByDate", DateFormats.dateTime));

            // A missing, zero or negative reading is stored as -1.
            int odometerReading = getInt(jsonObject, "OdometerReading", 0);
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
            int duration = 0;
            if (strDuration != null) {
                // Duration must be colon-separated integers; a part that is not an integer makes
                // parseInt throw.
                String parts[] = strDuration.split(":");
                int[] nums = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    nums[i] = Integer.parseInt(parts[i]);
                }

                // For "01:30:15" this gives 1 * 3600 + 30 * 60 + 15 = 5415 seconds. Only the first
                // three parts are used, so a four-part value contributes its first three parts
                // only.
                duration = nums[0] * 3600 + nums[1] * 60 + nums[2];
            }
            result.setDuration(duration);
            result.setSubmittedByEmployeeName(getString(jsonObject, "SubmittedByEmployeeName"));
            result.setSubmittedByEmployeeId(getString(jsonObject, "SubmittedByEmployeeId"));

            // parse defects
            JsonObject unitDefectsJson = jsonObject.getAsJsonObject("Defects");
            // Defects must be present as an object, since getJsonArray calls has() on it; the
            // UnitInspectionDefects array inside may be missing.
            JsonArray rawDefects = getJsonArray(unitDefectsJson, "UnitInspectionDefects");
            // With no defects the setter is not called, so the inspection keeps whatever defect
            // list it starts with.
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

    /**
     * Reads one template definition item; missing sequence numbers become 0 and a missing IsOOS
     * false.
     */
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

    /**
     * Only UnitTypeId is read; the TemplateId in the same mapping object is used by
     * UnitDVIRTemplateArrayDeserializer to group it.
     */
    public class UnitDVIRTemplateUnitTypeMapDeserializer implements JsonDeserializer<UnitDVIRTemplateUnitTypeMap> {
        @Override
        public UnitDVIRTemplateUnitTypeMap deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            UnitDVIRTemplateUnitTypeMap unitDVIRTemplateUnitTypeMap = new UnitDVIRTemplateUnitTypeMap();

            JsonObject jsonObject = element.getAsJsonObject();
            unitDVIRTemplateUnitTypeMap.setUnitTypeId(getString(jsonObject, "UnitTypeId"));

            return unitDVIRTemplateUnitTypeMap;
        }
    }

    /**
     * Expects a container object, not a bare array, holding Templates, UnidentifiedUnitType and
     * UnitTypeToTemplateMappings, all required. Templates are read first, mappings are then
     * grouped by TemplateId, and each group is attached to the template with the same id.
     */
    public class UnitDVIRTemplateArrayDeserializer implements JsonDeserializer<UnitDVIRTemplate[]> {
        @Override
        public UnitDVIRTemplate[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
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

            // Example: mappings with TemplateId A, A and B give A a list of two maps and B a list
            // of one, in the order they appear.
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

                // A template with no matching mappings gets neither a mapping list nor the
                // unidentified unit type; the two are set only together.
                if (templateTypeMap.containsKey(unitDVIRTemplate.getTemplateId())) {
                    ArrayList<UnitDVIRTemplateUnitTypeMap> typeMappings = templateTypeMap.get(unitDVIRTemplate.getTemplateId());
                    UnitDVIRTemplateUnitTypeMap[] templateUnitMapArray = typeMappings.toArray(new UnitDVIRTemplateUnitTypeMap[0]);

                    // add unidentified unit type id and mapped unit types
                    unitDVIRTemplate.setUnidentifiedUnitType(unidentifiedUnitType);
                    // The copy through Arrays.asList into a new ArrayList gives each template its
                    // own resizable list.
                    unitDVIRTemplate.setUnitDVIRTemplateUnitTypeMapList(new ArrayList<>(Arrays.asList(templateUnitMapArray)));
                }
            }

            return unitDVIRTemplateArray;
        }
    }

    /**
     * Builds one template with its definition items in array order.
     */
    public class UnitDVIRTemplateDeserializer implements JsonDeserializer<UnitDVIRTemplate> {
        @Override
        public UnitDVIRTemplate deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            UnitDVIRTemplate unitDVIRTemplate = new UnitDVIRTemplate();

            JsonObject jsonObject = element.getAsJsonObject();
            unitDVIRTemplate.setTemplateId(getString(jsonObject, "TemplateId"));

            // DefinitionItems must be present; each item is read by
            // UnitDVIRTemplateDefinitionDeserializer through gson.
            JsonArray definitionItemsJson = jsonObject.getAsJsonArray("DefinitionItems");
            UnitDVIRTemplateDefinition[] definitionItemsArray = new UnitDVIRTemplateDefinition[definitionItemsJson.size()];
            for (int i = 0; i < definitionItemsJson.size(); i++) {
                JsonElement definitionJson = definitionItemsJson.get(i);
                UnitDVIRTemplateDefinition unitDVIRTemplateDefinition = JsonHelper.this.gson.fromJson(definitionJson, UnitDVIRTemplateDefinition.class);
                definitionItemsArray[i] = unitDVIRTemplateDefinition;
            }
            unitDVIRTemplate.setUnitDVIRTemplateDefinitionList(new ArrayList<>(Arrays.asList(definitionItemsArray)));

            return unitDVIRTemplate;
        }
    }

    /**
     * Reads a bare array of units through gson and UnitDeserializer.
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

    /**
     * Maps one unit's fields; missing text is null, a missing VehicleTypeItemEnum 0 and a missing
     * IsPoweredUnit false.
     */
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
            // VehicleTypeItemEnum is stored as a plain int, with 0 when absent.
            unit.setVehicleTypeItemEnum(getInt(jsonObject, "VehicleTypeItemEnum", 0));
            unit.setEobrSerialNumber(getString(jsonObject, "EobrSerialNumber"));
            unit.setPoweredUnit(getBoolean(jsonObject, "IsPoweredUnit", false));

            return unit;
        }
    }

    /**
     * Reads a status and error lines. Status is a RecordStatus here, while
     * DataTransferFileStatusResponseDeserializer reads the same key as an EventCode; both give
     * value 0 when absent.
     */
    public class CanadianDataTransferFileStatusResponseDeserializer implements JsonDeserializer<CanadianDataTransferFileStatusResponse> {

        @Override
        public CanadianDataTransferFileStatusResponse deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonObject jsonObject = element.getAsJsonObject();

            CanadianDataTransferFileStatusResponse response = new CanadianDataTransferFileStatusResponse();
            // getTypedValue gives RecordStatus(0) for a missing or null Status.
            response.setStatus((RecordStatus) getTypedValue(jsonObject, "Status", RecordStatus.class));
            JsonArray jsErrors = getJsonArray(jsonObject, "ErrorMessageLineItems");
            // A missing or null ErrorMessageLineItems leaves an empty array, so the response never
            // holds null here.
            String[] errorMessageLineItems = new String[0];
            if (jsErrors != null) {
                int length = jsErrors.size();
                errorMessageLineItems = new String[length];
                // toString() gives each element's JSON text, so a string item Bad is stored with
                // its quotes as "Bad" including the quote characters; getAsString would drop them.
                for (int i = 0; i < length; i++)
                    errorMessageLineItems[i] = jsErrors.get(i).toString();
            }

            response.setErrorMessageLineItems(errorMessageLineItems);

            return response;
        }
    }

    /**
     * Same shape as the Canadian reader, with Status read as an EventCode.
     */
    public class DataTransferFileStatusResponseDeserializer implements JsonDeserializer<DataTransferFileStatusResponse> {

        @Override
        public DataTransferFileStatusResponse deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonObject jsonObject = element.getAsJsonObject();

            DataTransferFileStatusResponse response = new DataTransferFileStatusResponse();
            // A missing Status becomes EventCode(0).
            response.setStatus((EventCode) getTypedValue(jsonObject, "Status", EventCode.class));
            JsonArray jsErrors = getJsonArray(jsonObject, "ErrorMessageLineItems");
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
     * LogDate must be non-null. The optional times and locations are left out entirely when null
     * rather than written empty.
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
                // toJsonTree without a type uses the location's runtime class to pick the adapter.
                jsonObject.add("StartLocation", JsonHelper.this.gson.toJsonTree(src.getStartLocation()));
            }

            if (src.getEndLocation() != null) {
                jsonObject.add("EndLocation", JsonHelper.this.gson.toJsonTree(src.getEndLocation()));
            }

            // TotalDistance is sent as a string: 12.5f gives "12.5".
            jsonObject.addProperty("TotalDistance", Float.toString(src.getTotalDistance()));
            jsonObject.addProperty("TractorNumber", src.getTractorNumber());
            jsonObject.addProperty("ProvisionTypeEnum", src.getProvisionTypeEnum());

            return jsonObject;
        }
    }

    /**
     * Writes a report request; begin and end dates are date-only via DateFormats.date and must be
     * non-null.
     */
    public static class ReportRequestSerializer implements JsonSerializer<EmployeeLogReportRequest> {

        @Override
        public JsonElement serialize(EmployeeLogReportRequest src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("Email", src.getEmail());
            // Both dates use the same date-only format, so any time of day is dropped.
            jsonObject.addProperty("BeginDate", DateFormats.date.format(src.getBeginDate()));
            jsonObject.addProperty("EndDate", DateFormats.date.format(src.getEndDate()));
            jsonObject.addProperty("IsCanadianRequest", src.isCanadianRequest());

            return jsonObject;
        }

        /**
         * Only the int constructor is callable from outside; its argument, named ignored, plays no
         * part and it simply forwards here.
         */
        private ReportRequestSerializer() {}

        public ReportRequestSerializer(int ignored) {
            this();
        }
    }

    /**
     * Reads no OS version, although the serializer writes one; flags default to false.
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
         * Same constructor pattern as ReportRequestSerializer: gson calls the int variant with 0.
         */
        private MobileDeviceDeserializer() {}

        public MobileDeviceDeserializer(int ignored) {
            this();
        }
    }

    /**
     * Writes device details, joining OS name and version into one field.
     */
    public static class MobileDeviceSerializer implements JsonSerializer<MobileDevice> {

        @Override
        public JsonElement serialize(MobileDevice src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("SerialNumber", src.getSerialNumber());
            jsonObject.addProperty("ModelNumber", src.getModelNumber());
            // OSVersion joins name and version with one space: name "A" and version "1.2" give "A
            // 1.2", and a null part shows as "null".
            jsonObject.addProperty("OSVersion", src.getOsName() + " " + src.getOsVersion());
            jsonObject.addProperty("KMBVersion", src.getKMBVersion());
            jsonObject.addProperty("IsComplianceTablet", src.isComplianceTablet());
            jsonObject.addProperty("IsCoPilotInstalled", src.isCoPilotInstalled());
            jsonObject.addProperty("EmployeeId", src.getEmployeeId());
            jsonObject.addProperty("KMBEobrSerialNumber", src.getKMBEobrSerialNumber());

            return jsonObject;
        }

        private MobileDeviceSerializer() {}

        public MobileDeviceSerializer(int ignored) {
            this();
        }
    }

    /**
     * Used by GpsLocationSerializer for DecodedInfo. No deserializer is registered for it;
     * GpsLocationDeserializer reads these six keys inline.
     */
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

        private DecodedLocationSerializer() {}

        public DecodedLocationSerializer(int ignored) {
            this();
        }
    }

    /**
     * Writes one GPS fix with its decoded address nested under DecodedInfo.
     */
    public class GpsLocationSerializer implements JsonSerializer<GpsLocation> {

        @Override
        public JsonElement serialize(GpsLocation src, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject jsonObject = new JsonObject();
            if (src.getTimestampUtc() == null) {
                // A missing timestamp is written as the fixed minimum-date placeholder string
                // rather than empty or null; the event serializer uses the same placeholder for
                // GpsTimestamp.
                jsonObject.addProperty("TimestampUtc", "0001-01-01T00:00:00");
            } else {
                jsonObject.addProperty("TimestampUtc", DateFormats.utcTimestamp.format(src.getTimestampUtc()));
            }
            // Coordinates are sent as strings via Float.toString: 45.5f gives "45.5".
            jsonObject.addProperty("LatitudeDegrees", Float.toString(src.getLatitudeDegrees()));
            jsonObject.addProperty("LongitudeDegrees", Float.toString(src.getLongitudeDegrees()));
            // A null decoded location becomes JSON null; otherwise DecodedLocationSerializer
            // shapes it.
            jsonObject.add("DecodedInfo", JsonHelper.this.gson.toJsonTree(src.getDecodedLocation(), DecodedLocation.class));

            return jsonObject;
        }
    }

    /**
     * Some fields go out as numbers and others as strings: DrivingHoursAllowed,
     * WeeklyDutyHoursAllowed, the short-haul flag, ExemptLogTypeEnum and both GPS coordinates are
     * turned into text first.
     */
    public static class DriverHoursAvailableSummarySerializer implements JsonSerializer<DriverHoursAvailableSummary> {

        @Override
        public JsonElement serialize(DriverHoursAvailableSummary src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("DailyDutyTimeUsed", src.getDailyDutyTimeUsed());
            jsonObject.addProperty("DrivingTimeUsed", src.getDrivingTimeUsed());
            jsonObject.addProperty("EmployeeId", src.getEmployeeId());
            jsonObject.addProperty("DailyDutyHoursAllowed", src.getDailyDutyHoursAllowed());
            jsonObject.addProperty("WeeklyDutyTimeUsed", src.getWeeklyDutyTimeUsed());
            // Integer.toString makes this a JSON string, while DailyDutyHoursAllowed above is a
            // number.
            jsonObject.addProperty("DrivingHoursAllowed", Integer.toString(src.getDrivingHoursAllowed()));
            jsonObject.addProperty("IsShortHaulExceptionAvailable", Boolean.toString(src.isShortHaulExceptionAvailable()));
            jsonObject.addProperty("WeeklyDutyHoursAllowed", Integer.toString(src.getWeeklyDutyHoursAllowed()));
            if (src.getCalculationTimestamp() == null) {
                // A missing timestamp is the four-letter string "null", not JSON null.
                jsonObject.addProperty("CalculationTimestamp", "null");
            } else {
                jsonObject.addProperty("CalculationTimestamp", DateFormats.dateTime.format(src.getCalculationTimestamp()));
            }
            jsonObject.addProperty("DrivingHoursRestBreakAllowed", src.getDrivingHoursRestBreakAllowed());
            jsonObject.addProperty("DrivingTimeRestBreakUsed", src.getDrivingTimeRestBreakUsed());
            jsonObject.addProperty("ExemptLogTypeEnum", Integer.toString(src.getExemptLogType().value));
            jsonObject.addProperty("LastMotionPictureAuthorityId", src.getLastMotionPictureAuthorityId());
            jsonObject.addProperty("LastMotionPictureProductionId", src.getLastMotionPictureProductionId());
            jsonObject.addProperty("TrailerNumber", src.getTrailerNumber());
            jsonObject.addProperty("GPSLatitude", Double.toString(src.getGpsLatitude()));
            jsonObject.addProperty("GPSLongitude", Double.toString(src.getGpsLongitude()));
            // getDutyStatus() must be non-null; its value is sent as a number.
            jsonObject.addProperty("DutyStatusEnum", Integer.valueOf(src.getDutyStatus().value));
            jsonObject.addProperty("EobrSerialNumber", src.getEobrSerialNumber());

            return jsonObject;
        }

        private DriverHoursAvailableSummarySerializer() {}

        public DriverHoursAvailableSummarySerializer(int ignored) {
            this();
        }
    }

    /**
     * Bare-array serializer; each summary is written by DriverHoursAvailableSummarySerializer
     * through gson.
     */
    public class DriverHoursAvailableSummaryArraySerializer implements JsonSerializer<DriverHoursAvailableSummary[]> {

        @Override
        public JsonElement serialize(DriverHoursAvailableSummary[] src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray jsonArray = new JsonArray();

            for (DriverHoursAvailableSummary driverHoursAvailableSummary : src) {
                jsonArray.add(JsonHelper.this.gson.toJsonTree(driverHoursAvailableSummary, DriverHoursAvailableSummary.class));
            }

            return jsonArray;
        }

    }
	

  /**
   * Writes one fuel purchase. getFuelClassification() and getFuelUnit() must be non-null since
   * their values are read.
   */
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
      // Both coded fields are sent as their values.
      json.addProperty("FuelClassification", src.getFuelClassification().value);
      json.addProperty("FuelUnit", src.getFuelUnit().value);      

      if(src.getPurchaseDate() == null) {
        // A missing purchase date is the text "null", not JSON null and not an empty string.
        json.addProperty("PurchaseDate", "null");
      }else {
        json.addProperty("PurchaseDate", DateFormats.dateTimeFormat.format(src.getPurchaseDate()));
      }        
      return json;
    }
  }
  
  /**
   * Bare-array serializer; each purchase goes through gson and FuelPurchaseSerializer.
   */
  public class FuelPurchaseArraySerializer implements JsonSerializer<FuelPurchase[]> {
    @Override
    public JsonElement serialize(FuelPurchase[] purchases, Type typeOfSrc, JsonSerializationContext context) {
      JsonArray jsonArray = new JsonArray();

      for (FuelPurchase purchase : purchases) {
        jsonArray.add(gson.toJsonTree(purchase, FuelPurchase.class));
      }
      return jsonArray;
    }
  }
  
	/**
	 * Writes one unassigned driving period. Times use DateFormats.utcDateTimeFormat; locations are
	 * written by gson according to their runtime class.
	 */
	public class UnassignedDrivingPeriodSerializer implements JsonSerializer<UnassignedDrivingPeriod> {
		@Override
		public JsonElement serialize(UnassignedDrivingPeriod src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			
			json.addProperty("EobrIdentifier", src.getEobrIdentifier());
			json.addProperty("EobrSerialNumber", src.getEobrSerialNumber());
			if (src.getStartTime() == null) {
				json.addProperty("StartTime", "null");
			} else {
				// A missing time is the text "null" in the branch above.
				json.addProperty("StartTime", DateFormats.utcDateTimeFormat.format(src.getStartTime()));
			}
			if (src.getStopTime() == null) {
				json.addProperty("StopTime", "null");
			} else {
				json.addProperty("StopTime", DateFormats.utcDateTimeFormat.format(src.getStopTime()));
			}
			// A GpsLocation is shaped by GpsLocationSerializer; a null location becomes JSON null.
			json.add("StartLocation", gson.toJsonTree(src.getStartLocation()));
			json.add("StopLocation", gson.toJsonTree(src.getStopLocation()));
			// Distance and both odometers are sent as strings via Float.toString.
			json.addProperty("Distance", Float.toString(src.getDistance()));
			json.addProperty("StartOdometer", Float.toString(src.getStartOdometer()));
			json.addProperty("StopOdometer", Float.toString(src.getStopOdometer()));			
			json.addProperty("EncompassId", src.getEncompassId());
			
			return json;
		}
	}
	
	/**
	 * Bare-array serializer for periods through gson.
	 */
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
	 * Reads a bare array of remark items through gson.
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
	/**
	 * Reads one remark item, keeping the new item's defaults for missing ItemEnum and IsActive.
	 */
	public static class LogRemarkItemDeserializer implements
			JsonDeserializer<LogRemarkItem> {

		@Override
		public LogRemarkItem deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			LogRemarkItem item = new LogRemarkItem();

			JsonObject object = json.getAsJsonObject();

			item.setName(getString(object, "Name"));
			// ItemEnum and IsActive fall back to the values a fresh LogRemarkItem already holds.
			item.setItemEnum(getInt(object, "ItemEnum", item.getItemEnum()));
			item.setActive(getBoolean(object, "IsActive", item.isActive()));
			item.setLkupLogRemarkId(getString(object, "LkupLogRemarkId"));
			// ChangeDate uses DateFormats.UTC_TIMESTAMP_FORMAT; a missing or unparseable value
			// gives null.
			item.setChangeDate(parseDate(object, "ChangeDate", DateFormats.UTC_TIMESTAMP_FORMAT));

			return item;
		}
	}

	/**
	 * Writes one failure period; start and stop must be non-null, since there is no empty-string
	 * fallback here.
	 */
	public static class UnassignedEobrFailurePeriodSerializer implements JsonSerializer<UnassignedEobrFailurePeriod> {
		@Override
		public JsonElement serialize(UnassignedEobrFailurePeriod src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject json = new JsonObject();


			// The EobrIdentifier key is filled from getEobrId().
			json.addProperty("EobrIdentifier", src.getEobrId());
			json.addProperty("EobrSerialNumber", src.getEobrSerialNumber());
			// Both times use DateFormats.dateTimeFormat.
			json.addProperty("StartTime", DateFormats.dateTimeFormat.format(src.getStartTime()));
			json.addProperty("StopTime", DateFormats.dateTimeFormat.format(src.getStopTime()));
			json.addProperty("Message", src.getMessage());

			return json;
		}
	}

	/**
	 * Bare-array serializer for failure periods through gson.
	 */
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


	/**
	 * Reads a bare array of GPS fixes through gson and GpsLocationDeserializer.
	 */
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
	
	/**
	 * Reads one GPS fix and builds its decoded address inline.
	 */
	public static class GpsLocationDeserializer implements JsonDeserializer<GpsLocation> {
		@Override
		public GpsLocation deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			GpsLocation gps = new GpsLocation();

			JsonObject object = json.getAsJsonObject();

			// Parsed with DateFormats.utcDateTimeFormat; missing or bad text gives null.
			gps.setTimestampUtc(parseDate(object, "TimestampUtc", DateFormats.utcDateTimeFormat));
			gps.setLatitudeDegrees(getFloat(object, "LatitudeDegrees", gps.getLatitudeDegrees()));
			gps.setLongitudeDegrees(getFloat(object, "LongitudeDegrees", gps.getLongitudeDegrees()));		
			// DecodedInfo must be an object or absent; a JSON null value would not cast to
			// JsonObject.
			JsonObject decodedObject = object.getAsJsonObject("DecodedInfo"); 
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

	/**
	 * Reads a bare array of compliance-date entries, each through gson.
	 */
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
	/**
	 * Reads one compliance-date entry; both dates use DateFormats.dateFormat.
	 */
	public static class LogCheckerComplianceDatesDeserializer implements
			JsonDeserializer<LogCheckerComplianceDates> {

		@Override
		public LogCheckerComplianceDates deserialize(JsonElement json,
															 Type type, JsonDeserializationContext context) {
			LogCheckerComplianceDates ld = new LogCheckerComplianceDates();

			JsonObject object = json.getAsJsonObject();

			// A missing or unparseable date gives null, and a missing ItemEnum keeps the fresh
			// object's value.
			ld.setComplianceDate(parseDate(object, "ComplianceDate", DateFormats.dateFormat));
			ld.setItemEnum(getInt(object, "ItemEnum", ld.getItemEnum()));
			ld.setDescription(getString(object, "Description"));
			ld.setComplianceEndDate(parseDate(object, "ComplianceEndDate", DateFormats.dateFormat));

			return ld;
		}
	}

	/**
	 * Reads a bare array of location codes through gson.
	 */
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
	/**
	 * Maps Code and Location; each missing one is null.
	 */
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

	/**
	 * Reads a location and, when present, its nested GPS fix.
	 */
	public class LocationDeserializer implements JsonDeserializer<Location> {
		@Override
		public Location deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			Location location = new Location();

			JsonObject object = json.getAsJsonObject();

			location.setName(getString(object, "Name"));
			// Missing odometer readings keep the values a new Location already holds.
			location.setOdometerReading(getFloat(object, "OdometerReading", location.getOdometerReading()));
			location.setEndOdometerReading(getFloat(object, "EndOdometerReading", location.getEndOdometerReading()));			
			JsonObject gpsObject = object.getAsJsonObject("GpsInfo"); 
			if (gpsObject != null) {
				// GpsInfo goes through gson and GpsLocationDeserializer; when absent the
				// location's own default is left.
				location.setGpsInfo(gson.fromJson(gpsObject, GpsLocation.class));
			}
			
			return location;
		}
	}
	

	/**
	 * Times become Joda values parsed with DateFormats.dateTimeFormat, the format
	 * FailureReportSerializer writes.
	 */
	public class FailureReportDeserializer implements JsonDeserializer<FailureReport> {
		@Override
		public FailureReport deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			FailureReport report = new FailureReport();

			JsonObject object = json.getAsJsonObject();

			// A missing Category becomes FailureCategory(0), which keeps the serializer's
			// getCategory().value working.
			report.setCategory((FailureCategory) getTypedValue(object, "Category", FailureCategory.class));
			// The empty string written for a missing time comes back as null when the formatter
			// rejects it.
			report.setStartTime(getDateTimeByParser(JsonHelper.this, object, "StartTime", DateFormats.dateTimeFormat));
			report.setStopTime(getDateTimeByParser(JsonHelper.this, object, "StopTime", DateFormats.dateTimeFormat));
			report.setMessage(getString(object, "Message"));

			return report;
		}
	}

	/**
	 * Mirrors TeamDriverSerializer's keys, including the KMBUsername spelling.
	 */
	public static class TeamDriverDeserializer implements
			JsonDeserializer<TeamDriver> {
		@Override
		public TeamDriver deserialize(JsonElement json, Type type,
											  JsonDeserializationContext context) {
			TeamDriver teamDriver = new TeamDriver();

			JsonObject object = json.getAsJsonObject();


			// Both times use DateFormats.dateTimeFormat, the format TeamDriverSerializer writes.
			teamDriver.setStartTime(parseDate(object, "StartTime", DateFormats.dateTimeFormat));
			teamDriver.setEndTime(parseDate(object, "EndTime", DateFormats.dateTimeFormat));
			teamDriver.setEmployeeCode(getString(object, "EmployeeCode"));
			teamDriver.setEmployeeId(getString(object, "EmployeeId"));
			teamDriver.setDisplayName(getString(object, "DisplayName"));
			teamDriver.setKmbUsername(getString(object, "KMBUsername"));

			return teamDriver;
		}
	}

	/**
	 * Sends only the reply side of a command: id, response and response time.
	 * EobrDiagnosticCommandDeserializer reads the request side: id, serial number and command.
	 */
	public class EobrDiagnosticCommandSerializer implements JsonSerializer<EobrDiagnosticCommand> {

		public EobrDiagnosticCommandSerializer() {

		}

		@Override
		public JsonElement serialize(EobrDiagnosticCommand src, Type typeOfSrc, JsonSerializationContext context) {

			JsonObject json = new JsonObject();
			json.addProperty("DmoCommandId", src.getDmoCommandId());
			json.addProperty("Response", src.getResponse());
			if (src.getResponseTimestamp() == null) {
				json.add("ResponseTimestamp", null);
			} else {
				json.addProperty("ResponseTimestamp", DateFormats.dateTimeFormat.format(src.getResponseTimestamp()));
			}
			return json;
		}
	}

	/**
	 * Reads a command to run; only the three request fields are taken.
	 */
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

	/**
	 * Writes device configuration. Dates go out as "/Date(millis)/" with no offset, and a missing
	 * date is JSON null.
	 */
	public static class EobrConfigurationSerializer implements JsonSerializer<EobrConfiguration> {

		@Override
		public JsonElement serialize(EobrConfiguration src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject jsonObject = new JsonObject();
			JsonPrimitive primitive;

			jsonObject.addProperty("DashboardOdometer", src.getDashboardOdometer());
			jsonObject.addProperty("DatabusType", src.getDatabusType() == null ? null : src.getDatabusType().value); // not kept in the local table
			jsonObject.addProperty("DataCollectionRate", src.getDataCollectionRate());
			// The passkey field is always written as the fixed text "-"; this serializer does not
			// read a passkey from src.
			jsonObject.addProperty("DiscoveryPasskey", "-");
			jsonObject.addProperty("EobrOdometer", src.getEobrOdometer());
			jsonObject.addProperty("FirmwareVersion", src.getFirmwareVersion());
			jsonObject.addProperty("HardBrakeThreshold", src.getHardBrakeThreshold());
			jsonObject.addProperty("Generation", src.getGeneration());
			if (src.getOdometerCalibrationDate() == null) {
				jsonObject.add("OdometerCalibrationDate", null);
			} else {
				// getTime() gives epoch milliseconds, so a Date at 1000 ms is sent as
				// "/Date(1000)/".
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
				// ClockSyncDateUtc is a Joda value, so getMillis() is used in place of getTime().
				primitive = new JsonPrimitive("/Date(" + src.getClockSyncDateUtc().getMillis() + ")/");
				jsonObject.add("ClockSyncDateUTC", primitive);
			}

			// A configuration without a VIN sends an empty string rather than null.
			if (src.hasVin()){
				jsonObject.addProperty("VIN", src.getVin());
			}else{
				jsonObject.addProperty("VIN", "");
			}

			if (src.getLastEobrTimeReferenceUtc() == null) {
				jsonObject.add("LastEobrTimeReferenceUTC", null);
			} else {
				primitive = new JsonPrimitive("/Date(" + src.getLastEobrTimeReferenceUtc().getTime() + ")/");
				jsonObject.add("LastEobrTimeReferenceUTC", primitive);
			}
			// This boxed number may be null, which addProperty writes as JSON null.
			jsonObject.addProperty("LastUnidentifiedEventSequenceIdNumber", src.getLastUnidentifiedEventSequenceIdNumber());
			return jsonObject;
		}
	}

	/**
	 * Reads device configuration; numbers default to 0 and text to null when missing.
	 */
	public static class EobrConfigurationDeserializer implements JsonDeserializer<EobrConfiguration> {
		@Override
		public EobrConfiguration deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
			EobrConfiguration eobrConfiguration = new EobrConfiguration();

			JsonObject object = json.getAsJsonObject();

			eobrConfiguration.setDashboardOdometer(getFloat(object,"DashboardOdometer", 0f));
			// A missing DatabusType becomes DatabusType(0) rather than null.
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
			// A missing ClockSyncOffset reads as 0.
			eobrConfiguration.setClockSyncOffset(getLong(object, "ClockSyncOffset"));
			// The dates are read two ways: ClockSyncDateUTC through getDateTime and
			// parseMicrosoftDate into a Joda DateTime, the other two through LegacyDateParser into
			// a java.util.Date.
			eobrConfiguration.setClockSyncDateUtc(getDateTime(object, "ClockSyncDateUTC"));
			eobrConfiguration.setOdometerCalibrationDate(LegacyDateParser.parseDate(object, "OdometerCalibrationDate"));
			eobrConfiguration.setLastEobrTimeReferenceUtc(LegacyDateParser.parseDate(object, "LastEobrTimeReferenceUTC"));
			// Stays null when missing, distinct from 0.
			eobrConfiguration.setLastUnidentifiedEventSequenceIdNumber(getIntegerObject(object, "LastUnidentifiedEventSequenceIdNumber", null));
			return eobrConfiguration;
		}

		/**
		 * Used by EobrConfigurationDeserializer for OdometerCalibrationDate and
		 * LastEobrTimeReferenceUTC; marked deprecated.
		 */
		@Deprecated
		public static final class LegacyDateParser {
			/**
			 * Group 2 is the millisecond text, which may start with a minus; group 3 is an
			 * optional sign and everything after it. matches() below requires the whole string to
			 * have this form.
			 */
			public static final Pattern datePattern = Pattern.compile("\\/(Date\\((-*.*?)([\\+\\-].*)?\\))\\/" );

			/**
			 * Attempts to parse the specified element in the json object from a .NET style "/Date(millis+hhmm)/" value,
			 * applying the optional offset.
			 * @return null if not successful
			 */
			public static Date parseDate(JsonObject obj, String elementName) {
				// A missing or null element gives null without logging.
				if (!obj.has(elementName) || obj.get(elementName).isJsonNull())
					return null;

				try {
					JsonPrimitive primitive = obj.getAsJsonPrimitive(elementName);
					String dateString = primitive.getAsString();

					Matcher m = datePattern.matcher(dateString);

					// A value not of the /Date(...)/ form gives null without logging.
					if( ! m.matches() ) {
						return null;
					}

					String adjustTimeString = m.group(3);
					// Replacing the whole match with $2 leaves just group 2, the millisecond text.
					String millisSince1970String = m.replaceAll("$2");

					int hours = 0;
					int minutes = 0;
					// An offset that is not exactly five characters, sign included, is ignored, so
					// "+01" adds nothing.
					if( adjustTimeString != null && adjustTimeString.length() == 5) {
						// Integer.parseInt accepts a leading sign, so "+0130" gives hours 1 and
						// minutes 30. The minutes part takes the sign of the offset.
						hours = Integer.parseInt( adjustTimeString.substring(0, 3) );
						minutes = Integer.parseInt( adjustTimeString.substring(3, 5) );
						if (adjustTimeString.charAt(0) == '-') {
							minutes = -minutes;
						}
					}

					// Non-numeric millisecond text throws NumberFormatException, caught below.
					long millisSince1970 = Long.parseLong(millisSince1970String);

					// A negative instant such as "/Date(-1000)/" gives null.
					if (millisSince1970 < 0)
						return null;

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(millisSince1970);

					// The offset is added through the default-zone calendar: "/Date(0+0130)/"
					// gives 0 ms plus 1 hour and 30 minutes, and "-0130" subtracts both parts.
					calendar.add(Calendar.HOUR_OF_DAY, hours);
					calendar.add(Calendar.MINUTE, minutes);

					return calendar.getTime();
				} catch (Exception e) {
					// Any failure is logged under this class's tag and gives null, so a bad value
					// never throws out of the configuration deserializer.
					Logger.error("JsonHelper", "Failed to parse to legacy Date for element " + elementName);
					return null;
				}
			}
		}
	}

	/**
	 * Reads a messaging user's first name, last name and Id.
	 */
	public static class MobileMessageEncompassUserDeserializer implements JsonDeserializer<MobileMessageEncompassUser> {
		@Override
		public MobileMessageEncompassUser deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
			MobileMessageEncompassUser user = new MobileMessageEncompassUser();
			JsonObject cur = json.getAsJsonObject();
			user.setFirstName(getString(cur, "FirstName"));
			user.setLastName(getString(cur, "LastName"));
			user.setUserId(getString(cur, "Id"));
			return user;
		}
	}

	/**
	 * Reads an Encompass user's id, names and user name; each missing field is null.
	 */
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


	/**
	 * Registered in unidentifiedEventGson. Reads the same keys as EmployeeLogEldEventDeserializer,
	 * except that dates use the fixed DateFormats.UNIDENTIFIED_EVENT_DATE_TIME and
	 * UNIDENTIFIED_GPS_TIMESTAMP, and it does not read DriverDataDiagnosticEventIndicatorStatus,
	 * AnnotationDateTime or the kilometre fields, nor set the sequence-id validity flag.
	 */
	public static class SelralinUnidentifiedEmployeeLogEldEventDeserializer implements JsonDeserializer<EmployeeLogEldEvent> {


		@Override
		public EmployeeLogEldEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			EmployeeLogEldEvent employeeEvent = new EmployeeLogEldEvent();

			JsonObject cur = json.getAsJsonObject();

			// Miles are passed as a possibly null Float; null means the JSON had no value.
			Float accumulatedVehicleMiles = getFloatObject(cur, "AccumulatedVehicleMiles", null);
			employeeEvent.setAccumulatedVehicleFromMiles(accumulatedVehicleMiles, true);

			String diagnosticCode = getString(cur, "DiagnosticCode");
			employeeEvent.setDiagnosticCode(diagnosticCode);

			Float distance = getFloatObject(cur, "Distance", null);
			employeeEvent.setDistanceFromMiles(distance);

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

			// The format is fixed here, not injected as in EmployeeLogEldEventDeserializer.
			Date eventDateTime = parseDate(cur, "EventDateTime", DateFormats.UNIDENTIFIED_EVENT_DATE_TIME);
			employeeEvent.setEventDateTime(eventDateTime);

			// Origin, status and type use fromValue here, while the hours, zone, cycle and
			// deferral deserializers use fromCode.
			EventRecordOrigin er = EventRecordOrigin.fromValue(getIntegerObject(cur, "EventRecordOrigin", null));
			employeeEvent.setEventRecordOrigin(er);

			EventStatus esEnum = EventStatus.fromValue(getIntegerObject(cur, "EventRecordStatus", null));
			employeeEvent.setEventRecordStatus(esEnum);

			int eventSequenceIdNumber = getInt(cur, "EventSequenceIdNumber", -2);
			employeeEvent.setEventSequenceIDNumber(eventSequenceIdNumber);

			EventType evtEnumFromInt = EventType.fromValue(getInt(cur, "EventType", 1));
			employeeEvent.setEventType(evtEnumFromInt);

			int logKey = getInt(cur, "LogKey", -1);
			employeeEvent.setLogKey(logKey);

			String logRemark = getString(cur, "LogRemark");
			employeeEvent.setLogRemark(logRemark);

			String odometerString = getString(cur, "Odometer");
			float odometer;
			// Odometer is read as text and parsed, so both 123.5 and "123.5" give 123.5 miles; an
			// empty string is skipped, leaving the event's default, and other non-numeric text
			// throws NumberFormatException.
			if (odometerString != null && odometerString.length() > 0) {
				odometer = Float.parseFloat(odometerString);
				employeeEvent.setOdometerFromMiles(odometer);
			}

			boolean originalEvent = getBoolean(cur, "OriginalEvent", false);
			employeeEvent.setOriginalEvent(originalEvent);

			boolean reassignEvent = getBoolean(cur, "ReassignEvent", false);
			employeeEvent.setReassignEvent(reassignEvent);

			// RuleSetId becomes RulesetType(0) when missing, so getRuleSet() is non-null after
			// reading and EmployeeLogEldEventSerializer's getRuleSet().value works.
			RulesetType ruleSetId = (RulesetType) getTypedValue(cur, "RuleSetId", RulesetType.class);
			employeeEvent.setRuleSet(ruleSetId);

			String shipmentInfo = getString(cur, "ShipmentInfo");
			employeeEvent.setShipmentInfo(shipmentInfo);

			String tractorNumber = getString(cur, "TractorNumber");
			// The tractor number goes through the checked setter with true as its second argument.
			employeeEvent.setTractorNumberChecked(tractorNumber, true);

			String trailerNumber = getString(cur, "TrailerNumber");
			employeeEvent.setTrailerNumber(trailerNumber);

			String trailerPlate = getString(cur, "TrailerPlate");
			employeeEvent.setTrailerPlate(trailerPlate);

			String unidentifiedUserId = getString(cur, "UnidentifiedUserId");
			employeeEvent.setUnidentifiedUserId(unidentifiedUserId);

			String vehiclePlate = getString(cur, "VehiclePlate");
			employeeEvent.setVehiclePlate(vehiclePlate);

			Integer editDuration = getIntegerObject(cur, "EditDuration", null);
			employeeEvent.setEditDurationSeconds(editDuration);

			String motionPictureAuthorityId = getString(cur, "MotionPictureAuthorityId");
			employeeEvent.setMotionPictureAuthorityId(motionPictureAuthorityId);

			String motionPictureProductionId = getString(cur, "MotionPictureProductionId");
			employeeEvent.setMotionPictureProductionId(motionPictureProductionId);

			String newServerEventRecordId = getString(cur, "Id");
			employeeEvent.setEmployeeLogEldEventId(newServerEventRecordId);

			String relatedEventId = getString(cur, "RelatedEventId");
			employeeEvent.setRelatedEventId(relatedEventId);

			// Both cluster keys read as 0 when absent, through getLong.
			long encompassClusterPk = getLong(cur, "EncompassClusterPK");
			employeeEvent.setEncompassClusterPK(encompassClusterPk);

			long relatedEncompassClusterPk = getLong(cur, "RelatedEventEncompassClusterPK");
			employeeEvent.setRelatedEncompassClusterPK(relatedEncompassClusterPk);

			String driverLocationDescription = getString(cur, "DriverLocationDescription");
			employeeEvent.setDriversLocationDescription(driverLocationDescription);

			employeeEvent.setLatitudeStatusCode(getString(cur, "LatitudeStatusCode"));
			employeeEvent.setLongitudeStatusCode(getString(cur, "LongitudeStatusCode"));

			Float distanceSinceLastCoordinates = getFloatObject(cur, "DistanceSinceLastCoordinates", null);

			boolean isGpsAtReducedPrecision = getBoolean(cur, "IsGpsAtReducedPrecision", false);
			Double latitude = getDoubleObject(cur, "Latitude", null);
			Double longitude = getDoubleObject(cur, "Longitude", null);
			Date gpsTimestamp = parseDate(cur, "GpsTimestamp", DateFormats.UNIDENTIFIED_GPS_TIMESTAMP);

			// The GPS fields are gathered into a MandateGpsLocation builder; a missing latitude,
			// longitude or distance is passed as null and the builder decides what it makes of
			// them.
			MandateGpsLocation.GpsLocationBuilder gpsLocationBuilder = new MandateGpsLocation.GpsLocationBuilder();
			gpsLocationBuilder.distance = distanceSinceLastCoordinates;
			gpsLocationBuilder.reducedPrecision = isGpsAtReducedPrecision;
			gpsLocationBuilder.latitude = latitude;
			gpsLocationBuilder.longitude = longitude;
			gpsLocationBuilder.timestamp = gpsTimestamp;
			MandateGpsLocation gpsLocation = gpsLocationBuilder.build();

			employeeEvent.setMandateGpsLocation(gpsLocation);

			String geolocation = getString(cur, "Geolocation");
			employeeEvent.setGeolocation(geolocation);

			return employeeEvent;
		}
	}

	/**
	 * Same {"EldEvents": [...]} shape as the unidentified list reader, but each element goes
	 * through gson to EmployeeLogEldEventDeserializer with DateFormats.standard.
	 */
	public class EmployeeLogEldEventListDeserializer implements JsonDeserializer<EmployeeLogEldEventList> {

		@Override
		public EmployeeLogEldEventList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			EmployeeLogEldEventList employeeLogEldEventList = new EmployeeLogEldEventList();

			// Build a JsonArray and process each object into a EmployeeLogEldEvent
			JsonArray children = json.getAsJsonObject().getAsJsonArray("EldEvents");
			ArrayList<EmployeeLogEldEvent> employeeLogEldEventArrayList = new ArrayList<>();

			for (JsonElement currentJsonElement : children) {
				// The order of the JSON array is kept in the resulting list.
				EmployeeLogEldEvent employeeLogEldEvent = gson.fromJson(currentJsonElement, EmployeeLogEldEvent.class);
				employeeLogEldEventArrayList.add(employeeLogEldEvent);
			}

			employeeLogEldEventList.setEvents(employeeLogEldEventArrayList);

			return employeeLogEldEventList;
		}
	}

	/**
	 * Static and given the format for EventDateTime and AnnotationDateTime: gson builds it with
	 * DateFormats.standard and eventArrayGson with DateFormats.EVENT_DATE_FORMAT. GpsTimestamp
	 * always uses DateFormats.GPS_TIMESTAMP.
	 */
	public static class EmployeeLogEldEventDeserializer implements JsonDeserializer<EmployeeLogEldEvent> {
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
			employeeEvent.setAccumulatedVehicleFromMiles(accumulatedVehicleMiles, true);

			String diagnosticCode = getString(cur, "DiagnosticCode");
			employeeEvent.setDiagnosticCode(diagnosticCode);

			Float distance = getFloatObject(cur, "Distance", null);
			employeeEvent.setDistanceFromMiles(distance);

			// Read here but not by the unidentified-event reader.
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

			// Uses the injected format, so the same JSON text can parse differently under gson and
			// eventArrayGson.
			Date eventDateTime = parseDate(cur, "EventDateTime", dateFormat);
			employeeEvent.setEventDateTime(eventDateTime);

			EventRecordOrigin er = EventRecordOrigin.fromValue(getIntegerObject(cur, "EventRecordOrigin", null));
			employeeEvent.setEventRecordOrigin(er);

			EventStatus esEnum = EventStatus.fromValue(getIntegerObject(cur, "EventRecordStatus", null));
			employeeEvent.setEventRecordStatus(esEnum);

			int eventSequenceIdNumber = getInt(cur, "EventSequenceIdNumber", -2);
			employeeEvent.setEventSequenceIDNumber(eventSequenceIdNumber);

			EventType evtEnumFromInt = EventType.fromValue(getInt(cur, "EventType", 1));
			employeeEvent.setEventType(evtEnumFromInt);

			int logKey = getInt(cur, "LogKey", -1);
			employeeEvent.setLogKey(logKey);

			String logRemark = getString(cur, "LogRemark");
			employeeEvent.setLogRemark(logRemark);

			String odometerString = getString(cur, "Odometer");
			float odometer;
			// Same odometer rule as the unidentified reader: the text is parsed and an empty
			// string is skipped.
			if (odometerString != null && odometerString.length() > 0) {
				odometer = Float.parseFloat(odometerString);
				employeeEvent.setOdometerFromMiles(odometer);
			}

			boolean originalEvent = getBoolean(cur, "OriginalEvent", false);
			employeeEvent.setOriginalEvent(originalEvent);

			boolean reassignEvent = getBoolean(cur, "ReassignEvent", false);
			employeeEvent.setReassignEvent(reassignEvent);

			// A missing RuleSetId gives RulesetType(0), never null.
			RulesetType ruleSetId = (RulesetType) getTypedValue(cur, "RuleSetId", RulesetType.class);
			employeeEvent.setRuleSet(ruleSetId);

			String shipmentInfo = getString(cur, "ShipmentInfo");
			employeeEvent.setShipmentInfo(shipmentInfo);

			String tractorNumber = getString(cur, "TractorNumber");
			employeeEvent.setTractorNumberChecked(tractorNumber, true);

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
			employeeEvent.setDriversLocationDescription(getString(cur, "DriverLocationDescription"));

			Float distanceSinceLastCoordinates = getFloatObject(cur, "DistanceSinceLastCoordinates", null);

			boolean isGpsAtReducedPrecision = getBoolean(cur, "IsGpsAtReducedPrecision",false);
			Double latitude = getDoubleObject(cur, "Latitude",null);
			Double longitude = getDoubleObject(cur, "Longitude",null);
			// GPS timestamps use DateFormats.GPS_TIMESTAMP regardless of the injected format.
			Date gpsTimestamp = parseDate(cur, "GpsTimestamp", DateFormats.GPS_TIMESTAMP);

            MandateGpsLocation.GpsLocationBuilder gpsLocationBuilder = new MandateGpsLocation.GpsLocationBuilder();
            gpsLocationBuilder.distance = distanceSinceLastCoordinates;
            gpsLocationBuilder.reducedPrecision = isGpsAtReducedPrecision;
            gpsLocationBuilder.latitude = latitude;
            gpsLocationBuilder.longitude = longitude;
            gpsLocationBuilder.timestamp = gpsTimestamp;
            MandateGpsLocation gpsLocation = gpsLocationBuilder.build();
			employeeEvent.setMandateGpsLocation(gpsLocation);

			String geolocation = getString(cur, "Geolocation");
			employeeEvent.setGeolocation(geolocation);

			Integer editDuration = getIntegerObject(cur, "EditDuration", null);
			employeeEvent.setEditDurationSeconds(editDuration);

			String mpaId = getString(cur, "MotionPictureAuthorityId");
			employeeEvent.setMotionPictureAuthorityId(mpaId);

			String mppi = getString(cur, "MotionPictureProductionId");
			employeeEvent.setMotionPictureProductionId(mppi);

			String newServerEventRecordId = getString(cur, "Id");
			employeeEvent.setEmployeeLogEldEventId(newServerEventRecordId);

			String clusterId = getString(cur, "RelatedEventId");
			employeeEvent.setRelatedEventId(clusterId);

			long encompassClusterPk = getLong(cur, "EncompassClusterPK");
			employeeEvent.setEncompassClusterPK(encompassClusterPk);

			long relatedEncompassClusterPk = getLong(cur, "RelatedEventEncompassClusterPK");
			employeeEvent.setRelatedEncompassClusterPK(relatedEncompassClusterPk);

			Date annotationDateTime = parseDate(cur, "AnnotationDateTime", dateFormat);
			employeeEvent.setAnnotationDateTime(annotationDateTime);

			// The kilometre fields are applied after the mile-based setters and only when present,
			// so when both units arrive the kilometre value is set last; when absent, whatever the
			// mile setters produced is left alone.
			Float distanceKilometers = getFloatObject(cur, "DistanceKilometers", null);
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
			if (employeeEvent.getEventSequenceIDNumber() == -2 && employeeEvent.isSequenceIdRequired())
				employeeEvent.setSequenceIdValid(false);
			else
				employeeEvent.setSequenceIdValid(true);

			// By now the validity flag is false only when no sequence id was sent and
			// isSequenceIdRequired() is true; every other event is marked valid.
			return employeeEvent;
		}
	}

	/**
	 * Builds a full log: scalar fields first, then the related unidentified events, the log's own
	 * events, team drivers and EOBR failures. EldEventList, TeamDriverList and EobrFailureList
	 * must be present as objects holding their arrays; RelatedUnidentifiedEventList may be
	 * missing.
	 */
	public class EmployeeLogDeserializer implements JsonDeserializer<EmployeeLog> {

		@Override
		public EmployeeLog deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			EmployeeLog employeeLog = new EmployeeLog();

			JsonObject cur = json.getAsJsonObject();
			employeeLog.setEmployeeId(getString(cur, "EmployeeId"));
			// LogDate and the mobile and weekly-reset timestamps are all read with
			// DateFormats.LOG_TIMESTAMP.
			employeeLog.setLogDate(parseDate(cur, "LogDate", DateFormats.LOG_TIMESTAMP));
			// Missing numbers and flags keep the values a new EmployeeLog already holds.
			employeeLog.setTotalLogDistanceInMiles(getFloat(cur, "TotalLogDistance", employeeLog.getTotalDistanceMiles()));
			employeeLog.setHasReturnedToLocation(getBoolean(cur, "HasReturnedToLocation", employeeLog.hasReturnedToLocation()));
			// The coded fields go through getTypedValue, so a missing DriverType, Ruleset or
			// Timezone still gives an object with value 0 and EmployeeLogSerializer's .value calls
			// succeed.
			employeeLog.setDriverType((DriverType) getTypedValue(cur, "DriverType",DriverType.class));
			employeeLog.setRuleset((RulesetType) getTypedValue(cur, "Ruleset",RulesetType.class));
			employeeLog.setTimezone((TimeZoneHolder) getTypedValue(cur, "Timezone",TimeZoneHolder.class));
			employeeLog.setMobileStartTimestamp(parseDate(cur, "MobileStartTimestamp", DateFormats.LOG_TIMESTAMP));
			employeeLog.setMobileEndTimestamp(parseDate(cur, "MobileEndTimestamp", DateFormats.LOG_TIMESTAMP));
			employeeLog.setMobileRecordedDistance(getFloat(cur, "MobileRecordedDistance", employeeLog.getMobileRecordedDistance()));
			employeeLog.setMobileEobrIdentifier(getString(cur, "MobileEobrIdentifier"));
			employeeLog.setShortHaulExceptionUsed(getBoolean(cur, "IsShortHaulExceptionUsed", employeeLog.isShortHaulExceptionUsed()));
			employeeLog.setHaulingExplosives(getBoolean(cur, "IsHaulingExplosives", employeeLog.isHaulingExplosives()));
			employeeLog.setCanadaDeferralType((CddDeferral) getTypedValue(cur, "CanadaDeferralType", CddDeferral.class));
			employeeLog.setWeeklyResetStartTimestamp(parseDate(cur, "WeeklyResetStartTimestamp", DateFormats.LOG_TIMESTAMP));
			employeeLog.setWeeklyResetUsed(getBoolean(cur, "IsWeeklyResetUsed", employeeLog.isWeeklyResetUsed()));
			employeeLog.setWeeklyResetUsedOverridden(getBoolean(cur, "IsWeeklyResetUsedOverridden", employeeLog.isWeeklyResetUsedOverridden()));
			employeeLog.setOperatesSpecificVehiclesForOilfield(getBoolean(cur, "IsOperatesSpecificVehiclesForOilField", employeeLog.isOperatesSpecificVehiclesForOilfield()));
			employeeLog.setExemptLogType((ExemptLogType) getTypedValue(cur, "ExemptLogType", ExemptLogType.class));
			employeeLog.setNonCDLShortHaulExceptionUsed(getBoolean(cur, "IsNonCDLShortHaulExceptionUsed",employeeLog.isNonCDLShortHaulExceptionUsed()));
			employeeLog.setExemptFrom30MinBreakRequirement(getBoolean(cur, "IsExemptFrom30MinBreakRequirement", employeeLog.isExemptFrom30MinBreakRequirement()));
			employeeLog.setCertified(getBoolean(cur, "IsCertified",employeeLog.isCertified()));
			employeeLog.setExemptFromELDUse(getBoolean(cur, "IsExemptFromELDUse", employeeLog.isExemptFromELDUse()));
			employeeLog.setEldIdentifier(getString(cur, "ELDIdentifier"));

			// Deserialize the Employee's related unidentified EmployeeLogEldEventList
			employeeLog.setRelatedUnidentifiedEventList(new EmployeeLogEldEventList());

			// Build a JsonArray and process each object into a EmployeeLogEldEvent
			JsonObject loUnidentifiedEvents = cur.getAsJsonObject("RelatedUnidentifiedEventList");
			// A missing list becomes an empty object, so children below is null and the loop is
			// skipped.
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
					// Every related event is re-keyed to log key -1 and marked SUBMITTED before
					// being added, whatever the JSON said.
					employeeLogEldEvent.setLogKey(-1);
					employeeLogEldEvent.setUnidentifiedEventStatus(UnidentifiedEventStatus.SUBMITTED);
					// Whether two entries count as duplicates is decided by EmployeeLogEldEvent's
					// equals and hashCode; the resulting list follows the set's order, not the
					// array's.
					employeeLogEldEventHashset.add(employeeLogEldEvent);
				}
			}

			// Load the hashset into an array list and load them into the related unidentified event list.
			ArrayList<EmployeeLogEldEvent> employeeLogEldEventArrayList = new ArrayList<>(employeeLogEldEventHashset);
			// The related list always gets a list, empty when nothing was sent.
			employeeLog.getRelatedUnidentifiedEventList().setEvents(employeeLogEldEventArrayList);

			// Deserialize the Employee's EmployeeLogEldEventList and add each EmployeeLogEldEvent
			employeeLog.setEldEventList(new EmployeeLogEldEventList());

			// Build a JsonArray and process each object into a EmployeeLogEldEvent
			children = cur.getAsJsonObject("EldEventList").getAsJsonArray("EldEvents");
			employeeLogEldEventArrayList = new ArrayList<>();

			// The log's own events keep their log keys and are not de-duplicated, unlike the
			// related unidentified events.
			if (children.size() > 0)
			{
				for (JsonElement currentJsonElement : children) {
					EmployeeLogEldEvent employeeLogEldEvent = gson.fromJson(currentJsonElement, EmployeeLogEldEvent.class);
					employeeLogEldEventArrayList.add(employeeLogEldEvent);
				}
			}

			// replaceEvents is used here rather than setEvents on the EmployeeLogEldEventList
			// created above.
			employeeLog.replaceEvents(employeeLogEldEventArrayList);

			// load teamdriverlist
			children = cur.getAsJsonObject("TeamDriverList").getAsJsonArray("TeamDrivers");
			// Team drivers are set only when the array is non-empty, so an empty array leaves the
			// log's default list in place.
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
			if (children.size() > 0){
				ArrayList<FailureReport> eobrFailureList = new ArrayList<>();

				for (int i = 0; i < children.size(); i++) {
					FailureReport fr = gson.fromJson(children.get(i), FailureReport.class);
					// add(i, fr) with i equal to the current size simply appends, keeping the JSON
					// order.
					eobrFailureList.add(i, fr);
				}
				employeeLog.setEobrFailureList(eobrFailureList);
			}

			return employeeLog;
		}
	}

	/**
	 * Expects {"EmployeeLogs": [...]}, the wrapper EmployeeLogArraySerializer writes, not a bare
	 * array; each log goes through EmployeeLogDeserializer.
	 */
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

	/**
	 * Expects {"EncompassUsers": [...]}; a bare array would fail on getAsJsonObject.
	 */
	public class KMBEncompassUserArrayDeserializer implements JsonDeserializer<KMBEncompassUser[]> {
		@Override
		public KMBEncompassUser[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			JsonArray cur = json.getAsJsonObject().getAsJsonArray("EncompassUsers");
			KMBEncompassUser[] users = new KMBEncompassUser[cur.size()];
			for (int i = 0; i < cur.size(); i++) {
				KMBEncompassUser user = gson.fromJson(cur.get(i), KMBEncompassUser.class);
				users[i] = user;
			}
			return users;
		}
	}
  /**
   * Gson instance that serializes EobrErrorEvent objects.
   */
  public final Gson errorEventGson = new GsonBuilder().registerTypeAdapter(EobrErrorEvent.class, new EobrErrorEventSerializer())
    .create();

  // ------------------------------------------------------------------------
  // Custom serializer classes for the business objects.
  // ------------------------------------------------------------------------

  /**
   * Handles custom serialization for the FailureReport business object.
   */
  public static class FailureReportSerializer implements JsonSerializer<FailureReport>
  {
    /**
     * getCategory() must be non-null. Times are Joda values converted with toDate() and formatted
     * with DateFormats.dateTimeFormat; a missing one is an empty string.
     */
    @Override
    public final JsonElement serialize(final FailureReport source, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      object.addProperty("Category", source.getCategory().value);
      if (source.getStartTime() == null)
      {
        object.addProperty("StartTime", "");
      }
      else
      {
        object.addProperty("StartTime", DateFormats.dateTimeFormat.format(source.getStartTime().toDate()));
      }
      if (source.getStopTime() == null)
      {
        object.addProperty("StopTime", "");
      }
      else
      {
        object.addProperty("StopTime", DateFormats.dateTimeFormat.format(source.getStopTime().toDate()));
      }
      object.addProperty("Message", source.getMessage());
      return object;
    }

    /**
     * Private, so instances are only created inside JsonHelper.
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
    /**
     * Wraps the reports as {"FailureReports": [...]}, the shape EmployeeLogDeserializer reads from
     * EobrFailureList. A null array gives {} with no key.
     */
    @Override
    public final JsonElement serialize(final FailureReport[] failures, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      if (failures != null)
      {
        JsonArray array = new JsonArray();
        for (FailureReport failure : failures)
        {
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
    /**
     * Missing times become empty strings, which TeamDriverDeserializer's parseDate turns back into
     * null when the formatter rejects them.
     */
    @Override
    public final JsonElement serialize(final TeamDriver source, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      if (source.getStartTime() == null)
      {
        object.addProperty("StartTime", "");
      }
      else
      {
        object.addProperty("StartTime", DateFormats.dateTimeFormat.format(source.getStartTime()));
      }
      if (source.getEndTime() == null)
      {
        object.addProperty("EndTime", "");
      }
      else
      {
        object.addProperty("EndTime", DateFormats.dateTimeFormat.format(source.getEndTime()));
      }
      object.addProperty("EmployeeCode", source.getEmployeeCode());
      object.addProperty("EmployeeId", source.getEmployeeId());
      object.addProperty("DisplayName", source.getDisplayName());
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
    /**
     * Writes {"TeamDrivers": [...]}, the shape EmployeeLogDeserializer reads from TeamDriverList;
     * a null array gives {}.
     */
    @Override
    public final JsonElement serialize(final TeamDriver[] teamDrivers, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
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
    /**
     * GpsInfo is omitted when null, which LocationDeserializer treats as absent; the odometers are
     * always written.
     */
    @Override
    public final JsonElement serialize(final Location source, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      object.addProperty("Name", source.getName());
      object.addProperty("OdometerReading", source.getOdometerReading());
      object.addProperty("EndOdometerReading", source.getEndOdometerReading());
      if (source.getGpsInfo() != null)
      {
        object.add("GpsInfo", gson.toJsonTree(source.getGpsInfo(), GpsLocation.class));
      }
      return object;
    }
  }

  public class EmployeeLogEldEventSerializer implements JsonSerializer<EmployeeLogEldEvent>
  {
    /**
     * Writes every event field into one flat object. getEventType(), getRuleSet() and
     * getEventDateTime() must be non-null; null boxed numbers are written as JSON null.
     */
    @Override
    public final JsonElement serialize(final EmployeeLogEldEvent eldEvent, final Type type,
      final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();

      object.addProperty("DriverOriginatorUserId", eldEvent.getDriverOriginatorUserId());
      object.addProperty("EncompassOriginatorUserId", eldEvent.getEncompassOriginatorUserId());
      object.addProperty("UnidentifiedUserId", eldEvent.getUnidentifiedUserId());
      object.addProperty("EobrSerialNumber", eldEvent.getEobrSerialNumber());
      object.addProperty("EventSequenceIdNumber", eldEvent.getEventSequenceIDNumber());
      object.addProperty("EventRecordStatus", eldEvent.getEventRecordStatusCode());
      object.addProperty("EventRecordOrigin", eldEvent.getEventRecordOriginCode());
      // EventType is written as .value here, while the hours, zone, cycle and deferral serializers
      // write .code.
      object.addProperty("EventType", eldEvent.getEventType().value);
      object.addProperty("EventCode", eldEvent.getEventCode());
      object.addProperty("TractorNumber", eldEvent.getTractorNumber());
      object.addProperty("VehiclePlate", eldEvent.getVehiclePlate());
      object.addProperty("TrailerNumber", eldEvent.getTrailerNumber());
      object.addProperty("ShipmentInfo", eldEvent.getShipmentInfo());
      object.addProperty("TrailerPlate", eldEvent.getTrailerPlate());
      // RuleSetId is the key both event deserializers read back through getTypedValue.
      object.addProperty("RuleSetId", eldEvent.getRuleSet().value);
      object.addProperty("AccumulatedVehicleMiles", eldEvent.getAccumulatedVehicleMiles() == null ? null : eldEvent.getAccumulatedVehicleMiles());
      object.addProperty("DiagnosticCode", eldEvent.getDiagnosticCode());
      object.addProperty("Distance", eldEvent.getDistanceMiles() == null ? null : eldEvent.getDistanceMiles());
      object.addProperty("DistanceSinceLastCoordinates", eldEvent.getDistanceSinceLastCoordinates());
      object.addProperty("DriverDataDiagnosticEventIndicatorStatus", eldEvent.isDriverDataDiagnosticEventIndicatorStatus());
      object.addProperty("DriverLocationDescription", eldEvent.getDriversLocationDescription());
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
      // Odometer is rounded to whole miles, so 123.5 goes out as 124 and fractions are lost on a
      // round trip.
      object.addProperty("Odometer", (eldEvent.getOdometerMiles() == null)? null: Math.round(eldEvent.getOdometerMiles()));
      object.addProperty("OriginalEvent", eldEvent.isOriginalEvent());
      object.addProperty("ReassignEvent", eldEvent.isReassignEvent());
      object.addProperty("MotionPictureAuthorityId", eldEvent.getMotionPictureAuthorityId());
      object.addProperty("MotionPictureProductionId", eldEvent.getMotionPictureProductionId());
      
      // The kilometre values and both KMB primary keys are sent alongside the mile values.
      object.addProperty("AccumulatedVehicleKilometers", eldEvent.getAccumulatedVehicleKilometers());
      object.addProperty("OdometerKilometers", eldEvent.getOdometerKilometers());
      object.addProperty("DistanceKilometers", eldEvent.getDistanceKilometers());      
      object.addProperty("RelatedEventKmbPrimaryKey", eldEvent.getRelatedKmbPK());
      object.addProperty("KmbPrimaryKey", eldEvent.getPrimaryKey());  

      // EventDateTime has no null check.
      object.addProperty("EventDateTime", DateFormats.dateTimeFormat.format(eldEvent.getEventDateTime()));

      Date gpsTimestamp = eldEvent.getGpsTimestamp();
      if (gpsTimestamp == null) 
      {
        // A missing GPS time uses the same fixed placeholder string as GpsLocationSerializer.
        object.addProperty("GpsTimestamp", "0001-01-01T00:00:00");
      }
      else
      {
        object.addProperty("GpsTimestamp", DateFormats.dateTimeFormat.format(gpsTimestamp));
      }

      object.addProperty("EditDuration", eldEvent.getEditDurationSeconds());
      object.addProperty("EncompassClusterPK", eldEvent.getEncompassClusterPK());
      // IsUnidentifiedEvent is taken from isUnassignedUnidentifiedEvent().
      object.addProperty("IsUnidentifiedEvent", eldEvent.isUnassignedUnidentifiedEvent());
      object.addProperty("UnidentifiedEventConfidenceLevel", eldEvent.getUnidentifiedEventConfidenceLevel());
      object.addProperty("UnidentifiedEventSuggestedDriver", eldEvent.getUnidentifiedEventSuggestedDriver());
      object.addProperty("Id", eldEvent.getEmployeeLogEldEventId());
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
   * Produces {"EldEvents": [...]}, the shape both list deserializers read; getEldEvents() must be
   * non-null.
   */
  public class EmployeeLogEldEventListSerializer implements JsonSerializer<EmployeeLogEldEventList>
  {
    @Override
    public final JsonElement serialize(final EmployeeLogEldEventList eldEventList, final Type type,
      final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      EmployeeLogEldEvent[] events = eldEventList.getEldEvents().toArray(new EmployeeLogEldEvent[0]);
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
    /**
     * Writes summary and flag fields, then the nested lists. DriverType, Timezone,
     * CanadaDeferralType, ExemptLogType and the effective ruleset must be non-null, since their
     * .value is read.
     */
    @Override
    public final JsonElement serialize(final EmployeeLog log, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();

      object.addProperty("EmployeeId", log.getEmployeeId());
      if (log.getLogDate() == null)
      {
        object.addProperty("LogDate", "");
      }
      else
      {
        // LogDate uses DateFormats.dateFormat, while the other timestamps use
        // DateFormats.dateTime.
        object.addProperty("LogDate", DateFormats.dateFormat.format(log.getLogDate()));
      }
      object.addProperty("TotalLogDistance", log.getTotalDistanceMiles());
      object.addProperty("HasReturnedToLocation", log.hasReturnedToLocation());
      object.addProperty("DriverType", log.getDriverType().value);
      // Ruleset is taken from getEffectiveRuleset(), not the stored ruleset.
      object.addProperty("Ruleset", log.getEffectiveRuleset().value);
      object.addProperty("Timezone", log.getTimezone().value);
      if (log.getMobileStartTimestamp() == null)
      {
        object.addProperty("MobileStartTimestamp", "");
      }
      else
      {
        object.addProperty("MobileStartTimestamp", DateFormats.dateTime.format(log.getMobileStartTimestamp()));
      }
      if (log.getMobileEndTimestamp() == null)
      {
        object.addProperty("MobileEndTimestamp", "");
      }
      else
      {
        object.addProperty("MobileEndTimestamp", DateFormats.dateTime.format(log.getMobileEndTimestamp()));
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
        object.addProperty("WeeklyResetStartTimestamp", DateFormats.dateTime.format(log.getWeeklyResetStartTimestamp()));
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
      // EldEventList is always present in the output, as an empty list object when there are no
      // events; EmployeeLogDeserializer requires that key.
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
      // RelatedUnidentifiedEventList is left out when empty or null; the deserializer accepts its
      // absence.
      if (relatedUnidentifiedEventList.getEldEvents() != null && 
        relatedUnidentifiedEventList.getEldEvents().size() > 0)
      {
        object.add("RelatedUnidentifiedEventList",
          gson.toJsonTree(relatedUnidentifiedEventList, EmployeeLogEldEventList.class));
      }

      // getTeamDriverList() must be non-null; the array goes through TeamDriverArraySerializer and
      // so is wrapped as {"TeamDrivers": [...]}.
      TeamDriver[] teamDriverList = log.getTeamDriverList().toArray(new TeamDriver[0]);
      object.add("TeamDriverList",
        gson.toJsonTree(teamDriverList, TeamDriver[].class));

      // TimeSyncFailureList is always sent as an empty wrapper, {"FailureReports": []}.
      FailureReport[] timeSyncFailureList = new FailureReport[0];
      object.add("TimeSyncFailureList", gson.toJsonTree(timeSyncFailureList,
        FailureReport[].class));

      // getEobrFailureList() must be non-null; it is wrapped the same way.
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
    /**
     * Writes {"EmployeeLogs": [...]}, the shape EmployeeLogListDeserializer reads; a null array
     * gives {}.
     */
    @Override
    public final JsonElement serialize(final EmployeeLog[] logs, final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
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
    /**
     * Reads a bare array of toggles through gson and FeatureToggleDeserializer.
     */
    @Override
    public final FeatureToggle[] deserialize(final JsonElement element, final Type type,
      final JsonDeserializationContext context)
    {
      JsonArray array = element.getAsJsonArray();
      FeatureToggle[] featureToggles = new FeatureToggle[array.size()];
      for (int i = 0; i < featureToggles.length; i++)
      {
        JsonElement featureToggleElement = array.get(i);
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
    /**
     * Sends only the toggle's name and state.
     */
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
    /**
     * Reads name and state; nothing else is kept.
     */
    @Override
    public final FeatureToggle deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
    {
      FeatureToggle toggle = new FeatureToggle();
      JsonObject object = element.getAsJsonObject();

      toggle.setName(getString(object, "Name"));
      // State falls back to the fresh toggle's own value when missing.
      toggle.setState(getBoolean(object, "State", toggle.isState()));
      return toggle;
    }
  }

  /**
   * Responsible for deserializing an array of MotionPictureProduction business objects from JSON.
   */
  public class MotionPictureProductionArrayDeserializer implements JsonDeserializer<MotionPictureProduction[]>
  {
    /**
     * Reads a bare array of productions through gson.
     */
    @Override
    public final MotionPictureProduction[] deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
    {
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

    /**
     * Writes all production fields, including CompanyKey.
     */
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

    private MotionPictureProductionSerializer()
    {
    }

  }
    
  /**
   * Handles custom deserialization for the MotionPictureProduction business object.
   */
  public static class MotionPictureProductionDeserializer implements JsonDeserializer<MotionPictureProduction>
  {
    /**
     * Reads a production; missing text is null.
     */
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
      // CompanyKey is always reset to 0; the key the serializer writes is not read back.
      production.setCompanyKey(0);
      production.setActive(getBoolean(object, "IsActive", production.isActive()));
        
      return production;
    }

    private MotionPictureProductionDeserializer()
    {
    }
  }

  /**
   * Responsible for deserializing an array of MotionPictureAuthority business objects from JSON.
   */
  public class MotionPictureAuthorityArrayDeserializer implements JsonDeserializer<MotionPictureAuthority[]>
  {
    /**
     * Reads a bare array of authorities through gson.
     */
    @Override
    public final MotionPictureAuthority[] deserialize(final JsonElement element, final Type type,
      final JsonDeserializationContext context)
    {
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
    /**
     * Writes all authority fields, with the DOT number under "DOTNumber".
     */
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
    /**
     * Both single events go through gson's EmployeeLogEldEventSerializer, so each needs a non-null
     * event type, rule set and event time.
     */
    @Override
    public final JsonElement serialize(final DrivingEventReassignmentMapping mapping, 
      final Type type, final JsonSerializationContext context)
    {
      JsonObject object = new JsonObject();
      object.add("EldEvent", gson.toJsonTree(mapping.getEldEvent(), 
        EmployeeLogEldEvent.class));

      object.addProperty("DriverToAssignEventTo", mapping.getAssignToDriverEmployeeId());
      object.addProperty("EventComment", mapping.getEventComment());
      object.add("OriginalEndingEvent", gson.toJsonTree(mapping.getOriginalEndingEvent(), 
        EmployeeLogEldEvent.class));

      EmployeeLogEldEvent[] events = mapping.getIntermediateEvents();
      // A null intermediate array is sent as [] rather than null.
      object.add("IntermediateEvents", 
        (events == null) 
          ? gson.toJsonTree(new EmployeeLogEldEvent[0], EmployeeLogEldEvent[].class) 
          : gson.toJsonTree(events, EmployeeLogEldEvent[].class));

      return object;
    }
  }


    //endregion

    //region JsonDeserializers

    public class MotionPictureAuthorityDeserializer implements JsonDeserializer<MotionPictureAuthority> {

        /**
         * Reads an authority; missing text is null and IsActive keeps the fresh object's value.
         */
        @Override
        public MotionPictureAuthority deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {

            MotionPictureAuthority motionPictureAuthority = new MotionPictureAuthority();
            JsonObject jsonObject = json.getAsJsonObject();

            motionPictureAuthority.setMotionPictureAuthorityId(JsonHelper.getString(jsonObject, "MotionPictureAuthorityId"));
            motionPictureAuthority.setName(JsonHelper.getString(jsonObject, "Name"));
            motionPictureAuthority.setAddressLine1(JsonHelper.getString(jsonObject, "AddressLine1"));
            motionPictureAuthority.setAddressLine2(JsonHelper.getString(jsonObject, "AddressLine2"));
            motionPictureAuthority.setCity(JsonHelper.getString(jsonObject, "City"));
            motionPictureAuthority.setState(JsonHelper.getString(jsonObject, "State"));
            motionPictureAuthority.setZipCode(JsonHelper.getString(jsonObject, "ZipCode"));
            motionPictureAuthority.setBusinessHours(JsonHelper.getString(jsonObject, "BusinessHours"));
            motionPictureAuthority.setDOTNumber(JsonHelper.getString(jsonObject, "DOTNumber"));
            // ClientAppId is always set to 0, whatever the JSON holds.
            motionPictureAuthority.setClientAppId(0);
            motionPictureAuthority.setIsActive(JsonHelper.getBoolean(jsonObject, "IsActive", motionPictureAuthority.getIsActive()));

            return motionPictureAuthority;
        }
    }

    /**
     * Reads one period and builds its start and stop locations from flat latitude and longitude
     * keys.
     */
    public class UnassignedDrivingPeriodDeserializer implements JsonDeserializer<UnassignedDrivingPeriod> {

        @Override
        public UnassignedDrivingPeriod deserialize(JsonElement json, Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {
            UnassignedDrivingPeriod unassignedDrivingPeriod = new UnassignedDrivingPeriod();
            JsonObject jsonObject = json.getAsJsonObject();

            unassignedDrivingPeriod.setEobrIdentifier(JsonHelper.getString(jsonObject, "EobrIdentifier"));
            unassignedDrivingPeriod.setKMBEobrDeviceId(JsonHelper.getString(jsonObject, "KMBEobrDeviceId"));
            // Both times use DateFormats.eldFormatter; missing or bad text gives null.
            Date startTime = JsonHelper.parseDate(jsonObject, "StartTime", DateFormats.eldFormatter);
            Date stopTime = JsonHelper.parseDate(jsonObject, "StopTime", DateFormats.eldFormatter);

            unassignedDrivingPeriod.setStartTime(startTime);
            unassignedDrivingPeriod.setStopTime(stopTime);
            unassignedDrivingPeriod.setDrivingDistance(JsonHelper.getFloat(jsonObject, "DrivingDistance", 0));

            float startLat = JsonHelper.getFloat(jsonObject, "StartLatitudeDegrees", 0);
            float startLon = JsonHelper.getFloat(jsonObject, "StartLongitudeDegrees", 0);
            // Each end's GpsLocation reuses that end's time, so a missing time gives a location
            // with a null timestamp; coordinates default to 0.
            GpsLocation startLocation = new GpsLocation(startTime, startLat, startLon);
            unassignedDrivingPeriod.setStartLocation(startLocation);

            float endLat = JsonHelper.getFloat(jsonObject, "StopLatitudeDegrees", 0);
            float endLon = JsonHelper.getFloat(jsonObject, "StopLongitudeDegrees", 0);
            GpsLocation stopLocation = new GpsLocation(stopTime, endLat, endLon);
            unassignedDrivingPeriod.setStopLocation(stopLocation);

            unassignedDrivingPeriod.setId(JsonHelper.getString(jsonObject, "Id"));

            // if there is an EmployeeLogId, mark as claimed
            String assignedLogId = JsonHelper.getString(jsonObject, "EmployeeLogId");
            // An EmployeeLogId that is "" or null leaves the period unclaimed; any non-empty id
            // marks it claimed.
            boolean claimed = assignedLogId != null && !assignedLogId.isEmpty();
            unassignedDrivingPeriod.setIsClaimed(claimed);

            return unassignedDrivingPeriod;
        }
    }

    /**
     * Reads a bare array of periods through gson and UnassignedDrivingPeriodDeserializer.
     */
    public class UnassignedDrivingPeriodArrayDeserializer implements JsonDeserializer<UnassignedDrivingPeriod[]> {

        @Override
        public UnassignedDrivingPeriod[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonArray jsonArray = json.getAsJsonArray();
            UnassignedDrivingPeriod[] returnArray = new UnassignedDrivingPeriod[jsonArray.size()];

            for (int i = 0; i < returnArray.length; i++) {
                JsonElement element = jsonArray.get(i);
                returnArray[i] = gson.fromJson(element, UnassignedDrivingPeriod.class);
            }

            return returnArray;
        }
    }

    /**
     * Reads an id and a claimable flag that defaults to false.
     */
    public class KMBUnassignedPeriodIsClaimableDeserializer implements JsonDeserializer<KMBUnassignedPeriodIsClaimable>
    {
        @Override
        public KMBUnassignedPeriodIsClaimable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            KMBUnassignedPeriodIsClaimable unassignedPeriod = new KMBUnassignedPeriodIsClaimable();

            unassignedPeriod.setId(JsonHelper.getString(jsonObject, "Id"));
            unassignedPeriod.setIsClaimable(JsonHelper.getBoolean(jsonObject, "IsClaimable", false));

            return unassignedPeriod;
        }
    }

    /**
     * Generic-looking array reader whose element class is fixed in its constructor.
     */
    public class GenericArrayDeserializer<T> implements JsonDeserializer<T[]> {
        public final Class elementClass;

        public GenericArrayDeserializer()
        {
            // The element class is set here whatever T is, so this reader only fits
            // KMBUnassignedPeriodIsClaimable arrays, the one type it is registered for.
            elementClass = KMBUnassignedPeriodIsClaimable.class;
        }

        @Override
        public T[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonArray jsonArray = json.getAsJsonArray();

            // Array.newInstance builds an array whose runtime type matches elementClass, so the
            // unchecked cast to T[] holds for that type.
            T[] returnArray = (T[]) Array.newInstance(elementClass, jsonArray.size());

            for (int i = 0; i < returnArray.length; i++) {
                JsonElement element = jsonArray.get(i);
                returnArray[i] = (T) gson.fromJson(element, elementClass);
            }


            return returnArray;
        }
    }

    /**
     * Writes {"List": [...]} from getList(); a null list gives {}, and any exception is swallowed,
     * giving {} as well.
     */
    public class ListProxySerializer<T extends ListProxy> implements JsonSerializer<T> {

        @Override
        public JsonElement serialize(T theWorker, Type typeOfSrc, JsonSerializationContext context) {
            T listProxy = theWorker;
            JsonObject jsonObject = new JsonObject();

            try {
                Object[] theList = listProxy.getList();

                if (theList != null)  {
                    // The array's runtime class picks the element adapter, so a typed array uses
                    // that type's registered serializer.
                    JsonElement jsonArray = gson.toJsonTree(theList, theList.getClass());
                    jsonObject.add("List", jsonArray);
                }
            }
            catch (Exception ex) {
                // on failure the object is written without a list
            }

            return jsonObject;
        }
    }

    /**
     * Every field missing from the JSON keeps the default of a new CompanyConfigSettings, since
     * each getter is passed as the fallback.
     */
    public class CompanyConfigSettingsDeserializer implements JsonDeserializer<CompanyConfigSettings> {

        @Override
        public CompanyConfigSettings deserialize(JsonElement json, Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {
            CompanyConfigSettings companyConfigSettings = new CompanyConfigSettings();
            JsonObject jsonObject = json.getAsJsonObject();

            companyConfigSettings.setDmoCompanyName(JsonHelper.getString(jsonObject, "DmoCompanyName"));
            companyConfigSettings.setDmoCompanyId(JsonHelper.getString(jsonObject, "DmoCompanyId"));
            companyConfigSettings.setDmoUsername(JsonHelper.getString(jsonObject, "DmoUsername"));
            companyConfigSettings.setDmoPasswordEncrypt(JsonHelper.getString(jsonObject, "DmoPasswordEncrypt"));
            companyConfigSettings.setDailyLogStartTime(JsonHelper.getString(jsonObject, "DailyLogStartTime"));
            companyConfigSettings.setLogPurgeDayCount(JsonHelper.getIntegerObject(jsonObject, "LogPurgeDayCount", companyConfigSettings.getLogPurgeDayCount()));
            // A missing EobrCommunicationMode becomes mode 0 rather than null.
            companyConfigSettings.setEobrCommunicationMode((EobrCommunicationMode) JsonHelper.getTypedValue(jsonObject, "EobrCommunicationMode", EobrCommunicationMode.class));
            companyConfigSettings.setEobrSleepModeMinutes(JsonHelper.getIntegerObject(jsonObject, "EobrSleepModeMinutes", companyConfigSettings.getEobrSleepModeMinutes()));
            companyConfigSettings.setEobrDataCollectionRateSeconds(JsonHelper.getIntegerObject(jsonObject, "EobrDataCollectionRateSeconds", companyConfigSettings.getEobrDataCollectionRateSeconds()));
            companyConfigSettings.setAllowDriversCompleteDVIR(JsonHelper.getBoolean(jsonObject, "AllowDriversCompleteDVIR", companyConfigSettings.getAllowDriversCompleteDVIR()));
            companyConfigSettings.setGeneratePreTripDVIRWithDefectAlert(JsonHelper.getBoolean(jsonObject, "GeneratePreTripDVIRWithDefectAlert", companyConfigSettings.getGeneratePreTripDVIRWithDefectAlert()));
            companyConfigSettings.setActivationCode(JsonHelper.getString(jsonObject, "ActivationCode"));
            companyConfigSettings.setDriverStartDistance(JsonHelper.getFloatObject(jsonObject, "DriverStartDistance", companyConfigSettings.getDriverStartDistance()));
            companyConfigSettings.setDriverStopMinutes(JsonHelper.getIntegerObject(jsonObject, "DriverStopMinutes", companyConfigSettings.getDriverStopMinutes()));
            companyConfigSettings.setMaxAcceptableSpeed(JsonHelper.getFloatObject(jsonObject, "MaxAcceptableSpeed", companyConfigSettings.getMaxAcceptableSpeed()));
            companyConfigSettings.setMaxAcceptableTach(JsonHelper.getIntegerObject(jsonObject, "MaxAcceptableTach", companyConfigSettings.getMaxAcceptableTach()));
            companyConfigSettings.setHardBrakeDecelerationSpeed(JsonHelper.getFloatObject(jsonObject, "HardBrakeDecelerationSpeed", companyConfigSettings.getHardBrakeDecelerationSpeed()));
            companyConfigSettings.setMultipleUsersAllowed(JsonHelper.getBoolean(jsonObject, "MultipleUsersAllowed", companyConfigSettings.getMultipleUsersAllowed()));
            companyConfigSettings.setDriveStartSpeed(JsonHelper.getInt(jsonObject, "DriveStartSpeed", companyConfigSettings.getDriveStartSpeed()));
            companyConfigSettings.setMandateDrivingStopTimeMinutes(JsonHelper.getInt(jsonObject, "MandateDrivingStopTimeMinutes", companyConfigSettings.getMandateDrivingStopTimeMinutes()));

            companyConfigSettings.setIsSelralinEnabled(JsonHelper.getBoolean(jsonObject, "IsSelralinEnabled", companyConfigSettings.getIsSelralinEnabled()));
            companyConfigSettings.setIsMotionPictureEnabled(JsonHelper.getBoolean(jsonObject, "IsMotionPictureEnabled", companyConfigSettings.getIsMotionPictureEnabled()));
            companyConfigSettings.setIsAutoAssignUnIdentifiedEvents(JsonHelper.getBoolean(jsonObject, "IsAutoAssignUnIdentifiedEvents", companyConfigSettings.getIsAutoAssignUnIdentifiedEvents()));
            companyConfigSettings.setIsVideoIntegrationEnabled(JsonHelper.getBoolean(jsonObject, "IsVideoIntegrationEnabled", companyConfigSettings.getIsVideoIntegrationEnabled()));
            companyConfigSettings.setLMFleetId(JsonHelper.getString(jsonObject, "LMFleetId"));
            return companyConfigSettings;
        }
    }

    /**
     * Reads a driver's rules: coded values through getTypedValue, flags with the fresh object's
     * defaults, plus a rulesets array and a source mode.
     */
    public class EmployeeRuleDeserializer implements JsonDeserializer<EmployeeRule> {

        @Override
        public EmployeeRule deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {
            EmployeeRule employeeRule = new EmployeeRule();
            JsonObject jsonObject = json.getAsJsonObject();

            employeeRule.setHomeTerminalTimeZone((TimeZoneHolder) JsonHelper.getTypedValue(jsonObject, "HomeTerminalTimeZone", TimeZoneHolder.class));
            employeeRule.setDriverType((DriverType) JsonHelper.getTypedValue(jsonObject, "DriverType", DriverType.class));
            employeeRule.setRulesetType((RulesetType) JsonHelper.getTypedValue(jsonObject, "RulesetTypeEnum", RulesetType.class));
            employeeRule.setIsShortHaulException(JsonHelper.getBoolean(jsonObject, "IsShortHaulException", employeeRule.getIsShortHaulException()));
            employeeRule.setIs34HourResetAllowed(JsonHelper.getBoolean(jsonObject, "Is34HourResetAllowed", employeeRule.getIs34HourResetAllowed()));
            employeeRule.setDrivingStartDistanceMiles(JsonHelper.getFloat(jsonObject, "DrivingStartDistanceMiles", employeeRule.getDrivingStartDistanceMiles()));
            employeeRule.setDrivingStopTimeMinutes(JsonHelper.getInt(jsonObject, "DrivingStopTimeMinutes", employeeRule.getDrivingStopTimeMinutes()));

            JsonArray additionalRulesArray = JsonHelper.getJsonArray(jsonObject, "AdditionalRulesets");
            if (additionalRulesArray == null) {
                additionalRulesArray = new JsonArray();
            }
            // A missing AdditionalRulesets gives a zero-length array. Negative ids become null
            // slots: [3, -1] gives [RulesetType(3), null].
            RulesetType[] additionalRulesets = new RulesetType[additionalRulesArray.size()];
            for (int i = 0; i < additionalRulesArray.size(); i++) {
                int tempID = additionalRulesArray.get(i).getAsInt();

                if (tempID >= 0) {
                    additionalRulesets[i] = new RulesetType(tempID);
                }
                else {
                    additionalRulesets[i] = null;
                }
            }

            employeeRule.setAdditionalRulesets(additionalRulesets);

            employeeRule.setInternationalCDRuleset((RulesetType) JsonHelper.getTypedValue(jsonObject, "InternationalCDRuleset", RulesetType.class));
            employeeRule.setInternationalUSRuleset((RulesetType) JsonHelper.getTypedValue(jsonObject, "InternationalUSRuleset", RulesetType.class));
            employeeRule.setDataProfile((DataProfile) JsonHelper.getTypedValue(jsonObject, "DataProfile", DataProfile.class));
            employeeRule.setIsHaulingExplosivesAllowed(JsonHelper.getBoolean(jsonObject, "IsHaulingExplosivesAllowed", employeeRule.getIsHaulingExplosivesAllowed()));
            employeeRule.setIsHaulingExplosivesDefault(JsonHelper.getBoolean(jsonObject, "IsHaulingExplosivesDefault", employeeRule.getIsHaulingExplosivesDefault()));
            employeeRule.setIsOperatesSpecificVehiclesForOilField(JsonHelper.getBoolean(jsonObject, "IsOperatesSpecificVehiclesForOilField", employeeRule.getIsOperatesSpecificVehiclesForOilField()));
            employeeRule.setIsPersonalConveyanceAllowed(JsonHelper.getBoolean(jsonObject, "IsPersonalConveyanceAllowed", employeeRule.getIsPersonalConveyanceAllowed()));
            employeeRule.setIsHyrailAllowed(JsonHelper.getBoolean(jsonObject, "IsHyrailAllowed", employeeRule.getIsHyrailAllowed()));
            employeeRule.setIsNonRegDrivingAllowed(JsonHelper.getBoolean(jsonObject, "IsNonRegDrivingAllowed", employeeRule.getIsNonRegDrivingAllowed()));
            employeeRule.setIsMobileExemptLogAllowed(JsonHelper.getBoolean(jsonObject, "IsMobileExemptLogAllowed", employeeRule.getIsMobileExemptLogAllowed()));
            employeeRule.setExemptLogType((ExemptLogType) JsonHelper.getTypedValue(jsonObject, "ExemptLogType", ExemptLogType.class));
            employeeRule.setIsExemptFrom30MinBreakRequirement(JsonHelper.getBoolean(jsonObject, "IsExemptFrom30MinBreakRequirement", employeeRule.getIsExemptFrom30MinBreakRequirement()));
            employeeRule.setDriverManagementProfile((ExemptionRule) JsonHelper.getTypedValue(jsonObject, "DriverManagementProfile", ExemptionRule.class));

            LogMode hoursOfServiceSource = LogMode.ENCOMPASS_ELD;

            // Values 1 and 2 map to ENCOMPASS_ELD and TIME_SHEET_ONLY, and 0 or any other value to
            // NONE. When the key is missing, the default is ENCOMPASS_ELD's code, which then
            // passes through the same switch.
            int hosSource = JsonHelper.getInt(jsonObject, "HoursOfServiceSource", hoursOfServiceSource.code);
            switch (hosSource) {
                case 1:
                    hoursOfServiceSource = LogMode.ENCOMPASS_ELD;
                    break;
                case 2:
                    hoursOfServiceSource = LogMode.TIME_SHEET_ONLY;
                    break;
                case 0:
                default:
                    hoursOfServiceSource = LogMode.NONE;
            }
            employeeRule.setHoursOfServiceSource(hoursOfServiceSource);

            boolean isPersonalConveyanceLimited = JsonHelper.getBoolean(jsonObject, "IsPersonalConveyanceLimited", employeeRule.getIsPersonalConveyanceLimited());
            employeeRule.setIsPersonalConveyanceLimited(isPersonalConveyanceLimited);
            employeeRule.setPersonalConveyanceDistanceLimit(JsonHelper.getFloatObject(jsonObject, "PersonalConveyanceDistanceLimit", null));
            employeeRule.setPersonalConveyanceTimeLimit(JsonHelper.getIntegerObject(jsonObject, "PersonalConveyanceTimeLimit", null));
            // DistanceUnits and ExemptFromEldUseComment are set only when present, so otherwise
            // their defaults stay.
            if (JsonHelper.getString(jsonObject, "DistanceUnits") != null) {
                employeeRule.setDistanceUnits(JsonHelper.getString(jsonObject, "DistanceUnits"));
            }
            employeeRule.setExemptFromEldUse(JsonHelper.getBoolean(jsonObject, "ExemptFromEldUse", employeeRule.getExemptFromEldUse()));
            if(JsonHelper.getString(jsonObject, "ExemptFromEldUseComment") != null){
                employeeRule.setExemptFromEldUseComment(JsonHelper.getString(jsonObject, "ExemptFromEldUseComment"));
            }

            employeeRule.setDriveStartSpeed(JsonHelper.getInt(jsonObject, "DriveStartSpeed", employeeRule.getDriveStartSpeed()));
            employeeRule.setMandateDrivingStopTimeMinutes(JsonHelper.getInt(jsonObject, "MandateDrivingStopTimeMinutes", employeeRule.getMandateDrivingStopTimeMinutes()));

            employeeRule.setYardMoveAllowed(JsonHelper.getBoolean(jsonObject, "YardMoveAllowed", employeeRule.getYardMoveAllowed()));

            return employeeRule;
        }
    }

    /**
     * Reads the login reply, including an optional nested EmployeeRule.
     */
    public class AuthenticationInfoDeserializer implements JsonDeserializer<AuthenticationInfo>
    {
        @Override
        public AuthenticationInfo deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException
        {
            JsonObject jsonObject = json.getAsJsonObject();
            AuthenticationInfo authenticationInfo = new AuthenticationInfo();

            authenticationInfo.setIsAuthenticated(JsonHelper.getBoolean(jsonObject, "IsAuthenticated", authenticationInfo.getIsAuthenticated()));
            authenticationInfo.setEmployeeId(JsonHelper.getString(jsonObject, "EmployeeId"));
            authenticationInfo.setEmployeeFullName(JsonHelper.getString(jsonObject, "EmployeeFullName"));
            authenticationInfo.setEmployeeCode(JsonHelper.getString(jsonObject, "EmployeeCode"));
            authenticationInfo.setRequiredToChangePassword(JsonHelper.getBoolean(jsonObject, "RequiredToChangePassword", authenticationInfo.getRequiredToChangePassword()));
            authenticationInfo.setIsClientAppVersionCurrent(JsonHelper.getBoolean(jsonObject, "IsClientAppVersionCurrent", authenticationInfo.getIsClientAppVersionCurrent()));
            authenticationInfo.setHomeTerminalDOTNumber(JsonHelper.getString(jsonObject, "HomeTerminalDOTNumber"));
            authenticationInfo.setHomeTerminalAddressLine1(JsonHelper.getString(jsonObject, "HomeTerminalAddressLine1"));
            authenticationInfo.setHomeTerminalAddressLine2(JsonHelper.getString(jsonObject, "HomeTerminalAddressLine2"));
            authenticationInfo.setHomeTerminalCity(JsonHelper.getString(jsonObject, "HomeTerminalCity"));
            authenticationInfo.setHomeTerminalStateAbbrev(JsonHelper.getString(jsonObject, "HomeTerminalStateAbbrev"));
            authenticationInfo.setHomeTerminalZipCode(JsonHelper.getString(jsonObject, "HomeTerminalZipCode"));
            authenticationInfo.setDriverLicenseNumber(JsonHelper.getString(jsonObject, "DriverLicenseNumber"));
            authenticationInfo.setDriverLicenseState(JsonHelper.getString(jsonObject, "DriverLicenseState"));
            authenticationInfo.setFirstName(JsonHelper.getString(jsonObject, "FirstName"));
            authenticationInfo.setLastName(JsonHelper.getString(jsonObject, "LastName"));
            authenticationInfo.setPrincipalAddressLine1(JsonHelper.getString(jsonObject, "PrincipalAddressLine1"));
            authenticationInfo.setPrincipalAddressLine2(JsonHelper.getString(jsonObject, "PrincipalAddressLine2"));
            authenticationInfo.setPrincipalCity(JsonHelper.getString(jsonObject, "PrincipalCity"));
            authenticationInfo.setPrincipalStateAbbrev(JsonHelper.getString(jsonObject, "PrincipalStateAbbrev"));
            authenticationInfo.setPrincipalZipCode(JsonHelper.getString(jsonObject, "PrincipalZipCode"));
            // ClockSyncTimestamp uses DateFormats.clockSyncFormat; missing or bad text gives null.
            authenticationInfo.setClockSyncTimestamp(JsonHelper.parseDate(jsonObject, "ClockSyncTimestamp", DateFormats.clockSyncFormat));

            JsonElement objectElement = jsonObject.has("EmployeeRule") && !jsonObject.get("EmployeeRule").isJsonNull() ? jsonObject.get("EmployeeRule") : null;
            // A missing or null EmployeeRule passes null to fromJson, which returns null, so the
            // info carries no rule; otherwise EmployeeRuleDeserializer reads it.
            EmployeeRule eRule = gson.fromJson(objectElement, EmployeeRule.class);
            authenticationInfo.setEmployeeRule(eRule);

            return authenticationInfo;
        }
    }

    /**
     * Reads a cluster key and a record status, both 0 when missing.
     */
    public class ClusterPKEventStatusRecordResultDeserializer implements JsonDeserializer<ClusterPKEventStatusRecordResult>
    {
        @Override
        public ClusterPKEventStatusRecordResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            ClusterPKEventStatusRecordResult clusterPKEventStatusRecordResult = new ClusterPKEventStatusRecordResult();

            // getLong gives 0 for a missing ClusterPk.
            clusterPKEventStatusRecordResult.setClusterPk(JsonHelper.getLong(jsonObject, "ClusterPk"));
            clusterPKEventStatusRecordResult.setEventRecordStatus(JsonHelper.getInt(jsonObject, "EventRecordStatus", 0));

            return clusterPKEventStatusRecordResult;
        }
    }

    /**
     * Reads only the Encompass cluster key, 0 when missing.
     */
    public class EmployeeLogEldEventClusterPKDeserializer implements JsonDeserializer<EmployeeLogEldEventClusterPK>
    {
        @Override
        public EmployeeLogEldEventClusterPK deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            EmployeeLogEldEventClusterPK result = new EmployeeLogEldEventClusterPK();

            result.setEncompassClusterPK(JsonHelper.getLong(jsonObject, "EncompassClusterPK"));

            return result;
        }
    }

    /**
     * Uses lower-case snake_case keys, unlike the PascalCase keys elsewhere; a missing id gives 0
     * and a missing mandatory_update false.
     */
    public class ApplicationUpdateInfoDeserializer implements JsonDeserializer<ApplicationUpdateInfo> {
        @Override
        public ApplicationUpdateInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            ApplicationUpdateInfo info = new ApplicationUpdateInfo();

            info.setId(JsonHelper.getInt(jsonObject, "id", 0));
            info.setVersion(JsonHelper.getString(jsonObject, "version"));
            info.setShortVersion(JsonHelper.getString(jsonObject, "short_version"));
            info.setReleaseNotes(JsonHelper.getString(jsonObject, "release_notes"));
            info.setStatus(JsonHelper.getString(jsonObject, "status"));
            info.setMandatoryUpdate(JsonHelper.getBoolean(jsonObject, "mandatory_update", false));
            info.setDownloadUrl(JsonHelper.getString(jsonObject, "download_url"));
            info.setInstallUrl(JsonHelper.getString(jsonObject, "install_url"));

            return info;
        }
    }

    /**
     * Registered in gson for java.util.Date. Accepts a /Date(...)/ string and otherwise any text
     * DateFormats.microsoftFormatter can parse.
     */
    public static class DateDeserializer implements JsonDeserializer<Date> {

        private DateDeserializer() {}

        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Date parsedValue = null;
            // Group 2 takes the millisecond text together with any minus offset; a plus offset
            // falls into group 3 and is discarded, not applied. The pattern is compiled on every
            // call.
            Pattern datePattern = Pattern.compile("\\/(Date\\((.*?)(\\+.*)?\\))\\/");

            String stringValue = json.getAsJsonPrimitive().getAsString();
            Matcher m = datePattern.matcher(stringValue);
            if (m.find()) {
                stringValue = m.replaceAll("$2");

                Long millisecondsSinceEpoch;
                // A '-' five characters from the end marks an hhmm offset that is stripped without
                // being applied, so "1000-0500" gives 1000. A plus offset was already dropped by
                // the regex, so neither sign shifts the instant.
                if (stringValue.charAt(stringValue.length() - 5) == '-') {
                    // strip off a trailing negative -hhmm offset
                    millisecondsSinceEpoch = Long.valueOf(stringValue.substring(0, stringValue.length() - 5));
                } else {
                    millisecondsSinceEpoch = Long.valueOf(stringValue);
                }

                // values up to 1900-01-01 12:00 UTC give no date
                if (millisecondsSinceEpoch > -2208945600000L) {
                    parsedValue = new Date(millisecondsSinceEpoch);
                }
            } else {
                // Unlike the helper readers, a failure here is rethrown as JsonParseException, so
                // the whole fromJson call fails rather than giving null.
                try {
                    parsedValue = DateFormats.microsoftFormatter.parse(stringValue);
                } catch (ParseException e) {
                    throw new JsonParseException("error parsing date", e);
                }
            }

            return parsedValue;
        }
    }

    /**
     * Reads device id, token, expiry and events URI; missing text is null.
     */
    public static class IoTHubSettingsDeserializer implements JsonDeserializer<IoTHubSettings> {

        private IoTHubSettingsDeserializer() {}

        public IoTHubSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();

            IoTHubSettings settings = new IoTHubSettings();
            settings.deviceId = JsonHelper.getString(jsonObject, "DeviceId");
            settings.token = JsonHelper.getString(jsonObject, "Token");

            // ExpirationUtc goes through getDateTime, so it must be a /Date(...)/ string; anything
            // else is logged and leaves the expiration null.
            DateTime expirationDateTime = JsonHelper.getDateTime(jsonObject, "ExpirationUtc");
            if (expirationDateTime == null) {
                settings.expirationUtc = null;
            }
            else {
                settings.expirationUtc = expirationDateTime.toDate();
            }

            settings.eventsUri = JsonHelper.getString(jsonObject, "EventsUri");

            return settings;
        }
    }

    /**
     * Sends only the device id.
     */
    public static class CreateIoTHubSettingsCommandSerializer implements JsonSerializer<CreateIoTHubSettingsCommand> {

        private CreateIoTHubSettingsCommandSerializer() {}

        @Override
        public JsonElement serialize(CreateIoTHubSettingsCommand eventLabel, Type typeOfT, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("DeviceId",eventLabel.deviceId);
            return jsonObject;
        }
    }
}
