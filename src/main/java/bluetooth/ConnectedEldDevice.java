package bluetooth;

import app.device.DeviceModel;

/**
 * Identity of the device a link is connected to, as read from it by initialize.
 */
public final class ConnectedEldDevice {
    public DeviceModel model;
    public String serialNumber;
    public String address;
    public String unitId;
    public String firmwareVersion;
}
