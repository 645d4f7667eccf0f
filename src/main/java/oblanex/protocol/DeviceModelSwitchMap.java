package oblanex.protocol;

import devices.EobrDeviceType;

// Case indices used when switching over EobrDeviceType.
public final class DeviceModelSwitchMap {
    /**
     * Zero marks an unmapped type; a constant absent at run time throws NoSuchFieldError and keeps
     * zero.
     */
    public static final int[] deviceTypes;

    static {
        int[] ordinals = new int[EobrDeviceType.values().length];
        try {
            ordinals[EobrDeviceType.IXLANOR.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[EobrDeviceType.JJK_BLUETOOTH.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        deviceTypes = ordinals;
    }
}
