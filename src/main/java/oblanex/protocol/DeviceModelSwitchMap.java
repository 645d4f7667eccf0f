/*
 * Builds, once at class load, an array indexed by DeviceModel ordinal that holds 1 for IXLANOR, 2
 * for JJK_BLUETOOTH and 0 for every other model. A constant that is absent at runtime is skipped.
 */
package oblanex.protocol;

import app.device.DeviceModel;

// Case indices used when switching over DeviceModel.
public final class DeviceModelSwitchMap {
    public static final int[] deviceTypes;

    static {
        int[] ordinals = new int[DeviceModel.values().length];
        try {
            ordinals[DeviceModel.IXLANOR.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[DeviceModel.JJK_BLUETOOTH.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        deviceTypes = ordinals;
    }
}
