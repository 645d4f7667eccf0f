/*
 * Plain mutable holder for a device's connected and active flags and its name.
 */
package app.selralin;

public final class DeviceStatus {
    public boolean connected;
    public boolean active;
    public String deviceName;
}
