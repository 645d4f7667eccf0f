package app.featuretoggle;

import com.milafen.kmbapi.featuretoggle.CanadianAdditionalHours;
import com.milafen.kmbapi.featuretoggle.CanadianMandate;
import com.milafen.kmbapi.featuretoggle.CheckForUpdates;
import com.milafen.kmbapi.featuretoggle.ContinuousLogSubmission;
import com.milafen.kmbapi.featuretoggle.ContinuousLogSubmissionIntervalOverride;
import com.milafen.kmbapi.featuretoggle.DeferredDVIR;
import com.milafen.kmbapi.featuretoggle.ForceComplianceTabletMode;
import com.milafen.kmbapi.featuretoggle.ForceCrashesEnabled;
import com.milafen.kmbapi.featuretoggle.SelralinInjectDataStallsEnabled;
import com.milafen.kmbapi.featuretoggle.IgnoreFirmwareUpdate;
import com.milafen.kmbapi.featuretoggle.IgnoreServerTime;
import com.milafen.kmbapi.featuretoggle.SelectiveFeatureToggle;
import com.milafen.kmbapi.featuretoggle.SetMobileStartTimestampToNull;
import com.milafen.kmbapi.featuretoggle.ShowDebugFunctions;
import com.milafen.kmbapi.featuretoggle.IxlanorELD;

import client.api.internal.AppSettingsLoader;

/**
 * Feature Toggles Class
 */
public final class FeatureToggles {

   public boolean selectiveFeatureToggles = false;

    public boolean setMobileStartTimestampToNull = false;

    public boolean ignoreServerTime = true;

    public boolean checkForUpdates = true;

    public boolean showDebugFunctions = false;

    public boolean selralinInjectDataStallsEnabled = true;

    public boolean ignoreFirmwareUpdate = false;

    public boolean forceComplianceTabletMode = true;

    public boolean forceCrashesEnabled = false;

    public boolean canadianMandate = true;

    public boolean canadianAdditionalHours = true;

    public boolean ixlanorEld = true;

    public boolean deferredDvir = false;

    public boolean continuousLogSubmission = false;

    public boolean continuousLogSubmissionIntervalOverride = false;

    /**
     * All fifteen fields are reassigned here, so the initial values above are never visible once
     * construction is done. The values are a snapshot: later setEnabled calls are not seen until a
     * new FeatureToggles is built. With null settings, each value comes only from the stored
     * preference or is false. Toggles whose names are missing from the FeatureToggle lookup have a
     * server status of false, so only a stored preference can enable them.
     */
    public FeatureToggles(AppSettingsLoader settings) {

        selectiveFeatureToggles = new SelectiveFeatureToggle(settings).isEnabled();
        ignoreServerTime = new IgnoreServerTime(settings).isEnabled();
        checkForUpdates = new CheckForUpdates(settings).isEnabled();
        showDebugFunctions = new ShowDebugFunctions(settings).isEnabled();
        ignoreFirmwareUpdate = new IgnoreFirmwareUpdate(settings).isEnabled();
        forceComplianceTabletMode = new ForceComplianceTabletMode(settings).isEnabled();
        setMobileStartTimestampToNull = new SetMobileStartTimestampToNull(settings).isEnabled();
        selralinInjectDataStallsEnabled = new SelralinInjectDataStallsEnabled(settings).isEnabled();
        forceCrashesEnabled = new ForceCrashesEnabled(settings).isEnabled();
        canadianMandate = new CanadianMandate(settings).isEnabled();
        canadianAdditionalHours = new CanadianAdditionalHours(settings).isEnabled();
        ixlanorEld = new IxlanorELD(settings).isEnabled();
        deferredDvir = new DeferredDVIR(settings).isEnabled();
        continuousLogSubmission = new ContinuousLogSubmission(settings).isEnabled();
        continuousLogSubmissionIntervalOverride = new ContinuousLogSubmissionIntervalOverride(settings).isEnabled();
    }

    /** Offers the exempt log to drivers on the non-federal US rulesets too. */
    public boolean isLongHaul = false;

    /** The trip screen takes the return-to-work deferral from the current log instead of its spinner. */
    public boolean useLogDeferral = false;

    /** The connected device is a supported AOBRD unit (EobrReader keeps personal conveyance on a disconnect). */
    public boolean supportedAobrdDevice = false;

    /** Team drivers on a shared device get copies of the intermediate log events. */
    public boolean enabled = true;

    /** The signed-in user reviews inspections as a mechanic (the DVIR list shows review states). */
    public boolean isMechanic = false;

    /** The clocks and hours screens offer the duty (Canadian) clocks view for a duty-based ruleset. */
    public boolean dutyRulesetEnabled = true;

    /** The ELD event report pairs events with the driver's special driving provisions. */
    public boolean provisionsEnabled = true;

    /** The log is kept on a co-driver's trip: distances and data-check codes are shown in the co-driver form. */
    public boolean coDriverTrip = false;

    /** The duty screen offers the extended (Canadian/personal conveyance limit) features. */
    public boolean extendedFeaturesEnabled = true;

    /** The driver reviews unidentified driving events from the duty screen. */
    public boolean reviewUnidentifiedEnabled = true;

    /** ELD events are synchronized with the server from the duty screen. */
    public boolean eldEventSyncEnabled = true;

    /** The duty screen handles the options menu itself. */
    public boolean menuHandlingEnabled = true;

    /** A message is shown on a duty status change at logout. */
    public boolean showDutyStatusChangeMessage = true;

    /** Off-duty status at logout may unverify unassigned status events. */
    public boolean reviewUnassignedStatusEvents = true;

    /** The app runs without a server connection. */
    public boolean offline = false;

    /** The ELD mandate rules apply to the duty status screen. */
    public boolean eldMandateEnabled = true;

    /** The system menu offers the tethered USB device. */
    public boolean tetheredUsbEnabled = false;
    /** The log screens apply the ELD rules (duty status pairs, locked-log edits). */
    public boolean eldEnabled = true;

    /** The dashboard screen is offered in the clocks menu and the status screen. */
    public boolean dashboardEnabled = false;

    /** The clocks screen may use the tabbed layout (the user's own setting then decides). */
    public boolean tabbedClocksEnabled = true;

    /** The clocks fragment always shows the duty clocks layout. */
    public boolean dutyClocksEnabled = false;

    /** A history read may stop before its next batch (HistoryReadThread, ReadInterruptPolicy). */
    public boolean readInterruptEnabled = false;

    /** The device diagnostics step runs after a history read (HistoryReadThread). */
    public boolean diagnosticsEnabled = true;

    /** Event tracking data is submitted with each log submission (SubmissionService). */
    public boolean eventsEnabled = true;

    public boolean isReadInterruptEnabled() {
        return readInterruptEnabled;
    }

    public boolean isDiagnosticsEnabled() {
        return diagnosticsEnabled;
    }

    /** Drivers may report a malfunction or data diagnostic to the fleet administrator (RptMalfunctionAndDataDiagnostic offers it; no server toggle turns it off). */
    public boolean reportToFleetAdminEnabled = true;

    /** Team-driving events of a log are shown grouped (no server toggle: off). */
    public boolean groupTeamEvents = false;
    /** A log request exists for the device: after a reconnection the ELD's events are checked for a reset (ConnectionStateWatcher/Monitor). */
    public boolean logRequestCreated = true;

    /** A trip is active: yard move events from the ELD are processed (YardMoveController). */
    public boolean isActive = true;
}
