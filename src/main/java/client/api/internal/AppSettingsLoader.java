/*
 * Loads application settings from a JSON raw resource and serves a few of their values.
 * readRawResource turns the resource into a JSONObject, or null on failure. The static
 * parseSettings maps six named sections into a SettingsGroup and returns it whole or not at all;
 * it does not store the result itself. An instance keeps a group in settings, and its getters
 * answer only when hasSettings finds every section present.
 */
package client.api.internal;

import android.content.Context;

import app.state.AppInfo;
import app.state.DeviceSettings;
import app.state.FeatureToggles;
import app.state.FirmwareUpdate;
import app.state.Range;
import app.state.SettingsGroup;
import app.state.Thresholds;
import app.state.UserAccount;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONObject;

import logging.Logger;

public final class AppSettingsLoader {
    public Object dialog;
    public Object settings;
    public FirmwareUpdate[] firmwareUpdates;

    // Reads a raw JSON resource; returns null when its content can't be parsed
    public static JSONObject readRawResource(Context context, int id) {
        // The stream opened here is closed on both the normal and the throwing path below.
        InputStream inputStream = context.getResources().openRawResource(id);
        StringWriter stringWriter = new StringWriter();
        JSONObject jSONObject = null;
        BufferedReader bufferedReader = null;
        try {
            try {
                // readLine drops line terminators, so lines are joined with no separator; lines
                // "{" and "\"a\":1}" become {"a":1}. JSON between tokens still parses this way.
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringWriter.write(readLine);
                }
            } catch (Exception exception) {
                Logger.error("[AppSettings]", exception, "Unhandled exception while using JSONResourceReader");
            }
        } catch (Throwable th) {
            try {
                inputStream.close();
                bufferedReader.close();
            } catch (Exception exception2) {
                Logger.error("[AppSettings]", exception2, "Unhandled exception while using JSONResourceReader");
            }
            throw th;
        }
        // Errors while closing are only logged and do not change the result.
        try {
            inputStream.close();
            bufferedReader.close();
        } catch (Exception exception3) {
            Logger.error("[AppSettings]", exception3, "Unhandled exception while using JSONResourceReader");
        }
        // Malformed or truncated text makes the constructor throw, so jSONObject stays null and
        // null is returned.
        try {
            jSONObject = new JSONObject(stringWriter.toString());
        } catch (Exception e) {
            Logger.error("[AppSettings]", e, "Unhandled exception while using JSONObject");
        }
        return jSONObject;
    }

    /**
     * Builds the group all or nothing: any missing section or key, any value of the wrong type, or
     * a null argument throws, and the catch below returns null instead of a partly filled group.
     */
    public static SettingsGroup parseSettings(JSONObject jSONObject) {
        SettingsGroup settingsGroup = new SettingsGroup();
        try {
            // getActivationUrl later reads name, getWebServiceUrl reads role and getVideoSecretKey
            // reads region, so these three assignments decide what those getters return.
            JSONObject jSONObject2 = jSONObject.getJSONObject("LocalSettings");
            UserAccount user = new UserAccount();
            user.active = jSONObject2.getBoolean("ShowDebugFunctions");
            user.name = jSONObject2.getString("KmbActivationUrl_REST");
            user.role = jSONObject2.getString("KmbWebServiceUrl_REST");
            user.token = jSONObject2.getString("KmbAndroidPendoActivationKey");
            user.region = jSONObject2.getString("EncompassVideoSecretKey");
            settingsGroup.userAccount = user;
            JSONObject jSONObject3 = jSONObject.getJSONObject("FeatureToggles");
            FeatureToggles settings = new FeatureToggles();
            settings.selectiveFeatureToggles = jSONObject3.getBoolean("SelectiveFeatureTogglesEnabled");
            settings.ignoreServerTime = jSONObject3.getBoolean("IgnoreServerTime");
            settings.checkForUpdates = jSONObject3.getBoolean("CheckForUpdates");
            settings.ignoreFirmwareUpdate = jSONObject3.getBoolean("IgnoreFirmwareUpdate");
            settings.forceComplianceTabletMode = jSONObject3.getBoolean("ForceComplianceTabletMode");
            settings.selralinInjectDataStalls = jSONObject3.getBoolean("SelralinInjectDataStallsEnabled");
            settings.canadianMandate = jSONObject3.getBoolean("CanadianMandate");
            settings.canadianAdditionalHours = jSONObject3.getBoolean("CanadianAdditionalHours");
            settings.continuousLogSubmission = jSONObject3.getBoolean("ContinuousLogSubmission");
            settings.continuousLogSubmissionIntervalOverride = jSONObject3.getBoolean("ContinuousLogSubmissionIntervalOverride");
            settings.deferredDvir = jSONObject3.getBoolean("DeferredDVIR");
            settings.ixlanorEld = jSONObject3.getBoolean("IxlanorELD");
            settingsGroup.featureToggles = settings;
            JSONObject jSONObject4 = jSONObject.getJSONObject("AppCenterSettings");
            AppInfo appInfo = new AppInfo();
            // Values read here and not stored are still required, because a missing key throws and
            // discards the whole group.
            jSONObject4.getString("ApiUrl");
            appInfo.applicationKey = jSONObject4.getString("ApplicationKey");
            jSONObject4.getString("ApplicationKeyAlk");
            jSONObject4.getString("DistributionGroupKey");
            settingsGroup.appInfo = appInfo;
            JSONObject jSONObject5 = jSONObject.getJSONObject("MalfunctionTime");
            Range malfunctionTime = new Range();
            // Both values are stored as read, in minutes, with no ordering check between minimum
            // and maximum.
            malfunctionTime.minimum = jSONObject5.getInt("PositionMalfunctionMinutes");
            malfunctionTime.maximum = jSONObject5.getInt("EngineSyncMalfunctionMinutes");
            jSONObject5.getInt("TimingMalfunctionClearMinutes");
            settingsGroup.malfunctionTime = malfunctionTime;
            JSONObject jSONObject6 = jSONObject.getJSONObject("SystemSettings");
            DeviceSettings systemSettings = new DeviceSettings();
            // As above, these four entries must exist and have the right type even though nothing
            // keeps them.
            jSONObject6.getString("EobrDeviceTypeName");
            jSONObject6.getString("EobrDeviceAssemblyName");
            jSONObject6.getInt("EobrIntervalMilliseconds");
            jSONObject6.getInt("EobrHibernateIntervalMilliseconds");
            systemSettings.statusRecordLogInterval = jSONObject6.getInt("StatusRecordLogIntervalMilliseconds");
            systemSettings.routePositionInterval = jSONObject6.getInt("RoutePositionIntervalMinutes");
            systemSettings.hoursAvailableUpdateInterval = jSONObject6.getInt("HoursAvailableUpdateMinutes");
            systemSettings.overrideReferenceTimestamp = jSONObject6.getBoolean("OverrideReferenceTimestamp");
            systemSettings.label = jSONObject6.getString("ReferenceTimestampXS");
            systemSettings.keepScreenOn = jSONObject6.getBoolean("KeepScreenOn");
            jSONObject6.getBoolean("ReverseGeocodeFromLocalDB");
            jSONObject6.getBoolean("UseBTEFirmwareDownload");
            systemSettings.downloadHistoryInterval = jSONObject6.getInt("DownloadHistorySelraLinTimeIntervalMilliseconds");
            systemSettings.selralinHistoryRepeatDownload = jSONObject6.getBoolean("SelralinHistoryRepeatDownload");
            settingsGroup.systemSettings = systemSettings;
            JSONObject jSONObject7 = jSONObject.getJSONObject("DataTransferMechanismSettings");
            Thresholds dataTransferMechanism = new Thresholds();
            dataTransferMechanism.timerValue = jSONObject7.getInt("DataTransferMechanismTimerValue");
            dataTransferMechanism.successDaysToNextTransfer = jSONObject7.getInt("DataTransferMechanismSuccessDaysToNextTransfer");
            dataTransferMechanism.failedDaysToNextTransfer = jSONObject7.getInt("DataTransferMechanismFailedDaysToNextTransfer");
            settingsGroup.dataTransferMechanism = dataTransferMechanism;
        } catch (Throwable th) {
            Logger.log("[AppSettings]", th.getMessage());
            th.printStackTrace();
            settingsGroup = null;
        }
        return settingsGroup;
    }

    // True when every settings section has been loaded
    public final boolean hasSettings() {
        Object settingsGroup = this.settings;
        // settings is typed as Object, so each section check needs a cast to SettingsGroup.
        return settingsGroup != null && ((SettingsGroup) settingsGroup).userAccount != null && ((SettingsGroup) settingsGroup).featureToggles != null && ((SettingsGroup) settingsGroup).appInfo != null && ((SettingsGroup) settingsGroup).malfunctionTime != null && ((SettingsGroup) settingsGroup).systemSettings != null && ((SettingsGroup) settingsGroup).dataTransferMechanism != null;
    }

    public final String getVideoSecretKey() {
        // Each getter returns null when any section is missing, not only when userAccount is
        // missing.
        if (hasSettings()) {
            return ((SettingsGroup) this.settings).userAccount.region;
        }
        return null;
    }

    public final String getActivationUrl() {
        if (hasSettings()) {
            return ((SettingsGroup) this.settings).userAccount.name;
        }
        return null;
    }

    public final String getWebServiceUrl() {
        if (hasSettings()) {
            return ((SettingsGroup) this.settings).userAccount.role;
        }
        return null;
    }

    public AppSettingsLoader() {
        // Starting at null keeps hasSettings false, and every getter returning null, until a
        // SettingsGroup is stored in settings.
        this.settings = null;
    }

    /** The diagnostics menu's admin items (tethered USB configuration) are open. */
    public boolean adminAccess = false;
}
