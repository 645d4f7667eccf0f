package iothub;

/**
 * The request for a device's IoT hub settings: the device it is for.
 */
public final class CreateIoTHubSettingsCommand {
    public String deviceId;
}
