package app.state;

/**
 * The app settings read from res/raw/appsettings.json, one member per section of the file
 * (AppSettingsLoader.parseSettings fills them). Every member stays null until it is assigned.
 */
public final class SettingsGroup {
    public UserAccount userAccount;
    public FeatureToggles featureToggles;
    public AppInfo appInfo;
    public Range malfunctionTime;
    public DeviceSettings systemSettings;
    public Thresholds dataTransferMechanism;
}
