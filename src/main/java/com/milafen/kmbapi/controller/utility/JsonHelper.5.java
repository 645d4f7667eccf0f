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
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;
import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import app.rules.DefectStatus;
import app.rules.EventOrigin;
import app.rules.SessionEndReason;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;
import responses.MobileMessageEncompassUsersResponse;
import responses.MobileMessageThreadQuery;
import responses.MobileMessagesResponse;
import responses.PendingDiagnosticRequestsResponse;
import responses.ThreadSummary;

public final class JsonHelper {

    public final Gson gson2;

    {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(EobrErrorEvent.class, new EobrErrorEventSerializer());
        gson2 = gsonBuilder.create();
    }

    public class EmployeeLogEldEventDeferralSerializer implements JsonSerializer<EmployeeLogEldEventDeferral> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventDeferral deferral, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("Id", deferral.getEmployeeLogEldEventDeferralId());
            jObj.addProperty("EmployeeId", deferral.getEmployeeId());

            // A missing LogDate is sent as an empty string, not JSON null.
            // UnitInspectionSerializer writes JSON null for its missing dates instead.
            if (deferral.getLogDate() == null) {
                jObj.addProperty("LogDate", "");
            } else {
                jObj.addProperty("LogDate", DateFormats.dateFormat.format(deferral.getLogDate()));
            }
            jObj.addProperty("CompanyId", deferral.getCompanyId());
            jObj.addProperty("DriverOriginatorUserId", deferral.getDriverOriginatorUserId());
            jObj.addProperty("EventSequenceIdNumber", deferral.getEventSequenceIDNumber());
            jObj.addProperty("EventRecordStatus", deferral.getEventRecordStatusCode());
            jObj.addProperty("EventRecordOrigin", deferral.getEventRecordOriginCode());
            jObj.addProperty("EventType", deferral.getEventType().code);
            jObj.addProperty("EventCode", deferral.getEventCode());
            jObj.addProperty("EventDateTime", DateFormats.dateTimeFormat.format(deferral.getEventDateTime()));

            // Same empty-string rule as LogDate.
            if (deferral.getAnnotationDateTime() == null) {
                jObj.addProperty("AnnotationDateTime", "");
            } else {
                jObj.addProperty("AnnotationDateTime", DateFormats.dateTimeFormat.format(deferral.getAnnotationDateTime()));
            }
            jObj.addProperty("EventComment", deferral.getEventComment());
            jObj.addProperty("OffDutyTimeDeferralStatus", deferral.getOffDutyTimeDeferralStatus());
            jObj.addProperty("OffDutyTimeDeferred", deferral.getOffDutyTimeDeferred());
            jObj.addProperty("EobrSerialNumber", deferral.getEobrSerialNumber());

            return jObj;
        }

    }

    public class EmployeeLogEldEventDeferralArraySerializer implements
            JsonSerializer<EmployeeLogEldEventDeferral[]> {

        @Override
        public JsonElement serialize(EmployeeLogEldEventDeferral[] deferrals, Type t, JsonSerializationContext context) {
            JsonArray jArray = new JsonArray();

            // Unlike the message, defect and inspection array serializers, this loop catches
            // nothing. One failing deferral aborts the whole array.
            for (EmployeeLogEldEventDeferral deferral : deferrals) {
                // Each element is handed to gson with the element class, not the array type, so
                // this array serializer is not entered again.
                JsonElement jLogElement = gson.toJsonTree(deferral, EmployeeLogEldEventDeferral.class);
                jArray.add(jLogElement);
            }

            return jArray;

        }
    }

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
                EmployeeLogEldEventDeferral deferral = gson.fromJson(logJson, EmployeeLogEldEventDeferral.class);
                result[i] = deferral;
            }

            return result;
        }
    }

    /**
     * Static, unlike the other adapters here, so it can be built without a JsonHelper. Its
     * date-time parser comes from the caller, while LogDate still uses DateFormats.dateFormat.
     */
    public static class EmployeeLogEldEventDeferralDeserializer implements
            JsonDeserializer<EmployeeLogEldEventDeferral> {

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
            // A missing sequence number decodes as -2, a different value from the -1 used for a
            // missing LogKey.
            deferral.setEventSequenceIDNumber(getInt(jObj, "EventSequenceIdNumber", -2));
            // A missing status or origin reaches fromCode as null, not as a numeric default.
            deferral.setEventRecordStatus(EventStatus.fromCode(getIntegerObject(jObj, "EventRecordStatus", null)));
            deferral.setEventRecordOrigin(EventRecordOrigin.fromCode(getIntegerObject(jObj, "EventRecordOrigin", null)));
            // A missing EventType decodes with code 1.
            deferral.setEventType(EventType.fromCode(getInt(jObj, "EventType", 1)));
            deferral.setEventCode(getIntegerObject(jObj, "EventCode", null));
            deferral.setEventDateTime(parseDate(jObj, "EventDateTime", dateTimeParser));
            deferral.setAnnotationDateTime(parseDate(jObj, "AnnotationDateTime", dateTimeParser));
            deferral.setEventComment(getString(jObj, "EventComment"));
            deferral.setOffDutyTimeDeferralStatus(getInt(jObj, "OffDutyTimeDeferralStatus", 0));
            deferral.setOffDutyTimeDeferred(getInt(jObj, "OffDutyTimeDeferred", 0));
            deferral.setEobrSerialNumber(getString(jObj,"EobrSerialNumber"));
            // Submitted is not read from the JSON. Every deferral decoded here is flagged
            // submitted.
            deferral.setSubmitted(true);
            deferral.setLogKey(getInt(jObj, "LogKey", -1));

            return deferral;
        }
    }

    public class DownloadMobileGPSDetectedDrivingPeriodDeserializer implements JsonDeserializer<MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder> {

        @Override
        public MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder deserialize(
                JsonElement json, Type typeOfT, JsonDeserializationContext context) {

            JsonObject jObj = json.getAsJsonObject();

            Date disconnectedDateTime = parseDate(jObj, "DisconnectedDateTime", DateFormats.dateParser);
            Date reconnectedDateTime = parseDate(jObj, "ReconnectedDateTime", DateFormats.dateParser);

            MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder builder =
                    new MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder(
                            new DateTime(disconnectedDateTime),
                            getString(jObj, "EmployeeId"),
                            getString(jObj, "CompanyId"),
                            getString(jObj, "DisconnectionPeriodId")
                    );


            Double defaultCoordinate = 0.0;
            // The disconnect location is set only when the timestamp parsed. The 0.0 coordinate
            // defaults apply only to a present timestamp with missing latitude or longitude.
            if (disconnectedDateTime != null) {
                builder.setDisconnectedDateTimeAndLocation(
                        new DateTime(disconnectedDateTime),
                        getDoubleObject(jObj, "DisconnectedLatitude", defaultCoordinate),
                        getDoubleObject(jObj, "DisconnectedLongitude", defaultCoordinate)
                );
            }
            builder.setDisconnectedGeolocation(getString(jObj, "DisconnectedGeolocation"));
            builder.markDisconnectedDataSubmitted();

            if(reconnectedDateTime != null) {
                builder.setReconnectedDateTimeAndLocation(
                        new DateTime(reconnectedDateTime),
                        getDoubleObject(jObj, "ReconnectedLatitude", defaultCoordinate),
                        getDoubleObject(jObj, "ReconnectedLongitude", defaultCoordinate)
                );
            }
            // A missing ReconnectionTypeEnum falls back to the DISCONNECTED code before the
            // lookup, so absence and an explicit DISCONNECTED decode alike.
            builder.setMobileGpsReconnectionTypeEnum(SessionEndReason.byCode.get(
                    getInt(jObj, "ReconnectionTypeEnum", SessionEndReason.DISCONNECTED.code)
            ));
            builder.setActive(true);
            new MobileGPSDetectedDrivingPeriod(builder);

            return builder;
        }
    }

    public class DownloadPendingDiagnosticRequestsResponseDeserializer implements JsonDeserializer<PendingDiagnosticRequestsResponse> {

        public PendingDiagnosticRequestsResponse deserialize(JsonElement json, Type typeOfT,
                                                             JsonDeserializationContext context) {
            JsonObject jObj = json.getAsJsonObject();
            // A missing HasPendingDiagnosticRequests reads as false.
            boolean hasPendingDiagnosticRequests = getBoolean(jObj, "HasPendingDiagnosticRequests", false);
            return new PendingDiagnosticRequestsResponse(hasPendingDiagnosticRequests);
        }
    }

    public class DownloadMobileMessageEncompassUsersResponseDeserializer implements JsonDeserializer<MobileMessageEncompassUsersResponse> {

        public MobileMessageEncompassUsersResponse deserialize(JsonElement json, Type typeOfT,
                                                               JsonDeserializationContext context) {
            JsonObject jObj = json.getAsJsonObject();

            // ActiveMobileMessageUserIds must be present as an array of strings. getAsJsonArray
            // returns null for a missing key, and size() would then throw.
            JsonArray jsonActiveUserIds = jObj.getAsJsonArray("ActiveMobileMessageUserIds");
            List<String> activeIds = new ArrayList<>(jsonActiveUserIds.size());
            for (int i = 0; i < jsonActiveUserIds.size(); i++) {
                activeIds.add(jsonActiveUserIds.get(i).getAsString());
            }

            MobileMessageEncompassUser[] mobileMessageEncompassUsers = gson.fromJson(jObj.get("MobileMessageUsers"), MobileMessageEncompassUser[].class);
            // Arrays.asList gives a fixed-size view; copying into an ArrayList lets the response
            // list grow or shrink.
            List<MobileMessageEncompassUser> mobileMessageUsers = new ArrayList<MobileMessageEncompassUser>(Arrays.asList(mobileMessageEncompassUsers));

            DateTime syncDateUtc = getDateTimeByFormatter(JsonHelper.this, jObj, "SynchronizationDateUtc", DateFormats.dateTimeFormatter);

            return new MobileMessageEncompassUsersResponse(activeIds, mobileMessageUsers, syncDateUtc);
        }
    }

    public class MobileMessageArraySerializer implements
            JsonSerializer<MobileMessage[]> {

        @Override
        public JsonElement serialize(MobileMessage[] mobileMessages, Type t, JsonSerializationContext context) {
            JsonObject jMobileMessageObj = new JsonObject();
            JsonArray jMobileMessageArray = new JsonArray();

            for (MobileMessage mobileMessage : mobileMessages) {
                // A failing message is logged and left out, so the output can hold fewer messages
                // than the input. The rest are still sent.
                try {
                    JsonElement jMobileMessageElement = gson.toJsonTree(mobileMessage, MobileMessage.class);
                    jMobileMessageArray.add(jMobileMessageElement);
                } catch (Exception e) {
                    ErrorLogger.log(null, e);
                }
            }
            // The messages are wrapped in an object under "MobileMessages", not returned as a bare
            // array.
            jMobileMessageObj.add("MobileMessages", jMobileMessageArray);

            return jMobileMessageObj;

        }

    }

    public class MobileMessageSerializer implements JsonSerializer<MobileMessage> {

        @Override
        public JsonElement serialize(MobileMessage mobileMessage, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("Id", mobileMessage.getMobileMessageId());
            jObj.addProperty("GroupId", mobileMessage.getGroupId());
            jObj.addProperty("ThreadId", mobileMessage.getThreadId());
            jObj.addProperty("MessageSourceEnum", mobileMessage.getMessageSourceEnum().code);
            jObj.addProperty("SenderId", mobileMessage.getSenderId());
            jObj.addProperty("RecipientId", mobileMessage.getRecipientId());
            jObj.addProperty("Subject", mobileMessage.getSubject());
            jObj.addProperty("Body", mobileMessage.getBody());
            // CreateDateUtc is written with the same formatter the deserializer uses to read it
            // back.
            jObj.addProperty("CreateDateUtc", mobileMessage.getCreateDateUtc().o(DateFormats.dateTimeFormatter));
            // Names are written from the display-name getters, while MobileMessageDeserializer
            // fills them through setSenderName and setRecipientName.
            jObj.addProperty("SenderName", mobileMessage.getSenderDisplayName());
            jObj.addProperty("RecipientName", mobileMessage.getRecipientDisplayName());

            return jObj;
        }
    }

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

    public class MobileMessageDeserializer implements JsonDeserializer<MobileMessage> {

        @Override
        public MobileMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            MobileMessage mobileMessage = new MobileMessage();
            JsonObject jObj = json.getAsJsonObject();

            mobileMessage.setMobileMessageId(getString(jObj, "Id"));
            mobileMessage.setGroupId(getString(jObj, "GroupId"));
            // A missing ThreadId decodes as 0.
            mobileMessage.setThreadId(getInt(jObj, "ThreadId",0));
            // A missing MessageSourceEnum falls back to the ENCOriginal code before the lookup.
            mobileMessage.setMessageSourceEnum(EventOrigin.byCode.get(getInt(jObj, "MessageSourceEnum", EventOrigin.ENCOriginal.code)));
            mobileMessage.setSenderId(getString(jObj, "SenderId"));
            mobileMessage.setRecipientId(getString(jObj, "RecipientId"));
            mobileMessage.setSubject(getString(jObj, "Subject"));
            mobileMessage.setBody(getString(jObj, "Body"));
            mobileMessage.setCreateDateUtc(getDateTimeByFormatter(JsonHelper.this, jObj, "CreateDateUtc", DateFormats.dateTimeFormatter));
            mobileMessage.setDeliveredDateUtc(getDateTimeByFormatter(JsonHelper.this, jObj, "DeliveredDateUtc", DateFormats.dateTimeFormatter));
            mobileMessage.setReadDateUtc(getDateTimeByFormatter(JsonHelper.this, jObj, "ReadDateUtc", DateFormats.dateTimeFormatter));
            mobileMessage.setSenderName(getString(jObj, "SenderName"));
            mobileMessage.setRecipientName(getString(jObj, "RecipientName"));
            // As with deferrals, every decoded message is flagged submitted regardless of the
            // JSON.
            mobileMessage.setSubmitted(true);

            return mobileMessage;
        }
    }

    public class DownloadMobileMessagesResponseDeserializer implements JsonDeserializer<MobileMessagesResponse> {

        public MobileMessagesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jObj = json.getAsJsonObject();

            // ActiveThreads must be present as an array of objects. A missing ThreadId or
            // MessageCount in a summary becomes 0.
            JsonArray jsonThreadSummaries = jObj.getAsJsonArray("ActiveThreads");
            List<ThreadSummary> threadSummaries = new ArrayList<ThreadSummary>(jsonThreadSummaries.size());
            for (int i = 0; i < jsonThreadSummaries.size(); i++) {
                JsonObject jobThreadSummary = jsonThreadSummaries.get(i).getAsJsonObject();

                String groupId = getString(jobThreadSummary, "GroupId");
                int threadId = getInt(jobThreadSummary, "ThreadId", 0);
                int messageCount = getInt(jobThreadSummary, "MessageCount", 0);

                MobileMessageThreadQuery mobileMessageThreadQuery = new MobileMessageThreadQuery(groupId, threadId);
                ThreadSummary threadSummary = new ThreadSummary(mobileMessageThreadQuery, messageCount);
                threadSummaries.add(threadSummary);
            }

            MobileMessage[] mobileMessages = gson.fromJson(jObj.get("Messages"), MobileMessage[].class);
            // Copied into an ArrayList so the returned list is resizable, not the fixed-size
            // Arrays.asList view.
            List<MobileMessage> listMobileMessages = new ArrayList<MobileMessage>(Arrays.asList(mobileMessages));

            DateTime syncDateUtc = getDateTimeByFormatter(JsonHelper.this, jObj, "SynchronizationDateUtc", DateFormats.dateTimeFormatter);

            return new MobileMessagesResponse(threadSummaries, listMobileMessages, syncDateUtc);
        }
    }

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
            jObj.addProperty("ResolvedStatus", unitInspectionDefect.getResolvedStatus().code);

            return jObj;
        }
    }

    public class UnitInspectionDefectArraySerializer implements JsonSerializer<UnitInspectionDefect[]> {

        @Override
        public JsonElement serialize(UnitInspectionDefect[] unitInspectionDefects, Type type,
                                     JsonSerializationContext jsonSerializationContext) {
            JsonArray jArray = new JsonArray();

            for (UnitInspectionDefect unitInspectionDefect : unitInspectionDefects) {
                // A defect that fails to serialize is logged and dropped; the array sent can be
                // shorter than the input.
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

    public class UnitInspectionDefectDeserializer implements JsonDeserializer<UnitInspectionDefect> {
        @Override
        public UnitInspectionDefect deserialize(JsonElement jsonElement, Type type,
                                                JsonDeserializationContext jsonDeserializationContext) {
            UnitInspectionDefect unitInspectionDefect = new UnitInspectionDefect();
            JsonObject jObj = jsonElement.getAsJsonObject();

            unitInspectionDefect.setDvirCategoryName(getString(jObj, "DVIRCategoryName"));
            unitInspectionDefect.setDvirCategoryId(getString(jObj, "DVIRCategoryId"));
            // Missing sequence numbers default to 0, and a missing IsOOS defaults to false.
            unitInspectionDefect.setDvirCategorySeqNo(getInt(jObj, "DVIRCategorySeqNo", 0));
            unitInspectionDefect.setDvirDefectName(getString(jObj, "DVIRDefectName"));
            unitInspectionDefect.setDvirDefectId(getString(jObj, "DVIRDefectId"));
            unitInspectionDefect.setDvirDefectSeqNo(getInt(jObj, "DVIRDefectSeqNo", 0));
            unitInspectionDefect.setOOS(getBoolean(jObj, "IsOOS", false));
            unitInspectionDefect.setNotes(getString(jObj, "Notes"));
            // ResolvedStatus indexes an array directly. A missing value reads as index 0, and a
            // code below zero or past the array's end throws ArrayIndexOutOfBoundsException.
            unitInspectionDefect.setResolvedStatus(DefectStatus.byCode[getInt(jObj, "ResolvedStatus", 0)]);

            return unitInspectionDefect;
        }
    }

    public class UnitInspectionDefectArrayDeserializer implements JsonDeserializer<UnitInspectionDefect[]> {

        @Override
        public UnitInspectionDefect[] deserialize(JsonElement jsonElement, Type type,
                                                  JsonDeserializationContext jsonDeserializationContext) {

            // Non-array input throws here. Elements decode one by one through gson, keeping their
            // order.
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

    public class UnitInspectionSerializer implements JsonSerializer<UnitInspection> {

        @Override
        public JsonElement serialize(UnitInspection unitInspection, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jObj = new JsonObject();

            String dateComponent;

            jObj.addProperty("Id", unitInspection.getInspectionId());
            jObj.addProperty("UnitId", unitInspection.getUnitId());
            if (unitInspection.getInspectionTimestamp() == null) {
                // Missing dates go out as JSON null; Gson stores a null value passed to add as
                // JsonNull, so the key is still present.
                jObj.add("InspectionTimestamp", null);
            } else {
                dateComponent = DateFormats.dateFormat.format(unitInspection.getInspectionTimestamp().l());
                jObj.addProperty("InspectionTimestamp", dateComponent);
            }
            jObj.addProperty("ReviewedByName", unitInspection.getReviewedByName());
            if (unitInspection.getReviewedByDate() == null) {
                jObj.add("ReviewedByDate", null);
            } else {
                dateComponent = DateFormats.dateFormat.format(unitInspection.getReviewedByDate().l());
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
                dateComponent = DateFormats.dateFormat.format(unitInspection.getCertifiedByDate().l());
                jObj.addProperty("CertifiedByDate", dateComponent);
            }
            // Only a positive reading is sent. Zero or a negative reading becomes JSON null.
            if(unitInspection.getOdometerReadingInMiles() > 0) {
                jObj.addProperty("OdometerReading", unitInspection.getOdometerReadingInMiles());
            } else {
                jObj.add("OdometerReading", null);
            }
            int duration = unitInspection.getDuration();
            // Convert the duration in seconds to days, hours, minutes and seconds.
            int days = duration / 86400;
            // For 90061 seconds: 1 day, 3661 left, 1 hour, 61 left, 1 minute, 1 second, giving
            // "01:01:01:01". %02d is a minimum width, so 100 days or more print three digits.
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

            ArrayList<UnitInspectionDefect> unitInspectionDefectArrayList = unitInspection.getDefectArrayList();
            // toArray fills this presized array and returns it, so defects holds the same elements
            // in list order.
            final UnitInspectionDefect[] unitInspectionDefectArray = new UnitInspectionDefect[unitInspectionDefectArrayList.size()];
            final UnitInspectionDefect[] defects = unitInspectionDefectArrayList.toArray(unitInspectionDefectArray);
            // Despite its name, this is an object. The result nests as "Defects":
            // {"UnitInspectionDefects": [...]}, not a bare array under "Defects".
            JsonObject jArray = new JsonObject();
            jArray.add("UnitInspectionDefects", gson.toJsonTree(defects, UnitInspectionDefect[].class));
            jObj.add("Defects", jArray);

            return jObj;
        }
    }

    public class UnitInspectionArraySerializer implements JsonSerializer<UnitInspection[]> {

        @Override
        public JsonElement serialize(UnitInspection[] unitInspections, Type type,
                                     JsonSerializationContext jsonSerializationContext) {
            JsonArray jArray = new JsonArray();

            for (UnitInspection unitInspection : unitInspections) {
                // A failing inspection is logged and skipped, so one bad inspection does not block
                // the others.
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

}
