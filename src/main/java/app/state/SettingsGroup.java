package app.state;

/**
 * Groups the per-area settings objects. Every member stays null until it is assigned.
 */
public final class SettingsGroup {
    public UserAccount account;
    public Schedule schedule;
    public AppInfo appInfo;
    public Range range;
    public DeviceSettings deviceSettings;
    public Thresholds thresholds;
}
