package bluetooth;

import app.device.DeviceModel;
import app.rules.EngineStatus;

/**
 * Identity of the device a link is connected to, as read from it by initialize.
 */
public final class ConnectedEldDevice {
    public DeviceModel model;
    public String serialNumber;
    public String address;
    public String unitId;
    public String firmwareVersion;
    /**
     * The EOBR id last accepted by the device (EobrReader.setEobrId).
     */
    public EngineStatus status;
}
