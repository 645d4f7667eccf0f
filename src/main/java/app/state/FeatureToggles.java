package app.state;

/**
 * The FeatureToggles section of the app settings: the server-side default of each feature toggle.
 */
public final class FeatureToggles {
    public boolean selectiveFeatureToggles;
    public boolean ignoreServerTime;
    public boolean checkForUpdates;
    public boolean ignoreFirmwareUpdate;
    public boolean forceComplianceTabletMode;
    public boolean selralinInjectDataStalls;
    public boolean canadianMandate;
    public boolean canadianAdditionalHours;
    public boolean continuousLogSubmission;
    public boolean continuousLogSubmissionIntervalOverride;
    public boolean deferredDvir;
    public boolean ixlanorEld;
}
