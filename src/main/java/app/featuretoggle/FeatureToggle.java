/*
 * Decides whether one feature is on, keyed by the simple name of the class the toggle was built
 * with. isEnabled matches that key, ignoring case, against a fixed set of names and reads the
 * matching boolean from the loaded server settings. A boolean stored under the same key in the
 * app's private shared preferences then overrides that value. setEnabled writes that stored
 * boolean. Both methods need SessionState.appContext to be set before they run.
 */
package app.featuretoggle;

import android.content.Context;
import android.content.SharedPreferences;

import com.milafen.kmbapi.R;

import app.state.SettingsGroup;
import app.state.SessionState;

import client.api.internal.AppSettingsLoader;

/**
 * Feature Toggle Class
 * @param <T> Type
 */
public class FeatureToggle<T> {

    // Feature Settings
    public AppSettingsLoader settings = null;

    /**
     * Class of Feature Toggle
     */
    public final Class<T> featureClass;

    /**
     * Feature Toggle
     * @param type Class
     * @param settings settings holder
     */
    public FeatureToggle(Class<T> type, AppSettingsLoader settings) {
        // The class is kept only for its simple name, which getKey turns into the settings and
        // preferences key; settings may be null, and then only a stored preference can turn the
        // feature on.
        this.featureClass = type;
        this.settings = settings;
    }

    /**
     * Is Enabled method; a locally stored value takes precedence over the server value
     * @return boolean Value
     */
    public final boolean isEnabled() {

        // Both start false: with null settings, settings not yet loaded, or a key not in the list
        // below, the result is false unless a preference is stored.
        boolean featureServerStatus = false;
        boolean featureLocalStatus = false;

        if (settings != null) {
            // Each branch compares the key ignoring case; for example a class named
            // CheckForUpdates gives the key "CheckForUpdates" and selects the checkForUpdates
            // field.
            if (getKey().compareToIgnoreCase("SelectiveFeatureTogglesEnabled") == 0) {
                // The && short-circuits, so the cast to SettingsGroup runs only when settings.hasSettings()
                // returns true.
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.selectiveFeatureToggles;
            } else if (getKey().compareToIgnoreCase("IgnoreServerTime") == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.ignoreServerTime;
            } else if (getKey().compareToIgnoreCase("CheckForUpdates") == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.checkForUpdates;
            } else if (getKey().compareToIgnoreCase("ShowDebugFunctions") == 0) {
                // This key reads the LocalSettings section (ShowDebugFunctions), not featureToggles.
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).userAccount.active;
            } else if (getKey().compareToIgnoreCase("IgnoreFirmwareUpdate") == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.ignoreFirmwareUpdate;
            } else if (getKey()
                    .equalsIgnoreCase("ForceComplianceTabletMode")) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.forceComplianceTabletMode;
            } else if (getKey()
                    .compareToIgnoreCase("SelralinInjectDataStallsEnabled") == 0) {
                // The key name differs from the field name it reads, selralinInjectDataStalls.
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.selralinInjectDataStalls;
            } else if (getKey().compareToIgnoreCase("CanadianMandate") == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.canadianMandate;
            } else if (getKey().compareToIgnoreCase("CanadianAdditionalHours") == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.canadianAdditionalHours;
            } else if (getKey().compareToIgnoreCase("DeferredDVIR") == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles.deferredDvir;
            } else if (getKey().compareToIgnoreCase("ContinuousLogSubmission")
                    == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles
                        .continuousLogSubmission;
            } else if (getKey().compareToIgnoreCase(
                    "ContinuousLogSubmissionIntervalOverride") == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles
                        .continuousLogSubmissionIntervalOverride;
            } else if (getKey().compareToIgnoreCase("IxlanorELD") == 0) {
                featureServerStatus = (settings.hasSettings()) && ((SettingsGroup) settings.settings).featureToggles
                        .ixlanorEld;
            }
        }

        // The preferences file name comes from a string resource, and the file is opened on every
        // call, so a value written by setEnabled is seen by the next isEnabled.
        SharedPreferences prefs = SessionState.appContext.getSharedPreferences(
            SessionState.getString(R.string.sharedpreferencefile),Context.MODE_PRIVATE);

        // contains is checked first because getBoolean's false default cannot tell a stored false
        // from no entry; this way a stored false still overrides a server true.
        if (prefs.contains(getKey())) {
            featureLocalStatus = prefs.getBoolean(getKey(),false);
            return featureLocalStatus;
        }
        return featureServerStatus;
    }

    /**
     * Set Feature Enabled or Not
     * @param featureEnabled boolean
     */
    public final void setEnabled(boolean featureEnabled) {

        SharedPreferences prefs = SessionState.appContext.getSharedPreferences(
            SessionState.getString(R.string.sharedpreferencefile),Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether it succeeded, which is ignored here;
        // nothing in this class removes the key, so from then on isEnabled returns this stored
        // value instead of the server one.
        prefs.edit().putBoolean(getKey(), featureEnabled).commit();
    }

    /**
     * The key is the simple name without its package, so two feature classes with the same simple
     * name in different packages share one key and one stored preference.
     */
    public String getKey() {
        return featureClass.getSimpleName();
    }
}
