package bluetooth;

public final class DeviceSettings {

    public app.device.DeviceModel model;

    public String address = null;

    public String deviceId = null;

    public String name;

    /**
     * Type 1 and any unknown type map to JJK_BLUETOOTH, and type 2 maps to IXLANOR. The second
     * argument is the name and the third is the address.
     */
    public static DeviceSettings forDeviceType(int deviceType, String name, String address) {
        app.device.DeviceModel deviceModel;
        switch (deviceType) {
            case 1:
                deviceModel = app.device.DeviceModel.JJK_BLUETOOTH;
                break;
            case 2:
                deviceModel = app.device.DeviceModel.IXLANOR;
                break;
            default:
                deviceModel = app.device.DeviceModel.JJK_BLUETOOTH;
                break;
        }
        return create(name, address, deviceModel);
    }

    /**
     * Replaces the static current on every call. For IXLANOR the deviceId keeps only digits, so
     * "AB-123" becomes "123". A null name with IXLANOR throws NullPointerException.
     */
    public static DeviceSettings create(String name, String address, app.device.DeviceModel deviceModel) {
        current = new DeviceSettings();
        DeviceSettings deviceSettings = current;
        deviceSettings.name = name;
        deviceSettings.address = address;
        deviceSettings.model = deviceModel;
        deviceSettings.deviceId = name;
        if (deviceSettings.model == app.device.DeviceModel.IXLANOR) {
            current.deviceId = name.replaceAll("[^0-9]", "");
        }
        return current;
    }

    /**
     * The settings from the most recent create call.
     */
    public static DeviceSettings current;
}
