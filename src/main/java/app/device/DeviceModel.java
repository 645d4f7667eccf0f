/*
 * Lists the four device model constants the code distinguishes.
 */
package app.device;

public enum DeviceModel {
    JJK_BLUETOOTH, JJK_TETHERED, SELRALIN, IXLANOR
}
