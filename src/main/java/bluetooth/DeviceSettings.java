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
    public static DeviceSettings forDeviceType(int i, String str, String str2) {
        app.device.DeviceModel deviceModel;
        switch (i) {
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
        return create(str, str2, deviceModel);
    }

    /**
     * Replaces the static current on every call. For IXLANOR the deviceId keeps only digits, so
     * "AB-123" becomes "123". A null name with IXLANOR throws NullPointerException.
     */
    public static DeviceSettings create(String str, String str2, app.device.DeviceModel deviceModel) {
        String str3 = str;
        current = new DeviceSettings();
        DeviceSettings deviceSettings = current;
        deviceSettings.name = str;
        deviceSettings.address = str2;
        deviceSettings.model = deviceModel;
        deviceSettings.deviceId = str3;
        if (deviceSettings.model == app.device.DeviceModel.IXLANOR) {
            current.deviceId = str3.replaceAll("[^0-9]", "");
        }
        return current;
    }

    /**
     * The settings from the most recent create call.
     */
    public static DeviceSettings current;
}
