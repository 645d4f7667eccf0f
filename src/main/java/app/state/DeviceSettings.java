package app.state;

/**
 * UI field settings. Every member is boxed and may be null when unset.
 */
public final class DeviceSettings {
    public String label;
    public Boolean enabled;
    public Boolean visible;
    public Boolean required;
    public Integer minimum;
    public Integer maximum;
    public Integer step;
    public Integer defaultValue;
}
