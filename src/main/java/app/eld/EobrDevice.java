package app.eld;

import bluetooth.DeviceService;

/** The device the reader is connected to at the time of a call (EobrReader.device; null when none). */
public final class EobrDevice {

    public DeviceService getService() {
        return EobrReader.device;
    }
}
