package eobrlink;

/**
 * The open connection to the ELD that EobrReader holds while a device is linked. The duty status
 * screen stops the device's driving detection through it when the driver leaves driving.
 */
public interface EobrLink {
    void stopDrivingDetection();
}
