package app.state;

/**
 * The SystemSettings section of the app settings. Every member is boxed and may be null when unset.
 */
public final class DeviceSettings {
    public String label;
    public Boolean overrideReferenceTimestamp;
    public Boolean keepScreenOn;
    public Boolean selralinHistoryRepeatDownload;
    public Integer statusRecordLogInterval;
    public Integer routePositionInterval;
    public Integer hoursAvailableUpdateInterval;
    public Integer downloadHistoryInterval;
}
