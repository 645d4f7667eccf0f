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
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.EobrErrorEvent;
import com.milafen.kmbapi.proxydata.ApplicationUpdateInfo;
import com.milafen.kmbapi.proxydata.AuthenticationInfo;
import com.milafen.kmbapi.proxydata.ClusterPKEventStatusRecordResult;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventClusterPK;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.KMBUnassignedPeriodIsClaimable;
import com.milafen.kmbapi.proxydata.ListProxy;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;
import datetime.DateTimeHelper;
import app.logs.EventLabel;
import app.logs.IoTHubSettings;
import app.rules.DataProfile;
import app.rules.DriverType;
import rules.EobrCommunicationMode;
import app.rules.ExemptLogType;
import app.rules.ExemptionRule;
import app.rules.LogMode;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the Gson adapters for the proxy data types. The inner adapter classes are non-static, so
 * creating one needs a JsonHelper instance; the static ones have private constructors, so only
 * code inside JsonHelper can create them.
 */
public final class JsonHelper {

    //region Json Serializers

    public final Gson gson2 = new GsonBuilder()
        .registerTypeAdapter(
            EobrErrorEvent.class,
            new EobrErrorEventSerializer()
        ).create();


    //endregion

    //region JsonDeserializers

    public class MotionPictureAuthorityDeserializer implements JsonDeserializer<MotionPictureAuthority> {

        @Override
        public MotionPictureAuthority deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {

            // Every value not present in the JSON stays as the new object set it.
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
            // The client app ID is always 0, whatever the JSON holds.
            motionPictureAuthority.setClientAppId(0);
            // If IsActive is absent, the object keeps the IsActive value it was constructed with.
            motionPictureAuthority.setIsActive(JsonHelper.getBoolean(jsonObject, "IsActive", motionPictureAuthority.getIsActive()));

            return motionPictureAuthority;
        }
    }

    public class UnassignedDrivingPeriodDeserializer implements JsonDeserializer<UnassignedDrivingPeriod> {

        @Override
        public UnassignedDrivingPeriod deserialize(JsonElement json, Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {
            UnassignedDrivingPeriod unassignedDrivingPeriod = new UnassignedDrivingPeriod();
            JsonObject jsonObject = json.getAsJsonObject();

            unassignedDrivingPeriod.setEobrIdentifier(JsonHelper.getString(jsonObject, "EobrIdentifier"));
            unassignedDrivingPeriod.setKMBEobrDeviceId(JsonHelper.getString(jsonObject, "KMBEobrDeviceId"));
            // These times also stamp the start and stop GPS locations below. If a time is missing,
            // the location is built with whatever parseDate returns.
            Date startTime = JsonHelper.parseDate(jsonObject, "StartTime", DateFormats.eldFormatter);
            Date stopTime = JsonHelper.parseDate(jsonObject, "StopTime", DateFormats.eldFormatter);

            unassignedDrivingPeriod.setStartTime(startTime);
            unassignedDrivingPeriod.setStopTime(stopTime);
            unassignedDrivingPeriod.setDrivingDistance(JsonHelper.getFloat(jsonObject, "DrivingDistance", 0));

            // Missing coordinates default to 0, so an absent position becomes latitude 0,
            // longitude 0 rather than no location.
            float startLat = JsonHelper.getFloat(jsonObject, "StartLatitudeDegrees", 0);
            float startLon = JsonHelper.getFloat(jsonObject, "StartLongitudeDegrees", 0);
            GpsLocation startLocation = new GpsLocation(startTime, startLat, startLon);
            unassignedDrivingPeriod.setStartLocation(startLocation);

            float endLat = JsonHelper.getFloat(jsonObject, "StopLatitudeDegrees", 0);
            float endLon = JsonHelper.getFloat(jsonObject, "StopLongitudeDegrees", 0);
            GpsLocation stopLocation = new GpsLocation(stopTime, endLat, endLon);
            unassignedDrivingPeriod.setStopLocation(stopLocation);

            unassignedDrivingPeriod.setId(JsonHelper.getString(jsonObject, "Id"));

            // if there is an EmployeeLogId, mark as claimed
            String assignedLogId = JsonHelper.getString(jsonObject, "EmployeeLogId");
            // An empty EmployeeLogId counts as unclaimed, the same as an absent one.
            boolean claimed = assignedLogId != null && !assignedLogId.isEmpty();
            unassignedDrivingPeriod.setIsClaimed(claimed);

            return unassignedDrivingPeriod;
        }
    }

    public class UnassignedDrivingPeriodArrayDeserializer implements JsonDeserializer<UnassignedDrivingPeriod[]> {

        @Override
        public UnassignedDrivingPeriod[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonArray jsonArray = json.getAsJsonArray();
            UnassignedDrivingPeriod[] returnArray = new UnassignedDrivingPeriod[jsonArray.size()];

            // Each element is parsed through gson rather than the context argument, so whatever
            // adapter gson holds for UnassignedDrivingPeriod is applied per element. The result
            // has the same length and order as the JSON array.
            for (int i = 0; i < returnArray.length; i++) {
                JsonElement element = jsonArray.get(i);
                returnArray[i] = gson.fromJson(element, UnassignedDrivingPeriod.class);
            }

            return returnArray;
        }
    }

    public class KMBUnassignedPeriodIsClaimableDeserializer implements JsonDeserializer<KMBUnassignedPeriodIsClaimable>
    {
        @Override
        public KMBUnassignedPeriodIsClaimable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            KMBUnassignedPeriodIsClaimable unassignedPeriod = new KMBUnassignedPeriodIsClaimable();

            unassignedPeriod.setId(JsonHelper.getString(jsonObject, "Id"));
            // An absent or unreadable flag means not claimable.
            unassignedPeriod.setIsClaimable(JsonHelper.getBoolean(jsonObject, "IsClaimable", false));

            return unassignedPeriod;
        }
    }

    public class GenericArrayDeserializer<T> implements JsonDeserializer<T[]> {
        public final Class elementClass;

        public GenericArrayDeserializer()
        {
            elementClass = KMBUnassignedPeriodIsClaimable.class;
        }

        @Override
        public T[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonArray jsonArray = json.getAsJsonArray();

            // The runtime array type comes from elementClass, not from T. This class therefore
            // only fits where T is KMBUnassignedPeriodIsClaimable, which the constructor fixes as
            // the element class.
            T[] returnArray = (T[]) Array.newInstance(elementClass, jsonArray.size());

            for (int i = 0; i < returnArray.length; i++) {
                JsonElement element = jsonArray.get(i);
                // Each element is parsed separately through gson rather than through the context
                // argument, so the adapter registered on gson for the element class applies.
                returnArray[i] = (T) gson.fromJson(element, elementClass);
            }


            return returnArray;
        }
    }

    public class ListProxySerializer<T extends ListProxy> implements JsonSerializer<T> {

        @Override
        public JsonElement serialize(T theWorker, Type typeOfSrc, JsonSerializationContext context) {
            T listProxy = theWorker;
            JsonObject jsonObject = new JsonObject();

            try {
                // Both a null list and a failure leave the "List" key out entirely. Readers must
                // therefore treat a missing "List" as no data.
                Object[] theList = listProxy.getList();

                if (theList != null)  {
                    // The runtime class of the array is passed so that Gson keeps the concrete
                    // element type instead of Object.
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
            // Every fallback reads from the freshly constructed settings object, so an absent key
            // leaves the constructor default in place rather than zero or false.
            companyConfigSettings.setLogPurgeDayCount(JsonHelper.getIntegerObject(jsonObject, "LogPurgeDayCount", companyConfigSettings.getLogPurgeDayCount()));
            // getTypedValue returns Object, so the cast must match the class passed in or it
            // throws ClassCastException.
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
            // The result has one slot per JSON entry, in JSON order. Every entry must be numeric,
            // because getAsInt throws on any other value.
            RulesetType[] additionalRulesets = new RulesetType[additionalRulesArray.size()];
            for (int i = 0; i < additionalRulesArray.size(); i++) {
                int tempID = additionalRulesArray.get(i).getAsInt();

                // A negative ID keeps its position in the array but as a null slot. Consumers must
                // therefore skip null entries.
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

            // An absent key falls back to ENCOMPASS_ELD's numeric value. That maps back to
            // ENCOMPASS_ELD only if the value is 1.
            int hosSource = JsonHelper.getInt(jsonObject, "HoursOfServiceSource", hoursOfServiceSource.value);
            switch (hosSource) {
                case 1:
                    hoursOfServiceSource = LogMode.ENCOMPASS_ELD;
                    break;
                case 2:
                    hoursOfServiceSource = LogMode.TIME_SHEET_ONLY;
                    break;
                // Zero and every unlisted number, including any future source code, become NONE.
                case 0:
                default:
                    hoursOfServiceSource = LogMode.NONE;
            }
            employeeRule.setHoursOfServiceSource(hoursOfServiceSource);

            boolean isPersonalConveyanceLimited = JsonHelper.getBoolean(jsonObject, "IsPersonalConveyanceLimited", employeeRule.getIsPersonalConveyanceLimited());
            employeeRule.setIsPersonalConveyanceLimited(isPersonalConveyanceLimited);
            // Both limits default to null, not zero, so an absent key means no limit value is set.
            employeeRule.setPersonalConveyanceDistanceLimit(JsonHelper.getFloatObject(jsonObject, "PersonalConveyanceDistanceLimit", null));
            employeeRule.setPersonalConveyanceTimeLimit(JsonHelper.getIntegerObject(jsonObject, "PersonalConveyanceTimeLimit", null));
            // The setter is called only for a non-null string, so an absent key keeps the value
            // the new EmployeeRule starts with.
            if (JsonHelper.getString(jsonObject, "DistanceUnits") != null) {
                employeeRule.setDistanceUnits(JsonHelper.getString(jsonObject, "DistanceUnits"));
            }
            employeeRule.setExemptFromEldUse(JsonHelper.getBoolean(jsonObject, "ExemptFromEldUse", employeeRule.getExemptFromEldUse()));
            if(JsonHelper.getString(jsonObject, "ExemptFromEldUseComment") != null){
                employeeRule.setExemptFromEldUseComment(JsonHelper.getString(jsonObject, "ExemptFromEldUseComment"));
            }

            // These two keys are also read into CompanyConfigSettings. Each object only keeps what
            // its own JSON carries.
            employeeRule.setDriveStartSpeed(JsonHelper.getInt(jsonObject, "DriveStartSpeed", employeeRule.getDriveStartSpeed()));
            employeeRule.setMandateDrivingStopTimeMinutes(JsonHelper.getInt(jsonObject, "MandateDrivingStopTimeMinutes", employeeRule.getMandateDrivingStopTimeMinutes()));

            employeeRule.setYardMoveAllowed(JsonHelper.getBoolean(jsonObject, "YardMoveAllowed", employeeRule.getYardMoveAllowed()));

            return employeeRule;
        }
    }

    public class AuthenticationInfoDeserializer implements JsonDeserializer<AuthenticationInfo>
    {
        @Override
        public AuthenticationInfo deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException
        {
            JsonObject jsonObject = json.getAsJsonObject();
            AuthenticationInfo authenticationInfo = new AuthenticationInfo();

            // Each boolean fallback is the value of the freshly built object, so an absent key
            // keeps its initial value.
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
            // The clock sync time uses clockSyncFormat rather than the ELD formatter used for
            // driving periods.
            authenticationInfo.setClockSyncTimestamp(JsonHelper.parseDate(jsonObject, "ClockSyncTimestamp", DateFormats.clockSyncFormat));

            // Both an absent key and a JSON null become null here. Gson's fromJson returns null
            // for a null element, so the employee rule is then null rather than a default object.
            JsonElement objectElement = jsonObject.has("EmployeeRule") && !jsonObject.get("EmployeeRule").isJsonNull() ? jsonObject.get("EmployeeRule") : null;
            // This goes through gson rather than the context, so the adapter registered on gson
            // for EmployeeRule applies to the nested object.
            EmployeeRule eRule = gson.fromJson(objectElement, EmployeeRule.class);
            authenticationInfo.setEmployeeRule(eRule);

            return authenticationInfo;
        }
    }

    public class ClusterPKEventStatusRecordResultDeserializer implements JsonDeserializer<ClusterPKEventStatusRecordResult>
    {
        @Override
        public ClusterPKEventStatusRecordResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            ClusterPKEventStatusRecordResult clusterPKEventStatusRecordResult = new ClusterPKEventStatusRecordResult();

            clusterPKEventStatusRecordResult.setClusterPk(JsonHelper.getLong(jsonObject, "ClusterPk"));
            // A missing status reads as 0.
            clusterPKEventStatusRecordResult.setEventRecordStatus(JsonHelper.getInt(jsonObject, "EventRecordStatus", 0));

            return clusterPKEventStatusRecordResult;
        }
    }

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

    public class ApplicationUpdateInfoDeserializer implements JsonDeserializer<ApplicationUpdateInfo> {
        @Override
        public ApplicationUpdateInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            ApplicationUpdateInfo info = new ApplicationUpdateInfo();

            // This payload uses lowercase snake_case keys, unlike the other types here, so the key
            // names must not be aligned with the rest.
            info.setId(JsonHelper.getInt(jsonObject, "id", 0));
            info.setVersion(JsonHelper.getString(jsonObject, "version"));
            info.setShortVersion(JsonHelper.getString(jsonObject, "short_version"));
            info.setReleaseNotes(JsonHelper.getString(jsonObject, "release_notes"));
            info.setStatus(JsonHelper.getString(jsonObject, "status"));
            // Without the flag, the update is treated as optional.
            info.setMandatoryUpdate(JsonHelper.getBoolean(jsonObject, "mandatory_update", false));
            info.setDownloadUrl(JsonHelper.getString(jsonObject, "download_url"));
            info.setInstallUrl(JsonHelper.getString(jsonObject, "install_url"));

            return info;
        }
    }

    public static class DateDeserializer implements JsonDeserializer<Date> {

        private DateDeserializer() {}

        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Date parsedValue = null;
            // Matches "/Date(millis)/", optionally followed by a "+hhmm" offset before the closing
            // parenthesis. Group 2 is lazy, so a "+hhmm" offset lands in group 3 and is dropped by
            // the replace below. A "-hhmm" offset has no group of its own and stays at the end of
            // group 2.
            Pattern datePattern = Pattern.compile("\\/(Date\\((.*?)(\\+.*)?\\))\\/");

            String stringValue = json.getAsJsonPrimitive().getAsString();
            Matcher m = datePattern.matcher(stringValue);
            if (m.find()) {
                // Keeps only the group 2 text. The offset is discarded rather than applied, so the
                // millisecond count is used as an absolute instant. For example,
                // "/Date(1300000000000+0500)/" becomes "1300000000000".
                stringValue = m.replaceAll("$2");

                Long millisecondsSinceEpoch;
                // A '-' five characters from the end marks a "-hhmm" suffix. For example,
                // "1300000000000-0500" is cut to "1300000000000".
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
                // Anything not in the /Date(...)/ form must parse with microsoftFormatter. A parse
                // failure is rethrown as JsonParseException, so Gson reports it as bad JSON.
                try {
                    parsedValue = DateFormats.microsoftFormatter.parse(stringValue);
                } catch (ParseException e) {
                    throw new JsonParseException("error parsing date", e);
                }
            }

            return parsedValue;
        }
    }

    public static class IoTHubSettingsDeserializer implements JsonDeserializer<IoTHubSettings> {

        private IoTHubSettingsDeserializer() {}

        public IoTHubSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();

            IoTHubSettings settings = new IoTHubSettings();
            settings.deviceId = JsonHelper.getString(jsonObject, "DeviceId");
            settings.token = JsonHelper.getString(jsonObject, "Token");

            // The expiration is left null whenever getDateTime gives null, so callers must handle
            // a settings object with no expiry.
            DateTimeHelper expirationDateTime = JsonHelper.getDateTime(jsonObject, "ExpirationUtc");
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

    public static class CreateIoTHubSettingsCommandSerializer implements JsonSerializer<EventLabel> {

        private CreateIoTHubSettingsCommandSerializer() {}

        @Override
        public JsonElement serialize(EventLabel eventLabel, Type typeOfT, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            // Only DeviceId is written. Every other field of EventLabel is left out of the command
            // body.
            jsonObject.addProperty("DeviceId",eventLabel.deviceId);
            return jsonObject;
        }
    }


}
